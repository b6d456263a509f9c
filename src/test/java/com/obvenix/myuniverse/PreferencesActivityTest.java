/*
 * Drives the settings screen under Robolectric the way a user would. open builds and resumes
 * PreferencesActivity and gets the "prefs" file. tap clicks a setting's row in the list, and type
 * taps the row, fills the dialog's text field and presses OK. Each step idles the main looper so
 * that dialogs open and edits are saved before the next step reads prefs.
 */
package com.obvenix.myuniverse;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen lists the settings and saves edits into "prefs" as the wallpaper reads them. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest
{
    PreferencesActivity activity;
    SharedPreferences prefs;

    @Before
    public void open()
    {
        activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /** Taps the setting's row in the list, as the user does. */
    void tap(String key)
    {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getCount(); i++)
        {
            // Rows are matched by identity with the Preference object, and the click is sent with
            // no view.
            if (list.getItemAtPosition(i) == activity.findPreference(key)) list.performItemClick(null, i, i);
        }
        // Runs the main-thread work posted by the click, so the dialog is open or the toggle is
        // saved before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    void type(String key, String text)
    {
        tap(key);
        ((EditTextPreference) activity.findPreference(key)).getEditText().setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsSettingsAndSavesEditsWithTheTypesTheWallpaperReads()
    {
        // Counts every row the list adapter gives, so adding or removing a setting changes this
        // number.
        assertEquals(11, activity.getListView().getCount());

        tap("use_accelerometer");
        type("bubbles_speed", "2.5");
        type("color_2", "#102030");

        // One tap must turn the stored value to false, so the checkbox has to start out on.
        assertEquals(false, prefs.getAll().get("use_accelerometer"));
        // A plain text setting keeps exactly the text that was typed, as a String.
        assertEquals("2.5", prefs.getAll().get("bubbles_speed"));
        // "#102030" parses to 0xFF102030; ColorPreference masks it to 24 bits and saves the int
        // 0x102030.
        assertEquals(0x102030, prefs.getAll().get("color_2"));
        assertEquals(15451886, prefs.getAll().get("color_4"));
    }

    @Test
    public void badColourTextKeepsTheStoredColour()
    {
        type("color_1", "#1020");

        // "#1020" has four hex digits, which Color.parseColor rejects, so ColorPreference.setText
        // returns before saving and the stored int and shown text stay as they were.
        assertEquals(869722, prefs.getAll().get("color_1"));
        assertEquals("#0D455A", ((EditTextPreference) activity.findPreference("color_1")).getText());
    }
}
