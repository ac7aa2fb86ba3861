package com.example.tokaishuttle_student_android.ui.shuttle

/**
 * Represents the result of a request operation
 */
data class RequestResult(
    val success: Boolean,
    val error: String?
)
