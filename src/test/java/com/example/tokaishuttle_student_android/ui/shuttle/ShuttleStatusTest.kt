/*
 * Tests the shuttle status in two places: on screen, through the banner's text and colour and
 * which containers show, and as ShuttleViewModel.shuttleStatus. Each status is driven by the
 * driver mode and bus location written through the base class's helpers, and is read back after
 * idle() or advance().
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.example.tokaishuttle_student_android.R
import com.example.tokaishuttle_student_android.RobolectricTestBase
import com.example.tokaishuttle_student_android.ui.shuttle.model.ShuttleStatus
import com.google.firebase.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class ShuttleStatusTest : RobolectricTestBase() {
    private fun banner(fragment: Fragment) = fragment.requireView().findViewById<TextView>(R.id.status_text)

    /**
     * The banner's background must be a ColorDrawable, or the cast throws.
     */
    private fun bannerColor(fragment: Fragment) =
        (fragment.requireView().findViewById<View>(R.id.status_banner).background as ColorDrawable).color

    private fun visibility(fragment: Fragment, id: Int) = fragment.requireView().findViewById<View>(id).visibility

    @Test
    fun bannerLoadsForTwoSecondsThenShowsTheRunningShuttle() {
        addThreeStops()
        driverMode("active")
        busAt(21.3390, -158.0810)
        val fragment = currentFragment(launchMain())
        // Until two seconds pass, the banner shows Loading..., even though the driver is active
        // and the bus position is fresh.
        assertEquals("Loading...", banner(fragment).text.toString())

        advance(2000)
        assertEquals("Active", banner(fragment).text.toString())
        assertEquals(ContextCompat.getColor(fragment.requireContext(), R.color.active_green), bannerColor(fragment))
        // Once the shuttle is active, the map and carousel show and the inactive panel is gone.
        assertEquals(View.VISIBLE, visibility(fragment, R.id.map_container))
        assertEquals(View.VISIBLE, visibility(fragment, R.id.carousel_container))
        assertEquals(View.GONE, visibility(fragment, R.id.inactive_container))
    }

    @Test
    fun notActiveShowsWhenServiceResumes() {
        // Three hours ahead, shown in the locale's h:mm a form, e.g. 4:05 PM.
        val resume = Timestamp(Date(System.currentTimeMillis() + 3 * 3600_000L))
        driverMode("inactive", resume)
        val fragment = openShuttle()

        assertEquals("Not Active", banner(fragment).text.toString())
        assertEquals(ContextCompat.getColor(fragment.requireContext(), R.color.inactive_red), bannerColor(fragment))
        // When not active, the map is hidden and the resume time shows in its place.
        assertEquals(View.GONE, visibility(fragment, R.id.map_container))
        assertEquals(View.VISIBLE, visibility(fragment, R.id.scheduled_time_container))
        assertEquals(
            SimpleDateFormat("h:mm a", Locale.getDefault()).format(resume.toDate()),
            fragment.requireView().findViewById<TextView>(R.id.scheduled_time_text).text.toString()
        )
    }

    @Test
    fun statusFollowsDriverModeAndLocationAge() {
        val viewModel = ShuttleViewModel(RuntimeEnvironment.getApplication())
        driverMode("active")
        // A position twenty minutes old makes the status Inactive even while the driver mode is
        // active.
        busAt(21.3390, -158.0810, Timestamp(Date(System.currentTimeMillis() - 20 * 60_000L)))
        idle()
        assertEquals(ShuttleStatus.Inactive(null), viewModel.shuttleStatus.value)

        busAt(21.3390, -158.0810)
        idle()
        assertEquals(ShuttleStatus.Active, viewModel.shuttleStatus.value)

        // The mode maintenance gives Loading, neither Active nor Inactive.
        driverMode("maintenance")
        idle()
        assertEquals(ShuttleStatus.Loading, viewModel.shuttleStatus.value)

        // With the driverStatus document gone, the status is Inactive(null), the same as for a
        // stale position.
        db.collection("locations").document("driverStatus").delete()
        idle()
        assertEquals(ShuttleStatus.Inactive(null), viewModel.shuttleStatus.value)
    }
}
