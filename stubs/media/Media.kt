// Stand-in for media3's common types: a video size, a format, and the parser failure.
package media

import java.io.IOException

class MediaEvent

class OptionalValue

class MalformedDataException(message: String?, cause: Throwable?) : IOException(message, cause) {
    companion object {
        fun create(message: String?, cause: Throwable?) = MalformedDataException(message, cause)
    }
}
