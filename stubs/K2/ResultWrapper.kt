// Stand-in for pigeon's reply wrapper: a result travels as [value].
package K2

object ResultWrapper {
    fun wrap(value: Any?) = listOf(value)
}
