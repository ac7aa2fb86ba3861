/*
 * Wraps the item_link layout, a LinearLayout root with a single text view, in a typed binding.
 * inflate creates the tree and calls bind, which resolves link_text and casts the root, or throws
 * a NullPointerException naming link_text.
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

public final class ItemLinkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView linkText;

  private ItemLinkBinding(@NonNull LinearLayout rootView, @NonNull TextView linkText) {
    this.rootView = rootView;
    this.linkText = linkText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With a null parent and false, this matches the one-argument overload. With a parent, the
   * layout parameters come from that parent, but the view is added to it only when attachToParent
   * is true.
   */
  @NonNull
  public static ItemLinkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLinkBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the ID of the missing view still in id.
    int id;
    missingId: {
      id = R.id.link_text;
      TextView linkText = ViewBindings.findChildViewById(rootView, id);
      if (linkText == null) {
        break missingId;
      }

      // With one required child, reaching here means the layout is complete; the cast still throws
      // ClassCastException for a root that is not a LinearLayout.
      return new ItemLinkBinding((LinearLayout) rootView, linkText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
