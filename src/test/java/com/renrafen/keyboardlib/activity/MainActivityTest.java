/*
 * Robolectric tests of the store screen, run against a local stub of the store server started
 * through StoreScreen. Each test opens MainActivity, waits for a page of themes, and then checks
 * the header, the theme grid, the footer's load state, the intents that were started, the dialogs,
 * and the preferences that the production code writes. The tests depend on calls running in order
 * on the main looper: after a broadcast, a click or an ad, the looper is idled before anything is
 * asserted.
 */
package com.renrafen.keyboardlib.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.keyboardlib.R;
import com.renrafen.keyboardlib.preference.Preference;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.Sinks;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.renrafen.keyboardlib.activity.StoreScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> queries = new ArrayList<>();
    private HttpServer store;

    @Before
    public void setUp() {
        Sinks.restart(app);
    }

    @After
    public void tearDown() {
        // Some tests never start the stub, so store stays null there.
        if (store != null) {
            store.stop(0);
        }
        // installButtonOpensTheKeyboardStorePage sets this property. Clearing it stops later tests
        // in the same JVM from seeing that keyboard package.
        System.clearProperty("remote_config.keyboard_main_app_pkg");
    }

    private MainActivity open() throws Exception {
        // setup takes the activity through create, start and resume before awaitPage waits for the
        // first page answer.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitPage(activity);
        return activity;
    }

    private View header(MainActivity activity, int id) {
        // The header views are found through the adapter's headerView field, which exists from the
        // adapter's constructor even before the grid attaches it.
        return adapter(activity).headerView.findViewById(id);
    }

    private void installApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers the package with Robolectric's package manager, so ToolUtils.checkAppInstalled
        // sees it as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void startShowsTheStoreScreen() throws Exception {
        store = startStore();
        MainActivity activity = open();
        assertEquals("Install now", text(activity, R.id.tv_action));
        assertEquals("Neon Blue", themeNames(activity).get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_open_loading_layout).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.blur_background)).getDrawable());
        // AppUseInfo.addOpenCount stores its count under these names, so a single open is expected
        // to give 1.
        assertEquals(1, app.getSharedPreferences("app_use_info", 0).getInt("open_count", 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // AutoTestManger appends event names to a log file, and the test expects the creation
        // event to be among them.
        assertTrue(autoTestLog(app).contains("main_page_oncreate"));
    }

    @Test
    public void themeListDropsInstalledThemesAndPagesOnScroll() throws Exception {
        store = startStore();
        MainActivity activity = open();
        // The test expects 19 themes and not the app's own LED Neon Keypad theme, so one theme on
        // the first page is dropped.
        assertEquals(19, themeNames(activity).size());
        assertFalse(themeNames(activity).contains("LED Neon Keypad"));
        scroll(activity);
        awaitPage(activity);
        // The second page is expected to add 5 more themes, and the third answer is expected to
        // end the paging.
        assertEquals(24, themeNames(activity).size());
        scroll(activity);
        awaitPage(activity);
        assertEquals("No more themes", text(activity, R.id.tv_load_state));
    }

    @Test
    public void pagingAdvancesByTheCountAskedWithTheOddRemovalOffset() throws Exception {
        // Themes 1, 2 and 3 are expected on the first page, and themes 21 and 22 on the second.
        for (int i : new int[]{1, 2, 3, 21, 22}) {
            installApp("test.theme." + i);
        }
        store = startStore(queries, themes(0, 20), themes(20, 4), "[]");
        MainActivity activity = open();
        // 20 themes minus the 3 installed ones gives 17.
        assertEquals(17, themeNames(activity).size());
        scroll(activity);
        awaitPage(activity);
        scroll(activity);
        awaitPage(activity);
        scroll(activity);
        shadowOf(getMainLooper()).idle();
        // The expected requests are 0 with count 20, then 20 with count 21, then 41 with count 20.
        // So the second request asks for one more than the default, and the third starts at 20
        // plus 21.
        assertEquals(Arrays.asList("start=0&count=20", "start=20&count=21", "start=41&count=20"), queries);
        assertEquals("No more themes", text(activity, R.id.tv_load_state));
    }

    @Test
    public void failedPageShowsLoadFailedAndTheNextScrollRetries() throws Exception {
        // No stub is running yet, so the first page is expected to fail.
        MainActivity activity = open();
        assertEquals("Load failed", text(activity, R.id.tv_load_state));
        // The first two answers fail: null and then a body that is not JSON. The third is a valid
        // page of 20 themes.
        store = startStore(queries, null, "not json", themes(0, 20));
        for (int i = 0; i < 2; i++) {
            scroll(activity);
            awaitPage(activity);
            assertEquals("Load failed", text(activity, R.id.tv_load_state));
        }
        scroll(activity);
        awaitPage(activity);
        assertEquals(20, themeNames(activity).size());
        // All three requests ask for start 0, so a failed page is expected never to advance the
        // paging.
        assertEquals(Arrays.asList("start=0&count=20", "start=0&count=20", "start=0&count=20"), queries);
    }

    @Test
    public void tappingAThemeOpensItsStorePage() throws Exception {
        store = startStore();
        MainActivity activity = open();
        ((ViewGroup) activity.findViewById(R.id.rv_store)).getChildAt(1).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // DownloadAppManager puts & right after the package in the URL, so checking for this
        // prefix matches the whole id and not just its beginning.
        assertTrue(intent.getDataString().startsWith("market://details?id=com.renrafen.keyboard.skin.neon.blue&"));
    }

    @Test
    public void installButtonOpensTheKeyboardStorePage() throws Exception {
        // No keyboard is registered here, so the header is expected to offer the install.
        MainActivity activity = open();
        assertEquals(View.VISIBLE, header(activity, R.id.tv_download_main_app_desc).getVisibility());
        header(activity, R.id.tv_action).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString()
                .startsWith("market://details?id=com.kiwikeyboard.emoji.theme.sticker&"));
        // The property is set after the screen has opened, so the test expects the keyboard
        // package to be read again when the button is clicked.
        System.setProperty("remote_config.keyboard_main_app_pkg", "com.example.keyboard");
        header(activity, R.id.tv_action).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("id=com.example.keyboard&"));
        assertTrue(autoTestLog(app).contains("install_click"));
    }

    @Test
    public void applyButtonStartsTheKeyboardWithTheThemeAndCloses() throws Exception {
        // Registering this component with an intent filter for the action in the DEFAULT category
        // makes the keyboard's action resolvable, so the header offers APPLY instead of install.
        ComponentName keyboard = new ComponentName("com.melon.android.keyboard", "com.melon.android.keyboard.ui.KeyboardMainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(keyboard);
        IntentFilter filter = new IntentFilter("com.melon.android.keyboard.ui.keyboardMain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(keyboard, filter);
        MainActivity activity = open();
        assertEquals("APPLY", text(activity, R.id.tv_action));
        header(activity, R.id.tv_action).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melon.android.keyboard.ui.keyboardMain", intent.getAction());
        // The theme id sent is this app's package name, and show_keyboard asks the keyboard to
        // open.
        assertEquals(app.getPackageName(), intent.getStringExtra("theme_id"));
        assertTrue(intent.getBooleanExtra("show_keyboard", false));
        assertTrue(activity.isFinishing());
        assertTrue(autoTestLog(app).contains("apply_click"));
    }

    @Test
    public void gdprButtonShowsForEEAUsersAndOpensTheGDPRDialog() throws Exception {
        // The controller is kept so that the same activity can be paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View button = header(controller.get(), R.id.gdpr_recheck_btn);
        // With the EEA state still 0, the GDPR button is expected to stay hidden.
        assertEquals(View.GONE, button.getVisibility());
        StatisticalLibPreference.setIsEEAUser(app, 1);
        // The button only becomes visible after a pause and resume, so the test expects the EEA
        // state to be read again on resume.
        controller.pause().resume();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(app.getString(R.string.gdpr_dialog_title), dialogTitle());
    }

    private void sendReferrer(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Idling lets InstallReferrerReceiver run before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void installReferrerIsStored() {
        // Nothing is stored yet, so the default empty string is expected.
        assertEquals("", Preference.getReferrer(app));
        sendReferrer("utm_source=google-play&utm_medium=organic");
        assertEquals("utm_source=google-play&utm_medium=organic", Preference.getReferrer(app));
    }

    private void agree() {
        // Clicking the privacy dialog's agree button; the idle lets whatever the click posts run
        // before any assertions.
        ShadowDialog.getLatestDialog().findViewById(R.id.bg_privacy_dialog_btn).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private TextView ad() {
        // The ad is the first child of the latest dialog's content view, read as a TextView.
        return (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private int overlay(MainActivity activity) {
        return activity.findViewById(R.id.ll_open_loading_layout).getVisibility();
    }

    @Test
    public void adPlacementFollowsTheReferrerAndTheOverlayGoesOnceShown() throws Exception {
        // An organic google-play referrer is expected to pick the open_screen_organic placement.
        sendReferrer("utm_source=google-play&utm_medium=organic");
        MainActivity activity = open();
        agree();
        assertEquals("Ad: open_screen_organic\n\nClose", String.valueOf(ad().getText()));
        assertEquals(View.VISIBLE, overlay(activity));
        // The overlay is expected to stay up for the first 200 ms of looper time after the ad and
        // to be hidden afterwards.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, overlay(activity));
        sendReferrer("utm_source=other");
        // The second open calls no agree, and a referrer from another source is expected to fall
        // back to the plain open_screen placement.
        open();
        assertEquals("Ad: open_screen\n\nClose", String.valueOf(ad().getText()));
    }

    @Test
    public void closedAdHidesTheOverlayAndChecksConsentAgain() throws Exception {
        MainActivity activity = open();
        agree();
        // The country is set to Germany, inside the EEA, before the ad closes, so the consent
        // check that follows is expected to show the GDPR dialog.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
        ad().performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, overlay(activity));
        assertEquals(app.getString(R.string.gdpr_dialog_title), dialogTitle());
    }

    @Test
    public void failedAdHidesTheOverlay() throws Exception {
        MainActivity activity = open();
        // The activity is finished before agreeing, and the test expects the ad shown after that
        // to fail and hide the overlay.
        activity.finish();
        agree();
        assertEquals(View.GONE, overlay(activity));
    }

    @Test
    public void adTipsFollowTheHighlightPeriodAndTheStoredFlag() throws Exception {
        MainActivity activity = open();
        assertEquals(View.VISIBLE, header(activity, R.id.tv_ad_tips).getVisibility());
        // At the start, the test expects the plain ad tips and no install header.
        assertEquals(View.GONE, header(activity, R.id.tv_ad_tips_header_install).getVisibility());
        // The close button is expected to hide the whole ad tips layout.
        header(activity, R.id.tv_ad_tips_close).performClick();
        assertEquals(View.GONE, header(activity, R.id.tv_ad_tips_manymords_layout).getVisibility());

        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // An install time of now is less than 86,400,000 ms ago, so AdTipsUtils reports the
        // highlight period, and the install header is expected in place of the tips.
        info.firstInstallTime = System.currentTimeMillis();
        activity = open();
        assertEquals(View.GONE, header(activity, R.id.tv_ad_tips).getVisibility());
        assertEquals(View.GONE, header(activity, R.id.tv_ad_tips_manymords_layout).getVisibility());
        assertEquals(View.VISIBLE, header(activity, R.id.tv_ad_tips_header_install).getVisibility());

        // An install time of 0 is far outside the period, so the ad tips layout is controlled only
        // by the stored flag, which is now false.
        info.firstInstallTime = 0;
        // commit writes the flag synchronously, so it is stored before the next open reads it
        // through AdPreference.isShow.
        app.getSharedPreferences("ad_preference", 0).edit().putBoolean("is_show", false).commit();
        assertEquals(View.GONE, header(open(), R.id.tv_ad_tips_manymords_layout).getVisibility());
    }
}
