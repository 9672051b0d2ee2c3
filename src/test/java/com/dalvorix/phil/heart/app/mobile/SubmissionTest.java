/*
 * End-to-end submission tests. Each test starts ApiServerStub at a fresh address, walks the survey
 * through its chain of consent dialogs, and checks both the JSON the server received and the
 * result dialog. Failure cases use a stopped server or a raw HttpServer that breaks its reply. The
 * last tests call ApiService.login directly to exercise Home2Observer. Replies arrive on an io
 * thread, so every check after sending waits with AppDriver.waitFor before reading dialogs.
 */
package com.dalvorix.phil.heart.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvorix.phil.heart.app.mobile.fragments.Home2Fragment;
import com.dalvorix.phil.heart.app.mobile.fragments.HomeFragment;
import com.dalvorix.phil.heart.app.mobile.fragments.SurveyFragment;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

import app.api.ApiService;
import app.common.network.util.NetworkUtils;
import app.model.AppState;
import app.ui.form.Home2Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import stubs.ApiServerStub;

@RunWith(RobolectricTestRunner.class)
public class SubmissionTest {
    /**
     * A new server per test, so forms holds only what that test sent.
     */
    private ApiServerStub server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServerStub();
        // Set before any activity builds its Retrofit client.
        NetworkUtils.baseUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void agree(String title) {
        // The title doubles as the failure message, naming the step that did not appear.
        assertTrue(title, AppDriver.showing(title));
        AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    private static String response() throws InterruptedException {
        // The result dialog appears only after the reply, so this polls instead of idling once.
        AppDriver.waitFor(() -> AppDriver.showing("Survey Result"));
        return ((TextView) AppDriver.dialog().findViewById(R.id.response_tv)).getText().toString();
    }

    /** Opens the survey with a record and submits it, agreeing to every step. */
    private static MainActivity submit(String idNo) {
        // Taking the id number as a parameter lets a test send a record without one.
        MainActivity activity = AppDriver.start(AppDriver.record(idNo, "jOHN", "DOE"));
        sendFrom(activity);
        AppDriver.idle();
        return activity;
    }

    /** From the home screen, opens the survey and takes it to its last step, which sends it. */
    private static void sendFrom(MainActivity activity) {
        AppDriver.openSurvey(activity, "45 Oak Ave", 2);
        ((SurveyFragment) AppDriver.currentScreen(activity)).rootView.findViewById(R.id.submit_button).performClick();
        AppDriver.idle();
        // The consent steps in the order the survey shows them; each appears only after OK on the
        // one before.
        for (String title : new String[] {"Prompt", "Data Protection", "Notice", "Acknowledgement", "Digital Signature"}) {
            agree(title);
        }
        // Status tag 1 is picked, because OK stays disabled until a status is chosen.
        AppDriver.dialog().findViewById(R.id.rgroup_current_Status).findViewWithTag("1").performClick();
        agree("What is your current status?");
        assertTrue(AppDriver.showing("Acknowledgement"));
        // This OK sends the form. There is no idle after it, so callers decide when the reply may
        // come in.
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void submittedSurveyReachesTheServerAndShowsItsResult() throws Exception {
        MainActivity activity = AppDriver.start(AppDriver.record("A-100", "jOHN", "DOE"));
        AppDriver.openSurvey(activity, "45 Oak Ave", 2);
        View survey = ((SurveyFragment) AppDriver.currentScreen(activity)).rootView;
        ((RadioGroup) survey.findViewById(R.id.q1_a_rgroup)).getChildAt(0).performClick();
        // Check box tag "1" of q4 is sent as q4a, as a string.
        survey.findViewById(R.id.q4_a_chk_group).findViewWithTag("1").performClick();
        survey.findViewById(R.id.submit_button).performClick();
        AppDriver.idle();

        agree("Prompt");
        agree("Data Protection");
        agree("Notice");
        agree("Acknowledgement");
        assertTrue(AppDriver.showing("Digital Signature"));
        EditText name = AppDriver.dialog().findViewById(R.id.full_name_edit_text);
        EditText birthDate = AppDriver.dialog().findViewById(R.id.dob_edit_text);
        View ok = AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE);
        // The signature step is prefilled from the record: the name capitalized, and the birth
        // date reformatted from the record's date-time to year, month and day with slashes.
        assertEquals("John Doe", name.getText().toString());
        assertEquals("1990/06/15", birthDate.getText().toString());
        assertTrue(ok.isEnabled());
        // Clearing the name disables OK, so both fields must hold text.
        name.setText("");
        assertFalse(ok.isEnabled());
        AppDriver.type(name, "John Doe");
        // Digits typed into the date field pass through its watcher one key at a time, as a
        // keyboard would send them.
        AppDriver.type(birthDate, "15061990");
        assertTrue(ok.isEnabled());
        agree("Digital Signature");

        // The status dialog replaces the signature one, so OK is fetched again; it starts disabled
        // until a status is chosen.
        ok = AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());
        AppDriver.dialog().findViewById(R.id.rgroup_current_Status).findViewWithTag("2").performClick();
        assertTrue(ok.isEnabled());
        agree("What is your current status?");
        agree("Acknowledgement");

        // Read only after the reply has arrived.
        assertEquals("You are safe to work.", response());
        // The first form the server received, as parsed JSON.
        JsonObject form = server.forms.get(0);
        assertEquals("A-100", form.get("idno").getAsString());
        assertEquals(1, form.get("q1a").getAsInt());
        assertEquals("1", form.get("q4a").getAsString());
        assertEquals("45 Oak Ave", form.get("defined_address").getAsString());
        // Each agreed consent step is sent as 1, and the chosen status tag as work_status.
        assertEquals(1, form.get("data_privacy").getAsInt());
        assertEquals(1, form.get("penalties").getAsInt());
        assertEquals(1, form.get("false_information").getAsInt());
        assertEquals(2, form.get("work_status").getAsInt());
        assertEquals("John Doe", form.get("user_full_name").getAsString());
        // Sent day first with slashes, unlike the year-first text shown in the dialog.
        assertEquals("15/06/1990", form.get("user_dob").getAsString());
        assertEquals(1, form.get("terms_acknowledgement").getAsInt());

        // Closing the result after a success returns to the home screen.
        AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppDriver.currentScreen(activity) instanceof HomeFragment);
    }

    @Test
    public void noAtThePromptLeavesTheFormOpen() {
        MainActivity activity = AppDriver.start(AppDriver.record("A-100", "jOHN", "DOE"));
        AppDriver.openSurvey(activity, "45 Oak Ave", 2);
        ((SurveyFragment) AppDriver.currentScreen(activity)).rootView.findViewById(R.id.submit_button).performClick();
        AppDriver.idle();
        // No at the first step closes it without going on, so nothing reaches the server.
        AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_NEGATIVE);

        assertFalse(AppDriver.dialog().isShowing());
        assertTrue(AppDriver.currentScreen(activity) instanceof SurveyFragment);
        assertTrue(server.forms.isEmpty());
    }

    @Test
    public void aRecordWithoutIdNoIsAnsweredSomethingsWrong() throws Exception {
        // The record goes out with an empty id number.
        MainActivity activity = submit("");

        assertEquals("Somethings wrong.\nPlease try again.", response());
        // The server stores no form for it.
        assertTrue(server.forms.isEmpty());
    }

    @Test
    public void anUnreachableServerShowsTheErrorAndKeepsTheSurveyOpen() throws Exception {
        // Stopped before sending, so the connection is refused.
        server.stop();
        MainActivity activity = submit("A-100");

        assertTrue(response().startsWith("Failed to connect"));
        // errorShown is set while the error dialog is up and cleared when it is closed; the survey
        // stays open for another try.
        assertTrue(AppState.errorShown);
        AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppDriver.currentScreen(activity) instanceof SurveyFragment);
        assertFalse(AppState.errorShown);
    }

    @Test
    public void aReplyCutShortShowsSomethingsWrongAndKeepsTheSurveyOpen() throws Exception {
        // Gzip that ends inside its header: the failure comes without a message.
        HttpServer cutShort = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers every api.php call with two plain bytes marked as gzip.
        cutShort.createContext("/api.php", exchange -> {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            // The declared length matches the bytes written, so the reply is complete as HTTP and
            // fails only when it is decompressed.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        cutShort.start();
        // Port 0 let the system choose a free port, which is read back here.
        NetworkUtils.baseUrl = "http://localhost:" + cutShort.getAddress().getPort() + "/";
        MainActivity activity = submit("A-100");
        String response = response();
        // Stopped only after the result is read, so the reply has been served first.
        cutShort.stop(0);

        assertEquals("Somethings wrong.\nPlease try again.", response);
        AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppDriver.currentScreen(activity) instanceof SurveyFragment);
    }

    @Test
    public void turningTheScreenWhileTheSurveyIsSentDoesNotCrash() throws Exception {
        MainActivity activity = AppDriver.start(AppDriver.record("A-100", "jOHN", "DOE"));
        sendFrom(activity);
        // The activity is recreated while the request is in flight, so the reply comes back after
        // the screen that sent it is gone.
        activity.recreate();
        // Waits until the server has the form, then gives the reply time to return and be
        // delivered on the main looper.
        AppDriver.waitFor(() -> !server.forms.isEmpty());
        Thread.sleep(500);
        AppDriver.idle();

        // Exactly one form was sent, and the late reply shows no result dialog on the new
        // activity.
        assertEquals(1, server.forms.size());
        assertFalse(AppDriver.showing("Survey Result"));
    }

    /** Home2Fragment in MainActivity, with its loading dialog up. */
    private static Home2Fragment home2() {
        MainActivity activity = AppDriver.start(AppDriver.record("A-100", "jOHN", "DOE"));
        // Added without a container, so it has no view; only what Home2Observer uses is set up.
        Home2Fragment fragment = new Home2Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "home2").commitNow();
        fragment.loadingDialog = new AlertDialog.Builder(activity).setMessage("Loading").create();
        return fragment;
    }

    /** Calls api.php with the mode, Home2Observer observing for the fragment. */
    private static void observe(Home2Fragment fragment, String mode) {
        // Shown first, so the tests can check that the observer hides it.
        fragment.loadingDialog.show();
        HashMap<String, String> fields = new HashMap<>();
        fields.put("mode", mode);
        // The payload is base64 of a small JSON object. Base64.DEFAULT adds a trailing newline,
        // which is sent as it is.
        fields.put("payload", Base64.encodeToString("{\"idno\":\"A-100\"}".getBytes(), Base64.DEFAULT));
        NetworkUtils.getRetrofit().create(ApiService.class).login(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Home2Observer(fragment));
    }

    @Test
    public void home2ObserverAppliesTheResponseAndShowsTheStatus() throws Exception {
        Home2Fragment fragment = home2();
        // Preset to a non-zero value, so the test can see the reply overwrite it.
        AppState.deniedMode = 3;
        observe(fragment, "submit");
        AppDriver.waitFor(() -> AppDriver.showing("Survey Result"));

        // The reply to submit sets submitResponse to 200 and deniedMode to 0.
        assertEquals(200, AppState.submitResponse);
        assertEquals(0, AppState.deniedMode);
        assertFalse(fragment.loadingDialog.isShowing());
        assertEquals("You are safe to work.",
                ((TextView) fragment.resultDialog.findViewById(R.id.response_tv)).getText().toString());
    }

    @Test
    public void home2ObserverKeepsStateWithoutCode1AndShowsErrors() throws Exception {
        Home2Fragment fragment = home2();
        // A value the status reply must leave unchanged.
        AppState.submitResponse = 201;
        observe(fragment, "status");
        AppDriver.waitFor(() -> AppDriver.showing("Survey Result"));
        assertEquals(201, AppState.submitResponse);
        // A normal reply does not set errorShown.
        assertFalse(AppState.errorShown);

        // With the server stopped, the next call fails to connect.
        server.stop();
        observe(fragment, "submit");
        // errorShown signals that the failure reached the observer; idle() then lets the dialogs
        // settle.
        AppDriver.waitFor(() -> AppState.errorShown);
        AppDriver.idle();
        assertFalse(fragment.loadingDialog.isShowing());
        assertTrue(fragment.resultDialog.isShowing());
        assertTrue(((TextView) fragment.resultDialog.findViewById(R.id.response_tv)).getText().toString()
                .startsWith("Failed to connect"));
    }
}
