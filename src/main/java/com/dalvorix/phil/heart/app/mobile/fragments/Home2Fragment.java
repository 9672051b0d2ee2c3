/*
 * Displays the outcome of a survey submission in a fragment that also keeps the dialogs,
 * navigation controller and form state used by the screen. A submission path calls
 * postStatusCheck, which defers work to the calling thread's looper, dismisses the loading dialog
 * and then calls showResponseDialog with null. That call turns the status code kept in AppState
 * into a message and shows it in a non-cancelable dialog.
 */
package com.dalvorix.phil.heart.app.mobile.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.navigation.NavController;

import com.dalvorix.phil.heart.app.mobile.R;

import app.api.ApiService;
import app.model.AppState;
import app.model.BaseFragment;
import app.model.ConsentForm;
import app.model.SettingsDatabase;
import app.ui.form.Home2Observer;
import app.ui.form.SubmitClickListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class Home2Fragment extends BaseFragment {

    public NavController navController;
    public AlertDialog loadingDialog;
    /**
     * Holds the single result dialog; showResponseDialog dismisses any earlier one before building
     * a new one.
     */
    public AlertDialog resultDialog;
    public AlertDialog confirmDialog;
    public AlertDialog exposureDialog;
    public View rootView;

    public ConsentForm declaration;

    public DatePickerDialog.OnDateSetListener dateSetListener;

    public String fullName;
    public String initiative;

    public boolean dataChanged = false;

    public OnBackPressedCallback backPressedCallback;

    public Home2Fragment() { }

    /**
     * Posts the status check to run after the current Rx callback returns.
     */
    public static void postStatusCheck(Home2Fragment fragment) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        new Handler().post(() -> {
            dismissLoadingFor(fragment);
            fragment.showResponseDialog(null);
        });
    }

    /**
     * The null check covers calls made before any loading dialog was built; a dialog that is not
     * showing is left alone.
     */
    public static void dismissLoadingFor(Home2Fragment fragment) {
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }
    }

    /**
     * A null message shows the status that the last response stored; a blank one shows nothing.
     */
    public void showResponseDialog(String message) {
        // This runs even when the message later turns out blank, so an old result is closed while
        // no new one appears.
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        if (message == null) {
            // Only codes 200, 201 and 202 have fixed texts; any other code falls through to the
            // default branch.
            switch (AppState.submitResponse) {
                case 200:
                    message = "You are safe to work.";
                    break;
                case 201:
                    message = "You're current location have a NCov-19 incident.\n\nPlease wait for notification from our medical personnel.";
                    break;
                case 202:
                    message = "Somethings wrong.\nPlease try again.";
                    break;
                default:
                    // For example, a status of 0 with errorShown true gives the retry text, while
                    // a status of 0 with errorShown false gives a single space, which the blank
                    // check then discards.
                    message = AppState.submitResponse <= 0 && AppState.errorShown ? "Somethings wrong.\nPlease try again." : " ";
                    break;
            }
        }
        // Trimming catches both the single space from the default branch and a blank message
        // passed by a caller.
        if (message.trim().isEmpty()) {
            return;
        }

        View titleView = getLayoutInflater().inflate(R.layout.alert_dialog_titlebar_layout, null);
        View bodyView = getLayoutInflater().inflate(R.layout.response_dialog_layout, null);
        ((TextView) titleView.findViewById(R.id.dialog_title_textview)).setText("Survey Result");
        ((TextView) bodyView.findViewById(R.id.response_tv)).setText(message);

        // requireActivity throws if the fragment is not attached. Because the dialog is not
        // cancelable, only the OK button, whose listener is null, closes it.
        resultDialog = new AlertDialog.Builder(requireActivity())
                .setPositiveButton("OK", null)
                .setCustomTitle(titleView)
                .setView(bodyView)
                .setCancelable(false)
                .create();
        resultDialog.show();
    }
}
