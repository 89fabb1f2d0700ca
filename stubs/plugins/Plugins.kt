// Stand-in for the Flutter plugins' generated pigeon code: the maps callback API and its tile request, the
// reply wrapper and the continuation that ends in a callback, and the error reporter (which keeps what it got).
package plugins

import app.webview.bridge.ChannelError
import c3.ChannelMessageHandler
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import messaging.MessengerHandle
import support.TileOverlayPair

object ChannelErrorReporter {
    val reported = ArrayList<ChannelError>()

    fun report(code: String, message: String, details: String?) {
        reported.add(ChannelError(code, message, details))
    }

    fun reportError(code: String, message: String, details: String?) = report(code, message, details)
}

class MapsCallbackApi(val binaryMessenger: MessengerHandle, val messageChannelSuffix: String = "")

object MapsPigeonCodec {
    fun get() = this
}

class TileOverlayRequest

/** A tile overlay waiting for a tile: [result] is the Dart side's answer once it comes. */
class TileOverlayPigeon(val channelPair: TileOverlayPair, val zoom: Int) {
    var result: Result<Any?>? = null
}

class PigeonCallbackWrapper(private val continuation: Continuation<Any?>, private val channelName: String, kind: Int) :
    ChannelMessageHandler {
    override fun handleChannelMessage(message: Any?) = continuation.resumeWith(ChannelError.resultOf(message, channelName))
}

class ResultContinuation(private val callback: (Result<Any?>) -> Unit) : Continuation<Any?> {
    override val context get() = EmptyCoroutineContext

    override fun resumeWith(result: Result<Any?>) = callback(result)
}
