package app.webview.bridge

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import c3.ChannelMessageHandler
import support.PigeonChannelRequest

/** Tells Dart of scale changes and visited history, and loads URLs as Dart has set. */
class FlutterWebViewClient(val api: WebViewApi) : WebViewClient() {
    @Volatile
    var returnValueForShouldOverrideUrlLoading = false

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = returnValueForShouldOverrideUrlLoading

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) =
        send("onScaleChanged", arrayOf(this, view, oldScale, newScale), MultiChannelHandler(0))

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) =
        send("doUpdateVisitedHistory", arrayOf(this, view, url, isReload), MultiChannelHandler(1))

    private fun send(method: String, args: Array<Any?>, replyHandler: ChannelMessageHandler) {
        val registrar = api.registrar
        PigeonChannelRequest(registrar.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.$method", registrar.codec(), null, 3)
            .send(args.asList(), replyHandler)
    }
}
