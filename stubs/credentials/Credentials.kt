// Stand-in for AndroidX credentials: the caller's callback and the value it gets.
package credentials

interface CredentialCallbackHolder {
    fun onError(error: Any?)

    fun onResult(result: ResultValue)
}

class ResultValue
