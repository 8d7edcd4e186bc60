/*
 * Plays a channel's stream and puts ads around it. An interstitial comes first, then an image,
 * audio or video ad from the app's own queue, and that ad's skip countdown holds back the start of
 * the channel. Channel data arrives through onResult from the detail, list and home loaders. These
 * fill the static currentChannel and channelList and redraw the like, unlike, view and favorite
 * widgets. Playback goes either to the local video view or to a Cast receiver, chosen by the
 * session listener, and a repeating timer keeps the seek bar in step. Handler tasks count watched
 * minutes per channel and reload the channel detail as its link validity nears its end; the
 * lifecycle callbacks report watch time and status to the server and stop these tasks.
 */
package com.ralsavio.iteltv;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.CastSessionHelper;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnStateChangeListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.ralsavio.iteltv.adapters.ChannelListAdapter;
import com.ralsavio.iteltv.api.AdLogSender;
import com.ralsavio.iteltv.api.ChannelDetailLoader;
import com.ralsavio.iteltv.api.ChannelListLoader;
import com.ralsavio.iteltv.api.ChannelViewRequest;
import com.ralsavio.iteltv.api.FavoriteManager;
import com.ralsavio.iteltv.api.HomeLoader;
import com.ralsavio.iteltv.api.LikeRequest;
import com.ralsavio.iteltv.api.ProfileUpdater;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.api.StreamReporter;
import com.ralsavio.iteltv.api.UnlikeRequest;
import com.ralsavio.iteltv.expandedcontrols.ExpandedControlsActivity;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.ConnectivityReceiver.ConnectivityListener;
import com.ralsavio.iteltv.helper.NetworkStatus;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.mediaplayer.LocalPlayerActivity;
import com.ralsavio.iteltv.model.Advertisement;
import com.ralsavio.iteltv.model.Channel;
import com.ralsavio.iteltv.utils.DialogUtil;
import com.ralsavio.iteltv.utils.MediaEntry;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.iteltv.R;

/**
 * Acts as the callback for every loader and request it creates (through ResultCallback), for audio
 * focus changes, and for connectivity changes once onResume registers it. Most state is held in
 * instance fields. The watched minutes, the watch timer flag, the current channel id, the current
 * channel and the channel list are static, so they outlive any single instance.
 */
