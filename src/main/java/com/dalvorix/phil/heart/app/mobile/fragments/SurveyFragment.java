/*
 * Runs a multi-question health survey screen and submits the answers. onCreateView takes a
 * SurveyForm from the fragment arguments and wires the radio and checkbox groups so that dependent
 * inputs are enabled or slid into view. It then passes every answer view to a SubmitClickListener.
 * saveAnswers copies the answers into the shared surveyInfo form and opens a chain of modal
 * dialogs through showStep, numbered 1 to 7, that collect consent flags, a signature and a work
 * status. After step 7, submitAnswers serializes the form to JSON, Base64-encodes it and sends it
 * through ApiService, and showResult turns the stored response code or error into a final dialog.
 * activeDialog, loadingDialog and submission hold the one open dialog, the spinner and the request
 * in flight, while AppState carries the response code and error flag from the request callbacks to
 * the result dialog.
 */
package com.dalvorix.phil.heart.app.mobile.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.dalvorix.phil.heart.app.mobile.R;
import app.api.ApiService;
import app.ui.form.DateTextWatcher;
import app.ui.form.SubmitClickListener;
import app.model.ApiResponse;
import app.model.AppState;
import app.model.SurveyForm;
import com.google.gson.GsonBuilder;
import com.cynera.dateedittext.DateEditText;

import app.common.network.util.NetworkUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds its state in public fields that are filled in onCreateView and onViewCreated, then read by
 * the dialog, submit and result methods as the user moves through the steps.
 */
public class SurveyFragment extends Fragment {
    /**
     * Looked up in onViewCreated, which runs after onCreateView. Every use sits in a click
     * handler, so it is always set before it is read.
     */
    public NavController navController;

    /**
     * The form passed under the "info" argument, or null if there is none. saveAnswers, the step
     * dialogs, setStepFlag and submitAnswers all write into this same object. When it is null most
     * of that writing is skipped, but the dialogs still appear.
     */
    public SurveyForm surveyInfo;
    /**
     * Set at the end of onCreateView. hideKeyboard needs its window token to close the soft
     * keyboard.
     */
    public View rootView;
    /**
     * saveAnswers reads it as the q2b answer, and animateSection focuses it once the address pane
     * has slid in.
     */
    public EditText addressEditText;
    /**
     * Loses focus in animateSection just before a hidden section is made visible.
     */
    public ScrollView scrollView;

    /**
     * The one step or result dialog on screen. Each new dialog calls dismissDialog first, so
     * opening one replaces the last instead of stacking them.
     */
    public AlertDialog activeDialog;
    /**
     * A spinner that can't be cancelled. submitAnswers shows it, and the request callbacks or a
     * null payload close it.
     */
    public AlertDialog loadingDialog;
    /**
     * The disposable handed over in onSubscribe. onDestroy disposes it so a late response never
     * reaches this fragment.
     */
    public Disposable submission;

    /**
     * Enabled only while the checkbox whose text equals q4_a_choice_h is checked. This check runs
     * again on every change in the q4 checkbox group.
     */
    public EditText otherSymptomsEditText;

