// Plain stand-in for the database library's API classes that CallbackDispatcher names (not served).
package firestoreapi

import core.ViewSnapshot
import model.DocumentKey
import model.MutableDocument

class FirestoreQuery(val coreQuery: Any?, val firestore: Any?)

class FirestoreQuerySnapshot(val query: FirestoreQuery, val snapshot: ViewSnapshot?, val firestore: Any?)

class FirestoreDocumentReference(val key: DocumentKey, val firestore: Any?)

class FirestoreDocumentSnapshot(
  val firestore: Any?,
  val key: DocumentKey,
  val document: MutableDocument?,
  val fromCache: Boolean,
  val hasPendingWrites: Boolean
)

class FirestoreTransaction(val firestore: Any?)

/**
 * Only two codes exist here; the library's error code enum has many more, such as NOT_FOUND.
 */
enum class FirestoreErrorCode { ABORTED, UNAUTHENTICATED }

class FirestoreException(message: String, val code: FirestoreErrorCode) : Exception(message)
