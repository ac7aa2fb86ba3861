/*
 * Binds the fragment_requested_stop layout, whose root is a CoordinatorLayout, to typed references
 * for twelve child views. Callers get an instance from either inflate method, which inflates the
 * layout and forwards its root, or by calling bind directly on an existing tree. bind resolves the
 * ids in the order written and calls the private constructor only when all are found; otherwise it
 * throws with the name of the first missing id. The object stores references only: the fields are
 * final, and nothing on the views is changed.
 */
package com.example.tokaishuttle_student_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.tokaishuttle_student_android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class FragmentRequestedStopBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public field holds the view that bind found under the matching id, and none is null on a
   * built object.
   */
  @NonNull
  public final MaterialButton cancelRequestButton;

  @NonNull
  public final LinearLayout cancelSection;

  @NonNull
  public final TextView destinationName;

  @NonNull
  public final TextView distanceText;

  @NonNull
  public final TextView estimatedArrivalTime;

  @NonNull
  public final ImageView hintChevron;

  @NonNull
  public final LinearLayout hintSection;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final MaterialCardView infoBarContainer;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final LinearLayout timeInfoSection;

  @NonNull
  public final TextView travelTimeText;

  /**
   * Private constructor. The call at the end of bind must pass arguments in this parameter order,
   * because several share the TextView or LinearLayout type and a swap would still compile.
   */
  private FragmentRequestedStopBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton cancelRequestButton, @NonNull LinearLayout cancelSection,
      @NonNull TextView destinationName, @NonNull TextView distanceText,
      @NonNull TextView estimatedArrivalTime, @NonNull ImageView hintChevron,
      @NonNull LinearLayout hintSection, @NonNull TextView hintText,
      @NonNull MaterialCardView infoBarContainer, @NonNull FrameLayout mapContainer,
      @NonNull LinearLayout timeInfoSection, @NonNull TextView travelTimeText) {
    this.rootView = rootView;
    this.cancelRequestButton = cancelRequestButton;
    this.cancelSection = cancelSection;
    this.destinationName = destinationName;
    this.distanceText = distanceText;
    this.estimatedArrivalTime = estimatedArrivalTime;
    this.hintChevron = hintChevron;
    this.hintSection = hintSection;
    this.hintText = hintText;
    this.infoBarContainer = infoBarContainer;
    this.mapContainer = mapContainer;
    this.timeInfoSection = timeInfoSection;
    this.travelTimeText = travelTimeText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRequestedStopBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no LayoutParams from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRequestedStopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated CoordinatorLayout rather than parent,
    // which is the view bind requires.
    View root = inflater.inflate(R.layout.fragment_requested_stop, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true; a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRequestedStopBinding bind(@NonNull View rootView) {
    // Held outside the labeled block so the error path after a break still knows which lookup
    // failed.
    int id;
    missingId: {
      // Setting id before each search keeps it naming the lookup in progress, which the error
      // message relies on.
      id = R.id.cancel_request_button;
      MaterialButton cancelRequestButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelRequestButton == null) {
        break missingId;
      }

      id = R.id.cancel_section;
      LinearLayout cancelSection = ViewBindings.findChildViewById(rootView, id);
      if (cancelSection == null) {
        break missingId;
      }

      id = R.id.destination_name;
      TextView destinationName = ViewBindings.findChildViewById(rootView, id);
      if (destinationName == null) {
        break missingId;
      }

      id = R.id.distance_text;
      TextView distanceText = ViewBindings.findChildViewById(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      id = R.id.estimated_arrival_time;
      TextView estimatedArrivalTime = ViewBindings.findChildViewById(rootView, id);
      if (estimatedArrivalTime == null) {
        break missingId;
      }

      id = R.id.hint_chevron;
      ImageView hintChevron = ViewBindings.findChildViewById(rootView, id);
      if (hintChevron == null) {
        break missingId;
      }

      id = R.id.hint_section;
      LinearLayout hintSection = ViewBindings.findChildViewById(rootView, id);
      if (hintSection == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.info_bar_container;
      // findChildViewById is generic, so if a view with this id exists but is not a
      // MaterialCardView, this assignment throws ClassCastException instead of producing null.
      MaterialCardView infoBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoBarContainer == null) {
        break missingId;
      }

      id = R.id.map_container;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.time_info_section;
      LinearLayout timeInfoSection = ViewBindings.findChildViewById(rootView, id);
      if (timeInfoSection == null) {
        break missingId;
      }

      id = R.id.travel_time_text;
      TextView travelTimeText = ViewBindings.findChildViewById(rootView, id);
      if (travelTimeText == null) {
        break missingId;
      }

      // Runs only after all twelve checks pass. The cast throws ClassCastException if the root is
      // not a CoordinatorLayout.
      return new FragmentRequestedStopBinding((CoordinatorLayout) rootView, cancelRequestButton,
          cancelSection, destinationName, distanceText, estimatedArrivalTime, hintChevron,
          hintSection, hintText, infoBarContainer, mapContainer, timeInfoSection, travelTimeText);
    }
    // For example, if hint_section is absent, the first six lookups succeed and the seventh breaks
    // with id equal to R.id.hint_section. The message then carries its resource name, of the form
    // package:id/hint_section.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a binding object with a missing view is never returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
