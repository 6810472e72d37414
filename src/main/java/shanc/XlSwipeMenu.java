/*
 * Keeps one row's swipe buttons in a single list.
 */
package shanc;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：按 addMenuItem 的顺序保存按钮，按钮的下标就是点击回调里的 index。
 */
public class XlSwipeMenu {

    private final List<XlSwipeMenuItem> mItems = new ArrayList<XlSwipeMenuItem>();

    public void addMenuItem(XlSwipeMenuItem item) {
        mItems.add(item);
    }

    /**
     * Returns the live list, not a copy, so changing it shifts the menu and its indexes.
     */
    public List<XlSwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
