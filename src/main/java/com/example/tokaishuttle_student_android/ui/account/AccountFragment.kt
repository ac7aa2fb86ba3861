/*
 * Runs an account screen that swaps between a signup form, a login form and an account-management
 * panel, driven by LiveData from AccountViewModel. Field input is checked locally first, and only
 * valid input is passed to the view model. Results come back through observers or callbacks that
 * change visibility, errors and dialogs. The shared state is the login/signup flag, a flag set by
 * the first submit, and a main-thread handler that debounces invitation-code checks. onViewCreated
 * must set up the UI before the observers and listeners, and the stored preference is read last so
 * it can force signup mode.
 */
package com.example.tokaishuttle_student_android.ui.account

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.example.tokaishuttle_student_android.R
import com.example.tokaishuttle_student_android.databinding.DialogChangeNameBinding
import com.example.tokaishuttle_student_android.databinding.DialogPasswordResetBinding
import com.example.tokaishuttle_student_android.databinding.DialogSettingsBinding
import com.example.tokaishuttle_student_android.databinding.FragmentAccountBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseUser
import java.util.Locale

class AccountFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView. Callbacks that may
     * outlive the view read this nullable field rather than the throwing getter below.
     */
    private var _binding: FragmentAccountBinding? = null
    /**
     * Throws if used after onDestroyView has set the backing field to null.
     */
    private val binding get() = _binding!!

    private lateinit var accountViewModel: AccountViewModel
    /**
     * False means signup mode. It is the single source the submit handler uses to choose between
     * login and signup.
     */
    private var isLoginMode = false
    /**
     * Set on the first submit and never reset in this class. Before that, typing does not clear
     * field errors; after it, every keystroke clears them.
     */
    private var hasAttemptedSubmit = false
    private var invitationCodeValidationRunnable: Runnable? = null
    /**
     * Bound to the main looper, so the debounced validation runs on the UI thread and may touch
     * views.
     */
    private val invitationCodeHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the view model survives view recreation while the fragment
        // itself lives.
        accountViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)

        setupUI()
        setupObservers()
        setupClickListeners()

        // Check if we should show signup mode
        checkSignUpPreference()
    }

    private fun setupUI() {
        // Default to signup mode
        binding.modeToggleGroup.check(R.id.signup_mode_button)
        updateUIForMode()
    }

    private fun setupObservers() {
        accountViewModel.user.observe(viewLifecycleOwner) { user ->
            if (user != null) {
                showLoggedInState(user)
            } else {
                showLoggedOutState()
            }
        }

        // Shares loadingLayout with the account-creation observer below, and whichever emits last
        // decides its visibility.
        accountViewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            binding.loadingLayout.visibility = if (isLoading) View.VISIBLE else View.GONE
            // Disabling submit while loading keeps a second tap from starting another sign-in or
            // sign-up.
            binding.submitButton.isEnabled = !isLoading
        }

        accountViewModel.errorMessage.observe(viewLifecycleOwner) { message ->
            if (message != null) {
                binding.errorMessage.text = message
                binding.errorMessage.visibility = View.VISIBLE
            } else {
                binding.errorMessage.visibility = View.GONE
            }
        }

        // Unlike isLoading, this also hides both the auth forms and the account panel while it is
        // true. When it ends, the panel is restored from the current user.
        accountViewModel.isAccountCreationInProgress.observe(viewLifecycleOwner) { inProgress ->
            if (inProgress) {
                showLoadingState()
            } else {
                hideLoadingState()
            }
        }

        accountViewModel.currentAuthAction.observe(viewLifecycleOwner) { authAction ->
            updateLoadingMessage(authAction)
        }

        accountViewModel.userFirstName.observe(viewLifecycleOwner) { updateUserNameDisplay() }
        accountViewModel.userLastName.observe(viewLifecycleOwner) { updateUserNameDisplay() }

        accountViewModel.userInvitationCode.observe(viewLifecycleOwner) { updateInvitationCodeDisplay() }

        // Resetting the trigger after switching stops LiveData from redelivering true to a later
        // observer, such as a recreated view, and switching again.
        accountViewModel.shouldSwitchToLogin.observe(viewLifecycleOwner) { shouldSwitch ->
            if (shouldSwitch) {
                switchToLoginMode()
                accountViewModel.resetSwitchToLoginTrigger()
            }
        }

        // This only fills the field in login mode. switchToLoginMode copies the value itself in
        // case this fired while signup was still showing.
        accountViewModel.signupEmail.observe(viewLifecycleOwner) { email ->
            if (email != null && isLoginMode) {
                binding.loginEmailInput.setText(email)
            }
        }
    }

    private fun setupClickListeners() {
        // The listener fires only for the button that became checked. The isChecked guard ignores
        // the matching uncheck event of the other button.
        binding.modeToggleGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                isLoginMode = checkedId == R.id.login_mode_button
                updateUIForMode()
                clearErrors()
            }
        }

        binding.submitButton.setOnClickListener { handleSubmit() }

        binding.modeSwitchLink.setOnClickListener {
            // Flips the mode. updateUIForMode then checks the matching toggle button, and that
            // re-enters the listener above with the same mode.
            isLoginMode = !isLoginMode
            updateUIForMode()
            clearErrors()
        }

        binding.forgotPasswordLink.setOnClickListener { showPasswordResetDialog() }
        binding.changePasswordButton.setOnClickListener { showPasswordResetDialog() }

        binding.changeNameButton.setOnClickListener { showChangeNameDialog() }

        binding.deleteAccountButton.setOnClickListener { showDeleteAccountDialog() }
        binding.signOutButton.setOnClickListener { showSignOutDialog() }

        binding.settingsIcon.setOnClickListener { showSettingsDialog() }

        binding.emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val email = s?.toString() ?: ""
                if (email.lowercase(Locale.ROOT).endsWith("@tokai.edu")) {
                    // Clearing the text fires the invitation watcher, which cancels any pending
                    // validation and clears its error.
                    binding.invitationCodeInput.setText("")
                    binding.invitationCodeLayoutInput.isEnabled = false
                } else {
                    binding.invitationCodeLayoutInput.isEnabled = true
                }
                clearFieldErrors()
            }
        })

        binding.invitationCodeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val invitationCode = s?.toString() ?: ""
                // Each keystroke cancels the previous pending check. If "A" then "AB" are typed
                // within a second, only "AB" is validated, one second after the last key.
                invitationCodeValidationRunnable?.let { invitationCodeHandler.removeCallbacks(it) }
                // Empty input and login mode post nothing, so no server check is made for them.
                if (invitationCode.isNotEmpty() && !isLoginMode) {
                    binding.invitationCodeLayoutInput.error = null
                    // Validate the code once typing has paused for a second
                    invitationCodeValidationRunnable = Runnable { validateInvitationCodeDebounced(invitationCode) }
                    invitationCodeHandler.postDelayed(invitationCodeValidationRunnable!!, 1000)
                } else {
                    binding.invitationCodeLayoutInput.error = null
                }
                clearFieldErrors()
            }
        })
    }

    // UI State Management
    private fun updateUIForMode() {
        // Each branch calls check on its toggle button, so the toggle group stays in step when the
        // mode changes through the link, a forced switch or the preference.
        if (isLoginMode) {
            binding.signupForm.visibility = View.GONE
            binding.loginForm.visibility = View.VISIBLE
            binding.forgotPasswordLink.visibility = View.VISIBLE
            binding.submitButton.text = getString(R.string.log_in_button)
            binding.modeSwitchLink.text = getString(R.string.dont_have_account_signup)
            binding.modeToggleGroup.check(R.id.login_mode_button)
        } else {
            binding.signupForm.visibility = View.VISIBLE
            binding.loginForm.visibility = View.GONE
            binding.forgotPasswordLink.visibility = View.GONE
            // Signup mode submits with a password-link label. The signup form collects no
            // password, and handleSignUp passes only email, names and code.
            binding.submitButton.text = getString(R.string.send_password_link)
            binding.modeSwitchLink.text = getString(R.string.already_have_account_login)
            binding.modeToggleGroup.check(R.id.signup_mode_button)
        }
    }

    private fun switchToLoginMode() {
        isLoginMode = true
        updateUIForMode()
        clearErrors()
        // Copies the email just used for signup into the login field, because the signupEmail
        // observer skips while signup mode is showing.
        accountViewModel.signupEmail.value?.let { email ->
            binding.loginEmailInput.setText(email)
        }
    }

    private fun showLoggedInState(user: FirebaseUser) {
        binding.authFormsLayout.visibility = View.GONE
        binding.accountManagementLayout.visibility = View.VISIBLE
        // Show user info card and settings icon when logged in
        binding.userInfoCard.visibility = View.VISIBLE
        binding.settingsIcon.visibility = View.VISIBLE
        // A user without an email shows "N/A" rather than a blank.
        binding.userEmailText.text = user.email ?: "N/A"
        // Runs on every user emission and every time loading ends. The name and code displays
        // below use whatever values are present now and refresh again when the profile LiveData
        // emits.
        accountViewModel.loadUserProfile()
        updateUserNameDisplay()
        updateInvitationCodeDisplay()
    }

    private fun showLoggedOutState() {
        binding.authFormsLayout.visibility = View.VISIBLE
        binding.accountManagementLayout.visibility = View.GONE
        // Hide user info card and settings icon when logged out
        binding.userInfoCard.visibility = View.GONE
        binding.settingsIcon.visibility = View.GONE
    }

    private fun showLoadingState() {
        binding.loadingLayout.visibility = View.VISIBLE
        binding.authFormsLayout.visibility = View.GONE
        binding.accountManagementLayout.visibility = View.GONE
    }

    private fun hideLoadingState() {
        binding.loadingLayout.visibility = View.GONE
        // Restores the panel that matches the current user. With no user, the forms come back.
        accountViewModel.user.value?.let { showLoggedInState(it) } ?: showLoggedOutState()
    }

    private fun updateLoadingMessage(authAction: String?) {
        // Unknown or null actions fall back to the signup wording, so a null action emitted before
        // any request shows "creating account".
        when (authAction) {
            "signup" -> {
                binding.loadingTitleText.text = getString(R.string.creating_account)
                binding.loadingSubtitleText.text = getString(R.string.keep_app_open)
            }
            "login" -> {
                binding.loadingTitleText.text = getString(R.string.logging_in)
                binding.loadingSubtitleText.text = getString(R.string.keep_app_open_login)
            }
            "email_link" -> {
                binding.loadingTitleText.text = getString(R.string.sending_email_link)
                binding.loadingSubtitleText.text = getString(R.string.keep_app_open_email)
            }
            else -> {
                binding.loadingTitleText.text = getString(R.string.creating_account)
                binding.loadingSubtitleText.text = getString(R.string.keep_app_open)
            }
        }
    }

    private fun updateUserNameDisplay() {
        val firstName = accountViewModel.userFirstName.value ?: ""
        val lastName = accountViewModel.userLastName.value ?: ""
        // Last name alone is not shown: "Ann" with "Lee" gives "Ann Lee", "Ann" with "" gives
        // "Ann", and "" with "Lee" gives "User".
        val fullName = when {
            firstName.isNotEmpty() && lastName.isNotEmpty() -> "$firstName $lastName"
            firstName.isNotEmpty() -> firstName
            else -> "User"
        }
        binding.userNameText.text = fullName
    }

    private fun updateInvitationCodeDisplay() {
        val invitationCode = accountViewModel.userInvitationCode.value ?: ""
        if (invitationCode.isNotEmpty()) {
            binding.invitationCodeLayout.visibility = View.VISIBLE
            binding.userInvitationCodeText.text = invitationCode
        } else {
            // An empty or missing code hides the whole row rather than showing a blank value.
            binding.invitationCodeLayout.visibility = View.GONE
        }
    }

    // Form Handling
    private fun handleSubmit() {
        // Set before validation, so errors from this attempt are cleared as soon as the user edits
        // a field.
        hasAttemptedSubmit = true
        if (isLoginMode) {
            handleLogin()
        } else {
            handleSignUp()
        }
    }

    private fun handleLogin() {
        val email = binding.loginEmailInput.text?.toString() ?: ""
        val password = binding.passwordInput.text?.toString() ?: ""
        if (validateLoginInput(email, password)) {
            // Email and password are passed as typed, without trimming.
            accountViewModel.signIn(email, password)
        }
    }

    private fun handleSignUp() {
        val email = binding.emailInput.text?.toString() ?: ""
        val firstName = binding.firstNameInput.text?.toString() ?: ""
        val lastName = binding.lastNameInput.text?.toString() ?: ""
        val invitationCode = binding.invitationCodeInput.text?.toString() ?: ""
        // The names are checked after trimming, but the raw strings, spaces included, are passed
        // to signUp.
        if (validateSignUpInput(email, firstName, lastName, invitationCode)) {
            accountViewModel.signUp(email, firstName, lastName, invitationCode)
        }
    }

    private fun validateLoginInput(email: String, password: String): Boolean {
        var isValid = true
        if (email.isEmpty()) {
            binding.loginEmailLayout.error = getString(R.string.email_required)
            isValid = false
        } else if (!email.contains("@") || !email.contains(".")) {
            binding.loginEmailLayout.error = getString(R.string.email_invalid)
            isValid = false
        }
        if (password.isEmpty()) {
            binding.passwordLayout.error = getString(R.string.password_required)
            isValid = false
        } else if (password.length < 6) {
            binding.passwordLayout.error = getString(R.string.password_too_short)
            isValid = false
        }
        return isValid
    }

    private fun validateSignUpInput(email: String, firstName: String, lastName: String, invitationCode: String): Boolean {
        var isValid = true
        if (email.isEmpty()) {
            binding.emailLayout.error = getString(R.string.email_required)
            isValid = false
        } else if (!email.contains("@") || !email.contains(".")) {
            binding.emailLayout.error = getString(R.string.email_invalid)
            isValid = false
        }

        if (firstName.trim().isEmpty()) {
            binding.firstNameLayout.error = getString(R.string.first_name_required)
            isValid = false
        }
        if (lastName.trim().isEmpty()) {
            binding.lastNameLayout.error = getString(R.string.last_name_required)
            isValid = false
        }
        if (!email.lowercase(Locale.ROOT).endsWith("@tokai.edu") && invitationCode.isEmpty()) {
            binding.invitationCodeLayoutInput.error = getString(R.string.invitation_code_required)
            isValid = false
        }
        return isValid
    }

    /**
     * Also hides the general error banner, which clearFieldErrors leaves in place.
     */
    private fun clearErrors() {
        binding.emailLayout.error = null
        binding.loginEmailLayout.error = null
        binding.passwordLayout.error = null
        binding.firstNameLayout.error = null
        binding.lastNameLayout.error = null
        binding.invitationCodeLayoutInput.error = null
        binding.errorMessage.visibility = View.GONE
    }

    /**
     * Called from both text watchers, so before the first submit typing leaves the errors from the
     * debounced code check untouched.
     */
    private fun clearFieldErrors() {
        if (hasAttemptedSubmit) {
            binding.emailLayout.error = null
            binding.loginEmailLayout.error = null
            binding.passwordLayout.error = null
            binding.firstNameLayout.error = null
            binding.lastNameLayout.error = null
            binding.invitationCodeLayoutInput.error = null
        }
    }

    // Dialogs
    private fun showPasswordResetDialog() {
        val dialogBinding = DialogPasswordResetBinding.inflate(layoutInflater)
        // The dialog is built before its buttons get listeners, so the click handler can close it
        // after the send succeeds.
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.password_reset_title)
            .setView(dialogBinding.root)
            .setNegativeButton(R.string.cancel) { d, _ -> d.dismiss() }
            .create()

        // Starts disabled. Only the watcher enables it, and only once the trimmed text matches the
        // platform email pattern, which is stricter than the login form's check.
        dialogBinding.sendResetButton.isEnabled = false
        dialogBinding.passwordResetEmailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updatePasswordResetButtonState(dialogBinding)
            }
        })

        dialogBinding.sendResetButton.setOnClickListener {
            // The click handler repeats the checks, so the field error stays correct even if the
            // button state lags the text.
            val email = dialogBinding.passwordResetEmailInput.text?.toString()?.trim() ?: ""
            if (email.isEmpty()) {
                dialogBinding.passwordResetEmailLayout.error = getString(R.string.email_required)
                return@setOnClickListener
            }
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                dialogBinding.passwordResetEmailLayout.error = getString(R.string.email_invalid)
                return@setOnClickListener
            }
            dialogBinding.passwordResetEmailLayout.error = null
            // Disabled while the request is in flight to block duplicate sends. Only the failure
            // path turns it back on.
            dialogBinding.sendResetButton.isEnabled = false
            dialogBinding.sendResetButton.text = getString(R.string.sending)

            // Use the ViewModel's password reset method
            accountViewModel.sendPasswordReset(email) { success, message ->
                if (success) {
                    dialog.dismiss()
                    // The success message is formatted with the trimmed email the user entered.
                    showInfoDialog(R.string.password_reset_success_title, getString(R.string.password_reset_success_message, email))
                } else {
                    dialogBinding.sendResetButton.isEnabled = true
                    dialogBinding.sendResetButton.text = getString(R.string.send_reset_link)
                    dialogBinding.passwordResetEmailLayout.error = message
                }
            }
        }
        dialog.show()
    }

    private fun updatePasswordResetButtonState(dialogBinding: DialogPasswordResetBinding) {
        val email = dialogBinding.passwordResetEmailInput.text?.toString()?.trim() ?: ""
        // An empty string fails the pattern anyway. The isNotEmpty test skips running the matcher
        // for it.
        dialogBinding.sendResetButton.isEnabled = email.isNotEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun showChangeNameDialog() {
        val dialogBinding = DialogChangeNameBinding.inflate(layoutInflater)
        // Prefill comes through a callback, so the fields may be filled after the dialog appears.
        // setText fires the watchers registered below, which then enable Save.
        accountViewModel.getCurrentUserNames { firstName, lastName ->
            dialogBinding.changeFirstNameInput.setText(firstName)
            dialogBinding.changeLastNameInput.setText(lastName)
        }
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.change_name_title)
            .setView(dialogBinding.root)
            .setNegativeButton(R.string.cancel) { d, _ -> d.dismiss() }
            .create()

        // Starts disabled until both trimmed names are non-empty, which the watchers recompute on
        // every edit.
        dialogBinding.saveNameButton.isEnabled = false
        dialogBinding.changeFirstNameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validateAndUpdateNameButton(dialogBinding)
            }
        })
        dialogBinding.changeLastNameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validateAndUpdateNameButton(dialogBinding)
            }
        })

        dialogBinding.saveNameButton.setOnClickListener {
            val firstName = dialogBinding.changeFirstNameInput.text?.toString()?.trim() ?: ""
            val lastName = dialogBinding.changeLastNameInput.text?.toString()?.trim() ?: ""
            if (firstName.isNotEmpty() && lastName.isNotEmpty()) {
                // The names are sent as one string: " Ann " and "Lee" become "Ann Lee". The view
                // model receives no separate first and last names.
                val fullName = "$firstName $lastName"
                dialogBinding.saveNameButton.isEnabled = false
                dialogBinding.saveNameButton.text = getString(R.string.sending)
                accountViewModel.updateUserProfile(fullName) { success, errorMessage ->
                    if (success) {
                        dialog.dismiss()
                        showInfoDialog(R.string.change_name_success_title, getString(R.string.name_change_success_message))
                    } else {
                        dialogBinding.saveNameButton.isEnabled = true
                        dialogBinding.saveNameButton.text = getString(R.string.save_change)
                        // A failure with no message still opens the error dialog, with an empty
                        // body.
                        showInfoDialog(R.string.error, errorMessage ?: "")
                    }
                }
            }
        }
        dialog.show()
    }

    private fun validateAndUpdateNameButton(dialogBinding: DialogChangeNameBinding) {
        val firstName = dialogBinding.changeFirstNameInput.text?.toString()?.trim() ?: ""
        val lastName = dialogBinding.changeLastNameInput.text?.toString()?.trim() ?: ""
        dialogBinding.saveNameButton.isEnabled = firstName.isNotEmpty() && lastName.isNotEmpty()
    }

    private fun showDeleteAccountDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.delete_account_title)
            .setMessage(R.string.delete_account_message)
            .setNegativeButton(R.string.cancel) { d, _ -> d.dismiss() }
            .setPositiveButton(R.string.delete) { d, _ ->
                d.dismiss()
                accountViewModel.deleteAccount { success, errorMessage ->
                    if (success) {
                        showInfoDialog(R.string.account_deletion_success_title, getString(R.string.account_deletion_success_message))
                    } else {
                        showInfoDialog(R.string.error, errorMessage ?: "")
                    }
                }
            }
            .show()
    }

    private fun showSignOutDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.sign_out_title)
            .setMessage(R.string.sign_out_message)
            .setNegativeButton(R.string.cancel) { d, _ -> d.dismiss() }
            .setPositiveButton(R.string.sign_out_button_text) { d, _ ->
                accountViewModel.signOut()
                d.dismiss()
            }
            .show()
    }

    private fun showSettingsDialog() {
        val dialogBinding = DialogSettingsBinding.inflate(layoutInflater)
        // Without a current user the email and name views keep their layout defaults. The name
        // uses the same rules as updateUserNameDisplay.
        accountViewModel.user.value?.let { user ->
            dialogBinding.settingsEmail.text = user.email ?: "N/A"
            val firstName = accountViewModel.userFirstName.value ?: ""
            val lastName = accountViewModel.userLastName.value ?: ""
            val displayName = when {
                firstName.isNotEmpty() && lastName.isNotEmpty() -> "$firstName $lastName"
                firstName.isNotEmpty() -> firstName
                else -> "User"
            }
            dialogBinding.settingsDisplayName.text = displayName
        }
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.settings_title)
            .setView(dialogBinding.root)
            .setNegativeButton(R.string.done) { d, _ -> d.dismiss() }
            .create()
        dialogBinding.settingsDeleteAccountButton.setOnClickListener {
            // Closes the settings dialog before opening the delete confirmation, so the two never
            // stack.
            dialog.dismiss()
            showDeleteAccountDialog()
        }
        dialog.show()
    }

    /**
     * Called only from the debounced runnable, with the code captured at the time it was posted.
     */
    private fun validateInvitationCodeDebounced(code: String) {
        // The callback runs for a code that may no longer be in the field, and it may arrive after
        // the view is gone, when there is nothing left to mark.
        accountViewModel.validateInvitationCode(code) { isValid, errorMessage ->
            if (!isValid) {
                _binding?.invitationCodeLayoutInput?.error = errorMessage
            } else {
                _binding?.invitationCodeLayoutInput?.error = null
            }
        }
    }

    private fun showInfoDialog(titleResId: Int, message: String) {
        // Needs an attached fragment, because requireContext throws otherwise.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(titleResId)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { d, _ -> d.dismiss() }
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending validation before the view goes, so no request starts after the fields
        // have been destroyed.
        invitationCodeValidationRunnable?.let { invitationCodeHandler.removeCallbacks(it) }
        _binding = null
    }

    private fun checkSignUpPreference() {
        // The flag is read from private app preferences and cleared on first read, so signup mode
        // is forced only once per time the flag is set.
        val sharedPrefs = requireContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val shouldShowSignUp = sharedPrefs.getBoolean("should_show_signup", false)

        if (shouldShowSignUp) {
            // Clear the preference flag
            sharedPrefs.edit().remove("should_show_signup").apply()

            // Switch to signup mode
            isLoginMode = false
            // Only forces signup mode. When the flag is absent, the mode chosen during setup
            // stays.
            updateUIForMode()
        }
    }
}
