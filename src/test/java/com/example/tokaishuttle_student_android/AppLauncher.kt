package com.example.tokaishuttle_student_android

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.time.Duration
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The app's start, with Robolectric as its host (README: "Start the app"): taps the launcher icon,
 * lets the splash's 2 s pass, starts the screen the splash asks for, lets the status banner's 2 s of
 * loading pass, and prints what the screen shows. Not a test: Surefire runs it only when named.
 */
class AppLauncher : RobolectricTestBase() {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash starts MainActivity only after its 2 s delay. Before that,
        // nextStartedActivity is null and MainActivity could not be built from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // MainActivity is built from the exact intent the splash started, as the launcher path
        // would.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val selected = ContextCompat.getColor(main, R.color.primary_blue)
        val screen = StringBuilder("\n==== ${main.getString(R.string.app_name)} ====\n")
        screen.append("Status banner: ${main.findViewById<TextView>(R.id.status_text).text}\n")
        for (id in listOf(R.id.nav_shuttle_button, R.id.nav_account_button)) {
            val tab = main.findViewById<Button>(id)
            // A tab counts as selected only when its text colour equals primary_blue. Any other
            // colour prints no mark.
            screen.append("Tab [${tab.text}]${if (tab.currentTextColor == selected) " (selected)" else ""}\n")
        }
        println(screen)
    }
}
