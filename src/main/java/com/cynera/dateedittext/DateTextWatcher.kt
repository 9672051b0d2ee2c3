/*
 * Hooks into the edit cycle of a DateEditText. onTextChanged records where a change happened and
 * how much was inserted. afterTextChanged then runs the DateEditText helpers in a fixed order
 * (validate, adjust for deletion, update the helper text) and writes the result back.
 */
package com.cynera.dateedittext

import android.text.Editable
import android.text.TextWatcher

/**
 * Formats what is typed into a [DateEditText]: corrects it, adds or drops the divider at the end
 * of each section and leaves the cursor at the end. Its own edits are passed over.
 */
class DateTextWatcher(private val text: DateEditText) : TextWatcher {
    /**
     * Position and inserted length of the last change, kept for afterTextChanged. count is 0 on a
     * pure deletion.
     */
    private var start = 0
    private var count = 0

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        this.start = start
        this.count = count
    }

    override fun afterTextChanged(s: Editable?) {
        if (text.isFormatting) return
        var value = text.validateInput(text, DateEditText.readText(text))
        // Position 2 is checked for every pattern. Position 5 is checked only for DDMMyyyy, the
        // pattern that has a third section.
        value = DateEditText.adjustForDeletion(text, value, 2, start, count)
        if (text.pattern === DateEditText.DateFormatPattern.DDMMyyyy) {
            value = DateEditText.adjustForDeletion(text, value, 5, start, count)
        }
        DateEditText.updateHelperText(text, value)
        // The flag is set before setText so that the nested afterTextChanged returns at once;
        // without it the watcher would call itself again.
        text.isFormatting = true
        // The text is written back only when the formatted value differs from what is shown.
        if (value != s.toString()) {
            text.setText(value)
        }
        text.setSelection(value.length)
        text.isFormatting = false
    }
}
