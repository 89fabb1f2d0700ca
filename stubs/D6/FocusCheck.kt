// Stand-in for an AndroidX view callback that asks whether a view has focus.
package D6

import android.view.View

interface FocusCheck {
    fun isViewFocused(view: View): Boolean
}
