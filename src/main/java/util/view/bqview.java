/*
 * A text view that works as an on/off tag. Each tap flips a private selected flag and swaps the
 * background and text color between two fixed styles, and getifxz reports that flag to callers.
 */
package util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melviza.xuntusg.R;

public class bqview extends TextView{

    private boolean selected;

    public bqview(Context context) {
        super(context);
        init();
    }

    public bqview(Context context,AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    /**
     * Starts in the unselected style, which matches the default false of selected, so the first
     * tap switches to the selected look.
     */
    private void init(){
        this.setBackgroundResource(R.drawable.border_gray_wu_5);
        this.setTextColor(0xffadadad);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = !selected;
                if(selected){
                    bqview.this.setBackgroundResource(R.drawable.border_black_wu_5);
                    bqview.this.setTextColor(0xffeeeeee);
                }else{
                    bqview.this.setBackgroundResource(R.drawable.border_gray_wu_5);
                    bqview.this.setTextColor(0xffadadad);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Reports only the tap-toggled flag, since the code never calls View's setSelected and so
     * leaves isSelected unchanged.
     */
    public boolean getifxz(){
        return selected;
    }

}
