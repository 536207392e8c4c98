/*
 * A particle effect placed at a given position. Its image comes from the shared pack atlas by
 * color name, registered as "particle" in a private atlas that load() resolves images from.
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;

public class FireworkEffect extends ParticleEffect {

    private TextureAtlas atlas = new TextureAtlas();
    public ParticleEffect effect;

    public FireworkEffect(Vector2 pos, String color) {
        atlas.addRegion("particle",Assets.getInstance().getPackAtlas().findRegion(color));
        load(Gdx.files.internal("data\\particles\\fireworksRed.p"),atlas);
        setPosition(pos.x, pos.y);
        effect = this;
    }


}
