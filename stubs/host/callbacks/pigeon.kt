// Plain stand-in for the auth plugin's generated channel types that CallbackDispatcher names (not served).
package pigeon

interface PigeonResult {
  fun success(result: Any?)

  fun error(error: Throwable)

  fun complete()
}

class PigeonActionCodeInfoData {
  var email: String? = null
  var previousEmail: String? = null
}

class PigeonActionCodeInfo {
  var operation: Int? = null
  var data: PigeonActionCodeInfoData? = null
}
