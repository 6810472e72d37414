/*
 * Keeps a singleton stack of activities in one static list: pushActivity appends, currentActivity
 * reads the last entry, and popActivity finishes an activity and drops the last entry.
 * popAllActivityExceptOne finishes every listed activity without changing the list.
 */
package util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理Activity
 * 
 */
public class ScreenManager
{
    // activity管理的列表
    private static List<Activity> lists = new ArrayList<Activity>();
    // 单例模式
    private static ScreenManager instance;

    /**
     * 私有默认构造方法
     */
    private ScreenManager()
    {
        super();
    }

    /**
     * 获取单例的实例
     */
    public static ScreenManager getScreenManager()
    {
        // The instance is created on the first call and reused afterwards; the list is static, so
        // it is shared regardless.
        if (instance == null)
        {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * 弹出栈
     */
    public void popActivity(Activity activity)
    {
        if (activity != null)
        {
            activity.finish();
            // Removes by position, not by identity, so the passed activity is assumed to be on
            // top; an empty list throws IndexOutOfBoundsException.
            lists.remove(lists.size() - 1);
        }
    }

    /**
     * 获取当前Activity（栈顶Activity）
     */
    public Activity currentActivity()
    {
        // Throws IndexOutOfBoundsException when nothing has been pushed.
        Activity activity = lists.get(lists.size() - 1);
        return activity;
    }

    /**
     * 将activity压入栈
     * 
     * @param activity
     */
    public void pushActivity(Activity activity)
    {
        lists.add(activity);
    }

    /**
     * 结束所有activity（参数未使用）
     * 
     * @param cls
     */
    public void popAllActivityExceptOne(Class cls)
    {
        // 循环遍历
        for (Activity activity : lists)
        {
            // 弹出栈
            activity.finish();
        }
    }
}
