/*
 * Turns live Firestore documents into observable state for a shuttle map screen: the stop list,
 * driver status, the bus position with an animated marker, the user's position, and the user's
 * per-stop ride requests. Initialisation starts snapshot listeners on bus_stops,
 * locations/driverStatus and locations/currentLocation. Each stop list that arrives rebuilds one
 * listener per stop on rides/{numericId}/users/{uid}. Bus positions are throttled, eased into
 * interpolatedBusLocation, and passed to the station timer, station selection and update-rate
 * services, while every position timestamp judges the driver status again. Writes happen only
 * through requestStop and cancelRequest, and onCleared removes every listener and stops the
 * services.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.tokaishuttle_student_android.ui.shuttle.model.BusStop
import com.example.tokaishuttle_student_android.ui.shuttle.model.ShuttleStatus
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.GeoPoint
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Keeps the given Context for its whole lifetime; the helper services receive its application
 * context, while the permission check and location client in updateUserLocation use it as given.
 */
class ShuttleViewModel(
    private val context: Context
) : ViewModel() {
    
    private val _shuttleStatus = MutableLiveData<ShuttleStatus>()
    val shuttleStatus: LiveData<ShuttleStatus> = _shuttleStatus
    
    private val _busStops = MutableLiveData<List<BusStop>>()
    val busStops: LiveData<List<BusStop>> = _busStops
    
    /**
     * Last raw bus position that passed the throttle and distance checks; the map marker follows
     * interpolatedBusLocation instead.
     */
    private val _busLocation = MutableLiveData<LatLng?>()
    val busLocation: LiveData<LatLng?> = _busLocation
    
    /**
     * Animated marker position, stepped from the previous interpolated point toward each accepted
     * bus position; it stays null until the first position arrives.
     */
    private val _interpolatedBusLocation = MutableStateFlow<LatLng?>(null)
    val interpolatedBusLocation: StateFlow<LatLng?> = _interpolatedBusLocation.asStateFlow()
    
    private val _userLocation = MutableLiveData<LatLng?>()
    val userLocation: LiveData<LatLng?> = _userLocation
    
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    
    private val _selectedBusStop = MutableLiveData<BusStop?>()
    val selectedBusStop: LiveData<BusStop?> = _selectedBusStop
    
    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage
    
    // Request-related LiveData
    private val _requestedStops = MutableLiveData<List<Int>>()
    /**
     * Numeric ids of stops whose ride document for this user has isRequested true, kept in the
     * order the snapshots added them, with no duplicates.
     */
    val requestedStops: LiveData<List<Int>> = _requestedStops
    
    private val _isSubmittingRequest = MutableLiveData<Boolean>()
    val isSubmittingRequest: LiveData<Boolean> = _isSubmittingRequest
    
    private val _isTransitioningToRequestedView = MutableLiveData<Boolean>()
    val isTransitioningToRequestedView: LiveData<Boolean> = _isTransitioningToRequestedView
    
    private val _requestedBusStop = MutableLiveData<BusStop?>()
    val requestedBusStop: LiveData<BusStop?> = _requestedBusStop
    
    /**
     * Null until the first removal; set to true whenever a stop leaves requestedStops, and reset
     * to false by clearRequestClearedAlert.
     */
    private val _showRequestClearedAlert = MutableLiveData<Boolean?>()
    val showRequestClearedAlert: LiveData<Boolean?> = _showRequestClearedAlert
    
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    private var busStopsListener: ListenerRegistration? = null
    private var driverStatusListener: ListenerRegistration? = null
    private var busLocationListener: ListenerRegistration? = null
    /**
     * One registration per stop; restartRideRequestListeners removes them all before building a
     * new set, so listeners don't pile up as the stop list changes.
     */
    private var rideRequestListeners = mutableListOf<ListenerRegistration>()
    private lateinit var locationBasedStationService: LocationBasedStationService
    private lateinit var dynamicLocationUpdateService: DynamicLocationUpdateService
    private lateinit var stationTimerService: StationTimerService
    private lateinit var sessionTrackingService: SessionTrackingService
    
    
    /**
     * Starts at 0, so the first bus position always passes the 500 ms throttle.
     */
    private var lastBusLocationUpdate = 0L
    private val animationDuration = 1000L // 1 second animation
    private val minimumUpdateInterval = 500L // 500ms minimum between updates
    /**
     * Once one position has been accepted, a new one closer than this is dropped entirely: no
     * marker move, no station timer or frequency update.
     */
    private val minimumDistanceThreshold = 50.0 // 50 meters minimum distance
    // Animation state tracking
    private var targetBusLocation: LatLng? = null
    private var animationStartTime: Long = 0
    private var animationJob: Job? = null
    private var previousBusLocation: LatLng? = null
    private var lastCalculatedBusLocation: LatLng? = null
    
    // Location timeout detection
    private var lastLocationUpdate: Long? = null
    /**
     * 15 × 60 × 1000 = 900,000 ms; a bus position timestamp older than this against the device
     * clock counts as stale.
     */
    private val locationTimeoutInterval = 15 * 60 * 1000L // 15 minutes in milliseconds
    // Last driver mode and scheduled time, judged again whenever a location timestamp arrives
    private var lastDriverStatus: Pair<String?, String?>? = null
    
    
    /**
     * All listeners and services start here, so the view model goes live as soon as it is
     * constructed.
     */
    init {
        loadInitialData()
    }
    
    private fun loadInitialData() {
        // The four services are lateinit and are assigned inside this coroutine; every later use,
        // including onCleared, expects them to have been assigned by then.
        viewModelScope.launch {
            _isLoading.value = true
            
            // Initialize services
            locationBasedStationService = LocationBasedStationService(context.applicationContext)
            dynamicLocationUpdateService = DynamicLocationUpdateService(context.applicationContext)
            stationTimerService = StationTimerService(context.applicationContext)
            sessionTrackingService = SessionTrackingService(context.applicationContext)
            
            // Set up StationTimerService callbacks
            setupStationTimerCallbacks()
            
            // Start listening for bus stops
            startListeningForBusStops()
            
            // Start listening for driver status
            startListeningForDriverStatus()
            
            // Start listening for bus location
            startListeningForBusLocation()
            
            // Start listening for ride requests
            auth.currentUser?.uid?.let { uid ->
                startListeningForRideRequests(uid)
            }
            
            // Start session tracking
            sessionTrackingService.startNewSession(viewModelScope)
            
            // Feed the user's position at the rate the service sets
            dynamicLocationUpdateService.startLocationUpdates(viewModelScope) { updateUserLocation() }
        }
    }
    
    private fun setupStationTimerCallbacks() {
        stationTimerService.setOnShowAreYouTherePopup { }
        
        stationTimerService.setOnHideAreYouTherePopup { }
        
        stationTimerService.setOnPauseFirebaseCommunication { }
        
        stationTimerService.setOnResumeFirebaseCommunication { }
    }
    
    private fun startListeningForBusStops() {
        // Each snapshot replaces the whole stop list, so adding, editing or deleting a stop
        // document reaches the map without a reload.
        busStopsListener = db.collection("bus_stops")
            .addSnapshotListener { querySnapshot, error ->
                if (error != null) {
                    _errorMessage.value = "Firebase error: ${error.message}"
                    _isLoading.value = false
                    loadSampleBusStops()
                    return@addSnapshotListener
                }
                
                // An existing but empty collection gives an empty list and an error message
                // instead of a normal load.
                if (querySnapshot != null && querySnapshot.documents.isEmpty()) {
                    _errorMessage.value = "No bus stops found in Firebase"
                    loadSampleBusStops()
                    return@addSnapshotListener
                }
                
                // A document whose location is neither a GeoPoint nor a map is dropped by
                // mapNotNull; one with an unreadable lat or lng keeps the stop, with 0.0 in its
                // place.
                val busStopsList = querySnapshot?.documents?.mapNotNull { document ->
                    val data = document.data
                    val locationRaw = data?.get("location")
                    
                    val location = when (locationRaw) {
                        is GeoPoint -> {
                            // If location is stored as a GeoPoint, use it directly.
                            LatLng(locationRaw.latitude, locationRaw.longitude)
                        }
                        is Map<*, *> -> {
                            // If location is stored as a nested map, check for "lat" and "lng"
                            val map = locationRaw as? Map<String, Any>
                            val latValue = map?.get("lat")
                            // A lat of "35.36" gives 35.36, "abc" or a missing key gives 0.0, and
                            // an integer 35 gives 35.0.
                            val lat = when (latValue) {
                                is Double -> latValue
                                is String -> latValue.toDoubleOrNull() ?: 0.0
                                is Number -> latValue.toDouble()
                                else -> 0.0
                            }
                            val lngValue = map?.get("lng")
                            val lng = when (lngValue) {
                                is Double -> lngValue
                                is String -> lngValue.toDoubleOrNull() ?: 0.0
                                is Number -> lngValue.toDouble()
                                else -> 0.0
                            }
                            LatLng(lat, lng)
                        }
                        else -> null
                    }
                    
                    location?.let {
                        // numericId is read only when the id field is a String, so "7" gives 7,
                        // while a numeric 7 or a missing id gives 0, and stops that share an id
                        // also share a rides document.
                        BusStop(
                            id = document.id,
                            numericId = (data?.get("id") as? String)?.toIntOrNull() ?: 0,
                            name = data?.get("name") as? String ?: "",
                            coordinate = it,
                            address = data?.get("address") as? String,
                            description = data?.get("description") as? String,
                            hours = data?.get("hours") as? String,
                            links = (data?.get("links") as? List<*>)?.filterIsInstance<String>()
                        )
                    }
                } ?: emptyList()
                
                // Sorted by numericId for display. The ride listeners below are built from the
                // unsorted list, which is fine because each stop gets its own listener.
                _busStops.value = busStopsList.sortedBy { it.numericId }
                _isLoading.value = false
                _errorMessage.value = null
                
                // Restart ride request listeners with the bus stops data
                auth.currentUser?.uid?.let { uid ->
                    restartRideRequestListeners(uid, busStopsList)
                }
            }
    }
    
    private fun startListeningForDriverStatus() {
        // A single document carries the driver's mode and the next scheduled time; the resulting
        // status also depends on how recent the bus position is.
        driverStatusListener = db.collection("locations").document("driverStatus")
            .addSnapshotListener { documentSnapshot, error ->
                if (error != null) {
                    _errorMessage.value = "Error loading driver status: ${error.message}"
                    _shuttleStatus.value = ShuttleStatus.Inactive(null)
                    return@addSnapshotListener
                }
                
                // A missing document or one without fields forces Inactive with no scheduled time
                // and clears lastDriverStatus, so later position timestamps can't revive the
                // status.
                if (documentSnapshot?.data != null) {
                    val mode = documentSnapshot.data?.get("mode") as? String
                    // The scheduled time is passed on as epoch milliseconds, which the fragment
                    // formats.
                    val scheduledTime = (documentSnapshot.data?.get("scheduledTime") as? Timestamp)?.toDate()?.time?.toString()
                    
                    // Stored so that updateActiveStateFromLocation can judge this mode again
                    // whenever a new position timestamp arrives.
                    lastDriverStatus = mode to scheduledTime
                    updateActiveState(mode, scheduledTime)
                } else {
                    // No data - fallback to inactive
                    lastDriverStatus = null
                    _shuttleStatus.value = ShuttleStatus.Inactive(null)
                }
            }
    }
    
    private fun startListeningForBusLocation() {
        busLocationListener = db.collection("locations").document("currentLocation")
            .addSnapshotListener { documentSnapshot, error ->
                if (error != null) {
                    _errorMessage.value = "Error loading bus location: ${error.message}"
                    return@addSnapshotListener
                }
                
                documentSnapshot?.data?.let { data ->
                    val geoPoint = data["location"] as? GeoPoint
                    // The timestamp is read separately from the GeoPoint: a document can refresh
                    // freshness without moving the marker, or move the marker without refreshing
                    // freshness.
                    val updateTimestamp = data["updated_at"] as? Timestamp
                    
                    geoPoint?.let {
                        val newLocation = LatLng(it.latitude, it.longitude)
                        // The position goes through throttling and distance checks before any
                        // state changes, so not every snapshot moves the marker.
                        updateBusLocationWithAnimation(newLocation)
                    }
                    
                    // Handle location update timestamp
                    updateTimestamp?.let { timestamp ->
                        lastLocationUpdate = timestamp.toDate().time
                        // The timestamp is recorded before the check, so the status is judged
                        // against this update.
                        updateActiveStateFromLocation()
                    }
                }
            }
    }
    
    /**
     * Accepts a bus position at most every 500 ms and only once it has moved at least 50 m from
     * the last accepted one. It then publishes the position, animates the marker, feeds the
     * station timer and the update-rate service, and may change the selected stop. For example,
     * two positions 30 m apart arriving a second apart leave the second one ignored.
     */
    private fun updateBusLocationWithAnimation(newLocation: LatLng) {
        val currentTime = System.currentTimeMillis()
        
        // Throttle frequent updates
        if (currentTime - lastBusLocationUpdate < minimumUpdateInterval) {
            return
        }
        
        // Check if movement is significant enough
        val distance = previousBusLocation?.let { 
            calculateDistance(it, newLocation) 
        } ?: Double.MAX_VALUE
        
        // The first position gets a distance of Double.MAX_VALUE and is never dropped here.
        if (distance < minimumDistanceThreshold && previousBusLocation != null) {
            return
        }
        
        // Both time and reference point advance only for accepted positions, so several small
        // moves add up until they total 50 m from the last accepted point.
        lastBusLocationUpdate = currentTime
        previousBusLocation = newLocation
        
        // Update the main bus location
        _busLocation.value = newLocation
        
        // Start smooth animation
        if (distance > 10.0) {
            // The first position also goes here; since there is no interpolated point yet, its
            // animation starts and ends at the target.
            startSmoothAnimation(newLocation)
        } else {
            // Very small movement, just update directly
            _interpolatedBusLocation.value = newLocation
            targetBusLocation = newLocation
        }
        
        // Update station timer
        _busStops.value?.let { stops ->
            stationTimerService.updateStationTimer(newLocation, stops, viewModelScope)
            
            // Update location-based station selection
            _selectedBusStop.value?.let { currentStation ->
                val newStation = locationBasedStationService.findNearestStationSmart(
                    newLocation, 
                    stops, 
                    currentStation
                )
                // Automatic selection runs only while a stop is already selected; it goes through
                // selectBusStop, which also calls onManualStationSelection whenever a user
                // location is known.
                if (newStation != null) {
                    selectBusStop(newStation)
                }
            }
        }
        
        // Adjust location update frequency
        _busStops.value?.let { stops ->
            dynamicLocationUpdateService.adjustLocationUpdateFrequency(newLocation, stops, viewModelScope)
        }
    }
    
    /**
     * Cancelling the running job first means a new target always takes over from the marker's
     * current mid-animation point, so it never jumps.
     */
    private fun startSmoothAnimation(targetLocation: LatLng) {
        animationJob?.cancel()
        
        // Start from current interpolated position instead of jumping back
        val startLocation = _interpolatedBusLocation.value ?: targetLocation
        // targetBusLocation records where the marker is heading; animationStartTime sets the zero
        // point for the progress computed below.
        targetBusLocation = targetLocation
        animationStartTime = System.currentTimeMillis()
        
        animationJob = viewModelScope.launch {
            while (true) {
                val currentTime = System.currentTimeMillis()
                val elapsed = currentTime - animationStartTime
                // Progress is elapsed time over 1000 ms, capped at 1, so a frame every 50 ms gives
                // about 20 steps; after 250 ms progress is 0.25.
                val progress = (elapsed.toFloat() / animationDuration).coerceAtMost(1.0f)
                
                // Smooth easing function (ease-in-out)
                val easedProgress = easeInOut(progress)
                
                // Interpolate between start and target position
                val interpolatedLocation = LatLng(
                    startLocation.latitude + (targetLocation.latitude - startLocation.latitude) * easedProgress,
                    startLocation.longitude + (targetLocation.longitude - startLocation.longitude) * easedProgress
                )
                
                _interpolatedBusLocation.value = interpolatedLocation
                
                // Animation complete when progress reaches 1.0
                if (progress >= 1.0f) {
                    // The last frame writes the target exactly, so rounding in the interpolation
                    // can't leave the marker short.
                    _interpolatedBusLocation.value = targetLocation
                    break
                }
                
                // 50ms between animation frames
                delay(50L)
            }
        }
    }
    
    /**
     * Quadratic ease-in-out that maps 0 to 0, 0.5 to 0.5 and 1 to 1. For example, 0.25 gives 2 ×
     * 0.0625 = 0.125, and 0.75 gives −1 + 2.5 × 0.75 = 0.875, so motion is slow at both ends.
     */
    private fun easeInOut(t: Float): Float {
        return if (t < 0.5f) {
            2 * t * t
        } else {
            -1 + (4 - 2 * t) * t
        }
    }
    
    /**
     * Location.distanceBetween writes the distance in metres into the first array slot, measured
     * on the WGS84 ellipsoid.
     */
    private fun calculateDistance(location1: LatLng, location2: LatLng): Double {
        val results = FloatArray(1)
        Location.distanceBetween(
            location1.latitude, location1.longitude,
            location2.latitude, location2.longitude,
            results
        )
        return results[0].toDouble()
    }
    
    /**
     * The mode is compared without case, so "Active" counts as active. Active also needs a
     * position timestamp under 15 minutes old. An active driver with a stale or missing position
     * shows as Inactive with the scheduled time, "inactive" does too, and any other mode or a null
     * one gives Loading.
     */
    private fun updateActiveState(mode: String?, scheduledTime: String?) {
        val isDriverActive = mode?.lowercase() == "active"
        val isLocationRecent = isLocationUpdateRecent()
        
        val newStatus = when {
            isDriverActive && isLocationRecent -> ShuttleStatus.Active
            isDriverActive && !isLocationRecent -> ShuttleStatus.Inactive(scheduledTime) // Location timeout
            mode?.lowercase() == "inactive" -> ShuttleStatus.Inactive(scheduledTime)
            else -> ShuttleStatus.Loading
        }
        
        // Assigned only when the new status is not equal to the current one, so repeated snapshots
        // with the same result don't notify observers again.
        if (_shuttleStatus.value != newStatus) {
            _shuttleStatus.value = newStatus
        }
    }
    
    /**
     * A location timestamp judges the status again from the last driver-status snapshot, so a
     * fresh one can make the shuttle Active and a stale one times it out. Before any driver
     * status has arrived there is nothing to judge.
     */
    private fun updateActiveStateFromLocation() {
        // lastDriverStatus is null before the first driver snapshot and after an empty one, so a
        // timestamp then changes nothing.
        lastDriverStatus?.let { (mode, scheduledTime) ->
            updateActiveState(mode, scheduledTime)
        }
    }
    
    /**
     * Returns false until a position timestamp has arrived, so the shuttle can't show Active
     * before its first position.
     */
    private fun isLocationUpdateRecent(): Boolean {
        return lastLocationUpdate?.let { timestamp ->
            System.currentTimeMillis() - timestamp < locationTimeoutInterval
        } ?: false
    }
    
    /**
     * Returns without listening when no stop list has loaded yet; the stops listener calls
     * restartRideRequestListeners on every snapshot, so requests are picked up once stops arrive.
     */
    private fun startListeningForRideRequests(userId: String) {
        // Get current bus stops from the LiveData.
        val currentBusStops = _busStops.value ?: return
        
        restartRideRequestListeners(userId, currentBusStops)
    }
    
    /**
     * Listens to rides/{numericId}/users/{userId} for each given stop, so the number of open
     * listeners matches the stop count.
     */
    private fun restartRideRequestListeners(userId: String, busStops: List<BusStop>) {
        // Clear existing ride request listeners
        rideRequestListeners.forEach { it.remove() }
        rideRequestListeners.clear()
        
        // Set up listeners for each bus stop's ride document
        busStops.forEach { busStop ->
            val rideRef = db.collection("rides").document(busStop.numericId.toString())
                .collection("users").document(userId)
            
            // Errors are dropped, so a failing stop listener leaves that stop's entry in
            // requestedStops as it was.
            val listener = rideRef.addSnapshotListener { documentSnapshot, error ->
                if (error != null) {
                    return@addSnapshotListener
                }
                
                // The stop id and name are captured for each listener, so every callback updates
                // only its own stop's entry.
                handleRequestUpdate(documentSnapshot, busStop.numericId, busStop.name)
            }
            
            rideRequestListeners.add(listener)
        }
    }
    
    /**
     * Rebuilds requestedStops from a copy of the current list plus one stop's snapshot. The stop
     * is added if the document says isRequested, and otherwise removed. The alert fires only when
     * a stop that was in the list leaves it, so a first snapshot for a stop that was never
     * requested raises nothing. For example, [3] and a snapshot for stop 3 with isRequested false
     * give [] and an alert.
     */
    private fun handleRequestUpdate(documentSnapshot: DocumentSnapshot?, stopId: Int, stopName: String) {
        // Working on a copy and assigning once at the end notifies observers with a new list on
        // every snapshot, even when nothing changed.
        val current = _requestedStops.value?.toMutableList() ?: mutableListOf()
        
        if (documentSnapshot != null && documentSnapshot.exists()) {
            val isRequested = documentSnapshot.data?.get("isRequested") as? Boolean ?: false
            
            if (isRequested) {
                if (!current.contains(stopId)) {
                    current.add(stopId)
                }
            } else {
                if (current.remove(stopId)) {
                    _showRequestClearedAlert.value = true
                }
            }
        } else {
            // Document doesn't exist, remove from requested stops.
            if (current.remove(stopId)) {
                _showRequestClearedAlert.value = true
            }
        }
        
        _requestedStops.value = current
    }
    
    /**
     * Records a user-driven selection; the station service learns of it only when a user location
     * is already known, and otherwise the call is skipped.
     */
    fun selectBusStop(busStop: BusStop) {
        _selectedBusStop.value = busStop
        
        // Pass the current user location to the station service
        _userLocation.value?.let { currentLocation ->
            locationBasedStationService.onManualStationSelection(currentLocation)
        }
    }
    
    /**
     * Clearing also resets the station service's manual flag, and automatic selection then stops
     * until a stop is selected again.
     */
    fun clearSelectedBusStop() {
        _selectedBusStop.value = null
        
        // Clear manual selection flag
        locationBasedStationService.clearManualSelection()
    }
    
    // MARK: - Request-related methods
    
    fun requestStop(busStop: BusStop) {
        // Needs a signed-in user and does nothing without one. On success it sets requestedBusStop
        // and the transition flag, which stay set until clearTransitionState. requestedStops
        // itself changes only when the ride listener sees the write.
        val userId = auth.currentUser?.uid ?: return
        
        viewModelScope.launch {
            _isSubmittingRequest.value = true
            _errorMessage.value = null
            
            try {
                val result = submitStopRequest(busStop.numericId, userId, true)
                if (result.success) {
                    // Show transition overlay
                    _requestedBusStop.value = busStop
                    _isTransitioningToRequestedView.value = true
                } else {
                    _errorMessage.value = result.error
                }
            } catch (e: Exception) {
                _errorMessage.value = "Failed to request stop: ${e.message}"
            } finally {
                // In finally, so the submitting flag drops after success, a failure result or an
                // exception alike.
                _isSubmittingRequest.value = false
            }
        }
    }
    
    /**
     * Writes isRequested false for this stop. requestedStops and the cleared alert then follow
     * from the ride listener, not from this method.
     */
    fun cancelRequest(busStop: BusStop) {
        val userId = auth.currentUser?.uid ?: return
        
        viewModelScope.launch {
            _isSubmittingRequest.value = true
            _errorMessage.value = null
            
            try {
                val result = submitStopRequest(busStop.numericId, userId, false)
                if (!result.success) {
                    _errorMessage.value = result.error
                }
            } catch (e: Exception) {
                _errorMessage.value = "Failed to cancel request: ${e.message}"
            } finally {
                _isSubmittingRequest.value = false
            }
        }
    }
    
    /**
     * Runs the request write: the one-request-at-a-time check when requesting, a check that the
     * stop is in the loaded list, creation of the parent ride document if absent, and then the
     * user's document. Failures come back as a RequestResult with a message instead of being
     * thrown.
     */
    private suspend fun submitStopRequest(stopId: Int, userId: String, isRequested: Boolean): RequestResult {
        return try {
            // Check if user is trying to request a new stop while already having an active request
            if (isRequested && checkUserHasActiveRequests(userId, stopId)) {
                // Only checked when requesting; cancelling skips it, so a cancel always reaches
                // the write.
                return RequestResult(false, "You can only request one stop at a time")
            }
            
            // Verify the stop exists in our current bus stops
            val currentStops = _busStops.value ?: emptyList()
            // Validated against the loaded list, so a stop id missing from the last snapshot is
            // refused even if a ride document exists for it.
            if (!currentStops.any { it.numericId == stopId }) {
                return RequestResult(false, "Bus stop not found")
            }
            
            // Write to Firestore
            val rideRef = db.collection("rides").document(stopId.toString())
            // The parent document is read first so that createdAt is written only once, when the
            // document is first made.
            val doc = rideRef.get().await()
            
            if (!doc.exists()) {
                val rideData = mapOf("createdAt" to FieldValue.serverTimestamp())
                rideRef.set(rideData).await()
            }
            
            val userRef = rideRef.collection("users").document(userId)
            val userData = mapOf(
                "isRequested" to isRequested,
                "timestamp" to FieldValue.serverTimestamp()
            )
            // set without merge replaces the whole user document with isRequested and a server
            // timestamp each time.
            userRef.set(userData).await()
            
            RequestResult(true, null)
        } catch (e: Exception) {
            // Messages are matched by case-sensitive substring, so only lower-case "network" or
            // "permission" in the exception text picks the friendlier message.
            when {
                e.message?.contains("network") == true -> 
                    RequestResult(false, "Network error. Please check your internet connection.")
                e.message?.contains("permission") == true -> 
                    RequestResult(false, "Permission denied. Please try again.")
                else -> RequestResult(false, "Failed to submit request: ${e.message}")
            }
        }
    }
    
    /**
     * Reads each other stop's user document one after another and returns true at the first with
     * isRequested true; the stop being requested is skipped, so requesting the same stop again
     * passes.
     */
    private suspend fun checkUserHasActiveRequests(userId: String, currentStopId: Int): Boolean {
        return try {
            val currentStops = _busStops.value ?: emptyList()
            
            for (stop in currentStops) {
                if (stop.numericId == currentStopId) continue
                
                val rideRef = db.collection("rides").document(stop.numericId.toString())
                    .collection("users").document(userId)
                
                val doc = rideRef.get().await()
                if (doc.exists()) {
                    val isRequested = doc.getBoolean("isRequested") ?: false
                    if (isRequested) {
                        return true
                    }
                }
            }
            
            false
        } catch (e: Exception) {
            // Any read failure counts as having no active request, so the write goes ahead.
            false
        }
    }
    
    /**
     * These three read the current requestedStops snapshot, and a null list counts as empty.
     */
    fun isStopRequested(busStop: BusStop): Boolean {
        return _requestedStops.value?.contains(busStop.numericId) ?: false
    }
    
    fun hasActiveRequest(): Boolean {
        return _requestedStops.value?.isNotEmpty() ?: false
    }
    
    /**
     * Returns the first id in the list, which is the earliest one added that is still requested.
     */
    fun getRequestedStopId(): Int? {
        return _requestedStops.value?.firstOrNull()
    }
    
    // Public methods for UI to update their state
    fun clearErrorMessage() {
        _errorMessage.value = null
    }
    
    fun clearRequestClearedAlert() {
        _showRequestClearedAlert.value = false
    }
    
    /**
     * Resets both values set by a successful requestStop.
     */
    fun clearTransitionState() {
        _isTransitioningToRequestedView.value = false
        _requestedBusStop.value = null
    }
    
    /**
     * Leaves an empty stop list and a configuration error, and ends loading; both Firestore error
     * and empty-collection cases end up here.
     */
    private fun loadSampleBusStops() {
        // No sample data - showing empty state
        _busStops.value = emptyList()
        _isLoading.value = false
        _errorMessage.value = "No bus stops available. Please check Firebase configuration."
    }
    
    /**
     * Stops that arrived before the map could draw them are handed on again.
     */
    fun onMapReady() {
        // LiveData dispatches on every setValue even with the same list, so observers that
        // attached late get the stops again.
        _busStops.value?.let { _busStops.value = it }
    }
    
    @SuppressLint("MissingPermission")
    private fun updateUserLocation() {
        // Without fine location permission the call returns at once and userLocation keeps its
        // last value.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        // lastLocation can be null when the device has no cached fix; that result is skipped
        // rather than clearing the user position.
        LocationServices.getFusedLocationProviderClient(context).lastLocation.addOnSuccessListener { location ->
            location?.let { _userLocation.value = LatLng(it.latitude, it.longitude) }
        }
    }
    
    // MARK: - Session Tracking Methods
    
    /**
     * Call this when the app becomes active
     */
    fun handleAppBecameActive() {
        // Each session hook forwards to the session service, passing viewModelScope where the
        // service needs to launch work.
        sessionTrackingService.handleAppBecameActive(viewModelScope)
    }
    
    /**
     * Call this when the app becomes inactive
     */
    fun handleAppBecameInactive() {
        sessionTrackingService.handleAppBecameInactive()
    }
    
    /**
     * Call this when the app enters background
     */
    fun handleAppEnteredBackground() {
        sessionTrackingService.handleAppEnteredBackground(viewModelScope)
    }
    
    /**
     * Removes every Firestore listener, cancels the marker animation and stops both services, so
     * no callback writes state after the view model is gone.
     */
    override fun onCleared() {
        super.onCleared()
        busStopsListener?.remove()
        driverStatusListener?.remove()
        busLocationListener?.remove()
        rideRequestListeners.forEach { it.remove() }
        animationJob?.cancel()
        dynamicLocationUpdateService.stopLocationUpdates()
        sessionTrackingService.stopSessionLogging()
    }
}
