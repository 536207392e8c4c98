/*
 * Robolectric tests of the hub screen, GameScreen3, reached from Home through a mode button. hub
 * seeds the preferences and lands on the hub, settle waits for its sliding panels, and afterRun
 * plants in the game's config the totals a finished run would leave before reopening the hub, so
 * the result panel can be tested without playing. The panel helpers read private Group fields of
 * the current screen by reflection and find actors inside them by name. They only work while the
 * current screen has those fields.
 */
package it.brinolix.arcadeorcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import it.brinolix.arcadeorcs.host.Host;
import it.brinolix.arcadeorcs.screen.GameScreen2;
import it.brinolix.arcadeorcs.screen.GameScreen3;
import it.brinolix.arcadeorcs.screen.HomeScreen;
import it.brinolix.arcadeorcs.screen.SawShopScreen;
import it.brinolix.arcadeorcs.screen.WallShopScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hub between runs (power-ups, shops, challenge picker) and a run's result. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    /** Starts at Home (no gift today) with these stars, XP, level and opened levels, taps the mode. */
    private static Host hub(int stars, int xp, int level, String levels, String mode) {
        // dategift is set to now so no gift window opens on Home.
        Host.prefs().edit().putBoolean("settingpulse", true).putBoolean("settingpulsez", true)
                .putLong("dategift", System.currentTimeMillis()).putInt("starpoints", stars)
                .putInt("xppoints", xp).putInt("openlevel", level).putString("levelsopen", levels).commit();
        Host host = Host.start();
        host.tap(mode);
        assertTrue(host.screen() instanceof GameScreen3);
        settle(host);
        return host;
    }

    /** Runs frames until the panels and the HUD have stopped moving (the level-up check included). */
    private static void settle(Host host) {
        // All four groups are polled each frame until they are idle together, within a limit of
        // 30.
        assertTrue(host.waitFor(() -> still(host, "upgradePanel") && still(host, "resultPanel")
                && still(host, "unlockPanel") && still(host, "hudBar"), 30));
    }

    private static boolean still(Host host, String panel) {
        // A group counts as still when its action list is empty; an action that never ends keeps
        // settle waiting until it fails.
        return group(host, panel).getActions().size == 0;
    }

    private static Group group(Host host, String panel) {
        return (Group) Host.field(host.screen(), panel);
    }

    private static Actor in(Host host, String panel, String name) {
        return group(host, panel).findActor(name);
    }

    private static String text(Host host, String panel, String name) {
        return ((Label) in(host, panel, name)).getText().toString();
    }

    /** Leaves the run's totals as GameScreen2's run end does and comes back to the hub. */
    private static void afterRun(Host host, int points, int bonusXp, int bonusStars) throws Exception {
        // The JSON uses unquoted keys, which org.json accepts; only points, bonus XP and bonus
        // stars vary between calls.
        host.game().config = new JSONObject("{numTotTrollsChecked:0,numTotCombo:0,numTotTarget:0,"
                + "numTotTrolls:0,numTotTargetChecked:0,numShootBigTrolls:0,numTotCritical:0,numPoints:"
                + points + ",numBonusXp:" + bonusXp + ",numBonusStar:" + bonusStars + "}");
        // skipResult is cleared before showHub so the hub shows the result panel the result
        // assertions read.
        host.game().skipResult = false;
        host.game().showHub();
        settle(host);
    }

    @Test
    public void hubOpensTheShopsAndPlayBuysThePowerUps() {
        Host host = hub(300, 0, 1, "[]", "buttonClassic");
        assertEquals("300", text(host, "hudBar", "labelStars"));
        assertEquals("CLASSIC", text(host, "upgradePanel", "labelTitle"));
        host.tap("buttonSaw");
        assertTrue(host.screen() instanceof SawShopScreen);
        assertTrue(host.waitFor(() -> host.actor("buttonOk") != null, 10));
        host.tap("buttonOk");
        settle(host);
        host.tap("buttonWall");
        assertTrue(host.screen() instanceof WallShopScreen);
        assertTrue(host.waitFor(() -> host.actor("buttonOk") != null, 10));
        host.tap("buttonOk");
        settle(host);
        // Time and bomb end checked while troll is tapped twice and ends unchecked, so the cost
        // shown covers time and bomb only: 220.
        host.tap("checkBoxTime");
        host.tap("checkBoxTroll");
        host.tap("checkBoxBomb");
        host.tap("checkBoxTroll");
        assertEquals(" 220", text(host, "upgradePanel", "labelCostPowUp"));
        host.tap(in(host, "upgradePanel", "buttonPlay"));
        assertTrue(host.waitFor(() -> host.screen() instanceof GameScreen2, 30));
        assertEquals("{\"isCostTime\":true,\"isCostTroll\":false,\"isCostBomb\":true}", Host.prefs().getString("powerups", ""));
        // 300 stars less the 220 paid on Play leaves 80, and the saved powerups JSON mirrors the
        // three boxes.
        assertEquals(80, Host.prefs().getInt("starpoints", 0));
    }

    @Test
    public void powerUpsNeed300StarsAndRestfulHasNoBomb() {
        Host host = hub(299, 0, 2, "[{\"level\":2}]", "buttonZen");
        // In Zen mode the bomb box is hidden; Classic shows it again further down.
        assertFalse(in(host, "upgradePanel", "checkBoxBomb").isVisible());
        String locked = host.activity.getString(R.string.unlock_levelUp);
        // The notice is found by its shown text, and none exists before a power-up is tapped.
        assertNull(host.actor(locked));
        host.tap("checkBoxTime");
        // With 299 stars, one short of 300, checking a power-up opens the notice instead of buying
        // it, and the cost stays 0.
        assertNotNull(host.actor(locked));
        assertEquals("0", text(host, "upgradePanel", "labelCostPowUp"));
        // Looked up inside the notice's own group, since a stage-wide search for buttonOk could
        // match another actor.
        host.tap(((Group) host.actor(locked).getParent()).findActor("buttonOk"));
        host.tap(in(host, "hudBar", "buttonBack"));
        assertTrue(host.waitFor(() -> host.screen() instanceof HomeScreen, 10));
        host.tap("buttonClassic");
        settle(host);
        assertTrue(in(host, "upgradePanel", "checkBoxBomb").isVisible());
    }

    @Test
    public void challengePickerOpensOnlyUnlockedChallenges() {
        Host host = hub(0, 0, 1, "[{\"level\":5}]", "buttonChalleng");
        // Only level 5 is open, so lock5 is hidden while lock4 still shows.
        assertTrue(in(host, "unlockPanel", "lock4").isVisible());
        assertFalse(in(host, "unlockPanel", "lock5").isVisible());
        // Follow Me is still locked: after a frame the hub stays on screen and no typerun is
        // saved.
        host.tap("buttonFollowMe");
        host.run(1);
        assertTrue(host.screen() instanceof GameScreen3);
        assertFalse(Host.prefs().contains("typerun"));
        host.tap("buttonSwinging");
        settle(host);
        // Swinging is open; choosing it saves typerun 13 and slides the upgrade panel into view,
        // its x above 0.
        assertEquals(13, Host.prefs().getInt("typerun", 0));
        assertTrue(group(host, "upgradePanel").getX() > 0);
    }

    @Test
    public void runResultSavesStarsAndXpAndSharesThenLevelsUp() throws Exception {
        Host host = hub(100, 3900, 1, "[]", "buttonClassic");
        // A run of 100 points with 2 bonus stars, on top of 100 stars and 3900 XP.
        afterRun(host, 100, 0, 2);
        assertEquals("100", text(host, "resultPanel", "labelPoints"));
        // The +7 shown and the 107 saved agree before anything else is tapped, so the stars are
        // written as soon as the result shows.
        assertEquals("+7", text(host, "resultPanel", "labelStarPoints"));
        // 3900 plus the 121 shown gives the 4021 saved; the level-up only appears after Start.
        assertEquals("+121 XP", text(host, "resultPanel", "labelXpPoint"));
        assertEquals(107, Host.prefs().getInt("starpoints", 0));
        assertEquals(4021, Host.prefs().getInt("xppoints", 0));

        host.tap("buttonShare");
        // The share intent starts some frames after the tap, so three frames run before it is
        // read.
        host.frames(3);
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through the app's FileProvider authority as a content URI.
        assertEquals("content://it.brinolix.arcadeorcs.fileprovider/images/image.png", image.toString());

        host.tap("buttonStart");
        // Start leads to the LEVEL UP dialog, found by its text, which can take frames to appear.
        assertTrue(host.waitFor(() -> host.actor("LEVEL UP") != null, 30));
        assertNotNull(host.actor(host.activity.getString(R.string.restful_unlocked)));
        assertTrue(group(host, "upgradePanel").getX() > 0);
        // After the level-up, openlevel is 2, level 2 is added to levelsopen and XP is back to 0,
        // so none of the 4021 carries over.
        assertEquals(2, Host.prefs().getInt("openlevel", 0));
        assertEquals("[{\"level\":2}]", Host.prefs().getString("levelsopen", ""));
        assertEquals(0, Host.prefs().getInt("xppoints", -1));
    }

    @Test
    public void levelUpsSaveBladesWallsOrBonusStars() throws Exception {
        Host host = hub(0, 0, 17, "[]", "buttonClassic");
        // Each pass gives 4000 bonus XP, taps Start and closes the LEVEL UP dialog, so three
        // passes move openlevel from 17 to 20.
        for (int i = 0; i < 3; i++) {
            afterRun(host, 0, 4000, 0);
            host.tap("buttonStart");
            settle(host);
            host.tap(((Group) host.actor("LEVEL UP").getParent()).findActor("buttonOk"));
        }
        assertEquals(20, Host.prefs().getInt("openlevel", 0));
        // Across the three level-ups, one saw and one wall are unlocked and 200 stars are saved,
        // starting from 0.
        assertEquals("[{\"saw\":9}]", Host.prefs().getString("sawopen", ""));
        assertEquals("[{\"wall\":7}]", Host.prefs().getString("wallopen", ""));
        assertEquals(200, Host.prefs().getInt("starpoints", 0));
    }

    @Test
    public void videoPaysItsStarsOrThePowerUpsWheneverAnAdIsLoaded() throws Exception {
        Host host = hub(500, 0, 1, "[]", "buttonClassic");
        // 40 points and no bonus stars, on top of 500 stars.
        afterRun(host, 40, 0, 0);
        Button video = (Button) in(host, "resultPanel", "buttonVideo");
        assertFalse(video.isDisabled());
        int reward = Integer.parseInt(text(host, "resultPanel", "labelXVideo"));
        host.tap(video);
        // 500 stars, 2 from the run's result, plus the reward label's amount; the video button
        // stays enabled afterwards.
        assertEquals(502 + reward, Host.prefs().getInt("starpoints", 0));
        assertFalse(video.isDisabled());
        host.tap("buttonStart");
        settle(host);
        host.tap(in(host, "upgradePanel", "buttonVideo"));
        // the video's power-ups were not paid for: their checkboxes give back no stars
        host.tap("checkBoxTime");
        host.tap(in(host, "upgradePanel", "buttonPlay"));
        assertEquals("{\"isCostTime\":true,\"isCostTroll\":true,\"isCostBomb\":true}", Host.prefs().getString("powerups", ""));
        // Stars are unchanged by Play, so the power-ups given by the video are never charged.
        assertEquals(502 + reward, Host.prefs().getInt("starpoints", 0));
    }
}
