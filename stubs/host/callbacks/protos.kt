// Plain stand-in for the database library's wire response that CallbackDispatcher names (not served).
package protos

interface DocumentsResponse {
  fun getReadTime(): Any

  fun getDocumentsCount(): Int

  fun getDocuments(index: Int): Any
}
