// Stand-in for Guava-like precondition checks.
package checks

object Checks {
    fun argument(condition: Boolean) {
        if (!condition) throw IllegalArgumentException()
    }

    fun state(condition: Boolean) {
        if (!condition) throw IllegalStateException()
    }
}
