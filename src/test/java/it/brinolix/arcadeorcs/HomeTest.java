/*
 * Robolectric tests that launch the app through Host, drive the libGDX Home screen by actor name
 * and check what lands in the shared preferences, the Android shadows and the SoundManager
 * singleton. The helpers home and settled give each test a Home whose top bar has finished its
 * entry animation, so taps hit actors at rest. tapBeside and viewIntent cover the spinning locked
 * buttons and the store links. Tests that relaunch call home again, so each new launch reads
 * whatever preferences the earlier launch in the same test left behind.
 */
package it.brinolix.arcadeorcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import it.brinolix.arcadeorcs.helpers.SoundManager;
import it.brinolix.arcadeorcs.host.Host;
import it.brinolix.arcadeorcs.screen.GameScreen3;
import it.brinolix.arcadeorcs.screen.HelpScreen;
import it.brinolix.arcadeorcs.screen.HomeScreen;
import it.brinolix.arcadeorcs.screen.SettingsScreen;
import it.brinolix.arcadeorcs.ui.TopBar;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home on a later launch, its modes, gift, rate prompt, quit dialog and reminder. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** A later launch whose gift of the day is already taken; waits for the top bar to drop in. */
    private static Host home() {
        // Written before Host.start, so the launch starts from these flags.
        Host.prefs().edit().putBoolean("settingpulse", true).putBoolean("settingpulsez", true).commit();
        // Only written when absent, so a date saved earlier in the same test, such as by the daily
        // gift, is not moved; a date of now keeps today's gift window from opening.
        if (!Host.prefs().contains("dategift")) Host.prefs().edit().putLong("dategift", System.currentTimeMillis()).commit();
        return settled(Host.start());
    }

    /** Home, once its top bar has dropped in. */
    private static Host settled(Host host) {
        // The condition yields an empty string when met and the screen dump otherwise, so a
        // timeout fails with Host.describe's text in the assertion message instead of a bare
        // false.
        assertEquals("", host.waitFor(() -> host.screen() instanceof HomeScreen
                && host.actor("topPanel").getActions().isEmpty(), 20) ? "" : host.describe());
        return host;
    }

    private static boolean shown(Host host, String name) {
        Actor actor = host.actor(name);
        return actor != null && actor.isVisible();
    }

    private static String text(Host host, String name) {
        return ((Label) host.actor(name)).getText().toString();
    }

    /** Taps a spinning mode button inside its round face but beside the lock that covers its middle. */
    private static void tapBeside(Host host, String name) {
        Actor button = host.actor(name);
        // The point is a fifth of the width in from the left edge and halfway up, in stage
        // coordinates, then mapped for tapAt; a button at x 100 with width 200 is tapped at stage
        // x 140.
        Vector2 point = host.stage().stageToScreenCoordinates(new Vector2(
                button.getX() + button.getWidth() * 0.2f, button.getY() + button.getHeight() / 2));
        host.tapAt(point.x, point.y);
    }

    private static Intent viewIntent(Host host) {
        // The started activity can appear some frames after the tap, so it is polled for before
        // being taken off the queue.
        assertTrue(host.waitFor(() -> shadowOf(host.activity).peekNextStartedActivity() != null, 20));
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    @Test
    public void topBarShowsProgressAndOpensSettingsStoreAndMoreGames() {
        Host.prefs().edit().putInt("openlevel", 3).putInt("starpoints", 1234).putInt("xppoints", 1000).commit();
        Host host = home();
        assertEquals("3", text(host, "labelLevel"));
        assertEquals("1234", text(host, "labelStars"));
        Actor bar = host.actor("lifePanel");
        // With 1000 XP the life bar's fill must be a quarter of its full width, within 0.01.
        assertEquals((float) Host.field(bar, "barWidth") / 4, (float) Host.field(bar, "fillWidth"), 0.01f);

        host.tap("buttonMore");
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio",
                viewIntent(host).getDataString());
        host.tap("buttonSettings");
        assertTrue(host.screen() instanceof SettingsScreen);
        host.back();
        // Back brings Home in again with its top bar dropping in, so settled must run before the
        // shop button can be tapped.
        settled(host).tap("buttonShop");
        assertTrue(host.screen() instanceof HelpScreen);
    }

    @Test
    public void restfulAndArcadeStayLockedUntilTheirLevelsOpen() {
        Host host = home();
        assertTrue(shown(host, "lock1") && shown(host, "lock2"));
        tapBeside(host, "buttonZen");
        // A tap beside the lock on a locked mode leaves Home in place and gameMode at 0.
        assertTrue(host.screen() instanceof HomeScreen);
        tapBeside(host, "buttonArcade");
        assertTrue(host.screen() instanceof HomeScreen);
        assertEquals(0, host.game().gameMode);
        tapBeside(host, "buttonClassic");
        assertTrue(host.screen() instanceof GameScreen3);
        assertEquals(1, host.game().gameMode);

        // Opening levels 2 and 3 is what hides lock1 and lock2 on the next launch.
        Host.prefs().edit().putString("levelsopen", "[{\"level\":2},{\"level\":3}]").commit();
        host = home();
        assertFalse(shown(host, "lock1") || shown(host, "lock2"));
        int[] modeValues = {3, 2, 4};
        String[] modes = {"buttonZen", "buttonArcade", "buttonChalleng"};
        for (int i = 0; i < 3; i++) {
            host.tap(modes[i]);
            assertTrue(host.screen() instanceof GameScreen3);
            assertEquals(modeValues[i], host.game().gameMode);
            // host is reassigned in this method, so the lambdas below need an effectively final
            // copy.
            Host hub = host;
            assertTrue(hub.waitFor(() -> hub.actor("hudBar").getActions().isEmpty(), 20));
            // The tap waits until the HUD bar has no running actions, so it lands on the bar at
            // rest.
            hub.tap(((TopBar) hub.actor("hudBar")).exitButton);
            settled(hub);
        }
    }

    @Test
    public void dailyGiftAddsItsStarsOncePerDay() {
        Host.prefs().edit().putInt("starpoints", 50).commit();
        Host.prefs().edit().putBoolean("settingpulse", true).putBoolean("settingpulsez", true).commit();
        Host host = settled(Host.start());
        assertTrue(shown(host, "windowsCoinsGift"));
        int gift = Integer.parseInt(text(host, "labelStarPoints"));
        // The gift must be one of four amounts, 100 to 250 in steps of 50.
        assertTrue(gift == 100 || gift == 150 || gift == 200 || gift == 250);
        host.tap("buttonOk");
        assertFalse(shown(host, "windowsCoinsGift"));
        // Starting from 50 stars, a gift of 150 must leave 200 saved after OK.
        assertEquals(50 + gift, Host.prefs().getInt("starpoints", 0));
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        // Compared as day strings, so only the calendar day of the saved timestamp matters, not
        // its time.
        assertEquals(day.format(new Date()), day.format(new Date(Host.prefs().getLong("dategift", 0))));

        // back on Home the same day: one gift dialog, still closed, and the last visit's picture released
        Texture picture = ((TextureAtlas) Host.field(host.screen(), "homeAtlas")).getTextures().first();
        host.tap("buttonSettings");
        host.back();
        settled(host);
        int gifts = 0;
        // Counting by name catches a second gift window added to the stage on the return to Home.
        for (Actor actor : host.stage().getActors()) if ("windowsCoinsGift".equals(actor.getName())) gifts++;
        assertEquals(1, gifts);
        assertFalse(shown(host, "windowsCoinsGift"));
        assertEquals(0, picture.getTextureObjectHandle());

        host = home();
        assertFalse(shown(host, "windowsCoinsGift"));
        // A new launch on the same day opens no gift, and the top bar shows the stars saved with
        // the gift.
        assertEquals(String.valueOf(50 + gift), text(host, "labelStars"));
    }

    @Test
    public void fiveBackPressesBringTheRatePromptUntilRated() {
        Host host = home();
        // Four back presses on Home bring countrate to 5, yet the prompt waits for the next
        // launch.
        for (int i = 0; i < 4; i++) host.back();
        assertEquals(5, Host.prefs().getInt("countrate", 0));
        assertFalse(shown(host, "windowsRate"));

        host = home();
        assertTrue(shown(host, "windowsRate"));
        host.tap("buttonLater");
        assertFalse(shown(host, "windowsRate"));
        // Later does not stop the prompt for good: it sets countrate back to 1, and the next
        // launch stays quiet.
        assertEquals(1, Host.prefs().getInt("countrate", 0));
        host = home();
        assertFalse(shown(host, "windowsRate"));

        Host.prefs().edit().putInt("countrate", 5).commit();
        host = home();
        host.tap("buttonRate");
        assertEquals("https://play.google.com/store/apps/details?id=it.brinolix.arcadeorcs",
                viewIntent(host).getDataString());
        assertTrue(Host.prefs().getBoolean("israted", false));
        host.back();
        // Once rated, a back press no longer changes countrate, and the prompt does not return
        // even though the count is 5.
        assertEquals(5, Host.prefs().getInt("countrate", 0));
        host = home();
        assertFalse(shown(host, "windowsRate"));
    }

    @Test
    public void backSetsTheThursdayReminderAndAsksToQuit() {
        Host host = home();
        host.back();
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Calendar.set moves today to Thursday within the current week, keeping the time of day,
        // so the alarm must fire within a minute of this week's Thursday at about the current
        // time.
        Calendar thursday = Calendar.getInstance();
        thursday.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        assertEquals(thursday.getTimeInMillis(), alarm.getTriggerAtMs(), 60_000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure you want to quit the game?", shadowOf(dialog).getMessage().toString());
        // The negative button must close the dialog without finishing the activity; idle lets the
        // click's work run first.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.idle();
        assertFalse(dialog.isShowing());
        assertFalse(host.activity.isFinishing());

        // The alarm's saved intent is passed to NotificationPublisher.onReceive directly, as the
        // system would on firing, and must post notification id 1.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new NotificationPublisher().onReceive(RuntimeEnvironment.getApplication(), fired);
        Notification posted = shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Are you tired?", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // A new launch of Home clears the reminder, leaving no alarm scheduled.
        home();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void homeMusicPlaysOnlyWhenMusicIsOnAndMusicVolumesStayInRange() throws Exception {
        assertTrue(homeMusic().isPlaying());
        for (String music : new String[] {"homeMusic", "menuMusic", "gameMusic"}) {
            float volume = ((Music) Host.field(SoundManager.getInstance(), music)).getVolume();
            // Each of the three music tracks must have a volume above 0 and at most 1.
            assertTrue(music + " " + volume, volume > 0 && volume <= 1);
        }
        // With music off in the preferences, a launch with a new SoundManager must not start the
        // home music.
        Host.prefs().edit().putBoolean("musicenabled", false).commit();
        assertFalse(homeMusic().isPlaying());
    }

    /** The home Music of a launch in a new process: no SoundManager is left from an earlier start. */
    private static Music homeMusic() throws Exception {
        Field instance = SoundManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The private static field is set to null by reflection, so the getInstance call below
        // reads the SoundManager of this launch.
        instance.set(null, null);
        home();
        return (Music) Host.field(SoundManager.getInstance(), "homeMusic");
    }
}
