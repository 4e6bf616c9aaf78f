// Plain stand-in for the database library's mutation classes that CallbackDispatcher names (not served).
package mutation

import model.DocumentKey

open class Mutation(val key: DocumentKey)

class PatchMutation(key: DocumentKey) : Mutation(key)

class Overlay(val largestBatchId: Int, val mutation: Mutation)
