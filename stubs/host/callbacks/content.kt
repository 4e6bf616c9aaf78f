// Plain stand-in for the AndroidX content classes that CallbackDispatcher names (not served): a builder
// of received content and the helper that offers it to a view.
package content

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import widget.ReceiveContentView

interface ContentInfoBuilder {
  fun setLinkUri(uri: Uri?)

  fun setExtras(extras: Bundle?)

  fun build(): Any
}

class ContentInfoBuilderCompat : ContentInfoBuilder {
  var clip: ClipData? = null
  var source = 0
  private var link: Uri? = null
  private var extraData: Bundle? = null

  override fun setLinkUri(uri: Uri?) {
    link = uri
  }

  override fun setExtras(extras: Bundle?) {
    extraData = extras
  }

  override fun build(): Any = this
}

object ViewContentHelper {
  /** Returns what the view did not consume; a plain view consumes nothing. */
  fun performReceiveContent(view: ReceiveContentView, payload: Any): Any? = payload
}
