package com.obvenix.myuniverse;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The name must match Gdx.app.getPreferences("prefs") so that the app reads these
        // settings. Mode 0 is private.
        getPreferenceManager().setSharedPreferencesName("prefs");
        getPreferenceManager().setSharedPreferencesMode(0);
        addPreferencesFromResource(R.xml.prefs);
    }
}
