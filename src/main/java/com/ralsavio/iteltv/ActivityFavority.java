/*
 * A favourites list: it starts a FavouriteLoader when the device is online, and the loaded
 * channels arrive through onResult. onResult keeps a full copy in allChannels. The search box then
 * rebuilds the shown list, channels, from that copy. Tapping a row first checks verification flags
 * in PrefsHelper. Unverified users are sent to ActivitySetting; verified users open AudioPlayer or
 * VideoPlayer. The chosen channel and a copy of the list are passed through the players' static
 * fields.
 */
package com.ralsavio.iteltv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.ralsavio.iteltv.adapters.ChannelListAdapter;
import com.ralsavio.iteltv.api.FavouriteLoader;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.helper.NetworkStatus;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Channel;

import java.util.ArrayList;
import java.util.Locale;

import tv.iteltv.R;

public class ActivityFavority extends AppCompatActivity implements
		ResultCallback {

	ImageView homeButton, contactButton, favButton, settingsButton;
	SearchView searchView;
	ListView listView;
	/**
	 * The list the adapter shows. filterChannels and the click handler both work on it, so a row's
	 * position always indexes into the currently filtered list.
	 */
	ArrayList<Channel> channels;
	ArrayAdapter<Channel> adapter;
	/**
	 * The full unfiltered result of the last load, used as the source for every search. It stays
	 * null until onResult succeeds, so searching before then does nothing.
	 */
	private ArrayList<Channel> allChannels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_list);

		bindViews();
		setTitle("Favorities");
		getSupportActionBar();
		channels = new ArrayList<Channel>();
		adapter = new ChannelListAdapter(this, R.layout.list_item, channels);

		// With no connection nothing is loaded and the list simply stays empty.
		if (NetworkStatus.getInstance(this).checkConnection()) {
			FavouriteLoader loader = new FavouriteLoader(this, this);
			loader.loadFavourites("0");
		}

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Channel item = channels.get(position);
				// The two verification flags have different defaults. If the email flag was never
				// stored it reads "" and does not count as "0", so it does not block playback. A
				// missing mobile flag reads "0" and does block.
				String emailVerified = PrefsHelper.getString(
						ActivityFavority.this,
						"loginEmailVerifyKey", "");
				String mobileVerified = PrefsHelper.getString(
						ActivityFavority.this,
						"loginMobileVerifyKey", "0");
				String country = PrefsHelper.getString(
						ActivityFavority.this, "loginCountry",
						"");
				Intent intent;
				// Which verification counts depends on country. For example, a Pakistan user with
				// mobile flag "0" goes to settings, whatever their email flag says. Any other user
				// is sent there only when the email flag is exactly "0".
				if (mobileVerified.equalsIgnoreCase("0")
						&& country.equalsIgnoreCase("pakistan")) {
					intent = new Intent(ActivityFavority.this,
							ActivitySetting.class);
					startActivity(intent);
					
				} else if (emailVerified.equalsIgnoreCase("0")
						&& !country.equalsIgnoreCase("pakistan")) {
					intent = new Intent(ActivityFavority.this,
							ActivitySetting.class);
					startActivity(intent);					
					
				} else {
					// Any stream type containing "audio", in any case, goes to the audio player;
					// every other type, including an empty one, goes to the video player.
					if (item.getStreamType().toLowerCase().contains("audio")) {
						intent = new Intent(ActivityFavority.this,
								AudioPlayer.class);
						AudioPlayer.currentChannel = item;
						AudioPlayer.currentChannelId = item.getId();					
						// The player gets its own copy of the current list, so later searches here
						// do not change the list it steps through.
						AudioPlayer.channelList = new ArrayList<>();
						AudioPlayer.channelList.addAll(channels);
					} else {
						intent = new Intent(ActivityFavority.this,
								VideoPlayer.class);					
						VideoPlayer.currentChannel = item;
						VideoPlayer.currentChannelId = item.getId();
						VideoPlayer.channelList = new ArrayList<>();
						VideoPlayer.channelList.addAll(channels);
					}		
					intent.putExtra("stream_url", item.getEncryptedUrl());
					intent.putExtra("CategoryId", item.getCategoryId());
					intent.putExtra("ChannelType", item.getChannelType());
					// Category and channel type are also saved in preferences, besides the intent
					// extras, so they can be read after this intent is gone.
					PrefsHelper.putString(ActivityFavority.this, "CategoryId", item.getCategoryId());
					PrefsHelper.putString(ActivityFavority.this, "ChannelType", item.getChannelType());					
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		MenuItem item = menu.findItem(R.id.menu_item_favorties);
		// The favourites entry is hidden because this screen already is the favourites list.
		item.setVisible(false);
		MenuItem menuItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) menuItem.getActionView();
		SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				if (allChannels != null) {
					filterChannels(newText);
				}
				// Returning false lets the SearchView keep its default handling.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
		};
		searchView.setOnQueryTextListener(textChangeListener);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.menu_item_share) {
			Intent sendIntent = new Intent(this, ActivitySendInvite.class);
			startActivity(sendIntent);

		} else if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public void bindViews() {
		homeButton = (ImageView) findViewById(R.id.home);
		favButton = (ImageView) findViewById(R.id.fav);
		contactButton = (ImageView) findViewById(R.id.btn_contact);
		settingsButton = (ImageView) findViewById(R.id.setting);
	}

	@Override
	public void onResult(Object object, String tag) {
		// A null result is treated as a failed request; the current list is left as it was.
		if (object == null) {
			Toast.makeText(this,
					"Connection Error: Something went wrong.", Toast.LENGTH_LONG).show();
		} else {
			channels.clear();
			ArrayList<Object> lists = (ArrayList<Object>) object;
			// The loader's result is a list whose first element is the channel list; channels is
			// replaced by it, not refilled.
			channels = (ArrayList<Channel>) lists.get(0);
			this.allChannels = new ArrayList<Channel>();
			this.allChannels.addAll(channels);
			adapter.notifyDataSetChanged();
			// A new adapter is built over the replaced channels list. The old adapter still points
			// at the previous list, so later filtering and notifications must go through this new
			// one.
			adapter = new ChannelListAdapter(this,
					R.layout.activity_my_favourites_item, channels);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Refills channels in place from allChannels and refreshes the adapter. Matching is a
	 * case-insensitive substring test on the channel name, so "bc" matches "ABC News". An empty
	 * query restores every channel.
	 */
	public void filterChannels(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		channels.clear();
		if (charText.length() == 0) {
			channels.addAll(allChannels);
		} else {
			for (Channel channel : this.allChannels) {
				if (channel.getChannelName().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					channels.add(channel);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
}
