package com.example.tokaishuttle_student_android

import com.example.tokaishuttle_student_android.ui.shuttle.RouteService
import com.google.firebase.FirebaseApp
import com.google.maps.DirectionsServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Points RouteService at the local Directions stand-in through its manifest setting, and clears
 * FirebaseApp's static instances after each test (Robolectric does not reset them), so that every test
 * starts with a fresh app and with it fresh Firestore and Auth stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
abstract class RobolectricTestBase {
    @Before
    fun useLocalDirectionsServer() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString(RouteService.DIRECTIONS_BASE_URL, directions.baseUrl())
    }

    @After
    fun resetFirebase() = FirebaseApp.clearInstancesForTest()

    companion object {
        val directions: DirectionsServer by lazy { DirectionsServer.start() }
    }
}
