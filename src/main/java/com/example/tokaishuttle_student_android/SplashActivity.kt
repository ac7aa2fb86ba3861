/*
 * Shows the splash layout, then after 2000 ms on the main thread starts MainActivity and finishes
 * itself, so Back from the main screen does not return to the splash.
 */
package com.example.tokaishuttle_student_android

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.example.tokaishuttle_student_android.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Show the splash screen for two seconds, then open the main screen
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            // If the activity is closed before the delay ends, the posted callback still runs and
            // opens MainActivity.
            finish()
        }, 2000)
    }
}
