/*
 * Test helper that builds launch intents carrying a SurveyForm, starts MainActivity under
 * Robolectric, and performs clicks, typing and dialog presses. It idles the main looper after each
 * action so the next step sees the result. Most helpers act on the latest dialog, so calls must
 * follow the order in which the screens present their dialogs.
 */
package com.dalvorix.phil.heart.app.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.model.AppState;
import app.model.SurveyForm;

/**
 * Drives the app as a person would: starts MainActivity with a record and works its screens.
 */
public final class AppDriver {
    private AppDriver() {
    }

    public static Intent record(String idNo, String firstName, String lastName) {
        SurveyForm form = new SurveyForm();
        form.idNo = idNo;
        form.firstName = firstName;
        form.lastName = lastName;
        // The record's address ends in ".,", which the home screen strips, as HomeFragmentTest
        // checks.
        form.address = "12 Main St.,";
        // An empty GPS address keeps the home screen's GPS area hidden.
        form.gpsAddress = "";
        // A date-time string. The signature step shows it reformatted with slashes, as
        // SubmissionTest checks.
        form.dateOfBirth = "1990-06-15 00:00:00";
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("info", form);
    }

    /** Starts the app as a new process would find it: nothing kept in AppState. */
    public static MainActivity start(Intent intent) {
        // AppState is static and outlives each test, so the fields the screens read are cleared
        // before every launch.
        AppState.address = null;
        AppState.submitResponse = 0;
        AppState.errorShown = false;
        // setup() runs create, start, resume and visible, so the graph and home screen exist
        // before idle() runs the posted work.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs what the main thread has queued, animations included. */
    public static void idle() {
        // Advancing the paused main looper by a second also runs delayed messages, such as dialog
        // animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the main thread run until the condition holds, as an answer comes over the network. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times with 25 ms sleeps, about five seconds, and returns quietly if
        // the condition never holds, so callers assert afterwards. Sleeping gives the io thread
        // time to answer, and idle() delivers what it posted to the main thread.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** The shown dialog that carries the given custom title. */
    public static boolean showing(String title) {
        // The custom title view is required, so plain message dialogs such as the exit prompt
        // never match.
        return dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.dialog_title_textview) != null
                && title.equals(title(dialog()));
    }

    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static Fragment currentScreen(MainActivity activity) {
        Fragment host = activity.getSupportFragmentManager().getPrimaryNavigationFragment();
        // The activity's primary fragment is the NavHostFragment; that host's own primary child is
        // the destination on screen.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static AlertDialog dialog() {
        // The latest dialog shown, still returned after it is dismissed, as the check that it is
        // no longer showing relies on.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_title_textview)).getText().toString();
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Types each character at the cursor, as a keyboard does. */
    public static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            // Each key replaces the current selection, so text watchers fire once per key and
            // DateEditText formats as it does during real typing.
            field.getText().replace(field.getSelectionStart(), field.getSelectionEnd(), String.valueOf(key));
        }
    }

    /** Home screen: Start, "No" with a typed address, then a department, and OK. */
    public static void openSurvey(MainActivity activity, String address, int department) {
        activity.findViewById(R.id.start_btn).performClick();
        idle();
        // Choosing No enables the address field.
        click(dialog(), R.id.acl_no_rbtn);
        type((EditText) dialog().findViewById(R.id.address_confirm_tbox), address);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // OK on the address step opens the department dialog, which is answered here.
        chooseDepartment(department);
    }

    /** Stage 2: a department, and OK. */
    public static void chooseDepartment(int department) {
        // Department buttons are found by their tag, the department number as text.
        dialog().findViewById(R.id.department_rgroup).findViewWithTag(String.valueOf(department)).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
    }
}
