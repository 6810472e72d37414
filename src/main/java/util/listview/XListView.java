/*
 * Extends ListView with a pull-down refresh header, a footer that loads more on an upward pull or
 * a tap, and an optional swipe-left menu per row. dispatchTouchEvent sees every event first and
 * handles horizontal row swipes; onTouchEvent handles vertical pulls once the list sits at its top
 * or bottom, and either path stops the list's own handling by feeding it an ACTION_CANCEL. The
 * caller must call stopRefresh or stopLoadMore when its work ends; mRefreshing and mLoading block
 * a second start until then.
 */
package util.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

import shanc.XlSwipeMenu;
import shanc.XlSwipeMenuCreator;
import shanc.XlSwipeMenuItem;

/**
 * 下拉刷新、上拉加载更多的 ListView，设置了 XlSwipeMenuCreator 后每行可左滑出菜单按钮。
 * 顶部固定有一个刷新头（位置 0，不可点击），所以 onItemClick 的 position 是数据下标 + 1；
 * 菜单点击回调 onMenuItemClick 的 position 直接是数据下标。头、尾视图都在代码里创建。
 */
public class XListView extends ListView {

    /** 刷新与加载更多的回调 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 侧滑菜单按钮点击：position 为数据下标，index 为按钮在菜单里的顺序 */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, XlSwipeMenu menu, int index);
    }

    /**
     * A 90 px finger move changes the header or footer by 50 px.
     */
    private static final float PULL_RATE = 1.8f; // 手指移动距离与头/尾拉出距离之比
    /**
     * Which of header or footer the current gesture drives; chosen on the first qualifying move
     * and cleared on down and on release.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_HEADER = 1;
    private static final int PULL_FOOTER = 2;

    private IXListViewListener mListener;
    private OnMenuItemClickListener mMenuListener;
    private XlSwipeMenuCreator mMenuCreator;
    private ListAdapter mAdapter; // 调用方的适配器（未包装）
    /**
     * Holds the very list given to sethdcan, compared with each row's data index.
     */
    private List<Integer> mNoSwipe = new ArrayList<Integer>();

    // 刷新头
    private LinearLayout mHeaderContent;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private int mHeaderHeight; // 刷新头完全展开的高度
    private boolean mRefreshEnable = true;
    /**
     * True from startRefresh until stopRefresh; keeps the header open at full height and blocks
     * another pull.
     */
    private boolean mRefreshing;
    /**
     * Kept so a new resetHeader can cancel a collapse still running.
     */
    private ValueAnimator mHeaderAnimator;

    // 加载更多
    private LinearLayout mFooter;
    private LinearLayout mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    private String mFooterText = "查看更多";
    /**
     * Makes the footer go in only once across repeated setAdapter calls.
     */
    private boolean mFooterAdded;
    /**
     * False by default, so the footer stays hidden and pulls are ignored until
     * setPullLoadEnable(true).
     */
    private boolean mLoadEnable;
    private boolean mLoading;

    // 触摸
    private final int mTouchSlop;
    private float mLastY;
    private int mPullTarget = PULL_NONE;
    private float mDownX;
    private float mDownY;
    /**
     * Swipeable row under the finger at down, or null; fixed for the whole gesture.
     */
    private SwipeRow mTouchRow;
    /**
     * The one row left open, closed when a later touch lands on any other spot.
     */
    private SwipeRow mOpenRow;
    /**
     * Row's scroll at down, so dragging an open row continues from its open offset.
     */
    private int mTouchRowStart;
    /**
     * Together with mVertical, locks the gesture's direction: once either is set, the other is not
     * chosen again until the next down.
     */
    private boolean mSwiping;
    private boolean mVertical;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header is added here, before any adapter, so it is always position 0.
        initHeader(context);
        initFooter(context);
    }

    /**
     * The header content's layout-param height is the pull state: 0 is collapsed, mHeaderHeight is
     * fully open.
     */
    private void initHeader(Context context) {
        mHeaderHeight = dp(60);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);

        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
        // Bottom gravity keeps the hint at the lower edge, so it comes into view first as the
        // header grows.
        mHeaderContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        mHeaderContent.setPadding(0, 0, 0, dp(8));
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));

        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        plp.gravity = Gravity.CENTER_VERTICAL;
        plp.rightMargin = dp(8);
        mHeaderContent.addView(mHeaderProgress, plp);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText("下拉刷新");
        texts.addView(mHeaderHint);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHeaderTime.setVisibility(View.GONE);
        texts.addView(mHeaderTime);
        mHeaderContent.addView(texts);

        // Not selectable, so it takes no clicks, yet it still shifts list positions by one.
        addHeaderView(header, null, false);
    }

    /**
     * The outer footer stays in the list for good; only its content is shown or hidden, and the
     * content's bottom margin is the pull distance.
     */
    private void initFooter(Context context) {
        mFooter = new LinearLayout(context);
        mFooter.setOrientation(LinearLayout.VERTICAL);

        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterContent.setPadding(0, dp(12), 0, dp(12));
        mFooterContent.setVisibility(View.GONE);
        mFooter.addView(mFooterContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setVisibility(View.GONE);
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        plp.rightMargin = dp(8);
        mFooterContent.addView(mFooterProgress, plp);
        mFooterHint = new TextView(context);
        mFooterHint.setText(mFooterText);
        mFooterContent.addView(mFooterHint);

        // 点击底部也可加载更多
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    private int dp(int value) {
        // Truncates rather than rounds: 50dp at density 1.5 is 75 px, and 5dp at density 1.5 is 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 加载更多的尾部只加一次，并保证在调用方自己的 footer 之后
        if (!mFooterAdded) {
            addFooterView(mFooter, null, false);
            mFooterAdded = true;
        }
        mAdapter = adapter;
        // Wrapping happens only with a menu creator set; mAdapter keeps the unwrapped adapter so
        // setMenuCreator can wrap it later.
        super.setAdapter(mMenuCreator != null && adapter != null ? new MenuAdapter(adapter) : adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
        // INVISIBLE hides the header but keeps its current height; pulls are blocked separately by
        // mRefreshEnable.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mLoadEnable = enable;
        // Also drops any load in progress, so a later stopLoadMore does nothing.
        mLoading = false;
        mFooterProgress.setVisibility(View.GONE);
        mFooterHint.setText(mFooterText);
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** 结束刷新，收起刷新头 */
    public void stopRefresh() {
        // Extra calls are harmless; the flag must fall before resetHeader so the header collapses
        // to 0 rather than stopping at full height.
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderProgress.setVisibility(View.GONE);
            mHeaderHint.setText("下拉刷新");
            resetHeader();
        }
    }

    /** 结束加载更多 */
    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(mFooterText);
        }
    }

    /** 刷新头上显示的上次更新时间，如 "刚刚" */
    public void setRefreshTime(String time) {
        mHeaderTime.setText("上次更新：" + time);
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    /** 加载更多尾部平时显示的文字 */
    void setFooterText(String text) {
        mFooterText = text;
        // While loading, the new text shows once stopLoadMore runs.
        if (!mLoading) {
            mFooterHint.setText(text);
        }
    }

    public void setMenuCreator(XlSwipeMenuCreator creator) {
        mMenuCreator = creator;
        // 适配器已设置时重新包装，保持当前滚动位置
        if (mAdapter != null) {
            // Re-setting the adapter would jump to the top, so the first visible position and its
            // top offset are restored afterwards.
            int first = getFirstVisiblePosition();
            View child = getChildAt(0);
            int top = child == null ? 0 : child.getTop();
            // Calls super directly because mAdapter already holds the unwrapped adapter and the
            // footer is in place.
            super.setAdapter(new MenuAdapter(mAdapter));
            setSelectionFromTop(first, top);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuListener = listener;
    }

    /** 不能侧滑的行（数据下标），如通讯录里的字母分组行 */
    public void sethdcan(ArrayList<Integer> positions) {
        mNoSwipe = positions;
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderHint.setText("正在刷新...");
        if (mListener != null) {
            // Without a listener the header stays open until stopRefresh is called.
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Stops a tap and a pull from starting two loads, and ignores taps while loading is
        // disabled.
        if (mLoading || !mLoadEnable) {
            return;
        }
        mLoading = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterHint.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        // Reads the requested height from layout params, not the measured one, so it is current
        // even before the next layout.
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
        if (!mRefreshing) {
            // The hint flips at the same threshold onTouchEvent uses to start a refresh.
            mHeaderHint.setText(lp.height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
        }
    }

    /** 刷新中停在完整高度，否则收起 */
    private void resetHeader() {
        if (mHeaderAnimator != null) {
            // Stops an earlier collapse so two animators don't set the height at once.
            mHeaderAnimator.cancel();
        }
        int target = mRefreshing ? mHeaderHeight : 0;
        int current = getHeaderHeight();
        // Only shrinks: released at 120 px while refreshing it animates from 120 to 90 (60dp at
        // density 1.5); at or below target nothing moves.
        if (current <= target) {
            return;
        }
        mHeaderAnimator = ValueAnimator.ofInt(current, target);
        mHeaderAnimator.setDuration(200);
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mHeaderAnimator.start();
    }

    private int getFooterPull() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterPull(int pull) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = Math.max(pull, 0);
        mFooterContent.setLayoutParams(lp);
        if (!mLoading) {
            mFooterHint.setText(lp.bottomMargin > dp(50) ? "松开载入更多" : mFooterText);
        }
    }

    private void cancelSuperTouch(MotionEvent ev, boolean dispatch) {
        // A copy turned into ACTION_CANCEL makes ListView drop its scroll, press and long-press
        // tracking; dispatch true sends it through super.dispatchTouchEvent so children are
        // cancelled too, false only to ListView's own onTouchEvent.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        if (dispatch) {
            super.dispatchTouchEvent(cancel);
        } else {
            super.onTouchEvent(cancel);
        }
        cancel.recycle();
    }

    /** 左右滑动打开/关闭行菜单 */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullTarget = PULL_NONE;
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mVertical = false;
                mTouchRow = swipeRowAt((int) ev.getX(), (int) ev.getY());
                // A touch anywhere but the open row, including empty space, closes that row.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.smoothTo(0);
                    mOpenRow = null;
                }
                if (mTouchRow != null) {
                    mTouchRowStart = mTouchRow.getScrollX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Direction is decided only once per gesture and only over a swipeable row.
                if (mTouchRow != null && !mSwiping && !mVertical) {
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    // Vertical wins ties past the slop: dx = dy = 20 with a slop of 16 counts as
                    // vertical, leaving the list to scroll.
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
                        mVertical = true;
                    } else if (Math.abs(dx) > mTouchSlop) {
                        mSwiping = true;
                        // From here the list stops tracking this gesture, so it neither scrolls
                        // nor clicks.
                        cancelSuperTouch(ev, true);
                    }
                }
                if (mSwiping) {
                    // A row open at 200 dragged 80 px right scrolls to 120; scrollToClamped keeps
                    // it within 0 to menuWidth.
                    mTouchRow.scrollToClamped(mTouchRowStart - (int) (ev.getX() - mDownX));
                    // Consumed, so the list and its rows never see these moves.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Half-width decides: with menuWidth 240, release at 130 opens fully, at 100
                    // closes.
                    if (mTouchRow.getScrollX() > mTouchRow.menuWidth / 2) {
                        mTouchRow.smoothTo(mTouchRow.menuWidth);
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.smoothTo(0);
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 顶部下拉出刷新头，底部上拉出加载尾 */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Delta since the previous event; positive is downward.
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mPullTarget == PULL_NONE) {
                    // The header pull starts only moving down with position 0 visible; the footer
                    // pull only moving up with the last position, the footer itself, visible,
                    // since getCount includes header and footer views.
                    if (mRefreshEnable && !mRefreshing && dy > 0 && getFirstVisiblePosition() == 0) {
                        mPullTarget = PULL_HEADER;
                    } else if (mLoadEnable && !mLoading && dy < 0
                            && getLastVisiblePosition() == getCount() - 1) {
                        mPullTarget = PULL_FOOTER;
                    }
                    if (mPullTarget != PULL_NONE) {
                        // 列表本身不再处理这次手势（不滚动、不触发点击）
                        cancelSuperTouch(ev, false);
                    }
                }
                if (mPullTarget == PULL_HEADER) {
                    // A downward move of 18 px grows the header by 10 px.
                    setHeaderHeight((int) (getHeaderHeight() + dy / PULL_RATE));
                    // Keeps the list pinned at the top while the header grows.
                    setSelection(0);
                    return true;
                }
                if (mPullTarget == PULL_FOOTER) {
                    // Upward moves are negative, so subtracting grows the pull: a dy of -18 adds
                    // 10 px.
                    setFooterPull((int) (getFooterPull() - dy / PULL_RATE));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullTarget == PULL_HEADER) {
                    mPullTarget = PULL_NONE;
                    // Only a real release past full height starts a refresh; a cancel just
                    // collapses.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && getHeaderHeight() > mHeaderHeight) {
                        startRefresh();
                    }
                    // Called after startRefresh, so it settles at full height instead of
                    // collapsing.
                    resetHeader();
                    return true;
                }
                if (mPullTarget == PULL_FOOTER) {
                    mPullTarget = PULL_NONE;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && getFooterPull() > dp(50)) {
                        startLoadMore();
                    }
                    setFooterPull(0);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 手指下可侧滑的行，没有则为 null */
    private SwipeRow swipeRowAt(int x, int y) {
        // pointToPosition counts the header, so subtracting the first visible position gives the
        // child index.
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        if (!(child instanceof SwipeRow)) {
            return null;
        }
        SwipeRow row = (SwipeRow) child;
        // A row with no menu items, or whose data index is listed by sethdcan, can't be swiped.
        if (row.menuWidth == 0 || mNoSwipe.contains(row.position)) {
            return null;
        }
        return row;
    }

    /** 一行：调用方的行视图在左，菜单按钮排在它右边，横向滚动露出菜单 */
    private class SwipeRow extends ViewGroup {
        /**
         * The caller's row view, handed back to the caller's adapter as convertView.
         */
        View content;
        final XlSwipeMenu menu = new XlSwipeMenu();
        final LinearLayout menuView;
        final Scroller scroller;
        int menuWidth;
        /**
         * Data index of the row's current content, rewritten on every bind.
         */
        int position;

        SwipeRow(Context context, View content) {
            super(context);
            scroller = new Scroller(context);
            // The creator runs once per row object, so the same menu serves every item this row
            // later shows.
            mMenuCreator.create(menu);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<XlSwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                XlSwipeMenuItem item = items.get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMenuListener != null) {
                            // position is read at click time, so a recycled row reports its
                            // current data index.
                            mMenuListener.onMenuItemClick(position, menu, index);
                        }
                        smoothTo(0);
                        if (mOpenRow == SwipeRow.this) {
                            mOpenRow = null;
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView);
            setContent(content);
        }

        void setContent(View view) {
            // The caller's view is swapped only when the adapter returned a new one; index 0 keeps
            // it as the first child, ahead of the menu.
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // A content view with a fixed positive height gets exactly that; otherwise it gets the
            // list's own height spec, and the row takes the content's measured height.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = content.getMeasuredHeight();
            // The menu is forced to the content's height and its summed width.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            // The menu sits just past the right edge and shows only as the row scrolls right by up
            // to menuWidth.
            menuView.layout(width, 0, width + menuWidth, height);
        }

        void scrollToClamped(int x) {
            scrollTo(Math.max(0, Math.min(x, menuWidth)), 0);
        }

        void smoothTo(int x) {
            // Animates from the current offset to x over 200 ms; invalidate triggers
            // computeScroll, which applies each step.
            scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
            invalidate();
        }

        void closeNow() {
            scroller.abortAnimation();
            scrollTo(0, 0);
        }

        @Override
        public void computeScroll() {
            // Each frame applies the scroller's position and asks for another until the animation
            // ends.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postInvalidate();
            }
        }
    }

    /** 把调用方适配器的每一行放进 SwipeRow，其余全部转给原适配器 */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a SwipeRow can be reused; its inner content goes to the caller's adapter as
            // convertView so that adapter's own recycling still works.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = inner.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new SwipeRow(getContext(), content);
            } else {
                // A reused open row is closed at once so the new item doesn't show its menu, and
                // stops being the tracked open row.
                row.closeNow();
                row.setContent(content);
                if (mOpenRow == row) {
                    mOpenRow = null;
                }
            }
            // ListView hands this adapter data indices, since the header is handled outside it.
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }
    }
}
