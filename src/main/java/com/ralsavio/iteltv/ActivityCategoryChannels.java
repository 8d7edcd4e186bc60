/*
 * Shows the channels of one category, titled from the "Category" intent extra, with a search box
 * that filters by channel name. The visible list channels and the full list allChannels are
 * static, so every instance shares them and they outlive the activity. onResult fills both from
 * element 1 of the result list, and filterChannels rebuilds channels from allChannels. Tapping a
 * channel first checks the saved verification flags and country, sending the user to mobile or
 * email verification when needed. Otherwise it opens AudioPlayer or VideoPlayer and hands over the
 * channel through their static fields.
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
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Channel;

import java.util.ArrayList;
import java.util.Locale;

import tv.iteltv.R;

public class ActivityCategoryChannels extends AppCompatActivity implements ResultCallback {


	/**
	 * Backs the adapter. filterChannels clears and refills it in place, so the same adapter sees
	 * the change.
	 */
	public static ArrayList<Channel> channels;
	/**
	 * Unfiltered copy that search results are drawn from. It stays null until onResult has run.
	 */
	public static ArrayList<Channel> allChannels;
	ArrayAdapter<Channel> adapter;
	ListView listView;
	ImageView homeIcon, favIcon, contactIcon, settingIcon;
	SearchView searchView;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_list);
		
		initViews();
	    // The starting intent must carry a "Category" extra, or this line throws.
	    setTitle(getIntent().getExtras().get("Category").toString());


		getSupportActionBar();

		// Reuses channels left by an earlier instance, so those show before any new result.
		if (channels == null)
			channels = new ArrayList<>();
		adapter = new ChannelListAdapter(ActivityCategoryChannels.this, R.layout.list_item, channels);

		listView = (ListView)findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes the currently filtered list, which is the list the adapter
				// shows.
				Channel selectedChannel = channels.get(position);

				Intent intent;
				// The defaults differ. A missing mobile flag reads as "0" (unverified), while a
				// missing email flag reads as "" and so does not match the email check below.
				String emailVerified = PrefsHelper.getString(ActivityCategoryChannels.this,"loginEmailVerifyKey","");
				String mobileVerified = PrefsHelper.getString(ActivityCategoryChannels.this,"loginMobileVerifyKey","0");
				String country = PrefsHelper.getString(ActivityCategoryChannels.this,"loginCountry","");

				// Playback requires a verified mobile number (Pakistan) or a verified email first
				if(mobileVerified.equalsIgnoreCase("0") && country.equalsIgnoreCase("pakistan")) {

					intent = new Intent(ActivityCategoryChannels.this, ActivityVerifyUserMobile.class);
					startActivity(intent);

				}else if(emailVerified.equalsIgnoreCase("0")) {

					intent = new Intent(ActivityCategoryChannels.this, ActivityUserEmail.class);
					intent.putExtra("title","Verify Email");
					startActivity(intent);

				}else
				{
					// Any stream type containing "audio", in any case, goes to AudioPlayer. Every
					// other type, including an empty one, goes to VideoPlayer.
					if(selectedChannel.getStreamType().toLowerCase().contains("audio"))
					{
						intent = new Intent(ActivityCategoryChannels.this, AudioPlayer.class);
						// The player takes the channel from these static fields rather than from
						// the intent extras.
						AudioPlayer.currentChannel = selectedChannel;
						AudioPlayer.currentChannelId = selectedChannel.getId();
					}else
					{
						intent = new Intent(ActivityCategoryChannels.this, VideoPlayer.class);
						VideoPlayer.currentChannel = selectedChannel;
						VideoPlayer. currentChannelId = selectedChannel.getId();
					}
					intent.putExtra("CategoryId", selectedChannel.getCategoryId());
					intent.putExtra("ChannelType", selectedChannel.getChannelType());
					// The same two values are also saved to preferences, so they remain readable
					// after this intent is gone.
					PrefsHelper.putString(ActivityCategoryChannels.this, "CategoryId", selectedChannel.getCategoryId());
					PrefsHelper.putString(ActivityCategoryChannels.this, "ChannelType", selectedChannel.getChannelType());

					startActivity(intent);
				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		MenuItem addFavGroup = menu.findItem(R.id.menu_item_favorties);
		// The shared main menu is reused with its favourites item hidden on this screen.
		addFavGroup.setVisible(false);

        MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView)searchItem.getActionView();

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				
				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}
				
				@Override
				public boolean onQueryTextChange(String newText) {
					// Filtering runs on every keystroke. Returning false leaves default handling
					// to the SearchView.
					filterChannels(newText);
					return false;
				}
			});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if(id == R.id.menu_item_share)
		{
			Intent sendMessage = new Intent(ActivityCategoryChannels.this, ActivitySendInvite.class);
			startActivity(sendMessage);
		}

		return super.onOptionsItemSelected(item);
	}
	
	public void initViews()
	{
		homeIcon = (ImageView)findViewById(R.id.home);
		favIcon = (ImageView)findViewById(R.id.fav);
		contactIcon = (ImageView)findViewById(R.id.btn_contact);
		settingIcon = (ImageView)findViewById(R.id.setting);
	}

	@Override
	public void onResult(Object result, String sender) {
		if(null == result)
		{
			Toast.makeText(ActivityCategoryChannels.this, "Connection Error: Something went wrong.", Toast.LENGTH_LONG).show();
			return;
		}

		if(allChannels == null)
			channels = new ArrayList<>();
		else
			channels.clear();

		ArrayList arrayList = (ArrayList)result;
		channels.clear();

		// Element 1 of the result list holds the channels; the other elements are not used here.
		channels = (ArrayList<Channel>)arrayList.get(1);

		// A separate copy, so later filtering of channels cannot shrink the full list.
		allChannels = new ArrayList<>();
		allChannels.addAll(channels);

		adapter.notifyDataSetChanged();

		// Rebinding is needed because channels now points to a different list object than the one
		// the old adapter held.
		adapter = new ChannelListAdapter(ActivityCategoryChannels.this, R.layout.activity_my_favourites_item, channels);
		listView.setAdapter(adapter);
	}

	public void filterChannels(String charText)
	{
		// Both the query and each name are lower-cased with the default locale, so matching
		// ignores case. For example, "news" matches "World NEWS".
		charText = charText.toLowerCase(Locale.getDefault());
		channels.clear();
		// An empty query restores every channel from allChannels.
		if(charText.length() == 0)
		{
			channels.addAll(allChannels);
		}else
		{
			for(Channel channel : allChannels)
			{
				String channelName = channel.getChannelName();
				channelName = channelName.toLowerCase(Locale.getDefault());
				if(channelName.contains(charText))
				{
					channels.add(channel);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
}
