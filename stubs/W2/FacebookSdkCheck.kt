// Stand-in for the Facebook SDK's initialization state (a host service).
package W2

object FacebookSdkCheck {
    @Volatile
    var initialized = false

    fun isInitialized() = initialized
}
