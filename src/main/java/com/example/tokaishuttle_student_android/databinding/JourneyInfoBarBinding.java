/*
 * Exposes twelve views of the journey_info_bar layout as final typed fields: text views, a button,
 * an image view, plain divider views and LinearLayout sections. inflate produces the tree and
 * passes its root to bind. bind resolves the twelve IDs in alphabetical order and stops at the
 * first absent one with a NullPointerException that names it, so a returned binding has every
 * field filled. None of the lookups go through a nested binding, unlike FragmentShuttleBinding, so
 * every missing-view message names an ID of this layout.
 */
package com.example.tokaishuttle_student_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.tokaishuttle_student_android.R;

public final class JourneyInfoBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so callers get only View methods on it without a cast.
   */
  @NonNull
  public final View cancelDivider;

  @NonNull
  public final Button cancelRequestButton;

  @NonNull
  public final LinearLayout cancelSection;

  @NonNull
  public final TextView distanceText;

  @NonNull
  public final TextView estimatedArrivalTime;

  @NonNull
  public final ImageView hintChevron;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView requestedStopName;

  @NonNull
  public final LinearLayout stateHints;

  @NonNull
  public final LinearLayout timeInfoContainer;

  @NonNull
  public final View timeInfoDivider;

  @NonNull
  public final TextView travelTimeText;

  /**
   * The thirteen parameters follow the field order, and bind is the only caller, so adding or
   * reordering a field means changing both together.
   */
  private JourneyInfoBarBinding(@NonNull LinearLayout rootView, @NonNull View cancelDivider,
      @NonNull Button cancelRequestButton, @NonNull LinearLayout cancelSection,
      @NonNull TextView distanceText, @NonNull TextView estimatedArrivalTime,
      @NonNull ImageView hintChevron, @NonNull TextView hintText,
      @NonNull TextView requestedStopName, @NonNull LinearLayout stateHints,
      @NonNull LinearLayout timeInfoContainer, @NonNull View timeInfoDivider,
      @NonNull TextView travelTimeText) {
    this.rootView = rootView;
    this.cancelDivider = cancelDivider;
    this.cancelRequestButton = cancelRequestButton;
    this.cancelSection = cancelSection;
    this.distanceText = distanceText;
    this.estimatedArrivalTime = estimatedArrivalTime;
    this.hintChevron = hintChevron;
    this.hintText = hintText;
    this.requestedStopName = requestedStopName;
    this.stateHints = stateHints;
    this.timeInfoContainer = timeInfoContainer;
    this.timeInfoDivider = timeInfoDivider;
    this.travelTimeText = travelTimeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JourneyInfoBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JourneyInfoBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false resolves the root's layout_ attributes for
    // that parent type without adding the view to it. The returned view is therefore this layout's
    // own LinearLayout root, not the parent.
    View root = inflater.inflate(R.layout.journey_info_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JourneyInfoBarBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the ID of the missing view still in id.
    int id;
    // Each step records the ID before searching, which is what lets the code after the block name
    // the missing view. For example, if hint_text is absent, id equals R.id.hint_text and the six
    // views found before it are dropped.
    missingId: {
      id = R.id.cancel_divider;
      View cancelDivider = ViewBindings.findChildViewById(rootView, id);
      if (cancelDivider == null) {
        break missingId;
      }

      id = R.id.cancel_request_button;
      Button cancelRequestButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelRequestButton == null) {
        break missingId;
      }

      id = R.id.cancel_section;
      LinearLayout cancelSection = ViewBindings.findChildViewById(rootView, id);
      if (cancelSection == null) {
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

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.requested_stop_name;
      TextView requestedStopName = ViewBindings.findChildViewById(rootView, id);
      if (requestedStopName == null) {
        break missingId;
      }

      id = R.id.state_hints;
      LinearLayout stateHints = ViewBindings.findChildViewById(rootView, id);
      if (stateHints == null) {
        break missingId;
      }

      id = R.id.time_info_container;
      LinearLayout timeInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (timeInfoContainer == null) {
        break missingId;
      }

      id = R.id.time_info_divider;
      View timeInfoDivider = ViewBindings.findChildViewById(rootView, id);
      if (timeInfoDivider == null) {
        break missingId;
      }

      id = R.id.travel_time_text;
      TextView travelTimeText = ViewBindings.findChildViewById(rootView, id);
      if (travelTimeText == null) {
        break missingId;
      }

      // All twelve views were found; a root that is not a LinearLayout fails this cast with
      // ClassCastException rather than the missing-view exception.
      return new JourneyInfoBarBinding((LinearLayout) rootView, cancelDivider, cancelRequestButton,
          cancelSection, distanceText, estimatedArrivalTime, hintChevron, hintText,
          requestedStopName, stateHints, timeInfoContainer, timeInfoDivider, travelTimeText);
    }
    // The message uses the full package:id/entry resource name, for example ending in
    // id/hint_text, which is easier to trace than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
