/*
 * Callback that fills one row's swipe menu with buttons.
 */
package shanc;

/**
 * 侧滑菜单的创建者：XListView 为每一行调用 create，由调用方往菜单里加入按钮。
 */
public interface XlSwipeMenuCreator {

    void create(XlSwipeMenu menu);
}
