/*
 * Gives typed access to the views of the fragment_shuttle layout, so callers do not need their own
 * ID lookups. Instances come only from bind: either directly on an existing view tree, or through
 * inflate, which inflates the layout and then calls bind. bind checks each required ID in turn and
 * wraps three included sub-layouts in their own binding classes. A caller therefore gets either a
 * fully filled object or an exception naming the first missing view.
 */
package com.example.tokaishuttle_student_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.tokaishuttle_student_android.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentShuttleBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, typed as CoordinatorLayout because bind casts the
   * root to that type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView busStopCarousel;

  @NonNull
  public final MaterialCardView carouselContainer;

  @NonNull
  public final FloatingActionButton defaultViewButton;

  /**
   * Nested binding rather than a raw view: bind has already resolved the included layout's
   * children, so callers reach them as inactiveContainer.scheduledTimeText.
   */
  @NonNull
  public final InactiveShuttleStateBinding inactiveContainer;

  @NonNull
  public final RideRequestLoadingBinding loadingOverlay;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final FrameLayout requestedStopContainer;

  @NonNull
  public final StatusBannerBinding statusBanner;

  private FragmentShuttleBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView busStopCarousel, @NonNull MaterialCardView carouselContainer,
      @NonNull FloatingActionButton defaultViewButton,
      @NonNull InactiveShuttleStateBinding inactiveContainer,
      @NonNull RideRequestLoadingBinding loadingOverlay, @NonNull FrameLayout mapContainer,
      @NonNull FrameLayout requestedStopContainer, @NonNull StatusBannerBinding statusBanner) {
    this.rootView = rootView;
    this.busStopCarousel = busStopCarousel;
    this.carouselContainer = carouselContainer;
    this.defaultViewButton = defaultViewButton;
    this.inactiveContainer = inactiveContainer;
    this.loadingOverlay = loadingOverlay;
    this.mapContainer = mapContainer;
    this.requestedStopContainer = requestedStopContainer;
    this.statusBanner = statusBanner;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShuttleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved against any container, and
    // the caller must add the returned view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShuttleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so the result is always this layout's own root; attaching
    // happens only through the addView below, and attachToParent true with a null parent throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_shuttle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShuttleBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the ID of the missing view still in id.
    int id;
    // Lookups run in field order, and the first null ends the block, so when several views are
    // missing only the first is reported.
    missingId: {
      id = R.id.bus_stop_carousel;
      RecyclerView busStopCarousel = ViewBindings.findChildViewById(rootView, id);
      if (busStopCarousel == null) {
        break missingId;
      }

      id = R.id.carousel_container;
      MaterialCardView carouselContainer = ViewBindings.findChildViewById(rootView, id);
      if (carouselContainer == null) {
        break missingId;
      }

      id = R.id.default_view_button;
      FloatingActionButton defaultViewButton = ViewBindings.findChildViewById(rootView, id);
      if (defaultViewButton == null) {
        break missingId;
      }

      id = R.id.inactive_container;
      View inactiveContainer = ViewBindings.findChildViewById(rootView, id);
      if (inactiveContainer == null) {
        break missingId;
      }
      // The nested bind runs as soon as its container is found and throws its own missing-ID
      // exception if the included layout lacks a child, before any later view of this layout is
      // checked.
      InactiveShuttleStateBinding binding_inactiveContainer = InactiveShuttleStateBinding.bind(inactiveContainer);

      id = R.id.loading_overlay;
      View loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }
      RideRequestLoadingBinding binding_loadingOverlay = RideRequestLoadingBinding.bind(loadingOverlay);

      id = R.id.map_container;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.requested_stop_container;
      FrameLayout requestedStopContainer = ViewBindings.findChildViewById(rootView, id);
      if (requestedStopContainer == null) {
        break missingId;
      }

      id = R.id.status_banner;
      View statusBanner = ViewBindings.findChildViewById(rootView, id);
      if (statusBanner == null) {
        break missingId;
      }
      StatusBannerBinding binding_statusBanner = StatusBannerBinding.bind(statusBanner);

      // Every lookup has succeeded; a root that is not a CoordinatorLayout still fails here with
      // ClassCastException.
      return new FragmentShuttleBinding((CoordinatorLayout) rootView, busStopCarousel,
          carouselContainer, defaultViewButton, binding_inactiveContainer, binding_loadingOverlay,
          mapContainer, requestedStopContainer, binding_statusBanner);
    }
    // Reached only by break, so id holds the missing view's ID, which getResourceName turns into a
    // name such as com.example.tokaishuttle_student_android:id/map_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
