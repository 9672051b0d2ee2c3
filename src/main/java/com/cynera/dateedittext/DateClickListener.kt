/*
 * Keeps a DateEditText's cursor at the end: every click sets the selection to the text length, or
 * to 0 when the text is null.
 */
package com.cynera.dateedittext

import android.view.View

/**
 * A click puts the (invisible) cursor at the end of the text.
 */
class DateClickListener(private val text: DateEditText) : View.OnClickListener {
    override fun onClick(v: View?) {
        text.setSelection(text.text?.length ?: 0)
    }
}
