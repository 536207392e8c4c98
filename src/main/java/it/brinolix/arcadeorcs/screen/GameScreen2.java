/*
 * Runs one play session of a libGDX and Box2D slicing game in one of four modes held in gameMode:
 * classic 1, arcade 2, zen 3 and challenge 4, going by their record keys. show() builds the world,
 * the scene2d HUD, the saw, the pause menu and a prestart rules window; that window's close button
 * sets state to Loading, and render() starts the run two frames later. While state is Active,
 * render launches trolls and bombs each time spawnTimer passes spawnDelay, tests each one against
 * the saw's bounds, scores troll hits through hitTroll and ends the run by moving to Suspense.
 * After suspenseDelay it stores the run's totals in MainGame.config and calls showSawShop, while
 * touchDown fires the saw toward each touch. All modes share one set of counters, timers and flags
 * that render, hitTroll, touchDown and the spawn methods read and write.
 */
package it.brinolix.arcadeorcs.screen;

import android.content.SharedPreferences;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import it.brinolix.arcadeorcs.MainGame;
import it.brinolix.arcadeorcs.R;
import it.brinolix.arcadeorcs.entity.Bomb;
import it.brinolix.arcadeorcs.entity.PositionedImage;
import it.brinolix.arcadeorcs.entity.Ragdoll;
import it.brinolix.arcadeorcs.entity.SawBlade;
import it.brinolix.arcadeorcs.entity.ScreenBounds;
import it.brinolix.arcadeorcs.helpers.AnimatedSprite;
import it.brinolix.arcadeorcs.helpers.AppUtils;
import it.brinolix.arcadeorcs.helpers.Assets;
import it.brinolix.arcadeorcs.helpers.BodyFactory;
import it.brinolix.arcadeorcs.helpers.CameraUtils;
import it.brinolix.arcadeorcs.helpers.CollisionListener;
import it.brinolix.arcadeorcs.helpers.FireworkEffect;
import it.brinolix.arcadeorcs.helpers.FireworksEffect;
import it.brinolix.arcadeorcs.helpers.FontStyle;
import it.brinolix.arcadeorcs.helpers.GameState;
import it.brinolix.arcadeorcs.helpers.RandomTimer;
import it.brinolix.arcadeorcs.helpers.SoundManager;
import it.brinolix.arcadeorcs.helpers.Stopwatch;
import it.brinolix.arcadeorcs.helpers.VectorUtils;
import it.brinolix.arcadeorcs.ui.AlignedLabel;
import it.brinolix.arcadeorcs.ui.CenteredWindow;
import it.brinolix.arcadeorcs.ui.IconButton;
import it.brinolix.arcadeorcs.ui.ResizableImage;
import it.brinolix.arcadeorcs.ui.SizedWidgetGroup;
import it.brinolix.arcadeorcs.ui.TimedLabel;
import it.brinolix.arcadeorcs.ui.TouchButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameScreen2 extends BaseScreen implements InputProcessor {
    /**
     * Spawn delays in milliseconds. Arcade and challenge rounds pick from indexes 0 to 2 (1500 to
     * 2500 ms) and classic rounds from 2 to 5 (2500 to 4000 ms). hitTroll also divides entries
     * into bonus amounts, so index 1 gives 2000 / 10 = 200 bonus XP or 2000 / 100 = 20 extra
     * points.
     */
    private static final int[] spawnIntervals = {1500, 2000, 2500, 3000, 3500, 4000};
    private PositionedImage grayStar2;
    /**
     * True while an arcade twister effect runs, which starts when a variant 2 troll is hit. Spawn
     * rounds then call spawnTwisterTrolls every 700 ms, and with sawIndex 12 each regular hit
     * scores 2 instead of 1.
     */
    private boolean twisterActive;
    private PositionedImage grayStar3;
    /**
     * Mode copied from MainGame in show(). Most branches in render, hitTroll and the spawn code
     * switch on it, and a value outside 1 to 4 leaves the prestart window without a label.
     */
    private int gameMode;
    private ArrayList<Sprite> sprites;
    /**
     * Troll hits since the latest touch. touchDown zeroes it, and hitTroll scores a combo and
     * zeroes it again on the third hit.
     */
    private int comboCount;
    private ArrayList<SawBlade> heroes;
    private boolean touchToggle;
    private ArrayList<Bomb> bombs;
    private int remainingSeconds;
    private ArrayList<AnimatedSprite> bloodEffects;
    /**
     * Seconds threshold for the countdown tick, set to 10 when a run starts. Each time
     * remainingSeconds drops below it, the timer sound plays and the threshold goes down by one,
     * so the tick sounds about once a second near the end. Classic runs skip the countdown code
     * entirely.
     */
    private int countdownSeconds;
    /**
     * Arcade only: six queued troll variants, each 2 or 3, with up to three of them set to 1.
     * spawnArcadeTrolls takes them from the end of the list, and in arcade they are the only
     * source of the variants that hitTroll turns into freeze, twister and double-score effects.
     */
    private ArrayList<Integer> pendingSpawns;
    /**
     * Spacing counter for spawn rounds. Before each round, render sets it to a random 1 to 4 when
     * it is 0 and otherwise lowers it by one. While it is above 1, the round launches a single
     * troll 250 ms after the last. Starting from 4, three quick rounds follow, then a round at the
     * normal delay that may burst and reset the counter to 0.
     */
    private int burstCounter;
    /**
     * Spawn rounds since the last launched bomb, in arcade and classic. A round adds one whether
     * it launched one troll or a burst, and a bomb goes up once the count reaches bombInterval.
     */
    private int sinceLastBomb;
    /**
     * Classic only: a star sprite drawn at the bottom edge where the latest regular troll fell
     * off. It shows while showSpring is true, which lasts until the next spawn round.
     */
    private Sprite springSprite;
    private ArrayList<ParticleEffect> particleEffects;
    private boolean showSpring;
    private Stage stage;
    /**
     * Classic only: set when a bomb goes up from the middle lane and the new bombInterval rolls 6.
     * The next spawn round then launches a variant 12 troll instead of regular ones.
     */
    private boolean bigTrollPending;
    /**
     * Frames counted in the Loading state; it goes back to 0 once the run starts.
     */
    private int loadingFrames;
    /**
     * Arcade freeze effect, set by hitting a variant 1 troll. While it is true, mainTimer is
     * paused, the countdown holds at frozenElapsed, each regular hit scores 2, a freeze overlay
     * covers the scene and physics steps at 1/70 s.
     */
    private boolean frozen;
    private TouchButton pauseButton;
    /**
     * Arcade double-score effect from a variant 3 troll; each regular hit then scores 2.
     */
    private boolean doubleScore;
    /**
     * Pause menu panel. createPauseMenu places it above the top edge of the stage, and the pause
     * listener passes it to AppUtils.hideDown.
     */
    private SizedWidgetGroup menuPanel;
    /**
     * Best score for the current mode or run type, read from preferences in show(). A run that
     * ends above it writes its score under the same key, so the comparison always uses the value
     * from when the screen opened.
     */
    private int recordScore;
    TextureRegion grayStarRegion;
    TextureRegion starRegion;
    /**
     * Rounds between bombs. It starts at 3 to 5 in classic and 5 to 8 in arcade, and each bomb
     * re-rolls it to 3 to 6 in classic or 5 to 10 in arcade.
     */
    private int bombInterval;
    /**
     * Regular trolls hit in this run. hitTroll compares it with bonusEvery, and the arcade
     * time-out window rates it against trollsSpawned.
     */
    private int trollsChecked;
    /**
     * Combos scored in this run; each one is three hits within one touch.
     */
    private int combos;
    /**
     * Bombs launched in this run by both spawnBomb and spawnFallingBomb; saved as numTotTarget.
     */
    private int bombsFired;
    /**
     * Flips after each launch, so the impulse goes to the torso body and the head body in turn.
     */
    private boolean useSecondBody;
    private int trollsSpawned;
    /**
     * World y below which a saw contact counts for nothing. createHero sets it 2.5 saw heights
     * above the bottom edge, and a troll or bomb must be above it to be hit.
     */
    private float groundLevel;
    /**
     * Bomb contacts counted in this run, one for each frame in which a live bomb above groundLevel
     * touches the saw while the shield is off. hitTroll grants the XP bonus only while this is at
     * most 2.
     */
    private int targetsChecked;
    /**
     * Run clock, read against timeLimit; it is paused while frozen or while the pause menu is up.
     */
    private Stopwatch mainTimer;
    private int bigTrollsShot;
    /**
     * Clock for the current arcade power effect, compared with powerDuration.
     */
    private Stopwatch effectTimer;
    /**
     * Critical points earned from kamikaze trolls: 20 per hit in classic and 10 in the other
     * modes.
     */
    private int criticals;
    /**
     * Clock for the wait after a run ends or after an arcade or challenge bomb penalty.
     */
    private Stopwatch suspenseTimer;
    private int score;
    /**
     * Time since the last spawn round. Each round restarts it at its end, and render compares it
     * with spawnDelay.
     */
    private Stopwatch spawnTimer;
    /**
     * Bonus XP from the bonusEvery hit: 150, 200 or 250. It is shown in a popup and saved, but not
     * added to score.
     */
    private int bonusXp;
    private int bonusStars;
    /**
     * Vertical impulse base for bombs, read from the pulsebase preference with 9 as the default.
     */
    private float pulseBase;
    /**
     * The numgames preference as read in show(), in any mode. When it is at least 2 and score
     * passes 21, hitTroll pays an extra 15 to 40 points once and sets it to 0 for the rest of the
     * screen.
     */
    private int gamesPlayed;
    /**
     * Impulse base for trolls, read from pulsebasez with 4 as the default; it also sets the
     * sideways push of bombs.
     */
    private float pulseBaseZ;
    private int starPoints;
    /**
     * Spawn delays and run lengths in milliseconds. They are set near the end of show() and read
     * when render starts a run.
     */
    private int classicInterval;
    private int xpPoints;
    private int arcadeInterval;
    private int extraTime;
    private int zenInterval;
    private float cooldownSeconds;
    /**
     * Current GameState. It is Prestart while the rules window is up, Loading for two frames,
     * Active during play, Paused from the pause button and Suspense while the end of a run waits
     * out suspenseDelay.
     */
    private Enum<?> state;
    private int runInterval;
    /**
     * Challenge variant from the typerun preference. Values 11 to 14 pick the record key, the bomb
     * cap and the wall that adds bonus time.
     */
    private int runType;
    /**
     * Milliseconds the next spawn round waits after the previous one. It must stay nonzero,
     * because render divides by it.
     */
    private int spawnDelay;
    /**
     * Set to 0 in show(). It counts regular hits toward regaining a life in classic, and hitTroll
     * restores a life once it reaches 10 while two lives are lost.
     */
    private int lifeHits;
    /**
     * Length of the current arcade effect in ms: 15000 or 20000 for freeze, 10000 or 15000 for
     * twister, 20000 or 25000 for double score. The longer value applies with the matching
     * wallType.
     */
    private int powerDuration;
    private Image trollHead;
    /**
     * Length of the current run in ms: the mode's duration, plus 10000 with the time power-up and
     * another 10000 for each matching saw or wall.
     */
    private int timeLimit;
    private Image specialLabel;
    /**
     * Wait in ms before the Suspense state moves on: 4000 in classic and zen, 5000 after the
     * arcade time-out and 3000 in challenge.
     */
    private int suspenseDelay;
    private Box2DDebugRenderer debugRenderer;
    private TimedLabel scorePopup;
    /**
     * Arcade only: built with 5 and 15 in show() and started with the run. When it reports
     * triggered, the next burst takes one troll from pendingSpawns and switches the spawner off
     * with setActive(false).
     */
    private RandomTimer swarmSpawner;
    private SharedPreferences prefs;
    private TimedLabel comboPopup;
    /**
     * mainTimer's elapsed time, copied each arcade frame while not frozen. While frozen it holds
     * still, so the countdown and the time-limit test both stop.
     */
    private long frozenElapsed;
    /**
     * Set by the load callback. It stays null until a load succeeds, and showAdIfDue checks for
     * that.
     */
    private com.google.android.gms.ads.x.c_2 interstitialAd;
    /**
     * Persisted under the countintestitial key. Finished runs add 1 in classic and 2 in the other
     * modes, and showAdIfDue resets it at 4. Counting from 0, that is every fourth classic run or
     * every second run in another mode.
     */
    private int interstitialCount;
    private TimedLabel extraPopup;
    private boolean bigTrollActive;
    private TimedLabel bonusPopup;
    /**
     * Power-up flags read from the powerups preference in show(). hasTimePowerup adds 10 s to the
     * time limit, trollCostPowerup fixes the spawn delays, and bombCostPowerup makes the saw
     * ignore bomb contacts until bombShieldHits reaches 6.
     */
    private boolean hasTimePowerup;
    private AlignedLabel bestLabel;
    private boolean trollCostPowerup;
    private AlignedLabel frozenLabel;
    private boolean bombCostPowerup;
    private World world;
    private AlignedLabel timerLabel;
    private ResizableImage bombArrowIcon;
    private SawBlade hero;
    private AlignedLabel scoreLabel;
    /**
     * Bomb contacts absorbed by the bomb power-up; at 6 the power-up and its icon are switched
     * off.
     */
    private int bombShieldHits;
    private ScreenBounds worldHelper;
    private ResizableImage gameOverImage;
    /**
     * Selected wall from the wallselected preference, default 1. It picks the background atlas and
     * adds bonuses: wall 2 raises combos, 3 raises extras, 4 raises launch force, 5 to 7 lengthen
     * effects and 8 to 12 add time.
     */
    private int wallType;
    FontStyle fontTheme;
    private CenteredWindow prestartWindow;
    private TextureRegion background;
    private CenteredWindow timeOutWindow;
    /**
     * Arcade only, loaded in show(). It is null in the other modes, and render checks for that
     * before drawing the overlay.
     */
    private TextureRegion freezeEffect;
    private int arcadeDuration;
    private PositionedImage star1;
    private int zenDuration;
    private PositionedImage star2;
    private int runDuration;
    private PositionedImage star3;
    private int classicDuration;
    private PositionedImage grayStar1;
    /**
     * Regular trolls missed in classic. Each miss lights one star and the third ends the run; a
     * life regained in hitTroll lowers the count from 2 to 1.
     */
    private int livesLost;
    private ArrayList<JSONArray> jsonArrays = new ArrayList<>();
    private ArrayList<Ragdoll> trolls = new ArrayList<>();
    /**
     * Fuse state a bomb must have reached for a saw contact to set it off. With 1, the first
     * contact lights the fuse, and the next counted contact explodes it, even on the following
     * frame.
     */
    private int hitsToKill = 1;
    /**
     * Regular-hit count at which hitTroll grants the XP bonus. The test is for equality, so the
     * bonus pays at most once per run.
     */
    private int bonusEvery = 24;
    /**
     * Its b callback starts another load through loadInterstitial. Each loaded object is given
     * this listener.
     */
    final com.google.android.gms.ads.k adListener = new com.google.android.gms.ads.k() {
        @Override
        public void b() {
            loadInterstitial();
        }
    };
    /**
     * Scale of the saw's launch impulse toward a touch. touchDown multiplies it by 1.1, 1.2 or 1.4
     * for some saws and walls.
     */
    private float launchForce = 10f;
    /**
     * Applied as a negative angular impulse on each launch, so the saw spins clockwise.
     */
    private float spinImpulse = 25f;
    /**
     * Reused for every touch: touchDown overwrites it and unprojects it into world units.
     */
    private Vector3 touchPoint = new Vector3(0, 0, 0);
    /**
     * The camera is 50 world units wide, with its height matching the screen's aspect ratio, so a
     * 1280 x 720 screen gives 28.125 units. It sits at the origin, so the view runs from -25 to 25
     * across, and the code places things at plus or minus half the viewport. Gdx.graphics must be
     * ready when the screen is built.
     */
    private final OrthographicCamera camera = new OrthographicCamera(50f,
            (float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth() * 50f);
    /**
     * Copied from MainGame in the constructor; hitTroll multiplies them into the blood sprite
     * sizes.
     */
    private float scaleX;
    private float scaleY;
    private float widthRatio;
    private float heightRatio;
    /**
     * Draws everything in world units through the camera's combined matrix, which the constructor
     * sets once.
     */
    private final SpriteBatch batch;
    private Assets assets;
    private FontStyle bonusFont;

    /**
     * Builds the world-unit batch and the bonus font, then posts a first load for interstitialAd
     * to the Android UI thread. Exceptions thrown while posting are dropped.
     */
    public GameScreen2(Game game) {
        super(game);
        camera.update();
        scaleX = MainGame.scaleX;
        scaleY = MainGame.scaleY;
        widthRatio = camera.viewportWidth / 1280.0f;
        heightRatio = camera.viewportHeight / 720.0f;

        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);
        assets = Assets.getInstance();
        // Font height is 7.5 % of the screen height, which is 54 px on a 720 px screen.
        bonusFont = new FontStyle("DimboRegular", (int) (Gdx.graphics.getHeight() * 0.075f),
                new Color(0.93333334f, 0.4745098f, 1.0f, 1.0f), Color.BLACK, 4);

        try {
            // The load call is posted to the Android UI thread. Callback a does nothing with its
            // argument, and callback b stores the loaded object in interstitialAd and registers
            // adListener on it.
            MainGame.getInstance().activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.google.android.gms.ads.x.c_2.e(MainGame.getInstance().activity, "ca-app-pub-0000000000000000/0000000000",
                            new com.google.android.gms.ads.x.a_2.a_3().c(),
                            new com.google.android.gms.ads.x.d() {

                                @Override
                                public void a(com.google.android.gms.ads.l adError) {
                                }

                                @Override
                                public void b(com.google.android.gms.ads.x.c_2 interstitial) {
                                    interstitialAd = interstitial;
                                    interstitialAd.c(true);
                                    interstitialAd.b(adListener);
                                }
                            });
                }
            });
        } catch (Exception exc) {
        }
    }


    /**
     * Builds the pause panel: exit and resume buttons at its edges, a title, and music and sound
     * toggles tied to preferences. It starts one panel height above the top of the stage, outside
     * the visible area, and both buttons move it 1.5 panel heights up before they act. It reads
     * prefs, so show() must set prefs before calling it.
     */
    private void createPauseMenu() {

        float panelWidth = stage.getWidth();
        // Declared final because the button listeners capture it for their slide distance.
        final float panelHeight = stage.getHeight() * 0.1f;
        float stageXPos = stage.getWidth() / 2;
        float stageYPos = stage.getHeight() + panelHeight;
        menuPanel = new SizedWidgetGroup(stageXPos, stageYPos, panelWidth, panelHeight);
        menuPanel.addBackground(Assets.getInstance().getPanelAtlas().findRegion("panelmenu"));

        Actor menuHeader = new Image(Assets.getInstance().getPanelAtlas().findRegion("labeltitle"));
        menuHeader.setSize(panelWidth / 3, panelHeight * 1.3f);
        menuHeader.setPosition(-panelWidth / 6, -panelHeight * 0.9f);
        menuHeader.setName("labelTitle");


        Actor menuTitle = new AlignedLabel("PAUSED", MainGame.getInstance().ivoryFont.createLabelStyle(), 0, 0, Align.center);
        menuTitle.setPosition(-menuTitle.getWidth() / 2, -panelHeight / 4);
        menuTitle.setName("labelHeader");


        Actor buttonLeft = new TouchButton(Assets.getInstance().getSkin(),
                "buttonExit", 0, 0,
                panelHeight, panelHeight);
        buttonLeft.setPosition(-stage.getWidth() / 2,
                -buttonLeft.getHeight() / 2);
        buttonLeft.setName("buttonHome");
        buttonLeft.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Exit: hides the native ad, hands input back to the screen and pauses game music.
                // After the slide, it destroys all bombs and trolls and then calls showHome.
                MainGame.getInstance().activity.setNativeAdVisible(false);
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                Gdx.input.setInputProcessor(GameScreen2.this);
                MainGame.getInstance().activity.setNativeAdVisible(false);
                if (SoundManager.getInstance().isMusicEnabled()) {
                    SoundManager.getInstance().pauseGameMusic();
                }
                menuPanel.addAction(Actions.sequence(
                        Actions.moveBy(0f, panelHeight * 1.5f, 0.5f, Interpolation.swingOut),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                clearBombsAndTrolls();
                                MainGame.getInstance().showHome();
                            }
                        })
                ));
            }
        });

        Actor buttonRight = new TouchButton(Assets.getInstance().getSkin(),
                "buttonRepeat",
                stage.getWidth() / 2 - panelHeight,
                -buttonLeft.getHeight() / 2,
                panelHeight, panelHeight);


        // Sets the position again, this time from the button's own height.
        buttonRight.setPosition(stage.getWidth() / 2 - panelHeight, -buttonRight.getHeight() / 2);
        buttonRight.setName("buttonRestart");

        buttonRight.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Resumes the current run. Input returns to the screen and a native ad load
                // starts; after the slide, the bodies are switched back on, state returns to
                // Active and mainTimer is given the current time as its start.
                MainGame.getInstance().activity.setNativeAdVisible(false);
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                Gdx.input.setInputProcessor(GameScreen2.this);
                MainGame.getInstance().activity.loadNativeAd();
                menuPanel.addAction(Actions.sequence(
                        Actions.moveBy(0f, panelHeight * 1.5f, 0.5f, Interpolation.swingOut),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                setWorldPaused(false);
                                state = GameState.Active;
                                mainTimer.setStartMillis(TimeUtils.millis());
                            }
                        })
                ));
            }
        });

        final IconButton checkboxMusic = new IconButton(Assets.getInstance().getSkin(),
                "music",
                stage.getWidth() * 0.4f - panelHeight * 2.5f, 0,
                panelHeight, panelHeight);
        checkboxMusic.setName("checkBoxMusic");
        // Toggle state comes from the musicenabled preference, default true. Each change is saved
        // with commit, which writes before it returns.
        checkboxMusic.setChecked(prefs.getBoolean("musicenabled", true));
        checkboxMusic.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                Button checkBox = (Button) actor;
                if (checkBox.isChecked()) {
                    SoundManager.getInstance().setMusicEnabled(true);
                    SoundManager.getInstance().playGameMusic();
                    prefs.edit().putBoolean("musicenabled", true).commit();

                } else {
                    SoundManager.getInstance().setMusicEnabled(false);
                    prefs.edit().putBoolean("musicenabled", false).commit();
                    SoundManager.getInstance().pauseGameMusic();

                }
            }
        });

        final IconButton checkboxSound = new IconButton(Assets.getInstance().getSkin(),
                "sound",
                stage.getWidth() * 0.4f - panelHeight * 1.25f, 0,
                panelHeight, panelHeight);
        checkboxSound.setName("checkBoxSound");
        checkboxSound.setChecked(prefs.getBoolean("soundenabled", true));
        checkboxSound.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                // Works like the music toggle, under the soundenabled key; it switches only the
                // sound flag.
                Button checkBox = (Button) actor;
                if (checkBox.isChecked()) {
                    SoundManager.getInstance().setSoundEnabled(true);
                    prefs.edit().putBoolean("soundenabled", true).commit();

                } else {
                    SoundManager.getInstance().setSoundEnabled(false);

                    prefs.edit().putBoolean("soundenabled", false).commit();
                }
            }
        });

        menuPanel.addActor(buttonRight);
        menuPanel.addActor(buttonLeft);
        menuPanel.addActor(menuHeader);
        menuPanel.addActor(menuTitle);
        menuPanel.addActor(checkboxSound);
        menuPanel.addActor(checkboxMusic);
    }

    /**
     * Builds the rules window shown before each run. gameMode must be 1..4, because rulesLabel is set
     * only in those cases and is used without a check after the switch. Mode 3 shows text only,
     * mode 4 one image, and modes 1 and 2 two images.
     */
    private void createPrestartWindow() {

        // The window takes the full stage width and 60 % of its height, and the close button is 15
        // % of that height. Images in modes 1, 2 and 4 are half the window height and sit on its
        // top edge.
        float w = stage.getWidth();
        float h = stage.getHeight() * 0.6f;
        float buttonSize = h * 0.15f;
        String title = "";
        Actor rulesLabel = null;
        ResizableImage titleItems = null;
        ResizableImage titleItems2 = null;

        prestartWindow = new CenteredWindow(title, Assets.getInstance().getSkin(), "trasparent",
                stage.getWidth() / 2, stage.getHeight() / 2, w, h);
        prestartWindow.setName("windowsPrestart");
        prestartWindow.setBackground(new TextureRegionDrawable(Assets.getInstance().
                getPanelAtlas().findRegion("backprestart")));

        switch (gameMode) {
            case 1:
                rulesLabel = new AlignedLabel(MainGame.getInstance().
                        getString(R.string.prestart1_classic), fontTheme.createLabelStyle(), 0, 0, Align.center);
                rulesLabel.setPosition(w / 2 - rulesLabel.getWidth() / 2, rulesLabel.getHeight() * 1.5f);

                float sizePanel = h * 0.5f;
                titleItems = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("sliceBomb"),
                        0, 0, sizePanel, sizePanel);
                // Each image is inset from its side by one image width. A 1280 x 720 stage gives h
                // = 432 and 216-wide images at x = 216 and x = 1280 - 216 - 216 = 848.
                titleItems.setPosition(titleItems.getWidth(), h - titleItems.getHeight());

                titleItems2 = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("trollFail"),
                        w - titleItems.getWidth() / 2, 0, sizePanel, sizePanel);
                titleItems2.setPosition(w - titleItems2.getWidth() - titleItems.getWidth(), h - titleItems2.getHeight());

                break;
            case 2:
                rulesLabel = new AlignedLabel(MainGame.getInstance().
                        getString(R.string.prestart1_arcade), fontTheme.createLabelStyle(), 0, 0, Align.center);
                rulesLabel.setPosition(w / 2 - rulesLabel.getWidth() / 2, rulesLabel.getHeight() * 0.6f);

                float sizePanel2 = h * 0.5f;
                titleItems = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("takeAway10"),
                        0, 0, sizePanel2, sizePanel2);
                titleItems.setPosition(titleItems.getWidth(), h - titleItems.getHeight());

                titleItems2 = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("specialOrcs"),
                        w - titleItems.getWidth() / 2, 0, sizePanel2, sizePanel2);
                titleItems2.setPosition(w - titleItems2.getWidth() - titleItems.getWidth(), h - titleItems2.getHeight());

                break;
            case 3:
                rulesLabel = new AlignedLabel(MainGame.getInstance().
                        getString(R.string.prestart1_zen), fontTheme.createLabelStyle(), 0, 0, Align.center);
                rulesLabel.setPosition(w / 2 - rulesLabel.getWidth() / 2, h / 2 - rulesLabel.getHeight() / 2);
                break;
            case 4:
                rulesLabel = new AlignedLabel(MainGame.getInstance().
                        getString(R.string.prestart1_challeng), fontTheme.createLabelStyle(), 0, 0, Align.center);
                rulesLabel.setPosition(w / 2 - rulesLabel.getWidth() / 2, buttonSize * 1.5f);

                float sizePanel3 = h * 0.5f;
                titleItems = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("takeAway10"),
                        0, 0, sizePanel3, sizePanel3);
                titleItems.setPosition(w / 2 - titleItems.getWidth() / 2, h - titleItems.getHeight());
                break;
        }

        rulesLabel.setName("labelItems");

        final Actor closeButton = new TouchButton(Assets.getInstance().getSkin(), "buttonClose", w / 2, buttonSize / 2, buttonSize, buttonSize);
        closeButton.setName("buttonOk");
        // Closing hides the window, sets Loading and hands input back to the screen, and render
        // starts the run from there. Returning true marks the touch as handled.
        closeButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                prestartWindow.setModal(false);
                prestartWindow.setVisible(false);
                state = GameState.Loading;
                Gdx.input.setInputProcessor(GameScreen2.this);
                return true;
            }
        });


        if (gameMode == 2 || gameMode == 1) {
            prestartWindow.addActor(titleItems);
            prestartWindow.addActor(titleItems2);
        } else if (gameMode == 4) {
            prestartWindow.addActor(titleItems);
        }
        prestartWindow.addActor(closeButton);
        prestartWindow.addActor(rulesLabel);
    }

    /**
     * Builds the arcade time-out summary and adds three bonuses straight to score, so each call
     * raises the score again. The ratings use integer division: with 8 bombs fired, 2 to 5
     * contacts give Bomb beginner +5, 6 or more give Bomb lover +7, and 0 or 1 give Away from
     * bombs +12. With no bombs fired, 0 / 4 is 0 and the second test gives +7.
     */
    private void createTimeOutWindow() {

        float w = stage.getWidth() * 0.5f;
        float h = stage.getHeight() * 0.5f;
        TextureRegionDrawable background;

        background = new TextureRegionDrawable(Assets.getInstance()
                .getPanelAtlas().findRegion("window"));

        new Window.WindowStyle(new BitmapFont(), Color.WHITE,
                background);

        timeOutWindow = new CenteredWindow("", Assets.getInstance().getSkin(), "dialog",
                stage.getWidth() / 2, stage.getHeight() / 2, w, h);
        timeOutWindow.setName("windowsTimeOut");

        Actor timeOutTitle = new AlignedLabel("TIME OUT", MainGame.getInstance().ivoryFont.createLabelStyle(), 0, 0, Align.center);
        timeOutTitle.setPosition(w / 2 - timeOutTitle.getWidth() / 2, h - timeOutTitle.getHeight());
        timeOutTitle.setName("labelTimeOut");

        float imageHeight = h * 0.2f;
        ResizableImage menuHeader = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("labeltitle"),
                w / 4, h - imageHeight, w / 2, imageHeight);

        Actor bonusTitle = new AlignedLabel("bonus", MainGame.getInstance().quarterFont.createLabelStyle(), 0, 0, Align.center);
        bonusTitle.setPosition(w / 2 - bonusTitle.getWidth() / 2, h - bonusTitle.getHeight() * 2);
        bonusTitle.setName("labelBonus");

        String targetText, targetString;
        if (targetsChecked >= bombsFired / 4 & targetsChecked < bombsFired * 3 / 4) {
            targetText = "Bomb beginner    ";
            targetString = "5";
            score += 5;
        } else if (targetsChecked >= bombsFired * 3 / 4) {
            targetText = "Bomb lover       ";
            targetString = "7";
            score += 7;
        } else {
            targetText = "Away from bombs  ";
            targetString = "12";
            score += 12;
        }

        Actor targetTitle = new AlignedLabel(targetText + targetString, fontTheme.createLabelStyle(), 0, 0, Align.center);
        targetTitle.setPosition(w / 5, h - targetTitle.getHeight() * 3);
        targetTitle.setName("labelTarget");

        String comboText, comboString;
        // Combo bonus: from 3 combos up it is 3 points per combo, so 4 combos give 12. One or two
        // combos earn 2 points each, and no combos earn a flat 3.
        if (combos >= 3) {
            comboText = "Combo expert     ";
            comboString = String.valueOf(combos * 3);
            score += combos * 3;
        } else if (combos <= 2 & combos >= 1) {
            comboText = "Combo trainee    ";
            comboString = String.valueOf(combos * 2);
            score += combos * 2;
        } else {
            comboText = "Combo beginner   ";
            comboString = "3";
            score += 3;
        }

        Actor comboTitle = new AlignedLabel(comboText + comboString, fontTheme.createLabelStyle(), 0, 0, Align.center);
        comboTitle.setPosition(w / 5, h - comboTitle.getHeight() * 4);
        comboTitle.setName("labelCombo");

        String trollText, trollString;
        // Troll rating against trollsSpawned. With 20 spawned, 15 or more hits give +25, 10 to 14
        // give +15 and fewer give +5. With none spawned, every count passes the first test.
        if (trollsChecked >= trollsSpawned * 3 / 4) {
            trollText = "Slicer expert    ";
            trollString = "25";
            score += 25;
        } else if (trollsChecked >= trollsSpawned * 1 / 2 & trollsChecked <= trollsSpawned * 3 / 4) {
            trollText = "Slicer trainee   ";
            trollString = "15";
            score += 15;
        } else {
            trollText = "Slicer beginner  ";
            trollString = "5";
            score += 5;
        }

        Actor trollsTitle = new AlignedLabel(trollText + trollString, fontTheme.createLabelStyle(), 0, 0, Align.center);
        trollsTitle.setPosition(w / 5, h - trollsTitle.getHeight() * 5);
        trollsTitle.setName("labelTrolls");

        timeOutWindow.addActor(menuHeader);
        timeOutWindow.addActor(timeOutTitle);
        timeOutWindow.addActor(bonusTitle);
        timeOutWindow.addActor(targetTitle);
        timeOutWindow.addActor(comboTitle);
        timeOutWindow.addActor(trollsTitle);
    }

    /**
     * Shows the game-over image and plays the success sound when music is on, or the end sound
     * otherwise. It then scales the image to five times its size over one second with an elastic
     * ease around its centre.
     */
    private void animateGameOver() {
        gameOverImage.setVisible(true);
        gameOverImage.setOrigin(gameOverImage.width / 2, gameOverImage.height / 2);
        gameOverImage.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (SoundManager.getInstance().isMusicEnabled()) {
                            SoundManager.getInstance().playSound(SoundManager.SoundEffect.SUCCESS.name(), 5);
                        } else {
                            SoundManager.getInstance().playSound(SoundManager.SoundEffect.END.name(), 5);
                        }

                    }
                }),
                Actions.scaleTo(5.0f, 5.0f, 1.0f, Interpolation.elasticOut)));
    }

    /**
     * Switches every bomb body and ragdoll off or on for the pause menu. Fuse sounds stop on
     * pause, and on resume only bombs whose fuseState is exactly 1 play theirs again.
     */
    private void setWorldPaused(boolean isPaused) {
        if (isPaused) {
            for (int i = bombs.size() - 1; i >= 0; i--) {
                Bomb bomb = bombs.get(i);
                bomb.getBody().setActive(false);
                bomb.stopFuseSound();
            }
            for (int i = trolls.size() - 1; i >= 0; i--) {
                Ragdoll dude = trolls.get(i);
                dude.setActive(false);
            }
        } else {
            for (int i = bombs.size() - 1; i >= 0; i--) {
                Bomb bomb = bombs.get(i);
                bomb.getBody().setActive(true);

                if (bomb.fuseState == 1) {
                    bomb.playFuseSound();
                }
            }
            for (int i = trolls.size() - 1; i >= 0; i--) {
                Ragdoll dude = trolls.get(i);
                dude.setActive(true);
            }
        }
    }

    /**
     * Maps a lane from -2 to 2 to a random x in world units inside one band of the view; any other
     * lane gives 0. With the 50-unit viewport the bands are -20 to -7.5, -7.5 to -2.5, -2.5 to
     * 2.5, 2.5 to 7.5 and 7.5 to 20, so nothing starts in the outer fifth of either half.
     */
    private float randomLaneX(int lane) {
        float mX;
        float xRangeMin, xRangeMax;
        switch (lane) {
            case -2:
                xRangeMin = camera.viewportWidth;
                mX = -xRangeMin / 2;
                xRangeMin = -xRangeMin / 2 * 0.8f;
                xRangeMax = mX * 0.3f;
                break;
            case -1:
                xRangeMin = camera.viewportWidth;
                mX = -xRangeMin / 2;
                xRangeMin = -xRangeMin / 2 * 0.3f;
                xRangeMax = mX * 0.1f;
                break;
            case 0:
                xRangeMin = camera.viewportWidth;
                mX = xRangeMin / 2;
                xRangeMin = -xRangeMin / 2 * 0.1f;
                xRangeMax = mX * 0.1f;
                break;
            case 1:
                xRangeMin = camera.viewportWidth;
                mX = xRangeMin / 2;
                xRangeMin = xRangeMin / 2 * 0.1f;
                xRangeMax = mX * 0.3f;
                break;
            case 2:
                xRangeMin = camera.viewportWidth;
                mX = xRangeMin / 2;
                xRangeMin = xRangeMin / 2 * 0.3f;
                xRangeMax = mX * 0.8f;
                break;
            default:
                return 0;
        }

        return MathUtils.random(xRangeMin, xRangeMax);
    }

    /**
     * Zeroes the per-run statistics. bonusStars, livesLost, lifeHits and comboCount are left as they
     * are.
     */
    private void resetCounters() {
        trollsChecked = 0;
        combos = 0;
        bombsFired = 0;
        trollsSpawned = 0;
        targetsChecked = 0;
        bigTrollsShot = 0;
        sinceLastBomb = 0;
        criticals = 0;
        score = 0;
        bonusXp = 0;
    }

    /**
     * Stops each bomb's fuse sound before destroying it, then destroys every troll and empties
     * both lists, leaving render's loops nothing to draw.
     */
    private void clearBombsAndTrolls() {
        for (int i = bombs.size() - 1; i >= 0; i--) {
            Bomb bomb = bombs.get(i);
            bomb.stopFuseSound();

            bomb.destroy();
        }
        bombs.clear();

        for (int i = trolls.size() - 1; i >= 0; i--) {
            Ragdoll troll = trolls.get(i);
            troll.destroy();
        }

        trolls.clear();
    }

    /**
     * Launches a bomb upward from the bottom edge in the given lane, with a random push toward the
     * centre. forceLv picks the lift from pulseBase times 0.8, 0.85, 0.9 or 1 and must be 1 to 4;
     * callers pass a troll's level plus one, or a random 1 to 4. With the default 9 and level 4
     * the lift is 9, or 5.4 with the slowing saws.
     */
    private void spawnBomb(int fuse, int jx, int forceLv) {
        FixtureDef fixDef = new FixtureDef();
        fixDef.density = 0.05f;
        fixDef.friction = 0.01f;
        fixDef.restitution = 0.1f;
        fixDef.isSensor = false;

        float bombx = randomLaneX(jx);
        Vector2 bombpos = new Vector2(bombx, -camera.viewportHeight / 2);

        // Radius from the screen height by integer division: 720 / 16 = 45. The bomb is 2r on each
        // side.
        float r = Gdx.graphics.getHeight() / 16;
        // some saws make the bombs smaller and slower in their mode
        if (gameMode == 2 & hero.sawIndex == 3
                | gameMode == 4 & hero.sawIndex == 6
                | gameMode == 1 & hero.sawIndex == 7) {
            r = r * 0.8f;
        }

        Bomb bomb = new Bomb(world, camera, fixDef, r * 2, r * 2, r, bombpos.x, bombpos.y, fuse, (short) 0, (short) 0);
        bomb.loadAnimation(Assets.getInstance().getPackAtlas().findRegion("explosionenemy"), 3, 3, 200, 200);

        float hImpulse = 0;

        float[] hImpulseBase = new float[]{pulseBase * 0.8f, pulseBase * 0.85f, pulseBase * 0.90f, pulseBase};
        hImpulse = hImpulseBase[forceLv - 1];

        if (gameMode == 2 & hero.sawIndex == 3
                | gameMode == 4 & hero.sawIndex == 6
                | gameMode == 1 & hero.sawIndex == 7) {
            hImpulse = hImpulse * 0.6f;
        }

        float xImpulse = 0;
        // The sideways push is random between a fifth of pulseBaseZ and all of it, 0.8 to 4 with
        // the default. It points toward x = 0, so it is negative for bombs that start right of
        // centre.
        xImpulse = MathUtils.random(pulseBaseZ / 5, pulseBaseZ);

        Vector2 bombImpulse;
        if (bombx >= 0) {
            bombImpulse = new Vector2(-xImpulse, hImpulse);
        } else {
            bombImpulse = new Vector2(xImpulse, hImpulse);
        }

        bomb.getBody().applyLinearImpulse(bombImpulse, bomb.getBody().getWorldCenter(), true);
        bombsFired++;
        bombs.add(bomb);

    }

    /**
     * Same load as the constructor's. show() and adListener call it again, so interstitialAd can
     * be replaced after each b callback.
     */
    private void loadInterstitial() {
        try {
            MainGame.getInstance().activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.google.android.gms.ads.x.c_2.e(MainGame.getInstance().activity, "ca-app-pub-0000000000000000/0000000000",
                            new com.google.android.gms.ads.x.a_2.a_3().c(),
                            new com.google.android.gms.ads.x.d() {

                                @Override
                                public void a(com.google.android.gms.ads.l adError) {
                                }

                                @Override
                                public void b(com.google.android.gms.ads.x.c_2 interstitial) {
                                    interstitialAd = interstitial;
                                    interstitialAd.c(true);
                                    interstitialAd.b(adListener);
                                }
                            });
                }
            });
        } catch (Exception exc) {
        }
    }

    /**
     * Creates the saw at 1/20 of the screen height (36 px on a 720 px screen) and converts that
     * size to world units to rest it just above the bottom edge. It then derives groundLevel from
     * the saw's bounds. The saw is the single entry added to heroes.
     */
    private void createHero() {
        FixtureDef fixDef = new FixtureDef();
        fixDef.density = 0.001f;
        fixDef.friction = 0.01f;

        fixDef.restitution = 0.01f;

        fixDef.isSensor = false;
        int size = Gdx.graphics.getHeight() / 20;

        float scale = VectorUtils.screenToWorldX(camera, size);
        hero = new SawBlade(world, camera, null, fixDef, 0,
                -camera.viewportHeight / 2 + scale,
                size, (short) 2, (short) 12);

        groundLevel = -camera.viewportHeight / 2 + hero.bounds.height * 2.5f;
        heroes.add(hero);
    }

    /**
     * Drops a bomb from the top edge with no impulse, as challenge runs use. bombMode is stored on
     * the bomb as its mode, which is the run type 11 to 14.
     */
    private void spawnFallingBomb(int fuse, int jx, final int bombMode) {
        FixtureDef fixDef = new FixtureDef();
        fixDef.density = 0.001f;
        fixDef.friction = 0.01f;
        fixDef.restitution = 0.1f;
        fixDef.isSensor = false;
        float bombx = randomLaneX(jx);

        // Starts at the top edge with no impulse, so gravity alone brings it down; in challenge,
        // render also steers it toward the saw.
        Vector2 bombpos = new Vector2(bombx, camera.viewportHeight / 2);
        float r = Gdx.graphics.getHeight() / 16;
        Bomb bomb = new Bomb(world, camera, fixDef, r * 2, r * 2, r, bombpos.x, bombpos.y, fuse, (short) 0, (short) 0);
        bomb.loadAnimation(
                Assets.getInstance().getPackAtlas().findRegion("explosionenemy"), 3, 3, 200, 200);
        bomb.mode = bombMode;
        bombsFired++;
        bombs.add(bomb);
    }

    /**
     * Launches one troll of the given variant from the bottom edge; it is used for the big troll
     * (12) and for arcade pendingSpawns. forceLv 1 to 4 picks the lift from pulseBaseZ, and the
     * sideways push is a fifteenth to a fifth of pulseBaseZ toward the centre. Unlike the
     * round-based spawners it does not add to trollsSpawned, and it restarts the FIRE sound
     * itself.
     */
    private void spawnTroll(int variant, int jx, int forceLv) {

        float bombx = randomLaneX(jx);
        Vector2 bombpos = new Vector2(bombx, -camera.viewportHeight / 2);

        Ragdoll troll = new Ragdoll(world, camera, bombpos.x, bombpos.y,
                variant, bombpos.x > 0);

        float hImpulse = 0;

        float[] hImpulseBase = new float[]{pulseBaseZ * 0.8f, pulseBaseZ * 0.85f, pulseBaseZ * 0.90f, pulseBaseZ};
        hImpulse = hImpulseBase[forceLv - 1];

        float xImpulse = 0;
        xImpulse = MathUtils.random(pulseBaseZ / 15, pulseBaseZ / 5);

        Vector2 trollImpulse;
        if (bombx >= 0) {
            trollImpulse = new Vector2(-xImpulse, hImpulse);
        } else {
            trollImpulse = new Vector2(xImpulse, hImpulse);
        }

        if (useSecondBody) {
            troll.torsoBody.applyLinearImpulse(trollImpulse, troll.torsoBody.getWorldCenter(), true);
        } else {
            troll.headBody.applyLinearImpulse(trollImpulse, troll.headBody.getWorldCenter(), true);
        }
        useSecondBody = !useSecondBody;
        MathUtils.random(-2, 2);

        trolls.add(troll);
        SoundManager.getInstance().stopSound(SoundManager.SoundEffect.FIRE.name());
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.FIRE.name(), 0.9f);
    }

    /**
     * One arcade spawn round. Half the time burst stays 0 and one troll goes up; otherwise 2 or 3
     * go up together. spawnDelay is 250 ms during a quick run, 800 ms with the troll power-up, or
     * else 1500 to 2500 ms, and the round restarts spawnTimer at its end.
     */
    private void spawnArcadeTrolls() {
        int burst = 0;
        if (burstCounter > 1) {
            spawnDelay = 250;
        } else {
            spawnDelay = trollCostPowerup ? 800 : spawnIntervals[MathUtils.random(0, 2)];
            burst = MathUtils.random(1, 2);
            if (burst == 2) {
                burst = MathUtils.random(2, 3);
            } else {
                burst = 0;
            }
        }
        int jx = 0;
        int forceLv = 0;
        float[] hImpulseBase = new float[]{pulseBaseZ * 0.8f, pulseBaseZ * 0.85f, pulseBaseZ * 0.90f, pulseBaseZ};
        if (burst == 0) {
            jx = MathUtils.random(-2, 2);
            float bombx = randomLaneX(jx);
            Vector2 bombpos = new Vector2(bombx, -camera.viewportHeight / 2);
            int variant = MathUtils.random(4, 11);
            Ragdoll troll = new Ragdoll(world, camera, bombpos.x, bombpos.y,
                    variant, bombpos.x > 0);
            // The troll is kamikaze when spawnDelay equals a freshly drawn entry from the same
            // range. That happens about one time in three with normal delays, and never at 250 or
            // 800 ms.
            if (spawnDelay == spawnIntervals[MathUtils.random(0, 2)]) {
                troll.kamikaze = true;
            }

            // Kept for the bomb below, which launches one force level above the last troll.
            forceLv = MathUtils.random(0, 3);
            float hImpulse = hImpulseBase[forceLv];
            float xImpulse = 0;
            xImpulse = MathUtils.random(pulseBaseZ / 15, pulseBaseZ / 5);

            Vector2 trollImpulse;
            if (bombx >= 0) {
                trollImpulse = new Vector2(-xImpulse, hImpulse);
            } else {
                trollImpulse = new Vector2(xImpulse, hImpulse);
            }
            if (useSecondBody) {
                troll.torsoBody.applyLinearImpulse(trollImpulse, troll.torsoBody.getWorldCenter(), true);
            } else {
                troll.headBody.applyLinearImpulse(trollImpulse, troll.headBody.getWorldCenter(), true);
            }
            useSecondBody = !useSecondBody;
            trollsSpawned++;
            trolls.add(troll);
            sinceLastBomb++;
        } else {
            for (int i = 0; i < burst; i++) {
                jx = MathUtils.random(-2, 2);
                float bombx = randomLaneX(jx);
                Vector2 bombpos = new Vector2(bombx, -camera.viewportHeight / 2);
                int variant = MathUtils.random(4, 11);

                // a pending swarm troll takes the place of a regular one
                if (swarmSpawner.isTriggered() & pendingSpawns.size() > 0 & !frozen & !bigTrollActive) {

                    extraTime += MathUtils.random(2, 10) * 1000;
                    swarmSpawner.setActive(false);
                    spawnTroll(pendingSpawns.get(pendingSpawns.size() - 1), MathUtils.random(-2, 2), MathUtils.random(2, 3));
                    pendingSpawns.remove(pendingSpawns.size() - 1);

                } else {
                    Ragdoll troll = new Ragdoll(world, camera, bombpos.x, bombpos.y,
                            variant, bombpos.x > 0);

                    forceLv = MathUtils.random(0, 3);
                    float hImpulse = hImpulseBase[forceLv];
                    float xImpulse = 0;
                    xImpulse = MathUtils.random(pulseBaseZ / 15, pulseBaseZ / 5);

                    Vector2 trollImpulse;
                    if (bombx >= 0) {
                        trollImpulse = new Vector2(-xImpulse, hImpulse);
                    } else {
                        trollImpulse = new Vector2(xImpulse, hImpulse);
                    }
                    if (useSecondBody) {
                        troll.torsoBody.applyLinearImpulse(trollImpulse, troll.torsoBody.getWorldCenter(), true);
                    } else {
                        troll.headBody.applyLinearImpulse(trollImpulse, troll.headBody.getWorldCenter(), true);
                    }
                    useSecondBody = !useSecondBody;
                    trollsSpawned++;
                    trolls.add(troll);
                }
            }
            burstCounter = 0;
            sinceLastBomb++;
        }
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.FIRE.name(), 0.9f);
        // The bomb uses the lane of the last troll launched, and bombInterval is re-rolled to 5 to
        // 10 rounds.
        if (sinceLastBomb >= bombInterval) {
            bombInterval = MathUtils.random(5, 10);
            spawnBomb(5, jx, forceLv + 1);
            sinceLastBomb = 0;
        }

        spawnTimer.restart(TimeUtils.millis());
    }

    /**
     * One challenge spawn round. maxBombs is the cap on bombs on screen: a falling bomb is added
     * only while fewer are present. render passes 2 for run types 11 and 14 and 1 for 12 and 13. A
     * burst happens one time in three. The bomb uses the lane of the last troll launched.
     */
    private void spawnRunTrolls(int maxBombs, int bombMode) {
        int burst = 0;
        if (burstCounter > 1) {
            spawnDelay = 250;
        } else {
            // With the troll power-up the delay is fixed at 1500 ms. The kamikaze test below uses
            // the same one-in-three match as arcade.
            spawnDelay = trollCostPowerup ? 1500 : spawnIntervals[MathUtils.random(0, 2)];
            burst = MathUtils.random(1, 3);
            if (burst == 2) {
                burst = MathUtils.random(2, 3);
            } else {
                burst = 0;
            }
        }
        int jx = 0;
        float[] hImpulseBase = new float[]{pulseBaseZ * 0.8f, pulseBaseZ * 0.85f, pulseBaseZ * 0.90f, pulseBaseZ};
        if (burst == 0) {
            jx = MathUtils.random(-2, 2);
            float bombx = randomLaneX(jx);
            Vector2 bombpos = new Vector2(bombx, -camera.viewportHeight / 2);
            int variant = MathUtils.random(4, 11);
            Ragdoll troll = new Ragdoll(world, camera, bombpos.x, bombpos.y,
                    variant, bombpos.x > 0);
            if (spawnDelay == spawnIntervals[MathUtils.random(0, 2)]) {
                troll.kamikaze = true;
            }

            // No force level is kept here, since the falling bomb below takes no impulse.
            float hImpulse = hImpulseBase[MathUtils.random(0, 3)];

            float xImpulse = 0;
            xImpulse = MathUtils.random(pulseBaseZ / 15, pulseBaseZ / 5);

            Vector2 trollImpulse;
            if (bombx >= 0) {
                trollImpulse = new Vector2(-xImpulse, hImpulse);
            } else {
                trollImpulse = new Vector2(xImpulse, hImpulse);
            }
            if (useSecondBody) {
                troll.torsoBody.applyLinearImpulse(trollImpulse, troll.torsoBody.getWorldCenter(), true);
            } else {
                troll.headBody.applyLinearImpulse(trollImpulse, troll.headBody.getWorldCenter(), true);
            }

            useSecondBody = !useSecondBody;
            trollsSpawned++;
            trolls.add(troll);
        } else {
            for (int i = 0; i < burst; i++) {
                jx = MathUtils.random(-2, 2);
                float bombx = randomLaneX(jx);
                Vector2 bombpos = new Vector2(bombx, -camera.viewportHeight / 2);
                int variant = MathUtils.random(4, 11);

                Ragdoll troll = new Ragdoll(world, camera, bombpos.x, bombpos.y,
                        variant, bombpos.x > 0);

                float hImpulse = hImpulseBase[MathUtils.random(0, 3)];

                float xImpulse = 0;
                xImpulse = MathUtils.random(pulseBaseZ / 15, pulseBaseZ / 5);


                Vector2 trollImpulse;
                if (bombx >= 0) {
                    trollImpulse = new Vector2(-xImpulse, hImpulse);
                } else {
                    trollImpulse = new Vector2(xImpulse, hImpulse);
                }
                if (useSecondBody) {
                    troll.torsoBody.applyLinearImpulse(trollImpulse, troll.torsoBody.getWorldCenter(), true);
                } else {
                    troll.headBody.applyLinearImpulse(trollImpulse, troll.headBody.getWorldCenter(), true);
                }

                useSecondBody = !useSecondBody;
                trollsSpawned++;
                trolls.add(troll);
            }
            burstCounter = 0;
        }
        SoundManager.getInstance().stopSound(SoundManager.SoundEffect.FIRE.name());
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.FIRE.name(), 0.9f);
        if (bombs.size() < maxBombs) {
            spawnFallingBomb(5, jx, bombMode);
        }

        spawnTimer.restart(TimeUtils.millis());
    }

    /**
     * One classic spawn round. Delays are longer, 2500 to 4000 ms, or 2000 ms with the troll
     * power-up. Bursts of 2 or 3 come half the time, and a bomb goes up whenever sinceLastBomb
     * reaches bombInterval.
     */
    private void spawnClassicTrolls() {
        int burst = 0;
        if (burstCounter > 1) {
            spawnDelay = 250;
        } else {
            spawnDelay = trollCostPowerup ? 2000 : spawnIntervals[MathUtils.random(2, 5)];
            burst = MathUtils.random(1, 2);
            if (burst == 2) {
                burst = MathUtils.random(2, 3);
            } else {
                burst = 0;
            }
        }
        int jx = 0;
        int forceLv = 0;
        float[] hImpulseBase = new float[]{pulseBaseZ * 0.8f, pulseBaseZ * 0.85f, pulseBaseZ * 0.90f, pulseBaseZ};
        if (burst == 0) {
            jx = MathUtils.random(-2, 2);
            float bombx = randomLaneX(jx);
            Vector2 bombpos = new Vector2(bombx, -camera.viewportHeight / 2);
            int variant = MathUtils.random(4, 11);
            Ragdoll troll = new Ragdoll(world, camera, bombpos.x, bombpos.y,
                    variant, bombpos.x > 0);

            // Drawn from the same four entries as the delay, so a normal-delay single troll is
            // kamikaze one time in four.
            if (spawnDelay == spawnIntervals[MathUtils.random(2, 5)]) {
                troll.kamikaze = true;
            }

            forceLv = MathUtils.random(0, 3);
            float hImpulse = hImpulseBase[forceLv];
            float xImpulse = 0;
            xImpulse = MathUtils.random(pulseBaseZ / 15, pulseBaseZ / 5);

            Vector2 trollImpulse;
            if (bombx >= 0) {
                trollImpulse = new Vector2(-xImpulse, hImpulse);
            } else {
                trollImpulse = new Vector2(xImpulse, hImpulse);
            }
            if (useSecondBody) {
                troll.torsoBody.applyLinearImpulse(trollImpulse, troll.torsoBody.getWorldCenter(), true);
            } else {
                troll.headBody.applyLinearImpulse(trollImpulse, troll.headBody.getWorldCenter(), true);
            }

            useSecondBody = !useSecondBody;
            trollsSpawned++;
            trolls.add(troll);
            sinceLastBomb++;
        } else {
            for (int i = 0; i < burst; i++) {
                jx = MathUtils.random(-2, 2);
                float bombx = randomLaneX(jx);
                Vector2 bombpos = new Vector2(bombx, -camera.viewportHeight / 2);
                int variant = MathUtils.random(4, 11);
                Ragdoll troll = new Ragdoll(world, camera, bombpos.x, bombpos.y,
                        variant, bombpos.x > 0);

                forceLv = MathUtils.random(0, 3);
                float hImpulse = hImpulseBase[forceLv];
                float xImpulse = 0;
                xImpulse = MathUtils.random(pulseBaseZ / 15, pulseBaseZ / 5);

                Vector2 trollImpulse;
                if (bombx >= 0) {
                    trollImpulse = new Vector2(-xImpulse, hImpulse);
                } else {
                    trollImpulse = new Vector2(xImpulse, hImpulse);
                }
                if (useSecondBody) {
                    troll.torsoBody.applyLinearImpulse(trollImpulse, troll.torsoBody.getWorldCenter(), true);
                } else {
                    troll.headBody.applyLinearImpulse(trollImpulse, troll.headBody.getWorldCenter(), true);
                }
                useSecondBody = !useSecondBody;
                trollsSpawned++;
                trolls.add(troll);
            }
            burstCounter = 0;
            sinceLastBomb++;
        }
        SoundManager.getInstance().stopSound(SoundManager.SoundEffect.FIRE.name());
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.FIRE.name(), 0.9f);
        // The bomb re-rolls bombInterval to 3 to 6. When the last troll used the middle lane and
        // the roll is 6, the next round launches the big troll instead, and render then clears
        // bigTrollPending.
        if (sinceLastBomb >= bombInterval) {
            bombInterval = MathUtils.random(3, 6);
            spawnBomb(5, jx, forceLv + 1);
            if (jx == 0 & bombInterval == 6) {
                bigTrollPending = true;
            }
            sinceLastBomb = 0;
        }

        spawnTimer.restart(TimeUtils.millis());
    }

    /**
     * One zen round: delays of 2000 to 3000 ms, or 1500 with the troll power-up, and bursts of 2
     * to 5 one time in three. It launches no bombs and does not change trollsSpawned.
     */
    private void spawnZenTrolls() {
        int burst = 0;
        if (burstCounter > 1) {
            spawnDelay = 250;
        } else {
            spawnDelay = trollCostPowerup ? 1500 : MathUtils.random(zenInterval, zenInterval + 1000);
            burst = MathUtils.random(1, 3);
            if (burst == 2) {
                burst = MathUtils.random(2, 5);
            } else {
                burst = 0;
            }
        }
        int jx;
        float[] hImpulseBase = new float[]{pulseBaseZ * 0.8f, pulseBaseZ * 0.85f, pulseBaseZ * 0.90f, pulseBaseZ};
        if (burst == 0) {
            jx = MathUtils.random(-2, 2);
            float bombx = randomLaneX(jx);
            Vector2 bombpos = new Vector2(bombx, -camera.viewportHeight / 2);
            int variant = MathUtils.random(4, 11);
            Ragdoll troll = new Ragdoll(world, camera, bombpos.x, bombpos.y,
                    variant, bombpos.x > 0);

            // Zen delays can be any whole millisecond from 2000 to 3000, so this matches only when
            // the delay is exactly 2500 or 3000 and the draw picks that same entry.
            if (spawnDelay == spawnIntervals[MathUtils.random(2, 5)]) {
                troll.kamikaze = true;
            }

            float hImpulse = hImpulseBase[MathUtils.random(0, 3)];
            float xImpulse = 0;
            xImpulse = MathUtils.random(pulseBaseZ / 15, pulseBaseZ / 5);

            Vector2 trollImpulse;
            if (bombx >= 0) {
                trollImpulse = new Vector2(-xImpulse, hImpulse);
            } else {
                trollImpulse = new Vector2(xImpulse, hImpulse);
            }
            if (useSecondBody) {
                troll.torsoBody.applyLinearImpulse(trollImpulse, troll.torsoBody.getWorldCenter(), true);
            } else {
                troll.headBody.applyLinearImpulse(trollImpulse, troll.headBody.getWorldCenter(), true);
            }
            useSecondBody = !useSecondBody;
            trolls.add(troll);

        } else {
            for (int i = 0; i < burst; i++) {
                jx = MathUtils.random(-2, 2);
                float bombx = randomLaneX(jx);
                Vector2 bombpos = new Vector2(bombx, -camera.viewportHeight / 2);
                int variant = MathUtils.random(4, 11);
                Ragdoll troll = new Ragdoll(world, camera, bombpos.x, bombpos.y,
                        variant, bombpos.x > 0);

                float hImpulse = hImpulseBase[MathUtils.random(0, 3)];
                float xImpulse = 0;

                xImpulse = MathUtils.random(pulseBaseZ / 15, pulseBaseZ / 5);


                Vector2 trollImpulse;
                if (bombx >= 0) {
                    trollImpulse = new Vector2(-xImpulse, hImpulse);
                } else {
                    trollImpulse = new Vector2(xImpulse, hImpulse);
                }
                if (useSecondBody) {
                    troll.torsoBody.applyLinearImpulse(trollImpulse, troll.torsoBody.getWorldCenter(), true);
                } else {
                    troll.headBody.applyLinearImpulse(trollImpulse, troll.headBody.getWorldCenter(), true);
                }

                useSecondBody = !useSecondBody;
                trolls.add(troll);
            }
            burstCounter = 0;
        }
        SoundManager.getInstance().stopSound(SoundManager.SoundEffect.FIRE.name());
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.FIRE.name(), 0.9f);
        spawnTimer.restart(TimeUtils.millis());
    }

    /**
     * Twister round: one or two trolls per side, each at a random height between a quarter of the
     * view below centre and the centre. Each is pushed up and inward by lift-table values scaled
     * by 0.3 to 0.7. A variant 8 troll in the first group also sends up a bomb from the middle
     * lane, and the round restarts spawnTimer at its end without pausing it first.
     */
    private void spawnTwisterTrolls() {
        float[] hImpulseBase = new float[]{pulseBaseZ * 0.8f, pulseBaseZ * 0.85f, pulseBaseZ * 0.90f, pulseBaseZ};
        // trolls enter from just outside the left edge; the second group is mirrored to the right
        float bombx = -camera.viewportWidth / 2 * 1.1f;
        int resultNum = MathUtils.random(1, 2);
        for (int i = 0; i < resultNum; i++) {
            float randomYpos = MathUtils.random(-camera.viewportHeight / 4, 0f);
            Vector2 bombpos = new Vector2(bombx, randomYpos);
            float bombImpulseMod = MathUtils.random(0.3f, 0.7f);
            int variant = MathUtils.random(4, 11);
            Ragdoll troll = new Ragdoll(world, camera, bombpos.x, bombpos.y,
                    variant, bombpos.x > 0);

            if (variant == 8) {
                spawnBomb(5, 0, MathUtils.random(1, 4));
            }
            float yImpulse = hImpulseBase[MathUtils.random(0, 3)] * bombImpulseMod;
            float xImpulse = hImpulseBase[MathUtils.random(0, 3)] * bombImpulseMod;
            Vector2 trollImpulse = new Vector2(xImpulse, yImpulse);

            if (useSecondBody) {
                troll.torsoBody.applyLinearImpulse(trollImpulse, troll.torsoBody.getWorldCenter(), true);
            } else {
                troll.headBody.applyLinearImpulse(trollImpulse, troll.headBody.getWorldCenter(), true);
            }
            useSecondBody = !useSecondBody;
            trollsSpawned++;
            trolls.add(troll);
        }
        resultNum = MathUtils.random(1, 2);
        for (int i = 0; i < resultNum; i++) {
            float bombImpulseMod = MathUtils.random(0.3f, 0.7f);
            int variant = MathUtils.random(4, 11);

            float yImpulse = hImpulseBase[MathUtils.random(0, 3)] * bombImpulseMod;
            float randomYpos = MathUtils.random(-camera.viewportHeight / 4, 0f);
            Vector2 bombpos = new Vector2(bombx, randomYpos);
            Ragdoll troll2 = new Ragdoll(world, camera, -bombpos.x, bombpos.y,
                    variant, -bombpos.x > 0);
            float xImpulse = hImpulseBase[MathUtils.random(0, 3)] * bombImpulseMod;
            Vector2 trollImpulse2 = new Vector2(-xImpulse, yImpulse);

            if (useSecondBody) {
                troll2.torsoBody.applyLinearImpulse(trollImpulse2, troll2.torsoBody.getWorldCenter(), true);
            } else {
                troll2.headBody.applyLinearImpulse(trollImpulse2, troll2.headBody.getWorldCenter(), true);
            }
            trollsSpawned++;
            trolls.add(troll2);
        }

        spawnTimer.restart(TimeUtils.millis());
    }

    /**
     * Replaces MainGame.config with a new JSONObject that holds this run's totals under fixed
     * keys. numTotTarget holds bombsFired, and numTotTargetChecked holds the counted bomb
     * contacts. render calls it from Suspense just before showSawShop.
     */
    private void saveStats() {
        MainGame.getInstance().config = null;
        MainGame.getInstance().config = new JSONObject();
        try {
            MainGame.getInstance().config.put("numTotTrollsChecked", trollsChecked);
            MainGame.getInstance().config.put("numTotCombo", combos);
            MainGame.getInstance().config.put("numTotTarget", bombsFired);
            MainGame.getInstance().config.put("numTotTrolls", trollsSpawned);
            MainGame.getInstance().config.put("numTotTargetChecked", targetsChecked);
            MainGame.getInstance().config.put("numTotCritical", criticals);
            MainGame.getInstance().config.put("numShootBigTrolls", bigTrollsShot);
            MainGame.getInstance().config.put("numPoints", score);
            MainGame.getInstance().config.put("numBonusXp", bonusXp);
            MainGame.getInstance().config.put("numBonusStar", bonusStars);

        } catch (JSONException jex) {
            jex.printStackTrace();
        }
    }

    /**
     * Does not raise the count itself; its callers add to interstitialCount first. At 4 or more it
     * resets the count to 0, saves it, and on the UI thread calls d on interstitialAd if one has
     * loaded. Below 4 it only saves the count.
     */
    public void showAdIfDue() {
        if (interstitialCount >= 4) {
            interstitialCount = 0;
            prefs.edit().putInt("countintestitial", interstitialCount).commit();
            try {
                MainGame.getInstance().activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAd != null) {
                            interstitialAd.d(MainGame.getInstance().activity);
                        }
                    }
                });
            } catch (Exception exc) {
            }
        } else {
            prefs.edit().putInt("countintestitial", interstitialCount).commit();
        }
    }


    /**
     * Each frame it clears the screen and draws the background, updates the countdown, and runs
     * the branch for the state read at the start. It then draws particles and the stage and steps
     * the physics world. In Prestart and Paused no branch matches, so only the background,
     * particles, stage and world step run, with paused bodies switched off by setWorldPaused.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();


        float viewportWidth = camera.viewportWidth;
        float viewportHeight = camera.viewportHeight;
        batch.draw(background, -viewportWidth / 2, -viewportHeight / 2, viewportWidth, viewportHeight);
        batch.end();

        // Modes 2 to 4 count down; a frozen arcade run counts from frozenElapsed instead of the
        // live clock.
        if (gameMode != 1 & state == GameState.Active) {
            long countdown;
            if (!frozen) {
                countdown = timeLimit - mainTimer.getElapsedMillis();
            } else {
                countdown = timeLimit - frozenElapsed;
            }
            // The cast applies to countdown before the division, so 59400 ms left shows 0:59.
            // Negative values show as 0:00.
            remainingSeconds = (int) countdown / 1000;
            timerLabel.setText(String.format("%d:%02d", Math.max(remainingSeconds, 0) / 60, Math.max(remainingSeconds, 0) % 60));

            if (remainingSeconds < countdownSeconds) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.TIMER.name(), 0.5f);
                countdownSeconds--;
            }
        }

        // Copied once, so a state change made during this frame takes effect on the next one.
        Enum<?> currentState = state;
        if (currentState == GameState.Loading) {

            // start the run on the second frame after the prestart window closes
            if (++loadingFrames == 2) {
                loadingFrames = 0;
                trollsChecked = 0;
                state = GameState.Active;
                // Each mode resets the counters, sets the time limit and first spawnDelay, and
                // restarts mainTimer. In classic the limit is at most 60000 + 10000 with the time
                // power-up, + 10000 for sawselected 11 and + 10000 for wall 8, so 90000 ms. These
                // checks read the sawselected preference, not hero.sawIndex.
                switch (gameMode) {
                    case 1:
                        resetCounters();
                        timeLimit = hasTimePowerup ? classicDuration + 10000 : classicDuration;
                        if (MainGame.getInstance().getPreferences().getInt("sawselected", 1) == 11) {
                            timeLimit += 10000;
                        }
                        if (wallType == 8) {
                            timeLimit += 10000;
                        }
                        spawnDelay = classicInterval;
                        mainTimer.restart(TimeUtils.millis());
                        countdownSeconds = 10;
                        // Classic leaves timerLabel hidden, and the countdown code skips mode 1,
                        // so a classic run shows no clock.
                        break;
                    case 2:
                        resetCounters();
                        spawnDelay = arcadeInterval;
                        timeLimit = hasTimePowerup ? arcadeDuration + 10000 : arcadeDuration;
                        mainTimer.restart(TimeUtils.millis());
                        // Arcade also starts swarmSpawner and clears any effect state and label
                        // left from an earlier run.
                        swarmSpawner.start(TimeUtils.millis());
                        countdownSeconds = 10;
                        timerLabel.setVisible(true);
                        twisterActive = false;
                        frozenLabel.setVisible(false);
                        break;
                    case 3:
                        resetCounters();
                        countdownSeconds = 10;
                        spawnDelay = zenInterval;
                        timeLimit = hasTimePowerup ? zenDuration + 10000 : zenDuration;
                        if (MainGame.getInstance().getPreferences().getInt("sawselected", 1) == 8) {
                            timeLimit += 10000;
                        }
                        twisterActive = false;
                        frozenLabel.setVisible(false);
                        spawnDelay = zenInterval;
                        mainTimer.restart(TimeUtils.millis());
                        timerLabel.setVisible(true);
                        break;
                    case 4:
                        resetCounters();
                        countdownSeconds = 10;
                        timeLimit = hasTimePowerup ? runDuration + 10000 : runDuration;
                        if (MainGame.getInstance().getPreferences().getInt("sawselected", 1) == 9) {
                            timeLimit += 10000;
                        }
                        // Each run type has its own wall that adds 10 s: wall 10 for type 11, 9
                        // for 12, 11 for 13 and 12 for 14.
                        switch (runType) {
                            case 11:
                                if (wallType == 10)
                                    timeLimit += 10000;
                                break;
                            case 12:
                                if (wallType == 9)
                                    timeLimit += 10000;
                                break;
                            case 13:
                                if (wallType == 11)
                                    timeLimit += 10000;
                                break;
                            case 14:
                                if (wallType == 12)
                                    timeLimit += 10000;
                                break;
                        }
                        spawnDelay = runInterval;
                        mainTimer.restart(TimeUtils.millis());
                        break;
                }

            }
        } else if (currentState == GameState.Active) {
            scoreLabel.setText(String.valueOf(score));
            batch.begin();
            for (Sprite sprite : sprites) {
                sprite.draw(batch);
            }

            // Walks backwards, so removing a faded blood sprite does not skip the next one.
            for (int i = bloodEffects.size() - 1; i >= 0; i--) {
                AnimatedSprite anim = bloodEffects.get(i);
                if (anim.alpha > 0) {
                    anim.draw(batch, delta);
                } else {
                    bloodEffects.remove(i);
                }
            }

            switch (gameMode) {
                case 1:
                    if (mainTimer.getElapsedMillis() < timeLimit) {
                        if (showSpring) {
                            springSprite.draw(batch);
                        }
                        // Integer division, so this turns true once elapsed reaches spawnDelay:
                        // 2499 / 2500 is 0 and 2500 / 2500 is 1.
                        if (spawnTimer.getElapsedMillis() / spawnDelay > 0) {
                            showSpring = false;
                            spawnTimer.pause();
                            if (!bigTrollPending) {
                                // Updated before the spawn call, which reads it to choose the 250
                                // ms spacing.
                                burstCounter = burstCounter > 0 ? burstCounter - 1 : MathUtils.random(1, 4);
                                spawnClassicTrolls();
                            } else {
                                // The big-troll round waits 4000 ms and zeroes bigTrollsShot, so
                                // the hit popup for this troll starts at 1.
                                spawnTimer.pause();
                                spawnDelay = 4000;
                                bigTrollsShot = 0;
                                spawnTroll(12, MathUtils.random(-2, 2), MathUtils.random(2, 3));
                                spawnTimer.restart(TimeUtils.millis());
                                bigTrollPending = false;
                            }
                        }
                    } else if (trolls.size() == 0 & bombs.size() == 0) {
                        timerLabel.setText("");
                        mainTimer.pause();
                        spawnTimer.pause();
                        if (score > recordScore) {
                            prefs.edit().putInt("recordclassic", score).commit();
                        }
                        specialLabel.setVisible(false);
                        animateGameOver();
                        state = GameState.Suspense;
                        suspenseDelay = 4000;
                        suspenseTimer.restart(TimeUtils.millis());
                    }
                    break;
                case 2:
                    // frozenElapsed follows mainTimer except while frozen, so the time-limit test
                    // below stops along with the clock.
                    if (!frozen) {
                        frozenElapsed = mainTimer.getElapsedMillis();
                    }
                    if (frozenElapsed < timeLimit) {
                        if (spawnTimer.getElapsedMillis() / spawnDelay > 0) {
                            // The twister ends only on a spawn round that finds effectTimer past
                            // powerDuration, so it can outlast powerDuration by up to one 700 ms
                            // delay. That round still spawns twister trolls.
                            if (twisterActive) {
                                if (effectTimer.getElapsedMillis() / powerDuration > 0) {
                                    effectTimer.pause();
                                    spawnDelay = 2000;
                                    twisterActive = false;
                                    frozenLabel.setVisible(false);
                                    specialLabel.setVisible(false);
                                }
                                spawnTwisterTrolls();
                            } else if (mainTimer.getElapsedMillis() < 55000) {
                                spawnTimer.pause();
                                burstCounter = burstCounter > 0 ? burstCounter - 1 : MathUtils.random(1, 4);
                                // Freeze and double score also end only on a round that finds
                                // effectTimer past powerDuration. All three effects share
                                // effectTimer, so a newer effect restarts the clock for an older
                                // one that is still running.
                                if (frozen) {
                                    if (effectTimer.getElapsedMillis() / powerDuration > 0) {
                                        effectTimer.pause();
                                        mainTimer.setStartMillis(TimeUtils.millis());
                                        frozen = false;
                                        frozenLabel.setVisible(false);
                                        specialLabel.setVisible(false);
                                    }
                                } else if (doubleScore && effectTimer.getElapsedMillis() / powerDuration > 0) {
                                    effectTimer.pause();
                                    doubleScore = false;
                                    frozenLabel.setVisible(false);
                                    specialLabel.setVisible(false);
                                }
                                spawnArcadeTrolls();
                            } else {
                                // last seconds of the arcade run: one big troll. A freeze ends
                                // here too, and the clock it paused runs again.
                                if (frozen) {
                                    mainTimer.setStartMillis(TimeUtils.millis());
                                }
                                frozen = false;
                                doubleScore = false;
                                twisterActive = false;
                                frozenLabel.setVisible(false);
                                specialLabel.setVisible(false);
                                spawnTimer.pause();
                                spawnDelay = 5000;
                                bigTrollsShot = 0;
                                bigTrollActive = true;
                                spawnTroll(12, MathUtils.random(-2, 2), MathUtils.random(2, 3));
                                spawnTimer.restart(TimeUtils.millis());
                            }
                        }
                    } else if (trolls.size() == 0 & bombs.size() == 0) {
                        timerLabel.setText("");
                        timerLabel.setVisible(false);
                        mainTimer.pause();
                        spawnTimer.pause();
                        frozenLabel.setVisible(false);
                        specialLabel.setVisible(false);
                        SoundManager.getInstance().pauseGameMusic();
                        if (SoundManager.getInstance().isMusicEnabled()) {
                            SoundManager.getInstance().playSound(SoundManager.SoundEffect.SUCCESS.name(), 5);
                        } else {
                            SoundManager.getInstance().playSound(SoundManager.SoundEffect.END.name(), 5);
                        }
                        if (score > recordScore) {
                            prefs.edit().putInt("recordarcade", score).commit();
                        }
                        createTimeOutWindow();
                        if (!stage.getActors().contains(timeOutWindow, true)) {
                            stage.addActor(timeOutWindow);
                        }
                        timeOutWindow.setModal(true);
                        timeOutWindow.setVisible(true);
                        bigTrollActive = false;
                        state = GameState.Suspense;
                        suspenseDelay = 5000;
                        suspenseTimer.restart(TimeUtils.millis());

                    }
                    break;
                case 3:
                    // Zen re-centres the bonus popup every frame.
                    bonusPopup.setPosition(stage.getWidth() / 2, stage.getHeight() / 2);
                    // Zen launches no bombs, so after the limit it ends once the trolls are gone.
                    if (mainTimer.getElapsedMillis() >= timeLimit) {

                        if (trolls.size() == 0 & bombs.size() == 0) {
                            timerLabel.setText("");
                            mainTimer.pause();
                            spawnTimer.pause();
                            specialLabel.setVisible(false);
                            if (score > recordScore) {
                                prefs.edit().putInt("recordzen", score).commit();
                            }
                            state = GameState.Suspense;
                            suspenseDelay = 4000;
                            suspenseTimer.restart(TimeUtils.millis());
                            SoundManager.getInstance().pauseGameMusic();
                            animateGameOver();
                        }

                    } else if (spawnTimer.getElapsedMillis() / spawnDelay > 0) {
                        if (twisterActive) {
                            if (effectTimer.getElapsedMillis() / powerDuration > 0) {
                                effectTimer.pause();
                                spawnDelay = zenInterval;
                                twisterActive = false;
                                frozenLabel.setVisible(false);
                            }
                            spawnTwisterTrolls();
                        } else {
                            spawnTimer.pause();
                            burstCounter = burstCounter > 0 ? burstCounter - 1 : MathUtils.random(1, 4);
                            spawnZenTrolls();
                        }
                    }
                    break;
                case 4:
                    // The challenge bomb cap depends on the run type. After the limit, challenge
                    // waits only for the trolls and destroys any bombs still in play.
                    if (mainTimer.getElapsedMillis() < timeLimit) {
                        if (spawnTimer.getElapsedMillis() / spawnDelay > 0) {
                            spawnTimer.pause();
                            burstCounter = burstCounter > 0 ? burstCounter - 1 : MathUtils.random(1, 4);
                            switch (runType) {
                                case 11:
                                    spawnRunTrolls(2, 11);
                                    break;
                                case 12:
                                    spawnRunTrolls(1, 12);
                                    break;
                                case 13:
                                    spawnRunTrolls(1, 13);
                                    break;
                                case 14:
                                    spawnRunTrolls(2, 14);
                                    break;
                            }
                        }
                    } else if (trolls.size() == 0) {
                        // Walks backwards, so removing by object leaves the indexes still to visit
                        // in place.
                        for (int i = bombs.size() - 1; i >= 0; i--) {
                            Bomb bomb = bombs.get(i);
                            bombs.remove(bomb);
                            bomb.stopFuseSound();
                            bomb.destroy();
                        }

                        timerLabel.setText("");
                        mainTimer.pause();
                        spawnTimer.pause();
                        specialLabel.setVisible(false);
                        state = GameState.Suspense;
                        suspenseDelay = 3000;
                        suspenseTimer.restart(TimeUtils.millis());
                        SoundManager.getInstance().pauseGameMusic();
                        animateGameOver();
                        // Records go under one key per run type; any other runType saves nothing.
                        if (score > recordScore) {
                            switch (runType) {
                                case 11:
                                    prefs.edit().putInt("recordbounce", score).commit();
                                    break;
                                case 12:
                                    prefs.edit().putInt("recordfollowme", score).commit();
                                    break;
                                case 13:
                                    prefs.edit().putInt("recordswincing", score).commit();
                                    break;
                                case 14:
                                    prefs.edit().putInt("recordswarm", score).commit();
                                    break;
                            }

                        }
                    }
                    break;
            }

            // Drawn and tested for each saw in heroes. A bomb contact counts only while the bomb
            // is alive, overlaps the saw's bounds and is above groundLevel.
            for (int j = heroes.size() - 1; j >= 0; j--) {
                SawBlade trap = heroes.get(j);

                if (trap.active) {
                    trap.draw(batch, delta);
                }

                for (int i = 0; i < bombs.size(); i++) {
                    Bomb bomb = bombs.get(i);

                    boolean result = bomb.checkCollision(trap.bounds);
                    if (bomb.alive & result & bomb.getBody().getPosition().y > groundLevel) {

                        // the bomb power-up absorbs the first hits
                        if (bombCostPowerup) {
                            // Each frame of contact uses one absorbed hit, and the break ends bomb
                            // testing for this frame. The sixth absorbed hit switches the shield
                            // off.
                            if (++bombShieldHits >= 6) {
                                bombCostPowerup = false;
                                bombArrowIcon.setVisible(false);
                            }
                            break;
                        }

                        // Counted once per frame of contact, the same way as the shield.
                        targetsChecked++;
                        if (gameMode == 1) {
                            // In classic, an explosion ends the run at once with game over and a 4
                            // s Suspense. The continue skips the spark and fuse start below.
                            if (bomb.fuseState >= hitsToKill) {
                                bomb.stopFuseSound();
                                bomb.detonate();
                                SoundManager.getInstance().playSound(SoundManager.SoundEffect.EXPLOSION.name(), 5);
                                FireworkEffect explosion = new FireworkEffect(new Vector2(bomb.position.x, bomb.position.y), "particle");
                                explosion.effect.start();
                                particleEffects.add(explosion);
                                state = GameState.Suspense;
                                suspenseDelay = 4000;
                                suspenseTimer.restart(TimeUtils.millis());
                                SoundManager.getInstance().pauseGameMusic();
                                animateGameOver();
                                if (score > recordScore) {
                                    prefs.edit().putInt("recordclassic", score).commit();
                                }
                                continue;
                            }
                            bomb.fuseState++;
                        } else if (gameMode == 2) {
                            // In arcade, an explosion costs 10 points, or 5 with sawIndex 13, and
                            // never takes score below 0, so 7 becomes 0. It destroys every bomb
                            // and troll on screen while state stays Active. After
                            // clearBombsAndTrolls the list is empty, so the loop ends.
                            if (bomb.fuseState >= hitsToKill) {
                                spawnTimer.pause();
                                suspenseDelay = 2000;
                                suspenseTimer.restart(TimeUtils.millis());
                                bomb.alive = false;
                                if (hero.sawIndex == 13) {
                                    scorePopup.flash("-5");
                                    score = score - 5 > 0 ? score - 5 : 0;
                                } else {
                                    scorePopup.flash("-10");
                                    score = score - 10 > 0 ? score - 10 : 0;
                                }
                                Vector2 popupPos = CameraUtils.toScreen(camera,
                                        new Vector2(bomb.position.x - bomb.bombWidth / 2, bomb.position.y));
                                scorePopup.setPosition(popupPos.x, popupPos.y);
                                SoundManager.getInstance().playSound(SoundManager.SoundEffect.METAL.name(), 5);
                                clearBombsAndTrolls();
                                FireworkEffect explosion = new FireworkEffect(new Vector2(bomb.position.x, bomb.position.y), "particle");
                                explosion.effect.start();
                                particleEffects.add(explosion);
                                scorePopup.setVisible(true);
                                bloodEffects.clear();
                                continue;
                            }
                            bomb.fuseState++;
                        } else if (gameMode == 4) {
                            // Challenge works the same way, with sawIndex 5 as the cheaper saw,
                            // and it detonates the bomb first.
                            if (bomb.fuseState >= hitsToKill) {
                                spawnTimer.pause();
                                bomb.detonate();
                                suspenseDelay = 2000;
                                suspenseTimer.restart(TimeUtils.millis());
                                bomb.stopFuseSound();
                                if (hero.sawIndex == 5) {
                                    scorePopup.flash("-5");
                                    score = score - 5 > 0 ? score - 5 : 0;
                                } else {
                                    scorePopup.flash("-10");
                                    score = score - 10 > 0 ? score - 10 : 0;
                                }
                                Vector2 popupPos = CameraUtils.toScreen(camera,
                                        new Vector2(bomb.position.x - bomb.bombWidth / 2, bomb.position.y));
                                scorePopup.setPosition(popupPos.x, popupPos.y);
                                SoundManager.getInstance().playSound(SoundManager.SoundEffect.METAL.name(), 5);
                                clearBombsAndTrolls();
                                FireworkEffect explosion = new FireworkEffect(new Vector2(bomb.position.x, bomb.position.y), "particle");
                                explosion.effect.start();
                                particleEffects.add(explosion);
                                bloodEffects.clear();
                                continue;
                            }
                            bomb.fuseState++;
                        } else {
                            continue;
                        }
                        // Reached only on the fuse-lighting contact, after fuseState has gone up.
                        bomb.startSparks();
                        bomb.playFuseSound();
                    }
                }
            }

            for (int i = trolls.size() - 1; i >= 0; i--) {
                Ragdoll troll = trolls.get(i);
                if (!troll.isBelowScreen()) {
                    // & evaluates all three tests; a troll counts only while simpleDraw is set and
                    // its torso is above groundLevel.
                    if (troll.checkHit(hero.bounds) & troll.simpleDraw & troll.torsoBody.getPosition().y > groundLevel) {
                        hitTroll(troll);
                    }
                    troll.draw(batch, delta);
                } else {
                    // In classic, a regular troll that falls off the bottom unhit lights a star.
                    // livesLost counts these misses, and the third one ends the run. Big trolls
                    // (variant 12) cost nothing.
                    if (gameMode == 1 && troll.simpleDraw) {
                        if (troll.variant != 12) {
                            SoundManager.getInstance().playSound(SoundManager.SoundEffect.SPRING.name(), 0.2f);
                            springSprite.setPosition(troll.torsoPosition.x - springSprite.getHeight() / 2,
                                    -camera.viewportHeight / 2);
                            showSpring = true;
                            livesLost++;
                            switch (livesLost) {
                                case 1:
                                    star1.setVisible(true);
                                    break;
                                case 2:
                                    star2.setVisible(true);
                                    break;
                                case 3:
                                    star3.setVisible(true);
                                    break;
                            }
                        }
                        // Checked for every classic troll leaving the bottom while simpleDraw is
                        // set. On the third miss livesLost goes back to 0 and state moves to
                        // Suspense, which stops further spawning. The lit stars stay visible until
                        // Suspense ends and hides them.
                        if (livesLost >= 3) {
                            livesLost = 0;
                            spawnTimer.pause();
                            SoundManager.getInstance().pauseGameMusic();
                            animateGameOver();
                            for (int r = bombs.size() - 1; r >= 0; r--) {
                                bombs.get(r).stopFuseSound();
                            }
                            if (score > recordScore) {
                                prefs.edit().putInt("recordclassic", score).commit();
                            }
                            state = GameState.Suspense;
                            suspenseDelay = 4000;
                            suspenseTimer.restart(TimeUtils.millis());
                        }
                    }
                    // Marked here and removed in the next loop, after every troll has been drawn.
                    troll.alive = false;
                }
            }
            // A separate pass, so destroy runs outside the drawing loop.
            for (int i = trolls.size() - 1; i >= 0; i--) {
                Ragdoll troll = trolls.get(i);
                if (!troll.alive) {
                    trolls.remove(i);
                    troll.destroy();
                }
            }
            // In challenge, each bomb in view steers toward the saw. Dead bombs and bombs below
            // the screen lose their fuse sound and are destroyed, while live bombs in view stay.
            // The backward walk keeps removal by object in step with the index.
            for (int i = bombs.size() - 1; i >= 0; i--) {
                Bomb bomb = bombs.get(i);
                if (!bomb.isBelowScreen()) {

                    if (gameMode == 4) {
                        bomb.steer(hero.body.getPosition());
                    }
                    bomb.draw(batch, delta);

                    if (bomb.alive) {
                        continue;
                    }
                    bomb.stopFuseSound();
                    bombs.remove(bomb);

                } else {
                    bombs.remove(bomb);
                    bomb.stopFuseSound();
                }
                bomb.destroy();
            }

            pauseButton.draw(batch, 1f);
            batch.end();

            // The freeze overlay goes over the world and under the particles and stage, which are
            // drawn after it.
            if (frozen & freezeEffect != null) {
                batch.begin();
                batch.draw(freezeEffect, -camera.viewportWidth / 2, -camera.viewportHeight / 2, camera.viewportWidth, camera.viewportHeight);
                batch.end();
            }

        } else if (currentState == GameState.Suspense) {

            batch.begin();

            if (suspenseTimer.getElapsedMillis() / suspenseDelay > 0) {
                switch (gameMode) {
                    case 1:
                        clearBombsAndTrolls();
                        star1.setVisible(false);
                        star2.setVisible(false);
                        star3.setVisible(false);
                        spawnTimer.pause();
                        suspenseTimer.pause();
                        timerLabel.setText("");
                        mainTimer.pause();
                        showSpring = false;
                        saveStats();
                        MainGame.getInstance().skipResult = false;
                        MainGame.getInstance().showSawShop();
                        interstitialCount++;
                        showAdIfDue();
                        batch.end();
                        break;
                    case 2:
                        clearBombsAndTrolls();
                        suspenseTimer.pause();
                        saveStats();
                        MainGame.getInstance().skipResult = false;
                        timeOutWindow.setModal(false);
                        timeOutWindow.setVisible(false);
                        MainGame.getInstance().showSawShop();
                        interstitialCount += 2;
                        showAdIfDue();
                        batch.end();
                        break;
                    case 3:
                    case 4:
                        clearBombsAndTrolls();
                        suspenseTimer.pause();
                        saveStats();
                        MainGame.getInstance().skipResult = false;
                        MainGame.getInstance().showSawShop();
                        interstitialCount += 2;
                        showAdIfDue();
                        batch.end();
                        break;
                    default:
                        batch.end();
                        break;
                }

            } else {
                batch.end();
            }
        }

        batch.begin();
        // Walks backwards so removal is safe; a finished effect is reset and disposed before
        // removal. Effects keep playing in every state.
        for (int i = particleEffects.size() - 1; i >= 0; i--) {
            ParticleEffect particleEffect = particleEffects.get(i);
            particleEffect.update(delta);
            particleEffect.draw(batch, delta);
            if (particleEffect.isComplete()) {
                particleEffect.reset();
                particleEffect.dispose();
                particleEffects.remove(i);
            }
        }
        batch.end();

        // The stage uses a pixel viewport and is drawn over everything else.
        stage.act(delta);
        stage.draw();
        // slow motion while frozen or while the big troll is on screen
        if (frozen || bigTrollActive) {
            // The step is fixed and ignores delta, so physics speed follows the frame rate. At 60
            // fps the normal 1/25 s step gives 2.4 simulated seconds per real second, and the 1/70
            // s step about 0.86. The world steps in every state, Prestart and Paused included.
            world.step(1 / 70f, 3, 2);
        } else {
            world.step(1 / 25f, 3, 2);
        }
    }

    /**
     * Scores a saw hit on a troll. It pulses the HUD troll head and spawns the troll's hit
     * indicator at the saw. A regular troll gets knock-back, blood, a possible life regain,
     * points, XP and extra bonuses and arcade effects; a big troll gets a running hit count and
     * fireworks. Both paths then play the smash sound, cut the head and arm joints, add any
     * kamikaze critical and count toward a combo.
     */
    private void hitTroll(Ragdoll troll) {
        trollHead.addAction(Actions.sequence(Actions.scaleTo(0.8f, 0.8f, 0.1f),
                Actions.scaleTo(1.0f, 1.0f, 0.1f)));
        troll.indicator.setPosition(hero.body.getPosition().x, hero.body.getPosition().y);
        troll.indicator.spawn(hero.body.getPosition().x, hero.body.getPosition().y);
        Vector2 velocity = new Vector2(hero.body.getLinearVelocity().x,
                hero.body.getLinearVelocity().y);
        // A unit vector along the saw's motion; a still saw gives a zero vector and no knock-back.
        velocity.nor();
        Vector2 hitImpulse = velocity.scl(0.5f);
        if (troll.variant != 12) {
            troll.savePosition(false);
            // hitImpulse is the same object as velocity, and scl(0.01f) below changes it in place.
            // The torso gets a push of length 0.5 and the head 0.005.
            troll.torsoBody.applyLinearImpulse(hitImpulse, troll.torsoBody.getMassData().center, true);
            troll.headBody.applyLinearImpulse(hitImpulse.scl(0.01f), troll.headBody.getMassData().center, true);
            bloodEffects.add(new AnimatedSprite(camera,
                    Assets.getInstance().getPackAtlas().findRegion("bloodSheet"), 3,
                    3, scaleX * 180.0f, scaleY * 180.0f, troll.torsoPosition.x, troll.torsoPosition.y));
            // every 10 hits in classic mode gives one life back
            int hits = ++lifeHits;
            // Needs exactly two lives lost, and lifeHits keeps growing in the meantime. A player
            // at 14 hits who then loses a second life regains it on the next hit. The restored
            // life hides star2, the second star lit.
            if (hits >= 10 & gameMode == 1 & livesLost == 2) {
                lifeHits = 0;
                livesLost--;
                bonusPopup.flash(MainGame.getInstance().getString(R.string.earn_life));
                bonusPopup.setPosition(stage.getWidth() / 2, stage.getHeight() / 2);
                star2.setVisible(false);
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.TIMER.name(), 5);
            }
            int checked = ++trollsChecked;
            // One point per regular hit, or two while frozen, under double score, or in a twister
            // with sawIndex 12.
            score = !frozen && !doubleScore && !(twisterActive & hero.sawIndex == 12) ? score + 1 : score + 2;
            // Paid on exactly the 24th regular hit, outside zen and only with at most 2 bomb
            // contacts. bonusXp is 150, 200 or 250 and is only shown and saved.
            if (checked == bonusEvery & gameMode != 3 & targetsChecked <= 2) {
                bonusXp = spawnIntervals[MathUtils.random(0, 2)] / 10;
                bonusPopup.setDelay(2);
                bonusPopup.flash("Bonus\n  +" + bonusXp);
                bonusPopup.setPosition(stage.getWidth() / 2 - extraPopup.getWidth() / 2,
                        stage.getHeight() / 2);
            }
            // Paid on the first regular hit with score above 21 while gamesPlayed is at least 2.
            // The extra is 15 to 40 points, plus 10 on wall 3, and gamesPlayed drops to 0 so it
            // pays once.
            if (gamesPlayed >= 2 & score > 21) {
                gamesPlayed = 0;
                int extra = spawnIntervals[MathUtils.random(0, 5)] / 100;
                if (wallType == 3) {
                    extra += 10;
                }
                extraPopup.flash("Extra\n   +" + extra);
                score += extra;
                extraPopup.setPosition(stage.getWidth() / 2 - extraPopup.getWidth() / 2,
                        stage.getHeight() / 2);
            }
            // In arcade, variants 1, 2 and 3 start freeze, twister and double score. Freeze lasts
            // 15 s (20 s on wall 7) and pauses mainTimer; twister lasts 10 s (15 s on wall 5) and
            // cuts spawnDelay to 700 ms; double score lasts 20 s (25 s on wall 6). Each restarts
            // effectTimer and puts its name in frozenLabel before showSpecialLabel sizes the
            // banner from that text.
            int variant = troll.variant;
            if (variant == 1 & gameMode == 2) {
                frozen = true;
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.SPECIAL.name(), 5);
                powerDuration = wallType == 7 ? 20000 : 15000;
                effectTimer.restart(TimeUtils.millis());
                frozenLabel.setText("Frozen");
                frozenLabel.setVisible(true);
                showSpecialLabel();
                mainTimer.pause();
                frozenLabel.setPosition(stage.getWidth() / 2 - scoreLabel.getWidth() / 2,
                        stage.getHeight() - scoreLabel.getHeight() * 1.2f);
            } else if (gameMode == 2 & variant == 2) {
                effectTimer.restart(TimeUtils.millis());
                spawnDelay = 700;
                twisterActive = true;
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.SPECIAL.name(), 5);
                if (wallType == 5) {
                    powerDuration = 15000;
                } else {
                    powerDuration = 10000;
                }
                frozenLabel.setText("Twister");
                showSpecialLabel();
                frozenLabel.setVisible(true);
                frozenLabel.setPosition(stage.getWidth() / 2 - scoreLabel.getWidth() / 2,
                        stage.getHeight() - scoreLabel.getHeight() * 1.2f);
            } else if (variant == 3 & gameMode == 2) {
                effectTimer.restart(TimeUtils.millis());
                doubleScore = true;
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.SPECIAL.name(), 5);
                powerDuration = wallType == 6 ? 25000 : 20000;
                frozenLabel.setText("Double Scores");
                showSpecialLabel();
                frozenLabel.setVisible(true);
                frozenLabel.setPosition(stage.getWidth() / 2 - scoreLabel.getWidth() / 2,
                        stage.getHeight() - scoreLabel.getHeight() * 1.2f);
            } else if (gamesPlayed == 2 & score > 25 & gameMode == 4) {
                gamesPlayed = 0;
                Vector2 popupPos = CameraUtils.toScreen(camera,
                        new Vector2(troll.torsoPosition.x, troll.torsoPosition.y));
                int extra = spawnIntervals[MathUtils.random(2, 5)] / 100;
                if (wallType == 3) {
                    extra += 10;
                }
                extraPopup.flash("Extra\n   +" + extra);
                score += extra;
                extraPopup.setPosition(popupPos.x, popupPos.y);
            }
        } else {
            // For a big troll, each hit adds 1 point and 1 to bigTrollsShot, or 2 of each with
            // sawIndex 10 in arcade. The popup shows the running total since the troll was
            // launched.
            if (hero.sawIndex == 10 & gameMode == 2) {
                bigTrollsShot += 2;
                score += 2;
            } else {
                bigTrollsShot++;
                score += 1;
            }
            troll.indicator.setPosition(hero.body.getPosition().x, hero.body.getPosition().y);
            troll.indicator.spawn(hero.body.getPosition().x, hero.body.getPosition().y);
            bloodEffects.add(new AnimatedSprite(camera,
                    Assets.getInstance().getPackAtlas().findRegion("bloodSheet"), 3,
                    3, scaleX * 140.0f, scaleY * 140.0f, troll.torsoPosition.x, troll.torsoPosition.y));
            scorePopup.flash("+" + bigTrollsShot);
            Vector2 popupPos = CameraUtils.toScreen(camera,
                    new Vector2(troll.torsoPosition.x, troll.torsoPosition.y));
            scorePopup.setPosition(popupPos.x, popupPos.y);
            FireworksEffect fireworks = new FireworksEffect(new Vector2(troll.torsoPosition.x,
                    troll.torsoPosition.y), "particle");
            fireworks.self.start();
            particleEffects.add(fireworks);
        }
        SoundManager.getInstance().stopSound(SoundManager.SoundEffect.SMASH.name());
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.SMASH.name(), 5);
        troll.removeHeadAndArmJoints();
        // A kamikaze troll adds a critical of 20 points in classic and 10 elsewhere, counted in
        // both score and criticals.
        if (troll.kamikaze) {
            Vector2 popupPos = CameraUtils.toScreen(camera,
                    new Vector2(troll.torsoPosition.x, troll.torsoPosition.y));
            if (gameMode == 1) {
                extraPopup.flash("Critical\n   +20");
                criticals += 20;
                score += 20;
            } else {
                extraPopup.flash("Critical\n   +10");
                criticals += 10;
                score += 10;
            }
            extraPopup.setPosition(popupPos.x, popupPos.y);
        }
        // A combo needs a third hit before the next touch. It scores count squared, 9, or 11 on
        // wall 2, and comboCount returns to 0, so count is always 3 here.
        int count = comboCount + 1;
        comboCount = count;
        if (count > 2) {
            combos++;
            if (wallType == 2) {
                score = score + count * count + 2;
            } else {
                score += count * count;
            }
            Vector2 popupPos = CameraUtils.toScreen(camera,
                    new Vector2(troll.torsoPosition.x, troll.torsoPosition.y));
            comboPopup.flash("Combo x" + comboCount);
            comboPopup.setPosition(popupPos.x, popupPos.y);
            comboPopup.setVisible(true);
            comboCount = 0;
            FireworksEffect fireworks = new FireworksEffect(new Vector2(troll.torsoPosition.x,
                    troll.torsoPosition.y), "particle");
            fireworks.self.start();
            particleEffects.add(fireworks);
        }
    }

    /**
     * Sizes the special banner from the label text, e.g. "Twister" is 7 half font sizes wide. It
     * is a tenth of the stage tall and centered at the top.
     */
    private void showSpecialLabel() {
        specialLabel.setSize(fontTheme.getHalfSize() * frozenLabel.getText().length, stage.getHeight() * 0.1f);
        specialLabel.setOrigin(specialLabel.getWidth() / 2, specialLabel.getHeight() / 2);
        specialLabel.setPosition(stage.getWidth() / 2 - specialLabel.getWidth() / 2,
                stage.getHeight() - specialLabel.getHeight());
        specialLabel.setVisible(true);
    }

    @Override
    public void resize(int width, int height) {
    }

    /**
     * Sets up the screen for one run: world, preferences, lists, stage, mode-specific HUD, pause
     * button and menu, the saw, four stopwatches and the prestart window. Input is left with the
     * stage so the window's button can be pressed. It then reads records, the games counter and
     * power-ups, adds the power-up icons, resets counters and durations, starts music and loads an
     * interstitial. prefs must be set before createPauseMenu, and gameMode and fontTheme before
     * createPrestartWindow.
     */
    @Override
    public void show() {
        Gdx.input.setInputProcessor(this);
        MainGame.getInstance().activity.setBannerVisible(false);
        // Gravity of 9.81 downward in world units; true lets resting bodies sleep.
        world = new World(new Vector2(0, -9.81f), true);
        worldHelper = new ScreenBounds(world, camera);
        prefs = MainGame.getInstance().getPreferences();
        debugRenderer = new Box2DDebugRenderer();
        interstitialCount = prefs.getInt("countintestitial", 0);
        CollisionListener collisionListener = new CollisionListener();

        world.setContactListener(collisionListener);

        new BodyFactory(camera);
        particleEffects = new ArrayList<ParticleEffect>();
        heroes = new ArrayList<SawBlade>();
        bombs = new ArrayList<Bomb>();
        bloodEffects = new ArrayList<>();
        sprites = new ArrayList<Sprite>();
        pendingSpawns = new ArrayList<Integer>();

        // The stage works in screen pixels while the batch and camera use world units, so HUD
        // positions below are fractions of the stage size.
        stage = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));

        gameMode = MainGame.getInstance().gameMode;

        fontTheme = MainGame.getInstance().amberFont;
        pulseBase  = prefs.getFloat("pulsebase", 9f);
        pulseBaseZ = prefs.getFloat("pulsebasez", 4f);
        this.wallType = prefs.getInt("wallselected", 1);
        background = Assets.getInstance().getWallAtlas(wallType).findRegion("background");

        sprites.clear();

        // Classic HUD: three grey star outlines with coloured stars in the same places, sized 4.5
        // %, 5.5 % and 6.5 % of the stage height and stepping down to the right. The coloured
        // stars stay hidden until trolls are missed.
        if (gameMode == 1) {

            grayStarRegion = Assets.getInstance().getPanelAtlas().findRegion("starfailgray");
            starRegion = Assets.getInstance().getPanelAtlas().findRegion("starfail");
            springSprite = new Sprite(starRegion);
            springSprite.setSize(camera.viewportHeight / 20, camera.viewportHeight / 20);
            springSprite.setPosition(0, 0);
            grayStar1 = new PositionedImage(grayStarRegion, stage.getWidth() / 4 + stage.getWidth() * 0.6f,
                    stage.getHeight() - stage.getHeight() * 0.075f,
                    stage.getHeight() * 0.045f, stage.getHeight() * 0.045f);
            grayStar2 = new PositionedImage(grayStarRegion, stage.getWidth() / 4 + stage.getWidth() * 0.6f +
                    stage.getHeight() * 0.065f,
                    stage.getHeight() - stage.getHeight() * 0.1f,
                    stage.getHeight() * 0.055f, stage.getHeight() * 0.055f);
            grayStar3 = new PositionedImage(grayStarRegion, stage.getWidth() / 4 + stage.getWidth() * 0.6f +
                    stage.getHeight() * 0.14f,
                    stage.getHeight() - stage.getHeight() * 0.125f,
                    stage.getHeight() * 0.065f, stage.getHeight() * 0.065f);

            if (!stage.getActors().contains(grayStar1, true)) {
                stage.addActor(grayStar1);
                stage.addActor(grayStar2);
                stage.addActor(grayStar3);
            }

            star1 = new PositionedImage(starRegion, stage.getWidth() / 4 + stage.getWidth() * 0.6f,
                    stage.getHeight() - stage.getHeight() * 0.075f,
                    stage.getHeight() * 0.045f, stage.getHeight() * 0.045f);
            star2 = new PositionedImage(starRegion, stage.getWidth() / 4 + stage.getWidth() * 0.6f +
                    stage.getHeight() * 0.065f,
                    stage.getHeight() - stage.getHeight() * 0.1f,
                    stage.getHeight() * 0.055f, stage.getHeight() * 0.055f);
            star3 = new PositionedImage(starRegion, stage.getWidth() / 4 + stage.getWidth() * 0.6f +
                    stage.getHeight() * 0.14f,
                    stage.getHeight() - stage.getHeight() * 0.125f,
                    stage.getHeight() * 0.065f, stage.getHeight() * 0.065f);

            if (!stage.getActors().contains(star1, true)) {
                stage.addActor(star1);
                stage.addActor(star2);
                stage.addActor(star3);
            }

            star1.setVisible(false);
            star2.setVisible(false);
            star3.setVisible(false);

        } else if (gameMode == 2) {

            freezeEffect = Assets.getInstance().getFreezeAtlas().findRegion("freezeEffect");
        }

        // Sized and placed in camera world units: 9 % of the view height, near the bottom-left
        // corner. render draws it with the world batch, and touchDown tests it against the
        // unprojected touch.
        float helperButtonEdge = camera.viewportHeight * 0.09f;

        pauseButton = new TouchButton(Assets.getInstance().getSkin(), "buttonPause",
            -camera.viewportWidth / 2 + helperButtonEdge * 0.75f,
            -camera.viewportHeight / 2 +  helperButtonEdge * 0.75f, helperButtonEdge, helperButtonEdge);

        pauseButton.setName("buttonPaused");
        // Pausing sets state to Paused, pauses music, stops mainTimer and switches every body off.
        // It moves input to the stage so the menu works, passes menuPanel to AppUtils.hideDown and
        // shows the native ad. Returning false leaves the event unhandled.
        pauseButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                state = GameState.Paused;
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                if (SoundManager.getInstance().isMusicEnabled()) {
                    SoundManager.getInstance().pauseGameMusic();
                }
                mainTimer.pause();
                setWorldPaused(true);
                Gdx.input.setInputProcessor(stage);
                AppUtils.hideDown(menuPanel);
                MainGame.getInstance().activity.setNativeAdVisible(true);
                return false;
            }
        });

        if (!stage.getActors().contains(pauseButton, true)) {
            stage.addActor(pauseButton);
        }

        // The HUD head is a random regular troll head, 4 to 11; hitTroll pulses it on every hit.
        TextureAtlas.AtlasRegion packRegion = Assets.getInstance().getPackAtlas().findRegion("head" + MathUtils.random(4,11));
        trollHead = new Image(packRegion);
        trollHead.setSize(stage.getHeight() * 0.1f, stage.getHeight() * 0.1f);
        trollHead.setOrigin(trollHead.getWidth() / 2, trollHead.getHeight() / 2);
        trollHead.setPosition(0, stage.getHeight() - trollHead.getWidth());
        trollHead.setName("troll");

        Label.LabelStyle labelStyle = MainGame.getInstance().quarterFont.createLabelStyle();
        bestLabel = new AlignedLabel(" ", labelStyle, 0, 0, Align.left);
        bestLabel.setPosition(bestLabel.getWidth(), (stage.getHeight() - trollHead.getHeight() - bestLabel.getHeight()));

        labelStyle = MainGame.getInstance().yellowFont.createLabelStyle();
        timerLabel = new AlignedLabel("0", labelStyle, 0, 0, Align.right);
        timerLabel.setPosition(stage.getWidth() - timerLabel.getWidth() - timerLabel.getHeight() / 2,
            stage.getHeight() - timerLabel.getHeight() * 1.5f);

        labelStyle = MainGame.getInstance().orangeFont.createLabelStyle();
        scoreLabel = new AlignedLabel("0", labelStyle, 0, 0, Align.center);
        scoreLabel.setPosition(trollHead.getWidth() * 1.2f, (stage.getHeight() - trollHead.getHeight()));

        TextureAtlas.AtlasRegion textureRegion = Assets.getInstance().getPackAtlas().findRegion("gameOver");
        gameOverImage = new ResizableImage(textureRegion, 0, 0, stage.getWidth() / 10, stage.getWidth() / 10 * 0.2f);
        gameOverImage.setPosition(stage.getWidth() / 2 - gameOverImage.getWidth() / 2, stage.getHeight() / 2 - gameOverImage.getHeight() / 2);
        gameOverImage.setVisible(false);

        TextureRegion bonusIndicator = Assets.getInstance().getSkin().getRegion("labelspecial");
        specialLabel = new Image(bonusIndicator);
        specialLabel.setVisible(false);

        labelStyle = MainGame.getInstance().blueFont.createLabelStyle();
        scorePopup = new TimedLabel("0", labelStyle, 0, 0, Align.center);
        scorePopup.setDelay(2);

        labelStyle = MainGame.getInstance().yellowFont.createLabelStyle();
        comboPopup = new TimedLabel("0", labelStyle, 0, 0, Align.center);

        labelStyle = MainGame.getInstance().blueFont.createLabelStyle();
        extraPopup = new TimedLabel("0", labelStyle, 0, 0, Align.center);

        labelStyle = bonusFont.createLabelStyle();
        bonusPopup = new TimedLabel("0", labelStyle, 0, 0, Align.center);

        labelStyle = fontTheme.createLabelStyle();
        frozenLabel = new AlignedLabel("0", labelStyle, 0, 0, Align.center);
        frozenLabel.setVisible(false);

        timerLabel.setVisible(false);

        if (!stage.getActors().contains(timerLabel, true)) {
            stage.addActor(timerLabel);
            stage.addActor(scoreLabel);
            stage.addActor(specialLabel);
            stage.addActor(frozenLabel);
            stage.addActor(scorePopup);
            stage.addActor(gameOverImage);
            stage.addActor(comboPopup);
            stage.addActor(extraPopup);
            stage.addActor(bestLabel);
            stage.addActor(trollHead);
            stage.addActor(bonusPopup);
        }
        createPauseMenu();
        if (!stage.getActors().contains(menuPanel, true)) {
            stage.addActor(menuPanel);
        }
        createHero();
        mainTimer = new Stopwatch(null);
        spawnTimer = new Stopwatch(null);
        effectTimer = new Stopwatch(null);
        suspenseTimer = new Stopwatch(null);

        // Stays Prestart until the window's button is pressed; render runs no mode logic in this
        // state.
        state = GameState.Prestart;
        createPrestartWindow();
        prestartWindow.setVisible(false);
        if (!stage.getActors().contains(prestartWindow, true)) {
            stage.addActor(prestartWindow);
        }

        // Input stays with the stage during Prestart so the rules window's button can be pressed.
        Gdx.input.setInputProcessor(stage);

        switch (gameMode) {
            case 1:
                bombInterval = MathUtils.random(3, 5);
                recordScore = prefs.getInt("recordclassic", 0);

                bestLabel.setText("Best: " + recordScore);
                timerLabel.setVisible(false);
                prestartWindow.setModal(true);
                prestartWindow.setVisible(true);
                break;
            case 2:
                bombInterval = MathUtils.random(5, 8);
                recordScore = prefs.getInt("recordarcade", 0);
                bestLabel.setText("Best: " + recordScore);
                prestartWindow.setModal(true);
                prestartWindow.setVisible(true);
                extraTime = 5000;

                for (int i = 0; i < 6; i++) {
                    pendingSpawns.add(MathUtils.random(2, 3));
                }
                // Three random slots become 1. The slots can repeat, so one to three freeze trolls
                // end up queued among the six.
                pendingSpawns.set(MathUtils.random(0, 5), 1);
                pendingSpawns.set(MathUtils.random(0, 5), 1);
                pendingSpawns.set(MathUtils.random(0, 5), 1);

                swarmSpawner = new RandomTimer(5, 15);
                break;
            case 3:
                recordScore = prefs.getInt("recordzen", 0);
                bestLabel.setText("Best: " + recordScore);
                prestartWindow.setModal(true);
                prestartWindow.setVisible(true);
                break;
            case 4:
                // Defaults to 1, which matches none of 11 to 14 and leaves recordScore unchanged.
                runType = prefs.getInt("typerun",1);
                switch (runType) {
                    case 11:
                        recordScore = prefs.getInt("recordbounce", 0);
                        break;
                    case 12:
                        recordScore = prefs.getInt("recordfollowme", 0);
                        break;
                    case 13:
                        recordScore = prefs.getInt("recordswincing", 0);
                        break;
                    case 14:
                        recordScore = prefs.getInt("recordswarm", 0);
                        break;
                }

                bestLabel.setText("Best: " + recordScore);
                timerLabel.setVisible(false);
                prestartWindow.setModal(true);
                prestartWindow.setVisible(true);
                break;
        }

        // numgames is saved as the value read plus one, wrapping from 3 back to 0, so it cycles 0,
        // 1, 2, 3. gamesPlayed keeps the value read before the update.
        gamesPlayed = prefs.getInt("numgames", 0);
        starPoints = prefs.getInt("starpoints", 0);
        xpPoints = prefs.getInt("xppoints", 0);
        (gamesPlayed < 3 ? prefs.edit().putInt("numgames", gamesPlayed + 1) :
            prefs.edit().putInt("numgames", 0)).commit();

        try {
            // The powerups preference holds a JSON object with isCostTime, isCostTroll and
            // isCostBomb. The default "[]" is not a JSON object, so the constructor throws, the
            // exception is printed and the three flags stay as they were. A missing key throws
            // from getBoolean and leaves the later flags unset.
            String powerUps = prefs.getString("powerups", "[]");
            JSONObject powerObject = new JSONObject(powerUps);

            if (powerObject.length() != 0) {
                hasTimePowerup = powerObject.getBoolean("isCostTime");
                trollCostPowerup = powerObject.getBoolean("isCostTroll");
                bombCostPowerup = powerObject.getBoolean("isCostBomb");
            }

        } catch (JSONException jex) {
            jex.printStackTrace();
        }

        // Three power-up icons in a row from 65 % of the stage width, each 9 % of its height,
        // visible only when their power-up is on. bombArrowIcon is kept in a field so render can
        // hide it when the shield runs out.
        TextureAtlas.AtlasRegion actionIcon = Assets.getInstance().getPanelAtlas().findRegion("hourglassplus");
        ResizableImage actionImage = new ResizableImage(actionIcon, 0, 0,
            stage.getHeight() * 0.09f, stage.getHeight() * 0.09f);
        actionImage.setPosition(stage.getWidth() * 0.65f, stage.getHeight() - stage.getHeight() * 0.09f);
        stage.addActor(actionImage);
        actionImage.setVisible(hasTimePowerup);

        actionIcon = Assets.getInstance().getPanelAtlas().findRegion("orcsplus");
        actionImage = new ResizableImage(actionIcon, 0, 0,
            stage.getHeight() * 0.09f, stage.getHeight() * 0.09f);
        actionImage.setPosition(stage.getWidth() * 0.65f + stage.getHeight() * 0.11f, stage.getHeight() - stage.getHeight() * 0.09f);
        stage.addActor(actionImage);
        actionImage.setVisible(trollCostPowerup);

        actionIcon = Assets.getInstance().getPanelAtlas().findRegion("bombarrow");
        bombArrowIcon = new ResizableImage(actionIcon, 0, 0,
            stage.getHeight() * 0.09f, stage.getHeight() * 0.09f);
        bombArrowIcon.setPosition(stage.getWidth() * 0.65f + stage.getHeight() * 0.11f * 2, stage.getHeight() - stage.getHeight() * 0.09f);
        stage.addActor(bombArrowIcon);
        bombArrowIcon.setVisible(bombCostPowerup);

        // Run totals and effects start at zero; render's Loading step resets most of them again
        // through resetCounters.
        trollsChecked = 0;
        combos = 0;
        bombsFired = 0;
        trollsSpawned = 0;
        targetsChecked = 0;
        criticals = 0;
        bigTrollsShot = 0;
        score = 0;
        bonusXp = 0;
        bonusStars = 0;

        lifeHits = 0;
        frozen = false;
        doubleScore = false;
        twisterActive = false;
        livesLost = 0;
        // Lengths and spawn delays in ms: classic, arcade and challenge runs last 60 s, and zen
        // lasts 90 s.
        classicDuration = 60000;
        arcadeDuration = 60000;
        zenDuration = 90000;
        runDuration = 60000;
        zenInterval = 2000;
        runInterval = 2000;
        arcadeInterval = 1000;
        classicInterval = 3000;
        zenDuration = 90000;
        cooldownSeconds = 3f;
        bombShieldHits = 0;

        if (SoundManager.getInstance().isMusicEnabled()) {
            SoundManager.getInstance().playGameMusic();
        }

        // A second load after the constructor's. Whichever b callback comes last decides what
        // interstitialAd holds.
        loadInterstitial();

    }

    /**
     * Pauses game music only when music is on; timers and the world are left as they are.
     */
    @Override
    public void hide() {
        if (SoundManager.getInstance().isMusicEnabled()) {
            SoundManager.getInstance().pauseGameMusic();
        }
    }

    /**
     * Frees the debug renderer, batch, world and stage. show() must have run first, since it
     * creates the world and debug renderer.
     */
    @Override
    public void dispose() {
        debugRenderer.dispose();
        batch.dispose();
        world.dispose();
        if (stage != null) {
            stage.dispose();
        }
    }

    /**
     * Keyboard, drag, hover and scroll events go unhandled and return false.
     */
    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Launches the saw toward a touch. The touch is unprojected into world units, its direction
     * from the saw is made a unit vector and scaled by launchForce. The force is multiplied by 1.1
     * for sawIndex 2, by 1.2 for sawIndex 4 in challenge, or by 1.4 on wall 4; only the first
     * matching case applies, so saw 2 on wall 4 gets 11, not 14. comboCount resets on every touch,
     * even outside Active.
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {

        touchToggle = !touchToggle;
        touchPoint.set(x, y, 0);
        camera.unproject(touchPoint);
        comboCount = 0;

        Vector2 hitVector = new Vector2(touchPoint.x, touchPoint.y)
                .sub(new Vector2(hero.body.getPosition().x, hero.body
                        .getPosition().y));
        hitVector.nor();
        float force = launchForce;
        if (hero.sawIndex == 2) {
            force = launchForce * 1.1f;
        } else if (gameMode == 4 & hero.sawIndex == 4) {
            force = launchForce * 1.2f;
        } else if (wallType == 4) {
            force = launchForce * 1.4f;
        }
        hitVector.scl(force);

        // Outside Active the touch is still consumed but the saw does not move. A touch on the
        // pause button presses the button instead of launching the saw.
        if (state == GameState.Active) {

            if (pauseButton.isHit(touchPoint)) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                pauseButton.pressDown();

            } else {

                SoundManager.getInstance().playSaw(10.0f);

                // Velocity is cleared first, so every launch reaches the same speed whatever the
                // saw was doing. A touch exactly on the saw's centre gives a zero direction, so
                // the saw only spins.
                hero.body.setLinearVelocity(new Vector2(0, 0));
                hero.body.applyLinearImpulse(hitVector,
                        hero.body.getWorldCenter(), true);
                hero.body.applyAngularImpulse(-spinImpulse, true);

            }
        }

        // Always returns true, so every touch counts as handled.
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
