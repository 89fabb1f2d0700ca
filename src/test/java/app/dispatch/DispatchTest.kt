package app.dispatch

import android.view.View
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import app.webview.bridge.MultiChannelHandler
import common.SessionRequest
import credentials.CredentialCallbackHolder
import credentials.ResultValue
import errors.CreationFailure
import errors.CredentialFailure
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import M.WindowInsetsCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import registration.NotificationHolder
import retrieval.ResultHolder
import util.ValueConsumer

@RunWith(RobolectricTestRunner::class)
class DispatchTest {
    private val calls = ArrayList<Pair<String, Any?>>()
    private val callback = object : CredentialCallbackHolder {
        override fun onError(error: Any?) { calls.add("error" to error) }
        override fun onResult(result: ResultValue) { calls.add("result" to result) }
    }
    private val ref = Ref.ObjectRef<Any?>().apply { element = "ref" }

    private fun delivered(kind: Int, first: Any, second: Any): Pair<String, Any?> {
        calls.clear()
        RunnableTask(kind, first, second).run()
        return calls.single()
    }

    @Test
    fun credentialLambdasAndDirectCallsDeliver() {
        val failure = IllegalStateException()
        val result = ResultValue()
        assertEquals("error" to failure, delivered(6, callback, failure))
        assertEquals("error" to "ref", delivered(7, callback, ref))
        assertEquals("error" to "x", delivered(9, callback, "x"))
        assertEquals("result" to result, delivered(10, callback, result))
    }

    @Test
    fun credentialHoldersDeliver() {
        val result = ResultValue()
        val failure = CredentialFailure("no")
        val creation = CreationFailure("no")
        val retrieval = ResultHolder(callback)
        val registration = NotificationHolder(callback)
        assertEquals("error" to failure, delivered(13, retrieval, failure))
        assertEquals("result" to result, delivered(14, retrieval, result))
        assertEquals("error" to "ref", delivered(15, retrieval, ref))
        assertEquals("error" to failure, delivered(17, registration, failure))
        assertEquals("error" to "ref", delivered(18, registration, ref))
        assertEquals("result" to result, delivered(19, registration, result))
        assertEquals("error" to creation, delivered(20, registration, creation))
    }

    @Test
    fun serialTaskRunsUnderTheLock() {
        val order = ArrayList<String>()
        val state = object : LockedState {
            override val lock = Any()
            override fun update() { order.add("update " + Thread.holdsLock(lock)) }
        }
        val preparer = object : TaskPreparer { override fun prepare() { order.add("prepare " + Thread.holdsLock(state.lock)) } }
        val task = object : ValueConsumer { override fun accept(value: Any?) { order.add("task " + Thread.holdsLock(state.lock)) } }
        RunnableTask(0, SerialTaskRunner(preparer, state), RunnableTask(4, task, null)).run()
        assertEquals(listOf("prepare false", "update true", "task true"), order)
    }

    @Test
    fun pendingResultIsPublished() {
        val request = SessionRequest(0, null, null, false)
        val pending = object : PendingRequestState {
            override val pendingResult = AtomicReference<Any?>()
            override val defaultValue = "default"
            override fun buildResult(request: SessionRequest, value: Any?, flags: Int) = listOf(request, value, flags)
        }
        RunnableTask(1, pending, request).run()
        assertEquals(listOf(request, "default", 0), pending.pendingResult.get())
    }

    @Test
    fun executorIsShutDownAfterQueuedTasks() {
        val executor = Executors.newSingleThreadExecutor()
        val gate = CountDownLatch(1)
        val ran = CountDownLatch(1)
        executor.execute { gate.await() }
        executor.execute { ran.countDown() }
        RunnableTask(4, MultiChannelHandler(0), executor).run()
        assertTrue(executor.isShutdown)
        assertTrue(runCatching { executor.execute {} }.exceptionOrNull() is RejectedExecutionException)
        gate.countDown()
        assertTrue(ran.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun focusAndInsets() {
        val view = View(RuntimeEnvironment.getApplication())
        assertFalse(MultiChannelHandler(0).isViewFocused(view))
        view.isFocusableInTouchMode = true
        view.isFocusable = true
        view.requestFocus()
        assertTrue(MultiChannelHandler(0).isViewFocused(view))
        val insets = WindowInsetsCompat()
        assertSame(insets, MultiChannelHandler(0).applyInsets(view, insets))
    }
}
