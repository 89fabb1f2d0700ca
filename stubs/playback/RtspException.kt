// Stand-in for media3's RTSP playback failure.
package playback

import java.io.IOException

open class RtspException : IOException {
    constructor(message: String) : super(message)

    constructor(cause: Throwable) : super(cause)
}
