package com.obvenix.myuniverse;

import android.content.Context;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A colour setting. It shows and takes "#RRGGBB" text and persists the colour as an int, because
 * EffectShader.SetColors reads it with getInteger. Text that is no colour is ignored.
 */
public class ColorPreference extends EditTextPreference
{
    public ColorPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setText(String text)
    {
        try
        {
            Color.parseColor(text);
        } catch (IllegalArgumentException e)
        {
            return;
        }
        super.setText(text);
    }

    @Override
    protected boolean persistString(String value)
    {
        return persistInt(0xFFFFFF & Color.parseColor(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue)
    {
        return String.format("#%06X", (0xFFFFFF & getPersistedInt(0)));
    }
}
