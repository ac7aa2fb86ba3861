/*
 * Binds the views of the activity_main layout to typed fields. inflate builds the view tree from
 * the layout and hands it to bind. bind looks up each required child by id and builds an immutable
 * holder, or throws naming the first id it cannot find. Callers use getRoot as the content view
 * and reach the two buttons and the navigation container through the public fields.
 */
package com.example.tokaishuttle_student_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.tokaishuttle_student_android.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root itself into this field
   * instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Button navAccountButton;

  @NonNull
  public final Button navShuttleButton;

  @NonNull
  public final LinearLayout navView;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull Button navAccountButton,
      @NonNull Button navShuttleButton, @NonNull LinearLayout navView) {
    this.rootView = rootView;
    this.container = container;
    this.navAccountButton = navAccountButton;
    this.navShuttleButton = navShuttleButton;
    this.navView = navView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater size the root with the parent's
    // layout params, while attaching happens only through addView below. So attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any missing id can be reported.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.nav_account_button;
      Button navAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (navAccountButton == null) {
        break missingId;
      }

      id = R.id.nav_shuttle_button;
      Button navShuttleButton = ViewBindings.findChildViewById(rootView, id);
      if (navShuttleButton == null) {
        break missingId;
      }

      id = R.id.nav_view;
      LinearLayout navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, container, navAccountButton,
          navShuttleButton, navView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