    // Ask for confirmation before leaving the survey
    public OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
        // The callback is created enabled and is registered in onCreateView against the view
        // lifecycle owner, so it stops catching Back once the view is destroyed.
        @Override
        public void handleOnBackPressed() {
            // Both buttons share this listener, but only the positive button does anything: it
            // leaves the screen. "No" falls through the switch, and the builder's default
            // behaviour just closes the dialog.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        navController.navigateUp();
                        break;
                }
            };

            new AlertDialog.Builder(requireActivity())
                    .setMessage("Do you want to exit?\n\nYour answers may not be saved.")
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener)
                    .show();
        }
    };

    /**
     * Finds the controller from the view tree, which is only possible once the view returned by
     * onCreateView is attached to the navigation host.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        navController = Navigation.findNavController(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the framework attaches the returned view
        // itself.
        View v = inflater.inflate(R.layout.survey_fragment, container, false);

        // Built again each time the view is created, with the loading layout and
        // setCancelable(false), so the user can't close the spinner while a submission is running.
        loadingDialog = new AlertDialog.Builder(requireContext(), R.style.CustomDialog)
                .setView(getLayoutInflater().inflate(R.layout.loading_dialog_layout, null))
                .setCancelable(false).create();
        dismissLoading();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // getSerializable returns null when the "info" key is absent, which leaves surveyInfo
            // null and turns off every later write to the form.
            surveyInfo = (SurveyForm) arguments.getSerializable("info");

            if (surveyInfo != null) {
                // Replacing null with an empty string lets the regex below run without a null
                // check. submitAnswers later turns a blank address back into null.
                if (surveyInfo.definedAddress == null) {
                    surveyInfo.definedAddress = "";
                }

                // The pattern removes one trailing run of characters that are not letters or
                // digits. For example, "12 Main St., " loses ".", "," and the final space and
                // becomes "12 Main St". Punctuation inside the string is kept.
                surveyInfo.definedAddress = surveyInfo.definedAddress
                        .replaceAll("[^A-Za-z0-9]+$", "");

                // The GPS address gets the same trailing cleanup but is left null when it is null.
                if (surveyInfo.gpsAddress != null) {
                    surveyInfo.gpsAddress = surveyInfo.gpsAddress
                            .replaceAll("[^A-Za-z0-9]+$", "");
                }
            }
        }

        // Tying the callback to the view lifecycle owner means it is removed automatically with
        // the view, so a recreated view doesn't stack a second confirmation.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressCallback);

        // Add Question
        RadioButton rboxAddPane = v.findViewById(R.id.q2_a_a_rbox);
        // Starts hidden. It only appears through animateSection when the q2_a_a_rbox option is
        // checked.
        View addQuestionPane = v.findViewById(R.id.q2_add_question_pane);
        addQuestionPane.setVisibility(View.GONE);

        addressEditText = v.findViewById(R.id.q2_b_address);
        EditText streetEditText = v.findViewById(R.id.q2_b_street);

        // Needed by animateSection, which clears this view's focus before showing a section.
        scrollView = v.findViewById(R.id.scroll_view);

        // Buttons
        Button submit_button = v.findViewById(R.id.submit_button);

        ViewGroup surveyPane = v.findViewById(R.id.survey_pane);
        // Checking the button slides the address pane in, and unchecking it slides the pane out. A
        // radio button gets unchecked when a sibling in the same group is chosen.
        rboxAddPane.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Show Question
            animateSection(surveyPane, addQuestionPane, isChecked, rboxAddPane);

            // Manually uncheck the other radio buttons before KitKat
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // On older platforms the code walks the group and unchecks every other radio child
                // itself.
                RadioGroup qAGroup = v.findViewById(R.id.q2_a_rgroup);

                if (qAGroup != null && isChecked) {
                    for (int i = 0; i < qAGroup.getChildCount(); i++) {
                        if (qAGroup.getChildAt(i).getId() != buttonView.getId()) {
                            if (((RadioButton) qAGroup.getChildAt(i)).isChecked()) {
                                ((RadioButton) qAGroup.getChildAt(i)).setChecked(false);
                            }
                        }
                    }
                }
            }
        });

        // Stored in a field because checkboxChangeListener and saveAnswers also need it.
        otherSymptomsEditText = v.findViewById(R.id.q4_a_edit_text_other_symptoms);

        // q2 and q3 are not passed to bindRadioGroup. q2's option has the pane listener above, and
        // q3's options get text-aware listeners below.
        RadioGroup qAQ1Group = v.findViewById(R.id.q1_a_rgroup);
        RadioGroup qAQ2Group = v.findViewById(R.id.q2_a_rgroup);
        RadioGroup qAQ3Group = v.findViewById(R.id.q3_a_rgroup);
        RadioGroup qAQ2DGroup = v.findViewById(R.id.q2_d_rgroup);
        RadioGroup qAQ2EGroup = v.findViewById(R.id.q2_e_rgroup);
        RadioGroup qAQ5Group = v.findViewById(R.id.q5_a_rgroup);
        RadioGroup qAQ7Group = v.findViewById(R.id.q7_a_rgroup);
        RadioGroup qAQ8Group = v.findViewById(R.id.q8_a_rgroup);
        RadioGroup qAQ9Group = v.findViewById(R.id.q9_a_rgroup);

        // A null next button means these listeners do nothing when a button is checked, apart from
        // the older-platform sibling unchecking.
        bindRadioGroup(qAQ1Group, null);
        bindRadioGroup(qAQ2DGroup, null);
        bindRadioGroup(qAQ2EGroup, null);
        bindRadioGroup(qAQ5Group, null);
        bindRadioGroup(qAQ7Group, null);
        bindRadioGroup(qAQ8Group, null);
        bindRadioGroup(qAQ9Group, null);

        // The q4 follow-up pane, shown while at least one real q4 symptom is checked.
        LinearLayoutCompat qAQ4AddQPane = v.findViewById(R.id.q4_add_question_pane);
        LinearLayout qAQ2FCheckGroup = v.findViewById(R.id.q2_f_chk_group);
        LinearLayout qAQ4ACheckGroup = v.findViewById(R.id.q4_a_chk_group);
        LinearLayout qAQ6ACheckGroup = v.findViewById(R.id.q6_a_chk_group);

        EditText qAQ3InputEditText = v.findViewById(R.id.q3_a_30_days_symptoms);
        // Disabled until the q3 "Yes" option is chosen. Any other option clears it and disables it
        // again.
        qAQ3InputEditText.setEnabled(false);

        // Gives each radio child of q3 a listener that knows whether it is the "Yes" choice and
        // keeps the q3 text field in step with the selection.
        if (qAQ3Group != null && qAQ3Group.getChildCount() > 0) {
            for (int i = 0; i < qAQ3Group.getChildCount(); i++) {
                if (qAQ3Group.getChildAt(i) != null && qAQ3Group.getChildAt(i) instanceof RadioButton) {
                    boolean isYes = false;
                    final int j = i;

                    // Mark the "Yes" option
                    try {
                        // Upper-cases the button's text and compares it with "YES". "Yes" and
                        // "yes" match, but "Yes, often" does not. Any error leaves the option
                        // marked as not Yes.
                        isYes = ((RadioButton) qAQ3Group.getChildAt(i)).getText().toString()
                                .toUpperCase().equals("YES");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Copied into a final local so the lambda below can capture it.
                    final boolean isYesOption = isYes;

                    // The tag records the Yes mark so the older-platform rebinding below can read
                    // it from the view later. All other options get a null tag.
                    qAQ3Group.getChildAt(i).setTag(isYes ? "YES" : null);
                    ((RadioButton) qAQ3Group.getChildAt(i))
                            .setOnCheckedChangeListener((buttonView, isChecked) -> {
                                // Only a button becoming checked acts here. The matching uncheck
                                // of the previous choice fires the listener with false and is
                                // ignored.
                                if (isChecked) {
                                    if (qAQ3InputEditText != null) {
                                        // The field's tag holds the text saved when a non-Yes
                                        // option was picked. For example, typing "cough", picking
                                        // No (tag "cough", field cleared) and then Yes puts
                                        // "cough" back with the cursor at the end.
                                        if (isYesOption) {
                                            qAQ3InputEditText.setEnabled(true);

                                            try {
                                                if (qAQ3InputEditText.getTag() != null && qAQ3InputEditText.getTag() instanceof String) {
                                                    qAQ3InputEditText.setText((String) qAQ3InputEditText.getTag());
                                                    qAQ3InputEditText.setSelection(qAQ3InputEditText.getText().length());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            qAQ3InputEditText.requestFocus();
                                        } else {
                                            try {
                                                // The text is saved before clearing so that choosing
                                                // Yes again can restore it.
                                                qAQ3InputEditText.setTag(qAQ3InputEditText.getText().toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            qAQ3InputEditText.setText("");
                                            qAQ3InputEditText.setEnabled(false);
                                        }
                                    }
                                }

                                // Manually uncheck the other radio buttons before KitKat
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    // Rebinds every sibling with radioChangeListenerWithText,
                                    // passing its index and the Yes mark read back from its tag,
                                    // so later clicks keep the same text behaviour.
                                    if (qAQ3Group != null && buttonView != null) {
                                        for (int k = 0; k < qAQ3Group.getChildCount(); k++) {
                                            if (k != j &&
                                                    qAQ3Group.getChildAt(k) != null &&
                                                    qAQ3Group.getChildAt(k) instanceof RadioButton) {
                                                ((RadioButton) qAQ3Group.getChildAt(j)).setOnCheckedChangeListener(null);
                                            }
                                        }

                                        for (int k = 0; k < qAQ3Group.getChildCount(); k++) {
                                            if (k != j &&
                                                    qAQ3Group.getChildAt(k) != null &&
                                                    qAQ3Group.getChildAt(k) instanceof RadioButton) {

                                                // Compares view ids so that only buttons other than
                                                // the one just chosen are unchecked.
                                                if (qAQ3Group.getChildAt(k).getId() != qAQ3Group.getChildAt(j).getId()) {
                                                    if (((RadioButton) qAQ3Group.getChildAt(k)).isChecked()) {
                                                        ((RadioButton) qAQ3Group.getChildAt(k)).setChecked(false);
                                                    }
                                                }

                                                // Read the "Yes" mark of the option
                                                boolean tempIsYes = false;
                                                // A missing tag or a failure while reading it counts
                                                // as not Yes.
                                                try {
                                                    if (qAQ3Group.getChildAt(k).getTag() != null) {
                                                        tempIsYes = qAQ3Group.getChildAt(k).getTag().toString()
                                                                .toUpperCase().equals("YES");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                ((RadioButton) qAQ3Group.getChildAt(k)).setOnCheckedChangeListener(radioChangeListenerWithText(qAQ3Group, k, tempIsYes, qAQ3InputEditText));
                                            }
                                        }
                                    }
                                }
                            });
                }
            }
        }

        // The q4 follow-up pane starts hidden and is shown only through the checkbox listeners
        // below.
        qAQ4AddQPane.setVisibility(View.GONE);

        // Gives each checkbox in q4 the same logic that checkboxChangeListener builds. That
        // factory is what puts the listener back after "None of the above" is unchecked by code.
        for (int j = 0; j < qAQ4ACheckGroup.getChildCount(); j++) {
            if (qAQ4ACheckGroup.getChildAt(j) instanceof CheckBox) {
                ((CheckBox) qAQ4ACheckGroup.getChildAt(j)).setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (qAQ4ACheckGroup != null) {
                        boolean foundSelectedItem = false;
                        boolean foundNoneItem = false;

                        // Stops at the first checked box whose trimmed text isn't "None of the
                        // above" and sets foundSelectedItem. A checked "None" seen before that
                        // sets foundNoneItem.
                        for (int k = 0; k < qAQ4ACheckGroup.getChildCount(); k++) {
                            if (qAQ4ACheckGroup.getChildAt(k) instanceof CheckBox && ((CheckBox) qAQ4ACheckGroup.getChildAt(k)).isChecked()) {
                                if (!((CheckBox) qAQ4ACheckGroup.getChildAt(k)).getText().toString().trim().equals("None of the above")) {
                                    foundSelectedItem = true;
                                    break;
                                }
                                foundNoneItem = true;
                            }
                        }

                        // If "None of the above" is the only box checked, the event is treated as
                        // an uncheck, so the follow-up pane slides out.
                        if (!foundSelectedItem && foundNoneItem) {
                            isChecked = false;
                            foundSelectedItem = false;
                        }

                        // Disabled first and then enabled only when a checked box's trimmed text
                        // equals the q4_a_choice_h string. Unchecking that box therefore disables
                        // the field.
                        otherSymptomsEditText.setEnabled(false);

                        for (int k = 0; k < qAQ4ACheckGroup.getChildCount(); k++) {
                            if (qAQ4ACheckGroup.getChildAt(k) instanceof CheckBox && ((CheckBox) qAQ4ACheckGroup.getChildAt(k)).isChecked()) {
                                if (((CheckBox) qAQ4ACheckGroup.getChildAt(k)).getText().toString().trim().equals(getString(R.string.q4_a_choice_h))) {
                                    otherSymptomsEditText.setEnabled(true);
                                    break;
                                }
                            }
                        }

                        // Once a real symptom is checked, "None of the above" is unchecked. Its
                        // listener is removed around setChecked so this handler doesn't run again
                        // for it, then a fresh one from checkboxChangeListener is attached.
                        if (foundSelectedItem) {
                            for (int k = 0; k < qAQ4ACheckGroup.getChildCount(); k++) {
                                if (qAQ4ACheckGroup.getChildAt(k) instanceof CheckBox && ((CheckBox) qAQ4ACheckGroup.getChildAt(k)).isChecked()) {
                                    if (((CheckBox) qAQ4ACheckGroup.getChildAt(k)).getText().toString().trim().equals("None of the above")) {
                                        ((CheckBox) qAQ4ACheckGroup.getChildAt(k)).setOnCheckedChangeListener(null);
                                        ((CheckBox) qAQ4ACheckGroup.getChildAt(k)).setChecked(false);
                                        ((CheckBox) qAQ4ACheckGroup.getChildAt(k)).setOnCheckedChangeListener(checkboxChangeListener(qAQ4ACheckGroup, qAQ4AddQPane, v));
                                        break;
                                    }
                                }
                            }
                        }

                        // Unchecking one symptom while another is still checked keeps the pane
                        // open. For example, with two symptoms checked, unchecking one returns
                        // here, and unchecking the last one reaches animateSection with false.
                        if (!isChecked && foundSelectedItem) return;
                        animateSection(v.findViewById(R.id.survey_pane), qAQ4AddQPane, isChecked, buttonView);
                    }
                });
            }
        }

        // ======================================= Date ===========================================
        DateEditText dateEditTextB = v.findViewById(R.id.dateEditTextB);
        // Attaches the date field's own watcher and centres its text. The second date field below
        // gets the same setup.
        dateEditTextB.addTextChangedListener(dateEditTextB.getTextWatcher());
        dateEditTextB.setGravity(Gravity.CENTER);

        DateEditText dateEditTextC = v.findViewById(R.id.dateEditTextC);
        dateEditTextC.addTextChangedListener(dateEditTextC.getTextWatcher());
        dateEditTextC.setGravity(Gravity.CENTER);

        // Final
        SubmitClickListener submitClickListener = new SubmitClickListener(SurveyFragment.this,
                qAQ1Group,
                qAQ2Group,
                qAQ3Group,
                qAQ2DGroup,
                qAQ2EGroup,
                qAQ5Group,
                qAQ7Group,
                qAQ8Group,
                qAQ9Group,
                qAQ2FCheckGroup,
                qAQ4ACheckGroup,
                qAQ6ACheckGroup,
                dateEditTextB,
                dateEditTextC,
                streetEditText,
                qAQ3InputEditText,
                otherSymptomsEditText);
        // The listener receives every answer group and field built above.
        submit_button.setOnClickListener(submitClickListener);

        // Stored for hideKeyboard before the view is handed back to the framework.
        rootView = v;
        return v;
    }

    // The request in flight is dropped with the screen, so its answer reaches no detached fragment.
    @Override
    public void onDestroy() {
        // Null until onSubscribe runs, so a screen closed before any submission has nothing to
        // dispose.
        if (submission != null) {
            submission.dispose();
        }
        super.onDestroy();
    }

    // ============================================= On Result Listener ===================================================
    public void onResultDismissed(View view) {
        // Closes the result dialog before deciding where to go next.
        dismissDialog();

        // After a failed submission the flag is cleared and the user stays on the survey to try
        // again. Otherwise the screen is left.
        if (AppState.errorShown) {
            AppState.errorShown = false;
        } else {
            navController.navigateUp();
        }
    }

    // ============================================= Answers Saver ===================================================
    public void saveAnswers(RadioGroup qAQ1Group,
                            RadioGroup qAQ2Group,
                            RadioGroup qAQ3Group,
                            RadioGroup qAQ2DGroup,
                            RadioGroup qAQ2EGroup,
                            RadioGroup qAQ5Group,
                            RadioGroup qAQ7Group,
                            RadioGroup qAQ8Group,
                            RadioGroup qAQ9Group,
                            LinearLayout qAQ2FCheckGroup,
                            LinearLayout qAQ4ACheckGroup,
                            LinearLayout qAQ6ACheckGroup,
                            DateEditText qAQ4BEditText,
                            DateEditText qAQ4CEditText,
                            EditText streetEditText,
                            EditText qAQ3EditText,
                            EditText otherSymptomsEditText,
                            View view) {

        // Get All Values
        String qAQ1Val = joinCheckedValues(qAQ1Group, false);
        // Radio groups give the trimmed String tag of their first checked child, or "" when
        // nothing is checked or the tag is blank. parseIntOrDefault later turns "" into -1.
        String qAQ2Val = joinCheckedValues(qAQ2Group, false);
        joinCheckedValues(qAQ3Group, false);
        String qAQ2DVal = joinCheckedValues(qAQ2DGroup, false);
        String qAQ2EVal = joinCheckedValues(qAQ2EGroup, false);
        String qAQ5Val = joinCheckedValues(qAQ5Group, false);
        String qAQ7Val = joinCheckedValues(qAQ7Group, false);
        String qAQ8Val = joinCheckedValues(qAQ8Group, false);
        String qAQ9Val = joinCheckedValues(qAQ9Group, false);
        // Checkbox groups join the tags of all checked boxes in child order. For example, boxes
        // tagged "2" and "5" give "2, 5".
        String qAQ2FText = joinCheckedValues(qAQ2FCheckGroup, true);
        String qAQ4AText = joinCheckedValues(qAQ4ACheckGroup, true);
        String qAQ6AText = joinCheckedValues(qAQ6ACheckGroup, true);
        String qAQ4BText = null;
        String qAQ4CText = null;

        // The date fields are read inside try blocks, so a failure leaves the value null and it is
        // saved as null.
        try {
            qAQ4BText = qAQ4BEditText.getText() != null ? qAQ4BEditText.getText().toString() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            qAQ4CText = qAQ4CEditText.getText() != null ? qAQ4CEditText.getText().toString() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every write needs the form. Without it nothing is saved, but the step dialogs still
        // open.
        if (surveyInfo != null) {
            String qAQ2BText = addressEditText.getText().toString();
            String qAQ2CText = streetEditText.getText().toString();
            String qAQ3Text = qAQ3EditText.getText().toString();
            String qAQ4OtherText = otherSymptomsEditText.getText().toString();

            // The free-text symptoms are kept only when the joined q4 tags contain the character
            // "8" and the text isn't blank. For example, "1, 8" keeps the text and "1, 3" drops it
            // to null.
            if (!qAQ4AText.contains("8") || qAQ4OtherText.trim().equals("")) {
                qAQ4OtherText = null;
            }

            // Save
            surveyInfo.q1aChoice = parseIntOrDefault(qAQ1Val);
            surveyInfo.q2aChoice = parseIntOrDefault(qAQ2Val);
            // Blank text becomes null. Non-blank address, street, q2f, q3, q4a and q6 text is
            // stored untrimmed, while the two dates below are stored trimmed.
            surveyInfo.q2bText = qAQ2BText.trim().equals("") ? null : qAQ2BText;
            surveyInfo.q2cText = qAQ2CText.trim().equals("") ? null : qAQ2CText;
            surveyInfo.q2dChoice = parseIntOrDefault(qAQ2DVal);
            surveyInfo.q2eChoice = parseIntOrDefault(qAQ2EVal);
            surveyInfo.q2fText = qAQ2FText.trim().equals("") ? null : qAQ2FText;
            surveyInfo.q3aText = qAQ3Text.trim().equals("") ? null : qAQ3Text;
            surveyInfo.q4aText = qAQ4AText.trim().equals("") ? null : qAQ4AText;
            surveyInfo.otherSymptoms = qAQ4OtherText;
            surveyInfo.q4bText = qAQ4BText == null || qAQ4BText.trim().equals("") ? null : qAQ4BText.trim();
            surveyInfo.q4cText = qAQ4CText == null || qAQ4CText.trim().equals("") ? null : qAQ4CText.trim();
            surveyInfo.q5aChoice = parseIntOrDefault(qAQ5Val);
            surveyInfo.q6aText = qAQ6AText.trim().equals("") ? null : qAQ6AText;
            surveyInfo.q7aChoice = parseIntOrDefault(qAQ7Val);
            surveyInfo.q8aChoice = parseIntOrDefault(qAQ8Val);
            surveyInfo.q9aChoice = parseIntOrDefault(qAQ9Val);
        }

        // Prompt
        showStep(1);
    }

    // ============================================= Submit Survey ===================================
    @SuppressLint("CheckResult")
    public final void submitSurvey(String payload) {
        // Creates the service from the shared Retrofit instance on every submission.
        final ApiService apiService = NetworkUtils.getRetrofit().create(ApiService.class);

        // Mode, token and the encoded form go into one query map.
        HashMap<String, String> query = new HashMap<>();
        query.put("mode", "submit");
        query.put("token", "YOUR_API_TOKEN");
        query.put("payload", payload);

        // The request runs on the IO scheduler and its callbacks are delivered on the main thread,
        // because they touch dialogs and views.
        apiService.login(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can cancel the request.
                        submission = d;
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        if (response != null) {
                            // The code is stored only when the response code is 1 and the submit
                            // code is zero or more. Any other response leaves the AppState value
                            // as it was.
                            if (response.code == 1) {
                                if (response.submitResponse > -1) {
                                    AppState.submitResponse = response.submitResponse;
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The result is shown after the stream ends, once the submit code from
                        // onNext has been stored.
                        showResultDeferred(SurveyFragment.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request closes the spinner first, so the error dialog isn't
                        // hidden behind it.
                        dismissLoadingOf(SurveyFragment.this);
                        if (!AppState.errorShown) {
                            AppState.errorShown = true;
                        }

                        // The flag is set first, so an error without a message shows the retry
                        // text.
                        showResult(e.getMessage());
                    }
                });
    }

    /**
     * Posts to a Handler on the calling thread's looper, which is the main thread here because
     * callbacks are observed there. The spinner is closed and the result shown after the current
     * callback returns.
     */
    public static void showResultDeferred(SurveyFragment surveyFragment) {
        Runnable runnable = () -> {
            surveyFragment.dismissLoading();
            surveyFragment.showResult(null);
        };

        Handler handler = new Handler();
        handler.post(runnable);
    }

    // ============================================= Bind Listener ===================================
    public final void bindRadioGroup(RadioGroup radioGroup, Button nextButton) {
        // Does nothing for a null or empty group. Each radio child gets a listener that enables
        // nextButton when checked, if one was given.
        if (radioGroup != null && radioGroup.getChildCount() > 0) {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                if (radioGroup.getChildAt(i) != null && radioGroup.getChildAt(i) instanceof RadioButton) {
                    final int j = i;
                    ((RadioButton) radioGroup.getChildAt(i))
                            .setOnCheckedChangeListener((buttonView, isChecked) -> {
                                if (isChecked) {
                                    if (nextButton != null) {
                                        nextButton.setEnabled(true);
                                    }
                                }

                                // Manually uncheck the other radio buttons before KitKat
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    // On older platforms the chosen button's siblings are
                                    // unchecked by hand, and each sibling is rebound with
                                    // radioChangeListener and its own index.
                                    if (radioGroup != null && buttonView != null) {
                                        for (int k = 0; k < radioGroup.getChildCount(); k++) {
                                            if (k != j &&
                                                    radioGroup.getChildAt(k) != null &&
                                                    radioGroup.getChildAt(k) instanceof RadioButton) {
                                                ((RadioButton) radioGroup.getChildAt(j)).setOnCheckedChangeListener(null);
                                            }
                                        }

                                        for (int k = 0; k < radioGroup.getChildCount(); k++) {
                                            if (k != j &&
                                                    radioGroup.getChildAt(k) != null &&
                                                    radioGroup.getChildAt(k) instanceof RadioButton) {

                                                // Compares view ids so the chosen button itself is
                                                // never unchecked.
                                                if (radioGroup.getChildAt(k).getId() != radioGroup.getChildAt(j).getId()) {
                                                    if (((RadioButton) radioGroup.getChildAt(k)).isChecked()) {
                                                        ((RadioButton) radioGroup.getChildAt(k)).setChecked(false);
                                                    }
                                                }

                                                ((RadioButton) radioGroup.getChildAt(k)).setOnCheckedChangeListener(radioChangeListener(radioGroup, nextButton, k));
                                            }
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

    // ============================================= Dialog Show Step =================================
    @SuppressLint("InflateParams")
    public final void showStep(int step) {
        // Only one step dialog is open at a time. The previous one is closed before the next is
        // built.
        dismissDialog();

        // These defaults apply to any step number not listed below: a blank title, the data
        // protection body and a single OK button.
        String title = " ";
        String plabel = "OK";
        String nlabel = "CANCEL";
        int body = R.layout.data_protection_body_layout;
        boolean hasNegativeButton = false;

        // Steps 1 to 4 and 7 ask a Yes/No or Agree/Disagree question. Steps 5 and 6 have only a
        // positive button and collect input instead.
        if (step == 2) {
            title = "Data Protection";
            body = R.layout.data_protection_body_layout;
            plabel = "Yes";
            nlabel = "No";
            hasNegativeButton = true;
        } else if (step == 1) {
            title = "Prompt";
            body = R.layout.prompt_body_layout;
            plabel = "Yes";
            nlabel = "No";
            hasNegativeButton = true;
        } else if (step == 3) {
            title = "Notice";
            body = R.layout.penalties_body_layout;
            plabel = "I Agree";
            nlabel = "I Do Not Agree";
            hasNegativeButton = true;
        } else if (step == 4) {
            title = "Acknowledgement";
            body = R.layout.acknowledge1_body_layout;
            plabel = "I Agree";
            nlabel = "I Do Not Agree";
            hasNegativeButton = true;
        } else if (step == 5) {
            title = "Digital Signature";
            body = R.layout.digi_sign_layout;
        } else if (step == 6) {
            title = "What is your current status?";
            body = R.layout.current_status_layout;
        } else if (step == 7) {
            title = "Acknowledgement";
            body = R.layout.acknowledge2_body_layout;
            plabel = "I Agree";
            nlabel = "I Do Not Agree";
            hasNegativeButton = true;
        }

        @SuppressLint("InflateParams")
        View title_view = getLayoutInflater().inflate(R.layout.alert_dialog_titlebar_layout, null);

        @SuppressLint("InflateParams")
        View body_view = getLayoutInflater().inflate(body, null);
        TextView title_textView = title_view.findViewById(R.id.dialog_title_textview);

        // The buttons are created with null listeners. Real listeners are set on the shown buttons
        // further down, which stops a click from closing the dialog on its own, so each handler
        // calls dismissDialog itself.
        if (hasNegativeButton) {
            activeDialog = new AlertDialog.Builder(requireActivity())
                    .setPositiveButton(plabel, null)
                    .setNegativeButton(nlabel, null)
                    .create();
        } else {
            activeDialog = new AlertDialog.Builder(requireActivity())
                    .setPositiveButton(plabel, null)
                    .create();
        }

        title_textView.setText(title);

        activeDialog.setCustomTitle(title_view);
        activeDialog.setView(body_view);
        // Without cancelling, the buttons are the only way forward.
        activeDialog.setCancelable(false);
        // Must run before getButton, which has no button to return until the dialog is shown.
        activeDialog.show();

        Button okButton = activeDialog.getButton(Dialog.BUTTON_POSITIVE);

        // Step 5 pre-fills name and birth date from the form and enables OK only when both are
        // valid.
        if (step == 5) {
            boolean isOkay = false;

            DateEditText qDigiSignDobEditText = body_view.findViewById(R.id.dob_edit_text);
            EditText qDigiSignFullNameEditText = body_view.findViewById(R.id.full_name_edit_text);

            if (surveyInfo != null) {
                String q6FullName = null;
                String q6DateOfBirth = null;
                boolean hasFullName = false;

                // Both names must be non-null and non-blank before a full name is offered.
                // Otherwise the name field stays empty and OK stays disabled.
                if (surveyInfo.firstName != null &&
                        surveyInfo.lastName != null) {
                    if (!surveyInfo.firstName.trim().isEmpty() &&
                            !surveyInfo.lastName.trim().isEmpty()) {
                        hasFullName = true;

                        q6FullName = surveyInfo.firstName + " " + surveyInfo.lastName;
                        if (q6FullName != null && !q6FullName.trim().equals("")) {
                            StringBuilder q6FullNameSb = new StringBuilder();
                            boolean canCapitalize = true;

                            // Title-cases each word: the first character after a space is
                            // upper-cased and the rest lower-cased. For example, "mARY ann SMITH"
                            // becomes "Mary Ann Smith". Repeated spaces are kept.
                            for (char c : q6FullName.toCharArray()) {
                                if (Character.isSpaceChar(c)) {
                                    canCapitalize = true;
                                } else if (canCapitalize) {
                                    c = Character.toTitleCase(c);
                                    canCapitalize = false;
                                } else {
                                    c = Character.toLowerCase(c);
                                }
                                q6FullNameSb.append(c);
                            }

                            q6FullName = q6FullNameSb.toString();
                        }

                        qDigiSignFullNameEditText.setText(q6FullName);
                    }
                }

                // Keeps the part before the first whitespace and turns dashes into slashes. For
                // example, "1990-04-15 00:00:00" becomes "1990/04/15", which then parses with the
                // yyyy/MM/dd pattern.
                if (surveyInfo.dateOfBirth != null) {
                    String dobstr = surveyInfo.dateOfBirth.trim()
                            .split("\\s+")[0]
                            .replace("-", "/");

                    boolean validDate = false;
                    int age = 0;

                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                        Date today = Calendar.getInstance().getTime();

                        // If parsing fails, the age stays 0, which the range check below rejects.
                        age = getAgeInYears(simpleDateFormat.parse(dobstr), today);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only ages 16 to 79 inclusive count as valid. An age of 15 or 80 leaves the
                    // birth-date field empty.
                    if (age <= 15 || age >= 80) {
                        validDate = false;
                    } else {
                        validDate = true;
                        q6DateOfBirth = dobstr;
                    }

                    // OK starts enabled only when both the name and the birth date passed their
                    // checks. A null birth date leaves it disabled.
                    isOkay = hasFullName && validDate;

                    if (validDate) {
                        qDigiSignDobEditText.setText(q6DateOfBirth);
                    }
                }
            }

            okButton.setEnabled(isOkay);

            // The date field gets its own watcher and centred text, like the survey's date fields.
            qDigiSignDobEditText.addTextChangedListener(qDigiSignDobEditText.getTextWatcher());
            qDigiSignDobEditText.setGravity(Gravity.CENTER);

            // Asks the keyboard for capital letters. The pre-filled title-cased text is left as it
            // was.
            qDigiSignFullNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

            // Each field gets a DateTextWatcher that is given the other field, the OK button and a
            // flag for which field it watches. The date field is also passed as the last argument
            // only for the date watcher.
            qDigiSignDobEditText.addTextChangedListener(new DateTextWatcher(SurveyFragment.this,
                    qDigiSignFullNameEditText,
                    true,
                    okButton,
                    qDigiSignDobEditText));

            qDigiSignFullNameEditText.addTextChangedListener(new DateTextWatcher(SurveyFragment.this,
                    qDigiSignDobEditText,
                    false,
                    okButton,
                    null));

            // Next
            okButton.setOnClickListener(view -> {
                // Blank name or date is stored as null, anything else trimmed. Then the chain
                // moves on to step 6.
                String q6FullName = qDigiSignFullNameEditText.getText().toString();
                String q6DateOfBirth = "";

                try {
                    q6DateOfBirth = qDigiSignDobEditText.getText() != null ? qDigiSignDobEditText.getText().toString() : "";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (surveyInfo != null) {
                    surveyInfo.userFullName = q6FullName.trim().equals("") ? null : q6FullName.trim();
                    surveyInfo.userDob = q6DateOfBirth.trim().equals("") ? null : q6DateOfBirth.trim();
                }

                dismissDialog();

                showStep(step + 1);
            });
        } else if (step == 6) {
            // Starts disabled. The listeners from bindRadioGroup enable it once a status is
            // chosen.
            okButton.setEnabled(false);

            RadioGroup rgroup = body_view.findViewById(R.id.rgroup_current_Status);
            bindRadioGroup(rgroup, okButton);

            // Next
            okButton.setOnClickListener(view -> {
                // The status is the chosen button's numeric tag, or -1 when the tag is missing or
                // not a number.
                String q7val = joinCheckedValues(rgroup, false);
                if (surveyInfo != null) {
                    surveyInfo.workStatus = parseIntOrDefault(q7val);
                }

                dismissDialog();

                showStep(step + 1);
            });
        } else {
            // For steps 1 to 4 and 7, the positive button records a 1 through setStepFlag. Step 7
            // sends the survey and earlier steps open the next one.
            okButton.setOnClickListener(view -> {
                setStepFlag(step, true);

                dismissDialog();

                if (step >= 7) {
                    submitAnswers();
                }

                if (step < 7) {
                    showStep(step + 1);
                }
            });

            if (hasNegativeButton) {
                // The negative button records a 0 instead. "No" at step 1 ends the chain without
                // sending, steps 2 to 4 still move on, and step 7 still sends the survey with the
                // declined acknowledgement.
                activeDialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(view -> {
                    setStepFlag(step, false);

                    dismissDialog();

                    if (step >= 7) {
                        submitAnswers();
                    }

                    if (step == 1) {
                        return;
                    }

                    if (step < 7) {
                        showStep(step + 1);
                    }
                });
            }
        }
    }

    // ============================================= Dialog Show Result ===============================
    @SuppressLint("InflateParams")
    public final void showResult(String message) {
        // The result replaces whatever step dialog is open.
        dismissDialog();

        // A null message is built from the stored submit code: 200, 201 and 202 each map to a
        // fixed text, and any other positive code gives a blank. A code of 0 or below gives the
        // retry text only when the error flag is set.
        if (message == null) {
            int submitResponse = AppState.submitResponse;
            if (submitResponse > 0) {
                switch (submitResponse) {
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
                        message = " ";
                        break;
                }
            } else {
                message = AppState.errorShown ?
                        "Somethings wrong.\nPlease try again." :
                        " ";
            }
        }

        // A blank message shows no dialog, so the user stays on the survey screen with nothing
        // open.
        if (message.trim().isEmpty()) {
            return;
        }

        @SuppressLint("InflateParams")
        View title_view = getLayoutInflater().inflate(R.layout.alert_dialog_titlebar_layout, null);

        @SuppressLint("InflateParams")
        View body_view = getLayoutInflater().inflate(R.layout.response_dialog_layout, null);
        TextView title_textView = title_view.findViewById(R.id.dialog_title_textview);
        TextView response_textView = body_view.findViewById(R.id.response_tv);
        response_textView.setText(message);

        // A single OK button whose click goes to onResultDismissed once the dialog is shown.
        activeDialog = new AlertDialog.Builder(requireActivity())
                .setPositiveButton("OK", null)
                .create();

        title_textView.setText("Survey Result");

        activeDialog.setCustomTitle(title_view);
        activeDialog.setView(body_view);

        activeDialog.setCancelable(false);
        activeDialog.show();

        Button okButton = activeDialog.getButton(Dialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(this::onResultDismissed);
    }

    // ============================================= Utils ===========================================
    public final void dismissLoading() {
        // Checks for null and for the dialog showing, so it can be called whether or not the
        // spinner is open.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public final void dismissDialog() {
        // The same guard for the step or result dialog, which is why the step handlers can call it
        // several times in a row.
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
    }

    /**
     * A static entry point that the request callbacks use.
     */
    public static void dismissLoadingOf(SurveyFragment surveyFragment) {
        surveyFragment.dismissLoading();
    }

    /**
     * Looks only at direct children of the group. In checkbox mode every checked box with a
     * non-blank String tag counts. In radio mode the search stops at the first checked
     * RadioButton, whether or not its tag is usable.
     */
    public final String joinCheckedValues(ViewGroup viewGroup, boolean includeCheckboxOnly) {
        List<String> values = new ArrayList<>();

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            Object tag = viewGroup.getChildAt(i).getTag();

            if (includeCheckboxOnly && viewGroup.getChildAt(i) instanceof CheckBox) {
                if (((CheckBox) viewGroup.getChildAt(i)).isChecked()) {
                    if (tag instanceof String) {
                        String tagString = (String) tag;
                        if (!tagString.trim().equals("")) {
                            values.add(tagString.trim());
                        }
                    }
                }
            } else if (!includeCheckboxOnly && viewGroup.getChildAt(i) instanceof RadioButton) {
                if (((RadioButton) viewGroup.getChildAt(i)).isChecked()) {
                    if (tag instanceof String) {
                        String tagString = (String) tag;
                        if (!tagString.trim().equals("")) {
                            values.add(tagString.trim());
                            break;
                        }
                    }

                    // A checked radio button without a usable tag still ends the search, so the
                    // result is "".
                    break;
                }
            }
        }

        // No usable tag gives "", which callers store as null or -1.
        if (values.size() < 1) {
            return "";
        }

        return TextUtils.join(", ", values);
    }

    /**
     * Uses the root view's window token. A failure is only printed, and the keyboard may stay
     * open.
     */
    public final void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same handler that each q4 checkbox gets in onCreateView. It creates a fresh copy
     * of itself when it puts back the listener it removed from "None of the above".
     */
    public final CompoundButton.OnCheckedChangeListener checkboxChangeListener(LinearLayout qAQ4ACheckGroup, LinearLayoutCompat qAQ4AddQPane, View view) {
        return (buttonView, isChecked) -> {
            if (qAQ4ACheckGroup != null) {
                boolean foundSelectedItem = false;
                boolean foundNoneItem = false;

                for (int k = 0; k < qAQ4ACheckGroup.getChildCount(); k++) {
                    if (qAQ4ACheckGroup.getChildAt(k) instanceof CheckBox && ((CheckBox) qAQ4ACheckGroup.getChildAt(k)).isChecked()) {
                        if (!((CheckBox) qAQ4ACheckGroup.getChildAt(k)).getText().toString().trim().equals("None of the above")) {
                            foundSelectedItem = true;
                            break;
                        }
                        foundNoneItem = true;
                    }
                }

                if (!foundSelectedItem && foundNoneItem) {
                    isChecked = false;
                    foundSelectedItem = false;
                }

                otherSymptomsEditText.setEnabled(false);
                for (int k = 0; k < qAQ4ACheckGroup.getChildCount(); k++) {
                    if (qAQ4ACheckGroup.getChildAt(k) instanceof CheckBox && ((CheckBox) qAQ4ACheckGroup.getChildAt(k)).isChecked()) {
                        if (((CheckBox) qAQ4ACheckGroup.getChildAt(k)).getText().toString().trim().equals(getString(R.string.q4_a_choice_h))) {
                            otherSymptomsEditText.setEnabled(true);
                            break;
                        }
                    }
                }

                if (foundSelectedItem) {
                    for (int k = 0; k < qAQ4ACheckGroup.getChildCount(); k++) {
                        if (qAQ4ACheckGroup.getChildAt(k) instanceof CheckBox && ((CheckBox) qAQ4ACheckGroup.getChildAt(k)).isChecked()) {
                            if (((CheckBox) qAQ4ACheckGroup.getChildAt(k)).getText().toString().trim().equals("None of the above")) {
                                ((CheckBox) qAQ4ACheckGroup.getChildAt(k)).setOnCheckedChangeListener(null);
                                ((CheckBox) qAQ4ACheckGroup.getChildAt(k)).setChecked(false);
                                ((CheckBox) qAQ4ACheckGroup.getChildAt(k)).setOnCheckedChangeListener(checkboxChangeListener(qAQ4ACheckGroup, qAQ4AddQPane, view));
                                break;
                            }
                        }
                    }
                }

                // Unchecking one symptom while others remain keeps the pane. Otherwise the pane
                // slides in or out to match isChecked.
                if (!isChecked && foundSelectedItem) return;
                animateSection(view.findViewById(R.id.survey_pane), qAQ4AddQPane, isChecked, buttonView);
            }
        };
    }

    /**
     * The listener bindRadioGroup attaches, built so the older-platform path can rebind each
     * sibling with its own index j.
     */
    public final CompoundButton.OnCheckedChangeListener radioChangeListener(RadioGroup qAQGroup,
                                                                            Button okButton,
                                                                            final int j) {
        return (buttonView, isChecked) -> {
            if (isChecked) {
                if (okButton != null) {
                    okButton.setEnabled(true);
                }
            }

            // Manually uncheck the other radio buttons before KitKat
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (qAQGroup != null && buttonView != null) {
                    for (int k = 0; k < qAQGroup.getChildCount(); k++) {
                        if (k != j &&
                                qAQGroup.getChildAt(k) != null &&
                                qAQGroup.getChildAt(k) instanceof RadioButton) {
                            ((RadioButton) qAQGroup.getChildAt(j)).setOnCheckedChangeListener(null);
                        }
                    }

                    for (int k = 0; k < qAQGroup.getChildCount(); k++) {
                        if (k != j &&
                                qAQGroup.getChildAt(k) != null &&
                                qAQGroup.getChildAt(k) instanceof RadioButton) {

                            if (qAQGroup.getChildAt(k).getId() != qAQGroup.getChildAt(j).getId()) {
                                if (((RadioButton) qAQGroup.getChildAt(k)).isChecked()) {
                                    ((RadioButton) qAQGroup.getChildAt(k)).setChecked(false);
                                }
                            }

                            ((RadioButton) qAQGroup.getChildAt(k)).setOnCheckedChangeListener(radioChangeListener(qAQGroup, okButton, k));
                        }
                    }
                }
            }
        };
    }

    /**
     * Builds the same q3 handler as the inline one in onCreateView, using the given Yes mark and
     * text field, so siblings can be rebound with their own values.
     */
    public final CompoundButton.OnCheckedChangeListener radioChangeListenerWithText(RadioGroup qAQGroup,
                                                                                    final int j,
                                                                                    boolean isYes,
                                                                                    EditText qAQEditText) {
        return (buttonView, isChecked) -> {
            if (isChecked) {
                if (qAQEditText != null) {
                    // The Yes option restores the text saved in the field's tag. Any other option
                    // saves the text there, then clears and disables the field.
                    if (isYes) {
                        qAQEditText.setEnabled(true);

                        try {
                            if (qAQEditText.getTag() != null && qAQEditText.getTag() instanceof String) {
                                qAQEditText.setText((String) qAQEditText.getTag());
                                qAQEditText.setSelection(qAQEditText.getText().length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        qAQEditText.requestFocus();
                    } else {
                        try {
                            qAQEditText.setTag(qAQEditText.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        qAQEditText.setText("");
                        qAQEditText.setEnabled(false);
                    }
                }
            }

            // Manually uncheck the other radio buttons before KitKat
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (qAQGroup != null && buttonView != null) {
                    for (int k = 0; k < qAQGroup.getChildCount(); k++) {
                        if (k != j &&
                                qAQGroup.getChildAt(k) != null &&
                                qAQGroup.getChildAt(k) instanceof RadioButton) {
                            ((RadioButton) qAQGroup.getChildAt(j)).setOnCheckedChangeListener(null);
                        }
                    }

                    for (int k = 0; k < qAQGroup.getChildCount(); k++) {
                        if (k != j &&
                                qAQGroup.getChildAt(k) != null &&
                                qAQGroup.getChildAt(k) instanceof RadioButton) {

                            if (qAQGroup.getChildAt(k).getId() != qAQGroup.getChildAt(j).getId()) {
                                if (((RadioButton) qAQGroup.getChildAt(k)).isChecked()) {
                                    ((RadioButton) qAQGroup.getChildAt(k)).setChecked(false);
                                }
                            }

                            // Reads each sibling's Yes mark from its tag. A null tag means not
                            // Yes.
                            boolean tempIsYes = false;

                            try {
                                if (qAQGroup.getChildAt(k).getTag() != null) {
                                    tempIsYes = qAQGroup.getChildAt(k).getTag().toString()
                                            .toUpperCase().equals("YES");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ((RadioButton) qAQGroup.getChildAt(k)).setOnCheckedChangeListener(radioChangeListenerWithText(qAQGroup, k, tempIsYes, qAQEditText));
                        }
                    }
                }
            }
        };
    }

    /**
     * Only steps 2, 3, 4 and 7 record a flag, as 1 for yes and 0 for no. Steps 1, 5 and 6 leave
     * the form unchanged.
     */
    public final void setStepFlag(int currStep, boolean isYes) {
        if (currStep < 2) {
            return;
        }

        if (currStep == 2) {
            if (surveyInfo != null) {
                surveyInfo.dataPrivacy = isYes ? 1 : 0;
            }
        } else if (currStep == 3) {
            if (surveyInfo != null) {
                surveyInfo.penalties = isYes ? 1 : 0;
            }
        } else if (currStep == 4) {
            if (surveyInfo != null) {
                surveyInfo.falseInformation = isYes ? 1 : 0;
            }
        } else if (currStep == 7) {
            if (surveyInfo != null) {
                surveyInfo.termsAcknowledgement = isYes ? 1 : 0;
            }
        }
    }

    /**
     * Posts the work to the current thread's Handler, so it runs after the step-7 click handler
     * has finished and its dialog is closed.
     */
    public final void submitAnswers() {
        Runnable runnable = () -> {
            String payload = null;
            if (surveyInfo != null) {
                // The spinner appears only when there is a form. Without one, nothing happens at
                // all.
                loadingDialog.show();

                // The device id and notification id are filled from AppState only when the form
                // doesn't already have them.
                if (surveyInfo.androidId == null && AppState.getAndroidId() != null) {
                    surveyInfo.androidId = AppState.getAndroidId();
                }

                // The defined address is sent as null when hasDefinedAddress is 0 or the text is
                // blank, even if address text was passed in.
                if (surveyInfo.definedAddress == null ||
                        surveyInfo.hasDefinedAddress == 0 ||
                        surveyInfo.definedAddress.trim().equals("")) {
                    surveyInfo.definedAddress = null;
                }

                if (surveyInfo.gpsAddress == null || surveyInfo.gpsAddress.trim().equals("")) {
                    surveyInfo.gpsAddress = null;
                }

                if (surveyInfo.notifId == null && AppState.getUserName() != null && !AppState.getUserName().trim().equals("")) {
                    surveyInfo.notifId = AppState.getUserName();
                }

                try {
                    // serializeNulls writes every unanswered field as an explicit JSON null
                    // instead of leaving it out.
                    payload = new GsonBuilder().serializeNulls().create().toJson(surveyInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (payload != null) {
                    try {
                        // Uses the platform default charset and Base64.DEFAULT, which inserts line
                        // breaks in long output. If encoding throws, the plain JSON is sent
                        // instead.
                        payload = Base64.encodeToString(payload.getBytes(), Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    hideKeyboard();
                    // The error flag is reset before sending so that only a failure of this
                    // request sets it.
                    AppState.setUnusedFlag(true);
                    AppState.setErrorShown(false);
                    submitSurvey(payload);
                } else {
                    // If serialization failed, the spinner is closed and nothing is sent or shown.
                    dismissLoading();
                }
            }
        };

        Handler handler = new Handler();
        handler.post(runnable);
    }

    public final void animateSection(ViewGroup rootLayout, View itemView, boolean isChecked, CompoundButton buttonView) {
        // Returns early when the section is already in the state asked for, so a repeated event
        // starts no second animation.
        if (isChecked && itemView.getVisibility() == View.VISIBLE) {
            return;
        } else if (!isChecked && itemView.getVisibility() == View.GONE) {
            return;
        }

        // For the address option the keyboard is hidden first, and the address field is focused
        // when the slide-in ends.
        if (buttonView.getId() == R.id.q2_a_a_rbox) {
            hideKeyboard();
        }

        // A 600 ms slide from the end edge, aimed only at the section being shown or hidden.
        Transition transition = new Slide(Gravity.END);
        transition.setDuration(600L);

        transition.addTarget(itemView);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // For an uncheck the section is set to GONE in this end callback rather than right
                // away.
                if (!isChecked) {
                    itemView.setVisibility(View.GONE);
                } else if (buttonView.getId() == R.id.q2_a_a_rbox) {
                    addressEditText.requestFocus();
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        // Must come before the visibility change so the transition captures both the start and end
        // states.
        TransitionManager.beginDelayedTransition(rootLayout, transition);

        if (isChecked) {
            // The scroll view's focus is cleared, then the section is made visible inside the
            // transition started above.
            scrollView.clearFocus();
            itemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A static entry point that forwards to the instance method.
     */
    public static int getAgeInYearsOf(SurveyFragment surveyFragment, Date startDate, Date endDate) {
        return surveyFragment.getAgeInYears(startDate, endDate);
    }

    /**
     * Turns both dates into yyyyMMdd integers and divides their difference by 10000, which counts
     * only full years. For example, 20240414 − 19900415 = 339999 gives 33, while 20240415 gives
     * 340000 and so 34.
     */
    public final int getAgeInYears(Date startDate, Date endDate) {
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        String startString = formatter.format(startDate);
        String endString = formatter.format(endDate);

        int start = Integer.parseInt(startString);
        int end = Integer.parseInt(endString);
        return (end - start) / 10000;
    }

    /**
     * Returns the parsed integer, or -1 for null, an empty string or any non-numeric text. For
     * example, "3" gives 3 and "" gives -1.
     */
    public final int parseIntOrDefault(Object val) {
        if (val != null) {
            try {
                return Integer.parseInt(String.valueOf(val));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }
}
