package app.dispatch

import android.content.Context
import android.content.ContextWrapper
import android.util.Pair
import android.view.View
import app.webview.bridge.MultiChannelHandler
import c3.ReportScheduler
import c3.ReportType
import com.facebook.appevents.AccessTokenAppIdPair
import com.facebook.appevents.AppEvent
import com.facebook.appevents.AppEventQueue
import com.facebook.appevents.AppEventsLoggerImpl
import com.facebook.appevents.AppEventsManager
import com.facebook.appevents.SessionEventsState
import com.facebook.appevents.`AppEventsManager$start$1`
import com.facebook.appevents.aam.MetadataViewObserver
import instrument.InstrumentationGuard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import requests.GraphRequests
import sdk.FacebookSdkInitializer
import sdk.GraphRequestCallbackHolder
import sdk.GraphRequestEntry
import sdk.GraphResponseResult
import sdk.RequestBatch
import sdkutil.GraphSuccessListener
import sdkutil.GraphSuccessResult
import W2.FacebookSdkCheck

@RunWith(RobolectricTestRunner::class)
class FacebookTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs get() = context.getSharedPreferences("com.facebook.sdk.attributionTracking", Context.MODE_PRIVATE)

    @Before
    fun clear() {
        GraphRequests.received.clear()
        GraphRequests.errorMessage = null
        InstrumentationGuard.disabled.clear()
        AppEventsLoggerImpl.installReferrer = null
    }

    @Test
    fun installPingIsKeptOnlyAfterASuccessfulPost() {
        GraphRequests.errorMessage = "down"
        RunnableTask(11, context, "123").run()
        assertFalse(prefs.contains("123ping"))
        GraphRequests.errorMessage = null
        AppEventsLoggerImpl.installReferrer = "utm_source=x"
        RunnableTask(11, context, "123").run()
        assertTrue(prefs.getLong("123ping", 0) > 0)
        RunnableTask(11, context, "123").run()
        val (failed, posted) = GraphRequests.received
        assertEquals("123/activities", posted.graphPath)
        assertEquals(failed.graphObject.getString("anon_id"), posted.graphObject.getString("anon_id"))
        assertEquals("MOBILE_APP_INSTALL utm_source=x true", listOf("event", "install_referrer", "application_tracking_enabled")
            .joinToString(" ") { posted.graphObject.get(it).toString() })
        assertEquals(2, GraphRequests.received.size)
    }

    @Test
    fun installPingHonoursLimitsAndTheGuard() {
        context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE).edit().putBoolean("limitEventUsage", true).apply()
        RunnableTask(11, context, "1").run()
        assertFalse(GraphRequests.received.single().graphObject.getBoolean("application_tracking_enabled"))
        val broken = object : ContextWrapper(context) {
            override fun getSharedPreferences(name: String, mode: Int) = throw AssertionError("broken")
        }
        RunnableTask(11, broken, "2").run()
        assertTrue(InstrumentationGuard.isDisabled(FacebookSdkInitializer))
        RunnableTask(11, context, "3").run()
        assertEquals(1, GraphRequests.received.size)
    }

    @Test
    fun batchCallbacksRunBeforeItsEntries() {
        val order = ArrayList<String>()
        val batch = RequestBatch()
        val response = GraphResponseResult(null)
        batch.callbacks.add(GraphRequestEntry { order.add("entry"); batch.callbacks.add(GraphRequestEntry { order.add("late") }) })
        val callbacks = arrayListOf(Pair(GraphRequestCallbackHolder { assertSame(response, it); order.add("callback") }, response))
        RunnableTask(12, callbacks, batch).run()
        assertEquals(listOf("callback", "entry"), order)
    }

    @Test
    fun eventsReachTheirTargets() {
        val view = View(context)
        val observer = MetadataViewObserver()
        RunnableTask(16, view, observer).run()
        assertEquals(listOf(view), observer.views)
        val result = GraphSuccessResult()
        var got: GraphSuccessResult? = null
        RunnableTask(26, GraphSuccessListener { got = it }, result).run()
        assertSame(result, got)
        val pair = AccessTokenAppIdPair()
        val event = AppEvent()
        val state = SessionEventsState()
        RunnableTask(27, pair, event).run()
        RunnableTask(28, pair, state).run()
        assertEquals(listOf(event), AppEventQueue.events[pair])
        assertSame(state, AppEventQueue.states[pair])
        val logger = AppEventsLoggerImpl()
        RunnableTask(99, context, logger).run()
        assertSame(context, logger.context)
    }

    @Test
    fun flagsAreApplied() {
        val methods = "jnlipcaehd"
        for (enabled in listOf(true, false)) {
            for (kind in 20..29) MultiChannelHandler(kind).applyFlag(enabled)
            assertEquals(methods.associate { it.toString() to enabled }, `AppEventsManager$start$1`.flags)
            for (kind in 6..10) MultiChannelHandler(kind).applyFlag(enabled)
        }
        assertTrue(FacebookSdkInitializer.firstFeatureEnabled && FacebookSdkInitializer.secondFeatureEnabled && FacebookSdkInitializer.thirdFeatureEnabled)
        assertTrue(AppEventsManager.started)
        assertEquals(emptyList<Any>(), ReportScheduler.scheduled)
        FacebookSdkCheck.initialized = true
        MultiChannelHandler(6).applyFlag(false)
        assertEquals(emptyList<Any>(), ReportScheduler.scheduled)
        MultiChannelHandler(6).applyFlag(true)
        assertEquals(listOf(ReportType.CrashReport, ReportType.ErrorReport, ReportType.AnrReport), ReportScheduler.scheduled.map { it.second })
        assertEquals(listOf(9, 10, 11), ReportScheduler.scheduled.map { it.first.kind })
    }
}
