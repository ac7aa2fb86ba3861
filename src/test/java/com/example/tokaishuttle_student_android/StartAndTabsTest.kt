/*
 * Checks the app's start and its two-tab bar under Robolectric. The splash screen runs on the main
 * looper's clock, which is advanced in fixed steps. MainActivity is then built from the intent the
 * splash started. The tab test clicks each button, idles the looper so navigation can finish, and
 * then compares the nav controller's current destination and each button's text color with the
 * blue and gray resources.
 */
package com.example.tokaishuttle_student_android

import android.os.Looper
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import com.google.firebase.FirebaseApp
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class StartAndTabsTest : RobolectricTestBase() {

    @Test
    fun splashOpensTheShuttleTabAfterTwoSecondsWithFirebaseReady() {
        assertTrue(FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isNotEmpty())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advancing 1900 ms and then 100 ms brackets the two-second delay. Just before it, nothing
        // has been started and the splash is not finishing; right after it, both are true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        // MainActivity is started with the intent the splash produced, so this check covers the
        // splash's real hand-off and not a fresh launch.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(R.id.navigation_shuttle, main.findNavController(R.id.nav_host_fragment_activity_main).currentDestination?.id)
    }

    @Test
    fun tabButtonsNavigateAndTintTheCurrentOneBlue() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findNavController(R.id.nav_host_fragment_activity_main)
        val shuttle = main.findViewById<Button>(R.id.nav_shuttle_button)
        val account = main.findViewById<Button>(R.id.nav_account_button)
        val blue = ContextCompat.getColor(main, R.color.primary_blue)
        val gray = ContextCompat.getColor(main, R.color.medium_gray)
        assertEquals(blue, shuttle.currentTextColor)
        assertEquals(gray, account.currentTextColor)

        account.performClick()
        // Idling runs whatever the click posted to the main looper before the destination and the
        // colors are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.navigation_account, nav.currentDestination?.id)
        assertEquals(gray, shuttle.currentTextColor)
        assertEquals(blue, account.currentTextColor)

        shuttle.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.navigation_shuttle, nav.currentDestination?.id)
        assertEquals(blue, shuttle.currentTextColor)
    }
}
