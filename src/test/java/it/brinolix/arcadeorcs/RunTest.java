/*
 * Robolectric tests that play whole runs of GameScreen2 by tapping where the game's camera draws
 * orcs and bombs. start seeds the preferences, walks from Home through the hub by tap names and
 * begins the run. The helpers then read the screen's private lists and timers by reflection and
 * aim taps at them. play drives a run until a bomb explosion, a critical hit and, when asked, a
 * freeze have all been seen, and ended checks that the run closes on the saw shop with the
 * expected interstitial counter. host and run are replaced by every start call.
 */
package it.brinolix.arcadeorcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import it.brinolix.arcadeorcs.entity.Bomb;
import it.brinolix.arcadeorcs.entity.Ragdoll;
import it.brinolix.arcadeorcs.helpers.CameraUtils;
import it.brinolix.arcadeorcs.helpers.SoundManager;
import it.brinolix.arcadeorcs.helpers.Stopwatch;
import it.brinolix.arcadeorcs.host.Host;
import it.brinolix.arcadeorcs.screen.GameScreen2;
import it.brinolix.arcadeorcs.screen.HomeScreen;
import it.brinolix.arcadeorcs.screen.SawShopScreen;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A run in each mode, reached from Home through the hub, played to its end. */
@RunWith(RobolectricTestRunner.class)
public class RunTest {
    /**
     * Read once when the test instance is built; the same preferences serve every launch in a
     * test.
     */
    private final SharedPreferences prefs = Host.prefs();
    private Host host;
    private GameScreen2 run;

    /** A later launch with every mode and challenge open; taps these actors, checks the prestart text and starts. */
    private void start(int prestart, String... taps) {
        // Opening levels 2 to 7 makes every mode and challenge tappable on this later launch.
        prefs.edit().putBoolean("settingpulse", true).putBoolean("settingpulsez", true)
                .putLong("dategift", System.currentTimeMillis()).putString("levelsopen",
                "[{\"level\":2},{\"level\":3},{\"level\":4},{\"level\":5},{\"level\":6},{\"level\":7}]").commit();
        host = Host.start();
        for (String tap : taps) {
            // Each tap follows 1.5 of running time so the previous screen's transitions have ended
            // first.
            host.run(1.5f);
            host.tap(tap);
        }
        assertTrue(host.waitFor(() -> host.screen() instanceof GameScreen2, 10));
        run = (GameScreen2) host.screen();
        // Half a unit of running lets the prestart window appear before its text is checked.
        host.run(0.5f);
        assertEquals(host.activity.getString(prestart), text("labelItems"));
        host.tap("buttonOk");
        // The run counts as started once the first orc is in the trolls list.
        assertTrue(host.waitFor(() -> !trolls().isEmpty(), 10));
    }

    private String text(String actor) {
        return ((Label) host.actor(actor)).getText().toString();
    }

    private boolean shows(String actor, String text) {
        Actor a = host.actor(actor);
        // Both visibility and text must match, so a hidden popup that still holds old text does
        // not count.
        return a.isVisible() && text.equals(text(actor));
    }

    @SuppressWarnings("unchecked")
    private List<Ragdoll> trolls() {
        return (List<Ragdoll>) Host.field(run, "trolls");
    }

    @SuppressWarnings("unchecked")
    private List<Bomb> bombs() {
        return (List<Bomb>) Host.field(run, "bombs");
    }

    /** Taps where this world point shows, as a player sending the saw at it. */
    private void aim(Vector2 at) {
        Vector2 p = CameraUtils.toScreen((OrthographicCamera) Host.field(run, "camera"), at);
        // toScreen's y is flipped against the screen height before tapping; with a height of 800,
        // y 100 is tapped at 700.
        host.tapAt(p.x, host.graphics.getHeight() - p.y);
    }

    private Vector2 high(Stream<Vector2> points) {
        // Only points more than 2 above groundLevel count, so bodies on or near the ground are not
        // aimed at; none gives null.
        float ground = (Float) Host.field(run, "groundLevel") + 2;
        return points.filter(v -> v.y > ground).findFirst().orElse(null);
    }

    private Vector2 orc(Predicate<Ragdoll> which) {
        // Only orcs with simpleDraw set are aimed at, by their torso position.
        return high(trolls().stream().filter(t -> t.simpleDraw && which.test(t)).map(t -> t.torsoBody.getPosition()));
    }

    private Vector2 bomb() {
        return high(bombs().stream().filter(b -> b.alive && !b.detonated).map(b -> b.getBody().getPosition()));
    }

    private void tapPause() {
        Actor b = host.actor("buttonPaused");
        aim(new Vector2(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2));
        host.run(1);
    }

    /** The clock, shown as minutes:seconds. */
    private int seconds() {
        // A clock of 1:05 gives 65; the seconds part must always have two digits.
        String[] clock = text("timerLabel").split(":");
        assertEquals(2, clock[1].length());
        return Integer.parseInt(clock[0]) * 60 + Integer.parseInt(clock[1]);
    }

