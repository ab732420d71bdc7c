// Stand-in for the offer-wall SDK's requester (ad service that can't be had): runs the project's
// own request code in com.fyber.offerwall, which builds the OfferWallActivity intent.
package com.fyber.requesters;

import android.content.Context;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.FyberRuntime;
import com.fyber.offerwall.Credentials;
import com.fyber.offerwall.ModeDispatchTask;
import com.fyber.offerwall.OfferWallTask;
import com.fyber.offerwall.RequestHolder;

public class OfferWallRequester {
    // Ids in Fyber.getConfigs().requestSteps: request id, signature, user data, SDK features,
    // ad format, orientation. 4 (transaction and currency ids) is not asked for.
    private static final int[] STEPS = {0, 1, 2, 3, 5, 6};

    private final ModeDispatchTask task;
    private final RequestHolder holder;

    private OfferWallRequester(RequestCallback callback) {
        this.task = new ModeDispatchTask(STEPS);
        this.holder = new RequestHolder(new RequestHolder(null, callback), task);
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public OfferWallRequester closeOnRedirect(boolean closeOnRedirect) {
        task.params.put("CLOSE_ON_REDIRECT", closeOnRedirect);
        return this;
    }

    /** The callback is answered on the main thread: the intent, or SDK_NOT_STARTED before Fyber.start(). */
    public void request(Context context) {
        if (Fyber.getConfigs().credentials != Credentials.EMPTY) {
            new OfferWallTask(2, holder, context).run();
            return;
        }
        OfferWallTask errorTask = new OfferWallTask(0, holder.callbackHolder, RequestError.SDK_NOT_STARTED);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            errorTask.run();
        } else {
            FyberRuntime.mainHandler.post(errorTask);
        }
    }
}
