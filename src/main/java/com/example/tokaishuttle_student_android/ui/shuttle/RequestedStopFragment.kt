/*
 * Shows a map and an info bar for a shuttle stop the user has requested, and follows the bus
 * toward it. The stop comes in through the fragment arguments. Bus, interpolated bus and user
 * positions, plus the stop list, come from the parent fragment's ShuttleViewModel through LiveData
 * observers. A Firestore snapshot listener on the currentBusStop document says which stop the bus
 * is at. Each accepted bus position, and each change to that document, asks RouteService for route
 * segments, which are drawn as polylines and summed into the ETA, travel time and distance texts.
 * Map drawing waits for onMapReady, and onDestroyView stops the route job and the listener before
 * it clears the binding.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import com.example.tokaishuttle_student_android.R
import com.example.tokaishuttle_student_android.databinding.FragmentRequestedStopBinding
import com.example.tokaishuttle_student_android.ui.shuttle.model.BusStop
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implements OnMapReadyCallback so onViewCreated can pass itself to the child SupportMapFragment.
 * Markers and polylines are kept in fields so later updates can move or remove them instead of
 * stacking new copies on the map.
 */
class RequestedStopFragment : Fragment(), OnMapReadyCallback {
    private var _binding: FragmentRequestedStopBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Any access while _binding is null throws,
     * so callbacks that may run after the view is gone must check _binding themselves, as the
     * delayed hint update does.
     */
    private val binding get() = _binding!!
    private lateinit var viewModel: ShuttleViewModel
    /**
     * Null until onMapReady runs. Every map update is wrapped in googleMap?.let, so positions that
     * arrive before then are dropped, and their markers are created by the first update after the
     * map is ready.
     */
    private var googleMap: GoogleMap? = null
    private var destinationMarker: Marker? = null
    private var userLocationMarker: Marker? = null
    /**
     * Shared by the raw and the interpolated bus observers: whichever fires first after the map is
     * ready creates it, and both then only move it.
     */
    private var busLocationMarker: Marker? = null
    /**
     * Rebuilt from scratch on each stop-list or current-stop change, so old orange markers are
     * removed before new ones are added.
     */
    private val intermediateStopMarkers = mutableListOf<Marker>()
    private val journeyRoutePolylines = mutableListOf<Polyline>()

    private var fusedLocationClient: FusedLocationProviderClient? = null
    private lateinit var routeService: RouteService
    private lateinit var db: FirebaseFirestore
    private var requestedStop: BusStop? = null
    private var onCancel: (() -> Unit)? = null
    /**
     * Filled only by the Firestore snapshot listener and null until its first snapshot with data.
     * While it is null, getIntermediateStops returns an empty list and RouteService receives null.
     */
    private var currentBusStop: CurrentBusStop? = null
    /**
     * Bus position used for the last route request; the distance throttle measures from it.
     * Setting it to null makes the next bus position start a new calculation regardless of
     * distance.
     */
    private var lastCalculatedBusLocation: LatLng? = null
    private var currentBusStopListener: ListenerRegistration? = null

    // Route calculation throttling
    private var routeCalculationJob: Job? = null
    /**
     * Compared against Location.distanceBetween results, which are in meters.
     */
    private val minimumDistanceThreshold = RouteConfiguration.MINIMUM_DISTANCE_THRESHOLD_FRAGMENT_METERS
    private val routeUpdateInterval = RouteConfiguration.ROUTE_UPDATE_INTERVAL_MS

    // Enum for info bar states
    private enum class CardState {
        COLLAPSED,
        DEFAULT,
        EXPANDED
    }
    
    // Function to convert drawable to BitmapDescriptor
    private fun getBitmapDescriptorFromDrawable(drawableResId: Int): BitmapDescriptor {
        // A null drawable, for example an unknown resource id, falls through to the green default
        // marker below instead of throwing.
        val drawable = ContextCompat.getDrawable(requireContext(), drawableResId)
        
        if (drawable != null) {
            // The bitmap uses the drawable's intrinsic size and setBounds fills the whole canvas,
            // so the marker keeps the drawable's own pixel size. This runs each time a bus marker
            // is created.
            val bitmap = android.graphics.Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                android.graphics.Bitmap.Config.ARGB_8888
            )
            val canvas = android.graphics.Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }
        
