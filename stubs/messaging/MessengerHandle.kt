// Stand-in for the Flutter engine's binary messenger (a host): in-process, a handler set for a channel
// plays the Dart side and answers, at once or later; a channel with none answers null, as an unreachable one.
package messaging

import c3.ChannelMessageHandler

class MessengerHandle {
    val handlers = HashMap<String, (message: Any?, reply: ChannelMessageHandler) -> Unit>()

    fun send(channel: String, message: Any?, reply: ChannelMessageHandler) {
        val handler = handlers[channel]
        if (handler == null) reply.handleChannelMessage(null) else handler(message, reply)
    }
}
