package util;

import com.android.volley.Response;

/**
 * 网络请求回调：成功与失败
 */
public abstract class VolleyListener implements Response.Listener<String>, Response.ErrorListener {
}
