// Stand-in for the Kotlin array helpers that the shrunk app reaches as MessageEncoder.
package arrays

object MessageEncoder {
    fun asList(items: Array<out Any?>): List<Any?> = items.asList()

    fun listOf(items: Array<out Any?>): List<Any?> = items.asList()
}
