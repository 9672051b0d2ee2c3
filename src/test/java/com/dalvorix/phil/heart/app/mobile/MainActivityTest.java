/*
 * Checks how MainActivity starts: the record in the intent reaches HomeFragment and its views, the
 * ANDROID_ID is copied into AppState, and a missing record leaves empty fields without closing the
 * activity.
 */
package com.dalvorix.phil.heart.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.provider.Settings;

import com.dalvorix.phil.heart.app.mobile.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.AppState;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startHandsTheRecordToTheHomeScreen() {
        // Set before the start so that onCreate copies this value into AppState.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        MainActivity activity = AppDriver.start(AppDriver.record("A-100", "jOHN", "DOE"));

        HomeFragment home = (HomeFragment) AppDriver.currentScreen(activity);
        assertEquals("A-100", home.personInfo.idNo);
        assertEquals("A-100", AppDriver.text(activity, R.id.text_view_id_no));
        assertEquals("device-1", AppState.getAndroidId());
    }

    @Test
    public void startWithoutARecordShowsEmptyFields() {
        // An intent with no extras gives the graph null arguments, and the home screen must still
        // come up.
        MainActivity activity = AppDriver.start(new Intent());

        assertEquals("", AppDriver.text(activity, R.id.text_view_id_no));
        assertEquals("", AppDriver.text(activity, R.id.text_view_name));
        assertFalse(activity.isFinishing());
    }
}
