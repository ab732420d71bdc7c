/*
 * Shows alert dialogs on request from native code and reports the user's choice back through
 * DKDialogHelperOnClick. setActivityAndView must be called first, because showDialog posts its
 * work to the stored view and builds the dialog with the stored activity. Each shown dialog stays
 * in g_dialogs until a button, list item or cancel callback removes it. onResume shows every
 * dialog still in that list again. Dialogs are shown through showDialogAndMaintainImmersiveMode,
 * so they take on the activity's system UI visibility flags.
 */
package com.evdero.darthkitty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.evdero.choices.R;

import java.util.ArrayList;

public class DKDialogHelper {
    public static Activity g_activity;
    public static View g_view;

    /**
     * A raw list of Dialog objects. It is read and changed by the dialog callbacks, by
     * showDialog's posted runnable and by onResume.
     */
    public static final ArrayList g_dialogs = new ArrayList();

    public static void setActivityAndView(Activity activity, View view) {
        g_activity = activity;
        g_view = view;
    }

    public static View getView() {
        return g_view;
    }


    public static void onResume() {
        // Re-shows dialogs that were opened and not yet answered, applying the activity's current
        // system UI flags to each one.
        for (Object dialog : g_dialogs) {
            showDialogAndMaintainImmersiveMode((Dialog) dialog, g_activity);
        }
    }

    /**
     * dialogPointer is not read here. It is handed back unchanged to DKDialogHelperOnClick
     * together with the chosen index.
     */
    static public void showDialog(final String title, final String message, final String extra, final String[] buttons, final int fireButtonOnHideIndex, final boolean hasGPlusIcon, final long dialogPointer) {
        // Posting runs the build and show steps on the view's UI thread, so callers may be on any
        // thread.
        g_view.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder bld = new AlertDialog.Builder(g_activity, R.style.AlertDialog);
                bld.setTitle(title);
                // A message would hide the item list, so it is only set for button dialogs.
                if (buttons.length <= 3) {
                    bld.setMessage(message);
                }
                bld.setCancelable(true);
                // Up to three labels become the positive, negative and neutral buttons, with
                // indexes 0, 1 and 2. For example, {"OK", "Cancel"} reports 0 for OK and 1 for
                // Cancel.
                if (buttons.length <= 3) {
                    if (buttons.length >= 1) {
                        bld.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                DKDialogHelperOnClick(dialogPointer, 0);
                                // The DialogInterface passed to the callback is the AlertDialog
                                // itself, so this removes the entry added after showing.
                                g_dialogs.remove(dialogInterface);
                            }
                        });
                    }
                    if (buttons.length >= 2) {
                        bld.setNegativeButton(buttons[1], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                DKDialogHelperOnClick(dialogPointer, 1);
                                g_dialogs.remove(dialogInterface);
                            }
                        });
                    }
                    if (buttons.length >= 3) {
                        bld.setNeutralButton(buttons[2], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                DKDialogHelperOnClick(dialogPointer, 2);
                                g_dialogs.remove(dialogInterface);
                            }
                        });
                    }
                } else {
                    // With four or more labels the dialog shows a list instead. Here which is the
                    // tapped item's position, so the third of five items reports 2.
                    bld.setItems(buttons, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            DKDialogHelperOnClick(dialogPointer, which);
                            g_dialogs.remove(dialogInterface);
                        }
                    });
                }

                bld.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or an outside tap reports fireButtonOnHideIndex, as if that button
                        // had been pressed.
                        DKDialogHelperOnClick(dialogPointer, fireButtonOnHideIndex);
                        g_dialogs.remove(dialog);
                    }
                });

                AlertDialog dialog = bld.create();
                // The icon is attached only when at least one label was given.
                if (hasGPlusIcon && buttons.length >= 1) {
                    addGPlusIconToDialog(dialog);
                }

                showDialogAndMaintainImmersiveMode(dialog, g_activity);

                // Add to the array list, cleared on callback.
                DKDialogHelper.g_dialogs.add(dialog);
            }
        });
    }


    /**
     * Shows a dialog while keeping the activity's immersive system UI state.
     */
    public static void showDialogAndMaintainImmersiveMode(Dialog dialog, Activity activity) {
        // Set the dialog to not focusable.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Show the dialog!
        dialog.show();

        // Set the dialog to immersive.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                activity.getWindow().getDecorView().getSystemUiVisibility());

        // Clear the not focusable flag from the window.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    static public void addGPlusIconToDialog(final AlertDialog dialog) {
        // Sizing and attaching the icon wait until the dialog is shown, and they read the positive
        // button at that moment.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Drawable img = g_activity.getResources().getDrawable(R.drawable.btn_g_plus_normal);
                // The icon is a square 60% of the button's height, placed at the button's start.
                // For a 67 px button, 0.6 × 67 = 40.2, which truncates to 40 px.
                int border = (int) (positiveButton.getHeight() * .6);
                img.setBounds(0, 0, border, border);
                positiveButton.setCompoundDrawables(img, null, null, null);
            }
        });

    }

    /**
     * Implemented in native code. It receives the dialogPointer given to showDialog and the
     * reported button or item index.
     */
    public static native void DKDialogHelperOnClick(long ptr, int buttonClicked);
}
