// Stand-in for the Facebook SDK's utilities: its loggers, the advertising-id lookup (an ad service, not here)
// and the Graph success callback.
package sdkutil

import android.content.Context
import android.util.Log
import sdk.LogCategory

object AnalyticsLogger {
    fun log(category: LogCategory, tag: String, message: String) {
        Log.d(tag, "$category: $message")
    }
}

object AttributionConfigProvider {
    /** No advertising-id service runs here, so there are no ids. */
    fun get(context: Context): Any? = null
}

fun interface GraphSuccessListener {
    fun onSuccess(result: GraphSuccessResult)
}

class GraphSuccessResult

object LogUtility {
    fun logException(tag: String, error: Exception) {
        Log.d(tag, "Got unexpected exception: $error")
    }
}
