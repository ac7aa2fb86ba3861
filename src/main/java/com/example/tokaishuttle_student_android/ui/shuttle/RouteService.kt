/*
 * Works out driving routes for a shuttle with the Directions API, both single legs and the chain
 * of legs from the bus's current position to a requested stop. calculateJourneyRoute orders the
 * stops, picks which stops to pass through, then calls calculateRoute for each consecutive pair.
 * calculateRoute reads routeCache or falls back to calculateRealRoute, which queries the API and
 * decodes the returned polyline. Whole journeys are kept in journeyCache per requested stop, and
 * shouldUpdateRoute decides by elapsed time and distance moved when that cache is discarded. Any
 * failed leg yields an empty journey, never a partial one.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location

import com.example.tokaishuttle_student_android.ui.shuttle.model.BusStop
import com.google.android.gms.maps.model.LatLng
import com.google.maps.DirectionsApi
import com.google.maps.GeoApiContext
import com.google.maps.model.TravelMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds both caches and the throttle state for the life of the instance; clearCache empties the
 * caches but does not reset the throttle.
 */
class RouteService(private val context: Context) {
    
    /**
     * Keyed by the exact from and to coordinates, so a bus position that moves even slightly
     * misses this cache.
     */
    private val routeCache = mutableMapOf<String, RouteResult>()
    /**
     * Keyed only by the requested stop's numericId; cleared each time shouldUpdateRoute returns
     * true.
     */
    private val journeyCache = mutableMapOf<Int, List<RouteResult>>()
    /**
     * Null until the first accepted update, which lets the first call skip the distance check.
     */
    private var lastBusLocation: LatLng? = null
    private var lastUpdateTime: Long = 0
    private val minimumUpdateInterval = RouteConfiguration.ROUTE_UPDATE_INTERVAL_MS
    private val minimumDistanceThreshold = RouteConfiguration.MINIMUM_DISTANCE_THRESHOLD_METERS
    
    private val geoApiContext: GeoApiContext
    
    init {
        // The API key and the optional base URL are both read from the application's manifest
        // meta-data.
        val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val bundle = ai.metaData
        val apiKey = bundle.getString("com.google.android.geo.API_KEY")
        
        val finalApiKey = apiKey ?: "YOUR_API_KEY"
        // Optional setting: another Directions server (the local stand-in); without it, Google's
        val baseUrl = bundle.getString(DIRECTIONS_BASE_URL)
        
        // Must be built before testApiConnection runs, because that request uses this context.
        geoApiContext = GeoApiContext.Builder()
            .apiKey(finalApiKey)
            .apply { if (baseUrl != null) baseUrlOverride(baseUrl) }
            .build()
        
        // Runs in the background and does not hold up construction; its outcome is only logged.
        testApiConnection()
    }
    
