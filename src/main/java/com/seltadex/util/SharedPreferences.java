/*
 * Wraps Android's private preference files behind one lazily created instance. Each Load or Save
 * call opens the named file through the given Context and reads or writes a single int or String
 * key. PREFS_NAME and FIRST_START are constants exposed to callers.
 */
package com.seltadex.util;

import android.content.Context;

public class SharedPreferences
{

    public static final String PREFS_NAME = "ScannerRayonX";
    public static final String FIRST_START = "FirstStart";
    /**
     * Holds the instance GetInstance hands out; the private constructor blocks other instances.
     */
    private static SharedPreferences SHARED_PREFERENCES = null;

    private SharedPreferences()
    {

    }

    public static final SharedPreferences GetInstance()
    {
        if(SHARED_PREFERENCES == null) SHARED_PREFERENCES = new SharedPreferences();

        return SHARED_PREFERENCES;
    }

    public int LoadInt(Context context, String prefsName, String objectName, int defaultValue)
    {
        android.content.SharedPreferences settings;

        settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // Returns defaultValue when the key is absent from that file.
        return settings.getInt(objectName, defaultValue);
    }

    public void SaveInt(Context context, String prefsName, String objectName, int valueToSave)
    {
        android.content.SharedPreferences settings;
        android.content.SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putInt(objectName, valueToSave);

        // commit writes synchronously before returning and reports success as a boolean, which is
        // not used here.
        editor.commit();
    }

    public String LoadString(Context context, String prefsName, String objectName, String defaultValue)
    {
        android.content.SharedPreferences settings;

        settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // Returns defaultValue, which may be null, when the key is absent.
        return settings.getString(objectName, defaultValue);
    }

    public void SaveString(Context context, String prefsName, String objectName, String valueToSave)
    {
        android.content.SharedPreferences settings;
        android.content.SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putString(objectName, valueToSave);

        editor.commit();
    }
}
