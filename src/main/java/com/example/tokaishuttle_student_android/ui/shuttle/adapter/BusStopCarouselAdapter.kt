package com.example.tokaishuttle_student_android.ui.shuttle.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.tokaishuttle_student_android.R
import com.example.tokaishuttle_student_android.databinding.ItemBusStopCardBinding
import com.example.tokaishuttle_student_android.ui.shuttle.model.BusStop

/**
 * Adapter for the bus stop carousel.
 *
 * This adapter displays bus stops in a carousel and marks the selected item.
 */
class BusStopCarouselAdapter(
    private val onBusStopClick: (BusStop) -> Unit
) : ListAdapter<BusStop, BusStopCarouselAdapter.BusStopViewHolder>(BusStopDiffCallback()) {

    // Keep track of the selected position
    private var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BusStopViewHolder {
        // Passing false for attachToRoot leaves attaching the card to the RecyclerView, which adds
        // it to the parent itself.
        val binding = ItemBusStopCardBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return BusStopViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BusStopViewHolder, position: Int) {
        val busStop = getItem(position)
        // Selection is matched by adapter position, not by stop id, so it stays on the same index
        // when a new list is submitted.
        holder.bind(busStop, position == selectedPosition)
    }

    /**
     * Updates the selected position and refreshes the UI.
     */
    fun updateSelection(position: Int) {
        // The old index is kept so its card can be redrawn unselected; -1 means nothing was
        // selected.
        val previousSelected = selectedPosition
        selectedPosition = position

        // Update the appearance of both previously and newly selected items
        if (previousSelected != -1) {
            // Both rows are refreshed separately, so passing the current position again redraws
            // that row with no other change.
            notifyItemChanged(previousSelected)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    inner class BusStopViewHolder(
        private val binding: ItemBusStopCardBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(busStop: BusStop, isSelected: Boolean) {
            // Set data
            binding.busStopName.text = busStop.name

            // Mark the item as selected
            binding.root.isSelected = isSelected

            // Display status if applicable (e.g., "Requested")
            if (busStop.isRequested) {
                // Both status views are shown and hidden together because recycled holders keep
                // whatever state their last bind left.
                binding.busStopStatus.text = "Requested"
                binding.busStopStatus.visibility = android.view.View.VISIBLE
                binding.statusIndicator.visibility = android.view.View.VISIBLE

                // Set status color
                binding.statusIndicator.setColorFilter(
                    binding.root.context.getColor(R.color.requested_orange)
                )
            } else {
                // GONE instead of INVISIBLE lets unrequested cards drop the status row's space.
                binding.busStopStatus.visibility = android.view.View.GONE
                binding.statusIndicator.visibility = android.view.View.GONE
            }

            // Set click listener
            binding.root.setOnClickListener {
                // The lambda captures the stop from this bind, so a recycled holder reports
                // whatever it shows now.
                onBusStopClick(busStop)
            }
        }
    }

    /**
     * DiffUtil callback for efficient updates of the recycler view list.
     */
    private class BusStopDiffCallback : DiffUtil.ItemCallback<BusStop>() {
        override fun areItemsTheSame(oldItem: BusStop, newItem: BusStop): Boolean {
            // Only id decides identity, so a stop whose other fields change is animated as an
            // update, not a remove and insert.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: BusStop, newItem: BusStop): Boolean {
            // Data class equality compares every field, so toggling isRequested alone triggers a
            // rebind.
            return oldItem == newItem
        }
    }
}
