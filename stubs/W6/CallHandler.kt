// Stand-in for the pigeon handler of a call from Dart, answered through the request.
package W6

import common.SessionRequest

interface CallHandler {
    fun handleCall(data: Any?, request: SessionRequest)
}
