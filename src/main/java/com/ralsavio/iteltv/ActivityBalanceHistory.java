/*
 * Lists the user's balance history. onCreate binds an empty list to a BalanceHistoryAdapter. It
 * starts HistoryFetcher only when NetworkStatus reports a connection, and the fetcher's result
 * comes back through onResult. onResult swaps in the returned list, keeps a copy in itemsCopy and
 * rebinds the ListView with a new adapter. Without a connection the list stays empty and no
 * message is shown.
 */
package com.ralsavio.iteltv;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsavio.iteltv.adapters.BalanceHistoryAdapter;
import com.ralsavio.iteltv.api.HistoryFetcher;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.helper.NetworkStatus;
import com.ralsavio.iteltv.model.StringTriple;

import java.util.ArrayList;

import tv.iteltv.R;

public class ActivityBalanceHistory extends AppCompatActivity implements ResultCallback {


	ArrayList<StringTriple> items;
	ArrayAdapter<StringTriple> adapter;
	ListView listView;
	ImageView homeIcon, favIcon, contactIcon, settingIcon;
	private ArrayList<StringTriple> itemsCopy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_list);

		initViews();	
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		items = new ArrayList<>();
		adapter = new BalanceHistoryAdapter(this, R.layout.balance_history_item, items);

		if(NetworkStatus.getInstance(ActivityBalanceHistory.this).checkConnection())
		{
			HistoryFetcher balanceHistoryFetcher = new HistoryFetcher(ActivityBalanceHistory.this, this);
			// The fetcher gets this activity as its callback, so its result lands in onResult.
			balanceHistoryFetcher.fetchHistory();
		}
		listView = (ListView)findViewById(R.id.list);
		
		listView.setAdapter(adapter);
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id)
		{
		case android.R.id.home:
		{
			finish();
		}
		break;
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
		// A null result is treated as a failed request and reported with a toast. The current list
		// is left as it was.
		if(null == result)
		{
			Toast.makeText(ActivityBalanceHistory.this, "Connection Error: Something went wrong.", Toast.LENGTH_LONG).show();
			return;
		}
		
		items.clear();
		// Unchecked cast: the result must be a list of StringTriple for the adapter to render it.
		items = (ArrayList) result;
		itemsCopy = new ArrayList<>();
		itemsCopy.addAll(items);
		
		adapter.notifyDataSetChanged();

		// A fresh adapter is built because items now refers to a different list object than the
		// one the first adapter was given.
		adapter = new BalanceHistoryAdapter(ActivityBalanceHistory.this, R.layout.activity_my_favourites_item, items);
		listView.setAdapter(adapter);
	}
}
