// Stands in for ExoPlayer 2.x's com.google.android.exoplayer2.SimpleExoPlayer (not served): a plain
// stand-in; prepare, stop and release do nothing.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {

    public void prepare(MediaSource mediaSource) {
    }

    public void stop() {
    }

    public void release() {
    }
}
