package com.obvenix.myuniverse;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The name must match Gdx.app.getPreferences("prefs") so that the app reads these
        // settings.
        getPreferenceManager().setSharedPreferencesName("prefs");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.prefs);
    }
}
