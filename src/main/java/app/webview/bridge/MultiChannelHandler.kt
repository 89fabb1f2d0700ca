/*
 * Routes each interface call through the integer kind fixed at construction, so one instance only
 * acts on the branches its kind selects. Flag changes go to static feature toggles, a start call,
 * or the scheduling of three report tasks. Channel replies that arrive as lists are posted to
 * ErrorBus as ChannelError. Incoming calls are answered through SessionRequest.reply with either a
 * wrapped result or a three-element error list. Instances hold no state besides kind.
 */
package app.webview.bridge

import android.webkit.WebViewClient
import c1.Extractor
import c3.ChannelMessageHandler
import c3.FlagApplier
import c3.ReportScheduler
import c3.ReportType
import com.facebook.appevents.AppEventsManager
import com.facebook.appevents.`AppEventsManager$start$1`
import com.facebook.appevents.ReportTask
import D6.FocusCheck
import util.ValueConsumer
import i2.WebViewHelper
import K2.ResultWrapper
import M.InsetsListener
import M.WindowInsetsCompat
import plugins.ChannelErrorReporter
import n4.ErrorBus
import common.SessionRequest
import W2.FacebookSdkCheck
import sdk.FacebookSdkInitializer
import W6.CallHandler
import A0.VoidCallback

/** Implements FocusCheck, ValueConsumer, InsetsListener, FlagApplier, CallHandler, VoidCallback and ChannelMessageHandler; [kind] selects the behaviour. */
class MultiChannelHandler(val kind: Int) : FocusCheck, ValueConsumer,
    InsetsListener, FlagApplier, CallHandler, VoidCallback, ChannelMessageHandler {
    override fun isViewFocused(view: android.view.View) = view.hasFocus()
    /**
     * Any argument that is not an ExecutorService throws ClassCastException. shutdown lets already
     * queued tasks finish but refuses new ones.
     */
    override fun accept(executor: Any?) { (executor as java.util.concurrent.ExecutorService).shutdown() }
    /**
     * Returns the insets unchanged, so nothing is consumed and child views see the same values.
     */
    override fun applyInsets(view: android.view.View, insets: WindowInsetsCompat) = insets
    override fun applyFlag(enabled: Boolean) {
        // Kinds 20 to 28 pass the flag through as given. Kinds 6 to 10 act only on true, so false
        // leaves earlier state alone; for example, kind 8 with false does nothing. Every other
        // kind, including 0, 2 and 17, falls to d.
        when (kind) {
            20 -> `AppEventsManager$start$1`.j(enabled)
            21 -> `AppEventsManager$start$1`.n(enabled)
            22 -> `AppEventsManager$start$1`.l(enabled)
            23 -> `AppEventsManager$start$1`.i(enabled)
            24 -> `AppEventsManager$start$1`.p(enabled)
            25 -> `AppEventsManager$start$1`.c(enabled)
            26 -> `AppEventsManager$start$1`.e(enabled)
            27 -> `AppEventsManager$start$1`.a(enabled)
            28 -> `AppEventsManager$start$1`.h(enabled)
            8 -> if (enabled) FacebookSdkInitializer.firstFeatureEnabled = true
            9 -> if (enabled) FacebookSdkInitializer.secondFeatureEnabled = true
            10 -> if (enabled) FacebookSdkInitializer.thirdFeatureEnabled = true
            7 -> if (enabled) AppEventsManager.start()
            // Both conditions must hold, otherwise no task is scheduled. Each task id from 9 to 11
            // is paired with one report type.
            6 -> if (enabled && FacebookSdkCheck.isInitialized()) {
                ReportScheduler.schedule(ReportTask(9), ReportType.CrashReport)
                ReportScheduler.schedule(ReportTask(10), ReportType.ErrorReport)
                ReportScheduler.schedule(ReportTask(11), ReportType.AnrReport)
            }
            else -> `AppEventsManager$start$1`.d(enabled)
        }
    }

    override fun handleChannelMessage(message: Any?) {
        // The two branches differ only in the channel name written into the connection-failure
        // report.
        when (kind) {
            0 -> {
                // A list with more than one element becomes a ChannelError built from its first
                // three entries. A list of one or no elements is dropped silently. Anything that
                // is not a list, including null, is reported as a failed connection.
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String; val msg = message[1] as String; val details = message[2] as String?
                        ErrorBus.post(ChannelError(code, msg, details))
                    }
                }
                else{ ChannelErrorReporter.report("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onScaleChanged'.", "") }
            }
            else -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String; val msg = message[1] as String; val details = message[2] as String?
                        ErrorBus.post(ChannelError(code, msg, details))
                    }
                }
                else{ ChannelErrorReporter.report("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.doUpdateVisitedHistory'.", "") }
            }
        }
    }

    override fun handleCall(data: Any?, request: SessionRequest) {
        when (kind) {
            2 -> {
                val pair = data as List<*>
                val client = pair[0] as WebViewClient
                val success = pair[1] as Boolean
                // A ChannelError is returned as its code, message and details. Any other throwable
                // becomes its simple class name, its toString, and its cause plus stack trace. For
                // example, a client that is not a FlutterWebViewClient yields an error list headed
                // "IllegalStateException".
                val envelope = try {
                    if (client is FlutterWebViewClient) { client.returnValueForShouldOverrideUrlLoading = success; ResultWrapper.wrap(null) }
                    else throw IllegalStateException("This WebViewClient doesn't support setting the returnValueForShouldOverrideUrlLoading.")
                } catch (t: Throwable) { if (t is ChannelError) listOf(t.code, t.errorMessage, t.details) else listOf(t.javaClass.simpleName, t.toString(), "Cause: " + t.cause + ", Stacktrace: " + android.util.Log.getStackTraceString(t)) }
                request.reply(envelope)
            }
            else -> {
                // The first list element is the name passed to WebViewHelper.find. A failed lookup
                // is answered with an error list instead of being thrown.
                val methodName = (data as List<*>)[0] as String
                val envelope = try { ResultWrapper.wrap(WebViewHelper.find(methodName)) }
                    catch (t: Throwable) { if (t is ChannelError) listOf(t.code, t.errorMessage, t.details) else listOf(t.javaClass.simpleName, t.toString(), "Cause: " + t.cause + ", Stacktrace: " + android.util.Log.getStackTraceString(t)) }
                request.reply(envelope)
            }
        }
    }

    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchMethodException::class,
        java.lang.reflect.InvocationTargetException::class)
    fun getExtractorConstructor(): java.lang.reflect.Constructor<*>? =
        when (kind) {
            // Kind 17 returns FlacExtractor's int constructor only when FlacLibrary.isAvailable()
            // returns true, and null otherwise. Other kinds return MidiExtractor's no-argument
            // constructor. A missing class throws ClassNotFoundException, and asSubclass throws
            // ClassCastException if the class is not an Extractor.
            17 -> if (Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke(null) == true) Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor::class.java).getConstructor(Int::class.javaPrimitiveType) else null
            else -> Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor::class.java).getConstructor()
        }

    // The first argument is ignored.
    constructor(source: Any?, kind: Int) : this(kind)
}
