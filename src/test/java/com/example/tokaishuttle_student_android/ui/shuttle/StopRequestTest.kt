/*
 * Tests requesting a stop from start to finish. The stop sheet's button writes the user's ride
 * documents, and a confirmation overlay leads to the requested-stop view, whose info bar opens by
 * tap or drag. Cancelling, or losing the request on the server, returns to the main view. Some
 * tests go through ShuttleFragment's views and map; others call ShuttleViewModel directly to check
 * the one-request limit and the cleared-request alert.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.tokaishuttle_student_android.MainActivity
import com.example.tokaishuttle_student_android.R
import com.example.tokaishuttle_student_android.RobolectricTestBase
import com.example.tokaishuttle_student_android.ui.shuttle.adapter.BusStopCarouselAdapter
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class StopRequestTest : RobolectricTestBase() {
    /**
     * Taps the card at position and returns the BusStopDetail sheet's view; the !! fails if that
     * card is not laid out.
     */
    private fun openSheet(fragment: ShuttleFragment, position: Int): View {
        carousel(fragment).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        return (fragment.childFragmentManager.findFragmentByTag("BusStopDetail") as BusStopDetailBottomSheet).requireView()
    }

    /**
     * single() fails unless exactly one RequestedStopFragment is attached.
     */
    private fun requestedView(fragment: ShuttleFragment) =
        fragment.childFragmentManager.fragments.filterIsInstance<RequestedStopFragment>().single()

    private fun visibility(root: View, id: Int) = root.findViewById<View>(id).visibility

    private fun touch(view: View, vararg ys: Float) {
        // DOWN at the first height, MOVE through the middle ones, UP at the last
        val start = SystemClock.uptimeMillis()
        ys.forEachIndexed { i, y ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; ys.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // Events are 50 ms apart at x 10. So touch(bar, 100f, 100f) is a tap, and touch(bar,
            // 100f, 160f, 160f) is a 60 px drag downward.
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 50L, action, 10f, y, 0))
        }
    }

    @Test
    fun requestingAStopWritesTheRideAndLeadsThroughTheConfirmationToTheRequestedView() {
        val uid = signedIn()
        val fragment = runningShuttle()
        // Position 1 is the second card, Mall, whose ride is 2.
        val sheet = openSheet(fragment, 1)
        assertEquals("Request Stop", sheet.findViewById<TextView>(R.id.request_stop_button).text.toString())
        var writes = 0
        // This counts snapshots in which the ride exists, so a second write after one tap would
        // count as 2.
        rideOf(2, uid).addSnapshotListener { snapshot, _ -> if (snapshot!!.exists()) writes++ }
        sheet.findViewById<View>(R.id.request_stop_button).performClick()
        idle()

        // One tap, one request
        assertEquals(1, writes)
        // The stop's document under rides is written too, not only the user's ride.
        assertTrue(read(db.collection("rides").document("2")).exists())
        assertEquals(true, read(rideOf(2, uid)).getBoolean("isRequested"))
        assertTrue(read(rideOf(2, uid)).getTimestamp("timestamp") != null)
        // Robolectric plays the confirmation's animation frames through while idling
        val overlay = fragment.requireView().findViewById<View>(R.id.loading_overlay)
        assertEquals("Mall", overlay.findViewById<TextView>(R.id.bus_stop_name).text.toString())
        assertEquals("Request Confirmed", overlay.findViewById<TextView>(R.id.loading_title).text.toString())
        assertEquals(R.drawable.ic_checkmark, shadowOf(overlay.findViewById<ImageView>(R.id.bus_icon).drawable).createdFromResId)
        // Once the frames have run, the overlay keeps the confirmation's texts and checkmark but
        // is hidden.
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(View.VISIBLE, visibility(fragment.requireView(), R.id.requested_stop_container))
        assertEquals("En route to Mall", requestedView(fragment).requireView().findViewById<TextView>(R.id.destination_name).text.toString())
        // The requested stop's marker turns orange, and in the carousel only the second card is
        // marked as requested.
        assertEquals(BitmapDescriptorFactory.HUE_ORANGE, googleMap(fragment).markers.single { it.title == "Mall" }.icon.hue)
        assertEquals(listOf(false, true, false), (carousel(fragment).adapter as BusStopCarouselAdapter).currentList.map { it.isRequested })
    }

    @Test
    fun onlyOneStopCanBeRequestedAtATime() {
        val uid = signedIn()
        addThreeStops()
        val viewModel = ShuttleViewModel(RuntimeEnvironment.getApplication())
        idle()
        // A ride already requested for stop 1 must block stop 2: an error shows and no ride 2 is
        // written.
        rideOf(1, uid).set(mapOf("isRequested" to true))
        idle()
        viewModel.requestStop(viewModel.busStops.value!![1])
        idle()
        assertEquals("You can only request one stop at a time", viewModel.errorMessage.value)
        assertFalse(read(rideOf(2, uid)).exists())
    }

    @Test
    fun requestedViewSumsTheLegsThroughTheStopsOnTheWayAndTheInfoBarOpensByTapOrDrag() {
        val uid = signedIn()
        // The bus is at Campus (1) and the request is for Market (3), so the journey passes Mall
        // (2).
        db.collection("locations").document("currentBusStop").set(mapOf("name" to "Campus", "stopId" to "1"))
        rideOf(3, uid).set(mapOf("isRequested" to true))
        val requested = requestedView(runningShuttle())
        val root = requested.requireView()
        val travel = root.findViewById<TextView>(R.id.travel_time_text)
        waitFor("the journey estimate") { travel.text.toString() != "Calculating..." }

        // The same three legs are fetched directly, so the expected texts follow the directions
        // answers; the !! fails if any leg has no route.
        val routes = RouteService(RuntimeEnvironment.getApplication())
        val bus = LatLng(21.3390, -158.0810)
        val legs = runBlocking {
            listOf(bus to LatLng(21.34, -158.08), LatLng(21.34, -158.08) to LatLng(21.33, -158.09), LatLng(21.33, -158.09) to LatLng(21.335, -158.07))
                .map { (from, to) -> routes.calculateRoute(from, to)!! }
        }
        assertEquals("En route to Market", root.findViewById<TextView>(R.id.destination_name).text.toString())
        // The seconds are summed and cut to whole minutes, e.g. 754 s gives "12 min".
        assertEquals("${legs.sumOf { it.duration } / 60} min", travel.text.toString())
        // Metres times 0.000621371 give miles to one decimal, e.g. 4200 m gives "2.6 mi".
        assertEquals(String.format(Locale.getDefault(), "%.1f mi", legs.sumOf { it.distance } * 0.000621371), root.findViewById<TextView>(R.id.distance_text).text.toString())
        assertTrue(root.findViewById<TextView>(R.id.estimated_arrival_time).text.matches(Regex("\\d{1,2}:\\d{2} [AP]M")))
        // Every stop on the way is marked orange, not only the destination, and in that order.
        assertEquals(
            listOf("Campus", "Mall", "Market"),
            googleMap(requested).markers.filter { it.icon.hue == BitmapDescriptorFactory.HUE_ORANGE }.map { it.title }
        )

        val bar = root.findViewById<View>(R.id.info_bar_container)
        // A tap opens the cancel section.
        touch(bar, 100f, 100f)
        assertEquals(View.VISIBLE, visibility(root, R.id.cancel_section))
        // Back to the default look: the estimate without the cancel button
        touch(bar, 100f, 100f)
        assertEquals(View.GONE, visibility(root, R.id.cancel_section))
        assertEquals(View.VISIBLE, visibility(root, R.id.time_info_section))
        // A 60 px drag downward hides the time info and shows the hint; the drag back up restores
        // the default look.
        touch(bar, 100f, 160f, 160f)
        assertEquals(View.GONE, visibility(root, R.id.time_info_section))
        assertEquals(View.VISIBLE, visibility(root, R.id.hint_section))
        touch(bar, 160f, 100f, 100f)
        assertEquals(View.VISIBLE, visibility(root, R.id.time_info_section))
        assertEquals(View.GONE, visibility(root, R.id.cancel_section))
    }

    @Test
    fun cancellingReturnsToTheMainViewWithTheExpiredDialog() {
        val uid = signedIn()
        val fragment = runningShuttle()
        rideOf(2, uid).set(mapOf("isRequested" to true))
        idle()
        // Cancelled within its first second, before its hint changes
        val root = requestedView(fragment).requireView()
        root.findViewById<View>(R.id.info_bar_container).performClick()
        root.findViewById<View>(R.id.cancel_request_button).performClick()
        // The requested view hides on the click itself, before the second of scheduler time in
        // which the ride is updated and the dialog shown.
        assertEquals(View.GONE, visibility(fragment.requireView(), R.id.requested_stop_container))
        advance(1000)

        // getBoolean gives null for a missing field, so this also proves the ride document
        // remains, set to false.
        assertEquals(false, read(rideOf(2, uid)).getBoolean("isRequested"))
        assertEquals(View.GONE, visibility(fragment.requireView(), R.id.requested_stop_container))
        assertEquals(View.VISIBLE, visibility(fragment.requireView(), R.id.carousel_container))
        assertEquals(
            "Your request to HTIC has expired. You can send another request anytime.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        )
    }

    @Test
    fun aRequestGoneFromTheServerClearsItWithTheAlert() {
        val uid = signedIn()
        addThreeStops()
        rideOf(3, uid).set(mapOf("isRequested" to true))
        val viewModel = ShuttleViewModel(RuntimeEnvironment.getApplication())
        idle()
        assertEquals(listOf(3), viewModel.requestedStops.value)
        // Deleting the ride from outside the app empties requestedStops and raises the alert flag.
        rideOf(3, uid).delete()
        idle()
        assertEquals(emptyList<Int>(), viewModel.requestedStops.value)
        assertEquals(true, viewModel.showRequestClearedAlert.value)
    }

    @Test
    fun signedOutTheSheetButtonOpensSignUp() {
        // Without signedIn(), the button offers sign-up, and tapping it opens the account screen
        // on the sign-up form.
        val fragment = runningShuttle()
        val button = openSheet(fragment, 0).findViewById<TextView>(R.id.request_stop_button)
        assertEquals("Sign Up to Request", button.text.toString())
        button.performClick()
        idle()
        val account = currentFragment(fragment.requireActivity() as MainActivity).requireView()
        assertEquals(View.VISIBLE, visibility(account, R.id.signup_form))
        assertEquals(View.GONE, visibility(account, R.id.login_form))
    }
}
