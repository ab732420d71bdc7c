// Stand-in for the Facebook SDK's app-invite dialog (share SDK that can't be had here): shows nothing and
// records what it is given; an app link that is no web URL is an error, the person's answer comes back as
// the activity result (FacebookDialogBase).
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;

import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.internal.Utility;
import com.facebook.share.model.AppInviteContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
    /** Everything shown, for tests to inspect. */
    public static final List<AppInviteContent> SHOWN = new CopyOnWriteArrayList<AppInviteContent>();

    public AppInviteDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode());
    }

    @Override
    public void show(AppInviteContent content) {
        SHOWN.add(content);
        super.show(content);
    }

    @Override
    protected void validate(AppInviteContent content) {
        if (content.getApplinkUrl() == null || !Utility.isWebUri(Uri.parse(content.getApplinkUrl()))) {
            throw new FacebookException("Applink Url must be an http:// or https:// url");
        }
    }

    @Override
    protected Result result() {
        return new Result();
    }

    public static final class Result {
    }
}
