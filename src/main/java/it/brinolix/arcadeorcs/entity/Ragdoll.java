/*
 * Builds a six-part Box2D figure (head, torso, two legs, two arms) joined to the torso by revolute
 * joints, and draws one atlas sprite per part that follows its body. The constructor sizes each
 * part from a base pixel size times MainGame's scale factors and the instance scale. It then
 * creates the bodies, loads sprites for the variant, mirrors them when flipped, and finally calls
 * createJoints. Each draw copies body positions and angles onto the sprites and re-centres bustBox
 * and headBox, and checkHit then tests bustBox against a saw rectangle. draw, setActive,
 * isBelowScreen and savePosition read the body fields that destroy sets to null, so they must not
 * run after it.
 */
package it.brinolix.arcadeorcs.entity;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;

import it.brinolix.arcadeorcs.MainGame;
import it.brinolix.arcadeorcs.helpers.Assets;
import it.brinolix.arcadeorcs.helpers.BodyFactory;
import it.brinolix.arcadeorcs.helpers.SplashActor;
import it.brinolix.arcadeorcs.helpers.VectorUtils;

public class Ragdoll {

    public boolean disabled = false;
    /**
     * When false, draw also renders the indicator's effects; savePosition sets it.
     */
    public boolean simpleDraw = true;

    /**
     * Multiplies every part's base size; variant 12 raises it to 0.80, so its head is 130 * 0.80 =
     * 104 base units wide instead of 130 * 0.65 = 84.5.
     */
    private float scale = 0.65f;
    /**
     * canHit and hitCooldown together debounce checkHit: after a hit, canHit stays false until the
     * bust leaves the saw rectangle, and hitCooldown counts down by one per checkHit call,
     * starting from 10.
     */
    private boolean canHit = true;
    private int hitCooldown = 0;
    private float multiplier = 1;

    public boolean alive = true;
    private boolean flipped;
    public int variant;
    private float density;
    private Assets assets;
    World world;
    private OrthographicCamera camera;
    private float startX;
    private float startY;

    /**
     * Replaced on every draw by the torso body's position; bustBox is centred on it.
     */
    public Vector2 torsoPosition;
    public SplashActor indicator;

    private float unitWidth;
    private float unitHeight;

    /**
     * All six bodies in creation order: head, torso, left leg, right leg, left arm, right arm.
     */
    private Array<Body> bodies;
    /**
     * Every joint made by createJoints, in the order neck, left leg, right leg, left arm, right
     * arm. destroyJoints walks this list, so a joint destroyed anywhere else must first be removed
     * from it, as removeHeadAndArmJoints does.
     */
    public Array<Joint> joints;

    /**
     * Part sizes in base units (pixel size times MainGame.scaleX or scaleY times scale). They go
     * through screenToWorldX wherever sprites, anchors or boxes use them, and the body factory is
     * given half of each.
     */
    private float headWidth;
    private float headHeight;
    private float bustWidth;
    private float bustHeight;
    private float leftLegWidth;
    private float leftLegHeight;
    private float rightLegWidth;
    private float rightLegHeight;
    private float rightArmWidth;
    private float rightArmHeight;
    private float leftArmWidth;
    private float leftArmHeight;

    boolean shot;
    BodyFactory bodyFactory;

    /**
     * Hit box for checkHit. It is sized once from the torso sprite's bounding rectangle and
     * re-centred on the torso in every draw.
     */
    public Rectangle bustBox;
    /**
     * Covers half the head's width and height and is re-centred on the head body in every draw.
     */
    public Rectangle headBox;

    public Body headBody;
    public Body torsoBody;
    public Body leftLegBody;
    public Body rightLegBody;
    public Body leftArmBody;
    public Body rightArmBody;

    Sprite headSprite;
    Sprite torsoSprite;
    Sprite leftLegSprite;
    Sprite rightLegSprite;
    Sprite leftArmSprite;
    Sprite rightArmSprite;

    public boolean kamikaze;

    Joint neckJoint;
    Joint leftLegJoint;
    Joint rightLegJoint;
    Joint leftArmJoint;
    Joint rightArmJoint;
    /**
     * Copy of the head position taken by savePosition; null until then.
     */
    public Vector2 savedPosition;

