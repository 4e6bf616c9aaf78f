// Plain stand-in for the AndroidX content builder for API 31 that CallbackDispatcher names (not
// served): it builds as the compat builder does.
package contentapi

import android.content.ClipData
import content.ContentInfoBuilder
import content.ContentInfoBuilderCompat

class ContentInfoBuilderApi31(clip: ClipData, source: Int) : ContentInfoBuilder by (ContentInfoBuilderCompat().also {
  it.clip = clip
  it.source = source
})
