// Plain stand-in for the auth plugin's error helper that CallbackDispatcher names (not served).
package common

object PluginUtils {
  fun parseException(exception: Exception?): Throwable =
    exception ?: IllegalStateException("An unknown error occurred")
}
