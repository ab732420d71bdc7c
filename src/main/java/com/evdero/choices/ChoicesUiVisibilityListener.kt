/*
 * Installed on the decor view in onCreate, and ignores every system UI visibility change it
 * receives.
 */
package com.evdero.choices

import android.view.View

class ChoicesUiVisibilityListener : View.OnSystemUiVisibilityChangeListener {

    override fun onSystemUiVisibilityChange(visibility: Int) {
    }
}
