/*
 * Small Android helpers: checking whether a package is installed, and drawing the activity behind
 * a transparent status bar.
 */
package com.renrafen.lib.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class ToolUtils {
    public static boolean checkAppInstalled(Context context, String pkgName) {
        // A package counts as installed exactly when the package manager has info for it. A
        // missing package throws, which is caught and reported as false.
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Makes the status bar transparent, with the activity's content drawn under it (API 21 on).
     */
    public static void setTransparentBar(Activity activity, View view) {
        // On older versions the method returns without changing anything, and the view argument is
        // never read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // LAYOUT_FULLSCREEN puts the content under the status bar. LAYOUT_STABLE keeps the
            // insets the same when bars show or hide.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Without the fullscreen layout flags above, a transparent bar would show the window
            // background instead of the content.
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
