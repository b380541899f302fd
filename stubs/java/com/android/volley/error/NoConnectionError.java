// Stands in for the Volley fork's com.android.volley.error.NoConnectionError (not served): the connection could not be made.
package com.android.volley.error;

public class NoConnectionError extends NetworkError {

    public NoConnectionError(String message) {
        super(message);
    }
}
