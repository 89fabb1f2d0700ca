// Stand-in for AndroidX core's window insets and their listener.
package M

import android.view.View

class WindowInsetsCompat

interface InsetsListener {
    fun applyInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat
}
