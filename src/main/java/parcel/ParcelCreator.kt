/*
 * Rebuilds the plugin's parcelable results from a Parcel, with one creator class serving three
 * types. The type is chosen by kind in both createFromParcel and newArray. Reads nest: a
 * ReadingResult reads its ReadingValue list and then a CaptureResult, which reads its
 * DetectedRegion list. Each reader must therefore take exactly what the matching writeToParcel
 * wrote, in the same order.
 */
package parcel

import android.os.Parcel
import android.os.Parcelable
import app.plugin.CaptureResult
import app.plugin.DetectedRegion
import app.plugin.ReadingResult
import app.plugin.ReadingValue

/**
 * The shared creator of the plugin's parcels: kind 22 reads a CaptureResult, 23 a ReadingValue and
 * 24 a ReadingResult, each in the order its writeToParcel writes.
 */
class ParcelCreator<T>(val kind: Int) : Parcelable.Creator<T> {
  
  /**
   * Any kind other than 22 or 23 reads a ReadingResult, not only kind 24.
   */
  @Suppress("UNCHECKED_CAST")
  override fun createFromParcel(source: Parcel): T = when (kind) {
    22 -> readCaptureResult(source)
    23 -> readReadingValue(source)
    else -> readReadingResult(source)
  } as T
  
  @Suppress("UNCHECKED_CAST")
  override fun newArray(size: Int): Array<T?> = when (kind) {
    22 -> arrayOfNulls<CaptureResult>(size)
    23 -> arrayOfNulls<ReadingValue>(size)
    else -> arrayOfNulls<ReadingResult>(size)
  } as Array<T?>
  
  private fun readReadingResult(source: Parcel): ReadingResult {
    val readings = ArrayList<ReadingValue>()
    // A leading count comes first; zero gives an empty list, and the capture result follows the
    // last reading.
    repeat(source.readInt()) { readings.add(readReadingValue(source)) }
    return ReadingResult(readings, readCaptureResult(source))
  }
  
  private fun readReadingValue(source: Parcel): ReadingValue {
    // The order is rawValue, value, obisCode, lostPrecision as a long, then status; only obisCode
    // may be null.
    val rawValue = source.readString()!!
    val value = source.readString()!!
    val obisCode = source.readString()
    val lostPrecision = source.readLong()
    return ReadingValue(rawValue, value, obisCode, source.readString()!!, lostPrecision)
  }
  
  private fun readCaptureResult(source: Parcel): CaptureResult {
    val captureType = source.readString()!!
    val regions = ArrayList<DetectedRegion>()
    repeat(source.readInt()) { regions.add(readDetectedRegion(source)) }
    // After the regions come an int, a string, two doubles, an int where only 1 means true, and a
    // double.
    return CaptureResult(
      captureType,
      regions,
      source.readInt(),
      source.readString()!!,
      source.readDouble(),
      source.readDouble(),
      source.readInt() == 1,
      source.readDouble()
    )
  }
  
  private fun readDetectedRegion(source: Parcel) = DetectedRegion(
    source.readString()!!,
    source.readString()!!,
    source.readString()!!,
    source.readString()!!,
    source.readString()!!,
    source.readFloat(),
    source.readFloat(),
    source.readFloat(),
    source.readFloat(),
    source.readFloat(),
    source.readFloat(),
    source.readFloat()
  )
}
