// Stand-in for Kotlin's continuation interception: in-process there is no dispatcher to wrap with.
package continuations

import kotlin.coroutines.Continuation

object ContinuationWrapper {
    fun <T> intercept(continuation: Continuation<T>) = continuation
}
