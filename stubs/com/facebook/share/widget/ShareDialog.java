// Stand-in for the Facebook SDK's share dialog (share SDK that can't be had here): shows nothing and records
// what it is given.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareDialog {
    /** Everything shown, for tests to inspect. */
    public static final List<ShareLinkContent> SHOWN = new CopyOnWriteArrayList<ShareLinkContent>();

    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content) {
        SHOWN.add(content);
    }
}
