package example

import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.dispatch.RunnableTask
import collect.FixedList
import collect.FixedMap
import java.io.ByteArrayOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rtsp.RtspListener
import rtsp.RtspSession
import rtsp.RtspWriter
import support.ResponseRelay

/** The app's part: a session on the camera's socket gets the camera's OPTIONS reply on the main Looper. */
@RunWith(RobolectricTestRunner::class)
class RtspExample {
    @Test
    fun main() {
        val socket = ByteArrayOutputStream()
        val session = RtspSession(Uri.parse("rtsp://camera.local/live"), RtspWriter(socket), object : RtspListener {
            override fun onSessionError(message: String, cause: Throwable?) = println("error: $message")
            override fun onPlaybackStarted(startMs: Long, trackTimings: List<*>) = Unit
        })
        val channel = session.messageChannel
        channel.send(channel.buildRequest(4, null, FixedMap.create(0, arrayOf(), null), session.uri))
        socket.reset()
        val reply = FixedList(listOf("RTSP/1.0 200 OK", "CSeq: 1", "Public: OPTIONS, DESCRIBE, SETUP, PLAY", ""))
        Handler(Looper.getMainLooper()).post(RunnableTask(3, ResponseRelay(session), reply))
        shadowOf(Looper.getMainLooper()).idle()
        print(socket.toString())
    }
}