    /**
     * startX and startY become the torso body's position unchanged, while the head, legs and arms
     * are offset from it by a converted half bust height.
     */
    public Ragdoll(World world, OrthographicCamera camera, float startX, float startY, int variant, boolean flipped) {
        this.flipped = flipped;
        this.variant = variant;
        // Variant 12 gets a lower density, 0.006 instead of 0.01, together with its larger scale.
        float d = 0.01f;
        if (variant == 12) {
            this.scale = 0.80f;
            d = 0.006f;
        }
        this.density = d;
        this.assets = Assets.getInstance();
        this.world = world;
        this.camera = camera;
        this.startX = startX;
        this.startY = startY;
        this.torsoPosition = new Vector2();
        this.indicator = new SplashActor(VectorUtils.screenToWorldX(this.camera, 10));
        unitWidth = MainGame.scaleX;
        unitHeight = MainGame.scaleY;
        this.bodies = new Array<Body>();
        this.joints = new Array<Joint>();
        // Each size is base value * scale factor * scale; with scaleX = 1 and the default scale,
        // the head width is 130 * 0.65 = 84.5.
        this.headWidth = 130 * unitWidth * scale;
        this.headHeight = 130 * unitHeight * scale;
        this.bustWidth = 90 * unitWidth * scale;
        this.bustHeight = 100 * unitHeight * scale;
        this.leftLegWidth = 30 * unitWidth * scale;
        this.leftLegHeight = 35 * unitHeight * scale;
        this.rightLegWidth = 30 * unitWidth * scale;
        this.rightLegHeight = 35 * unitHeight * scale;
        this.rightArmWidth = 40 * unitWidth * scale;
        this.rightArmHeight = 90 * unitHeight * scale;
        this.leftArmWidth = 45 * unitWidth * scale;
        this.leftArmHeight = 90 * unitHeight * scale;
        this.shot = false;
        this.bodyFactory = new BodyFactory(this.camera);
        this.bustBox = new Rectangle();
        this.headBox = new Rectangle();

        //torse
        headBody = this.bodyFactory.createCircleBody(world, BodyDef.BodyType.DynamicBody, density, 0f, 0f, 1f, startX, startY + VectorUtils.screenToWorldX(this.camera, bustHeight / 2), headHeight / 3, (short) 6, (short) 0);
        // Every body carries this Ragdoll as user data, so code holding any one of the bodies can
        // get back to the figure.
        headBody.setUserData(this);
        // Torso box gets half-extents bustWidth / 2 and bustHeight / 2 and sits at the start
        // point.
        torsoBody = this.bodyFactory.createBoxBody(world, BodyDef.BodyType.DynamicBody, density, 0f, 1f, startX, startY, bustWidth / 2, bustHeight / 2, 0f, (short) 6, (short) 0);
        bodies.add(headBody);
        bodies.add(torsoBody);
        torsoBody.setUserData(this);

        //leg
        leftLegBody = this.bodyFactory.createBoxBody(world, BodyDef.BodyType.DynamicBody, density, 0f, 0.5f, startX, startY - VectorUtils.screenToWorldX(this.camera, bustHeight / 2), leftLegWidth / 2, leftLegHeight / 2, 0f, (short) 6, (short) 0);
        leftLegBody.setUserData(this);
        rightLegBody = this.bodyFactory.createBoxBody(world, BodyDef.BodyType.DynamicBody, density, 0f, 0.5f, startX, startY - VectorUtils.screenToWorldX(this.camera, bustHeight / 2), rightLegWidth / 2, rightLegHeight / 2, 0f, (short) 6, (short) 0);
        bodies.add(leftLegBody);
        bodies.add(rightLegBody);
        rightLegBody.setUserData(this);

        //arms
        leftArmBody = this.bodyFactory.createBoxBody(world, BodyDef.BodyType.DynamicBody, density, 0f, 0.05f, startX, startY + VectorUtils.screenToWorldX(this.camera, bustHeight / 2), leftArmWidth / 2, leftArmHeight / 2, -45f, (short) 6, (short) 0);
        leftArmBody.setUserData(this);
        rightArmBody = this.bodyFactory.createBoxBody(world, BodyDef.BodyType.DynamicBody, density, 0f, 0.05f, startX, startY + VectorUtils.screenToWorldX(this.camera, bustHeight / 2), rightArmWidth / 2, rightArmHeight / 2, 45f, (short) 6, (short) 0);
        bodies.add(leftArmBody);
        bodies.add(rightArmBody);
        rightArmBody.setUserData(this);

        // Regions are looked up by part name plus variant, so every variant used needs head, bust,
        // legLeft, legRight, armLeft and armRight regions. Each origin is set to the sprite centre
        // so that setRotation in draw turns the sprite about its body's centre.
        Assets asset = Assets.getInstance();
        TextureAtlas atlas = asset.getPackAtlas();
        this.headSprite = new Sprite(atlas.findRegion("head" + variant));
        this.headSprite.setSize(VectorUtils.screenToWorldX(this.camera, headWidth), VectorUtils.screenToWorldX(this.camera, headHeight));
        this.headSprite.setOrigin(this.headSprite.getWidth() / 2, this.headSprite.getHeight() / 2);

        this.torsoSprite = new Sprite(atlas.findRegion("bust" + variant));
        // The torso sprite is drawn 10% larger than its box, the legs 10% wider, and the left arm
        // at 90% of its size.
        this.torsoSprite.setSize(VectorUtils.screenToWorldX(this.camera, this.bustWidth * 1.1f), VectorUtils.screenToWorldX(this.camera, this.bustHeight) * 1.1f);
        this.torsoSprite.setOrigin(this.torsoSprite.getWidth() / 2, this.torsoSprite.getHeight() / 2);

        this.leftLegSprite = new Sprite(atlas.findRegion("legLeft" + variant));
        this.leftLegSprite.setSize(VectorUtils.screenToWorldX(this.camera, leftLegWidth) * 1.1f, VectorUtils.screenToWorldX(this.camera, leftLegHeight));
        this.leftLegSprite.setOrigin(this.leftLegSprite.getWidth() / 2, this.leftLegSprite.getHeight() / 2);

        this.rightLegSprite = new Sprite(atlas.findRegion("legRight" + variant));
        this.rightLegSprite.setSize(VectorUtils.screenToWorldX(this.camera, rightLegWidth) * 1.1f, VectorUtils.screenToWorldX(this.camera, leftLegHeight));
        this.rightLegSprite.setOrigin(this.rightLegSprite.getWidth() / 2, this.rightLegSprite.getHeight() / 2);

        this.leftArmSprite = new Sprite(atlas.findRegion("armLeft" + variant));
        this.leftArmSprite.setSize(VectorUtils.screenToWorldX(this.camera, leftArmWidth * 0.9f), VectorUtils.screenToWorldX(this.camera, leftArmHeight * 0.9f));
        this.leftArmSprite.setOrigin(this.leftArmSprite.getWidth() / 2, this.leftArmSprite.getHeight() / 2);

        this.rightArmSprite = new Sprite(atlas.findRegion("armRight" + variant));
        this.rightArmSprite.setSize(VectorUtils.screenToWorldX(this.camera, rightArmWidth), VectorUtils.screenToWorldX(this.camera, rightArmHeight));
        this.rightArmSprite.setOrigin(this.rightArmSprite.getWidth() / 2, this.rightArmSprite.getHeight() / 2);

        // The torso sprite is still unrotated here, so this rectangle takes on the sprite's size;
        // draw moves it every frame.
        this.bustBox = torsoSprite.getBoundingRectangle();
        this.headBox.width = VectorUtils.screenToWorldX(this.camera, headWidth / 2);
        this.headBox.height = VectorUtils.screenToWorldX(this.camera, headHeight / 2);

        // Only the sprites are mirrored. The bodies stay as built, and createJoints reads the same
        // flag to choose mirrored anchors and angle limits.
        if (flipped) {
            this.torsoSprite.flip(true, false);
            this.rightLegSprite.flip(true, false);
            this.leftLegSprite.flip(true, false);
            this.headSprite.flip(true, false);
            this.rightArmSprite.flip(true, false);
            this.leftArmSprite.flip(true, false);
        }

        // Joints connect existing bodies, so they are created only after all six bodies exist.
        createJoints();
    }

