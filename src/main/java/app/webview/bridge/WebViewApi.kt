package app.webview.bridge

import messaging.MessengerHandle

/** A pigeon API of the webview plugin: its proxies send to Dart through [registrar]. */
class WebViewApi(val registrar: WebViewRegistrar)

/** The plugin's messenger and the instances Dart knows of. */
class WebViewRegistrar(val messenger: MessengerHandle, val instanceManager: InstanceRegistry) {
    /** Messages travel in-process as objects, so no codec is needed. */
    fun codec(): Any? = null
}
