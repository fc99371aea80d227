/*
 * Fetches one page of store themes over HTTP. requestThemeData builds the paged URL, runs a
 * blocking GET on a new thread, reads the whole body, then posts the outcome to the main looper.
 * There, the listener gets onSuccess or onFail and then always onFinal, each carrying start as the
 * request code so the caller can tell which page answered.
 */
package com.renrafen.keyboardlib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renrafen.keyboardlib.R;
import com.renrafen.lib.net.IHttpStrListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class StoreDataRequest {
    /**
     * Asks the store server for count themes from start with a GET on a worker thread. The
     * listener hears the answer on the main thread, with start as the request code.
     */
    public static void requestThemeData(final Context context, final int start, final int count, final IHttpStrListener listener) {
        // Example: start 20 and count 20 append ?start=20&count=20 to the server URL.
        final String url = context.getString(R.string.store_server_url) + "?start=" + start + "&count=" + count;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This stays 0 when the request fails before any status is read, so the listener
                // then gets onFail with code 0.
                int code = 0;
                String body;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    code = connection.getResponseCode();
                    // The \A delimiter makes the whole stream a single token. An empty body has no
                    // token and becomes an empty string.
                    Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    body = scanner.hasNext() ? scanner.next() : "";
                    scanner.close();
                } catch (IOException e) {
                    body = e.toString();
                }
                final int responseCode = code;
                final String response = body;
                // The listener runs on the main thread, so it may update views directly.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 200 counts as success. Any other code, including other 2xx codes,
                        // goes to onFail.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            listener.onSuccess(context, start, responseCode, response);
                        } else {
                            listener.onFail(context, start, responseCode, response);
                        }
                        // onFinal always follows either outcome, which makes it the place to clear
                        // loading state.
                        listener.onFinal(context, start);
                    }
                });
            }
        }).start();
    }
}
