/*
 * Robolectric tests of PrivacyManager's consent dialogs and of its EEA check. The listener appends
 * each dismissal status to dismissed, in order. close cancels the latest dialog or clicks one of
 * its buttons, then runs the main looper so the dismissal is handled. The EEA answer comes from
 * GDPRHelper, which here decides by the network country set through the TelephonyManager shadow.
 * That answer is stored as 1 for EEA and 2 otherwise. tearDown restores the default locale, which
 * is JVM-wide and which one test sets to Germany.
 */
package com.renrafen.lib.statistical.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.gdpr.consent.ConsentInfoStatus;
import com.renrafen.lib.statistical.R;
import com.renrafen.lib.statistical.Sinks;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.StatisticalManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static com.renrafen.keyboardlib.activity.StoreScreen.autoTestLog;
import static com.renrafen.keyboardlib.activity.StoreScreen.dialogTitle;
import static com.renrafen.lib.statistical.privacy.PrivacyManager.IDialogDismissedStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final PrivacyManager manager = PrivacyManager.getInstance();
    private final List<Integer> dismissed = new ArrayList<>();
    private final PrivacyManager.IPrivacyDialogListener listener = dismissed::add;

    @Before
    public void setUp() {
        Sinks.restart(activity);
    }

    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void close(int buttonId) {
        // 0 stands for leaving the dialog by cancel rather than by a button.
        if (buttonId == 0) {
            dialog().cancel();
        } else {
            dialog().findViewById(buttonId).performClick();
        }
        shadowOf(getMainLooper()).idle();
    }

    private boolean refused() {
        return StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(activity);
    }

    private void setNetworkCountry(String country) {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkCountryIso(country);
    }

    @Test
    public void firstLaunchShowsTheGDPRDialogInTheEEAAndThePolicyElsewhere() {
        // On a first launch with the US default locale, the policy dialog shows, with its text
        // loaded from the app's asset.
        manager.showPrivacyDialog(activity, listener, true);
        assertEquals("Privacy policy", dialogTitle());
        WebView web = dialog().findViewById(R.id.privacy_dialog_desc_web);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        close(R.id.bg_privacy_dialog_btn);

        Locale.setDefault(Locale.GERMANY);
        activity.getSharedPreferences("lib_statistical", 0).edit().clear().commit();
        // With the stored preferences cleared and a German default locale, the same call shows the
        // GDPR dialog and stores 1 before the looper is idled.
        manager.showPrivacyDialog(activity, listener, true);
        assertEquals("Your data, your choice", dialogTitle());
        assertEquals(1, StatisticalLibPreference.getIsEEAUser(activity));
    }

    @Test
    public void dialogRefusesUnlessAgreedAndRefusalStopsEverySink() throws Exception {
        manager.showPrivacyDialogNow(activity, listener);
        close(0);
        manager.showPrivacyDialogNow(activity, listener);
        close(R.id.bg_privacy_dialog_btn);
        manager.showPrivacyDialogNow(activity, listener);
        close(R.id.privacy_dialog_action_no);
        manager.showGDPRDialogNow(activity, listener);
        close(R.id.bg_privacy_dialog_btn);
        manager.showGDPRDialogNow(activity, listener);
        close(0);
        // In the policy dialog, cancel and the no button refuse and the background button agrees;
        // in the GDPR dialog, both the button and cancel count as agreement.
        assertEquals(Arrays.asList(USER_REFUSED_PRIVACY_POLICY, USER_AGREES_PRIVACY_POLICY,
                USER_REFUSED_PRIVACY_POLICY, USER_AGREES_GDPR, USER_AGREES_GDPR), dismissed);
        // The later agreements leave the stored refusal false, yet the sinks stopped by the
        // earlier refusals stay stopped.
        assertFalse(refused());
        StatisticalManager.getInstance().sendAllEvent(activity, "open");
        assertEquals("", autoTestLog(activity));
    }

    @Test
    public void laterChecksAskTheConsentServiceOnline() {
        StatisticalLibPreference.setHasShowedPrivacyDialog(activity);
        // With the dialog marked as shown and no network country, the consent check fails, so the
        // stored status stays 0 and no dialog shows.
        manager.showPrivacyDialog(activity, listener, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, StatisticalLibPreference.getIsEEAUser(activity));

        setNetworkCountry("us");
        manager.showPrivacyDialog(activity, listener, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, StatisticalLibPreference.getIsEEAUser(activity));
        // Only the first two calls report, both NOT_SHOWING_DIALOG; the GDPR dialog shown next is
        // never closed, so it adds nothing.
        assertEquals(Arrays.asList(NOT_SHOWING_DIALOG, NOT_SHOWING_DIALOG), dismissed);

        StatisticalLibPreference.setIsEEAUser(activity, 0);
        setNetworkCountry("de");
        manager.showPrivacyDialog(activity, listener, false);
        shadowOf(getMainLooper()).idle();
        // From a stored 0 and a German network country the answer is EEA, so the GDPR dialog shows
        // and 1 is stored.
        assertEquals("Your data, your choice", dialogTitle());
        assertEquals(1, StatisticalLibPreference.getIsEEAUser(activity));

        final List<ConsentInfoStatus> answers = new ArrayList<>();
        StatisticalLibPreference.setIsEEAUser(activity, 0);
        // Called directly, the check hands the service's answer to the listener and stores it as
        // well.
        manager.checkEEAUserOnline(activity, new PrivacyManager.IEEAUserListener() {
            @Override
            public void onRequestSuccess(ConsentInfoStatus status) {
                answers.add(status);
            }

            @Override
            public void onRequestFail() {
            }
        });
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(ConsentInfoStatus.EEA), answers);
        assertEquals(1, StatisticalLibPreference.getIsEEAUser(activity));
    }
}
