/*
 * The wallpaper application. It loads the plane model asynchronously, then builds one
 * effect-shaded plane and 20 textured bubbles that drift in circles. create sets up the textures,
 * the effect shader, the camera and its gesture-driven CameraController, applies preferences and
 * queues the model. render polls the AssetManager until doneLoading fills instances, then draws
 * each instance with its own shader and moves the bubbles. resume rereads preferences. Index 0 of
 * instances is the plane and indices 1 to 20 are bubbles, an order render relies on.
 */
package com.obvenix.myuniverse;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.Random;

public class MyUniverse extends ApplicationAdapter
{
        RenderContext renderContext;

        AssetManager assetManager;

    ExtendViewport viewport;

        PerspectiveCamera camera;
        boolean loading = false;
        Vector3 initialCamPosition = new Vector3();

        public Array<ModelInstanceExt> instances = new Array<ModelInstanceExt>();
        ModelBatch modelBatch;

        GestureDetector detector;
        CameraController cameraController;

    EffectShader shader;
    DiffuseShader circleShader;
    Texture circleTexture1;
    Texture circleTexture2;
    Texture circleTexture3;

        //////////////////////////////////////////////
        // [--------------] MyUniverse [--------------]
    //////////////////////////////////////////////

        @Override
        public void create()
        {
                modelBatch = new ModelBatch();

                circleTexture1 = new Texture(Gdx.files.internal("Textures/circle.png"));
            circleTexture1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            circleTexture2 = new Texture(Gdx.files.internal("Textures/circle_2.png"));
            circleTexture2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            circleTexture3 = new Texture(Gdx.files.internal("Textures/circle_3.png"));
            circleTexture3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

                this.renderContext = new RenderContext(new DefaultTextureBinder(DefaultTextureBinder.LRU, 1));

        shader = new EffectShader(640, 480);
                shader.init();

                // A 65 degree field of view; the camera sits 3.2 units out on +z facing the
                // origin, inside the 2.5 to 5 band that zoom keeps.
                camera = new PerspectiveCamera(65, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                camera.position.set(0, 0, 3.2f);
                camera.lookAt(0, 0, 0);
                camera.near = 0.1f;
                camera.far = 300;
                camera.update();
                // Copied so resume can put the camera back here.
                initialCamPosition = new Vector3(camera.position);

        cameraController = new CameraController(this.camera, instances);
                detector = new GestureDetector(cameraController);
                // All touch input goes to the gesture detector, which forwards pinches to
                // CameraController.zoom.
                Gdx.input.setInputProcessor(detector);

        // Must follow construction of the controller, because these setters write straight into
        // its fields; numbers stored as strings are parsed with Float.valueOf.
        setUseAccelerometer(Gdx.app.getPreferences("prefs").getBoolean("use_accelerometer", true));
        setAccelerometerSensivity(Float.valueOf(Gdx.app.getPreferences("prefs").getString("accelerometer_sens", "1")));
        setAccelerometerRange(Float.valueOf(Gdx.app.getPreferences("prefs").getString("accelerometer_range", "2")));

        // Must come before the first render, which reads the shader's colors.
        shader.SetColors();

                assetManager = new AssetManager();
                // Only queued here; render calls assetManager.update each frame and runs
                // doneLoading when loading finishes.
                assetManager.load("Models/plane.obj", Model.class);
                loading = true;

        viewport = new ExtendViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), camera);

