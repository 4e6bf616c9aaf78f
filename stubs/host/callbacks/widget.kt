// Plain stand-in for the AndroidX view that receives content, named by CallbackDispatcher (not served).
package widget

open class ReceiveContentView
