/*
 * Runs the account screen's sign-in, sign-up, profile and deletion flows against Firebase Auth and
 * the Firestore "users" and "inviteCode" collections, and reports every outcome to the UI through
 * LiveData. Sign-in authenticates with Auth first, then reads the user's Firestore document and
 * signs out again if that document is missing or marked inactive. Sign-up never asks for a
 * password: it looks the email up in Firestore, then either reactivates an inactive record or
 * creates an Auth user with a random password plus a user document, signs out, and sends a
 * password-reset email so the user chooses their own password. Invitation codes are checked
 * against inviteCode documents unless the email has the exempt domain. An auth state listener
 * registered in init mirrors the signed-in user into user until onCleared removes it.
 */
package com.example.tokaishuttle_student_android.ui.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import java.util.UUID

/**
 * State lives in private MutableLiveData fields exposed as read-only LiveData. Each write uses
 * .value, which works only on the main thread; the Firebase Task listeners here are added without
 * an executor, so their callbacks run on the main thread.
 */
class AccountViewModel : ViewModel() {
    
    // Firebase instances
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    
    // LiveData for UI state
    private val _user = MutableLiveData<FirebaseUser?>()
    /**
     * Written by the auth state listener and also set to null directly when sign-in finds no user
     * document.
     */
    val user: LiveData<FirebaseUser?> = _user
    
    /**
     * Set true when signIn, signUp or deleteAccount starts, and cleared in their completion
     * callbacks.
     */
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    
    /**
     * Holds user-facing text, usually passed through getFriendlyErrorMessage. signIn and signUp
     * clear it to null before they start.
     */
    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage
    
    /**
     * True only while a signUp chain runs. It is reset next to isLoading on the failure and
     * completion paths of the sign-up and reactivation helpers.
     */
    private val _isAccountCreationInProgress = MutableLiveData<Boolean>()
    val isAccountCreationInProgress: LiveData<Boolean> = _isAccountCreationInProgress
    
    private val _currentAuthAction = MutableLiveData<String?>() // "login" or "signup"
    /**
     * Only signIn and signUp write it, and nothing here clears it, so it keeps the last action
     * taken.
     */
    val currentAuthAction: LiveData<String?> = _currentAuthAction
    
    // LiveData for user profile data
    private val _userFirstName = MutableLiveData<String?>()
    /**
     * loadUserProfile fills this and userLastName by splitting the stored full name.
     */
    val userFirstName: LiveData<String?> = _userFirstName
    
    private val _userLastName = MutableLiveData<String?>()
    val userLastName: LiveData<String?> = _userLastName
    
    private val _userInvitationCode = MutableLiveData<String?>()
    /**
     * Whatever invitation code the user document holds. It is an empty string for exempt-domain
     * sign-ups.
     */
    val userInvitationCode: LiveData<String?> = _userInvitationCode
    
    // LiveData for signup email
    private val _signupEmail = MutableLiveData<String?>()
    /**
     * Set only after a sign-up or reactivation reset email is sent, so the login form can prefill
     * the address.
     */
    val signupEmail: LiveData<String?> = _signupEmail
    
    // LiveData for UI triggers
    private val _shouldSwitchToLogin = MutableLiveData<Boolean>()
    /**
     * A one-shot trigger. LiveData hands its last value to every new observer, so the UI must call
     * resetSwitchToLoginTrigger after acting on true or it will switch again.
     */
    val shouldSwitchToLogin: LiveData<Boolean> = _shouldSwitchToLogin
    
    /**
     * The same instance is kept so createAccountWithPasswordReset and onCleared can remove it and
     * add it back.
     */
    private var authStateListener: FirebaseAuth.AuthStateListener? = null
    private var isSignupInProgress = false // Track if signup is in progress
    
    init {
        // Set up auth state listener
        authStateListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            
            // Don't immediately set user to null during signup process
            if (isSignupInProgress) {
                // Ignore this auth state change during signup
            } else {
                // Copies Auth's current user, or null after sign-out, into user. Firebase also
                // calls the listener once right after registration, which gives user its first
                // value.
                _user.value = firebaseAuth.currentUser
            }
        }
        
