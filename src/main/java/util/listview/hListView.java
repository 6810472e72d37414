/*
 * Adds to XListView only a public setter for the footer's idle text, which XListView keeps
 * package-private, and a listener interface extending XListView's with no new methods.
 */
package util.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 工作圈用的下拉刷新、上拉加载列表：与 XListView 相同，另可设置底部提示文字（如“工作圈没有内容”）。
 */
public class hListView extends XListView {

    /** 刷新与加载更多的回调 */
    public interface IXListViewListener extends XListView.IXListViewListener {
    }

    public hListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 底部平时显示的文字 */
    public void setfoottext(String text) {
        setFooterText(text);
    }
}
