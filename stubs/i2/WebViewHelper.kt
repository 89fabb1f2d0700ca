// Stand-in for the webview plugin's helper: whether android.webkit.WebView has a public method of that name.
package i2

import android.webkit.WebView

object WebViewHelper {
    fun find(name: String) = WebView::class.java.methods.any { it.name == name }
}
