/*
 * Connects the inflated fragment_account layout to typed references for its 38 named child views,
 * so calling code can reach each one without its own findViewById calls. Either inflate method
 * builds the view tree from the layout resource and hands its root to bind. bind looks up every id
 * in a fixed order and stops at the first one that is absent; when all are found, it passes them
 * to the private constructor. The resulting object only holds references: the fields are final and
 * set once, and getRoot returns the ScrollView at the top of the tree for the caller to show or
 * attach.
 */
package com.example.tokaishuttle_student_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.tokaishuttle_student_android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Implements ViewBinding, whose getRoot contract lets generic code display the layout without
 * knowing this class's fields. Instances come only from bind, either directly or through inflate.
 */
public final class FragmentAccountBinding implements ViewBinding {
  /**
   * Kept private and typed as ScrollView. Callers reach it through getRoot, which narrows the View
   * return type that ViewBinding declares.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field holds the view that bind found under the matching id. None can be null on a
   * built object, because bind throws before calling the constructor if any lookup fails.
   */
  @NonNull
  public final LinearLayout accountManagementLayout;

  @NonNull
  public final LinearLayout authFormsLayout;

  @NonNull
  public final TextView changeNameButton;

  @NonNull
  public final TextView changePasswordButton;

  @NonNull
  public final TextView deleteAccountButton;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextInputEditText firstNameInput;

  @NonNull
  public final TextInputLayout firstNameLayout;

  @NonNull
  public final TextView forgotPasswordLink;

  @NonNull
  public final TextInputEditText invitationCodeInput;

  @NonNull
  public final LinearLayout invitationCodeLayout;

  @NonNull
  public final TextInputLayout invitationCodeLayoutInput;

  @NonNull
  public final TextInputEditText lastNameInput;

  @NonNull
  public final TextInputLayout lastNameLayout;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final TextView loadingSubtitleText;

  @NonNull
  public final TextView loadingTitleText;

  /**
   * Has its own id, login_email_input, separate from email_input, so bind resolves two distinct
   * widgets and reading one never reads the other.
   */
  @NonNull
  public final TextInputEditText loginEmailInput;

  @NonNull
  public final TextInputLayout loginEmailLayout;

  @NonNull
  public final LinearLayout loginForm;

  @NonNull
  public final MaterialButton loginModeButton;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView modeSwitchLink;

  @NonNull
  public final MaterialButtonToggleGroup modeToggleGroup;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final ImageView settingsIcon;

  @NonNull
  public final TextView signOutButton;

  @NonNull
  public final LinearLayout signupForm;

  @NonNull
  public final MaterialButton signupModeButton;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final TextView userEmailText;

  @NonNull
  public final CardView userInfoCard;

  @NonNull
  public final TextView userInvitationCodeText;

  @NonNull
  public final TextView userNameText;

  @NonNull
  public final TextView welcomeText;

