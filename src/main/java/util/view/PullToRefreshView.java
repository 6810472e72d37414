/*
 * Turns vertical drags on the wrapped content into pull-to-refresh and pull-to-load gestures by
 * moving a single top margin. The header sits above the content with a top margin of -mBarHeight.
 * Pulling down raises that margin toward 0 to reveal the header; pulling up lowers it toward
 * -2*mBarHeight, so everything slides up and the footer below the content comes into view.
 * onInterceptTouchEvent takes over a drag only when the content can't scroll further that way,
 * onTouchEvent follows it, and the release starts a refresh or a load, or snaps back. While either
 * runs, touches pass through until the matching complete call.
 */
package util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载的容器，布局里包住一个可滚动的视图（如 ScrollView）。
 * 内容已在顶部时下拉出现刷新头，拉够松开回调 OnRefreshListener，直到 onRefreshComplete；
 * 内容已在底部时上拉出现加载尾，拉够松开回调 OnLoadMoreListener，直到 onLoadMoreComplete。
 * 头、尾视图在代码里创建。
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final float PULL_RATE = 2f; // 手指移动距离与头/尾拉出距离之比
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private final LinearLayout mHeader;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final LinearLayout mFooter;
    private final ProgressBar mFooterProgress;
    private final TextView mFooterHint;
    /**
     * Also the pull distance needed to trigger: one full bar height in either direction.
     */
    private final int mBarHeight; // 刷新头、加载尾的高度
    private View mContent;

    private final int mTouchSlop;
    private float mLastY;
    /**
     * Stays PULL_NONE until a drag direction is decided; it is reset on each down and on each
     * release.
     */
    private int mPull = PULL_NONE;
    /**
     * mRefreshing and mLoading block all touch handling until onRefreshComplete or
     * onLoadMoreComplete is called.
     */
    private boolean mRefreshing;
    private boolean mLoading;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());

        // 刷新头：放在最上面，用负的上边距藏起来
        mHeader = newBar(context);
        mHeaderProgress = newProgress(context);
        mHeader.addView(mHeaderProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText("下拉刷新");
        texts.addView(mHeaderHint);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHeaderTime.setVisibility(GONE);
        texts.addView(mHeaderTime);
        mHeader.addView(texts);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
        // The header keeps its full height in the layout but is shifted above the top edge, so the
        // content starts at the top until the margin grows.
        lp.topMargin = -mBarHeight;
        addView(mHeader, lp);

        // 加载尾：在 onFinishInflate 里加到内容下面
        mFooter = newBar(context);
        mFooterProgress = newProgress(context);
        mFooter.addView(mFooterProgress);
        mFooterHint = new TextView(context);
        mFooterHint.setText("上拉加载更多");
        mFooter.addView(mFooterHint);
        // 内容不满一屏时尾部会露出来，所以只在上拉和加载时显示
        mFooter.setVisibility(INVISIBLE);
    }

    private LinearLayout newBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        return bar;
    }

    private ProgressBar newProgress(Context context) {
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        // Right padding of a sixth of the bar height spaces the spinner from the hint text.
        progress.setPadding(0, 0, mBarHeight / 6, 0);
        return progress;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 布局里写的第一个子视图就是内容
        mContent = getChildAt(1);
        // It is added after inflation so the footer ends up below the content.
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** 刷新结束，收起刷新头 */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeaderProgress.setVisibility(GONE);
        mHeaderHint.setText("下拉刷新");
        // Only the header margin moves anything, so setting it back to -mBarHeight restores both
        // the header and the content.
        setHeaderTopMargin(-mBarHeight);
    }

    /** 加载结束，收起加载尾 */
    public void onLoadMoreComplete() {
        mLoading = false;
        mFooterProgress.setVisibility(GONE);
        mFooterHint.setText("上拉加载更多");
        mFooter.setVisibility(INVISIBLE);
        // This also resets the margin that was lowered during the pull-up, which had slid the
        // content up.
        setHeaderTopMargin(-mBarHeight);
    }

    /** 刷新头上显示的更新时间 */
    public void setRefreshTime(long time) {
        mHeaderTime.setText("最近更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
        // The time line stays GONE until the first call, so before that the header shows only the
        // hint.
        mHeaderTime.setVisibility(VISIBLE);
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeader.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int margin) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        lp.topMargin = margin;
        // Setting the params again requests a new layout, which is how each margin change moves
        // the header and the content.
        mHeader.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While busy, or if inflation gave no content child, events go straight to the children.
        if (mRefreshing || mLoading || mContent == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPull = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastY is not updated on moves here, so dy is the total distance since the down;
                // the slop keeps small jitter and taps with the content.
                float dy = ev.getRawY() - mLastY;
                // canScrollVertically(-1) is false when the content is at its top, so a downward
                // drag belongs to the header.
                if (dy > mTouchSlop && !mContent.canScrollVertically(-1)) {
                    mPull = PULL_DOWN;
                    return true;
                }
                if (dy < -mTouchSlop && !mContent.canScrollVertically(1)) {
                    mPull = PULL_UP;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing || mLoading || mContent == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            // Reached when no child took the down event, for example a touch on the header area;
            // the gesture is followed from here.
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPull = PULL_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                // After an intercept, the first move here still measures from the down point, so
                // the header jumps by the drag so far divided by PULL_RATE.
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The direction is fixed once per gesture, so reversing mid-drag moves the same
                // margin back instead of switching modes.
                if (mPull == PULL_NONE) {
                    if (dy > 0 && !mContent.canScrollVertically(-1)) {
                        mPull = PULL_DOWN;
                    } else if (dy < 0 && !mContent.canScrollVertically(1)) {
                        mPull = PULL_UP;
                    }
                }
                // Example: with mBarHeight 180 px, a 40 px downward move raises the margin by 20;
                // pulling down from rest, the margin reaches 0 after about 360 px of finger
                // travel.
                int margin = getHeaderTopMargin() + (int) (dy / PULL_RATE);
                if (mPull == PULL_DOWN) {
                    // The clamps keep each mode on its own side of the rest position: pulling down
                    // never moves the margin below rest, and pulling up never raises it above
                    // rest.
                    margin = Math.max(margin, -mBarHeight);
                    setHeaderTopMargin(margin);
                    mHeaderHint.setText(margin >= 0 ? "松开后刷新" : "下拉刷新");
                } else if (mPull == PULL_UP) {
                    margin = Math.min(margin, -mBarHeight);
                    setHeaderTopMargin(margin);
                    mFooter.setVisibility(VISIBLE);
                    mFooterHint.setText(margin <= -2 * mBarHeight ? "松开后加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                int top = getHeaderTopMargin();
                // Only a real lift past the threshold triggers an action; ACTION_CANCEL, or a
                // release short of the threshold, snaps back.
                if (mPull == PULL_DOWN && up && top >= 0) {
                    startRefresh();
                } else if (mPull == PULL_UP && up && top <= -2 * mBarHeight) {
                    startLoadMore();
                } else {
                    setHeaderTopMargin(-mBarHeight);
                    mHeaderHint.setText("下拉刷新");
                    mFooterHint.setText("上拉加载更多");
                    mFooter.setVisibility(INVISIBLE);
                }
                mPull = PULL_NONE;
                return true;
        }
        return false;
    }

    private void startRefresh() {
        mRefreshing = true;
        // The header is pinned fully open and the flag is set before the listener runs, so the
        // listener may call onRefreshComplete at once.
        setHeaderTopMargin(0);
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderHint.setText("正在刷新...");
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        mLoading = true;
        // Holds the content shifted up by one bar, so the footer stays on screen while loading.
        setHeaderTopMargin(-2 * mBarHeight);
        mFooterProgress.setVisibility(VISIBLE);
        mFooterHint.setText("正在加载...");
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }
}
