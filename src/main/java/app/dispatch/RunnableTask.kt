/*
 * Runs one of many deferred operations, picked by kind, on the two stored objects first and
 * second. Each branch casts them to the types it needs, so a task built with the wrong objects
 * fails with ClassCastException. The largest branch reads one incoming RTSP message: it matches a
 * response to its pending request by CSeq, or answers a request from the server. Other branches
 * send Pigeon channel messages, deliver credential results, publish a Facebook install event once,
 * run Graph batch callbacks and forward player and analytics events. State lives only in the
 * passed objects, such as the RTSP session's state, pendingRequests and the channel's sequence
 * counter.
 */
package app.dispatch

import android.content.Context
import android.net.Uri
import android.util.Pair
import android.view.View
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import audio.AudioConfig
import callbacks.ListenerFactory
import checks.Checks
import collect.FixedArrayList
import collect.FixedList
import collect.FixedMap
import collect.ListBuilder
import com.facebook.appevents.AccessTokenAppIdPair
import com.facebook.appevents.AppEvent
import com.facebook.appevents.AppEventQueue
import com.facebook.appevents.AppEventsLogger
import com.facebook.appevents.AppEventsLoggerImpl
import com.facebook.appevents.SessionEventsState
import com.facebook.appevents.aam.MetadataViewObserver
import com.facebook.appevents.internal.AppEventsLoggerUtility
import common.SessionRequest
import credentials.CredentialCallbackHolder
import credentials.ResultValue
import errors.CreationFailure
import errors.CredentialFailure
import events.EventLambda
import events.MessageRecord
import headers.HeaderBuilder
import instrument.InstrumentationGuard
import java.util.Locale
import kotlin.coroutines.intrinsics.intercepted
import kotlin.jvm.internal.Ref
import lambdas.ResultCallback
import listeners.EventDispatch
import media.MalformedDataException
import media.MediaEvent
import media.OptionalValue
import messaging.MessengerHandle
import org.json.JSONException
import org.json.JSONObject
import playback.RtspException
import player.CameraSession
import player.ConfigureListener
import player.FormatDetails
import player.PlayerFrameInfo
import player.PlayerListener
import plugins.ChannelErrorReporter
import plugins.MapsCallbackApi
import plugins.MapsPigeonCodec
import plugins.PigeonCallbackWrapper
import plugins.ResultContinuation
import plugins.TileOverlayPigeon
import plugins.TileOverlayRequest
import registration.NotificationHolder
import requests.GraphRequests
import retrieval.ResultHolder
import rtsp.PendingRtspRequest
import rtsp.RtpInfoParser
import rtsp.RtspKeepAliveTask
import rtsp.RtspMessageHeaders
import rtsp.RtspParser
import rtsp.RtspRange
import rtsp.RtspSession
import rtsp.RtspTransportError
import rtsp.SdpParser
import sdk.FacebookGraphException
import sdk.FacebookSdkInitializer
import sdk.GraphRequestCallbackHolder
import sdk.GraphRequestEntry
import sdk.GraphResponseResult
import sdk.LogCategory
import sdk.RequestBatch
import sdkutil.AnalyticsLogger
import sdkutil.AttributionConfigProvider
import sdkutil.GraphSuccessListener
import sdkutil.GraphSuccessResult
import sdkutil.LogUtility
import source.MediaPeriodKey
import source.MediaTarget
import support.PigeonChannelRequest
import support.ResponseRelay
import support.TileOverlayPair
import suspension.ContinuationHolder
import text.TextJoiner
import util.TimeUtil
import util.ValueConsumer
import video.VideoRendererState
import app.webview.bridge.InstanceRegistry
import app.webview.bridge.JavaScriptChannelHolder
import app.webview.bridge.MessageResultListener