    /**
     * Destroys only the joints still held in joints.
     */
    private void destroyJoints() {
        for (Joint j : joints) {
            world.destroyJoint(j);
        }
    }

    /**
     * Destroys all six bodies and nulls their fields.
     */
    private void destroyBodies() {
        world.destroyBody(headBody);
        world.destroyBody(leftLegBody);
        world.destroyBody(rightLegBody);
        world.destroyBody(leftArmBody);
        world.destroyBody(rightArmBody);
        world.destroyBody(torsoBody);
        headBody = null;
        torsoBody = null;
        leftLegBody = null;
        rightLegBody = null;
        leftArmBody = null;
        rightArmBody = null;
    }

    /**
     * Paints the parts back to front (right arm, right leg, torso, left leg, left arm, head), so
     * the head ends up on top. Each sprite is placed by subtracting half its size from the body
     * centre, because a Sprite's position is its bottom-left corner. Body angles are converted
     * from radians to degrees because setRotation takes degrees.
     */
    public void draw(SpriteBatch batch, float delta) {
        Vector2 rightArmPos = rightArmBody.getWorldCenter();
        this.rightArmSprite.setPosition(rightArmPos.x - (this.rightArmSprite.getWidth() / 2), rightArmPos.y - (this.rightArmSprite.getHeight() / 2));
        float rightArmAngle = rightArmBody.getAngle() * MathUtils.radiansToDegrees;
        this.rightArmSprite.setRotation(rightArmAngle);
        this.rightArmSprite.draw(batch);

        Vector2 rightLegPos = this.rightLegBody.getWorldCenter();
        this.rightLegSprite.setPosition(rightLegPos.x - (this.rightLegSprite.getWidth() / 2), rightLegPos.y - (this.rightLegSprite.getHeight() / 2));
        float rightLegAngle = this.rightLegBody.getAngle() * MathUtils.radiansToDegrees;
        this.rightLegSprite.setRotation(rightLegAngle);
        this.rightLegSprite.draw(batch);

        Vector2 torsoPos = this.torsoBody.getPosition();
        // bustBox is centred on the torso position below.
        torsoPosition = torsoPos;
        this.torsoSprite.setPosition(torsoPos.x - (this.torsoSprite.getWidth() / 2), torsoPosition.y - (this.torsoSprite.getHeight() / 2));
        float torsoAngle = this.torsoBody.getAngle() * MathUtils.radiansToDegrees;
        this.torsoSprite.setRotation(torsoAngle);
        this.torsoSprite.draw(batch);

        Vector2 leftLegPos = this.leftLegBody.getWorldCenter();
        this.leftLegSprite.setPosition(leftLegPos.x - (this.leftLegSprite.getWidth() / 2), leftLegPos.y - (this.leftLegSprite.getHeight() / 2));
        float leftLegAngle = this.leftLegBody.getAngle() * MathUtils.radiansToDegrees;
        this.leftLegSprite.setRotation(leftLegAngle);
        this.leftLegSprite.draw(batch);

        Vector2 leftArmPos = this.leftArmBody.getWorldCenter();
        this.leftArmSprite.setPosition(leftArmPos.x - (this.leftArmSprite.getWidth() / 2), leftArmPos.y - (this.leftArmSprite.getHeight() / 2));
        float leftArmAngle = this.leftArmBody.getAngle() * MathUtils.radiansToDegrees;
        this.leftArmSprite.setRotation(leftArmAngle);
        this.leftArmSprite.draw(batch);

        Vector2 headPos = headBody.getPosition();
        this.headSprite.setCenter(headSprite.getWidth() / 2, headSprite.getHeight() / 2);
        this.headSprite.setPosition(headPos.x - (headSprite.getWidth() / 2), headPos.y - (headSprite.getHeight() / 2));
        float headAngle = this.headBody.getAngle() * MathUtils.radiansToDegrees;
        this.headSprite.setRotation(headAngle);
        this.headSprite.draw(batch);

        // The boxes are moved after the sprites, so checkHit always tests the positions from the
        // most recent draw; calling checkHit without draw tests the old positions.
        this.bustBox.setPosition(this.torsoPosition.x - (this.bustBox.getWidth() / 2), this.torsoPosition.y - (this.bustBox.getHeight() / 2));
        this.headBox.setPosition(headPos.x - (this.headBox.getWidth() / 2), headPos.y - (this.headBox.getHeight() / 2));
        if (!simpleDraw) {
            indicator.drawEffects(batch, delta);
        }
    }

