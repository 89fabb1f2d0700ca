// Stand-in for the Facebook SDK's app-events parts (a host service): the event queue, the loggers, the
// feature callbacks that AppEventsManager starts (each keeps its flag) and the report task ids.
package com.facebook.appevents

import android.content.Context
import java.util.UUID

class AccessTokenAppIdPair

class AppEvent

class SessionEventsState

/** Keeps events and session states by access token and app id until they are flushed. */
object AppEventQueue {
    val events = HashMap<AccessTokenAppIdPair, MutableList<AppEvent>>()
    val states = HashMap<AccessTokenAppIdPair, SessionEventsState>()

    @JvmStatic
    fun addEvent(pair: AccessTokenAppIdPair, event: AppEvent) {
        events.getOrPut(pair) { ArrayList() }.add(event)
    }

    @JvmStatic
    fun putState(pair: AccessTokenAppIdPair, state: SessionEventsState) {
        states[pair] = state
    }
}

class AppEventsLogger {
    companion object {
        /** A random id made once and kept in the app-event prefs. */
        fun getAnonymousAppDeviceGUID(context: Context): String {
            val prefs = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
            return prefs.getString("anonymousAppDeviceGUID", null)
                ?: ("XZ" + UUID.randomUUID()).also { prefs.edit().putString("anonymousAppDeviceGUID", it).apply() }
        }
    }
}

class AppEventsLoggerImpl {
    var context: Context? = null

    companion object {
        /** Binds [logger] to [context]. */
        fun bind(context: Context, logger: AppEventsLoggerImpl) {
            logger.context = context
        }

        /** What the store's install-referrer service gave; it isn't here, so the app sets it. */
        @JvmField
        var installReferrer: String? = null

        fun getInstallReferrer() = installReferrer
    }
}

object AppEventsManager {
    var started = false

    fun start() {
        started = true
    }
}

/** The feature callbacks that AppEventsManager.start registers; each keeps its feature's flag. */
object `AppEventsManager$start$1` {
    val flags = HashMap<String, Boolean>()

    fun a(enabled: Boolean) { flags["a"] = enabled }
    fun c(enabled: Boolean) { flags["c"] = enabled }
    fun d(enabled: Boolean) { flags["d"] = enabled }
    fun e(enabled: Boolean) { flags["e"] = enabled }
    fun h(enabled: Boolean) { flags["h"] = enabled }
    fun i(enabled: Boolean) { flags["i"] = enabled }
    fun j(enabled: Boolean) { flags["j"] = enabled }
    fun l(enabled: Boolean) { flags["l"] = enabled }
    fun n(enabled: Boolean) { flags["n"] = enabled }
    fun p(enabled: Boolean) { flags["p"] = enabled }
}

/** A report task: 9 crash, 10 error, 11 ANR reports. */
class ReportTask(val kind: Int)
