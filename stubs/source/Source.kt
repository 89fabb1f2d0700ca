// Stand-in for media3's media source parts: the target that takes an audio config, and a period's key.
package source

import audio.AudioConfig

interface MediaTarget {
    fun applyConfig(config: AudioConfig)
}

class MediaPeriodKey
