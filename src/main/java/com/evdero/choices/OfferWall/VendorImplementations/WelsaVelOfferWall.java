/*
 * Runs the offer wall through the vendor SDK on behalf of OfferWall. The constructor keeps the
 * params and reads the app id and token from SecretsHelper; initializeAsync sets GDPR consent,
 * starts the SDK with the player id and token, and requests an offer wall with requestCallback.
 * The callback stores the returned Intent and reports READY or ERROR; openAsync launches that
 * Intent and reports OPEN, and onOfferWallExited reports CLOSED, so openAsync is meant to follow a
 * READY report.
 */
package com.evdero.choices.OfferWall.VendorImplementations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.offerwall.u;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.user.User;
import com.evdero.choices.OfferWall.OfferWall;
import com.evdero.choices.OfferWall.OfferWallParams;
import com.evdero.choices.SecretsHelper;
import com.evdero.darthkitty.DKAndroidLogger;
import com.evdero.darthkitty.DKMultiLogger;
import com.evdero.darthkitty.DKReportingLogger;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WelsaVelOfferWall extends OfferWall {

    public static final DKMultiLogger m_logger = new DKMultiLogger().addLogger( DKAndroidLogger.createLoggerFromClass(WelsaVelOfferWall.class)).addLogger( new DKReportingLogger("WelsaVelOfferWall") );

    public Intent offerWallIntent = null;
    public String dtAppId = null;
    public String dtToken = null;

    public WelsaVelOfferWall(OfferWallParams params) {
        super();
        this.offerWallParams = params;
        boolean IS_DEBUG = (Cocos2dxActivity.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        ApplicationInfo appInfo = Cocos2dxActivity.getContext().getApplicationInfo();

        dtAppId = SecretsHelper.get( "DT_APP_ID" );
        dtToken = SecretsHelper.get( "DT_TOKEN" );
    }

    @Override
    public boolean initializeAsync() {
        boolean result;
        try {
            // Consent is the inverse of the opt-out flag: 1 when the player did not opt out, 0
            // when they did.
            int userHasConsented = !offerWallParams.getDidOptOutOfGDPR() ? 1 : 0;
            Context context = Cocos2dxActivity.getContext();
            User currentUser = User.instance;
            u.setGdprConsent(userHasConsented, context);
            // The cast assumes the Cocos2dx context is an Activity; a ClassCastException lands in
            // the catch below and the method returns false.
            Fyber fyber = Fyber.with(dtAppId, (Activity) Cocos2dxActivity.getContext());

            // User id and security token can only be set before the SDK is started
            String playerId = offerWallParams.getPlayerId();
            fyber.withUserId(playerId);
            fyber.withSecurityToken(dtToken);
            fyber.start();

            // requestCallback is a field initializer, so it is already set before the constructor
            // body runs and is non-null here.
            OfferWallRequester requester = OfferWallRequester.create( requestCallback );

           // Close the offer wall when the user is redirected
           requester.closeOnRedirect( true );

           requester.request(Cocos2dxActivity.getContext());
           result = true;
        }
        catch (Exception e) {
           // A failure is logged and returns false, but no state change is reported, so native
           // code is sent neither READY nor ERROR for this attempt.
           String message = "WelsaVel initializeAsync failed: " + e.getClass().getName();
           m_logger.logError( message );
           android.util.Log.e("WelsaVelOfferWall", "initializeAsync", e);
           result = false;
        }
        return result;
    }

    /**
     * The offerWallIntent stored here is what openAsync later launches; onAdNotAvailable clears
     * it, while onRequestError leaves any earlier intent in place.
     */
    public final RequestCallback requestCallback = new RequestCallback() {
         @Override
         public void onAdAvailable(Intent intent) {
             offerWallIntent = intent;
             reportStateChange( STATES.READY );
         }

         @Override
         public void onAdNotAvailable(AdFormat adFormat) {
             offerWallIntent = null;
             reportStateChange( STATES.ERROR );
         }

         @Override
         public void onRequestError(RequestError requestError) {
             reportStateChange( STATES.ERROR );
         }
     };

    @Override
    public void onOfferWallExited() {
        m_logger.logDebug( "User exited the offer wall" );
        reportActionOccurence( ACTIONS.CLOSED );
    }

    @Override
    public boolean openAsync() {
        boolean result;
        try {
            ((Activity) Cocos2dxActivity.getContext()).
                    startActivityForResult( offerWallIntent, OFFER_WALL_HANDLE );
            // OPEN is reported only after startActivityForResult returns without throwing.
            reportActionOccurence( ACTIONS.OPEN );
            result = true;
        }
        catch (Exception e) {
            String message = "WelsaVel openAsync failed: " + e.getClass().getName();
            m_logger.logError( message );
            android.util.Log.e("WelsaVelOfferWall", "openAsync", e);
            result = false;
        }
        return result;
    }
}
