// Stand-in for the Flutter engine's method channel classes (host, not served): the messenger
// that delivers a method call to its channel's handler, the call (method name in a, arguments in
// b), the handler, the result, the channel and the activity-result listener.
package S4

import R4.j
import android.content.Intent

class Messenger {
  private val handlers = HashMap<String, p_2>()

  fun setHandler(channel: String, handler: p_2?) {
    if (handler == null) handlers.remove(channel) else handlers[channel] = handler
  }

  /** A channel with no handler answers notImplemented, as the engine does. */
  fun send(channel: String, call: o_2, reply: j) {
    handlers[channel]?.onMethodCall(call, reply) ?: reply.notImplemented()
  }
}

class o_2(@JvmField val a: String, @JvmField val b: Any?)

interface p_2 {
  fun onMethodCall(call: o_2, result: q_2)
}

interface q_2

class r_2(private val messenger: Messenger, private val name: String) {
  fun b(handler: p_2?) {
    messenger.setHandler(name, handler)
  }
}

interface t_2 {
  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}
