/*
 * A NumberPicker that only adds the XML constructor, so it looks and behaves like the platform
 * NumberPicker.
 */
package util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 省市选择对话框（CityPicker）里用的 NumberPicker，在布局 citydialog 中声明。
 */
public class QNumberPicker extends NumberPicker {

    public QNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
