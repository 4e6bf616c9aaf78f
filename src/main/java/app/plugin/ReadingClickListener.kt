/*
 * Handles button taps on the reading screen, either closing ReadingActivity or toggling its torch.
 */
package app.plugin

import android.util.Log
import android.view.View
import de.hochstdigital.flutter.flutter_pixolus_plugin.ReadingActivity

class ReadingClickListener(val activity: ReadingActivity, val kind: Int): View.OnClickListener {
  
  // Kind 0 cancels the reading; any other kind toggles the torch.
  override fun onClick(view: View?) {
    when (kind) {
      0 -> {
        Log.d("ReadingActivity", "cancel")
        activity.finish()
        return
      }
    }
    
    // With no holder or view the torch is left unchanged, but the button is still refreshed.
    val leserView = activity.leserHolder?.leserView
    if (leserView != null) {
      leserView.apply {
        isTorchOn = !isTorchOn
      }
    }
    activity.refreshTorchButton()
  }
}
