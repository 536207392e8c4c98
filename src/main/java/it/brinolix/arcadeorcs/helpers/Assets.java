/*
 * Holds the game's texture atlases and UI skin behind a lazily created shared instance. The panel,
 * pack and UI atlases and the skin load at construction; the wall and freeze atlases are rebuilt
 * on each request. Loading reads through Gdx.files, so the first getInstance call must come after
 * libGDX is initialised.
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class Assets {

    private static Assets instance;

    private TextureAtlas panelAtlas;
    private TextureAtlas packAtlas;
    private TextureAtlas wallAtlas;
    private TextureAtlas freezeAtlas;
    private TextureAtlas uiAtlas;
    private TextureAtlas spareAtlas;
    private Skin skin;

    public Assets() {
        // Set before loading so that code reached during construction sees this object; a direct
        // new Assets() replaces any earlier instance.
        instance = this;
        loadAtlases();
    }

    public static Assets getInstance() {
        if (instance == null) {
            new Assets();
        }

        return instance;
    }

    public void disposeAtlases() {
        if (uiAtlas != null) {
            uiAtlas.dispose();
        }
        if (panelAtlas != null) {
            panelAtlas.dispose();
        }
        if (packAtlas != null) {
            packAtlas.dispose();
        }
        if (wallAtlas != null) {
            wallAtlas.dispose();
        }
        if (spareAtlas != null) {
            spareAtlas.dispose();
        }
        if (freezeAtlas != null) {
            freezeAtlas.dispose();
        }
        if (skin != null) {
            skin.dispose();
        }
    }

    public TextureAtlas getPackAtlas() {
        return packAtlas;
    }

    public TextureAtlas getPanelAtlas() {
        return panelAtlas;
    }

    /**
     * Disposes the previous wall atlas before building a new one, so an atlas from an earlier call
     * must not be used afterwards. Level 3 loads data/images/wall3.png as region "background".
     */
    public TextureAtlas getWallAtlas(int level) {
        if (wallAtlas != null) {
            wallAtlas.dispose();
        }
        wallAtlas = new TextureAtlas();
        wallAtlas.addRegion("background",
                new TextureRegion(new Texture(Gdx.files.internal("data/images/wall" + level + ".png"))));
        return wallAtlas;
    }

    /**
     * Same replace-on-request rule as the wall atlas, with one region named "freezeEffect".
     */
    public TextureAtlas getFreezeAtlas() {
        if (freezeAtlas != null) {
            freezeAtlas.dispose();
        }
        freezeAtlas = new TextureAtlas();
        freezeAtlas.addRegion("freezeEffect", new TextureRegion(new Texture(Gdx.files.internal("data/images/freeze_effect.png"))));
        return freezeAtlas;
    }

    public Skin getSkin() {
        return skin;
    }

    public void loadAtlases() {
        panelAtlas = new TextureAtlas(Gdx.files.internal("data/images/panel.atlas"));
        packAtlas = new TextureAtlas(Gdx.files.internal("data/images/pack.atlas"));
        uiAtlas = new TextureAtlas(Gdx.files.internal("data/ui/uiskin.pack"));
        // The skin takes its drawables from uiAtlas, so uiAtlas must load first.
        skin = new Skin(Gdx.files.internal("data/ui/uiskin.json"), uiAtlas);

    }
}
