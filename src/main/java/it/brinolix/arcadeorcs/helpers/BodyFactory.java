/*
 * Creates Box2D bodies with one circle or box fixture, using the stored camera to convert sizes
 * through VectorUtils.screenToWorldX. Positions are used as given. Category and mask bits go to
 * each fixture's collision filter.
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class BodyFactory {
    private OrthographicCamera camera;

    public BodyFactory(OrthographicCamera camera) {
        this.camera = camera;

    }

    /**
     * Places the body at x, y unchanged; only the radius is converted before the fixture is
     * attached.
     */
    public Body createCircleBody(World world, BodyType bodyType, float density, float restitution, float maxVelocity, float friction, float x, float y, float radius, short category, short mask) {
        BodyDef def = new BodyDef();
        def.type = bodyType;
        def.position.set(new Vector2(x, y));
        def.angle = 0;

        Body result = world.createBody(def);

        attachCircleFixture(result, radius, bodyType, density, restitution, maxVelocity, friction, category, mask);

        return result;
    }

    /**
     * The angle is in degrees and is applied after the fixture exists, through setTransform; for
     * example, 90 becomes about 1.5708 radians.
     */
    public Body createBoxBody(World world, BodyType bodyType, float density, float restitution, float friction, float x, float y, float w, float h, float angle, short category, short mask) {
        BodyDef def = new BodyDef();
        def.type = bodyType;
        def.position.set(x, y);
        def.angle = 0;

        Body result = world.createBody(def);

        // Converted w and h go to setAsBox as half extents, so the box is twice each converted
        // value wide and high.
        attachBoxFixture(result, new Vector2(0, 0), VectorUtils.screenToWorldX(camera, w), VectorUtils.screenToWorldX(camera, h), bodyType, density, restitution, 0, friction, category, mask);

        result.setTransform(result.getPosition(), angle * MathUtils.degreesToRadians);

        return result;
    }

    void attachCircleFixture(Body body, float radius, BodyType type, float density, float restitution, float maxVelocity, float friction, short category, short mask) {
        FixtureDef def = new FixtureDef();
        def.density = density;
        def.restitution = restitution;
        def.friction = friction;
        def.isSensor = false;
        // Two fixtures collide only when each one's category bits overlap the other's mask.
        def.filter.categoryBits = category;
        def.filter.maskBits = mask;
        CircleShape shape = new CircleShape();
        shape.setRadius(VectorUtils.screenToWorldX(camera, radius));
        def.shape = shape;
        body.createFixture(def);
        body.setUserData(this);
        // The fixture holds its own copy of the shape, so the native shape can be freed here.
        def.shape.dispose();
    }


    void attachBoxFixture(Body body, Vector2 center, float w, float h, BodyType type, float density, float restitution, float maxVelocity, float friction, short category, short mask) {
        FixtureDef def = new FixtureDef();
        def.density = density;
        def.restitution = restitution;
        def.friction = friction;
        def.isSensor = false;
        def.filter.categoryBits = category;
        def.filter.maskBits = mask;
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(w, h, center, 0);
        def.shape = shape;
        body.createFixture(def);
        def.shape.dispose();
    }

}
