package app.coroutines

import Q5.A_2
import Q5.m_2
import V5.a_2
import V5.h_2
import y5.d_2
import y5.e_2
import y5.i_2

abstract class ContinuationImpl(
  completion: d_2<Any?>?,
  private val _context: i_2?
) : BaseContinuationImpl(completion) {
  /**
   * Takes its context from completion; with a null completion the context getter below throws on
   * first use.
   */
  constructor(completion: d_2<Any?>?) : this(completion, completion?.context)
  
  public override val context: i_2
    get() = _context!!
  
  @Transient
  private var intercepted: d_2<Any?>? = null
  
  // Caches this continuation wrapped for the context's interceptor, or this one itself when there is none.
  public fun intercepted(): d_2<Any?> =
    intercepted
      ?: (context.get(e_2.a)
        ?.let { h_2(it as A_2, this) }
        ?: this).
        also { intercepted = it }
  
  public override fun releaseIntercepted() {
    val local = intercepted
    // Nothing to release when no wrapper was made or when the cache holds this continuation
    // itself.
    if (local != null && local !== this) {
      context.get(e_2.a)!!
      val dispatched = local as h_2
      // Spin until the state no longer holds the V5.a_2.d marker.
      do {
      } while (h_2.h.get(dispatched) === a_2.d)
      (h_2.h.get(dispatched) as? m_2)?.o()
    }
    
    // Afterwards intercepted() returns this marker instead of wrapping again.
    intercepted = CompletedMarker
  }
}
