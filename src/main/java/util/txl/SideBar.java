/*
 * Draws a vertical letter index and turns touches on it into letter callbacks. onDraw splits the
 * height into equal slots, one per entry in LETTERS, and paints each letter centered in its slot,
 * highlighting the one at mChoose. dispatchTouchEvent maps the touch Y to the same slot index,
 * updates mChoose, notifies the listener and the optional TextView, then invalidates so onDraw
 * repaints the highlight. Lifting or cancelling the touch resets mChoose to -1 and hides the
 * TextView.
 */
package util.txl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条（A–Z 和 #）。手指按下或滑过某个字母时回调
 * OnTouchingLetterChangedListener，并在 setTextView 给的 TextView 里显示该字母，松手后隐藏。
 */
public class SideBar extends View {

    /** 触摸到的字母变了 */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    /**
     * The array length sets both the slot count in onDraw and the index scale in
     * dispatchTouchEvent, so adding or removing entries keeps the two in step.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * -1 means no letter is held, which also makes the first touch always count as a change.
     */
    private int mChoose = -1; // 当前按住的字母下标

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** 显示当前字母的 TextView */
    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = (float) getHeight() / LETTERS.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.BLUE : Color.GRAY);
            // The baseline is the slot center shifted by half of ascent plus descent; ascent is
            // negative, so this moves the text down until its glyph box is centered in the slot.
            float y = slot * i + slot / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Example: a height of 270 gives 10 px per letter, so y=125 gives 12.5, truncated to 12,
        // "M". A y just above the top, such as -5, truncates to 0 and still selects "A"; larger
        // negatives, or a y past the bottom, fall outside the array and are ignored below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                setBackgroundColor(Color.TRANSPARENT);
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                setBackgroundColor(0x22000000);
                // Firing only when the index changes means a held finger notifies once per letter,
                // not once per move event.
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true for every event claims the whole gesture, so the view keeps receiving
        // moves after the finger leaves its bounds.
        return true;
    }
}
