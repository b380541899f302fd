// Stands in for the Volley fork's com.android.volley.error.ServerError (not served): HTTP status 400 or above.
package com.android.volley.error;

public class ServerError extends VolleyError {

    public ServerError(String message) {
        super(message);
    }
}
