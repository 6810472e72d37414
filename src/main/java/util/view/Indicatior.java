/*
 * A plain View with only the XML constructor; it draws nothing and handles no input of its own.
 */
package util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 联系人翻页（CustomerViewTab3_Fragment）下方的指示条，在布局里声明，代码里只取引用。
 */
public class Indicatior extends View {

    public Indicatior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
