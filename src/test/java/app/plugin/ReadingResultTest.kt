/*
 * Writes a ReadingResult into a Parcel and reads it back through ReadingResult.CREATOR, comparing
 * every field. The result holds two readings, one without an OBIS code, and a capture result with
 * one region.
 */
package app.plugin

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadingResultTest {
  @Test
  fun readingResultParcelsBackWithItsReadingsMetadataAndRegions() {
    val region = DetectedRegion("1-0:1.8.0", "hint", "status", "12.5", "top", 1f, 0.9f, 30f, 120f, 10f, 20f, 0.5f)
    val result = ReadingResult(
      arrayListOf(ReadingValue("0012.5", "12.5", "1-0:1.8.0", "OK", 3), ReadingValue("7", "7", null, "OK", 0)),
      CaptureResult("OCR", listOf(region), 9, "LCD", 0.25, 1.5, true, 2.0)
    )
    val parcel = Parcel.obtain()
    result.writeToParcel(parcel, 0)
    // Rewinds to the start, since writing leaves the position at the end of the data.
    parcel.setDataPosition(0)

    val back = ReadingResult.CREATOR.createFromParcel(parcel)
    assertEquals(
      listOf(listOf("0012.5", "12.5", "1-0:1.8.0", "OK", 3L), listOf("7", "7", null, "OK", 0L)),
      back.readings.map { listOf(it.rawValue, it.value, it.obisCode, it.status, it.lostPrecision) }
    )
    val metadata = back.metadata
    assertEquals(
      listOf("OCR", 9, "LCD", 0.25, 1.5, true, 2.0),
      listOf(metadata.captureType, metadata.frameNumber, metadata.recognizedMeterAppearance,
        metadata.secondsSinceDetection, metadata.secondsSinceStart, metadata.torchOn, metadata.zoom)
    )
    // single() also asserts that exactly one region came back.
    val r = metadata.detectedRegions.single()
    assertEquals(
      listOf<Any>("1-0:1.8.0", "hint", "status", "12.5", "top", 1f, 0.9f, 30f, 120f, 10f, 20f, 0.5f),
      listOf(r.obisCode, r.hint, r.status, r.value, r.location, r.angle, r.confidence, r.height, r.width, r.x, r.y, r.sharpness)
    )
    // The read stopped exactly at the end of the data, so reading consumed every written byte and
    // no more.
    assertEquals(parcel.dataSize(), parcel.dataPosition())
  }
}
