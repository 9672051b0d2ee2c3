/*
 * Robolectric tests of the survey screen. Before each test AppDriver starts a fresh MainActivity
 * for one record, opens the survey for an address, and keeps the SurveyFragment's rootView. Tests
 * find views by id or tag, act through click() or AppDriver.type, and assert on enabled state,
 * visibility and text. They cover the Q3 days field, the Q2 and Q4 follow-up panes, the exit
 * dialog on back press, and the date field's formatting and correction.
 */
package com.dalvorix.phil.heart.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cynera.dateedittext.DateEditText;
import com.dalvorix.phil.heart.app.mobile.fragments.HomeFragment;
import com.dalvorix.phil.heart.app.mobile.fragments.SurveyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyFragmentTest {
    private MainActivity activity;
    private View survey;

    @Before
    public void openSurvey() {
        activity = AppDriver.start(AppDriver.record("A-100", "jOHN", "DOE"));
        AppDriver.openSurvey(activity, "45 Oak Ave", 1);
        // The cast needs the survey to be the current screen once openSurvey returns; any other
        // fragment throws ClassCastException here.
        survey = ((SurveyFragment) AppDriver.currentScreen(activity)).rootView;
    }

    private void click(View option) {
        option.performClick();
        // Robolectric draws no frame for a redraw alone; a layout pass stands for it, so that the
        // Slide transitions run.
        option.getRootView().requestLayout();
        // Idling after the layout pass lets the work queued by the click and the transitions
        // finish, so the assertions see the settled views.
        AppDriver.idle();
    }

    /**
     * Q4 boxes are found by tag inside their group. "None of the above" carries tag "9"; every
     * other label is used as its own tag, so q4("8") finds tag "8".
     */
    private CheckBox q4(String label) {
        return (CheckBox) survey.findViewById(R.id.q4_a_chk_group).findViewWithTag(
                label.equals("None of the above") ? "9" : label);
    }

    private String typed(String keys) {
        DateEditText field = survey.findViewById(R.id.dateEditTextB);
        // The field is cleared first so each call formats only its own keys: typed("15") after
        // typed("15061990") gives "15/", with nothing appended.
        field.setText("");
        AppDriver.type(field, keys);
        return field.getText().toString();
    }

    @Test
    public void surveyFormDrivesItsFields() {
        RadioGroup q3 = survey.findViewById(R.id.q3_a_rgroup);
        EditText days = survey.findViewById(R.id.q3_a_30_days_symptoms);
        assertFalse(days.isEnabled());
        click(q3.getChildAt(0));
        assertTrue(days.isEnabled());
        AppDriver.type(days, "3");
        // Picking the second option disables the days field and empties it. Picking the first
        // again shows "3" with no retyping, so the value is kept and restored.
        click(q3.getChildAt(1));
        assertFalse(days.isEnabled());
        assertEquals("", days.getText().toString());
        click(q3.getChildAt(0));
        assertEquals("3", days.getText().toString());

        View addQuestionPane = survey.findViewById(R.id.q2_add_question_pane);
        assertEquals(View.GONE, addQuestionPane.getVisibility());
        click(survey.findViewById(R.id.q2_a_a_rbox));
        assertEquals(View.VISIBLE, addQuestionPane.getVisibility());

        // Backing out of the survey asks for confirmation first; only the positive button leaves
        // for HomeFragment.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.idle();
        AlertDialog exit = AppDriver.dialog();
        assertEquals("Do you want to exit?\n\nYour answers may not be saved.",
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        AppDriver.press(exit, AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppDriver.currentScreen(activity) instanceof HomeFragment);
    }

    @Test
    public void q4SymptomsAndNoneOfTheAboveExcludeEachOther() {
        View followUp = survey.findViewById(R.id.q4_add_question_pane);
        EditText otherSymptoms = survey.findViewById(R.id.q4_a_edit_text_other_symptoms);

        click(q4("None of the above"));
        assertEquals(View.GONE, followUp.getVisibility());
        click(q4("1"));
        assertEquals(View.VISIBLE, followUp.getVisibility());
        assertFalse(q4("None of the above").isChecked());
        assertFalse(otherSymptoms.isEnabled());

        click(q4("8"));
        assertTrue(otherSymptoms.isEnabled());

        // Boxes 1 and 8 are unchecked again before None is chosen, so the final checks see None
        // checked and the follow-up pane and other-symptoms field turned off.
        click(q4("1"));
        click(q4("8"));
        click(q4("None of the above"));
        assertEquals(View.GONE, followUp.getVisibility());
        assertTrue(q4("None of the above").isChecked());
        assertFalse(otherSymptoms.isEnabled());
    }

    @Test
    public void dateFieldFormatsTypedDigits() {
        // A slash is added after the day and after the month. Two day digits alone already give
        // "15/".
        assertEquals("15/06/1990", typed("15061990"));
        assertEquals("15/", typed("15"));

        DateEditText field = survey.findViewById(R.id.dateEditTextB);
        // Deleting the slash at index 2 also removes the digit before it, leaving "1".
        field.getText().delete(2, 3);
        assertEquals("1", field.getText().toString());
    }

    @Test
    public void dateFieldCorrectsImpossibleDaysAndMonths() {
        // Out-of-range values are clamped: day 32 becomes 31, day 31 in month 04 becomes 30, and
        // month 13 becomes 12. 29 February stays in 2024 and 2000 but becomes 28 in 2023 and 1900,
        // and day 30 in February 2024 becomes 29.
        assertEquals("31/", typed("32"));
        assertEquals("30/04/", typed("3104"));
        assertEquals("15/12/", typed("1513"));
        assertEquals("28/02/2023", typed("29022023"));
        assertEquals("29/02/2024", typed("29022024"));
        assertEquals("29/02/2024", typed("30022024"));
        assertEquals("29/02/2000", typed("29022000"));
        assertEquals("28/02/1900", typed("29021900"));

        DateEditText field = survey.findViewById(R.id.dateEditTextB);
        // With auto-correct off, a valid date is kept exactly as typed and getError stays null.
        field.setAutoCorrect(false);
        assertEquals("28/02/2023", typed("28022023"));
        assertNull(field.getError());
    }
}
