// Plain stand-in for the logging helper that CallbackDispatcher calls under an obfuscated name (not
// served): h(level, tag, format, args) logs the formatted message.
package android.support.v4.media.session

import android.util.Log

object a_2 {
  fun h(level: Int, tag: String, format: String, vararg args: Any?) {
    Log.d(tag, String.format(format, *args))
  }
}
