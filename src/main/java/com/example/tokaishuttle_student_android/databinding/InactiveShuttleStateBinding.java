/*
 * Gives typed access to the two views of the inactive_shuttle_state layout, a LinearLayout
 * container and a text view. inflate builds the tree and hands it to bind, which resolves both IDs
 * or throws. FragmentShuttleBinding.bind also calls bind here on its inactive_container view, so a
 * missing child here surfaces through that outer call.
 */
package com.example.tokaishuttle_student_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.tokaishuttle_student_android.R;

public final class InactiveShuttleStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout scheduledTimeContainer;

  @NonNull
  public final TextView scheduledTimeText;

  private InactiveShuttleStateBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout scheduledTimeContainer, @NonNull TextView scheduledTimeText) {
    this.rootView = rootView;
    this.scheduledTimeContainer = scheduledTimeContainer;
    this.scheduledTimeText = scheduledTimeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InactiveShuttleStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InactiveShuttleStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns this layout's own root, which bind then casts
    // to LinearLayout; any attaching is done separately below.
    View root = inflater.inflate(R.layout.inactive_shuttle_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InactiveShuttleStateBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the ID of the missing view still in id.
    int id;
    missingId: {
      id = R.id.scheduled_time_container;
      LinearLayout scheduledTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (scheduledTimeContainer == null) {
        break missingId;
      }

      id = R.id.scheduled_time_text;
      TextView scheduledTimeText = ViewBindings.findChildViewById(rootView, id);
      if (scheduledTimeText == null) {
        break missingId;
      }

      // Both lookups succeeded; a root that is not a LinearLayout fails this cast with
      // ClassCastException.
      return new InactiveShuttleStateBinding((LinearLayout) rootView, scheduledTimeContainer,
          scheduledTimeText);
    }
    // id still holds whichever of the two IDs was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
