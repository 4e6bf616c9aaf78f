// Plain stand-in for the database library's document decoder that CallbackDispatcher names (not served).
package serialization

import model.SnapshotVersion

object DocumentDecoder {
  fun decodeVersion(readTime: Any): SnapshotVersion = SnapshotVersion((readTime as Number).toLong())

  fun decodeDocument(document: Any, readTime: SnapshotVersion): Any? = document
}
