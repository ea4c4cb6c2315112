/*
 * Renders a decorative 3D backdrop: a floor, a tilted logo, a glow strip, and two shadow markers
 * that each fall from the top with a point light above them. update() advances timers and motion,
 * render() draws through a perspective camera, and resize() rebuilds that camera. Each marker's
 * entries in active, speeds, intervals and timers share its index in balls[]. Its light is in the
 * environment only while the marker is active.
 */
package com.veltelin.circles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.PointLightsAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Random;

public class BackgroundScene {
    private PerspectiveCamera camera;
    private Environment environment;
    private DirectionalLight mainLight;
    private DirectionalLight fillLight;
    private Vector3 target = new Vector3(0, 0, 0);
    private ArrayList<Model> models = new ArrayList<>();
    private ArrayList<ModelInstance> instances = new ArrayList<>();
    private Vector3 lightDir = new Vector3();
    private Vector3 fillDir = new Vector3();
    private Ball[] balls = new Ball[2];
    private float[] speeds = new float[2];
    private boolean[] active = new boolean[2];
    private float[] intervals = new float[2];
    private float[] timers = new float[2];
    private Random random = new Random();
    private Vector2 tmp = new Vector2();
    private ModelBatch batch = new ModelBatch();
    /**
     * The lists passed here are the ones render() iterates and dispose() frees.
     */
    private ShapeBuilder scene = new ShapeBuilder(null, models, instances, null, null, null, true);
    private Texture logo = loadTexture("logo2.png");

    /**
     * Order matters: buildScene uses logo from its field initializer, and setupLights copies the
     * camera's direction, so the camera must be set up and aimed first.
     */
    public BackgroundScene() {
        buildScene();
        setupCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        updateCamera();
        setupLights();
    }

    private static Texture loadTexture(String file) {
        Texture texture = new Texture("data/" + file);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    private void spawnBall(int index) {
        active[index] = true;
        balls[index].setActive(true);

        // -20 .. 19
        float xOffset = random.nextInt(40) - 20;
        // Starts at y = 39; moveBall retires it below -29, so it crosses 68 units of depth.
        balls[index].position.set(xOffset, 35 + 4);

        // -1 .. 1
        float dirX = random.nextFloat() * 2 - 1;
        // The direction is not normalized, so a sideways component adds to the speed while the
        // downward speed stays speeds[index] per second.
        balls[index].direction.set(dirX, -1);

        environment.add(balls[index].light);
        placeBall(index);
    }

    private void moveBall(int index, float delta) {

        tmp.set(balls[index].direction);
        tmp.scl(speeds[index] * delta);
        balls[index].position.add(tmp);

        // Past y < -29 or beyond ±114 sideways the ball is retired and its light removed;
        // otherwise its model and light follow it.
        if (balls[index].position.y < -33 + 4 || balls[index].position.x < -114 || balls[index].position.x > 114) {
            deactivateBall(index);
        } else {
            placeBall(index);
        }
    }

    private void deactivateBall(int index) {
        active[index] = false;
        balls[index].setActive(false);
        ((PointLightsAttribute) environment.get(PointLightsAttribute.Type)).lights.removeValue(balls[index].light, true);
    }

    private void setupCamera(int width, int height) {
        camera = new PerspectiveCamera(67, width, height);
        camera.near = 0.1f;
        camera.far = 100f;
    }

    private void buildScene() {
        final float height = 34;

        final float maxX = 57f * 2 + 5;

        scene.addFloorRect(0, 0, maxX, height);
        ModelInstance logoInstance = scene.addTexturedRect(0, 5, -33f, 89.25f, 7, logo);
        logoInstance.transform.rotate(1, 0, 0, -35);

        ModelInstance bgInstance = scene.addGlowRect(0, 0.01f, -24.5f, 89.25f, 9, logo);
        bgInstance.transform.rotate(1, 0, 0, -90);

        for (int i = 0; i < 2; i++) {
            balls[i] = new Ball();
            balls[i].position = new Vector2(0, 0);
            balls[i].direction = new Vector2(0, 0);
            balls[i].setActive(false);
            balls[i].model = scene.addShadow();
            balls[i].model.userData = balls[i];

            balls[i].light = new PointLight();
            balls[i].light.color.set(0.1f, 0.1f, 0.1f, 1);
            balls[i].light.intensity = 75f;

            // Ball 0 moves at 5 units per second and ball 1 at 7; ball 0 waits 1 s between runs
            // and ball 1 waits 5 s.
            speeds[i] = (i * 2) + 5f;
            active[i] = false;
            intervals[i] = 1 + i * 4;
            // Timers start at 2 and 1, so ball 0 already exceeds its 1 s interval and spawns on
            // the first update, while ball 1 needs just over 4 s more.
            timers[i] = 2 - i;
        }
    }

    /**
     * Maps the 2D position (x, y) to world (x, 0.01, y), scales the shadow by 1.5 in x and z, and
     * puts the light 3 units above it.
     */
    private void placeBall(int index) {
        balls[index].model.transform.idt();
        balls[index].model.transform.translate(balls[index].position.x, 0.01f, balls[index].position.y);
        balls[index].model.transform.scale(1.5f, 1f, 1.5f);
        balls[index].light.position.set(balls[index].position.x, 3, balls[index].position.y);
    }

    private void setupLights() {
        lightDir.set(camera.direction.x, camera.direction.y, camera.direction.z);
        fillDir.set(0, -1, 0.5f);

        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
        environment.add(mainLight = new DirectionalLight().set(0.5f, 0.5f, 0.5f, lightDir));
        environment.add(fillLight = new DirectionalLight().set(0.3f, 0.3f, 0.3f, fillDir));
        mainLight.direction.set(lightDir);
        fillLight.direction.set(fillDir);
    }

    private void updateCamera() {

        // The camera sits 50 above and 50 along +z from target and looks at a point 30 beyond
        // target along -z, so it tilts down over the floor.
        camera.position.set(target.x, target.y + 50, target.z + 50);
        camera.direction.set(target.x, target.y, target.z - 30).sub(camera.position).nor();
        camera.update();
    }

    public void render() {
        batch.begin(camera);
        for (ModelInstance e : instances) {
            // Any instance with non-null userData is taken to be a Ball and drawn only while that
            // ball is active; instances without userData always draw.
            if (e.userData != null) {
                if (!((Ball) e.userData).isActive()) {
                    continue;
                }
            }
            batch.render(e, environment);
        }
        batch.end();
    }

    public void update(float delta) {
        for (int i = 0; i < 2; i++) {
            // A timer counts only while its ball is inactive and restarts from 0 on each spawn, so
            // the interval is the gap between one ball leaving and the next appearing.
            if (!active[i]) {
                timers[i] += delta;
                if (timers[i] > intervals[i]) {
                    timers[i] = 0;
                    spawnBall(i);
                }
            } else {
                moveBall(i, delta);

            }
        }
    }

    /**
     * Only the camera is rebuilt; the lights keep the direction taken from the first camera.
     */
    public void resize(int width, int height) {
        setupCamera(width, height);
        updateCamera();
    }

    public void dispose() {
        for (Model m : models) {
            m.dispose();
        }
        logo.dispose();
        batch.dispose();
    }
}
