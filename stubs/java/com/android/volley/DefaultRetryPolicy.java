// Stands in for the Volley fork's com.android.volley.DefaultRetryPolicy (not served); this
// replacement uses only the timeout and never retries.
package com.android.volley;

public class DefaultRetryPolicy {

    public static final int DEFAULT_TIMEOUT_MS = 2500;
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private final int timeoutMs;

    public DefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, 0, DEFAULT_BACKOFF_MULT);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.timeoutMs = initialTimeoutMs;
    }

    public int getCurrentTimeout() {
        return timeoutMs;
    }
}
