// Plain stand-in for the auth plugin's result converter that CallbackDispatcher names (not served).
package converters

import authmodel.AuthResultData

object PigeonConverter {
  fun parseAuthResult(result: AuthResultData?): Any? = result
}
