/*
 * A Material text field that takes dates typed as digits, in a day-month-year or month-year layout
 * with a chosen separator. init reads XML attributes for the layout, separator, hint, date bounds,
 * auto-correction and helper-text options. The minDate and maxDate setters keep the bounds in
 * order. The view sets a DateClickListener on itself and builds a DateTextWatcher around itself.
 * The companion functions and validateInput work on the current text cut to the expected length,
 * and either rewrite out-of-range parts when autoCorrect is on or report them through showError,
 * which targets an enclosing TextInputLayout when there is one.
 */
package com.cynera.dateedittext

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.text.StringHelper
import app.util.DateHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Number-only date input that keeps its layout, separator, bounds and correction options as
 * mutable state read by the companion functions and validateInput.
 */
class DateEditText : TextInputEditText {
    /**
     * Date format pattern used to validate the input. This pattern needed when parsing
     * the inline input string to a Date.
     *
     */
    enum class DateFormatPattern(val pattern: String) {
        /**
         * Digit-only layouts that dateFormatFromDivider slices at fixed offsets, so "ddMMyyyy"
         * with Minus becomes "dd-MM-yyyy" and "MMyy" with Slash becomes "MM/yy".
         */
        DDMMyyyy("ddMMyyyy"), MMyy("MMyy")
    }

    /**
     * Separators placed between the date sections, in the hint, in the helper text and in the
     * SimpleDateFormat pattern used for parsing.
     */
    enum class DividerChar(val separator: String) {
        Minus("-"), Slash("/")
    }

    /**
     * Date pattern formatter. Provide the pattern of the date (mm/yy or dd/mm/yyyy).
     * If pattern was not set, the default will be dd/mm/yyyy
     */
    var pattern = DateFormatPattern.DDMMyyyy

    /**
     * Divider character between days, months and years
     */
    var divider = DividerChar.Minus
    /**
     * Width of one two-digit section; dateFormatFromDivider also uses it for the month section.
     */
    private val dayLength = 2 // dd
    /**
     * Counts the separator: two month digits, one divider and two year digits.
     */
    private val monthYearLength = 5 // mm/yy

    // dd/mm/yyyy
    private val dateLength: Int
        /**
         * 10 is two day digits, one divider, two month digits, one divider and four year digits.
         */
        private get() = if (pattern === DateFormatPattern.DDMMyyyy) 10 else monthYearLength

    // dd-mm-yyyy or mm-yy
    private val dateFormatFromDivider: String
        /**
         * Builds the pattern by inserting the divider into the enum's digit layout: DDMMyyyy with
         * Slash gives "dd/MM/yyyy", and MMyy with Minus gives "MM-yy".
         */
        private get() {
            val sb = StringBuilder()
            when (pattern) {
                DateFormatPattern.DDMMyyyy -> {
                    sb.append(pattern.pattern.substring(0, dayLength)).append(divider.separator)
                    sb.append(pattern.pattern.substring(dayLength, dayLength * 2))
                        .append(divider.separator)
                    sb.append(pattern.pattern.substring(dayLength * 2, dayLength * 2 + 4))
                }
                DateFormatPattern.MMyy ->                     // mmyy
                    sb.append(pattern.pattern.substring(0, 2)).append(divider.separator)
                        .append(pattern.pattern.substring(2, 4))
            }
            return sb.toString()
        }

    // text beyond the date length is ignored
    private val editText: String
        /**
         * Cuts the text to the current dateLength, so "12-05-20241" reads as "12-05-2024" in the
         * day-month-year layout; shorter text is returned whole.
         */
        private get() =
            if ((text?.length ?: 0) >= dateLength) {
                text.toString().substring(0, dateLength)
            } else {
                text.toString()
            }

    /**
     * The setter checks the new value against the current maxDate before storing it, so an
     * out-of-order value throws and the old value stays.
     */
    var minDate: Date? = null
        set(value) {
            validateRange(value, maxDate)
            field = value
        }

    /**
     * The setter mirrors minDate's: it checks against the current minDate first, and a null on
     * either side skips the check.
     */
    var maxDate: Date? = null
        set(value) {
            validateRange(minDate, value)
            field = value
        }
    /**
     * Built during construction with this view, so the watcher can read the view's pattern,
     * divider and flags.
     */
    val textWatcher = DateTextWatcher(this)
    /**
     * Stays false for views built without attributes; init sets it to true when attributes are
     * present and the attribute is absent.
     */
    var autoCorrect = false;
    var helperTextEnabled = false;
    var helperTextHighlightedColor = Color.BLUE;
    /**
     * Keeps the value passed with the most recent showError call.
     */
    var lastErrorValue: String? = null