    /**
     * Attaches the head and each limb to the torso. The flipped branch mirrors anchor x signs and
     * limit ranges; for example, the unflipped left leg may swing from -45° to 0°, while the
     * flipped one swings from 0° to 45°. Limits are written in degrees and converted because Box2D
     * joint angles are in radians, so 45° becomes about 0.785.
     */
    void createJoints() {
        RevoluteJointDef joint;
        if (this.flipped) {
            //neck
            RevoluteJointDef revolute0 = new RevoluteJointDef();
            revolute0.bodyA = torsoBody;
            revolute0.bodyB = headBody;
            revolute0.localAnchorA.set(VectorUtils.screenToWorldX(this.camera, 0), VectorUtils.screenToWorldX(this.camera, bustHeight / 2));
            revolute0.localAnchorB.set(VectorUtils.screenToWorldX(this.camera, 0), VectorUtils.screenToWorldX(this.camera, 0));
            revolute0.collideConnected = true;
            // A limit of 0 to 0 locks the head to the torso's angle, and collideConnected keeps
            // their shapes colliding with each other.
            revolute0.enableLimit = true;
            revolute0.lowerAngle = 0f;
            revolute0.upperAngle = 0f;
            neckJoint = (RevoluteJoint) world.createJoint(revolute0);
            joints.add(neckJoint);
            //legLeft
            RevoluteJointDef revolute1 = new RevoluteJointDef();
            revolute1.bodyA = torsoBody;
            revolute1.bodyB = leftLegBody;
            // Hips sit a quarter bust height below the torso centre. Each one joins the top of its
            // leg, which is half a leg height above the leg's centre.
            revolute1.localAnchorA.set(VectorUtils.screenToWorldX(this.camera, leftLegWidth / 4), VectorUtils.screenToWorldX(this.camera, -bustHeight / 4));
            revolute1.localAnchorB.set(VectorUtils.screenToWorldX(this.camera, 0), VectorUtils.screenToWorldX(this.camera, leftLegHeight / 2));
            revolute1.collideConnected = false;
            revolute1.enableLimit = true;
            revolute1.lowerAngle = 0f * MathUtils.degreesToRadians;
            revolute1.upperAngle = 45f * MathUtils.degreesToRadians;
            leftLegJoint = (RevoluteJoint) world.createJoint(revolute1);
            joints.add(leftLegJoint);
            //legRight
            RevoluteJointDef revolute2 = new RevoluteJointDef();
            revolute2.bodyA = torsoBody;
            revolute2.bodyB = rightLegBody;
            revolute2.localAnchorA.set(VectorUtils.screenToWorldX(this.camera, -leftLegWidth / 2), VectorUtils.screenToWorldX(this.camera, -bustHeight / 4));
            revolute2.localAnchorB.set(VectorUtils.screenToWorldX(this.camera, 0), VectorUtils.screenToWorldX(this.camera, leftLegHeight / 2));
            revolute2.collideConnected = false;
            revolute2.enableLimit = true;
            revolute2.lowerAngle = -45f * MathUtils.degreesToRadians;
            revolute2.upperAngle = 0f;
            rightLegJoint = (RevoluteJoint) world.createJoint(revolute2);
            joints.add(rightLegJoint);
            //armLeft
            RevoluteJointDef revolute3 = new RevoluteJointDef();
            revolute3.bodyA = torsoBody;
            revolute3.bodyB = leftArmBody;
            // Shoulders sit a quarter bust width either side of the centre and a third of the bust
            // height above it, and each joins the top end of its arm.
            revolute3.localAnchorA.set(VectorUtils.screenToWorldX(this.camera, bustWidth / 4), VectorUtils.screenToWorldX(this.camera, bustHeight / 3));
            revolute3.localAnchorB.set(VectorUtils.screenToWorldX(this.camera, 0), VectorUtils.screenToWorldX(this.camera, leftArmHeight / 2));
            revolute3.collideConnected = false;
            revolute3.enableLimit = true;
            revolute3.lowerAngle = 45f * MathUtils.degreesToRadians;
            revolute3.upperAngle = (45f + 90f) * MathUtils.degreesToRadians;
            leftArmJoint = (RevoluteJoint) world.createJoint(revolute3);
            joints.add(leftArmJoint);
            //armRight
            joint = new RevoluteJointDef();
            joint.bodyA = torsoBody;
            joint.bodyB = rightArmBody;
            joint.localAnchorA.set(VectorUtils.screenToWorldX(this.camera, -bustWidth / 4), VectorUtils.screenToWorldX(this.camera, bustHeight / 3));
            joint.localAnchorB.set(VectorUtils.screenToWorldX(this.camera, 0), VectorUtils.screenToWorldX(this.camera, leftArmHeight / 2));
            joint.collideConnected = false;
            joint.enableLimit = true;
            joint.lowerAngle = (-45f - 90f) * MathUtils.degreesToRadians;
            joint.upperAngle = -45f * MathUtils.degreesToRadians;
        } else {
            //neck
            RevoluteJointDef revolute0 = new RevoluteJointDef();
            revolute0.bodyA = torsoBody;
            revolute0.bodyB = headBody;
            revolute0.localAnchorA.set(VectorUtils.screenToWorldX(this.camera, 0), VectorUtils.screenToWorldX(this.camera, bustHeight / 2));
            revolute0.localAnchorB.set(VectorUtils.screenToWorldX(this.camera, 0), VectorUtils.screenToWorldX(this.camera, 0));
            revolute0.collideConnected = true;
            revolute0.enableLimit = true;
            revolute0.lowerAngle = 0f;
            revolute0.upperAngle = 0f;
            neckJoint = (RevoluteJoint) world.createJoint(revolute0);
            joints.add(neckJoint);
            //legLeft
            RevoluteJointDef revolute1 = new RevoluteJointDef();
            revolute1.bodyA = torsoBody;
            revolute1.bodyB = leftLegBody;
            revolute1.localAnchorA.set(VectorUtils.screenToWorldX(this.camera, -rightLegWidth / 4), VectorUtils.screenToWorldX(this.camera, -bustHeight / 4));
            revolute1.localAnchorB.set(VectorUtils.screenToWorldX(this.camera, 0), VectorUtils.screenToWorldX(this.camera, rightLegHeight / 2));
            revolute1.collideConnected = false;
            revolute1.collideConnected = false;
            revolute1.enableLimit = true;
            revolute1.lowerAngle = -45f * MathUtils.degreesToRadians;
            revolute1.upperAngle = 0 * MathUtils.degreesToRadians;
            leftLegJoint = (RevoluteJoint) world.createJoint(revolute1);
            joints.add(leftLegJoint);
            //legRight
            RevoluteJointDef revolute2 = new RevoluteJointDef();
            revolute2.bodyA = torsoBody;
            revolute2.bodyB = rightLegBody;
            revolute2.localAnchorA.set(VectorUtils.screenToWorldX(this.camera, rightLegWidth / 2), VectorUtils.screenToWorldX(this.camera, -bustHeight / 4));
            revolute2.localAnchorB.set(VectorUtils.screenToWorldX(this.camera, 0), VectorUtils.screenToWorldX(this.camera, rightLegHeight / 2));
            revolute2.collideConnected = false;
            revolute2.enableLimit = true;
            revolute2.lowerAngle = 0 * MathUtils.degreesToRadians;
            revolute2.upperAngle = 45f * MathUtils.degreesToRadians;
            rightLegJoint = (RevoluteJoint) world.createJoint(revolute2);
            joints.add(rightLegJoint);
            //armLeft
            RevoluteJointDef revolute3 = new RevoluteJointDef();
            revolute3.bodyA = torsoBody;
            revolute3.bodyB = leftArmBody;
            revolute3.localAnchorA.set(VectorUtils.screenToWorldX(this.camera, -bustWidth / 4), VectorUtils.screenToWorldX(this.camera, bustHeight / 3));
            revolute3.localAnchorB.set(VectorUtils.screenToWorldX(this.camera, 0), VectorUtils.screenToWorldX(this.camera, leftArmHeight / 2));
            revolute3.collideConnected = false;
            revolute3.enableLimit = true;
            revolute3.lowerAngle = (-45f - 90f) * MathUtils.degreesToRadians;
            revolute3.upperAngle = -45f * MathUtils.degreesToRadians;
            leftArmJoint = (RevoluteJoint) world.createJoint(revolute3);
            joints.add(leftArmJoint);
            //armRight
            joint = new RevoluteJointDef();
            joint.bodyA = torsoBody;
            joint.bodyB = rightArmBody;
            joint.localAnchorA.set(VectorUtils.screenToWorldX(this.camera, bustWidth / 4), VectorUtils.screenToWorldX(this.camera, bustHeight / 3));
            joint.localAnchorB.set(VectorUtils.screenToWorldX(this.camera, 0), VectorUtils.screenToWorldX(this.camera, leftArmHeight / 2));
            joint.collideConnected = false;
            joint.enableLimit = true;
            joint.lowerAngle = 45f * MathUtils.degreesToRadians;
            joint.upperAngle = (45f + 90f) * MathUtils.degreesToRadians;
        }
        // Creates the right-arm joint from whichever branch filled in joint, keeping it last in
        // joints.
        rightArmJoint = (RevoluteJoint) world.createJoint(joint);
        joints.add(rightArmJoint);
    }

