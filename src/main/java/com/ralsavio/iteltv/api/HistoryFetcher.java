/*
 * Posts to the balance-history URL with only the viewer and company ids, and reports the entries
 * as StringTriple values of title, date and points.
 */
package com.ralsavio.iteltv.api;

import android.app.Activity;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.model.StringTriple;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the viewer's point history: each entry's title, date and points. Reports null, type
 * "history", when there is none or the call failed.
 */
public class HistoryFetcher {
    private final Activity activity;
    private final ResultCallback callback;

    public HistoryFetcher(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void fetchHistory() {
        new FormPost(activity, AppConfig.viewerBalanceHistoryUrl) {
            @Override
            protected void handle(String reply) {
                ArrayList<StringTriple> entries = new ArrayList<>();
                try {
                    // A null reply becomes "{}". Its missing "history" array throws, so a failed
                    // call leaves the list empty, and null is reported.
                    JSONArray history = new JSONObject(reply == null ? "{}" : reply).getJSONArray("history");
                    for (int i = 0; i < history.length(); i++) {
                        JSONObject entry = history.getJSONObject(i);
                        entries.add(new StringTriple(entry.getString("title"), entry.getString("date"), entry.getString("points")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onResult(entries.isEmpty() ? null : entries, "history");
            }
        }.execute();
    }
}
