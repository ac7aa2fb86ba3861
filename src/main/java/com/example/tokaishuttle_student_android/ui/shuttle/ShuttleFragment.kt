/*
 * Runs a shuttle tracking screen: a map with bus stop markers, route lines and a live bus marker,
 * a snapping card carousel, a status banner, and a child view for a stop the user has requested.
 * onViewCreated builds the view model, wires LiveData observers, shows a loading banner and starts
 * a 2-second timer; status updates that arrive before it fires are only stored, then shown when it
 * ends. The active state attaches Firestore snapshot listeners for the bus position and current
 * stop, and the bus stop list drives markers, cards, looping route polylines from RouteService and
 * the camera fit. A stop request plays an overlay animation and then swaps the map and carousel
 * for a RequestedStopFragment, and the view model's requested stops decide when that view appears
 * or goes. Lifecycle callbacks are forwarded to the view model, and onDestroyView cancels jobs and
 * removes listeners.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.example.tokaishuttle_student_android.R
import com.example.tokaishuttle_student_android.databinding.FragmentShuttleBinding
import com.example.tokaishuttle_student_android.ui.shuttle.adapter.BusStopCarouselAdapter
import com.example.tokaishuttle_student_android.ui.shuttle.model.BusStop
import com.example.tokaishuttle_student_android.ui.shuttle.model.BusStopDetailAction
import com.example.tokaishuttle_student_android.ui.shuttle.model.ShuttleStatus
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements OnMapReadyCallback so that the getMapAsync call in onViewCreated hands the map back
 * through onMapReady.
 */
class ShuttleFragment : Fragment(), OnMapReadyCallback {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentShuttleBinding? = null
    /**
     * Throws a NullPointerException if read outside the window in which _binding is set, so code
     * that touches binding has to run while the view exists.
     */
    private val binding get() = _binding!!
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var viewModel: ShuttleViewModel

    /**
     * Stays null until onMapReady. Each drawing method wraps its work in googleMap?.let, so
     * marker, camera and polyline updates that arrive earlier do nothing.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Holds one marker at a time; updateUserLocationMarker removes it before adding its
     * replacement.
     */
    private var userLocationMarker: Marker? = null
    /**
     * Shared by the real and the interpolated bus position updates, so whichever update arrived
     * last decides where the single bus marker sits.
     */
    private var busLocationMarker: Marker? = null
    /**
     * Rebuilt in full on each updateBusStopMarkers call. Each marker's tag carries its BusStop,
     * which the map click listener reads back.
     */
    private var busStopMarkers = mutableListOf<Marker>()
    private var routePolylines = mutableListOf<Polyline>()

    // Route management
    private var staticRoutePolylines = mutableListOf<Polyline>()
    /**
     * Holds the line from the bus to its current stop. It is emptied at the start of each dynamic
     * route calculation, so it never keeps lines from an older position.
     */
    private var dynamicRoutePolylines = mutableListOf<Polyline>()
    /**
     * Created in onViewCreated. When calculateRoute returns null for a pair of points, the callers
     * draw nothing for that pair.
     */
    private lateinit var routeService: RouteService

    /**
     * Built in setupRecyclerView; a click on a card goes to onBusStopSelected, the same path a map
     * marker click takes.
     */
    private lateinit var busStopAdapter: BusStopCarouselAdapter
    /**
     * These jobs run in CoroutineScope(Dispatchers.Main) scopes that are not tied to the fragment
     * lifecycle, so they are kept here and cancelled explicitly.
     */
    private var loadingAnimationJob: Job? = null
    private var staticRouteJob: Job? = null
    private var dynamicRouteJob: Job? = null
    /**
     * The registrations are kept so that starting a listener again removes the previous one
     * instead of stacking a second.
     */
    private var busLocationListener: ListenerRegistration? = null
    private var currentBusStopListener: ListenerRegistration? = null
    /**
     * The loading animators repeat without end, so they are kept for stopLoadingAnimations to
     * cancel.
     */
    private var pulsingAnimator: AnimatorSet? = null
    private var rotatingAnimator: ObjectAnimator? = null
    private var dotsAnimator: AnimatorSet? = null
    /**
     * Set by the sheet's RequestStop action, by the requested-stops observer or by
     * checkForExistingRequest. The overlay text and showRequestedStopView read it, and
     * showMainShuttleView clears it.
     */
    private var requestedBusStop: BusStop? = null
    /**
     * Set to true by showLoadingAnimation and back to false by hideLoadingAnimation.
     */
    private var isTransitioningToRequestedView = false
    
    // Track app start for loading state
    private var isLoadingDelayActive = true
    /**
     * Written only by the observer in startShuttleStatusMonitoring; it starts as Loading before
     * any emission.
     */
    private var currentShuttleStatus: ShuttleStatus = ShuttleStatus.Loading
    
    // Store the actual shuttle status to show after loading delay
    private var actualShuttleStatus: ShuttleStatus? = null
    
    // Firebase
    private lateinit var auth: FirebaseAuth
    /**
     * Two documents in the locations collection are read through this instance: currentLocation
     * for the bus position and currentBusStop for the stop the bus is heading to.
     */
    private lateinit var db: FirebaseFirestore

    // Helper function to convert drawable to BitmapDescriptor
    private fun getBitmapDescriptorFromDrawable(drawableResId: Int): BitmapDescriptor {
        // Rasterises the drawable at its intrinsic size into an ARGB_8888 bitmap. If the resource
        // cannot be loaded, getDrawable yields null and the let block is skipped, so the green
        // default marker is returned.
        val drawable = ContextCompat.getDrawable(requireContext(), drawableResId)
        drawable?.let {
            val bitmap = Bitmap.createBitmap(
                it.intrinsicWidth,
                it.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // The bounds must cover the whole canvas, or the drawable would paint only part of the
            // bitmap.
            it.setBounds(0, 0, canvas.width, canvas.height)
            it.draw(canvas)
            // Each call makes a new bitmap, and the bus marker methods call this on every position
            // update.
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }
        // Fallback to default bus marker if drawable fails to load
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)
    }

