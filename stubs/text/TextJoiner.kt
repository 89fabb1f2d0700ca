// Stand-in for a Guava-like joiner.
package text

class TextJoiner(private val separator: String) {
    fun join(parts: List<*>) = parts.joinToString(separator)
}
