package com.fyber.offerwall;

import android.content.DialogInterface;

import com.evdero.darthkitty.DKDialogHelper;

/**
 * kind 0 closes a dialog and its activity. Kinds 1 to 3 report a fixed button index of 0, 1 or 2,
 * and any other kind forwards the clicked index. For those kinds the target is the native dialog
 * pointer (a Long).
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        switch (this.kind) {
            case 0: {
                dialogInterface.dismiss();
                final ActivityHolder holder = (ActivityHolder)this.target;
                // The activity may already be gone, so finish() is only called while it is
                // attached.
                if (holder.getActivity() != null) {
                    holder.getActivity().finish();
                }
                return;
            }
            case 1: {
                DKDialogHelper.DKDialogHelperOnClick((Long)this.target, 0);
                // The dialog leaves the tracking list after its callback runs.
                DKDialogHelper.g_dialogs.remove(dialogInterface);
                break;
            }
            case 2: {
                DKDialogHelper.DKDialogHelperOnClick((Long)this.target, 1);
                DKDialogHelper.g_dialogs.remove(dialogInterface);
                break;
            }
            case 3: {
                DKDialogHelper.DKDialogHelperOnClick((Long)this.target, 2);
                DKDialogHelper.g_dialogs.remove(dialogInterface);
                break;
            }
            default: {
                // Here the listener's own which argument is passed on unchanged.
                DKDialogHelper.DKDialogHelperOnClick((Long)this.target, i);
                DKDialogHelper.g_dialogs.remove(dialogInterface);
            }
        }
    }
}
