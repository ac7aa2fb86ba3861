/*
 * Keeps one Firestore document per session in the "driver_status" collection and keeps its
 * isActive, lastUpdatedTime and duration fields current while the app is in the foreground.
 * Starting a session first queries the newest document for this deviceId; if it was touched within
 * the continuity window that document is reused, otherwise a new one is created. After the write
 * succeeds, a coroutine loop recomputes duration every interval until currentSessionId becomes
 * null. The lifecycle handlers set the shared isAppInBackground flag, which the loop reads to skip
 * writes, and entering the background marks the document inactive and clears the id. All Firestore
 * work runs in the caller's scope, and decisions reach the caller through completion callbacks.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import android.content.Context
import android.os.Build
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class SessionTrackingService(private val context: Context) {
    private val db = FirebaseFirestore.getInstance()
    /**
     * Holds at most one running loop, because startSessionLoggingTimer cancels the previous job
     * before assigning a new one.
     */
    private var sessionLoggingJob: Job? = null
    private val sessionLoggingInterval = 60000L // 60 seconds
    /**
     * 10 * 60 * 1000 = 600000 ms: a document last updated 9 minutes ago (540000 ms) can be reused
     * or resumed, one updated 11 minutes ago (660000 ms) cannot.
     */
    private val sessionContinuityWindow = 10 * 60 * 1000L // 10 minutes
    
    /**
     * Null means no session: the loop, updateSession and markSessionAsInactive stop or return
     * early on null, and isSessionActive reads it.
     */
    var currentSessionId: String? = null
        private set
    
    /**
     * Lazy, so the value is fixed at first access and shared by every id and query from this
     * instance; another instance computes its own value with a different time part.
     */
    private val deviceId: String by lazy { 
        // Built from the device model hash and the creation time
        "device_${Build.MODEL.hashCode()}_${System.currentTimeMillis()}"
    }
    
    // App Lifecycle State Tracking
    private var isAppInBackground = false
    /**
     * Epoch milliseconds of the last foreground tick or successful resume.
     */
    private var lastHeartbeatTime: Long? = null
    
    /**
     * The decision is asynchronous: the callback runs inside the coroutine launched by
     * checkForReactivation, so currentSessionId is still unchanged when this call returns.
     */
    fun startNewSession(scope: CoroutineScope) {
        // Check if we should reactivate an existing session instead of creating a new one
        checkForReactivation(scope) { shouldReactivate, existingSessionId ->
            if (shouldReactivate && existingSessionId != null) {
                // Reuses the id of this device's newest document when it was touched within the
                // continuity window.
                mergeWithExistingSession(existingSessionId, scope)
            } else {
                val newSessionId = generateSessionId()
                // Set before the document is written so the loop, which starts only after the
                // write, sees a non-null id.
                currentSessionId = newSessionId
                
                println("Starting new session: $newSessionId")
                createSessionEntry(newSessionId, scope)
            }
        }
    }
    
    /**
     * Stops only the loop; currentSessionId and the document stay as they are, so isSessionActive
     * still reports true.
     */
    fun stopSessionLogging() {
        sessionLoggingJob?.cancel()
        sessionLoggingJob = null
        println("Session logging timer stopped")
    }
    
    fun markSessionAsInactive(scope: CoroutineScope) {
        val sessionId = currentSessionId ?: return
        
        val currentTime = System.currentTimeMillis()
        val driverStatusRef = db.collection("driver_status").document(sessionId)
        
        scope.launch {
            try {
                val document = driverStatusRef.get().await()
                if (document.exists()) {
                    // Without a Timestamp in startTime nothing is written and isActive stays as
                    // stored.
                    val startTime = document.data?.get("startTime") as? Timestamp ?: return@launch
                    // Integer division of elapsed milliseconds, e.g. 125400 ms gives 125 seconds.
                    val totalDuration = (currentTime - startTime.toDate().time) / 1000
                    
                    driverStatusRef.update(
                        mapOf(
                            "isActive" to false,
                            "lastUpdatedTime" to FieldValue.serverTimestamp(),
                            "duration" to totalDuration
                        )
                    ).await()
                    println("Session marked as inactive - final duration: $totalDuration seconds")
                }
            } catch (e: Exception) {
                println("Error marking session as inactive: ${e.message}")
            }
        }
        
        // Cleared right after launching, before the read and write finish; the coroutine already
        // captured sessionId, so it still targets the right document, and the loop ends at its
        // next check of the id.
        currentSessionId = null
    }
    
    // MARK: - App Lifecycle Integration Methods
    
    fun handleAppBecameActive(scope: CoroutineScope) {
        println("\uD83D\uDE80 SessionTrackingService: App became active - checking session continuity")
        
        // Cleared before the validity check so a resumed loop does not skip its first tick.
        isAppInBackground = false
        
        // After handleAppEnteredBackground the id is null, so the fresh-start branch runs, and
        // startNewSession may still reuse the same document through the deviceId query.
        currentSessionId?.let { sessionId ->
            // App is returning to foreground with existing session
            checkSessionValidity(sessionId, scope) { isValid ->
                if (isValid) {
                    println("Existing session is still valid - resuming")
                    resumeSession(sessionId, scope)
                } else {
                    println("Existing session is no longer valid - starting new session")
                    startNewSession(scope)
                }
            }
        } ?: run {
            // No existing session, start fresh
            startNewSession(scope)
        }
    }
    
    /**
     * Only sets the flag: the loop keeps running and the document stays active, but updateSession
     * writes nothing until handleAppBecameActive clears it.
     */
    fun handleAppBecameInactive() {
        println("\u26A0\uFE0F SessionTrackingService: App became inactive - marking session as potentially inactive")
        isAppInBackground = true
    }
    
    /**
     * Unlike the inactive handler, this also ends the session and clears its id.
     */
    fun handleAppEnteredBackground(scope: CoroutineScope) {
        println("\uD83D\uDD34 SessionTrackingService: App entered background - marking session as inactive")
        
        isAppInBackground = true
        
        markSessionAsInactive(scope)
    }
    
    // MARK: - Private Helper Methods
    
    private fun generateSessionId(): String {
        // Seconds since epoch plus a random number from 1000 to 9999, giving ids such as
        // session_<deviceId>_<seconds>_4821.
        val timestamp = System.currentTimeMillis() / 1000
        val random = (1000..9999).random()
        return "session_${deviceId}_${timestamp}_$random"
    }
    
    private fun createSessionEntry(sessionId: String, scope: CoroutineScope) {
        val currentTime = System.currentTimeMillis()
        val startTime = Timestamp(Date(currentTime))
        val lastUpdatedTime = Timestamp(Date(currentTime))
        
        // Both times come from the device clock, whereas markSessionAsInactive writes a server
        // timestamp for lastUpdatedTime.
        val sessionData = mapOf(
            "id" to sessionId,
            "startTime" to startTime,
            "lastUpdatedTime" to lastUpdatedTime,
            "deviceId" to deviceId,
            "isActive" to true,
            "duration" to 0
        )
        
        val driverStatusRef = db.collection("driver_status").document(sessionId)
        
        scope.launch {
            try {
                // set replaces any document with that id; the loop starts only after this
                // succeeds, so a failed write leaves currentSessionId set without a loop.
                driverStatusRef.set(sessionData).await()
                println("Successfully created session entry: $sessionId")
                startSessionLoggingTimer(scope)
            } catch (e: Exception) {
                println("Error creating session entry: ${e.message}")
            }
        }
    }
    
    /**
     * Cancelling first keeps a single loop when create, merge or resume call this again.
     */
    private fun startSessionLoggingTimer(scope: CoroutineScope) {
        sessionLoggingJob?.cancel()
        
        sessionLoggingJob = scope.launch {
            // The first update runs at once, then one per interval; the loop exits after the delay
            // in which the id became null, or when the job or scope is cancelled.
            while (currentSessionId != null) {
                updateSession()
                delay(sessionLoggingInterval)
            }
        }
        
        println("Session logging timer started - updating every ${sessionLoggingInterval / 1000} seconds")
    }
    
    /**
     * Each tick reads the document to get startTime, then writes the seconds elapsed since it.
     */
    private suspend fun updateSession() {
        val sessionId = currentSessionId ?: return
        
        // The loop keeps running through background ticks, so writes resume on the first tick
        // after the flag is cleared.
        if (isAppInBackground) {
            println("App is in background - skipping session update")
            return
        }
        
        val currentTime = System.currentTimeMillis()
        val lastUpdatedTime = Timestamp(Date(currentTime))
        
        // Update heartbeat timestamp
        lastHeartbeatTime = currentTime
        
        try {
            val driverStatusRef = db.collection("driver_status").document(sessionId)
            val document = driverStatusRef.get().await()
            // The app may have gone to the background during the read; then the session stays inactive
            if (document.exists() && !isAppInBackground) {
                // A missing or non-Timestamp startTime ends the tick without a write.
                val startTime = document.data?.get("startTime") as? Timestamp ?: return
                val totalDuration = (currentTime - startTime.toDate().time) / 1000
                
                // isActive is rewritten as true on every tick in the foreground.
                driverStatusRef.update(
                    mapOf(
                        "lastUpdatedTime" to lastUpdatedTime,
                        "duration" to totalDuration,
                        "isActive" to true
                    )
                ).await()
                println("Session updated - duration: $totalDuration seconds")
            }
        } catch (e: Exception) {
            println("Error updating session: ${e.message}")
        }
    }
    
    /**
     * Looks only at the single newest document for this deviceId by lastUpdatedTime; Firestore
     * needs a composite index for whereEqualTo combined with orderBy on another field. Empty
     * results, a missing timestamp, a stale session and a failed query all report false with a
     * null id.
     */
    private fun checkForReactivation(scope: CoroutineScope, completion: (Boolean, String?) -> Unit) {
        val driverStatusRef = db.collection("driver_status")
        
        scope.launch {
            try {
                val documents = driverStatusRef
                    .whereEqualTo("deviceId", deviceId)
                    .orderBy("lastUpdatedTime", Query.Direction.DESCENDING)
                    .limit(1)
                    .get()
                    .await()
                
                if (documents.documents.isEmpty()) {
                    println("No previous sessions found - starting fresh")
                    completion(false, null)
                    return@launch
                }
                
                val lastSession = documents.documents[0]
                val lastUpdatedTime = lastSession.getTimestamp("lastUpdatedTime")
                
                if (lastUpdatedTime != null) {
                    val currentTime = System.currentTimeMillis()
                    // A last update 4 minutes ago gives 240000 ms, within 600000, so the old
                    // session is reused.
                    val timeSinceLastUpdate = currentTime - lastUpdatedTime.toDate().time
                    val shouldReactivate = timeSinceLastUpdate <= sessionContinuityWindow
                    
                    println("Time since last update: ${timeSinceLastUpdate / 1000} seconds")
                    println("Should merge with existing session: $shouldReactivate")
                    
                    if (shouldReactivate) {
                        completion(true, lastSession.id)
                    } else {
                        completion(false, null)
                    }
                } else {
                    println("No lastUpdatedTime found in previous session")
                    completion(false, null)
                }
            } catch (e: Exception) {
                println("Error checking for re-activation: ${e.message}")
                completion(false, null)
            }
        }
    }
    
    /**
     * The id is set synchronously, then the document is marked active; duration is not reset, so
     * the next tick recomputes it from the original startTime, gap included.
     */
    private fun mergeWithExistingSession(sessionId: String, scope: CoroutineScope) {
        currentSessionId = sessionId
        println("Merging with existing session: $sessionId")
        
        val currentTime = System.currentTimeMillis()
        val lastUpdatedTime = Timestamp(Date(currentTime))
        
        val driverStatusRef = db.collection("driver_status").document(sessionId)
        
        scope.launch {
            try {
                driverStatusRef.update(
                    mapOf(
                        "isActive" to true,
                        "lastUpdatedTime" to lastUpdatedTime
                    )
                ).await()
                println("Successfully merged with existing session")
                startSessionLoggingTimer(scope)
            } catch (e: Exception) {
                println("Error merging with existing session: ${e.message}")
            }
        }
    }
    
    /**
     * Applies the same window test as checkForReactivation, but to a known id; a missing document,
     * a missing timestamp or an error all report false.
     */
    private fun checkSessionValidity(sessionId: String, scope: CoroutineScope, completion: (Boolean) -> Unit) {
        val driverStatusRef = db.collection("driver_status").document(sessionId)
        
        scope.launch {
            try {
                val document = driverStatusRef.get().await()
                if (document.exists()) {
                    val lastUpdatedTime = document.data?.get("lastUpdatedTime") as? Timestamp
                    if (lastUpdatedTime != null) {
                        val currentTime = System.currentTimeMillis()
                        val timeSinceLastUpdate = currentTime - lastUpdatedTime.toDate().time
                        
                        val isValid = timeSinceLastUpdate <= sessionContinuityWindow
                        println("Time since last update: ${timeSinceLastUpdate / 1000} seconds")
                        println("Session validity: $isValid")
                        
                        completion(isValid)
                    } else {
                        completion(false)
                    }
                } else {
                    println("Session document not found or invalid")
                    completion(false)
                }
            } catch (e: Exception) {
                println("Error checking session validity: ${e.message}")
                completion(false)
            }
        }
    }
    
    /**
     * Same write as the merge path, plus recording the heartbeat time; used when the id survived
     * while the app was inactive.
     */
    private fun resumeSession(sessionId: String, scope: CoroutineScope) {
        currentSessionId = sessionId
        
        val currentTime = System.currentTimeMillis()
        val lastUpdatedTime = Timestamp(Date(currentTime))
        
        val driverStatusRef = db.collection("driver_status").document(sessionId)
        
        scope.launch {
            try {
                driverStatusRef.update(
                    mapOf(
                        "isActive" to true,
                        "lastUpdatedTime" to lastUpdatedTime
                    )
                ).await()
                println("Successfully resumed session")
                lastHeartbeatTime = currentTime
                startSessionLoggingTimer(scope)
            } catch (e: Exception) {
                println("Error resuming session: ${e.message}")
            }
        }
    }
    
    // MARK: - Session Status
    
    val isSessionActive: Boolean
        get() = currentSessionId != null
}
