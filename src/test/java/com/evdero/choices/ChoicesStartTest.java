/*
 * Starts ChoicesApp and ChoicesActivity through Robolectric's full create, start and resume
 * sequence, then checks what the activity wires up. The checks cover the static g_activity
 * reference, an attached Cocos2dx GL view with a ChoicesFocusListener, the IabHelper instance and
 * the Facebook callback manager. It then prints the content view tree and the helpers to standard
 * output; the printed lines are not asserted.
 */
package com.evdero.choices;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.evdero.darthkitty.DKDialogHelper;
import com.evdero.iab.IabHelper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: ChoicesApp, then ChoicesActivity created, started and resumed. Prints what came
 * up (README: "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
public class ChoicesStartTest {
    @Test
    public void appStartsAndActivityResumes() {
        ActivityController<ChoicesActivity> controller = Robolectric.buildActivity(ChoicesActivity.class).setup();
        ChoicesActivity activity = controller.get();

        assertTrue(activity.isResumed());
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChoicesApp);
        assertSame(activity, ChoicesActivity.g_activity);
        Cocos2dxGLSurfaceView glView = (Cocos2dxGLSurfaceView) activity.getGLSurfaceView();
        assertTrue(glView.isAttachedToWindow());
        // Compares classes, so the listener must be exactly ChoicesFocusListener and not a
        // subclass.
        assertSame(glView.getOnFocusChangeListener().getClass(), ChoicesFocusListener.class);
        // IabHelper.getIabHelper(activity) must return the same object the activity stored.
        assertSame(activity.m_iabHelper, IabHelper.getIabHelper(activity));
        assertNotNull(activity.m_callbackManager);

        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName() + (activity.isResumed() ? " resumed" : " not resumed"));
        // The tree starts two spaces in, and each nesting level adds two more.
        print(content, "  ");
        System.out.println("Helpers: IabHelper " + activity.m_iabHelper + ", Facebook callbacks "
                + activity.m_callbackManager + ", dialog helper " + DKDialogHelper.class.getSimpleName()
                + ", uncaught handler " + Thread.getDefaultUncaughtExceptionHandler().getClass().getSimpleName());
    }

    /**
     * Prints one line per view, depth first in child order, marked shown or hidden by isShown.
     * isShown is true only when the view and all its ancestors are visible and attached.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + (view.isShown() ? " shown" : " hidden"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
