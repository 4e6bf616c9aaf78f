// Plain stand-in for the database library's datastore client that CallbackDispatcher names (not served).
package remote

class DatastoreClient(val channel: Channel) {
  class Channel(val authProvider: AuthProvider, val appCheckProvider: Any)

  interface AuthProvider {
    fun invalidateToken()
  }
}
