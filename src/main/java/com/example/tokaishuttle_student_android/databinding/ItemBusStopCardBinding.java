/*
 * Maps the item_bus_stop_card layout, a MaterialCardView root holding two text views and two image
 * views, to typed fields. The inflate overloads produce the view tree, and bind looks up its four
 * children in a fixed order. bind throws on the first child that is absent, so every returned
 * instance has all fields non-null. The three-argument inflate lets a caller inflate against a
 * parent for correct layout parameters while leaving the attaching to that parent.
 */
package com.example.tokaishuttle_student_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.tokaishuttle_student_android.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemBusStopCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView busStopName;

  @NonNull
  public final ImageView busStopPin;

  @NonNull
  public final TextView busStopStatus;

  @NonNull
  public final ImageView statusIndicator;

  /**
   * The fields are final and set only here, so an instance always refers to the views of the
   * single tree that was passed to bind.
   */
  private ItemBusStopCardBinding(@NonNull MaterialCardView rootView, @NonNull TextView busStopName,
      @NonNull ImageView busStopPin, @NonNull TextView busStopStatus,
      @NonNull ImageView statusIndicator) {
    this.rootView = rootView;
    this.busStopName = busStopName;
    this.busStopPin = busStopPin;
    this.busStopStatus = busStopStatus;
    this.statusIndicator = statusIndicator;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBusStopCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBusStopCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_bus_stop_card, parent, false);
    // Passing true with a null parent throws NullPointerException at addView; false leaves the
    // root detached for the caller to place.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBusStopCardBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the ID of the missing view still in id.
    int id;
    missingId: {
      id = R.id.bus_stop_name;
      TextView busStopName = ViewBindings.findChildViewById(rootView, id);
      if (busStopName == null) {
        break missingId;
      }

      id = R.id.bus_stop_pin;
      ImageView busStopPin = ViewBindings.findChildViewById(rootView, id);
      if (busStopPin == null) {
        break missingId;
      }

      id = R.id.bus_stop_status;
      TextView busStopStatus = ViewBindings.findChildViewById(rootView, id);
      if (busStopStatus == null) {
        break missingId;
      }

      // This is the last lookup: if status_indicator alone is absent, the message names it even
      // though the first three views were found.
      id = R.id.status_indicator;
      ImageView statusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicator == null) {
        break missingId;
      }

      return new ItemBusStopCardBinding((MaterialCardView) rootView, busStopName, busStopPin,
          busStopStatus, statusIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
