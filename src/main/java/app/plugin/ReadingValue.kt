/*
 * Carries one meter reading across a Parcel, written field by field.
 */
package app.plugin

import android.os.Parcel
import android.os.Parcelable
import parcel.ParcelCreator

class ReadingValue(
  val rawValue: String,
  val value: String,
  val obisCode: String?,
  val status: String,
  val lostPrecision: Long
) : Parcelable {
  
  override fun describeContents(): Int = 0
  
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(rawValue)
    dest.writeString(value)
    dest.writeString(obisCode)
    // lostPrecision is written before status, unlike the constructor order, so a reader must
    // follow this order.
    dest.writeLong(lostPrecision)
    dest.writeString(status)
  }
  
  companion object {
    // Reading from a parcel is handled by the shared creator ParcelCreator.
    @JvmField
    val CREATOR: Parcelable.Creator<ReadingValue> = ParcelCreator(23)
  }
}
