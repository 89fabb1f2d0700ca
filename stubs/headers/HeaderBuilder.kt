// Stand-in for the Guava-like multimap builder behind RTSP headers.
package headers

import checks.Checks
import collect.FixedArrayList
import collect.FixedList
import collect.FixedMap
import rtsp.RtspMessageHeaders

/** RTSP headers by canonical name, in order; a name keeps all its values. */
class HeaderBuilder(expectedSize: Int) {
    private val values = LinkedHashMap<String, MutableList<String>>(expectedSize)

    /** The headers every request and reply carries: CSeq, User-Agent and, once known, Session. */
    constructor(cSeq: Int, userAgent: String, sessionId: String?) : this(3) {
        add("CSeq", cSeq.toString())
        add("User-Agent", userAgent)
        if (sessionId != null) add("Session", sessionId)
    }

    val map get() = FixedMap(values.mapValues { FixedList(it.value.toList()) })

    fun add(name: String, value: String) = apply { values.getOrPut(RtspMessageHeaders.canonicalName(name)) { ArrayList() }.add(value) }

    /** Adds "Name: value" lines; a line without a colon is refused. */
    fun addAll(lines: List<*>) = apply {
        for (line in lines) {
            val parts = (line as String).split(":", limit = 2)
            Checks.argument(parts.size == 2)
            add(parts[0].trim(), parts[1].trim())
        }
    }

    fun valuesOf(name: String): FixedList<String> = values[name]?.let { FixedList(it.toList()) } ?: FixedArrayList.EMPTY
}
