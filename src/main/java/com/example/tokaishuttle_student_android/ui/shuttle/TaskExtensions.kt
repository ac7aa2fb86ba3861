/*
 * Suspends a coroutine until a Play Services Task finishes, then returns the task's result or
 * throws its failure.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { cont ->
    addOnCompleteListener { task ->
        if (task.isSuccessful) {
            cont.resume(task.result)
        } else {
            // A failed task that carries no exception still throws, using a generic message.
            cont.resumeWithException(task.exception ?: Exception("Task failed"))
        }
    }
}
