/*
 * Callback for StoreDataRequest. The requestCode is the start index that was requested, and
 * onFinal follows every onSuccess or onFail.
 */
package com.renrafen.lib.net;

import android.content.Context;

public interface IHttpStrListener {
    void onSuccess(Context context, int requestCode, int responseCode, String response);

    void onFail(Context context, int requestCode, int responseCode, String response);

    void onFinal(Context context, int requestCode);
}
