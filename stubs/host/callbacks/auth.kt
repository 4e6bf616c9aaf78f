// Plain stand-in for the auth library's provider classes that CallbackDispatcher names (not served):
// only the members it uses.
package auth

import authmodel.InternalAuthProvider

class AppCheckProviderHolder

class AuthTokenProvider {
  var internalAuthProvider: InternalAuthProvider? = null
  var idTokenListener: Any? = null

  fun onTokenChanged() {
  }
}
