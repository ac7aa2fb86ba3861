/*
 * Binds the dialog_password_reset layout, a LinearLayout holding an email edit text, an email
 * TextInputLayout and a send button. inflate creates the tree and passes it to bind, which
 * requires all three children. If any is missing, bind throws a NullPointerException naming the
 * first id it could not find.
 */
package com.example.tokaishuttle_student_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.tokaishuttle_student_android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogPasswordResetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The edit text and the TextInputLayout are bound as two fields found by two ids, so either can
   * be used without walking the view tree.
   */
  @NonNull
  public final TextInputEditText passwordResetEmailInput;

  @NonNull
  public final TextInputLayout passwordResetEmailLayout;

  @NonNull
  public final MaterialButton sendResetButton;

  private DialogPasswordResetBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText passwordResetEmailInput,
      @NonNull TextInputLayout passwordResetEmailLayout,
      @NonNull MaterialButton sendResetButton) {
    this.rootView = rootView;
    this.passwordResetEmailInput = passwordResetEmailInput;
    this.passwordResetEmailLayout = passwordResetEmailLayout;
    this.sendResetButton = sendResetButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPasswordResetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPasswordResetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, since attach is false here; addView below does the
    // attaching, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_password_reset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPasswordResetBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The views are checked in the order input, layout, button. With the input and the button
      // both absent, only password_reset_email_input is reported.
      id = R.id.password_reset_email_input;
      TextInputEditText passwordResetEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordResetEmailInput == null) {
        break missingId;
      }

      id = R.id.password_reset_email_layout;
      TextInputLayout passwordResetEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordResetEmailLayout == null) {
        break missingId;
      }

      id = R.id.send_reset_button;
      MaterialButton sendResetButton = ViewBindings.findChildViewById(rootView, id);
      if (sendResetButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all three lookups pass, so a wrong root type
      // raises ClassCastException at this point.
      return new DialogPasswordResetBinding((LinearLayout) rootView, passwordResetEmailInput,
          passwordResetEmailLayout, sendResetButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
