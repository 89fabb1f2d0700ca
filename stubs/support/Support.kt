// Stand-in for shrunk plugin and media3 glue: a pigeon channel request, the relay of RTSP replies and
// player events to their targets, and a tile overlay's id and API.
package support

import c3.ChannelMessageHandler
import common.SessionRequest
import messaging.MessengerHandle
import player.PlayerFrameInfo
import player.PlayerListener
import rtsp.RtspParser
import rtsp.RtspSession
import rtsp.SessionDescription

class PigeonChannelRequest(val messenger: MessengerHandle, val name: String, codec: Any?, taskQueue: Any?, kind: Int) {
    fun send(message: Any?, replyHandler: ChannelMessageHandler) = messenger.send(name, message, replyHandler)
}

class ResponseRelay(val target: Any?) {
    /** A DESCRIBE reply: each described media is set up in turn. */
    fun handleDescribe(request: SessionRequest) {
        val session = target as RtspSession
        (request.value as SessionDescription).mediaControls.mapTo(session.pendingTracks) { RtspParser.resolve(session.uri, it) }
        if (session.pendingTracks.isEmpty()) session.sessionListener.onSessionError("No playable track.", null) else session.continueSetup()
    }

    /** A PAUSE reply: the session is ready, no longer playing. */
    fun handlePause() {
        (target as RtspSession).state = 1
    }

    companion object {
        fun forward(listeners: Iterable<PlayerListener>, info: PlayerFrameInfo) {
            for (listener in listeners) listener.onFrameInfo(info)
        }
    }
}

class TileOverlayPair(val key: Any?, val value: Any?)
