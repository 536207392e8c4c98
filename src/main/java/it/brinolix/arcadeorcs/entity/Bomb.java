/*
 * Represents one physics-driven bomb. The constructor creates a Box2D body, random motion values
 * and two sprites. The game then calls steer() to move the body according to mode, and draw() each
 * frame to render it and keep hitBox on the body. checkCollision() tests that hit box against a
 * rectangle with an edge trigger and a cooldown. After detonate(), draw() plays the explosion
 * loaded by loadAnimation() instead of the sprites and clears alive when it ends. destroy()
 * removes the body, after which methods that read body must not be called.
 */
package it.brinolix.arcadeorcs.entity;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import it.brinolix.arcadeorcs.MainGame;
import it.brinolix.arcadeorcs.helpers.Assets;
import it.brinolix.arcadeorcs.helpers.BodyFactory;
import it.brinolix.arcadeorcs.helpers.FireContinuousEffect;
import it.brinolix.arcadeorcs.helpers.SoundManager;
import it.brinolix.arcadeorcs.helpers.VectorUtils;

public class Bomb {
	public Vector2 position;
	
	public Vector2 lastPosition;
	
	private TextureAtlas.AtlasRegion atlasRegion;
	
	private TextureRegion[] frames;
	
	private TextureRegion currentFrame;
	
	private Animation<TextureRegion> animation;
	
	private float stateTime;
	
	Body body;
	
	private short categoryBits;
	private short maskBits;
	private BodyFactory bodyFactory;
	World world;
	String label;
	
	private float phaseX;
	private float phaseY;
	
	protected Vector2 velocity;
	private Vector2 steering;
	
	protected float speed;
	
	private float rotationTime = 0;
	
	private float elapsedTime;
	
	private float radius;
	/**
	 * Together with cooldown, this turns an overlap into a one-shot event: canHit returns to true
	 * only once the hit box stops overlapping.
	 */
	private boolean canHit = true;
	int cooldown = 0;
	
	/**
	 * Selects the movement branch in steer(): 11, 12, 13 or 14; any other value leaves the body to
	 * the physics world.
	 */
	public int mode;
	
	float viewScaleX;
	float viewScaleY;
	float gameScaleX;
	float gameScaleY;
	
	private Sprite fuseSprite;
	private Sprite armedSprite;

	private FireContinuousEffect sparks;

	public boolean alive = true;

	public boolean detonated;

	public Rectangle hitBox;

	private FixtureDef fixtureDef;

	public float bombWidth;

	public float bombHeight;

	public float drawWidth;

	public float drawHeight;
	
	/**
	 * draw() shows the armed sprite with sparks when fuseState equals armedState, and the rotating
	 * fuse sprite otherwise.
	 */
	public int fuseState = 0;
	public int armedState = 1;

	/**
	 * Per-bomb phase increments in [-0.03, 0.03] for mode 14, so bombs in that mode trace
	 * different paths.
	 */
	private float phaseStepX;

	private float phaseStepY;
	
	OrthographicCamera camera;
	
	/**
	 * A radius above zero gives a circle body; otherwise a box is built from the raw width and
	 * height.
	 */
	public Bomb(World world, OrthographicCamera camera, FixtureDef fixtureDef, float width, float height, 
			float radius, float x, float y, int fuse, short categoryBits, short maskBits){
		this.radius = radius;
		this.categoryBits = categoryBits;
		this.maskBits = maskBits;
		bodyFactory = new BodyFactory(camera);
		hitBox = new Rectangle();
		this.fixtureDef = fixtureDef;
		bombWidth = VectorUtils.screenToWorldX(camera, width);
		bombHeight = VectorUtils.screenToWorldX(camera, height);
		viewScaleX = camera.viewportWidth/1280;
		viewScaleY = camera.viewportHeight/720;
		gameScaleX = MainGame.scaleX;
		gameScaleY = MainGame.scaleY;
		
		this.camera = camera;
		this.world = world;
		this.label = label;
		
		// Must run before sparks is created below, because createBody is what sets position, which
		// is null until then.
		createBody(new Vector2(x, y), radius, width, height);
		
		// speed is an integer from 3 to 5 inclusive. velocity starts with x in [3, 5] and y in
		// [-5, -3], and the coin flip below makes x negative half the time.
		speed = MathUtils.random(3, 5);
		steering = new Vector2(MathUtils.random(5f), MathUtils.random(5f));
		velocity = new Vector2(MathUtils.random(3f, 5f), MathUtils.random(-3f, -5f));
		if (MathUtils.random(1, 2) == 1){
			velocity.x *= -1;
		}
		
		fuseSprite = new Sprite(Assets.getInstance().getPackAtlas().findRegion("bomb"));
		fuseSprite.setSize(bombWidth, bombHeight);
		fuseSprite.getBoundingRectangle();
		// hitBox takes the sprite's bounding rectangle, sized to the bomb; draw() only repositions
		// it afterwards and never resizes it.
		hitBox = fuseSprite.getBoundingRectangle();
		
		armedSprite = new Sprite(Assets.getInstance().getPackAtlas().findRegion("bombArmed"));
		armedSprite.setSize(bombWidth, bombHeight);
		
		sparks = new FireContinuousEffect(new Vector2(position.x, position.y), "particle");
		sparks.scaleEffect(0.05f);
		phaseStepX = MathUtils.random(-0.03f, 0.03f);
		phaseStepY = MathUtils.random(-0.03f, 0.03f);
	}
	
