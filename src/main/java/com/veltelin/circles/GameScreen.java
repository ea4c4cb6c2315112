/*
 * Runs one level. The constructor picks a BallController from gameMode and loads the TMX map
 * through a ShapeBuilder, which fills the shared lists of models, instances, spawn points and
 * bodies. It then derives the level bounds, camera and lights from those instances. Each update
 * sets the time, respawns and updates counted balls, and hands contacts to the mode. It then
 * advances the collision rules, moves non-static balls' models to their bodies, lets the mode and
 * spawner act, and applies pull forces. render draws every instance except those whose Ball is
 * inactive.
 */
package com.veltelin.circles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.PointLightsAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import com.veltelin.circles.action.TiltEffect;

import java.util.ArrayList;

public class GameScreen {
	public PerspectiveCamera camera;
	private ModelBatch modelBatch;
	private DirectionalLight sunLight, fillLight;
	private Environment ambientEnvironment;
	private Vector3 center = new Vector3();
	public float minX, maxX, minZ, maxZ;
	/**
	 * Filled by the map loader through mapBuilder; spawnPicker indexes into it.
	 */
	private ArrayList spawnPoints = new ArrayList();
	private float lastSpawnTime;
	public float spawnInterval = 15.0f;
	public float minSpawnInterval = 5.0f;
	private BalancedRandom groupRandom = new BalancedRandom(1, 4);
	private BalancedRandom xRandom = new BalancedRandom(0, 10);
	private ArrayList bodies = new ArrayList();
	private ArrayList models = new ArrayList();
	private ArrayList modelInstances = new ArrayList();
	private Vector3 sunDirection = new Vector3();
	private Vector3 fillDirection = new Vector3();
	private Vector2 velocity = new Vector2();
	private BodyManager objects;
	public float time;
	public int score;
	public String scoreText;
	public int state;
	public boolean finished;
	public boolean paused;
	public boolean scored;
	public int rank;
	private HighScores scoreTable;
	private BallController mode;
	private ContactPool collisions;
	public StateManager collisionRules = new StateManager();
	public ShapeBuilder mapBuilder;
	private BalancedRandom spawnPicker;
	
	public GameScreen(int gameMode, int level, BodyManager gameWorld, ContactPool collisions) {
		objects = gameWorld;
		this.collisions = collisions;
		score = 0;
		scoreText = String.valueOf(score);
		state = 0;
		this.finished = false;
		this.paused = false;
		this.scored = false;
		this.rank = 0;
		this.scoreTable = new HighScores(gameMode, level);
		modelBatch = new ModelBatch();
		
		// gameMode 1 runs RepelMode on track2. gameMode is reassigned before the map path is
		// built, but the high-score table was already created with the original 1.
		if (gameMode == 2) {
			mode = new ForceMode(level, this, gameWorld, bodies);
		}
		else if (gameMode == 1) {
			mode = new RepelMode(level, this, gameWorld, bodies);
			gameMode = 2;
		}
		else {
			mode = new JoinMode(level, this, gameWorld, bodies);
		}
		
		// The builder shares this screen's lists, so loading the map fills models, modelInstances,
		// spawnPoints and bodies directly. flushRects is called once the whole file is parsed,
		// after all queueFloor and queueBorder calls.
		mapBuilder = new ShapeBuilder(gameWorld, models, modelInstances, spawnPoints, bodies, collisionRules, false);
		TmxMapHandler mapLoader = new TmxMapHandler(mapBuilder, mode);
		mapLoader.load("tracks/track" + gameMode + ".tmx");
		mapBuilder.flushRects();
		
		// Built after loading because its upper bound is the last spawn point index.
		spawnPicker = new BalancedRandom(0, spawnPoints.size() - 1);
		// Bounds come before the camera, which aims at their center. The lights come last because
		// the sun direction copies the camera direction.
		computeBounds();
    	setViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    	updateCamera();

    	setupLights();
    	
    	time = 0.0f;
    	mode.onStart();
	}
	
	private void updateObjects(float dt) {
		// Walking from the end keeps unvisited indices valid if a callback removes the current
		// ball. updateBall runs for every counted ball each frame, active or not.
		for (int i = objects.objectCount - 1; i >= 0; i--) {
			Ball ball = objects.getObject(i);
			if (!ball.isActive() && ball.tryRespawn(time) && !collisionRules.triggerFor(ball)) {
				ball.activate();
			}
			mode.updateBall(ball);
		}
	}

