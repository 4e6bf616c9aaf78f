import I4.d_2
import O4.b_2
import R4.j
import S4.Messenger
import S4.o_2
import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.TextureView
import android.view.ViewGroup
import app.plugin.FlutterPixolusPlugin
import de.hochstdigital.flutter.flutter_pixolus_plugin.ReadingActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import p.v1_2

/**
 * Does the Flutter host's part on Robolectric: the Flutter activity and the engine and activity
 * bindings with FlutterPixolusPlugin attached, method calls on its channel, and the activity the
 * plugin starts, launched and its result handed back as the engine would.
 */
class PluginHost {
  val messenger = Messenger()
  val flutterActivity: d_2 = Robolectric.buildActivity(d_2::class.java).setup().get()
  val activityBinding = v1_2(flutterActivity)
  val plugin = FlutterPixolusPlugin()

  init {
    plugin.onAttachedToEngine(b_2(messenger))
    plugin.onAttachedToActivity(activityBinding)
  }

  /** Sends a method call on the plugin's channel and returns the engine's reply object. */
  fun call(method: String): j {
    val reply = j()
    messenger.send("flutter_pixolus_plugin", o_2(method, null), reply)
    return reply
  }

  /**
   * Launches the activity the plugin started for result, with one back camera with a torch and
   * the preview surface made available, as a device gives them.
   */
  fun launchReading(): ActivityController<ReadingActivity> {
    val started = shadowOf(flutterActivity).nextStartedActivityForResult
    check(started.requestCode == READING_REQUEST) { "no reading started" }
    ShadowCamera.clearCameraInfo()
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
    val controller = Robolectric.buildActivity(ReadingActivity::class.java, started.intent).setup()
    val leserView = controller.get().leserHolder!!.leserView
    val preview = (leserView.getChildAt(0) as ViewGroup).getChildAt(0) as TextureView
    preview.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 640, 480)
    return controller
  }

  /** Hands the reading activity's result to the Flutter activity, as the engine does. */
  fun finishReading(controller: ActivityController<ReadingActivity>) {
    val reading = shadowOf(controller.get())
    controller.pause().stop().destroy()
    shadowOf(flutterActivity).receiveResult(
      Intent(flutterActivity, ReadingActivity::class.java),
      reading.resultCode,
      reading.resultIntent
    )
  }

  /** Robolectric's camera as a device with a torch gives it: flash off, torch supported. */
  @Implements(Camera::class)
  class CameraWithTorch : ShadowCamera() {
    private var configured = false

    @Implementation
    override fun getParameters(): Camera.Parameters {
      val parameters = super.getParameters()
      if (!configured) {
        configured = true
        Shadow.extract<ShadowCamera.ShadowParameters>(parameters)
          .setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH)
        parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
      }
      return parameters
    }
  }

  companion object {
    const val READING_REQUEST = 8754777
  }
}