    companion object {

        /**
         * @param s    The date string
         * @param end  index of the end of date section
         */
        fun adjustForDeletion(
            text: DateEditText,
            s: String,
            end: Int,
            st: Int,
            count: Int,
        ): String {
            var s = s
            // Acts only when the text ends exactly at a section boundary. With end=2, s="12" and
            // the Minus divider, st=2 drops the last digit to give "1", while st=1 with count=1
            // appends the divider to give "12-".
            if (s.length == end) {
                if (count > end || st >= end) {
                    s = s.dropLast(1)
                } else {
                    val builder: StringBuilder = StringHelper.newBuilder(s)
                        .append(text.divider.separator)
                    s = builder.toString()
                }
            }
            return s
        }

        /**
         * Update the helper text to show how the date format
         *
         * @param text  the editText input
         * @param value to determine how many char to highlight
         */
        fun updateHelperText(text: DateEditText, value: String) {
            // The edit text's direct parent is checked first, and then that parent's parent for a
            // TextInputLayout; any other nesting leaves the helper text unchanged.
            val layout = text.parent
            if (layout.parent is TextInputLayout && text.helperTextEnabled) {
                val textInputLayout = layout.parent as TextInputLayout
                // An empty value clears the helper text, so the format hint goes away when the
                // field is emptied.
                if (value.isEmpty()) {
                    textInputLayout.helperText = null
                } else {
                    textInputLayout.isHelperTextEnabled = true
                    val helperText: String = text.dateFormatFromDivider
                    val spannable: Spannable = SpannableString(helperText)
                    // Colours the first value.length characters of the format: a value of "12-0"
                    // against "dd-MM-yyyy" highlights "dd-M".
                    spannable.setSpan(
                        ForegroundColorSpan(text.helperTextHighlightedColor), 0, value.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    textInputLayout.helperText = spannable
                }
            }
        }

        /**
         * Returns the text cut to the current dateLength, the same value the private editText
         * getter gives.
         */
        fun readText(text: DateEditText): String {
            return text.editText
        }
    }

    /**
     * This method checks the date if valid and can be parse then returns the correct value.
     * If month exceeds 12 then it will be 12, or day exceeded 31 then its 31
     * and so on.
     *
     * @param text       the edit text input
     * @param dateString the inline input string text to check
     */
    fun validateInput(text: DateEditText, dateString: String): String {
        var dateString = dateString
        // Keeps the input as it was passed in; the min/max checks below parse this copy and not
        // the corrected dateString.
        val _dateString = dateString
        if (text.pattern === DateFormatPattern.MMyy) {
            // month
            if (dateString.length >= 2) {
                // The first two characters have to be digits; otherwise toInt throws
                // NumberFormatException.
                val month = dateString.substring(0, 2).toInt()
                if (month > 12 || month == 0) {
                    if (text.autoCorrect) {
                        // Auto-correction replaces the whole string, so "15-2" becomes "12".
                        dateString = "12"
                    } else {
                        dateString = _dateString
                        text.showError(
                            text.context.getString(R.string.invalid_month), month.toString()
                        )
                    }
                }
            }

            // check if date does not exceed maxDate or minDate
            if (dateString.length == monthYearLength) {
                val maxDate = text.maxDate
                val format = text.dateFormatFromDivider
                if (maxDate != null) {
                    val date = DateHelper.parseDate(_dateString, format)
                    if (date != null && date > maxDate) {
                        if (text.autoCorrect) {
                            // Auto-correction replaces the input with the bound, formatted with
                            // the current pattern.
                            dateString = DateHelper.formatDate(maxDate, format)
                        } else {
                            text.showError(
                                text.context.getString(R.string.invalid_date_max), dateString
                            )
                        }
                    }
                }
                val minDate = text.minDate
                if (minDate != null) {
                    val date = DateHelper.parseDate(_dateString, format)
                    if (date != null && date < minDate) {
                        if (text.autoCorrect) {
                            dateString = DateHelper.formatDate(minDate, format)
                        } else {
                            text.showError(
                                text.context.getString(R.string.invalid_date_min), dateString
                            )
                        }
                    }
                }
            }
            return dateString
        } else if (text.pattern === DateFormatPattern.DDMMyyyy) {
            // day
            if (dateString.length >= 2) {
                // Day is the first section; with autoCorrect on, "35-0" becomes just "31".
                val day = dateString.substring(0, 2).toInt()
                if (day > 31 || day == 0) {
                    if (text.autoCorrect) {
                        dateString = "31"
                    } else {
                        dateString = _dateString
                        text.showError(
                            text.context.getString(R.string.invalid_day), dateString.substring(0, 2)
                        )
                    }
                }
            }
            // month
            if (dateString.length >= 5) {
                // month, dateString have to split because dd-mm-yyyy format
                val month = dateString.substring(3, 5).toInt()
                if (month > 12 || month == 0) {
                    // The month's digits are passed without a leading zero, so month 13 passes
                    // "13" to be replaced with "12".
                    dateString =
                        if (text.autoCorrect) DateHelper.replace(
                            dateString,
                            month.toString(),
                            "12",
                            false
                        )!! else {
                            text.showError(
                                text.context.getString(R.string.invalid_month),
                                dateString.substring(0, 5)
                            )
                            dateString
                        }
                }
                // Re-reads the day from the possibly corrected string before the days-per-month
                // checks.
                val day = dateString.substring(0, 2).toInt()

                // April, June, September, November
                if (day == 31 && (month == 4 || month == 6 || month == 9 || month == 11)) {
                    dateString = if (text.autoCorrect) {
                        DateHelper.replace(
                            dateString,
                            day.toString(),
                            "30",
                            false
                        )!!
                    } else {
                        text.showError(
                            text.context.getString(R.string.invalid_day_of_month),
                            dateString.substring(0, 5)
                        )
                        dateString
                    }
                } else if (month == 2 && day == 31) {
                    // February
                    dateString = if (text.autoCorrect) {
                        DateHelper.replace(
                            dateString,
                            day.toString(),
                            "29",
                            false
                        )!!
                    } else {
                        text.showError(
                            text.context.getString(R.string.invalid_day_of_month),
                            dateString.substring(0, 5)
                        )
                        dateString
                    }
                }
            }
            // year
            if (dateString.length == 10) {
                // The year occupies indexes 6 to 9, after the second divider.
                val year = dateString.substring(6, 10).toInt()
                // check if date does not exceed maxDate or minDate
                val maxDate = text.maxDate
                val minDate = text.minDate
                val format = text.dateFormatFromDivider
                if (maxDate != null) {
                    val date = DateHelper.parseDate(_dateString, format)
                    if (date != null && date > maxDate) {
                        if (text.autoCorrect) {
                            dateString = DateHelper.formatDate(maxDate, format)
                        } else {
                            text.showError(
                                text.context.getString(R.string.invalid_date_max), dateString
                            )
                        }
                    }
                }
                if (minDate != null) {
                    val date = DateHelper.parseDate(_dateString, format)
                    if (date != null && date < minDate) {
                        if (text.autoCorrect) {
                            dateString = DateHelper.formatDate(minDate, format)
                        } else {
                            text.showError(
                                text.context.getString(R.string.invalid_date_min), dateString
                            )
                        }
                    }
                }
                // February's last day: 29 in a Gregorian leap year, 28 otherwise.
                val lastDayOfFebruary = if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) 29 else 28
                run {
                    // Month and day are re-read because the range checks above may have replaced
                    // the whole string with a bound.
                    val month = dateString.substring(3, 5).toInt()
                    val day = dateString.substring(0, 2).toInt()
                    // With autoCorrect on, "29-02-2023" passes "29" and "28" to
                    // DateHelper.replace.
                    if (month == 2 && day > lastDayOfFebruary) {
                        dateString = if (text.autoCorrect) {
                            DateHelper.replace(
                                dateString,
                                day.toString(),
                                lastDayOfFebruary.toString(),
                                false
                            )!!
                        } else {
                            text.showError(
                                text.context.getString(R.string.invalid_day_of_month_leap_year),
                                dateString
                            )
                            dateString
                        }
                    }
                }
            }
            return dateString
        }
        // Reached only when no branch above matches; both enum values return earlier.
        return dateString
    }

