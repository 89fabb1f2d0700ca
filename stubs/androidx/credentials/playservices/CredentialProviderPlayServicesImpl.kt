// Stand-in for the credential sign-in service's provider (a host): its two callbacks hand failures on.
package androidx.credentials.playservices

import credentials.CredentialCallbackHolder
import kotlin.jvm.internal.Ref

class CredentialProviderPlayServicesImpl {
    companion object {
        @JvmStatic
        fun deliverError(callback: CredentialCallbackHolder, error: Exception) = callback.onError(error)

        @JvmStatic
        fun deliverHeldError(callback: CredentialCallbackHolder, error: Ref.ObjectRef<*>) = callback.onError(error.element)
    }
}
