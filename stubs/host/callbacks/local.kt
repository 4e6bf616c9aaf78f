// Plain stand-in for the database library's local store classes that CallbackDispatcher's index
// backfill names (not served): only the members it uses.
package local

import model.DocumentKey
import model.IndexOffset
import model.MutableDocument

class IndexBackfillRunner(val indexManagerSource: Source, val localStoreSource: Source, val maxDocumentsToProcess: Int) {
  class Source(val store: Store)

  class Store(val indexManager: IndexManager, val localDocumentsView: LocalDocumentsView)
}

interface IndexManager {
  fun getNextCollectionGroupToUpdate(): String?

  fun getMinOffset(collectionGroup: String): IndexOffset

  fun updateIndexEntries(documents: DocumentsResult.Documents)

  fun updateCollectionGroup(collectionGroup: String, offset: IndexOffset)
}

interface LocalDocumentsView {
  val remoteDocumentCache: Any
  val documentOverlayCache: Any

  fun populateOverlays(overlays: Map<*, *>, keys: Set<DocumentKey>)

  fun computeViews(
    documents: Map<DocumentKey, MutableDocument>,
    overlays: Map<*, *>,
    existenceStateChanged: Set<DocumentKey>
  ): Map<DocumentKey, MutableDocument>
}

interface RemoteDocumentStore {
  fun getAll(collectionGroup: String, offset: IndexOffset, limit: Int): MutableMap<DocumentKey, MutableDocument>

  fun get(key: DocumentKey): MutableDocument
}

interface OverlayCache {
  fun getOverlays(sinceBatchId: Int, count: Int, collectionGroup: String): Map<*, *>
}

class DocumentsResult(val documents: Documents, val largestBatchId: Int) {
  /**
   * Iterates in the given map's order; the library's result keeps its documents in a map sorted by
   * document key.
   */
  class Documents(private val map: Map<DocumentKey, MutableDocument>) : Iterable<Map.Entry<DocumentKey, MutableDocument>> {
    fun size() = map.size

    override fun iterator() = map.entries.iterator()
  }

  companion object {
    fun fromOverlayedDocuments(largestBatchId: Int, views: Map<DocumentKey, MutableDocument>) =
      DocumentsResult(Documents(views), largestBatchId)
  }
}
