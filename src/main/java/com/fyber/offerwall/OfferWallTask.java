/*
 * Delivers offer wall results to a RequestCallback. The build kind prepares the request through a
 * ModeDispatchTask and assembles an OfferWallActivity intent. It then creates a kind 1 task that
 * calls onAdAvailable, which runs at once on the main thread or is posted to
 * FyberRuntime.mainHandler otherwise. owner is a RequestHolder in every kind: its value is the
 * callback for kinds 0 and 1, and the ModeDispatchTask for the build kind.
 */
package com.fyber.offerwall;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.FyberRuntime;
import com.fyber.ads.AdFormat;
import com.fyber.ads.ofw.OfferWallActivity;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.utils.StringUtils;
import com.evdero.choices.OfferWall.VendorImplementations.WelsaVelOfferWall;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Runnable whose kind picks the action: 0 reports a failed request to the callback, 1 hands it a
 * ready intent, and any other value builds the intent from the task held in owner and the Context
 * in argument.
 */
public final class OfferWallTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public OfferWallTask(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    public final void execute() {
        switch (this.kind) {
            case 0: {
                RequestCallback requestCallback = (RequestCallback)((RequestHolder)this.owner).value;
                RequestError requestError = (RequestError)this.argument;
                WelsaVelOfferWall.m_logger.logDebug("Something went wrong with the request: " + requestError.getDescription());
                // The error reaches the callback on whichever thread runs this task.
                requestCallback.onRequestError(requestError);
                return;
            }
            case 1: {
                RequestHolder holder = (RequestHolder)this.owner;
                // Throws NullPointerException when the holder is null, before the intent is
                // delivered.
                holder.getClass();
                Intent intent = (Intent)this.argument;
                WelsaVelOfferWall.m_logger.logDebug("Offers are available");
                ((RequestCallback)holder.value).onAdAvailable(intent);
                return;
            }
            default: {
                // Builds the offer wall intent and hands it to a ready task on the main thread.
                RequestHolder holder = (RequestHolder)this.owner;
                // callbackHolder supplies the RequestCallback that the ready task reports to.
                RequestHolder callbackHolder = (RequestHolder)holder.callbackHolder;
                callbackHolder.getClass();
                ModeDispatchTask modeDispatchTask = (ModeDispatchTask)holder.value;
                // runTask is called before params or requestData are read, and again below
                // whenever requestData is still null.
                modeDispatchTask.runTask();
                Context context = (Context)this.argument;
                Intent intent2 = new Intent(context, OfferWallActivity.class);
                HashMap params = modeDispatchTask.params;
                Object value;
                Object closeOnRedirect;
                // Only a Boolean stored under CLOSE_ON_REDIRECT is passed on; a missing, empty or
                // non-Boolean value puts a null extra.
                if (params != null && !params.isEmpty()
                        && (value = modeDispatchTask.params.get("CLOSE_ON_REDIRECT")) != null
                        && Boolean.class.isAssignableFrom(value.getClass())) {
                    closeOnRedirect = Boolean.class.cast(value);
                } else {
                    closeOnRedirect = null;
                }
                Intent redirectIntent = intent2.putExtra("EXTRA_SHOULD_CLOSE_ON_REDIRECT_KEY", (Serializable)closeOnRedirect);
                if (modeDispatchTask.requestData == null) {
                    modeDispatchTask.runTask();
                }
                RequestData requestData = (RequestData)modeDispatchTask.requestData;
                // The URL is built once and written back to requestData.url, so a later build
                // reuses it instead of calling buildUrl again.
                if (StringUtils.nullOrEmpty(requestData.url)) {
                    requestData.url = requestData.urlBuilder.buildUrl();
                }
                Intent urlIntent = redirectIntent.putExtra("EXTRA_URL", requestData.url);
                if (modeDispatchTask.requestData == null) {
                    modeDispatchTask.runTask();
                }
                // The X-User-Data entry of the user data map becomes the segments extra; a missing
                // entry gives null.
                Intent offerWallIntent = urlIntent.putExtra("EXTRA_USER_SEGMENTS",
                        (String)((RequestData)modeDispatchTask.requestData).userData.get("X-User-Data"))
                        .putExtra("EXTRA_AD_FORMAT", AdFormat.OFFER_WALL);
                callbackHolder.getClass();
                OfferWallTask readyTask = new OfferWallTask(1, callbackHolder, offerWallIntent);
                Fyber.getConfigs().getClass();
                // On the main looper the callback runs synchronously before this method returns;
                // on any other thread it is posted and runs later.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    readyTask.execute();
                } else {
                    FyberRuntime.mainHandler.post(readyTask);
                }
                return;
            }
        }
    }

    @Override
    public final void run() {
        this.execute();
    }
}
