// Stand-in for the Flutter engine's plugin classes (host, not served): the plugin binding that
// hands the messenger in field b, and the plugin interface.
package O4

import S4.Messenger

class b_2(@JvmField val b: Messenger)

interface c_2 {
  fun onAttachedToEngine(binding: b_2)

  fun onDetachedFromEngine(binding: b_2)
}
