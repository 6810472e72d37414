/*
 * Same activity stack as ScreenManager, but with its own static list and singleton, so activities
 * pushed here are separate from ScreenManager's list and are not finished by it.
 */
package util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理Activity
 * 
 */
public class ScreenManager1
{
    // activity管理的列表
    private static List<Activity> lists = new ArrayList<Activity>();
    // 单例模式
    private static ScreenManager1 instance;

    /**
     * 私有默认构造方法
     */
    private ScreenManager1()
    {
        super();
    }

    /**
     * 获取单例的实例
     */
    public static ScreenManager1 getScreenManager()
    {
        if (instance == null)
        {
            instance = new ScreenManager1();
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
            // Drops the last entry whatever activity was passed; an empty list throws
            // IndexOutOfBoundsException.
            lists.remove(lists.size() - 1);
        }
    }

    /**
     * 获取当前Activity（栈顶Activity）
     */
    public Activity currentActivity()
    {
        // Throws IndexOutOfBoundsException on an empty list.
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
