package com.dalvorix.phil.heart.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheRecordOnTheHomeScreen() {
        MainActivity activity = AppDriver.start(AppDriver.record("A-100", "jOHN", "DOE"));

        assertEquals("A-100", AppDriver.text(activity, R.id.text_view_id_no));
        assertEquals("John Doe", AppDriver.text(activity, R.id.text_view_name));
    }

    @Test
    public void startWithoutARecordShowsEmptyFields() {
        MainActivity activity = AppDriver.start(new Intent());

        assertEquals("", AppDriver.text(activity, R.id.text_view_id_no));
        assertEquals("", AppDriver.text(activity, R.id.text_view_name));
        assertFalse(activity.isFinishing());
    }
}
