/*
 * Runs the app's store screen once under Robolectric against the theme store stub and prints the
 * header button, the theme names and the footer state, as a quick look at what a user sees.
 */
package com.renrafen.keyboardlib.activity;

import com.renrafen.keyboardlib.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start here: MainActivity under Robolectric, its host, against the theme store stub.
 * Prints what the screen shows, on a screen tall enough for the first page. Run it with:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class Start {
    @Test
    public void start() throws Exception {
        // The stub must be serving before the activity is built, because the first page request
        // starts while the activity opens.
        HttpServer store = StoreScreen.startStore();
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waits until the grid has at least one theme, so the printed values come after the
            // first page has arrived.
            StoreScreen.idleUntil(() -> !StoreScreen.themeNames(activity).isEmpty());
            System.out.println("Header button: " + StoreScreen.text(activity, R.id.tv_action));
            System.out.println("Themes: " + StoreScreen.themeNames(activity));
            System.out.println("Footer: " + StoreScreen.text(activity, R.id.tv_load_state));
        } finally {
            // Stopping in finally frees the stub even when the screen throws.
            store.stop(0);
        }
    }
}
