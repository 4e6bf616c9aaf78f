// Plain stand-in for the platform channel's reply callback that CallbackDispatcher implements (not served).
package channel

interface MessageReply {
  fun reply(o: Any?)
}
