/*
 * Starts the game through Host and checks what a launch sets up: the game view inside mainView, a
 * hidden banner, consent status 3, a native test ad with a hidden price, the notification channel,
 * no premium and a loaded font. With empty preferences the start goes through GameScreen to Home
 * and saves both pulse settings. With them seeded it opens Home at once. A consent failure shows
 * its message in an alert dialog, or a fallback string when the message is empty.
 */
package it.brinolix.arcadeorcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;

import it.brinolix.arcadeorcs.host.Host;
import it.brinolix.arcadeorcs.screen.GameScreen;
import it.brinolix.arcadeorcs.screen.HomeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, the calibration on a first launch, Home on a later one. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void clearConsentFailure() {
        // f.failure is static, so an error left here would fail the consent request of every later
        // start.
        c.a.b.b.f.failure = null;
    }

    @Test
    public void firstLaunchCalibratesThenOpensHome() {
        Host host = Host.start();
        MainActivity activity = host.activity;

        ViewGroup mainView = activity.findViewById(R.id.mainView);
        assertTrue(mainView.indexOfChild(host.graphics.getView()) >= 0);
        ViewGroup banner = activity.findViewById(R.id.bannerLayout);
        assertEquals(View.GONE, banner.getChildAt(0).getVisibility());
        // The default 2 means a missing key fails. The consent form writes 3 when it is dismissed.
        assertEquals(3, activity.getSharedPreferences("consent", 0).getInt("status", 2));
        ViewGroup placeholder = activity.findViewById(R.id.fl_adplaceholder);
        NativeAdView adView = (NativeAdView) placeholder.getChildAt(0);
        assertEquals("Test Ad", ((TextView) adView.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals(View.INVISIBLE, adView.findViewById(R.id.ad_price).getVisibility());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("eu.brinolix.orcs"));
        assertFalse(host.game().premium);
        assertNotNull(host.game().quarterFont);

        assertTrue(host.screen() instanceof GameScreen);
        // A first launch opens GameScreen for calibration and moves to Home only when it ends,
        // hence the longer limit of 60.
        assertTrue(host.waitFor(() -> host.screen() instanceof HomeScreen, 60));
        SharedPreferences prefs = Host.prefs();
        assertTrue(prefs.getBoolean("settingpulse", false));
        assertTrue(prefs.getBoolean("settingpulsez", false));
        // Defaults of 0 mean both bases must have been written and be positive.
        assertTrue(prefs.getFloat("pulsebase", 0) > 0);
        assertTrue(prefs.getFloat("pulsebasez", 0) > 0);
    }

    @Test
    public void laterLaunchGoesStraightHome() {
        Host.prefs().edit().putBoolean("settingpulse", true).putBoolean("settingpulsez", true).commit();
        Host host = Host.start();
        assertTrue(host.screen() instanceof HomeScreen);
    }

    @Test
    public void consentFailureShowsItsMessageOrTheFallback() {
        c.a.b.b.f.failure = new c.a.b.b.e("offline");
        Host.start();
        assertEquals("offline", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An empty message makes the game fall back to its signin_other_error string.
        c.a.b.b.f.failure = new c.a.b.b.e("");
        Host host = Host.start();
        assertEquals(host.activity.getString(R.string.signin_other_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
