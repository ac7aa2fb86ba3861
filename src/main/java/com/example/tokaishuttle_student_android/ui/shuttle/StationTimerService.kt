package com.example.tokaishuttle_student_android.ui.shuttle

import android.content.Context
import android.location.Location
import com.example.tokaishuttle_student_android.ui.shuttle.model.BusStop
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Service to handle bus stop timer functionality and "Are you there?" popup logic
 */
class StationTimerService(private val context: Context) {

    // Timer state
    private var stationTimerJob: Job? = null
    private var stationTimerStartTime: Long? = null
    private var isStationTimerActive = false
    private var stationTimerElapsed = 0L
    private val stationTimerThreshold = 60 * 60 * 1000L // 1 hour in milliseconds

    // Popup state
    private var showAreYouTherePopup = false
    private var currentStationId: Int? = null

    // Firebase communication state
    private var isFirebaseCommunicationPaused = false

    // Callbacks
    private var onShowAreYouTherePopup: (() -> Unit)? = null
    private var onHideAreYouTherePopup: (() -> Unit)? = null
    private var onPauseFirebaseCommunication: (() -> Unit)? = null
    private var onResumeFirebaseCommunication: (() -> Unit)? = null

    // Distance threshold for considering a user "at a station"
    private val proximityThreshold = 500.0 // meters

    /**
     * Updates the station timer based on user location and nearby stations
     */
    fun updateStationTimer(
        currentLocation: LatLng,
        busStops: List<BusStop>,
        scope: CoroutineScope
    ) {
        // Check if user is within 500 meters of any bus station
        val nearbyStationId = getNearbyStationId(currentLocation, busStops)

        // A station change or leaving all stations restarts the clock; staying at one station
        // keeps the elapsed time accumulating.
        if (nearbyStationId != currentStationId) {
            // User moved to a different station or away from stations
            resetStationTimer()
            // Assigned after the reset because the reset clears the current station id.
            currentStationId = nearbyStationId

            if (nearbyStationId != null) {
                // User is near a station, start timer
                startStationTimer(scope)
            }
        } else if (nearbyStationId != null && !isStationTimerActive) {
            // User is still at the same station, start timer if not already active
            startStationTimer(scope)
        }
    }

    /**
     * Starts the station timer
     */
    private fun startStationTimer(scope: CoroutineScope) {
        // Guards against starting with no station, since the timer measures time spent at one
        // station.
        if (currentStationId == null) return

        stationTimerStartTime = System.currentTimeMillis()
        isStationTimerActive = true
        stationTimerElapsed = 0L

        // Launched on the caller's scope, so cancelling that scope also ends the loop; the loop
        // re-reads the flag each second, so clearing it stops the job.
        stationTimerJob = scope.launch {
            while (isStationTimerActive) {
                // A reset sets the start time to null, so the loop exits instead of measuring from
                // a stale start.
                val startTime = stationTimerStartTime ?: break
                stationTimerElapsed = System.currentTimeMillis() - startTime

                // Check if timer has exceeded threshold and popup not already showing
                if (stationTimerElapsed >= stationTimerThreshold && !showAreYouTherePopup) {
                    showAreYouTherePopup = true
                    pauseFirebaseCommunication()

                    // Log the "Are you there?" popup
                    println("\ud83d\udea8 STATION-TIMER: User has been at station $currentStationId for ${stationTimerElapsed / 1000} seconds - showing 'Are you there?' popup")

                    // This will trigger the UI to show the popup
                    onShowAreYouTherePopup?.invoke()
                }

                // Update every second
                delay(1000)
            }
        }

        println("\u23f0 STATION-TIMER: Started timer for station $currentStationId")
    }

    /**
     * Resets the station timer
     */
    private fun resetStationTimer() {
        stationTimerJob?.cancel()
        stationTimerJob = null
        isStationTimerActive = false
        stationTimerElapsed = 0L
        stationTimerStartTime = null
        currentStationId = null

        // Hide popup if it's showing
        if (showAreYouTherePopup) {
            showAreYouTherePopup = false
            resumeFirebaseCommunication()
            onHideAreYouTherePopup?.invoke()
        }

        println("\u23f0 STATION-TIMER: Reset station timer")
    }

    /**
     * Pauses Firebase communication
     */
    private fun pauseFirebaseCommunication() {
        isFirebaseCommunicationPaused = true
        println("\u23f8\ufe0f FIREBASE: Communication paused due to station timer")
        onPauseFirebaseCommunication?.invoke()
    }

    /**
     * Resumes Firebase communication
     */
    private fun resumeFirebaseCommunication() {
        isFirebaseCommunicationPaused = false
        println("\u25b6\ufe0f FIREBASE: Communication resumed")
        onResumeFirebaseCommunication?.invoke()
    }

    /**
     * Handles user response to "Are you there?" popup
     */
    fun dismissAreYouTherePopup() {
        // Clearing the flag first means the reset below skips its own hide and resume, so each
        // callback runs once here.
        showAreYouTherePopup = false
        resumeFirebaseCommunication()
        resetStationTimer()
        onHideAreYouTherePopup?.invoke()
        println("\u2705 STATION-TIMER: User dismissed 'Are you there?' popup - timer reset")
    }

    /**
     * Gets the station ID if user is within proximity of any bus stop
     */
    private fun getNearbyStationId(
        location: LatLng,
        busStops: List<BusStop>
    ): Int? {
        // The first stop in list order within 500 m wins; overlapping stops resolve by their order
        // in the list.
        return busStops.find { stop ->
            val distance = calculateDistance(location, stop.coordinate)
            distance <= proximityThreshold
        }?.numericId
    }

    /**
     * Calculates distance between two LatLng points in meters
     */
    private fun calculateDistance(from: LatLng, to: LatLng): Double {
        val results = FloatArray(1)
        Location.distanceBetween(
            from.latitude, from.longitude,
            to.latitude, to.longitude,
            results
        )
        // distanceBetween writes the distance into the first slot of the array, in meters.
        return results[0].toDouble()
    }

    // Callback setters
    fun setOnShowAreYouTherePopup(callback: () -> Unit) {
        onShowAreYouTherePopup = callback
    }

    fun setOnHideAreYouTherePopup(callback: () -> Unit) {
        onHideAreYouTherePopup = callback
    }

    fun setOnPauseFirebaseCommunication(callback: () -> Unit) {
        onPauseFirebaseCommunication = callback
    }

    fun setOnResumeFirebaseCommunication(callback: () -> Unit) {
        onResumeFirebaseCommunication = callback
    }

    // Getters for UI state
    fun isTimerActive(): Boolean = isStationTimerActive
    /**
     * Truncates to whole seconds, e.g. 59999 ms reads as 59.
     */
    fun getTimerElapsedSeconds(): Long = stationTimerElapsed / 1000
    fun shouldShowAreYouTherePopup(): Boolean = showAreYouTherePopup
    fun isFirebaseCommunicationPaused(): Boolean = isFirebaseCommunicationPaused
    fun getCurrentStationId(): Int? = currentStationId
}
