// Stand-in for media3's player parts: a camera session's player core, its listeners and listener queue,
// and the analytics collector (which keeps the events it sends) with its period queue.
package player

import android.os.SystemClock
import media.MediaEvent
import media.OptionalValue
import source.MediaPeriodKey

class FormatDetails

class PlayerFrameInfo

/** The event that tells listeners of a new video size. */
class ConfigureListener(val videoSize: MediaEvent)

/** Gets the player's events; the app implements it. */
interface PlayerListener {
    fun onFrameInfo(info: PlayerFrameInfo)

    fun onEvent(eventId: Int, event: Any)
}

class CameraSession(val player: PlayerCore)

class PlayerCore(val analytics: AnalyticsCollector) {
    val listeners = ArrayList<PlayerListener>()
    val listenerQueue = ListenerQueue(listeners)
    var videoSize: MediaEvent? = null
    var currentFormat: OptionalValue? = null
}

class ListenerQueue(private val listeners: List<PlayerListener>) {
    fun send(eventId: Int, event: Any) {
        for (listener in listeners) listener.onEvent(eventId, event)
    }
}

class PeriodQueue(var readingPeriod: MediaPeriodKey?)

class EventTime(val realtimeMs: Long, val period: MediaPeriodKey?)

class AnalyticsCollector(val periodQueue: PeriodQueue) {
    val sentEvents = ArrayList<Triple<EventTime, Int, Any>>()

    fun eventTimeFor(period: MediaPeriodKey?) = EventTime(SystemClock.elapsedRealtime(), period)

    fun readingEventTime() = eventTimeFor(periodQueue.readingPeriod)

    fun sendEvent(eventTime: EventTime, eventId: Int, event: Any) {
        sentEvents.add(Triple(eventTime, eventId, event))
    }
}
