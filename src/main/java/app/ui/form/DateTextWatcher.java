/*
 * Enables or disables a submit button on each change to a date field: first by how much has been
 * typed, then, once ten characters are present, by parsing them as dd/MM/yyyy and asking
 * SurveyFragment for the age between that date and now. In strict mode the changed text itself is
 * checked; otherwise only the watched view's text counts. Rejected dates are erased from the input
 * view or, in strict mode, from fallbackView.
 */
package app.ui.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dalvorix.phil.heart.app.mobile.fragments.SurveyFragment;
import com.cynera.dateedittext.DateEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTextWatcher implements TextWatcher {
    /**
     * When true, the changed sequence s is the date and the button follows its length; when false,
     * s is ignored and the input view's text is used.
     */
    public final boolean strictDate;
    public final View inputView;
    /**
     * Used only in strict mode, where it must be a DateEditText because it is cast before
     * clearing.
     */
    public final View fallbackView;
    public final View submitButton;
    public final SurveyFragment fragment;

    public DateTextWatcher(SurveyFragment fragment,
                           View inputView,
                           boolean strictDate,
                           View submitButton,
                           View fallbackView) {
        this.fragment = fragment;
        this.inputView = inputView;
        this.strictDate = strictDate;
        this.submitButton = submitButton;
        this.fallbackView = fallbackView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String inputText;
        // A null DateEditText text reads as empty; any other view type leaves inputText null,
        // which skips the button checks below.
        if (this.inputView instanceof DateEditText) {
            inputText = ((DateEditText) this.inputView).getText() == null ? "" : ((DateEditText) this.inputView).getText().toString();
        }
        else if (this.inputView instanceof EditText) {
            inputText = ((EditText) this.inputView).getText().toString();
        } else {
            inputText = null;
        }

        String dateValue = s.toString();
        if (!strictDate) {
            dateValue = "";
        }
        if (inputText != null) {
            // In non-strict mode the date is taken only when the view holds exactly ten
            // characters, the length of dd/MM/yyyy.
            if (!strictDate && inputText.length() == 10) {
                dateValue = inputText;
            }
            if (!inputText.equals("") && s.length() >= 1) {
                // Strict mode disables the button below ten characters of s and enables it at ten
                // or more; non-strict mode needs the view text to reach ten.
                if (strictDate && s.length() < 10) {
                    if (this.submitButton.isEnabled()) {
                        this.submitButton.setEnabled(false);
                    }
                } else if (strictDate || inputText.length() >= 10) {
                    if (!this.submitButton.isEnabled()) {
                        this.submitButton.setEnabled(true);
                    }
                } else if (this.submitButton.isEnabled()) {
                    this.submitButton.setEnabled(false);
                }
            } else if (this.submitButton.isEnabled()) {
                this.submitButton.setEnabled(false);
            }
        }
        int age = 0;
        if (dateValue.length() == 10) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                // Non-lenient parsing rejects impossible values such as month 13 instead of
                // rolling them over.
                simpleDateFormat.setLenient(false);
                Date time = Calendar.getInstance().getTime();
                Date parse = simpleDateFormat.parse(dateValue);
                age = SurveyFragment.getAgeInYearsOf(fragment, parse, time);
            } catch (ParseException e) {
                e.printStackTrace();
                age = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only ages from 16 to 80 are accepted; otherwise the date is cleared
            if (age < 16 || age > 80) {
                // Clears fallbackView when strict and set; otherwise clears the input view only if
                // it is a DateEditText, leaving a plain EditText as typed.
                if (strictDate && this.fallbackView != null || (this.inputView instanceof DateEditText)) {
                    ((DateEditText) (strictDate && this.fallbackView != null ? this.fallbackView : this.inputView)).setText("");
                }
                if (this.submitButton.isEnabled()) {
                    this.submitButton.setEnabled(false);
                }
            } else if (!this.submitButton.isEnabled()) {
                this.submitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
