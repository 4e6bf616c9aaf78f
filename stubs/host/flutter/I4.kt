// Stand-in for the Flutter engine's activity (host, not served): it passes activity results to
// the listeners its binding holds.
package I4

import android.app.Activity
import android.content.Intent
import p.v1_2

open class d_2 : Activity() {
  var binding: v1_2? = null

  @Deprecated("Deprecated in Android")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    binding?.onActivityResult(requestCode, resultCode, data)
  }
}
