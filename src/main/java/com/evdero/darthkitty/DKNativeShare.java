/*
 * Opens the system share sheet for a text message together with an image file. init stores the
 * activity once in a static instance. shareMessageAndImage checks that instance and the file,
 * turns the path into a content URI through a FileProvider, and starts a chooser for an
 * ACTION_SEND intent. Each failed check logs a warning through m_logger and returns without
 * sharing.
 */
package com.evdero.darthkitty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class DKNativeShare
{
    public static void init(Activity activity)
    {
        if (g_instance != null)
        {
			m_logger.logWarn("DKNativeShare already initialized");
            return;
        }
        g_instance = new DKNativeShare(activity);
    }

    public static void shareMessageAndImage(String message, String imageFullPath)
    {
		m_logger.logDebug("shareMessageAndImage(" + message + " " + imageFullPath + ")");
        if (g_instance == null)
        {
			m_logger.logWarn("init() was not called");
            return;
        }

        File imageFile = new File(imageFullPath);
        if (!imageFile.exists())
        {
			m_logger.logWarn("File [" + imageFullPath + "] does not exist");
            return;
        }
        if (!imageFile.isFile())
        {
			m_logger.logWarn("File [" + imageFullPath + "] is not a file");
            return;
        }
        // The MIME type comes from the text after the last dot, so "cat.png" gives "image/png". A
        // file name without a dot is rejected.
        int ix = imageFile.getName().lastIndexOf(".");
        if (ix == -1)
        {
			m_logger.logWarn("no extension on native share image");
            return;
        }
        String ext = imageFile.getName().substring(ix + 1);
		File newFile = new File(imageFullPath);
		// getUriForFile throws IllegalArgumentException if the file lies outside the paths
		// configured for this authority.
		Uri contentUri = FileProvider.getUriForFile(g_instance.m_activity, "com.evdero.choices.fileprovider", newFile);

		// create the intent and add the uri (file path) to it as extra stream
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.setType("image/" + ext);
		// The read grant lets the app that receives the share open the content URI.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		g_instance.m_activity.startActivity(Intent.createChooser(shareIntent, "Share"));
    }


    public DKNativeShare(Activity activity)
    {
        m_activity = activity;
    }

    public static DKNativeShare g_instance = null;

    public final Activity m_activity;

	public static final DKMultiLogger m_logger = new DKMultiLogger()
					.addLogger(DKAndroidLogger.createLoggerFromClass(DKNativeShare.class))
					.addLogger(new DKReportingLogger("DKNativeShare"));
}
