/*
 * Wraps the base service callback so that one integer chosen at construction decides, per call,
 * whether to pass it to the base class, answer from the session, or drop it. Every override
 * switches on classId. With 0, the package name, token and readiness come from the session, and
 * everything else goes to the base class. With 1, connection and credential events are dropped,
 * boolean state queries answer false, and getContext and getService return null. Any other value
 * sends every call to the base class.
 */
package com.welsavel.ignite.authenticator.decorator;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import com.welsavel.ignite.authenticator.listeners.api.AuthenticationServiceListener;
import com.welsavel.ignite.cl.aidl.IIgniteServiceAPI;

public final class ServiceCallbackDecorator extends ServiceCallbackBase {
    // Selects the variant: 0 answers some queries from the wrapped session, 1 ignores every call.
    public final int classId;

    /**
     * The session and listener go to the base class unchanged. member is stored without a range
     * check, so a value such as 2 makes every override fall through to the base class.
     */
    public ServiceCallbackDecorator(final AuthSession session,
                                    final AuthenticationServiceListener listener,
                                    int member) {
        super(session, listener);
        classId = member;
    }

    @Override
    public void onServiceBound(ComponentName name, IBinder binder) {
        // With 1 the binding event stops here and never reaches the base class; 0 and any other
        // value pass it on.
        switch (classId) {
            case 1: break;
            default: super.onServiceBound(name, binder); break;
        }
    }

    @Override
    public void onCredentialsRequestStarted(String packageName) {
        switch (classId) {
            case 1: break;
            default: super.onCredentialsRequestStarted(packageName); break;
        }
    }

    @Override
    public void onCredentialsRequestCancelled(String packageName) {
        switch (classId) {
            case 1: break;
            default: super.onCredentialsRequestCancelled(packageName); break;
        }
    }

    @Override
    public boolean isConnected() {
        // With 0 this still asks the base class; only the package name, token and readiness are
        // read from the session.
        switch (classId) {
            case 1: return false;
            default: return super.isConnected();
        }
    }

    @Override
    public String getPackageName() {
        // Only 0 reads the session. Variant 1 falls through to the base class here, and in
        // getToken and isReady.
        switch (classId) {
            case 0: return session.getPackageName();
            default: return super.getPackageName();
        }
    }

    @Override
    public void disconnect() {
        switch (classId) {
            case 1: break;
            default: super.disconnect(); break;
        }
    }

    @Override
    public String getToken() {
        switch (classId) {
            case 0: return session.getToken();
            default: return super.getToken();
        }
    }

    @Override
    public Context getContext() {
        switch (classId) {
            // With 1 this returns null, so under that variant callers of getContext and getService
            // must handle null.
            case 1: return null;
            default: return super.getContext();
        }
    }

    @Override
    public boolean isBound() {
        switch (classId) {
            case 1: return false;
            default: return super.isBound();
        }
    }

    @Override
    public boolean isReady() {
        switch (classId) {
            // Under 0, readiness comes from the session, while isBound, isAvailable and isActive
            // still come from the base class.
            case 0: return session.isReady();
            default: return super.isReady();
        }
    }

    @Override
    public IIgniteServiceAPI getService() {
        switch (classId) {
            case 1: return null;
            default: return super.getService();
        }
    }

    @Override
    public void onCredentialsRequestFailed(String packageName) {
        switch (classId) {
            case 1: break;
            default: super.onCredentialsRequestFailed(packageName); break;
        }
    }

    @Override
    public void onCredentialsRequestSuccess(String packageName, String tokenValue) {
        switch (classId) {
            case 1: break;
            default: super.onCredentialsRequestSuccess(packageName, tokenValue); break;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        switch (classId) {
            case 1: break;
            default: super.onServiceConnected(name, binder); break;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        switch (classId) {
            case 1: break;
            default: super.onServiceDisconnected(name); break;
        }
    }

    @Override
    public void onCredentialsUpdated(String packageName) {
        switch (classId) {
            case 1: break;
            default: super.onCredentialsUpdated(packageName); break;
        }
    }

    @Override
    public boolean isAvailable() {
        switch (classId) {
            case 1: return false;
            default: return super.isAvailable();
        }
    }

    @Override
    public boolean isActive() {
        // With 1 this answers false without asking the base class, as isAvailable, isBound and
        // isConnected do.
        switch (classId) {
            case 1: return false;
            default: return super.isActive();
        }
    }

}
