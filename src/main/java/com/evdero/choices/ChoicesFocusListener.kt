package com.evdero.choices

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.ClearTextEndIconDelegate
import com.google.android.material.textfield.DropdownMenuEndIconDelegate

/**
 * classId 0 expects a ChoicesActivity, 1 expects a ClearTextEndIconDelegate on an EditText, and
 * any other id a DropdownMenuEndIconDelegate. A mismatched target throws ClassCastException.
 */
class ChoicesFocusListener(private val target: Any, private val classId: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus : Boolean) {
        when (classId) {
            0 -> {
                if (hasFocus) {
                    (target as ChoicesActivity).updateFullScreenMode()
                }
            }
            1 -> {
                run {
                    // v must be a non-null EditText. The clear icon shows only when there is text
                    // and focus.
                    val editText = v as EditText?
                    val isEmpty = TextUtils.isEmpty(editText!!.text)
                    (target as ClearTextEndIconDelegate).animateIcon(!isEmpty && hasFocus)
                }
            }
            else -> {
                run {
                    val delegate = target as DropdownMenuEndIconDelegate

                    // Activation follows focus. On focus loss the icon is unchecked and the popup
                    // dirty flag is cleared.
                    delegate.textInputLayout.endIconView.isActivated = hasFocus
                    if (!hasFocus) {
                        delegate.setEndIconChecked(false)
                        delegate.dropdownPopupDirty = false
                    }
                }
            }
        }
    }
}
