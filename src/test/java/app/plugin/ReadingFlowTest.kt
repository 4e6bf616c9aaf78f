package app.plugin

import PluginHost
import android.app.Activity
import android.view.View
import capture.BitmapHolder
import de.hochstdigital.flutter.flutter_pixolus_plugin.ReadingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PluginHost.CameraWithTorch::class])
class ReadingFlowTest {
  @Test
  fun startScanStartsReadingForResultAndCancelRepliesEmpty() {
    val host = PluginHost()
    val reply = host.call("startScan")
    assertFalse(reply.replied)
    val reading = host.launchReading()
    assertEquals(ReadingActivity::class.java.name, reading.get().componentName.className)

    reading.get().leserHolder!!.cancelButton.performClick()
    assertTrue(reading.get().isFinishing)
    assertEquals(Activity.RESULT_CANCELED, shadowOf(reading.get()).resultCode)
    host.finishReading(reading)

    assertEquals(mapOf("readingResults" to emptyList<Any>(), "image" to null, "metadata" to null), reply.value)
  }
}
