// Stand-in for shrunk media3 types: an analytics event lambda and a record of a message's parts.
package events

class EventLambda(val kind: Int)

/** A message's parts: [intValue] its number, [value] its headers, [extra] its body. */
open class MessageRecord(val kind: Int, var intValue: Int) {
    var value: Any? = null
    var extra: Any? = null
}
