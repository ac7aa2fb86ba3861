package com.example.tokaishuttle_student_android.ui.shuttle

import com.google.firebase.Timestamp

/**
 * Represents the current bus stop location and request state
 */
data class CurrentBusStop(
    val name: String,
    val stopId: String,
    val order: Int,
    val hasRequests: Boolean,
    val isUserSelected: Boolean,
    val timestamp: Timestamp?
)
