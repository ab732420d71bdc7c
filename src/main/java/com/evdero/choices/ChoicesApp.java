/*
 * Sets up app-wide services when the process starts. Multidex is installed first so classes in
 * secondary dex files can load. onCreate then loads the keys through SecretsHelper, since the
 * later Helpshift and AppsFlyer calls read them. It also registers Braze lifecycle tracking and
 * starts a Google Play purchase client whose public field stays reachable from other code.
 */
package com.evdero.choices;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.api.PurchaseClient;
import com.appsflyer.api.Store;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.evdero.darthkitty.DKHelpshift;

public class ChoicesApp extends Application {
    
    public PurchaseClient purchaseClient;
    
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, or classes outside the primary dex
        // fail to load on older platforms.
        MultiDex.install(this);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize SecretsHelper first before using it
        SecretsHelper.initialize(this);

        // Register Braze activity lifecycle callbacks
        registerActivityLifecycleCallbacks(new BrazeActivityLifecycleCallbackListener());

        // Initialize Helpshift SDK
        DKHelpshift.initAndInstall(this, SecretsHelper.get("CHOICES_HELPSHIFT_API_KEY"), "games-studio.helpshift.example", SecretsHelper.get("CHOICES_HELPSHIFT_APP_ID"), R.drawable.notification_icon);

        // init must come before start; the null means no conversion listener is registered.
        AppsFlyerLib.getInstance().init(SecretsHelper.get("APPSFLYER_KEY"), null, this);
        AppsFlyerLib.getInstance().start(this);

        // Purchase Connector in production mode (sandbox disabled)
        PurchaseClient.Builder builder = new PurchaseClient.Builder(this, Store.GOOGLE)
                .autoLogInApps(true)
                .logSubscriptions(true)
                .setSandbox(false);
        Log.d("AppsFlyer", "Purchase Connector initialized - production mode enabled");
        purchaseClient = builder.build();
        
        // Building the client does not log anything; purchases are recorded only once observation
        // starts here.
        purchaseClient.startObservingTransactions();
        
    }
}
