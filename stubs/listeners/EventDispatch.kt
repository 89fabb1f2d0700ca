// Stand-in for a shrunk media3 analytics event: what it tells, for which listener, at which time.
package listeners

import player.EventTime
import player.PlayerListener

class EventDispatch(val eventTime: EventTime, val listener: PlayerListener, val kind: Int)
