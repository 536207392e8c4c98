/*
 * Runs the screen shown between runs: after a run it slides in a result panel with points, stars,
 * XP and a video bonus. Otherwise it slides in a power-up panel, or in mode 4 a challenge panel
 * until a challenge is picked. show() reads flags and totals from MainGame and preferences, builds
 * the three panels once, rebuilds the HUD and buttons, then picks a panel. Star and XP totals,
 * opened challenge codes and chosen power-ups go back to preferences. Two seconds after the
 * power-up panel arrives, a level-up check may grant an unlock. One rewarded ad, held in a field,
 * serves both video buttons, which differ only in the adAction value they set.
 */
package it.brinolix.arcadeorcs.screen;

import android.content.SharedPreferences;
import android.util.Log;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import it.brinolix.arcadeorcs.MainGame;
import it.brinolix.arcadeorcs.R;
import it.brinolix.arcadeorcs.helpers.AppUtils;
import it.brinolix.arcadeorcs.helpers.Assets;
import it.brinolix.arcadeorcs.helpers.FontStyle;
import it.brinolix.arcadeorcs.helpers.SoundManager;
import it.brinolix.arcadeorcs.ui.AlignedLabel;
import it.brinolix.arcadeorcs.ui.CenteredWindow;
import it.brinolix.arcadeorcs.ui.FixedImage;
import it.brinolix.arcadeorcs.ui.IconButton;
import it.brinolix.arcadeorcs.ui.MessageDialog;
import it.brinolix.arcadeorcs.ui.ResizableImage;
import it.brinolix.arcadeorcs.ui.SizedTextButton;
import it.brinolix.arcadeorcs.ui.SizedWidgetGroup;
import it.brinolix.arcadeorcs.ui.TopBar;
import it.brinolix.arcadeorcs.ui.TouchButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameScreen3 extends BaseScreen {

    /**
     * Set when a challenge is picked on the unlock panel, so the next show in mode 4 brings in the
     * power-up panel instead; the HUD exit button clears it.
     */
    private boolean panelOpened;
    /**
     * Stars earned by the last run, points / 20 plus bonus stars; the star video reward writes it
     * into the saved total together with totalStars and the reward amount.
     */
    private int numStars;

    /**
     * Challenge codes opened so far, parsed from the levelsopen JSON on every show; codes 4 to 7
     * open the four challenge buttons and hide their locks.
     */
    private ArrayList<Integer> levelList;
    /**
     * Copied from MainGame on every show; the HUD exit button also reads it to choose which panel
     * to slide out.
     */
    private boolean skipResult;

    private SizedWidgetGroup upgradePanel;
    private SizedWidgetGroup resultPanel;
    private SizedWidgetGroup unlockPanel;
    private TouchButton startButton;
    /**
     * Header text for the result and power-up panels, chosen from gameMode and, for modes 3 and 4,
     * from the saved typerun.
     */
    private String title = "";
    private MessageDialog messageBox;
    private TextureAtlas atlas;
    private TopBar hudBar;
    private FontStyle messageFont;
    private FontStyle labelFont;
    /**
     * The loaded ad, or null while none is ready; a video button built while it is null starts
     * disabled, and the ad load callbacks enable both buttons later.
     */
    private RewardedAd rewardedAd;

    /**
     * Shared by every ad this screen loads, so each loaded ad is registered with the same
     * callbacks.
     */
    com.google.android.gms.ads.FullScreenContentCallback adListener = new FullScreenContentCallback() {
        @Override
        public void b() {
            rewardedAd = null;
            ((TouchButton) upgradePanel.getActorByName("buttonVideo")).setDisabled(true);
            ((TouchButton) resultPanel.getActorByName("buttonVideo")).setDisabled(true);
            loadRewardedAd();
        }

        @Override
        public void e() {

        }

    };

    /**
     * Which reward the next earned video grants: 1 adds stars (result panel), 2 turns on all
     * power-ups (power-up panel). Both video buttons write this one field, so the last button
     * tapped decides.
     */
    int adAction;
    /**
     * One of these is drawn at random for the result-panel offer label, and the granted amount is
     * parsed back from that label's text.
     */
    private static final int[] VIDEO_STAR_REWARDS = new int[]{1500, 1800, 2100, 2500};
    private FontStyle costFont;
    private FontStyle xpFont;
    /**
     * Field initializer, evaluated when the screen is constructed, so MainGame must exist by then.
     */
    private SharedPreferences prefs = MainGame.getInstance().getPreferences();
    /**
     * Sum of the prices of the checked power-ups, shown on the power-up panel; reset to 0 on every
     * show.
     */
    private int totalCost;
    /**
     * Power-up flags toggled by the checkboxes or all set by the power-up video; Play writes them
     * into the powerups JSON.
     */
    private boolean costTimeOn;
    private boolean costTrollOn;
    private boolean costBombOn;
    /**
     * Saved star total read in show(), lowered at once by each checked power-up price and raised
     * again on uncheck; Play saves the lowered value.
     */
    private int totalStars;
    /**
     * XP needed for the next level, taken from MainGame.levelLength on every show.
     */
    private int targetXp;
    /**
     * Current level from openlevel, default 1, raised by one on each level-up and saved at once.
     */
    private int level;
    /**
     * Saved XP read in show(); the level-up check compares it with targetXp and resets it to 0
     * when the level rises.
     */
    private int totalXp;
    /**
     * Frame grabbed when the share button is pressed, turned into a bitmap and shared once the
     * hourglass frames have passed.
     */
    private Pixmap screenshot;
    /**
     * While true, render() draws the hourglass instead of the background and counts frames toward
     * the share.
     */
    private boolean sharing;
    private int hourglassFrameCount;
    private ResizableImage hourglassImage;
    /**
     * Number of frames the hourglass is drawn before sharing. hourglassFrameCount counts them and
     * is reset to 0 afterwards.
     */
    private static final int HOURGLASS_FRAMES = 2;
    /**
     * Set by time bonus types 2 and 3.
     */
    private boolean bonusGiven;
    /**
     * Set when a shop is opened from the power-up panel; cleared on every show.
     */
    private boolean selectionChanged;
    private CenteredWindow levelUpWindow;
    private IconButton shareButton;
    /**
     * timeBonus is built by addTimeBonus; gameMode is copied from MainGame on each show.
     */
    private int timeBonus, gameMode;
    /**
     * rewardX is the star amount offered for the result video; xpPoint is this run's XP, and the
     * HUD XP star spins only while it is above 0.
     */
    private int rewardX, xpPoint;
    /**
     * Background region from the selected wall atlas, drawn by render() under the stage.
     */
    private TextureRegion backRegion;
    private ResizableImage bottomStrip;
    private float startButtonWidth;
    private float buttonSize;
    private final OrthographicCamera camera;
    private final Stage stage;
    private final SpriteBatch batch;

    /**
     * Builds the camera, stage and batch and starts loading a rewarded ad; the panels, buttons and
     * HUD are left to show().
     */
    public GameScreen3(Game game) {
        super(game);

        // Camera and stage both get a world 1.6 times as wide as the screen is high, in
        // screen-height units: 1728 by 1080 on a 1080-high screen. The StretchViewport scales that
        // world to fill the real screen.
        float width_camera = Gdx.graphics.getHeight() * 1.6f;
        float height_camera = Gdx.graphics.getHeight();
        camera = new OrthographicCamera(width_camera, height_camera);
        camera.update();
        double stageWidth = Gdx.graphics.getHeight() * 1.6;
        float stageHeight = Gdx.graphics.getHeight();
        StretchViewport viewport = new StretchViewport((float) stageWidth, stageHeight);

        stage = new Stage(viewport);
        batch = new SpriteBatch();
        // The batch uses the camera, whose position is its origin at the centre of the view, so
        // the background and hourglass use centred coordinates while stage actors use the stage's
        // bottom-left origin.
        batch.setProjectionMatrix(camera.combined);

        //FONTSTYLE
        messageFont =  MainGame.getInstance().creamFont;
        // Label font height is 30% of the screen height, 324 on a 1080-high screen, drawn orange
        // with a dark brown border of 4.
        int fontSize = (int) (Gdx.graphics.getHeight() * 0.3f);
        Color fontColor = new Color(0.972549f, 0.50980395f, 0.0f, 1);
        Color borderColor = new Color(0.23137255f, 0.18039216f, 0.0f, 1);
        labelFont = new FontStyle("DimboRegular", fontSize, fontColor, borderColor, 4);
        costFont = MainGame.getInstance().greenFont;
        xpFont = MainGame.getInstance().violetFont;
        atlas = Assets.getInstance().getPanelAtlas();

        //Rewarded Ads
        try {
            // The ad calls are posted to the Android UI thread. Any exception thrown here is
            // swallowed, which leaves rewardedAd null and the video buttons disabled.
            MainGame.getInstance().activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Use an activity context to get the rewarded video instance.
                    RewardedAd.load(MainGame.getInstance().activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                            new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                                @Override
                                public void onAdLoaded(RewardedAd rewardedAd2) {

                                    // Keeps the ad and hands it adListener so it can be dropped
                                    // and replaced after use. It also enables both video buttons
                                    // once all panels are built (unlockPanel comes last); panels
                                    // built after the ad enable their own.
                                    rewardedAd = rewardedAd2;
                                    rewardedAd.setImmersiveMode(true);
                                    rewardedAd.setFullScreenContentCallback(adListener);
                                    if (unlockPanel != null) ((TouchButton) upgradePanel.getActorByName("buttonVideo")).setDisabled(false);
                                    if (unlockPanel != null) ((TouchButton) resultPanel.getActorByName("buttonVideo")).setDisabled(false);
                                }
                            });

                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Clears to a fixed purple-grey, draws the background or the share hourglass through the
     * batch, then updates and draws the stage on top.
     */
    @Override
    public void render(float delta) {

        // The colour is 78, 61, 77 out of 255, with alpha 0.
        Gdx.gl.glClearColor(78f / 255f, 61f / 255f, 77f / 255f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
        if (!sharing) {

            // Stretched over the whole camera view, starting from its bottom-left corner at minus
            // half the width and height.
            batch.draw(backRegion, -camera.viewportWidth / 2f, -camera.viewportHeight / 2f, camera.viewportWidth, camera.viewportHeight);
        } else {
            // The hourglass is counted once per frame; on the second frame sharing ends and the
            // screenshot is sent, so the hourglass has been drawn before the share starts.
            hourglassImage.draw(batch, 1f);
            hourglassFrameCount++;
            if (hourglassFrameCount == HOURGLASS_FRAMES) {
                hourglassFrameCount = 0;
                sharing = false;
                try {
                    AppUtils.shareImage(MainGame.getInstance().activity, AppUtils.toBitmap(screenshot));
                } catch (Exception e) {
                    messageBox.setLabelText(MainGame.getInstance().getString(R.string.error_share));
                    messageBox.setVisible(true);
                }

                startButton.setVisible(true);
                shareButton.setVisible(true);
                resultPanel.setVisible(true);
            }
        }

        batch.end();
        // The stage acts and draws after the batch ends, so panels and buttons always lie over the
        // background or hourglass.
        stage.act(delta);
        stage.draw();
    }

    /**
     * Resets the power-up choice and reads the saved state. It rebuilds the HUD, share and start
     * buttons and the message box, builds the panels on first use, and slides in the panel chosen
     * by the skipResult and gameMode flags.
     */
    @Override
    public void show() {
        // The power-up choice starts empty on every show; the checkboxes are unchecked further
        // down to match these flags.
        totalCost=0;
        costBombOn = false;
        costTimeOn = false;
        costTrollOn = false;
        selectionChanged = false;
        MainGame.getInstance().activity.setBannerVisible(true);

        targetXp = MainGame.getInstance().levelLength;
        level = prefs.getInt("openlevel", 1);
        Gdx.input.setInputProcessor(stage);
        // False shows the result of the run just played; true shows the upgrade or challenge
        // panel. The start and challenge buttons set it to true before calling showHub.
        skipResult = MainGame.getInstance().skipResult;
        // Values 1 to 4 select the titles below; 3 also hides the bomb row, and 4 goes through the
        // challenge panel.
        gameMode = MainGame.getInstance().gameMode;
        // The wall atlas follows the saved wallselected, default 1.
        backRegion = Assets.getInstance().getWallAtlas(prefs.getInt("wallselected", 1)).findRegion("background");


        TextureRegion textureRegion = Assets.getInstance().getPanelAtlas().findRegion("hourglass");

        hourglassImage = new ResizableImage(textureRegion);

        TextureRegion texRegion = atlas.findRegion("panelmenu");
        // A strip 16.5% of the stage high runs along the bottom, pushed down by a tenth of its own
        // height and turned 180 degrees about its centre. A new one replaces it on every show.
        if (bottomStrip != null) bottomStrip.remove();
        bottomStrip = new ResizableImage(texRegion, 0, -stage.getHeight() * 0.165f * 0.1f, stage.getWidth(), stage.getHeight() * 0.165f);
        bottomStrip.setOrigin(bottomStrip.width / 2, bottomStrip.height / 2);
        bottomStrip.rotateBy(180);
        stage.addActor(bottomStrip);


        // Hourglass is 20% of the view high and 0.6 of that wide, 129.6 by 216 on a 1080-high
        // screen, centred on the camera origin.
        hourglassImage.setSize((camera.viewportHeight * 2f / 10f) * 0.6f, camera.viewportHeight * 2f / 10f);
        hourglassImage.setPosition(-hourglassImage.getWidth() / 2, -hourglassImage.getHeight() / 2);
        hourglassImage.setVisible(false);

        //Button Share
        startButtonWidth = (stage.getHeight() * 0.105f)*2.50f;
        // buttonSize is 10.5% of the stage height, and startButtonWidth is 2.5 times it:
        // 113.4 and 283.5 on a 1080-high stage.
        buttonSize = stage.getHeight() * 0.105f;

        // The share button is replaced on every show; the old one is removed from the stage first
        // so the copies do not pile up.
        if (shareButton != null) shareButton.remove();
        shareButton = new IconButton(Assets.getInstance().getSkin().getRegion("buttonshare"), atlas.findRegion("buttonpressed")
                , 0, 0, buttonSize, buttonSize);

        // Placed at the stage centre, (864, 540) on a 1728 by 1080 stage.
        shareButton.setPosition(stage.getWidth() / 2, stage.getHeight() * 1 / 2);
        shareButton.setName("buttonShare");
        // touchDown is used rather than a click, so sharing begins on press.
        shareButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {


                // Reads the frame buffer at the viewport's screen size before the buttons and
                // result panel are hidden; render() shares it after the hourglass frames.
                screenshot = ScreenUtils.getFrameBufferPixmap(0, 0, stage.getViewport().getScreenWidth(), stage.getViewport().getScreenHeight());

                startButton.setVisible(false);
                shareButton.setVisible(false);
                resultPanel.setVisible(false);

                sharing = true;

                return true;
            }
        });
        //Button Start
        if (startButton != null) startButton.remove();
        startButton = new TouchButton(Assets.getInstance().getSkin(), "buttonStart", 0, 0, startButtonWidth, buttonSize);
        // At three quarters of the width and a quarter of the height, (1296, 270) on a 1728 by
        // 1080 stage; hidden until the result branch shows it.
        startButton.setPosition(stage.getWidth() * 3 / 4, stage.getHeight() * 1 / 4);
        startButton.setName("buttonStart");
        startButton.setVisible(false);
        startButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                startButton.setVisible(false);
                shareButton.setVisible(false);

                ((AlignedLabel) hudBar.getActorByName("labelStars")).setText(String.valueOf(totalStars));


                // The HUD star label was just set from totalStars, the total read before this
                // run's stars were saved. This sequence then slides the result panel off to the
                // left, sets the flag and asks MainGame for the hub.
                resultPanel.addAction(Actions.sequence(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {


                                AppUtils.slideLeftToX(resultPanel, -resultPanel.getWidth());

                            }
                        }),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // show() reads this flag into skipResult, so the next show() of this
                                // screen takes the upgrade or challenge branch.
                                MainGame.getInstance().skipResult = true;

                                MainGame.getInstance().showHub();

                            }

                        })));

                return true;
            }
        });

        // Totals are read before the panels are built or updated, so every later step sees the
        // saved values.
        totalXp = prefs.getInt("xppoints", 0);
        totalStars = prefs.getInt("starpoints", 0);

        //Stage Bottom
        if (!stage.getActors().contains(startButton, true))
            stage.addActor(startButton);

        if (!stage.getActors().contains(shareButton, true))
            stage.addActor(shareButton);


        // Starts empty, so a levelsopen string that is not a JSON array leaves no challenge open;
        // the parse error is logged.
        levelList = new ArrayList<Integer>();

        try {
            JSONArray arr = new JSONArray(MainGame.getInstance().getPreferences().getString("levelsopen", "[]"));
            levelList = AppUtils.parseLevels(arr);
            for (int i=4; i<8; i++){
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Modes 1 and 2 set a fixed title; an unknown mode keeps whatever title the previous show
        // left.
        if (gameMode == 1) {
            title = "CLASSIC";
        } else if (gameMode == 2) {
            title = "ARCADE";
        } else if (gameMode == 3 || gameMode == 4) {
            // Restful mode also goes through the challenge type below
            if (gameMode == 3) {
                title = "RESTFUL";
            }
            // Codes 11 to 14 name the four challenges and replace the title; any other code keeps
            // RESTFUL in mode 3 or the previous title in mode 4.
            int type = prefs.getInt("typerun", 1);
            switch (type) {
                default:
                    break;
                case 11:
                    title = "BOUNCY";
                    break;
                case 12:
                    title = "FOLLOW ME";
                    break;
                case 13:
                    title = "SWINCING";
                    break;
                case 14:
                    title = "SWARM";
                    break;

            }
        }

        // The three panels are built only on the first show. Later shows park them off to the
        // left, at -0.8, -0.5 and -0.8 times the stage width, ready to slide in.
        if (upgradePanel == null) {
            JSONObject object = MainGame.getInstance().config;
            // runStats must exist before buildResultPanel, which reads its points for the first
            // labels.
            runStats = new RunStats(object);

            // applyStartBonuses runs here and again in the result branch below, and each call adds
            // its time bonuses.
            applyStartBonuses();
            buildUpgradePanel();

            stage.addActor(upgradePanel);

            buildResultPanel();

            stage.addActor(resultPanel);

            buildUnlockPanel();

            stage.addActor(unlockPanel);
        } else {
            upgradePanel.setPosition(-stage.getWidth() * 0.8f, stage.getHeight() / 2);
            resultPanel.setPosition(-stage.getWidth() * 0.5f, stage.getHeight() / 2);
            unlockPanel.setPosition(-stage.getWidth() * 0.8f, stage.getHeight() / 2);
        }

        // The result branch rebuilds runStats from MainGame.config as it stands at this show, so
        // each result shows the latest run's numbers.
        if (!skipResult) {
            JSONObject object = MainGame.getInstance().config;
            runStats = new RunStats(object);

            applyStartBonuses();
            startButton.setVisible(true);
            shareButton.setVisible(true);
            // updateResultLabels also saves the new star and XP totals, so this branch commits the
            // run's gains.
            updateResultLabels();

            // Draws a new offer of 1500, 1800, 2100 or 2500 stars and writes it into the label the
            // reward callback parses.
            rewardX = VIDEO_STAR_REWARDS[MathUtils.random(0, 3)];
            ((AlignedLabel) resultPanel.getActorByName("labelXVideo")).setText("+" + rewardX);

            ((AlignedLabel) resultPanel.getActorByName("labelTitle")).setText(title);

            SoundManager.getInstance().playSound(SoundManager.SoundEffect.IN.name(),5);
            // Slides the result panel to 0.6 of its own width, 518.4 on a 1728-wide stage.
            AppUtils.slideLeftTo(resultPanel, resultPanel.getWidth()*0.6f);
        } else {

            if (SoundManager.getInstance().isMusicEnabled())
                SoundManager.getInstance().playMenuMusic();

            // Modes 1 to 3 always show the power-up panel; mode 4 shows it only after a challenge
            // was picked.
            if (gameMode != 4) {

                ((AlignedLabel) upgradePanel.getActorByName("labelCostPowUp")).setText("0");
                // First action: slide the panel to the stage centre and refresh the wall and saw
                // names and pictures, which a shop may have changed. Second action, 2 s later: the
                // level-up check and the XP star spin.
                upgradePanel.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {


                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.IN.name(),5);

                        AppUtils.slideLeftTo(upgradePanel, stage.getWidth() / 2);

                        startButton.setVisible(false);
                        shareButton.setVisible(false);
                        // Only the text before the first newline of the wall label is shown, so
                        // the label must contain a newline or substring throws.
                        String string = AppUtils.getWallLabel(prefs.getInt("wallselected", 1)).substring(0, AppUtils.getWallLabel(prefs.getInt("wallselected", 1)).indexOf("\n"));
                        AlignedLabel labelWall = (AlignedLabel) upgradePanel.getActorByName("wallName");
                        labelWall.setText(string);
                        TextureAtlas.AtlasRegion wallsRegion = atlas.findRegion("walls");
                        // Walls sit side by side in 64-pixel cells of the walls region, so wall 3
                        // starts at x = 128.
                        TextureRegion textureRegion = new TextureRegion(wallsRegion, (64 * (prefs.getInt("wallselected", 1) - 1)), 0, 64, 64);
                        ResizableImage imageSel = (ResizableImage) upgradePanel.getActorByName("wallSel");
                        imageSel.setDrawable(new TextureRegionDrawable(textureRegion));

                        String sawtext = AppUtils.getSawLabel(prefs.getInt("sawselected", 1)).substring(0, AppUtils.getSawLabel(prefs.getInt("sawselected", 1)).indexOf("\n"));
                        ((AlignedLabel) upgradePanel.getActorByName("sawName")).setText(sawtext);
                        ResizableImage imageSaw = (ResizableImage) upgradePanel.getActorByName("sawSel");
                        imageSaw.setDrawable(new TextureRegionDrawable(Assets.getInstance().getPackAtlas().findRegion("saw" + prefs.getInt("sawselected", 1))));

                    }
                }), Actions.delay(2, Actions.run(new Runnable() {
                    @Override
                    public void run() {

                        // A level-up sets timeBonus to 200 and saves the raised level and the
                        // zeroed XP. The window is built after level++ so its level label shows
                        // the new level, and showUnlockReward runs after that because it fills the
                        // new window's actors.
                        if (totalXp >= targetXp) {
                            addTimeBonus(1);
                            level++;
                            prefs.edit().putInt("openlevel", level).commit();
                            hudBar.levelLabel.setText(level);
                            totalXp = 0;
                            prefs.edit().putInt("xppoints", totalXp).commit();
                            buildLevelUpWindow();
                            showUnlockReward(level);
                            // buildLevelUpWindow makes a new window each time, so the new one is
                            // added to the stage here.
                            if (!stage.getActors().contains(levelUpWindow, true))
                                stage.addActor(levelUpWindow);

                            SoundManager.getInstance().playSound(SoundManager.SoundEffect.SUCCESS.name(),10);
                            levelUpWindow.setVisible(true);
                            levelUpWindow.setModal(true);

                        }
                        boolean hasXp = false;
                        if (xpPoint > 0) {
                            hasXp = true;
                        }
                        // The spin runs only when this run gave XP and the start button is hidden;
                        // the single & evaluates both sides.
                        if (!startButton.isVisible() & hasXp) {

                            SoundManager.getInstance().playSound(SoundManager.SoundEffect.SPINNER.name(),10);
                            ResizableImage xp = (ResizableImage) hudBar.getActorByName("starXp");
                            xp.setOrigin(Align.center);


                            xp.setVisible(true);

                            // Seven 90-degree turns of 0.2 s each, 1.4 s in all; then the star
                            // hides and xpPoint drops to 0 so a later check does not spin it
                            // again.
                            xp.addAction(Actions.sequence(

                                    Actions.repeat(7, Actions.rotateBy(90, 0.2f)), Actions.run(new Runnable() {
                                        @Override
                                        public void run() {

                                            ResizableImage xp = (ResizableImage) hudBar.getActorByName("starXp");
                                            xp.setVisible(false);
                                            xpPoint = 0;
                                        }
                                    })));
                        }
                    }
                }))));
                ((AlignedLabel) upgradePanel.getActorByName("labelTitle")).setText(title);


            } else {
                // A challenge was picked, so the same slide-in and delayed level-up steps as above
                // follow, except that the spin does not test the start button.
                if (panelOpened) {

                    ((AlignedLabel) upgradePanel.getActorByName("labelCostPowUp")).setText("0");
                    upgradePanel.addAction(Actions.sequence(Actions.run(new Runnable() {
                        @Override
                        public void run() {


                            SoundManager.getInstance().playSound(SoundManager.SoundEffect.IN.name(),5);

                            AppUtils.slideLeftTo(upgradePanel, stage.getWidth() / 2);

                            startButton.setVisible(false);
                            shareButton.setVisible(false);
                            String string = AppUtils.getWallLabel(prefs.getInt("wallselected", 1)).substring(0, AppUtils.getWallLabel(prefs.getInt("wallselected", 1)).indexOf("\n"));
                            AlignedLabel labelWall = (AlignedLabel) upgradePanel.getActorByName("wallName");
                            labelWall.setText(string);
                            TextureAtlas.AtlasRegion wallsRegion = atlas.findRegion("walls");
                            TextureRegion textureRegion = new TextureRegion(wallsRegion, (64 * (prefs.getInt("wallselected", 1) - 1)), 0, 64, 64);
                            ResizableImage imageSel = (ResizableImage) upgradePanel.getActorByName("wallSel");
                            imageSel.setDrawable(new TextureRegionDrawable(textureRegion));

                            String sawtext = AppUtils.getSawLabel(prefs.getInt("sawselected", 1)).substring(0, AppUtils.getSawLabel(prefs.getInt("sawselected", 1)).indexOf("\n"));
                            ((AlignedLabel) upgradePanel.getActorByName("sawName")).setText(sawtext);
                            ResizableImage imageSaw = (ResizableImage) upgradePanel.getActorByName("sawSel");
                            imageSaw.setDrawable(new TextureRegionDrawable(Assets.getInstance().getPackAtlas().findRegion("saw" + prefs.getInt("sawselected", 1))));

                        }
                    }), Actions.delay(2, Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            if (totalXp >= targetXp) {
                                addTimeBonus(1);
                                level++;
                                prefs.edit().putInt("openlevel", level).commit();
                                hudBar.levelLabel.setText(level);
                                totalXp = 0;
                                prefs.edit().putInt("xppoints", totalXp).commit();
                                buildLevelUpWindow();
                                showUnlockReward(level);
                                if (!stage.getActors().contains(levelUpWindow, true))
                                    stage.addActor(levelUpWindow);

                                levelUpWindow.setVisible(true);
                                levelUpWindow.setModal(true);
                                SoundManager.getInstance().playSound(SoundManager.SoundEffect.SUCCESS.name(),5);

                            }
                            boolean hasXp = false;
                            if (xpPoint > 0) {
                                hasXp = true;
                            }
                            if (hasXp) {

                                SoundManager.getInstance().playSound(SoundManager.SoundEffect.SPINNER.name(),10);
                                ResizableImage xp = (ResizableImage) hudBar.getActorByName("starXp");
                                xp.setOrigin(Align.center);


                                xp.setVisible(true);

                                xp.addAction(Actions.sequence(

                                        Actions.repeat(7, Actions.rotateBy(90, 0.2f)), Actions.run(new Runnable() {
                                            @Override
                                            public void run() {

                                                ResizableImage xp = (ResizableImage) hudBar.getActorByName("starXp");
                                                xp.setVisible(false);
                                                xpPoint = 0;
                                            }
                                        })));
                            }
                        }
                    }))));

                    // The title comes from the challenge type saved when the challenge was picked
                    // on the unlock panel.
                    int type = prefs.getInt("typerun", 1);
                    switch (type) {
                        default:
                            break;
                        case 11:
                            title = "BOUNCY";
                            break;
                        case 12:
                            title = "FOLLOW ME";
                            break;
                        case 13:
                            title = "SWINCING";
                            break;
                        case 14:
                            title = "SWARM";
                            break;

                    }
                    ((AlignedLabel) upgradePanel.getActorByName("labelTitle")).setText(title);


                } else {

                    // No challenge has been picked yet, so only the challenge panel slides in,
                    // with no level-up check.
                    unlockPanel.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {


                            SoundManager.getInstance().playSound(SoundManager.SoundEffect.IN.name(),5);

                            AppUtils.slideLeftTo(unlockPanel, stage.getWidth() / 2);

                            startButton.setVisible(false);
                            shareButton.setVisible(false);

                        }
                    }));
                }
                // Hides the lock on each challenge whose code, 4 to 7, is in levelList; the panel
                // is built once and locks are never shown again here.
                if (levelList.contains(4)) {

                    ((ResizableImage) unlockPanel.getActorByName("lock4")).setVisible(false);

                }
                if (levelList.contains(5)) {

                    ((ResizableImage) unlockPanel.getActorByName("lock5")).setVisible(false);

                }
                if (levelList.contains(6)) {

                    ((ResizableImage) unlockPanel.getActorByName("lock6")).setVisible(false);

                }
                if (levelList.contains(7)) {

                    ((ResizableImage) unlockPanel.getActorByName("lock7")).setVisible(false);

                }
            }

        }

        // Mode 3 hides the bomb power-up row; other modes show it again because the same panel
        // serves every mode.
        if (gameMode == 3) {
            upgradePanel.findActor("plusBomb").setVisible(false);
            upgradePanel.findActor("checkBoxBomb").setVisible(false);
            upgradePanel.findActor("labelCostBomb").setVisible(false);
            upgradePanel.findActor("starBomb").setVisible(false);

        }else if (upgradePanel!=null){
            upgradePanel.findActor("plusBomb").setVisible(true);
            upgradePanel.findActor("checkBoxBomb").setVisible(true);
            upgradePanel.findActor("labelCostBomb").setVisible(true);
            upgradePanel.findActor("starBomb").setVisible(true);
        }

        // The checkboxes are unchecked to match the reset flags. All three are disabled below 300
        // stars, the sum of the prices 100, 80 and 120, so at least 300 stars lets all three be
        // checked without going below zero.
        if (upgradePanel!=null) {
            ((IconButton) upgradePanel.findActor("checkBoxTime")).setChecked(false);
            ((IconButton) upgradePanel.findActor("checkBoxTroll")).setChecked(false);
            ((IconButton) upgradePanel.findActor("checkBoxBomb")).setChecked(false);
            ((AlignedLabel) upgradePanel.findActor("labelCostPowUp")).setText("0");
            if (totalStars < 300) {
                ((IconButton) upgradePanel.findActor("checkBoxTime")).setDisabled(true);
                ((IconButton) upgradePanel.findActor("checkBoxTroll")).setDisabled(true);
                ((IconButton) upgradePanel.findActor("checkBoxBomb")).setDisabled(true);

            } else {
                ((IconButton) upgradePanel.findActor("checkBoxTime")).setDisabled(false);
                ((IconButton) upgradePanel.findActor("checkBoxTroll")).setDisabled(false);
                ((IconButton) upgradePanel.findActor("checkBoxBomb")).setDisabled(false);
            }
        }
        // A new HUD replaces the previous one on every show, then is brought into view with
        // hideDown. messageBox below depends on its height.
        if (hudBar != null) hudBar.remove();
        buildHud();
        stage.addActor(hudBar);
        AppUtils.hideDown(hudBar);

        // The box sits at the left edge, a third of the stage wide and two thirds of that high,
        // placed down from the top by half its height plus the HUD height. On a 1728 by 1080 stage
        // with a 108-high HUD it is 576 by 384 at y = 1080 - 192 - 108 = 780.
        float yP = stage.getHeight() - stage.getWidth() / 3 * 2 / 3 / 2 - hudBar.getHeight();
        if (messageBox != null) messageBox.getActor().remove();
        messageBox = new MessageDialog(0, yP, stage.getWidth() / 3, stage.getWidth() / 3 * 2 / 3, messageFont);
        if (!stage.getActors().contains(messageBox.getActor(), true))
            stage.addActor(messageBox.getActor());
        // Modal but hidden until a disabled checkbox or a failed share fills it and shows it.
        messageBox.setModal(true);
        messageBox.setVisible(false);
    }



    /**
     * Adds time bonus type 2 (50) when the run checked no targets, and type 3 (100) when every
     * troll was checked: 12 trolls with 12 checked give +100.
     */
    private void applyStartBonuses() {
        if (runStats.targetsChecked==0){
            addTimeBonus(2);
        }
        if (runStats.totalTrolls-runStats.trollsChecked==0){
            addTimeBonus(3);
        }

    }

    // Shows what the reached level unlocks; only new game modes are saved as opened levels
    private void showUnlockReward(int levelUp) {

        // The optional items start hidden, and each case reveals only what it fills.
        levelUpWindow.findActor("item1").setVisible(false);
        levelUpWindow.findActor("item2").setVisible(false);
        levelUpWindow.findActor("star").setVisible(false);
        levelUpWindow.findActor("labelStarPoints").setVisible(false);

        // openedLevel holds the challenge code to save: levels 2, 4, 7,
        // 9, 11 and 13 store codes 2 to 7. Cases that unlock a saw or wall return early and store
        // the unlock through AppUtils instead.
        int openedLevel = 0;
        // A level without a case falls to default and earns 200 stars instead of an item, so
        // levels 5, 6 and 8 give stars.
        switch (levelUp) {
            case 2:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(MainGame.getInstance().getString(R.string.restful_unlocked));
                levelUpWindow.findActor("item1").setVisible(true);
                openedLevel = 2;

                break;
            case 3:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(AppUtils.getSawLabel(3).substring(0, AppUtils.getSawLabel(3).indexOf("\n")));
                levelUpWindow.findActor("item1").setVisible(true);
                // Saws and walls are stored through AppUtils and the method returns at once, so
                // they never reach saveLevelOpen.
                AppUtils.addOpenedSaw(3);

                return;
            case 4:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(MainGame.getInstance().getString(R.string.arcade_unlocked));
                levelUpWindow.findActor("item1").setVisible(true);

                openedLevel = 3;

                break;
            case 7:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(MainGame.getInstance().getString(R.string.followme_unlocked));
                levelUpWindow.findActor("item1").setVisible(true);
                // Added to the in-memory list too, so the matching challenge button answers taps
                // before levelsopen is read again on the next show.
                levelList.add(4);
                openedLevel = 4;
                break;
            case 9:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(MainGame.getInstance().getString(R.string.swinging_unlocked));
                levelUpWindow.findActor("item1").setVisible(true);
                levelList.add(5);
                openedLevel = 5;
                break;
            case 11:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(MainGame.getInstance().getString(R.string.bouncy_unlocked));
                levelUpWindow.findActor("item1").setVisible(true);
                levelList.add(6);
                openedLevel = 6;
                break;
            case 13:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(MainGame.getInstance().getString(R.string.swarm_unlocked));
                levelUpWindow.findActor("item1").setVisible(true);
                levelList.add(7);
                openedLevel = 7;
                break;
            case 12:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(AppUtils.getWallLabel(6).substring(0, AppUtils.getWallLabel(6).indexOf("\n")));
                levelUpWindow.findActor("item1").setVisible(true);
                AppUtils.addOpenedWall(6);
                return;
            case 18:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(AppUtils.getSawLabel(9).substring(0, AppUtils.getSawLabel(9).indexOf("\n")));
                levelUpWindow.findActor("item1").setVisible(true);
                AppUtils.addOpenedSaw(9);
                return;
            case 20:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(AppUtils.getWallLabel(7).substring(0, AppUtils.getWallLabel(7).indexOf("\n")));
                levelUpWindow.findActor("item1").setVisible(true);
                AppUtils.addOpenedWall(7);
                return;
            case 24:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(AppUtils.getSawLabel(13).substring(0, AppUtils.getSawLabel(13).indexOf("\n")));
                levelUpWindow.findActor("item1").setVisible(true);
                AppUtils.addOpenedSaw(13);
                return;
            case 25:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(AppUtils.getWallLabel(9).substring(0, AppUtils.getWallLabel(9).indexOf("\n")));
                levelUpWindow.findActor("item1").setVisible(true);
                AppUtils.addOpenedWall(9);
                return;

            // Level 28 unlocks two items: wall 11 in item1 and saw 14 in item2.
            case 28:

                AppUtils.addOpenedWall(11);
                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(AppUtils.getWallLabel(11).substring(0, AppUtils.getWallLabel(11).indexOf("\n")));
                levelUpWindow.findActor("item1").setVisible(true);
                AppUtils.addOpenedSaw(14);
                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item2")).setText(AppUtils.getSawLabel(14).substring(0, AppUtils.getSawLabel(14).indexOf("\n")));
                levelUpWindow.findActor("item2").setVisible(true);
                return;
            case 30:

                AppUtils.addOpenedSaw(15);
                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(AppUtils.getSawLabel(15).substring(0, AppUtils.getSawLabel(15).indexOf("\n")));
                levelUpWindow.findActor("item1").setVisible(true);

                return;
            case 36:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(AppUtils.getSawLabel(16).substring(0, AppUtils.getSawLabel(16).indexOf("\n")));
                levelUpWindow.findActor("item1").setVisible(true);
                AppUtils.addOpenedSaw(16);
                return;
            case 40:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(AppUtils.getWallLabel(13).substring(0, AppUtils.getWallLabel(13).indexOf("\n")));
                levelUpWindow.findActor("item1").setVisible(true);
                AppUtils.addOpenedWall(13);
                return;
            case 45:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(AppUtils.getWallLabel(14).substring(0, AppUtils.getWallLabel(14).indexOf("\n")));
                levelUpWindow.findActor("item1").setVisible(true);
                AppUtils.addOpenedWall(14);
                return;
            case 50:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(AppUtils.getWallLabel(15).substring(0, AppUtils.getWallLabel(15).indexOf("\n")));
                levelUpWindow.findActor("item1").setVisible(true);
                AppUtils.addOpenedWall(15);
                return;
            case 55:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText(MainGame.getInstance().getString(R.string.items_unlocked));
                ((AlignedLabel) levelUpWindow.findActor("item1")).setText(AppUtils.getWallLabel(16).substring(0, AppUtils.getWallLabel(16).indexOf("\n")));
                levelUpWindow.findActor("item1").setVisible(true);
                AppUtils.addOpenedWall(16);
                return;

            default:

                ((AlignedLabel) levelUpWindow.findActor("labelItems")).setText("Bonus");
                ((AlignedLabel) levelUpWindow.findActor("labelStarPoints")).setText("200");
                // The 200 stars go into totalStars and preferences at once; the window's close
                // button then shows the new total on the HUD.
                totalStars += 200;
                prefs.edit().putInt("starpoints", totalStars).commit();
                levelUpWindow.findActor("star").setVisible(true);
                levelUpWindow.findActor("labelItems").setVisible(true);
                levelUpWindow.findActor("labelStarPoints").setVisible(true);
                return;

        }
        // Only cases that break reach this save; cases that return skip it.
        saveLevelOpen(openedLevel);
    }


    /**
     * Maps run points to XP in three bands. Under 20 gives double (19 gives 38). From 20 to 129 a
     * factor falls from 1.8 as points grow: 20 gives 36, 50 gives 79, 100 gives 121, 129 gives
     * 129. From 130 up the result is random, from 130 to 130 + points / 4 inclusive: 200 gives 130
     * to 180. The int cast truncates, and negative points give negative XP.
     */
    private int calculateXp(int points) {

        int xptot;
        if (points >=130){
            xptot = MathUtils.random(130,130+(points/4));
        }else if (points < 20) {
            xptot = points * 2;
        }else {
            xptot = (int) ((1.8f + (16f - 0.8f*points)/110f)*points);
        }
        return xptot;
    }

    /**
     * Starts loading the next ad after one has been used. On load it replaces rewardedAd,
     * registers adListener again and enables both video buttons if the panels are built.
     */
    private void loadRewardedAd() {
        RewardedAd.load(MainGame.getInstance().activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd2) {

                        rewardedAd = rewardedAd2;
                        rewardedAd.setImmersiveMode(true);
                        rewardedAd.setFullScreenContentCallback(adListener);
                        if (unlockPanel != null) ((TouchButton) upgradePanel.getActorByName("buttonVideo")).setDisabled(false);
                    if (unlockPanel != null) ((TouchButton) resultPanel.getActorByName("buttonVideo")).setDisabled(false);
                     }
                });
    }

    /**
     * Built from MainGame.config on the first show and on every result show.
     */
    private RunStats runStats;

    /**
     * Counts from the last run, copied out of the config JSON.
     */
    private static class RunStats {

        int trollsChecked;
        int totalCombo;
        int totalTargets;
        int bonusStars;
        int bonusXp;
        int totalCritical;
        int totalTrolls;
        int targetsChecked;
        int bigTrollShots;
        int points;

        /**
         * Fields are read in order, each from its own key. getInt throws on the first missing or
         * non-numeric key; the error is logged, and that field and all later ones stay 0. A null
         * object gives all zeros.
         */
        RunStats(JSONObject obj) {

            if (obj != null) {
                try {
                    trollsChecked = obj.getInt("numTotTrollsChecked");
                    totalCombo = obj.getInt("numTotCombo");
                    totalTargets = obj.getInt("numTotTarget");
                    totalTrolls = obj.getInt("numTotTrolls");
                    targetsChecked = obj.getInt("numTotTargetChecked");
                    bigTrollShots = obj.getInt("numShootBigTrolls");
                    totalCritical = obj.getInt("numTotCritical");
                    points = obj.getInt("numPoints");
                    bonusXp = obj.getInt("numBonusXp");
                    bonusStars = obj.getInt("numBonusStar");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                trollsChecked = 0;
                totalCombo = 0;
                totalTargets = 0;
                totalTrolls = 0;
                targetsChecked = 0;
                bigTrollShots = 0;
                totalCritical = 0;
                points = 0;
                bonusXp = 0;
                bonusStars = 0;

            }
        }
    }

    private int stepIndex = 2;

    /**
     * Sets points, stars and XP on the result panel and saves the new totals. It runs on every
     * show that shows the result, each time adding this run's gains to the totals read at the
     * start of show().
     */
    private void updateResultLabels() {
        ((AlignedLabel) resultPanel.getActorByName("labelPoints")).setText(String.valueOf(runStats.points));

        // Example: 130 points with 2 bonus stars give 130 / 20 + 2 = 8 stars; 19 points with no
        // bonus give 0 and hide the star label.
        numStars = runStats.points / 20 + runStats.bonusStars;

        int gainedXp;

        if (numStars > 0) {

            ((AlignedLabel) resultPanel.getActorByName("labelStarPoints")).setText("+"+numStars);
            ((AlignedLabel) resultPanel.getActorByName("labelStarPoints")).setVisible(true);
            ((FixedImage) resultPanel.getActorByName("star")).setVisible(true);
        } else {
            ((AlignedLabel) resultPanel.getActorByName("labelStarPoints")).setVisible(false);
            ((FixedImage) resultPanel.getActorByName("star")).setVisible(false);
        }

        // XP is calculateXp plus bonus XP; a sum of 0 or less hides the label and stores 0, so the
        // HUD star will not spin.
        gainedXp = calculateXp(runStats.points) + runStats.bonusXp;
        if (gainedXp>0) {
            xpPoint = gainedXp;

            ((AlignedLabel) resultPanel.getActorByName("labelXpPoint")).setText("+" + xpPoint + " XP");
            ((AlignedLabel) resultPanel.getActorByName("labelXpPoint")).setVisible(true);
        } else {
            ((AlignedLabel) resultPanel.getActorByName("labelXpPoint")).setVisible(false);
            xpPoint=0;
        }
// The saved totals add this run's gains to the values read at show start. totalXp and totalStars
// in memory keep the earlier values until the next show reads them back.
prefs.edit().putInt("xppoints", xpPoint+totalXp).commit();
        prefs.edit().putInt("starpoints", numStars+totalStars).commit();


    }

    /**
     * Appends an object with a level key holding the code to the levelsopen array in preferences.
     * Repeated codes are appended again, and a JSON error is logged with nothing saved.
     */
    private void saveLevelOpen(int level) {
        //Update su JSON con i livelli aperti

        try {
            JSONArray arr = new JSONArray(prefs.getString("levelsopen", "[]"));
            JSONObject object = new JSONObject();
            object.put("level", level);
            arr.put(arr.length(), object);
            prefs.edit().putString("levelsopen", arr.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 sets the bonus to 200 outright, dropping earlier additions; 2 adds 50 and 3 adds 100,
     * both marking bonusGiven; other types do nothing. Example: types 2 then 3 from 0 give 150,
     * and a level-up's type 1 then makes it 200.
     */
    private void addTimeBonus(int timeBonusType) {
        switch (timeBonusType) {
            case 1:

                timeBonus = 200;
                break;
            case  2:

                timeBonus += 50;
                bonusGiven = true;
                break;
            case 3:

                timeBonus += 100;
                bonusGiven = true;
                break;

            default: break;
        }

    }



    /**
     * Builds the challenge panel: four rotating challenge buttons, each under a lock icon, and a
     * CHALLENGE title. Children are laid out around the group origin, from -width/2 to width/2.
     */
    private void buildUnlockPanel() {
        float width = stage.getWidth() * 0.8f;
        float height = stage.getHeight() * 0.7f;

        // Buttons are a quarter of the panel high: 189 on a 1080-high stage, in a 1382.4 by 756
        // panel.
        float buttonHeight = height * 0.25f;
        unlockPanel = new SizedWidgetGroup(-width, stage.getHeight() / 2, width, height);
        unlockPanel.addBackground(atlas.findRegion("panelhorizontal"));

        final IconButton buttonFollowMe = new IconButton(atlas.findRegion("sawFollowMe"), atlas.findRegion("buttonHomepressed")
                , 0, 0, buttonHeight, buttonHeight);
        // Left button sits a third of the width left of centre and the right one mirrors it; the
        // other two are centred, one above and one below the middle.
        buttonFollowMe.setPosition(-width / 3 - buttonHeight / 2, -buttonFollowMe.getHeight() / 2);
        buttonFollowMe.setName("buttonFollowMe");
        unlockPanel.addActor(buttonFollowMe);
        buttonFollowMe.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // A locked challenge ignores the tap but still consumes it. An open one saves
                // typerun 12, slides the panel out, marks a challenge as picked and lifts the HUD
                // by 1.5 times its height. It then returns to the hub with skipResult set, so the
                // next show brings in the power-up panel.
                if (levelList.contains(4)) {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                    prefs.edit().putInt("typerun", 12).commit();
                    AppUtils.slideLeftToX(unlockPanel, -width);
                    // This move of one panel width is added alongside the AppUtils slide.
                    unlockPanel.addAction(Actions.moveBy(-unlockPanel.getWidth() * 1, 0, 0.5f, Interpolation.swingOut));
                    panelOpened = true;

                    hudBar.addAction(Actions.sequence(Actions.moveBy(0, hudBar.getHeight() * 1.5f, 0.5f, Interpolation.swingOut),
                            Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            MainGame.getInstance().skipResult = true;
                            MainGame.getInstance().showHub();


                        }
                    })));


                }
                return true;
            }
        });
        ResizableImage lock4 = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("lock"));
        // The lock is half a button high and 0.85 of that wide, centred on its button: 80.3 by
        // 94.5 for a 189-high button.
        lock4.setSize(buttonHeight / 2 * .85f, buttonHeight / 2);
        lock4.setPosition(buttonFollowMe.getX() + buttonFollowMe.getWidth() / 2 - lock4.getWidth() / 2,
                buttonFollowMe.getY() + buttonFollowMe.getHeight() / 2 - buttonHeight / 2 / 2);
        lock4.setName("lock4");
        unlockPanel.addActor(lock4);

        final IconButton buttonSawSwinging = new IconButton(atlas.findRegion("sawSwinging"), atlas.findRegion("buttonHomepressed")
                , 0, 0, buttonHeight, buttonHeight);
        buttonSawSwinging.setPosition(width / 3 - buttonHeight / 2, -buttonSawSwinging.getHeight() / 2);
        buttonSawSwinging.setName("buttonSwinging");
        unlockPanel.addActor(buttonSawSwinging);
        buttonSawSwinging.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Same steps as Follow Me, for code 5 and typerun 13.
                if (levelList.contains(5)) {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                    prefs.edit().putInt("typerun", 13).commit();
                    AppUtils.slideLeftToX(unlockPanel, -width);
                    unlockPanel.addAction(Actions.moveBy(-unlockPanel.getWidth() * 1, 0, 0.5f, Interpolation.swingOut));
                    panelOpened = true;


                    hudBar.addAction(Actions.sequence(Actions.moveBy(0, hudBar.getHeight() * 1.5f, 0.5f, Interpolation.swingOut),
                            Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            MainGame.getInstance().skipResult = true;
                            MainGame.getInstance().showHub();


                        }
                    })));


                }
                return true;
            }
        });
        ResizableImage lock5 = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("lock"));
        lock5.setSize(buttonHeight / 2 * .85f, buttonHeight / 2);
        lock5.setPosition(buttonSawSwinging.getX() + buttonSawSwinging.getWidth() / 2 - lock5.getWidth() / 2,
                buttonSawSwinging.getY() + buttonSawSwinging.getHeight() / 2 - buttonHeight / 2 / 2);
        lock5.setName("lock5");
        unlockPanel.addActor(lock5);

        final IconButton buttonSawBouncy = new IconButton(atlas.findRegion("sawBouncy"), atlas.findRegion("buttonHomepressed")
                , 0, 0, buttonHeight, buttonHeight);
        buttonSawBouncy.setPosition(-buttonSawBouncy.getWidth() / 2, -buttonSawBouncy.getHeight() - buttonSawBouncy.getHeight()/4);
        buttonSawBouncy.setName("buttonBounce");
        unlockPanel.addActor(buttonSawBouncy);
        buttonSawBouncy.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Same steps as Follow Me, for code 6 and typerun 11.
                if (levelList.contains(6)) {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                    prefs.edit().putInt("typerun", 11).commit();
                    AppUtils.slideLeftToX(unlockPanel, -width);
                    unlockPanel.addAction(Actions.moveBy(-unlockPanel.getWidth() * 1, 0, 0.5f, Interpolation.swingOut));
                    panelOpened = true;


                    hudBar.addAction(Actions.sequence(Actions.moveBy(0, hudBar.getHeight() * 1.5f, 0.5f, Interpolation.swingOut),
                            Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            MainGame.getInstance().skipResult = true;
                            MainGame.getInstance().showHub();


                        }
                    })));


                }
                return true;
            }
        });

        ResizableImage lock6 = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("lock"));
        lock6.setSize(buttonHeight / 2 * .85f, buttonHeight / 2);
        lock6.setPosition(buttonSawBouncy.getX() + buttonSawBouncy.getWidth() / 2 - lock6.getWidth() / 2,
                buttonSawBouncy.getY() + buttonSawBouncy.getHeight() / 2 - buttonHeight / 2 / 2);
        lock6.setName("lock6");
        unlockPanel.addActor(lock6);

        final IconButton buttonSawSwarm = new IconButton(atlas.findRegion("sawSwarm"), atlas.findRegion("buttonHomepressed")
                , 0, 0, buttonHeight, buttonHeight);
        buttonSawSwarm.setPosition(-buttonSawSwarm.getWidth() / 2, buttonSawSwarm.getHeight() / 4);
        buttonSawSwarm.setName("buttonSwarm");
        unlockPanel.addActor(buttonSawSwarm);
        buttonSawSwarm.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Same steps as Follow Me, for code 7 and typerun 14.
                if (levelList.contains(7)) {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                    prefs.edit().putInt("typerun", 14).commit();
                    AppUtils.slideLeftToX(unlockPanel, -width);
                    unlockPanel.addAction(Actions.moveBy(-unlockPanel.getWidth() * 1, 0, 0.5f, Interpolation.swingOut));
                    panelOpened = true;


                    hudBar.addAction(Actions.sequence(Actions.moveBy(0, hudBar.getHeight() * 1.5f, 0.5f, Interpolation.swingOut),
                            Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            MainGame.getInstance().skipResult = true;
                            MainGame.getInstance().showHub();


                        }
                    })));


                }
                return true;
            }
        });

        ResizableImage lock7 = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("lock"));
        lock7.setSize(buttonHeight / 2 * .85f, buttonHeight / 2);
        lock7.setPosition(buttonSawSwarm.getX() + buttonSawSwarm.getWidth() / 2 - lock7.getWidth() / 2,
                buttonSawSwarm.getY() + buttonSawSwarm.getHeight() / 2 - buttonHeight / 2 / 2);
        lock7.setName("lock7");
        unlockPanel.addActor(lock7);


        // Transform is enabled so the rotation is drawn; each button turns 90 degrees every 3 s
        // forever, one full turn per 12 s, and Swinging turns the opposite way from the other
        // three.
        buttonFollowMe.setTransform(true);
        buttonFollowMe.setOrigin(Align.center);
        buttonFollowMe.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-90, 3)));
        buttonSawSwinging.setTransform(true);
        buttonSawSwinging.setOrigin(Align.center);
        buttonSawSwinging.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(90, 3)));
        buttonSawBouncy.setTransform(true);
        buttonSawBouncy.setOrigin(Align.center);
        buttonSawBouncy.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-90, 3)));
        buttonSawSwarm.setTransform(true);
        buttonSawSwarm.setOrigin(Align.center);
        buttonSawSwarm.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-90, 3)));

        // Title bar half the panel wide and centred, its top 0.05 of the height above the panel's
        // top edge.
        ResizableImage titleBar = new ResizableImage(atlas.findRegion("labeltitle"), -(width / 4f),
                height / 2 - (height * 0.15f), (width / 2), (height * 0.2f));

        AlignedLabel lt = new AlignedLabel("CHALLENGE", MainGame.getInstance().ivoryFont.createLabelStyle(), 0, 0, Align.center);
        lt.setPosition(-lt.getWidth() / 2, height / 2 - lt.getHeight() / 2);



        unlockPanel.addActor(titleBar);
        unlockPanel.addActor(lt);
    }

    /**
     * Builds the power-up panel: wall and saw columns with shop buttons, a middle column of three
     * priced power-up checkboxes, a running total, a free-power-ups video button and Play. Actors
     * are found later by name, so the names set here must stay as they are.
     */
    private void buildUpgradePanel() {
        float width = stage.getWidth() * 0.8f;
        float height = stage.getHeight() * 0.7f;

        // Buttons are 0.15 of the panel height and 2.5 times that wide: 113.4 by 283.5 on a
        // 1080-high stage.
        float buttonHeight = height * 0.15f;
        float buttonwidth = buttonHeight * 2.5f;


        AlignedLabel labelWall;
        AlignedLabel labelSaw;

        // costPow is created first so the checkbox listeners can rewrite it as they toggle.
        AlignedLabel costPow = new AlignedLabel(String.valueOf(totalCost), costFont.createLabelStyle(), 0, 0, Align.center);

        TextureAtlas textureAtlas = Assets.getInstance().getPanelAtlas();
        TextureRegion textureRegion = textureAtlas.findRegion("panelvertical");

        Image pLeft = new Image(textureRegion);
        pLeft.setSize(width / 3, height);
        pLeft.setPosition(-width / 2, -height / 2);
        pLeft.setName("panelLeft");
        Image pRight = new Image(textureRegion);
        pRight.setSize(width / 3, height);
        pRight.setPosition(width / 2 - width / 3, -height / 2);
        pRight.setName("panelRight");

        Image panelPowerUp = new Image(Assets.getInstance().getSkin().getAtlas().findRegion("window"));
        panelPowerUp.setSize(width / 3, (height * 0.8f));
        panelPowerUp.setPosition(-width / 3 / 2, height / 2 - (height * 0.8f));
        panelPowerUp.setName("panelPawerUp");

        // The three power-up rows stack downward from the top of the middle window, each 0.75
        // button heights below the last.
        ResizableImage plusTime = new ResizableImage(atlas.findRegion("hourglassplus"), panelPowerUp.getX() + (buttonHeight) * 0.5f, panelPowerUp.getY() + panelPowerUp.getHeight() - buttonHeight * 1.5f,
                buttonHeight * 0.75f, buttonHeight * 0.75f);
        plusTime.setName("plusTime");
        final IconButton checkTime = new IconButton(Assets.getInstance().getSkin(), "checkBox", panelPowerUp.getX() + panelPowerUp.getWidth() / 2, plusTime.getY() + buttonHeight * 0.3f, buttonwidth * 0.4f, buttonHeight * 0.6f);

        checkTime.setName("checkBoxTime");
        checkTime.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Each tap toggles the time power-up: checking adds 100 to the cost and takes 100
                // from totalStars, and unchecking reverses both. A disabled box shows the level-up
                // message instead.
                if (!checkTime.isDisabled()) {

                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);

                    if (costTimeOn) {
                        costTimeOn = false;
                        totalCost = totalCost - 100;
                        totalStars = totalStars + 100;
                        costPow.setText(" " + totalCost);
                    } else {
                        costTimeOn = true;
                        totalCost = totalCost + 100;
                        totalStars = totalStars - 100;
                        costPow.setText(" " + totalCost);
                    }


                } else {
                    messageBox.setLabelText(MainGame.getInstance().getString(R.string.unlock_levelUp));
                    messageBox.setVisible(true);
                }
                return true;
            }
        });
        AlignedLabel labelCostTime = new AlignedLabel("100", costFont.createLabelStyle(), 0, 0, Align.center);

        labelCostTime.setPosition(checkTime.getX() + checkTime.getWidth() * 1.1f, checkTime.getY());
        labelCostTime.setName("labelCostTime");

        Image starTime = new FixedImage(Assets.getInstance().getPanelAtlas().findRegion("star"), labelCostTime.getX() + labelCostTime.getWidth(),
                checkTime.getY() + checkTime.getHeight() * 0.8f, checkTime.getHeight() * 0.5f, checkTime.getHeight() * 0.5f);
        starTime.setName("starTime");

        ResizableImage plusTroll = new ResizableImage(atlas.findRegion("orcsplus"), panelPowerUp.getX() + (buttonHeight) * 0.5f, panelPowerUp.getY() + panelPowerUp.getHeight() - buttonHeight * 1.5f - buttonHeight * 0.75f,
                buttonHeight * 0.75f, buttonHeight * 0.75f);
        plusTime.setName("plusTrool");
        final IconButton checkTroll = new IconButton(Assets.getInstance().getSkin(), "checkBox", panelPowerUp.getX() + panelPowerUp.getWidth() / 2, plusTroll.getY() + buttonHeight * 0.3f, buttonwidth * 0.4f, buttonHeight * 0.6f);
        checkTroll.setName("checkBoxTroll");
        checkTroll.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Same toggle for the troll power-up, at 80 stars.
                if (!checkTroll.isDisabled()) {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);

                    if (costTrollOn) {
                        costTrollOn = false;
                        totalCost = totalCost - 80;
                        totalStars = totalStars + 80;
                        costPow.setText(" " + totalCost);
                    } else {
                        costTrollOn = true;
                        totalCost = totalCost + 80;
                        totalStars = totalStars - 80;
                        costPow.setText(" " + totalCost);
                    }


                } else {
                    messageBox.setLabelText(MainGame.getInstance().getString(R.string.unlock_levelUp));
                    messageBox.setVisible(true);
                }
                return true;
            }
        });
        AlignedLabel labelCostTroll = new AlignedLabel("80", costFont.createLabelStyle(), 0, 0, Align.center);

        labelCostTroll.setPosition(checkTime.getX() + checkTroll.getWidth() * 1.1f, checkTroll.getY());
        labelCostTroll.setName("labelCostTroll");

        Image imgTroll = new FixedImage(Assets.getInstance().getPanelAtlas().findRegion("star"), labelCostTroll.getX() + labelCostTime.getWidth(),
                checkTroll.getY() + checkTroll.getHeight() * 0.8f, checkTroll.getHeight() * 0.5f, checkTroll.getHeight() * 0.5f);
        imgTroll.setName("starTroll");

        ResizableImage plusBomb = new ResizableImage(atlas.findRegion("bombarrow"), panelPowerUp.getX() + (buttonHeight) * 0.5f, panelPowerUp.getY() + panelPowerUp.getHeight() - buttonHeight * 1.5f - buttonHeight * 0.75f*2,
                buttonHeight * 0.75f, buttonHeight * 0.75f);
        plusBomb.setName("plusBomb");
        final IconButton checkBomb = new IconButton(Assets.getInstance().getSkin(), "checkBox", panelPowerUp.getX() + panelPowerUp.getWidth() / 2, plusBomb.getY() + buttonHeight * 0.3f, buttonwidth * 0.4f, buttonHeight * 0.6f);
        checkBomb.setName("checkBoxBomb");
        checkBomb.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {


                // Same toggle for the bomb power-up, at 120 stars.
                if (!checkBomb.isDisabled()) {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);

                    if (costBombOn) {
                        costBombOn = false;
                        totalCost = totalCost - 120;
                        totalStars = totalStars + 120;
                        costPow.setText(" " + totalCost);
                    } else {
                        costBombOn = true;
                        totalCost = totalCost + 120;
                        totalStars = totalStars - 120;
                        costPow.setText(" " + totalCost);
                    }


                } else {
                    messageBox.setLabelText(MainGame.getInstance().getString(R.string.unlock_levelUp));
                    messageBox.setVisible(true);
                }
                return true;
            }
        });
        AlignedLabel labelCostBomb = new AlignedLabel("120", costFont.createLabelStyle(), 0, 0, Align.center);

        labelCostBomb.setPosition(checkBomb.getX() + checkBomb.getWidth() * 1.1f, checkBomb.getY());
        labelCostBomb.setName("labelCostBomb");

        Image imgBomb = new FixedImage(Assets.getInstance().getPanelAtlas().findRegion("star"), labelCostBomb.getX() + labelCostBomb.getWidth(),
                checkBomb.getY() + checkBomb.getHeight() * 0.8f, checkBomb.getHeight() * 0.5f, checkBomb.getHeight() * 0.5f);
        imgBomb.setName("starBomb");

        AlignedLabel labelCostTot = new AlignedLabel("Total cost", MainGame.getInstance().creamFont.createLabelStyle(), 0, 0, Align.center);
        labelCostTot.setPosition(panelPowerUp.getX() + buttonHeight, plusBomb.getY() - labelCostTot.getHeight() * 1.2f);
        labelCostTot.setName("labelCostTot");
        costPow.setPosition(labelCostTot.getX() + labelCostTot.getWidth() * 1.2f, labelCostTot.getY());
        costPow.setName("labelCostPowUp");

        Image imgTot = new FixedImage(Assets.getInstance().getPanelAtlas().findRegion("star"), imgTroll.getX(),
                costPow.getY()+costPow.getHeight()*0.8f, costPow.getHeight()*0.5f, costPow.getHeight()*0.5f);
        imgTot.setName("starCost");

        // Video button three quarters across the middle window, near its bottom; it starts enabled
        // only if an ad had loaded before the panel was built, otherwise the load callback enables
        // it.
        TouchButton buttonVideo = new TouchButton(Assets.getInstance().getSkin(),"buttonVideo",0,0,buttonHeight * 0.75f,buttonHeight * 0.75f);
        buttonVideo.setPosition(panelPowerUp.getX()+panelPowerUp.getWidth()*0.75f-buttonVideo.getWidth()/2, panelPowerUp.getY()+buttonVideo.getHeight()*1.1f);
        buttonVideo.setName("buttonVideo");
        buttonVideo.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    MainGame.getInstance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // With no ad loaded the tap only logs, and adAction is still set
                            // below.
                            if (rewardedAd != null) {
                                rewardedAd.show(MainGame.getInstance().activity, new OnUserEarnedRewardListener() {
                                    @Override
                                    public void onUserEarnedReward(RewardItem rewardItem) {

                                        switch (adAction) {
                                            case 1:

                                                AlignedLabel labelXVideo = (AlignedLabel)resultPanel.getActorByName("labelXVideo");
                                                // Same star reward as the result panel's button,
                                                // reached when the last tapped video button was that
                                                // one.
                                                int amount = Integer.parseInt(labelXVideo.getText().toString());

                                                prefs.edit().putInt("starpoints",numStars+totalStars+amount).commit();
                                                break;
                                            case 2:

                                                // Turns on all three power-ups without touching
                                                // totalCost or totalStars, so the checkboxes stop
                                                // taking taps: none may refund a price never paid.
                                                // The flags reach the run only through the powerups
                                                // JSON written when Play is tapped.
                                                costTimeOn = true;
                                                costTrollOn = true;
                                                costBombOn = true;
                                                checkTime.setTouchable(Touchable.disabled);
                                                checkTroll.setTouchable(Touchable.disabled);
                                                checkBomb.setTouchable(Touchable.disabled);
                                                break;
                                        }
                                    }
                                });
                            } else {
                                Log.d("TAG", "The rewarded ad wasn't ready yet.");
                            }
                        }
                    });
                } catch (Exception e) {

                }

                // The reward callback reads adAction when it fires, not when it is created, so
                // this value picks case 2 for a reward earned after this tap.
                adAction = 2;
            }
        });
        buttonVideo.setDisabled(rewardedAd == null);
        AlignedLabel labelFree = new AlignedLabel("Free", MainGame.getInstance().creamFont.createLabelStyle(),0,0,Align.center);
        labelFree.setPosition(panelPowerUp.getX()+buttonHeight,panelPowerUp.getY()+buttonVideo.getHeight()*1.1f);
        labelFree.setName("labelFree");

        // Wall name and picture go in the left column; show() refreshes both each time the panel
        // slides in.
        String name = AppUtils.getWallLabel(prefs.getInt("wallselected", 1)).substring(0, AppUtils.getWallLabel(prefs.getInt("wallselected", 1)).indexOf("\n"));
        labelWall = new AlignedLabel(name, MainGame.getInstance().creamFont.createLabelStyle(), 0, 0, Align.center);
        labelWall.setPosition(-width / 3 - labelWall.getWidth() / 2, height / 4f);
        labelWall.setName("wallName");
        // Here the 64-pixel cell is scaled by MainGame.scaleX and scaleY: with a scale of 1, wall
        // 2 starts at x = 64.
        TextureRegion region = new TextureRegion(atlas.findRegion("walls"), (int)(64*MainGame.scaleX) * (prefs.getInt("wallselected", 1) - 1), 0, (int)(64*MainGame.scaleX),(int)(64*MainGame.scaleY));
        ResizableImage imageSel = new ResizableImage(region, -width / 3 - pLeft.getHeight() * 0.3f / 2,
                height / 2 - pLeft.getHeight() * 0.3f * 2, pLeft.getHeight() * 0.3f, pLeft.getHeight() * 0.3f);
        imageSel.setName("wallSel");
        // Opens the wall shop; when this screen is shown again, the slide-in step refreshes the
        // wall shown.
        SizedTextButton buttonWall = new SizedTextButton("BATTLEFIELD", Assets.getInstance().getSkin(), "default",0,0, buttonwidth, buttonHeight);

        buttonWall.setPosition(-width / 3 - buttonwidth/2, -height / 2 + buttonWall.getHeight()/2);

        buttonWall.setName("buttonWall");
        buttonWall.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                MainGame.getInstance().showWallShop();
                selectionChanged = true;
                return true;

            }
        });

        String txt = AppUtils.getSawLabel(prefs.getInt("sawselected", 1)).substring(0, AppUtils.getSawLabel(prefs.getInt("sawselected", 1)).indexOf("\n"));
        labelSaw = new AlignedLabel(txt, MainGame.getInstance().creamFont.createLabelStyle(), 0, 0, Align.center);

        labelSaw.setPosition(width / 3 - labelSaw.getWidth() / 2, height / 4f);

        labelSaw.setName("sawName");
        ResizableImage imageSaw = new ResizableImage(Assets.getInstance().getPackAtlas().findRegion("saw" + prefs.getInt("sawselected", 1)),
                width / 3 - pLeft.getHeight() * 0.3f / 2,
                height / 2 - pLeft.getHeight() * 0.3f * 2, pLeft.getHeight() * 0.3f, pLeft.getHeight() * 0.3f);
        imageSaw.setName("sawSel");
        SizedTextButton buttonSaw = new SizedTextButton("BLADES", Assets.getInstance().getSkin(), "default",0,0, buttonwidth, buttonHeight);
        buttonSaw.setPosition(width / 3 - buttonwidth/2, -height / 2 + buttonSaw.getHeight()/2);

        buttonSaw.setName("buttonSaw");
        buttonSaw.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                MainGame.getInstance().showSawShop();
                selectionChanged = true;
                return true;

            }
        });


        TouchButton buttonPlay = new TouchButton(Assets.getInstance().getSkin(),"buttonPlay",0,0,buttonwidth,buttonHeight);
        // Play sits centred along the bottom, between the wall and saw buttons.
        buttonPlay.setPosition(-buttonPlay.getWidth()/2,-height/2+buttonPlay.getHeight()/2);
        buttonPlay.setName("buttonPlay");
        buttonPlay.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){

                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);

                // Writes the three flags as isCostTime, isCostTroll and isCostBomb into the
                // powerups preference, then saves totalStars, already lowered by the checked
                // prices: 450 stars with time and bomb checked saves 230.
                JSONObject obj = new JSONObject();
                // xpPoint is cleared so no XP spin is pending when this screen returns.
                xpPoint=0;
                try{
                    if (costTimeOn){
                        obj.put("isCostTime",true);
                    }else {
                        obj.put("isCostTime",false);
                    }
                    if (costTrollOn){
                        obj.put("isCostTroll",true);
                    }else {
                        obj.put("isCostTroll",false);
                    }
                    if (costBombOn){
                        obj.put("isCostBomb",true);
                    }else {
                        obj.put("isCostBomb",false);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

                prefs.edit().putString("powerups", obj.toString()).commit();
                prefs.edit().putInt("starpoints",totalStars).commit();
                SoundManager.getInstance().pauseMenuMusic();

                AppUtils.slideLeftToX(upgradePanel, -width);
                upgradePanel.addAction(Actions.moveBy(-upgradePanel.getWidth() * 1, 0, 0.5f, Interpolation.swingOut));

                // The HUD moves up by 1.5 times its height in 0.5 s before showRun runs.
                hudBar.addAction(Actions.sequence(Actions.moveBy(0, hudBar.getHeight() * 1.5f, 0.5f, Interpolation.swingOut),
                        Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        MainGame.getInstance().showRun();


                    }
                })));



                return true;
            }
        });

        // Wall and saw icons sit at the tops of the left and right columns.
        Image ico1 = new ResizableImage(atlas.findRegion("ico1"), -width / 3 - pRight.getWidth() * 0.3f / 2, height / 2 - pRight.getWidth() * 0.2f, pRight.getWidth() * 0.3f, pRight.getWidth() * 0.3f);
        Image ico2 = new ResizableImage(atlas.findRegion("ico2"), width / 3 - pRight.getWidth() * 0.3f / 2, height / 2 - pRight.getWidth() * 0.2f, pRight.getWidth() * 0.3f, pRight.getWidth() * 0.3f);


        AlignedLabel power = new AlignedLabel("power-up", MainGame.getInstance().greenFont.createLabelStyle(), 0, 0, Align.center);

        power.setPosition(-power.getWidth() / 2, height / 2 - power.getHeight());


        ResizableImage titleBar = new ResizableImage(atlas.findRegion("labeltitle"), 0, 0,
                buttonwidth * 2, buttonHeight);
        titleBar.setPosition(-titleBar.getWidth() / 2, height / 2 - titleBar.getHeight() / 2);

        AlignedLabel lt = new AlignedLabel(" ", MainGame.getInstance().ivoryFont.createLabelStyle(), 0, 0, Align.center);
        lt.setPosition(-lt.getWidth() / 2, height / 2 * .98f);
        lt.setName("labelTitle");


        // The group is made last and every part is added in order; later actors draw over earlier
        // ones, so the title bar and its label come last.
        upgradePanel = new SizedWidgetGroup(-width, stage.getHeight() / 2, width, height);
        upgradePanel.addBackground(new TextureRegion(Assets.getInstance().getSkin().getRegion("panelT")));
        upgradePanel.addActor(pLeft);
        upgradePanel.addActor(pRight);
        upgradePanel.addActor(ico1);
        upgradePanel.addActor(ico2);
        upgradePanel.addActor(imageSaw);
        upgradePanel.addActor(labelSaw);
        upgradePanel.addActor(imageSel);
        upgradePanel.addActor(labelWall);
        upgradePanel.addActor(panelPowerUp);
        upgradePanel.addActor(buttonVideo);
        upgradePanel.addActor(labelFree);
        upgradePanel.addActor(checkTime);
        upgradePanel.addActor(plusTime);
        upgradePanel.addActor(labelCostTime);
        upgradePanel.addActor(starTime);
        upgradePanel.addActor(checkTroll);
        upgradePanel.addActor(plusTroll);
        upgradePanel.addActor(labelCostTroll);
        upgradePanel.addActor(imgTroll);
        upgradePanel.addActor(checkBomb);
        upgradePanel.addActor(plusBomb);
        upgradePanel.addActor(labelCostBomb);
        upgradePanel.addActor(imgBomb);
        upgradePanel.addActor(costPow);
        upgradePanel.addActor(labelCostTot);
        upgradePanel.addActor(imgTot);
        upgradePanel.addActor(power);
        upgradePanel.addActor(buttonWall);
        upgradePanel.addActor(buttonSaw);
        upgradePanel.addActor(buttonPlay);
        upgradePanel.addActor(titleBar);
        upgradePanel.addActor(lt);

    }

    /**
     * Creates a new HUD above the stage's top edge, showing the saved level and stars; show() then
     * brings it down. Its exit button leads to the home screen.
     */
    private void buildHud() {
        hudBar = new TopBar(stage, stage.getWidth() / 2, stage.getHeight() + stage.getHeight() * 0.1f, stage.getWidth(), stage.getHeight() * 0.1f, MainGame.getInstance().levelLength, true);
        hudBar.levelLabel.setText(prefs.getInt("openlevel", 1));
        // show() builds the HUD after updateResultLabels has saved, so after a run this total
        // already includes the run's stars.
        hudBar.starsLabel.setText(prefs.getInt("starpoints", 0));

        hudBar.exitButton.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                SoundManager.getInstance().pauseMenuMusic();

                // Slides out whichever panel is on screen: the result panel when it was shown, the
                // challenge panel in mode 4 before a pick, otherwise the power-up panel.
                if (!skipResult) {
                    AppUtils.slideLeftToX(resultPanel, -resultPanel.getWidth());
                } else if ((gameMode == 4) & (panelOpened==false)) {
                    AppUtils.slideLeftToX(unlockPanel, -unlockPanel.getWidth());
                }else {
                        AppUtils.slideLeftToX(upgradePanel, -upgradePanel.getWidth());
                }
                // Clearing panelOpened makes the next mode-4 show start from the challenge panel
                // again.
                panelOpened = false;
                AppUtils.hideUp(hudBar);
                startButton.setVisible(false);
                shareButton.setVisible(false);
                // Zeroing xpPoint stops a pending delayed check from spinning the XP star.
                xpPoint = 0;


                // Home is shown after the HUD has moved up by 0.15 of the stage height over 0.5 s.
                hudBar.addAction(Actions.sequence(Actions.moveBy(0, stage.getHeight() * 0.1f * 1.5f, 0.5f, Interpolation.swingOut),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {

                                MainGame.getInstance().showHome();


                            }
                        })));

                return true;
            }
        });
    }

    /**
     * Builds the result panel, half the stage wide, with the title, points, a random head picture,
     * XP and star gains and the star video offer. show() refreshes the numbers through
     * updateResultLabels on each result.
     */
    private void buildResultPanel() {
        float width = stage.getWidth() * 0.5f;
        float height = stage.getHeight() * 0.7f;
        float buttonHeight = height * 0.15f;
        AlignedLabel labelTitle = new AlignedLabel(" ", MainGame.getInstance().ivoryFont.createLabelStyle(), 0, 0, Align.center);
        labelTitle.setPosition(-labelTitle.getWidth() / 2, height / 2 - labelTitle.getHeight());
        labelTitle.setName("labelTitle");

        TouchButton buttonVideo = new TouchButton(Assets.getInstance().getSkin(),"buttonVideo",0,0,buttonHeight,buttonHeight);
        // Video button just right of centre near the bottom; the offer label and its star sit to
        // its left.
        buttonVideo.setPosition(0, -height/2 + buttonVideo.getHeight()*1.1f);
        buttonVideo.setName("buttonVideo");
        buttonVideo.setDisabled(rewardedAd == null);
        // The tap posts the ad show and then sets adAction to 1, so a reward earned after this tap
        // adds the offered stars.
        buttonVideo.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    MainGame.getInstance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (rewardedAd != null) {
                                rewardedAd.show(MainGame.getInstance().activity, new OnUserEarnedRewardListener() {
                                    @Override
                                    public void onUserEarnedReward(RewardItem rewardItem) {
                                        switch (adAction) {
                                            case 1:

                                                // Parses the offer back from the label, so +1800
                                                // gives 1800, and saves the run's stars, the earlier
                                                // total and the reward: 6 + 500 + 1800 = 2306.
                                                // totalStars in memory is not raised.
                                                AlignedLabel labelXVideo = (AlignedLabel)resultPanel.getActorByName("labelXVideo");
                                                int amount = Integer.parseInt(labelXVideo.getText().toString());

                                                prefs.edit().putInt("starpoints",numStars+totalStars+amount).commit();
                                                break;
                                            case 2:

                                                costTimeOn = true;
                                                costTrollOn = true;
                                                costBombOn = true;
                                                break;
                                        }
                                    }
                                });
                            } else {
                                Log.d("TAG", "The rewarded ad wasn't ready yet.");
                            }
                        }
                    });
                } catch (Exception e) {

                }
             /*Star Points*/
                adAction = 1;
            }
        });

        // rewardX is drawn here once at build time; shows of the result draw it again and rewrite
        // the label.
        rewardX = VIDEO_STAR_REWARDS[MathUtils.random(0, 3)];
        AlignedLabel labelVideo = new AlignedLabel("+" + rewardX, MainGame.getInstance().greenFont.createLabelStyle(), 0, 0, Align.center);

        labelVideo.setPosition(-labelVideo.getWidth() - labelVideo.getHeight()*0.4f, buttonVideo.getY());
        labelVideo.setName("labelXVideo");

        Image starVideo = new FixedImage(Assets.getInstance().getPanelAtlas().findRegion("star"), labelVideo.getX() + labelVideo.getWidth(),
                labelVideo.getY() + labelVideo.getHeight() * 0.8f, labelVideo.getHeight() * 0.4f, labelVideo.getHeight() * 0.4f);
        starVideo.setName("starVideo");


        resultPanel = new SizedWidgetGroup(-width, stage.getHeight() / 2, width, height);
        resultPanel.addBackground(new TextureRegion(Assets.getInstance().getSkin().getRegion("window")));


        AlignedLabel labelPoints = new AlignedLabel(String.valueOf(runStats.points), labelFont.createLabelStyle(), 0, 0, Align.center);
        // Points under 99 start at the centre; larger values start an eighth of the width left of
        // it, leaving room for more digits.
        labelPoints.setPosition(runStats.points < 99 ? 0 : -width / 8, -labelPoints.getHeight() * 0.1f);
        labelPoints.setName("labelPoints");


        // Random head picture from head4 to head11 inclusive, picked only when the panel is built.
        Image imgTroll = new Image(Assets.getInstance().getPackAtlas().findRegion("head"+MathUtils.random(4,11)));
        float trollDim = 0.3f*height;
        imgTroll.setSize(trollDim, trollDim);
        imgTroll.setPosition(-width/2+buttonHeight, height*0.05f);
        imgTroll.setName("troll");

        // These are initial values; updateResultLabels recomputes both on every show of the result.
        xpPoint = calculateXp(runStats.points)+runStats.bonusXp;
        AlignedLabel labelXpPoint = new AlignedLabel("+" + xpPoint + " XP", xpFont.createLabelStyle(), 0, 0, Align.center);
        labelXpPoint.setPosition(-width / 3, -labelXpPoint.getHeight());
        labelXpPoint.setVisible(false);
        labelXpPoint.setName("labelXpPoint");

        numStars = runStats.points / 20 + runStats.bonusStars;
        AlignedLabel labelStarPoints = new AlignedLabel("+" + numStars, costFont.createLabelStyle(), 0, 0, Align.center);
        labelStarPoints.setPosition(width / 6, -labelStarPoints.getHeight());
        labelStarPoints.setVisible(false);
        labelStarPoints.setName("labelStarPoints");
        Image img = new FixedImage(Assets.getInstance().getPanelAtlas().findRegion("star"), labelStarPoints.getX() + labelStarPoints.getWidth(),
                labelStarPoints.getY() + labelStarPoints.getHeight() * 0.8f, labelStarPoints.getHeight() * 0.4f, labelStarPoints.getHeight() * 0.4f);

        img.setName("star");
        img.setVisible(false);

        resultPanel.addActor(labelTitle);
        resultPanel.addActor(buttonVideo);
        resultPanel.addActor(labelVideo);
        resultPanel.addActor(starVideo);
        resultPanel.addActor(labelPoints);

        resultPanel.addActor(img);
        resultPanel.addActor(imgTroll);
        resultPanel.addActor(labelXpPoint);
        resultPanel.addActor(labelStarPoints);
        
        // Without XP the label stays hidden, and xpPoint is reset to 0 so the spin check stays
        // off.
        if (xpPoint>0){
            labelXpPoint.setVisible(true);
        }else {
            labelXpPoint.setVisible(false);
            xpPoint = 0;
        }
        // The star line shows only when the run earned stars; otherwise it stays hidden as set
        // above.
        if (numStars>0) {
            labelStarPoints.setVisible(true);
            img.setVisible(true);
        }
    }

    /**
     * Builds a new level-up window centred on the stage, 0.4 of its width and 0.75 of its height.
     * It holds a title, the new level, an items header and up to two item lines or a star bonus,
     * all filled by showUnlockReward. Children use the window's bottom-left corner as origin.
     */
    private void buildLevelUpWindow() {
        float width = stage.getWidth() * 0.4f;
        float height = stage.getHeight() * 0.75f;
        float buttonHeight = height / 10;


        levelUpWindow = new CenteredWindow("", Assets.getInstance().getSkin(), "dialog", stage.getWidth() / 2, stage.getHeight() / 2, width, height);
        levelUpWindow.setName("windowsLevelUp");

        ResizableImage titleBar = new ResizableImage(atlas.findRegion("labeltitle"), 0,
                height - height *0.2f, width, height * 0.2f);

        AlignedLabel labelTitle = new AlignedLabel("LEVEL UP", MainGame.getInstance().ivoryFont.createLabelStyle(), 0, 0, Align.center);
        labelTitle.setPosition(width / 2 - labelTitle.getWidth() / 2, height - labelTitle.getHeight() * 1.2f);
        labelTitle.setName("labelTitle");
        // Reads level when built, so this method must run after level is raised.
        AlignedLabel labelLevel = new AlignedLabel(String.valueOf(level), xpFont.createLabelStyle(), 0, 0, Align.center);
        labelLevel.setPosition(width / 2 - labelLevel.getWidth() / 2, height * 0.8f - labelTitle.getHeight());
        labelLevel.setName("labelLevel");

        AlignedLabel labelItems = new AlignedLabel("", MainGame.getInstance().greenFont.createLabelStyle(), 0, 0, Align.center);

        labelItems.setPosition(width / 2 - labelItems.getWidth() / 2, height * 0.6f);
        labelItems.setName("labelItems");

        AlignedLabel item1 = new AlignedLabel("Items1", MainGame.getInstance().creamFont.createLabelStyle(), 0, 0, Align.center);
        item1.setPosition(width / 2 - item1.getWidth() / 2, labelItems.getY() - item1.getHeight()*2);
        item1.setName("item1");
        item1.setVisible(false);
        // Placed at the same height as item1; only the default case shows it, and that case leaves
        // item1 hidden.
        AlignedLabel labelStarPoints = new AlignedLabel("     ", costFont.createLabelStyle(), 0, 0, Align.center);

        labelStarPoints.setPosition(width / 2 - labelStarPoints.getWidth() / 2, labelItems.getY() - labelStarPoints.getHeight()*2);


        labelStarPoints.setVisible(false);
        labelStarPoints.setName("labelStarPoints");
        Image img = new FixedImage(Assets.getInstance().getPanelAtlas().findRegion("star"), labelStarPoints.getX() + labelStarPoints.getWidth(),
                labelStarPoints.getY() + labelStarPoints.getHeight() * 0.7f, labelStarPoints.getHeight() / 2, labelStarPoints.getHeight() / 2);
        img.setName("star");
        img.setVisible(false);

        AlignedLabel item2 = new AlignedLabel("Items2", MainGame.getInstance().creamFont.createLabelStyle(), 0, 0, Align.center);
        item2.setPosition(width / 2 - item2.getWidth() / 2, item1.getY() - item2.getHeight() * 2);
        item2.setName("item2");
        item2.setVisible(false);

        // Close button at the centre of the window, one button height up from the bottom.
        TouchButton buttonOk = new TouchButton(Assets.getInstance().getSkin(), "buttonClose", width / 2, buttonHeight, buttonHeight, buttonHeight);

        buttonOk.setName("buttonOk");

        buttonOk.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);

                // Closing drops modality, hides the window and puts totalStars on the HUD, which
                // includes any default-case 200-star bonus.
                levelUpWindow.setModal(false);
                levelUpWindow.setVisible(false);
                AlignedLabel labelStars = (AlignedLabel) hudBar.getActorByName("labelStars");
                labelStars.setText(String.valueOf(totalStars));
                return true;
            }
        });

        levelUpWindow.addActor(buttonOk);
        levelUpWindow.addActor(titleBar);
        levelUpWindow.addActor(labelTitle);
        levelUpWindow.addActor(labelLevel);
        levelUpWindow.addActor(labelItems);
        levelUpWindow.addActor(item1);
        levelUpWindow.addActor(item2);
        levelUpWindow.addActor(labelStarPoints);
        levelUpWindow.addActor(img);



    }

    /**
     * Frees the batch and stage, which hold GPU resources.
     */
    @Override
    public void dispose() {
        super.dispose();
        batch.dispose();
        if (stage != null) {
            stage.dispose();
        }


    }

    /**
     * Pauses menu music, hides the start and share buttons and sends the HUD up; show() builds new
     * ones on the next show.
     */
    @Override
    public void hide() {
        SoundManager.getInstance().pauseMenuMusic();
        startButton.setVisible(false);
        shareButton.setVisible(false);

        AppUtils.hideUp(hudBar);
    }

}
