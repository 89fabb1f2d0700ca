package app.webview.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import app.dispatch.RunnableTask

/** A JavaScript channel: what the page posts goes to Dart through [api]. */
class JavaScriptChannelHolder(val api: WebViewApi) {
    /** Called by the page on a WebView thread; the message is sent from the main thread. */
    @JavascriptInterface
    fun postMessage(message: String) {
        Handler(Looper.getMainLooper()).post(RunnableTask(8, this, message))
    }
}
