// Stand-in for the Facebook SDK's Graph activity JSON builder.
package com.facebook.appevents.internal

import android.content.Context
import org.json.JSONException
import org.json.JSONObject

object AppEventsLoggerUtility {
    enum class GraphAPIActivityType(val eventName: String) { MOBILE_INSTALL_EVENT("MOBILE_APP_INSTALL") }

    /** The activity's event, anonymous id and tracking flag; no advertising ids are known here. */
    @Throws(JSONException::class)
    fun getJSONObjectForGraphAPICall(
        type: GraphAPIActivityType, attribution: Any?, anonymousAppDeviceGUID: String, limitEventUsage: Boolean, context: Context,
    ) = JSONObject().put("event", type.eventName).put("anon_id", anonymousAppDeviceGUID)
        .put("application_tracking_enabled", !limitEventUsage).put("application_package_name", context.packageName)
}
