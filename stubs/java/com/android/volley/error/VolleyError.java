// Stands in for the Volley fork's com.android.volley.error.VolleyError (not served): the base of
// every error the error listener receives.
package com.android.volley.error;

public class VolleyError extends Exception {

    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }
}
