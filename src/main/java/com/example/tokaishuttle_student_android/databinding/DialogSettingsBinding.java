/*
 * Binds the dialog_settings layout, whose root is a ScrollView, and exposes the display name,
 * email and password status texts plus the add-password and delete-account buttons. inflate builds
 * the tree and hands it to bind. bind finds all five children under the root and wraps them in a
 * holder whose fields never change, or throws naming the first id it cannot find.
 */
package com.example.tokaishuttle_student_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.tokaishuttle_student_android.R;
import com.google.android.material.button.MaterialButton;

public final class DialogSettingsBinding implements ViewBinding {
  /**
   * The ScrollView root returned by getRoot. Unlike the other dialog bindings here, the root type
   * is ScrollView, so getRoot's return type differs too.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton addPasswordButton;

  @NonNull
  public final TextView passwordStatusText;

  @NonNull
  public final MaterialButton settingsDeleteAccountButton;

  @NonNull
  public final TextView settingsDisplayName;

  @NonNull
  public final TextView settingsEmail;

  private DialogSettingsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton addPasswordButton, @NonNull TextView passwordStatusText,
      @NonNull MaterialButton settingsDeleteAccountButton, @NonNull TextView settingsDisplayName,
      @NonNull TextView settingsEmail) {
    this.rootView = rootView;
    this.addPasswordButton = addPasswordButton;
    this.passwordStatusText = passwordStatusText;
    this.settingsDeleteAccountButton = settingsDeleteAccountButton;
    this.settingsDisplayName = settingsDisplayName;
    this.settingsEmail = settingsEmail;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params because attach is false; addView below attaches,
    // so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first null. For example, with both buttons
      // absent, the message names add_password_button, not settings_delete_account_button.
      id = R.id.add_password_button;
      MaterialButton addPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (addPasswordButton == null) {
        break missingId;
      }

      id = R.id.password_status_text;
      TextView passwordStatusText = ViewBindings.findChildViewById(rootView, id);
      if (passwordStatusText == null) {
        break missingId;
      }

      id = R.id.settings_delete_account_button;
      MaterialButton settingsDeleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsDeleteAccountButton == null) {
        break missingId;
      }

      id = R.id.settings_display_name;
      TextView settingsDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (settingsDisplayName == null) {
        break missingId;
      }

      id = R.id.settings_email;
      TextView settingsEmail = ViewBindings.findChildViewById(rootView, id);
      if (settingsEmail == null) {
        break missingId;
      }

      // The root is cast to ScrollView only after every lookup succeeds, so a root of another type
      // fails here with ClassCastException.
      return new DialogSettingsBinding((ScrollView) rootView, addPasswordButton, passwordStatusText,
          settingsDeleteAccountButton, settingsDisplayName, settingsEmail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
