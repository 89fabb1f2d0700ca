// Stand-in for small library types: a consumer of one value and media3's time conversion.
package util

interface ValueConsumer {
    fun accept(value: Any?)
}

object TimeUtil {
    /** Microseconds to milliseconds; an unset time stays unset. */
    fun toMillis(timeUs: Long) = if (timeUs == Long.MIN_VALUE + 1) timeUs else timeUs / 1000
}
