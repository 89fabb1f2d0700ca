package app.dispatch

import androidx.media3.decoder.flac.FlacExtractor
import androidx.media3.decoder.flac.FlacLibrary
import androidx.media3.decoder.midi.MidiExtractor
import app.webview.bridge.MultiChannelHandler
import audio.AudioConfig
import common.SessionRequest
import listeners.EventDispatch
import media.MediaEvent
import media.OptionalValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.AnalyticsCollector
import player.CameraSession
import player.ConfigureListener
import player.FormatDetails
import player.PeriodQueue
import player.PlayerCore
import player.PlayerFrameInfo
import player.PlayerListener
import source.MediaPeriodKey
import source.MediaTarget
import support.ResponseRelay
import video.VideoEventDispatcher
import video.VideoRendererState

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val period = MediaPeriodKey()
    private val core = PlayerCore(AnalyticsCollector(PeriodQueue(period)))
    private val owner = SessionRequest(0, CameraSession(core), null, false)
    private val heard = ArrayList<Any>()
    private val listener = object : PlayerListener {
        override fun onFrameInfo(info: PlayerFrameInfo) { heard.add(info) }
        override fun onEvent(eventId: Int, event: Any) { heard.add(eventId to (event as ConfigureListener).videoSize) }
    }

    @Test
    fun configAndVideoSizeReachTheirTargets() {
        val config = AudioConfig()
        var applied: AudioConfig? = null
        RunnableTask(5, object : MediaTarget { override fun applyConfig(config: AudioConfig) { applied = config } }, config).run()
        assertSame(config, applied)
        val size = MediaEvent()
        var rendered: MediaEvent? = null
        RunnableTask(21, ResponseRelay(VideoRendererState(VideoEventDispatcher { rendered = it })), size).run()
        assertSame(size, rendered)
    }

    @Test
    fun listenersGetFrameInfoAndVideoSize() {
        core.listeners.add(listener)
        val info = PlayerFrameInfo()
        val size = MediaEvent()
        RunnableTask(22, owner, info).run()
        RunnableTask(23, owner, size).run()
        assertSame(size, core.videoSize)
        assertEquals(listOf(info, 25 to size), heard)
    }

    @Test
    fun formatChangesAreReported() {
        val format = OptionalValue()
        RunnableTask(owner, format, FormatDetails()).run()
        assertSame(format, core.currentFormat)
        RunnableTask(25, owner, listener).run()
        assertNull(core.currentFormat)
        val (changed, disabled) = core.analytics.sentEvents
        assertEquals(listOf(1017, 1020), listOf(changed.second, disabled.second))
        assertSame(period, changed.first.period)
        val dispatch = disabled.third as EventDispatch
        assertSame(period, dispatch.eventTime.period)
        assertSame(listener, dispatch.listener)
    }

    @Test
    fun extractorConstructors() {
        FlacLibrary.available = false
        assertNull(MultiChannelHandler(17).getExtractorConstructor())
        FlacLibrary.available = true
        assertEquals(FlacExtractor::class.java.getConstructor(Int::class.javaPrimitiveType), MultiChannelHandler(17).getExtractorConstructor())
        assertEquals(MidiExtractor::class.java.getConstructor(), MultiChannelHandler(0).getExtractorConstructor())
    }
}
