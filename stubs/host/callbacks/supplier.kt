// Plain stand-in for the value supplier interface that CallbackDispatcher implements (not served).
package supplier

interface ValueSupplier {
  fun get(): Any
}
