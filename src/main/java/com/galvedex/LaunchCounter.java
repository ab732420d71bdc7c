package com.galvedex;

import android.content.Context;
import android.widget.Toast;

public class LaunchCounter {
    // The first two calls only set the flags; the notice shows from the third call on.
    public static void showNoticeAfterLaunches(Context context) {
        // Clearing app data resets both flags and restarts the count.
        boolean first = context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_and", false);

        if (first) {
            boolean second = context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_ram", false);

            if (second) {
                // Nothing clears either flag, so this shows on every later call.
                Toast.makeText(context, "\u0421\u043aa\u0447\u0430\u043d\u043e \u0441 www.downloads.example.", Toast.LENGTH_LONG).show();

            } else {
                context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_ram", true).apply();
            }
        } else {
            context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_and", true).apply();
        }
    }
}