    /** The pull on the splash of an orc's last hit; none when no splash plays. */
    @SuppressWarnings("unchecked")
    private static float splashGravity(Ragdoll orc) {
        Array<PooledEffect> splashes = (Array<PooledEffect>) Host.field(orc.indicator, "activeEffects");
        // Only the newest active effect's first emitter is read, by its minimum high gravity;
        // below zero pulls the splash down.
        return splashes.isEmpty() ? 0 : splashes.peek().getEmitters().first().getGravity().getHighMin();
    }

    /** Sends the saw at the target, if any; false, so that waitFor goes on. */
    private boolean aimAt(Vector2 at) {
        if (at != null) aim(at);
        return false;
    }

    /** Plays until a bomb has been lit then exploded, a critical hit seen and, if asked, a freeze. */
    private void play(boolean freeze) {
        // frozen starts true when no freeze is asked, so the loop then waits only for the
        // explosion and the critical.
        boolean lit = false, exploded = false, critical = false, frozen = !freeze;
        // The whole loop has 50 seconds of wall clock; the assertion message then shows which
        // goals were still missing.
        long end = System.currentTimeMillis() + 50000;
        while (!(exploded && critical && frozen)) {
            assertTrue("lit " + lit + " exploded " + exploded + " critical " + critical + " frozen " + frozen,
                    System.currentTimeMillis() < end);
            // A bomb with fuseState 1 that is alive and not detonated counts as lit; the flag
            // stays set once seen.
            lit |= bombs().stream().anyMatch(b -> b.fuseState == 1 && b.alive && !b.detonated);
            // The -10 popup counts only after a lit bomb was seen, so an earlier penalty is not
            // taken for the explosion.
            exploded |= lit && shows("scorePopup", "-10");
            // a hit that slices more orcs may flash "Extra" over it in the same frame
            critical |= host.actor("extraPopup").isVisible() && (Integer) Host.field(run, "criticals") > 0;
            if (!frozen && shows("frozenLabel", "Frozen")) {
                // During the freeze, three more units of running must leave the shown seconds
                // unchanged.
                int clock = seconds();
                host.run(3);
                assertEquals(clock, seconds());
                // the clock as if the freeze had come just before the last seconds' big orc: that orc
                // ends the freeze, and the clock goes on from where the freeze held it
                ((Stopwatch) Host.field(run, "mainTimer")).setStartMillis(TimeUtils.millis() - 55000);
                assertTrue(host.waitFor(() -> (Boolean) Host.field(run, "bigTrollActive"), 10));
                host.frame();
                assertFalse(host.actor("frozenLabel").isVisible());
                assertTrue(seconds() >= clock - 1);
                frozen = true;
            }
            // Targets in order: kamikaze orcs until a critical is seen, then a live bomb until one
            // explodes, then variant 1 orcs while a freeze is still wanted; with none, one frame
            // runs.
            Vector2 at = critical ? null : orc(t -> t.kamikaze);
            if (at == null && !exploded) at = bomb();
            if (at == null && !frozen) at = orc(t -> t.variant == 1);
            if (at != null) aim(at); else host.frame();
        }
    }

    private void ended(Object ad, boolean adShown, int counter) {
        assertTrue(host.waitFor(() -> host.screen() instanceof SawShopScreen, 120));
        assertFalse(host.game().skipResult);
        // countintestitial is compared as soon as the shop opens, before the interstitial field is
        // read.
        assertEquals(counter, prefs.getInt("countintestitial", -1));
        host.frame();
        // One frame later, a shown ad leaves a different object in interstitialAd and an unshown
        // one leaves the same.
        if (adShown) assertNotSame(ad, Host.field(run, "interstitialAd"));
        else assertSame(ad, Host.field(run, "interstitialAd"));
    }

    @Test
    public void classicRunEndsWhenThreeOrcsEscape() throws JSONException {
        start(R.string.prestart1_classic, "buttonClassic", "buttonPlay");
        Object ad = Host.field(run, "interstitialAd");
        assertFalse(host.actor("timerLabel").isVisible());
        // Without taps the orcs go by one by one, and the third lights star3 and ends the run.
        assertTrue(host.waitFor(() -> host.actor("star1").isVisible(), 20));
        assertTrue(host.waitFor(() -> host.actor("star3").isVisible(), 20));
        assertTrue(host.actor("gameOverImage").isVisible());
        ended(ad, false, 1);
        // No orc was hit, so the run scores 0 while at least three orcs went by.
        assertEquals(0, host.game().config.getInt("numPoints"));
        assertTrue(host.game().config.getInt("numTotTrolls") >= 3);
    }

