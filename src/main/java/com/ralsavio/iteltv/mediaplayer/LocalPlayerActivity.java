/*
 * Plays one media entry with ExoMedia's EMVideoView. The entry is rebuilt from the intent's
 * bundle; its title fills the action bar and a text view, and its subtitle fills a second text
 * view. The view is then given the parsed URL. Starting playback is optional, and the up arrow
 * finishes the screen.
 */
package com.ralsavio.iteltv.mediaplayer;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.ralsavio.iteltv.utils.MediaEntry;

import tv.iteltv.R;

/**
 * Plays the media it is given (extra "media", from MediaEntry.toBundle) on the phone, starting at
 * once when the extra "shouldStart" is true.
 */
public class LocalPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_player);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only url, title and subtitle travel in the bundle, so those are all this screen can use.
        MediaEntry media = MediaEntry.fromBundle(getIntent().getBundleExtra("media"));
        setTitle(media.getTitle());
        ((TextView) findViewById(R.id.tvChannelName)).setText(media.getTitle());
        ((TextView) findViewById(R.id.tvChannelCategory)).setText(media.getSubtitle());
        final EMVideoView videoView = (EMVideoView) findViewById(R.id.video_view);
        if (getIntent().getBooleanExtra("shouldStart", false)) {
            // The listener is set before setVideoURI so the prepared event that loading triggers
            // is not missed; without the extra the video loads but is not started.
            videoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    videoView.start();
                }
            });
        }
        videoView.setVideoURI(Uri.parse(media.getUrl()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
