// Stand-in for AndroidX credentials' creation request: it hands back the caller's callback.
package registration

import credentials.CredentialCallbackHolder

class NotificationHolder(private val holder: CredentialCallbackHolder) {
    fun callback() = holder
}
