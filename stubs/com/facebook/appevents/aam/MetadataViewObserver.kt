// Stand-in for the Facebook SDK's metadata view observer (a host service): it keeps the views it is given.
package com.facebook.appevents.aam

import android.view.View

class MetadataViewObserver {
    val views = ArrayList<View>()

    companion object {
        @JvmStatic
        fun addView(view: View, observer: MetadataViewObserver) {
            observer.views.add(view)
        }
    }
}
