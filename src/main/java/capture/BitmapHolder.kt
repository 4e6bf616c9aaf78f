package capture

import android.graphics.Bitmap

/**
 * Keeps the image of the last reading until ReadingResultListener sends it over the channel.
 */
object BitmapHolder {
  var bitmap: Bitmap? = null
}
