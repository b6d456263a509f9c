/*
 * Runs the wallpaper as a libGDX live wallpaper service. On creation it builds a configuration
 * with 4x multisampling, the accelerometer and live-wallpaper touch events turned on, and the
 * compass and wake lock turned off, then hands a new MyUniverse to initialize.
 */
package com.obvenix.myuniverse;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class AndroidLauncher extends AndroidLiveWallpaperService
{
    MyUniverse app;

    @Override
    public void onCreateApplication ()
    {
        super.onCreateApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

        config.numSamples = 4;
        config.useCompass = false;
        config.useWakelock = false;
        config.useAccelerometer = true;
        config.getTouchEventsForLiveWallpaper = true;
        app = new MyUniverse();
        initialize(app, config);
    }
}
