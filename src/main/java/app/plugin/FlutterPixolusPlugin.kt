/*
 * Bridges the Dart method channel named "flutter_pixolus_plugin" to a native reading screen. The
 * engine attach creates the channel and passes this plugin to channel.b; engine detach passes
 * null. Activity attach and reattach store the binding, and both detach callbacks clear it, so
 * startScan only works while an activity is attached. On startScan a ReadingResultListener holding
 * the pending result is handed to the binding, then ReadingActivity starts. The listener answers
 * the call later; failures reply with an error at once.
 */
package app.plugin

import S4.o_2
import S4.p_2
import S4.q_2
import S4.r_2
import P4.a_2
import P4.b_2
import R4.j
import I4.d_2
import p.v1_2
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.util.Log
import de.hochstdigital.flutter.flutter_pixolus_plugin.ReadingActivity

class FlutterPixolusPlugin : O4.c_2, p_2, a_2 {
  lateinit var channel: r_2
  
  var binding: b_2? = null
  
  override fun onAttachedToActivity(binding: b_2) {
    this.binding = binding
  }
  
  override fun onAttachedToEngine(flutterPluginBinding: O4.b_2) {
    channel = r_2(flutterPluginBinding.b, "flutter_pixolus_plugin")
    channel.b(this)
  }
  
  override fun onDetachedFromActivity() {
    binding = null
  }
  
  override fun onDetachedFromActivityForConfigChanges() {
    binding = null
  }
  
  override fun onDetachedFromEngine(binding: O4.b_2) {
    channel.b(null)
  }
  
  override fun onMethodCall(call: o_2, result: q_2) {
    if (call.a == "startScan") {
      try {
        Log.d("FlutterPixolusPlugin", "startScan")
        // Copied into a local so the null check still holds for the casts below.
        val binding = binding
        // With no attached activity, nothing starts and result gets an error reply.
        if(binding != null) {
          val rr = ReadingResultListener(result as j, this, binding)
          val bindingImpl = binding as v1_2
          bindingImpl.a(rr)
          val activity: Activity = bindingImpl.a as d_2
          // The listener only answers results that carry this same request code.
          activity.startActivityForResult(Intent(activity, ReadingActivity::class.java), 8754777)
        } else {
          (result as j).error("no_activity", "startScan needs an attached activity", "")
        }
      } catch (e: Exception) {
        (result as j).error("exception", e.localizedMessage, "")
      }
    } else if (call.a == "getPlatformVersion") {
      (result as j).success("Android ${Build.VERSION.RELEASE}")
    } else {
      (result as j).notImplemented()
    }
  }
  
  override fun onReattachedToActivityForConfigChanges(binding: b_2) {
    this.binding = binding
  }
}
