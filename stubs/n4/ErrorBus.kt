// Stand-in for the plugin's error sink: it keeps what was posted for the app to read.
package n4

object ErrorBus {
    val posted = ArrayList<Any>()

    fun post(error: Any) {
        posted.add(error)
    }
}
