package app.webview.bridge

/** The native instances that Dart knows of. */
class InstanceRegistry {
    val instances = HashSet<Any>()

    fun containsInstance(instance: Any?) = instance in instances
}
