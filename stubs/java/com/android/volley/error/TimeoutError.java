// Stands in for the Volley fork's com.android.volley.error.TimeoutError (not served): no answer within the retry policy's timeout.
package com.android.volley.error;

public class TimeoutError extends VolleyError {

    public TimeoutError(String message) {
        super(message);
    }
}
