/*
 * Carries an NP result back to the Cocos2d-x side tagged with the key of the call that started it.
 * The result is posted to the activity's UI thread, from there queued onto the GL surface view's
 * event queue, and only inside that second runnable is it turned into JSON with the shared Gson
 * and passed to onNPAResult with the key.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import kr.co.callalin.toy.listener.NPListener;

final class NPAResultListener implements NPListener
{
    /**
     * Stored at construction and echoed back unchanged, so the receiver can match each result to
     * its request.
     */
    final String callKey;

    NPAResultListener(String callKey)
    {
        this.callKey = callKey;
    }

    @Override
    public final void onResult(final NXToyResult result)
    {
        NPAForCocos2dx.instance.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        NPAForCocos2dx.instance.onNPAResult(callKey, NPAForCocos2dx.getSharedGson().toJson(result));
                    }
                });
            }
        });
    }
}
