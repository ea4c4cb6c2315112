/*
 * Builds game objects as Ball records and, when shapes are given, Box2D bodies in one shared
 * World. Each public add method runs createObject and then usually attachShapes. attachShapes
 * makes the body through createBodyFor and one fixture per shape. The method then disposes its
 * temporary shapes, since Box2D copies shape data into each fixture. Only balls passed through
 * addObject are stored in the list and counted by objectCount, so getObject, findObject and
 * applyForces see only those. The other balls still exist in the world through their bodies.
 */
package com.veltelin.circles;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

public class BodyManager {
	public World world;
	/**
	 * Insertion order gives the indices getObject uses; removeObject shifts every later ball down
	 * by one.
	 */
	private ArrayList objects = new ArrayList();
	/**
	 * Kept equal to the list size by addObject and removeObject; the loops here use it as their
	 * bound.
	 */
	public int objectCount = 0;
	/**
	 * Scratch vector reused for every ball in applyForces, so its value holds only for the current
	 * applyForce call.
	 */
	private Vector2 force = new Vector2();
	/**
	 * Static, so shared by every BodyManager. attachShapes always passes these three, so a change
	 * affects bodies created afterwards, not existing ones.
	 */
	public static float defaultDensity = 2.0f;
	public static float defaultFriction = 0.0f;
	public static float defaultRestitution = 0.0f;
	
	public BodyManager(World world) {
		this.world = world;
	}
	
	private Body createBody(Ball ball, Shape[] shapes, float density, float friction, float restitution, boolean sensor) {
		Body body = this.createBodyFor(ball);
		createFixtures(ball, body, shapes, density, friction, restitution, sensor);
		return body;
	}
	
	/**
	 * Only fills in the Ball: it makes no body and registers nothing. The 3D z coordinate becomes
	 * the 2D y of position, and height stays a separate vertical offset.
	 */
	private Ball createObject(ModelInstance model, int objectType, float posX, float height, float posZ, boolean isStatic) {
		Ball ball = new Ball();
		ball.type = objectType;
		ball.position = new Vector2(posX, posZ);
		// Static balls get static, undamped bodies, and the others get dynamic bodies with damping
		// 0.5.
		ball.isStatic = isStatic;
		ball.model = model;
		ball.height = height;
		return ball;
	}

	/**
	 * Builds the body and registers the ball in one call; sensor is passed on to the fixtures.
	 */
	private Ball buildObject(ModelInstance model, int objectType, Shape[] shapes, float posX, float height, float posZ, boolean isStatic, boolean sensor) {
		Ball ball = createObject(model, objectType, posX, height, posZ, isStatic);
		attachShapes(ball, shapes, sensor);
		addObject(ball, true);
		return ball;
	}
	
	private Ball addObject(Ball ball, boolean sensor) {
		objects.add(ball);
		objectCount++;
		return ball;
	}
	
	/**
	 * An empty shape array leaves ball.body as it was. Every shape helper here returns exactly one
	 * shape, so callers in this class always get a body.
	 */
	private Ball attachShapes(Ball ball, Shape[] shapes, boolean sensor) {
		if (shapes.length > 0) {
			ball.body = createBody(ball, shapes, defaultDensity, defaultFriction, defaultRestitution, sensor);
		}
		return ball;
	}
	
	/**
	 * Each fixture carries the Ball as user data, so a fixture reached through the world can be
	 * mapped back to its game object.
	 */
	private void createFixture(Ball ball, Body body, Shape shape, float density, float friction, float restitution, boolean sensor) {
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		
		// For static balls, density and friction keep the FixtureDef defaults and the passed
		// values are ignored.
		if (ball.isStatic) {
			fixtureDef.restitution = 0.0f;
			// Group index 0 leaves collision filtering to the category and mask bits.
			fixtureDef.filter.groupIndex = 0;
		}
		else {
			fixtureDef.density = density;
			fixtureDef.friction = friction;
			fixtureDef.restitution = restitution;
		}

		// Applies to static and dynamic bodies alike; a sensor reports overlaps but gets no
		// collision response.
		fixtureDef.isSensor = sensor;
		Fixture fixture = body.createFixture(fixtureDef);
		fixture.setUserData(ball);
	}
	
	private void createFixtures(Ball ball, Body body, Shape[] shapes, float density, float friction, float restitution, boolean sensor) {
		for (int i = 0; i < shapes.length; i++) {
			createFixture(ball, body, shapes[i], density, friction, restitution, sensor);
		}
	}
	
	/**
	 * Called only after the fixtures exist, because Box2D copies the shape into each fixture and
	 * the native shape can then be freed.
	 */
	private void disposeShapes(Shape[] shapes) {
    	for (Shape shape : shapes) {
    		shape.dispose();
    	}
    }

