/*
 * Loads the fireworks particle effect at a given position. Its single "particle" region is taken
 * from the shared pack atlas, so Assets must be ready first.
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;

public class FireworksEffect extends ParticleEffect {
    private TextureAtlas atlas = new TextureAtlas();
    public ParticleEffect self;

    public FireworksEffect(Vector2 location, String imageFile) {
        atlas.addRegion("particle", Assets.getInstance().getPackAtlas().findRegion(imageFile));
        load(Gdx.files.internal("data\\particles\\fireworks.p"), atlas);

        setPosition(location.x, location.y);

        self = this;
    }
}
