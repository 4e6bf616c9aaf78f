/*
 * Carries the metadata of one capture across a Parcel; writeToParcel writes each field in a fixed
 * order.
 */
package app.plugin

import android.os.Parcel
import android.os.Parcelable
import parcel.ParcelCreator

class CaptureResult(
  val captureType: String,
  val detectedRegions: List<DetectedRegion>,
  val frameNumber: Int,
  val recognizedMeterAppearance: String,
  val secondsSinceDetection: Double,
  val secondsSinceStart: Double,
  val torchOn: Boolean,
  val zoom: Double
) : Parcelable {
  
  override fun describeContents(): Int = 0
  
  /**
   * This write order is the parcel layout, so whatever reads it back must consume the values in
   * exactly this order.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(captureType)
    // The region count comes first so a reader knows how many regions follow.
    dest.writeInt(detectedRegions.size)
    detectedRegions.forEach { it.writeToParcel(dest, flags) }
    dest.writeInt(frameNumber)
    dest.writeString(recognizedMeterAppearance)
    dest.writeDouble(secondsSinceDetection)
    dest.writeDouble(secondsSinceStart)
    // The torch flag is stored as an int: 1 for on, 0 for off.
    dest.writeInt(if (torchOn) 1 else 0)
    dest.writeDouble(zoom)
  }
  
  companion object {
    // Reading from a parcel is handled by the shared creator ParcelCreator.
    @JvmField
    val CREATOR: Parcelable.Creator<CaptureResult> = ParcelCreator(22)
  }
}