	private Shape[] circleShape(float radius) { 
		CircleShape shape = new CircleShape();
		shape.setRadius(radius);
		return new Shape[] { shape };
	}
	
	private Shape[] boxShape(float halfWidth, float halfHeight) {
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(halfWidth, halfHeight);
		return new Shape[] { shape };
	}

	/**
	 * Vertices are flat x, y pairs in body-local space. The callers here place the body at the
	 * origin, so the values act as world coordinates.
	 */
	private Shape[] polygonShape(float[] vertices) {
	    PolygonShape shape = new PolygonShape();
	    shape.set(vertices);
	    return new Shape[] { shape };
	}
	
	private Body createBodyFor(Ball ball) {
		BodyDef bodyDef = new BodyDef();
		
		if (ball.isStatic) {
			bodyDef.type = BodyDef.BodyType.StaticBody;
		}
		else {
			bodyDef.type = BodyDef.BodyType.DynamicBody;
		}
		bodyDef.position.set(ball.position.x, ball.position.y);
		
		if (!ball.isStatic) {
			// Linear damping slows the body over time; static bodies never move, so they skip it.
			bodyDef.linearDamping = 0.5f;
		}
		
		Body body = world.createBody(bodyDef);
		
		// The body of a ball that startsInactive is neither simulated nor collides until
		// activated.
		if (ball.startsInactive) {
			body.setActive(false);
		}
		
		return body;
	}
	
	public Ball getObject(int index) {
		return (Ball)objects.get(index);
	}
	
	/**
	 * Returns the first counted ball with this type and group that is not active, or null. Only
	 * balls registered through addObject can be found. GameScreen.spawnBall calls this with type
	 * 10 to reuse a goal.
	 */
	public Ball findObject(int type, int group) {
		for (int i = 0; i < objectCount; i++) {
			Ball ball = (Ball)objects.get(i);
			if (ball.type == type && ball.group == group && !ball.isActive()) {
				return ball;
			}
		}
		return null;
	}
	
	public Ball addDefaultObject(ModelInstance model) {
		// No shapes are given, so the ball has no body, and it is not registered.
		return createObject(model, 1, 0.0f, 0.01f, 0.0f, true);
	}
	
	/**
	 * Not static, so its body is dynamic, and its fixture is a sensor. Gravity scale 0 leaves only
	 * applyForces moving it, and the zero direction gives no pull until it is set. rotates false
	 * keeps the model unrotated in applyMotion.
	 */
	public Ball addGlider(ModelInstance model, float radius, float posX, float height, float posZ) {
		Shape[] shapes = circleShape(radius);
		Ball ball = buildObject(model, 7, shapes, posX, height, posZ, false, true);
		// ball.body is set here because circleShape always yields one shape.
		ball.body.setGravityScale(0.0f);
		ball.rotates = false;
		ball.direction = new Vector2();
		disposeShapes(shapes);
		return ball;
	}
	
	/**
	 * Not registered, so its body collides, but no counted loop visits this ball.
	 */
	public Ball addStaticBox(ModelInstance model, float halfW, float halfH, float posX, float height, float posZ) {
		Shape[] shapes = boxShape(halfW, halfH);
		Ball ball = createObject(model, 0, posX, height, posZ, true);
		attachShapes(ball, shapes, false);
		disposeShapes(shapes);
		return ball;
	}

	public Ball addBall(ModelInstance model, float radius, float posX, float height, float posZ, int group) {
		Shape[] shapes = circleShape(radius);
		// Dynamic and registered. Its fixture is created with isSensor false.
		Ball ball = buildObject(model, 2, shapes, posX, height, posZ, false, false);
		// Set after registration; findObject reads group when it runs, so this later assignment
		// still counts.
		ball.group = group;
		disposeShapes(shapes);
		return ball;
	}

	/**
	 * With withBody false the ball has no body. In both cases the ball is not registered, and any
	 * body made is a static sensor.
	 */
	public Ball addCircle(ModelInstance model, float radius, float posX, float height, float posZ, boolean withBody) {
		Ball ball = createObject(model, 3, posX, height, posZ, true);
		ball.group = 0;
		if (withBody) {
			Shape[] shapes = circleShape(radius);
			attachShapes(ball, shapes, true);
			disposeShapes(shapes);
		}
		return ball;
	}

	/**
	 * Has no body. Registration is what lets findObject(10, group) hand it back later; alt selects
	 * group 1, otherwise group 0.
	 */
	public Ball addGoal(ModelInstance model, boolean alt) {
		Ball ball = createObject(model, 10, 0.0f, 0.0f, 0.0f, true);
		if (alt) {
			ball.group = 1;
		}
		else {
			ball.group = 0;
		}
		addObject(ball, true);
		return ball;
	}
	
