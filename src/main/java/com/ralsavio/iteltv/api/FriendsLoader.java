package com.ralsavio.iteltv.api;

import android.app.Activity;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.model.Contact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the viewer's friends on the service, and those of the given phone numbers (comma
 * separated) that have an account: name, e-mail, online status (kept as the address) and picture
 * URL (kept as the phone), as FriendListAdapter shows them. Reports null, type "friends", when
 * there are none or the call failed.
 */
public class FriendsLoader {
    private final Activity activity;
    private final ResultCallback callback;

    public FriendsLoader(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void loadFriends(String numbers) {
        new FormPost(activity, AppConfig.getFriendsNumberUrl) {
            @Override
            protected void handle(String reply) {
                ArrayList<Contact> friends = new ArrayList<>();
                try {
                    JSONArray list = new JSONObject(reply == null ? "{}" : reply).getJSONArray("friends");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject entry = list.getJSONObject(i);
                        Contact contact = new Contact();
                        contact.setName(entry.getString("fname"));
                        contact.setEmail(entry.getString("email"));
                        contact.setAddress(entry.getString("logs_status").toUpperCase());
                        contact.setPhone(entry.getString("image"));
                        friends.add(contact);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onResult(friends.isEmpty() ? null : friends, "friends");
            }
        }.execute("numbers", numbers);
    }
}
