package app.plugin

import android.os.Parcel
import android.os.Parcelable

/**
 * One recognized region of a reading. CaptureResult writes each region inline, and ParcelCreator
 * reads it back in this write order.
 */
class DetectedRegion(
  val obisCode: String,
  val hint: String,
  val status: String,
  val value: String,
  val location: String,
  val angle: Float,
  val confidence: Float,
  val height: Float,
  val width: Float,
  val x: Float,
  val y: Float,
  val sharpness: Float
) : Parcelable {
  
  override fun describeContents(): Int = 0
  
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(obisCode)
    dest.writeString(hint)
    dest.writeString(status)
    dest.writeString(value)
    dest.writeString(location)
    dest.writeFloat(angle)
    dest.writeFloat(confidence)
    dest.writeFloat(height)
    dest.writeFloat(width)
    dest.writeFloat(x)
    dest.writeFloat(y)
    dest.writeFloat(sharpness)
  }
}
