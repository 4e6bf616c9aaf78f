/*
 * Continuation lambda base whose arity is fixed at construction; when it has no completion,
 * toString renders the lambda through Kotlin reflection.
 */
package app.coroutines

import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection
import y5.d_2

/** A continuation lambda with the given `arity`. */
abstract class ArityLambda(
  public override val arity: Int,
  completion: d_2<Any?>?
) : ContinuationImpl(completion), FunctionBase<Any?> {
  public override fun toString(): String =
    if (completion == null) {
      Reflection.renderLambdaToString(this)
    } else super.toString()
}
