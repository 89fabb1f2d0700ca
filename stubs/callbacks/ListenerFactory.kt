// Stand-in for a shrunk Kotlin lambda: the callback of JavaScriptChannel.postMessage, which keeps the outcome.
package callbacks

class ListenerFactory(private val kind: Int) : (Result<Any?>) -> Unit {
    var result: Result<Any?>? = null

    override fun invoke(result: Result<Any?>) {
        this.result = result
    }
}