	/**
	 * Advances the non-looping explosion by delta and draws the current frame centred on position
	 * at drawWidth×drawHeight. alive turns false once the last frame's time has passed, which
	 * tells callers the bomb can be dropped.
	 */
	protected void drawExplosion(SpriteBatch sb, float delta){
		stateTime+=delta;
		currentFrame = animation.getKeyFrame(stateTime, false);
		sb.draw(currentFrame.getTexture(), 
				position.x-drawWidth/2, position.y-drawHeight/2, drawWidth/2, 
				drawHeight/2, drawWidth, drawHeight, 1, 1, 0, currentFrame.getRegionX(), 
				currentFrame.getRegionY(), currentFrame.getRegionWidth(), currentFrame.getRegionHeight(), false, false);
		if (animation.isAnimationFinished(stateTime)){
			alive = false;
		}
	}
	
	public void draw(SpriteBatch sb, float delta){
		
		if (!detonated){
			// Reads the body position every frame so the sprites and hitBox follow the simulation.
			position = body.getPosition();
			lastPosition = position;

			elapsedTime+=delta;
			
			if (fuseState == armedState){
				// The armed sprite is positioned but not rotated, so it stays upright, while the
				// fuse sprite follows the body angle converted from radians.
				armedSprite.setPosition(position.x-fuseSprite.getWidth()/2, position.y-fuseSprite.getHeight()/2);
				armedSprite.setOrigin(bombWidth/2, bombHeight/2);
				armedSprite.draw(sb);
				sparks.setPosition(position.x+fuseSprite.getWidth()/4, position.y+fuseSprite.getHeight()/4);
				sparks.updateAndDraw(sb, delta);
			}else{
				fuseSprite.setPosition(position.x-fuseSprite.getWidth()/2, position.y-fuseSprite.getHeight()/2);
				fuseSprite.setOrigin(bombWidth/2, bombHeight/2);
				fuseSprite.setRotation(body.getAngle()*MathUtils.radiansToDegrees);
				fuseSprite.draw(sb);	
			}
			
			// Centres the hit box on the body so checkCollision tests the current position.
			hitBox.setPosition(position.x-hitBox.width/2, position.y-hitBox.height/2);
			
		}else{
			// A detonated bomb with no loaded animation draws nothing, and alive is never cleared
			// here.
			if (animation != null){
				drawExplosion(sb, delta);
			}
		}
		
	}
	
	/**
	 * The threshold is one full viewport height below the origin. Besides returning the result,
	 * the method clears alive as a side effect.
	 */
	public boolean isBelowScreen(){
		boolean res = false;
		if (body.getPosition().y < -camera.viewportHeight){
			this.alive = false;
			res = true;
		}
		return res;
	}
	
	public Body getBody(){
		return body;
	}
	
	/**
	 * Meant to be called once per frame per rectangle, because the cooldown counts calls, not
	 * time. Example: an overlap on call k returns true and sets cooldown to 20. canHit stays false
	 * until some call sees no overlap, and a new hit is first allowed on call k+20, when the
	 * cooldown has counted back to zero.
	 */
	public boolean checkCollision(Rectangle rectangle){
		boolean hit = false;
		
		if (cooldown > 0){
			cooldown--;
		}
		
		if (hitBox.overlaps(rectangle) & canHit & cooldown==0){
			canHit = false;
			hit = true;
			cooldown = 20;
		}else{
			if (!hitBox.overlaps(rectangle)){
				canHit = true;
			}
		}
		
		return hit;
	}
	
	/**
	 * Afterwards body is null, so draw on an undetonated bomb, isBelowScreen and steer must not
	 * run. Box2D also forbids destroying bodies while the world is stepping, so this must not be
	 * called then.
	 */
	public void destroy(){
		
		body.setActive(false);
		world.destroyBody(body);
		body = null;
	}
	