    /**
     * The map is stored and configured before the view model is told it is ready, so anything the
     * view model emits in response can already draw on it.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        setupMap()
        // Notify view model that map is ready
        viewModel.onMapReady()
    }

    /**
     * Inflates with attachToRoot false, as the fragment framework attaches the returned root
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentShuttleBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("MissingPermission")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Initialize ViewModel with context
        val factory = ShuttleViewModelFactory(requireContext())
        // The factory passes the context to the view model. ViewModelProvider(this, …) scopes the
        // instance to this fragment, so it outlives view recreation within the fragment.
        viewModel = ViewModelProvider(this, factory)[ShuttleViewModel::class.java]
        
        // The location client is tied to the hosting activity, and Firebase Auth and Firestore
        // come from their process-wide default instances.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        auth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        
        // Initialize route service
        routeService = RouteService(requireContext())
        
        // setupRecyclerView must run before setupObservers, because the bus stop observer calls
        // the lateinit busStopAdapter, which throws if it is read before it is assigned.
        setupRecyclerView()
        setupObservers()
        setupClickListeners()
        
        // Initialize UI state
        binding.carouselContainer.visibility = View.GONE
        // Later code checks whether requestedStopContainer is GONE to tell whether the
        // requested-stop view is already shown, so it has to start out hidden.
        binding.requestedStopContainer.visibility = View.GONE
        
        // Show loading state immediately
        showLoadingState()
        
        // Check for existing request on startup
        checkForExistingRequest()
        
        // Initialize map
        val mapFragment = childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        
        // Start monitoring shuttle status
        startShuttleStatusMonitoring()
        
        // Add 2-second delay before showing real shuttle status
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs on the main looper 2000 ms after view creation. Once the flag is cleared, later
            // updateShuttleStatus calls render their status straight away instead of the loading
            // banner.
            isLoadingDelayActive = false
            // actualShuttleStatus holds the last status updateShuttleStatus stored during the
            // delay, or null if none arrived.
            println("DEBUG: Loading delay completed, showing actual shuttle status: $actualShuttleStatus")
            
            // Show the actual shuttle status that was received during loading delay
            actualShuttleStatus?.let { status ->
                println("DEBUG: Showing stored status: $status")
                // Example: an Active status that arrived 500 ms in was hidden behind the loading
                // banner until now, and at 2000 ms showActiveState finally renders it.
                when (status) {
                    is ShuttleStatus.Active -> showActiveState()
                    is ShuttleStatus.Inactive -> showInactiveState(status.scheduledTime)
                    is ShuttleStatus.Loading -> showInactiveState() // Fallback to inactive if still loading
                }
            } ?: run {
                // If no status was received, show inactive as fallback
                println("DEBUG: No status received, showing inactive as fallback")
                // With no status at all, the inactive screen appears without a scheduled time, so
                // its time row is hidden.
                showInactiveState()
            }
        }, 2000)
    }

    /**
     * Does nothing if called before the map exists; onMapReady is its only caller here.
     */
    private fun setupMap() {
        googleMap?.let { map ->
            // Check location permission
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // The blue my-location layer is turned on only when fine location is already
                // granted; no permission request is made here, and the built-in locate button
                // stays hidden.
                map.isMyLocationEnabled = true
                map.uiSettings.isMyLocationButtonEnabled = false
            }

            // Disable map controls
            map.uiSettings.isZoomControlsEnabled = false
            map.uiSettings.isCompassEnabled = false
            map.uiSettings.isMapToolbarEnabled = false

            // Move camera to default location
            val defaultLocation = LatLng(21.342397, -158.074631)
            // This fixed start view holds only until bus stops arrive, when
            // updateCameraPositionForBusStops fits the camera to them.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, RouteConfiguration.DEFAULT_ZOOM_LEVEL))
            


            // Set up marker click listener; only bus stop markers consume the click
            map.setOnMarkerClickListener { marker ->
                val busStop = marker.tag as? BusStop
                // Marker tags are set only in updateBusStopMarkers, so bus and user markers have
                // no BusStop and are ignored here.
                busStop?.let { onBusStopSelected(it) }
                // Returning true consumes the click and suppresses the map's default marker
                // handling. Markers without a BusStop tag return false and keep the default
                // handling.
                busStop != null
            }
        }
    }

    private fun setupRecyclerView() {
        // The adapter's click callback is the same selection path that map markers use.
        busStopAdapter = BusStopCarouselAdapter { busStop ->
            onBusStopSelected(busStop)
        }
        
        // A horizontal, non-reversed LinearLayoutManager lays the cards out in a single row.
        binding.busStopCarousel.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = busStopAdapter
        }
        
        // Add snap helper
        val snapHelper = PagerSnapHelper()
        // PagerSnapHelper makes a fling settle with one card centred instead of stopping between
        // cards.
        snapHelper.attachToRecyclerView(binding.busStopCarousel)
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so each detaches when the view is destroyed
     * and is registered again for a new view.
     */
    private fun setupObservers() {
        // Observe shuttle status
        viewModel.shuttleStatus.observe(viewLifecycleOwner) { status ->
            updateShuttleStatus(status)
        }
        
        // Observe bus stops
        viewModel.busStops.observe(viewLifecycleOwner) { busStops ->
            busStopAdapter.submitList(busStops)
            // The stop list is submitted twice: once raw on the line above, and again from
            // updateBusStopCards with isRequested flags, so the adapter ends on the flagged copy.
            updateBusStopMarkers(busStops)
            // Static routes and the camera fit then run for the new list; a route calculation
            // still running for an older list is cancelled.
            updateBusStopCards(busStops)
            
            // Calculate static routes when bus stops are loaded
            calculateStaticRoutes(busStops)
            
            // Update camera position to center bus stops with top offset
            updateCameraPositionForBusStops(busStops)
        }
        
        // Observe real bus location
        viewModel.busLocation.observe(viewLifecycleOwner) { location ->
            location?.let {
                // The dynamic route uses the currentBusStop field, which stays null until the
                // currentBusStop listener first fires; until then calculateDynamicRoute returns at
                // once.
                updateBusLocationMarker(it)
                // Calculate dynamic route when real bus location updates
                calculateDynamicRoute(it, currentBusStop)
            }
        }
        
        // Observe smooth interpolated positions
        viewModel.interpolatedBusLocation.asLiveData().observe(viewLifecycleOwner) { interpolatedLocation ->
            interpolatedLocation?.let {
                // Interpolated positions only move the marker and never trigger a route
                // calculation.
                updateInterpolatedBusLocationMarker(it)
            }
        }
        
        // Observe user location
        viewModel.userLocation.observe(viewLifecycleOwner) { location ->
            location?.let { updateUserLocationMarker(it) }
        }
        
        // Observe loading state
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            view?.findViewById<View>(R.id.loading_overlay)?.visibility = 
                if (isLoading) View.VISIBLE else View.GONE
        }
        
        // Observe selected bus stop
        viewModel.selectedBusStop.observe(viewLifecycleOwner) { busStop ->
            busStop?.let { showBusStopDetailSheet(it) }
        }
        
        // Observe transition state
        viewModel.isTransitioningToRequestedView.observe(viewLifecycleOwner) { isTransitioning ->
            if (isTransitioning) {
                // The view model drives the request transition; true starts the overlay and its
                // timed sequence.
                showLoadingAnimation()
            } else {
                // false stops the animations and hides the overlay, even if no transition was ever
                // started.
                hideLoadingAnimation()
            }
        }
        
        // Observe requested bus stop
        viewModel.requestedBusStop.observe(viewLifecycleOwner) { busStop ->
            busStop?.let { updateLoadingAnimationText(it) }
        }
        
        // Observe request cleared alert
        viewModel.showRequestClearedAlert.observe(viewLifecycleOwner) { show ->
            if (show == true) {
                // The == true comparison also handles a null value, which shows nothing.
                showRequestClearedDialog()
            }
        }
        
        // Observe error messages
        viewModel.errorMessage.observe(viewLifecycleOwner) { message ->
            message?.let { showErrorDialog(it) }
        }
        
        // Observe requested stops to detect cancellations/completions
        viewModel.requestedStops.observe(viewLifecycleOwner) { requestedStops ->
            val hadRequestBefore = hasActiveRequest
            // The previous and current flags are compared to find changes. Example: previous true
            // with an empty list now gives false, which leads to the return to the main view
            // below.
            hasActiveRequest = requestedStops.isNotEmpty()
            
            // Logs the before and after flags and the raw list.
            println("DEBUG: requestedStops observer - previous: $hadRequestBefore, current: $hasActiveRequest, stops: $requestedStops")
            
            // Always update markers and cards when requested stops change
            updateBusStopMarkers(viewModel.busStops.value ?: emptyList())
            // Cards get new copies whose isRequested flag matches the current requests.
            updateBusStopCards(viewModel.busStops.value ?: emptyList())
            
            // If we have requests but UI doesn't show requested stop view, navigate to it
            if (hasActiveRequest && requestedStops.isNotEmpty()) {
                // Only the first requested id is used; any further entries are ignored here.
                val currentRequestedStopId = requestedStops.first()
                // If the stop list has not loaded yet, or no stop has this numericId, the lookup
                // yields null and this emission does not navigate.
                val requestedStop = viewModel.busStops.value?.find { it.numericId == currentRequestedStopId }
                
                // The GONE check stops a second RequestedStopFragment from being added while one
                // is already showing.
                if (requestedStop != null && binding.requestedStopContainer.visibility == View.GONE) {
                    // Reached only when this emission holds a request whose stop is in the loaded
                    // list and the requested view is hidden.
                    println("DEBUG: Found existing request for ${requestedStop.name}, showing requested stop view")
                    // Stored first so the overlay and showRequestedStopView can read the same
                    // stop.
                    requestedBusStop = requestedStop
                    // Hides the map and carousel and adds the child fragment for this stop.
                    navigateToRequestedStop(requestedStop)
                }
            }
            
            // Check if request was cancelled/completed on server side
            if (hadRequestBefore && !hasActiveRequest) {
                // Request was cancelled or completed - return to main shuttle view
                if (binding.requestedStopContainer.visibility == View.VISIBLE) {
                    // The requested view is left only if it is actually on screen; a request lost
                    // while the view was hidden changes nothing more.
                    println("DEBUG: Request was cancelled/completed on server side, returning to main shuttle view")
                    // Restores the map and carousel, removes the child fragment and clears
                    // requestedBusStop.
                    showMainShuttleView()
                }
            }
        }
    }
    
    /**
     * Reads the LiveData values synchronously when the view is created. It acts only if both
     * requestedStops and busStops already hold values at that moment; otherwise the
     * requested-stops observer handles a later emission.
     */
    private fun checkForExistingRequest() {
        // Check if user already has a pending request
        val existingRequests = viewModel.requestedStops.value ?: emptyList()
        // An empty or unset list means there is no request to restore.
        if (existingRequests.isNotEmpty()) {
            // Like the observer, only the first requested id is used.
            val currentRequestedStopId = existingRequests.first()
            // Requested ids are matched against each stop's numericId.
            val requestedStop = viewModel.busStops.value?.find { it.numericId == currentRequestedStopId }
            // If the stop list is not loaded yet, nothing is restored here.
            if (requestedStop != null) {
                // Logs the name of the restored stop.
                println("DEBUG: Fragment created with existing request for ${requestedStop.name}")
                // Set the requested bus stop and navigate to it
                requestedBusStop = requestedStop
                // Called before the map is ready; the map is not needed for the swap to the
                // requested view.
                navigateToRequestedStop(requestedStop)
            }
        }
    }
    
    /**
     * Starts false, so the first non-empty emission counts as gaining a request and an empty first
     * emission changes nothing.
     */
    private var hasActiveRequest = false

    private fun setupClickListeners() {
        // The button only recentres the camera; resetMapToDefaultView then hides it.
        binding.defaultViewButton.setOnClickListener {
            resetMapToDefaultView()
        }
    }
    
    /**
     * Apart from drawing, this observer records currentShuttleStatus.
     */
    private fun startShuttleStatusMonitoring() {
        // Observe shuttle status from the ViewModel
        viewModel.shuttleStatus.observe(viewLifecycleOwner) { status ->
            currentShuttleStatus = status
            // Passes the status on for storing and drawing.
            updateShuttleStatus(status)
        }
    }
    
    /**
     * Always records the status so the delay timer can show the latest one. While the delay is
     * active it shows the loading banner and returns early.
     */
    private fun updateShuttleStatus(status: ShuttleStatus) {
        // Logs the status and whether the delay is still active.
        println("DEBUG: updateShuttleStatus called with: $status, isLoadingDelayActive: $isLoadingDelayActive")
        
        // Always store the actual shuttle status
        actualShuttleStatus = status
        
        // During loading delay, show loading screen instead of actual status
        if (isLoadingDelayActive) {
            // Logs the status that is being held back.
            println("DEBUG: Loading delay active, showing loading state instead of: $status")
            // The banner stays on loading however many statuses arrive during the delay.
            showLoadingState()
            // Returns without drawing the real status; the delay timer shows it later.
            return
        }
        
        // Logs the status that is now being drawn.
        println("DEBUG: Loading delay complete, showing actual status: $status")
        // The when covers all three ShuttleStatus cases that this file handles.
        when (status) {
            is ShuttleStatus.Active -> {
                // Active shows the map and carousel and starts the location and current-stop
                // listeners.
                showActiveState()
            }
            is ShuttleStatus.Inactive -> {
                // scheduledTime is passed on so the inactive screen can show it.
                showInactiveState(status.scheduledTime)
            }
            is ShuttleStatus.Loading -> {
                // A Loading emission after the delay brings back the grey banner.
                showLoadingState()
            }
        }
    }
    
    /**
     * Views are found with view?.findViewById, so on a destroyed view the calls do nothing instead
     * of throwing. Each call also restarts the location and current-stop listeners, replacing the
     * previous registrations.
     */
    private fun showActiveState() {
        // Update status banner
        val statusBanner = view?.findViewById<View>(R.id.status_banner)
        // The banner is made visible in every state.
        statusBanner?.visibility = View.VISIBLE
        // The banner text comes from a string resource.
        statusBanner?.findViewById<TextView>(R.id.status_text)?.text = getString(R.string.active)
        // getColor with a null theme resolves the colour without theme attributes.
        statusBanner?.setBackgroundColor(resources.getColor(R.color.active_green, null))
        
        // Show shuttle content, hide inactive content, hide loading overlay
        view?.findViewById<View>(R.id.map_container)?.visibility = View.VISIBLE
        // Map and carousel go on screen together.
        view?.findViewById<View>(R.id.carousel_container)?.visibility = View.VISIBLE
        // The inactive content is hidden.
        view?.findViewById<View>(R.id.inactive_container)?.visibility = View.GONE
        // Also hides the overlay in case the isLoading observer left it visible.
        view?.findViewById<View>(R.id.loading_overlay)?.visibility = View.GONE
        
        // Start location monitoring when shuttle is active
        startLocationMonitoring()
        
        // Start monitoring current bus stop
        startCurrentBusStopMonitoring()
    }
    
    /**
     * scheduledTime defaults to null, which hides the scheduled-time row.
     */
    private fun showInactiveState(scheduledTime: String? = null) {
        // Update status banner
        val statusBanner = view?.findViewById<View>(R.id.status_banner)
        // Same banner as the active state with different text and colour.
        statusBanner?.visibility = View.VISIBLE
        // The banner text comes from a string resource.
        statusBanner?.findViewById<TextView>(R.id.status_text)?.text = getString(R.string.not_active)
        // Red background for the inactive state.
        statusBanner?.setBackgroundColor(resources.getColor(R.color.inactive_red, null))
        
        // Hide shuttle content, show inactive content, hide loading overlay
        val inactiveContainer = view?.findViewById<View>(R.id.inactive_container)
        // Map and carousel are hidden while the shuttle is inactive.
        view?.findViewById<View>(R.id.map_container)?.visibility = View.GONE
        // The carousel is hidden together with the map.
        view?.findViewById<View>(R.id.carousel_container)?.visibility = View.GONE
        // The inactive container is shown instead.
        inactiveContainer?.visibility = View.VISIBLE
        // Hides the overlay in case it was left visible.
        view?.findViewById<View>(R.id.loading_overlay)?.visibility = View.GONE
        
        // Update scheduled time if available
        if (scheduledTime != null) {
            // Both views are looked up inside the inactive container, not in the whole layout.
            val scheduledTimeText = inactiveContainer?.findViewById<TextView>(R.id.scheduled_time_text)
            // The row holding the time is found the same way.
            val scheduledTimeContainer = inactiveContainer?.findViewById<LinearLayout>(R.id.scheduled_time_container)
            // formatScheduledTime falls back to the raw string when it cannot parse it.
            scheduledTimeText?.text = formatScheduledTime(scheduledTime)
            // The row is shown only when a time is given.
            scheduledTimeContainer?.visibility = View.VISIBLE
        } else {
            // Without a time, the row is hidden.
            inactiveContainer?.findViewById<LinearLayout>(R.id.scheduled_time_container)?.visibility = View.GONE
        }
    }
    
    /**
     * Shows only the grey banner. The overlay is hidden because the same overlay belongs to the
     * request transition and the view model's isLoading flag.
     */
    private fun showLoadingState() {
        // Update status banner
        val statusBanner = view?.findViewById<View>(R.id.status_banner)
        // The banner is made visible.
        statusBanner?.visibility = View.VISIBLE
        // Literal text rather than a string resource.
        statusBanner?.findViewById<TextView>(R.id.status_text)?.text = "Loading..."
        // Grey background for the loading state.
        statusBanner?.setBackgroundColor(resources.getColor(R.color.medium_gray, null))
        
        // Hide shuttle content, inactive content and loading overlay
        view?.findViewById<View>(R.id.map_container)?.visibility = View.GONE
        // The carousel is hidden along with the map.
        view?.findViewById<View>(R.id.carousel_container)?.visibility = View.GONE
        // The inactive content is hidden as well.
        view?.findViewById<View>(R.id.inactive_container)?.visibility = View.GONE
        // Leaves only the grey banner on screen during the start-up delay.
        view?.findViewById<View>(R.id.loading_overlay)?.visibility = View.GONE // Don't show on app start
    }
    
    /**
     * Without the fine location permission, no user marker is drawn from here, but the bus
     * location listener below still starts.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationMonitoring() {
        // Start monitoring user location
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // lastLocation gives one cached fix, not ongoing updates; a null fix draws no marker.
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                location?.let {
                    // Converts the fix to a LatLng for the user marker.
                    updateUserLocationMarker(LatLng(it.latitude, it.longitude))
                }
            }
        }
        
        // Start monitoring bus location from Firebase
        startBusLocationMonitoring()
    }
    
    /**
     * This listener draws the bus marker directly and does not go through viewModel.busLocation,
     * so its updates move the marker but never recalculate the dynamic route.
     */
    private fun startBusLocationMonitoring() {
        // Listen to real-time bus location updates; each active state replaces the last listener
        busLocationListener?.remove()
        // Listens to locations/currentLocation; the previous registration was removed just above.
        busLocationListener = db.collection("locations").document("currentLocation")
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // Listener errors are dropped silently; the marker stays where it was.
                    return@addSnapshotListener
                }
                
                // A missing document or a missing location GeoPoint field leaves the marker
                // unchanged.
                snapshot?.let { document ->
                    val location = document.getGeoPoint("location")
                    location?.let {
                        // The GeoPoint is converted to a LatLng for the map.
                        val busLocation = LatLng(it.latitude, it.longitude)
                        // Replaces the shared bus marker.
                        updateBusLocationMarker(busLocation)
                    }
                }
            }
    }
    

    
    /**
     * Treats the string as epoch milliseconds and formats it as hour and minute with AM or PM in
     * the device locale and time zone.
     */
    private fun formatScheduledTime(timestamp: String): String {
        // Any parse or format failure falls through to the catch.
        return try {
            // Non-numeric input makes toLong throw NumberFormatException.
            val date = Date(timestamp.toLong())
            // The pattern has no date part, only the time.
            val formatter = SimpleDateFormat("h:mm a", Locale.getDefault())
            // The formatter is built anew on each call.
            formatter.format(date)
        } catch (e: Exception) {
            // Example: a value such as "soon" fails to parse and is shown unchanged.
            timestamp
        }
    }
    
    /**
     * Runs a fixed timeline: a 300 ms fade-in of the overlay; animations start at 100 ms; success
     * state at about 1600 ms; then the switch to the requested view if the fragment is still
     * attached.
     */
    private fun showLoadingAnimation() {
        println("DEBUG: showLoadingAnimation called")
        // Marks the overlay transition as running.
        isTransitioningToRequestedView = true
        
        // Show loading overlay
        val loadingOverlay = view?.findViewById<View>(R.id.loading_overlay)
        // Alpha is set to 0 before the fade so the overlay does not flash at full opacity.
        loadingOverlay?.visibility = View.VISIBLE
        loadingOverlay?.alpha = 0f
        // Logs that the overlay is visible.
        println("DEBUG: Loading overlay visibility set to VISIBLE")
        
        // Fade in animation
        loadingOverlay?.animate()
            ?.alpha(1f)
            ?.setDuration(300)
            ?.setInterpolator(DecelerateInterpolator())
            ?.start()
        
        // Update bus stop name
        requestedBusStop?.let { busStop ->
            val busStopName = loadingOverlay?.findViewById<TextView>(R.id.bus_stop_name)
            // If no stop has been recorded yet, the name view keeps its previous text.
            busStopName?.text = busStop.name
            // Logs the stop name shown.
            println("DEBUG: Bus stop name set to: ${busStop.name}")
        }
        
        // Start loading animations
        loadingAnimationJob = CoroutineScope(Dispatchers.Main).launch {
            // A cancellation during either delay throws CancellationException, which this catch
            // logs, so the remaining steps are skipped.
            try {
                // Logs the start of the job.
                println("DEBUG: Coroutine job started")
                
                // Small delay for UI to be ready
                delay(100)
                // Logs the start of the animators.
                println("DEBUG: Starting loading animations")
                
                // Start loading animations
                startLoadingAnimations()
                
                // Wait for animations to complete (approximately 1.5 seconds)
                println("DEBUG: Waiting 1.5 seconds for success state")
                // Matches the outer ring's 1500 ms pulse duration.
                delay(1500) // Wait for animations to complete
                
                // Show success state
                println("DEBUG: Showing success state")
                // showSuccessState calls stopLoadingAnimations, which cancels this very job.
                // Cancellation only takes effect at a suspension point and none follows, so the
                // lines below still run.
                showSuccessState()
                
                // Navigate immediately without additional delay
                println("DEBUG: About to call showRequestedStopView immediately")
                // Skips the switch if the fragment was detached or hidden during the delays, since
                // binding would throw without a view.
                if (isAdded && isVisible && view != null) {
                    // Hides the overlay and shows the requested view.
                    showRequestedStopView()
                    // Logs that the switch finished.
                    println("DEBUG: showRequestedStopView completed")
                } else {
                    // Logs that the switch was skipped.
                    println("DEBUG: Fragment no longer alive, cancelling navigation")
                }
            } catch (e: Exception) {
                // Logs the exception message.
                println("DEBUG: Coroutine job failed with exception: ${e.message}")
                // Prints the stack trace to the standard error stream.
                e.printStackTrace()
            }
        }
        
        // Logs that the job was launched.
        println("DEBUG: Loading animation job started")
    }
    
    /**
     * Can run without a matching show; cancelling null animators and hiding a hidden overlay do
     * nothing.
     */
    private fun hideLoadingAnimation() {
        // Logs the call.
        println("DEBUG: hideLoadingAnimation called")
        // Stop animations
        stopLoadingAnimations()
        
        // Hide overlay
        val loadingOverlay = view?.findViewById<View>(R.id.loading_overlay)
        // The overlay is hidden at once, without a fade-out.
        loadingOverlay?.visibility = View.GONE
        
        // Marks the transition as over.
        isTransitioningToRequestedView = false
        // Logs that the overlay is hidden.
        println("DEBUG: Loading overlay hidden")
    }
    
    /**
     * Each overlay view is looked up separately; a missing view skips only its own animation.
     */
    private fun startLoadingAnimations() {
        // The outer ring, which pulses.
        val outerRing = view?.findViewById<View>(R.id.outer_ring)
        // The middle ring, which rotates.
        val middleRing = view?.findViewById<View>(R.id.middle_ring)
        // The three dots, which bounce.
        val dot1 = view?.findViewById<View>(R.id.dot1)
        // Second dot.
        val dot2 = view?.findViewById<View>(R.id.dot2)
        // Third dot.
        val dot3 = view?.findViewById<View>(R.id.dot3)
        
        // Pulsing animation for outer ring - using ObjectAnimator
        outerRing?.let { ring ->
            val scaleXAnimator = ObjectAnimator.ofFloat(ring, "scaleX", 1.0f, 1.4f)
            // Scales from 1.0 to 1.4 while fading from 1 to 0.
            val scaleYAnimator = ObjectAnimator.ofFloat(ring, "scaleY", 1.0f, 1.4f)
            // The fade runs with the scale, so the ring disappears as it grows.
            val alphaAnimator = ObjectAnimator.ofFloat(ring, "alpha", 1.0f, 0.0f)
            
            // REVERSE with 1500 ms gives one full grow-and-return pulse every 3000 ms.
            scaleXAnimator.duration = 1500
            // Same duration for Y.
            scaleYAnimator.duration = 1500
            // Same duration for the fade.
            alphaAnimator.duration = 1500
            
            // The animators repeat until cancelled.
            scaleXAnimator.repeatCount = ObjectAnimator.INFINITE
            // Same for Y.
            scaleYAnimator.repeatCount = ObjectAnimator.INFINITE
            // Same for the fade.
            alphaAnimator.repeatCount = ObjectAnimator.INFINITE
            
            // REVERSE plays each repeat backwards, so the ring shrinks back and fades in again.
            scaleXAnimator.repeatMode = ObjectAnimator.REVERSE
            // Same for Y.
            scaleYAnimator.repeatMode = ObjectAnimator.REVERSE
            // Same for the fade.
            alphaAnimator.repeatMode = ObjectAnimator.REVERSE
            
            // One set starts the three animators together, so a single cancel stops them all.
            val animatorSet = AnimatorSet()
            // All three run at the same time.
            animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator)
            // Starts the pulse.
            animatorSet.start()
            
            // Kept for stopLoadingAnimations.
            pulsingAnimator = animatorSet
        }
        
        // Rotating animation for middle ring - using ObjectAnimator
        middleRing?.let { ring ->
            val rotationAnimator = ObjectAnimator.ofFloat(ring, "rotation", 0f, 360f)
            // With the default restart repeat mode and a linear interpolator, this gives a steady
            // full turn every 3000 ms.
            rotationAnimator.duration = 3000
            // The rotation repeats until cancelled.
            rotationAnimator.repeatCount = ObjectAnimator.INFINITE
            // A linear interpolator gives constant speed with no easing at the turn boundary.
            rotationAnimator.interpolator = LinearInterpolator()
            // Starts the rotation.
            rotationAnimator.start()
            
            // Kept for stopLoadingAnimations.
            rotatingAnimator = rotationAnimator
        }
        
        // Bouncing dots animation - using ObjectAnimator
        val dotAnimators = listOfNotNull(dot1, dot2, dot3).mapIndexed { index, dot ->
            val scaleXAnimator = ObjectAnimator.ofFloat(dot, "scaleX", 1.0f, 1.3f)
            // Each dot scales from 1.0 to 1.3.
            val scaleYAnimator = ObjectAnimator.ofFloat(dot, "scaleY", 1.0f, 1.3f)
            // Alpha runs from 0.5 to 1.0 at the same time.
            val alphaAnimator = ObjectAnimator.ofFloat(dot, "alpha", 0.5f, 1.0f)
            
            // 500 ms per leg with REVERSE gives a 1000 ms cycle for each dot.
            scaleXAnimator.duration = 500
            // Same duration for Y.
            scaleYAnimator.duration = 500
            // Same duration for alpha.
            alphaAnimator.duration = 500
            
            // The delay comes from the index after nulls are dropped, so the dots start 0, 200 and
            // 400 ms apart; if dot1 is missing, dot2 gets 0 ms. The start delay applies only
            // before the first run, so the offset then persists as a phase difference.
            scaleXAnimator.startDelay = (index * 200L)
            // Same delay for Y.
            scaleYAnimator.startDelay = (index * 200L)
            // Same delay for alpha.
            alphaAnimator.startDelay = (index * 200L)
            
            // The dot animators repeat until cancelled.
            scaleXAnimator.repeatCount = ObjectAnimator.INFINITE
            // Same for Y.
            scaleYAnimator.repeatCount = ObjectAnimator.INFINITE
            // Same for alpha.
            alphaAnimator.repeatCount = ObjectAnimator.INFINITE
            
            // REVERSE makes each dot shrink and dim again after it grows.
            scaleXAnimator.repeatMode = ObjectAnimator.REVERSE
            // Same for Y.
            scaleYAnimator.repeatMode = ObjectAnimator.REVERSE
            // Same for alpha.
            alphaAnimator.repeatMode = ObjectAnimator.REVERSE
            
            // One set per dot keeps its three animators in step.
            val animatorSet = AnimatorSet()
            // The dot's scale and alpha run together.
            animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator)
            // The per-dot set is the mapped value.
            animatorSet
        }
        
        // If no dot views exist, no set is created and dotsAnimator keeps its old value.
        if (dotAnimators.isNotEmpty()) {
            // Groups the per-dot sets under one parent.
            val dotsAnimatorSet = AnimatorSet()
            // The per-dot sets are spread into playTogether as varargs.
            dotsAnimatorSet.playTogether(*dotAnimators.toTypedArray())
            // Starts all the dots.
            dotsAnimatorSet.start()
            // Kept for stopLoadingAnimations.
            dotsAnimator = dotsAnimatorSet
        }
    }
    
    /**
     * cancel stops each animator at its current value without resetting the view, and a null
     * animator is skipped.
     */
    private fun stopLoadingAnimations() {
        // Stops the pulse.
        pulsingAnimator?.cancel()
        // Stops the rotation.
        rotatingAnimator?.cancel()
        // Stops the dots.
        dotsAnimator?.cancel()
        // Also cancels the coroutine that drives the overlay timeline.
        loadingAnimationJob?.cancel()
    }
    
    /**
     * Switches the overlay text to the confirmed wording, stops the looping animations and starts
     * the one-shot checkmark animation.
     */
    private fun showSuccessState() {
        // Logs the call.
        println("DEBUG: showSuccessState called")
        
        // Update UI for success state using direct view references
        val loadingTitle = view?.findViewById<TextView>(R.id.loading_title)
        // The stop name view is the same one the name was written to earlier.
        val busStopName = view?.findViewById<TextView>(R.id.bus_stop_name)
        // The instruction text below the name.
        val loadingInstruction = view?.findViewById<TextView>(R.id.loading_instruction)
        // The container of the dots.
        val loadingDots = view?.findViewById<View>(R.id.loading_dots)
        
        // Text from string resources.
        loadingTitle?.text = getString(R.string.request_confirmed)
        // The stop name turns green.
        busStopName?.setTextColor(resources.getColor(R.color.active_green, null))
        // New instruction text.
        loadingInstruction?.text = getString(R.string.taking_you_to_ride)
        
        // Hide loading dots
        loadingDots?.visibility = View.GONE
        // Logs the text update.
        println("DEBUG: Success state UI updated")
        
        // Stop animations using the existing method that handles all animators
        stopLoadingAnimations()
        
        // Show success checkmark animation
        showSuccessCheckmark()
        
        // Logs the end of the method.
        println("DEBUG: showSuccessState completed")
    }
    
    /**
     * Finds its views by position: the inner circle must be child index 2 of the outer ring's
     * parent FrameLayout, and the icon the first child of that circle. If the layout differs, the
     * safe casts yield null and those steps are skipped.
     */
    private fun showSuccessCheckmark() {
        // Logs the call.
        println("DEBUG: showSuccessCheckmark called")
        // Get references to the UI elements
        val loadingOverlay = view?.findViewById<View>(R.id.loading_overlay)
        // The outer ring is looked up inside the overlay.
        val outerRing = loadingOverlay?.findViewById<View>(R.id.outer_ring)
        // The parent must be a FrameLayout.
        val frameLayout = outerRing?.parent as? FrameLayout
        // Index 2 must be a LinearLayout.
        val innerCircle = frameLayout?.getChildAt(2) as? LinearLayout
        // The first child must be an ImageView.
        val busIcon = innerCircle?.getChildAt(0) as? ImageView
        
        // Logs which of the views were found.
        println("DEBUG: Found UI elements - outerRing: $outerRing, frameLayout: $frameLayout, innerCircle: $innerCircle, busIcon: $busIcon")
        
        // Change inner circle to green background
        innerCircle?.setBackgroundColor(resources.getColor(R.color.active_green, null))
        
        // Change icon to checkmark
        busIcon?.setImageResource(R.drawable.ic_checkmark)
        // Logs the change of icon and colour.
        println("DEBUG: Success checkmark UI updated")
        
        // Simple scale animation using ObjectAnimator
        val scaleXAnimator = ObjectAnimator.ofFloat(innerCircle, "scaleX", 1f, 1.2f, 1f)
        // Same curve for Y.
        val scaleYAnimator = ObjectAnimator.ofFloat(innerCircle, "scaleY", 1f, 1.2f, 1f)
        
        // The two axes share the 600 ms duration.
        scaleXAnimator.duration = 600
        // Same duration for Y.
        scaleYAnimator.duration = 600
        
        // Use AnimatorSet to play scale animations together
        val animatorSet = AnimatorSet()
        // This set is not stored, so stopLoadingAnimations cannot cancel it; it ends on its own
        // after one pass.
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator)
        // Starts the one-shot pass.
        animatorSet.start()
        
        // Logs the start of the checkmark animation.
        println("DEBUG: Success checkmark animation started")
    }
    
    /**
     * Driven by the view model's requestedBusStop; it writes the same name view that
     * showLoadingAnimation sets.
     */
    private fun updateLoadingAnimationText(busStop: BusStop) {
        // Update the bus stop name in the loading animation
        val busStopName = view?.findViewById<TextView>(R.id.bus_stop_name)
        // Overwrites the name shown in the overlay.
        busStopName?.text = busStop.name
    }
    
    /**
     * The overlay is hidden before the swap so it does not cover the requested view.
     */
    private fun showRequestedStopView() {
        // Logs the call.
        println("DEBUG: showRequestedStopView called")
        
        // Hide the loading overlay FIRST
        hideLoadingAnimation()
        
        // Without a recorded stop, nothing navigates and the transition state is left as it is.
        requestedBusStop?.let { busStop ->
            println("DEBUG: Navigating to requested stop: ${busStop.name}")
            // Navigate to RequestedStopFragment for this request, unless the requested-stops
            // observer has already shown it
            if (binding.requestedStopContainer.visibility == View.GONE) {
                // Adds the child fragment for this stop.
                navigateToRequestedStop(busStop)
            }
            // Clear the transition state
            viewModel.clearTransitionState()
            // Logs that the transition state was cleared.
            println("DEBUG: Transition state cleared")
        } ?: run {
            // Logs that no stop was recorded.
            println("DEBUG: ERROR - requestedBusStop is null!")
        }
    }
    
    /**
     * Uses add rather than replace, so callers guard it with the GONE check. The fragment's cancel
     * callback leads back to showMainShuttleView.
     */
    private fun navigateToRequestedStop(busStop: BusStop) {
        // Logs the navigation.
        println("DEBUG: Navigating to requested stop view for ${busStop.name}")
        
        // Hide the carousel and original map explicitly
        binding.carouselContainer.visibility = View.GONE
        // The map container is hidden too.
        binding.mapContainer.visibility = View.GONE
        // The requested-stop container is shown.
        binding.requestedStopContainer.visibility = View.VISIBLE
        
        // Logs the visibility changes.
        println("DEBUG: Carousel and original map hidden, requested stop container shown")
        // Logs the container visibility.
        println("DEBUG: Container visibility: ${binding.requestedStopContainer.visibility}")
        // Logs the map container visibility.
        println("DEBUG: Map container visibility: ${binding.mapContainer.visibility}")
        // Logs the container background.
        println("DEBUG: Container background: ${binding.requestedStopContainer.background}")
        
        // Create and show the RequestedStopFragment
        val requestedStopFragment = RequestedStopFragment.newInstance(busStop) {
            // Logs the cancel click.
            println("DEBUG: Cancel button clicked, returning to main shuttle view")
            // Handle cancel action - return to main shuttle view
            showMainShuttleView()
        }
        
        // commit is asynchronous, so the child fragment is attached on a later main-thread pass,
        // not before this method returns.
        childFragmentManager.beginTransaction()
            .add(R.id.requested_stop_container, requestedStopFragment)
            .commit()
        
        // Logs the add.
        println("DEBUG: RequestedStopFragment added to container")
        
        // Force a layout pass to ensure fragment is properly displayed
        binding.requestedStopContainer.requestLayout()
    }
    
    /**
     * Reverses navigateToRequestedStop: it shows the map and carousel again and removes the child
     * fragment.
     */
    private fun showMainShuttleView() {
        // Logs the return to the main view.
        println("DEBUG: Returning to main shuttle view")
        
        // Show carousel and map, remove requested stop fragment
        binding.carouselContainer.visibility = View.VISIBLE
        // The map container is shown again.
        binding.mapContainer.visibility = View.VISIBLE
        // The requested-stop container is hidden.
        binding.requestedStopContainer.visibility = View.GONE
        
        // Remove the fragment to ensure it's recreated with fresh state next time
        val existingFragment = childFragmentManager.findFragmentById(R.id.requested_stop_container)
        // Does nothing if there is no child fragment.
        if (existingFragment != null) {
            // Removal is committed asynchronously.
            childFragmentManager.beginTransaction()
                .remove(existingFragment)
                .commit()
            // Logs the removal.
            println("DEBUG: RequestedStopFragment removed")
        }
        
        // Clear the requested bus stop so a new request starts fresh
        requestedBusStop = null
        
        // Logs that the main view is restored.
        println("DEBUG: Main shuttle view restored - carousel and map visible")
    }
    
    /**
     * Only the Done button tells the view model to clear the alert flag.
     */
    private fun showRequestClearedDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle("Update")
            .setMessage("Your request to HTIC has expired. You can send another request anytime.")
            .setPositiveButton("Done") { _, _ ->
                viewModel.clearRequestClearedAlert()
            }
            .show()
    }
    
    /**
     * Used both by the view model's errorMessage observer and by the static route calculation;
     * either way, the Dismiss button clears the view model's error message.
     */
    private fun showErrorDialog(message: String) {
        AlertDialog.Builder(requireContext())
            .setTitle("Error")
            .setMessage(message)
            .setPositiveButton("Dismiss") { _, _ ->
                viewModel.clearErrorMessage()
            }
            .show()
    }

    /**
     * Removes every old stop marker and adds one per stop, orange if the view model reports it as
     * requested and red otherwise. Each marker is tagged with its stop for the click listener.
     * Before the map is ready, nothing is drawn.
     */
    private fun updateBusStopMarkers(busStops: List<BusStop>) {
        // Logs the number of stops.
        println("DEBUG: updateBusStopMarkers called with ${busStops.size} bus stops")
        googleMap?.let { map ->
            // Remove existing bus stop markers
            busStopMarkers.forEach { it.remove() }
            // The list is emptied after the old markers are taken off the map.
            busStopMarkers.clear()
            
            // Add new markers for bus stops
            busStops.forEach { busStop ->
                println("DEBUG: Adding marker for ${busStop.name} at ${busStop.coordinate}")
                // addMarker's nullable result is handled below; a null marker is not kept.
                val marker = map.addMarker(
                    MarkerOptions()
                        .position(busStop.coordinate)
                        .title(busStop.name)
                        .icon(
                            if (viewModel.isStopRequested(busStop)) {
                                // Requested stops are orange.
                                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE) // ORANGE for requested
                            } else {
                                // Other stops are red.
                                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED) // RED for regular
                            }
                        )
                )
                // The tag is what setOnMarkerClickListener reads back as a BusStop.
                marker?.tag = busStop
                // Only markers that were created are kept.
                marker?.let { busStopMarkers.add(it) }
            }
            // Logs the number of markers added.
            println("DEBUG: Total markers added: ${busStopMarkers.size}")
        } ?: run {
            // Logs that the map was not ready.
            println("DEBUG: GoogleMap is null, cannot add markers")
        }
    }

    /**
     * Submits copies of the stops rather than the originals, each with isRequested set from the
     * view model.
     */
    private fun updateBusStopCards(busStops: List<BusStop>) {
        // The adapter will automatically update with the new data; each card shows whether its
        // stop is requested
        busStopAdapter.submitList(busStops.map { it.copy(isRequested = viewModel.isStopRequested(it)) })
    }

    /**
     * Each call removes the old bus marker and adds a new one with a freshly drawn icon, instead
     * of moving the existing marker.
     */
    private fun updateBusLocationMarker(location: LatLng) {
        googleMap?.let { map ->
            busLocationMarker?.remove()
            // The bus marker uses the custom pin, or the green default if the pin cannot be
            // loaded.
            busLocationMarker = map.addMarker(
                MarkerOptions()
                    .position(location)
                    .title("Bus Location")
                    .icon(getBitmapDescriptorFromDrawable(R.drawable.bus_location_pin))
            )
        }
    }
    
    /**
     * Works the same way as updateBusLocationMarker on the same field, so real and interpolated
     * positions replace each other's marker.
     */
    private fun updateInterpolatedBusLocationMarker(location: LatLng) {
        googleMap?.let { map ->
            busLocationMarker?.remove()
            // Same pin drawing as for real positions.
            busLocationMarker = map.addMarker(
                MarkerOptions()
                    .position(location)
                    .title("Bus Location")
                    .icon(getBitmapDescriptorFromDrawable(R.drawable.bus_location_pin))
            )
        }
    }



    /**
     * Keeps one blue marker for the user, replaced on each update. Before the map is ready, the
     * update is skipped.
     */
    private fun updateUserLocationMarker(location: LatLng) {
        googleMap?.let { map ->
            userLocationMarker?.remove()
            // Blue default marker.
            userLocationMarker = map.addMarker(
                MarkerOptions()
                    .position(location)
                    .title("Your Location")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
            )
        }
    }

    /**
     * Selecting through the view model leads its selectedBusStop observer to open the detail
     * sheet. The camera is moved in the same call.
     */
    private fun onBusStopSelected(busStop: BusStop) {
        // Sets the selected stop in the view model.
        viewModel.selectBusStop(busStop)
        
        // Center map on selected bus stop with top offset
        googleMap?.let { map ->
            // Apply top offset of -0.005 degrees to move bus stop up in view
            val offsetPosition = LatLng(
                busStop.coordinate.latitude + (-0.005), // Offset up by 0.005 degrees
                busStop.coordinate.longitude
            )
            // Example: a stop at latitude 10.000 gives a camera target of 9.995, so the stop sits
            // above the screen centre at zoom 15.
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(offsetPosition, 15f)
            // The camera animation lasts 400 ms.
            map.animateCamera(cameraUpdate, 400, null)
        }
    }

    /**
     * Opens the sheet as a child of this fragment, using the fixed tag "BusStopDetail".
     */
    private fun showBusStopDetailSheet(busStop: BusStop) {
        val bottomSheet = BusStopDetailBottomSheet.newInstance(
            busStop = busStop,
            onAction = { action ->
                when (action) {
                    is BusStopDetailAction.RequestStop -> {
                        // The stop is remembered here so the transition overlay and navigation
                        // know which stop was requested. The sheet has already asked the shared
                        // view model for the request.
                        requestedBusStop = action.busStop
                    }
                    is BusStopDetailAction.CancelRequest -> {
                        // The sheet has already asked the shared view model to cancel
                    }
                    is BusStopDetailAction.NavigateToSignUp -> {
                        // Switches to the account tab.
                        navigateToSignUp()
                    }
                    is BusStopDetailAction.Close -> {
                        // Clearing the selection keeps the selectedBusStop observer from reopening
                        // the sheet with the old stop.
                        viewModel.clearSelectedBusStop()
                    }
                }
            }
        )
        // The sheet is shown as this fragment's child, so it shares this fragment's view model.
        bottomSheet.show(childFragmentManager, "BusStopDetail")
    }
    
    /**
     * The flag is written after the navigate call, and apply() saves it asynchronously.
     */
    private fun navigateToSignUp() {
        // Navigate to the Account tab and set a flag to show signup
        findNavController().navigate(R.id.navigation_account)
        
        // Set a flag in the app's shared preferences to indicate we should show signup
        val sharedPrefs = requireContext().getSharedPreferences("app_prefs", android.content.Context.MODE_PRIVATE)
        // Sets the should_show_signup flag to true in the "app_prefs" preferences.
        sharedPrefs.edit().putBoolean("should_show_signup", true).apply()
    }

    /**
     * Fits the camera to all loaded stops over 800 ms, or returns to the fixed default spot
     * without stops. The button is hidden in both cases, and even when the map is not ready.
     */
    private fun resetMapToDefaultView() {
        googleMap?.let { map ->
            val busStops = viewModel.busStops.value ?: emptyList()
            if (busStops.isNotEmpty()) {
                // Create region with top offset for bus stops
                val coordinates = busStops.map { it.coordinate }
                // The same region calculation used when stops first load.
                val region = createRegionWithTopOffset(coordinates)
                // The builder turns the two corners back into bounds.
                val bounds = LatLngBounds.Builder()
                    .include(region.southwest)
                    .include(region.northeast)
                    .build()
                // Padding 0 lets the bounds fill the map view edge to edge.
                map.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(bounds, 0),
                    800, null
                )
            } else {
                // Default view
                val defaultLocation = LatLng(21.342397, -158.074631)
                // Same default spot and zoom as setupMap.
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(defaultLocation, RouteConfiguration.DEFAULT_ZOOM_LEVEL)
                // Uses the default animation duration.
                map.animateCamera(cameraUpdate)
            }
        }
        // The button is hidden after the reset.
        binding.defaultViewButton.visibility = View.GONE
    }
    
    /**
     * Worked example: stops at (10.00, 20.00) and (10.01, 20.02) have a centre of (10.005, 20.01),
     * with padded spans of 0.012 and 0.024. The centre moves to 10.0074, and the latitude span
     * rises to its 0.02 floor, giving southwest (9.9974, 19.998) and northeast (10.0174, 20.022).
     * The stops therefore sit below the middle of the bounds.
     */
    private fun createRegionWithTopOffset(coordinates: List<LatLng>): LatLngBounds {
        // An empty list gets a square 0.01 degrees either side of the default spot.
        if (coordinates.isEmpty()) {
            // The same default spot as elsewhere in this class.
            val defaultLocation = LatLng(21.342397, -158.074631)
            // 0.01 degrees in each direction.
            val offset = 0.01
            // The builder turns the two corners into bounds.
            return LatLngBounds.Builder()
                .include(LatLng(defaultLocation.latitude - offset, defaultLocation.longitude - offset))
                .include(LatLng(defaultLocation.latitude + offset, defaultLocation.longitude + offset))
                .build()
        }
        
        // Filter out invalid coordinates
        val validCoordinates = coordinates.filter { coord ->
            !coord.latitude.isInfinite() && !coord.latitude.isNaN() && 
            !coord.longitude.isInfinite() && !coord.longitude.isNaN() &&
            coord.latitude >= -90.0 && coord.latitude <= 90.0 &&
            coord.longitude >= -180.0 && coord.longitude <= 180.0
        }
        
        // If every coordinate was NaN, infinite or out of range, the same default square is used.
        if (validCoordinates.isEmpty()) {
            // Same default spot.
            val defaultLocation = LatLng(21.342397, -158.074631)
            // Same 0.01-degree margin.
            val offset = 0.01
            // Same builder as above.
            return LatLngBounds.Builder()
                .include(LatLng(defaultLocation.latitude - offset, defaultLocation.longitude - offset))
                .include(LatLng(defaultLocation.latitude + offset, defaultLocation.longitude + offset))
                .build()
        }
        
        // The list is not empty here, so the 0.0 fallbacks are never used.
        val minLatitude = validCoordinates.minByOrNull { it.latitude }?.latitude ?: 0.0
        // Largest latitude.
        val maxLatitude = validCoordinates.maxByOrNull { it.latitude }?.latitude ?: 0.0
        // Smallest longitude.
        val minLongitude = validCoordinates.minByOrNull { it.longitude }?.longitude ?: 0.0
        // Largest longitude.
        val maxLongitude = validCoordinates.maxByOrNull { it.longitude }?.longitude ?: 0.0
        
        // Midpoint of the latitude range.
        val centerLatitude = (minLatitude + maxLatitude) / 2.0
        // Midpoint of the longitude range.
        val centerLongitude = (minLongitude + maxLongitude) / 2.0
        
        // Pad the spans by 20%, with a small floor so a single stop still has a span
        val latitudeSpan = maxOf(maxLatitude - minLatitude, 0.001) * 1.2
        // A single stop gets a longitude span of 0.0012 here, which the 0.015 floor below then
        // overrides.
        val longitudeSpan = maxOf(maxLongitude - minLongitude, 0.001) * 1.2
        
        // Shift the center up by 20% of the padded vertical span
        val adjustedCenterLatitude = centerLatitude + 0.2 * latitudeSpan
        
        // Ensure minimum span to prevent invalid regions
        val latitudeDelta = maxOf(latitudeSpan, 0.02)
        // The floors of 0.02 by 0.015 degrees set the smallest area the camera will frame.
        val longitudeDelta = maxOf(longitudeSpan, 0.015)
        
        // Half of each span goes on either side of the shifted centre.
        val southwest = LatLng(
            adjustedCenterLatitude - (latitudeDelta / 2.0),
            centerLongitude - (longitudeDelta / 2.0)
        )
        // Northeast corner of the region.
        val northeast = LatLng(
            adjustedCenterLatitude + (latitudeDelta / 2.0),
            centerLongitude + (longitudeDelta / 2.0)
        )
        
        // The builder turns the corners into the returned bounds.
        return LatLngBounds.Builder()
            .include(southwest)
            .include(northeast)
            .build()
    }
    
    /**
     * Runs on each new stop list. An empty list leaves the camera alone, and so does a map that is
     * not ready yet.
     */
    private fun updateCameraPositionForBusStops(busStops: List<BusStop>) {
        // An empty list leaves the camera unchanged.
        if (busStops.isNotEmpty()) {
            // Only the stop coordinates are used.
            val coordinates = busStops.map { it.coordinate }
            // The same calculation as resetMapToDefaultView.
            val region = createRegionWithTopOffset(coordinates)
            
            // Builds bounds from the two corners.
            val bounds = LatLngBounds.Builder()
                .include(region.southwest)
                .include(region.northeast)
                .build()
            
            // Padding 0, as in resetMapToDefaultView.
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0)
            // The camera moves over 800 ms.
            googleMap?.animateCamera(cameraUpdate, 800, null)
        }
    }
    
    /**
     * Draws a closed loop through the stops in numericId order. Example: ids 3, 1, 2 are sorted to
     * 1, 2, 3, giving segments 1→2, 2→3 and 3→1. With two stops, the loop is 1→2 and 2→1.
     */
    private fun calculateStaticRoutes(busStops: List<BusStop>) {
        // Fewer than two stops draws nothing and leaves any existing lines in place.
        if (busStops.size < 2) return
        
        // A calculation still running for an older list is replaced, so no line is drawn twice
        staticRouteJob?.cancel()
        // Runs on the main thread so polylines can be added directly. Old lines are removed inside
        // the job, so a cancelled job can leave a partly drawn loop until the next one runs.
        staticRouteJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // Clear existing static route polylines
                staticRoutePolylines.forEach { it.remove() }
                // The list is emptied after the old lines are removed.
                staticRoutePolylines.clear()
                
                // Sort bus stops into route order
                val sortedStops = busStops.sortedBy { it.numericId }
                
                // Create route segments between consecutive stops
                val routeSegments = sortedStops.zipWithNext { first, second ->
                    Pair(first.coordinate, second.coordinate)
                }
                
                // Add return to first stop
                val finalSegment = Pair(sortedStops.last().coordinate, sortedStops.first().coordinate)
                // n stops give n segments: n-1 between neighbours plus the closing one.
                val allSegments = routeSegments + finalSegment
                
                // Calculate and draw each segment
                for (segment in allSegments) {
                    // Segments are requested one after another, and each is drawn as soon as its
                    // route returns.
                    val route = routeService.calculateRoute(segment.first, segment.second)
                    // A segment without a route is left out, leaving a gap in the loop.
                    if (route != null) {
                        // Static lines are drawn blue and 4 px wide.
                        val polyline = googleMap?.addPolyline(
                            PolylineOptions()
                                .addAll(route.path)
                                .color(resources.getColor(R.color.route_blue, null))
                                .width(4f)
                        )
                        // Only lines that were created are kept.
                        polyline?.let { staticRoutePolylines.add(it) }
                    }
                }
            } catch (e: Exception) {
                // A replaced or stopped calculation ends quietly
                if (e is CancellationException) throw e
                // Logs the error message.
                println("Error calculating static routes: ${e.message}")
                // Calls the dialog directly rather than through the view model's error message,
                // but its Dismiss button still clears that message.
                showErrorDialog("Failed to load bus routes. Please check your internet connection.")
            }
        }
    }
    
    /**
     * Set by the currentBusStop snapshot listener and read by the busLocation observer.
     */
    private var currentBusStop: CurrentBusStop? = null
    
    /**
     * Draws one green line, 6 px wide, from the bus to the stop whose numericId matches the
     * current stop's stopId, on top of the 4 px blue static loop.
     */
    private fun calculateDynamicRoute(busLocation: LatLng, currentBusStop: CurrentBusStop?) {
        // No current stop means nothing is drawn and the old line stays.
        if (currentBusStop == null) return
        
        // A calculation still running for an older position is replaced, so no line is drawn twice
        dynamicRouteJob?.cancel()
        // The old line is removed inside the new job.
        dynamicRouteJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // Clear existing dynamic route polylines
                dynamicRoutePolylines.forEach { it.remove() }
                // The list is emptied after the old line is removed.
                dynamicRoutePolylines.clear()
                
                // Get all bus stops
                val allStops = viewModel.busStops.value ?: return@launch
                // The stops are sorted by numericId.
                val sortedStops = allStops.sortedBy { it.numericId }
                
                // Find the current bus stop in the sorted list
                val currentStopIndex = sortedStops.indexOfFirst { it.numericId == currentBusStop.stopId.toIntOrNull() }
                // No matching stop means no line is drawn.
                if (currentStopIndex == -1) return@launch
                
                // Get the current stop
                val nextStop = sortedStops[currentStopIndex]
                
                // Calculate route from bus location to the current stop
                val route = routeService.calculateRoute(busLocation, nextStop.coordinate)
                // No route means no line.
                if (route != null) {
                    // Green, 6 px wide.
                    val polyline = googleMap?.addPolyline(
                        PolylineOptions()
                            .addAll(route.path)
                            .color(resources.getColor(R.color.dynamic_route_green, null))
                            .width(6f)
                    )
                    // The line is kept so the next calculation can remove it.
                    polyline?.let { dynamicRoutePolylines.add(it) }
                }
            } catch (e: Exception) {
                // Failures, including a cancellation, are only logged.
                println("Error calculating dynamic route: ${e.message}")
            }
        }
    }
    
    /**
     * Listens to locations/currentBusStop. Missing fields fall back to defaults, so an update
     * without a stopId still replaces currentBusStop but yields no dynamic route.
     */
    private fun startCurrentBusStopMonitoring() {
        // Listen to current bus stop updates; each active state replaces the last listener
        currentBusStopListener?.remove()
        // The previous registration was removed just above.
        currentBusStopListener = db.collection("locations").document("currentBusStop")
            .addSnapshotListener { snapshot, error ->
                if (error != null) return@addSnapshotListener
                
                // A missing document or empty data leaves currentBusStop unchanged.
                snapshot?.data?.let { data ->
                    currentBusStop = CurrentBusStop(
                        name = data["name"] as? String ?: "",
                        stopId = data["stopId"] as? String ?: "",
                        order = (data["order"] as? Number)?.toInt() ?: 0,
                        hasRequests = data["hasRequests"] as? Boolean ?: false,
                        isUserSelected = data["isUserSelected"] as? Boolean ?: false,
                        timestamp = data["timestamp"] as? Timestamp
                    )
                    
                    // Recalculate dynamic route when current bus stop changes
                    viewModel.busLocation.value?.let { busLocation ->
                        calculateDynamicRoute(busLocation, currentBusStop)
                    }
                }
            }
    }

    /**
     * hasResumed is false on the first resume, so the first handleAppBecameActive call is skipped.
     * The flag lives on the fragment, so it stays set across view recreation.
     */
    override fun onResume() {
        // The superclass call comes first.
        super.onResume()
        // The view model starts the first session itself; later resumes continue or renew it
        if (hasResumed) viewModel.handleAppBecameActive()
        // Set after the check so only later resumes notify the view model.
        hasResumed = true
    }

    /**
     * Forwarded on every pause.
     */
    override fun onPause() {
        // The superclass call comes first.
        super.onPause()
        // Tells the view model the screen is no longer active.
        viewModel.handleAppBecameInactive()
    }

    /**
     * Forwarded on every stop, which comes after onPause.
     */
    override fun onStop() {
        // The superclass call comes first.
        super.onStop()
        // Tells the view model the screen has gone to the background.
        viewModel.handleAppEnteredBackground()
    }

    /**
     * Starts false for each new fragment instance.
     */
    private var hasResumed = false

    /**
     * Cancels the overlay animators and timeline job, both route jobs and both Firestore listeners
     * before dropping the binding. Markers and polylines are not cleared here.
     */
    override fun onDestroyView() {
        // The superclass call comes first.
        super.onDestroyView()
        // Stops the animators and the overlay timeline job.
        stopLoadingAnimations()
        // Route calculations and listeners stop with the view; a new view starts them again
        staticRouteJob?.cancel()
        // Stops any dynamic route calculation.
        dynamicRouteJob?.cancel()
        // Removes the bus location listener.
        busLocationListener?.remove()
        // Removes the current-stop listener.
        currentBusStopListener?.remove()
        // Set last, after the cleanup above.
        _binding = null
    }
}
