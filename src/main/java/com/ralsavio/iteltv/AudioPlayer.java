/*
 * Plays a channel's audio stream through a bound MusicBackgroundService and wraps it with ads,
 * like and unlike counts, favourites and sharing. The channel comes either from the static
 * currentChannel set before launch or from the last path segment of a VIEW intent.
 * loadChannelFromIntent requests the details, onResult stores the channel list and ad targeting
 * lists, populateChannelList finds the current channel, updateChannelUi refreshes the controls and
 * may call showAds, and startPlayback hands the list and index to the service. Playback stays held
 * back while adPlaying, channelLoadPending or adBlocking is true; the interstitial closing, the
 * skip countdown, video completion or a missing ad clear them and call startPlayback again. Two
 * Handler loops also run: a five-minute heartbeat that posts a "Listening" status, and a
 * one-minute tick that counts listening minutes per channel and reports them when the channel
 * changes.
 */
package com.ralsavio.iteltv;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnStateChangeListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ralsavio.iteltv.adapters.ChannelListAdapter;
import com.ralsavio.iteltv.api.AdLogSender;
import com.ralsavio.iteltv.api.ChannelDetailLoader;
import com.ralsavio.iteltv.api.ChannelViewRequest;
import com.ralsavio.iteltv.api.FavoriteManager;
import com.ralsavio.iteltv.api.HomeLoader;
import com.ralsavio.iteltv.api.LikeRequest;
import com.ralsavio.iteltv.api.ProfileUpdater;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.api.StreamReporter;
import com.ralsavio.iteltv.api.UnlikeRequest;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.AudioStorage;
import com.ralsavio.iteltv.helper.ConnectivityReceiver;
import com.ralsavio.iteltv.helper.NetworkStatus;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Advertisement;
import com.ralsavio.iteltv.model.Channel;

import io.fabric.sdk.android.Fabric;
import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.iteltv.R;

public class AudioPlayer extends AppCompatActivity implements ResultCallback, ConnectivityReceiver.ConnectivityListener {

    /**
     * Shared with other screens: for non-VIEW launches loadChannelFromIntent reads it as the
     * channel to open, so it must be set before this activity starts. It is later replaced by
     * onResult, populateChannelList, the next and previous buttons and list taps.
     */
    public static Channel currentChannel;
    /**
     * Holds the last path segment of a VIEW intent's data, which is then loaded as the channel id.
     */
    public String sharedChannelId;
    MediaPlayer mediaPlayer;
    int abbreviateThreshold=10000;
    VuMeterView vuMeter;
    TextView loadingText,skipText,channelNameText,categoryText;
    EMVideoView adVideoView;
    ImageView channelImage;
    ListView channelListView;
    /**
     * channelIndex is the current channel's position in channelList and is the index passed to
     * startPlayback and saved for the service; playbackPosition is recorded by togglePlayPause
     * when it pauses.
     */
    int channelIndex,playbackPosition;
    /**
     * Static and replaced wholesale whenever onResult receives a channel list; the same list
     * object is saved to AudioStorage by startPlayback.
     */
    public static ArrayList<Channel> channelList;
    TextView likeCountText,unlikeCountText,viewsText;
    ImageButton likeButton, unlikeButton, favButton;
    ImageButton playButton;
    /**
     * Compared with equalsIgnoreCase against channel ids, both to skip re-selecting the playing
     * channel on a list tap and to find the current row in populateChannelList.
     */
    public static String currentChannelId = "0";
    ArrayList<Channel> favoriteChannels;
    /**
     * Starts true, so startPlayback refuses to play until the ad flow (interstitial closed,
     * countdown finished or no matching ad) clears it.
     */
    boolean adPlaying=true;
    /**
     * The ad settings object taken from position 2 of the channel detail result; showInterstitial
     * reads its show_interstitial_ad key.
     */
    JSONObject adSettings;
    /**
     * Targeting lists taken from the channel detail result; hasAdForChannel requires an ad id to
     * appear in the region, city, subcategory and channel lists before the ad is shown.
     */
    JSONArray channelAds,regionAds,cityAds,subcategoryAds;
    Advertisement currentAd;
    /**
     * Stays null unless initAds ran, which onCreate does only for a channel that allows ads;
     * requestInterstitial and onPause check for null.
     */
    private InterstitialAd interstitialAd;
    ProgressDialog progressDialog;
    private WebView audioAdWebView;
    private ProgressDialog adProgressDialog;
    /**
     * Like adPlaying, this starts true and blocks startPlayback; it is cleared when the skip
     * countdown finishes, when a video ad completes, or when showAds finds no ad to show.
     */
    boolean adBlocking = true;
    CountDownTimer skipTimer, pendingTimer;
    /**
     * True from the moment a channel detail or home request is sent until onResult stores the
     * resulting list, so no playback starts against the temporary one-item list.
     */
    boolean channelLoadPending = true;
    Handler heartbeatHandler = new Handler();
    Runnable heartbeatRunnable;

