/*
 * Tests the session records that SessionTrackingService keeps in driver_status, one document per
 * session holding its own id, isActive and lastUpdatedTime. The first test goes through
 * MainActivity's shuttle screen and its lifecycle. The second calls the service directly with a
 * MainScope and backdates a record to check that an idle session is replaced.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import com.example.tokaishuttle_student_android.MainActivity
import com.example.tokaishuttle_student_android.RobolectricTestBase
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import java.util.Date
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class SessionTrackingTest : RobolectricTestBase() {
    /**
     * idle() lets the query's success listener run before returning; if the query fails, the list
     * stays empty.
     */
    private fun sessions(): List<DocumentSnapshot> {
        var found = emptyList<DocumentSnapshot>()
        db.collection("driver_status").get().addOnSuccessListener { found = it.documents }
        idle()
        return found
    }

    @Test
    fun theShuttleScreenKeepsOneSessionThatGoesInactiveInTheBackgroundAndResumes() {
        // With a stop requested and a stop's sheet open, the phone still keeps one session
        rideOf(2, signedIn()).set(mapOf("isRequested" to true))
        addThreeStops()
        driverMode("active")
        busAt(21.3390, -158.0810)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        advance(2000)
        val fragment = currentFragment(controller.get()) as ShuttleFragment
        assertTrue(fragment.childFragmentManager.fragments.any { it is RequestedStopFragment })
        val map = googleMap(fragment)
        map.clickMarker(map.markers.first { it.title == "Mall" })
        idle()
        assertNotNull(fragment.childFragmentManager.findFragmentByTag("BusStopDetail"))
        // single() fails if the requested stop or the open sheet created a second session.
        val session = sessions().single()
        assertEquals(true, session.getBoolean("isActive"))
        assertEquals(session.id, session.getString("id"))

        // lastUpdatedTime is compared with a strict >, so a little real time passes before the
        // minute of scheduler time.
        Thread.sleep(5)
        advance(60_000)
        assertTrue(sessions().single().getTimestamp("lastUpdatedTime")!! > session.getTimestamp("lastUpdatedTime")!!)

        // Going to the background keeps the document and sets isActive to false; resuming below
        // reuses its id.
        controller.pause().stop()
        idle()
        assertEquals(false, sessions().single().getBoolean("isActive"))

        controller.start().resume()
        idle()
        val resumed = sessions().single()
        assertEquals(session.id, resumed.id)
        assertEquals(true, resumed.getBoolean("isActive"))
    }

    @Test
    fun aSessionIdleForMoreThanTenMinutesIsNotContinued() {
        val scope = MainScope()
        val service = SessionTrackingService(RuntimeEnvironment.getApplication())
        service.startNewSession(scope)
        idle()
        val first = service.currentSessionId!!
        service.handleAppEnteredBackground(scope)
        idle()
        // Eleven minutes back is past the ten-minute limit, so becoming active starts a new
        // session instead of continuing this one.
        db.collection("driver_status").document(first)
            .update("lastUpdatedTime", Timestamp(Date(System.currentTimeMillis() - 11 * 60_000L)))

        service.handleAppBecameActive(scope)
        idle()
        assertNotEquals(first, service.currentSessionId)
        // The map equality means exactly two documents: the old one inactive and the new one
        // active.
        assertEquals(mapOf(first to false, service.currentSessionId to true), sessions().associate { it.id to it.getBoolean("isActive") })
        scope.cancel()
    }
}
