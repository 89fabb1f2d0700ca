package app.dispatch

import common.SessionRequest
import java.util.concurrent.atomic.AtomicReference

/** A request's result to come: [buildResult] makes it and [pendingResult] publishes it; the caller hands it in. */
interface PendingRequestState {
    val pendingResult: AtomicReference<Any?>
    val defaultValue: Any?
    fun buildResult(request: SessionRequest, value: Any?, flags: Int): Any?
}