        // Fallback to default marker if drawable is not found
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)
    }

    companion object {
        private const val ARG_REQUESTED_STOP = "requested_stop"

        /**
         * Only the stop goes into the arguments Bundle, which the framework restores when it
         * re-creates the fragment. The onCancel callback is held in a plain field and is null on a
         * fragment built any other way.
         */
        fun newInstance(requestedStop: BusStop, onCancel: (() -> Unit)? = null): RequestedStopFragment {
            val fragment = RequestedStopFragment()
            val args = Bundle().apply {
                putParcelable(ARG_REQUESTED_STOP, requestedStop)
            }
            fragment.arguments = args
            fragment.onCancel = onCancel
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the argument is absent, requestedStop stays null and the stop-dependent steps
        // (marker, texts, route, cancel) do nothing.
        requestedStop = arguments?.getParcelable(ARG_REQUESTED_STOP)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentRequestedStopBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        println("DEBUG: RequestedStopFragment onViewCreated for ${requestedStop?.name}")
        println("DEBUG: Fragment view: $view")
        println("DEBUG: Fragment view visibility: ${view.visibility}")
        println("DEBUG: Fragment view background: ${view.background}")

        // The view model is the parent fragment's, so its locations and stop list are shared with
        // the Shuttle screen.
        viewModel = ViewModelProvider(requireParentFragment(), ShuttleViewModelFactory(requireContext())).get(
            ShuttleViewModel::class.java
        )
        // These three services are created per view. routeService and db are lateinit, so they
        // must be set here before startCurrentBusStopMonitoring and any observer that can trigger
        // a route calculation.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        routeService = RouteService(requireContext())
        db = FirebaseFirestore.getInstance()

        // setupViews must run first: it sets the default info bar layout that matches the DEFAULT
        // state the gesture code starts from.
        setupViews()
        setupObservers()
        setupClickListeners()

        // Start monitoring currentBusStop document for journey context
        startCurrentBusStopMonitoring()

        // Setup map
        val mapFragment = childFragmentManager
            .findFragmentById(R.id.map_fragment) as SupportMapFragment?
        mapFragment?.getMapAsync(this)

        println("DEBUG: RequestedStopFragment setup complete")
        
        // Make sure the view is visible
        view.visibility = View.VISIBLE
        // Raises this view above its siblings in the parent container, so it is drawn over them.
        view.bringToFront()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        println("DEBUG: RequestedStopFragment map ready")
        // Stored before setupMap, because every helper it calls reads the googleMap field rather
        // than the parameter.
        this.googleMap = googleMap
        setupMap()
        println("DEBUG: RequestedStopFragment map setup complete")
    }

    private fun setupMap() {
        println("DEBUG: Setting up RequestedStopFragment map")
        
        // Runs once per map. The requested stop marker is added before the camera fit, but the fit
        // reads the requested stop directly and adds the bus and user marker positions only if
        // those markers already exist.
        googleMap?.let { map ->
            // Enable location if permission is granted
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // The blue my-location layer is turned on only when fine location permission is
                // already granted. Nothing here requests it, and the built-in button stays hidden.
                map.isMyLocationEnabled = true
                map.uiSettings.isMyLocationButtonEnabled = false
            }

            // Configure map settings
            map.uiSettings.isZoomControlsEnabled = false
            map.uiSettings.isCompassEnabled = false
            map.uiSettings.isMapToolbarEnabled = false

            // Add marker for requested stop
            setupMapMarkers()

            // Position camera to show journey
            updateCameraPosition()
            
            println("DEBUG: RequestedStopFragment map configured successfully")
        } ?: run {
            println("DEBUG: ERROR - GoogleMap is null in RequestedStopFragment")
        }
    }

    private fun setupMapMarkers() {
        println("DEBUG: Setting up map markers for requested stop")

        // Adds a single red marker at the requested stop. It is never moved or removed here, and
        // nothing is added when requestedStop is null.
        googleMap?.let { map ->
            requestedStop?.let { stop ->
                // Add destination marker (requested stop)
                destinationMarker = map.addMarker(
                    MarkerOptions()
                        .position(stop.coordinate)
                        .title(stop.name)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                )
                
                println("DEBUG: Added destination marker for ${stop.name} at ${stop.coordinate}")
            }
        } ?: run {
            println("DEBUG: ERROR - GoogleMap is null when setting up markers")
        }
    }

    private fun setupViews() {
        println("DEBUG: Setting up views for requested stop")
        
        requestedStop?.let { stop ->
            binding.destinationName.text = getString(R.string.en_route_to, stop.name)
            // Placeholders stay until updateETAWithRoutes gets at least one route segment.
            binding.estimatedArrivalTime.text = "Calculating..."
            binding.travelTimeText.text = "Calculating..."
            binding.distanceText.text = "Calculating..."
            
            println("DEBUG: Destination name set to: ${binding.destinationName.text}")
        }

        binding.cancelRequestButton.setOnClickListener {
            println("DEBUG: Cancel button clicked in RequestedStopFragment")
            requestedStop?.let { stop ->
                viewModel.cancelRequest(stop)
                onCancel?.invoke()
            }
        }
        
        // Initialize with ETA visible and cancel button hidden (default state)
        showDefaultInfoBar()
        
        println("DEBUG: Info bar initialized - ETA visible, cancel button hidden")
        
        // Debug view properties
        println("DEBUG: Info bar container visibility: ${binding.infoBarContainer.visibility}")
        println("DEBUG: Info bar container background: ${binding.infoBarContainer.background}")
        println("DEBUG: Time info section visibility: ${binding.timeInfoSection.visibility}")
        println("DEBUG: Cancel section visibility: ${binding.cancelSection.visibility}")
        println("DEBUG: Hint section visibility: ${binding.hintSection.visibility}")
        
        // Update hint text after a short delay
        // The view may be gone by then, and with it the fragment's context
        Handler(Looper.getMainLooper()).postDelayed({
            _binding?.let {
                it.hintText.text = getString(R.string.slide_up_for_details)
                println("DEBUG: Hint text updated to: ${it.hintText.text}")
            }
        }, 1000)
    }

    /**
     * All observers are tied to viewLifecycleOwner, so they stop at onDestroyView and start again
     * with the next view. LiveData delivers its current value on registration, so updates can
     * arrive before the map is ready and then draw nothing.
     */
    private fun setupObservers() {
        // Observe bus location updates
        viewModel.busLocation.observe(viewLifecycleOwner) { location ->
            location?.let {
                // The marker moves on every raw update, but calculateJourneyRoute applies its
                // distance throttle and may return without recalculating.
                updateBusLocation(it)
                calculateJourneyRoute(it)
            }
        }

        // Observe interpolated bus location updates for real-time map updates
        viewModel.interpolatedBusLocation.asLiveData().observe(viewLifecycleOwner) { location ->
            location?.let {
                // The interpolated stream moves the same bus marker between raw updates; it never
                // triggers a route calculation.
                updateInterpolatedBusLocation(it)
            }
        }

        // Observe user location updates
        viewModel.userLocation.observe(viewLifecycleOwner) { location ->
            location?.let {
                updateUserLocation(it)
            }
        }

        // Observe bus stops for intermediate stops
        viewModel.busStops.observe(viewLifecycleOwner) { stops ->
            updateIntermediateStopMarkers(stops)
        }
    }

    private fun setupClickListeners() {
        // Cancels through the view model, runs the caller's callback and pops this fragment off
        // the parent's back stack. It does nothing at all when requestedStop is null.
        binding.cancelRequestButton.setOnClickListener {
            requestedStop?.let { stop ->
                viewModel.cancelRequest(stop)
                onCancel?.invoke()
                parentFragmentManager.popBackStack()
            }
        }
        
        // Setup info bar gesture handling
        setupInfoBarGestures()
    }

    private fun setupInfoBarGestures() {
        // These locals are captured by both listeners below, so a drag and a tap share one state.
        // They are fresh for each view, and DEFAULT matches the layout showDefaultInfoBar set in
        // setupViews.
        var initialY = 0f
        var isDragging = false
        var currentState = CardState.DEFAULT
        
        println("DEBUG: Setting up info bar gestures")
        
        // Set up touch listener for drag gestures
        binding.infoBarContainer.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialY = event.y
                    isDragging = true
                    println("DEBUG: Touch down at Y: $initialY")
                    // Returning true for ACTION_DOWN consumes the touch, so this listener hands a
                    // tap on to the click listener itself at ACTION_UP.
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    if (isDragging) {
                        val deltaY = event.y - initialY
                        // The 50 threshold is in view pixels on the Y axis. A negative delta means
                        // the finger moved up: for example, a down at y=300 and a move to y=240
                        // gives deltaY = -60, which expands the bar one step.
                        if (Math.abs(deltaY) > 50) { // Minimum drag distance
                            println("DEBUG: Drag detected, deltaY: $deltaY")
                            // Handle drag based on direction
                            if (deltaY < 0) {
                                // Dragging up - expand
                                println("DEBUG: Dragging up - expanding info bar")
                                // Up moves COLLAPSED to DEFAULT to EXPANDED and stops at EXPANDED;
                                // down walks back the same ladder and stops at COLLAPSED.
                                when (currentState) {
                                    CardState.COLLAPSED -> {
                                        currentState = CardState.DEFAULT
                                        showDefaultInfoBar()
                                    }
                                    CardState.DEFAULT -> {
                                        currentState = CardState.EXPANDED
                                        expandInfoBar()
                                    }
                                    else -> {} // Already at maximum
                                }
                            } else {
                                // Dragging down - collapse
                                println("DEBUG: Dragging down - collapsing info bar")
                                when (currentState) {
                                    CardState.DEFAULT -> {
                                        currentState = CardState.COLLAPSED
                                        collapseInfoBar()
                                    }
                                    CardState.EXPANDED -> {
                                        currentState = CardState.DEFAULT
                                        showDefaultInfoBar()
                                    }
                                    else -> {} // Already at minimum
                                }
                            }
                            // Clearing the flag ends this gesture after one step, so later MOVE
                            // events are ignored until the next ACTION_DOWN. A long drag still
                            // changes the bar by only one state.
                            isDragging = false
                        }
                    }
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // A touch that moved the bar no step is a tap
                    if (isDragging) view.performClick()
                    // performClick also fires the click listener below, which advances
                    // currentState one step. That is why a tap cycles the bar even though
                    // ACTION_DOWN was consumed.
                    isDragging = false
                    true
                }
                else -> false
            }
        }
        
        // Also handle click events for the info bar container
        binding.infoBarContainer.setOnClickListener {
            println("DEBUG: Info bar tapped, current state: $currentState")
            // A tap cycles COLLAPSED to DEFAULT, DEFAULT to EXPANDED, and EXPANDED back to
            // DEFAULT. So taps never reach COLLAPSED; only a downward drag does.
            when (currentState) {
                CardState.COLLAPSED -> {
                    currentState = CardState.DEFAULT
                    showDefaultInfoBar()
                }
                CardState.DEFAULT -> {
                    currentState = CardState.EXPANDED
                    expandInfoBar()
                }
                CardState.EXPANDED -> {
                    currentState = CardState.DEFAULT
                    showDefaultInfoBar()
                }
            }
        }
        
        println("DEBUG: Info bar gestures setup complete")
    }

    /**
     * Each of the three layouts sets the visibility of all three sections explicitly, so any state
     * can follow any other without leftovers.
     */
    private fun expandInfoBar() {
        // Show both ETA and Cancel button (expanded state)
        binding.timeInfoSection.visibility = View.VISIBLE
        binding.cancelSection.visibility = View.VISIBLE
        binding.hintSection.visibility = View.GONE
        println("DEBUG: Info bar expanded - ETA and cancel button should be visible")
    }

    private fun showDefaultInfoBar() {
        // ETA and hint visible, cancel button hidden (default state)
        binding.timeInfoSection.visibility = View.VISIBLE
        binding.cancelSection.visibility = View.GONE
        binding.hintSection.visibility = View.VISIBLE
    }

    private fun collapseInfoBar() {
        // Hide ETA and Cancel button, show hint (collapsed state)
        binding.timeInfoSection.visibility = View.GONE
        binding.cancelSection.visibility = View.GONE
        binding.hintSection.visibility = View.VISIBLE
        println("DEBUG: Info bar collapsed - ETA and cancel button hidden")
    }

    private fun cycleInfoBarState() {
        // Toggle between expanded and collapsed
        if (binding.cancelSection.visibility == View.VISIBLE) {
            // Currently expanded, collapse it
            collapseInfoBar()
        } else {
            // Currently collapsed, expand it
            expandInfoBar()
        }
    }
    


    /**
     * Creates the bus marker on the first raw update after the map is ready and only moves it
     * afterwards. The icon comes from the bus drawable, converted to a bitmap.
     */
    private fun updateBusLocation(location: LatLng) {
        googleMap?.let { map ->
            if (busLocationMarker == null) {
                busLocationMarker = map.addMarker(
                    MarkerOptions()
                        .position(location)
                        .title("Bus Location")
                        .icon(getBitmapDescriptorFromDrawable(R.drawable.bus_location_pin))
                )
            } else {
                busLocationMarker?.position = location
            }
        }
    }

    /**
     * Same create-or-move logic as updateBusLocation on the shared marker, so the raw and
     * interpolated streams can arrive in either order.
     */
    private fun updateInterpolatedBusLocation(location: LatLng) {
        // Update the bus location marker with smooth interpolated position
        googleMap?.let { map ->
            if (busLocationMarker == null) {
                busLocationMarker = map.addMarker(
                    MarkerOptions()
                        .position(location)
                        .title("Bus Location")
                        .icon(getBitmapDescriptorFromDrawable(R.drawable.bus_location_pin))
                )
            } else {
                busLocationMarker?.position = location
            }
        }
    }

    /**
     * Marks the user with a blue default marker, created once and moved afterwards. It is separate
     * from the my-location layer enabled in setupMap.
     */
    private fun updateUserLocation(location: LatLng) {
        googleMap?.let { map ->
            if (userLocationMarker == null) {
                userLocationMarker = map.addMarker(
                    MarkerOptions()
                        .position(location)
                        .title("Your Location")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                )
            } else {
                userLocationMarker?.position = location
            }
        }
    }

    /**
     * Old markers are removed from the map before the list is cleared, so repeated calls never
     * leave stale orange markers. Nothing happens before the map is ready.
     */
    private fun updateIntermediateStopMarkers(busStops: List<BusStop>) {
        googleMap?.let { map ->
            intermediateStopMarkers.forEach { it.remove() }
            intermediateStopMarkers.clear()
            getIntermediateStops(busStops).forEach { stop ->
                val marker = map.addMarker(
                    MarkerOptions()
                        .position(stop.coordinate)
                        .title(stop.name)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
                )
                marker?.let { intermediateStopMarkers.add(it) }
            }
        }
    }

    private fun getIntermediateStops(busStops: List<BusStop>): List<BusStop> {
        // Stops are ordered by numericId, and that order is treated as the route order the bus
        // follows.
        val sortedStops = busStops.sortedBy { it.numericId }
        val requestedStop = this.requestedStop ?: return emptyList()
        val currentBusStop = this.currentBusStop ?: return emptyList()
        
        // stopId is a String in Firestore and is parsed to Int here. A non-numeric or empty value
        // gives null, matches no stop, and so returns an empty list.
        val currentIndex = sortedStops.indexOfFirst { it.numericId == currentBusStop.stopId.toIntOrNull() }
        val requestedIndex = sortedStops.indexOfFirst { it.numericId == requestedStop.numericId }
        
        if (currentIndex == -1 || requestedIndex == -1) return emptyList()
        
        // Both ends are included. Forward example: ids 1 to 6, current 2, requested 4, gives stops
        // 2, 3 and 4. Wrap example: current 5, requested 2 (indices 4 and 1), gives 5, 6, 1 and 2.
        // So the current and requested stops also get orange markers; the requested stop's marker
        // sits on top of its red one.
        return if (currentIndex == requestedIndex) {
            emptyList()
        } else if (requestedIndex > currentIndex) {
            // Forward direction: include current stop, intermediate stops, and requested stop
            sortedStops.subList(currentIndex, requestedIndex + 1)
        } else {
            // Wrapping direction: include current stop to end, then wrap from start to destination
            val beforeWrap = sortedStops.subList(currentIndex, sortedStops.size)
            val afterWrap = if (requestedIndex >= 0) sortedStops.subList(0, requestedIndex + 1) else emptyList()
            beforeWrap + afterWrap
        }
    }

    /**
     * Called for raw bus updates and when the current stop document changes. A new calculation
     * cancels the one still running, so only the newest result is drawn.
     */
    private fun calculateJourneyRoute(busLocation: LatLng?) {
        if (busLocation == null) {
            println("DEBUG: Bus location is null, skipping route calculation")
            return
        }

        // Throttle route calculations by distance moved
        val shouldUpdate = lastCalculatedBusLocation?.let { lastLocation ->
            val distance = calculateDirectDistance(lastLocation, busLocation)
            // First call example: lastCalculatedBusLocation is null, so the update goes ahead.
            // Later, with a threshold of T meters, a bus that moved less than T from the last
            // computed point is skipped.
            distance >= minimumDistanceThreshold
        } ?: true

        if (!shouldUpdate && lastCalculatedBusLocation != null) {
            return
        }

        // The anchor is recorded before the work starts, so nearby positions are throttled while
        // this request is still running. The catch block below clears it again on a real failure.
        lastCalculatedBusLocation = busLocation
        val currentRequestedStop = requestedStop ?: return

        // Cancel previous calculation job
        routeCalculationJob?.cancel()

        // Start new calculation
        routeCalculationJob = CoroutineScope(Dispatchers.Main).launch {
            // This coroutine runs on the main thread in a scope not tied to the view; it is
            // cancelled in onDestroyView before the binding is cleared.
            try {
                // Without a stop list there is nothing to route, and the anchor stays set until
                // the bus moves far enough or the current stop changes.
                val busStops = viewModel.busStops.value ?: return@launch
                println("DEBUG: Starting route calculation with ${busStops.size} bus stops")
                println("DEBUG: Bus location: ${busLocation.latitude}, ${busLocation.longitude}")
                println("DEBUG: Requested stop: ${currentRequestedStop.name} (${currentRequestedStop.numericId})")
                println("DEBUG: Current bus stop: ${currentBusStop?.name} (${currentBusStop?.stopId})")
                
                // currentBusStop is read at this point, not when the job was launched, so a
                // snapshot that arrived in between is used. It may still be null.
                val routeResults = routeService.calculateJourneyRoute(
                    busStops,
                    busLocation,
                    currentRequestedStop,
                    currentBusStop
                )

                println("DEBUG: Route calculation completed, got ${routeResults.size} route segments")
                
                // Clear existing route polylines
                journeyRoutePolylines.forEach { it.remove() }
                // Old polylines are removed only once new results have arrived, so the previous
                // route stays visible while a request is running.
                journeyRoutePolylines.clear()
                
                // Draw each route segment
                for (index in routeResults.indices) {
                    val result = routeResults[index]
                    // Each segment is drawn as its own 6-pixel route_blue polyline; the segments
                    // are not joined into one line.
                    val polyline = googleMap?.addPolyline(
                        PolylineOptions()
                            .addAll(result.path)
                            .color(resources.getColor(R.color.route_blue, null))
                            .width(6f)
                    )
                    polyline?.let { journeyRoutePolylines.add(it) }
                }
                
                // Update ETAs and distances with route information
                if (routeResults.isNotEmpty()) {
                    // An empty result puts the placeholders back instead of leaving an ETA from an
                    // earlier route.
                    updateETAWithRoutes(routeResults)
                } else {
                    // Fallback: show loading state if no routes
                    println("DEBUG: No routes calculated, showing loading state")
                    binding.estimatedArrivalTime.text = "Calculating..."
                    binding.travelTimeText.text = "Calculating..."
                    binding.distanceText.text = "Calculating..."
                }
            } catch (e: Exception) {
                println("Error calculating journey route: ${e.message}")
                // A failed route tries again at the next bus position; a cancelled one was replaced
                if (e !is CancellationException) lastCalculatedBusLocation = null
            }
        }
    }

    /**
     * Segment distances are summed as meters and durations as seconds, then shown as clock time,
     * whole minutes and miles.
     */
    private fun updateETAWithRoutes(routeResults: List<RouteResult>) {
        var totalDistance = 0.0
        for (i in routeResults.indices) {
            totalDistance += routeResults[i].distance
        }

        // Sum the durations of all route segments
        var totalDuration: Long = 0
        for (i in routeResults.indices) {
            totalDuration += routeResults[i].duration
        }
        // Integer division truncates: segments of 300, 420 and 90 s total 810 s, shown as 13 min.
        // The arrival clock time still adds all 810 s.
        val totalMinutes = (totalDuration / 60)

        println("DEBUG: Total journey time: ${totalMinutes}min, Total distance: ${totalDistance.toInt()}m")

        val arrivalTime = java.util.Calendar.getInstance()
        arrivalTime.add(java.util.Calendar.SECOND, totalDuration.toInt())

        // The format uses a 12-hour clock with an AM/PM marker in the device locale, for example
        // 3:07 PM.
        val timeFormat = java.text.SimpleDateFormat("h:mm a", java.util.Locale.getDefault())
        binding.estimatedArrivalTime.text = timeFormat.format(arrivalTime.time)
        binding.travelTimeText.text = getString(R.string.travel_time_format, totalMinutes.toInt())
        // Route distances are in meters, and METERS_TO_MILES converts them to miles. For example,
        // 1609 m becomes about 1.0 mi.
        binding.distanceText.text = getString(R.string.distance_format).format(totalDistance * RouteConfiguration.METERS_TO_MILES)
    }

    private fun updateETA() {
        val busLocation = viewModel.busLocation.value
        val destination = requestedStop
        
        if (busLocation != null && destination != null) {
            val distance = calculateDirectDistance(busLocation, destination.coordinate)
            val averageSpeedMps = 8.9408 // 20 mph
            val timeEstimate = distance / averageSpeedMps
            val minutes = (timeEstimate / 60).toInt()
            
            // Update the info bar elements
            val arrivalTime = java.util.Calendar.getInstance()
            arrivalTime.add(java.util.Calendar.MINUTE, minutes)
            
            val timeFormat = java.text.SimpleDateFormat("h:mm a", java.util.Locale.getDefault())
            binding.estimatedArrivalTime.text = timeFormat.format(arrivalTime.time)
            binding.travelTimeText.text = getString(R.string.travel_time_format, minutes)
            binding.distanceText.text = getString(R.string.distance_format).format(distance * RouteConfiguration.METERS_TO_MILES)
            
            println("DEBUG: Fallback ETA calculated - Distance: ${distance.toInt()}m, Time: ${minutes}min")
        } else {
            // If no bus location, show loading state
            binding.estimatedArrivalTime.text = "Calculating..."
            binding.travelTimeText.text = "Calculating..."
            binding.distanceText.text = "Calculating..."
        }
    }

    /**
     * Uses the platform distance calculation; results[0] holds the distance in meters.
     */
    private fun calculateDirectDistance(from: LatLng, to: LatLng): Double {
        val results = FloatArray(1)
        android.location.Location.distanceBetween(
            from.latitude, from.longitude,
            to.latitude, to.longitude,
            results
        )
        return results[0].toDouble()
    }

    /**
     * Fits the camera to whichever of the requested stop, bus marker and user marker exist when it
     * runs. It is called only from setupMap.
     */
    private fun updateCameraPosition() {
        println("DEBUG: Updating camera position for requested stop")
        
        googleMap?.let { map ->
            val coordinates = mutableListOf<LatLng>()

            requestedStop?.let { coordinates.add(it.coordinate) }
            busLocationMarker?.position?.let { coordinates.add(it) }
            userLocationMarker?.position?.let { coordinates.add(it) }

            if (coordinates.isNotEmpty()) {
                val region = createRegionWithBottomPadding(coordinates)
                val cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                    com.google.android.gms.maps.model.LatLngBounds.builder()
                        .include(region.southwest)
                        .include(region.northeast)
                        .build(),
                    0 // No padding, region already calculated with bottom padding
                )
                // The move animates over 800 ms with no completion callback.
                map.animateCamera(cameraUpdate, 800, null)
                println("DEBUG: Camera positioned to show ${coordinates.size} coordinates")
            } else {
                println("DEBUG: No coordinates available for camera positioning")
            }
        } ?: run {
            println("DEBUG: ERROR - GoogleMap is null when updating camera position")
        }
    }

    /**
     * Builds a square-cornered box around the points, with minimum sizes so a single point does
     * not zoom in too far. Example: one point gives a span of 0, so latDelta is 0.0016 and the
     * offset is 0.008. The sum, 0.0096, is raised to 0.02 degrees, and lngDelta is raised from
     * 0.0016 to 0.015.
     */
    private fun createRegionWithBottomPadding(coordinates: List<LatLng>): com.google.android.gms.maps.model.LatLngBounds {
        // Add safety check for empty coordinates
        if (coordinates.isEmpty()) {
            val defaultLocation = LatLng(21.342397, -158.074631) // Keep default location
            // The fallback box is 0.02 degrees on each side around a fixed point. The same box is
            // built again below when every coordinate fails the range check.
            return com.google.android.gms.maps.model.LatLngBounds.builder()
                .include(LatLng(defaultLocation.latitude - 0.01, defaultLocation.longitude - 0.01))
                .include(LatLng(defaultLocation.latitude + 0.01, defaultLocation.longitude + 0.01))
                .build()
        }

        // Filter out any invalid coordinates
        val validCoordinates = coordinates.filter { coord ->
            !coord.latitude.isInfinite() && !coord.latitude.isNaN() &&
                    !coord.longitude.isInfinite() && !coord.longitude.isNaN() &&
                    coord.latitude >= -90 && coord.latitude <= 90 &&
                    coord.longitude >= -180 && coord.longitude <= 180
        }

        // If no valid coordinates, return default location bounds
        if (validCoordinates.isEmpty()) {
            val defaultLocation = LatLng(21.342397, -158.074631)
            return com.google.android.gms.maps.model.LatLngBounds.builder()
                .include(LatLng(defaultLocation.latitude - 0.01, defaultLocation.longitude - 0.01))
                .include(LatLng(defaultLocation.latitude + 0.01, defaultLocation.longitude + 0.01))
                .build()
        }

        // Only coordinates that are finite and within ±90 latitude and ±180 longitude count toward
        // the bounds.
        val minLat = validCoordinates.minOf { it.latitude }
        val maxLat = validCoordinates.maxOf { it.latitude }
        val minLng = validCoordinates.minOf { it.longitude }
        val maxLng = validCoordinates.maxOf { it.longitude }

        val centerLat = (minLat + maxLat) / 2
        val centerLng = (minLng + maxLng) / 2

        // Add minimum zoom constraints to prevent infinite zoom
        val minSpanLat = 0.001 // Minimum span for latitude
        val minSpanLng = 0.001 // Minimum span for longitude

        // The 1.6 factor widens the box beyond the points. Example: latitudes 21.30 and 21.31 span
        // 0.01, so latDelta is 0.016. Then the offset is max(0.0064, 0.008) = 0.008 and
        // finalLatDelta is max(0.024, 0.02) = 0.024.
        val latDelta = maxOf(maxLat - minLat, minSpanLat) * 1.6
        val lngDelta = maxOf(maxLng - minLng, minSpanLng) * 1.6

        // Extra latitude span to leave room for the info bar
        val additionalOffset = maxOf(latDelta * 0.4, 0.008)

        // Both corners are placed symmetrically around the center, so the extra latitude is split
        // evenly above and below the points.
        val finalLatDelta = maxOf(latDelta + additionalOffset, 0.02)
        val finalLngDelta = maxOf(lngDelta, 0.015)
        
        val adjustedSouthwest = LatLng(
            centerLat - finalLatDelta / 2,
            centerLng - finalLngDelta / 2
        )
        val adjustedNortheast = LatLng(
            centerLat + finalLatDelta / 2,
            centerLng + finalLngDelta / 2
        )

        return com.google.android.gms.maps.model.LatLngBounds.builder()
            .include(adjustedSouthwest)
            .include(adjustedNortheast)
            .build()
    }

    /**
     * Start monitoring currentBusStop document for journey context
     */
    private fun startCurrentBusStopMonitoring() {
        // The listener is removed in onDestroyView, and a new view starts it again.
        currentBusStopListener = db.collection("locations")
            .document("currentBusStop")
            .addSnapshotListener { document, error ->
                if (error != null) {
                    // Silently ignore errors
                    return@addSnapshotListener
                }

                // A snapshot for a missing document has null data and changes nothing. Missing or
                // mistyped fields fall back to empty strings, 0 or false, and timestamp stays
                // null.
                document?.let { doc ->
                    doc.data?.let { data ->
                        val name = data["name"] as? String ?: ""
                        val stopId = data["stopId"] as? String ?: ""
                        val order = (data["order"] as? Number)?.toInt() ?: 0
                        val hasRequests = data["hasRequests"] as? Boolean ?: false
                        val isUserSelected = data["isUserSelected"] as? Boolean ?: false
                        val timestamp = data["timestamp"] as? com.google.firebase.Timestamp
                        
                        // Replaced whole on each snapshot; it is read later by
                        // getIntermediateStops and by route jobs.
                        currentBusStop = CurrentBusStop(
                            name = name,
                            stopId = stopId,
                            order = order,
                            hasRequests = hasRequests,
                            isUserSelected = isUserSelected,
                            timestamp = timestamp
                        )
                        
                        // Recalculate route when currentBusStop changes, however little the bus moved
                        lastCalculatedBusLocation = null
                        // Clearing the anchor first lets this call pass the distance throttle. If
                        // the bus position is not known yet, the next raw bus update calculates
                        // the route.
                        viewModel.busLocation.value?.let { busLocation ->
                            calculateJourneyRoute(busLocation)
                        }
                        
                        // Update intermediate stops
                        viewModel.busStops.value?.let { busStops ->
                            updateIntermediateStopMarkers(busStops)
                        }
                    }
                }
            }
    }

    /**
     * The job is cancelled and the listener removed before the binding is cleared, because both
     * can write to binding on the main thread. The map objects are not cleared here; the next
     * onMapReady stores the new map.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        routeCalculationJob?.cancel()
        currentBusStopListener?.remove()
        _binding = null
    }
}
