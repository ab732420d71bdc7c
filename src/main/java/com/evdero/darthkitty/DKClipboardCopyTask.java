package com.evdero.darthkitty;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts the text on the system clipboard as a plain-text clip labelled with the description.
 * DKCopy posts it to its handler, so DKCopy.setActivity must have run.
 */
public final class DKClipboardCopyTask implements Runnable {
    public final String description;
    public final String text;

    public DKClipboardCopyTask(String description, String text) {
        this.description = description;
        this.text = text;
    }

    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) DKCopy.m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(description, text));
    }
}
