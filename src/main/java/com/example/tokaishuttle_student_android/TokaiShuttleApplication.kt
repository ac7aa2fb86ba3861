/*
 * Initializes the default Firebase app at process start, before any activity runs, then logs the
 * project id from its options.
 */
package com.example.tokaishuttle_student_android

import android.app.Application

class TokaiShuttleApplication : Application() {
    
    override fun onCreate() {
        super.onCreate()
        
        // Initialize Firebase when the application starts
        com.google.firebase.FirebaseApp.initializeApp(this)
        
        println("DEBUG: Firebase initialized in Application class")
        println("DEBUG: Firebase project: ${com.google.firebase.FirebaseApp.getInstance().options.projectId}")
    }
}
