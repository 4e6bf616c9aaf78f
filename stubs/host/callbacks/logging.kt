// Plain stand-in for the logging formatter that CallbackDispatcher names (not served).
package logging

object LogFormat {
  fun format(value: Any?): String = value.toString()
}
