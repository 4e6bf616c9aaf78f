/*
 * Tests LeserView on its three sources: a still image, a video asset and the camera.
 * SurfaceWithCanvas supplies the surface, and NativeLibraryStandIn counts frames and hands out
 * prepared results. Each frame test follows the same order: lay out with laidOut, start with
 * startFrames, then await while the main looper runs. The view last laid out is stopped after each
 * test.
 */
package io.belvofen.sdk

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Looper
import io.belvofen.sdk.barcodeleser.BarcodeLeserConfig
import io.belvofen.sdk.barcodeleser.BarcodeLeserResult
import io.belvofen.sdk.meterleser.MeterLeserConfig
import io.belvofen.sdk.meterleser.MeterLeserResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SurfaceWithCanvas::class])
class LeserViewTest {
  private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private var view: LeserView? = null

  /** A LeserView on a still image (a 32 x 32 framework icon), laid out in the activity. */
  private fun stillImageView(): LeserView = laidOut(LeserView(activity, "", android.R.drawable.ic_menu_camera))

  /**
   * Idling the main looper runs the layout pass, and keeping the view lets stopVideo run after the
   * test.
   */
  private fun laidOut(leserView: LeserView): LeserView {
    activity.setContentView(leserView)
    shadowOf(Looper.getMainLooper()).idle()
    view = leserView
    return leserView
  }

  /**
   * Calls startVideo first and then makes the surface ready, as the preview needs both before
   * frames flow.
   */
  private fun startFrames(leserView: LeserView) {
    leserView.startVideo()
    SurfaceWithCanvas.ready(leserView)
  }

  /** Waits (bounded) on the preview timer, running what it posts to the main thread. */
  private fun await(condition: () -> Boolean) {
    // The wait is bounded at 10 s and checked every 20 ms; the check throws "timed out" once the
    // bound passes.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
      check(System.currentTimeMillis() < deadline) { "timed out" }
      Thread.sleep(20)
      // Idling runs what the preview posted to the main thread, where the listener receives
      // results.
      shadowOf(Looper.getMainLooper()).idle()
    }
  }

  @After
  fun stopVideo() {
    view?.stopVideo()
  }

  @Test
  fun stillImageFramesReachTheLibraryAndRefusedModulesStillGetTheirLayer() {
    val leserView = stillImageView()
    val leser = NativeLibraryStandIn.lastLeser()
    val meter = MeterLeserConfig()
    val layers = leserView.childCount

    // The library refuses the meter config here, so addLeserConfig returns false, yet its layer is
    // still added as one more child.
    assertFalse(leserView.addLeserConfig(meter))
    assertEquals(layers + 1, leserView.childCount)
    startFrames(leserView)
    // Frames still reach the library even though the module was refused.
    await { NativeLibraryStandIn.frameCount(leser) >= 2 }

    leserView.removeLeserConfig(meter)
    // Removing the config takes its layer away again.
    assertEquals(layers, leserView.childCount)
  }

  @Test
  fun resultsReachTheListenerWithTheImageOnlyWhenTheModuleAsksForOne() {
    val leserView = stillImageView()
    val leser = NativeLibraryStandIn.lastLeser()
    leserView.addLeserConfig(MeterLeserConfig())
    leserView.addLeserConfig(BarcodeLeserConfig())
    val delivered = ArrayList<Triple<List<LeserResult>, Bitmap?, Metadata>>()
    leserView.setLeserViewListener { _, results, image, metadata -> delivered.add(Triple(results, image, metadata)) }
    val meter = NativeLibraryStandIn.putResult(NativeLibraryStandIn.ResultRecord(NativeLibraryStandIn.METER).apply { value = "1234" })
    // Queues one METER result with value 1234 for this leser to hand out.
    NativeLibraryStandIn.handOut(leser, longArrayOf(meter), LongArray(0), LongArray(0))
    startFrames(leserView)

    await { delivered.isNotEmpty() }
    val (results, image, metadata) = delivered.first()
    assertEquals("1234", (results.single() as MeterLeserResult).value)
    // The meter module asks for an image, so the 32 x 32 still image arrives with its result.
    assertEquals(32, image!!.width)
    assertTrue(metadata.frameNumber >= 1)
    assertFalse(metadata.torchOn)

    val barcode = NativeLibraryStandIn.putResult(
      NativeLibraryStandIn.ResultRecord(NativeLibraryStandIn.BARCODE).apply { barcodeFormat = "qr_code" })
    NativeLibraryStandIn.handOut(leser, longArrayOf(barcode), LongArray(0), LongArray(0))
    await { delivered.last().first.single() is BarcodeLeserResult }
    // The barcode result comes without an image.
    assertNull(delivered.last().second)
  }

  @Test
  fun videoAssetFramesReachTheListenerWithTheirImage() {
    // The media shadows know the asset (test assets, meter.mp4) by one name, whatever descriptor opens it.
    DataSource.setFileDescriptorTransform { _, _ -> "meter.mp4" }
    // The asset is described as 64 x 48 with one frame at time 0 and registered with the media
    // player shadow, so playback can start.
    val source = DataSource.toDataSource("meter.mp4")
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48")
    ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
    ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(1000, 0))
    val leserView = laidOut(LeserView(activity, "", "meter.mp4"))
    val leser = NativeLibraryStandIn.lastLeser()
    leserView.addLeserConfig(MeterLeserConfig())
    val images = ArrayList<Bitmap?>()
    leserView.setLeserViewListener { _, _, image, _ -> images.add(image) }
    val meter = NativeLibraryStandIn.putResult(NativeLibraryStandIn.ResultRecord(NativeLibraryStandIn.METER))
    NativeLibraryStandIn.handOut(leser, longArrayOf(meter), LongArray(0), LongArray(0))
    startFrames(leserView)

    await { images.isNotEmpty() }
    // The delivered image has the video's 64 x 48 size.
    assertEquals(64 to 48, images.first()!!.width to images.first()!!.height)
  }

  @Test
  fun layoutAttributesNameTheLicenceAndTheStillImage() {
    val attributes = Robolectric.buildAttributeSet()
      .addAttribute(ResourceIds.attr.licenseString, "@raw/acknowledgements")
      .addAttribute(ResourceIds.attr.imageResource, "@android:drawable/ic_menu_camera")
      .build()
    val leserView = LeserView(activity, attributes)

    // The licence attribute's raw text is what the library receives as its licence key.
    assertEquals(Acknowledgements.getText(activity), NativeLibraryStandIn.licenseKey(NativeLibraryStandIn.lastLeser()))
    // The image attribute makes the first child a BitmapCameraView.
    assertTrue(leserView.getChildAt(0) is BitmapCameraView)
  }

  @Test
  fun withoutACameraTheErrorDialogShowsAndItsOkFinishesTheActivity() {
    // No camera info remains, so startVideo finds no camera and shows the error dialog.
    ShadowCamera.clearCameraInfo()
    val leserView = LeserView(activity, "")
    activity.setContentView(leserView)
    leserView.startVideo()

    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    assertTrue(dialog.isShowing)
    assertEquals(CameraState.NO_CAMERA, leserView.cameraState)
    // OK finishes the activity once the main looper runs what the click posted.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(activity.isFinishing)
  }

  @Test
  fun acknowledgementsAreTheRawTextWithoutItsLastLineBreak() {
    val raw = File("src/main/res/raw/acknowledgements.txt").readText()
    // removeSuffix takes off a single trailing line break, so a file ending in two line breaks
    // keeps one.
    assertEquals(raw.removeSuffix("\n"), Acknowledgements.getText(activity))
  }
}
