// Stand-in for the offer-wall SDK's entry point (ad service that can't be had): records the app
// id, user id and security token it is given, and on start() the credentials and host facts.
package com.fyber;

import android.app.Activity;

import com.fyber.offerwall.Credentials;
import com.fyber.offerwall.HostInfo;
import com.fyber.utils.StringUtils;

public class Fyber {
    public static final String RELEASE_VERSION_STRING = "stand-in";

    private static final a configs = new a();

    /** The last instance handed out by with(), for tests. */
    public static Fyber instance;

    public final String appId;
    public final Activity activity;
    public String userId;
    public String securityToken;
    public boolean started;

    private Fyber(String appId, Activity activity) {
        this.appId = appId;
        this.activity = activity;
    }

    /** A started instance is kept; until then every call starts over with the given app id. */
    public static synchronized Fyber with(String appId, Activity activity) {
        if (instance == null || !instance.started) {
            instance = new Fyber(appId, activity);
        }
        return instance;
    }

    public static a getConfigs() {
        return configs;
    }

    /** Ignored after start() and for a null or empty id. */
    public Fyber withUserId(String userId) {
        if (!started && StringUtils.notNullNorEmpty(userId)) {
            this.userId = userId;
        }
        return this;
    }

    /** Ignored after start(); the token is trimmed. */
    public Fyber withSecurityToken(String securityToken) {
        if (!started) {
            this.securityToken = securityToken != null ? securityToken.trim() : null;
        }
        return this;
    }

    public synchronized Settings start() {
        if (!started) {
            started = true;
            configs.credentials = new Credentials(appId, userId, securityToken);
            configs.hostInfo = HostInfo.getInstance(activity);
        }
        return configs.settings;
    }

    public static class Settings {
        public boolean notifyUserOnCompletion = true;

        public Settings notifyUserOnCompletion(boolean notify) {
            notifyUserOnCompletion = notify;
            return this;
        }
    }
}
