// Stand-in for media3's RTSP client parts: the session, its request channel, the socket writer to the camera
// (it writes to the OutputStream it is given), and the parsers of RTSP headers, SDP, Range and RTP-Info.
package rtsp

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import checks.Checks
import collect.FixedList
import collect.FixedMap
import collect.ListBuilder
import events.MessageRecord
import headers.HeaderBuilder
import java.io.OutputStream
import java.security.MessageDigest
import java.util.Base64
import java.util.regex.Pattern
import media.MalformedDataException
import playback.RtspException
import text.TextJoiner

/** Gets what a session reports: its errors and the start of playback. The app implements it. */
interface RtspListener {
    fun onSessionError(message: String, cause: Throwable?)

    fun onPlaybackStarted(startMs: Long, trackTimings: List<*>)
}

/** The socket to the camera: a message's lines go out joined by CRLF. */
class RtspWriter(private val out: OutputStream) {
    fun send(lines: List<*>) {
        out.write(TextJoiner(RtspParser.CRLF).join(lines).toByteArray())
        out.flush()
    }
}

class RtspSession(var uri: Uri, val writer: RtspWriter, val sessionListener: RtspListener, val userAgent: String = "Security/1.0") {
    val playbackListener = sessionListener
    val messageChannel = RtspChannel(this)
    val pendingRequests = SparseArray<PendingRtspRequest>()

    /** -1 closed, 0 described or not, 1 set up, 2 playing. */
    var state = 0
    var credentials = RtspParser.parseCredentials(uri)
    var authInfo: RtspAuthInfo? = null
    var authAttempted = false
    var sessionId: String? = null
    var sessionTimeoutMs = 60_000L
    var keepAlive: RtspKeepAliveTask? = null
    var pendingSeekPositionUs = Long.MIN_VALUE + 1

    /** Track URIs that still need a SETUP. */
    val pendingTracks = ArrayDeque<Uri>()
    private var interleaved = 0

    /** Sets up the next track over TCP, or plays once all are set up. */
    fun continueSetup() {
        val track = pendingTracks.removeFirstOrNull()
        val channel = messageChannel
        if (track == null) {
            channel.send(channel.buildRequest(6, sessionId, FixedMap.create(1, arrayOf("Range", "npt=0.000-"), null), uri))
        } else {
            val transport = "RTP/AVP/TCP;unicast;interleaved=$interleaved-${interleaved + 1}"
            interleaved += 2
            channel.send(channel.buildRequest(10, sessionId, FixedMap.create(1, arrayOf("Transport", transport), null), track))
        }
    }

    companion object {
        fun dispatchError(session: RtspSession, error: RtspException) = session.sessionListener.onSessionError(error.message ?: "", error)
    }
}

/** Sends a session's requests: [intValue] is the next CSeq, [value] the last request, [extra] the session. */
class RtspChannel(session: RtspSession) : MessageRecord(1, 1) {
    init {
        extra = session
    }

    private val session get() = extra as RtspSession

    /** A request with CSeq, User-Agent, Session when known, Authorization once asked for, and [headers]. */
    fun buildRequest(method: Int, sessionId: String?, headers: FixedMap<String, String>, uri: Uri): PendingRtspRequest {
        val target = if (uri.userInfo == null) uri else uri.buildUpon().encodedAuthority(uri.encodedAuthority!!.substringAfter('@')).build()
        val builder = HeaderBuilder(intValue++, session.userAgent, sessionId)
        val auth = session.authInfo
        val credentials = session.credentials
        if (auth != null && credentials != null) builder.add("Authorization", auth.authorization(credentials, target, method))
        for (name in headers.keys) builder.add(name, headers[name]!!)
        return PendingRtspRequest(method, RtspMessageHeaders(builder), target)
    }

