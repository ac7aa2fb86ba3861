/*
 * Checks the live parts of the Shuttle map. These are the route lines drawn from Directions
 * results, the bus marker's movement to each new currentLocation, and the line from the bus to its
 * current stop across a stop and restart. A last test leaves the tab while routes are still being
 * computed and expects no error. Directions calls run on real threads, so the tests mix looper
 * advances with wall-clock sleeps and waitFor.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import androidx.core.content.ContextCompat
import com.example.tokaishuttle_student_android.MainActivity
import com.example.tokaishuttle_student_android.R
import com.example.tokaishuttle_student_android.RobolectricTestBase
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog

class LiveBusTest : RobolectricTestBase() {
    /**
     * Finds the bus marker by its title; single fails if there is none or more than one.
     */
    private fun GoogleMap.bus() = markers.single { it.title == "Bus Location" }.position

    @Test
    fun busMarkerGlidesToEachNewPositionAndRouteLinesComeFromDirections() {
        addThreeStops()
        driverMode("active")
        busAt(21.3390, -158.0810)
        db.collection("locations").document("currentBusStop").set(mapOf("name" to "Mall", "stopId" to "2"))
        val fragment = openShuttle()
        val map = googleMap(fragment)
        val loopColor = ContextCompat.getColor(fragment.requireContext(), R.color.route_blue)
        val busColor = ContextCompat.getColor(fragment.requireContext(), R.color.dynamic_route_green)
        // Three loop lines for three stops, plus at least one line in the bus color.
        waitFor("route lines") { map.polylines.count { it.color == loopColor } == 3 && map.polylines.any { it.color == busColor } }

        val campus = LatLng(21.3400, -158.0800)
        val mall = LatLng(21.3300, -158.0900)
        val market = LatLng(21.3350, -158.0700)
        // The loop lines join consecutive stops and close back to Campus; they are compared as a
        // set, so their order does not matter.
        assertEquals(
            setOf(listOf(campus, mall), listOf(mall, market), listOf(market, campus)),
            map.polylines.filter { it.color == loopColor }.map { it.points }.toSet()
        )
        // The bus line runs from the bus to Mall, the stop named in currentBusStop.
        assertEquals(listOf(LatLng(21.3390, -158.0810), mall), map.polylines.single { it.color == busColor }.points)
        assertEquals(LatLng(21.3390, -158.0810), map.bus())

        // The view model takes a position at most every 500 ms; the glide runs on the wall clock,
        // one frame per 50 ms of the looper's
        Thread.sleep(500)
        val target = LatLng(21.3300, -158.0850)
        busAt(target.latitude, target.longitude)
        val seen = mutableListOf<LatLng>()
        // Takes up to 200 steps of 50 ms looper time and 10 ms of sleep, and stops once the marker
        // reaches the target. At least one position strictly between the start and the target must
        // be seen, which shows a glide and not a jump.
        repeat(200) {
            if (seen.lastOrNull() != target) {
                advance(50)
                Thread.sleep(10)
                seen += map.bus()
            }
        }
        assertEquals(target, seen.last())
        assertTrue(seen.any { it.latitude < 21.3390 && it.latitude > target.latitude })

        // The shuttle stops and runs again: still one line from the bus to its current stop
        driverMode("inactive")
        idle()
        driverMode("active")
        idle()
        db.collection("locations").document("currentBusStop").set(mapOf("name" to "Market", "stopId" to "3"))
        waitFor("the line to Market") { map.polylines.any { it.color == busColor && it.points.last() == market } }
        // Extra passes give any second bus line drawn after the restart time to appear before the
        // lines are counted.
        repeat(20) { Thread.sleep(10); idle() }
        assertEquals(1, map.polylines.count { it.color == busColor })
    }

    @Test
    fun leavingWhileRoutesAreCalculatedShowsNoError() {
        addThreeStops()
        // The activity is destroyed right after setup, while Directions calls for the three stops
        // may still be running; their results must not open an alert.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        repeat(50) { Thread.sleep(10); idle() }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
