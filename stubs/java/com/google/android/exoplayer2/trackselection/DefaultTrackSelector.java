// Stands in for ExoPlayer 2.x's com.google.android.exoplayer2.trackselection.DefaultTrackSelector (not
// served): a plain stand-in.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