        // Registered once per ViewModel instance and balanced by the removal in onCleared.
        auth.addAuthStateListener(authStateListener!!)
    }
    
    // Sign in with email and password
    fun signIn(email: String, password: String) {
        println("DEBUG: Attempting sign in with email: $email")
        _isLoading.value = true
        _errorMessage.value = null
        _currentAuthAction.value = "login"
        
        // Auth signs the user in here, before the Firestore status check. The listener can
        // therefore publish the user first, and checkUserStatusAndSignIn signs out again if the
        // account is missing or inactive.
        auth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    println("DEBUG: Firebase Auth sign in successful")
                    val firebaseUser = auth.currentUser
                    if (firebaseUser != null) {
                        println("DEBUG: User authenticated: ${firebaseUser.uid}, email: ${firebaseUser.email}")
                        
                        // Check if user exists and is active in Firestore
                        checkUserStatusAndSignIn(firebaseUser)
                    }
                } else {
                    // The fallback text "Sign in failed" matches no pattern in
                    // getFriendlyErrorMessage, so it shows as the generic connection message. A
                    // message containing "wrong-password" becomes "Incorrect password. Please try
                    // again."
                    val errorMessage = task.exception?.message ?: "Sign in failed"
                    println("DEBUG: Firebase Auth sign in failed: $errorMessage")
                    _isLoading.value = false
                    
                    // Check if this is an account deactivation or account not found error
                    if (errorMessage.contains("Account has been deactivated") || 
                        errorMessage.contains("Account not found")) {
                        _errorMessage.value = getFriendlyErrorMessage(errorMessage)
                    } else {
                        _errorMessage.value = getFriendlyErrorMessage(errorMessage)
                    }
                }
            }
    }
    
    // Sign up with email, name, and invitation code
    fun signUp(email: String, firstName: String, lastName: String, invitationCode: String) {
        // Sign-up shares isLoading with sign-in and also raises isAccountCreationInProgress until
        // the chain settles.
        _isLoading.value = true
        _isAccountCreationInProgress.value = true  // Track that account creation is in progress
        _errorMessage.value = null
        _currentAuthAction.value = "signup"
        
        // Check if user already exists in Firestore
        checkUserExistsInFirestore(email) { userExists, isActive, error ->
            if (error != null) {
                _isLoading.value = false
                _isAccountCreationInProgress.value = false  // Reset on error
                _errorMessage.value = error
                return@checkUserExistsInFirestore
            }
            
            // userExists is null only together with a non-null error, and that case has already
            // returned above.
            if (userExists == true) {
                // A null isActive, meaning the status field is missing or not a boolean, counts as
                // inactive here and leads to reactivation. Sign-in does the opposite: it treats a
                // missing status as active.
                if (isActive == true) {
                    // User exists and is active - show error
                    _isLoading.value = false
                    _isAccountCreationInProgress.value = false  // Reset on error
                    _errorMessage.value = "Account already exists. Please log in instead."
                } else {
                    // User exists but is not marked active - reactivate account
                    proceedWithReactivation(email, firstName, lastName, invitationCode)
                }
            } else {
                // User doesn't exist - proceed with password reset signup
                proceedWithPasswordResetSignUp(email, firstName, lastName, invitationCode)
            }
        }
    }
    
    // Proceed with actual sign up
    private fun proceedWithPasswordResetSignUp(email: String, firstName: String, lastName: String, invitationCode: String) {
        // Invitation code is only required for non-Tokai emails
        if (email.lowercase().endsWith("@tokai.edu")) {
            // Tokai users don't need invitation code
            createAccountWithPasswordReset(email, firstName, lastName, "")
        } else {
            // If invitation code is empty, show required error
            if (invitationCode.isEmpty()) {
                // Reached only for non-exempt addresses whose code is empty. It stops before any
                // network call. A code of spaces is not empty and goes on to validation.
                _isLoading.value = false
                _isAccountCreationInProgress.value = false
                _errorMessage.value = "Invitation code is required for non-Tokai email addresses"
                return
            }
            
            // Validation is asynchronous. The Auth account is created only inside the callback,
            // after the code has passed.
            validateInvitationCode(invitationCode) { isValid, error ->
                if (isValid) {
                    // The validated code is stored in the new user document. Exempt-domain
                    // sign-ups store "" instead.
                    createAccountWithPasswordReset(email, firstName, lastName, invitationCode)
                } else {
                    // Create account failed due to invalid invitation code
                    _isLoading.value = false
                    _isAccountCreationInProgress.value = false  // Reset on error
                    _errorMessage.value = error ?: "Invalid invitation code"
                    // Don't send password reset email when invitation code is invalid
                }
            }
        }
    }
    
    // Create account with password reset
    private fun createAccountWithPasswordReset(email: String, firstName: String, lastName: String, invitationCode: String) {
        // Remove listener temporarily while the account is being created
        authStateListener?.let { listener ->
            auth.removeAuthStateListener(listener)
        }
        
        // Random temporary password; the user sets their own through the reset email
        val tempPassword = UUID.randomUUID().toString()
        
        // Creating the user also signs it in. Because the listener was removed just above, neither
        // this sign-in nor the sign-out below reaches user. The UUID password is never shown, so
        // the reset email is the user's way in.
        auth.createUserWithEmailAndPassword(email, tempPassword)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The Firestore document is keyed by this uid, which links the Auth account
                    // and the user record.
                    val firebaseUser = auth.currentUser
                    if (firebaseUser != null) {
                        // Create user document in Firestore
                        createUserDocument(firebaseUser.uid, email, firstName, lastName, invitationCode) { firestoreSuccess, firestoreError ->
                            // Clean up auth account if Firestore failed, while it is still signed in
                            if (!firestoreSuccess) firebaseUser.delete()
                            // Sign out immediately to force manual login after signup
                            auth.signOut()
                            
                            // By this point Auth has been signed out on both branches. Only the
                            // success branch sends the reset email.
                            if (firestoreSuccess) {
                                // Now send password reset email
                                sendPasswordReset(email) { resetSuccess, resetError ->
                                    _isLoading.value = false
                                    // Both flags are cleared here, inside the reset callback, so
                                    // the UI stays busy until the email request finishes.
                                    _isAccountCreationInProgress.value = false  // Reset after completion
                                    if (resetSuccess) {
                                        _errorMessage.value = null
                                        _signupEmail.value = email  // Store signup email for login tab
                                        // The switch to the login tab happens only when the
                                        // account, the document and the reset email have all
                                        // succeeded.
                                        _shouldSwitchToLogin.value = true  // Trigger automatic switch to login tab
                                    } else {
                                        // The account and document already exist even though the
                                        // email failed, so the message points to Forgot Password
                                        // instead of reporting a failed sign-up.
                                        _errorMessage.value = "Account created! Please use 'Forgot Password' to set your password."
                                    }
                                }
                            } else {
                                _isLoading.value = false
                                _isAccountCreationInProgress.value = false  // Reset on error
                                // firestoreError has already gone through getFriendlyErrorMessage
                                // in createUserDocument.
                                _errorMessage.value = firestoreError ?: "Failed to create account. Please try again."
                            }
                            
                            // Re-add listener after operation completes
                            authStateListener?.let { listener ->
                                auth.addAuthStateListener(listener)
                            }
                        }
                    }
                } else {
                    // No Firestore callback runs on this path, so the listener is added back
                    // below, after the message is chosen.
                    _isLoading.value = false
                    _isAccountCreationInProgress.value = false  // Reset on error
                    // Raw substrings are checked first, then anything else goes to
                    // getFriendlyErrorMessage. For example, a message containing
                    // "email-already-in-use" yields "Account already exists. Please log in
                    // instead."
                    val errorMessage = task.exception?.message ?: "Failed to create account"
                    
                    // Map known errors to user-facing messages
                    if (errorMessage.contains("email-already-in-use")) {
                        _errorMessage.value = "Account already exists. Please log in instead."
                    } else if (errorMessage.contains("Invalid invitation code")) {
                        _errorMessage.value = "The invitation code you entered is invalid. Please check the code and try again."
                    } else if (errorMessage.contains("Invitation code has expired")) {
                        _errorMessage.value = "The invitation code you entered has expired. Please contact support for a new invitation code."
                    } else if (errorMessage.contains("Invitation code is required")) {
                        _errorMessage.value = "An invitation code is required for non-Tokai email addresses. Please enter a valid invitation code."
                    } else {
                        _errorMessage.value = getFriendlyErrorMessage(errorMessage)
                    }
                    
                    // Re-enable auth state listener on error
                    authStateListener?.let { listener ->
                        auth.addAuthStateListener(listener)
                    }
                }
            }
    }
    
    // Reactivate an inactive account, applying the same invitation code rules as sign up
    private fun proceedWithReactivation(email: String, firstName: String, lastName: String, invitationCode: String) {
        // Exempt addresses skip validation but still pass on whatever code was typed.
        // updateFirestoreUserStatus writes that code, whereas a new exempt sign-up stores "".
        if (email.lowercase().endsWith("@tokai.edu")) {
            reactivateUserAccountWithPasswordReset(email, firstName, lastName, invitationCode)
            return
        }
        // This is the same empty-code rule as new sign-ups, applied before any query.
        if (invitationCode.isEmpty()) {
            _isLoading.value = false
            _isAccountCreationInProgress.value = false
            _errorMessage.value = "Invitation code is required for non-Tokai email addresses"
            return
        }
        // Reactivation changes Firestore only after the code is found and unexpired.
        validateInvitationCode(invitationCode) { isValid, error ->
            if (isValid) {
                reactivateUserAccountWithPasswordReset(email, firstName, lastName, invitationCode)
            } else {
                _isLoading.value = false
                _isAccountCreationInProgress.value = false
                _errorMessage.value = error ?: "Invalid invitation code"
            }
        }
    }
    
    // Reactivate user account with password reset (for new invitation code)
    private fun reactivateUserAccountWithPasswordReset(email: String, firstName: String, lastName: String, newInvitationCode: String) {
        // Update Firestore document to reactivate account
        updateFirestoreUserStatus(email, firstName, lastName, newInvitationCode) { success, error ->
            if (success) {
                // Send password reset email
                sendPasswordReset(email) { resetSuccess, resetError ->
                    _isLoading.value = false
                    // Only the Firestore document was changed. The reset email goes to whatever
                    // Auth account already holds this email.
                    _isAccountCreationInProgress.value = false  // Reset on completion
                    if (resetSuccess) {
                        _errorMessage.value = null
                        _signupEmail.value = email  // Store signup email for login tab
                        _shouldSwitchToLogin.value = true  // Trigger automatic switch to login tab
                    } else {
                        // The document is active again even though the email failed, hence the
                        // Forgot Password hint.
                        _errorMessage.value = "Account reactivated! Please use 'Forgot Password' to set your password."
                    }
                }
            } else {
                _isLoading.value = false
                _isAccountCreationInProgress.value = false  // Reset on error
                // error comes from updateFirestoreUserStatus and is null only if that method
                // passes null.
                _errorMessage.value = error ?: "Failed to reactivate account. Please contact support."
            }
        }
    }
    
    // Create user document in Firestore
    private fun createUserDocument(uid: String, email: String, firstName: String, lastName: String, invitationCode: String, completion: (Boolean, String?) -> Unit) {
        // trim drops the joining space when a part is empty: "Ana" and "" give "Ana ".trim() =
        // "Ana".
        val fullName = "$firstName $lastName".trim()
        
        // status true marks the account active for checkUserStatusAndSignIn. timestamp and
        // lastVisited both start at the same creation time, and id repeats the document key.
        val userData = hashMapOf(
            "email" to email,
            "invitationCode" to invitationCode,
            "name" to fullName,
            "timestamp" to Timestamp.now(),
            "lastVisited" to Timestamp.now(),
            "status" to true,
            "id" to uid
        )
        
        // set replaces the whole document at users/uid, so any earlier fields under that uid are
        // overwritten.
        db.collection("users")
            .document(uid)
            .set(userData)
            .addOnSuccessListener {
                completion(true, null)
            }
            .addOnFailureListener { exception ->
                val errorMessage = exception.message ?: "Unknown error"
                // The completion receives mapped text, so callers can show it directly.
                val friendlyMessage = getFriendlyErrorMessage(errorMessage)
                completion(false, friendlyMessage)
            }
    }
    
    // Check if user exists in Firestore
    private fun checkUserExistsInFirestore(email: String, completion: (Boolean?, Boolean?, String?) -> Unit) {
        db.collection("users")
            .whereEqualTo("email", email)
            .get()
            .addOnSuccessListener { snapshot ->
                if (snapshot.isEmpty) {
                    // User doesn't exist
                    completion(false, null, null)
                } else {
                    // User exists, check their status
                    val userData = snapshot.documents.first()
                    // Only the first matching document is read. getBoolean gives null when status
                    // is missing or not a boolean, and that null reaches the caller.
                    val isActive = userData.getBoolean("status")
                    completion(true, isActive, null)
                }
            }
            .addOnFailureListener { exception ->
                val errorMessage = exception.message ?: "Unknown error"
                val friendlyMessage = getFriendlyErrorMessage(errorMessage)
                // A query failure reports (null, null, message). signUp checks for this case
                // before reading the other two values.
                completion(null, null, friendlyMessage)
            }
    }
    
    // Update Firestore user status for reactivation
    private fun updateFirestoreUserStatus(email: String, firstName: String, lastName: String, newInvitationCode: String, completion: (Boolean, String?) -> Unit) {
        // Find the user document by email
        db.collection("users")
            .whereEqualTo("email", email)
            .get()
            .addOnSuccessListener { snapshot ->
                if (snapshot.isEmpty) {
                    // The record was found by signUp a moment earlier, so this covers a document
                    // removed in between.
                    completion(false, "User document not found. Please try again.")
                    return@addOnSuccessListener
                }
                
                // If several documents share the email, only the first is reactivated.
                val userDoc = snapshot.documents.first()
                val fullName = "$firstName $lastName".trim()
                
                // Update user document with new information
                val updateData = hashMapOf<String, Any>(
                    "name" to fullName,
                    "status" to true,  // Reactivate account
                    "lastVisited" to Timestamp.now(),
                    "invitationCode" to newInvitationCode
                )
                
                // update changes only the listed fields and leaves email, id and the creation
                // timestamp as they were.
                userDoc.reference.update(updateData)
                    .addOnSuccessListener {
                        completion(true, null)
                    }
                    .addOnFailureListener { exception ->
                        completion(false, "Failed to update account. Please try again.")
                    }
            }
            .addOnFailureListener { exception ->
                val errorMessage = exception.message ?: "Unknown error"
                val friendlyMessage = getFriendlyErrorMessage(errorMessage)
                completion(false, friendlyMessage)
            }
    }
    
    // Validate invitation code
    fun validateInvitationCode(code: String, completion: (Boolean, String?) -> Unit) {
        // This method is public. It matches code exactly, and a code may appear in several
        // documents.
        db.collection("inviteCode")
            .whereEqualTo("code", code)
            .get()
            .addOnSuccessListener { snapshot ->
                if (snapshot.isEmpty) {
                    // No document carries this code at all. This is separate from the expired case
                    // below.
                    completion(false, "Invalid invitation code")
                    return@addOnSuccessListener
                }
                
                // Map documents to objects (skipping ones that fail to map), then keep the unexpired codes
                val validCodes = snapshot.mapNotNull { doc ->
                    try {
                        // Map Firestore document to data object and store document ID separately
                        doc.toObject(InvitationCode::class.java).apply { 
                            // The document ID is not a field in the document data, so it is copied
                            // onto the mapped object by hand.
                            this.id = doc.id  // Store the actual document ID
                        }
                    } catch (e: Exception) {
                        // A document that cannot be mapped, for example one whose endDate is not a
                        // Timestamp, is dropped. If every match is dropped, the result reads as
                        // expired.
                        null
                    }
                }.filter { it.isValid }
                
                // For example, with one matching document whose endDate was yesterday, isValid is
                // false, the list is empty and the callback gets "Invitation code has expired".
                // Any single unexpired match is enough to pass.
                if (validCodes.isEmpty()) {
                    completion(false, "Invitation code has expired")
                    return@addOnSuccessListener
                }
                
                // Success carries no data. The caller stores the code string itself.
                completion(true, null)
            }
            .addOnFailureListener { exception ->
                val errorMessage = exception.message ?: "Unknown error"
                val friendlyMessage = getFriendlyErrorMessage(errorMessage)
                completion(false, friendlyMessage)
            }
    }
    
    // Send password reset email
    fun sendPasswordReset(email: String, completion: (Boolean, String?) -> Unit) {
        // Used after sign-up and reactivation. Failures are mapped before they reach the caller.
        auth.sendPasswordResetEmail(email)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    completion(true, null)
                } else {
                    val errorMessage = task.exception?.message ?: "Failed to send password reset email"
                    completion(false, getFriendlyErrorMessage(errorMessage))
                }
            }
    }
    
    // Update user profile
    fun updateUserProfile(name: String, completion: (Boolean, String?) -> Unit) {
        // Fails at once without a signed-in user, before any Firestore read.
        val currentUser = auth.currentUser
        if (currentUser == null) {
            completion(false, "No user is currently signed in")
            return
        }
        
        // Check if user account is still active
        isUserAccountActive { isActive, errorMessage ->
            if (errorMessage != null) {
                // A status read failure is passed on as is, not mapped.
                completion(false, errorMessage)
            } else if (!isActive) {
                // The name is written only if the document exists and status is true or missing.
                completion(false, "Account is deactivated. Please contact support.")
            } else {
                val userRef = db.collection("users").document(currentUser.uid)
                // The full name is stored as one string. Splitting into first and last happens
                // only when loadUserProfile reads it back.
                userRef.update("name", name)
                    .addOnSuccessListener {
                        // Reloading refreshes userFirstName and userLastName. It runs before the
                        // completion, but its result arrives later.
                        loadUserProfile()
                        completion(true, null)
                    }
                    .addOnFailureListener { exception ->
                        completion(false, exception.message)
                    }
            }
        }
    }
    
    // Delete user account
    fun deleteAccount(completion: (Boolean, String?) -> Unit) {
        // Checks for a signed-in user before isLoading is raised, so this early exit leaves the
        // loading state untouched.
        val currentUser = auth.currentUser
        if (currentUser == null) {
            completion(false, "No user is currently signed in")
            return
        }
        
        _isLoading.value = true
        
        // Delete user account from Firebase Auth first: it refuses when the login is not recent,
        // and then the user data must still be there
        currentUser.delete()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Delete user data from Firestore
                    db.collection("users").document(currentUser.uid)
                        .delete()
                        .addOnSuccessListener {
                            // Both the Auth account and its users document are gone at this point.
                            _isLoading.value = false
                            completion(true, null)
                        }
                        .addOnFailureListener { exception ->
                            _isLoading.value = false
                            // The Auth account is already deleted, so the users document stays
                            // behind. The same text goes to errorMessage and to the completion.
                            val errorMessage = exception.message ?: "Unknown error"
                            _errorMessage.value = "Failed to delete account data: $errorMessage"
                            completion(false, "Failed to delete account data: $errorMessage")
                        }
                } else {
                    _isLoading.value = false
                    val errorMessage = task.exception?.message ?: "Unknown error"
                    // Auth refused, so Firestore was never touched and the account stays as it
                    // was.
                    _errorMessage.value = "Failed to delete account: $errorMessage"
                    completion(false, "Failed to delete account: $errorMessage")
                }
            }
    }
    
    // Sign out
    fun signOut() {
        // The auth state listener then publishes null. The profile LiveData keep their last
        // values.
        auth.signOut()
    }
    
    // Load user profile data
    fun loadUserProfile() {
        // Does nothing without a signed-in user, leaving earlier profile values in place.
        val currentUser = auth.currentUser
        if (currentUser == null) {
            println("DEBUG: No authenticated user for profile loading")
            return
        }
        
        println("DEBUG: Loading user profile for UID: ${currentUser.uid}")
        
        // Load from users collection
        db.collection("users").document(currentUser.uid)
            .get()
            .addOnSuccessListener { document ->
                if (document.exists()) {
                    println("DEBUG: User document found, loading profile data")
                    // Load profile data
                    val data = document.data
                    if (data != null) {
                        // A missing or non-string name becomes "".
                        val name = data["name"] as? String ?: ""
                        println("DEBUG: User name from Firebase: '$name'")
                        // Splits on single spaces. "Mary Ann Lee" gives first "Mary" and last "Ann
                        // Lee". "Ann  Lee" gives ["Ann", "", "Lee"], so the last name becomes "
                        // Lee".
                        val nameParts = name.trim().split(" ")
                        
                        // split always returns at least one element. A blank name gives [""],
                        // which takes the single-element branch and sets both names to "".
                        if (nameParts.size >= 2) {
                            // Has both first and last name
                            _userFirstName.value = nameParts[0]
                            _userLastName.value = nameParts.drop(1).joinToString(" ")
                        } else if (nameParts.size == 1) {
                            // Only has first name
                            _userFirstName.value = nameParts[0]
                            _userLastName.value = ""
                        } else {
                            // Empty or no name
                            _userFirstName.value = ""
                            _userLastName.value = ""
                        }
                        
                        // A missing code becomes "", the same value exempt-domain sign-ups store.
                        val invitationCode = data["invitationCode"] as? String ?: ""
                        println("DEBUG: User invitation code: '$invitationCode'")
                        _userInvitationCode.value = invitationCode
                    }
                } else {
                    // Nothing is updated, so earlier profile values remain.
                    println("DEBUG: User document not found in users collection")
                }
            }
            .addOnFailureListener { exception ->
                println("DEBUG: Failed to load user profile: ${exception.message}")
                _errorMessage.value = "Failed to load user profile: ${exception.message}"
            }
    }
    
    // Get current user names for validation
    fun getCurrentUserNames(completion: (String, String) -> Unit) {
        // Reads the cached LiveData synchronously without querying Firestore. The values are empty
        // until loadUserProfile has finished.
        val firstName = _userFirstName.value ?: ""
        val lastName = _userLastName.value ?: ""
        completion(firstName, lastName)
    }
    
    // Reset the switch to login trigger
    fun resetSwitchToLoginTrigger() {
        // Lowers the flag so observers that attach later do not switch tabs again.
        _shouldSwitchToLogin.value = false
    }
    
    // Check user status in Firestore and sign in if active
    private fun checkUserStatusAndSignIn(firebaseUser: FirebaseUser) {
        println("DEBUG: Checking user status for UID: ${firebaseUser.uid}")
        // The document is looked up by uid, matching how createUserDocument keys it.
        val userRef = db.collection("users").document(firebaseUser.uid)
        
        userRef.get()
            .addOnSuccessListener { document ->
                val exists = document.exists()
                
                if (exists) {
                    println("DEBUG: User document exists in users collection")
                    // A missing status counts as active, so older documents without the field can
                    // still sign in.
                    val isActive = document.getBoolean("status") ?: true
                    
                    // Auth succeeded but the record says inactive, so the session is ended at
                    // once. The listener then sets user to null.
                    if (!isActive) {
                        println("DEBUG: Account is deactivated")
                        // User is inactive, sign out and show deactivation message
                        auth.signOut()
                        _errorMessage.value = "Account has been deactivated. Please contact support."
                        _isLoading.value = false  // Always set to false for deactivated users
                    } else {
                        // Active users keep the session that signInWithEmailAndPassword opened.
                        // user was already set by the listener.
                        println("DEBUG: Account is active, updating last visited")
                        // User is active, update last visited timestamp
                        updateLastVisited()
                        // Let the auth state listener handle setting _user.value
                        
                        // Always set loading to false for successful logins
                        _isLoading.value = false
                    }
                } else {
                    println("DEBUG: User document doesn't exist in users collection")
                    // User doesn't exist, sign out and show error
                    auth.signOut()
                    _user.value = null
                    _errorMessage.value = "Account not found. Please sign up."
                    _isLoading.value = false  // Always set to false for non-existent users
                }
            }
            .addOnFailureListener { exception ->
                println("DEBUG: Failed to check user status: ${exception.message}")
                // On a read failure the user stays signed in to Auth. Only the error is shown and
                // loading stops.
                _errorMessage.value = "Failed to verify account status: ${exception.message}"
                _isLoading.value = false  // Always set to false for error cases
            }
    }
    
    // Update last visited timestamp
    private fun updateLastVisited() {
        // Called only after an active sign-in. The write is fire-and-forget, and failures are just
        // printed.
        val currentUser = auth.currentUser
        if (currentUser == null) return
        
        val userRef = db.collection("users").document(currentUser.uid)
        userRef.update("lastVisited", Timestamp.now())
            .addOnFailureListener { exception ->
                // Log error but don't show to user as this is not critical
                println("Failed to update last visited: ${exception.message}")
            }
    }
    
    // Check if user account is still active
    private fun isUserAccountActive(completion: (Boolean, String?) -> Unit) {
        // Returns false for "not active" and also for every error. The message argument tells the
        // two apart.
        val currentUser = auth.currentUser
        if (currentUser == null) {
            completion(false, "No user is currently signed in")
            return
        }
        
        val userRef = db.collection("users").document(currentUser.uid)
        userRef.get()
            .addOnSuccessListener { document ->
                if (document.exists()) {
                    // As in sign-in, a missing status counts as active.
                    val isActive = document.getBoolean("status") ?: true
                    completion(isActive, null)
                } else {
                    // A missing document is reported as an error instead of as plain inactivity.
                    completion(false, "User document not found")
                }
            }
            .addOnFailureListener { exception ->
                completion(false, exception.message)
            }
    }
    
    // Helper function to convert error messages to user-friendly text
    private fun getFriendlyErrorMessage(error: String): String {
        // Branches are tested top to bottom and the first match wins. "Unable to resolve host"
        // maps to the server-connection message. Text matching no branch, including non-network
        // failures, gets the generic internet-connection message.
        return when {
            error.contains("wrong-password") || error.contains("password is invalid") -> "Incorrect password. Please try again."
            error.contains("user-not-found") || error.contains("no user record") -> "No account found with this email. Please check your email or sign up."
            error.contains("invalid-email") || error.contains("badly formatted") -> "The email address is badly formatted. Please enter a valid email."
            error.contains("user-disabled") || error.contains("account has been disabled") -> "This account has been disabled. Please contact support."
            error.contains("network-request-failed") -> "A network error occurred. Please check your internet connection and try again."
            error.contains("Unable to resolve host") -> "Unable to connect to the server. Please check your internet connection and try again."
            error.contains("UNAVAILABLE") -> "Service temporarily unavailable. Please check your internet connection and try again."
            error.contains("UnknownHostException") -> "Network connection failed. Please check your internet connection and try again."
            error.contains("timeout") -> "Request timed out. Please check your internet connection and try again."
            error.contains("interrupted connection") -> "Connection was interrupted. Please check your internet connection and try again."
            error.contains("unreachable host") -> "Cannot reach the server. Please check your internet connection and try again."
            // Several spellings of the duplicate-email error lead to the same text that signUp
            // uses for an active existing account.
            error.contains("account-already-exists") || 
            error.contains("email-already-in-use") ||
            error.contains("already in use by another account") ||
            error.contains("The email address is already in use") -> "Account already exists. Please log in instead."
            // These hyphenated codes are matched literally, while createAccountWithPasswordReset
            // checks the readable phrases itself.
            error.contains("invalid-invitation-code") -> "The invitation code you entered is invalid. Please check the code and try again."
            error.contains("invitation-code-expired") -> "The invitation code you entered has expired. Please contact support for a new invitation code."
            error.contains("invitation-code-required") -> "An invitation code is required for non-Tokai email addresses. Please enter a valid invitation code."
            error.contains("account-has-been-deactivated") -> "Account has been deactivated. Please contact support."
            error.contains("account-not-found") -> "Account not found. Please sign up."
            else -> "Please check your internet connection and try again."
        }
    }
    
    /**
     * Removes the listener registered in init so Auth no longer calls into this ViewModel once it
     * is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        authStateListener?.let { listener ->
            auth.removeAuthStateListener(listener)
        }
    }
    
    // Data class for invitation codes
    data class InvitationCode(
        var id: String? = null,
        val code: String = "",
        val name: String = "",
        val endDate: Timestamp = Timestamp.now(),
        val timestamp: Timestamp = Timestamp.now()
    ) {
        /**
         * Expired only strictly after endDate. At exactly endDate the code still counts as valid.
         */
        val isExpired: Boolean
            get() = Timestamp.now().compareTo(endDate) > 0
        /**
         * validateInvitationCode keeps only codes whose isValid is true.
         */
        val isValid: Boolean
            get() = !isExpired
    }
}
