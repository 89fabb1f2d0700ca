// Stand-in for AndroidX credentials' retrieval request: it hands back the caller's callback.
package retrieval

import credentials.CredentialCallbackHolder

class ResultHolder(private val holder: CredentialCallbackHolder) {
    fun callback() = holder
}
