/*
 * Draws splash particle effects from a pool. spawn takes an effect from the pool, positions and
 * scales it, and adds it to the active list; drawEffects draws each active effect and returns
 * finished ones to the pool.
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public class SplashActor extends Actor {
    ParticleEffectPool pool;
    Array<ParticleEffectPool.PooledEffect> activeEffects = new Array<ParticleEffectPool.PooledEffect>();
    float scale;

    public SplashActor(float scale) {
        this.scale = scale;
        ParticleEffect splashEffect = new ParticleEffect();

        splashEffect.load(Gdx.files.internal("data/particles/splash.p"), Gdx.files.internal("data/particles"));
        // Starts with one pooled effect and keeps at most three free effects for reuse.
        pool = new ParticleEffectPool(splashEffect, 1, 3);
    }

    /**
     * Activates gravity, wind and rotation so the emitter uses them, then shifts the ranges of
     * angle and rotation by degrees. Gravity and wind are forces and keep their values.
     */
    private void offsetEmitter(ParticleEmitter emitter, float degrees) {
        ParticleEmitter.ScaledNumericValue angle = emitter.getAngle();
        ParticleEmitter.ScaledNumericValue gravity = emitter.getGravity();
        ParticleEmitter.ScaledNumericValue wind = emitter.getWind();
        ParticleEmitter.ScaledNumericValue rotation = emitter.getRotation();
        gravity.setActive(true);
        wind.setActive(true);
        rotation.setActive(true);
        // Both bounds of each range move by the same amount; for example, a high range of 80..100
        // with 360 becomes 440..460.
        angle.setHigh(angle.getHighMin() + degrees, angle.getHighMax() + degrees);
        angle.setLow(angle.getLowMin() + degrees, angle.getLowMax() + degrees);
        rotation.setHigh(rotation.getHighMin() + degrees, rotation.getHighMax() + degrees);
        rotation.setLow(rotation.getLowMin() + degrees, rotation.getLowMax() + degrees);
    }

    public void spawn(float x, float y) {
        ParticleEffectPool.PooledEffect effect = pool.obtain();
        effect.setPosition(x, y);
        // Scales the whole effect to 0.4 of its loaded size before the per-emitter scale below is
        // set.
        effect.scaleEffect(0.4f);

        ParticleEmitter emitter = effect.getEmitters().first();
        emitter.getYScale().setHigh(scale);
        emitter.getXScale().setHigh(scale);

        ParticleEmitter.ScaledNumericValue angle = emitter.getAngle();
        angle.getHighMax();
        angle.getHighMin();

        // 360 degrees is a full turn, so directions and rotation look the same while gravity, wind
        // and rotation are switched on.
        offsetEmitter(emitter, 360);
        activeEffects.add(effect);
    }

    public void drawEffects(SpriteBatch batch, float dt) {
        setZIndex(22);
        // Walking backwards keeps removeIndex from skipping the next effect when a finished one is
        // removed.
        for (int i = activeEffects.size - 1; i >= 0; i--) {
            ParticleEffectPool.PooledEffect effect = activeEffects.get(i);
            effect.draw(batch, dt);
            if (effect.isComplete()) {
                // free returns the effect to the pool, so later spawns can reuse it.
                effect.free();
                activeEffects.removeIndex(i);
            }
        }
    }
}