public class VideoPlayer extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener, ResultCallback, ConnectivityListener {
    private final Handler handler = new Handler();
    /**
     * Height-to-width ratio of the portrait video box, which is 9/16. A 1080 px wide display gives
     * a box 1080 * 0.5625 = 607 px tall after the int cast.
     */
    private final float aspectRatio = 0.5625f;
    CountDownTimer adSkipTimer;
    /**
     * The handler and task behind the five-minute refresh loop. onDestroy sets both to null, so a
     * task that is already running does not post itself again.
     */
    Handler adHandler = new Handler();
    Runnable adRefreshTask;
    /**
     * Schedules a task that first runs five minutes after this call and then posts itself again
     * every 5 * 60 * 1000 = 300000 ms, for as long as adHandler is non-null. On each run, when
     * online, it marks the user's profile status as Watching. If the current channel has a start
     * time, it also works out how many minutes have passed since then.
     */
    void startAdRefresh() {
        adHandler = new Handler();
        adRefreshTask = new Runnable() {
            @Override
            public void run() {

                if (NetworkStatus.getInstance(VideoPlayer.this).checkConnection()) {
                    String phone = PrefsHelper.getString(VideoPlayer.this, "loginPhoneKey", "");
                    ArrayList<String> phones = new ArrayList<>();
                    phones.add(phone);
                    ArrayList<String> keys = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    keys.add("logs_status");
                    values.add("Watching");
                    // The profile update takes parallel lists: one phone number, and key and value
                    // lists that pair logs_status with Watching.
                    new ProfileUpdater(VideoPlayer.this, VideoPlayer.this).updateProfile(phones, keys, values);
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                    if (currentChannel != null && currentChannel.getStartTime() != null) {
                        String formattedDate = df.format(c.getTime());
                        // The current time is formatted and read back so that both timestamps
                        // carry the one-second precision of the dd-MMM-yyyy HH:mm:ss pattern.
                        Date currentTs = new Date(formattedDate);
                        Date startTs = null;
                        try {
                            // The start time is parsed with the same pattern; if it fails to
                            // parse, startTs stays null.
                            startTs = df.parse(currentChannel.getStartTime().toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // A missing start time gives a difference of zero, which only causes a
                        // reload when the validity is 5 minutes or less. Example: 1,620,000 ms
                        // elapsed / 1000 / 60 = 27 minutes. A validity of "30" gives a threshold
                        // of 25, so the detail is reloaded.
                        long difference = startTs == null ? 0 : currentTs.getTime() - startTs.getTime();
                        difference = difference / 1000 / 60;
                        // reload the channel details shortly before the stream link runs out
                        if (difference >= Long.parseLong(currentChannel.getValidityMinutes()) - 5) {
                            // The loaded detail returns through onResult as a channeldetail
                            // result. That result replaces currentChannel and queues a new own ad.
                            new ChannelDetailLoader(VideoPlayer.this, VideoPlayer.this).loadDetail(currentChannel.getId());
                        }
                    }
                }
                // The task posts itself again only while adHandler is set, so nulling it in
                // onDestroy ends the loop after the current run.
                if (adHandler != null) {
                    adHandler.postDelayed(this, 5 * 60 * 1000);
                }
            }
        };
        if (adHandler != null && adRefreshTask != null) {
            adHandler.postDelayed(adRefreshTask, 5 * 60 * 1000);
        }
    }

    /**
     * Set true when the channel video reports it is prepared, and false on a playback error.
     */
    public boolean videoPrepared = false;
    /**
     * True while an ad's countdown is still running; skipAd and playChannelVideo do nothing until
     * it turns false. The end of the countdown, the ad completing, the ad's end state and the
     * no-ad path each set it false.
     */
    boolean adSkippable = true;
    /**
     * Counts above this value are shortened by dividing by 10000 and adding "0k". So 25,000
     * becomes 2 + "0k" = "20k", while 10,000 itself is not above the threshold and stays "10000".
     */
    int kiloThreshold = 10000;
    /**
     * Main-thread handler. It runs the per-minute watch task and brings timer callbacks back onto
     * the UI thread.
     */
    Handler uiHandler = new Handler();
    /**
     * The channel whose minutes streamMinutes is counting. Each minute it is compared with
     * currentChannel to detect a switch.
     */
    Channel watchedChannel = new Channel();
    /**
     * Runs once a minute for as long as it stays posted. While the video plays, it adds a minute
     * if currentChannel is still the watched channel. After a switch, when online, it reports the
     * old channel's total and starts counting the new channel from zero. Example: 7 minutes on
     * channel A followed by a switch reports stream_duration 7 * 60 = 420 seconds for A.
     */
    Runnable watchTimerTask = new Runnable() {
        @Override
        public void run() {
            // Marked as started on the first run, so a later onCreate does not start a second
            // chain while this one is still posting.
            watchTimerStarted = true;
            if (videoView.isPlaying()) {
                String watchedChannelId = watchedChannel.getId();
                // On the first playing tick nothing is tracked yet, so the current channel becomes
                // the watched one.
                if (watchedChannelId == null || watchedChannelId.equalsIgnoreCase("")) {
                    watchedChannelId = currentChannel.getId();
                    watchedChannel = currentChannel;
                }
                if (currentChannel.getId().equalsIgnoreCase(watchedChannelId)) {
                    streamMinutes++;
                } else {
                    // While offline after a switch, the minute is neither counted nor reported.
                    // The old channel's total is kept until a later tick finds a connection.
                    if (NetworkStatus.getInstance(VideoPlayer.this).checkConnection()) {
                        JSONObject param = new JSONObject();
                        try {
                            param.put("ss_channel_id", watchedChannelId);
                            param.put("channel_id", watchedChannelId);
                            param.put("stream_duration", streamMinutes * 60);
                            param.put("logs_status", "watching");
                        } catch (JSONException e) {

                        }
                        new StreamReporter(VideoPlayer.this, VideoPlayer.this).reportStream(param);
                        watchedChannel = currentChannel;
                        streamMinutes = 0;
                    }
                }
            }
            // Posts itself again whether or not the video was playing; onDestroy removes the
            // pending callback.
            uiHandler.postDelayed(watchTimerTask, 60000);
        }
    };

    CountDownTimer skipCountdown;

    /**
     * Milliseconds left on the skip countdown. onTick keeps it current, so a countdown cancelled
     * part-way restarts from what is left rather than the full 10000. It is reset to 10000 before
     * each new ad and when a channel is picked from the list.
     */
    private long skipCountdownMs = 10000;
    /**
     * Starts a countdown from skipCountdownMs that ticks every millisecond and shows the remaining
     * seconds on skipView. Example: 7400 ms left shows "Skip in 7" through integer division. When
     * the countdown finishes, the skip view takes its half-transparent background and adSkippable
     * becomes false. For an image ad the channel stream starts at once; for a video ad it starts
     * when the user skips or the ad ends.
     */
    void startSkipCountdown() {
        skipCountdown = new CountDownTimer(skipCountdownMs, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                skipCountdownMs = millisUntilFinished;
                skipView.setText("Skip in " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                skipView.setText("");
                skipView.setTextColor(skipView.getTextColors().withAlpha(128));
                skipView.setBackgroundResource(R.drawable.skipad2);
                adSkippable = false;
                if (currentAd.getType().equalsIgnoreCase("image")) {
                    playChannelVideo();
                }
            }
        }.start();
    }

    /**
     * Plays a prepared MediaPlayer muted, with volume 0 on both channels and no looping, and keeps
     * the playing instance in mediaPlayer.
     */
    MediaPlayer.OnPreparedListener silentPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                if (mp.isPlaying()) {
                    mp.stop();
                    mp.release();
                    mp = new MediaPlayer();
                }

                mp.setVolume(0f, 0f);
                mp.setLooping(false);
                mediaPlayer = mp;
                mp.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set when a channel detail arrives. The interstitial callbacks and showAd check it to decide
     * whether the own-ad step may run after, or in place of, the interstitial.
     */
    boolean adPending = false;

    private static final String TAG = "LocalPlayerActivity";
    private static final long TIMELINE_UPDATE_PERIOD = 1000;

    EMVideoView videoView, adVideoView;

    /**
     * Static, so the count survives a new instance of this activity and is shared with the watch
     * task. It is reset to zero each time it is reported.
     */
    public static int streamMinutes = 0;
    /**
     * Static guard that keeps the per-minute watch chain to one instance at a time. onDestroy
     * clears it together with the pending task.
     */
    public static boolean watchTimerStarted = false;
    private WebView adWebView;
    ProgressDialog adLoadingDialog;
    /**
     * "0" means no channel has been picked yet; populateChannelList then skips looking the channel
     * up in the list.
     */
    public static String currentChannelId = "0";

    /**
     * Static list behind the list view. populateChannelList replaces it wholesale, and the next
     * and previous buttons wrap around its size.
     */
    public static ArrayList<Channel> channelList;
    /**
     * Static and read at the top of onCreate. Whatever channel it already holds decides whether
     * the counts are shown at once or wait for a deep-link load.
     */
    public static Channel currentChannel;
    ListView channelListView;

    TextView channelNameView;
    TextView categoryView;
    TextView likeCountView;
    TextView unlikeCountView;
    TextView viewsView;
    TextView skipView;
    ImageButton likeButton;
    ImageButton unlikeButton;
    ImageButton favButton;
    /**
     * Position of currentChannel in channelList, used by the next and previous buttons.
     * populateChannelList sets it when it finds the channel in the list.
     */
    int currentIndex;


    private SeekBar seekBar;

    private MediaEntry mediaEntry;

    /**
     * Where playback goes. togglePlayback, seekTo and the Cast callbacks switch on it together
     * with playState.
     */
    private PlaybackRoute playbackRoute;

    private PlayState playState;

    /**
     * The channel video's duration in ms, read once on prepare. It sets the seek bar range and is
     * passed to each progress update.
     */
    private int duration;

    /**
     * Background timer that drives seek bar updates every second.
     */
    private Timer trickPlayTimer;

    /**
     * One-shot timer that runs ControlsHideTask 5 seconds after scheduling. A cancelled Timer
     * cannot schedule again, so scheduleControlsHide creates a new one each time.
     */
    private Timer controlsTimer;


    private CastContext castContext;
    private CastSession castSession;
    private SessionManagerListener<CastSession> castListener;

    private MenuItem mediaRouteItem;
    /**
     * The main interstitial is requested when a channel is opened; the second is shown on the
     * switch to landscape through the full-screen button. Both are created only when the
     * show_interstitial_ad preference is "1".
     */
    private InterstitialAd adInterstitialMain, adInterstitialSecond;
    Bundle savedState;
    String showInterstitialFlag;
    AppLovinInterstitialAdDialog applovinInterstitial;

    private CastSessionHelper castHelper;
    private int sdkVersion;
    AudioManager audioManager;
    MediaPlayer mediaPlayer;

    /**
     * Ad targeting arrays from the channel detail. An own ad is shown only if its id appears in
     * all four.
     */
    JSONArray subcategoryAds, channelAds, regionAds, cityAds;

    /**
     * Spinner shown around the main interstitial's load and dismissed by either interstitial's
     * success or failure callback.
     */
    ProgressDialog castLoadingDialog;

    /**
     * LOCAL plays in videoView; REMOTE hands the stream to the Cast receiver.
     */
    public enum PlaybackRoute {
        LOCAL, REMOTE
    }

    public enum PlayState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    /**
     * The order of steps matters. The interstitial listeners are attached before showAd makes the
     * first request. The video views are found before initCast, which may seek or start them. The
     * channel widgets are looked up before the current channel's counts are written into them. The
     * watch timer starts last, and only if no earlier instance left it running.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);

        // Interstitials and their loading spinner are set up only when this preference is "1",
        // which is its default. Otherwise adInterstitialMain stays null.
        showInterstitialFlag = PrefsHelper.getString(this, "show_interstitial_ad", "1");
        if (showInterstitialFlag.equalsIgnoreCase("1")) {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            adInterstitialMain = new InterstitialAd(this);
            adInterstitialMain.setAdUnitId("ca-app-pub-0000000000000000/0000000001");

            adInterstitialSecond = new InterstitialAd(this);
            adInterstitialSecond.setAdUnitId("ca-app-pub-0000000000000000/0000000002");

            showInterstitialFlag = PrefsHelper.getString(this, "show_interstitial_ad", "1");

            // The spinner is shown before the first request and dismissed by the success or
            // failure callback of either interstitial.
            showLoadingDialog();
            adInterstitialMain.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("Ads", "onAdLoaded");
                    dismissLoadingDialog();
                    // If the channel allows ads, the interstitial is shown at once, and its close
                    // callback then runs the own ad. If the channel is not known yet or hides ads,
                    // the own ad runs directly, but only once a detail has set adPending.
                    if(currentChannel !=null && currentChannel.isShowAds()) {
                        showInterstitialMain();
                    } else if (adPending) {
                        loadAdContent();
                    }

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("Ads", "onAdFailedToLoad");
                    dismissLoadingDialog();
                    // Playback that an opened interstitial marked as paused counts as playing
                    // again, unless a Cast session is active and the receiver owns the state.
                    if (playState == PlayState.PAUSED && !AppConfig.sessionActive) {
                        playState = PlayState.PLAYING;
                    }
                    // If the channel video is not playing and a detail is pending, the own-ad step
                    // runs in place of the failed interstitial. Otherwise a visible video ad is
                    // started.
                    if(!videoView.isPlaying() && adPending) {

                        loadAdContent();
                    }else {
                        if(adVideoView.getVisibility() == View.VISIBLE){
                            adVideoView.start();
                        }
                    }
                }

                @Override
                public void onAdOpened() {
                    Log.i("Ads", "onAdOpened");
                    // Whichever of the channel video and the video ad is playing is paused while
                    // the interstitial covers the screen.
                    if(videoView.isPlaying()) {
                        videoView.pause();
                    }else {
                        if(adVideoView.isPlaying()){
                            adVideoView.pause();
                        }
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    Log.i("Ads", "onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    Log.i("Ads", "onAdClosed");

                    if (playState == PlayState.PAUSED && !AppConfig.sessionActive) {
                        playState = PlayState.PLAYING;
                    }

                    // Closing the main interstitial moves on to the own ad and preloads the second
                    // interstitial, so it is ready for the switch to landscape.
                    loadAdContent();
                    adInterstitialSecond.loadAd(new AdRequest.Builder().build());

                }
            });

            adInterstitialSecond.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("Ads", "onAdLoaded");
                    dismissLoadingDialog();

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("Ads", "onAdFailedToLoad");
                    dismissLoadingDialog();
                    if (playState == PlayState.PAUSED && !AppConfig.sessionActive) {
                        playState = PlayState.PLAYING;
                    }
                }

                @Override
                public void onAdOpened() {
                    Log.i("Ads", "onAdOpened");
                    if(videoView.isPlaying()) {
                        videoView.pause();

                        // Unlike the main interstitial, this one records the pause in playState,
                        // so its close and failure callbacks can set it back to playing.
                        playState = PlayState.PAUSED;
                    }

                }

                @Override
                public void onAdLeftApplication() {
                    Log.i("Ads", "onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    Log.i("Ads", "onAdClosed");
                    if (playState == PlayState.PAUSED && !AppConfig.sessionActive) {
                        playState = PlayState.PLAYING;
                    }
                    // Closing the second interstitial also runs the own-ad step, so a landscape
                    // switch can be followed by an own ad.
                    loadAdContent();
                }
            });

            // Makes the first interstitial request; the listeners above take over from here.
            showAd();

        }

        videoView = (EMVideoView) findViewById(R.id.video_view);
        adVideoView = (EMVideoView) findViewById(R.id.myVideoAd);

        this.savedState = savedInstanceState;
        initCast(savedInstanceState);

        // A landscape start locks the orientation to landscape and hides the action bar for
        // full-screen video.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
        startAdRefresh();
        if (sdkVersion >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
            View decorView = getWindow().getDecorView();
            // Whenever the system shows the status bar again (the fullscreen bit is cleared), the
            // same hide flags are applied again, which keeps the video edge to edge.
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                            }
                        }
                    });
        }
        channelNameView = (TextView) findViewById(R.id.tvChannelName);
        categoryView = (TextView) findViewById(R.id.tvChannelCategory);
        likeCountView = (TextView) findViewById(R.id.tvLikeCount);
        unlikeCountView = (TextView) findViewById(R.id.tvUnLikeCount);
        viewsView = (TextView) findViewById(R.id.tvChannelViews);
        likeButton = (ImageButton) findViewById(R.id.btnLike);
        unlikeButton = (ImageButton) findViewById(R.id.btnUnLike);
        favButton = (ImageButton) findViewById(R.id.btnFav);
        ImageView fullScreenBtn = (ImageView) findViewById(R.id.exomedia_controls_full_screen_btn);
        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // Audio focus is requested for music playback. onAudioFocusChange then pauses or resumes
        // the channel video, and onDestroy gives the focus back.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        fullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going to landscape through this button also shows the second interstitial; going
                // back to portrait shows nothing.
                if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    showInterstitialSecond();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            }
        });
        // Both players use ScaleType.NONE; their sizes come from the layout params set in
        // applyLayoutForOrientation and onConfigurationChanged.
        videoView = (EMVideoView) findViewById(R.id.video_view);
        videoView.setScaleType(ScaleType.NONE);
        skipView = (TextView) findViewById(R.id.tvSkip);
        adVideoView = (EMVideoView) findViewById(R.id.myVideoAd);
        adVideoView.setScaleType(ScaleType.NONE);
        adWebView = (WebView) findViewById(R.id.myAudioAd);
        getIntent().getStringExtra("CategoryId");
        setTitle(getIntent().getStringExtra("ChannelType"));
        Intent intent = getIntent();
        // If a channel is already held and the launch is not a VIEW deep link, its counts are
        // shown at once. A VIEW intent instead loads the channel named in its URL.
        if (currentChannel != null && intent != null && !Intent.ACTION_VIEW.equals(intent.getAction())) {
            // Likes, unlikes and views are stored as strings and parsed here, so a value that is
            // not numeric throws a NumberFormatException.
            int i = Integer.parseInt(currentChannel.getLikes());
            String likeText = currentChannel.getLikes() + " ";
            if (i > kiloThreshold) {
                likeText = (i / kiloThreshold) + "0k ";
            }
            likeCountView.setText(likeText);
            i = Integer.parseInt(currentChannel.getUnlikes());
            String unlikeText = currentChannel.getUnlikes() + " ";
            if (i > kiloThreshold) {
                unlikeText = (i / kiloThreshold) + "0k ";
            }
            unlikeCountView.setText(unlikeText);
            double d = Double.parseDouble(currentChannel.getViews());
            String vCount = AppConfig.formatNumber(d) + " views";
            viewsView.setText(vCount);
            currentIndex = 0;
            updateLikeFavoriteUi();

            channelNameView.setText(currentChannel.getName());
            categoryView.setText(currentChannel.getCategoryName());
            int views = Integer.parseInt(currentChannel.getViews());
            // Entries whose type contains "channel" fetch their full detail. Other types reload
            // the home lists, and onResult fills the list from those.
            if(currentChannel.getType().toLowerCase().contains("channel")){
                new ChannelDetailLoader(this, this).loadDetail(currentChannel.getId());
            }else{
                new HomeLoader(this, this).loadHome("", 0);

            }

            // The view count is raised locally after the old value was already shown, so the
            // screen keeps the old number until the next load redraws it.
            currentChannel.setViews((views + 1) + "");
        } else {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                // The channel id is the last path segment, which matches the link built by
                // shareChannelClick: a path ending in /ChannelName/42 yields "42".
                String[] parts = intent.getData().toString().split("/");
                lastSegment = parts[parts.length - 1];
                new ChannelDetailLoader(this, this).loadDetail(lastSegment);
            }
        }
        ImageButton playBtn = (ImageButton) findViewById(R.id.btnPlay);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ImageButton nextBtn = (ImageButton) findViewById(R.id.btnNext);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward and wraps around: with 5 channels, index 4 goes to (4 + 1) % 5 =
                // 0.
                currentIndex = (currentIndex + 1) % channelList.size();
                Channel channel = channelList.get(currentIndex);
                channelNameView.setText(channel.getName());
                categoryView.setText(channel.getCategoryName());
                currentChannel = channelList.get(currentIndex);
                // Plays the new channel straight from its list entry, using whatever encrypted URL
                // that entry carries, without loading its detail first.
                playChannelVideo();
            }
        });

        ImageButton preBtn = (ImageButton) findViewById(R.id.btnPre);
        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding the size before the modulo keeps the index non-negative: from 0 with 5
                // channels, (0 - 1 + 5) % 5 = 4.
                currentIndex = (currentIndex - 1 + channelList.size()) % channelList.size();
                Channel channel = channelList.get(currentIndex);
                channelNameView.setText(channel.getName());
                categoryView.setText(channel.getCategoryName());
                currentChannel = channelList.get(currentIndex);
                playChannelVideo();
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteManager favoriteManager = new FavoriteManager(VideoPlayer.this);

                // The button's tag holds the favorite state, with "1" meaning favorited.
                // updateLikeFavoriteUi sets the tag from the channel; this handler flips it along
                // with the icon, the server record and the channel's flag.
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
            }
        });

        channelListView = (ListView) findViewById(R.id.list);
        channelListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                        // Before a channel switch, unverified users are sent to verification. A
                        // missing mobile check stops users whose stored login country is the one
                        // named here; a missing email check stops everyone else. The email key
                        // defaults to empty, so only an explicit "0" stops a user there, while the
                        // mobile key defaults to "0".
                        String isEmailVerified = PrefsHelper.getString(VideoPlayer.this, "loginEmailVerifyKey", "");
                        String isMobileVerified = PrefsHelper.getString(VideoPlayer.this, "loginMobileVerifyKey", "0");
                        String loginCountry = PrefsHelper.getString(VideoPlayer.this, "loginCountry", "");
                        if (isMobileVerified.equalsIgnoreCase("0") && loginCountry.equalsIgnoreCase("pakistan")) {
                            Intent intent = new Intent(VideoPlayer.this, ActivityVerifyUserMobile.class);
                            startActivity(intent);
                        } else if (isEmailVerified.equalsIgnoreCase("0") && !loginCountry.equalsIgnoreCase("pakistan")) {
                            Intent intent = new Intent(VideoPlayer.this, ActivityUserEmail.class);
                            intent.putExtra("title", "Verify Email");
                            startActivity(intent);
                        } else {
                            // The list position indexes channelList directly, so that list must be
                            // the one the adapter is currently showing.
                            Channel model = channelList.get(position);
                            currentChannelId = model.getId();
                            currentChannel = model;
                            channelNameView.setText(currentChannel.getName());
                            categoryView.setText(currentChannel.getCategoryName());
                            new ChannelDetailLoader(VideoPlayer.this, VideoPlayer.this).loadDetail(currentChannel.getId());
                            // A picked channel starts its own ad with a full 10-second countdown.
                            // When interstitials are enabled, a fresh interstitial request runs
                            // first.
                            skipCountdownMs = 10000;
                            if (adInterstitialMain != null) {
                                showLoadingDialog();
                                showAd();
                            }
                            int i = Integer.parseInt(currentChannel.getLikes());
                            String likeText = currentChannel.getLikes() + " ";
                            if (i > kiloThreshold) {
                                likeText = (i / kiloThreshold) + "0k ";
                            }
                            likeCountView.setText(likeText);
                            i = Integer.parseInt(currentChannel.getUnlikes());
                            String unlikeText = currentChannel.getUnlikes() + " ";
                            if (i > kiloThreshold) {
                                unlikeText = (i / kiloThreshold) + "0k ";
                            }
                            unlikeCountView.setText(unlikeText);
                            double d = Double.parseDouble(currentChannel.getViews());
                            String vCount = AppConfig.formatNumber(d) + " views";
                            viewsView.setText(vCount);
                            updateLikeFavoriteUi();
                        }
                    }
                }
        );

        // Only the first instance starts the per-minute chain; later instances rely on the static
        // flag that the running chain set.
        if (!watchTimerStarted) {
            watchTimerTask.run();
        }

    }

    /**
     * Registers the Cast listener again after onPause removed it, and picks the route from the
     * current session. A connected session sends playback to the receiver; anything else keeps it
     * local. It also becomes the connectivity listener and shows the offline bar at once when
     * there is no connection.
     */
    @Override
    public void onResume() {

        castContext.getSessionManager().addSessionManagerListener(castListener,
                CastSession.class);
        if(castSession != null && castSession.isConnected()) {
            switchPlaybackRoute(PlaybackRoute.REMOTE);
        }else {
            switchPlaybackRoute(PlaybackRoute.LOCAL);
        }

        ApplicationItelPlayer.getInstance().setConnectivityListener(this);
        if (!NetworkStatus.getInstance(this).checkConnection()) {
            showConnectivitySnackbar(false);
        }

        super.onResume();

    }

    /**
     * The like button's tag holds its state: "0" is off and "1" is on. Turning a like on adds one,
     * and if the channel was disliked it takes the dislike back (never below zero) and tells the
     * server. Turning a like off subtracts one. Example: likes 5 and unlikes 3 with an active
     * dislike become 6 and 2. The like request sends the new tag, so the server gets "1" for a
     * like and "0" for its removal.
     */
    public void onLikeClick(View view) {
        if (NetworkStatus.getInstance(this).checkConnection()) {
            int like = Integer.parseInt(currentChannel.getLikes());
            int unlike = Integer.parseInt(currentChannel.getUnlikes());
            if (view.getTag().toString().equalsIgnoreCase("0")) {
                view.setTag(1);
                like++;
                ((ImageButton) view).setImageResource(R.drawable.blue_like);

                if (currentChannel.getUnliked().equalsIgnoreCase("1")) {
                    unlike--;
                    if (unlike < 0) {
                        unlike = 0;
                    }
                    currentChannel.setUnlikes(unlike + "");

                    new UnlikeRequest(this, this).send(currentChannel.getId(), "0");
                }
                unlikeButton.setImageResource(R.drawable.gray_unlike);
                unlikeButton.setTag(0);

                currentChannel.setLiked("1");
                currentChannel.setUnliked("0");
                currentChannel.setLikes(like + "");
                currentChannel.setUnlikes(unlike + "");
            } else {
                view.setTag(0);
                if (--like < 0) {
                    like = 0;
                }
                ((ImageButton) view).setImageResource(R.drawable.gray_like);
                unlikeButton.setImageResource(R.drawable.gray_unlike);
                unlikeButton.setTag(0);
                currentChannel.setUnliked("0");
                currentChannel.setLiked("0");
                currentChannel.setLikes(like + "");
            }

            new LikeRequest(this, this).send(currentChannel.getId(), view.getTag().toString());

            String likeText = like + " ";
            if (like > kiloThreshold) {
                likeText = (like / kiloThreshold) + "0k ";
            }
            String unlikeText = unlike + " ";
            if (unlike > kiloThreshold) {
                unlikeText = (unlike / kiloThreshold) + "0k ";
            }
            likeCountView.setText(likeText + "");
            unlikeCountView.setText(unlikeText + "");
        } else {
            Toast.makeText(this, "please check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works like onLikeClick with the roles swapped. The tag toggles the dislike, a dislike
     * cancels an active like locally (never below zero), and the unlike request sends the new tag
     * after the counts are redrawn. Example: likes 5 with an active like and unlikes 3 become 4
     * and 4.
     */
    public void onUnlikeClick(View view) {
        if (NetworkStatus.getInstance(this).checkConnection()) {
            int unlike = Integer.parseInt(currentChannel.getUnlikes());
            int like = Integer.parseInt(currentChannel.getLikes());
            if (view.getTag().toString().equalsIgnoreCase("0")) {
                view.setTag(1);
                unlike++;
                ((ImageButton) view).setImageResource(R.drawable.blue_unlike);
                likeButton.setImageResource(R.drawable.gray_like);
                if (currentChannel.getLiked().equalsIgnoreCase("1")) {
                    like--;
                    if (like < 0) {
                        like = 0;
                    }
                    currentChannel.setLikes(like + "");
                }
                likeButton.setTag(0);
                currentChannel.setUnliked("1");
                currentChannel.setLiked("0");
                currentChannel.setUnlikes(unlike + "");
                currentChannel.setLikes(like + "");
            } else {
                view.setTag(0);
                if (--unlike < 0) {
                    unlike = 0;
                }
                ((ImageButton) view).setImageResource(R.drawable.gray_unlike);
                likeButton.setImageResource(R.drawable.gray_like);
                likeButton.setTag(0);
                currentChannel.setUnliked("0");
                currentChannel.setLiked("0");
                currentChannel.setUnlikes(unlike + "");
            }

            String likeText = like + " ";
            if (like > kiloThreshold) {
                likeText = (like / kiloThreshold) + "0k ";
            }
            String unlikeText = unlike + " ";
            if (unlike > kiloThreshold) {
                unlikeText = (unlike / kiloThreshold) + "0k ";
            }

            likeCountView.setText(likeText + "");
            unlikeCountView.setText(unlikeText + "");

            new UnlikeRequest(this, this).send(currentChannel.getId(), view.getTag().toString());
        } else {
            Toast.makeText(this, "please check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    public void skipAdClick(View view) {
        skipAd(view);

    }

    /**
     * Acts only once adSkippable is false, so taps during the countdown are ignored. It hides both
     * ad surfaces, shows the channel view, stops the ad player and, unless the ad was an image,
     * starts the channel stream. For an image ad the countdown's finish already started the
     * stream, so here the web view is only hidden.
     */
    public void skipAd(View view) {
        if (!adSkippable) {
            // The channel view is looked up again and its scale type reset before it is shown.
            videoView = null;
            videoView = (EMVideoView) findViewById(R.id.video_view);
            videoView.setScaleType(ScaleType.NONE);
            adWebView.setVisibility(View.GONE);
            adVideoView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);

            adSkippable = false;
            skipView.setVisibility(View.INVISIBLE);
            adVideoView.stopPlayback();
            // Java precedence reads this as (an ad is present and is not an image) or (there is no
            // ad at all). The no-ad case is how loadAdContent falls through to the channel stream.
            if (currentAd != null && !currentAd.getType().equalsIgnoreCase("image") || currentAd == null) {
                playChannelVideo();
            }


        }

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Only the local route is paused here; a Cast session keeps playing on the receiver. The Cast
     * listener is unregistered until onResume and any ad video stops. When online, the minutes
     * watched so far are reported with status online and the counter is reset, so the watch task
     * starts a new count after the user returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playbackRoute == PlaybackRoute.LOCAL) {
            if (trickPlayTimer != null) {
                trickPlayTimer.cancel();
                trickPlayTimer = null;
            }
            if (controlsTimer != null) {
                controlsTimer.cancel();
            }
            videoView.pause();
            playState = PlayState.PAUSED;
            logPlayState(PlayState.PAUSED);
        }
        castContext.getSessionManager().removeSessionManagerListener(castListener,
                CastSession.class);

        adVideoView.stopPlayback();

        if (NetworkStatus.getInstance(this).checkConnection()) {
            PrefsHelper.getString(this, "loginPhoneKey", "");
            JSONObject param = new JSONObject();
            try {
                if (currentChannel != null && currentChannel.getId() != null) {
                    param.put("channel_id", currentChannel.getId());
                    param.put("ss_channel_id", currentChannel.getId());
                    param.put("stream_duration", streamMinutes * 60);
                    param.put("logs_status", "online");

                    new StreamReporter(this, this).reportStream(param);
                    streamMinutes = 0;
                }
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Stops every repeating source before releasing the players. The refresh task and handler are
     * cleared so a run in progress does not post again, and the watch task is removed with its
     * static flag reset so the next instance starts its own chain. When online, the profile status
     * goes back to Online. Both video views are stopped if playing and then released, and audio
     * focus is returned.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelControlsTimer();
        stopTrickPlayTimer();
        adHandler.removeCallbacks(adRefreshTask);
        adRefreshTask = null;
        adHandler = null;

        if (NetworkStatus.getInstance(this).checkConnection()) {
            String phone = PrefsHelper.getString(this, "loginPhoneKey", "");
            ArrayList<String> phones = new ArrayList<>();
            phones.add(phone);
            ArrayList<String> keys = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            keys.add("logs_status");
            values.add("Online");
            new ProfileUpdater(this, null).updateProfile(phones, keys, values);
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacks(watchTimerTask);
            watchTimerStarted = false;
        }

        if (skipCountdown != null) {
            skipCountdown.cancel();
        }

        if (adSkipTimer != null) {
            adSkipTimer.cancel();
        }
        skipCountdown = null;
        adSkipTimer = null;
        if (videoView != null) {

            if(videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            videoView.release();
            audioManager.abandonAudioFocus(this);
        }

        if (adVideoView != null) {
            if(adVideoView.isPlaying()) {
                adVideoView.stopPlayback();
            }
            adVideoView.release();
        }

        if (adLoadingDialog != null && adLoadingDialog.isShowing()) {
            adLoadingDialog.dismiss();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player_menu, menu);

        // Keeps the Cast button item so that ad playback can hide it and channel playback can show
        // it again.
        mediaRouteItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_item_share) {
            shareChannelClick(null);
        } else if (id == R.id.menu_item_favorties) {

        } else if (id == android.R.id.home) {
            // Returns to the main screen, reusing an existing instance through CLEAR_TOP and
            // SINGLE_TOP, and closes this one.
            Intent intent = new Intent(this, MainActivityNew.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a link from the base URL, the channel name with spaces removed, and the channel id;
     * the deep-link handling in onCreate and retryConnection reads the id back as the last
     * segment. The message is the stored watch_message, or a built-in invitation if none is
     * stored, with [appname] and [channelname] filled in. The link is appended after the message
     * in the shared text.
     */
    public void shareChannelClick(View view) {

        String shareUrl = AppConfig.baseUrl + ".video/" + currentChannel.getName().replace(" ", "") + "/" + currentChannel.getId();
        String message = PrefsHelper.getString(this, "watch_message", "you are invited to watch and earn on " + getString(R.string.app_name) + ". Get quality streaming at your finger tip. Install " + getString(R.string.app_name) + " and watch now " + shareUrl).replace("[appname]", getString(R.string.app_name)).replace("[channelname]", currentChannel.getName());
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message + " " + shareUrl);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share using?"));
    }

    /**
     * Opens the separate local player with a media bundle for the current channel and shouldStart
     * set, so it starts playing on arrival. The stream URL is decrypted with a key made from the
     * channel name in lower case with spaces turned into hyphens, so "News One" gives "news-one".
     * Decryption failures propagate as the declared exceptions.
     */
    public void castChannelClick(View view) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Intent intent = new Intent(this, LocalPlayerActivity.class);

        MediaEntry data = new MediaEntry();
        data.setUrl(AppConfig.decryptBlowfish(currentChannel.getName().toLowerCase().replace(" ", "-"), currentChannel.getEncryptedUrl()));
        data.setTitle(currentChannel.getName());
        data.setSubtitle(currentChannel.getChannelType());
        data.setDescription("");
        // The logo value is added twice as given, without the metaUrl prefix that prepareCastMedia
        // adds.
        data.addImage(currentChannel.getLogo());
        data.addImage(currentChannel.getLogo());
        data.setContentType(getString(R.string.content_type_mp4));

        intent.putExtra("media", data.toBundle());
        intent.putExtra("shouldStart", true);
        startActivity(intent);
    }

    /**
     * When the window regains focus and sdkVersion is at least 19, sticky immersive mode is
     * applied again so the system bars hide once more.
     */
    @Override
    @SuppressLint("NewApi")
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (sdkVersion >= 19 && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * The single entry point for every loader started here, dispatched on the operation name
     * regardless of case; a null operation or object is ignored. A channeldetail result is a list
     * with the channel at index 0, the settings object at 2, and the channel, subcategory, region
     * and city ad arrays at 3 to 6. It replaces currentChannel, redraws the widgets, stores the
     * category and type, and then fills the list from the same result.
     */
    @Override
    public void onResult(Object object, String operation) {
        if (operation != null && object != null) {
            if (operation.toLowerCase().equalsIgnoreCase("channeldetail")) {
                // A detail means an own ad may now be chosen; the interstitial callbacks check
                // this flag before falling back to loadAdContent.
                adPending = true;
                currentChannel = ((ArrayList<Channel>) object).get(0);
                settingsJson = ((ArrayList<JSONObject>) object).get(2);
                channelAds = ((ArrayList<JSONArray>) object).get(3);
                subcategoryAds = ((ArrayList<JSONArray>) object).get(4);
                regionAds = ((ArrayList<JSONArray>) object).get(5);
                cityAds = ((ArrayList<JSONArray>) object).get(6);
                // The own ad runs now only if no interstitial is in play. While one is loading or
                // loaded, its callbacks call loadAdContent later, so the two do not start
                // together.
                if (adInterstitialMain == null || (!adInterstitialMain.isLoading() && !adInterstitialMain.isLoaded())) {
                    loadAdContent();
                }
                channelNameView.setText(currentChannel.getName());
                categoryView.setText(currentChannel.getCategoryName());
                setTitle(currentChannel.getChannelType());
                currentChannelId = currentChannel.getId();
                int i = Integer.parseInt(currentChannel.getLikes());
                String likeText = currentChannel.getLikes() + " ";
                if (i > kiloThreshold) {
                    likeText = (i / kiloThreshold) + "0k ";
                }
                likeCountView.setText(likeText);
                i = Integer.parseInt(currentChannel.getUnlikes());
                String unlikeText = currentChannel.getUnlikes() + " ";
                if (i > kiloThreshold) {
                    unlikeText = (i / kiloThreshold) + "0k ";
                }
                unlikeCountView.setText(unlikeText);
                double d = Double.parseDouble(currentChannel.getViews());
                String vCount = AppConfig.formatNumber(d) + " views";
                viewsView.setText(vCount);
                // Stored under the same keys that the launch intent's extras use.
                PrefsHelper.putString(this, "CategoryId", currentChannel.getCategoryId());
                PrefsHelper.putString(this, "ChannelType", currentChannel.getChannelType());
                updateLikeFavoriteUi();
                populateChannelList(object, operation);
            } else if (operation.toLowerCase().equalsIgnoreCase("channels") || operation.toLowerCase().equalsIgnoreCase("home")) {
                populateChannelList(object, operation);
                new ChannelViewRequest(this, this).send(currentChannel.getId(), "");
            } else if (operation.toLowerCase().equalsIgnoreCase("user_data")) {
                // A user_data result carries only the user's like, dislike and favorite flags.
                // They are copied onto the current channel before the buttons are redrawn.
                Channel uChannel = (Channel) object;
                currentChannel.setLiked(uChannel.getLiked());
                currentChannel.setUnliked(uChannel.getUnliked());
                currentChannel.setFavorite(uChannel.getFavorite());
                updateLikeFavoriteUi();
            }
        }
    }

    /**
     * Redraws the three buttons from the channel's string flags, where "1" means set; if both like
     * and dislike are "1", the like wins. The tags are written together with the icons because the
     * click handlers read their state from the tags.
     */
    void updateLikeFavoriteUi() {
        if (currentChannel.getLiked().equalsIgnoreCase("1")) {
            likeButton.setImageResource(R.drawable.blue_like);
            unlikeButton.setImageResource(R.drawable.gray_unlike);
            likeButton.setTag(1);
            unlikeButton.setTag(0);
        } else {
            if (currentChannel.getUnliked().equalsIgnoreCase("1")) {
                unlikeButton.setImageResource(R.drawable.blue_unlike);
                likeButton.setImageResource(R.drawable.gray_like);
                unlikeButton.setTag(1);
                likeButton.setTag(0);
            } else {
                unlikeButton.setImageResource(R.drawable.gray_unlike);
                likeButton.setImageResource(R.drawable.gray_like);
                unlikeButton.setTag(0);
                likeButton.setTag(0);
            }
        }

        if (currentChannel.getFavorite().equalsIgnoreCase("1")) {
            favButton.setImageResource(R.drawable.star_active);
            favButton.setTag(1);
        } else {
            favButton.setImageResource(R.drawable.star);
            favButton.setTag(0);
        }
    }

    /**
     * Swaps in the list from a result: a channels result holds it at index 0, and any other result
     * (home or channeldetail) at index 1. The previous list is cleared first and a new adapter is
     * bound. If a channel has been picked, its entry is found by id and becomes currentChannel;
     * the widgets, title and selection follow it, and currentIndex points at it.
     */
    void populateChannelList(Object object, String operation) {
        if (channelList != null) {
            channelList.clear();
        }
        if (operation.toLowerCase().equalsIgnoreCase("channels")) {
            channelList = ((ArrayList<ArrayList<Channel>>) object).get(0);
        } else {
            channelList = ((ArrayList<ArrayList<Channel>>) object).get(1);
        }

        ChannelListAdapter adapter = new ChannelListAdapter(this, R.layout.list_item, channelList);
        channelListView.setAdapter(adapter);

        // The scan stops at the first entry whose id matches. If none matches, currentChannel and
        // currentIndex keep their old values.
        if (!currentChannelId.equalsIgnoreCase("0")) {
            for (int i = 0; i < channelList.size(); i++) {
                if (channelList.get(i).getId().equalsIgnoreCase(currentChannelId + "")) {
                    // The encrypted stream URL from the outgoing currentChannel is copied onto the
                    // list entry that replaces it, so playback still has a URL after the swap.
                    byte[] strUrl = currentChannel.getEncryptedUrl();
                    currentChannel = channelList.get(i);
                    currentChannel.setEncryptedUrl(strUrl);
                    int j = Integer.parseInt(currentChannel.getLikes());
                    String likeText = currentChannel.getLikes() + " ";
                    if (j > kiloThreshold) {
                        likeText = (j / kiloThreshold) + "0k ";
                    }
                    likeCountView.setText(likeText);
                    j = Integer.parseInt(currentChannel.getUnlikes());
                    String unlikeText = currentChannel.getUnlikes() + " ";
                    if (j > kiloThreshold) {
                        unlikeText = (j / kiloThreshold) + "0k ";
                    }
                    unlikeCountView.setText(unlikeText);
                    double d = Double.parseDouble(currentChannel.getViews());
                    String vCount = AppConfig.formatNumber(d) + " views";
                    viewsView.setText(vCount);


                    channelNameView.setText(currentChannel.getName());
                    categoryView.setText(currentChannel.getCategoryName());
                    setTitle(currentChannel.getChannelType());
                    channelListView.setSelection(i);
                    currentIndex = i;
                    break;
                }
                if (!isFinishing()) {
                }

            }
        }

    }

    public String lastSegment;

    /**
     * The ad that loadAdContent takes from AppConfig's queue. hasValidAd may move it to a later
     * ad, and it stays set while the ad plays so the countdown and skip logic can read its type.
     */
    Advertisement currentAd;

    /**
     * Prepares the web view used for image ads and audio companions, takes the next queued ad and
     * shows it if it targets this channel. Image ads load in the web view and start their
     * countdown when the page finishes; other ads play in adVideoView with the channel view
     * hidden. Each shown ad is logged to the server and its local view count raised. If there is
     * no ad, the channel hides ads, or no ad matches the targeting, it goes straight to skipAd,
     * which starts the channel.
     */
    void loadAdContent() {
        adWebView = (WebView) findViewById(R.id.myAudioAd);
        WebSettings settings = adWebView.getSettings();
        // Turns on JavaScript and fits the page to the view with initial scale 1, overview mode
        // and a wide viewport.
        settings.setJavaScriptEnabled(true);

        adWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        adWebView.setInitialScale(1);
        adWebView.getSettings().setLoadWithOverviewMode(true);
        adWebView.getSettings().setUseWideViewPort(true);

        // Created up front so the web client's error callback can fill in and show it.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // A new Loading... dialog replaces adLoadingDialog only when an earlier one exists and is
        // no longer showing.
        if (!isFinishing() && adLoadingDialog != null && !adLoadingDialog.isShowing()) {
            adLoadingDialog = ProgressDialog.show(this, "", "Loading...");
        }

        adSkipTimer = new CountDownTimer(10000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                skipView.setText("");
            }

            @Override
            public void onFinish() {
                adSkippable = false;
                skipAd(skipView);
            }
        };

        adWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links open inside the same web view rather than in another app; returning true
                // tells the view this call has handled the navigation.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (adLoadingDialog != null && !isFinishing() && adLoadingDialog.isShowing()) {
                    adLoadingDialog.dismiss();
                }
                // The skip control appears once the page is on screen. Image ads start their
                // countdown only now, so page load time does not count toward the 10 seconds.
                skipView.setVisibility(View.VISIBLE);

                if (currentAd.getType().equalsIgnoreCase("image")) {
                    startSkipCountdown();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (adLoadingDialog != null && !isFinishing() && adLoadingDialog.isShowing()) {
                    adLoadingDialog.dismiss();
                }

                // A load error shows the web view's description in a dialog whose OK button only
                // closes it.
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.show();
            }


        });

        currentAd = AppConfig.nextAd();

        // The short-circuit order matters: hasValidAd runs last and may replace currentAd with a
        // later queued ad that matches all the targeting arrays.
        if (currentAd != null && currentChannel.isShowAds() && hasValidAd()) {
            adSkippable = true;
            // Each ad starts with a full 10-second window in which it cannot be skipped.
            skipCountdownMs = 10000;
            AdLogSender adLogSender = new AdLogSender(this, null);
            adLogSender.logAdView(currentAd.getId(), currentChannel.getId());
            // The view count is held as a string; it is parsed, incremented and written back on
            // the local ad object.
            int i = Integer.parseInt(currentAd.getViewCount());
            currentAd.setViewCount((i + 1) + "");
            if (currentAd.getType().equalsIgnoreCase("image")) {
                adWebView.setVisibility(View.VISIBLE);
                adWebView.loadUrl(currentAd.getUrl());
            } else {
                // Video and audio ads take the channel's place. The channel view and the Cast
                // button stay hidden until playChannelVideo shows them again.
                videoView.setVisibility(View.GONE);
                if (mediaRouteItem != null) {
                    mediaRouteItem.setVisible(false);
                }
                adVideoView.setVisibility(View.VISIBLE);

                adVideoView.setVideoPath(currentAd.getUrl());
                adVideoView.start();
                adVideoView.releaseOnDetachFromWindow = true;
                adVideoView.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        skipView.setVisibility(View.VISIBLE);
                        skipView.setTextColor(getResources().getColor(R.color.white));
                        skipView.setBackgroundResource(android.R.color.transparent);
                        // If the channel stream is already playing when the ad becomes ready, it
                        // is paused and the state recorded, so a later toggle resumes it.
                        if(videoView != null && videoView.isPlaying()) {
                            videoView.pause();
                            playState = PlayState.PAUSED;
                            logPlayState(PlayState.PAUSED);
                        }
                        // The countdown starts once the ad is prepared, so buffering before the
                        // first frame does not count.
                        startSkipCountdown();
                        adVideoView.start();
                        if (adLoadingDialog != null && adLoadingDialog.isShowing()) {
                            adLoadingDialog.dismiss();
                        }

                        // An audio ad with a companion page shows that page in the web view
                        // alongside the ad player.
                        if (currentAd.getType().equalsIgnoreCase("audio") && currentAd.getCompanionUrl() != null) {
                            adWebView.setVisibility(View.VISIBLE);
                            adWebView.loadUrl(currentAd.getCompanionUrl());
                        }
                    }
                });

                adVideoView.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        // A finished ad closes the skip window and moves to the channel at once.
                        adSkippable = false;
                        skipAd(skipView);
                    }
                });

                adVideoView.setOnStateChangeListner(new OnStateChangeListener() {
                    @Override
                    public void onStateChanged(Boolean playWhenReady, int playbackState) {
                        // the skip countdown is held while the ad is not playing and resumed afterwards
                        if (playbackState == 3 || playbackState == 1) {
                            if (skipCountdown != null) {
                                skipCountdown.cancel();
                            }
                        } else if (playbackState == 4 && skipCountdownMs != 10000) {
                            // Only a countdown that had already begun (skipCountdownMs below
                            // 10000) is restarted, and it resumes from the stored remainder.
                            startSkipCountdown();
                        } else {
                            // This state ends the ad the same way completion does.
                            if (playbackState == 5) {
                                adSkippable = false;
                                skipAd(skipView);
                            }
                        }
                    }
                });

                adVideoView.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // A failing ad does not hold up the channel: the spinner is dismissed and
                        // the stream starts.
                        if (adLoadingDialog != null && adLoadingDialog.isShowing()) {
                            adLoadingDialog.dismiss();
                        }
                        playChannelVideo();
                        return false;
                    }

                    @Override
                    public boolean onError() {
                        if (adLoadingDialog != null && adLoadingDialog.isShowing()) {
                            adLoadingDialog.dismiss();
                        }
                        playChannelVideo();
                        return false;
                    }
                });


            }


        } else {
            // With no usable ad, the spinner goes, the skip window closes and currentAd is
            // cleared. skipAd treats that case as a signal to play the channel.
            if (adLoadingDialog != null && adLoadingDialog.isShowing()) {
                adLoadingDialog.dismiss();
            }
            adSkippable = false;
            currentAd = null;
            skipAd(skipView);

        }

    }

    /**
     * Checks the current ad against all four targeting arrays. If it fails, it keeps pulling the
     * next queued ad until one passes or the starting ad comes round again. A match needs the ad
     * id in the region, city, subcategory and channel arrays. Ids are compared as strings, so a
     * numeric ad_id of 7 matches "7". On a match, currentAd is left on that ad and true is
     * returned; otherwise the result is false.
     */
    private boolean hasValidAd() {
        // Returns false when all four arrays are null or all four are empty.
        if (regionAds == null && subcategoryAds == null && channelAds == null && cityAds == null || regionAds.length() == 0 && subcategoryAds.length() == 0 && channelAds.length() == 0 && cityAds.length() == 0) {
            return false;
        }

        String controlAdId = "";
        int i = 0;

        // go through the queued ads until one is listed in all four ad arrays or the queue comes round again
        while (!controlAdId.equalsIgnoreCase(currentAd.getId())) {

            // The first pass records the starting ad's id. Example: with ads A, B and C queued and
            // A current, A, B and C are checked, and the loop stops when A comes back.
            if (i == 0) {
                controlAdId = currentAd.getId();
                i++;
            }

            for (int j = 0; j < regionAds.length(); j++) {
                try {
                    JSONObject adEntry = regionAds.getJSONObject(j);
                    if (!currentAd.getId().equalsIgnoreCase(adEntry.get("ad_id") + "")) {
                        continue;
                    }
                    for (int k = 0; k < cityAds.length(); k++) {
                        adEntry = cityAds.getJSONObject(k);
                        if (!currentAd.getId().equalsIgnoreCase(adEntry.get("ad_id") + "")) {
                            continue;
                        }
                        for (int l = 0; l < subcategoryAds.length(); l++) {
                            try {
                                adEntry = subcategoryAds.getJSONObject(l);
                                if (currentAd.getId().equalsIgnoreCase(adEntry.get("ad_id") + "")) {
                                    for (int m = 0; m < channelAds.length(); m++) {
                                        try {
                                            adEntry = channelAds.getJSONObject(m);
                                            if (currentAd.getId().equalsIgnoreCase(adEntry.get("ad_id") + "")) {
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
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            currentAd = AppConfig.nextAd();
        }

        return false;
    }

    /**
     * Requests the main interstitial when it is enabled; its listener takes over from there.
     * Without interstitials, the own ad runs at once, but only after a channel detail has set
     * adPending.
     */
    public void showAd() {

        if (showInterstitialFlag.equalsIgnoreCase("1") && adInterstitialMain != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adInterstitialMain.loadAd(adRequest);
        } else {
            if (adPending) {
                loadAdContent();
            }
        }
    }
    JSONObject settingsJson;
    /**
     * Shows the main interstitial if it has loaded and the channel settings allow it. The
     * show_interstitial_ad setting counts as "1" when the settings are missing or lack the key,
     * since the JSONException is caught. Each show adds one to AppConfig.adIndex. Otherwise it
     * falls back to the own ad when a detail is pending.
     */
    public void showInterstitialMain() {

        String adFrequencyStr = PrefsHelper.getString(this, "ad_frequency", "3");
        String showAd = "1";
        try {
            if (settingsJson != null) {
                showAd = settingsJson.getString("show_interstitial_ad");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int adFrequency = Integer.parseInt(adFrequencyStr);
        int adNumber = AppConfig.adIndex % adFrequency;

        if (adInterstitialMain.isLoaded() && showAd.equalsIgnoreCase("1")) {
            adInterstitialMain.show();
            AppConfig.adIndex++;
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
            if (adPending) {
                loadAdContent();
            }
        }

    }

    /**
     * Uses the same settings check as the main interstitial but has no fallback: if the second
     * interstitial is missing, not loaded or turned off, nothing happens.
     */
    public void showInterstitialSecond() {
        String showAd = "1";
        try {
            if (settingsJson != null) {
                showAd = settingsJson.getString("show_interstitial_ad");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (adInterstitialSecond != null && adInterstitialSecond.isLoaded() && showAd.equalsIgnoreCase("1")) {
            adInterstitialSecond.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

    }

    /**
     * Refreshes mediaEntry, then does the rest only once the ad window is over. It stops any ad
     * video, attaches the channel view's listeners and sets its URI to the decrypted stream URL.
     * playState is set to PAUSED before the URI so the prepared callback's togglePlayback takes
     * the paused branch and starts playback. Decryption or parse failures are swallowed and leave
     * the view without a new source.
     */
    void playChannelVideo() {
        // Runs even while an ad blocks playback, so the Cast metadata always matches
        // currentChannel.
        prepareCastMedia();
        if (!adSkippable) {
            if (adVideoView.isPlaying()) {
                adVideoView.stopPlayback();
            }
            videoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    RelativeLayout.LayoutParams params
                            = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    // On prepare, the channel view is stretched to the display width, and the same
                    // width is set as the ad view's minimum.
                    params.width = displaymetrics.widthPixels;
                    videoView.setMinimumWidth(params.width);
                    videoPrepared = true;
                    adVideoView.setMinimumWidth(params.width);
                    togglePlayback();
                    // The duration becomes the seek bar range, and the one-second progress updates
                    // start.
                    duration = videoView.getDuration();
                    seekBar.setMax(duration);
                    startTrickPlayTimer();
                    // With an active Cast session, the stream is also loaded on the receiver from
                    // position 0.
                    if (AppConfig.sessionActive && castSession != null && castSession.getRemoteMediaClient() != null) {
                        castSeek(0, true);
                    }
                }
            });
            videoView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    // On completion the stream restarts from the beginning, so a finished stream
                    // loops instead of stopping.
                    videoView.restart();
                    stopTrickPlayTimer();
                    Log.d(TAG, "setOnCompletionListener()");
                    playState = PlayState.PLAYING;
                    logPlayState(playState);
                }
            });
            videoView.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    videoPrepared = false;
                    String msg;
                    // The message comes from the error codes: extra -110 gives the load-timeout
                    // text, what 100 gives the server-unreachable text, and anything else the
                    // generic text.
                    if (extra == -110) {
                        msg = getString(R.string.video_error_media_load_timeout);
                    } else if (what == 100) {
                        msg = getString(R.string.video_error_server_unaccessible);
                    } else {
                        msg = getString(R.string.video_error_unknown_error);
                    }
                    DialogUtil.showErrorDialog(VideoPlayer.this, msg);
                    videoView.stopPlayback();
                    videoView.suspend();
                    // Setting IDLE and then calling togglePlayback on the local route sets the URI
                    // from mediaEntry again, so the stream is reloaded right after the error.
                    playState = PlayState.IDLE;
                    logPlayState(playState);
                    togglePlayback();
                    return false;
                }

                @Override
                public boolean onError() {
                    videoPrepared = false;
                    videoView.stopPlayback();
                    playState = PlayState.IDLE;
                    logPlayState(playState);
                    togglePlayback();
                    return false;
                }
            });
            videoView.setOnStateChangeListner(new OnStateChangeListener() {
                @Override
                public void onStateChanged(Boolean playWhenReady, int playbackState) {
                }
            });
            try {
                videoView.setVisibility(View.VISIBLE);
                if (mediaRouteItem != null) {
                    mediaRouteItem.setVisible(true);
                }
                playState = PlayState.PAUSED;
                videoView.setVideoURI(Uri.parse(AppConfig.decryptBlowfish(currentChannel.getName().toLowerCase().replace(" ", "-"), currentChannel.getEncryptedUrl())));
                logPlayState(playState);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Switches the window flags and the action bar with the orientation and resizes both video
     * views. In landscape the views first get the full display, then
     * applyLayoutForOrientation(false) replaces those params with centred, display-sized ones. In
     * portrait they first get a 190 dp height, then applyLayoutForOrientation(true) replaces it
     * with the 16:9 box. The last call therefore decides the final size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            RelativeLayout.LayoutParams params
                    = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.width = displaymetrics.widthPixels;
            params.height = displaymetrics.heightPixels;
            params.leftMargin = 0;
            params.topMargin = 0;
            videoView.setLayoutParams(params);

            RelativeLayout.LayoutParams params1
                    = (RelativeLayout.LayoutParams) adVideoView.getLayoutParams();
            params1.width = displaymetrics.widthPixels;
            params1.height = displaymetrics.heightPixels;
            params1.leftMargin = 0;
            params1.topMargin = 0;
            adVideoView.setLayoutParams(params1);

            getSupportActionBar().hide();
            applyLayoutForOrientation(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            final float scale = getApplicationContext().getResources().getDisplayMetrics().density;

            videoView.setVisibility(View.VISIBLE);
            mediaRouteItem.setVisible(true);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            RelativeLayout.LayoutParams params
                    = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.width = displaymetrics.widthPixels;
            // 190 dp in pixels: at density 3.0 this is 570 px.
            params.height = (int) (190 * displaymetrics.density);
            params.topMargin = (int) (0 * displaymetrics.density);
            videoView.setLayoutParams(params);

            RelativeLayout.LayoutParams params1
                    = (RelativeLayout.LayoutParams) adVideoView.getLayoutParams();
            params1.width = displaymetrics.widthPixels;
            params1.height = (int) (190 * displaymetrics.density);
            params1.topMargin = (int) (0 * displaymetrics.density);
            adVideoView.setLayoutParams(params1);

            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            applyLayoutForOrientation(true);

        }
    }

    private void showConnectivitySnackbar(boolean isConnected) {
        String message;
        int color;
        Snackbar snackbar;
        if (isConnected) {
            // Coming back online reloads the list and, if a channel is known, loads a fresh
            // detail, which also queues a new own ad.
            retryConnection();
            message = "Good! Connected to Internet";
            color = Color.WHITE;
            snackbar = Snackbar
                    .make(findViewById(R.id.RelativeLayout1), message, Snackbar.LENGTH_SHORT);

            if (currentChannel != null) {
                new ChannelDetailLoader(this, this).loadDetail(currentChannel.getId());
            }
        } else {
            message = "Sorry! Not connected to internet";
            color = Color.RED;
            // When offline, the red bar stays until it is dismissed and offers RETRY, which
            // repeats the list or deep-link load.
            snackbar = Snackbar
                    .make(findViewById(R.id.RelativeLayout1), message, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            retryConnection();
                        }
                    });
        }


        // The text colour is set on the snackbar's own text view: white when connected, red when
        // not.
        TextView sbView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        sbView.setTextColor(color);
        snackbar.show();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        showConnectivitySnackbar(isConnected);
    }

    /**
     * Reloads what the screen was built from. For channel-type entries that is the category's
     * channel list, for other types the home lists, and with no channel yet the deep-linked
     * channel's detail from the launch intent.
     */
    void retryConnection() {
        if (currentChannel != null) {
            if(currentChannel.getType().toLowerCase().contains("channel")){
                new ChannelListLoader(this, this).loadChannels(currentChannel.getCategoryId(), currentChannel.getChannelType(), 0);
            }else{
                new HomeLoader(this, this).loadHome("", 0);

            }
        }else{
            Intent intent = getIntent();
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                String[] parts = intent.getData().toString().split("/");
                lastSegment = parts[parts.length - 1];
                new ChannelDetailLoader(this, this).loadDetail(lastSegment);
            }
        }
    }

    /**
     * Transient focus losses, including ducking, only pause the channel video. On gain, the video
     * stays paused if it is not playing, no Cast session is active, and applovinInterstitial
     * exists but is neither ready nor showing. Otherwise gain runs the same steps as a full loss:
     * pause, then restart when applovinInterstitial is null, or when Cast is inactive and it is
     * neither ready nor showing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                videoView.pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                videoView.pause();
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                if (!videoView.isPlaying() && !AppConfig.sessionActive && applovinInterstitial != null && !applovinInterstitial.isAdReadyToDisplay() && !applovinInterstitial.isShowing()) {
                    break;
                }
                // falls through
            case AudioManager.AUDIOFOCUS_LOSS:
                videoView.pause();
                if (!AppConfig.sessionActive && applovinInterstitial != null && !applovinInterstitial.isAdReadyToDisplay() && !applovinInterstitial.isShowing()) {
                    videoView.start();
                } else if (applovinInterstitial == null) {
                    videoView.start();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Must run after the video views are found. The seek bar is bound before its listener is set,
     * and the session callbacks are built before onResume registers them. If a channel and launch
     * extras exist, shouldStart starts local playback, seeks to startPosition when it is above
     * zero, and schedules the controls hide. Without shouldStart, the route follows the current
     * session and the state is IDLE. The portrait layout is applied in either case.
     */
    public void initCast(Bundle savedInstanceState) {
        this.castHelper = new CastSessionHelper(this);
        bindSeekBar();
        setupSeekBar();
        initCastCallbacks();
        castContext = CastContext.getSharedInstance(this);
        castContext.a(this, savedInstanceState);
        if (castContext != null) {
            this.castSession = castContext.getSessionManager().getCurrentCastSession();
        }

        Bundle extras = getIntent().getExtras();
        if (currentChannel != null && extras != null) {
            prepareCastMedia();
            initEmpty();
            boolean shouldStartPlayback = extras.getBoolean("shouldStart");
            int startPosition = extras.getInt("startPosition", 0);
            Log.d(TAG, "Setting url of the VideoView to: " + mediaEntry.getUrl());

            if (shouldStartPlayback) {
                this.playState = PlayState.PLAYING;
                this.switchPlaybackRoute(PlaybackRoute.LOCAL);
                logPlayState(playState);

                if (startPosition > 0) {
                    videoView.seekTo(startPosition);
                }
                scheduleControlsHide();
            } else {
                if(castSession != null && castSession.isConnected()) {
                    this.switchPlaybackRoute(PlaybackRoute.REMOTE);
                }else {
                    this.switchPlaybackRoute(PlaybackRoute.LOCAL);
                }

                this.playState = PlayState.IDLE;
                logPlayState(playState);
            }
            applyLayoutForOrientation(true);
        }

    }

    /**
     * Adapts the generic session callbacks to typed CastSession overloads. Only start, resume, end
     * and their failures act: start and resume connect, while end and either failure disconnect.
     */
    private void initCastCallbacks() {
        castListener = new SessionManagerListener() {
            @Override
            public void onSessionStarting(Session session) {
                onSessionStarting((CastSession) session);
            }

            @Override
            public void onSessionStartFailed(Session session, int error) {
                onSessionStartFailed((CastSession) session, error);
            }

            @Override
            public void onSessionStarted(Session session, String sessionId) {
                onSessionStarted((CastSession) session, sessionId);
            }

            @Override
            public void onSessionResumed(Session session, boolean wasSuspended) {
                onSessionResumed((CastSession) session, wasSuspended);
            }

            @Override
            public void onSessionEnding(Session session) {
                onSessionEnding((CastSession) session);
            }

            @Override
            public void onSessionEnded(Session session, int error) {
                onSessionEnded((CastSession) session, error);
            }

            @Override
            public void onSessionResuming(Session session, String sessionId) {
                onSessionResuming((CastSession) session, sessionId);
            }

            @Override
            public void onSessionResumeFailed(Session session, int error) {
                onSessionResumeFailed((CastSession) session, error);
            }

            @Override
            public void onSessionSuspended(Session session, int reason) {
                onSessionSuspended((CastSession) session, reason);
            }

            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            public void onSessionStarting(CastSession session) {
            }

            public void onSessionEnding(CastSession session) {
            }

            public void onSessionResuming(CastSession session, String sessionId) {
            }

            public void onSessionSuspended(CastSession session, int reason) {
            }

            // If the channel was playing or paused, local playback pauses and the stream loads on
            // the receiver at the seek bar's position. sessionActive is then set so other code
            // leaves the local player alone, and the early return skips the menu refresh.
            // Otherwise the state goes to IDLE on the remote route.
            private void onApplicationConnected(CastSession session) {
                castSession = session;
                if(currentChannel != null) {
                    if (playState == PlayState.PLAYING || playState == PlayState.PAUSED) {
                        videoView.pause();
                        castSeek(seekBar.getProgress(), true);
                        AppConfig.sessionActive = true;
                        return;
                    }

                    playState = PlayState.IDLE;
                    switchPlaybackRoute(PlaybackRoute.REMOTE);
                }
                logPlayState(playState);
                invalidateOptionsMenu();
            }

            // Brings playback back to the phone: route LOCAL, state PLAYING, sessionActive
            // cleared, and the local video restarted. The menu is rebuilt so the Cast button
            // reflects the change.
            private void onApplicationDisconnected() {
                switchPlaybackRoute(PlaybackRoute.LOCAL);
                playState = PlayState.PLAYING;
                playbackRoute = PlaybackRoute.LOCAL;
                AppConfig.sessionActive = false;
                logPlayState(playState);
                videoView.start();
                invalidateOptionsMenu();
            }
        };

    }

    /**
     * Records the route and adjusts the controls timer. Local playback that is playing or
     * buffering schedules the hide; a stopped local state or the remote route cancels it.
     */
    private void switchPlaybackRoute(PlaybackRoute route) {
        playbackRoute = route;

        if (route == PlaybackRoute.LOCAL) {
            if (playState == PlayState.PLAYING || playState == PlayState.BUFFERING) {
                if (mediaEntry != null) {
                    ignoreUrl((String) null);
                }
                scheduleControlsHide();
            } else {
                cancelControlsTimer();
                if (mediaEntry != null) {
                    ignoreUrl(mediaEntry.getImage(0));
                }
            }
        } else {
            cancelControlsTimer();
            if (mediaEntry != null) {
                ignoreUrl(mediaEntry.getImage(0));
            }

            maybeShowAd(false);
        }
    }

    /**
     * Cancels the timer but keeps the reference. startTrickPlayTimer always creates a new Timer,
     * because a cancelled one cannot schedule again.
     */
    private void stopTrickPlayTimer() {
        Log.d(TAG, "Stopped TrickPlay Timer");
        if (trickPlayTimer != null) {
            trickPlayTimer.cancel();
        }
    }

    private void ignoreUrl(String contentId) {
    }

    /**
     * A local seek also resumes playback. A remote seek marks the state BUFFERING and asks the
     * receiver to seek. In both cases the hide timer and the progress timer restart.
     */
    private void seekTo(int i) {
        scheduleControlsHide();
        switch (playbackRoute) {
            case LOCAL:
                videoView.seekTo(i);
                videoView.start();

                break;
            case REMOTE:
                playState = PlayState.BUFFERING;
                logPlayState(playState);
                castSession.getRemoteMediaClient().seek(i);
                break;
        }
        startTrickPlayTimer();
    }

    /**
     * Stopping the old timer first keeps only one progress timer alive. The task runs 100 ms after
     * start and then every 1000 ms.
     */
    private void startTrickPlayTimer() {
        stopTrickPlayTimer();
        trickPlayTimer = new Timer();
        trickPlayTimer.scheduleAtFixedRate(new TrickPlayTask(), 100, TIMELINE_UPDATE_PERIOD);
        Log.d(TAG, "Restarted TrickPlay Timer");
    }

    /**
     * Moves playState from PAUSED to PLAYING, from PLAYING to PAUSED, and from IDLE to a reload.
     * IDLE on the local route sets the URI from mediaEntry and leaves the state PAUSED, so the
     * next prepared callback starts it. IDLE on the remote route loads the stream on a connected
     * receiver at the local position. A PAUSED state on the remote route is left unchanged.
     */
    private void togglePlayback() {
        cancelControlsTimer();
        switch (playState) {
            case PAUSED:
                switch (playbackRoute) {
                    case LOCAL:
                        // When applovinInterstitial exists, playback starts only if it is neither
                        // showing nor ready, and then the state, hide timer and progress timer are
                        // updated. When it is null, the video starts but playState stays PAUSED.
                        if (applovinInterstitial != null && !applovinInterstitial.isShowing() && !applovinInterstitial.isAdReadyToDisplay()) {
                            videoView.start();
                            Log.d(TAG, "Playing locally...");
                            playState = PlayState.PLAYING;
                            scheduleControlsHide();
                            startTrickPlayTimer();
                        }else{
                            if(applovinInterstitial == null){
                                videoView.start();
                            }
                        }
                        switchPlaybackRoute(PlaybackRoute.LOCAL);
                        break;
                }
                break;
            case PLAYING:
                playState = PlayState.PAUSED;

                videoView.pause();
                break;
            case IDLE:
                switch (playbackRoute) {
                    case LOCAL:
                        videoView.setVideoURI(Uri.parse(mediaEntry.getUrl()));

                        playState = PlayState.PAUSED;
                        startTrickPlayTimer();
                        switchPlaybackRoute(PlaybackRoute.LOCAL);
                        break;
                    case REMOTE:
                        if(castSession != null && castSession.isConnected()){
                            castSeek(videoView.getCurrentPosition(), true);
                        }
                        break;
                }
                break;
        }

        logPlayState(playState);
    }

    /**
     * Loads the current channel on the receiver at the given position and plays it when asked. A
     * one-shot listener opens the expanded controls screen on the first status update, then
     * removes itself so later updates do not open it again.
     */
    private void castSeek(final int position, boolean playWhenSeek) {
        if (castSession != null) {
            final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
                    @Override
                    public void onStatusUpdated() {
                        Intent intent = new Intent(VideoPlayer.this, ExpandedControlsActivity.class);
                        startActivity(intent);
                        remoteMediaClient.removeListener(this);
                    }

                    @Override
                    public void onMetadataUpdated() {

                    }

                    @Override
                    public void onQueueStatusUpdated() {

                    }

                    @Override
                    public void onPreloadStatusUpdated() {

                    }

                    @Override
                    public void onSendingRemoteMediaRequest() {

                    }

                    @Override
                    public void onAdBreakStatusUpdated() {

                    }
                });
                remoteMediaClient.load(buildMediaInfo(), playWhenSeek, position);
            }
        }
    }

    /**
     * Dragging stops progress updates and pauses the video and the hide timer. On release, a
     * playing stream seeks through seekTo, which resumes playback and restarts the timers; a
     * paused or buffering one only moves its position; an IDLE one ignores the drag.
     */
    private void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (playState == PlayState.PLAYING) {
                    seekTo(bar.getProgress());
                } else if (playState != PlayState.IDLE) {
                    videoView.seekTo(bar.getProgress());
                }
                scheduleControlsHide();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                stopTrickPlayTimer();
                videoView.pause();
                cancelControlsTimer();
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }
        });
    }

    private void bindSeekBar() {
        this.seekBar = (SeekBar) findViewById(R.id.seekBar1);
    }

    private void initEmpty() {
    }

    /**
     * Rebuilds mediaEntry from currentChannel and does nothing when it is null. A failed
     * decryption is logged and leaves the URL unset, while the other fields are still filled. The
     * logo URL is metaUrl plus the channel_logo path and is added twice, so buildMediaInfo can
     * read images 0 and 1.
     */
    void prepareCastMedia() {
        if (currentChannel != null) {
            mediaEntry = new MediaEntry();
            try {
                mediaEntry.setUrl(AppConfig.decryptBlowfish(currentChannel.getName().toLowerCase().replace(" ", "-"), currentChannel.getEncryptedUrl()));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            mediaEntry.setTitle(currentChannel.getName());
            mediaEntry.setSubtitle(currentChannel.getChannelType());
            mediaEntry.setDescription("");
            mediaEntry.addImage(AppConfig.metaUrl + "images/channel_logo/" + currentChannel.getLogo());
            mediaEntry.addImage(AppConfig.metaUrl + "images/channel_logo/" + currentChannel.getLogo());
            mediaEntry.setContentType(getString(R.string.content_type_mp4));


        }
    }

    /**
     * Refreshes mediaEntry and turns it into Cast media info with the title, subtitle and both
     * logo images. In a URL containing mpegts, that text becomes index.m3u8, so a path ending in
     * /live/7/mpegts becomes /live/7/index.m3u8. The rewritten URL is also stored back in
     * mediaEntry.
     */
    private MediaInfo buildMediaInfo() {
        prepareCastMedia();
        MediaMetadata movieMetadata = new MediaMetadata(1);

        movieMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", mediaEntry.getSubtitle());
        movieMetadata.putString("com.google.android.gms.cast.metadata.TITLE", mediaEntry.getTitle());
        movieMetadata.addImage(new WebImage(Uri.parse(mediaEntry.getImage(0))));
        movieMetadata.addImage(new WebImage(Uri.parse(mediaEntry.getImage(1))));
        String srcUrl = mediaEntry.getUrl().replace("mpegts","index.m3u8");
        mediaEntry.setUrl(srcUrl);
        return new MediaInfo.Builder(mediaEntry.getUrl())

                .setStreamType(1)
                .setContentType(getString(R.string.content_type_mp4))
                .setMetadata(movieMetadata)
                .setStreamDuration((long) (mediaEntry.getDuration() * 1000))
                .build();
    }

    private void cancelControlsTimer() {
        if (controlsTimer != null) {
            controlsTimer.cancel();
        }
    }

    /**
     * Restarts the 5-second hide countdown, but only off the remote route; remote playback leaves
     * the timer cancelled.
     */
    private void scheduleControlsHide() {
        if (controlsTimer != null) {
            controlsTimer.cancel();
        }
        if (playbackRoute != PlaybackRoute.REMOTE) {
            controlsTimer = new Timer();
            controlsTimer.schedule(new ControlsHideTask(), 5000);
        }
    }

    /**
     * Timer tasks run on a background thread, so the update is posted to uiHandler before it
     * touches the seek bar. Only the local route is updated.
     */
    private class TrickPlayTask extends TimerTask {

        @Override
        public void run() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playbackRoute == PlaybackRoute.LOCAL) {
                        int currentPos = videoView.getCurrentPosition();
                        updateSeekProgress(currentPos, duration);
                    }
                }
            });
        }
    }

    /**
     * Makes the same hop to the main thread before the hide step runs.
     */
    private class ControlsHideTask extends TimerTask {

        @Override
        public void run() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    maybeShowAd(false);
                }
            });
        }
    }

    /**
     * Creates a new spinner that cannot be cancelled, with a transparent background, pinned to the
     * top of the window 200 px down. It is shown only while the activity is not finishing, so no
     * window is attached to a closing activity.
     */
    private void showLoadingDialog() {
        castLoadingDialog = new ProgressDialog(this, R.style.MyTransparentDialog);
        castLoadingDialog.setMessage("");
        castLoadingDialog.setCancelable(false);
        castLoadingDialog.setIndeterminate(false);
        castLoadingDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        castLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        castLoadingDialog.getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams layoutParams = castLoadingDialog.getWindow().getAttributes();
        layoutParams.y = 200;// top margin
        castLoadingDialog.getWindow().setAttributes(layoutParams);
        if (this != null && !isFinishing()) {
            castLoadingDialog.show();
        }
    }

    /**
     * Dismisses the spinner and drops the reference, so the next showLoadingDialog builds a fresh
     * one; a spinner that is not showing is left alone.
     */
    private void dismissLoadingDialog() {
        if (castLoadingDialog != null && castLoadingDialog.isShowing()) {
            if (this != null && !isFinishing()) {
                castLoadingDialog.dismiss();
                castLoadingDialog = null;
            }
        }
    }

    private void updateSeekProgress(int currentPos, int duration2) {
        seekBar.setProgress(currentPos);
        seekBar.setMax(duration2);
    }

    private void logPlayState(PlayState playState2) {
        Log.d(TAG, "Controls: PlayBackState: " + playState2);
        if (castSession != null && !castSession.isConnected() && castSession.isConnecting()) {
        }
        switch (playState2) {
            default:
                return;
        }
    }

    private void maybeShowAd(boolean visible) {
        if (visible || DialogUtil.isOrientationPortrait(this)) {
        }
    }

    /**
     * Gives both video views the same new params. In landscape the size is the display size with
     * the action bar height added to the height, centred in the parent. In portrait it is the
     * display width, with a height of width * 0.5625, placed below the toolbar; a 1080 px wide
     * display gives 1080 x 607.
     */
    private void applyLayoutForOrientation(boolean isPortrait) {
        if (!isPortrait) {
            Point size = DialogUtil.getDisplaySize(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.x, size.y + getSupportActionBar().getHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(params);
            adVideoView.setLayoutParams(params);
        } else {
            Point size = DialogUtil.getDisplaySize(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.x, (int) (size.x * aspectRatio));
            params.addRule(RelativeLayout.BELOW, R.id.toolbar);
            videoView.setLayoutParams(params);
            adVideoView.setLayoutParams(params);
        }
    }


}
