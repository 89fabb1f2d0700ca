// Stand-in for plugin and SDK types: the channel reply handler, the feature-flag callback and the
// SDK's report scheduler (a host service), which keeps what it was asked to schedule.
package c3

import com.facebook.appevents.ReportTask

fun interface ChannelMessageHandler {
    fun handleChannelMessage(message: Any?)
}

interface FlagApplier {
    fun applyFlag(enabled: Boolean)
}

enum class ReportType { CrashReport, ErrorReport, AnrReport }

object ReportScheduler {
    val scheduled = ArrayList<Pair<ReportTask, ReportType>>()

    fun schedule(task: ReportTask, type: ReportType) {
        scheduled.add(task to type)
    }
}
