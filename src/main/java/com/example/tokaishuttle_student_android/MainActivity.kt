/*
 * Runs the main screen, where two pill buttons act as a bottom bar that moves a navigation host
 * between the shuttle and account destinations. A click navigates only when the current
 * destination differs from the target. A destination-changed listener restyles the buttons when
 * the destination changes by other means. Both paths end in selectButton, which repaints both
 * buttons from scratch, so the order and number of its calls never leave both buttons highlighted.
 * The binding must be inflated and set as content before the navigation controller is looked up,
 * because the controller is found through the view hierarchy.
 */
package com.example.tokaishuttle_student_android

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.example.tokaishuttle_student_android.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    /**
     * Assigned first thing in onCreate; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityMainBinding
    private var currentSelectedButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setContentView must run before findNavController below, or the nav host fragment id
        // cannot be found in the view hierarchy and the lookup throws.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        println("DEBUG: MainActivity onCreate - Starting setup")
        
        // Check initial button visibility
        println("DEBUG: Button visibility check")
        println("DEBUG: Shuttle button visibility: ${binding.navShuttleButton.visibility}")
        println("DEBUG: Account button visibility: ${binding.navAccountButton.visibility}")
        println("DEBUG: Nav view visibility: ${binding.navView.visibility}")

        // Setup navigation buttons
        val navController = findNavController(R.id.nav_host_fragment_activity_main)
        // Listeners are attached before the first selectButton call, so the initial shuttle
        // highlight is applied after wiring and matches the start destination only if the graph
        // starts at the shuttle page.
        setupNavigationButtons(navController)
        
        // Set initial selected state to shuttle
        selectButton(binding.navShuttleButton)
        
        // The delayed block posted next runs on the main thread about 1000 ms later, after the
        // first layout pass, and only logs visibility.
        println("DEBUG: After setup - Shuttle button visibility: ${binding.navShuttleButton.visibility}")
        println("DEBUG: After setup - Account button visibility: ${binding.navAccountButton.visibility}")
        
        // Force a delay to check visibility after layout
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            println("DEBUG: Delayed check - Shuttle button visibility: ${binding.navShuttleButton.visibility}")
            println("DEBUG: Delayed check - Account button visibility: ${binding.navAccountButton.visibility}")
            println("DEBUG: Delayed check - Nav view visibility: ${binding.navView.visibility}")
        }, 1000)
    }
    
    /**
     * Each click listener captures this navController. A successful navigate also fires the
     * destination listener, so one click can call selectButton twice for the same button; this is
     * harmless because selectButton gives the same result each time.
     */
    private fun setupNavigationButtons(navController: NavController) {
        println("DEBUG: Setting up navigation buttons")
        
        // Shuttle button click listener
        binding.navShuttleButton.setOnClickListener {
            println("DEBUG: Shuttle button clicked!")
            println("DEBUG: Current destination: ${navController.currentDestination?.id}")
            println("DEBUG: Navigating to shuttle...")
            // Exceptions thrown by navigate, for example when the destination is not reachable
            // from the current graph, are only logged. The shuttle button is styled as selected
            // afterwards even if navigation failed.
            try {
                // Only navigate if we're not already on the shuttle page
                if (navController.currentDestination?.id != R.id.navigation_shuttle) {
                    navController.navigate(R.id.navigation_shuttle)
                    println("DEBUG: Navigation to shuttle successful")
                } else {
                    println("DEBUG: Already on shuttle page, no navigation needed")
                }
            } catch (e: Exception) {
                println("DEBUG: Navigation to shuttle failed: ${e.message}")
                e.printStackTrace()
            }
            // Force button selection update immediately
            selectButton(binding.navShuttleButton)
        }
        
        // Account button click listener
        binding.navAccountButton.setOnClickListener {
            println("DEBUG: Account button clicked!")
            println("DEBUG: Current destination: ${navController.currentDestination?.id}")
            println("DEBUG: Navigating to account...")
            // Same flow as the shuttle listener: no navigation when already on the account page,
            // and the button is still styled as selected after a caught failure.
            try {
                // Only navigate if we're not already on the account page
                if (navController.currentDestination?.id != R.id.navigation_account) {
                    navController.navigate(R.id.navigation_account)
                    println("DEBUG: Navigation to account successful")
                } else {
                    println("DEBUG: Already on account page, no navigation needed")
                }
            } catch (e: Exception) {
                println("DEBUG: Navigation to account failed: ${e.message}")
                e.printStackTrace()
            }
            // Force button selection update immediately
            selectButton(binding.navAccountButton)
        }
        
        // Add destination change listener to update button states
        navController.addOnDestinationChangedListener { _, destination, _ ->
            println("DEBUG: Navigation destination changed to: ${destination.id}")
            // Only the two known destinations change the styling; any other destination leaves the
            // last selection as it was.
            when (destination.id) {
                R.id.navigation_shuttle -> {
                    println("DEBUG: Setting shuttle button as selected")
                    selectButton(binding.navShuttleButton)
                }
                R.id.navigation_account -> {
                    println("DEBUG: Setting account button as selected")
                    selectButton(binding.navAccountButton)
                }
            }
        }
        
        println("DEBUG: Navigation buttons setup complete")
    }
    
    /**
     * Works by resetting both buttons to gray with their own icons, then recoloring only the
     * chosen one blue. Example: with shuttle highlighted, selectButton(account) leaves shuttle
     * gray with the bus icon and account blue with the person icon, whatever the earlier state
     * was.
     */
    private fun selectButton(selectedButton: Button) {
        println("DEBUG: selectButton called for: ${selectedButton.text}")
        println("DEBUG: Before styling - Shuttle visibility: ${binding.navShuttleButton.visibility}")
        println("DEBUG: Before styling - Account visibility: ${binding.navAccountButton.visibility}")
        
        // Ensure both buttons are visible
        binding.navShuttleButton.visibility = android.view.View.VISIBLE
        // Both buttons are forced visible on every call, whatever visibility the layout or earlier
        // code set.
        binding.navAccountButton.visibility = android.view.View.VISIBLE
        
        // Reset shuttle button
        binding.navShuttleButton.apply {
            setBackgroundResource(R.drawable.pill_button_inactive)
            setTextColor(ContextCompat.getColor(this@MainActivity, R.color.medium_gray))
            val icon = ContextCompat.getDrawable(this@MainActivity, R.drawable.ic_bus)
            // If the drawable cannot be loaded, the button keeps whatever compound drawable it had
            // before, so its icon may keep the previous tint.
            if (icon != null) {
                icon.setTint(ContextCompat.getColor(this@MainActivity, R.color.medium_gray))
                setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
            }
        }
        println("DEBUG: Shuttle button styled - visibility: ${binding.navShuttleButton.visibility}")
        
        // Reset account button
        binding.navAccountButton.apply {
            setBackgroundResource(R.drawable.pill_button_inactive)
            setTextColor(ContextCompat.getColor(this@MainActivity, R.color.medium_gray))
            val icon = ContextCompat.getDrawable(this@MainActivity, R.drawable.ic_person)
            if (icon != null) {
                icon.setTint(ContextCompat.getColor(this@MainActivity, R.color.medium_gray))
                setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
            }
        }
        println("DEBUG: Account button styled - visibility: ${binding.navAccountButton.visibility}")
        
        // Set selected button
        selectedButton.apply {
            // The selected button keeps the inactive pill background, so selection is shown only
            // by the blue text and icon tint.
            setBackgroundResource(R.drawable.pill_button_inactive)
            setTextColor(ContextCompat.getColor(this@MainActivity, R.color.primary_blue))
            // The icon is chosen by comparing against the shuttle button reference; any other
            // button passed in gets the person icon.
            val icon = if (selectedButton == binding.navShuttleButton) {
                ContextCompat.getDrawable(this@MainActivity, R.drawable.ic_bus)
            } else {
                ContextCompat.getDrawable(this@MainActivity, R.drawable.ic_person)
            }
            if (icon != null) {
                icon.setTint(ContextCompat.getColor(this@MainActivity, R.color.primary_blue))
                setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
            }
        }
        println("DEBUG: Selected button styled - visibility: ${selectedButton.visibility}")
        
        currentSelectedButton = selectedButton
        
        println("DEBUG: After styling - Shuttle visibility: ${binding.navShuttleButton.visibility}")
        println("DEBUG: After styling - Account visibility: ${binding.navAccountButton.visibility}")
    }
}
