// Stand-in for media3's FLAC decoder extension (a native library, not here): found by reflection.
package androidx.media3.decoder.flac

import c1.Extractor

object FlacLibrary {
    /** Whether the native library is loaded; none is, unless the app says so. */
    @JvmStatic
    var available = false

    @JvmStatic
    fun isAvailable() = available
}

class FlacExtractor(val flags: Int) : Extractor