  /**
   * Private, so bind is the only way to build an instance. Arguments are positional and many share
   * a type such as TextView or TextInputEditText. Swapping two of them in the call at the end of
   * bind would still compile but wire a field to the wrong view, so keep that call in the same
   * order as this parameter list.
   */
  private FragmentAccountBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout accountManagementLayout, @NonNull LinearLayout authFormsLayout,
      @NonNull TextView changeNameButton, @NonNull TextView changePasswordButton,
      @NonNull TextView deleteAccountButton, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailLayout, @NonNull TextView errorMessage,
      @NonNull TextInputEditText firstNameInput, @NonNull TextInputLayout firstNameLayout,
      @NonNull TextView forgotPasswordLink, @NonNull TextInputEditText invitationCodeInput,
      @NonNull LinearLayout invitationCodeLayout,
      @NonNull TextInputLayout invitationCodeLayoutInput,
      @NonNull TextInputEditText lastNameInput, @NonNull TextInputLayout lastNameLayout,
      @NonNull LinearLayout loadingLayout, @NonNull TextView loadingSubtitleText,
      @NonNull TextView loadingTitleText, @NonNull TextInputEditText loginEmailInput,
      @NonNull TextInputLayout loginEmailLayout, @NonNull LinearLayout loginForm,
      @NonNull MaterialButton loginModeButton, @NonNull ImageView logoImage,
      @NonNull TextView modeSwitchLink, @NonNull MaterialButtonToggleGroup modeToggleGroup,
      @NonNull TextInputEditText passwordInput, @NonNull TextInputLayout passwordLayout,
      @NonNull ImageView settingsIcon, @NonNull TextView signOutButton,
      @NonNull LinearLayout signupForm, @NonNull MaterialButton signupModeButton,
      @NonNull MaterialButton submitButton, @NonNull TextView userEmailText,
      @NonNull CardView userInfoCard, @NonNull TextView userInvitationCodeText,
      @NonNull TextView userNameText, @NonNull TextView welcomeText) {
    // These assignments only store references. No view is modified, so building a binding has no
    // visible effect on the UI.
    this.rootView = rootView;
    this.accountManagementLayout = accountManagementLayout;
    this.authFormsLayout = authFormsLayout;
    this.changeNameButton = changeNameButton;
    this.changePasswordButton = changePasswordButton;
    this.deleteAccountButton = deleteAccountButton;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.errorMessage = errorMessage;
    this.firstNameInput = firstNameInput;
    this.firstNameLayout = firstNameLayout;
    this.forgotPasswordLink = forgotPasswordLink;
    this.invitationCodeInput = invitationCodeInput;
    this.invitationCodeLayout = invitationCodeLayout;
    this.invitationCodeLayoutInput = invitationCodeLayoutInput;
    this.lastNameInput = lastNameInput;
    this.lastNameLayout = lastNameLayout;
    this.loadingLayout = loadingLayout;
    this.loadingSubtitleText = loadingSubtitleText;
    this.loadingTitleText = loadingTitleText;
    this.loginEmailInput = loginEmailInput;
    this.loginEmailLayout = loginEmailLayout;
    this.loginForm = loginForm;
    this.loginModeButton = loginModeButton;
    this.logoImage = logoImage;
    this.modeSwitchLink = modeSwitchLink;
    this.modeToggleGroup = modeToggleGroup;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.settingsIcon = settingsIcon;
    this.signOutButton = signOutButton;
    this.signupForm = signupForm;
    this.signupModeButton = signupModeButton;
    this.submitButton = submitButton;
    this.userEmailText = userEmailText;
    this.userInfoCard = userInfoCard;
    this.userInvitationCodeText = userInvitationCodeText;
    this.userNameText = userNameText;
    this.welcomeText = welcomeText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView instance on every call.
    return rootView;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout's root is inflated without LayoutParams from a container and
    // is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when the caller asks to attach. With true,
    // LayoutInflater returns the parent instead of the inflated root, and bind would then receive
    // the parent rather than the layout's own top view. Passing parent still lets the root's
    // layout attributes become LayoutParams of the parent's type.
    View root = inflater.inflate(R.layout.fragment_account, parent, false);
    if (attachToParent) {
      // Attaching is a separate step after inflation. parent must be non-null whenever
      // attachToParent is true, otherwise this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, the throw below still knows which
    // id was being looked up.
    int id;
    // A labeled block used as a forward jump: any failed lookup breaks out to the error path, and
    // only a full pass reaches the return inside.
    missingId: {
      // Each step sets id before searching, which keeps id equal to the lookup in progress.
      // Dropping one of these assignments would make a failure report the previous view's name.
      id = R.id.account_management_layout;
      // ViewBindings.findChildViewById searches the views under rootView for this id and gives
      // null when none matches. The declared local type drives the cast of the generic result,
      // here to LinearLayout.
      LinearLayout accountManagementLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountManagementLayout == null) {
        break missingId;
      }

      id = R.id.auth_forms_layout;
      LinearLayout authFormsLayout = ViewBindings.findChildViewById(rootView, id);
      if (authFormsLayout == null) {
        break missingId;
      }

      id = R.id.change_name_button;
      TextView changeNameButton = ViewBindings.findChildViewById(rootView, id);
      if (changeNameButton == null) {
        break missingId;
      }

      id = R.id.change_password_button;
      TextView changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.delete_account_button;
      TextView deleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountButton == null) {
        break missingId;
      }

      id = R.id.email_input;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.first_name_input;
      TextInputEditText firstNameInput = ViewBindings.findChildViewById(rootView, id);
      if (firstNameInput == null) {
        break missingId;
      }

      id = R.id.first_name_layout;
      TextInputLayout firstNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameLayout == null) {
        break missingId;
      }

      id = R.id.forgot_password_link;
      TextView forgotPasswordLink = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordLink == null) {
        break missingId;
      }

      id = R.id.invitation_code_input;
      TextInputEditText invitationCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (invitationCodeInput == null) {
        break missingId;
      }

      // invitation_code_layout and invitation_code_layout_input are separate ids bound to
      // different types: a LinearLayout here and a TextInputLayout in the next step.
      id = R.id.invitation_code_layout;
      LinearLayout invitationCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (invitationCodeLayout == null) {
        break missingId;
      }

      id = R.id.invitation_code_layout_input;
      TextInputLayout invitationCodeLayoutInput = ViewBindings.findChildViewById(rootView, id);
      if (invitationCodeLayoutInput == null) {
        break missingId;
      }

      id = R.id.last_name_input;
      TextInputEditText lastNameInput = ViewBindings.findChildViewById(rootView, id);
      if (lastNameInput == null) {
        break missingId;
      }

      id = R.id.last_name_layout;
      TextInputLayout lastNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameLayout == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.loading_subtitle_text;
      TextView loadingSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (loadingSubtitleText == null) {
        break missingId;
      }

      id = R.id.loading_title_text;
      TextView loadingTitleText = ViewBindings.findChildViewById(rootView, id);
      if (loadingTitleText == null) {
        break missingId;
      }

      id = R.id.login_email_input;
      TextInputEditText loginEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (loginEmailInput == null) {
        break missingId;
      }

      id = R.id.login_email_layout;
      TextInputLayout loginEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginEmailLayout == null) {
        break missingId;
      }

      id = R.id.login_form;
      LinearLayout loginForm = ViewBindings.findChildViewById(rootView, id);
      if (loginForm == null) {
        break missingId;
      }

      id = R.id.login_mode_button;
      MaterialButton loginModeButton = ViewBindings.findChildViewById(rootView, id);
      if (loginModeButton == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.mode_switch_link;
      TextView modeSwitchLink = ViewBindings.findChildViewById(rootView, id);
      if (modeSwitchLink == null) {
        break missingId;
      }

      id = R.id.mode_toggle_group;
      MaterialButtonToggleGroup modeToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (modeToggleGroup == null) {
        break missingId;
      }

      id = R.id.password_input;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.password_layout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.settings_icon;
      ImageView settingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      id = R.id.sign_out_button;
      TextView signOutButton = ViewBindings.findChildViewById(rootView, id);
      if (signOutButton == null) {
        break missingId;
      }

      id = R.id.signup_form;
      LinearLayout signupForm = ViewBindings.findChildViewById(rootView, id);
      if (signupForm == null) {
        break missingId;
      }

      id = R.id.signup_mode_button;
      MaterialButton signupModeButton = ViewBindings.findChildViewById(rootView, id);
      if (signupModeButton == null) {
        break missingId;
      }

      id = R.id.submit_button;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.user_email_text;
      TextView userEmailText = ViewBindings.findChildViewById(rootView, id);
      if (userEmailText == null) {
        break missingId;
      }

      id = R.id.user_info_card;
      CardView userInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (userInfoCard == null) {
        break missingId;
      }

      id = R.id.user_invitation_code_text;
      TextView userInvitationCodeText = ViewBindings.findChildViewById(rootView, id);
      if (userInvitationCodeText == null) {
        break missingId;
      }

      id = R.id.user_name_text;
      TextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      // This is the last lookup; getting past its check means every id resolved.
      id = R.id.welcome_text;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScrollView. Any other root type throws
      // ClassCastException here, even when every child was found.
      return new FragmentAccountBinding((ScrollView) rootView, accountManagementLayout,
          authFormsLayout, changeNameButton, changePasswordButton, deleteAccountButton, emailInput,
          emailLayout, errorMessage, firstNameInput, firstNameLayout, forgotPasswordLink,
          invitationCodeInput, invitationCodeLayout, invitationCodeLayoutInput, lastNameInput,
          lastNameLayout, loadingLayout, loadingSubtitleText, loadingTitleText, loginEmailInput,
          loginEmailLayout, loginForm, loginModeButton, logoImage, modeSwitchLink, modeToggleGroup,
          passwordInput, passwordLayout, settingsIcon, signOutButton, signupForm, signupModeButton,
          submitButton, userEmailText, userInfoCard, userInvitationCodeText, userNameText,
          welcomeText);
    }
    // Reached only through a break. For example, if change_password_button is absent, the first
    // three lookups succeed, the fourth breaks with id still holding R.id.change_password_button,
    // and getResourceName turns that into a name of the form package:id/change_password_button.
    // The local variable may share the label's name because Java keeps labels in a separate
    // namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning, so bind never yields a partly filled binding. The message
    // names only the first missing id in lookup order, even if several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