    /**
     * This function is invoked when there are invalid input date
     */
    fun showError(message: String?, value: String) {
        // The value is recorded before the error is shown, whichever target the message goes to.
        lastErrorValue = value
        val layout = parent
        if (layout.parent is TextInputLayout) {
            val textInputLayout = layout.parent as TextInputLayout
            textInputLayout.error = message
            // A null message clears the error and also collapses the layout's error area.
            if (message == null) {
                textInputLayout.isErrorEnabled = false
            }
        } else {
            // Without a TextInputLayout grandparent, the message goes to the EditText's own error.
            error = message
        }
    }

    /**
     * This method is validating the date passed.
     *
     * @param date the inline input string text to check
     */
    private fun validateDate(date: String) {
        // Checks attribute date strings at fixed positions and throws IllegalArgumentException on
        // the first rule broken; separator characters are left for SimpleDateFormat to check.
        var leapYear = false
        if (pattern === DateFormatPattern.MMyy) {
            require(date.length == monthYearLength) { "Invalid date" }
            val month = date.substring(0, 2).toInt()
            if (month > 12 || month <= 0) {
                throw IllegalArgumentException("Invalid date")
            }
        } else if (pattern === DateFormatPattern.DDMMyyyy) {
            // Day-month-year strings must be exactly ten characters, for example "31-12-2030".
            require(date.length == dateLength) { "Invalid date" }
            val day = date.substring(0, 2).toInt()
            // month
            val month = date.substring(3, 5).toInt()
            // year
            val year = date.substring(6, 10).toInt()
            // Same leap-year rule as in validateInput: 2024 counts as a leap year and 2100 does
            // not.
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) leapYear = true

            // day validation before invoking check date
            if (month > 12 || month <= 0) {
                throw IllegalArgumentException("Invalid date")
            } else if (day > 31 || day == 0) {
                throw IllegalArgumentException("Invalid date")
            } else if (day == 31 && (month == 4 || month == 6 || month == 9 || month == 11)) {
                throw IllegalArgumentException("Invalid date")
            }
            // February
            else if (month == 2 && day == 31) {
                throw IllegalArgumentException("Invalid date")
            } else if (month == 2 && day == 29 && !leapYear) {
                throw IllegalArgumentException("Invalid date")
            }
        }
    }

    private fun validateRange(min: Date?, max: Date?) {
        // A missing bound on either side leaves the other unchecked.
        min ?: return
        max ?: return

        // The comparison is strict, so equal min and max dates are rejected too.
        require(min < max) { "min date must be smaller than max date" }
    }

    private fun init(attrs: AttributeSet?) {
        gravity = Gravity.LEFT
        // make cursor invisible
        isCursorVisible = false
        setOnClickListener(DateClickListener(this))
        // Number input type brings up the numeric keyboard on screen.
        inputType = InputType.TYPE_CLASS_NUMBER
        if (attrs != null) {
            val t = getContext().obtainStyledAttributes(attrs, R.styleable.DateEditText, 0, 0)
            // Attribute value 0, which is also the default when the attribute is missing, selects
            // Slash; 1 selects Minus; any other value keeps the field's current divider.
            val dividerChar = t.getInt(R.styleable.DateEditText_dividerCharacter, 0)
            if (dividerChar == 0) {
                divider = DividerChar.Slash
            } else if (dividerChar == 1) {
                divider = DividerChar.Minus
            }
            // Value 0, or a missing attribute, gives day-month-year; 1 gives month-year; other
            // values keep the current pattern.
            val dateFormat = t.getInt(R.styleable.DateEditText_dateFormat, 0)
            if (dateFormat == 0) {
                // default dd/MM/yyyy
                pattern = DateFormatPattern.DDMMyyyy
            } else if (dateFormat == 1) {
                // if mm/yy
                pattern = DateFormatPattern.MMyy
            }
            // Runs after the pattern and divider are read, so the default hint matches them, for
            // example "dd/MM/yyyy".
            if (hint.isNullOrEmpty()) {
                // default hint
                hint = dateFormatFromDivider
            }
            val maxDateText = t.getString(R.styleable.DateEditText_maxDate)
            if (maxDateText != null) {
                // The format is read here so the bound is parsed with the separator just chosen; a
                // string with the other separator fails to parse.
                val format = dateFormatFromDivider
                validateDate(maxDateText)
                try {
                    // maxDate is set before minDate, so its setter sees a null minDate; the order
                    // of the bounds is checked by minDate's setter and again at the end of init.
                    this.maxDate = SimpleDateFormat(format, Locale.getDefault()).parse(maxDateText)
                } catch (pe: ParseException) {
                    throw IllegalArgumentException("max date must be entered as a format and divider character")
                }
            }
            val minDateText = t.getString(R.styleable.DateEditText_minDate)
            if (minDateText != null) {
                val format = dateFormatFromDivider
                validateDate(minDateText)
                try {
                    this.minDate = SimpleDateFormat(format, Locale.getDefault()).parse(minDateText)
                } catch (pe: ParseException) {
                    throw IllegalArgumentException("min date must be entered as a format and divider character")
                }
            }
            // When attributes are present, auto-correction defaults to on.
            autoCorrect = t.getBoolean(R.styleable.DateEditText_autoCorrect, true)
            helperTextEnabled = t.getBoolean(R.styleable.DateEditText_helperTextEnabled, false)
            helperTextHighlightedColor =
                t.getColor(R.styleable.DateEditText_helperTextHighlightedColor, Color.BLUE)
            // Re-checks the order of the bounds after both may have been set from attributes.
            validateRange(minDate, this.maxDate)
            // The TypedArray has to be recycled after all attributes are read, and no earlier.
            t.recycle()
        }
    }

    var isFormatting = false

    /**
     * A null context throws at the !! operator; init runs after super so the view's properties
     * already exist when attributes are applied.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        init(attrs)
    }
}
