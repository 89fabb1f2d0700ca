// Stand-in for the Facebook Graph server (a host): it keeps each request and answers it at once, with
// errorMessage as the error when that setting is set.
package requests

import org.json.JSONObject
import sdk.GraphResponseResult

object GraphRequests {
    val received = ArrayList<GraphRequest>()
    var errorMessage: String? = null

    fun newPost(accessToken: Any?, graphPath: String, graphObject: JSONObject, callback: Any?) = GraphRequest(graphPath, graphObject)
}

class GraphRequest(val graphPath: String, val graphObject: JSONObject) {
    fun execute(): GraphResponseResult {
        GraphRequests.received.add(this)
        return GraphResponseResult(GraphRequests.errorMessage)
    }
}
