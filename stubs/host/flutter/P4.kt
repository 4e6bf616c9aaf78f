// Stand-in for the Flutter engine's activity-aware plugin interface and activity binding (host,
// not served).
package P4

interface a_2 {
  fun onAttachedToActivity(binding: b_2)

  fun onDetachedFromActivity()

  fun onDetachedFromActivityForConfigChanges()

  fun onReattachedToActivityForConfigChanges(binding: b_2)
}

interface b_2
