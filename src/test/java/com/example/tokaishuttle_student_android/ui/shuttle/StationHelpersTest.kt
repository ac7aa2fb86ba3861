/*
 * Tests the location helpers of the shuttle screen: ShuttleViewModel's user position and selected
 * stop as the bus moves, LocationBasedStationService's nearest-station choice,
 * StationTimerService's hour-long stay check, and DynamicLocationUpdateService's update interval.
 * The distances below count a thousandth of a degree of latitude as about 111 m.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.example.tokaishuttle_student_android.RobolectricTestBase
import com.example.tokaishuttle_student_android.ui.shuttle.model.BusStop
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class StationHelpersTest : RobolectricTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The timer and update loops share this scope, and it is cancelled after each test so no loop
     * outlives its test.
     */
    private val scope = MainScope()
    private val campus = BusStop("stop1", 1, "Campus", LatLng(21.3400, -158.0800))
    private val gate = BusStop("stop2", 2, "Gate", LatLng(21.3430, -158.0800))

    @After
    fun stopLoops() = scope.cancel()

    @Test
    fun theViewModelFeedsTheUsersPositionAndFollowsTheBusToANearerStation() {
        // Robolectric's shadows grant fine location and feed one GPS fix, which must reach
        // userLocation.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 21.3391
            longitude = -158.0822
            time = System.currentTimeMillis()
        })
        addThreeStops()
        busAt(21.3395, -158.0805)
        val viewModel = ShuttleViewModel(app)
        idle()
        assertEquals(LatLng(21.3391, -158.0822), viewModel.userLocation.value)

        viewModel.selectBusStop(viewModel.busStops.value!!.first { it.name == "Campus" })
        Thread.sleep(600)
        busAt(21.3352, -158.0712)
        idle()
        // The selection follows the bus to Market even though Campus was chosen by hand.
        assertEquals("Market", viewModel.selectedBusStop.value?.name)
    }

    @Test
    fun autoSelectionWantsAStationFiftyMetresCloserAndRespectsARecentManualChoice() {
        val service = LocationBasedStationService(app)
        val stops = listOf(campus, gate)
        // Campus and Gate are about 334 m apart. At 21.3415 both are about 167 m away, so nothing
        // changes.
        assertNull(service.findNearestStationSmart(LatLng(21.3415, -158.0800), stops, campus))
        // At 21.3428, Gate is about 22 m away and Campus 311 m, well over 50 m closer.
        assertEquals(gate, service.findNearestStationSmart(LatLng(21.3428, -158.0800), stops, campus))

        service.onManualStationSelection(LatLng(21.3428, -158.0800))
        // After a manual choice at 21.3428, the point 21.3420 gives null even though Gate is 111 m
        // nearer than Campus; that point is only about 89 m from the choice.
        assertNull(service.findNearestStationSmart(LatLng(21.3420, -158.0800), stops, campus))
        // At 21.3440, about 133 m from the manual choice, Gate (111 m) wins over Campus (445 m).
        assertEquals(gate, service.findNearestStationSmart(LatLng(21.3440, -158.0800), stops, campus))
    }

    @Test
    fun anHourAtAStationAsksAreYouThereAndLeavingResetsTheTimer() {
        val timer = StationTimerService(app)
        var asked = 0
        timer.setOnShowAreYouTherePopup { asked++ }
        timer.updateStationTimer(LatLng(21.3405, -158.0805), listOf(campus, gate), scope)
        assertTrue(timer.isTimerActive())
        // The user is about 76 m from Campus, and the id is Campus's numeric id, not stop1.
        assertEquals(1, timer.getCurrentStationId())

        // The timer reads the wall clock: its start is moved an hour back
        StationTimerService::class.java.getDeclaredField("stationTimerStartTime")
            .apply { isAccessible = true }.set(timer, System.currentTimeMillis() - 3_600_000L)
        advance(1000)
        assertTrue(timer.shouldShowAreYouTherePopup())
        assertTrue(timer.isFirebaseCommunicationPaused())
        assertEquals(1, asked)

        // Over 9 km from both stops, leaving clears the timer, the popup flag and the pause.
        timer.updateStationTimer(LatLng(21.3000, -158.0000), listOf(campus, gate), scope)
        assertFalse(timer.isTimerActive())
        assertFalse(timer.shouldShowAreYouTherePopup())
        assertFalse(timer.isFirebaseCommunicationPaused())
        assertNull(timer.getCurrentStationId())
    }

    @Test
    fun locationUpdatesComeEverySecondNearAStopAndEveryTenFarFromOnes() {
        val service = DynamicLocationUpdateService(app)
        var updates = 0
        service.startLocationUpdates(scope) { updates++ }
        idle()
        // The count is taken after the first idle, so only the tick from the ten-second interval
        // is seen next.
        val started = updates
        advance(10_000)
        assertEquals(started + 1, updates)

        // About 76 m from Campus counts as near, giving a one-second interval.
        service.adjustLocationUpdateFrequency(LatLng(21.3405, -158.0805), listOf(campus), scope)
        idle()
        val near = updates
        advance(3000)
        assertEquals(near + 3, updates)
        assertEquals(1000L, service.getCurrentUpdateInterval())
    }
}
