// Stands in for ExoPlayer 2.x's com.google.android.exoplayer2.upstream.DefaultBandwidthMeter (not served):
// a plain stand-in.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
