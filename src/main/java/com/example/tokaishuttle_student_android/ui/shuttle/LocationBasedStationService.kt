package com.example.tokaishuttle_student_android.ui.shuttle

import android.content.Context
import android.location.Location

import com.example.tokaishuttle_student_android.ui.shuttle.model.BusStop
import com.google.android.gms.maps.model.LatLng

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * Service responsible for location-based station detection and management
 */
class LocationBasedStationService(private val context: Context) {
    
    // Manual selection tracking
    private var lastManualSelectionLocation: LatLng? = null
    private var lastManualSelectionTime: Long? = null
    private var lastDistanceCalculationLocation: LatLng? = null
    private var cachedStations: List<BusStop> = emptyList()
    private var lastStationCacheTime = 0L

    // Duplicate prevention tracking
    private var lastSentStopId: String? = null
    private var lastSentStopName: String? = null
    private var lastSentPhysicalStopId: String? = null
    private var lastSentNextStopId: String? = null
    
    companion object {
        private const val PROXIMITY_THRESHOLD = 500.0  // 500 meters threshold
        private const val MANUAL_OVERRIDE_THRESHOLD = 100.0  // 100 meters to consider user has moved from manual selection
        private const val STATION_CACHE_TIMEOUT = 300000L  // 5 minutes station cache
    }
    
    /**
     * Smart nearest station detection with optimization
     */
    fun findNearestStationSmart(
        currentLocation: LatLng,
        stations: List<BusStop>,
        currentStop: BusStop?
    ): BusStop? {
        // A null current stop disables auto-selection entirely, since there is nothing to compare
        // a candidate against.
        if (stations.isEmpty() || currentStop == null) return null
        
        // Check if user manually selected recently
        if (shouldRespectManualSelection(currentLocation)) {
            println("🔍 RESPECT-MANUAL: Respecting manual selection, skipping auto-detection")
            return null
        }
        
        // Check if we need to recalculate distances
        if (!shouldRecalculateDistances(currentLocation)) {
            println("🔍 CHECK-NEAREST: No significant movement, skipping recalculation")
            return null
        }
        
        // Get fresh station list (could be from cache)
        val freshStations = getFreshStations(stations)
        
        // Filter stations within rough proximity first (fast algorithm)
        val roughCandidates = freshStations.filter { station ->
            calculateRoughDistance(currentLocation, station.coordinate) < 1000.0
        }
        
        // Then do precise calculations on remaining candidates
        val nearbyStations = roughCandidates.filter { station ->
            calculateMediumDistance(currentLocation, station.coordinate) < PROXIMITY_THRESHOLD
        }
        
        // Find the closest one
        var nearestStation: BusStop? = null
        var minDistance = Double.MAX_VALUE
        
        // Only the five nearest stations by the medium estimate get the precise check
        nearbyStations.sortedBy { calculateMediumDistance(currentLocation, it.coordinate) }.take(5).forEach { station ->
            val preciseDistance = calculatePreciseDistance(currentLocation, station.coordinate)
            if (preciseDistance < PROXIMITY_THRESHOLD && preciseDistance < minDistance) {
                minDistance = preciseDistance
                nearestStation = station
            }
        }
        
        // Check if this should be auto-selected
        return if (nearestStation != null && shouldAutoSelectStation(nearestStation!!, currentStop, currentLocation)) {
            println("🔍 AUTO-SELECT: Found suitable station: ${nearestStation!!.name} at distance: ${minDistance.toInt()}m")
            nearestStation
        } else {
            null
        }
    }
    
    /**
     * Check if we should respect manual station selection
     */
    private fun shouldRespectManualSelection(currentLocation: LatLng): Boolean {
        val lastManualLocation = lastManualSelectionLocation ?: return false
        
        val distanceFromManual = calculatePreciseDistance(currentLocation, lastManualLocation)
        if (distanceFromManual > MANUAL_OVERRIDE_THRESHOLD) {
            println("🔍 RESPECT-MANUAL: User has moved ${distanceFromManual.toInt()}m from selection location, clearing manual selection")
            clearManualSelection()
            return false
        }
        
        println("🔍 RESPECT-MANUAL: User is still within ${distanceFromManual.toInt()}m of selection location, respecting manual selection")
        return true
    }
    
    /**
     * Check if we should recalculate distances
     * Optimization: Only recalculate if user moved significantly
     */
    private fun shouldRecalculateDistances(currentLocation: LatLng): Boolean {
        // The first call has no reference point, so it records the location and always
        // recalculates.
        val lastCalculationLocation = lastDistanceCalculationLocation ?: run {
            lastDistanceCalculationLocation = currentLocation
            return true
        }
        
        val movedDistance = calculatePreciseDistance(lastCalculationLocation, currentLocation)
        val shouldRecalculate = movedDistance > 50.0 // 50 meters threshold
        
        // The reference point moves only on recalculation, so slow drift accumulates until it
        // passes 50 m in total.
        if (shouldRecalculate) {
            lastDistanceCalculationLocation = currentLocation
        }
        
        return shouldRecalculate
    }
    
    /**
     * Get fresh station list with caching
     */
    private fun getFreshStations(stations: List<BusStop>): List<BusStop> {
        val now = System.currentTimeMillis()
        
        // Within 5 minutes of caching, a non-empty cache is returned and the passed-in list is
        // ignored, so station changes show up only after expiry.
        return if (now - lastStationCacheTime < STATION_CACHE_TIMEOUT && cachedStations.isNotEmpty()) {
            cachedStations
        } else {
            cachedStations = stations
            lastStationCacheTime = now
            stations
        }
    }
    
