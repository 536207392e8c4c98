/*
 * Drives the blade and battlefield shops from the hub, which is GameScreen3, reached from Home
 * through buttonClassic. hub() seeds the owned items as JSON arrays such as [{"saw":1},{"saw":3}],
 * along with the star balance and the flags that send a start straight to Home. go() taps a button
 * and waits for the named screen. assertGrid and wall read private fields of the current screen by
 * reflection, to compare what each button shows and which image file a background came from. The
 * tests cover selecting an owned item, buying with stars and how far the choice reaches, and
 * refusing a buy one star short.
 */
package it.brinolix.arcadeorcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import it.brinolix.arcadeorcs.host.Host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The blade and battlefield shops, reached from the hub. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * The game's preferences: hub writes the starting state here, and the tests read back what the
     * shops saved.
     */
    private final SharedPreferences prefs = Host.prefs();

    /** Starts a calibrated player with these items owned and stars, and opens the hub. */
    private Host hub(String saws, String walls, int stars) {
        // Both pulse flags skip calibration and a gift date of now skips the gift, so the start
        // lands on Home with these items and stars.
        prefs.edit().putBoolean("settingpulse", true).putBoolean("settingpulsez", true)
                .putLong("dategift", System.currentTimeMillis()).putString("sawopen", saws)
                .putString("wallopen", walls).putInt("starpoints", stars).commit();
        Host host = Host.start();
        go(host, "buttonClassic", "GameScreen3");
        return host;
    }

    private static void go(Host host, String tap, String screen) {
        // The back branch takes no tap, so the wait below only checks where back leads.
        if (tap.equals("back")) host.back();
        // The hub keeps the top bars of earlier visits above the screen; tap the shown one.
        else if (tap.equals("hudSettings")) {
            host.tap(((Group) host.actor("hudBar")).findActor("buttonSettings"));
        }
        else host.tap(tap);
        // The tap is the failure message, which names the step that got stuck. run(1) then moves
        // the game on by 1, so the new screen is set up before its actors are read.
        assertTrue(tap, host.waitFor(() -> host.screenName().equals(screen), 20));
        host.run(1);
    }

    private static String text(Host host, String name) {
        return ((Label) host.actor(name)).getText().toString();
    }

    /**
     * Returns the file name of the image behind a private TextureRegion field, such as wall2.png.
     * The cast holds only for textures loaded from a file.
     */
    private static String wall(Host host, String field) {
        TextureRegion region = (TextureRegion) Host.field(host.screen(), field);
        return ((FileTextureData) region.getTexture().getTextureData()).getFileHandle().name();
    }

    /** Each of the 16 items shows its open image when owned, its closed one otherwise. */
    private static void assertGrid(Host host, String item, Integer... owned) {
        // The arrays are found by name: saw gives sawRegions and closedSawRegions. Button i must
        // show row 0, column i - 1.
        TextureRegion[][] open = (TextureRegion[][]) Host.field(host.screen(), item + "Regions");
        TextureRegion[][] closed = (TextureRegion[][]) Host.field(host.screen(),
                "closed" + Character.toUpperCase(item.charAt(0)) + item.substring(1) + "Regions");
        for (int i = 1; i <= 16; i++) {
            ImageButton button = (ImageButton) host.actor(String.valueOf(i));
            TextureRegion shown = ((TextureRegionDrawable) button.getStyle().imageUp).getRegion();
            // assertSame requires the very region object from the chosen array, not merely an
            // equal one.
            assertSame("item " + i, (Arrays.asList(owned).contains(i) ? open : closed)[0][i - 1], shown);
        }
    }

    @Test
    public void bladeShopSelectsOwnedBuysWithStarsAndArmsTheRun() {
        Host host = hub("[{\"saw\":1},{\"saw\":3}]", "[{\"wall\":1}]", 1000);
        go(host, "buttonSaw", "SawShopScreen");
        assertGrid(host, "saw", 1, 3);

        // Tapping an owned item selects and saves it at once, and Buy stays hidden.
        host.tap("3");
        assertEquals(3, prefs.getInt("sawselected", 0));
        assertEquals("Krugg", text(host, "labelSawName"));
        assertEquals("\nArcade: smaller, slower bombs.", text(host, "labelWallDesc"));
        assertFalse(host.actor("buttonBuy").isVisible());

        // Item 5 is not owned, so Buy shows its price of 400. Buying takes 1000 stars to 600,
        // appends {"saw":5} to sawopen and selects it.
        host.tap("5");
        assertEquals("Morthak", text(host, "labelSawName"));
        assertTrue(host.actor("buttonBuy").isVisible());
        assertEquals("400", text(host, "labelStarPoints"));
        host.tap("buttonBuy");
        // Lets the buy finish before its results are read.
        host.run(1);
        assertEquals(600, prefs.getInt("starpoints", 0));
        assertEquals(5, prefs.getInt("sawselected", 0));
        assertEquals("[{\"saw\":1},{\"saw\":3},{\"saw\":5}]", prefs.getString("sawopen", ""));
        assertGrid(host, "saw", 1, 3, 5);

        // Back on the hub the bought blade's name shows, and a new run's hero carries sawIndex 5.
        go(host, "buttonOk", "GameScreen3");
        assertEquals("Morthak", text(host, "sawName"));
        go(host, "buttonPlay", "GameScreen2");
        assertEquals(5, Host.field(Host.field(host.screen(), "hero"), "sawIndex"));
    }

    @Test
    public void battlefieldShopBuysTheWallThatBecomesEveryBackground() {
        Host host = hub("[{\"saw\":1}]", "[{\"wall\":1},{\"wall\":3}]", 1000);
        go(host, "buttonWall", "WallShopScreen");
        assertGrid(host, "wall", 1, 3);

        host.tap("3");
        assertEquals(3, prefs.getInt("wallselected", 0));
        assertEquals("Stone Bridge", text(host, "labelSaw"));
        assertEquals("\nExtra bonuses give 10 more.", text(host, "labelWallNameDesc"));

        // Wall 2 costs 300, so 1000 becomes 700. It is appended after 3, so wallopen keeps buying
        // order and is not sorted.
        host.tap("2");
        assertEquals("300", text(host, "labelStarPoints"));
        host.tap("buttonBuy");
        host.run(1);
        assertEquals(700, prefs.getInt("starpoints", 0));
        assertEquals(2, prefs.getInt("wallselected", 0));
        assertEquals("[{\"wall\":1},{\"wall\":3},{\"wall\":2}]", prefs.getString("wallopen", ""));
        assertGrid(host, "wall", 1, 2, 3);
        assertEquals("wall2.png", wall(host, "background"));

        // The chosen wall must reach the hub's backRegion, the settings background and, after a
        // round trip through Home, the game's background.
        go(host, "buttonOk", "GameScreen3");
        assertEquals("wall2.png", wall(host, "backRegion"));
        go(host, "hudSettings", "SettingsScreen");
        assertEquals("wall2.png", wall(host, "background"));
        go(host, "back", "HomeScreen");
        go(host, "buttonClassic", "GameScreen3");
        go(host, "buttonPlay", "GameScreen2");
        assertEquals("wall2.png", wall(host, "background"));
    }

    @Test
    public void buyingNeedsThePriceInStarsAndFreeLockedItemsHaveNoBuy() {
        Host host = hub("[{\"saw\":1}]", "[{\"wall\":1}]", 0);
        // Each row gives the hub button, the shop screen, a locked item with no price, an item
        // priced in the last column, the key of the owned list and that price.
        String[][] shops = {{"buttonSaw", "SawShopScreen", "8", "5", "sawopen", "400"},
                {"buttonWall", "WallShopScreen", "6", "2", "wallopen", "300"}};
        for (String[] shop : shops) {
            // One star short: 399 for the blade and 299 for the battlefield.
            int stars = Integer.parseInt(shop[5]) - 1;
            prefs.edit().putInt("starpoints", stars).commit();
            String owned = prefs.getString(shop[4], "");
            go(host, shop[0], shop[1]);
            // Showing the priced item and then the unpriced one checks that Buy hides again after
            // being shown.
            host.tap(shop[3]);
            host.tap(shop[2]);
            assertFalse(host.actor("buttonBuy").isVisible());
            host.tap(shop[3]);
            assertEquals(shop[5], text(host, "labelStarPoints"));
            // The failed buy must show the message and leave stars, the owned list and the
            // selection as they were. No selected key exists, because only unowned items were
            // tapped.
            host.tap("buttonBuy");
            Actor message = host.actor("labelFont");
            assertTrue(message.getParent().isVisible());
            assertEquals("Not enough stars!", ((Label) message).getText().toString());
            assertEquals(stars, prefs.getInt("starpoints", 0));
            assertEquals(owned, prefs.getString(shop[4], ""));
            assertFalse(prefs.contains("sawselected") || prefs.contains("wallselected"));
            // Back returns to the hub, which the next row's shop opens from.
            go(host, "back", "GameScreen3");
        }
    }
}
