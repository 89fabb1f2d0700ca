package app.dispatch

import android.net.Uri
import android.os.Handler
import android.os.Looper
import collect.FixedList
import collect.FixedMap
import java.io.ByteArrayOutputStream
import java.time.Duration
import media.MalformedDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import playback.RtspException
import rtsp.RtspListener
import rtsp.RtspSession
import rtsp.RtspTrackTiming
import rtsp.RtspTransportError
import rtsp.RtspWriter
import support.ResponseRelay

@RunWith(RobolectricTestRunner::class)
class RtspTest {
    private val out = ByteArrayOutputStream()
    private val errors = ArrayList<Pair<String, Throwable?>>()
    private var started: Pair<Long, List<*>>? = null
    private val listener = object : RtspListener {
        override fun onSessionError(message: String, cause: Throwable?) { errors.add(message to cause) }
        override fun onPlaybackStarted(startMs: Long, trackTimings: List<*>) { started = startMs to trackTimings }
    }

    private fun session(uri: String = "rtsp://cam/s") = RtspSession(Uri.parse(uri), RtspWriter(out), listener, "Test/1")

    /** Sends a request as the app does; returns what the camera read. */
    private fun RtspSession.request(method: Int, vararg headers: String): String {
        out.reset()
        messageChannel.send(messageChannel.buildRequest(method, sessionId, FixedMap.create(headers.size / 2, headers, null), uri))
        return out.toString()
    }

    /** Posts the camera's lines to the main Looper, as the receiver does; returns what went back. */
    private fun RtspSession.receive(vararg lines: String): String {
        out.reset()
        Handler(Looper.getMainLooper()).post(RunnableTask(3, ResponseRelay(this), FixedList(lines.toList())))
        shadowOf(Looper.getMainLooper()).idle()
        return out.toString()
    }

    private fun assertStarts(prefix: String, text: String) = assertTrue(text, text.startsWith(prefix))

    @Test
    fun wholeSession() {
        val session = session()
        assertEquals("OPTIONS rtsp://cam/s RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: Test/1\r\n\r\n", session.request(4))
        val describe = session.receive("RTSP/1.0 200 OK", "CSeq: 1", "Public: OPTIONS, DESCRIBE, SETUP", "")
        assertEquals("DESCRIBE rtsp://cam/s RTSP/1.0\r\nCSeq: 2\r\nUser-Agent: Test/1\r\nAccept: application/sdp\r\n\r\n", describe)
        val setup = session.receive("RTSP/1.0 200 OK", "CSeq: 2", "", "v=0", "m=video 0 RTP/AVP 96", "a=control:trackID=1")
        assertStarts("SETUP rtsp://cam/s/trackID=1 RTSP/1.0\r\nCSeq: 3\r\nUser-Agent: Test/1\r\nTransport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n", setup)
        val play = session.receive("RTSP/1.0 200 OK", "CSeq: 3", "Session: abc;timeout=30", "Transport: RTP/AVP/TCP", "")
        assertEquals(1 to 30_000L, session.state to session.sessionTimeoutMs)
        assertStarts("PLAY rtsp://cam/s RTSP/1.0\r\nCSeq: 4\r\nUser-Agent: Test/1\r\nSession: abc\r\n", play)
        session.receive("RTSP/1.0 200 OK", "CSeq: 4", "Range: npt=1.5-", "RTP-Info: url=trackID=1;seq=5;rtptime=10", "")
        assertEquals(2, session.state)
        val timing = started!!.second.single() as RtspTrackTiming
        assertEquals("1500 rtsp://cam/s/trackID=1 5 10", "${started!!.first} ${timing.uri} ${timing.sequenceNumber} ${timing.rtpTimestamp}")
        out.reset()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertStarts("OPTIONS rtsp://cam/s RTSP/1.0\r\nCSeq: 5\r\nUser-Agent: Test/1\r\nSession: abc\r\n", out.toString())
        session.request(5)
        session.receive("RTSP/1.0 200 OK", "CSeq: 6", "")
        assertEquals(1, session.state)
        assertEquals(emptyList<Any>(), errors)
    }