    private fun testApiConnection() {
        // Starts on a new IO scope that nothing keeps or cancels; a failure is caught and printed,
        // and nothing else depends on it.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val testRoute = DirectionsApi.newRequest(geoApiContext)
                    .origin(com.google.maps.model.LatLng(21.342397, -158.074631))
                    .destination(com.google.maps.model.LatLng(21.352397, -158.084631))
                    .mode(TravelMode.DRIVING)
                    .await()
                
                println("routecheck: Google Maps Directions API test successful - ${testRoute.routes.size} routes found")
            } catch (e: Exception) {
                println("routecheck: Google Maps Directions API test failed: ${e.message}")
            }
        }
    }
    
    /**
     * Returns a cached result when one exists; otherwise queries the API and caches only a
     * non-null result, so failed legs are retried on the next call.
     */
    suspend fun calculateRoute(from: LatLng, to: LatLng): RouteResult? = withContext(Dispatchers.IO) {
        try {
            val cacheKey = "${from.latitude},${from.longitude}-${to.latitude},${to.longitude}"
            routeCache[cacheKey]?.let { return@withContext it }
            
            val realRoute = calculateRealRoute(from, to)
            if (realRoute != null) {
                println("routecheck: Successfully got Google Maps route")
                routeCache[cacheKey] = realRoute
                return@withContext realRoute
            }
            
            println("routecheck: Google Maps API failed, returning null - no fallback estimates")
            null
            
        } catch (e: Exception) {
            println("routecheck: Error calculating route: ${e.message} - returning null")
            null
        }
    }
    
    /**
     * Builds a list of consecutive points starting at the bus location and returns one RouteResult
     * per leg between them, or an empty list when no route can be built.
     */
    suspend fun calculateJourneyRoute(
        busStops: List<BusStop>, 
        busLocation: LatLng?, 
        requestedStop: BusStop,
        currentBusStop: CurrentBusStop?
    ): List<RouteResult> = withContext(Dispatchers.IO) {
        try {
            // With no bus position or no stops there is nothing to route from, so the result is
            // empty rather than null.
            if (busLocation == null || busStops.isEmpty()) return@withContext emptyList()
            
            // When throttled, a journey cached for this stop is reused; if none is cached, the
            // code goes on and computes one anyway.
            if (!shouldUpdateRoute(busLocation)) {
                journeyCache[requestedStop.numericId]?.let { return@withContext it }
            }
            
            // Ascending numericId is taken as the order the bus visits the stops, and every index
            // below refers to this sorted list.
            val sortedStops = busStops.sortedBy { it.numericId }
            println("routecheck: Sorted stops:")
            sortedStops.forEachIndexed { index, stop -> 
                println("routecheck: Stop $index: ${stop.name} (numericId: ${stop.numericId})")
            }
            
            val currentBusStopName = currentBusStop?.name
            val currentBusStopId = currentBusStop?.stopId
            println("routecheck: Current bus stop: $currentBusStopName (stopId: $currentBusStopId)")
            println("routecheck: Requested stop: ${requestedStop.name} (numericId: ${requestedStop.numericId})")
            
            // The current stop's stopId is a string; if it is null or not a number, toIntOrNull
            // gives null, nothing matches and the index stays -1.
            var nextStopIndex = sortedStops.indexOfFirst { 
                it.numericId == currentBusStop?.stopId?.toIntOrNull()
            }
            val requestedStopIndex = sortedStops.indexOfFirst { it.numericId == requestedStop.numericId }
            println("routecheck: Next stop index: $nextStopIndex, Requested stop index: $requestedStopIndex")
            
            // Fallback: the stop nearest the bus by straight-line distance becomes the next stop;
            // when distances tie, the earlier stop in sorted order is kept.
            if (nextStopIndex == -1) {
                println("routecheck: Current bus stop not found in sorted stops, finding closest stop to bus location")
                var closestIndex = -1
                var minDistance = Double.MAX_VALUE
                
                sortedStops.forEachIndexed { index, stop ->
                    val distance = calculateDistance(busLocation, stop.coordinate)
                    if (distance < minDistance) {
                        minDistance = distance
                        closestIndex = index
                    }
                }
                
                nextStopIndex = closestIndex
                println("routecheck: Using closest stop as next stop: index $nextStopIndex, distance: ${minDistance}m")
            }
            
            // The requested stop can be missing from busStops, and the result is then empty.
            if (nextStopIndex == -1 || requestedStopIndex == -1) {
                println("routecheck: ERROR - Could not find stop indices. nextStopIndex: $nextStopIndex, requestedStopIndex: $requestedStopIndex")
                return@withContext emptyList()
            }
            
            val nextStop = sortedStops[nextStopIndex]
            
            // Distance is measured in both directions, and the two values feed separate thresholds
            // below.
            val busToRequestedDistance = calculateDistance(busLocation, requestedStop.coordinate)
            val requestedToBusDistance = calculateDistance(requestedStop.coordinate, busLocation)
            println("routecheck: Bus to requested stop distance: ${busToRequestedDistance}m")
            println("routecheck: Requested stop to bus distance: ${requestedToBusDistance}m")
            println("routecheck: Next stop index: $nextStopIndex, Requested stop index: $requestedStopIndex")
            
            // Example: at 40 m both checks hold and the journey is just bus to stop, one leg; at
            // 100 m the 50 m check fails and the full stop-by-stop route is used.
            val isBusWithin150m = busToRequestedDistance < 150.0
            val isRequestedWithin50m = requestedToBusDistance < 50.0
            
            println("routecheck: Is within 150m: $isBusWithin150m, Is requested stop within 50m: $isRequestedWithin50m")
            
            val journeyStops = mutableListOf<LatLng>()
            
            journeyStops.add(busLocation)
            
            if (isBusWithin150m && isRequestedWithin50m) {
                println("routecheck: Using direct route - proximity conditions met (within 150m + 50m)")
                
                journeyStops.add(requestedStop.coordinate)
                
            } else {
                println("routecheck: Using full route through intermediate stops")
                
                // The next stop is the requested one, so the journey has two points and a single
                // leg.
                if (nextStopIndex == requestedStopIndex) {
                    println("routecheck: Direct route - next stop is the same as requested stop")
                    journeyStops.add(requestedStop.coordinate)
                } else if (requestedStopIndex > nextStopIndex) {
                    println("routecheck: Forward journey from stop ${nextStopIndex + 1} to stop ${requestedStopIndex + 1}")
                    
                    // Forward case, next before requested: with next=1 and requested=3, points are
                    // bus, s1, s2, s3, giving three legs.
                    for (i in nextStopIndex..requestedStopIndex) {
                        if (i >= 0 && i < sortedStops.size) {
                            journeyStops.add(sortedStops[i].coordinate)
                            println("routecheck: Added stop ${i + 1}: ${sortedStops[i].name}")
                        }
                    }
                } else {
                    // The route is a loop: run to the last stop, then wrap around from the first one
                    println("routecheck: Loop-crossing journey from stop ${nextStopIndex + 1} to stop ${requestedStopIndex + 1}")
                    
                    // With 5 stops, next=3 and requested=1, points are bus, s3, s4, s0, s1, giving
                    // four legs.
                    for (i in nextStopIndex until sortedStops.size) {
                        if (i >= 0 && i < sortedStops.size) {
                            journeyStops.add(sortedStops[i].coordinate)
                            println("routecheck: Added stop ${i + 1}: ${sortedStops[i].name}")
                        }
                    }
                    
                    for (i in 0..requestedStopIndex) {
                        if (i >= 0 && i < sortedStops.size) {
                            journeyStops.add(sortedStops[i].coordinate)
                            println("routecheck: Added stop ${i + 1}: ${sortedStops[i].name}")
                        }
                    }
                }
            }
            
            println("routecheck: Journey stops count: ${journeyStops.size}")
            journeyStops.forEachIndexed { index, stop -> 
                println("routecheck: Journey stop $index: ${stop.latitude}, ${stop.longitude}")
            }
            
            val routes = mutableListOf<RouteResult>()
            // N points give N-1 legs, each resolved in order through calculateRoute and its cache.
            for (i in 0 until journeyStops.size - 1) {
                val from = journeyStops[i]
                val to = journeyStops[i + 1]
                println("routecheck: Calculating route segment ${i + 1}: from (${from.latitude}, ${from.longitude}) to (${to.latitude}, ${to.longitude})")
                
                val segment = calculateRoute(from, to)
                if (segment != null) {
                    routes.add(segment)
                    println("routecheck: Route segment ${i + 1}: distance=${segment.distance.toInt()}m, duration=${segment.duration}s")
                } else {
                    // Leaving early also means nothing is stored in journeyCache, so the next call
                    // tries again.
                    println("routecheck: Route segment ${i + 1} failed - returning empty list to avoid showing partial estimates")
                    return@withContext emptyList()
                }
            }
            
            println("routecheck: Total route segments calculated: ${routes.size}")
            // These totals are only logged; callers get the separate legs and have to sum them
            // themselves.
            val totalDistance = routes.sumOf { it.distance }
            val totalDuration = routes.sumOf { it.duration }
            println("routecheck: Total journey: distance=${totalDistance.toInt()}m, duration=${totalDuration}s (${totalDuration/60}min)")
            
            // Stored whether or not this call passed the throttle, and reused until
            // shouldUpdateRoute next clears the cache.
            journeyCache[requestedStop.numericId] = routes
            
            routes
        } catch (e: Exception) {
            println("Error calculating journey route: ${e.message}")
            emptyList()
        }
    }
    
    /**
     * Sends one DRIVING request with no waypoints, takes the first route returned and converts it
     * to a RouteResult; any exception becomes null after logging.
     */
    private suspend fun calculateRealRoute(from: LatLng, to: LatLng): RouteResult? = withContext(Dispatchers.IO) {
        try {
            println("routecheck: Calling Google Maps Directions API from (${from.latitude}, ${from.longitude}) to (${to.latitude}, ${to.longitude})")
            
            val result = DirectionsApi.newRequest(geoApiContext)
                .origin(com.google.maps.model.LatLng(from.latitude, from.longitude))
                .destination(com.google.maps.model.LatLng(to.latitude, to.longitude))
                .mode(TravelMode.DRIVING)
                .await()
            
            println("routecheck: Google Maps Directions API returned ${result.routes.size} routes")
            
            // An empty routes array, for example when no road route exists, gives null, which
            // callers treat as a failed leg.
            val route = result.routes.firstOrNull()
            if (route != null) {
                val polyline = decodePolyline(route.overviewPolyline.encodedPath)
                
                // Adds up every leg of the route; the distance comes in whole meters and is
                // converted to Double for RouteResult.
                val totalDistance = route.legs.sumOf { it.distance.inMeters }.toDouble()
                val totalDuration = route.legs.sumOf { it.duration.inSeconds }
                
                println("routecheck: Google Maps route - Distance: ${totalDistance.toInt()}m, Duration: ${totalDuration}s (${totalDuration/60}min)")
                
                RouteResult(
                    path = polyline,
                    distance = totalDistance,
                    duration = totalDuration,
                    polyline = route.overviewPolyline.encodedPath
                )
            } else {
                println("routecheck: Google Maps Directions API returned no routes")
                null
            }
        } catch (e: Exception) {
            println("routecheck: ERROR - Google Maps Directions API failed: ${e.message}")
            println("routecheck: ERROR - Exception type: ${e.javaClass.simpleName}")
            e.printStackTrace()
            null
        }
    }
    
    // Decodes a Google encoded polyline string into a list of coordinates
    private fun decodePolyline(encoded: String): List<LatLng> {
        // Each point is stored as a running sum of deltas in units of 1e-5 degrees, so lat and lng
        // carry over from one point to the next.
        val poly = mutableListOf<LatLng>()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0

        // Every pass reads one latitude delta and one longitude delta, so each pass adds exactly
        // one point.
        while (index < len) {
            var b: Int
            var shift = 0
            var result = 0
            do {
                // Each character, minus 63, carries 5 data bits, lowest group first; a value of
                // 0x20 or more means another character follows.
                b = encoded[index++].code - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            // Sign decoding: an odd value is negative, so 3 gives (1).inv() = -2, while 4 gives 2.
            val dlat = if ((result and 1) != 0) (result shr 1).inv() else result shr 1
            lat += dlat

            shift = 0
            result = 0
            do {
                b = encoded[index++].code - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            val dlng = if ((result and 1) != 0) (result shr 1).inv() else result shr 1
            lng += dlng

            // Dividing by 1E5 turns the accumulated integers into degrees, for example 3850000
            // becomes 38.5.
            val p = LatLng(lat / 1E5, lng / 1E5)
            poly.add(p)
        }

        return poly
    }
    
    
    // Throttles recalculation by elapsed time and by distance the bus has moved
    private fun shouldUpdateRoute(busLocation: LatLng): Boolean {
        // Returns true only when both the minimum interval has passed and the bus has moved at
        // least the minimum distance since the last accepted update.
        val currentTime = System.currentTimeMillis()
        
        // Starts at 0, so the first call always gets past the time check.
        if (currentTime - lastUpdateTime < minimumUpdateInterval) {
            return false
        }
        
        // Returning inside let leaves shouldUpdateRoute itself, so a small move keeps the old
        // position and time and the cached journeys.
        lastBusLocation?.let { lastLocation ->
            val distance = calculateDistance(lastLocation, busLocation)
            if (distance < minimumDistanceThreshold) {
                return false
            }
        }
        
        // Recorded only on acceptance, so later time and distance checks measure from the last
        // accepted update, not from the last call.
        lastBusLocation = busLocation
        lastUpdateTime = currentTime
        // Journeys cached for any stop came from an older position, so none may be reused
        journeyCache.clear()
        
        return true
    }
    
    /**
     * Removes every stored leg and journey but leaves lastBusLocation and lastUpdateTime as they
     * are, so throttling continues.
     */
    fun clearCache() {
        routeCache.clear()
        journeyCache.clear()
    }
    
    /**
     * Gives the straight-line distance in meters from Location.distanceBetween, not the road
     * distance.
     */
    private fun calculateDistance(from: LatLng, to: LatLng): Double {
        val results = FloatArray(1)
        Location.distanceBetween(
            from.latitude, from.longitude,
            to.latitude, to.longitude,
            results
        )
        // distanceBetween writes the distance into the first array element as a Float, which is
        // widened here to Double.
        return results[0].toDouble()
    }
    
    companion object {
        /** Manifest meta-data naming the Directions server's base URL */
        const val DIRECTIONS_BASE_URL = "com.example.tokaishuttle_student_android.DIRECTIONS_BASE_URL"
    }
}
