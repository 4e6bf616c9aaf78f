/*
 * Drives a BitmapCameraView, with SurfaceWithCanvas as the surface shadow. The listener's ready,
 * error, processing and stopped events are recorded as strings, so each test can check their
 * order. Further tests cover the mapping between view and preview points, and the tap sequence
 * that toggles the overlay.
 */
package io.belvofen.sdk

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Point
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SurfaceWithCanvas::class])
class CameraPreviewViewTest {
  private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val events = ArrayList<String>()
  private val view = BitmapCameraView(activity, "", false).apply {
    setListener(object : CameraListener {
      override fun onCameraReady(cameraPreviewView: CameraPreviewView) { events.add("ready") }
      override fun onError(cameraPreviewView: CameraPreviewView, cameraState: CameraState) { events.add("error $cameraState") }
      override fun onFrame(cameraPreviewView: CameraPreviewView, cameraFrame: CameraFrame) {}
      override fun onLayout(cameraPreviewView: CameraPreviewView, z: Boolean, i: Int, i2: Int, i3: Int, i4: Int) {}
      override fun onProcessing(cameraPreviewView: CameraPreviewView) { events.add("processing") }
      override fun onStopped(cameraPreviewView: CameraPreviewView) { events.add("stopped") }
      override fun onTap(cameraPreviewView: CameraPreviewView, f: Float, f2: Float) {}
    })
  }

  @After
  fun disable() {
    // Runs after every test, including after a failed assert.
    view.disable()
  }

  @Test
  fun previewOpensWhenEnabledProcessesWhileTheSurfaceIsShownAndStops() {
    view.enable()
    // No frame has been set, so enabling reports NO_CAMERA and no ready.
    assertEquals(listOf("error NO_CAMERA"), events)

    view.setFrame(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888))
    view.enable()
    // With a frame set, the preview becomes ready and starts processing only once the surface is
    // made ready.
    SurfaceWithCanvas.ready(view)
    assertEquals(listOf("error NO_CAMERA", "ready", "processing"), events)

    view.visibility = View.GONE
    view.updateState()
    view.visibility = View.VISIBLE
    view.updateState()
    view.disable()
    // Hiding the view stops the preview and showing it restarts it; the final disable adds no
    // event.
    assertEquals(listOf("error NO_CAMERA", "ready", "processing", "stopped", "ready", "processing"), events)
    assertFalse(view.isEnabled)
  }

  @Test
  fun viewAndPreviewPointsMapBothWaysAroundTheCentredPreview() {
    view.layout(0, 0, 1080, 1920)
    // The default 1920 x 1440 frame fills the view: the larger factor, 1920 / 1440, wins.
    assertEquals(view.uiScale * 1920 / 1440, view.scale, 1e-9)
    val rect = view.previewRect
    assertEquals(1080.0, (rect.left + rect.right).toDouble(), 1.0)
    assertEquals(1920.0, (rect.top + rect.bottom).toDouble(), 1.0)

    // The centre of the 1920 x 1440 frame lands on the view's centre, 540 x 960.
    val centre = view.toViewPoint(Point(960, 720))
    assertEquals(540.0, centre.x.toDouble(), 1.0)
    assertEquals(960.0, centre.y.toDouble(), 1.0)
    assertEquals(Point(300, 200), view.toPreviewPoint(view.toViewPoint(Point(300, 200))))
  }

  /**
   * One tap held for the given time, followed by a 100 ms gap before the next one.
   */
  private fun tap(millis: Long) {
    view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    SystemClock.sleep(millis)
    view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    SystemClock.sleep(100)
  }

  /**
   * A '.' is a 50 ms tap, and any other character is a 300 ms one.
   */
  private fun morse(code: String) = code.forEach { tap(if (it == '.') 50 else 300) }

  @Test
  fun theMorseSequenceTogglesTheOverlayAndALongPauseStartsAnew() {
    morse(".--...-..")
    assertFalse(view.isOverlayEnabled)
    morse("-")
    assertTrue(view.isOverlayEnabled)

    // A 1500 ms pause, after which the whole ten-tap sequence toggles the overlay again, here back
    // off.
    SystemClock.sleep(1500)
    morse(".--...-..-")
    assertFalse(view.isOverlayEnabled)
  }
}