        bubblesSpeed = Float.valueOf(Gdx.app.getPreferences("prefs").getString("bubbles_speed", "1"));
        }

        public void setUseAccelerometer(boolean value)
        {
                cameraController.use_accelerometer = value;
        }

        public void setAccelerometerSensivity(float value)
        {
                cameraController.accelerometer_sens = value;
        }

        public void setAccelerometerRange(float value)
        {
                cameraController.accelerometer_range = value;
        }

        private void doneLoading()
        {
                // assetManager.get returns the same Model object each time, so every instance
                // shares it and each call adds another empty Material to it.
                Model model = assetManager.get("Models/plane.obj", Model.class);
                model.materials.add(new Material());

                ModelInstanceExt instance = new ModelInstanceExt(model);
                instance.shader = shader;
                instance.transform.scale(1, 1, 1);
                instance.transform.translate(0, 0, 0);
                instances.add(instance);

        // Exactly 20 bubbles follow the plane, filling indices 1 to 20, which render animates.
        for (int bubbleID = 0; bubbleID < 20; bubbleID++)
        {
            model = assetManager.get("Models/plane.obj", Model.class);
                    model.materials.add(new Material());

            instance = new ModelInstanceExt(model);

            // nextInt is inclusive, so 0 to 3 gives four outcomes; 2 and 3 both choose the third
            // texture, so it is twice as likely as each of the others.
            int textureID = nextInt(0, 3);
            if (textureID == 0)  circleShader = new DiffuseShader(circleTexture1, false, true);
            if (textureID == 1)  circleShader = new DiffuseShader(circleTexture2, false, true);
            if (textureID >= 2)  circleShader = new DiffuseShader(circleTexture3, false, true);

            // Each bubble gets its own DiffuseShader, so its time phase is independent.
            circleShader.init();
            circleShader.time = nextFloat(0, 1);
            // A fixed offset in [-2, 2] on each axis, around which the bubble circles.
            instance.RandomFloatX = nextFloat(-2, 2);
            instance.RandomFloatY = nextFloat(-2, 2);
            instance.shader = circleShader;

            // Base size in [0.1, 0.7], kept in Scale because render rebuilds the transform every
            // frame.
            float randomSize = nextFloat(0.1f, 0.7f);
            instance.transform.scale(randomSize, randomSize, randomSize);
            instance.Scale = randomSize;

            instances.add(instance);
        }

                // Cleared only after instances is complete, so the animation loop in render never
                // sees a partial list.
                loading = false;

        }

    //////////////////////////////////////////////
    // [--------------] Draw [--------------]
    //////////////////////////////////////////////

        float time = 0;
        /**
         * Bubble clock: it advances by inc * bubblesSpeed per second and bounces between 0 and
         * 1000.
         */
        float inc = 0.025f;
    float bubblesSpeed = 1f;

        @Override
        public void render()
        {
                // update returns true once every queued asset has loaded; loading then turns
                // false, so doneLoading runs only once.
                if (loading && assetManager.update()) doneLoading();
                Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
                // The camera is updated before modelBatch.begin reads its matrices.
                cameraController.update();

        Gdx.gl.glViewport(viewport.getScreenX(), viewport.getScreenY(), viewport.getScreenWidth(),
            viewport.getScreenHeight());
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        modelBatch.begin(camera);
        for (ModelInstanceExt instance : instances)
        {
            // Passing instance.shader makes the batch use that shader instead of choosing its
            // default.
            modelBatch.render(instance, instance.shader);
        }
        modelBatch.end();

                if (!loading)
                {
                        // Starts at 1 to skip the plane and expects indices 1 to 20 to exist.
                        for (int i = 1; i < 21; i++)
                        {
                                // Pulses up to 0.1 above the base size: a base of 0.4 at time 1.17
                                // gives |sin(1.57)| * 0.1 ≈ 0.1, so about 0.5.
                                float scale = instances.get(i).Scale + Math.abs((float) Math.sin(time + instances.get(i).Scale) * 0.1f);
                                // A unit circle around the bubble's offset, phase-shifted by i so
                                // the bubbles do not move in step; z stays 0 and rotation is
                                // identity.
                                instances.get(i).transform.set(
                                        new Vector3((float) Math.sin(time + i) + instances.get(i).RandomFloatX,
                        (float) Math.cos(time + i) + instances.get(i).RandomFloatY, 0),
                    new Quaternion(), new Vector3(scale, scale, scale));
                        }
                }
        // With the defaults, 0.025 per second takes 40000 seconds to reach 1000.
        time += inc * bubblesSpeed * Gdx.graphics.getDeltaTime();
        if (time > 1000)
        {
                        time = 1000;
                        inc *= -1f;
                }
                if (time < 0)
                {
                        time = 0;
                        inc = inc * -1f;
                }
        }

        @Override
        public void pause()
        {
        }

        @Override
        public void resume()
        {
                // Saved before reloading, so a change in the accelerometer setting can be
                // detected.
                boolean use_accelerometer = cameraController.use_accelerometer;
                setUseAccelerometer(Gdx.app.getPreferences("prefs").getBoolean("use_accelerometer", true));
                setAccelerometerSensivity(Float.valueOf(Gdx.app.getPreferences("prefs").getString("accelerometer_sens", "1")));
                setAccelerometerRange(Float.valueOf(Gdx.app.getPreferences("prefs").getString("accelerometer_range", "2")));

        bubblesSpeed = Float.valueOf(Gdx.app.getPreferences("prefs").getString("bubbles_speed", "1"));

        shader.SetColors();

                // When the setting flips, the camera returns to its start position, upright and
                // facing the origin, clearing any tilt left from before.
                if (use_accelerometer != cameraController.use_accelerometer)
        {
                        camera.position.set(initialCamPosition);
                        camera.up.set(0, 1, 0);
                        camera.lookAt(0,0,0);
                }
        }

        @Override
        public void resize(int width, int height)
        {
                // Keeps the effect's resolution uniform and the viewport matching the surface
                // size.
                shader.SetResolution(width, height);
                viewport.update(width, height);
        }

        @Override
        public void dispose()
        {
        for (int i = 0; i < instances.size; i++)
        {
            // The plane's EffectShader and each bubble's own DiffuseShader are disposed through
            // their instances.
            instances.get(i).shader.dispose();
        }
                modelBatch.dispose();
                circleTexture1.dispose();
                circleTexture2.dispose();
                circleTexture3.dispose();
                instances.clear();
                // Disposing the manager also unloads the plane model it loaded.
                assetManager.dispose();
        }

    private Random random = new Random();

        public float nextFloat(float a, float b)
        {
                // Uniform in [a, b): nextFloat(-2, 2) maps a draw of 0.75 to 1.
                return (a + random.nextFloat() * (b - a));
        }

    public int nextInt(int a, int b)
    {
        // Inclusive on both ends: nextInt(0, 3) draws from four values, 0 to 3.
        return (random.nextInt((b - a) + 1) + a);
    }
}