    /**
     * Posts a runnable every 300000 ms (five minutes), with the first run five minutes after
     * onCreate. Each run that finds a connection sends a profile update with one phone number,
     * field logs_status and value "Listening", using this activity as the callback, so its result
     * arrives in onResult.
     */
    void startHeartbeat() {
        // Created on the thread that calls onCreate, so the runnable runs on the main thread
        // alongside the UI code.
        heartbeatHandler = new Handler();
        heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                if (NetworkStatus.getInstance(AudioPlayer.this).checkConnection()) {
                    String loginPhone = PrefsHelper.getString(AudioPlayer.this, "loginPhoneKey", "");
                    ArrayList<String> phones = new ArrayList<String>();
                    phones.add(loginPhone);
                    java.util.ArrayList<String> fields = new ArrayList<String>();
                    ArrayList<String> values = new ArrayList<String>();
                    fields.add("logs_status");
                    values.add("Listening");
                    new ProfileUpdater(AudioPlayer.this, AudioPlayer.this).updateProfile(phones, fields, values);
                }
                // The runnable reposts itself whether or not it was online, so the loop keeps
                // going until onDestroy removes the callback.
                heartbeatHandler.postDelayed(this, 300000);
            }
        };
        heartbeatHandler.postDelayed(heartbeatRunnable, 300000);
    }

    /**
     * Set only in onServiceConnected and null until the bind completes, which is why every use
     * below checks for null first.
     */
    private MusicBackgroundService musicService;

    /**
     * Read from the show_interstitial_ad preference, default "1"; requestInterstitial loads an
     * interstitial only when it is "1".
     */
    String showInterstitialSetting="";
    boolean channelsLoaded = false;
    /**
     * Shows the interstitial only when it has loaded and the channel's ad settings allow it. When
     * adSettings is null or its show_interstitial_ad key is missing, the value stays "1" and the
     * ad is allowed. Each shown ad increments the shared AppConfig.adIndex.
     */
    public void showInterstitial() {
        String adFrequency = PrefsHelper.getString(this, "ad_frequency", "3");
        String showInterstitialAd="1";
        try {
            if (adSettings != null)
                showInterstitialAd = adSettings.getString("show_interstitial_ad");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The ad_frequency preference, default "3", is parsed here: a non-numeric value throws
        // NumberFormatException and "0" throws ArithmeticException from the modulo.
        int count=AppConfig.adIndex%Integer.parseInt(adFrequency);
        if (interstitialAd.isLoaded() && showInterstitialAd.equalsIgnoreCase("1")) {
            interstitialAd.show();
            AppConfig.adIndex++;
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * With interstitials enabled, the spinner shows while one loads and showAds runs again from
     * onAdClosed. The channel's own ads are shown by updateChannelUi.
     */
    public void requestInterstitial() {
        // Does nothing when the preference is not "1" or when initAds never ran, so list taps on a
        // channel opened without ads start no interstitial.
        if (showInterstitialSetting.equalsIgnoreCase("1") && interstitialAd != null) {
            // The spinner stays up until the listener's onAdLoaded or onAdFailedToLoad dismisses
            // it.
            showProgressDialog();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    } public void initAds() {

        // Creates the interstitial and its listener and must run before requestInterstitial or
        // showInterstitial, which use interstitialAd. The listener chain is: onAdLoaded shows the
        // ad at once; onAdOpened pauses the music and any ad video; onAdClosed clears the ad flags
        // and runs showAds so the channel's own ads follow.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Re-read here so the listener and requestInterstitial use the current preference value.
        showInterstitialSetting = PrefsHelper.getString(this, "show_interstitial_ad", "1");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                dismissProgressDialog();
                showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
                dismissProgressDialog();
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
                // Setting adPlaying makes startPlayback refuse while the interstitial covers the
                // screen; MusicBackgroundService.suppressStart is the static flag shared with the
                // service for the same period.
                adPlaying = true;
                MusicBackgroundService.suppressStart=true;
                // togglePlayPause pauses here because the player is known to be playing; the
                // isFinishing check skips the UI updates on a closing activity.
                if (!AudioPlayer.this.isFinishing() && musicService != null && musicService.mediaPlayer!=null && musicService.mediaPlayer.isPlaying()) {
                    togglePlayPause();
                }
                // By the time an ad opens, onCreate has assigned adVideoView, even though initAds
                // runs before the findViewById calls.
                if (!AudioPlayer.this.isFinishing() && adVideoView.isPlaying()) {
                    adVideoView.pause();
                }
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
                // Both flags are cleared before showAds runs, so when no matching ad is found its
                // fallback branch can start playback straight away.
                adPlaying = false;
                MusicBackgroundService.suppressStart=false;
                showAds();
            }
        });
    }

    /**
     * Does nothing until the service is bound and owns a player. Pausing records the position,
     * switches the button to the play icon and freezes the VU meter; resuming starts the player,
     * shows the pause icon and restarts the meter with 30 blocks.
     */
    void togglePlayPause(){
        if(musicService == null || musicService.mediaPlayer == null)
            return;
        if(musicService.mediaPlayer.isPlaying()) {
            playbackPosition = musicService.mediaPlayer.getCurrentPosition();
            musicService.mediaPlayer.pause();

            playButton.setImageResource(android.R.drawable.ic_media_play);

            vuMeter.pause();
        }
        else {
            musicService.mediaPlayer.start();

            playButton.setImageResource(android.R.drawable.ic_media_pause);

            vuMeter.setBlockNumber(30);
            vuMeter.resume(true);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is registered before the layout is inflated, so errors from the rest of
        // onCreate are also captured.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_audioplayer);
        showInterstitialSetting = PrefsHelper.getString(this, "show_interstitial_ad", "1");
        // A heartbeat loop starts on every onCreate and is removed only in onDestroy.
        startHeartbeat();

        // Ads are set up only when a channel was handed over and it allows ads; otherwise
        // interstitialAd stays null and the interstitial paths are skipped.
        if(currentChannel != null && currentChannel.isShowAd()) {
            initAds();
            requestInterstitial();
        }

        vuMeter=(VuMeterView)findViewById(R.id.vumeter);
        loadingText=(TextView)findViewById(R.id.tvLoading);
        skipText=(TextView)findViewById(R.id.tvSkip);
        adVideoView = (EMVideoView) findViewById(R.id.myVideoAd);
        adVideoView.setScaleType(ScaleType.NONE);
        channelNameText=(TextView) findViewById(R.id.tvChannelName);
        categoryText=(TextView) findViewById(R.id.tvChannelCategory);
        likeCountText=(TextView) findViewById(R.id.tvLikeCount);
        unlikeCountText=(TextView) findViewById(R.id.tvUnLikeCount);
        viewsText=(TextView) findViewById(R.id.tvChannelViews);
        viewsText=(TextView) findViewById(R.id.tvChannelViews);
        likeButton=(ImageButton) findViewById(R.id.btnLike);
        unlikeButton=(ImageButton) findViewById(R.id.btnUnLike);
        favButton=(ImageButton) findViewById(R.id.btnFav);
        String categoryId = PrefsHelper.getString(this, "CategoryId", "");
        setTitle(PrefsHelper.getString(this, "ChannelType", ""));
        // Runs after the like, unlike and favourite views above are found, because its
        // updateChannelUi call writes their icons and tags.
        loadChannelFromIntent();
            // The tag holds the current favourite state, set as an Integer by updateChannelUi and
            // compared through toString with "1". A tap flips the icon and tag first, tells the
            // server "remove" or "add", and updates the local channel. When offline, only a toast
            // appears and nothing changes.
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkStatus.getInstance(AudioPlayer.this).checkConnection()) {
                        FavoriteManager favoriteManager = new FavoriteManager(AudioPlayer.this);
                        if (v.getTag().toString().equalsIgnoreCase("1")) {
                            favButton.setImageResource(R.drawable.star);
                            favButton.setTag(0);
                            favoriteManager.update(currentChannel.getId(), "remove");
                            currentChannel.setFavorite("0");

                        } else {
                            favButton.setImageResource(R.drawable.star_active);
                            favButton.setTag(1);
                            favoriteManager.update(currentChannel.getId(), "add");
                            currentChannel.setFavorite("1");
                        }
                    } else
                        Toast.makeText(AudioPlayer.this, "please check your internet connection", Toast.LENGTH_LONG).show();
                }
            });

        playButton = ((ImageButton) findViewById(R.id.btnPlay));
        playButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });

        ((ImageButton) findViewById(R.id.btnNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while loadingText is visible and contains "loading" in any case, so a
                // tap cannot switch channels mid-load, and ignored at the last index; for example,
                // with five channels at index 4 nothing happens.
                if((loadingText.getVisibility() != View.VISIBLE ||
                        !loadingText.getText().toString().toLowerCase().contains("loading")) &&
                        channelIndex<channelList.size()-1) {
                    channelIndex++;
                    currentChannel = channelList.get(channelIndex);
                    vuMeter.pause();

                    currentChannelId=currentChannel.getId();
                    // updateChannelUi(true) runs showAds, which either shows an ad or, when none
                    // matches, starts playback of the new channelIndex itself.
                    updateChannelUi(true);
                    // Set after the switch so the guard above blocks further taps until the text
                    // is changed again, for example by the service, which receives loadingText as
                    // statusText in startPlayback.
                    loadingText.setText("Loading");
                }
            }
        });
        ((ImageButton) findViewById(R.id.btnPre)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the next button but stops at index 0.
                if((loadingText.getVisibility() != View.VISIBLE ||
                        !loadingText.getText().toString().toLowerCase().contains("loading")) &&
                        channelIndex>0) {
                    channelIndex--;
                    currentChannel = channelList.get(channelIndex);
                    vuMeter.pause();

                    currentChannelId=currentChannel.getId();
                    updateChannelUi(true);
                    loadingText.setText("Loading");
                }
            }
        });

        // Reset after loadChannelFromIntent; populateChannelList sets the real index once the
        // server list arrives.
        channelIndex=0;
         channelListView=(ListView) findViewById(R.id.list);
        if (!NetworkStatus.getInstance(AudioPlayer.this).checkConnection()) {
            Toast.makeText(AudioPlayer.this, "please check your internet connection", Toast.LENGTH_LONG).show();
        }



        // A tap is first routed through verification. An unverified mobile (key "0", default "0")
        // with country "pakistan" opens mobile verification. An email key of "0" with a country
        // other than "pakistan" or "pk" opens email verification. Because the email key defaults
        // to "", a missing key does not trigger that screen. Otherwise, if no load is in progress,
        // the tap records a view and switches channel.
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String loginEmailVerifyKey = PrefsHelper.getString(AudioPlayer.this, "loginEmailVerifyKey", "");
                String loginMobileVerifyKey = PrefsHelper.getString(AudioPlayer.this, "loginMobileVerifyKey", "0");
                String loginUserCountry = PrefsHelper.getString(AudioPlayer.this, "loginCountry", "");
                if (loginMobileVerifyKey.equalsIgnoreCase("0") && loginUserCountry.equalsIgnoreCase("pakistan")) {
                    Intent intent = new Intent(AudioPlayer.this, ActivityVerifyUserMobile.class);

                    startActivity(intent);
                } else if (loginEmailVerifyKey.equalsIgnoreCase("0") && !loginUserCountry.equalsIgnoreCase("pakistan") && !loginUserCountry.equalsIgnoreCase("pk")) {
                    Intent intent = new Intent(AudioPlayer.this, ActivityUserEmail.class);
                    intent.putExtra("title", "Verify Email");

                    startActivity(intent);
                } else if(loadingText.getVisibility() != View.VISIBLE ||
                        !loadingText.getText().toString().toLowerCase().contains("loading")){
                    loadingText.setText("Loading");
                    Channel selectedChannel = channelList.get(position);
                    // The view is requested for every accepted tap, including a tap on the channel
                    // that is already playing.
                    new ChannelViewRequest(AudioPlayer.this, AudioPlayer.this).requestView(selectedChannel.getId(),"");
                    // Tapping the current channel leaves playback, ads and the interstitial
                    // untouched.
                    if (!selectedChannel.getId().equalsIgnoreCase(currentChannelId)) {
                        currentChannelId = selectedChannel.getId();
                        channelIndex = position;
                        vuMeter.pause();
                        loadingText.setVisibility(View.VISIBLE);
                        currentChannel = selectedChannel;
                        updateChannelUi(true);
                        // Requested after updateChannelUi has started the channel's own ad flow;
                        // its spinner shows until the interstitial loads or fails.
                        requestInterstitial();
                    }
                }
            }
        });
        // The flag is static and is set by the runnable itself, so a second instance created
        // before onDestroy resets it does not start a parallel tick loop. The first run happens
        // immediately.
        if(!listenTaskStarted)
            listenTickRunnable.run();
    }
    @Override
    public void onBackPressed() {
        // The service player is paused before leaving, because onDestroy stops the service only
        // when it is bound.
        if (musicService != null && musicService.mediaPlayer != null)
            musicService.mediaPlayer.pause();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Showing an interstitial also pauses this activity, so a loaded interstitial suppresses
        // the playback notification; otherwise a playing stream gets a notification when the
        // screen is left. onResume cancels it again.
        if (musicService != null && musicService.mediaPlayer!=null && musicService.mediaPlayer.isPlaying()
                && (interstitialAd == null || !interstitialAd.isLoaded())) {
            musicService.showNotification(PlaybackState.PLAYING);
        }

    }
    /**
     * Handles two launch paths. A normal launch with currentChannel set shows that channel at
     * once, wraps it in a one-item channelList, adds one to its local view count, then requests
     * either its details or the home list. A VIEW launch takes the channel id from the link and
     * requests its details. A normal launch with currentChannel null does nothing.
     */
    void loadChannelFromIntent(){
        Intent intent = getIntent();
        String action = intent.getAction();
        if (!Intent.ACTION_VIEW.equals(action) && currentChannel!=null) {


            channelImage = (ImageView) findViewById(R.id.myVideo);
            updateChannelUi(false);
            int viewCount;
            String viewCountString;
            viewCountString=currentChannel.getTotalViews();
            // The total view count must be a numeric string; "41" becomes 42 and is stored back as
            // "42".
            viewCount=Integer.parseInt(viewCountString);
            // A one-item list lets the next, previous and playback code run before the server list
            // replaces it in onResult.
            channelList=new ArrayList<>();
            channelList.add(currentChannel);

            viewCount=viewCount+1;
            currentChannel.setTotalViews(""+viewCount);
            if (NetworkStatus.getInstance(AudioPlayer.this).checkConnection())
            {
                // Kinds containing "channel" in any case get a detail request, answered with
                // callerId "channeldetail" along with ads. Other kinds load the home list,
                // answered as "home", where onResult reads the list from position 1.
                if(currentChannel.getKind().toLowerCase().contains("channel")) {
                    new ChannelDetailLoader(this, this).loadDetail(currentChannel.getId());

                    // The skip countdown is reset to its full 10000 ms for the ads of the newly
                    // loaded channel.
                    skipCountdownMs = 10000;
                    channelLoadPending=true;
                }
                else {
                    new HomeLoader(AudioPlayer.this, AudioPlayer.this).loadHome("", 0);
                    channelLoadPending = true;
                }
            }
            else
                Toast.makeText(AudioPlayer.this, "please check your internet connection", Toast.LENGTH_LONG).show();
        }
        else if (Intent.ACTION_VIEW.equals(action)) {
            // the shared link ends with the channel id
            String[] separated = intent.getData().toString().split("/");
            // For a link ending ".../RadioOne/55" this yields "55"; because String.split drops
            // trailing empty strings, ".../RadioOne/55/" also yields "55".
            sharedChannelId = separated[separated.length - 1];
            currentChannelId = sharedChannelId;

            new ChannelDetailLoader(AudioPlayer.this,this).loadDetail(sharedChannelId);
            channelLoadPending=true;
            skipCountdownMs = 10000;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }
    /**
     * Static, so it is shared by every instance; onDestroy resets it so the next onCreate starts a
     * fresh tick loop.
     */
    public static boolean listenTaskStarted=false;
    Handler listenTimerHandler = new Handler();
    /**
     * Static count of whole minutes heard on lastChannel; it is reported and reset when the
     * channel changes and again in onDestroy.
     */
    public static int listenMinutes=0;
    /**
     * When its id is null, the first tick that finds the player playing adopts currentChannel as
     * the channel being timed.
     */
    Channel lastChannel = new Channel();
    /**
     * Ticks every 60000 ms. While the service is playing, a tick on the same channel adds one
     * minute. A tick after a channel change reports the previous channel with stream_duration in
     * seconds, so 7 minutes becomes 420, then starts timing the new channel from 0. Ticks while
     * paused or unbound count nothing. Any exception is swallowed so the loop keeps running.
     */
    Runnable listenTickRunnable = new Runnable() {
        @Override
        public void run() {
            listenTaskStarted=true;
            try {
                if (musicService != null && musicService.mediaPlayer!=null && musicService.mediaPlayer.isPlaying()) {
                    String lastChannelId=lastChannel.getId();
                    if(lastChannelId==null) {
                        lastChannelId=currentChannel.getId();
                        lastChannel=currentChannel;
                    }
                    if(currentChannel.getId().equalsIgnoreCase(lastChannelId))
                        listenMinutes++;
                    else
                    {
                        JSONObject streamDetail = new JSONObject();
                        try {
                            streamDetail.put("channel_id", lastChannelId);
                            streamDetail.put("ss_channel_id", lastChannelId);
                            streamDetail.put("stream_duration", listenMinutes * 60);
                            streamDetail.put("logs_status", "Listening");
                        } catch (JSONException e) {

                        }
                        if (NetworkStatus.getInstance(AudioPlayer.this).checkConnection())
                            new StreamReporter(AudioPlayer.this, AudioPlayer.this).reportStream(streamDetail);
                        lastChannel = currentChannel;
                        listenMinutes = 0;
                    }
                }
            } catch (Exception e) {

            }
            // The repost is outside the try block, so a failed tick never ends the loop; onDestroy
            // removes the callback.
            listenTimerHandler.postDelayed(listenTickRunnable, 60000);
        }
    };
    /**
     * The button tag "0" means not liked. Liking adds one like and, if the channel was unliked,
     * removes one unlike; for example, 10 likes and 3 unlikes become 11 and 2. Removing a like
     * subtracts one like and clears both states. The channel object is updated locally before the
     * labels. Offline, only a toast appears.
     */
    public void onLikeClick(View view)
    {
        if(NetworkStatus.getInstance(this).checkConnection()) {
            int likeCount,unlikeCount;
            String likeCountString,unlikeCountString;
            likeCount=Integer.parseInt(currentChannel.getTotalLikes());
            unlikeCount=Integer.parseInt(currentChannel.getTotalUnlike());
            if (view.getTag().toString().equalsIgnoreCase("0")) {
                view.setTag(1);
                likeCount=likeCount+1;
                ((ImageButton)view).setImageResource(R.drawable.blue_like);
                unlikeButton.setImageResource(R.drawable.gray_unlike);
                if(currentChannel.getUnliked().equalsIgnoreCase("1")){
                    unlikeCount--;
                    currentChannel.setTotalUnlike(""+unlikeCount);
                }
                unlikeButton.setTag(0);
                currentChannel.setLikeStatus("1");
                currentChannel.setUnliked("0");
                currentChannel.setTotalLikes(""+likeCount);
                currentChannel.setTotalUnlike(""+unlikeCount);
            } else {
                view.setTag(0);
                likeCount=likeCount-1;
                ((ImageButton)view).setImageResource(R.drawable.gray_like);
                unlikeButton.setImageResource(R.drawable.gray_unlike);
                unlikeButton.setTag( 0);
                currentChannel.setUnliked("0");
                currentChannel.setLikeStatus("0");
                currentChannel.setTotalLikes(""+likeCount);
            }
            // Sent after the tag has been flipped, so the server receives the new state, "1" for
            // liked and "0" for removed.
            new LikeRequest(this,this).send(currentChannel.getId(),""+view.getTag().toString());


            if(likeCount>abbreviateThreshold)
                likeCountString=likeCount/abbreviateThreshold +"k ";
            else likeCountString=String.valueOf(likeCount)+" ";

            if(unlikeCount>abbreviateThreshold)
                unlikeCountString=unlikeCount/abbreviateThreshold +"k ";
            else unlikeCountString=String.valueOf(unlikeCount)+" ";

            likeCountText.setText(""+likeCountString);
            unlikeCountText.setText(""+unlikeCountString);
        }
        else
        {
            Toast.makeText(AudioPlayer.this,"please check your internet connection",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The unlike counterpart of onLikeClick: with the channel liked at 10 likes and 3 unlikes, an
     * unlike gives 9 and 4. Removing an unlike subtracts one and clears both states. Here the
     * labels are refreshed before the request is sent.
     */
    public void onUnlikeClick(View view)
    {if(NetworkStatus.getInstance(this).checkConnection()) {
        int likeCount, unlikeCount;
        String likeCountString, unlikeCountString;
        unlikeCount = Integer.parseInt(currentChannel.getTotalUnlike());
        likeCount = Integer.parseInt(currentChannel.getTotalLikes());
        if (view.getTag().toString().equalsIgnoreCase("0")) {
            view.setTag(1);
            unlikeCount = unlikeCount + 1;
            ((ImageButton) view).setImageResource(R.drawable.blue_unlike);
            likeButton.setImageResource(R.drawable.gray_like);
            if(currentChannel.getLikeStatus().equalsIgnoreCase("1")){
                likeCount--;
                currentChannel.setTotalLikes(""+likeCount);
            }
            likeButton.setTag( 0);
            currentChannel.setUnliked("1");
            currentChannel.setLikeStatus("0");
            currentChannel.setTotalUnlike(""+unlikeCount);
            currentChannel.setTotalLikes(""+likeCount);
        } else {
            view.setTag(0);
            unlikeCount = unlikeCount - 1;
            ((ImageButton) view).setImageResource(R.drawable.gray_unlike);
            likeButton.setImageResource(R.drawable.gray_like);
            likeButton.setTag( 0);
            currentChannel.setUnliked("0");
            currentChannel.setLikeStatus("0");
            currentChannel.setTotalUnlike(""+unlikeCount);

        }
        if (likeCount > abbreviateThreshold)
            likeCountString = likeCount / abbreviateThreshold + "k ";
        else likeCountString = String.valueOf(likeCount) + " ";

        if (unlikeCount > abbreviateThreshold)
            unlikeCountString = unlikeCount / abbreviateThreshold + "k ";
        else unlikeCountString = String.valueOf(unlikeCount) + " ";

        likeCountText.setText("" + likeCountString);
        unlikeCountText.setText("" + unlikeCountString);

        // The request carries the new tag value, "1" after unliking and "0" after removing the
        // unlike.
        new UnlikeRequest(this, this).send(currentChannel.getId(), "" + view.getTag().toString());
    }
    else
    {
        Toast.makeText(AudioPlayer.this,"please check your internet connection",Toast.LENGTH_LONG).show();
    }

    }
    /**
     * Builds a share link whose last segment is the channel id, so a VIEW launch of that link
     * reopens the same channel. The message comes from the listen_message preference, with
     * [appname] and [channelname] replaced, and the link is appended after it. The View argument
     * is not used, which lets the menu handler pass null.
     */
    public void shareChannelClick(View item) {
        String appUrl= com.ralsavio.iteltv.helper.AppConfig.baseUrl;
        // The shared link is the base URL plus ".audio/", the channel name without spaces, then "/"
        // and the id. That id is the last segment that loadChannelFromIntent reads back.
        String link=appUrl+".audio/"+currentChannel.getChannelName().replace(" ","")+"/"+currentChannel.getId();
        String defaultListenMessage = "you are invited to listen and earn on " + getString(R.string.app_name) + ". Get quality " +
                "streaming at your finger tip. Install " + getString(R.string.app_name) + " and stream now " + link;
        String listenMessage = PrefsHelper.getString(this,"listen_message",defaultListenMessage);
        listenMessage=listenMessage.replace("[appname]", getString(R.string.app_name));
        listenMessage=listenMessage.replace("[channelname]", currentChannel.getChannelName());

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, listenMessage + " " + link);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent,"Share using?"));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share opens the chooser, the favourites item does nothing here, and the home arrow
        // returns to the main screen; every case still reaches the superclass handler.
        int id = item.getItemId();

        if (id == R.id.menu_item_share) {
            shareChannelClick(null);
        } else if (id == R.id.menu_item_favorties) {

        } else if(id==android.R.id.home){
            Intent intent = new Intent(AudioPlayer.this, MainActivityNew.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing main screen instance and removes the
            // activities above it, and finish then closes this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Dispatches on callerId, lowercased and compared ignoring case. A null result from any
     * request shows an error toast only. Channel detail and channel or home results replace the
     * list and start playback through populateChannelList. A favourites result is stored, an ads
     * result sets currentAd, and user data copies the like, unlike and favourite states. Any other
     * callerId has no effect.
     */
    @Override
    public void onResult(Object result, String callerId) {
        if (result == null) {
            Toast.makeText(AudioPlayer.this, "Error something went wrong", Toast.LENGTH_LONG).show();
        } else if (callerId.toLowerCase().equalsIgnoreCase("channeldetail")) {

            // Cleared before populateChannelList so that its startPlayback call is not blocked by
            // a pending load.
            channelLoadPending=false;
            if (channelList != null)
                channelList.clear();
            // The channel detail result is read by position: 0 is the channel, 1 the list, 2 the
            // ad settings, and 3 to 6 the channel, subcategory, region and city ads.
            channelList = (java.util.ArrayList<Channel>) ((java.util.ArrayList) result).get(1);
            currentChannel = (Channel) ((java.util.ArrayList) result).get(0);
            currentChannelId = currentChannel.getId();
            adSettings=(JSONObject) ((java.util.ArrayList) result).get(2);
            channelAds=(JSONArray) ((java.util.ArrayList) result).get(3);
            subcategoryAds=(JSONArray) ((java.util.ArrayList) result).get(4);
            regionAds=(JSONArray) ((java.util.ArrayList) result).get(5);
            cityAds=(JSONArray) ((java.util.ArrayList) result).get(6);
            // The meter freezes and the loading text shows until the service reports through the
            // status text view.
            vuMeter.pause();
            loadingText.setVisibility(View.VISIBLE);
            populateChannelList();

        } else if (callerId.toLowerCase().equalsIgnoreCase("fav")) {
            if (favoriteChannels != null)
                favoriteChannels.clear();
            favoriteChannels = (java.util.ArrayList<Channel>) result;

            if (favoriteChannels.size() > 0) {
                Channel channel = favoriteChannels.get(0);
                try {
                    // The key passed is the channel name lowercased with spaces turned into
                    // hyphens, so "Radio One" becomes "radio-one"; a GeneralSecurityException is
                    // only logged.
                    com.ralsavio.iteltv.helper.AppConfig.decryptBlowfish(channel.getChannelName().toLowerCase().replace(" ", "-"), channel.getEncryptedUrl());
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        } else if (callerId.toLowerCase().equalsIgnoreCase("channels") || callerId.toLowerCase().equalsIgnoreCase("home")) {

            channelLoadPending = false;
            if (channelList != null)
                channelList.clear();
            // A "channels" result carries the list at position 0; a "home" result carries it at
            // position 1.
            if(callerId.toLowerCase().equalsIgnoreCase("channels"))
                channelList = (java.util.ArrayList<Channel>) ((java.util.ArrayList) result).get(0);
            else
                channelList = (java.util.ArrayList<Channel>) ((java.util.ArrayList) result).get(1);

              // Records a view for the channel that was handed over, before the list is shown and
              // playback starts.
              new ChannelViewRequest(AudioPlayer.this, AudioPlayer.this).requestView(currentChannel.getId(),"");
            populateChannelList();
        }else if (callerId.toLowerCase().equalsIgnoreCase("ads")) {

            currentAd = (Advertisement) ((java.util.ArrayList) result).get(0);
        }  else if (callerId.toLowerCase().equalsIgnoreCase("user_data")) {

            // Only the like, unlike and favourite states are copied, not the counts;
            // updateChannelUi(false) refreshes the buttons without starting ads.
            Channel channel=(Channel)result;
            currentChannel.setLikeStatus(channel.getLikeStatus());
            currentChannel.setUnliked(channel.getUnliked());
            currentChannel.setFavorite(channel.getFavorite());
            updateChannelUi(false);
        }
    }

    /**
     * Shows channelList in a new adapter and looks for the first entry whose id matches
     * currentChannelId. On a match it takes that entry as current, refreshes the UI with ads,
     * scrolls to it and starts playback. With no match the list is shown but nothing plays and
     * channelIndex is left unchanged.
     */
    void populateChannelList(){
        ChannelListAdapter adapter = new ChannelListAdapter(this, R.layout.list_item, channelList);
        channelListView.setAdapter(adapter);
        for (int i = 0; i < channelList.size(); i++) {
            if (channelList.get(i).getId().equalsIgnoreCase("" + currentChannelId)) {
                channelIndex = i;
                currentChannel = channelList.get(i);
                // While adPlaying, channelLoadPending or adBlocking is set, the startPlayback call
                // below returns at once and playback waits for the ad flow to end.
                updateChannelUi(true);
                channelListView.setSelection(i);
                startPlayback(i);
                break;
            }
        }
    }
    /**
     * Refreshes every control from currentChannel and does nothing when it is null. The category
     * id and channel type are saved to preferences, which onCreate reads for the title. showAd
     * decides whether showAds runs. The count strings must be numeric. A liked state takes
     * precedence over an unliked one, and the button tags are set to Integer 1 or 0, which the
     * click handlers read through toString.
     */
    void updateChannelUi(boolean showAd){

        if (currentChannel != null) {

            PrefsHelper.putString(this, "CategoryId", currentChannel.getCategoryId());
            PrefsHelper.putString(this, "ChannelType", currentChannel.getChannelType());
            if(showAd)
                showAds();
            String likeCountString,unlikeCountString;
            int likeCount=Integer.parseInt(currentChannel.getTotalLikes());
            likeCountString=currentChannel.getTotalLikes()+" ";
            if(likeCount>abbreviateThreshold)
                likeCountString=likeCount/abbreviateThreshold +"0k ";

            likeCountText.setText(likeCountString);
            int unlikeCount=Integer.parseInt(currentChannel.getTotalUnlike());
            unlikeCountString=currentChannel.getTotalUnlike()+" ";
            if(unlikeCount>abbreviateThreshold)
                unlikeCountString=unlikeCount/abbreviateThreshold +"0k ";

            unlikeCountText.setText(unlikeCountString);
            // The view total is parsed as a double and formatted by AppConfig.formatNumber before
            // " views" is appended.
            String viewCountString=AppConfig.formatNumber(Double.valueOf(Double.parseDouble(currentChannel.getTotalViews())))+" views";
            viewsText.setText(viewCountString);
            channelNameText.setText(currentChannel.getChannelName());
            categoryText.setText(currentChannel.getCategoryName());
            setTitle(currentChannel.getChannelType());

            if(currentChannel.getLikeStatus().equalsIgnoreCase("1")){
                likeButton.setImageResource(R.drawable.blue_like);
                likeButton.setTag(1);
                unlikeButton.setImageResource(R.drawable.gray_unlike);
                unlikeButton.setTag(0);
            }
            else if(currentChannel.getUnliked().equalsIgnoreCase("1")){
                unlikeButton.setImageResource(R.drawable.blue_unlike);
                unlikeButton.setTag(1);
                likeButton.setImageResource(R.drawable.gray_like);
                likeButton.setTag(0);
            }
            else
            {
                unlikeButton.setImageResource(R.drawable.gray_unlike);
                unlikeButton.setTag(0);
                likeButton.setImageResource(R.drawable.gray_like);
                likeButton.setTag(0);
            }
            favButton.setTag(currentChannel.getFavorite());
            if (currentChannel.getFavorite().equalsIgnoreCase("1")) {
                favButton.setImageResource(R.drawable.star_active);
                favButton.setTag(1);
            } else {
                favButton.setImageResource(R.drawable.star);
                favButton.setTag(0);
            }
        }
    }
    /**
     * Returns at once while any ad or load flag is set. If the service is not yet bound, it saves
     * the list and index to AudioStorage, passes the meter and status text through static fields,
     * then starts and binds the service with autoPlay false and the notification hidden. If the
     * service is bound, it saves the list and index again and sends the PlayNewAudio broadcast
     * instead of restarting the service.
     */
    private void startPlayback(int audioIndex){
        if(adPlaying || channelLoadPending || adBlocking)
            return;
        if (!serviceBound) {
            // Stops any instance started earlier, so the service started below begins from the
            // list and index saved next.
            stopService(new Intent(this, MusicBackgroundService.class));
            AudioStorage storage = new AudioStorage(getApplicationContext());
            storage.saveAudioList(channelList);
            storage.saveAudioIndex(audioIndex);

            Intent playerIntent = new Intent(this, MusicBackgroundService.class);

            MusicBackgroundService.visualizer= vuMeter;
            MusicBackgroundService.statusText= loadingText;
            MusicBackgroundService.autoPlay=false;
            playerIntent.putExtra("hide_notification", "yes");
            // The service is both started and bound, so it keeps running after unbinding until
            // onDestroy calls stopSelf on it.
            startService(playerIntent);
            // serviceBound turns true only in onServiceConnected, so a call made before the
            // connection arrives takes this branch again and restarts the service.
            bindService(playerIntent, serviceConnection, BIND_AUTO_CREATE);
        }
        else {
            AudioStorage storage = new AudioStorage(getApplicationContext());
            storage.saveAudioList(channelList);
            storage.saveAudioIndex(audioIndex);
            Intent broadcastIntent = new Intent("com.ralsavio.iteltv.audioplayer.PlayNewAudio");
            broadcastIntent.putExtra("hide_notification", "yes");
            sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public void onResume() {
        // Registers this instance for connectivity changes each time it resumes, shows the offline
        // snackbar when needed, and removes the notification that onPause may have shown.
        ApplicationItelPlayer.getInstance().setConnectivityListener(this);
        if(!NetworkStatus.getInstance(this).checkConnection())
            showConnectivitySnackbar(false);
        if(musicService!=null)
            musicService.cancelNotification();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Whether the service is bound is saved. A restored instance counts as bound only once it
        // holds the service itself, since the one that bound it unbinds when destroyed.
        savedInstanceState.putBoolean("ServiceState", serviceBound);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored as bound only when this instance already holds the service; otherwise the next
        // startPlayback binds again.
        serviceBound = savedInstanceState.getBoolean("ServiceState") && musicService != null;
    }
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                if(mp.isPlaying()) {

                    mp.stop();
                    mp.release();
                    mp = new MediaPlayer();
                }
                mp.setVolume(0f, 0f);
                mp.setLooping(false);
                mediaPlayer=mp;
                mediaPlayer.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Turned true by onServiceConnected and false by onServiceDisconnected; it decides both
     * startPlayback's branch and whether onDestroy unbinds.
     */
    boolean serviceBound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's LocalBinder, which is how this activity gets
            // direct access to the service and its mediaPlayer.
            MusicBackgroundService.LocalBinder binder = (MusicBackgroundService.LocalBinder) service;
            musicService = binder.getService();
            serviceBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here; musicService keeps its last reference.
            serviceBound = false;
        }
    };


    /**
     * Removes the heartbeat and tick loops, releases the ad video and cancels both timers. If the
     * service is bound and a connection exists, it sets the status to "Online" and sends a final
     * stream report for currentChannel of listenMinutes times 60 seconds. It then stops and
     * unbinds the service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The callback is removed before the handler and runnable are nulled, so no heartbeat
        // fires after the activity is gone.
        heartbeatHandler.removeCallbacks(heartbeatRunnable);
        heartbeatRunnable = null;
        heartbeatHandler = null;
        adVideoView.stopPlayback();
        adVideoView.release();
        adVideoView = null;
        listenTimerHandler.removeCallbacks(listenTickRunnable);
        // Reset so the static flag does not stop the next instance's onCreate from starting its
        // own tick loop.
        listenTaskStarted = false;
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        if (pendingTimer != null) {
            pendingTimer.cancel();
        }
        skipTimer = null;
        pendingTimer = null;
        listenTickRunnable = null;

        if(serviceBound) {

            if (NetworkStatus.getInstance(AudioPlayer.this).checkConnection()) {
                String loginPhone = PrefsHelper.getString(this, "loginPhoneKey", "");
                ArrayList<String> phones = new ArrayList<String>();
                phones.add(loginPhone);
                java.util.ArrayList<String> fields = new ArrayList<String>();
                ArrayList<String> values = new ArrayList<String>();
                fields.add("logs_status");
                values.add("Online");
                // A null callback is passed here, so no result is delivered back to the finishing
                // activity.
                new ProfileUpdater(this, null).updateProfile(phones, fields, values);

                JSONObject streamDetail = new JSONObject();
                try {
                    streamDetail.put("channel_id", currentChannel.getId());
                    streamDetail.put("ss_channel_id", currentChannel.getId());
                    streamDetail.put("stream_duration", listenMinutes * 60);
                    streamDetail.put("logs_status", "online");
                } catch (JSONException e) {

                }
                new StreamReporter(AudioPlayer.this, AudioPlayer.this).reportStream(streamDetail);
                listenMinutes = 0;
            }
            // Because the service was also started, unbinding alone would leave it running;
            // stopSelf ends it.
            musicService.stopSelf();
            listenTickRunnable = null;
            listenTimerHandler = null;
            unbindService(serviceConnection);
        }


    }

    /**
     * Holds the milliseconds left on the skip countdown and is updated on every tick, so a
     * restarted countdown continues from where it was cancelled; for example, stopped at 6400 ms
     * it resumes showing "Skip in 6".
     */
    private long skipCountdownMs=10000;
    boolean skipTimerRunning=false;
    void startSkipCountdown(){

        skipTimerRunning=true;
        // Counts down the remaining skipCountdownMs. Each tick stores what is left and shows whole
        // seconds, so 6400 ms reads as 6.
        skipTimer = new CountDownTimer(skipCountdownMs, 1) {
            public void onTick(long millisUntilFinished) {


                skipCountdownMs=millisUntilFinished;
                skipText.setText("Skip in " + millisUntilFinished / 1000);
            }

            // When the countdown ends, the skip label switches to its tappable style, and both
            // adPlaying and adBlocking are cleared. Image ads start the stream here; video and
            // audio ads start it through skipAd once the user taps or the ad ends.
            public void onFinish() {
                skipText.setText("");
                skipText.setTextColor(skipText.getTextColors().withAlpha(128));
                skipText.setBackgroundResource(R.drawable.skipad2);
                adPlaying=false;
                adBlocking=false;
                skipTimerRunning=false;
                if(currentAd.getAdType().equalsIgnoreCase("image"))
                    startPlayback(channelIndex);
            }
        }.start();
    }
    /**
     * Shows the channel's own ad. It returns when finishing or offline. It then configures the ad
     * WebView and takes the next ad from the shared queue. When the channel allows ads and the ad
     * matches its targeting, the view is logged and the local play count is raised; image ads load
     * into the WebView, while other types play in the video view with their own listeners. With no
     * suitable ad, it clears the flags, hides the ad views and starts playback.
     */
    void showAds() {
        if(isFinishing() || !NetworkStatus.getInstance(AudioPlayer.this).checkConnection())
            return;
        audioAdWebView = ((WebView) findViewById(R.id.myAudioAd));
        audioAdWebView.getSettings().setJavaScriptEnabled(true);
        audioAdWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        audioAdWebView.setInitialScale(1);
        audioAdWebView.getSettings().setLoadWithOverviewMode(true);
        audioAdWebView.getSettings().setUseWideViewPort(true);

        // Built once per showAds call and reused by the WebView error callback to show the failure
        // description.
        AlertDialog alert = new AlertDialog.Builder(this).create();

        audioAdWebView.setWebViewClient(new WebViewClient() {
            // Returning true after loading the URL keeps any link inside the ad WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (adProgressDialog != null && adProgressDialog.isShowing()) {
                    adProgressDialog.dismiss();
                }
                skipText.setVisibility(View.VISIBLE);
                if(currentAd.getAdType().equalsIgnoreCase("image")) {
                    skipCountdownMs=10000;
                    if(skipTimer!=null)
                        skipTimer.cancel();
                    startSkipCountdown();
                }
            }
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
                alert.setTitle("Error");
                alert.setMessage(description);
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                alert.show();
            }

        });

        // AppConfig.nextAd advances a shared queue; hasAdForChannel may advance it further and
        // replace currentAd.
        currentAd = AppConfig.nextAd();

        // Because of short-circuit evaluation, hasAdForChannel runs only when an ad exists and the
        // channel allows ads. The ad used below is whichever one it settled on.
        if(currentAd!=null && currentChannel.isShowAd() && hasAdForChannel()) {
            new AdLogSender(AudioPlayer.this, null).logAdView(currentAd.getAdId(), currentChannel.getId());
            // The play count is raised only on the local object; for example, "4" becomes "5".
            int count = Integer.parseInt(currentAd.getTotalPlayCount()) + 1;
            currentAd.setTotalPlayCount("" + count);
            if (currentAd.getAdType().equalsIgnoreCase("image")) {
                audioAdWebView.setVisibility(View.VISIBLE);
                audioAdWebView.loadUrl(currentAd.getAdUrl());
            } else {
                adVideoView=null;
                adVideoView = (EMVideoView) findViewById(R.id.myVideoAd);
                adVideoView.setVisibility(View.VISIBLE);
                adVideoView.setVideoPath(currentAd.getAdUrl());
                adVideoView.restart();
                // The stream is paused so it does not play over the ad's audio.
                if(musicService!=null && musicService.mediaPlayer!=null)
                    musicService.mediaPlayer.pause();
                adVideoView.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        skipText.setVisibility(View.VISIBLE);
                        skipText.setTextColor(getResources().getColor(R.color.white));
                        skipText.setBackgroundResource(R.drawable.transparency500);
                        skipCountdownMs = 10000;
                        if (skipTimer != null)
                            skipTimer.cancel();
                        startSkipCountdown();
                        adVideoView.start();
                        if (adProgressDialog != null && adProgressDialog.isShowing()) {
                            adProgressDialog.dismiss();
                        }
                        if (currentAd.getAdType().equalsIgnoreCase("audio")) {
                            if (currentAd.getCompanionUrl() != null) {
                                audioAdWebView.setVisibility(View.VISIBLE);
                                audioAdWebView.loadUrl(currentAd.getCompanionUrl());
                            }
                        }
                    }
                });
                adVideoView.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        channelLoadPending=false;
                        adBlocking=false;
                        skipAd(skipText);
                    }
                });
                adVideoView.setOnStateChangeListner(new OnStateChangeListener() {
                    @Override
                    public void onStateChanged(Boolean playWhenReady, int playbackState) {

                        // 1 and 3 pause the countdown, 4 restarts it, 5 ends the ad
                        if (playbackState == 3
                                || playbackState == 1) {
                            if (skipTimer != null)
                                skipTimer.cancel();

                        } else if (playbackState == 4 && skipCountdownMs != 10000) {
                            skipText.setVisibility(View.VISIBLE);
                            skipText.setTextColor(getResources().getColor(R.color.white));
                            skipText.setBackgroundResource(R.drawable.transparency500);
                            if (skipTimer != null)
                                skipTimer.cancel();
                            startSkipCountdown();
                        } else if (playbackState == 5) {
                            // skipAd still does nothing until adBlocking has also been cleared,
                            // for example by the countdown finishing.
                            adPlaying=false;
                            skipAd(skipText);
                        }
                    }
                });
                adVideoView.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public boolean onError() {
                        if (adProgressDialog != null && adProgressDialog.isShowing()) {
                            adProgressDialog.dismiss();
                        }
                        startPlayback(channelIndex);
                        return false;
                    }

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (adProgressDialog != null && adProgressDialog.isShowing()) {
                            adProgressDialog.dismiss();
                        }
                        startPlayback(channelIndex);
                        return false;

                    }
                });
            }
        } else {
            // With no ad to show, the flags are cleared first so that skipAd hides the ad views
            // and startPlayback is not blocked.
            if (adProgressDialog != null && adProgressDialog.isShowing()) {
                adProgressDialog.dismiss();
            }
            adPlaying=false;
            adBlocking=false;
            skipAd(skipText);
            startPlayback(channelIndex);
        }
    }
    /**
     * Has the public void (View) shape that layout onClick attributes need and simply forwards to
     * skipAd.
     */
    public void skipAdClick(View view){
        skipAd(view);
    }

    /**
     * Acts only after both adPlaying and adBlocking are clear, so a tap on the skip label during
     * the countdown does nothing. It stops the video and hides the ad views. Only non-image ads
     * start playback here, because image ads started it when the countdown finished; with no
     * current ad nothing starts.
     */
    public void skipAd(View view){
        if(!adPlaying && !adBlocking) {
            adVideoView.stopPlayback();
            audioAdWebView.setVisibility(View.INVISIBLE);
            adVideoView.setVisibility(View.INVISIBLE);
            adBlocking=false;
            adPlaying=false;
            skipText.setVisibility(View.INVISIBLE);

            if(currentAd != null && !currentAd.getAdType().equalsIgnoreCase("image"))
                startPlayback(channelIndex);
        }
    }

    /**
     * With all four targeting lists null there is no match, and with all four empty every ad
     * qualifies. Otherwise an ad qualifies only when its id appears in the region, city,
     * subcategory and channel lists together, checked in that nested order; an ad found in the
     * region and city lists but not the subcategory list makes the loop move on to the next ad. If
     * any single list is empty while others are not, no ad can pass the nested match.
     */
    private boolean hasAdForChannel(){

        if (regionAds == null && cityAds == null && channelAds == null && subcategoryAds == null)
            return false;
        if (regionAds.length() == 0 && cityAds.length() == 0 && channelAds.length() == 0 && subcategoryAds.length() == 0)
            return true;
        int check = 0;
        JSONObject adEntry;
        String adId = "";
        // walks the ad queue until an ad is found in every targeting list or the first ad comes round again
        while (adId != currentAd.getAdId()) {
            if (check == 0) {
                adId = currentAd.getAdId();
                check++;
            }

            for (int i = 0; i < regionAds.length(); i++) {
                try {
                    adEntry = regionAds.getJSONObject(i);
                    // The ad_id value is turned into a string before the case-insensitive
                    // comparison, so a numeric JSON id 12 matches "12".
                    if (currentAd.getAdId().equalsIgnoreCase("" + adEntry.get("ad_id"))) {
                        for (int j = 0; j < cityAds.length(); j++) {
                            adEntry = cityAds.getJSONObject(j);
                            if (currentAd.getAdId().equalsIgnoreCase("" + adEntry.get("ad_id"))) {
                                for (int k = 0; k < subcategoryAds.length(); k++) {
                                    try {
                                        adEntry = subcategoryAds.getJSONObject(k);
                                        if (currentAd.getAdId().equalsIgnoreCase("" + adEntry.get("ad_id"))) {
                                            for (int n = 0; n < channelAds.length(); n++) {
                                                try {
                                                    adEntry = channelAds.getJSONObject(n);
                                                    if (currentAd.getAdId().equalsIgnoreCase("" + adEntry.get("ad_id"))) {
                                                        return true;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // Each ad that fails the match is replaced by the next one from the shared queue,
            // which also changes the currentAd that showAds goes on to use.
            currentAd = AppConfig.nextAd();
        }
        return false;
    }


    @Override
    public void onConnectivityChanged(boolean isConnected) {
        showConnectivitySnackbar(isConnected);
        if(!isConnected) {
            if(musicService!=null) {
                if (musicService.mediaPlayer != null)
                    musicService.mediaPlayer.stop();
                musicService.stopSelf();
            }
            vuMeter.pause();
            loadingText.setText("Check internet connection");
            loadingText.setVisibility(View.VISIBLE);
        }
        else
        {
            if(channelList != null && channelList.size()>0) {
                startPlayback(channelIndex);
                loadingText.setText("Loading");
            }
            else{
                loadChannelFromIntent();
            }

        }
    }
    /**
     * Shows a white, long-duration snackbar when connected, and a red one that stays until
     * dismissed when offline. The offline snackbar's RETRY action reloads the channel from the
     * launch intent. It is anchored on the root RelativeLayout1 view.
     */
    private void showConnectivitySnackbar(boolean isConnected) {

        String message;
        int color;
        Snackbar snackbar;
        if (isConnected) {
            message = "Good! Connected to Internet";
            color = Color.WHITE;

            snackbar = Snackbar
                    .make(findViewById(R.id.RelativeLayout1), message, Snackbar.LENGTH_LONG);
        } else {
            message = "Sorry! Not connected to internet";
            color = Color.RED;

            snackbar = Snackbar
                    .make(findViewById(R.id.RelativeLayout1), message, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadChannelFromIntent();
                        }
                    });

        }


        // The message view is looked up by the design library's snackbar_text id so that its
        // colour can be set.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }


    /**
     * Creates a new cancelable, transparent, top-aligned spinner on each call and replaces the
     * stored reference; it is shown only while the activity is not finishing. requestInterstitial
     * uses it while an interstitial loads.
     */
    private void showProgressDialog() {
        this.progressDialog = new ProgressDialog(this, R.style.MyTransparentDialog);
        this.progressDialog.setMessage("");
        this.progressDialog.setCancelable(true);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        this.progressDialog.getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams layoutParams = this.progressDialog.getWindow().getAttributes();
        layoutParams.y = 200;
        this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (this!= null && !this.isFinishing()) {
            this.progressDialog.show();
        }
    }

    /**
     * Dismisses only a dialog that is still showing on a live activity and then drops the
     * reference, so a second call does nothing.
     */
    private void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing() && this != null && !this.isFinishing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }



}
