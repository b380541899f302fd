// Stands in for ExoPlayer 2.x's com.google.android.exoplayer2.ExoPlayerFactory (not served): a plain
// stand-in; the player it makes plays nothing.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
