/*
 * Turns ReadingActivity's result into a single map reply for the pending method call. Only request
 * code 8754777 is handled. The readings extra becomes a list of maps, the bitmap left in
 * BitmapHolder becomes PNG bytes, and the capture metadata becomes a nested map. Each part is
 * empty or null when its source is missing. After replying, the listener passes itself to the
 * binding's h.
 */
package app.plugin

import P4.b_2
import R4.j
import S4.t_2
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import capture.BitmapHolder
import java.io.ByteArrayOutputStream
import p.v1_2

class ReadingResultListener(val result: j, val plugin: FlutterPixolusPlugin, val binding: b_2): t_2 {
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    // Results of other activities are left to their own listeners.
    if (requestCode != 8754777) return false
    val readingResult = data?.extras?.getParcelable<ReadingResult>("RESULT_EXTRA_READINGS")
    Log.d("FlutterPixolusPlugin", "requestCode=$requestCode, resultCode=$resultCode, data=${readingResult}")
    // Stays empty when the intent, its extras or the parcelable are missing, so the reply always
    // holds a list.
    var readingResults = listOf<Map<String, Any?>>()
    if(readingResult != null) {
      readingResults = readingResult.readings.map {
        mapOf<String, Any?>(
          "rawValue" to it.rawValue,
          "value" to it.value,
          "OBISCode" to (it.obisCode ?: ""),
          "lostPrecision" to it.lostPrecision,
          "status" to it.status
        )
      }
    }
    // The holder is cleared before encoding, so each bitmap is handed out only once. The bitmap is
    // recycled only after its bytes are copied, and PNG ignores the quality value of 100.
    val image = BitmapHolder.bitmap.let { bitmap ->
      if (bitmap != null) {
        BitmapHolder.bitmap = null
        
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        
        stream.toByteArray().also {
          bitmap.recycle()
        }
      } else null
    }
    // Null when there is no result or it has no metadata; region fields are passed through
    // unchanged.
    val metadata = readingResult?.metadata?.let { metadata ->
      // The region of interest is always reported as (1, 1, 1, 1).
      val regionOfInterest = Rect(1, 1, 1, 1)
      mapOf(
        "captureType" to metadata.captureType,
        "detectedRegions" to metadata.detectedRegions.map { region ->
          mapOf(
            "OBISCode" to region.obisCode,
            "hint" to region.hint,
            "status" to region.status,
            "value" to region.value,
            "location" to region.location,
            "angle" to region.angle,
            "confidence" to region.confidence,
            "height" to region.height,
            "width" to region.width,
            "x" to region.x,
            "y" to region.y,
            "sharpness" to region.sharpness
          )
        },
        "frameNumber" to metadata.frameNumber,
        "recognizedMeterAppearance" to metadata.recognizedMeterAppearance,
        "regionOfInterest" to mapOf(
          "left" to regionOfInterest.left,
          "top" to regionOfInterest.top,
          "right" to regionOfInterest.right,
          "bottom" to regionOfInterest.bottom
        ),
        "secondsSinceDetection" to metadata.secondsSinceDetection,
        "secondsSinceStart" to metadata.secondsSinceStart,
        "torchOn" to metadata.torchOn,
        "zoom" to metadata.zoom
      )
    }
    
    // Null image or metadata stays in the map under its key, so the Dart side sees null rather
    // than a missing key.
    val response = mapOf<String, Any?>(
      "readingResults" to readingResults,
      "image" to image,
      "metadata" to metadata
    )
    
    // Every reading result answers result and returns true, whatever the result code.
    result.success(response)
    (binding as v1_2).h(this)
    
    return true
  }
}
