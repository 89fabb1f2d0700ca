package app.dispatch

/** Runs tasks one at a time: [preparer] prepares each, then it runs while [state]'s lock is held. */
class SerialTaskRunner(val preparer: TaskPreparer, val state: LockedState)

/** Prepares the runner before each task; the caller hands it in. */
interface TaskPreparer {
    fun prepare()
}

/** State that is updated, and tasks run, only while [lock] is held; the caller hands it in. */
interface LockedState {
    val lock: Any
    fun update()
}
