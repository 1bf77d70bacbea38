/*
 * Picks the first screen once, when the activity is created: a non-empty user id stored by
 * SessionManager starts at HomeScreen, and anything else starts at LoginScreen. A Voyager
 * Navigator rooted at that screen is then shown under a dark Material 3 theme.
 */
package com.zalvovan.aiavatarmobile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme

import cafe.adriel.voyager.navigator.Navigator

import com.zalvovan.aiavatarmobile.ui.screens.HomeScreen
import com.zalvovan.aiavatarmobile.ui.screens.LoginScreen
import com.zalvovan.aiavatarmobile.utils.SessionManager

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val start = if (SessionManager.getUserId(this).isNotEmpty()) HomeScreen() else LoginScreen()
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                Navigator(start)
            }
        }
    }
}
