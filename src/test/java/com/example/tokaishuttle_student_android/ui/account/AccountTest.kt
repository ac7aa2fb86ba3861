/*
 * Drives the Account tab of a launched MainActivity against Firestore and Auth through sign-up,
 * log-in, password reset, name change, account deletion and sign-out. Each test seeds data through
 * the base helpers, opens the tab, types into fields and clicks. It then idles the main looper so
 * the callbacks land before it checks field errors, the error_message text, visible layouts, the
 * latest dialog or the stored users document. openAccount must run before any helper that reads
 * root, because it sets fragment. Leaving and reopening the tab creates a new AccountFragment,
 * which must be reassigned.
 */
package com.example.tokaishuttle_student_android.ui.account

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.example.tokaishuttle_student_android.MainActivity
import com.example.tokaishuttle_student_android.R
import com.example.tokaishuttle_student_android.RobolectricTestBase
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AccountTest : RobolectricTestBase() {
    /**
     * Set by openAccount and replaced whenever the tab is reopened; root reads through it, so the
     * helpers always use the current fragment's view.
     */
    private lateinit var fragment: AccountFragment
    private val root: View get() = fragment.requireView()

    /**
     * The tab is reached by clicking its button, so every test also goes through that button's
     * click handler.
     */
    private fun openAccount() {
        val activity = launchMain()
        activity.findViewById<View>(R.id.nav_account_button).performClick()
        idle()
        fragment = currentFragment(activity) as AccountFragment
    }

    private fun text(id: Int) = root.findViewById<TextView>(id).text.toString()
    private fun type(id: Int, value: String) = root.findViewById<EditText>(id).setText(value)
    private fun fieldError(id: Int) = root.findViewById<TextInputLayout>(id).error?.toString()
    private fun shown(id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Every submit idles the looper, so validation errors and results posted to the main looper
     * are on screen by the time it returns.
     */
    private fun submit() {
        root.findViewById<View>(R.id.submit_button).performClick()
        idle()
    }

    /**
     * The code defaults to empty; the tests use that both for addresses that need no code and to
     * trigger the required-code error.
     */
    private fun signUp(email: String, code: String = "", first: String = "Kai", last: String = "Lee") {
        type(R.id.email_input, email)
        type(R.id.first_name_input, first)
        type(R.id.last_name_input, last)
        type(R.id.invitation_code_input, code)
        submit()
    }

    /**
     * Clicks the log-in mode button before typing, so the log-in fields are the ones filled and
     * not the sign-up ones.
     */
    private fun logIn(email: String, password: String) {
        root.findViewById<View>(R.id.login_mode_button).performClick()
        type(R.id.login_email_input, email)
        type(R.id.password_input, password)
        submit()
    }

    /**
     * Keyed by the code itself; endDate decides expiry, e.g. now plus 86 400 000 ms is valid for
     * one more day, now minus that expired a day ago.
     */
    private fun inviteCode(code: String, endDate: Date) {
        db.collection("inviteCode").document(code)
            .set(mapOf("code" to code, "name" to "Spring", "endDate" to Timestamp(endDate), "timestamp" to Timestamp.now()))
    }

    /**
     * Returns the first users document with that email, or null when the query matched none.
     */
    private fun userWithEmail(email: String): DocumentSnapshot? {
        var found: DocumentSnapshot? = null
        db.collection("users").whereEqualTo("email", email).get().addOnSuccessListener { found = it.documents.firstOrNull() }
        idle()
        return found
    }

    /**
     * ShadowDialog keeps the most recently shown dialog, so after a click that opens a
     * confirmation or result dialog this returns that new one and not the dialog that launched it.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun signUpCreatesTheAccountAndItsUserDocumentThenSwitchesToLogIn() {
        // The address is not a tokai.edu one, so the code is checked, and it stays valid for
        // another day.
        inviteCode("HTIC2026", Date(System.currentTimeMillis() + 86_400_000L))
        openAccount()
        signUp("kai@example.com", "HTIC2026")

        val user = userWithEmail("kai@example.com")!!
        assertEquals("Kai Lee", user.getString("name"))
        assertEquals("HTIC2026", user.getString("invitationCode"))
        assertEquals(true, user.getBoolean("status"))
        assertEquals(user.id, user.getString("id"))
        assertTrue(user.getTimestamp("timestamp") != null && user.getTimestamp("lastVisited") != null)
        // Sign-up leaves no one signed in; the form switches to log-in with the email already
        // filled.
        assertNull(auth.currentUser)
        assertTrue(shown(R.id.login_form))
        assertEquals("kai@example.com", text(R.id.login_email_input))
    }

    @Test
    fun invitationCodeIsRequiredKnownAndUnexpiredOutsideTokai() {
        // This code expired a day ago; it is written first so that the last sign-up reaches the
        // expiry check.
        inviteCode("OLD", Date(System.currentTimeMillis() - 86_400_000L))
        openAccount()
        signUp("kai@example.com")
        // With the default empty code the form refuses before any lookup and puts the error on the
        // code field.
        assertEquals("Invitation code is required", fieldError(R.id.invitation_code_layout_input))

        type(R.id.invitation_code_input, "NOPE")
        // Advancing the looper 1000 ms lets the delayed check of the typed code run, and it finds
        // no document for NOPE.
        advance(1000)
        assertEquals("Invalid invitation code", fieldError(R.id.invitation_code_layout_input))

        // Leaving the tab while a check is on its way: its answer finds no view
        type(R.id.invitation_code_input, "NOPE2")
        // After 999 ms plus one task the check for NOPE2 is under way; the tab is then switched
        // before its answer is handled, and the base class would fail the test on a main-thread
        // crash.
        advance(999)
        shadowOf(Looper.getMainLooper()).runOneTask()
        val activity = fragment.requireActivity() as MainActivity
        activity.findViewById<View>(R.id.nav_shuttle_button).performClick()
        // Forces the navigation away to finish, so the old fragment's view is destroyed before the
        // looper delivers the pending answer.
        fragment.parentFragmentManager.executePendingTransactions()
        idle()
        activity.findViewById<View>(R.id.nav_account_button).performClick()
        idle()
        // Reopening creates a new AccountFragment, so the field is reassigned before signUp reads
        // root.
        fragment = currentFragment(activity) as AccountFragment

        signUp("kai@example.com", "OLD")
        // An expired code is reported in error_message, not on the field, and no users document is
        // written.
        assertEquals("Invitation code has expired", text(R.id.error_message))
        assertNull(userWithEmail("kai@example.com"))
    }

    @Test
    fun tokaiAddressesNeedNoInvitationCode() {
        openAccount()
        type(R.id.email_input, "kai@tokai.edu")
        // Typing a tokai.edu address disables the code field; the sign-up below goes through and
        // stores an empty code.
        assertFalse(root.findViewById<View>(R.id.invitation_code_layout_input).isEnabled)
        signUp("kai@tokai.edu")
        assertEquals("", userWithEmail("kai@tokai.edu")!!.getString("invitationCode"))
    }

    @Test
    fun anActiveAccountIsRefusedAndAnInactiveOneReactivated() {
        // Two accounts are made, one active and one with status false; signing out leaves the tab
        // on the forms.
        signedIn("ana@tokai.edu")
        signedIn("old@tokai.edu", active = false)
        auth.signOut()
        openAccount()
        signUp("ana@tokai.edu")
        // An existing users document with status true blocks a new sign-up for that email.
        assertEquals("Account already exists. Please log in instead.", text(R.id.error_message))

        // For the inactive email, sign-up rewrites the existing document with status true and the
        // new name, then switches to log-in.
        signUp("old@tokai.edu", first = "Olu", last = "Kane")
        val user = userWithEmail("old@tokai.edu")!!
        assertEquals(true, user.getBoolean("status"))
        assertEquals("Olu Kane", user.getString("name"))
        assertTrue(shown(R.id.login_form))
    }

    @Test
    fun logInShowsTheAccountAndRecordsTheVisit() {
        val uid = signedIn("ana@tokai.edu", "secret1")
        // lastVisited is set to the epoch, so the final comparison proves that log-in wrote a
        // newer timestamp.
        db.collection("users").document(uid)
            .update(mapOf("name" to "Ana Maria Ito", "invitationCode" to "HTIC2026", "lastVisited" to Timestamp(Date(0))))
        auth.signOut()
        openAccount()
        logIn("ana@tokai.edu", "secret1")

        assertTrue(shown(R.id.account_management_layout))
        assertEquals("Ana Maria Ito", text(R.id.user_name_text))
        assertEquals("ana@tokai.edu", text(R.id.user_email_text))
        assertEquals("HTIC2026", text(R.id.user_invitation_code_text))
        val viewModel = ViewModelProvider(fragment)[AccountViewModel::class.java]
        // The stored full name is split at the first space: a three-word name gives its first word
        // as first name and the other two as last name.
        assertEquals("Ana" to "Maria Ito", viewModel.userFirstName.value to viewModel.userLastName.value)
        assertTrue(read(db.collection("users").document(uid)).getTimestamp("lastVisited")!! > Timestamp(Date(0)))
    }

    @Test
    fun logInChecksTheFieldsThePasswordAndTheUserDocument() {
        val missing = signedIn("gone@tokai.edu")
        db.collection("users").document(missing).delete()
        signedIn("off@tokai.edu", active = false)
        auth.signOut()
        openAccount()
        // Field checks run before any Auth call: an empty email and a three-character password
        // give errors on both layouts at once.
        logIn("", "123")
        assertEquals("Email is required", fieldError(R.id.login_email_layout))
        assertEquals("Password must be at least 6 characters", fieldError(R.id.password_layout))
        logIn("ana-at-tokai", "")
        assertEquals("Enter a valid email address", fieldError(R.id.login_email_layout))
        assertEquals("Password is required", fieldError(R.id.password_layout))

        // A wrong password is rejected by Auth. A correct password with no users document, or with
        // one whose status is false, is refused afterwards; after the refusal nobody is signed in
        // and the forms remain shown.
        logIn("off@tokai.edu", "wrong-one")
        assertEquals("Incorrect password. Please try again.", text(R.id.error_message))
        logIn("gone@tokai.edu", "secret1")
        assertEquals("Account not found. Please sign up.", text(R.id.error_message))
        logIn("off@tokai.edu", "secret1")
        assertEquals("Account has been deactivated. Please contact support.", text(R.id.error_message))
        assertNull(auth.currentUser)
        assertTrue(shown(R.id.auth_forms_layout))
    }

    @Test
    fun forgotPasswordSendsTheEmailOrSaysWhyNot() {
        signedIn("ana@tokai.edu")
        auth.signOut()
        openAccount()
        root.findViewById<View>(R.id.login_mode_button).performClick()
        // The forgot-password link opens a dialog with its own email field; an unknown address
        // puts the error on that field and the dialog stays open.
        root.findViewById<View>(R.id.forgot_password_link).performClick()
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.password_reset_email_input)!!.setText("nobody@tokai.edu")
        dialog.findViewById<View>(R.id.send_reset_button)!!.performClick()
        idle()
        assertTrue(dialog.findViewById<TextInputLayout>(R.id.password_reset_email_layout)!!.error.toString().startsWith("No account found"))

        dialog.findViewById<EditText>(R.id.password_reset_email_input)!!.setText("ana@tokai.edu")
        dialog.findViewById<View>(R.id.send_reset_button)!!.performClick()
        idle()
        // A known address closes the reset dialog and opens a new one that names the address the
        // link was sent to.
        assertFalse(dialog.isShowing)
        assertEquals("A password link was sent to ana@tokai.edu.", latestDialog().message())
    }

    @Test
    fun changePasswordOpensThePasswordEmailDialog() {
        signedIn("ana@tokai.edu")
        openAccount()
        root.findViewById<View>(R.id.change_password_button).performClick()
        // Change password opens the same reset dialog, recognised by its send button.
        assertTrue(latestDialog().findViewById<View>(R.id.send_reset_button) != null)
    }

    @Test
    fun changeNameUpdatesTheUserDocument() {
        val uid = signedIn("ana@tokai.edu")
        openAccount()
        root.findViewById<View>(R.id.change_name_button).performClick()
        val dialog = latestDialog()
        // The dialog's first-name field is prefilled from the stored name; only the last name is
        // changed.
        assertEquals("Ana", dialog.findViewById<EditText>(R.id.change_first_name_input)!!.text.toString())
        dialog.findViewById<EditText>(R.id.change_last_name_input)!!.setText("Kealoha")
        dialog.findViewById<View>(R.id.save_name_button)!!.performClick()
        idle()
        assertEquals("Ana Kealoha", read(db.collection("users").document(uid)).getString("name"))
        assertEquals("Your name was changed.", latestDialog().message())
        assertEquals("Ana Kealoha", text(R.id.user_name_text))
    }

    @Test
    fun aDeactivatedAccountCannotChangeItsName() {
        signedIn("ana@tokai.edu", active = false)
        var outcome: Pair<Boolean, String?>? = null
        // Calls the view model directly, without a fragment, to reach its check of the users
        // document's status; the callback receives false and the message.
        AccountViewModel().updateUserProfile("Ana Kealoha") { ok, message -> outcome = ok to message }
        idle()
        assertEquals(false to "Account is deactivated. Please contact support.", outcome)
    }

    @Test
    fun settingsShowTheAccountAndDeleteItOnConfirmation() {
        val uid = signedIn("ana@tokai.edu")
        // A login older than five minutes is refused, and the profile stays with the account
        advance(6 * 60_000L)
        openAccount()
        deleteFromSettings()
        assertTrue(latestDialog().message().startsWith("Failed to delete account: "))
        assertTrue(read(db.collection("users").document(uid)).exists())
        // Signing in again makes the login recent, so the second delete attempt below goes
        // through.
        auth.signInWithEmailAndPassword("ana@tokai.edu", "secret1")
        idle()

        // deleteFromSettings returns the settings dialog, so its email and display name can still
        // be read after it has closed.
        val settings = deleteFromSettings()
        assertEquals("ana@tokai.edu", settings.findViewById<TextView>(R.id.settings_email)!!.text.toString())
        assertEquals("Ana Ito", settings.findViewById<TextView>(R.id.settings_display_name)!!.text.toString())
        assertFalse(settings.isShowing)
        assertFalse(read(db.collection("users").document(uid)).exists())
        assertNull(auth.currentUser)
        assertEquals("Your account was deleted.", latestDialog().message())
        var signIn: Exception? = null
        auth.signInWithEmailAndPassword("ana@tokai.edu", "secret1").addOnFailureListener { signIn = it }
        idle()
        // The Auth account itself is gone, not only signed out: a new sign-in fails with no user
        // record.
        assertTrue(signIn!!.message!!.contains("no user record"))
    }

    /**
     * Opens settings, clicks delete, and confirms with the positive button of the confirmation
     * dialog, which is then the latest one; idling lets the deletion and its result dialog
     * complete.
     */
    private fun deleteFromSettings(): AlertDialog {
        root.findViewById<View>(R.id.settings_icon).performClick()
        val settings = latestDialog()
        settings.findViewById<View>(R.id.settings_delete_account_button)!!.performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return settings
    }

    @Test
    fun signOutAfterConfirmation() {
        signedIn("ana@tokai.edu")
        openAccount()
        root.findViewById<View>(R.id.sign_out_button).performClick()
        // Sign-out happens only through the positive button of the confirmation dialog.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(auth.currentUser)
        assertTrue(shown(R.id.auth_forms_layout))
        assertFalse(shown(R.id.account_management_layout))
    }
}
