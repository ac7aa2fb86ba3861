/*
 * Binds the bottom_sheet_bus_stop_detail layout, a LinearLayout holding a bus stop's name header,
 * address, hours and description texts, a close icon, two link views, a login-required notice and
 * a request-stop button. inflate builds the view tree and passes it to bind. bind looks up all ten
 * children in a fixed order and builds the holder only when every one is found. The fields are
 * final, so a binding always refers to the one tree it was built from, and a fresh tree needs a
 * new inflate.
 */
package com.example.tokaishuttle_student_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.tokaishuttle_student_android.R;
import com.google.android.material.button.MaterialButton;

public final class BottomSheetBusStopDetailBinding implements ViewBinding {
  /**
   * The top-level LinearLayout returned by getRoot; bind gets it by casting the view passed in,
   * not by an id lookup.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout addressSection;

  @NonNull
  public final TextView busStopAddress;

  @NonNull
  public final TextView busStopDescription;

  @NonNull
  public final TextView busStopHours;

  @NonNull
  public final TextView busStopNameHeader;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final LinearLayout linksContainer;

  @NonNull
  public final LinearLayout linksSection;

  @NonNull
  public final TextView loginRequiredText;

  @NonNull
  public final MaterialButton requestStopButton;

  private BottomSheetBusStopDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addressSection, @NonNull TextView busStopAddress,
      @NonNull TextView busStopDescription, @NonNull TextView busStopHours,
      @NonNull TextView busStopNameHeader, @NonNull ImageView closeButton,
      @NonNull LinearLayout linksContainer, @NonNull LinearLayout linksSection,
      @NonNull TextView loginRequiredText, @NonNull MaterialButton requestStopButton) {
    this.rootView = rootView;
    this.addressSection = addressSection;
    this.busStopAddress = busStopAddress;
    this.busStopDescription = busStopDescription;
    this.busStopHours = busStopHours;
    this.busStopNameHeader = busStopNameHeader;
    this.closeButton = closeButton;
    this.linksContainer = linksContainer;
    this.linksSection = linksSection;
    this.loginRequiredText = loginRequiredText;
    this.requestStopButton = requestStopButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetBusStopDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetBusStopDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so that only its layout params apply.
    // Attaching happens through addView, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.bottom_sheet_bus_stop_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetBusStopDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in this fixed sequence, and the first one that returns null ends the block. If
      // several views are missing, the message names the earliest in the sequence. For example,
      // with close_button and request_stop_button both absent, only close_button is reported.
      id = R.id.address_section;
      LinearLayout addressSection = ViewBindings.findChildViewById(rootView, id);
      if (addressSection == null) {
        break missingId;
      }

      id = R.id.bus_stop_address;
      TextView busStopAddress = ViewBindings.findChildViewById(rootView, id);
      if (busStopAddress == null) {
        break missingId;
      }

      id = R.id.bus_stop_description;
      TextView busStopDescription = ViewBindings.findChildViewById(rootView, id);
      if (busStopDescription == null) {
        break missingId;
      }

      id = R.id.bus_stop_hours;
      TextView busStopHours = ViewBindings.findChildViewById(rootView, id);
      if (busStopHours == null) {
        break missingId;
      }

      id = R.id.bus_stop_name_header;
      TextView busStopNameHeader = ViewBindings.findChildViewById(rootView, id);
      if (busStopNameHeader == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.links_container;
      LinearLayout linksContainer = ViewBindings.findChildViewById(rootView, id);
      if (linksContainer == null) {
        break missingId;
      }

      id = R.id.links_section;
      LinearLayout linksSection = ViewBindings.findChildViewById(rootView, id);
      if (linksSection == null) {
        break missingId;
      }

      id = R.id.login_required_text;
      TextView loginRequiredText = ViewBindings.findChildViewById(rootView, id);
      if (loginRequiredText == null) {
        break missingId;
      }

      id = R.id.request_stop_button;
      MaterialButton requestStopButton = ViewBindings.findChildViewById(rootView, id);
      if (requestStopButton == null) {
        break missingId;
      }

      // The root cast comes only after all ten lookups succeed. A root that is not a LinearLayout
      // therefore fails here with ClassCastException, not at the start.
      return new BottomSheetBusStopDetailBinding((LinearLayout) rootView, addressSection,
          busStopAddress, busStopDescription, busStopHours, busStopNameHeader, closeButton,
          linksContainer, linksSection, loginRequiredText, requestStopButton);
    }
    // getResourceName returns the full package:type/entry form, so a missing close button yields a
    // message ending in id/close_button after the package name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
