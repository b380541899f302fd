// Stands in for the Volley fork's com.android.volley.error.NetworkError (not served): the request did not reach the server.
package com.android.volley.error;

public class NetworkError extends VolleyError {

    public NetworkError(String message) {
        super(message);
    }
}
