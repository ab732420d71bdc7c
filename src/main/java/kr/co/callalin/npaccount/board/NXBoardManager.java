/*
 * Shows web pages from the page server in a new full-screen web dialog on the activity's fragment
 * manager. The notice, FAQ and forum pages get their address from the page server URL, while
 * showWebNotitle takes any URL from the caller. Only the notice page takes a close listener. For
 * that page, show registers a one-shot fragment lifecycle callback that waits for that exact
 * dialog to be destroyed, then reports a close result. The instance holds no state, and the
 * context given to getInstance is not kept.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCloseResult;

/**
 * The service's boards (notice, FAQ, forums) and other pages without a title bar, shown full
 * screen from the page server.
 */
public class NXBoardManager {
    private static NXBoardManager instance;

    public static synchronized NXBoardManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXBoardManager();
        }
        return instance;
    }

    public void showWebNotitle(Activity activity, String url) {
        show(activity, url, null);
    }

    public void showNotice(Activity activity, NPCloseListener closeListener) {
        show(activity, NXToyRequestType.getPageServerURL() + "/notice", closeListener);
    }

    public void showFAQ(Activity activity) {
        show(activity, NXToyRequestType.getPageServerURL() + "/faq", null);
    }

    public void showForum(Activity activity, int forumId) {
        // For forumId 12 the address is the page server URL followed by /forum/12.
        show(activity, NXToyRequestType.getPageServerURL() + "/forum/" + forumId, null);
    }

    /** closeListener, when given, hears once when the page's screen is gone. */
    private void show(Activity activity, String url, final NPCloseListener closeListener) {
        final NPWebDialogFullScreen dialog = NPWebDialogFullScreen.newInstance(url);
        final FragmentManager fragmentManager = activity.getFragmentManager();
        if (closeListener != null) {
            // The callback is registered before show so it is in place for the dialog's whole
            // lifecycle; false limits it to fragments of this manager, not nested child fragments.
            fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                    // The check is by identity, so it ignores other fragments destroyed on the
                    // same manager, such as earlier dialogs shown under the same tag.
                    if (f == dialog) {
                        // Unregistering before the listener runs makes it hear only once and keeps
                        // callbacks from piling up across repeated notice views.
                        fm.unregisterFragmentLifecycleCallbacks(this);
                        closeListener.onClose(new NXToyCloseResult());
                    }
                }
            }, false);
        }
        dialog.show(fragmentManager, NPWebDialogFullScreen.TAG);
    }
}
