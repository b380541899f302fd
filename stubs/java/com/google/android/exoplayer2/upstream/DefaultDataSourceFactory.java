// Stands in for ExoPlayer 2.x's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory (not
// served): a plain stand-in.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
