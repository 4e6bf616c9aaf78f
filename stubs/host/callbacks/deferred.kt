// Plain stand-in for the deferred-value interfaces that CallbackDispatcher names (not served).
package deferred

fun interface ValueProvider {
  fun get(): Any?
}

interface DeferredHandler {
  fun handle(future: ValueProvider)
}
