/*
 * Clears to grey, draws a square logo in the middle, and on the third frame hands control to
 * MainGame. Two stored calibration flags decide whether the home screen or calibration comes next.
 * The logo texture belongs to a private atlas released in dispose().
 */
package it.brinolix.arcadeorcs.screen;

import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import it.brinolix.arcadeorcs.MainGame;

/**
 * Draws the logo for a few frames, then builds the other screens and switches to the menu or the
 * calibration.
 */
public class SplashScreen extends ScreenAdapter {
    /**
     * The camera is centred on the origin, so drawing at minus a quarter of the height with half
     * the height as size centres the logo.
     */
    private final OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    private final SpriteBatch batch;
    private SharedPreferences prefs;
    private int frameCount;
    private TextureAtlas atlas;

    public SplashScreen() {
        camera.update();
        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);
        prefs = MainGame.getInstance().getPreferences();
        atlas = new TextureAtlas();
        atlas.addRegion("logoSplash", new TextureRegion(new Texture(Gdx.files.internal("data/images/brinolix_logo.png"))));
        MainGame.getInstance().activity.setBannerVisible(false);
    }

    @Override
    public void dispose() {
        super.dispose();
        batch.dispose();
        atlas.dispose();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(72f / 255, 72f / 255, 72f / 255, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
        TextureAtlas.AtlasRegion logoRegion = atlas.findRegion("logoSplash");
        // The logo is half the screen height on each side, for example 540 pixels on a
        // 1080-pixel-high screen.
        batch.draw(logoRegion, -camera.viewportHeight / 4, -camera.viewportHeight / 4, camera.viewportHeight / 2, camera.viewportHeight / 2);

        batch.end();
        frameCount++;
        // The switch happens once frameCount passes 2, meaning on the third frame.
        if (frameCount > 2) {
            // The menu is shown only when both "settingpulse" and "settingpulsez" are true. Either
            // one false leads to calibration.
            if (prefs.getBoolean("settingpulse", false) & prefs.getBoolean("settingpulsez", false)) {
                MainGame.getInstance().initScreens();
                MainGame.getInstance().showHome();
            } else {
                MainGame.getInstance().showCalibration();
                // Here calibration is shown before the screens are built, the reverse of the home
                // branch above.
                MainGame.getInstance().initScreens();
            }

        }
    }

    @Override
    public void resize(int width, int height) {
    }
}
