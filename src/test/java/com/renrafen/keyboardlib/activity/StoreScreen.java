/*
 * Helpers for Robolectric tests of the theme store screen in MainActivity. Both store servers bind
 * localhost at the port named in the app's store_server_url string, so the screen's own requests
 * reach them; the caller starts one before the screen loads and stops it after. A test calls
 * scroll to ask for a page and awaitPage to run the main thread until the page arrives. It then
 * reads the outcome through adapter, text and themeNames. dialogTitle and autoTestLog are shared
 * with the statistics tests.
 */
package com.renrafen.keyboardlib.activity;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.renrafen.keyboardlib.R;
import com.renrafen.keyboardlib.adapter.SkinStoreRvAdapter;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import store.StoreServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store screen as a user sees it, for the start and the tests: a store server at the app's
 * setting, the main thread run until something shows, a scroll, and the screen's texts.
 */
public class StoreScreen {
    /**
     * Serves StoreServer's theme data at the store port; a second server on the same port fails to
     * bind until this one is stopped.
     */
    public static HttpServer startStore() throws Exception {
        return StoreServer.start(storePort());
    }

    /**
     * A store server that records each query; the n-th answer is bodies[n], or the last one, and
     * a null body answers 500.
     */
    public static HttpServer startStore(final List<String> queries, final String... bodies) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", storePort()), 0);
        server.createContext("/themes", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            // queries already holds this request, so its size n counts from 1: with bodies A and B
            // the first request gets A, and the second and every later one gets B; with no bodies
            // the index is -1 and the handler throws.
            String body = bodies[Math.min(queries.size(), bodies.length) - 1];
            // A length of -1 tells HttpExchange that no body follows, so a 500 answer carries
            // headers only.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length());
            if (body != null) {
                exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * A page of themes named "Theme i", whose apps are test.theme.i.
     */
    public static String themes(int from, int count) {
        List<String> themes = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            themes.add("{\"name\":\"Theme " + i + "\",\"pkg_name\":\"test.theme." + i + "\"}");
        }
        return themes.toString();
    }

    /**
     * The URL must name a port: Uri.getPort gives -1 otherwise, and InetSocketAddress rejects
     * that.
     */
    private static int storePort() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.store_server_url)).getPort();
    }

    /**
     * Runs the main thread until done, for at most five seconds.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // 250 passes of 20 ms make the five seconds, and the sleep gives the server thread time to
        // answer before the looper runs again. done is checked before each pass, and on timeout
        // this returns without error, leaving the caller's asserts to fail.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Runs the main thread until the page asked for has come: more themes, or another footer.
     */
    public static void awaitPage(MainActivity activity) throws Exception {
        // The item count is taken on entry, so call this right after the action that asks for a
        // page; any footer text other than the loading one also ends the wait.
        final int count = adapter(activity).getItemCount();
        final String loading = activity.getString(R.string.loading);
        idleUntil(() -> adapter(activity).getItemCount() > count || !text(activity, R.id.tv_load_state).equals(loading));
        // One more pass runs tasks posted while the condition turned true, before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Drags the grid up and lets go, as a user scrolls to its end.
     */
    public static void scroll(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.rv_store);
        long time = SystemClock.uptimeMillis();
        // All four events share one down time: the finger goes from y 1900 to y 0 within 10 ms,
        // rests there, and lifts at 1010 ms.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 1900, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100, 0, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_MOVE, 100, 0, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 1010, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    public static SkinStoreRvAdapter adapter(MainActivity activity) {
        return (SkinStoreRvAdapter) ((RecyclerView) activity.findViewById(R.id.rv_store)).getAdapter();
    }

    /**
     * The text of a header or footer view.
     */
    public static String text(MainActivity activity, int id) {
        SkinStoreRvAdapter adapter = adapter(activity);
        // The id is looked up in the header first, then in the footer; an id in neither throws a
        // NullPointerException.
        TextView view = adapter.headerView.findViewById(id);
        return String.valueOf((view != null ? view : (TextView) adapter.footerView.findViewById(id)).getText());
    }

    /**
     * The names of the themes that the grid shows now.
     */
    public static List<String> themeNames(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.rv_store);
        List<String> names = new ArrayList<>();
        // Only the children laid out now are read, not every adapter item, and children without a
        // tv_theme_name view are skipped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_theme_name);
            if (name != null) {
                names.add(String.valueOf(name.getText()));
            }
        }
        return names;
    }

    /**
     * The title of the consent dialog that showed last.
     */
    public static String dialogTitle() {
        return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.privacy_dialog_title)).getText());
    }

    /**
     * What AutoTestManger wrote of the events sent so far.
     */
    public static String autoTestLog(Context context) throws Exception {
        File log = new File(context.getFilesDir(), "auto_test.log");
        // Reads as empty while no event has been written.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }
}
