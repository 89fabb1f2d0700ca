package app.webview.bridge

import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import app.dispatch.RunnableTask
import common.SessionRequest
import messaging.MessengerHandle
import n4.ErrorBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plugins.ChannelErrorReporter
import plugins.MapsCallbackApi
import plugins.TileOverlayPigeon
import plugins.TileOverlayRequest
import support.TileOverlayPair

@RunWith(RobolectricTestRunner::class)
class ChannelTest {
    private val messenger = MessengerHandle()
    private val sent = ArrayList<Any?>()
    private val registry = InstanceRegistry()
    private val api = WebViewApi(WebViewRegistrar(messenger, registry))

    /** Plays the Dart side of [channel]: keeps each message and answers [answer]. */
    private fun dart(channel: String, answer: Any?) {
        messenger.handlers["dev.flutter.pigeon.$channel"] = { message, reply -> sent.add(message); reply.handleChannelMessage(answer) }
    }

    @Before
    fun clear() {
        ErrorBus.posted.clear()
        ChannelErrorReporter.reported.clear()
    }

    private fun tile(suffix: String = ""): Pair<TileOverlayPigeon, TileOverlayRequest> {
        val pigeon = TileOverlayPigeon(TileOverlayPair("overlay", MapsCallbackApi(messenger, suffix)), 3)
        val request = TileOverlayRequest()
        RunnableTask(2, pigeon, request).run()
        return pigeon to request
    }

    @Test
    fun tileAnswerReachesThePigeonAtOnceOrLater() {
        dart("google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile.abc", listOf("tile"))
        val (pigeon, request) = tile("abc")
        assertEquals(listOf("overlay", request, 3), sent.single())
        assertEquals("tile", pigeon.result!!.getOrNull())

        var later: c3.ChannelMessageHandler? = null
        messenger.handlers["dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile"] = { _, reply -> later = reply }
        val (waiting, _) = tile()
        assertNull(waiting.result)
        later!!.handleChannelMessage(listOf("late tile"))
        assertEquals("late tile", waiting.result!!.getOrNull())
    }

    @Test
    fun tileErrorsArriveAsChannelErrors() {
        val (unreachable, _) = tile()
        assertEquals("channel-error", (unreachable.result!!.exceptionOrNull() as ChannelError).code)
        dart("google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile", listOf("bad", "no tile", null))
        val (failed, _) = tile()
        assertEquals("no tile", (failed.result!!.exceptionOrNull() as ChannelError).errorMessage)
    }

    @Test
    fun postMessageSendsOnlyForKnownChannels() {
        dart("webview_flutter_android.JavaScriptChannel.postMessage", listOf(null))
        val channel = JavaScriptChannelHolder(api)
        channel.postMessage("ignored")
        shadowOf(Looper.getMainLooper()).idle()
        registry.instances.add(channel)
        channel.postMessage("hi")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(listOf(channel, "hi")), sent)
        assertEquals("missing-instance-error", ChannelErrorReporter.reported.single().code)
    }

    @Test
    fun clientEventsGoToDartAndTheirFailuresAreKept() {
        val client = FlutterWebViewClient(api)
        client.onScaleChanged(null, 1f, 2f)
        dart("webview_flutter_android.WebViewClient.onScaleChanged", listOf(null))
        client.onScaleChanged(null, 1f, 2f)
        dart("webview_flutter_android.WebViewClient.doUpdateVisitedHistory", listOf("code", "failed", "details"))
        client.doUpdateVisitedHistory(null, "https://a", false)
        assertEquals(listOf(listOf(client, null, 1f, 2f), listOf(client, null, "https://a", false)), sent)
        assertTrue(ChannelErrorReporter.reported.single().errorMessage.endsWith("WebViewClient.onScaleChanged'."))
        assertEquals("failed", (ErrorBus.posted.single() as ChannelError).errorMessage)
    }

    @Test
    fun callsFromDartAreAnswered() {
        val replies = ArrayList<Any?>()
        val request = SessionRequest(0, c3.ChannelMessageHandler { replies.add(it) }, null, false)
        val client = FlutterWebViewClient(api)
        MultiChannelHandler(2).handleCall(listOf(client, true), request)
        assertTrue(client.shouldOverrideUrlLoading(null, null as WebResourceRequest?))
        MultiChannelHandler(2).handleCall(listOf(WebViewClient(), true), request)
        MultiChannelHandler(3).handleCall(listOf("loadUrl"), request)
        MultiChannelHandler(3).handleCall(listOf("brew"), request)
        assertEquals(listOf(null), replies[0])
        val error = replies[1] as List<*>
        assertEquals("IllegalStateException", error[0])
        assertTrue((error[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException"))
        assertEquals(listOf(listOf(true), listOf(false)), replies.drop(2))
    }
}
