// Plain stand-in for the database library's core classes that CallbackDispatcher names (not served).
package core

import model.DocumentKey
import model.SnapshotVersion

class ViewSnapshot

class CoreTransaction {
  val readVersions = HashMap<DocumentKey, SnapshotVersion>()
}
