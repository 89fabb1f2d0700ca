// Stand-in for media3's video renderer: its event dispatcher tells of video size changes.
package video

import media.MediaEvent

class VideoRendererState(val eventDispatcher: VideoEventDispatcher)

fun interface VideoEventDispatcher {
    fun onVideoSizeChanged(videoSize: MediaEvent)
}
