/*
 * Opens the store page of a given package. The referrer tells the store which app sent the user
 * and under which campaign. Every caller shares one instance.
 */
package com.renrafen.lib.gpmanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DownloadAppManager {
    private static final DownloadAppManager mInstance = new DownloadAppManager();

    public static DownloadAppManager getInstance() {
        return mInstance;
    }

    private DownloadAppManager() {
    }

    /**
     * Opens the app's store page; the referrer names this app and the campaign.
     */
    public void downloadApp(Context context, String pkgName, String campaign) {
        // The %3D and %26 escapes keep = and & inside the referrer value. Example: for campaign
        // skin_store, the referrer decodes to utm_source=<this app's
        // package>&utm_campaign=skin_store.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName
                + "&referrer=utm_source%3D" + context.getPackageName() + "%26utm_campaign%3D" + campaign));
        // NEW_TASK lets this start from a non-activity Context such as the adapter's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
