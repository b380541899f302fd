// Stands in for ExoPlayer 2.x's com.google.android.exoplayer2.trackselection.TrackSelection (not served).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
