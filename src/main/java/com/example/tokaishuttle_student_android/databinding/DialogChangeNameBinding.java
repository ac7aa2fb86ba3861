/*
 * Binds the dialog_change_name layout under a LinearLayout root: first and last name edit texts, a
 * TextInputLayout for each name, and a save button. inflate builds the tree and hands it to bind.
 * bind finds all five children by id and wraps them in a holder, or throws naming the first id it
 * cannot find. Each name's edit text and TextInputLayout are bound as separate fields on separate
 * ids, so a caller reaches either without searching the tree.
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

public final class DialogChangeNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText changeFirstNameInput;

  @NonNull
  public final TextInputLayout changeFirstNameLayout;

  @NonNull
  public final TextInputEditText changeLastNameInput;

  @NonNull
  public final TextInputLayout changeLastNameLayout;

  @NonNull
  public final MaterialButton saveNameButton;

  private DialogChangeNameBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText changeFirstNameInput,
      @NonNull TextInputLayout changeFirstNameLayout,
      @NonNull TextInputEditText changeLastNameInput,
      @NonNull TextInputLayout changeLastNameLayout, @NonNull MaterialButton saveNameButton) {
    this.rootView = rootView;
    this.changeFirstNameInput = changeFirstNameInput;
    this.changeFirstNameLayout = changeFirstNameLayout;
    this.changeLastNameInput = changeLastNameInput;
    this.changeLastNameLayout = changeLastNameLayout;
    this.saveNameButton = saveNameButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangeNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangeNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params, with attach set to false; addView below does the
    // attaching, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_change_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangeNameBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The input is looked up before its layout, and last name after first name. For example,
      // with both first-name views missing, the error names change_first_name_input.
      id = R.id.change_first_name_input;
      TextInputEditText changeFirstNameInput = ViewBindings.findChildViewById(rootView, id);
      if (changeFirstNameInput == null) {
        break missingId;
      }

      id = R.id.change_first_name_layout;
      TextInputLayout changeFirstNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (changeFirstNameLayout == null) {
        break missingId;
      }

      id = R.id.change_last_name_input;
      TextInputEditText changeLastNameInput = ViewBindings.findChildViewById(rootView, id);
      if (changeLastNameInput == null) {
        break missingId;
      }

      id = R.id.change_last_name_layout;
      TextInputLayout changeLastNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (changeLastNameLayout == null) {
        break missingId;
      }

      id = R.id.save_name_button;
      MaterialButton saveNameButton = ViewBindings.findChildViewById(rootView, id);
      if (saveNameButton == null) {
        break missingId;
      }

      // A root other than a LinearLayout surfaces as ClassCastException only here, after all five
      // lookups have passed.
      return new DialogChangeNameBinding((LinearLayout) rootView, changeFirstNameInput,
          changeFirstNameLayout, changeLastNameInput, changeLastNameLayout, saveNameButton);
    }
    // The message carries the full resource name in package:type/entry form. A missing save
    // button, for example, gives a message ending in id/save_name_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
