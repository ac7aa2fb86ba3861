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
 * Service responsible for dynamic location update frequency based on proximity to bus stops
 */
class DynamicLocationUpdateService(private val context: Context) {
    
    // Location timer variables
    private var locationUpdateJob: Job? = null
    private var isLocationUpdatesActive = false
    
    // Location update callback
    private var onLocationUpdate: (() -> Unit)? = null
    
    companion object {
        private const val NEAR_STOP_INTERVAL = 1000L  // 1 second when near bus stop
        private const val FAR_FROM_STOP_INTERVAL = 10000L  // 10 seconds when far from bus stops
        private const val PROXIMITY_THRESHOLD = 500.0  // 500 meters threshold for "near" detection
    }
    
    // Current update interval
    private var currentUpdateInterval = FAR_FROM_STOP_INTERVAL
    
    fun startLocationUpdates(scope: CoroutineScope, onLocationUpdate: () -> Unit) {
        this.onLocationUpdate = onLocationUpdate
        isLocationUpdatesActive = true
        println("Starting location timer with smart frequency - initial interval: ${currentUpdateInterval}ms")
        startLocationTimer(scope)
    }
    
    fun stopLocationUpdates() {
        isLocationUpdatesActive = false
        locationUpdateJob?.cancel()
        locationUpdateJob = null
        println("Location updates stopped")
    }
    
    fun getCurrentUpdateInterval(): Long = currentUpdateInterval
    
    fun isActive(): Boolean = isLocationUpdatesActive
    
    /**
     * Adjust location update frequency based on proximity to bus stops
     */
    fun adjustLocationUpdateFrequency(
        currentLocation: LatLng,
        busStops: List<BusStop>,
        scope: CoroutineScope
    ) {
        val isNearBusStop = isNearAnyBusStop(currentLocation, busStops)
        val targetInterval = if (isNearBusStop) NEAR_STOP_INTERVAL else FAR_FROM_STOP_INTERVAL
        
        // Restarting only on a real change avoids resetting the timer, and firing an extra update,
        // on every location fix.
        if (targetInterval != currentUpdateInterval) {
            println("Location update frequency changed: ${currentUpdateInterval}ms -> ${targetInterval}ms (near stop: $isNearBusStop)")
            currentUpdateInterval = targetInterval
            
            // Restart timer with new interval immediately
            startLocationTimer(scope)
        }
    }
    
    /**
     * Check if current location is near any bus stop
     */
    private fun isNearAnyBusStop(currentLocation: LatLng, busStops: List<BusStop>): Boolean {
        // An empty stop list is never near, so the far interval of 10000 ms applies.
        return busStops.any { busStop ->
            val distance = calculateDistance(currentLocation, busStop.coordinate)
            distance <= PROXIMITY_THRESHOLD
        }
    }
    
    /**
     * Start location timer with current update interval
     */
    private fun startLocationTimer(scope: CoroutineScope) {
        // Cancelling first keeps only one loop alive; without it each interval change would add
        // another timer firing the callback.
        locationUpdateJob?.cancel() // Cancel existing timer
        locationUpdateJob = scope.launch {
            // The loop reads isLocationUpdatesActive and currentUpdateInterval on every pass, so
            // stopping or a changed interval takes effect after at most one delay.
            while (isLocationUpdatesActive) {
                println("⏰ TIMER: Location timer fired (interval: ${currentUpdateInterval}ms)")
                onLocationUpdate?.invoke()
                delay(currentUpdateInterval)
            }
        }
        // Also trigger immediate update
        onLocationUpdate?.invoke()
    }
    
    /**
     * Calculate distance between two coordinates
     */
    private fun calculateDistance(from: LatLng, to: LatLng): Double {
        // distanceBetween writes the metres into index 0; a one-element array is enough when
        // bearings are not needed.
        val results = FloatArray(1)
        Location.distanceBetween(
            from.latitude, from.longitude,
            to.latitude, to.longitude,
            results
        )
        return results[0].toDouble()
    }
}
