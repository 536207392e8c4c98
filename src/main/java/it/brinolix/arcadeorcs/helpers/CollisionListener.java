/*
 * Box2D contact listener whose four callbacks all do nothing, so every contact is resolved by the
 * engine's default response and no game logic runs on a touch.
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;

/**
 * Only the saw and ScreenBounds ever touch, and the code gives that contact nothing to do beyond
 * Box2D's own bounce (hits are found by rectangle overlap in GameScreen2.render).
 */
public class CollisionListener implements ContactListener {
    @Override
    public void beginContact(Contact contact) {
    }

    @Override
    public void endContact(Contact contact) {
    }

    /**
     * With preSolve empty, no contact is ever disabled before solving.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }
}
