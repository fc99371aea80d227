package com.renrafen.keyboardlib.activity;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrafen.keyboardlib.R;
import com.renrafen.keyboardlib.adapter.SkinStoreRvAdapter;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import store.StoreServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store screen as a user sees it, for the start and the tests: the store stub at the app's
 * setting, the main thread run until something shows, and the screen's texts.
 */
public class StoreScreen {
    public static HttpServer startStore() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.store_server_url);
        return StoreServer.start(Uri.parse(url).getPort());
    }

    /**
     * Runs the main thread until done, for at most five seconds.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    public static SkinStoreRvAdapter adapter(MainActivity activity) {
        return (SkinStoreRvAdapter) ((RecyclerView) activity.findViewById(R.id.rv_store)).getAdapter();
    }

    public static String text(MainActivity activity, int id) {
        SkinStoreRvAdapter adapter = adapter(activity);
        TextView view = adapter.headerView.findViewById(id);
        return String.valueOf((view != null ? view : (TextView) adapter.footerView.findViewById(id)).getText());
    }

    /**
     * The names of the themes that the grid shows now.
     */
    public static List<String> themeNames(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.rv_store);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_theme_name);
            if (name != null) {
                names.add(String.valueOf(name.getText()));
            }
        }
        return names;
    }
}
