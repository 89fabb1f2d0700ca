// Stand-in for kotlinx.coroutines' cancellable continuation: it takes the one reply of a suspended call.
package suspension

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/** A reply after getResult() is passed to [delegate]; one before is kept, then passed on and returned by getResult(). */
class ContinuationHolder(private val resumeMode: Int, private val delegate: Continuation<Any?>) : Continuation<Any?> {
    private var outcome: Result<Any?>? = null
    private var waiting = false
    private var active = false

    override val context get() = delegate.context

    /** Arms the holder for its one reply. */
    @Synchronized
    fun initCancellability() {
        active = true
    }

    @Synchronized
    override fun resumeWith(result: Result<Any?>) {
        if (!active) return
        active = false
        if (waiting) delegate.resumeWith(result) else outcome = result
    }

    @Synchronized
    fun getResult(): Any? {
        val reply = outcome ?: run { waiting = true; return COROUTINE_SUSPENDED }
        delegate.resumeWith(reply)
        return reply.getOrNull()
    }
}
