// Stands in for the Volley fork's com.android.volley.Cache (not served); this replacement keeps
// no cache, so clear() has nothing to drop.
package com.android.volley;

public interface Cache {
    void clear();
}