    @Test
    fun unauthorizedRetriesOnceWithCredentials() {
        val digest = session("rtsp://user:pass@cam/s")
        assertStarts("DESCRIBE rtsp://cam/s RTSP/1.0", digest.request(2))
        val retry = digest.receive("RTSP/1.0 401 Unauthorized", "CSeq: 1", "WWW-Authenticate: Basic realm=\"r\"",
            "WWW-Authenticate: Digest realm=\"r\", nonce=\"n\"", "")
        assertStarts("DESCRIBE rtsp://cam/s RTSP/1.0\r\nCSeq: 2\r\nUser-Agent: Test/1\r\nAuthorization: Digest username=\"user\", " +
            "realm=\"r\", nonce=\"n\", uri=\"rtsp://cam/s\", response=\"b3c30c7ae57c80fec5abb743ae8fbfd4\"\r\n", retry)
        assertEquals("", digest.receive("RTSP/1.0 401 Unauthorized", "CSeq: 2", "WWW-Authenticate: Basic realm=\"r\"", ""))
        assertEquals("DESCRIBE 401", errors.single().first)
        val basic = session("rtsp://user:pass@cam/s")
        basic.request(4)
        val basicRetry = basic.receive("RTSP/1.0 401 Unauthorized", "CSeq: 1", "WWW-Authenticate: Basic realm=\"r\"", "")
        assertTrue(basicRetry, basicRetry.contains("Authorization: Basic dXNlcjpwYXNz\r\n"))
    }

    @Test
    fun redirectFollowsLocation() {
        val session = session()
        session.request(2)
        assertStarts("DESCRIBE rtsp://other/s RTSP/1.0\r\nCSeq: 2\r\n", session.receive("RTSP/1.0 302 Moved", "CSeq: 1", "Location: rtsp://u:p@other/s", ""))
        assertEquals("u" to "p", session.credentials)
        session.receive("RTSP/1.0 301 Moved", "CSeq: 2", "")
        assertEquals("Redirection without new location.", errors.single().first)
    }

    @Test
    fun failuresReachTheSessionListener() {
        val session = session("rtsp://u:p@cam/s")
        session.state = 1
        val exchanges = listOf(
            listOf("10", "Transport", "RTP/AVP;unicast", "RTSP/1.0 461 Unsupported", ""),
            listOf("10", "Transport", "RTP/AVP/TCP", "RTSP/1.0 461 Unsupported", ""),
            listOf("2", "RTSP/1.0 404 Not Found", ""),
            listOf("4", "RTSP/1.0 200 OK", "Public: OPTIONS, SETUP", ""),
            listOf("4", "RTSP/1.0 200 OK", "Public: OPTIONS, BREW", ""),
            listOf("2", "RTSP/1.0 200 OK", "", "v=0", "not sdp"),
            listOf("10", "RTSP/1.0 200 OK", "Session: ;;", "Transport: RTP/AVP/TCP", ""),
            listOf("10", "RTSP/1.0 200 OK", "Transport: RTP/AVP/TCP", ""),
            listOf("2", "RTSP/1.0 401 Unauthorized", "WWW-Authenticate: Bearer x", ""),
            listOf("2", "RTSP/1.0 401 Unauthorized", ""),
            listOf("6", "RTSP/1.0 200 OK", "Range: clock=x", ""),
        )
        for (exchange in exchanges) {
            val reply = exchange.indexOfFirst { it.startsWith("RTSP/") }
            val cSeq = session.messageChannel.intValue
            session.request(exchange[0].toInt(), *exchange.subList(1, reply).toTypedArray())
            session.receive(exchange[reply], "CSeq: $cSeq", *exchange.drop(reply + 1).toTypedArray())
        }
        session.receive("RTSP/1.0 200 OK", "CSeq: 99", "")
        assertEquals(listOf("SETUP 461", "SETUP 461", "DESCRIBE 404", "DESCRIBE not supported."), errors.take(4).map { it.first })
        assertEquals(listOf(true, false), errors.take(2).map { it.second is RtspTransportError })
        val causes = errors.drop(4).map { (it.second as RtspException).cause }
        assertEquals(listOf(IllegalArgumentException::class.java) + List(6) { MalformedDataException::class.java }, causes.map { it!!.javaClass })
    }

    @Test
    fun cameraRequestIsRefused() {
        val session = session()
        session.sessionId = "abc"
        val answer = session.receive("GET_PARAMETER rtsp://cam/s RTSP/1.0", "CSeq: 7", "", "")
        assertEquals("RTSP/1.0 405 Method Not Allowed\r\nCSeq: 7\r\nUser-Agent: Test/1\r\nSession: abc\r\n\r\n", answer)
        assertEquals(8, session.messageChannel.intValue)
    }
}
