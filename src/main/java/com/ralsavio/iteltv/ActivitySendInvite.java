/*
 * Shows an invite screen and shares an invitation text through the system chooser. onCreate shows
 * a message kept in preferences, shows a note for phones that do not start with "92", and wires
 * the send button. The button builds the text from the user's name, a second stored message with
 * the app name filled in, and a link carrying the stored referral code.
 */
package com.ralsavio.iteltv;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsavio.iteltv.helper.PrefsHelper;

import tv.iteltv.R;

public class ActivitySendInvite extends SessionActivity{
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		getSupportActionBar();
		final Button sendButton = (Button) findViewById(R.id.btnSendInvite);
		TextView noteView = (TextView) findViewById(R.id.tvNote);
		TextView detailView = (TextView) findViewById(R.id.tvDetail);
		String inviteMessage = PrefsHelper.getString(this, "invite_screen_message", "");
		detailView.setText(inviteMessage);
		String sessionPhone = PrefsHelper.getString(this, "loginPhoneKey", "");
		// The note's default visibility comes from the layout; this only makes it visible and
		// never hides it.
		if (!sessionPhone.startsWith("92"))
			noteView.setVisibility(View.VISIBLE);
		
		sendButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String referral = PrefsHelper.getString(ActivitySendInvite.this, "loginRefferelKey", "");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				String name = PrefsHelper.getString(ActivitySendInvite.this, "loginNameKey", "");
				String inviteMessage = PrefsHelper.getString(ActivitySendInvite.this, "reffer_message", "");
				// Each "[appname]" in the stored message is replaced with the app_name string
				// resource; a message without it is used unchanged.
				String referralMessage = inviteMessage.replace("[appname]", getString(R.string.app_name));
				// With the name "Sam" and the message "join X", the text reads "Hi Sam join X"
				// followed by a space and the invite link, with the referral code placed right
				// after its question mark; an empty code leaves the link ending in that mark.
				intent.putExtra(Intent.EXTRA_TEXT, "Hi " + name + " " + referralMessage + " http://invite.example/pk/?" + referral);
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, "Share using?"));
			}
		});
	}
	@Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // Pressing the home arrow finishes the activity; every item is also passed on to the
        // superclass.
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

}
