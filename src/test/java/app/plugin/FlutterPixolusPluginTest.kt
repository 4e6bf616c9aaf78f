package app.plugin

import PluginHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlutterPixolusPluginTest {
  @Test
  fun channelAnswersPlatformVersionAndNotImplemented() {
    val host = PluginHost()
    assertEquals("Android 15", host.call("getPlatformVersion").value)
    assertEquals("not implemented", host.call("scanBarcode").toString())
  }
}
