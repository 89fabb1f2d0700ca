// Stand-in for the app's shrunk request holder: a kind, the [owner] it belongs to (the Dart reply for a
// channel call, the camera session, the reply's headers) and a [value].
package common

import c3.ChannelMessageHandler

class SessionRequest(val kind: Int, val owner: Any?, val value: Any?, val flag: Boolean) {
    /** Answers a channel call: the envelope goes back to the Dart side in [owner]. */
    fun reply(envelope: Any?) = (owner as ChannelMessageHandler).handleChannelMessage(envelope)
}
