/*
 * A WebView that also feeds each touch event to a gesture detector, so that quick horizontal
 * flings are reported to a registered listener as left or right swipes. Every constructor builds
 * the detector around the shared onGestureListener, and onTouchEvent passes events to it before
 * normal WebView handling. setweblistener must supply the listener before the first qualifying
 * fling.
 */
package util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class cbWebView extends WebView {
    private GestureDetector gestureDetector;
    private Context cb;

    public cbWebView(Context context) {
        super(context);
        this.cb = context;
        this.gestureDetector = new GestureDetector(getContext(), onGestureListener);
    }

    public cbWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.cb = context;
        this.gestureDetector = new GestureDetector(getContext(), onGestureListener);
    }

    public cbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cb = context;
        this.gestureDetector = new GestureDetector(getContext(), onGestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // The detector's result is ignored, so scrolling, clicks and links keep working even when
        // a fling is recognized.
        return super.onTouchEvent(event);
    }

    //外部传入的左右滑动回调
    private webviewlistener listener;

    //2.根据监听器的回调，在用户监听最近的activity中将该回调重写，即可感知用户的手势滑动
    public void setweblistener(webviewlistener listener) {
        this.listener = listener;
    }

    //1.首先，手势的监听要传入一个SimpleOnGestureListener，
    //若要监听滑动事件则要重写OnGestureListener里的onFling方法
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Drops flings that drift more than 100 px vertically or that move slower than 150
            // px/s horizontally; returning true consumes them without a callback. For example, a
            // fling from x 600 to x 350 with under 100 px of vertical drift at 800 px/s passes
            // both checks and calls right().
            if (Math.abs(e1.getRawY() - e2.getRawY()) > 100) {
                return true;
            }

            if (Math.abs(velocityX) < 150) {
                return true;
            }
            // Horizontal travel must exceed 200 px: a leftward finger move triggers right() and a
            // rightward one triggers left(); shorter travel falls through to the default handler.
            if (e1.getRawX() - e2.getRawX() > 200) {
                //当前是左滑状态，应该显示新页面(右边)
                listener.right();
                return true;
            } else if (e2.getRawX() - e1.getRawX() > 200) {
                //当前是右滑状态，应该显示上一页面(左边)
                listener.left();
                return true;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    //3.左右滑动的监听器

    public interface webviewlistener {
        void left();

        void right();
    }
}
