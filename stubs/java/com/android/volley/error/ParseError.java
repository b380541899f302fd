// Stands in for the Volley fork's com.android.volley.error.ParseError (not served): only named
// in instanceof checks; the string requests here never fail to parse.
package com.android.volley.error;

public class ParseError extends VolleyError {
}
