/*
 * Calibrates two launch impulses with Box2D, stores them in SharedPreferences and shows a loading
 * screen meanwhile. show() builds the physics world, reads the stored impulses and lays out the
 * stage and demo sprites, so it must run before render() or dispose(). render() launches a Bomb
 * and a Ragdoll straight up from the bottom edge. Each time a body falls back out of view its
 * impulse grows; once a body rises past the top edge the impulse is lowered one step, saved, and
 * that body type counts as done. When both are done and more than 500 frames have passed, the home
 * screen is shown.
 */
package it.brinolix.arcadeorcs.screen;

import android.content.SharedPreferences;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import it.brinolix.arcadeorcs.MainGame;
import it.brinolix.arcadeorcs.entity.Bomb;
import it.brinolix.arcadeorcs.entity.Ragdoll;
import it.brinolix.arcadeorcs.ui.AlignedLabel;
import it.brinolix.arcadeorcs.ui.PieProgress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameScreen extends BaseScreen {

    private Sprite sawSprite;

    private PieProgress progressBar;
    private World world;
    private static final float STEPS_PER_SECOND = 25f;

    private SharedPreferences prefs;
    private Sprite trollSprite;
    private Sprite handSprite;
    /**
     * Live bodies per type; each list holds at most one body while its type is still calibrating,
     * because a new one is spawned only when the list is empty.
     */
    private ArrayList<Bomb> saws = new ArrayList<Bomb>();
    private ArrayList<Ragdoll> walls = new ArrayList<Ragdoll>();

    /**
     * Current upward impulse for the saw body, stepped by 1 per failed or successful launch;
     * pulseBaseZ plays the same role for the ragdoll with steps of 0.2.
     */
    private float pulseBase = 0.01f;
    private float pulseBaseZ = 0.01f;
    private boolean sawCalibrated;
    private boolean wallCalibrated;

    /**
     * Counts every rendered frame, including the calibration frames, so the 500-frame wait after
     * calibration may already be over when both types finish.
     */
    private int frameCount = 0;

    private long lastPulseTime = 0;
    /**
     * Fill level of the pie shown on screen, cycling from 1.0 down towards 0 and back.
     */
    private float pieProgress = 1.0f;

    private void spawnSaw(float impulse) {
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 0.05f;
        fixtureDef.friction = 0.01f;
        fixtureDef.restitution = 0.1f; // make it bounce a little bit
        fixtureDef.isSensor = false;
        //bomb sprite size based on screen height
        Vector2 creationPos = new Vector2(0, -camera.viewportHeight / 2.0f);
        // getHeight() returns an int, so this divides as integers before widening: a
        // 1920-pixel-high screen gives 120, and a sprite size of 240.
        float spriteScale = Gdx.graphics.getHeight() / 16;
        float spriteSize = spriteScale * 2;
        Bomb saw = new Bomb(world, camera, fixtureDef, spriteSize, spriteSize, spriteScale, creationPos.x, creationPos.y,
                5, (short) 0x0000, (short) 0x0000);
        Vector2 bombForce = new Vector2(0, impulse);
        // The impulse is applied once at spawn; the body then only rises and falls under gravity,
        // so the impulse alone decides whether it reaches the top edge.
        saw.getBody().applyLinearImpulse(bombForce, saw.getBody().getWorldCenter(), true);
        saws.add(saw);
    }

    private void spawnWall(float impulse) {
        Vector2 creationPos = new Vector2(0, -camera.viewportHeight / 2.0f);
        Ragdoll wall = new Ragdoll(world, camera, creationPos.x, creationPos.y,
                1, creationPos.x <= 0 ? false : true);
        Vector2 wallForce = new Vector2(0, impulse);
        wall.torsoBody.applyLinearImpulse(wallForce, wall.torsoBody.getWorldCenter(), true);
        walls.add(wall);
    }

    /**
     * 50 world units wide, with the height matching the screen aspect ratio: a 1080x1920 screen
     * gives about 88.9 units. The camera sits at the origin, so the view spans -25 to 25
     * horizontally and ±viewportHeight/2 vertically. Gdx.graphics must already be set up when this
     * screen is constructed.
     */
    private final OrthographicCamera camera = new OrthographicCamera(50,
            50 * ((float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth()));
    private SpriteBatch batch;
    private Stage stage;

    public GameScreen(Game game) {
        super(game);
        // The camera never moves afterwards, so the projection set once here stays valid for every
        // frame.
        camera.update();
        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);

        prefs = MainGame.getInstance().getPreferences();
        JSONArray sawopen = new JSONArray();
        JSONObject sawOpenObject = new JSONObject();
        try {
            sawOpenObject.put("saw", 1);
            // Stores a one-element array, [{"saw":1}], replacing any earlier value under this key;
            // the wall entry below is built the same way.
            sawopen.put(sawopen.length(), sawOpenObject);
            prefs.edit().putString("sawopen", sawopen.toString()).commit();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JSONArray wallOpen = new JSONArray();
        JSONObject wallOpenObject = new JSONObject();
        try {
            wallOpenObject.put("wall", 1);
            wallOpen.put(wallOpen.length(), wallOpenObject);
            prefs.edit().putString("wallopen", wallOpen.toString()).commit();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        world.dispose();
        batch.dispose();
        // Stage and the three sprites are created together in show(), so a non-null stage means
        // the sprite textures exist.
        if (stage != null) {
            stage.dispose();
            sawSprite.getTexture().dispose();
            trollSprite.getTexture().dispose();
            handSprite.getTexture().dispose();
        }
    }

    @Override
    public void hide() {
    }

    @Override
    public void render(float delta) {
        // clear the screen with a dark grey color. The
        // arguments to glClearColor are the red, green
        // blue and alpha component in the range [0,1]
        // of the color to be used to clear the screen.
        Gdx.gl.glClearColor(0.30196078f, 0.30196078f, 0.30196078f, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        frameCount++;

        batch.begin();

        // Both flags are plain booleans, so the non-short-circuit & gives the same result as &&.
        if (sawCalibrated & wallCalibrated) {
            if (frameCount > 500) {
                MainGame.getInstance().showHome();
            }
        } else {
            //saw
            if (!sawCalibrated) {
                if (saws.size() == 0)
                    spawnSaw(pulseBase);

                // Iterates backwards so that removing the current body does not skip the next one.
                for (int i = saws.size() - 1; i >= 0; i--) {
                    Bomb saw = saws.get(i);

                    // Overshooting the top edge means the impulse is enough; stepping it back by 1
                    // stores the last value that is known not to have overshot.
                    if (saw.getBody().getPosition().y > camera.viewportHeight / 2.0f) {
                        pulseBase--;
                        prefs.edit().putFloat("pulsebase", pulseBase).commit();
                        prefs.edit().putBoolean("settingpulse", true).commit();
                        sawCalibrated = true;

                    }

                    // A body that drops below its spawn height never reached the top, so it is
                    // destroyed and the next frame respawns it with an impulse 1 larger.
                    if (saw.getBody().getPosition().y < -camera.viewportHeight / 2.0f) {
                        saws.remove(saw);
                        saw.destroy();
                        pulseBase++;

                    }

                }
            }

            //wall
            if (!wallCalibrated) {
                if (walls.size() == 0)
                    spawnWall(pulseBaseZ);

                for (int i = walls.size() - 1; i >= 0; i--) {
                    Ragdoll wall = walls.get(i);
                    if (wall.torsoBody.getPosition().y > camera.viewportHeight / 2.0f) {
                        // Same scheme as the saw, with a step of 0.2 because the ragdoll responds
                        // to smaller impulses differently.
                        pulseBaseZ = pulseBaseZ - 0.2f;
                        prefs.edit().putFloat("pulsebasez", pulseBaseZ).commit();
                        prefs.edit().putBoolean("settingpulsez", true).commit();
                        wallCalibrated = true;
                    }

                    if (wall.torsoBody.getPosition().y < -camera.viewportHeight / 2.0f) {
                        walls.remove(wall);
                        wall.destroy();
                        pulseBaseZ = pulseBaseZ + 0.2f;
                    }
                }
            }
        }
        handSprite.draw(batch);
        trollSprite.draw(batch);
        sawSprite.draw(batch);
        batch.end();

        // Fixed step of 1/25 s with 3 velocity and 2 position iterations, independent of the real
        // frame delta, so the calibration outcome does not depend on frame rate.
        world.step(1f / STEPS_PER_SECOND, 3, 2);

        // At most one tick per 25 ms; each tick lowers the pie by 0.01, so a full sweep takes
        // about 100 ticks, at least 2.5 seconds, before wrapping back to full.
        if ((System.currentTimeMillis() - lastPulseTime) > 25) {
            progressBar.setProgress(pieProgress);
            pieProgress = pieProgress - 0.01f;
            lastPulseTime = System.currentTimeMillis();
            if (pieProgress <= 0)
                pieProgress = 1.0f;
        }

        stage.act();
        stage.draw();

    }

    @Override
    public void show() {

        MainGame.getInstance().activity.setNativeAdVisible(false);

        // Standard downward gravity; a new world is created on each show().
        world = new World(new Vector2(0, -9.81f), true);
        sawCalibrated = prefs.getBoolean("settingpulse", false);
        wallCalibrated = prefs.getBoolean("settingpulsez", false);
        // The flags just read are overwritten, so calibration runs again every time the screen is
        // shown, starting from the stored impulses.
        sawCalibrated = false;
        wallCalibrated = false;
        pulseBase = prefs.getFloat("pulsebase", 0.01f);
        pulseBaseZ = prefs.getFloat("pulsebasez", 0.01f);
        stage = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        // The stage works in screen pixels, unlike the camera; the pie is 10% of the stage height
        // and its top edge sits 5% below the top of the screen.
        progressBar = new PieProgress(false, (int) (stage.getHeight() * 0.02f));
        progressBar.setSize(stage.getHeight() * 0.1f, stage.getHeight() * 0.1f);
        progressBar.setPosition(stage.getHeight() * 0.1f / 2, stage.getHeight() - (stage.getHeight() * 0.1f * 1.5f));
        progressBar.setColor(Color.WHITE);
        progressBar.setAlpha(0.75f);
        AlignedLabel labelWait = new AlignedLabel("Loading config... estimated time 25\\30 second.", MainGame.getInstance().greenFont.createLabelStyle(), 0, 0, Align.center);
        // Horizontally centred and placed directly under the progress pie.
        labelWait.setPosition(stage.getWidth() / 2 - labelWait.getWidth() / 2, progressBar.getY() - labelWait.getHeight());
        labelWait.setName("labelWait");
        stage.addActor(labelWait);
        AlignedLabel labelSafetyZone = new AlignedLabel("Safety Zone", MainGame.getInstance().greenFont.createLabelStyle(), 0, 0, Align.center);
        labelSafetyZone.setPosition(stage.getWidth() / 2 - labelSafetyZone.getWidth() / 2, 0);
        labelSafetyZone.setName("labelSafetyZone");
        stage.addActor(labelSafetyZone);
        // Added after the labels so the pie is drawn over them.
        stage.addActor(progressBar);
        TextureAtlas sawAtlas = new TextureAtlas();
        sawAtlas.addRegion("atlasSaw", new TextureRegion(new Texture(Gdx.files.internal("data/images/demoSaw.png"))));
        sawSprite = new Sprite(sawAtlas.findRegion("atlasSaw"));
        sawSprite.setSize(camera.viewportHeight * 0.2f, camera.viewportHeight * 0.2f);
        // Keeps the 0.2-height saw image in the bottom-left corner, inset by half its own size
        // from both edges.
        sawSprite.setPosition(-camera.viewportWidth / 2 + (camera.viewportHeight * 0.2f / 2), -camera.viewportHeight / 2 +
                (camera.viewportHeight * 0.2f / 2));
        TextureAtlas trollAtlas = new TextureAtlas();
        trollAtlas.addRegion("atlasTroll", new TextureRegion(new Texture(Gdx.files.internal("data/images/demoTroll.png"))));
        trollSprite = new Sprite(trollAtlas.findRegion("atlasTroll"));
        trollSprite.setSize(camera.viewportHeight * 0.3f, camera.viewportHeight * 0.3f);
        // Centres the troll image on the camera origin.
        trollSprite.setPosition(-camera.viewportHeight * 0.3f / 2, -camera.viewportHeight * 0.3f / 2);
        TextureAtlas handAtlas = new TextureAtlas();
        handAtlas.addRegion("atlasHand", new TextureRegion(new Texture(Gdx.files.internal("data/images/demoHand.png"))));
        handSprite = new Sprite(handAtlas.findRegion("atlasHand"));
        handSprite.setSize(camera.viewportHeight * 0.3f, camera.viewportHeight * 0.45f);
        // Puts the hand image flush against the top-right corner of the view.
        handSprite.setPosition(camera.viewportWidth / 2 - camera.viewportHeight * 0.3f, camera.viewportHeight / 2 - camera.viewportHeight * 0.45f);
    }

}
