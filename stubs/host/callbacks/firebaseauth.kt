// Plain stand-in for the auth library's entry class that CallbackDispatcher names (not served): its
// id-token listeners in c, and t() whose a(count) is told their number.
package com.google.firebase.auth

import authmodel.InternalAuthProvider

class FirebaseAuth : InternalAuthProvider {
  val c: MutableList<Any?> = ArrayList()
  private val listenerCount = ListenerCount()

  fun t() = listenerCount

  class ListenerCount {
    var count = 0
      private set

    fun a(count: Int) {
      this.count = count
    }
  }
}