    @Test
    public void restfulRunScoresPausesResumesAndShowsTheInterstitialAtItsEnd() throws JSONException {
        // With the counter at 2 beforehand, this run's end must show the interstitial and leave
        // the counter at 0.
        prefs.edit().putInt("countintestitial", 2).commit();
        start(R.string.prestart1_zen, "buttonZen", "buttonPlay");
        Object ad = Host.field(run, "interstitialAd");
        assertTrue(host.actor("timerLabel").isVisible());
        // aimAt returns false, so each poll sends the saw at any high orc until the score leaves
        // 0.
        assertTrue(host.waitFor(() -> !text("scoreLabel").equals("0") || aimAt(orc(t -> true)), 30));
        // the splash of the hit falls back down
        assertTrue(trolls().stream().anyMatch(t -> splashGravity(t) < 0));
        assertFalse(trolls().stream().anyMatch(t -> splashGravity(t) > 0));

        assertTrue(host.waitFor(() -> trolls().stream().anyMatch(t -> t.torsoBody.getPosition().y > 0), 20));
        tapPause();
        ViewGroup placeholder = host.activity.findViewById(R.id.fl_adplaceholder);
        // Pausing shows the native ad placeholder and the PAUSED header.
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals("PAUSED", text("labelHeader"));
        int clock = seconds();
        Vector2 body = new Vector2(trolls().get(0).torsoBody.getPosition());
        host.tap("checkBoxMusic");
        host.tap("checkBoxSound");
        assertFalse(prefs.getBoolean("musicenabled", true));
        assertFalse(prefs.getBoolean("soundenabled", true));
        assertFalse(SoundManager.getInstance().isMusicEnabled());
        assertFalse((Boolean) Host.field(SoundManager.getInstance(), "soundEnabled"));
        host.run(3);
        // Three units of paused running must leave the first orc's torso exactly where it was.
        assertEquals(body, trolls().get(0).torsoBody.getPosition());
        View nativeAd = placeholder.getChildAt(0);
        host.tap("buttonRestart");
        host.run(1.5f);
        assertEquals(View.GONE, placeholder.getVisibility());
        // After Restart the view at child 0 is not the native ad shown during the pause.
        assertNotSame(nativeAd, placeholder.getChildAt(0));
        // The clock resumes within two seconds of the paused value and then keeps counting down
        // past it.
        assertTrue(seconds() >= clock - 2);
        assertTrue(host.waitFor(() -> seconds() < clock - 2, 10));

        ended(ad, true, 0);
        int points = host.game().config.getInt("numPoints");
        assertTrue(points > 0);
        // The run's points become recordzen.
        assertEquals(points, prefs.getInt("recordzen", 0));
    }

    @Test
    public void arcadeRunFreezesItsClockPenalisesAnExplodedBombAndAddsItsBonuses() throws JSONException {
        start(R.string.prestart1_arcade, "buttonArcade", "buttonPlay");
        Object ad = Host.field(run, "interstitialAd");
        assertTrue(host.actor("timerLabel").isVisible());
        int clock = seconds();
        // the specials of the swarm are drawn at random: make each of them a freeze
        @SuppressWarnings("unchecked")
        List<Integer> swarm = (List<Integer>) Host.field(run, "pendingSpawns");
        Collections.fill(swarm, 1);
        play(true);
        // The clock has run down from its start value in spite of the freeze.
        assertTrue(seconds() < clock);

        assertTrue(host.waitFor(() -> host.actor("labelTimeOut") != null, 90));
        // Each label's number is what follows its last space; a label ending in " 30" adds 30.
        int bonus = Stream.of("labelTarget", "labelCombo", "labelTrolls")
                .mapToInt(n -> Integer.parseInt(text(n).replaceAll(".* ", ""))).sum();
        ended(ad, false, 2);
        // numPoints equals the stored record plus the three bonuses, so recordarcade is saved
        // without them.
        assertEquals(prefs.getInt("recordarcade", 0) + bonus, host.game().config.getInt("numPoints"));
        assertTrue(host.game().config.getInt("numTotCritical") >= 10);
        assertTrue(host.game().config.getInt("numTotTargetChecked") >= 2);
    }

    @Test
    public void followMeChallengeRunPenalisesAnExplodedBombAndStoresItsRecord() throws JSONException {
        start(R.string.prestart1_challeng, "buttonChalleng", "buttonFollowMe", "buttonPlay");
        Object ad = Host.field(run, "interstitialAd");
        assertTrue(host.waitFor(() -> !bombs().isEmpty(), 10));
        // The Follow Me challenge's bombs carry mode 12.
        assertEquals(12, bombs().get(0).mode);
        play(false);
        ended(ad, false, 2);
        assertEquals(prefs.getInt("recordfollowme", 0), host.game().config.getInt("numPoints"));
        assertTrue(host.game().config.getInt("numTotCritical") >= 10);
    }

    @Test
    public void otherChallengesStartWithTheirBombsAndHomeLeavesThePausedRun() {
        String[] picks = {"buttonBounce", "buttonSwinging", "buttonSwarm"};
        int[] types = {11, 13, 14};
        // Each pass relaunches through start, replacing host and run; only the last run is paused.
        for (int i = 0; i < 3; i++) {
            start(R.string.prestart1_challeng, "buttonChalleng", picks[i], "buttonPlay");
            assertTrue(host.waitFor(() -> !bombs().isEmpty(), 10));
            assertEquals(types[i], bombs().get(0).mode);
        }
        tapPause();
        host.tap("buttonHome");
        assertTrue(host.waitFor(() -> host.screen() instanceof HomeScreen, 5));
        // Leaving for Home also hides the native ad placeholder.
        assertEquals(View.GONE, host.activity.findViewById(R.id.fl_adplaceholder).getVisibility());
    }
}
