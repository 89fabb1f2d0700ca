// Stand-in for the credential sign-in service's provider (a host): its two callbacks hand failures on.
package androidx.credentials.playservices

import credentials.CredentialCallbackHolder
import kotlin.jvm.internal.Ref

class CredentialProviderPlayServicesImpl {
    companion object {
        @JvmStatic
        fun `$r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I`(callback: CredentialCallbackHolder, error: Exception) = callback.onError(error)

        @JvmStatic
        fun `$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o`(callback: CredentialCallbackHolder, error: Ref.ObjectRef<*>) = callback.onError(error.element)
    }
}
