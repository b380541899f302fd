// Stands in for the Volley fork's com.android.volley.error.AuthFailureError (not served): HTTP 401 or 403.
package com.android.volley.error;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
