// Stands in for the Volley fork's com.android.volley.Request (not served): one HTTP request that
// RequestQueue runs over HttpURLConnection; GET puts getParams() in the query, POST in the body.
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();

    public Request(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    int getMethod() {
        return method;
    }

    int getTimeoutMs() {
        return retryPolicy.getCurrentTimeout();
    }

    String getUrl() throws AuthFailureError, IOException {
        String query = method == Method.GET ? encode(getParams()) : "";
        if (query.isEmpty()) {
            return url;
        }
        if (!url.contains("?")) {
            return url + "?" + query;
        }
        return url + (url.endsWith("?") || url.endsWith("&") ? "" : "&") + query;
    }

    protected String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    protected byte[] getBody() throws AuthFailureError, IOException {
        // With no params this gives an empty array, where Volley's Request returns null and no
        // body is written; here a POST always sends a body, possibly of length zero.
        return encode(getParams()).getBytes("UTF-8");
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    protected abstract T parseResponse(byte[] data) throws Exception;

    void deliverResponse(T response) {
        listener.onResponse(response);
    }

    void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
