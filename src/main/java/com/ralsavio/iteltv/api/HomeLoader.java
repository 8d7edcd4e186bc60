package com.ralsavio.iteltv.api;

import android.app.Activity;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.model.Channel;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

/**
 * Loads the home page: its sections (the categories shown at home, with how many channels each
 * shows) and their channels, each labelled with its section's name. Reports a list of two as
 * "home"; a failed call reports null.
 */
public class HomeLoader {
    private final Activity activity;
    private final ResultCallback callback;

    public HomeLoader(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void loadHome(String categoryId, int page) {
        new FormPost(activity, AppConfig.homeUrl) {
            @Override
            protected void handle(String reply) {
                ArrayList<Object> result = null;
                if (reply != null) {
                    try {
                        JSONObject json = new JSONObject(reply);
                        result = new ArrayList<>();
                        result.add(CategoriesFetcher.parseCategories(json.getJSONArray("categories")));
                        result.add(Channel.parseList(json.getJSONArray("channels")));
                    } catch (JSONException | GeneralSecurityException e) {
                        e.printStackTrace();
                        result = null;
                    }
                }
                callback.onResult(result, result == null ? null : "home");
            }
        }.execute("categoryId", categoryId, "page", String.valueOf(page));
    }
}
