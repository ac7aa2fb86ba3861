/*
 * Wraps a lambda as a lifecycle Observer, and two wrappers of the same lambda count as equal.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import androidx.lifecycle.Observer

// Observer that forwards each value to a function
internal class ShuttleFragmentObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        return other is ShuttleFragmentObserver && function == other.function
    }

    /**
     * Hashes the wrapped function so that equal wrappers also share a hash code.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }
}
