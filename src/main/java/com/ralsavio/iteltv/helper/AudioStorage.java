/*
 * Persists the audio playlist and the position in it across restarts, serializing the Channel list
 * to JSON with Gson. Every write goes both to a private named preferences file, asynchronously
 * through apply, and to the default preferences, synchronously through commit. Reads use only the
 * default preferences, so that file decides what loadAudioList and getAudioIndex return.
 */
package com.ralsavio.iteltv.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsavio.iteltv.model.Channel;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AudioStorage {
    private final String storageKey = " com.ralsavio.iteltv.audioplayer.STORAGE";
    private Context context;
    private SharedPreferences prefs;

    public AudioStorage(Context context) {
        this.context = context;
    }

    public void saveAudioList(ArrayList<Channel> channels) {
        prefs = context.getSharedPreferences(storageKey, Context.MODE_PRIVATE);
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(channels);
        editor.putString("audioArrayList", json);
        editor.apply();
        defaultPrefs.edit().putString("audioArrayList", json).commit();
    }

    public ArrayList<Channel> loadAudioList() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs = context.getSharedPreferences(storageKey, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("audioArrayList", null);
        // This replaces the value just read from the private file, so the result comes only from
        // the default preferences; when nothing was saved json is null and Gson returns null
        // rather than an empty list.
        json = defaultPrefs.getString("audioArrayList", null);
        Type type = new TypeToken<ArrayList<Channel>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public void saveAudioIndex(int index) {
        prefs = context.getSharedPreferences(storageKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("audioIndex", index);
        editor.apply();
        final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        defaultPrefs.edit().putInt("audioIndex", index).commit();
    }

    public int getAudioIndex() {
        final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no index has been saved yet.
        int index = defaultPrefs.getInt("audioIndex", -1);
        prefs = context.getSharedPreferences(storageKey, Context.MODE_PRIVATE);
        return index;
    }

    /**
     * Wipes the whole private file but removes only the two audio keys from the default
     * preferences, leaving other settings stored there in place.
     */
    public void clearStorage() {
        prefs = context.getSharedPreferences(storageKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("audioArrayList").remove("audioIndex").commit();
    }
}
