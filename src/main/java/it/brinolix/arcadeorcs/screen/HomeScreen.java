/*
 * Runs the home menu: a full-screen background image is drawn with its own camera and batch, and a
 * scene2d stage on top holds a top bar, four spinning mode buttons, a more-games banner, a rate
 * prompt and a daily gift dialog. The constructor fixes the stage size and button size. Each
 * show() builds the widgets on first use and afterwards only refreshes them. It then reads
 * SharedPreferences to decide whether the rate prompt and gift dialog appear. Stored keys such as
 * "starpoints", "dategift", "countrate", "israted" and "levelsopen" are the state these paths
 * share with the rest of the game.
 */
package it.brinolix.arcadeorcs.screen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import it.brinolix.arcadeorcs.MainGame;
import it.brinolix.arcadeorcs.helpers.AppUtils;
import it.brinolix.arcadeorcs.helpers.Assets;
import it.brinolix.arcadeorcs.helpers.FontStyle;
import it.brinolix.arcadeorcs.helpers.SoundManager;
import it.brinolix.arcadeorcs.ui.AlignedLabel;
import it.brinolix.arcadeorcs.ui.CenteredWindow;
import it.brinolix.arcadeorcs.ui.FixedImage;
import it.brinolix.arcadeorcs.ui.IconButton;
import it.brinolix.arcadeorcs.ui.LifeBar;
import it.brinolix.arcadeorcs.ui.ResizableImage;
import it.brinolix.arcadeorcs.ui.SizedTextButton;
import it.brinolix.arcadeorcs.ui.TopBar;
import it.brinolix.arcadeorcs.ui.TouchButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeScreen extends BaseScreen {
    /**
     * Sized in real screen pixels and left at its default origin-centred position, which is why
     * render() draws the background from minus half the viewport to plus half.
     */
    private final OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    private final Stage stage;
    private final SpriteBatch batch;
    private FontStyle font;
    private TextureAtlas atlas;
    private TextureAtlas homeAtlas;
    private IconButton classicButton;
    private IconButton arcadeButton;
    private IconButton zenButton;
    private IconButton challengeButton;
    private float buttonWidth;
    private float buttonHeight;
    private SharedPreferences prefs;
    private TopBar topPanel;
    private ArrayList<Integer> unlockedLevels;
    private ResizableImage lock1, lock2;
    private CenteredWindow rateDialog;
    private CenteredWindow giftDialog;
    private int giftPoints;
    private int rateCount;

    public HomeScreen(Game game) {
        super(game);
        camera.update();
        // World width is 1.6 times the screen height, then stretched to fill the real screen; a
        // 1080-pixel-high screen gives a 1728 by 1080 stage, and all layout below uses these
        // units.
        stage = new Stage(new StretchViewport(Gdx.graphics.getHeight() * 1.6f, Gdx.graphics.getHeight()));
        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);
        atlas = Assets.getInstance().getPanelAtlas();
        // Mode buttons are squares a fifth of the stage height, for example 216 units on a
        // 1080-unit stage.
        buttonWidth = stage.getHeight() / 5f;
        buttonHeight = stage.getHeight() / 5f;
        prefs = MainGame.getInstance().getPreferences();
    }

    private void createTopPanel() {
        // The bar is centred horizontally and placed a tenth of the stage height above the top
        // edge, so it starts out of view; its height is that same tenth.
        topPanel = new TopBar(stage, stage.getWidth() / 2, stage.getHeight() + stage.getHeight() * 0.1f, stage.getWidth(), stage.getHeight() * 0.1f, MainGame.getInstance().levelLength, false);
    }

    private void createGiftDialog() {
        // The dialog is half the stage wide and half as tall, and the close button side is a ninth
        // of that height.
        float w = stage.getWidth() * 0.5f;
        float h = stage.getHeight() * 1f / 2f;
        float btsize = h * 1f / 9f;

        giftDialog = new CenteredWindow("", Assets.getInstance().getSkin(), "default", stage.getWidth() / 2, stage.getHeight() / 2, w, h);
        giftDialog.setName("windowsCoinsGift");
        AlignedLabel l1 = new AlignedLabel("Today's gift", MainGame.getInstance().amberFont.createLabelStyle(), 0, 0, Align.center);
        l1.setPosition(w / 2 - l1.getWidth() / 2, h - l1.getHeight());
        l1.setAlignment(Align.center);
        TouchButton bt1 = new TouchButton(Assets.getInstance().getSkin(), "buttonClose", w / 2, btsize, btsize, btsize);
        bt1.setName("buttonOk");
        bt1.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                giftDialog.setModal(false);
                giftDialog.setVisible(false);
                int points = prefs.getInt("starpoints", 0) + giftPoints;
                Calendar calendar = Calendar.getInstance();
                prefs.edit().putInt("starpoints", points).commit();
                prefs.edit().putLong("dategift", calendar.getTimeInMillis()).commit();
                return true;
            }
        });

        // The text here is only initial; show() finds this label by the name "labelStarPoints" and
        // overwrites it, so the name must stay unchanged.
        AlignedLabel l2 = new AlignedLabel(String.valueOf(giftPoints), MainGame.getInstance().greenFont.createLabelStyle(), 0, 0, Align.center);

        l2.setPosition(w / 2 - l2.getWidth() / 2, h / 2 - l2.getHeight() / 2);
        l2.setName("labelStarPoints");
        TextureAtlas.AtlasRegion atlRegion = Assets.getInstance().getPanelAtlas().findRegion("star");
        // The star icon sits just right of the number and is half the label height in size.
        Actor mStar = new FixedImage(atlRegion, l2.getX() + l2.getWidth() + l2.getHeight() * 0.5f, l2.getY() + l2.getHeight() * 0.8f, l2.getHeight() * 0.5f, l2.getHeight() * 0.5f);
        mStar.setName("star");

        giftDialog.addActor(l2);
        giftDialog.addActor(mStar);
        giftDialog.addActor(l1);
        giftDialog.addActor(bt1);

    }

    private void createRateDialog() {
        // On a 1080-unit stage the window is 810 tall and 486 wide, the buttons 121.5 tall and
        // about 170 wide.
        float wtmp = stage.getHeight() * 3f / 4f;
        float w = 0.6f * wtmp;
        float h = wtmp;
        float btsize = h * 0.15f;
        float btsize2 = w * 0.35f;

        rateDialog = new CenteredWindow("", Assets.getInstance().getSkin(), "default", stage.getWidth() / 2, stage.getHeight() / 2, w, h);
        rateDialog.setName("windowsRate");
        rateDialog.setBackground(new TextureRegionDrawable(Assets.getInstance().getPanelAtlas().findRegion("panelvertical")));
        AlignedLabel l1 = new AlignedLabel("RATE US", MainGame.getInstance().ivoryFont.createLabelStyle(), 0, 0, Align.center);
        l1.setPosition(w / 2 - l1.getWidth() / 2, h - l1.getHeight());
        l1.setAlignment(Align.center);
        l1.setName("title");
        ResizableImage rbar = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("labeltitle"), w / 2 - w * 0.8f / 2, h - h * 0.2f, w * 0.8f, h * 0.2f);


        // RATE and LATER are offset by 0.51 of a button width either side of the window centre, so
        // they sit symmetrically.
        SizedTextButton bt1 = new SizedTextButton("RATE", Assets.getInstance().getSkin(), "default", w / 2 - btsize2 * 0.51f, btsize, btsize2, btsize);
        bt1.setName("buttonRate");
        bt1.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                rateDialog.setModal(true);
                rateDialog.setVisible(false);
                prefs.edit().putBoolean("israted", true).commit();


                // The thread only posts the work back to the libGDX render thread through
                // postRunnable, so startActivity for the store page runs there on a later frame.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=it.brinolix.arcadeorcs"));
                                MainGame.getInstance().activity.startActivity(viewIntent);
                            }
                        });
                    }
                });
                t.start();
                return true;
            }
        });

        SizedTextButton bt2 = new SizedTextButton("LATER", Assets.getInstance().getSkin(), "default", w / 2 + btsize2 * 0.51f, btsize, btsize2, btsize);
        bt2.setName("buttonLater");
        bt2.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                rateDialog.setModal(true);
                rateDialog.setVisible(false);
                prefs.edit().putInt("countrate", 1).commit();
                rateCount = 0;
                return true;
            }
        });

        ResizableImage rbar2 = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("stars"), w / 2 - w * 0.8f / 2, h / 2 - w * 0.25f, w * 0.8f, w * 0.7f);
        rateDialog.addActor(rbar);
        rateDialog.addActor(l1);
        rateDialog.addActor(rbar2);
        rateDialog.addActor(bt2);
        rateDialog.addActor(bt1);

    }

    @Override
    public void dispose() {
        // Besides this screen's stage and batch, the shared atlases and the sound manager are
        // released here as well.
        Assets.getInstance().disposeAtlases();
        SoundManager.getInstance().dispose();
        if (stage != null) stage.dispose();
        batch.dispose();
        super.dispose();
    }

    @Override
    public void hide() {
        // Only the music is paused; the widgets are kept so the next show() can reuse them.
        SoundManager.getInstance().pauseHomeMusic();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The background is drawn in screen pixels through the camera before the stage, so every
        // stage actor is painted over it.
        batch.begin();
        batch.draw(homeAtlas.findRegion("home"), -camera.viewportWidth / 2, -camera.viewportHeight / 2, camera.viewportWidth, camera.viewportHeight);
        batch.end();
        stage.act(delta);
        stage.draw();
        // Back is caught in show(), so the key reaches this check instead of the system. Each
        // press while the count is at most 5 and the game is unrated adds one and saves it, then
        // the press is passed to the activity. Starting from the default 1, four presses reach 5,
        // and the next show() opens the prompt.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {

            if ((rateCount <= 5) & !prefs.getBoolean("israted", false)) {
                rateCount++;
                prefs.edit().putInt("countrate", rateCount).commit();
            }
            MainGame.getInstance().activity.onBackPressed();

        }


    }

    @Override
    public void show() {
        MainGame.getInstance().activity.setBannerVisible(false);
        Gdx.input.setInputProcessor(stage);
        font = MainGame.getInstance().creamFont;
        // Without catching Back, the key would go to the system and the check in render() would
        // not see it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        // The background texture is reloaded on every show; the previous atlas is disposed first
        // so its texture is released.
        if (homeAtlas != null) homeAtlas.dispose();
        homeAtlas = new TextureAtlas();
        homeAtlas.addRegion("home", new TextureRegion(new Texture(Gdx.files.internal("data/images/home.png"))));

        // On later shows the bar is refreshed from the stored "openlevel", "starpoints" and
        // "xppoints" values and moved back above the top edge before AppUtils.hideDown runs.
        if (topPanel == null) {
            createTopPanel();
            stage.addActor(topPanel);
        } else {
            topPanel.updateStarIcon();
            topPanel.setPosition(stage.getWidth() / 2, stage.getHeight() + topPanel.getHeight());
            ((AlignedLabel) topPanel.getActorByName("labelLevel")).setText(String.valueOf(MainGame.getInstance().getPreferences().getInt("openlevel", 1)));
            ((AlignedLabel) topPanel.getActorByName("labelStars")).setText(String.valueOf(MainGame.getInstance().getPreferences().getInt("starpoints", 0)));
            LifeBar lx = (LifeBar) topPanel.getActorByName("lifePanel");
            lx.setValue(MainGame.getInstance().getPreferences().getInt("xppoints", 0));
        }
        AppUtils.hideDown(topPanel);

        // open levels
        unlockedLevels = new ArrayList<Integer>();
        try {
            // "levelsopen" holds a JSON array of level numbers, and the default "[]" gives an
            // empty list. If parsing throws, the empty list created above stays, so zen and arcade
            // remain locked.
            unlockedLevels = AppUtils.parseLevels(new JSONArray(MainGame.getInstance().getPreferences().getString("levelsopen", "[]")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 1; i < 4; i++) {
            if (!unlockedLevels.contains(i)) {

            }
        }


        if (classicButton == null) {
            classicButton = new IconButton(atlas.findRegion("sawClassic"),
                    atlas.findRegion("buttonHomepressed"), 0, 0, buttonWidth, buttonHeight);
            // Classic sits half a button from the left edge, with its bottom one and a half
            // buttons below mid-height; challenge mirrors it on the right.
            classicButton.setPosition(buttonWidth / 2, stage.getHeight() / 2 - buttonHeight * 1.5f);
            classicButton.setName("buttonClassic");
            stage.addActor(classicButton);
            classicButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                    // Each mode button stores its own value, 1 to 4, in gameMode before showHub().
                    MainGame.getInstance().gameMode = 1;
                    MainGame.getInstance().skipResult = true;
                    MainGame.getInstance().showHub();
                    classicButton.press();
                    return true;
                }
            });
            // Transform must be on and the origin centred for the group to spin about its middle.
            // It loops forever at 30 degrees per second.
            classicButton.setTransform(true);
            classicButton.setOrigin(Align.center);
            classicButton.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-90.0F, 3.0F)));
        }
        if (arcadeButton == null) {
            arcadeButton = new IconButton(atlas.findRegion("sawArcade"),
                    atlas.findRegion("buttonHomepressed"), 0, 0, buttonWidth, buttonHeight);
            // Arcade and zen sit a quarter button above the bottom, right and left of centre.
            arcadeButton.setPosition(stage.getWidth() / 2 + buttonWidth, buttonHeight * 0.25f);
            arcadeButton.setName("buttonArcade");
            stage.addActor(arcadeButton);
            arcadeButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Arcade needs level 3 unlocked. While it is locked the tap is still consumed
                    // but does nothing. The listener reads the field, which show() replaces each
                    // time, so an unlock becomes effective on the next show.
                    if (unlockedLevels.contains(3)) {
                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                        MainGame.getInstance().gameMode = 2;
                        MainGame.getInstance().skipResult = true;
                        MainGame.getInstance().showHub();
                        arcadeButton.press();
                    }
                    return true;
                }
            });
            arcadeButton.setTransform(true);
            arcadeButton.setOrigin(Align.center);
            arcadeButton.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-90.0F, 3.0F)));
            // The lock image is added only when the button is first built; the check after this
            // block removes it on a later show once level 3 is open.
            if (!unlockedLevels.contains(3)) {
                lock2 = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("lock"));
                lock2.setSize(buttonWidth / 2 * 0.85f, buttonWidth * 0.5f);
                lock2.setPosition(arcadeButton.getX() + arcadeButton.getWidth() / 2 - (buttonWidth / 2 * 0.85f) / 2, arcadeButton.getY() + arcadeButton.getHeight() / 2 - buttonWidth / 4f);
                lock2.setName("lock2");
                stage.addActor(lock2);
            }
        }
        if (unlockedLevels.contains(3)) {
            // Removal is by identity; if lock2 was never created, contains finds nothing and the
            // list is left alone.
            if (stage.getActors().contains(lock2, true)) stage.getActors().removeValue(lock2, true);
        }
        if (zenButton == null) {
            zenButton = new IconButton(atlas.findRegion("sawZen"),
                    atlas.findRegion("buttonHomepressed"), 0, 0, buttonWidth, buttonHeight);
            zenButton.setPosition(stage.getWidth() / 2 - buttonWidth * 2f, buttonHeight * 0.25f);
            zenButton.setName("buttonZen");
            stage.addActor(zenButton);
            zenButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Zen needs level 2 unlocked, with the same consume-but-ignore behaviour when
                    // locked.
                    if (unlockedLevels.contains(2)) {
                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                        MainGame.getInstance().gameMode = 3;
                        MainGame.getInstance().skipResult = true;
                        MainGame.getInstance().showHub();
                        zenButton.press();
                    }
                    return true;
                }
            });
            zenButton.setTransform(true);
            zenButton.setOrigin(Align.center);
            // Zen and challenge turn by plus 90 degrees, the opposite direction to classic and
            // arcade.
            zenButton.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(90.0F, 3.0F)));
            if (!unlockedLevels.contains(2)) {
                lock1 = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("lock"));
                lock1.setSize(buttonWidth / 2 * 0.85f, buttonWidth * 0.5f);
                lock1.setPosition(zenButton.getX() + zenButton.getWidth() / 2 - (buttonWidth / 2 * 0.85f) / 2, zenButton.getY() + zenButton.getHeight() / 2 - buttonWidth / 4f);
                lock1.setName("lock1");
                stage.addActor(lock1);
            }
        }
        if (unlockedLevels.contains(2)) {
            if (stage.getActors().contains(lock1, true)) stage.getActors().removeValue(lock1, true);
        }
        if (challengeButton == null) {
            challengeButton = new IconButton(atlas.findRegion("sawChallenge"),
                    atlas.findRegion("buttonHomepressed"), 0, 0, buttonWidth, buttonHeight);
            challengeButton.setPosition(stage.getWidth() - buttonWidth * 1.5f, stage.getHeight() / 2 - buttonHeight * 1.5f);
            challengeButton.setName("buttonChalleng");
            stage.addActor(challengeButton);
            challengeButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                    MainGame.getInstance().gameMode = 4;
                    MainGame.getInstance().skipResult = true;
                    MainGame.getInstance().showHub();
                    challengeButton.press();
                    return true;
                }
            });
            challengeButton.setTransform(true);
            challengeButton.setOrigin(Align.center);
            challengeButton.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(90.0F, 3.0F)));
        }

        // The banner is 2.205 button widths wide (0.35 times 6.3) and 0.35 of a button tall,
        // centred at the bottom edge.
        ResizableImage resizableImage = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("labelMoreGames"), stage.getWidth() / 2 - buttonWidth * 0.35f * 6.3f / 2, 0, buttonWidth * 0.35f * 6.3f, buttonHeight * 0.35f);
        resizableImage.setName("buttonMore");
        resizableImage.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);

                // Same pattern as the rate button: the store page is opened from the render thread
                // on a later frame.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                                MainGame.getInstance().activity.startActivity(viewIntent);
                            }
                        });
                    }
                });
                t.start();

                return true;
            }
        });
        stage.addActor(resizableImage);

        if (rateDialog == null) {
            createRateDialog();
            stage.addActor(rateDialog);
        }
        // A missing "countrate" reads as 1. The prompt is shown once the stored count is at least
        // 5 and the game has not been rated; otherwise it is hidden.
        rateCount = prefs.getInt("countrate", 1);
        if ((rateCount >= 5) & !prefs.getBoolean("israted", false)) {
            rateDialog.setModal(true);
            rateDialog.setVisible(true);
        } else {
            rateDialog.setModal(false);
            rateDialog.setVisible(false);
        }

        if (SoundManager.getInstance().isMusicEnabled())
            SoundManager.getInstance().playHomeMusic();

        if (giftDialog == null)
            createGiftDialog();
        if (!stage.getActors().contains(giftDialog, true)) {
            stage.addActor(giftDialog);
        }
        int[] giftAmounts = new int[]{100, 150, 200, 250};
        // MathUtils.random(0, 3) includes both ends, so any of the four amounts can be picked; an
        // index of 2 gives 200 points.
        int rndm = MathUtils.random(0, 3);
        giftPoints = giftAmounts[rndm];
        AlignedLabel lb1 = (AlignedLabel) giftDialog.findActor("labelStarPoints");
        lb1.setText(String.valueOf(giftPoints));


        // Both times are formatted to dd/MM/yyyy and parsed back, which drops the time of day, so
        // only calendar days are compared.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date = Calendar.getInstance().getTime();
        String todaydate = formatter.format(date);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(prefs.getLong("dategift", 0));
        formatter = new SimpleDateFormat("dd/MM/yyyy");
        date = c.getTime();
        String lasttime = formatter.format(date);

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = formatter.parse(todaydate);
            d2 = formatter.parse(lasttime);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A gift taken at 23:00 yesterday gives a last day before today, so the dialog opens. One
        // taken earlier today gives an equal day, so it stays hidden. With no "dategift" stored,
        // time 0 falls on an early day and the gift shows on first run.
        if (d2.before(d1)) {
            giftDialog.setModal(true);
            giftDialog.setVisible(true);
        } else {
            giftDialog.setVisible(false);
        }
    }
}
