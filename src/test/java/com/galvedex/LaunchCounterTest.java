/*
 * Calls LaunchCounter.showNoticeAfterLaunches four times on the application context and expects no
 * toast for the first two calls and one toast each for the third and fourth.
 */
package com.galvedex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LaunchCounterTest {
    @Test
    public void noticeShowsFromTheThirdLaunchOn() {
        Context context = RuntimeEnvironment.getApplication();
        LaunchCounter.showNoticeAfterLaunches(context);
        LaunchCounter.showNoticeAfterLaunches(context);
        assertEquals(0, ShadowToast.shownToastCount());
        LaunchCounter.showNoticeAfterLaunches(context);
        LaunchCounter.showNoticeAfterLaunches(context);
        // Two toasts in all, one each for the third and fourth launches.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
