// Stand-in for the Facebook SDK's share dialog (share SDK that can't be had here): shows nothing and records
// what it is given; a link that is no web URL is an error, the person's answer comes back as the activity
// result (FacebookDialogBase).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.internal.Utility;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareDialog extends FacebookDialogBase<ShareLinkContent, Sharer.Result> {
    /** Everything shown, for tests to inspect. */
    public static final List<ShareLinkContent> SHOWN = new CopyOnWriteArrayList<ShareLinkContent>();

    public ShareDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }

    @Override
    public void show(ShareLinkContent content) {
        SHOWN.add(content);
        super.show(content);
    }

    @Override
    protected void validate(ShareLinkContent content) {
        if (!Utility.isWebUri(content.getContentUrl())) {
            throw new FacebookException("Content Url must be an http:// or https:// url");
        }
    }

    @Override
    protected Sharer.Result result() {
        return new Sharer.Result();
    }
}
