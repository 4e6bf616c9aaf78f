// Stand-in for the Flutter engine's activity binding implementation (host, not served): field a is
// the activity, a(listener) adds and h(listener) removes an activity-result listener.
package p

import I4.d_2
import S4.t_2
import android.app.Activity
import android.content.Intent

class v1_2(activity: d_2) : P4.b_2 {
  @JvmField val a: Activity = activity

  private val listeners = LinkedHashSet<t_2>()

  init {
    activity.binding = this
  }

  fun a(listener: t_2) {
    listeners.add(listener)
  }

  fun h(listener: t_2) {
    listeners.remove(listener)
  }

  /** Hands an activity result to every listener; a listener may remove itself while called. */
  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    var handled = false
    for (listener in listeners.toList()) {
      handled = listener.onActivityResult(requestCode, resultCode, data) || handled
    }
    return handled
  }
}
