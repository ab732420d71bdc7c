/*
 * Stores the display cutout in DKAndroidEnvironment whenever insets are applied. The cutout is
 * read from the decor view's root insets, not from the insets argument, and those insets are
 * returned unchanged after the view applies them.
 */
package com.evdero.choices

import android.view.View
import android.view.WindowInsets
import com.evdero.darthkitty.DKAndroidEnvironment

class ChoicesInsetsListener(private val activity: ChoicesActivity) : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        val cutout =  activity.window.decorView.rootWindowInsets.displayCutout
        if (cutout != null) {
            ChoicesActivity.m_logger.logDebug("DisplayCutout : $cutout")
            DKAndroidEnvironment.setDisplayCutout(cutout)
        }
        v.onApplyWindowInsets(insets)
        return insets
    }
}
