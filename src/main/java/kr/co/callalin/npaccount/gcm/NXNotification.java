package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

/**
 * A push message, remote or local, read from its extras: "id", "title", "msg", the "meta" text
 * handed to the game, and "isForce" ("1" or "true": also show a system notification while the
 * game is in front).
 */
public class NXNotification {
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MSG = "msg";
    public static final String KEY_META = "meta";
    public static final String KEY_IS_FORCE = "isForce";

    public int id;
    public String title;
    public String msg;
    public String metaString;
    public boolean isForce;

    public NXNotification(Context context, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        Object id = data.get(KEY_ID);
        this.id = id == null ? 0 : Integer.parseInt(String.valueOf(id));
        this.title = data.getString(KEY_TITLE, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        this.msg = data.getString(KEY_MSG, "");
        this.metaString = data.getString(KEY_META, "");
        Object force = data.get(KEY_IS_FORCE);
        this.isForce = force != null && ("1".equals(String.valueOf(force)) || Boolean.parseBoolean(String.valueOf(force)));
    }
}
