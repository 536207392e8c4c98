/*
 * Copies the five given values into a fresh FixtureDef and returns it; filter bits and body are
 * left untouched.
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;

/**
 * Fills a new FixtureDef; the caller sets the filter and disposes the shape.
 */
public class FixtureFactory {
    public static FixtureDef createFixtureDef(Shape shape, float density, float friction, float restitution, boolean isSensor) {
        FixtureDef def = new FixtureDef();
        // Only the reference is stored, so the shape must stay undisposed until createFixture has
        // used this def.
        def.shape = shape;
        def.density = density;
        def.friction = friction;
        def.restitution = restitution;
        def.isSensor = isSensor;
        return def;
    }
}
