// Plain stand-in for the AndroidX content builder for API 31 that CallbackDispatcher names (not served).
package contentapi

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import content.ContentInfoBuilder

class ContentInfoBuilderApi31(val clip: ClipData, val source: Int) : ContentInfoBuilder {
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
