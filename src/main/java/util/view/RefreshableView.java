/*
 * A LinearLayout with only the XML constructor; the nested RefreshListener hands the
 * RefreshableView that asked for the refresh to onRefresh.
 */
package util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可刷新的容器。目前只用到它的回调接口 RefreshListener（UserdataActivity 实现了它）。
 */
public class RefreshableView extends LinearLayout {

    /** 刷新回调 */
    public interface RefreshListener {
        void onRefresh(RefreshableView view);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
