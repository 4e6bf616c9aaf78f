/*
 * Runs the reading flow end to end through PluginHost, with CameraWithTorch as the camera.
 * startScan starts ReadingActivity for result, and launchReading brings it up with a preview
 * surface. finishReading hands its result back to the Flutter activity. The startScan reply stays
 * open until that hand-back, so reply.value is checked only after finishReading. Results come
 * either from button clicks or from calling CallbackDispatcher directly with records put into
 * NativeLibraryStandIn.
 */
package app.plugin

import PluginHost
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import capture.BitmapHolder
import de.hochstdigital.flutter.flutter_pixolus_plugin.ReadingActivity
import io.belvofen.sdk.LeserResult
import io.belvofen.sdk.Metadata
import io.belvofen.sdk.NativeLibraryStandIn
import io.belvofen.sdk.meterleser.MeterLeserResult
import io.belvofen.sdk.meterleser.Tariff
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PluginHost.CameraWithTorch::class])
class ReadingFlowTest {
  private val host = PluginHost()

  @Test
  fun startScanStartsReadingForResultAndCancelRepliesEmpty() {
    val reply = host.call("startScan")
    // Not replied yet: the plugin answers only when the started activity's result comes back.
    assertFalse(reply.replied)
    // 8754777 is PluginHost.READING_REQUEST, which launchReading also checks.
    assertEquals(8754777, shadowOf(host.flutterActivity).peekNextStartedActivityForResult().requestCode)
    val reading = host.launchReading()

    reading.get().leserHolder!!.cancelButton.performClick()
    assertTrue(reading.get().isFinishing)
    assertEquals(Activity.RESULT_CANCELED, shadowOf(reading.get()).resultCode)
    host.finishReading(reading)

    // A cancelled reading still replies with a map, holding an empty list and null image and
    // metadata.
    assertEquals(mapOf("readingResults" to emptyList<Any>(), "image" to null, "metadata" to null), reply.value)
    // The listener has removed itself from the binding.
    assertFalse(host.activityBinding.onActivityResult(8754777, Activity.RESULT_CANCELED, null))
  }

  @Test
  fun torchButtonSwitchesTheCameraTorchAndItsWordFollows() {
    host.call("startScan")
    val reading = host.launchReading()
    val views = reading.get().leserHolder!!
    // The button is visible because CameraWithTorch lists FLASH_MODE_TORCH, and its word starts at
    // off because the shadow sets FLASH_MODE_OFF.
    assertEquals(View.VISIBLE, views.torchButton.visibility)
    assertEquals("Torch off", views.torchButton.text)

    views.torchButton.performClick()
    assertTrue(views.leserView.isTorchOn)
    assertEquals("Torch on", views.torchButton.text)

    views.torchButton.performClick()
    assertFalse(views.leserView.isTorchOn)
    assertEquals("Torch off", views.torchButton.text)

    // Pausing the activity stops the camera's frame thread.
    val frameThread = ReflectionHelpers.getField<Thread>(views.leserView.getChildAt(0), "frameThread")
    assertTrue(frameThread.isAlive)
    // pause runs onPause, which calls stopVideo on the LeserView.
    reading.pause()
    assertFalse(frameThread.isAlive)
    reading.stop().destroy()
  }

  /**
   * Puts a METER record into NativeLibraryStandIn and wraps its handle. y, width and height are
   * fixed at 20, 120 and 30, so only x tells the regions apart. An OBIS sub-result is added only
   * when obisCode is given.
   */
  private fun meterResult(tariff: Tariff, obisCode: String?, raw: String, clean: String, x: Float) =
    MeterLeserResult(0, NativeLibraryStandIn.putResult(NativeLibraryStandIn.ResultRecord(NativeLibraryStandIn.METER).also {
      it.tariff = tariff.ordinal
      it.obisCode = obisCode
      if (obisCode != null) it.obisResult = NativeLibraryStandIn.putResult(NativeLibraryStandIn.ResultRecord(NativeLibraryStandIn.METER))
      it.value = raw
      it.cleanValue = clean
      it.x = x
      it.y = 20f
      it.width = 120f
      it.height = 30f
    }))

  @Test
  fun aReadingIsRepliedWithItsValuesImageAndMetadata() {
    val reply = host.call("startScan")
    val reading = host.launchReading()
    val results = listOf(
      meterResult(Tariff.OBIS, "1-0:1.8.0", "0012345.6", "12345.6", 10f),
      meterResult(Tariff.HT, null, "007", "7", 200f),
      // Only meter results are read.
      LeserResult(NativeLibraryStandIn.putResult(NativeLibraryStandIn.ResultRecord("TextLeser")))
    )
    val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)

    // Calls the listener directly with a null LeserView. The asserts below expect this Metadata
    // back as torchOn true, zoom 1.5, secondsSinceStart 2.5 and frameNumber 7.
    CallbackDispatcher(reading.get(), 0).onLeserResult(null, results, bitmap, Metadata(true, 1.5, 2.5, 7))
    assertTrue(reading.get().isFinishing)
    assertEquals(Activity.RESULT_OK, shadowOf(reading.get()).resultCode)
    host.finishReading(reading)

    @Suppress("UNCHECKED_CAST")
    val answer = reply.value as Map<String, Any?>
    // There are only two entries, as the text result is dropped. The HT reading has no OBIS code,
    // so it reports its tariff name as OBISCode.
    assertEquals(
      listOf(
        mapOf("rawValue" to "0012345.6", "value" to "12345.6", "OBISCode" to "1-0:1.8.0", "lostPrecision" to 0L, "status" to "OK"),
        mapOf("rawValue" to "007", "value" to "7", "OBISCode" to "HT", "lostPrecision" to 0L, "status" to "OK")
      ),
      answer["readingResults"]
    )
    // The image arrives as encoded bytes, and decoding them gives back the 64 x 48 size.
    val png = answer["image"] as ByteArray
    val image = BitmapFactory.decodeByteArray(png, 0, png.size)
    assertEquals(64, image.width)
    assertEquals(48, image.height)
    // BitmapHolder is emptied once the image has been sent.
    assertNull(BitmapHolder.bitmap)

    @Suppress("UNCHECKED_CAST")
    val metadata = answer["metadata"] as Map<String, Any?>
    @Suppress("UNCHECKED_CAST")
    val regions = metadata["detectedRegions"] as List<Map<String, Any?>>
    assertEquals(listOf("12345.6", "7"), regions.map { it["value"] })
    assertEquals(listOf("1-0:1.8.0", "HT"), regions.map { it["OBISCode"] })
    // regions[1] is the HT reading, with x 200 from meterResult and the fixed y, width and height.
    assertArrayEquals(floatArrayOf(200f, 20f, 120f, 30f), regions[1].let {
      floatArrayOf(it["x"] as Float, it["y"] as Float, it["width"] as Float, it["height"] as Float)
    }, 0f)
    assertEquals(7, metadata["frameNumber"])
    assertEquals(true, metadata["torchOn"])
    assertEquals(1.5, metadata["zoom"])
    assertEquals(2.5, metadata["secondsSinceStart"])
    assertEquals(mapOf("left" to 1, "top" to 1, "right" to 1, "bottom" to 1), metadata["regionOfInterest"])
  }
}