    /** Writes the request to the camera; it waits in pendingRequests for its reply. */
    fun send(request: PendingRtspRequest) {
        session.pendingRequests.put(request.headers.get("CSeq")!!.toInt(), request)
        value = request
        val lines = ListBuilder(8).add("${RtspParser.methodName(request.method)} ${request.uri} RTSP/1.0")
        val headers = request.headers.headerMap
        for (name in headers.map.keys) for (item in headers.valuesOf(name)) lines.add("$name: $item")
        session.writer.send(lines.add("").add("").build())
    }

    /** Sends the last request again with a new CSeq and the session's current headers. */
    fun retryLast() {
        val last = value as PendingRtspRequest
        val own = last.headers.headerMap.map.keys.filter { it !in listOf("CSeq", "User-Agent", "Session", "Authorization") }
        val pairs = own.flatMap { listOf(it, last.headers.get(it)) }.toTypedArray()
        send(buildRequest(last.method, session.sessionId, FixedMap.create(own.size, pairs, null), last.uri))
    }
}

class PendingRtspRequest(val method: Int, val headers: RtspMessageHeaders, val uri: Uri)

class RtspMessageHeaders(val headerMap: HeaderBuilder) {
    /** The first value of the header, by any case of its name. */
    fun get(name: String): String? = headerMap.valuesOf(canonicalName(name)).firstOrNull()

    companion object {
        private val NAMES = listOf(
            "Accept", "Authorization", "CSeq", "Content-Base", "Content-Length", "Content-Type", "Location",
            "Public", "Range", "RTP-Info", "Session", "Transport", "User-Agent", "WWW-Authenticate",
        )

        fun canonicalName(name: String) = NAMES.firstOrNull { it.equals(name, ignoreCase = true) } ?: name
    }
}

class RtspSessionHeader(val sessionId: String, val timeoutMs: Long)

/** A WWW-Authenticate challenge: [authScheme] 1 Basic or 2 Digest. */
class RtspAuthInfo(val authScheme: Int, val realm: String, val nonce: String, val opaque: String?) {
    /** The Authorization header for [method] on [uri]: Basic, or Digest per RFC 2617. */
    fun authorization(credentials: Pair<String, String>, uri: Uri, method: Int): String {
        val (user, password) = credentials
        if (authScheme == 1) return "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())
        val response = md5(md5("$user:$realm:$password") + ":$nonce:" + md5("${RtspParser.methodName(method)}:$uri"))
        return "Digest username=\"$user\", realm=\"$realm\", nonce=\"$nonce\", uri=\"$uri\", response=\"$response\"" +
            if (opaque == null) "" else ", opaque=\"$opaque\""
    }

    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

object RtspParser {
    const val CRLF = "\r\n"
    val STATUS_LINE: Pattern = Pattern.compile("RTSP/1\\.0 (\\d{3}) .+")
    val REQUEST_LINE: Pattern = Pattern.compile("([A-Z_]+) (\\S+) RTSP/1\\.0")
    private val METHODS = listOf(
        "ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE", "PLAY", "PLAY_NOTIFY", "RECORD", "REDIRECT",
        "SETUP", "SET_PARAMETER", "TEARDOWN",
    )
    private val SESSION = Pattern.compile("([\\w$\\-.+]+)(?:;\\s?timeout=(\\d+))?")
    private val AUTH_PARAM = Regex("(\\w+)=\"([^\"]*)\"")

    fun methodName(method: Int) = METHODS[method - 1]

    /** The method's number; an unknown method is refused. */
    fun parseMethod(name: String): Int {
        val index = METHODS.indexOf(name)
        Checks.argument(index >= 0)
        return index + 1
    }

    /** The user name and password in the URI, if any. */
    fun parseCredentials(uri: Uri): Pair<String, String>? {
        val parts = uri.userInfo?.split(":", limit = 2) ?: return null
        return if (parts.size == 2) parts[0] to parts[1] else null
    }

    fun parsePublic(header: String?) = header?.split(",")?.map { parseMethod(it.trim()) } ?: emptyList()

