// Plain stand-in for the auth library's model classes that CallbackDispatcher names (not served):
// only the members it uses.
package authmodel

interface InternalAuthProvider

class AuthResultData

class ActionCodeEmailData(@JvmField val email: String?, val previousEmail: String?) {
  fun getEmail(): String? = email
}

class ActionCodeResultData(val operation: Int, val info: ActionCodeEmailData?)

class SignInMethodsResult(val signInMethods: List<String>?)
