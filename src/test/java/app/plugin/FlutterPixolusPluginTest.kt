/*
 * Checks the plugin's channel replies through PluginHost without the reading flow: a known method
 * answers with a value, and an unknown one replies as not implemented.
 */
package app.plugin

import PluginHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlutterPixolusPluginTest {
  private val host = PluginHost()

  @Test
  fun channelAnswersPlatformVersionAndNotImplemented() {
    assertEquals("Android 15", host.call("getPlatformVersion").value)
    assertEquals("not implemented", host.call("scanBarcode").toString())
  }

  @Test
  fun startScanWithoutAnActivityStartsNothingAndRepliesAnError() {
    // Detaching first leaves startScan with no activity, so it starts none and replies with the
    // no_activity error.
    host.plugin.onDetachedFromActivity()
    val reply = host.call("startScan")

    assertNull(shadowOf(host.flutterActivity).peekNextStartedActivityForResult())
    assertEquals("error no_activity: startScan needs an attached activity", reply.toString())
  }
}
