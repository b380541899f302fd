// Stands in for ExoPlayer 2.x's com.google.android.exoplayer2.extractor.DefaultExtractorsFactory (not
// served): a plain stand-in.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
