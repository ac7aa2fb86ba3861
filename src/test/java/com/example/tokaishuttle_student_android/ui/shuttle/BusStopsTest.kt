/*
 * Tests how documents in bus_stops reach the Shuttle tab: as carousel cards, map markers and
 * camera bounds, the detail bottom sheet, the recenter button and BusStop's parcel form. Most
 * tests seed Firestore through the base helpers and open the tab after its 2 s of loading. One
 * test builds ShuttleViewModel directly to check how stop documents are parsed, filtered and
 * ordered.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import android.content.Intent
import android.os.Parcel
import android.view.View
import android.widget.TextView
import com.example.tokaishuttle_student_android.R
import com.example.tokaishuttle_student_android.RobolectricTestBase
import com.example.tokaishuttle_student_android.ui.shuttle.adapter.BusStopCarouselAdapter
import com.example.tokaishuttle_student_android.ui.shuttle.model.BusStop
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class BusStopsTest : RobolectricTestBase() {
    /**
     * True only when the camera has bounds and every stop's coordinate lies inside them, ends
     * included; for the three stops, latitudes 21.33 to 21.34 must fall between the southwest and
     * northeast latitudes.
     */
    private fun GoogleMap.boundsHoldAllStops(stops: List<BusStop>): Boolean {
        val bounds = camera.bounds ?: return false
        return stops.all {
            it.coordinate.latitude in bounds.southwest.latitude..bounds.northeast.latitude &&
                it.coordinate.longitude in bounds.southwest.longitude..bounds.northeast.longitude
        }
    }

    @Test
    fun stopsBecomeCardsInIdOrderAndMarkersThatTheCameraFits() {
        val fragment = runningShuttle()
        val map = googleMap(fragment)
        val adapter = carousel(fragment).adapter as BusStopCarouselAdapter
        assertEquals(listOf("Campus", "Mall", "Market"), adapter.currentList.map { it.name })
        // Only markers tagged with a BusStop are compared, so other markers on the map do not
        // count.
        assertEquals(listOf("Campus", "Mall", "Market"), map.markers.filter { it.tag is BusStop }.map { it.title })
        assertTrue(map.boundsHoldAllStops(adapter.currentList))
    }

    @Test
    fun noStopsShowsTheErrorDialog() {
        // The driver is active but bus_stops is empty, which the tab reports in an alert.
        driverMode("active")
        openShuttle()
        assertEquals(
            "No bus stops available. Please check Firebase configuration.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        )
    }

    @Test
    fun stopsReadGeoPointsOrLatLngMapsSortByNumericIdAndDropOthers() {
        val viewModel = ShuttleViewModel(RuntimeEnvironment.getApplication())
        addStop(10, "Library", 21.30, -158.00)
        // Document b stores its location as a map with lat as a string and is still read; c has no
        // location and is dropped. Sorting uses the numeric id, so 9 comes before 10 even though
        // "10" sorts first as text.
        db.collection("bus_stops").document("b").set(mapOf("id" to "9", "name" to "Gym", "location" to mapOf("lat" to "21.31", "lng" to -158.01)))
        db.collection("bus_stops").document("c").set(mapOf("id" to "2", "name" to "Nowhere"))
        idle()
        val stops = viewModel.busStops.value!!
        assertEquals(listOf("Gym", "Library"), stops.map { it.name })
        assertEquals(LatLng(21.31, -158.01), stops[0].coordinate)
        // numericId holds the id field parsed as a number.
        assertEquals(10, stops[1].numericId)
    }

    @Test
    fun tappingACardOrAMarkerOpensTheStopDetails() {
        addStop(
            1, "Campus", 21.3400, -158.0800,
            mapOf("hours" to "7 AM - 9 PM", "description" to "Main gate", "address" to "91-971 Farrington Hwy", "links" to listOf("https://www.htic.edu"))
        )
        driverMode("active")
        busAt(21.3390, -158.0810)
        val fragment = openShuttle()
        // Position 0 is the only card, Campus; clicking it adds the detail sheet under the tag
        // BusStopDetail.
        carousel(fragment).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val sheet = fragment.childFragmentManager.findFragmentByTag("BusStopDetail") as BusStopDetailBottomSheet
        val view = sheet.requireView()
        assertEquals("Campus", view.findViewById<TextView>(R.id.bus_stop_name_header).text.toString())
        assertEquals("7 AM - 9 PM", view.findViewById<TextView>(R.id.bus_stop_hours).text.toString())
        assertEquals("Main gate", view.findViewById<TextView>(R.id.bus_stop_description).text.toString())
        assertEquals("91-971 Farrington Hwy", view.findViewById<TextView>(R.id.bus_stop_address).text.toString())
        val link = view.findViewById<TextView>(R.id.link_text)
        // The link row shows a title for the URL, not the URL itself.
        assertEquals("Hawaii Tokai International College", link.text.toString())
        (link.parent as View).performClick()
        val browser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.htic.edu", browser.dataString)

        view.findViewById<View>(R.id.close_button).performClick()
        idle()
        val map = googleMap(fragment)
        // clickMarker returns true when the marker click is handled, and the sheet is added again
        // after the close above.
        assertTrue(map.clickMarker(map.markers.first { it.title == "Campus" }))
        idle()
        assertNotNull(fragment.childFragmentManager.findFragmentByTag("BusStopDetail"))
    }

    @Test
    fun recenterFitsTheMapToAllStopsAgain() {
        val fragment = runningShuttle()
        val map = googleMap(fragment)
        carousel(fragment).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        // Clicking the second card moves the camera to zoom 15.
        assertEquals(15f, map.camera.zoom)

        val recenter = fragment.requireView().findViewById<View>(R.id.default_view_button)
        recenter.performClick()
        assertTrue(map.boundsHoldAllStops((carousel(fragment).adapter as BusStopCarouselAdapter).currentList))
        // Recentering refits the bounds to all stops and hides the recenter button.
        assertEquals(View.GONE, recenter.visibility)
    }

    @Test
    fun busStopSurvivesAParcelRoundTrip() {
        val stop = BusStop("stop1", 1, "Campus", LatLng(21.34, -158.08), "Addr", null, "7-9", listOf("https://a.b"), true)
        val parcel = Parcel.obtain()
        stop.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // All fields, including the null one and the list, come back equal after writing and then
        // reading from position 0.
        assertEquals(stop, BusStop.CREATOR.createFromParcel(parcel))
    }
}
