/*
 * Tests CameraView's camera choices without a running preview. It checks which preview size
 * findPreviewSize picks from a list and which focus mode the private chooseFocusMode prefers. It
 * also checks how taps to focus behave against CameraFocusingInPreview, a shadow whose autoFocus
 * fails while no preview runs.
 */
package io.belvofen.sdk

import android.hardware.Camera
import android.hardware.Camera.Parameters.FOCUS_MODE_AUTO
import android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
import android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
import android.hardware.Camera.Parameters.FOCUS_MODE_FIXED
import android.hardware.Camera.Parameters.FOCUS_MODE_MACRO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.view.MotionEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class CameraViewTest {
  private val view = CameraView(RuntimeEnvironment.getApplication(), "", false)
  private val camera: Camera = Shadow.newInstanceOf(Camera::class.java)

  /**
   * Pairs the arguments as width and height; Size is an inner class of Camera, so each value is
   * built through the camera instance.
   */
  private fun sizes(vararg dimensions: Int) = dimensions.toList().chunked(2).map { camera.Size(it[0], it[1]) }

  @Test
  fun previewSizeIsTheLargestThatFitsHasWholeBlocksOf32AndTheRatio() {
    val sizes = sizes(2048, 1536, 1920, 1080, 1600, 1200, 1000, 750, 1280, 960)
    // 1600 x 1200 wins: 2048 x 1536 is larger than 1920 x 1440, and 1920 x 1080 has a ratio near
    // 1.78, outside 1.2 to 1.4.
    assertEquals(camera.Size(1600, 1200), view.findPreviewSize(sizes, 1920, 1440, 1.2f, 1.4f))
    // With -1 for both bounds the 1.78 ratio is accepted, and 1920 x 1080 is the largest that
    // fits.
    assertEquals(camera.Size(1920, 1080), view.findPreviewSize(sizes, 1920, 1440, -1f, -1f))
    // 4:3 lies outside (1.34, 1.4), and 1000 is no multiple of 32.
    assertNull(view.findPreviewSize(sizes(1440, 1080, 1000, 750), 1920, 1440, 1.34f, 1.4f))
  }

  private fun chooseFocusMode(vararg modes: String): String? {
    // Builds fresh parameters for each call, holding only the given focus modes, and passes them
    // to the private method by reflection.
    val parameters = Shadow.newInstanceOf(Camera::class.java).parameters
    Shadow.extract<ShadowCamera.ShadowParameters>(parameters).setSupportedFocusModes(*modes)
    return ReflectionHelpers.callInstanceMethod(view, "chooseFocusMode", ClassParameter.from(Camera.Parameters::class.java, parameters))
  }

  @Test
  fun focusModePrefersMacroThenContinuousThenAuto() {
    // Each call lacks the mode preferred by the one before, so the answers walk down macro,
    // continuous picture, continuous video and auto; FIXED alone gives null.
    assertEquals(FOCUS_MODE_MACRO, chooseFocusMode(FOCUS_MODE_AUTO, FOCUS_MODE_CONTINUOUS_PICTURE, FOCUS_MODE_MACRO))
    assertEquals(FOCUS_MODE_CONTINUOUS_PICTURE, chooseFocusMode(FOCUS_MODE_AUTO, FOCUS_MODE_CONTINUOUS_VIDEO, FOCUS_MODE_CONTINUOUS_PICTURE))
    assertEquals(FOCUS_MODE_CONTINUOUS_VIDEO, chooseFocusMode(FOCUS_MODE_AUTO, FOCUS_MODE_CONTINUOUS_VIDEO))
    assertEquals(FOCUS_MODE_AUTO, chooseFocusMode(FOCUS_MODE_FIXED, FOCUS_MODE_AUTO))
    assertNull(chooseFocusMode(FOCUS_MODE_FIXED))
  }

  /** Robolectric's camera as a device gives it: focusing fails while no preview runs. */
  @Implements(Camera::class)
  class CameraFocusingInPreview : ShadowCamera() {
    @Implementation
    override fun autoFocus(callback: Camera.AutoFocusCallback) {
      // Throws before super, so no autofocus request is recorded while the preview is off.
      if (!isPreviewing) throw RuntimeException("autoFocus failed")
      super.autoFocus(callback)
    }
  }

  /**
   * Sends down and up at (10, 10); the result is whether the view handled the up.
   */
  private fun tap(): Boolean {
    view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
    return view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
  }

  @Test
  @Config(shadows = [CameraFocusingInPreview::class])
  fun aTapFocusesWithoutAListenerAndAFailedFocusRunBlocksNoLaterOne() {
    // One back camera, so openCamera finds it and returns OK.
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
    assertEquals(CameraState.OK, view.openCamera())
    val opened = ReflectionHelpers.getField<Camera>(view, "camera")
    Shadow.extract<ShadowCamera.ShadowParameters>(opened.parameters).setMaxNumFocusAreas(1)
    val shadow = Shadow.extract<ShadowCamera>(opened)

    // No preview runs, so the shadow throws; the tap is still handled, and no request is recorded.
    assertTrue(tap())
    assertFalse(shadow.hasRequestedAutoFocus())
    opened.startPreview()
    view.startAutoFocus()
    assertTrue(shadow.hasRequestedAutoFocus())
    assertTrue(tap())
  }
}
