package com.evdero.darthkitty;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;

import com.evdero.iab.MainThreadTask;

// Cross platform access to the system copy and paste utilities.
public class DKCopy {
    public static Activity m_activity;
    public static Handler m_handler;

    /**
     * Must be called before copy or paste. new Handler() binds to the calling thread's Looper, and
     * posted work runs on that thread.
     */
    public static void setActivity(Activity activity)
    {
        m_activity = activity;
        m_handler = new Handler();
    }

    // Copies the provided text to the system clipboard.
    public static void copyToClipboard(final String description, final String text)
    {
        // The copy is queued on m_handler, so the clipboard is not yet updated when this method
        // returns.
        m_handler.post(new DKClipboardCopyTask(description, text));
    }

    // Reads the text currently on the clipboard and returns it.
    public static String pasteFromClipboard(final String description)
    {
        // Reads synchronously on the calling thread and returns only the first item. With no clip,
        // a MainThreadTask is posted and "" is returned.
        ClipboardManager clipboard = (ClipboardManager)m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();

        if (clip != null) {
            String text = clip.getItemAt(0).coerceToText(m_activity).toString();
            return text;
        }
        else {
            m_handler.post(new MainThreadTask(description, 2));
        }

        return "";
    }
}
