import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The example: does the Flutter host's part for the method calls in -Dcalls and presses the
 * buttons in -Dpress on the reading screen that startScan opens, printing every reply.
 *
 *     mvn -q test -Dtest=PluginHostExample -Dcalls=getPlatformVersion,startScan -Dpress=torch,cancel
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PluginHost.CameraWithTorch::class])
class PluginHostExample {
  @Test
  fun run() {
    val host = PluginHost()
    for (method in System.getProperty("calls", "getPlatformVersion,startScan").split(",")) {
      val reply = host.call(method)
      if (shadowOf(host.flutterActivity).peekNextStartedActivityForResult() != null) {
        val reading = host.launchReading()
        val views = reading.get().leserHolder!!
        for (button in System.getProperty("press", "cancel").split(",")) {
          when (button) {
            "torch" -> views.torchButton.performClick()
            "cancel" -> views.cancelButton.performClick()
            else -> throw IllegalArgumentException("no button $button")
          }
          println("pressed $button: torch button shows \"${views.torchButton.text}\"")
        }
        host.finishReading(reading)
      }
      println("$method -> $reply")
    }
  }
}
