/*
 * Builds a closed rectangular Box2D chain the size of the camera's viewport around the world
 * origin. It is created once in the constructor, tagged with this object as user data and kept in
 * the bodies list.
 */
package it.brinolix.arcadeorcs.entity;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

import it.brinolix.arcadeorcs.helpers.FixtureFactory;

public class ScreenBounds {

    private World world;
    private ArrayList<Body> bodies = new ArrayList<Body>();

    public ScreenBounds(World world, OrthographicCamera camera) {
        this.world = world;

        // Create our fixture and attach it to the body
        // The fifth vertex repeats the first so the chain closes the rectangle. For example, a 10
        // by 6 viewport gives corners at (±5, ±3).
        Vector2[] v = new Vector2[5];
        v[0] = new Vector2(-camera.viewportWidth / 2, -camera.viewportHeight / 2);
        v[1] = new Vector2(-camera.viewportWidth / 2, camera.viewportHeight / 2);
        v[2] = new Vector2(camera.viewportWidth / 2, camera.viewportHeight / 2);
        v[3] = new Vector2(camera.viewportWidth / 2, -camera.viewportHeight / 2);
        v[4] = new Vector2(-camera.viewportWidth / 2, -camera.viewportHeight / 2);


        final ChainShape loop = new ChainShape();
        loop.createChain(v);

        // BodyDef defaults to a static body, so the boundary never moves.
        BodyDef bd = new BodyDef();
        bd.position.set(0, 0);

        Body body = world.createBody(bd);
        FixtureDef fixtureDef = FixtureFactory.createFixtureDef(loop, 10, 0.5f, 0.1f, false);
        // Category 4 with mask -1 (all bits set) accepts contact from every category. A collision
        // still needs the other fixture's mask to include bit 4.
        fixtureDef.filter.categoryBits = 4;
        fixtureDef.filter.maskBits = -1;
        body.createFixture(fixtureDef);
        body.setUserData(this);


        bodies.add(body);
        // Box2D copies the shape into the fixture, so the native chain can be freed right after
        // createFixture.
        loop.dispose();
    }

}
