/*
 * Drives the game through Host from Home into the settings screen and checks what each of its
 * controls does. The music and sound check boxes write preferences and the SoundManager singleton
 * at once, and a second start reads them back. The link buttons start view intents and share
 * starts a chooser. OK returns Home, credits open and close a dialog, and GDPR runs the consent
 * form or shows its error. Every test begins with settings(), which waits for Home's top panel and
 * then the settings panel to stop animating, so taps land on buttons at rest.
 */
package it.brinolix.arcadeorcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import it.brinolix.arcadeorcs.helpers.SoundManager;
import it.brinolix.arcadeorcs.host.Host;
import it.brinolix.arcadeorcs.screen.HomeScreen;
import it.brinolix.arcadeorcs.screen.SettingsScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen opened from Home. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void clearConsentFailure() {
        // f.failure is static and outlives the test, so an error left here would make the consent
        // request and form of every later test fail.
        c.a.b.b.f.failure = null;
    }

    /** Starts on Home (no calibration, today's gift taken) and opens the settings. */
    private static Host settings() {
        Host.prefs().edit().putBoolean("settingpulse", true).putBoolean("settingpulsez", true)
                .putLong("dategift", System.currentTimeMillis()).commit();
        Host host = Host.start();
        // Home's top panel animates in, and settings is tapped only once it has no actions left.
        assertTrue(host.waitFor(() -> !host.actor("topPanel").hasActions(), 20));
        host.tap("buttonSettings");
        assertTrue(host.waitFor(() -> host.screen() instanceof SettingsScreen
                && !host.actor("panel").hasActions(), 20));
        return host;
    }

    /**
     * Taps a button and polls Robolectric's record of started activities. getNextStartedActivity
     * also removes the intent it returns, so each call consumes exactly one start. The one-element
     * array carries the intent out of the lambda, which may capture only effectively final locals.
     */
    private static Intent started(Host host, Actor button) {
        host.tap(button);
        Intent[] got = new Intent[1];
        assertTrue(host.waitFor(() -> (got[0] = shadowOf(host.activity).getNextStartedActivity()) != null, 10));
        return got[0];
    }

    /**
     * Asserts that the tap started an ACTION_VIEW intent, and returns its data URI for comparison
     * with the expected address.
     */
    private static String viewed(Host host, Actor button) {
        Intent intent = started(host, button);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void soundTogglesApplyAtOnceAndAreReadBackOnTheNextStart() {
        Host host = settings();
        SharedPreferences prefs = Host.prefs();
        Button music = (Button) host.actor("checkBoxMusic");
        Button sound = (Button) host.actor("checkBoxSound");
        assertTrue(music.isChecked() && sound.isChecked());
        host.tap(music);
        host.tap(sound);
        // Both defaults are true, so the check fails unless both keys were written as false.
        assertFalse(prefs.getBoolean("musicenabled", true) || prefs.getBoolean("soundenabled", true));
        assertFalse(SoundManager.getInstance().isMusicEnabled());
        // Host.field reads the manager's soundEnabled field by name rather than through a getter.
        assertEquals(false, Host.field(SoundManager.getInstance(), "soundEnabled"));

        // A new start over the same preferences: the check boxes must now come up unchecked from
        // the saved false values.
        host = settings();
        music = (Button) host.actor("checkBoxMusic");
        sound = (Button) host.actor("checkBoxSound");
        assertFalse(music.isChecked() || sound.isChecked());
        host.tap(music);
        host.tap(sound);
        // The defaults flip to false here, so only a written true passes.
        assertTrue(prefs.getBoolean("musicenabled", false) && prefs.getBoolean("soundenabled", false));
        assertTrue(SoundManager.getInstance().isMusicEnabled());
        assertEquals(true, Host.field(SoundManager.getInstance(), "soundEnabled"));
    }

    @Test
    public void linksOpenTheirAddressesShareOffersAChooserAndOkGoesHome() {
        Host host = settings();
        Group panel = (Group) host.actor("panel");
        // The more-games control has no name of its own, so it is taken as the child right after
        // labelMore in the panel's order. indexOf with true compares by identity.
        Actor moreGames = panel.getChildren().get(panel.getChildren().indexOf(host.actor("labelMore"), true) + 1);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", viewed(host, moreGames));
        assertEquals("https://www.facebook.com/example-studio", viewed(host, host.actor("buttonFace")));
        assertEquals("https://www.studio.example", viewed(host, host.actor("buttonLogo")));
        assertEquals("https://www.studio.example/index.php/privacy.html", viewed(host, host.actor("buttonPrivacy")));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.arcadeorcs",
                viewed(host, host.actor("buttonRate")));

        // The chooser wraps the real send intent in EXTRA_INTENT, and that intent carries the
        // store link as its text.
        Intent chooser = started(host, host.actor("buttonShare"));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.arcadeorcs",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // The stage of this visit, kept so its actors can be counted after settings reopen.
        Stage shown = host.stage();
        host.tap("buttonOk");
        assertTrue(host.screen() instanceof HomeScreen);
        // opened again, the settings release the stage that their last visit built
        assertTrue(host.waitFor(() -> !host.actor("topPanel").hasActions(), 20));
        host.tap("buttonSettings");
        assertTrue(host.screen() instanceof SettingsScreen);
        assertEquals(0, shown.getActors().size);
    }

    @Test
    public void creditsOpenAndCloseAndGdprShowsTheConsentFormOrItsError() {
        SharedPreferences consent = RuntimeEnvironment.getApplication()
                .getSharedPreferences("consent", Context.MODE_PRIVATE);
        // Status 1 is seeded so that a change to 3 can only come from the form that GDPR shows,
        // since the form writes 3 when it is dismissed.
        consent.edit().putInt("status", 1).commit();
        Host host = settings();
        Actor dialog = host.actor("dialog");
        host.tap("buttonCredits");
        assertTrue(dialog.isVisible());
        // The OK button is looked up inside the dialog, because the settings panel has its own
        // buttonOk, which goes Home.
        host.tap(((Group) dialog).findActor("buttonOk"));
        assertFalse(dialog.isVisible());
        assertTrue(host.screen() instanceof SettingsScreen);

        assertEquals(1, consent.getInt("status", 0));
        host.tap("buttonGDPR");
        assertTrue(host.waitFor(() -> consent.getInt("status", 0) == 3, 10));

        // With f.failure set, the form load answers with this error, and the screen must show its
        // message in an alert dialog.
        c.a.b.b.f.failure = new c.a.b.b.e("no form");
        host.tap("buttonGDPR");
        assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10));
        assertEquals("no form", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Back from settings returns to Home, as OK does.
        host.back();
        assertTrue(host.screen() instanceof HomeScreen);
    }
}
