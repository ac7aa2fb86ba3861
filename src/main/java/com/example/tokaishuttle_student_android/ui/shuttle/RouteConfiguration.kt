package com.example.tokaishuttle_student_android.ui.shuttle

/**
 * Configuration constants for route calculations and map display
 */
object RouteConfiguration {

    // Map Display Configuration
    const val DEFAULT_ZOOM_LEVEL = 13.0f
    /**
     * For example, a region spanning 0.5 degrees gains 0.005 degrees of padding.
     */
    const val REGION_PADDING_FACTOR = 0.01 // 1% extra space around regions

    // Route Update Configuration
    const val ROUTE_UPDATE_INTERVAL_MS = 5000L // 5 seconds
    const val MINIMUM_DISTANCE_THRESHOLD_METERS = 100.0

    // Speed Limits for ETA Calculation (in MPH)
    const val CAMPUS_SPEED_MPH = 20.0
    const val CITY_SPEED_MPH = 30.0
    const val HIGHWAY_SPEED_MPH = 45.0

    // Distance Thresholds for Speed Calculation (in meters)
    const val CAMPUS_DISTANCE_THRESHOLD = 500.0
    /**
     * Distances above this fall into the highway speed band.
     */
    const val CITY_DISTANCE_THRESHOLD = 2000.0

    // Conversion Factors
    const val METERS_TO_MILES = 0.000621371
    /**
     * Multiplies MPH into meters per second, e.g. 20 MPH is about 8.94 m/s.
     */
    const val MPH_TO_MPS = 0.44704

    // Route Accuracy Configuration
    const val MINIMUM_DISTANCE_THRESHOLD_FRAGMENT_METERS = 50.0

    // Location Update Configuration
    const val MINIMUM_UPDATE_INTERVAL_MS = 5000L // 5 seconds
}
