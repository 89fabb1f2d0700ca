// Stand-in for the Facebook SDK's core (a host service): its feature flags, Graph batches and responses.
package sdk

import android.content.Context

class FacebookGraphException(message: String, cause: Throwable?) : Exception(message, cause)

object FacebookSdkInitializer {
    var firstFeatureEnabled = false
    var secondFeatureEnabled = false
    var thirdFeatureEnabled = false

    /** Whether the user limited event and data usage, as kept in the app-event prefs. */
    fun limitEventUsage(context: Context) =
        context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE).getBoolean("limitEventUsage", false)
}

fun interface GraphRequestCallbackHolder {
    fun onCompleted(response: GraphResponseResult)
}

class GraphRequestEntry(val runnable: Runnable)

class GraphResponseResult(val error: String?)

enum class LogCategory { APP_EVENTS }

class RequestBatch {
    val callbacks = ArrayList<GraphRequestEntry>()
}
