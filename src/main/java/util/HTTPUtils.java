/*
 * Keeps one shared Volley queue and sends form POSTs through it: init builds the queue, then each
 * postVolley copies the parameters into the request's form body, turns off caching, allows a
 * single 20-second attempt and hands the same VolleyListener both the success and the error
 * callback.
 */
package util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley 网络请求工具，回调在主线程
 */
public class HTTPUtils {

    /**
     * Null until init runs, so init must come before any postVolley.
     */
    private static RequestQueue queue;

    /** 由 Application 启动时调用 */
    public static void init(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /** 表单 POST，值为 null 时发送 "" */
    public static void postVolley(String url, Map<String, String> params, VolleyListener listener) {
        final Map<String, String> form = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        CNStringRequest request = new CNStringRequest(Request.Method.POST, url, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(request);
    }
}
