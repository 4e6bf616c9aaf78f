// Stand-in for the Flutter engine's reply object (host, not served): it keeps the one answer a
// method call gets, which the host then sends back.
package R4

import S4.q_2

class j : q_2 {
  var replied = false
    private set
  var value: Any? = null
    private set
  private var description = "no reply"

  fun success(result: Any?) {
    answer(result, result.toString())
  }

  fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
    answer(errorDetails, "error $errorCode: $errorMessage")
  }

  fun notImplemented() {
    answer(null, "not implemented")
  }

  private fun answer(result: Any?, text: String) {
    check(!replied) { "Reply already submitted" }
    replied = true
    value = result
    description = text
  }

  override fun toString() = description
}
