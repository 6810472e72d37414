/*
 * A Volley string request that decodes every response body as UTF-8 and keeps Volley's cache
 * headers on the parsed result.
 */
package util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

public class CNStringRequest extends StringRequest{
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
	    try {
	        parsed = new String(response.data, "utf-8");
	    } catch (UnsupportedEncodingException e) {
	        // Falls back to the platform default charset only if UTF-8 is reported as unsupported.
	        parsed = new String(response.data);
	    }
	    // Cache metadata comes from the response headers, so caching behaves as it does for any
	    // other Volley request.
	    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
	public CNStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

}
