/*
 * Drives the home screen and its two setup dialogs, address confirmation and then department. It
 * checks the OK button's enabling and what ends up in the settings file, in AppState and in the
 * SurveyFragment's form.
 */
package com.dalvorix.phil.heart.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvorix.phil.heart.app.mobile.fragments.SurveyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.model.AppState;
import app.model.SurveyForm;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * OK of the latest dialog. Its enabled state is how each dialog shows that its input passes.
     */
    private static Button ok() {
        return AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** The home screen with a record, and Start pressed. */
    private static MainActivity openAddressConfirmation() {
        MainActivity activity = AppDriver.start(AppDriver.record("A-100", "jOHN", "DOE"));
        activity.findViewById(R.id.start_btn).performClick();
        AppDriver.idle();
        return activity;
    }

    private static String[][] savedSettings(MainActivity activity) {
        // Opens the settings_db file directly rather than through app code, so the test sees
        // exactly what was stored.
        File file = activity.getDatabasePath("settings_db");
        if (!file.exists()) {
            // No file means nothing was ever saved, reported as zero rows.
            return new String[0][];
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT fieldName, fieldValue FROM tblSettings", null)) {
            String[][] rows = new String[cursor.getCount()][];
            while (cursor.moveToNext()) {
                // The cursor position indexes the array, so rows keep the order of the query.
                rows[cursor.getPosition()] = new String[] {cursor.getString(0), cursor.getString(1)};
            }
            return rows;
        }
    }

    @Test
    public void homeScreenShowsTheRecord() {
        MainActivity activity = AppDriver.start(AppDriver.record("A-100", "jOHN", "DOE"));

        assertEquals("A-100", AppDriver.text(activity, R.id.text_view_id_no));
        // The record's mixed-case names are shown with only the first letter of each word in
        // capitals.
        assertEquals("John Doe", AppDriver.text(activity, R.id.text_view_name));
        // Shown without the record's trailing comma and period.
        assertEquals("12 Main St", AppDriver.text(activity, R.id.text_view_address));
        // The record's GPS address is empty, so this area stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.gps_text_area).getVisibility());
    }

    @Test
    public void confirmedAddressAndDepartmentAreSavedAndOpenTheSurvey() {
        MainActivity activity = openAddressConfirmation();
        assertEquals("Address Confirmation", AppDriver.title(AppDriver.dialog()));
        assertEquals("12 Main St", ((TextView) AppDriver.dialog().findViewById(R.id.hrms_address_tbox)).getText().toString());
        // OK starts disabled until an answer is chosen.
        assertFalse(ok().isEnabled());
        EditText address = AppDriver.dialog().findViewById(R.id.address_confirm_tbox);
        AppDriver.click(AppDriver.dialog(), R.id.acl_no_rbtn);
        assertTrue(address.isEnabled());
        AppDriver.type(address, "45 Oa");
        // Five characters keep OK disabled; the sixth enables it.
        assertFalse(ok().isEnabled());
        AppDriver.type(address, "k Ave");
        assertTrue(ok().isEnabled());

        AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Current Department", AppDriver.title(AppDriver.dialog()));
        assertFalse(ok().isEnabled());
        AppDriver.dialog().findViewById(R.id.department_rgroup).findViewWithTag("2").performClick();
        assertTrue(ok().isEnabled());
        AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);

        String[][] rows = savedSettings(activity);
        // Only the typed address is stored; the department never goes into the settings.
        assertEquals(1, rows.length);
        assertEquals("address", rows[0][0]);
        assertEquals("45 Oak Ave", rows[0][1]);
        assertEquals("45 Oak Ave", AppState.address);
        SurveyFragment survey = (SurveyFragment) AppDriver.currentScreen(activity);
        SurveyForm form = survey.surveyInfo;
        assertEquals("A-100", form.idNo);
        // 1 means a new address was typed. The next tests show that Yes and a blank address both
        // give 0.
        assertEquals(1, form.hasDefinedAddress);
        assertEquals("45 Oak Ave", form.definedAddress);
        assertEquals(2, form.currentDepartment);
    }

    @Test
    public void yesAtStageOneSavesNothing() {
        MainActivity activity = openAddressConfirmation();
        ((RadioGroup) AppDriver.dialog().findViewById(R.id.rgroup)).getChildAt(0).performClick();
        assertTrue(ok().isEnabled());
        AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
        AppDriver.chooseDepartment(1);

        // Keeping the record's address writes no settings and leaves AppState.address null.
        assertEquals(0, savedSettings(activity).length);
        assertNull(AppState.address);
        SurveyForm form = ((SurveyFragment) AppDriver.currentScreen(activity)).surveyInfo;
        assertEquals(0, form.hasDefinedAddress);
        assertEquals(1, form.currentDepartment);
    }

    @Test
    public void addressNeedsSixCharactersAndSpacesAreNotSaved() {
        MainActivity activity = openAddressConfirmation();
        AppDriver.click(AppDriver.dialog(), R.id.acl_no_rbtn);
        EditText address = AppDriver.dialog().findViewById(R.id.address_confirm_tbox);
        AppDriver.type(address, "12345");
        assertFalse(ok().isEnabled());
        // Clears the field so the next typing starts empty.
        address.setText("");
        // Six spaces pass the length check, so OK enables. The blank address is still not saved
        // and counts as no defined address.
        AppDriver.type(address, "      ");
        assertTrue(ok().isEnabled());
        AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
        AppDriver.chooseDepartment(3);

        assertEquals(0, savedSettings(activity).length);
        assertEquals(0, ((SurveyFragment) AppDriver.currentScreen(activity)).surveyInfo.hasDefinedAddress);
    }

    @Test
    public void backAsksBeforeExitAndYesFinishes() {
        MainActivity activity = AppDriver.start(AppDriver.record("A-100", "jOHN", "DOE"));

        // Goes through the dispatcher, as the system Back button does.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.idle();
        AlertDialog exit = AppDriver.dialog();
        // The exit prompt has only a message and no custom title, so its text is read from
        // android.R.id.message.
        assertEquals("Do you want to exit?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        AppDriver.press(exit, AlertDialog.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
    }
}
