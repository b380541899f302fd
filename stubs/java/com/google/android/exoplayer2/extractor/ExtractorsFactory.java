// Stands in for ExoPlayer 2.x's com.google.android.exoplayer2.extractor.ExtractorsFactory (not served).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