	public Ball addPolygonObstacle(ModelInstance model, float[] vertices) {
		Shape[] shapes = polygonShape(vertices);
		// Placed at the origin so the polygon vertices keep their map coordinates.
		Ball ball = createObject(model, 6, 0.0f, 0.01f, 0.0f, true);
		attachShapes(ball, shapes, false);
		disposeShapes(shapes);
		return ball;
	}
	
	/**
	 * Visits counted balls only and skips any without a body or a direction. In this class, only
	 * addGlider sets a direction.
	 */
	public void applyForces() {
		for (int i = 0; i < objectCount; i++) {
			Ball ball = (Ball)objects.get(i);
			if (ball.body == null || ball.direction == null) {
				continue;			
			}
			
			// The pull weakens with the square of the current speed
			float m = ball.body.getLinearVelocity().len2();
			// Clamping the divisor at 1 caps the force at pullStrength for slow balls. Example:
			// speed 0.5 gives len2 0.25, which is raised to 1, so force equals pullStrength. Speed
			// 3 gives 9, so a pullStrength of 18 yields 2.
			if (m < 1.0f) {
				m = 1.0f;
			}
			float force = ball.pullStrength / m;
		
			this.force.set(ball.direction).scl(force);
			// Wake false leaves a sleeping body asleep, and the force then has no effect on it.
			ball.body.applyForce(this.force, ball.getPosition(), false);
		}
	}
	
	/**
	 * The body is destroyed before the ball leaves the list. Later indices shift down by one,
	 * which is why GameScreen walks counted balls from the end.
	 */
	public void removeObject(Ball ball) {
		if (ball.body != null) {
			world.destroyBody(ball.body);
		}
		objects.remove(ball);
		objectCount--;
	}
	
	/**
	 * Static, so it gets a static body with a sensor fixture.
	 */
	public Ball addRoundObstacle(ModelInstance model, float radius, float posX, float height, float posZ) {
		Shape[] shapes = circleShape(radius);
		// Uses type 6 like addObstacle and addPolygonObstacle, but unlike them it is registered
		// and its fixture is a sensor.
		Ball ball = createObject(model, 6, posX, height, posZ, true);
		attachShapes(ball, shapes, true);
		addObject(ball, true);
		disposeShapes(shapes);
		return ball;
	}
	
	public Ball addObstacle(ModelInstance model, float halfW, float halfH, float posX, float height, float posZ) {
		Shape[] shapes = boxShape(halfW, halfH);
		Ball ball = createObject(model, 6, posX, height, posZ, true);
		attachShapes(ball, shapes, false);
		disposeShapes(shapes);
		return ball;
	}

	public Ball addGoodArea(ModelInstance model, float[] vertices) {
		Shape[] shapes = polygonShape(vertices);
		// Static sensor polygon of type 5, not registered.
		Ball ball = createObject(model, 5, 0.0f, 0.01f, 0.0f, true);
		attachShapes(ball, shapes, true);
		disposeShapes(shapes);
		return ball;
	}
	
	public Ball addRoundSplit(ModelInstance model, float radius, float posX, float height, float posZ) {
		Shape[] shapes = circleShape(radius);
		Ball ball = createObject(model, 9, posX, height, posZ, true);
		attachShapes(ball, shapes, true);
		addObject(ball, true);
		disposeShapes(shapes);
		return ball;
	}
	
	public Ball addBadArea(ModelInstance model, float halfW, float halfH, float posX, float height, float posZ) {
		Shape[] shapes = boxShape(halfW, halfH);
		// Type 4 is shared with addRoundBadArea; both are registered static sensors.
		Ball ball = createObject(model, 4, posX, height, posZ, true);
		attachShapes(ball, shapes, true);
		addObject(ball, true);
		disposeShapes(shapes);
		return ball;
	}
	
	public Ball addRoundBadArea(ModelInstance model, float radius, float posX, float height, float posZ) {
		Shape[] shapes = circleShape(radius);
		Ball ball = createObject(model, 4, posX, height, posZ, true);
		attachShapes(ball, shapes, true);
		addObject(ball, true);
		disposeShapes(shapes);
		return ball;
	}
	
	public Ball addSensor(ModelInstance model, float halfW, float halfH, float posX, float height, float posZ) {
		Shape[] shapes = boxShape(halfW, halfH);
		// Static sensor box of type 8, not registered.
		Ball ball = createObject(model, 8, posX, height, posZ, true);
		attachShapes(ball, shapes, true);
		disposeShapes(shapes);
		return ball;
	}
	
}