    /** "id;timeout=seconds"; without a timeout, RFC 2326's 60 s. */
    fun parseSession(header: String): RtspSessionHeader {
        val matcher = SESSION.matcher(header)
        if (!matcher.matches()) throw MalformedDataException.create("Invalid Session header: $header", null)
        return RtspSessionHeader(matcher.group(1)!!, (matcher.group(2)?.toLong() ?: 60) * 1000)
    }

    fun parseAuth(header: String): RtspAuthInfo {
        val params = AUTH_PARAM.findAll(header).associate { it.groupValues[1] to it.groupValues[2] }
        val realm = params["realm"]
        val nonce = params["nonce"]
        return when {
            realm != null && header.startsWith("Basic ") -> RtspAuthInfo(1, realm, "", null)
            realm != null && nonce != null && header.startsWith("Digest ") -> RtspAuthInfo(2, realm, nonce, params["opaque"])
            else -> throw MalformedDataException.create("Invalid WWW-Authenticate header: $header", null)
        }
    }

    /** [reference] against [base]: absolute as it is, empty or "*" the base itself, else appended. */
    fun resolve(base: Uri, reference: String): Uri = when {
        reference.contains("://") -> Uri.parse(reference)
        reference.isEmpty() || reference == "*" -> base
        else -> Uri.withAppendedPath(base, reference)
    }
}

/** A session description: the control of each media, in order. */
class SessionDescription(val mediaControls: List<String>)

object SdpParser {
    /** Each line must be "x=value"; an m= line starts a media, whose a=control names its track. */
    fun parse(body: String): SessionDescription {
        val controls = ArrayList<String>()
        for (line in body.split(RtspParser.CRLF)) {
            if (line.isEmpty()) continue
            if (!line.matches(Regex("[a-z]=.*"))) throw MalformedDataException.create("Malformed SDP line: $line", null)
            if (line.startsWith("m=")) controls.add("")
            else if (controls.isNotEmpty() && line.startsWith("a=control:")) controls[controls.size - 1] = line.substring(10)
        }
        return SessionDescription(controls)
    }
}

class RtspTrackTiming(val uri: Uri, val sequenceNumber: Int, val rtpTimestamp: Long)

object RtpInfoParser {
    /** Comma-separated "url=...;seq=n;rtptime=n"; a missing url or a bad number is malformed. */
    fun parse(base: Uri, header: String) = FixedList(header.split(",").map { entry ->
        val fields = entry.trim().split(";").associate { it.substringBefore('=') to it.substringAfter('=', "") }
        try {
            RtspTrackTiming(RtspParser.resolve(base, fields["url"]!!), fields["seq"]?.toInt() ?: -1, fields["rtptime"]?.toLong() ?: -1)
        } catch (e: RuntimeException) {
            throw MalformedDataException.create("Invalid RTP-Info entry: $entry", e)
        }
    })
}

/** A Range header's start. */
class RtspRange(val startTimeUs: Long) {
    companion object {
        val DEFAULT = RtspRange(0)
        private val NPT = Pattern.compile("npt=([.\\d]+|now)-([.\\d]+)?")

        fun parse(header: String): RtspRange {
            val matcher = NPT.matcher(header)
            if (!matcher.matches()) throw MalformedDataException.create("Invalid Range header: $header", null)
            val start = matcher.group(1)!!
            return RtspRange(if (start == "now") 0 else (start.toDouble() * 1_000_000).toLong())
        }
    }
}

/** Keeps the session alive: sends OPTIONS, then posts itself again after [intervalMs]. */
class RtspKeepAliveTask(private val session: RtspSession, private val intervalMs: Long) : Runnable {
    var scheduled = false
    val handler = Handler(Looper.getMainLooper())

    override fun run() {
        val channel = session.messageChannel
        channel.send(channel.buildRequest(4, session.sessionId, FixedMap.create(0, arrayOf(), null), session.uri))
        handler.postDelayed(this, intervalMs)
    }
}

class RtspTransportError(message: String) : RtspException(message)
