// Stand-in for the Facebook SDK's crash shield: a part that let a Throwable escape stays disabled.
package instrument

object InstrumentationGuard {
    val disabled = HashSet<Any>()

    fun isDisabled(target: Any) = target in disabled

    fun report(target: Any, error: Throwable) {
        disabled.add(target)
    }
}
