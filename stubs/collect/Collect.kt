// Stand-in for Guava-like immutable collections: FixedList, FixedMap and their builders.
package collect

/** An unmodifiable list. */
open class FixedList<out E>(private val items: List<E>) : AbstractList<E>() {
    override val size get() = items.size

    override fun get(index: Int) = items[index]

    fun fixedIterator(): Iterator<E> = items.iterator()

    companion object {
        fun <E> copyOf(items: Collection<E>) = FixedList(ArrayList(items))
    }
}

object FixedArrayList {
    @JvmField
    val EMPTY = FixedList<Nothing>(emptyList())
}

/** An unmodifiable map that keeps its keys in order. */
class FixedMap<K, V>(entries: Map<K, V>) {
    private val entries = LinkedHashMap(entries)

    val keys get() = FixedList(entries.keys.toList())

    operator fun get(key: K): V? = entries[key]

    companion object {
        /** A map of the first [size] pairs in [keysAndValues], keys and values alternating. */
        @Suppress("UNCHECKED_CAST")
        fun <K, V> create(size: Int, keysAndValues: Array<out Any?>, builder: Any?) =
            FixedMap((0 until size).associate { keysAndValues[2 * it] as K to keysAndValues[2 * it + 1] as V })
    }
}

class ListBuilder(expectedSize: Int) {
    private val items = ArrayList<Any?>(expectedSize)

    fun add(item: Any?) = apply { items.add(item) }

    fun build() = FixedList(items.toList())
}
