package com.ixnevex.fc.android.elive.rtc

/**
 * A map that keeps its values in order: the current user's first, the others as they came.
 * Putting a key again replaces its value in place.
 */
class MyHashMap<K, V> {
    private val mKeys = ArrayList<K>()
    private val mMap = HashMap<K, V>()

    val size: Int
        get() = mKeys.size

    fun isEmpty(): Boolean = mKeys.isEmpty()

    operator fun get(key: K?): V? = mMap[key]

    fun put(key: K, value: V, isCurrent: Boolean) {
        if (!mMap.containsKey(key)) {
            if (isCurrent) mKeys.add(0, key) else mKeys.add(key)
        }
        mMap[key] = value
    }

    fun remove(key: K): V? {
        mKeys.remove(key)
        return mMap.remove(key)
    }

    val orderedValues: List<V>
        get() = mKeys.map { mMap[it]!! }

    /** The values in order, without the one given. */
    fun getOrderedValues(exclude: V): List<V> = orderedValues.filter { it !== exclude }
}