/** Runs one of several deferred operations, chosen by [kind], on [first] and [second]. */
class RunnableTask(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Runnable {

    /**
     * Builds a kind-24 task with owner as first and format as second; run() then sets format as
     * the camera player's current format and sends analytics event 1017.
     */
    constructor(owner: SessionRequest, format: OptionalValue, details: FormatDetails) : this(24, owner, format)

    /**
     * Branches on kind; every kind not listed below, including negative values and values above
     * 28, falls to the final else branch.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // Prepares the runner first, then updates state and runs the nested task inside
                // one synchronized block on state.lock. Other code that locks the same object
                // cannot run between the update and the task.
                val runner = first as SerialTaskRunner
                val task = second as RunnableTask
                (runner.preparer as TaskPreparer).prepare()
                val state = runner.state as LockedState
                synchronized(state.lock) {
                    state.update()
                    task.run()
                }
            }
            1 -> {
                val pending = first as PendingRequestState
                val result = second as SessionRequest
                // Builds the result from the session request, the stored default and a zero third
                // argument, then publishes it through pendingResult.set.
                pending.pendingResult.set(pending.buildResult(result, pending.defaultValue, 0))
            }
            2 -> { // MapsCallbackApi.getTileOverlayTile
                val pigeon = first as TileOverlayPigeon
                val request = second as TileOverlayRequest
                val channelPair = pigeon.channelPair as TileOverlayPair
                val api = channelPair.value as MapsCallbackApi
                val tileOverlayId = channelPair.key as String
                val zoom = pigeon.zoom
                // The pigeon is wrapped as a ResultCallback, then as a ResultContinuation, which
                // the continuation holder below resumes when the reply arrives.
                val callback = ResultCallback(pigeon, 3)
                val resultContinuation = ResultContinuation(callback)
                val suffix = api.messageChannelSuffix
                // An empty suffix leaves the channel name bare. A suffix "a" becomes ".a", so the
                // message name ends with "getTileOverlayTile.a".
                val channelSuffix = if (suffix.length > 0) "." + suffix else ""
                // The holder wraps the intercepted continuation, and initCancellability is called
                // before the message is sent, so the holder is ready by the time the reply
                // callback can resume it.
                val continuation = ContinuationHolder(1, resultContinuation.intercepted())
                continuation.initCancellability()
                val messageName = "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile" + channelSuffix
                val messenger = api.binaryMessenger
                PigeonChannelRequest(messenger, messageName, MapsPigeonCodec.get(), null, 3)
                    .send(listOf<Any?>(tileOverlayId, request, zoom), PigeonCallbackWrapper(continuation, messageName, 0))
                continuation.getResult()
            }
            3 -> { // Handles an incoming RTSP message: a response to a pending request or a request from the server
                val relay = first as ResponseRelay
                val message = second as FixedList<*>
                val session = relay.target as RtspSession
                val channel = session.messageChannel
                val requests = session.pendingRequests
                val statusLine = RtspParser.STATUS_LINE
                // A first line that matches the status-line pattern marks a response. Any other
                // first line is handled as a request from the server in the else branch.
                if (statusLine.matcher(message[0] as CharSequence).matches()) {
                    // Matcher groups can only be read after matches() succeeds, so a new matcher
                    // is matched again before group(1) is read as the status code.
                    val matcher = statusLine.matcher(message[0] as CharSequence)
                    Checks.argument(matcher.matches())
                    val statusCode = Integer.parseInt(matcher.group(1)!!)
                    val emptyLine = message.indexOf("")
                    Checks.argument(emptyLine > 0)
                    val headerLines = message.subList(1, emptyLine)
                    val headerBuilder = HeaderBuilder(18)
                    headerBuilder.addAll(headerLines)
                    val headers = RtspMessageHeaders(headerBuilder)
                    // Body lines are joined back together with CRLF between them.
                    val body = TextJoiner(RtspParser.CRLF).join(message.subList(emptyLine + 1, message.size))
                    // CSeq links this response to the request stored in pendingRequests under the
                    // same number.
                    val cSeq = Integer.parseInt(headers.get("CSeq")!!)
                    val eventSink = session.sessionListener
                    // A response whose CSeq has no pending request is ignored. A matched request
                    // is removed before handling, so a second response with the same CSeq is also
                    // ignored.
                    val request = requests.get(cSeq) as PendingRtspRequest?
                    if (request != null) {
                        requests.remove(cSeq)
                        val method = request.method
                        // Every path inside either returns or throws, so failure is only assigned
                        // when MalformedDataException or IllegalArgumentException is caught. Both
                        // are then wrapped in an RtspException and dispatched.
                        val failure: Exception = try {
                            // Order of status handling: 200 goes to per-method success handling,
                            // 401 to an authentication retry, 461 to a transport error and 301 or
                            // 302 to a redirect. Any other code becomes an error named by method
                            // and code, such as "<method> 404".
                            if (statusCode != 200) {
                                if (statusCode != 401) {
                                    if (statusCode != 461) {
                                        if (statusCode != 301 && statusCode != 302) {
                                            RtspSession.dispatchError(session, RtspException(RtspParser.methodName(method) + " " + statusCode))
                                            return
                                        }
                                        // A redirect resets state to 0 unless it is -1, then sends
                                        // method 2 again with Accept: application/sdp to the new
                                        // Location.
                                        if (session.state != -1) {
                                            session.state = 0
                                        }
                                        val location = headers.get("Location")
                                        if (location == null) {
                                            eventSink.onSessionError("Redirection without new location.", null)
                                            return
                                        }
                                        // The new URI replaces session.uri. Credentials embedded
                                        // in it replace the old ones, but a URI without
                                        // credentials keeps the earlier credentials.
                                        val newUri = Uri.parse(location)
                                        session.uri = newUri
                                        val credentials = RtspParser.parseCredentials(newUri)
                                        if (credentials != null) {
                                            session.credentials = credentials
                                        }
                                        val uri = session.uri
                                        val sessionId = session.sessionId
                                        // FixedMap.create is given a count of 1 and one name/value
                                        // pair, which becomes the request's only extra header.
                                        channel.send(channel.buildRequest(2, sessionId, FixedMap.create(1, arrayOf<Any>("Accept", "application/sdp"), null), uri))
                                        return
                                    }
                                    // For 461 the error is an RtspTransportError only when the
                                    // failed request was method 10 and its Transport header has no
                                    // "TCP". Otherwise it is a plain RtspException with the same
                                    // reason text.
                                    val reason = RtspParser.methodName(method) + " " + statusCode
                                    val transport = request.headers.get("Transport")!!
                                    RtspSession.dispatchError(
                                        session,
                                        if (method == 10 && !transport.contains("TCP")) RtspTransportError(reason) else RtspException(reason),
                                    )
                                    return
                                }
                                // A 401 gets one retry only. With credentials set and
                                // authAttempted false, auth info is read from the WWW-Authenticate
                                // headers and the last request is sent again. With no credentials,
                                // or after a retry, the 401 becomes an error.
                                if (session.credentials != null && !session.authAttempted) {
                                    val authHeaders = headers.headerMap.valuesOf(RtspMessageHeaders.canonicalName("WWW-Authenticate"))
                                    if (authHeaders.isEmpty()) {
                                        throw MalformedDataException.create("Missing WWW-Authenticate header in a 401 response.", null)
                                    }
                                    // Headers are parsed in order, and each result is stored in
                                    // session.authInfo. The loop stops at the first one with
                                    // authScheme 2; if none has it, authInfo holds the last
                                    // header's parse.
                                    var i = 0
                                    while (i < authHeaders.size) {
                                        val authInfo = RtspParser.parseAuth(authHeaders[i] as String)
                                        session.authInfo = authInfo
                                        if (authInfo.authScheme == 2) {
                                            break
                                        }
                                        i++
                                    }
                                    channel.retryLast()
                                    // authAttempted marks the retry as used, so the next 401 on
                                    // this session takes the error path.
                                    session.authAttempted = true
                                    return
                                }
                                RtspSession.dispatchError(session, RtspException(RtspParser.methodName(method) + " " + statusCode))
                                return
                            }
                            when (method) {
                                // These methods need no further handling after a 200.
                                1, 3, 7, 8, 9, 11, 12 -> return
                                2 -> {
                                    // The body is parsed as SDP and passed on with the headers. A
                                    // parse failure of either caught type ends in the error
                                    // dispatch below.
                                    relay.handleDescribe(SessionRequest(13, headers, SdpParser.parse(body), false))
                                    return
                                }
                                4 -> {
                                    // The Public header lists the methods the server allows. If a
                                    // keep-alive task already exists, nothing more is sent. An
                                    // empty list is treated as allowing everything, while a
                                    // non-empty list without 2 ends in "DESCRIBE not supported.".
                                    val publicMethods = FixedList.copyOf(RtspParser.parsePublic(headers.get("Public")))
                                    if (session.keepAlive != null) {
                                        return
                                    }
                                    if (!publicMethods.isEmpty() && !publicMethods.contains(2)) {
                                        eventSink.onSessionError("DESCRIBE not supported.", null)
                                        return
                                    }
                                    val uri = session.uri
                                    val sessionId = session.sessionId
                                    channel.send(channel.buildRequest(2, sessionId, FixedMap.create(1, arrayOf<Any>("Accept", "application/sdp"), null), uri))
                                    return
                                }
                                5 -> {
                                    relay.handlePause()
                                    return
                                }
                                6 -> {
                                    val rangeHeader = headers.get("Range")
                                    // A missing Range header gives RtspRange.DEFAULT. A missing or
                                    // malformed RTP-Info header gives an empty list, so a bad
                                    // RTP-Info never fails this response.
                                    val range = if (rangeHeader == null) RtspRange.DEFAULT else RtspRange.parse(rangeHeader)
                                    val rtpInfo = try {
                                        val rtpInfoHeader = headers.get("RTP-Info")
                                        if (rtpInfoHeader == null) {
                                            FixedArrayList.EMPTY
                                        } else {
                                            RtpInfoParser.parse(session.uri, rtpInfoHeader)
                                        }
                                    } catch (thrown: MalformedDataException) {
                                        FixedArrayList.EMPTY
                                    }
                                    val trackTimings = FixedList.copyOf(rtpInfo)
                                    val state = session.state
                                    // The move to state 2 is allowed only from state 1 or 2.
                                    Checks.state(state == 1 || state == 2)
                                    session.state = 2
                                    if (session.keepAlive == null) {
                                        // The keep-alive interval is half the session timeout; a
                                        // 60000 ms timeout gives a first post 30000 ms later. The
                                        // task is created only while keepAlive is null, and the
                                        // scheduled flag stops it from being posted twice.
                                        val intervalMs = session.sessionTimeoutMs / 2L
                                        val keepAlive = RtspKeepAliveTask(session, intervalMs)
                                        session.keepAlive = keepAlive
                                        if (!keepAlive.scheduled) {
                                            keepAlive.scheduled = true
                                            keepAlive.handler.postDelayed(keepAlive, intervalMs)
                                        }
                                    }
                                    session.pendingSeekPositionUs = -9223372036854775807L
                                    // The listener gets the range start converted from
                                    // microseconds to milliseconds, plus the RTP-Info timings
                                    // copied into a FixedList.
                                    session.playbackListener.onPlaybackStarted(TimeUtil.toMillis(range.startTimeUs), trackTimings)
                                    return
                                }
                                10 -> {
                                    val sessionHeaderString = headers.get("Session")
                                    val transportHeaderString = headers.get("Transport")
                                    // Both Session and Transport headers are required. Missing
                                    // either throws MalformedDataException, which the catch below
                                    // turns into a dispatched RtspException.
                                    if (sessionHeaderString == null || transportHeaderString == null) {
                                        throw MalformedDataException.create("Missing mandatory session or transport header", null)
                                    }
                                    val sessionHeader = RtspParser.parseSession(sessionHeaderString)
                                    // State becomes 1 from any state except -1. Session id and
                                    // timeout are stored before continueSetup runs, so it sees the
                                    // new values.
                                    Checks.state(session.state != -1)
                                    session.state = 1
                                    session.sessionId = sessionHeader.sessionId as String
                                    session.sessionTimeoutMs = sessionHeader.timeoutMs
                                    session.continueSetup()
                                    return
                                }
                                else -> throw IllegalStateException()
                            }
                        } catch (thrown: MalformedDataException) {
                            thrown
                        } catch (iae: IllegalArgumentException) {
                            iae
                        }
                        // Only the two caught exception types reach this point. They are wrapped
                        // and dispatched, not rethrown.
                        RtspSession.dispatchError(session, RtspException(failure))
                    }
                } else {
                    // For a request from the server, the first line must match REQUEST_LINE, and
                    // headers and body are split at the first empty line, as for responses.
                    val matcher = RtspParser.REQUEST_LINE.matcher(message[0] as CharSequence)
                    Checks.argument(matcher.matches())
                    RtspParser.parseMethod(matcher.group(1)!!)
                    Uri.parse(matcher.group(2)!!)
                    val emptyLine = message.indexOf("")
                    Checks.argument(emptyLine > 0)
                    val headerLines = message.subList(1, emptyLine)
                    val headerBuilder = HeaderBuilder(18)
                    headerBuilder.addAll(headerLines)
                    val headers = RtspMessageHeaders(headerBuilder)
                    TextJoiner(RtspParser.CRLF).join(message.subList(emptyLine + 1, message.size))
                    val cSeq = Integer.parseInt(headers.get("CSeq")!!)
                    val owner = channel.extra as RtspSession
                    // The reply headers reuse the request's CSeq along with the owner's userAgent
                    // and sessionId.
                    val responseHeaders = RtspMessageHeaders(HeaderBuilder(cSeq, owner.userAgent, owner.sessionId))
                    // Requests from the server are answered with 405 Method Not Allowed
                    val response = MessageRecord(0, 0)
                    response.intValue = 405
                    response.value = responseHeaders
                    response.extra = ""
                    val replyHeaders = response.value as RtspMessageHeaders
                    val code = response.intValue
                    // A reply without CSeq is rejected before any line is built.
                    Checks.argument(replyHeaders.get("CSeq") != null)
                    val lines = ListBuilder(4)
                    // Maps the code to its reason phrase, and a code outside this table throws
                    // IllegalArgumentException. Here the code is always 405, which gives "Method
                    // Not Allowed".
                    val reason = when (code) {
                        200 -> "OK"
                        461 -> "Unsupported Transport"
                        500 -> "Internal Server Error"
                        505 -> "RTSP Version Not Supported"
                        301 -> "Move Permanently"
                        302 -> "Move Temporarily"
                        400 -> "Bad Request"
                        401 -> "Unauthorized"
                        404 -> "Not Found"
                        405 -> "Method Not Allowed"
                        454 -> "Session Not Found"
                        455 -> "Method Not Valid In This State"
                        456 -> "Header Field Not Valid"
                        457 -> "Invalid Range"
                        else -> throw IllegalArgumentException()
                    }
                    // The reply is the status line, then one "Name: value" line per header value
                    // in map key order, then an empty line and the empty body. Locale.US keeps the
                    // formatting the same in every locale.
                    lines.add("RTSP/1.0 $code $reason")
                    val headerMap = replyHeaders.headerMap
                    val iterator = headerMap.map.keys.fixedIterator()
                    while (iterator.hasNext()) {
                        val name = iterator.next() as String
                        val values = headerMap.valuesOf(name)
                        for (i in 0 until values.size) {
                            lines.add(String.format(Locale.US, "%s: %s", name, values[i]))
                        }
                    }
                    lines.add("")
                    lines.add(response.extra as String)
                    val responseLines = lines.build()
                    owner.writer.send(responseLines)
                    val lastSequence = channel.intValue
                    // The channel's counter only moves forward, to at least cSeq + 1. A last value
                    // of 4 with an incoming CSeq of 7 gives 8, while a CSeq of 2 leaves it at 4.
                    channel.intValue = Math.max(lastSequence, cSeq + 1)
                }
            }
            4 -> (first as ValueConsumer).accept(second)
            5 -> (first as MediaTarget).applyConfig(second as AudioConfig)
            // Kinds 6 and 7 hand an error to the Play Services credential provider. Kind 7 passes
            // the holder Ref unchanged.
            6 -> CredentialProviderPlayServicesImpl.deliverError(first as CredentialCallbackHolder, second as Exception)
            7 -> CredentialProviderPlayServicesImpl.deliverHeldError(first as CredentialCallbackHolder, second as Ref.ObjectRef<*>)
            8 -> { // JavaScriptChannel.postMessage
                val javaScriptChannel = first as JavaScriptChannelHolder
                val message = second as String
                val api = javaScriptChannel.api
                val factory = ListenerFactory(5)
                val registrar = api.registrar
                // A message is sent only for a channel known to the instance manager. Otherwise a
                // missing-instance error is reported and nothing is sent.
                if (!(registrar.instanceManager as InstanceRegistry).containsInstance(javaScriptChannel)) {
                    ChannelErrorReporter.reportError(
                        "missing-instance-error",
                        "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                        "",
                    )
                } else {
                    val messenger = registrar.messenger as MessengerHandle
                    val codec = registrar.codec()
                    // Arguments go by position as the channel, then the message text, and the
                    // reply goes to a MessageResultListener.
                    PigeonChannelRequest(messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec, null, 3).send(
                        listOf<Any?>(javaScriptChannel, message),
                        MessageResultListener(factory, 1),
                    )
                }
            }
            // Kinds 9 and 10 deliver an error or a result straight to the credential callback
            // holder.
            9 -> (first as CredentialCallbackHolder).onError(second)
            10 -> (first as CredentialCallbackHolder).onResult(second as ResultValue)
            11 -> { // Publishes the install event once per application id
                val context = first as Context
                val applicationId = second as String
                val sdk = FacebookSdkInitializer
                // The whole branch is skipped when InstrumentationGuard reports the initializer
                // disabled. Ordinary Exceptions are only logged, and any other Throwable is
                // reported to the guard.
                if (!InstrumentationGuard.isDisabled(sdk)) {
                    try {
                        try {
                            val attributionConfig = AttributionConfigProvider.get(context)
                            val settings = context.getSharedPreferences("com.facebook.sdk.attributionTracking", Context.MODE_PRIVATE)
                            // The stored timestamp key is the application id followed by "ping";
                            // an id of "123" gives "123ping".
                            val key = "${applicationId}ping"
                            // A value of 0 means no successful publish has been stored for this
                            // id.
                            val lastInteraction = settings.getLong(key, 0L)
                            val eventActivity: JSONObject = try {
                                AppEventsLoggerUtility.getJSONObjectForGraphAPICall(
                                    AppEventsLoggerUtility.GraphAPIActivityType.MOBILE_INSTALL_EVENT,
                                    attributionConfig,
                                    AppEventsLogger.Companion.getAnonymousAppDeviceGUID(context),
                                    FacebookSdkInitializer.limitEventUsage(context),
                                    context,
                                )
                            } catch (e: JSONException) {
                                // A JSON failure while building the event is rethrown as
                                // FacebookGraphException, which the inner catch logs.
                                throw FacebookGraphException("An error occurred while publishing install.", e)
                            }
                            // install_referrer is added only when a referrer is available.
                            AppEventsLoggerImpl.getInstallReferrer()?.let { referrer ->
                                eventActivity.put("install_referrer", referrer)
                            }
                            // With an application id of "123" the Graph path is "123/activities".
                            val publishUrl = String.format("%s/activities", applicationId)
                            val response = GraphRequests.newPost(null, publishUrl, eventActivity, null)
                            // Because of && short-circuiting, the request runs only while
                            // lastInteraction is 0. After a response with no error, the current
                            // time is stored, so later runs for the same id send nothing.
                            if (lastInteraction == 0L && response.execute().error == null) {
                                settings.edit().putLong(key, System.currentTimeMillis()).apply()
                                AnalyticsLogger.log(LogCategory.APP_EVENTS, "W2.x", "MOBILE_APP_INSTALL has been logged")
                            }
                        } catch (error: Exception) {
                            LogUtility.logException("Facebook-publish", error)
                        }
                    } catch (fatal: Throwable) {
                        InstrumentationGuard.report(sdk, fatal)
                    }
                }
            }
            12 -> { // Delivers batch responses, then runs the batch callbacks
                val callbacks = first as ArrayList<*>
                val requests = second as RequestBatch
                var callbackIndex = 0
                val callbackSize = callbacks.size
                // Each (callback, response) pair is completed in list order before any batch-level
                // callback runs.
                while (callbackIndex < callbackSize) {
                    val pair = callbacks[callbackIndex] as Pair<*, *>
                    callbackIndex++
                    val callback = pair.first as GraphRequestCallbackHolder
                    val response = pair.second
                    callback.onCompleted(response as GraphResponseResult)
                }
                var requestIndex = 0
                // Batch callbacks run afterwards in list order. Their count is read once before
                // the loop.
                val callbackSnapshot = requests.callbacks
                val callbackCount = callbackSnapshot.size
                while (requestIndex < callbackCount) {
                    val entry = callbackSnapshot[requestIndex]
                    requestIndex++
                    (entry as GraphRequestEntry).runnable.run()
                }
            }
            // Kinds 13 to 15 go to the ResultHolder's callback. Kind 15 passes the element held in
            // the Ref, not the Ref itself.
            13 -> (first as ResultHolder).callback().onError(second as CredentialFailure)
            14 -> (first as ResultHolder).callback().onResult(second as ResultValue)
            15 -> (first as ResultHolder).callback().onError((second as Ref.ObjectRef<*>).element)
            // Kind 16 registers the view with the given metadata observer.
            16 -> MetadataViewObserver.addView(first as View, second as MetadataViewObserver)
            // Kinds 17 to 20 go to the NotificationHolder's callback. Kind 18 unwraps the Ref's
            // element the same way as kind 15.
            17 -> (first as NotificationHolder).callback().onError(second as CredentialFailure)
            18 -> (first as NotificationHolder).callback().onError((second as Ref.ObjectRef<*>).element)
            19 -> (first as NotificationHolder).callback().onResult(second as ResultValue)
            20 -> (first as NotificationHolder).callback().onError(second as CreationFailure)
            // Forwards the new video size to the event dispatcher of the renderer state held by
            // the relay.
            21 -> {
                val relay = first as ResponseRelay
                val videoSize = second as MediaEvent
                (relay.target as VideoRendererState).eventDispatcher.onVideoSizeChanged(videoSize)
            }
            22 -> {
                val session = first as SessionRequest
                val frameInfo = second as PlayerFrameInfo
                val cameraSession = session.owner as CameraSession
                // Forwards the frame info to the camera player's listeners.
                ResponseRelay.forward(cameraSession.player.listeners, frameInfo)
            }
            23 -> {
                val session = first as SessionRequest
                val videoSize = second as MediaEvent
                val cameraSession = session.owner as CameraSession
                val core = cameraSession.player
                // The size is stored on the player before event id 25 is queued with a
                // ConfigureListener for the same size.
                core.videoSize = videoSize
                core.listenerQueue.send(25, ConfigureListener(videoSize))
            }
            24 -> {
                val session = first as SessionRequest
                val format = second as OptionalValue
                val cameraSession = session.owner as CameraSession
                val core = cameraSession.player
                core.currentFormat = format
                val analytics = core.analytics
                // The current format is set first, then analytics event 1017 is sent, stamped with
                // the reading event time.
                analytics.sendEvent(analytics.readingEventTime(), 1017, EventLambda(14))
            }
            25 -> {
                val session = first as SessionRequest
                val listener = second as PlayerListener
                synchronized(listener) {}
                val cameraSession = session.owner as CameraSession
                val core = cameraSession.player
                val analytics = core.analytics
                // The event time is taken for the period queue's reading period, then event 1020
                // is sent and currentFormat is cleared. Kind 24 is the branch that sets
                // currentFormat.
                val eventTime = analytics.eventTimeFor(analytics.periodQueue.readingPeriod as MediaPeriodKey)
                analytics.sendEvent(eventTime, 1020, EventDispatch(eventTime, listener, 11))
                core.currentFormat = null
            }
            // Kind 26 passes the success result to the Graph success listener.
            26 -> (first as GraphSuccessListener).onSuccess(second as GraphSuccessResult)
            // Kinds 27 and 28 hand an event, or a session's event state, to AppEventQueue under
            // the token and app id pair.
            27 -> AppEventQueue.addEvent(first as AccessTokenAppIdPair, second as AppEvent)
            28 -> AppEventQueue.putState(first as AccessTokenAppIdPair, second as SessionEventsState)
            else -> AppEventsLoggerImpl.bind(first as Context, second as AppEventsLoggerImpl)
        }
    }
}
