package com.example.tokaishuttle_student_android.ui.shuttle.model

/**
 * Represents the operational status of the shuttle system.
 * Used to determine if the shuttle is currently in service.
 */
sealed class ShuttleStatus {
    /**
     * The shuttle service is currently active and operational.
     */
    object Active : ShuttleStatus()

    /**
     * The shuttle service is currently inactive or out of service.
     * @property scheduledTime If available, the time when service will resume.
     */
    data class Inactive(val scheduledTime: String? = null) : ShuttleStatus()

    /**
     * The service status is loading or being fetched.
     */
    object Loading : ShuttleStatus()
}
