package app.webview.bridge

import c3.ChannelMessageHandler

/** Hands the reply to a JavaScriptChannel.postMessage to [callback] as a Result. */
class MessageResultListener(private val callback: (Result<Any?>) -> Unit, private val kind: Int) : ChannelMessageHandler {
    override fun handleChannelMessage(message: Any?) =
        callback(ChannelError.resultOf(message, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage"))
}
