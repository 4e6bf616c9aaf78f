package io.belvofen.sdk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSurfaceView

/**
 * A SurfaceView surface as a device gives it: a canvas to draw on, made ready on request.
 */
@Implements(SurfaceView::class)
class SurfaceWithCanvas : ShadowSurfaceView() {
  private val surface = object : FakeSurfaceHolder() {
    override fun lockCanvas() = Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
  }

  @Implementation
  override fun getHolder(): SurfaceHolder = surface

  companion object {
    /** Makes the surface of the preview source in a LeserView (or of the source itself) ready. */
    fun ready(view: View) {
      var preview = view
      while (preview !is SurfaceView) preview = (preview as ViewGroup).getChildAt(0)
      val shadow = Shadow.extract<SurfaceWithCanvas>(preview)
      shadow.surface.callbacks.toList().forEach { it.surfaceChanged(shadow.surface, PixelFormat.RGBA_8888, 64, 64) }
    }
  }
}
