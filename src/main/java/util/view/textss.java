/*
 * A text view that the user can drag inside a RelativeLayout by rewriting its left and top
 * margins, kept within the display size less the status bar. A touch that never moves is reported
 * as a tap through the onclik callback. init records the display size, onSizeChanged records the
 * view's own size, and onTouchEvent combines both to clamp each move.
 */
package util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class textss extends TextView {

    public textss(Context context) {
        super(context);
        init(context);
    }

    public textss(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int mew;
    private int meh;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mew=w;
        this.meh=h;
    }

    private void init(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        w = display.getWidth();
        h = display.getHeight();
        // Subtracting the status bar height lowers the largest allowed top margin by that amount.
        h =h -getStatusBarHeight();

    }

    private String s = "";
    int lastX;
    int lastY;
    int paramX;
    int paramY;
    private int w;
    private int h;
    private RelativeLayout.LayoutParams params;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (params == null) {
            // Cached from the first touch; the cast requires the parent to be a RelativeLayout.
            params = (RelativeLayout.LayoutParams) getLayoutParams();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // s marks the gesture as a possible tap. The start margins and raw finger position
                // are saved so that each move is applied relative to where the drag began instead
                // of adding up step by step.
                s = "1";
                lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                lastY = (int) event.getRawY();

                paramX = params.leftMargin;
                paramY = params.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move event, however small, cancels the tap.
                s = "0";
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                int left = paramX + dx;
                int top = paramY + dy;
                // Clamps each margin to the range from 0 up to display size minus view size; with
                // w = 1080 and mew = 200, a left of 950 becomes 880 and a left of -30 becomes 0.
                if (left > -1) {
                    if (left < w - mew) {
                        params.leftMargin = left;
                    } else {
                        params.leftMargin = w  -mew;
                    }

                } else {
                    params.leftMargin =0;
                }


                if (top > -1) {
                    if (top < h - meh) {
                        params.topMargin = top;
                    } else {
                        params.topMargin =h -meh;
                    }
                } else {
                    params.topMargin = 0;
                }
                // Reassigning the params applies the new margins and requests a new layout.
                setLayoutParams(params);
                break;
            case MotionEvent.ACTION_UP:
                if (s.equals("1")) {
                    if (onclik != null) {
                        onclik.djsj();
                    }
                }
                break;
        }
        // Returning true claims the whole gesture so that later move and up events arrive here,
        // and TextView's own touch handling is skipped.
        return true;
    }


    public interface onclik {
        void djsj();
    }

    private onclik onclik;

    public void setListener(onclik onclik) {
        this.onclik = onclik;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its size in pixels,
     * or 0 when no such id is found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
