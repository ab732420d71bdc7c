package com.evdero.choices

import android.view.View

/**
 * classId 0 expects a ChoicesActivity. The material text-field roles of other ids are left out of
 * the build (README).
 */
class ChoicesFocusListener(private val target: Any, private val classId: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus : Boolean) {
        when (classId) {
            0 -> {
                if (hasFocus) {
                    (target as ChoicesActivity).updateFullScreenMode()
                }
            }
        }
    }
}
