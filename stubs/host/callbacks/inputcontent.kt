// Plain stand-in for the AndroidX input content info that CallbackDispatcher names (not served).
package inputcontent

import android.content.ClipDescription
import android.net.Uri

interface InputContentInfoImpl {
  fun requestPermission()

  fun getInputContentInfo(): Any?

  fun getDescription(): ClipDescription

  fun getContentUri(): Uri

  fun getLinkUri(): Uri?
}
