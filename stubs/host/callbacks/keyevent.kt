// Plain stand-in for the key-event channel's response handler that CallbackDispatcher names (not served).
package keyevent

interface KeyEventResponseHandler {
  fun onFrameworkResponse(handled: Boolean)
}
