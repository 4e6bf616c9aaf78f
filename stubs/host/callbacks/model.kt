// Plain stand-in for the database library's model classes that CallbackDispatcher names (not served):
// one key type throughout.
package model

data class DocumentKey(val path: String)

data class SnapshotVersion(val microseconds: Long) : Comparable<SnapshotVersion> {
  override fun compareTo(other: SnapshotVersion) = microseconds.compareTo(other.microseconds)

  companion object {
    val NONE = SnapshotVersion(0)
  }
}

class MutableDocument(
  val key: DocumentKey,
  val version: SnapshotVersion,
  private val found: Boolean,
  private val noDocument: Boolean,
  private val localMutations: Boolean
) {
  fun hasLocalMutations() = localMutations

  fun isFoundDocument() = found

  fun isNoDocument() = noDocument

  companion object {
    fun newInvalidDocument(key: DocumentKey) = MutableDocument(key, SnapshotVersion.NONE, false, false, false)
  }
}

class IndexOffset(val readTime: SnapshotVersion, val documentKey: DocumentKey, val largestBatchId: Int) : Comparable<IndexOffset> {
  override fun compareTo(other: IndexOffset) =
    compareValuesBy(this, other, { it.readTime }, { it.documentKey.path }, { it.largestBatchId })

  companion object {
    // Uses the document's version here; the library's IndexOffset.fromDocument takes the
    // document's read time.
    fun fromDocument(document: MutableDocument) = IndexOffset(document.version, document.key, -1)
  }
}
