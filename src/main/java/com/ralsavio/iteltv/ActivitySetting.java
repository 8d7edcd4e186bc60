/*
 * Lists the account screens, shows the viewer's point balance, and opens the screen for a tapped
 * row, passing along the balance and the row's label as its title. The balance is reloaded through
 * BalanceLoader on every resume and arrives in onResult.
 */
package com.ralsavio.iteltv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavio.iteltv.adapters.SettingsAdapter;
import com.ralsavio.iteltv.api.BalanceLoader;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.model.Metadata;

import tv.iteltv.R;

/**
 * The viewer's profile and settings: their balance, and a row for each screen about their account.
 */
public class ActivitySetting extends AppCompatActivity implements ResultCallback {
    /**
     * LABELS, ICONS and the screens array in the click handler are matched by position, so all
     * three must keep the same order and the same length of seven.
     */
    private static final String[] LABELS = {"Profile", "Balance History", "Top-up Request", "Verify Mobile",
            "Verify Email", "Change Email", "Friends"};
    private static final Integer[] ICONS = {R.drawable.profile, R.drawable.nitify, R.drawable.partner_icon,
            R.drawable.help, R.drawable.email, R.drawable.email, R.drawable.ic_profile};

    /**
     * Passed as is to the screens this one opens, and stays "0" until the first balance reply
     * arrives.
     */
    private String balance = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new SettingsAdapter(this, LABELS, ICONS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class<?>[] screens = {ActivityProfile.class, ActivityBalanceHistory.class, ActivityUserTopupRequest.class,
                        ActivityVerifyUserMobile.class, ActivityUserEmail.class, ActivityUserEmail.class, PhoneContactsActivity.class};
                // Both email rows open ActivityUserEmail, and the title extra tells them apart;
                // for example, position 5 sends "Change Email".
                Intent intent = new Intent(ActivitySetting.this, screens[position]);
                intent.putExtra("balance", balance);
                intent.putExtra("title", LABELS[position]);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a top-up or history screen refreshes the
        // balance shown.
        new BalanceLoader(this, this).load();
    }

    @Override
    public void onResult(Object result, String type) {
        // Other result types and a null value leave both the balance and its label unchanged.
        if ("UserBalance".equals(type) && ((Metadata) result).getValue() != null) {
            balance = ((Metadata) result).getValue();
            ((TextView) findViewById(R.id.tvBalance)).setText("Balance: " + balance + " points");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
