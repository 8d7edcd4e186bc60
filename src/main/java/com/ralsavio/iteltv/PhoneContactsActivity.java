/*
 * Shows a contact screen that lists friends from a remote loader and also reads the phone's
 * contacts on a background task. When online, FriendsLoader reports back through onResult, which
 * puts the returned contacts into a FriendListAdapter. The contacts query runs on the main thread
 * and hands its cursor to ContactsLoadTask, which collects rows with a name and number into
 * contactItems, skipping numbers already seen. onResult and the task's onPostExecute both set the
 * list adapter from contactModels, so the one that runs last sets what the list shows. A search
 * view filters the current adapter, and a share action gets a plain-text send intent.
 */
package com.ralsavio.iteltv;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.api.FriendsLoader;
import com.ralsavio.iteltv.model.ImageItem;
import com.ralsavio.iteltv.model.Contact;
import com.ralsavio.iteltv.adapters.FriendListAdapter;
import com.ralsavio.iteltv.helper.NetworkStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import tv.iteltv.R;

public class PhoneContactsActivity extends AppCompatActivity implements ResultCallback {


    ArrayList<ImageItem> contactItems;
    ContentResolver resolver;
    Cursor cursor;
    ListView contactsList;
    FriendListAdapter adapter;
    SearchView searchView;
    /**
     * Duplicates are matched on the exact number string, so "555 1234" and "5551234" count as two
     * numbers.
     */
    HashSet<String> seenNumbers = new HashSet<>();
    ImageView homeButton, contactsButton, favoriteButton, settingsButton;
    ArrayList<Contact> contactModels;
    private ShareActionProvider shareProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);
        bindViews();
        setTitle("Contact");

        getSupportActionBar();
        contactModels = new ArrayList<>();
        contactItems = new ArrayList<>();
        resolver = getContentResolver();

        contactsList = (ListView) findViewById(R.id.contacts_list);
        // Offline, no remote load starts and onResult is not called from here.
        if (NetworkStatus.getInstance(this).checkConnection()) {
            new FriendsLoader(this, this).loadFriends("");
        }


        queryContacts();


    }

    /**
     * Keeps visible contacts that have a phone number, sorted by display name with locale-aware
     * collation; the cursor goes through a field to the task, which closes it.
     */
    void queryContacts() {
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};

        String selection = ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP + " = '1'" +
                " AND " +
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=1";

        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +
                " COLLATE LOCALIZED ASC";
        // A null projection returns every column, including the TYPE and PHOTO_THUMBNAIL_URI
        // values the task reads.
        cursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                selection,
                null,
                sortOrder);

        new ContactsLoadTask().execute();
    }

    public void bindViews() {
        homeButton = (ImageView) findViewById(R.id.home);
        favoriteButton = (ImageView) findViewById(R.id.fav);
        contactsButton = (ImageView) findViewById(R.id.btn_contact);
        settingsButton = (ImageView) findViewById(R.id.setting);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves the submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before onResult or the load task has created the adapter there is nothing to filter.
                if (adapter != null) adapter.filter(newText);
                return false;
            }
        });

        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        updateShareIntent();
        return true;
    }

    /**
     * Call to update the share intent
     */
    public void updateShareIntent() {
        // The intent carries only a MIME type and no text.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        if (shareProvider != null) {
            shareProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * A null object shows a toast and leaves the adapter as it was; otherwise the object is cast
     * to a list of Contact, and error is not read.
     */
    @Override
    public void onResult(Object object, String error) {
        if (object == null) {
            Toast.makeText(this, "Connection Error: Something went wrong. check connection.", Toast.LENGTH_SHORT).show();
        } else {
            contactModels = (ArrayList<Contact>) object;
            adapter = new FriendListAdapter(contactModels, this);
            contactsList.setAdapter(adapter);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    class ContactsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // query can return null, and then the task skips the loop and adds nothing.
            if (cursor != null) {
                Log.e("count", "" + cursor.getCount());
                if (cursor.getCount() == 0) {

                }
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    String phoneNumber = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String phoneType = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.TYPE));
                    String phoneThumb = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                    // Rows without a name or number are dropped before the duplicate check.
                    if (phoneNumber == null || name == null) {

                        continue;
                    }
                    if (!seenNumbers.contains(phoneNumber)) {
                        Bitmap bitmap = null;
                        Uri uri;

                        try {
                            if (phoneThumb != null) {
                                uri = Uri.parse(phoneThumb);
                                // When loading the thumbnail fails, bitmap stays null and the
                                // contact is still added without an image.
                                bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                            } else {
                                Log.e("No Image Thumb", "--------------");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ImageItem item = new ImageItem();
                        item.setImage(bitmap);
                        item.setTitle(name);
                        item.setPath(phoneNumber);
                        item.setUrl(contactId);
                        item.setSelected(false);

                        contactItems.add(item);

                        seenNumbers.add(phoneNumber);
                    }
                }
            } else {
                Log.e("Cursor close 1", "----------------");
            }
            // The cursor is closed after one pass, so each new list needs a fresh queryContacts.
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, so touching the ListView here is allowed.
         */
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            adapter = new FriendListAdapter(contactModels, PhoneContactsActivity.this);
            contactsList.setAdapter(adapter);

            contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("search", "here---------------- listener");

                }
            });
            // Lets the user drag a scroll thumb through long lists.
            contactsList.setFastScrollEnabled(true);

        }

    }
}
