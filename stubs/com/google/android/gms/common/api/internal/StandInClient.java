// Stand-in for the Google Play services connection behind a GoogleApiClient API (the service can't be had
// here): the real GoogleApiClient builds it through StandInClient.api(...) and connects it. It connects at
// once, unless it needs a signed-in account and GoogleSignIn.signedInAccount is null: then it fails with
// SIGN_IN_REQUIRED and a sign-in screen as resolution.
package com.google.android.gms.common.api.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public final class StandInClient implements Api.Client {
    private final Context context;
    private final Handler handler;
    private final GoogleApiClient.ConnectionCallbacks callbacks;
    private final boolean needsAccount;
    private volatile boolean connected;

    private StandInClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks, boolean needsAccount) {
        this.context = context;
        this.handler = new Handler(looper);
        this.callbacks = callbacks;
        this.needsAccount = needsAccount;
    }

    /** An API whose connection needs a signed-in account (Games) or not (Google sign-in). */
    public static <O extends Api.ApiOptions> Api<O> api(String name, final boolean needsAccount) {
        Api.AbstractClientBuilder<StandInClient, O> builder = new Api.AbstractClientBuilder<StandInClient, O>() {
            @Override
            public StandInClient buildClient(Context context, Looper looper, ClientSettings settings, O options,
                                             GoogleApiClient.ConnectionCallbacks callbacks,
                                             GoogleApiClient.OnConnectionFailedListener failedListener) {
                return new StandInClient(context, looper, callbacks, needsAccount);
            }
        };
        return new Api<O>(name, builder, new Api.ClientKey<StandInClient>());
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress) {
        // Binds no service; the result is posted to the client's looper, so it arrives only after
        // connect returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (needsAccount && GoogleSignIn.signedInAccount == null) {
                    Intent signIn = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.getPackageName());
                    PendingIntent resolution = PendingIntent.getActivity(context, 0, signIn, PendingIntent.FLAG_IMMUTABLE);
                    progress.onReportServiceBinding(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
                    return;
                }
                connected = true;
                progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                callbacks.onConnected(null);
            }
        });
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public void disconnect(String reason) {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        // Always false in this stub, even while the connect result is still waiting on the
        // handler, unlike a real client that is still binding.
        return false;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        // Completes at once, with no sign-out work.
        callbacks.onSignOutComplete();
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean requiresSignIn() {
        // False even for an API that needs an account, because connect makes that check instead.
        return false;
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public String getEndpointPackageName() {
        return "com.google.android.gms";
    }

    @Override
    public String getLastDisconnectMessage() {
        return null;
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }
}
