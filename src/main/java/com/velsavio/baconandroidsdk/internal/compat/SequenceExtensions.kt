package com.velsavio.baconandroidsdk.internal.compat

// Runs [action] only on the first element of the sequence.
internal inline fun <T> Sequence<T>.onFirst(crossinline action: (T) -> Unit): Sequence<T> =
    onEachIndexed { index, element -> if (index == 0) action(element) }
