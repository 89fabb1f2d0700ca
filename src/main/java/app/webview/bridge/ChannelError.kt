package app.webview.bridge

/** An error that crosses a Flutter channel as [code, message, details]. */
class ChannelError(val code: String, val errorMessage: String, val details: String?) : Throwable(errorMessage) {
    companion object {
        /** A pigeon reply as a Result: [value]; [code, message, details] for an error; a non-list when [channel] could not be reached. */
        fun resultOf(reply: Any?, channel: String): Result<Any?> = when {
            reply !is List<*> -> Result.failure(ChannelError("channel-error", "Unable to establish connection on channel: '$channel'.", ""))
            reply.size > 1 -> Result.failure(ChannelError(reply[0] as String, reply[1] as String, reply[2] as String?))
            else -> Result.success(reply.firstOrNull())
        }
    }
}
