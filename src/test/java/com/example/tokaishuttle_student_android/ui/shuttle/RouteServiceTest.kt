/*
 * Checks RouteService's journeys over three fixed stops, comparing each leg only by where its path
 * starts and ends. The tests cover three things: the order of stops from the bus's current stop to
 * the destination, wrapping past the highest number; journeys cached at an older bus position; and
 * legs that cannot reach the directions endpoint.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import com.example.tokaishuttle_student_android.RobolectricTestBase
import com.example.tokaishuttle_student_android.ui.shuttle.model.BusStop
import com.google.android.gms.maps.model.LatLng
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class RouteServiceTest : RobolectricTestBase() {
    private val campus = BusStop("stop1", 1, "Campus", LatLng(21.3400, -158.0800))
    private val mall = BusStop("stop2", 2, "Mall", LatLng(21.3300, -158.0900))
    private val market = BusStop("stop3", 3, "Market", LatLng(21.3350, -158.0700))
    /**
     * The list is out of numeric order, so the expected leg order below comes from the stops'
     * numbers and not from the list.
     */
    private val stops = listOf(market, campus, mall)
    private val bus = LatLng(21.3390, -158.0810)

    private fun at(stop: BusStop) = CurrentBusStop(stop.name, "${stop.numericId}", 0, false, false, null)

    private fun legs(routes: List<RouteResult>) = routes.map { it.path.first() to it.path.last() }

    @Test
    fun journeysRunThroughTheStopsOnTheWayForwardAndAcrossTheEndOfTheLoop() = runBlocking {
        val service = RouteService(RuntimeEnvironment.getApplication())
        // Campus (1) to Market (3) goes bus to Campus, then Mall (2) on the way, then Market.
        assertEquals(
            listOf(bus to campus.coordinate, campus.coordinate to mall.coordinate, mall.coordinate to market.coordinate),
            legs(service.calculateJourneyRoute(stops, bus, market, at(campus)))
        )
        // Market (3) to Mall (2) wraps around: after 3 comes Campus (1), then Mall.
        assertEquals(
            listOf(bus to market.coordinate, market.coordinate to campus.coordinate, campus.coordinate to mall.coordinate),
            legs(service.calculateJourneyRoute(stops, bus, mall, at(market)))
        )
    }

    @Test
    fun noStopGetsAJourneyCachedAtAnOlderBusPosition() = runBlocking {
        val service = RouteService(RuntimeEnvironment.getApplication())
        service.calculateJourneyRoute(stops, bus, market, at(campus))
        // Five seconds and over 100 m on, a journey to Mall takes the new position; Market follows it
        Thread.sleep(5_100)
        val later = LatLng(21.3350, -158.0750)
        service.calculateJourneyRoute(stops, later, mall, at(market))
        // The first call built a journey to Market from bus. Asked again from later, about 0.77 km
        // away, the journey must start at later.
        assertEquals(later, service.calculateJourneyRoute(stops, later, market, at(market)).first().path.first())
    }

    @Test
    fun aFailedLegGivesNoEstimate() = runBlocking {
        // Port 0 gets a free port, and closing the socket at once leaves nothing listening there,
        // so every leg's request fails to connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString(RouteService.DIRECTIONS_BASE_URL, "http://localhost:$closedPort")
        assertEquals(emptyList<RouteResult>(), RouteService(app).calculateJourneyRoute(stops, bus, market, at(campus)))
    }
}