	private void addScore(int score, int soundId, float volume) {
		this.score += score;
		// rank holds the insert index from the score table. scored latches true once that
		// index is positive and is not reset here.
		this.rank = this.scoreTable.findInsertIndex(this.score);
		if (this.rank > 0) {
			this.scoreText = String.valueOf(this.score);
			this.scored = true;
		} 
		else {
			this.scoreText = String.valueOf(this.score);
		}
		// The sound plays whether or not the new score ranks.
		Assets.playSound(soundId, volume);
	}
	
	private void setViewport(int width, int height) {
		// A new camera replaces the old one on every resize, so updateCamera must follow to
		// restore its position and aim.
		camera = new PerspectiveCamera(67f, width, height);
    	camera.near = 0.1f;
    	camera.far = 100f;
	}

	private void detach(Ball ball) {
		this.collisions.removeContactsFor(ball);
		this.objects.removeObject(ball);
	}

	/**
	 * Unions the world-space bounding boxes of all instances over X and Z; bounds.mul first moves
	 * each local box by its transform. Example: instances spanning x from -10 to 30 give a center
	 * x of 10. With no instances, everything stays 0.
	 */
	private void computeBounds() {
		this.minX = 0.0f;
		this.maxX = 0.0f;
		this.minZ = 0.0f;
		this.maxZ = 0.0f;	
		BoundingBox bounds = new BoundingBox();
		boolean set = false;
		for (ModelInstance modelInstance : (ArrayList<ModelInstance>)this.modelInstances) {
			modelInstance.calculateBoundingBox(bounds);
			bounds.mul(modelInstance.transform);
			if (!set) {
				set = true;
				this.minX = bounds.min.x;
				this.maxX = bounds.max.x;
				this.minZ = bounds.min.z;
				this.maxZ = bounds.max.z;
			}
			else {
				this.minX = Math.min(this.minX, bounds.min.x);
				this.maxX = Math.max(this.maxX, bounds.max.x);
				this.minZ = Math.min(this.minZ, bounds.min.z);
				this.maxZ = Math.max(this.maxZ, bounds.max.z);
			}
		}
		if (!set) {
			center.set(0.0f, 0.0f, 0.0f);
		}
		else {
			center.set(this.minX + (this.maxX - this.minX) / 2.0f, 0.0f, this.minZ + (this.maxZ - this.minZ) / 2.0f);
		}
	}
	
