/*
 * Entry activity. On every creation it stores the device identifier in the static AppState, and on
 * a fresh start it mounts a NavHostFragment over the content view.
 */
package com.dalvorix.phil.heart.app.mobile;

import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;

import app.model.AppState;

/**
 * The start: opens the navigation graph, handing the intent's extras (the record under "info") to
 * the first screen as its arguments.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The identifier is stored before the graph exists, so every screen can read it
        // (MainActivityTest reads it back through getAndroidId).
        AppState.androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Runs only on a fresh start. After recreation the fragment manager restores the host
        // itself, and adding another would stack a second graph.
        if (savedInstanceState == null) {
            // Null extras, from an intent without a record, are passed as they are.
            // MainActivityTest checks that the home screen then shows empty fields.
            NavHostFragment host = NavHostFragment.create(R.xml.nav_graph, getIntent().getExtras());
            // The primary navigation fragment receives Back and is how AppDriver.currentScreen
            // finds the screen in view.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, host)
                    .setPrimaryNavigationFragment(host)
                    .commit();
        }
    }
}
