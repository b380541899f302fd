// Stands in for the Volley fork's com.android.volley.RequestQueue (not served): runs each request
// on a worker thread over HttpURLConnection and calls its listener on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    /**
     * A cached thread pool starts a thread for each pending request, where Volley runs four
     * network dispatcher threads, so requests here are not capped at four at a time.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Cache cache = new Cache() {
        @Override
        public void clear() {
        }
    };

    public Cache getCache() {
        return cache;
    }

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T response = request.parseResponse(perform(request));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverResponse(response);
                        }
                    });
                } catch (Exception e) {
                    final VolleyError error = e instanceof VolleyError ? (VolleyError) e : new VolleyError(e.toString());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverError(error);
                        }
                    });
                }
            }
        });
        return request;
    }

    private static byte[] perform(Request<?> request) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(request.getTimeoutMs());
            conn.setReadTimeout(request.getTimeoutMs());
            if (request.getMethod() == Request.Method.POST) {
                byte[] body = request.getBody();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.getBodyContentType());
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    data.write(buf, 0, n);
                }
                in.close();
            }
            if (status == 401 || status == 403) {
                throw new AuthFailureError("HTTP " + status);
            } else if (status >= 400) {
                throw new ServerError("HTTP " + status);
            }
            return data.toByteArray();
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e.toString());
        } catch (IOException e) {
            throw new NoConnectionError(e.toString());
        } finally {
            conn.disconnect();
        }
    }
}