	private void setupLights() {
		// The sun shines along the camera's view, with its vertical part cut to three quarters.
		sunDirection.set(camera.direction.x, camera.direction.y * 0.75f, camera.direction.z);
		fillDirection.set(0, -1.0f, 0.5f);

		ambientEnvironment = new Environment();
		
    	ambientEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.3f, 0.3f, 0.3f, 1f));
    	ambientEnvironment.add(sunLight = new DirectionalLight().set(0.5f, 0.5f, 0.5f, sunDirection));
    	ambientEnvironment.add(fillLight = new DirectionalLight().set(0.3f, 0.3f, 0.3f, fillDirection));

    	sunLight.direction.set(sunDirection);
		fillLight.direction.set(fillDirection);
    	
    	int pointLights = 0;
    	for (ModelInstance model : (ArrayList<ModelInstance>)modelInstances) {
    		if (model.userData != null) {
    			Ball ball = (Ball)model.userData;
    			// Adds a dim point light above each active type-3 ball that has no linked ball.
    			// The 2D y maps to negative 3D z, the same mapping applyMotion uses.
    			if (ball.isType3() && ball.linkedBall == null && ball.isActive()) {
    				Vector2 position = ball.getPosition();
    				PointLight pl = new PointLight();
    				pl.set(0.05f, 0.05f, 0.05f, position.x, 5.25f, -position.y, 550.0f);
    				ambientEnvironment.add(pl);
    				pointLights++;
    			}
    		}	
    	}
    	
    	((DefaultShaderProvider)modelBatch.getShaderProvider()).config.numPointLights = mode.getLightCount() + pointLights;
    }
	
	private void updateCamera() {
		// The camera sits 50 units above the center and 28 toward +z, looking at it. resize uses
		// this fixed framing, not the offsets last given to setCameraAndLights.
		camera.position.set(center.x, center.y + 50, center.z + 28);
    	camera.direction.set(center).sub(camera.position).nor();
   		camera.update();
    }	
	
	private void spawnObject() {
		// A lastSpawnTime of 0 means nothing has spawned yet, so the first call spawns at once.
		// Each spawn shortens the interval by one, down to the minimum: 15, 14, and so on to 5.
		if (this.lastSpawnTime == 0.0f || this.time - this.lastSpawnTime >= this.spawnInterval) {
			int spawnId = spawnPicker.nextValue();
			Vector2 spawn = (Vector2)spawnPoints.get(spawnId);
			int group = groupRandom.nextValue();
			Ball ball = mode.createBall(spawn.x, spawn.y, group);
			ball.birthTime = time;
			// Horizontal launch speed from the random value: 7 gives (7 - 5) * 2 = 4, and 5 gives
			// 0.
			int x = (xRandom.nextValue() - 5) * 2;
			// Vertical launch speed is half of the world gravity's y, damped by 0.55 only when
			// that half exceeds 1, then scaled by the mode's max speed. Example: gravity y -10
			// gives -5, which is kept, and with a max speed of 2 the ball starts at -10.
			float y = this.objects.world.getGravity().y / 2.0f;
			if (y > 1) {
				y *= 0.55f;
			}
			y *= mode.getMaxSpeed();
			// The mode's createBall must return a ball with a body.
			ball.body.setLinearVelocity(x, y);
			this.lastSpawnTime = this.time;
			
			this.spawnInterval--;
			if (this.spawnInterval < this.minSpawnInterval) {
				this.spawnInterval = this.minSpawnInterval;
			}
		}
	}
		
	private void checkCollisions() {
		// Walks contacts from the end. onContact returning true means the mode has consumed the
		// pair.
		for (int i = collisions.count - 1; i >= 0; i--) {
			Contact2 contact = collisions.getContact(i);
			if (contact == null) {
				continue;
			}
			Ball ballA = contact.ballA;
			Ball ballB = contact.ballB;
			if (mode.onContact(ballA, ballB, contact)) {
				continue;
			}
			
			Ball triggerBall = null;
			Ball actorBall = null;
			
			// Only pairs where exactly one ball is type 2 go further; that ball becomes the
			// trigger and the other the actor. Pairs with two type-2 balls or none are skipped.
			if (ballA.isType2() && !ballB.isType2()) {
				triggerBall = ballA;
				actorBall = ballB;
			}
			else if (!ballA.isType2() && ballB.isType2()) {
				triggerBall = ballB;
				actorBall = ballA;
			}
			
			if (actorBall == null || triggerBall == null) {
				continue;
			}
	
			// A true result ends the whole pass, leaving lower-index contacts unhandled this call.
			if (mode.handleContact(triggerBall, actorBall, contact)) {
				return;
			}
		}
	}
	
	public void render() {
		modelBatch.begin(camera);
		for (ModelInstance model : (ArrayList<ModelInstance>)modelInstances) {
			// Instances without a Ball as user data are always drawn.
			if (model.userData != null) {
				if (!((Ball)model.userData).isActive()) {
					continue;
				}
			}
	    	modelBatch.render(model, ambientEnvironment);
		}
		modelBatch.end();
	}
	
	public void update(float time, float dt) {
		this.time = time;
		// Collisions are checked after balls are updated, and models follow bodies after the rules
		// run. Forces are applied last, after any spawn, so they act in the next physics step.
		updateObjects(dt);
		checkCollisions();
		collisionRules.update(dt);
		for (int i = 0; i < this.objects.objectCount; i++) {
			Ball ball = this.objects.getObject(i);
			// The counted non-static balls come from addGlider and addBall, and both always have
			// bodies, as applyMotion requires.
			if (!ball.isStatic) {
				applyMotion(ball);
			}
		}
		mode.update();
		spawnObject();
		objects.applyForces();
	}

	public void setCameraAndLights(float offsetX, float offsetY, float offsetZ, float lightX, float lightY, float lightZ) {
		// Offsets are relative to the level center. Only the existing light objects' directions
		// change, and the sun again copies the camera direction.
		camera.position.set(center.x + offsetX, center.y + offsetY, center.z + offsetZ);
		camera.direction.set(center).sub(camera.position).nor();
		camera.update();		
    	sunDirection.set(camera.direction.x, camera.direction.y * 0.75f, camera.direction.z);
    	fillDirection.set(lightX, lightY, lightZ);
    	sunLight.direction.set(sunDirection);
		fillLight.direction.set(fillDirection);
	}
	
	public void resize(int width, int height) {
		setViewport(width, height);
		updateCamera();
	}
	
	public void addPointLight(PointLight light) {
		ambientEnvironment.add(light);
	}

	public void applyMotion(Ball ball) {
		Vector2 position = ball.getPosition();
		velocity.set(ball.body.getLinearVelocity());
		float len = velocity.len();
		// Any vertical motion rolls the ball about X by its speed. Only purely horizontal motion
		// rolls it about Z, in the direction of the sign of x.
		if (Math.abs(velocity.y) > 0) {
			ball.rotationX = Geometry.subtractAngles(ball.rotationX, len);
		}
		else if (velocity.x < 0.0f) {
			ball.rotationZ = Geometry.subtractAngles(ball.rotationZ, len);
		}
		else if (velocity.x > 0.0f) {
			ball.rotationZ = Geometry.addAngles(ball.rotationZ, len);
		}
		// Normalizing a zero vector leaves it zero, so a resting ball gets angle 0 before the
		// right-angle offset.
		velocity.nor();
		ball.rotationY = Geometry.subtractRightAngle(velocity.angle());
		// The transform is rebuilt from identity each frame. It is translated to the body position
		// at the ball's height, then rotated unless rotates is false.
		ball.model.transform.idt();
		ball.model.transform.translate(position.x, ball.height, -position.y);
		if (ball.rotates) {
			ball.model.transform.mul(Geometry.eulerMatrix(ball.rotationX, ball.rotationY, ball.rotationZ));
		}
		if (ball.light != null) {
			// The attached light follows the ball at a fixed height of 3.
			ball.light.position.set(position.x, 3.0f, -position.y);
		}
	}

	public void onCollision(Ball ballA, Ball ballB) {
	}

	public void onSeparate(Ball ballA, Ball ballB) {
	}
	
	public void saveScore(String name) {
		this.scoreTable.insert(this.score, name);
	}
	
	public void setAmbientLight(boolean isIntense) {
		ColorAttribute ambientLight = (ColorAttribute)ambientEnvironment.get(ColorAttribute.AmbientLight);
    	if (isIntense) {
    		ambientLight.color.set(0.3f, 0.3f, 0.3f, 1f);
    	}
    	else {
    		ambientLight.color.set(0.15f, 0.15f, 0.15f, 1.0f);
    	}
	}

	public void spawnBall(boolean alt, float posX, float height, float posZ) {
		int group = alt ? 1 : 0;
		// Reuses an inactive type-10 goal of the matching group; otherwise the builder makes a new
		// one.
		Ball ball = this.objects.findObject(10, group);
		if (ball == null) {
			ball = mapBuilder.addFlat(alt);
		}
		ball.position.set(posX, posZ);
		ball.height = height;
		// The collision rules must hold a TiltEffect for this ball.
		TiltEffect effect = (TiltEffect)collisionRules.findState(ball);
		effect.onHit();
	}

	/**
	 * Compares only X and Z against the map bounds, and points on an edge count as inside.
	 */
	public boolean isInsideBounds(Vector3 position) {
		if (position.x < this.minX) {
			return false;
		}
		else if (position.x > this.maxX) {
			return false;
		}
		else if (position.z < this.minZ) {
			return false;
		}
		else if (position.z > this.maxZ) {
			return false;
		}
		return true;
	}

	public void dispose() {
		// Disposes the models but not the instances, which only reference them.
		for (Model model : (ArrayList<Model>)models) {
			model.dispose();
		}
		modelBatch.dispose();
	}

	/**
	 * Removes the light by identity from the environment's point-light list.
	 */
	public void removePointLight(PointLight light) {
		((PointLightsAttribute)ambientEnvironment.get(PointLightsAttribute.Type)).lights.removeValue(light, true);
	}

	public void destroyObject(Ball ball) {
		// Contacts are dropped before the body is destroyed. The instance is then removed, so it
		// is no longer drawn.
		this.detach(ball);
		this.modelInstances.remove(ball.model);
	}
	
	public boolean onTouchDown(Vector3 pos) {
		return mode.onTouchDown(pos);
	}

	public void playPop() {
		// A pop scores 10 with a quiet sound, and a boom scores 100.
		addScore(10, 0, 0.25f);
	}

	public void onTouchDragged(Vector3 pos) {
		mode.onTouchDragged(pos);
	}

	public void unregisterCollision(Ball ball) {
		collisions.removeContactsFor(ball);
	}

	public void playBoom() {
		addScore(100, 1, 0.40f);
	}

	public void onTouchUp(Vector3 pos) {
		mode.onTouchUp(pos);
	}

	public void playSwoosh() {
		Assets.playSound(5, 1.0f);
	}
	
	public void playTick() {
		Assets.playSound(2, 0.25f);
	}
	
	public void playFail() {
		// Marks the game finished before playing the sound.
		this.finished = true;
		Assets.playSound(3, 0.25f);
	}
	
	public void playAlert() {
		Assets.playSound(4, 1.0f);
	}

	public void playChime() {
		Assets.playSound(6, 0.20f);
	}

}
