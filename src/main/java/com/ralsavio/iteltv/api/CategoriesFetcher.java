/*
 * Posts to the all-categories URL with only the viewer and company ids, and turns the reply into a
 * two-item list: the categories parsed by parseCategories, then the ads. HomeLoader also uses
 * parseCategories, so its field names must suit both replies.
 */
package com.ralsavio.iteltv.api;

import android.app.Activity;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.model.Advertisement;
import com.ralsavio.iteltv.model.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads every channel category and the ads. Reports a list of two, the categories and the ads,
 * as "categories"; a failed call reports null.
 */
public class CategoriesFetcher {
    private final Activity activity;
    private final ResultCallback callback;

    public CategoriesFetcher(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** The caller passes both empty; the viewer and company ids are sent as with every call. */
    public void fetchCategories(String token, String companyId) {
        new FormPost(activity, AppConfig.allCategoryUrl) {
            @Override
            protected void handle(String reply) {
                // Stays null when the call failed, and the callback then gets a null type as well.
                ArrayList<Object> result = null;
                if (reply != null) {
                    try {
                        JSONObject json = new JSONObject(reply);
                        result = new ArrayList<>();
                        result.add(parseCategories(json.getJSONArray("categories")));
                        result.add(Advertisement.fromJsonArray(json.getJSONArray("Ads")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Throws away a half-filled list, for example one where the categories
                        // parsed but "Ads" was missing, so callers only ever see both items or
                        // null.
                        result = null;
                    }
                }
                callback.onResult(result, result == null ? null : "categories");
            }
        }.execute();
    }

    /**
     * Each field is read with getString, so a single category that lacks "id", "name", "tag" or
     * "limit" throws and fails the whole list.
     */
    static ArrayList<Category> parseCategories(JSONArray array) throws JSONException {
        ArrayList<Category> categories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Category category = new Category();
            category.setCategoryId(object.getString("id"));
            category.setName(object.getString("name"));
            category.setTag(object.getString("tag"));
            category.setLimit(object.getString("limit"));
            categories.add(category);
        }
        return categories;
    }
}
