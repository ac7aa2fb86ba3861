package com.example.tokaishuttle_student_android

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.example.tokaishuttle_student_android.ui.shuttle.RouteService
import com.example.tokaishuttle_student_android.ui.shuttle.ShuttleFragment
import com.example.tokaishuttle_student_android.ui.shuttle.ShuttleViewModel
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.firebase.FirebaseApp
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.GeoPoint
import com.google.maps.DirectionsServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Points RouteService at the local Directions stand-in through its manifest setting, and clears
 * FirebaseApp's static instances after each test (Robolectric does not reset them), so that every test
 * starts with a fresh app and with it fresh Firestore and Auth stand-ins. The helpers write the
 * shuttle's data through the Firestore API, as the driver's app or an administrator would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class RobolectricTestBase {
    /**
     * These are getters, not stored values, so after clearInstancesForTest each test reaches the
     * instance of its fresh app.
     */
    protected val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()
    protected val auth: FirebaseAuth get() = FirebaseAuth.getInstance()

    @Before
    fun useLocalDirectionsServer() {
        val app = RuntimeEnvironment.getApplication()
        // RouteService reads its base URL from the application's meta-data, so the URL is written
        // into the package info before any activity is built.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString(RouteService.DIRECTIONS_BASE_URL, directions.baseUrl())
    }

    /** What no one catches on the main thread (a coroutine's, say) would end the app; here it fails the test. */
    private val crashes = mutableListOf<Throwable>()

    /**
     * This handler is installed on the test thread, which runs the main looper's tasks here,
     * before any activity exists.
     */
    @Before
    fun recordCrashes() = Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }

    @After
    fun resetFirebase() = FirebaseApp.clearInstancesForTest()

    /**
     * Comparing with an empty list makes a failure print every recorded Throwable.
     */
    @After
    fun noCrashes() = assertEquals(emptyList<Throwable>(), crashes)

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * This moves the main looper's clock forward and runs every task due within millis. For
     * example, advance(2000) passes the 2 s of loading.
     */
    protected fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** For work on real threads (Directions calls): the clocks are Robolectric's, so this counts sleeps. */
    protected fun waitFor(what: String, condition: () -> Boolean) {
        // It gives up after at most 1000 rounds of about 10 ms of real sleep, roughly 10 s.
        repeat(1000) {
            // Idling first lets results posted back from the real threads run before the condition
            // is checked.
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * The document id is "stop" plus the number, while the "id" field holds the number as a
     * string. Entries in extra replace these keys on a clash, since the right side of Map plus
     * wins.
     */
    protected fun addStop(id: Int, name: String, lat: Double, lng: Double, extra: Map<String, Any> = emptyMap()) {
        db.collection("bus_stops").document("stop$id")
            .set(mapOf("id" to "$id", "name" to name, "location" to GeoPoint(lat, lng)) + extra)
    }

    /** Three stops around campus, in loop order 1, 2, 3. */
    protected fun addThreeStops() {
        addStop(1, "Campus", 21.3400, -158.0800)
        addStop(2, "Mall", 21.3300, -158.0900)
        addStop(3, "Market", 21.3350, -158.0700)
    }

    protected fun driverMode(mode: String, scheduledTime: Timestamp? = null) {
        // scheduledTime is written only when given, so a null leaves the field out instead of
        // storing null.
        db.collection("locations").document("driverStatus")
            .set(mapOf("mode" to mode) + (scheduledTime?.let { mapOf("scheduledTime" to it) } ?: emptyMap()))
    }

    /**
     * updated_at defaults to the time of the call.
     */
    protected fun busAt(lat: Double, lng: Double, updatedAt: Timestamp = Timestamp.now()) {
        db.collection("locations").document("currentLocation")
            .set(mapOf("location" to GeoPoint(lat, lng), "updated_at" to updatedAt))
    }

    /** A signed-in account with its users document, as sign-up leaves it. */
    protected fun signedIn(email: String = "ana@tokai.edu", password: String = "secret1", active: Boolean = true): String {
        // Creation completes through the main looper. idle() lets it finish before currentUser is
        // read, and !! fails the test if no user resulted.
        auth.createUserWithEmailAndPassword(email, password)
        idle()
        val uid = auth.currentUser!!.uid
        // The id field repeats the document's uid. An empty invitationCode matches what a
        // tokai.edu sign-up stores.
        db.collection("users").document(uid).set(mapOf("email" to email, "name" to "Ana Ito", "invitationCode" to "", "status" to active, "id" to uid))
        idle()
        return uid
    }

    protected fun read(document: DocumentReference): DocumentSnapshot {
        var snapshot: DocumentSnapshot? = null
        // The snapshot arrives through the listener during idle(). A failed read leaves it null,
        // and !! fails the test.
        document.get().addOnSuccessListener { snapshot = it }
        idle()
        return snapshot!!
    }

    /**
     * Rides are grouped per stop: rides/<stopId>/users/<uid>.
     */
    protected fun rideOf(stopId: Int, uid: String): DocumentReference =
        db.collection("rides").document("$stopId").collection("users").document(uid)

    protected fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The shown fragment lives in the NavHostFragment's child manager as its primary navigation
     * fragment, not in the activity's manager.
     */
    protected fun currentFragment(activity: MainActivity): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    /**
     * The provider is keyed on the fragment, so repeated calls for one fragment return one
     * instance.
     */
    protected fun shuttleViewModel(fragment: Fragment): ShuttleViewModel = ViewModelProvider(fragment)[ShuttleViewModel::class.java]

    protected fun carousel(fragment: ShuttleFragment): RecyclerView = fragment.requireView().findViewById(R.id.bus_stop_carousel)

    protected fun googleMap(fragment: Fragment): GoogleMap {
        var map: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment).getMapAsync { map = it }
        idle()
        return map!!
    }

    /** The Shuttle tab, its 2 s of loading passed. */
    protected fun openShuttle(): ShuttleFragment {
        val fragment = currentFragment(launchMain()) as ShuttleFragment
        // The 2000 ms match the status banner's 2 s of loading.
        advance(2000)
        return fragment
    }

    /** The shuttle running near Campus, with the three stops. */
    protected fun runningShuttle(): ShuttleFragment {
        addThreeStops()
        driverMode("active")
        // The bus is 0.001° south and 0.001° west of Campus (21.3400, -158.0800), far closer to it
        // than to the other stops.
        busAt(21.3390, -158.0810)
        return openShuttle()
    }

    companion object {
        /**
         * The server lives in the companion and starts lazily: one server for the whole JVM,
         * started by the first test that reads its URL.
         */
        val directions: DirectionsServer by lazy { DirectionsServer.start() }
    }
}
