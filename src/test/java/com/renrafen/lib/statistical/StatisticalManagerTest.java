/*
 * Robolectric tests of the statistics sinks, judged by what they write to the auto-test log and,
 * for a Firebase user property, to the FirebaseAnalytics log tag. setUp restarts the sinks because
 * an earlier test may have stopped them. A send through StatisticalManager writes one line per
 * sink, Firebase first. Nothing is written after stopAllEvent, or by a sink started after the user
 * refused collection.
 */
package com.renrafen.lib.statistical;

import android.app.Application;

import com.renrafen.lib.statistical.facebook.FacebookEvent;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Currency;

import static com.renrafen.keyboardlib.activity.StoreScreen.autoTestLog;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StatisticalManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Sinks.restart(app);
    }

    @Test
    public void eventsGoToEverySinkUntilTheyAreStopped() throws Exception {
        StatisticalManager.getInstance().sendAllEvent(app, "open", Collections.singletonMap("show", "install"));
        // Each line reads "<sink>=Name:<event> <params>", with the params as {key=value}.
        assertEquals("Firebase=Name:open {show=install}\nFacebook=Name:open {show=install}\n", autoTestLog(app));
        StatisticalManager.getInstance().stopAllEvent(app);
        StatisticalManager.getInstance().sendAllEvent(app, "later");
        assertFalse(autoTestLog(app).contains("later"));
    }

    @Test
    public void userPropertiesAndPurchasesReachTheSinks() throws Exception {
        FirebaseEvent.getInstance(app).updateUserProperty("theme", "neon");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("theme=neon"));
        FacebookEvent.getInstance().updateUserProperty("theme", "neon");
        FirebaseEvent.getInstance(app).logPurchase(app, new BigDecimal("1.99"), Currency.getInstance("USD"));
        FacebookEvent.getInstance().logPurchase(app, new BigDecimal("1.99"), Currency.getInstance("USD"));
        // Of the four calls, only Firebase's purchase writes a line, as ltv_event with the amount;
        // the two Facebook calls and the Firebase property add nothing to this log.
        assertEquals("Firebase=Name:ltv_event {ltv_value=1.99}\n", autoTestLog(app));
    }

    @Test
    public void aSinkStartedAfterRefusalSendsNothing() throws Exception {
        StatisticalLibPreference.setUserRefusedAuthorizeDataCollection(app, true);
        FacebookEvent.getInstance().init(app, "test");
        FacebookEvent.getInstance().onSendEvent(app, "open", null, null);
        assertEquals("", autoTestLog(app));
    }
}