    /**
     * Check if a station should be auto-selected
     */
    private fun shouldAutoSelectStation(
        station: BusStop,
        currentStop: BusStop,
        currentLocation: LatLng
    ): Boolean {
        // Don't auto-select if it's the same as current
        if (station.numericId == currentStop.numericId) {
            println("🔍 AUTO-SELECT: Station is same as current, skipping")
            return false
        }
        
        // Check if user is significantly closer to this station than current
        val currentToNew = calculatePreciseDistance(currentLocation, station.coordinate)
        val currentToOld = calculatePreciseDistance(currentLocation, currentStop.coordinate)
        
        println("🔍 AUTO-SELECT: Distance to new station: ${currentToNew.toInt()}m")
        println("🔍 AUTO-SELECT: Distance to current station: ${currentToOld.toInt()}m")

        // A new station must be more than 50 m closer than the current one, e.g. 120 m vs 200 m
        // switches, 160 m vs 200 m does not.
        val shouldAuto = currentToNew < (currentToOld - 50) // 50 meters closer threshold
        println("🔍 AUTO-SELECT: Threshold check: ${currentToNew.toInt()} < ${(currentToOld - 50).toInt()} = $shouldAuto")

        return shouldAuto
    }
    
    /**
     * 3-tier distance calculation system for performance optimization
     */
    private fun calculateRoughDistance(from: LatLng, to: LatLng): Double {
        // Fast rough calculation using coordinate differences
        val latMeters = abs(from.latitude - to.latitude) * 111000
        // Longitude degrees shrink with cos(latitude); at 35° one degree is about 111000 × 0.82 ≈
        // 90900 m.
        val lngMeters = abs(from.longitude - to.longitude) * 111000 * cos(from.latitude * PI / 180)
        return sqrt(latMeters * latMeters + lngMeters * lngMeters)
    }
    
    private fun calculateMediumDistance(from: LatLng, to: LatLng): Double {
        // Medium precision using Location.distanceBetween
        val results = FloatArray(1)
        Location.distanceBetween(
            from.latitude, from.longitude,
            to.latitude, to.longitude,
            results
        )
        return results[0].toDouble()
    }
    
    private fun calculatePreciseDistance(from: LatLng, to: LatLng): Double {
        // Most accurate calculation
        return calculateMediumDistance(from, to) // Use the same as medium for now
    }
    
    /**
     * Set manual selection tracking
     */
    fun onManualStationSelection(location: LatLng) {
        lastManualSelectionLocation = location
        lastManualSelectionTime = System.currentTimeMillis()
        println("🔍 MANUAL-SELECTION: Recorded manual selection at location: ${location.latitude}, ${location.longitude}")
    }
    
    /**
     * Clear manual selection tracking
     */
    fun clearManualSelection() {
        println("🔍 MANUAL-SELECTION: Clearing manual selection tracking")
        lastManualSelectionLocation = null
        lastManualSelectionTime = null
    }
    
    /**
     * Handle duplicate prevention logic
     */
    fun isDuplicateUpdate(
        stopId: String,
        stopName: String,
        physicalStopId: String,
        nextStopId: String,
        isUserSelected: Boolean
    ): Boolean {
        // User-selected updates compare the stop id and name; automatic ones compare the physical
        // and next stop ids, so the two kinds use different keys.
        val isDuplicate = if (isUserSelected) {
            lastSentStopId == stopId && lastSentStopName == stopName
        } else {
            lastSentPhysicalStopId == physicalStopId && lastSentNextStopId == nextStopId
        }
        
        if (isDuplicate) {
            println("🚫 DUPLICATE DETECTED: Skipping update - same data as last sent")
            println("   Last sent: physical=$lastSentPhysicalStopId, next=$lastSentNextStopId")
            println("   Current: physical=$physicalStopId, next=$nextStopId")
        }
        
        return isDuplicate
    }
    
    /**
     * Update tracking variables used for duplicate prevention
     */
    fun updateTrackingVariables(stopId: String, stopName: String, physicalStopId: String, nextStopId: String) {
        lastSentStopId = stopId
        lastSentStopName = stopName
        lastSentPhysicalStopId = physicalStopId
        lastSentNextStopId = nextStopId
        
        println("📝 TRACKING UPDATED:")
        println("   lastSentStopId = $stopId")
        println("   lastSentStopName = $stopName")
        println("   lastSentPhysicalStopId = $physicalStopId")
        println("   lastSentNextStopId = $nextStopId")
    }
    
    /**
     * Clear tracking for duplicate prevention
     */
    fun clearDuplicateTracking() {
        lastSentStopId = null
        lastSentStopName = null
        lastSentPhysicalStopId = null
        lastSentNextStopId = null
        println("🔄 DUPLICATE TRACKING CLEARED: Ready for fresh updates")
    }
    
    /**
     * Find absolute nearest station
     */
    fun findNearestStationToCurrentLocation(
        currentLocation: LatLng,
        stations: List<BusStop>
    ): BusStop? {
        var nearestStation: BusStop? = null
        var minDistance = Double.MAX_VALUE
        
        // Unlike the smart search this has no distance limit; an empty list returns null and logs
        // the distance as Int.MAX_VALUE from Double.MAX_VALUE.
        stations.forEach { station ->
            val distance = calculatePreciseDistance(currentLocation, station.coordinate)
            if (distance < minDistance) {
                minDistance = distance
                nearestStation = station
            }
        }
        
        println("🔍 REVERT: Found nearest station: ${nearestStation?.name ?: "none"} at distance: ${minDistance.toInt()}m")
        return nearestStation
    }
}
