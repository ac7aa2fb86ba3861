/*
 * Shows one bus stop's details in a bottom sheet and lets a signed-in user request that stop or
 * cancel the request. The stop arrives as a parcelable argument read in onCreate. onViewCreated
 * fills the optional sections and starts two sources of request state: LiveData from the
 * ShuttleViewModel shared with the parent fragment, and a one-off Firestore query of the user's
 * pending rides. Both sources set the isRequested, hasActiveRequest and isSubmitting flags, and
 * each change is followed by updateRequestButton, which works out the button's text, colours and
 * enabled state. A tap either routes to sign-up or passes a request or cancel to the view model
 * and the caller's callback, then dismisses the sheet.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.example.tokaishuttle_student_android.R
import com.example.tokaishuttle_student_android.databinding.BottomSheetBusStopDetailBinding
import com.example.tokaishuttle_student_android.ui.shuttle.model.BusStop
import com.example.tokaishuttle_student_android.ui.shuttle.model.BusStopDetailAction
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

class BusStopDetailBottomSheet : BottomSheetDialogFragment() {

    private var _binding: BottomSheetBusStopDetailBinding? = null
    /**
     * Non-null view of the binding, valid only between onCreateView and onDestroyView; reading it
     * after _binding is cleared throws.
     */
    private val binding get() = _binding!!

    // Firebase instances
    private lateinit var auth: FirebaseAuth
    private lateinit var db: FirebaseFirestore

    private var busStop: BusStop? = null
    /**
     * True when the user's pending request is for this stop, which turns the button into a cancel
     * action.
     */
    private var isRequested = false
    /**
     * True when the user has any pending request, here or at another stop; with isRequested false
     * it disables the button.
     */
    private var hasActiveRequest = false
    /**
     * Mirrors the view model's submitting state and is also set locally just before a request or
     * cancel is sent.
     */
    private var isSubmitting = false

    // Shared ViewModel
    private val viewModel: ShuttleViewModel by lazy {
        // Scoped to the parent fragment, so this sheet shares one ShuttleViewModel with the screen
        // that opened it; requireParentFragment throws unless the sheet is shown as a child
        // fragment.
        ViewModelProvider(requireParentFragment(), ShuttleViewModelFactory(requireContext()))[ShuttleViewModel::class.java]
    }

    // Action callback
    private var onAction: ((BusStopDetailAction) -> Unit)? = null

    companion object {
        private const val ARG_BUS_STOP = "bus_stop"

        /**
         * The stop goes into the arguments bundle, but the callback is kept only in a field, and
         * every call to it uses ?. so a null callback is skipped.
         */
        fun newInstance(busStop: BusStop, onAction: (BusStopDetailAction) -> Unit): BusStopDetailBottomSheet {
            return BusStopDetailBottomSheet().apply {
                this.onAction = onAction
                arguments = Bundle().apply {
                    putParcelable(ARG_BUS_STOP, busStop)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the argument is missing, busStop stays null and every busStop?.let block below is
        // skipped.
        busStop = arguments?.getParcelable(ARG_BUS_STOP)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BottomSheetBusStopDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize Firebase
        auth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()

        // Views are filled before the observers start. The Firestore check runs last, and its
        // later result can overwrite flags that the observers have already set.
        setupViews()
        setupClickListeners()
        observeViewModel()
        checkUserStatus()
        checkActiveRequests()
    }

    private fun setupViews() {
        // Each optional section is made visible only when its value is non-null; an empty links
        // list also keeps the links section hidden.
        busStop?.let { stop ->
            binding.busStopNameHeader.text = stop.name

            // Show hours
            stop.hours?.let { hours ->
                binding.busStopHours.text = hours
                binding.busStopHours.visibility = View.VISIBLE
            }

            // Show description
            stop.description?.let { description ->
                binding.busStopDescription.text = description
                binding.busStopDescription.visibility = View.VISIBLE
            }

            // Show address
            stop.address?.let { address ->
                binding.busStopAddress.text = address
                binding.addressSection.visibility = View.VISIBLE
            }

            // Show links
            stop.links?.let { links ->
                if (links.isNotEmpty()) {
                    setupLinks(links)
                    binding.linksSection.visibility = View.VISIBLE
                }
            }

            updateRequestButton(stop)
        }
    }

    private fun setupLinks(links: List<String>) {
        // Skips building rows when detached, because requireContext below would throw.
        if (!isAdded || context == null) return

        // Clears earlier rows so a repeated call does not duplicate links.
        binding.linksContainer.removeAllViews()

        links.forEachIndexed { index, link ->
            val linkView = LayoutInflater.from(requireContext()).inflate(
                R.layout.item_link,
                binding.linksContainer,
                false
            )

            val linkText = linkView.findViewById<TextView>(R.id.link_text)
            // A URL with no known label is named by its position, e.g. an unmatched link at index
            // 2 reads "Link 3".
            linkText.text = getLinkDisplayText(link) ?: "Link ${index + 1}"

            linkView.setOnClickListener {
                openLink(link)
            }

            binding.linksContainer.addView(linkView)
        }
    }

    /**
     * Matches plain substrings anywhere in the URL in the listed order, so the first match wins;
     * returns null when none match.
     */
    private fun getLinkDisplayText(url: String): String? {
        return when {
            url.contains("walmart.com") -> "Walmart Store"
            url.contains("google.com/maps") -> "Google Maps"
            url.contains("foodland.com") -> "Foodland"
            url.contains("shopkapolei.com") -> "Kapolei Shopping"
            url.contains("costco.com") -> "Costco"
            url.contains("kapolei commons") -> "Kapolei Commons"
            url.contains("kamakanaalii.com") -> "Ka Makana Ali'i"
            url.contains("donquijotehawaii.com") -> "Don Quijote"
            url.contains("htic.edu") -> "Hawaii Tokai International College"
            else -> null
        }
    }

    /**
     * Any exception, such as ActivityNotFoundException when no app handles ACTION_VIEW, is caught
     * and the tap does nothing.
     */
    private fun openLink(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            // Errors opening the link are ignored
        }
    }

    private fun updateRequestButton(stop: BusStop) {
        if (!isAdded || context == null) return

        // Cases are checked in order, so a user who is submitting and has already requested this
        // stop sees the processing label, not cancel.
        val text = when {
            auth.currentUser == null -> getString(R.string.sign_up_button)
            isSubmitting -> getString(R.string.processing)
            isRequested -> getString(R.string.cancel_request)
            hasActiveRequest -> getString(R.string.one_request_active)
            else -> getString(R.string.request_stop)
        }

        val backgroundColor = when {
            auth.currentUser == null -> R.color.primary_blue
            hasActiveRequest && !isRequested -> R.color.medium_gray
            isRequested -> R.color.inactive_red
            else -> R.color.primary_blue
        }

        val textColor = if (hasActiveRequest && !isRequested) R.color.secondary else R.color.white

        binding.requestStopButton.apply {
            this.text = text
            setBackgroundColor(resources.getColor(backgroundColor, null))
            setTextColor(resources.getColor(textColor, null))
            // Enabled only when not submitting and either no request is active or the active one
            // is this stop: hasActiveRequest=true with isRequested=false disables it, and with
            // isRequested=true it stays enabled as cancel.
            isEnabled = !isSubmitting && (!hasActiveRequest || isRequested)
        }
    }

    private fun setupClickListeners() {
        binding.closeButton.setOnClickListener {
            onAction?.invoke(BusStopDetailAction.Close)
            dismiss()
        }

        binding.requestStopButton.setOnClickListener {
            handleRequestButtonClick()
        }
    }

    private fun observeViewModel() {
        // Replaces the held stop with the entry that has the same id in the latest list; if no
        // entry matches, the old copy is kept.
        viewModel.busStops.observe(viewLifecycleOwner) { busStops ->
            busStop?.let { currentStop ->
                busStops.find { it.id == currentStop.id }?.let { updatedStop ->
                    busStop = updatedStop
                    updateRequestButton(updatedStop)
                }
            }
        }

        viewModel.isSubmittingRequest.observe(viewLifecycleOwner) { submitting ->
            isSubmitting = submitting
            busStop?.let { updateRequestButton(it) }
        }

        viewModel.requestedStops.observe(viewLifecycleOwner) { requestedStops ->
            hasActiveRequest = requestedStops.isNotEmpty()
            busStop?.let { stop ->
                isRequested = requestedStops.contains(stop.numericId)
                updateRequestButton(stop)
            }
        }
    }

    private fun handleRequestButtonClick() {
        if (auth.currentUser == null) {
            onAction?.invoke(BusStopDetailAction.NavigateToSignUp)
            dismiss()
            return
        }

        // Drops repeat taps while a submission is pending.
        if (isSubmitting) return

        // Cancels the user's own request, warns when another stop holds the one active request,
        // and otherwise requests this stop.
        if (isRequested) {
            cancelRequest()
        } else if (hasActiveRequest) {
            if (isAdded && context != null) {
                Toast.makeText(requireContext(), getString(R.string.one_request_active), Toast.LENGTH_SHORT).show()
            }
        } else {
            requestStop()
        }
    }

    private fun requestStop() {
        if (auth.currentUser == null) return

        busStop?.let { stop ->
            isSubmitting = true
            updateRequestButton(stop)

            viewModel.requestStop(stop)
            onAction?.invoke(BusStopDetailAction.RequestStop(stop))
            dismiss()
        }
    }

    private fun cancelRequest() {
        if (auth.currentUser == null) return

        busStop?.let { stop ->
            isSubmitting = true
            updateRequestButton(stop)

            viewModel.cancelRequest(stop)
            onAction?.invoke(BusStopDetailAction.CancelRequest(stop))
            dismiss()
        }
    }

    private fun checkUserStatus() {
        // Only the signed-out case needs a redraw here; signed-in state comes from the observers
        // and the Firestore query.
        if (auth.currentUser == null) {
            busStop?.let { updateRequestButton(it) }
        }
    }

    private fun checkActiveRequests() {
        val currentUser = auth.currentUser ?: return

        // Any pending ride for this user sets hasActiveRequest, and one whose busStopId equals
        // this stop's id sets isRequested; the flag written last, by this query or by the view
        // model's requestedStops, sets the button's state.
        db.collection("rides")
            .whereEqualTo("userId", currentUser.uid)
            .whereEqualTo("status", "pending")
            .get()
            .addOnSuccessListener { snapshots ->
                hasActiveRequest = !snapshots.isEmpty

                // Check if this specific stop is requested
                busStop?.let { stop ->
                    isRequested = snapshots.any { doc ->
                        doc.getString("busStopId") == stop.id
                    }
                    updateRequestButton(stop)
                }
            }
            .addOnFailureListener {
                // On failure the flags keep their current values and the button is only redrawn.
                busStop?.let { updateRequestButton(it) }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held by the fragment.
        _binding = null
    }
}
