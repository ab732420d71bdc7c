package kr.co.callalin.android.sns.email;

import android.os.Bundle;

/**
 * Result of an email dialog: code, message and a Bundle with "toyresult"/"toysession" (may be null).
 */
public interface NPEmailListener {
    void onComplete(int code, String msg, Bundle data);
}
