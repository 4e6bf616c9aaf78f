// Plain stand-in for the database library's assertion helper that CallbackDispatcher names (not served).
package checks

object Assert {
  fun fail(message: String) {
    throw AssertionError(message)
  }
}
