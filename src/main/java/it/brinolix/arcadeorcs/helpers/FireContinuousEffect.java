/*
 * A particle effect whose emitter images come from a one-region atlas named "particle", built from
 * a pack atlas region. It needs Assets to have loaded the pack atlas first. updateAndDraw advances
 * the effect by delta and then draws it in one call.
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;

public class FireContinuousEffect extends ParticleEffect {
    private TextureAtlas atlas = new TextureAtlas();
    public ParticleEffect self;

    public FireContinuousEffect(Vector2 location, String imageFile) {
        atlas.addRegion("particle", Assets.getInstance().getPackAtlas().findRegion(imageFile));
        // The effect file's images are looked up by name in this atlas, so only "particle"
        // resolves.
        load(Gdx.files.internal("data\\particles\\fireContinuos.p"), atlas);

        setPosition(location.x, location.y);
        self = this;
    }

    public void updateAndDraw(SpriteBatch batch, float delta) {
        update(delta);
        draw(batch);
    }

}
