/*
 * Collects eleven child views of the ride_request_loading layout into final fields under a
 * FrameLayout root: one image view, three text views, two LinearLayouts and five plain views.
 * inflate builds the tree, and bind resolves the eleven IDs in alphabetical order. bind throws a
 * NullPointerException naming the first ID it cannot find. FragmentShuttleBinding.bind calls bind
 * here on its loading_overlay view, so a missing child here also aborts binding of the whole
 * fragment layout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.tokaishuttle_student_android.R;

public final class RideRequestLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView busIcon;

  /**
   * bus_stop_name is also the ID used in item_bus_stop_card; lookups search only under the
   * rootView passed to bind, so each binding resolves its own view.
   */
  @NonNull
  public final TextView busStopName;

  /**
   * The three dot views, like the two rings, are plain Views, so only View methods are available
   * on them without a cast.
   */
  @NonNull
  public final View dot1;

  @NonNull
  public final View dot2;

  @NonNull
  public final View dot3;

  @NonNull
  public final LinearLayout innerCircle;

  @NonNull
  public final LinearLayout loadingDots;

  @NonNull
  public final TextView loadingInstruction;

  @NonNull
  public final TextView loadingTitle;

  @NonNull
  public final View middleRing;

  @NonNull
  public final View outerRing;

  /**
   * The parameters follow the field order, and bind passes its locals in that same order, so any
   * new field must be added to both.
   */
  private RideRequestLoadingBinding(@NonNull FrameLayout rootView, @NonNull ImageView busIcon,
      @NonNull TextView busStopName, @NonNull View dot1, @NonNull View dot2, @NonNull View dot3,
      @NonNull LinearLayout innerCircle, @NonNull LinearLayout loadingDots,
      @NonNull TextView loadingInstruction, @NonNull TextView loadingTitle,
      @NonNull View middleRing, @NonNull View outerRing) {
    this.rootView = rootView;
    this.busIcon = busIcon;
    this.busStopName = busStopName;
    this.dot1 = dot1;
    this.dot2 = dot2;
    this.dot3 = dot3;
    this.innerCircle = innerCircle;
    this.loadingDots = loadingDots;
    this.loadingInstruction = loadingInstruction;
    this.loadingTitle = loadingTitle;
    this.middleRing = middleRing;
    this.outerRing = outerRing;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RideRequestLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RideRequestLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the root returned is this FrameLayout itself, which
    // bind can cast; attaching happens only through addView below.
    View root = inflater.inflate(R.layout.ride_request_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RideRequestLoadingBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the ID of the missing view still in id.
    int id;
    // If, say, dot2 is missing, busIcon, busStopName and dot1 are found first, then the block
    // exits with id equal to R.id.dot2 and none of the later IDs are tried.
    missingId: {
      id = R.id.bus_icon;
      ImageView busIcon = ViewBindings.findChildViewById(rootView, id);
      if (busIcon == null) {
        break missingId;
      }

      id = R.id.bus_stop_name;
      TextView busStopName = ViewBindings.findChildViewById(rootView, id);
      if (busStopName == null) {
        break missingId;
      }

      id = R.id.dot1;
      View dot1 = ViewBindings.findChildViewById(rootView, id);
      if (dot1 == null) {
        break missingId;
      }

      id = R.id.dot2;
      View dot2 = ViewBindings.findChildViewById(rootView, id);
      if (dot2 == null) {
        break missingId;
      }

      id = R.id.dot3;
      View dot3 = ViewBindings.findChildViewById(rootView, id);
      if (dot3 == null) {
        break missingId;
      }

      id = R.id.inner_circle;
      LinearLayout innerCircle = ViewBindings.findChildViewById(rootView, id);
      if (innerCircle == null) {
        break missingId;
      }

      id = R.id.loading_dots;
      LinearLayout loadingDots = ViewBindings.findChildViewById(rootView, id);
      if (loadingDots == null) {
        break missingId;
      }

      id = R.id.loading_instruction;
      TextView loadingInstruction = ViewBindings.findChildViewById(rootView, id);
      if (loadingInstruction == null) {
        break missingId;
      }

      id = R.id.loading_title;
      TextView loadingTitle = ViewBindings.findChildViewById(rootView, id);
      if (loadingTitle == null) {
        break missingId;
      }

      id = R.id.middle_ring;
      View middleRing = ViewBindings.findChildViewById(rootView, id);
      if (middleRing == null) {
        break missingId;
      }

      id = R.id.outer_ring;
      View outerRing = ViewBindings.findChildViewById(rootView, id);
      if (outerRing == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned views; a root that is not a FrameLayout
      // throws ClassCastException here.
      return new RideRequestLoadingBinding((FrameLayout) rootView, busIcon, busStopName, dot1, dot2,
          dot3, innerCircle, loadingDots, loadingInstruction, loadingTitle, middleRing, outerRing);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
