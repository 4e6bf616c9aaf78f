// Plain stand-in for the AndroidX input content holder that CallbackDispatcher names (not served).
package inputmethod

class InputContentInfoHolder(val impl: Any)
