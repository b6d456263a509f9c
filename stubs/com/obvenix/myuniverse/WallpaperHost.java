/*
 * Host driver: plays Android's wallpaper picker, and no more. It is not a test and asserts nothing.
 * mvn test -Dtest=WallpaperHost#wallpaper   binds the wallpaper, shows it for a few seconds, prints what it draws
 * mvn test -Dtest=WallpaperHost#settings    opens the settings screen, as the picker's Settings button does
 */
package com.obvenix.myuniverse;

import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.SurfaceHolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService.AndroidWallpaperEngine;
import com.badlogic.gdx.math.Vector3;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(GpuStandIn.Runner.class)
public class WallpaperHost
{
    /** What was thrown on libGDX's GL thread, where no caller sees it. */
    public final List<Throwable> glErrors = new CopyOnWriteArrayList<>();

    public AndroidLauncher service;
    public AndroidWallpaperEngine engine;
    public SurfaceHolder holder;
    public SensorManager sensors;

    /** Binds the wallpaper as Android does: the service, its engine, a surface of width x height, shown. */
    public MyUniverse bind(int width, int height)
    {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> glErrors.add(e));
        service = Robolectric.buildService(AndroidLauncher.class).create().get();
        sensors = service.getSystemService(SensorManager.class);
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        engine = (AndroidWallpaperEngine) service.onCreateEngine();
        holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        show(true);
        return service.app;
    }

    /** The host's visibility report, then the engine's callback. */
    public void show(boolean visible)
    {
        ReflectionHelpers.setField(engine, "mReportedVisible", visible);
        engine.onVisibilityChanged(visible);
    }

    public void unbind()
    {
        show(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        service.onDestroy();
    }

    /** Runs the call on the GL thread, between frames, and returns its result. */
    public static <T> T onGl(Callable<T> call) throws Exception
    {
        FutureTask<T> task = new FutureTask<>(call);
        Gdx.app.postRunnable(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void wallpaper() throws Exception
    {
        MyUniverse app = bind(1080, 1920);
        for (int i = 1; i <= 5; i++)
        {
            final int second = i;
            Thread.sleep(1000);
            System.out.println(onGl(() -> String.format("%ds: frames %d, instances %d, bubble 1 at %s scale %s, camera at %s looking %s",
                    second, Gdx.graphics.getFrameId(), app.instances.size,
                    app.instances.size > 1 ? app.instances.get(1).transform.getTranslation(new Vector3()) : "-",
                    app.instances.size > 1 ? app.instances.get(1).transform.getScaleX() : "-",
                    app.camera.position, app.camera.direction)));
        }
        unbind();
        System.out.println("hidden and stopped; errors on the GL thread: " + glErrors);
    }

    @Test
    public void settings()
    {
        PreferenceActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        for (int i = 0; i < activity.getPreferenceScreen().getPreferenceCount(); i++)
        {
            Preference preference = activity.getPreferenceScreen().getPreference(i);
            System.out.println(preference.getTitle() + " (" + preference.getKey() + "): "
                    + preference.getSharedPreferences().getAll().get(preference.getKey()));
        }
    }
}
