/*
 * Inserts full-width header rows above a GridView's items by wrapping the caller's adapter. Each
 * header view sits in a HeaderFrame whose measured width spans all columns. HeaderAdapter reports
 * one cell per column for each header, returning the frame for the first cell and invisible Filler
 * views for the rest, and forwards later positions to the caller's adapter, shifted by that count.
 * The column count is read in getCount and checked again after measuring, because the grid only
 * settles it there.
 */
package util.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 可加头部的 GridView：addHeaderView 要在 setAdapter 之前调用。
 * 每个头部占一整行，即 numColumns 个位置：第一格是横跨整行的头部，其余是不可见的占位格，
 * 所以 onItemClick 的 position 包含头部行（3 列、1 个头部时第 i 个格子的 position 为 i+3）。
 * 头部行不可点击。
 */
public class HeaderGridView extends GridView {

    /**
     * The adapter reads this list live through headerCells, so its size directly shifts every item
     * position.
     */
    private final ArrayList<HeaderFrame> mHeaders = new ArrayList<HeaderFrame>();
    private HeaderAdapter mHeaderAdapter;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        HeaderFrame frame = new HeaderFrame(getContext());
        frame.addView(view);
        mHeaders.add(frame);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Without headers the caller's adapter is used directly, so positions are not shifted and
        // the column check in onMeasure is skipped.
        if (mHeaders.isEmpty() || adapter == null) {
            mHeaderAdapter = null;
            super.setAdapter(adapter);
        } else {
            mHeaderAdapter = new HeaderAdapter(adapter);
            super.setAdapter(mHeaderAdapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 列数在测量时才确定，变了就让头部行的格子数跟着变
        if (mHeaderAdapter != null && mHeaderAdapter.columns != columns()) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    private int columns() {
        int n = getNumColumns();
        // A non-positive count is treated as 1, so header rows always have at least one cell and
        // the header math never multiplies by zero or a negative.
        return n > 0 ? n : 1;
    }

    /** 头部外框：宽度撑满整行 */
    private class HeaderFrame extends FrameLayout {
        final ArrayList<View> fillers = new ArrayList<View>();

        HeaderFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int n = columns();
            // Example: 3 columns of 100 px with 10 px spacing make the frame 3*100 + 2*10 = 320 px
            // wide, the full row, so the header lies over its two filler cells.
            int width = getColumnWidth() * n + getHorizontalSpacing() * (n - 1);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        /** 头部行第 column 格（column >= 1）的占位视图 */
        View filler(int column) {
            // Fillers are created on demand and kept per frame, so every call returns the same
            // view for a given column.
            while (fillers.size() < column) {
                fillers.add(new Filler(getContext(), this));
            }
            return fillers.get(column - 1);
        }
    }

    /** 占位格：不可见，高度与所在行的头部相同 */
    private static class Filler extends View {
        private final View header;

        Filler(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Copying the header's measured height keeps every cell in the header row as tall as
            // the header itself.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /** 在调用方适配器前面插入头部行 */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter inner;
        int columns = 1;

        HeaderAdapter(ListAdapter inner) {
            this.inner = inner;
            // The grid only observes this wrapper, so the caller's change and invalidation events
            // are forwarded to keep the grid refreshing when the inner data changes.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return mHeaders.size() * columns;
        }

        @Override
        public int getCount() {
            // Caching the column count here lets getView and the other position methods use the
            // same value the grid was given for the count.
            columns = columns();
            return headerCells() + inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : inner.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : inner.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the grid ask isEnabled for each position, which is what keeps
            // header cells from being clickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && inner.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // 头部行的视图不参与复用
            return position < headerCells() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : inner.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                // Example: with 3 columns, position 4 is header 1, column 1, so the second
                // header's first filler is returned; with two headers, position 6 goes to inner
                // position 0.
                HeaderFrame frame = mHeaders.get(position / columns);
                int column = position % columns;
                return column == 0 ? frame : frame.filler(column);
            }
            return inner.getView(position - headerCells(), convertView, parent);
        }
    }
}
