/*
 * Builds a circular Box2D saw whose sprite, picked from a stored preference, follows the body,
 * along with a motion trail kept in ten-slot rings of recent positions and velocity angles. While
 * not paused, draw syncs the sprite and bounds to the body, records a trail sample, and paints the
 * trail behind the saw when it moves fast enough. drawTrail walks the ring and stretches one trail
 * frame between each pair of consecutive recorded points.
 */
package it.brinolix.arcadeorcs.entity;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.TimeUtils;

import it.brinolix.arcadeorcs.MainGame;
import it.brinolix.arcadeorcs.helpers.Assets;
import it.brinolix.arcadeorcs.helpers.BodyFactory;
import it.brinolix.arcadeorcs.helpers.VectorUtils;

public class SawBlade {

    private Vector2 position;
    public boolean active = true;
    private BodyFactory bodyFactory;
    float unitWidth;
    float unitHeight;
    TextureRegion bladeRegion;
    FixtureDef fixtureDef;
    World world;
    public int sawIndex;

    private Sprite sawSprite;
    OrthographicCamera camera;
    public float radius;
    /**
     * Sized once from the saw sprite and re-centred on the body in each draw that is not paused.
     */
    public Rectangle bounds;

    // Trail
    private TextureRegion[] trailFrames;
    private Sprite trailSprite;
    /**
     * trailPoints and trailAngles are parallel ten-slot rings; trailIndex is the slot written
     * next, and lastTrailTime is the time in milliseconds of the last advance.
     */
    private Vector2[] trailPoints;
    private int trailIndex;
    private long lastTrailTime;
    private float[] trailAngles;
    public Body body;
    public boolean paused;

    public SawBlade(World world, OrthographicCamera camera, TextureRegion bladeRegion, FixtureDef fixtureDef, float startX, float startY, float radius, short categoryBits, short maskBits) {
        this.camera = camera;
        this.bodyFactory = new BodyFactory(camera);
        Resources resources = Resources.getSystem();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float density = displayMetrics.density;
        this.unitWidth = MainGame.scaleX;
        this.unitHeight = MainGame.scaleY;
        this.bladeRegion = bladeRegion;
        this.fixtureDef = fixtureDef;
        this.world = world;
        // The saw picture comes from the "sawselected" preference, defaulting to 1; a region named
        // "saw" plus that number must exist.
        this.sawIndex = MainGame.getInstance().getPreferences().getInt("sawselected", 1);
        this.sawSprite = new Sprite(Assets.getInstance().getPackAtlas().findRegion("saw" + sawIndex));
        // The sprite spans the full diameter, twice radius, in both directions.
        this.sawSprite.setSize(VectorUtils.screenToWorldX(this.camera, radius * 2), VectorUtils.screenToWorldX(this.camera, radius * 2));
        this.sawSprite.setOrigin(sawSprite.getWidth() / 2, sawSprite.getHeight() / 2);
        this.radius = radius;
        this.bounds = sawSprite.getBoundingRectangle();
        // Density, restitution and friction are taken from fixtureDef and passed to the factory.
        body = bodyFactory.createCircleBody(world, BodyDef.BodyType.DynamicBody, fixtureDef.density, fixtureDef.restitution, 0f, fixtureDef.friction, startX, startY, radius, categoryBits, maskBits);
        body.setUserData(this);

        // Trail
        TextureRegion trailRegion = Assets.getInstance().getPackAtlas().findRegion("trail");
        // The trail strip is cut into ten equal columns in a single row, which the loop copies
        // left to right into trailFrames.
        TextureRegion[][] trail = trailRegion.split(trailRegion.getRegionWidth() / 10, trailRegion.getRegionHeight() / 1);
        this.trailFrames = new TextureRegion[10];
        int index = 0;
        for (int j = 0; j < 1; j++)
            for (int i = 0; i < 10; i++) {
                trailFrames[index++] = trail[j][i];
            }
        trailSprite = new Sprite();
        this.trailPoints = new Vector2[10];
        // Only slot 0 is seeded and trailIndex starts at 1, so the other slots stay null until
        // samples reach them; drawTrail skips the nulls.
        trailPoints[0] = new Vector2(new Vector2(startX, startY));
        this.trailIndex = 1;
        this.lastTrailTime = 0;
        this.trailAngles = new float[10];
        this.trailAngles[0] = 0;
    }

    public void draw(SpriteBatch batch, float delta) {
        // While paused, neither the sprite, the bounds nor the trail is updated or drawn.
        if (paused)
            return;
        position = body.getPosition();
        this.sawSprite.setPosition(position.x - (sawSprite.getWidth() / 2), position.y - (sawSprite.getHeight() / 2));
        this.bounds.setPosition(position.x - (bounds.getWidth() / 2), position.y - (bounds.getHeight() / 2));
        float angle = body.getAngle() * MathUtils.radiansToDegrees;
        this.sawSprite.setRotation(angle);
        // If more than 5 ms have passed since the last advance, the sample is written and the
        // index moves on, wrapping from 10 back to 0 (slot 9 is followed by slot 0). Otherwise the
        // slot at trailIndex is overwritten without advancing. The angle is the velocity direction
        // in degrees.
        if (TimeUtils.millis() - lastTrailTime > 5) {
            trailPoints[trailIndex] = new Vector2(position.x, position.y);
            trailAngles[trailIndex] = body.getLinearVelocity().angle();
            trailIndex++;
            if (trailIndex >= trailPoints.length)
                trailIndex -= trailPoints.length;
            lastTrailTime = TimeUtils.millis();
        } else {
            trailAngles[trailIndex] = body.getLinearVelocity().angle();
            trailPoints[trailIndex] = new Vector2(position.x, position.y);
        }
        // The trail appears only at a speed of 30 or more, and it is drawn before the saw so the
        // saw covers it.
        if (body.getLinearVelocity().len() >= 30f)
            drawTrail(batch);
        this.sawSprite.draw(batch);
    }

    public void drawTrail(SpriteBatch batch) {
        // Visits all ten slots starting at trailIndex, using modulo; for example, trailIndex 3
        // visits 3 to 9 and then 0, 1, 2. Each non-null point after the first draws one segment
        // from the previous point, with length equal to their distance, height unitHeight * 0.35
        // and half alpha. Ten slots give at most nine segments, so f stays inside trailFrames.
        int index = trailIndex;
        int f = 0;
        Vector2 v1 = null;
        while (index < trailPoints.length + trailIndex) {
            Vector2 point = trailPoints[index % trailPoints.length];
            float trailAngle = trailAngles[index % trailPoints.length];
            if (point != null) {
                if (v1 != null) {
                    trailSprite.setRegion(trailFrames[f++]);
                    Vector2 v2 = new Vector2(v1.x, v1.y);
                    float dst = VectorUtils.distance(v2, new Vector2(point.x, point.y));
                    trailSprite.setSize(dst, unitHeight * 0.35f);
                    trailSprite.setOrigin(trailSprite.getWidth() / 2, trailSprite.getHeight() / 2);
                    // The segment sprite is centred on the earlier point and rotated about its own
                    // centre to the angle stored with the newer point.
                    trailSprite.setPosition(v1.x - trailSprite.getWidth() / 2, v1.y - trailSprite.getHeight() / 2);
                    trailSprite.setRotation(trailAngle);
                    trailSprite.draw(batch, 0.5f);
                }
                v1 = point;
            }
            index++;
        }
    }
}
