/*
 * Runs the live wallpaper end to end under GpuStandIn.Runner. Each test binds it through
 * WallpaperHost at 720 x 1280 and waits for loading to end. It then sends touch, sensor or
 * settings input through the engine and reads the app's state. Every read of app state goes
 * through onGl, which runs it on libGDX's GL thread between frames, so no value is read in the
 * middle of a frame. After each test the wallpaper is unbound, and the test fails if any uncaught
 * exception was collected.
 */
package com.obvenix.myuniverse;

import static com.obvenix.myuniverse.WallpaperHost.onGl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;

/** The wallpaper bound by the host driver and drawn through the GPU stand-in: drawing, zoom, tilt, settings, size. */
@RunWith(GpuStandIn.Runner.class)
public class WallpaperTest
{
    /**
     * JUnit builds a new test object for each test method, so each test gets its own host.
     */
    WallpaperHost host = new WallpaperHost();
    MyUniverse app;

    @After
    public void noErrorsOnTheGlThread()
    {
        // Hides and destroys the wallpaper before glErrors is read, so the list also holds what
        // escaped during shutdown; bind's default handler catches uncaught exceptions from any
        // thread.
        host.unbind();
        assertEquals(List.of(), host.glErrors);
    }

    /** Binds the wallpaper and waits until its model is loaded. */
    void bind() throws Exception
    {
        app = host.bind(720, 1280);
        await(() -> !app.loading);
    }

    void await(Callable<Boolean> condition) throws Exception
    {
        // Checks up to 100 times, 50 ms apart, and gives up silently; a condition that never holds
        // shows up later as a failed assertion, not here.
        for (int i = 0; i < 100 && !onGl(condition); i++) Thread.sleep(50);
    }

    /** Lets some frames pass. */
    void frames(int count) throws Exception
    {
        long last = onGl(() -> Gdx.graphics.getFrameId()) + count;
        await(() -> Gdx.graphics.getFrameId() >= last);
    }

    @Test
    public void drawsGradientAndTwentyMovingBubblesAtTheSurfaceSize() throws Exception
    {
        bind();
        // Copies the first bubble's transform, so the later comparison is against the old matrix
        // and not the live one.
        Matrix4 before = onGl(() -> app.instances.get(1).transform.cpy());
        frames(5);

        assertEquals(21, app.instances.size);
        assertTrue(app.instances.get(0).shader instanceof EffectShader);
        Set<Shader> shaders = new HashSet<>();
        for (int i = 1; i <= 20; i++)
        {
            assertTrue(app.instances.get(i).shader instanceof DiffuseShader);
            shaders.add(app.instances.get(i).shader);
        }
        // Twenty distinct shaders in the set show that each bubble has its own shader object.
        assertEquals(20, shaders.size());
        assertNotEquals(before, onGl(() -> app.instances.get(1).transform.cpy()));
        // The shader must get the exact surface size that bind passed to onSurfaceChanged.
        assertEquals(720, app.shader.width, 0);
        assertEquals(1280, app.shader.height, 0);
        assertEquals(720, app.viewport.getScreenWidth());
    }

    void touch(int action, float... xy)
    {
        // Pointer i gets id i and the position xy[2i], xy[2i+1], so four numbers make a two-finger
        // event.
        PointerProperties[] properties = new PointerProperties[xy.length / 2];
        PointerCoords[] coords = new PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++)
        {
            properties[i] = new PointerProperties();
            properties[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Goes straight to the engine's onTouchEvent, with zero times, precision 1 and no meta
        // state, device or source.
        host.engine.onTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers on a line across the middle, from one distance apart to another. */
    float pinch(float from, float to) throws Exception
    {
        touch(MotionEvent.ACTION_DOWN, 360 - from / 2, 640);
        // The second finger's down and up carry pointer index 1 in the action's index bits, as
        // Android encodes them for a pointer other than the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 360 - from / 2, 640, 360 + from / 2, 640);
        for (int step = 1; step <= 10; step++)
        {
            // For pinch(100, 500), step 3 gives d = 100 + 400 * 3 / 10 = 220, which puts the
            // fingers at x 250 and 470.
            float d = from + (to - from) * step / 10;
            touch(MotionEvent.ACTION_MOVE, 360 - d / 2, 640, 360 + d / 2, 640);
        }
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 360 - to / 2, 640, 360 + to / 2, 640);
        touch(MotionEvent.ACTION_UP, 360 - to / 2, 640);
        frames(3);
        // The camera's distance from the origin, which zooming changes.
        return onGl(() -> app.camera.position.len());
    }

    @Test
    public void spreadingFingersZoomInAndClosingThemZoomOut() throws Exception
    {
        bind();
        float in = pinch(100, 500);
        // Spreading the fingers must bring the camera closer than 3.2, the distance the camera
        // returns to when the wallpaper is shown again.
        assertTrue(in < 3.2f);
        assertTrue(pinch(500, 100) > in);
    }

    Vector3 directionAfterTilt() throws Exception
    {
        Sensor accelerometer = host.sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Sends one accelerometer reading of (4, 4, 8) to every listener registered on the host's
        // sensor manager.
        Shadows.shadowOf(host.sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{4, 4, 8}).setTimestamp(1).build());
        frames(10);
        return onGl(() -> app.camera.direction.cpy());
    }

    @Test
    public void accelerometerTiltsTheView() throws Exception
    {
        bind();
        // After the tilt, the view must no longer look straight down -z.
        assertTrue(!directionAfterTilt().epsilonEquals(0, 0, -1, 0.001f));
    }

    @Test
    public void tiltIsOffWhenTheSettingIsOff() throws Exception
    {
        // Written before bind, so the wallpaper reads the setting when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("use_accelerometer", false).commit();
        bind();
        assertTrue(directionAfterTilt().epsilonEquals(0, 0, -1, 0.001f));
    }

    @Test
    public void settingsTakeEffectWhenShownAgain() throws Exception
    {
        bind();
        // Moves the camera away from its start, so the last check can show that it was reset.
        onGl(() -> app.camera.position.set(0, 0, 4));
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("bubbles_speed", "3").putInt("color_1", 0x112233).putString("gradient_type", "1")
                .putBoolean("use_accelerometer", false).commit();
        // Hiding and then showing again is what makes the wallpaper read the changed settings.
        host.show(false);
        host.show(true);
        frames(1);

        assertEquals(3, app.bubblesSpeed, 0);
        // The stored int 0x112233 must reach the shader as the same RGB colour.
        assertEquals(Color.valueOf("112233"), app.shader.c1);
        assertEquals(1, app.shader.gradientType);
        assertEquals(false, app.cameraController.use_accelerometer);
        assertEquals(new Vector3(0, 0, 3.2f), app.camera.position);
    }
}
