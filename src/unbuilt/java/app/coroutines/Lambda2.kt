/*
 * Continuation lambda base with arity fixed at 2; when it has no completion, toString renders it
 * through Kotlin reflection.
 */
package app.coroutines

import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection
import y5.d_2

abstract class Lambda2(
  completion: d_2<Any?>?
) : LambdaBase(completion), FunctionBase<Any?> {
  public final override val arity: Int
    get() = 2
  
  public final override fun toString(): String =
    if (completion == null) {
      Reflection.renderLambdaToString(this)
    } else super.toString()
}
