/*
 * Carries a scroll position and, when run, posts itself with the code 20 to w on the activity's UI
 * thread.
 */
package com.evdero.choices

import com.fyber.offerwall.w

class ChoicesScrollRunnable(@JvmField val scrollPosition: Float) : Runnable {

    override fun run() {
        ChoicesActivity.g_activity.runOnUiThread(w(this, 20))
    }
}
