/*
 * Map and list helpers. getOrCompute stores and returns a computed value only when get finds
 * nothing, and removeFirst and removeLast return null on an empty list instead of throwing.
 */
package com.velsavio.baconandroidsdk.internal.compat

internal inline fun <K, V : Any> MutableMap<K, V>.getOrCompute(
    key: K,
    mappingFunction: (K) -> V,
): V {
    return get(key) ?: mappingFunction(key).also {
        put(key, it)
    }
}

internal fun <T> MutableList<T>.append(element: T) {
    add(element)
}

internal fun <T> MutableList<T>.removeLast(): T? = if (isEmpty()) null else removeAt(size - 1)

internal fun <T> MutableList<T>.prepend(element: T) = add(0, element)

internal fun <T> MutableList<T>.removeFirst(): T? = if (isEmpty()) null else removeAt(0)
