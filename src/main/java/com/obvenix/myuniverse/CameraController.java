/*
 * Drives the camera from pinch-zoom gestures and from accelerometer tilt. A GestureDetector
 * delivers zoom events, which move the camera along its view direction, but only inside a distance
 * band around the origin. update runs once per frame: it smooths the accelerometer readings into
 * aX and aY, turns the view toward an offset built from them, and refreshes the camera matrices.
 * Only zoom acts among the gesture callbacks; the others return false, so those events count as
 * unhandled.
 */
package com.obvenix.myuniverse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class CameraController implements GestureDetector.GestureListener
{
    /**
     * Read by update each frame; MyUniverse writes these from preferences.
     */
    public boolean use_accelerometer = true;
    public float accelerometer_sens = 1f;
    public float accelerometer_range = 2f;

    Array<ModelInstanceExt> instances;

    public Camera camera;
    /**
     * Smoothed tilt kept between frames, so each update moves only part of the way toward the new
     * reading.
     */
    float aX = 0, aY = 0;
    /**
     * Pinch distance from the previous zoom event, used to tell fingers spreading from fingers
     * closing.
     */
    float initialDistance = 0;

    public CameraController(Camera cam, Array<ModelInstanceExt> instances)
    {
        this.instances = instances;
        camera = cam;
    }

    /**
     * Linear interpolation: diff 0 gives min and diff 1 gives max, so lerp(0, 1, 0.025) = 0.025;
     * update uses it as an exponential smoothing step.
     */
    float lerp(float min, float max, float diff)
    {
        return min + diff * (max - min);
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button)
    {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button)
    {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button)
    {
        return false;
    }

    @Override
    public boolean longPress(float x, float y)
    {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY)
    {
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance)
    {
        // Distance from the origin keeps zoom in a band: the camera moves in only while farther
        // than 2.5 and moves out only while nearer than 5.
        float dis = VectorUtils.Distance(camera.position, Vector3.Zero);
        // The parameter shadows the field, so this.initialDistance is the value stored by the last
        // call; previous 200 and current 250 give 0.8 * 0.025 = 0.02 units, and the first call,
        // with the field at 0, gives 0.
        float scrollAmount = Math.abs(this.initialDistance / distance * 0.025f);

        float speed = 1;
        // Fingers spreading move the camera forward along its direction; fingers closing move it
        // back.
        if ((distance - this.initialDistance) > 0)
        {
            if (dis > 2.5f)
            {
                float move = scrollAmount * speed;

                Vector3 tr = new Vector3(camera.direction.x * move, camera.direction.y * move,
                        camera.direction.z * move);
                camera.translate(tr);
            }
        } else
        {
            if (dis < 5)
            {
                float move = -scrollAmount * speed;

                Vector3 tr = new Vector3(camera.direction.x * move, camera.direction.y * move,
                        camera.direction.z * move);
                camera.translate(tr);
            }
        }
        // Stored for the next event's comparison.
        this.initialDistance = distance;

        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2)
    {
        return false;
    }

    @Override
    public void pinchStop()
    {
    }

    @Override
    public boolean tap(float x, float y, int count, int button)
    {
        return false;
    }

    double distance(Vector2 a, Vector2 b)
    {
        return Math.sqrt(Math.pow(b.x - a.x, 2) + Math.pow(b.y - a.y, 2));
    }

    public void update()
    {
        if (use_accelerometer)
        {
            // Update stabilization values
            float x1 = Gdx.input.getAccelerometerX();
            final float y1 = Gdx.input.getAccelerometerY();
            // Target is the raw reading times 0.025 * range, approached by 0.025 * sens per frame:
            // with range 2, sens 1 and a reading of 4, the target is 0.2, so aX goes from 0 to
            // 0.005; the Y reading is negated.
            aX = lerp(aX, x1 * (0.025f * accelerometer_range), 0.025f * accelerometer_sens);
            aY = lerp(aY, -y1 * (0.025f * accelerometer_range), 0.025f * accelerometer_sens);
        } else
        {
            // Zeroed while disabled, so turning the accelerometer back on starts from no tilt.
            aX = 0;
            aY = 0;
        }

        if (use_accelerometer)
        {
            // Tilt the view direction by the smoothed accelerometer values
            Vector3 looking = new Vector3(-camera.direction.x, -camera.direction.y, -camera.direction.z);
            Vector3 up = new Vector3(-camera.up.x, -camera.up.y, -camera.up.z);
            Vector3 right = looking.crs(camera.up);

            Vector3 s1 = new Vector3(up.x * aY, up.y * aY, up.z * aY);
            Vector3 s2 = new Vector3(right.x * -aX, right.y * -aX, right.z * -aX);

            Vector3 path = s1.add(s2);

            camera.lookAt(path.x, path.y, path.z);
        }
        // Runs even with the accelerometer off, so the translations from zoom reach the view
        // matrix.
        camera.update();
    }
}
