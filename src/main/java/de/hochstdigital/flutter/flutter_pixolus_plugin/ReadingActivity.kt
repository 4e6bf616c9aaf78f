package de.hochstdigital.flutter.flutter_pixolus_plugin

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import app.plugin.CallbackDispatcher
import app.plugin.ReadingClickListener
import io.belvofen.sdk.LeserView
import io.belvofen.sdk.meterleser.MeterLeserConfig

/**
 * Shows the LeserView full screen with a Cancel and a Torch button. A reading finishes the
 * activity through CallbackDispatcher with RESULT_OK and the ReadingResult.
 */
class ReadingActivity : Activity() {
  
  /**
   * The views of activity_reading, held as a view binding would hold them.
   */
  class LeserHolder(val leserView: LeserView, val cancelButton: Button, val torchButton: Button)
  
  var leserHolder: LeserHolder? = null
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_reading)
    val holder = LeserHolder(
      requireViewById(R.id.leserView),
      requireViewById(R.id.cancelButton),
      requireViewById(R.id.torchButton)
    )
    leserHolder = holder
    holder.leserView.setLeserViewListener(CallbackDispatcher(this, 0))
    if (LeserView.isArchitectureSupported()) {
      holder.leserView.addLeserConfig(MeterLeserConfig())
    }
    holder.cancelButton.setOnClickListener(ReadingClickListener(this, 0))
    holder.torchButton.setOnClickListener(ReadingClickListener(this, 1))
    refreshTorchButton()
  }
  
  override fun onResume() {
    super.onResume()
    leserHolder?.leserView?.startVideo()
    // The camera is open once the video has started, so only now is its torch known.
    refreshTorchButton()
  }
  
  override fun onPause() {
    leserHolder?.leserView?.stopVideo()
    super.onPause()
  }
  
  /**
   * Shows the Torch button only when the camera has a torch; its word tells whether it is on.
   */
  fun refreshTorchButton() {
    val holder = leserHolder ?: return
    holder.torchButton.visibility = if (holder.leserView.hasTorch()) View.VISIBLE else View.GONE
    holder.torchButton.setText(if (holder.leserView.isTorchOn) R.string.torchOn else R.string.torchOff)
  }
}
