/*
 * Shows toasts through one static Toast, cancelling the previous one first so only the newest is
 * on screen. The variants differ in length, centring and an added success icon. showerror also
 * handles error code "4" by clearing saved login fields and finishing the activities listed in
 * ScreenManager.
 */
package util;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melviza.xuntusg.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义Toast
 * 
 */
public final class ToastUtils
{

    /** 单例Toast */
    private static Toast toast;

    /**
     * 展示短时间的Toast（居中并自定义toast的内容）
     * 
     * @param pContext
     *            context
     * @param pMsg
     *            要显示消息
     */
    public static void show(Context pContext, String pMsg)
    {
        // Cancelling the old toast makes rapid calls replace the message instead of queueing one
        // after another.
        if (toast != null)
        {
            toast.cancel();
        }
        toast = Toast.makeText(pContext, pMsg, Toast.LENGTH_SHORT);
        // 设置Toast居中显示
        toast.setGravity(Gravity.CENTER, 0, 0);
        // 显示Toast
        toast.show();
    }
    
    /**
     * 展示带成功图标的长时间Toast（居中）
     */
    public static void showtoast(Context pContext, String pMsg)
    {
        if (toast != null)
        {
            toast.cancel();
        }
        toast = Toast.makeText(pContext, pMsg, Toast.LENGTH_LONG);
        // 设置Toast居中显示
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The default toast view is cast to LinearLayout, and the icon is inserted at index 0 so
        // it appears before the text.
        LinearLayout toastView = (LinearLayout)toast.getView();  
        ImageView imageCodeProject = new ImageView(pContext);  
        imageCodeProject.setImageResource(R.drawable.success);
        toastView.addView(imageCodeProject, 0); 
        // 显示Toast
        toast.show();
    }

    /**
     * 展示短时间的Toast
     * 
     * @param pContext
     *            context
     * @param pMsg
     *            要显示的的资源消息
     */
    public static void show(Context pContext, int pMsg)
    {
        if (toast != null)
        {
            toast.cancel();
        }

        // Unlike the string overload, this keeps the default gravity, so the toast is not centred.
        toast = Toast.makeText(pContext, pMsg, Toast.LENGTH_SHORT);
        toast.show();
    }
    
    /**
     * 显示错误信息，错误码为4时清除登录信息并提示重新登录
     * @param pContext
     *            context
     * @param pMsg
     *            要显示的消息
     * @param code
     *            错误码
     */
    public static void showerror(Context pContext, String pMsg,String code)
    {
    	// code must not be null. Only the exact string "4" takes the re-login path, and any other
    	// code just shows pMsg.
    	if(code.equals("4")){
    		// Both saved keys are overwritten with empty strings rather than removed.
    		Map<String, String> saveinfo = new HashMap<String, String>();
			saveinfo.put("ifdenglu", "");
			saveinfo.put("touxiang", "");
			// 把数据保存到SharedPreferences中
			SharedPreferencesUtils.saveBySp(pContext, "userdata",
					saveinfo);
    		show(pContext,"请重新登录");
    		// The argument is not read; every activity in ScreenManager's list is finished.
    		ScreenManager.getScreenManager().popAllActivityExceptOne(null);
    	}else{
    		show(pContext,pMsg);
    	}
    }
}