	void createBody(Vector2 position, float radius, float width, float height){
		if (radius > 0){
			body = bodyFactory.createCircleBody(world, BodyDef.BodyType.DynamicBody, fixtureDef.density, fixtureDef.restitution, 
					0, fixtureDef.friction, 
					position.x, position.y, radius, 
					categoryBits, maskBits);
		}else{
			body = bodyFactory.createBoxBody(world, BodyDef.BodyType.DynamicBody, fixtureDef.density, fixtureDef.restitution, 
					fixtureDef.friction, position.x, position.y, width/2, height/2, 
					0, categoryBits, maskBits);
		}
		// The user data lets contact handling map a Box2D body back to this Bomb.
		body.setUserData(this);
		this.position = body.getWorldCenter();
	}
	
	public void playFuseSound(){
		SoundManager.getInstance().playSound(SoundManager.SoundEffect.FUSE.name(), 0.5f);
	}
	
	/**
	 * Slices the region into a grid of framesY rows by framesX columns, copies it row by row and
	 * shows each frame for 0.06 s. A 4×4 sheet gives 16 frames and an explosion lasting 0.96 s.
	 * Cell size uses integer division, so leftover pixels at the right or bottom are ignored.
	 */
	public void loadAnimation(TextureAtlas.AtlasRegion atlasRegion, int framesY, 
			int framesX, float width, float height){
		this.atlasRegion = atlasRegion;
		drawWidth = VectorUtils.screenToWorldX(camera, width);
		drawHeight = VectorUtils.screenToWorldX(camera, height);
		TextureRegion textureRegion = new TextureRegion(this.atlasRegion);
		
		TextureRegion[][] framesBuffer = textureRegion.split(textureRegion.getRegionWidth()/framesX, 
				textureRegion.getRegionHeight()/framesY);
		frames = new TextureRegion[framesX*framesY];
		int index = 0;
		for (int i=0; i<framesY; i++){
			for (int j=0; j<framesX; j++){
				frames[index++] = framesBuffer[i][j];
			}
		}
		animation = new Animation<TextureRegion>(0.06f, frames);
	}
	
	/**
	 * Only sets the flag; draw() then switches to the explosion, and the body stays in the world
	 * until destroy().
	 */
	public void detonate(){
		detonated = true;
	}
	
	public void startSparks(){
		sparks.start();
	}
	
	public void stopFuseSound(){
		SoundManager.getInstance().stopSound(SoundManager.SoundEffect.FUSE.name());
	}
	
	/**
	 * Vector2.sub works in place, so the caller's target vector is overwritten with its offset
	 * from position. The steering vector is updated on every call whatever the mode, but only mode
	 * 12 applies it to the body.
	 */
	public void steer(Vector2 target){
		Vector2 desired = target.sub(position);
		desired.nor();
		steering.add(desired);
		steering.nor();
		steering.scl(speed);
		if (mode == 12){
			body.setLinearVelocity(steering);
		}else if (mode == 13){
			// sin+1 lies in [0, 2], so x = centerX*increment - centerX sweeps from -centerX to
			// +centerX with y fixed at 0. At 0.05 per call, one full sweep there and back takes
			// about 126 calls.
			float increment = MathUtils.sin(rotationTime)+1;
			float centerX = camera.viewportWidth/2;
			rotationTime+=0.05;
			body.setTransform(new Vector2(centerX*increment-centerX, 0), 0);
		}else if (mode == 11){
			// Bounces off the viewport edges, which assumes the camera is centred on the origin.
			// At the bottom edge it also lifts the body by one unit so it does not stay past the
			// edge and flip again on the next call.
			if (position.x > camera.viewportWidth/2){
				velocity.x *= -1;
			}
			if (position.x < -camera.viewportWidth/2){
				velocity.x *= -1;
			}
			if (position.y > camera.viewportHeight/2){
				velocity.y *= -1;
			}
			if (position.y < -camera.viewportHeight/2){
				velocity.y *= -1;
				body.setTransform(new Vector2(body.getPosition().x, body.getPosition().y+1), 0);
			}
			body.setLinearVelocity(velocity);
		}else if (mode == 14){
			// x and y are each mapped from [-1, 1] onto the range from minus half to plus half of
			// the viewport, so the bomb wanders a looping path that never leaves the view;
			// setTransform overrides the physics on every call.
			phaseX+=phaseStepX;
			phaseY+=phaseStepY;
			body.setTransform(new Vector2(-camera.viewportWidth/2+
					(camera.viewportWidth/2*(MathUtils.sin(phaseX)+1)), 
					-camera.viewportHeight/2+(camera.viewportHeight/2*(MathUtils.cos(phaseY)+1))), 0);
		}
	}
	
}
