package com.example.tokaishuttle_student_android.ui.shuttle

import com.google.android.gms.maps.model.LatLng

/**
 * Result of route calculation
 */
data class RouteResult(
    val path: List<LatLng>,
    val distance: Double,
    val duration: Long,
    val polyline: String? = null
)
