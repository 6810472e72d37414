package util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class mysorview extends ScrollView {
    private GestureDetector mGestureDetector;

    public mysorview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public mysorview(Context context) {
        super(context);
    }

    public mysorview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGestureDetector(GestureDetector detector) {
        this.mGestureDetector = detector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // setGestureDetector must be called before the first touch. The detector sees every event,
        // and its result never stops normal dispatch to children.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

}
