package app.plugin

import android.os.Parcel
import android.os.Parcelable

import parcel.ParcelCreator

/**
 * A reading result, containing the [ReadingValue]s recognized in the image and the [CaptureResult] of the result
 */

class ReadingResult(
    val readings: ArrayList<ReadingValue>,
    val metadata: CaptureResult
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count comes first, then each reading, then metadata; a Parcel reads values back in
        // write order, so this order must stay fixed.
        dest.writeInt(readings.size)
        for (res in readings) {
            res.writeToParcel(dest, flags)
        }
        metadata.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField

        val CREATOR: Parcelable.Creator<ReadingResult> =  ParcelCreator(24)

    }
}
