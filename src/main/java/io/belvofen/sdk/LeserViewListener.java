package io.belvofen.sdk;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Receives the results of a LeserView on the main thread, with the result image when a module
 * asked for one.
 */
public interface LeserViewListener
{
	void onLeserResult( LeserView leserView, List<LeserResult> results, Bitmap resultImage, Metadata metadata );
}
