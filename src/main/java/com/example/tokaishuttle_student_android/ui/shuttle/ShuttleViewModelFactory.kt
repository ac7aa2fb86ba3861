/*
 * Creates a ShuttleViewModel from the stored Context when the provider asks for that class or a
 * supertype of it, and throws IllegalArgumentException for any other class.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory for creating ShuttleViewModel with dependencies
 */
class ShuttleViewModelFactory(
    private val context: Context
) : ViewModelProvider.Factory {
    /**
     * The cast below is unchecked, and the class check before it is what makes it hold.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ShuttleViewModel::class.java)) {
            return ShuttleViewModel(context) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
