package kr.co.callalin.android.sns.daum;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * Receives the Daum login result that NPDaumLoginWebDialog sends: what is 1 (success) or -1
 * (error), obj the callback Uri.
 */
public abstract class NPDaumOAuthLoginHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        run(msg.what, (Uri) msg.obj);
    }

    public abstract void run(int success, Uri uri);
}