    /**
     * Joints go first: in Box2D, destroying a body also destroys the joints attached to it, so
     * destroying bodies first would leave destroyJoints handing the world joints that are already
     * gone.
     */
    public void destroy() {
        destroyJoints();
        destroyBodies();
    }

    /**
     * Frees the head and both arms from the torso while the legs stay attached; variant 12 is left
     * whole. Each joint is taken out of joints before it is destroyed, so a later destroy does not
     * pass it to the world a second time.
     */
    public void removeHeadAndArmJoints() {
        if (variant != 12) {
            joints.removeValue(neckJoint, true);
            world.destroyJoint(neckJoint);
            joints.removeValue(leftArmJoint, true);
            world.destroyJoint(leftArmJoint);
            joints.removeValue(rightArmJoint, true);
            world.destroyJoint(rightArmJoint);
        }
    }

    /**
     * Treats the ragdoll as gone once the torso centre drops below minus half the viewport height,
     * and clears alive as a side effect. For a viewport 20 high, the limit is y < -10.
     */
    public boolean isBelowScreen() {
        if (torsoBody.getPosition().y < -camera.viewportHeight / 2) {
            this.alive = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports a hit only when bustBox overlaps the saw, canHit is set and the cooldown has reached
     * 0. A hit clears canHit and sets the cooldown to 10. The cooldown drops by one at the start
     * of each call, so after a hit on call N the next one can come no sooner than call N + 10, and
     * only if the bust has left the saw in between.
     */
    public boolean checkHit(Rectangle saw) {
        if (hitCooldown > 0) {
            hitCooldown--;
        }
        if (bustBox.overlaps(saw) & canHit & hitCooldown == 0) {
            canHit = false;
            hitCooldown = 10;
            return true;
        } else {
            // Leaving the saw re-arms canHit even while the cooldown is still counting down.
            if (!bustBox.overlaps(saw)) {
                canHit = true;
            }
            return false;
        }
    }

    /**
     * Switches all six bodies in or out of the simulation together; inactive Box2D bodies neither
     * move nor collide.
     */
    public void setActive(boolean active) {
        headBody.setActive(active);
        torsoBody.setActive(active);
        leftLegBody.setActive(active);
        rightLegBody.setActive(active);
        leftArmBody.setActive(active);
        rightArmBody.setActive(active);
    }

    /**
     * Stores a new Vector2 built from the head position rather than the body's vector, and sets
     * simpleDraw, which decides whether draw renders the indicator.
     */
    public void savePosition(boolean simpleDraw) {
        savedPosition = new Vector2(headBody.getPosition());
        this.simpleDraw = simpleDraw;
    }
}
