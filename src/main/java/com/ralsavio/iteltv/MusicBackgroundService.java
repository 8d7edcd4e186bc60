/*
 * Streams one entry of a stored playlist through a MediaPlayer and keeps a media session, a
 * notification, audio focus, call state and headphone unplugging in step with it. onCreate
 * registers the call listener and two broadcast receivers. onStartCommand reads the list and index
 * from AudioStorage, asks for audio focus, builds the session and the first player once, then
 * routes the intent's action through the session's transport controls. Those controls land in the
 * session callback, which reloads, pauses or skips the player and redraws the notification. Each
 * track change builds a new MediaPlayer whose asynchronous prepare ends in onPrepared, where
 * playback starts; playlist, currentIndex and currentItem are shared by all these paths.
 */
package com.ralsavio.iteltv;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralsavio.iteltv.model.Channel;
import com.ralsavio.iteltv.helper.AudioStorage;
import com.ralsavio.iteltv.helper.AppConfig;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import tv.iteltv.R;

public class MusicBackgroundService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {


    public MediaPlayer mediaPlayer;
    Intent activityIntent;
    /**
     * Static so code without a service reference can reach them; onPrepared checks each for null
     * before use.
     */
    public static VuMeterView visualizer;
    public static TextView statusText;
    public static boolean autoPlay = true;
    /**
     * While true, startPlayback leaves a prepared player idle instead of starting it.
     */
    public static boolean suppressStart = false;
    /**
     * Counts 5-second ticks during which the player was playing, so 60 seconds of playback gives
     * 12; onDestroy resets it to 0.
     */
    public static int playedTicks = 0;
    public static boolean progressActive = false;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    PendingIntent pauseIntent;
    private Object mediaSessionService;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;
    private int resumePosition;
    private AudioManager audioManager;
    private PhoneStateListener phoneListener;
    private TelephonyManager telephonyManager;
    private ArrayList<Channel> playlist;
    private Channel currentItem;
    /**
     * Set only when the call listener paused playback, so the return to idle rebuilds the player
     * only after a call-caused pause.
     */
    private boolean wasPausedByCall = false;
    Handler progressHandler = new Handler();

    /**
     * -1 means no track is selected; valid values run from 0 to playlist.size() - 1.
     */
    private int currentIndex = -1;

    /**
     * Reposts itself every 5000 ms until onDestroy removes it from progressHandler; progressActive
     * turns true on its first run.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            progressActive = true;
            if (mediaPlayer.isPlaying()) {
                playedTicks++;
            }
            progressHandler.postDelayed(progressRunnable, 5000);
        }
    };

    //Binder
    private final IBinder binder = new LocalBinder();
    //BroadcastReceiver to detect disconnected device and pause playback
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Pause Audio on ACTION_AUDIO_BECOMING_NOISY
            pausePlayback();
            // Redraws the notification with a play button, since playback is now paused.
            showNotification(PlaybackState.PAUSED);
        }
    };

    /**
     * Runs on the PlayNewAudio broadcast registered in onCreate and switches playback to the track
     * stored in AudioStorage.
     */
    private BroadcastReceiver playNewAudioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list and index are read back from AudioStorage, so a sender has to save them
            // there before broadcasting. Valid indexes are 0 to playlist.size() - 1, and -1 means
            // none.
            playlist = new AudioStorage(getApplicationContext()).loadAudioList();
            currentIndex = new AudioStorage(getApplicationContext()).getAudioIndex();
            if (currentIndex == -1 || currentIndex >= playlist.size()) {
                //Index playback is out of bounds
                stopSelf();
                return;
            } else {
                //Index is in a valid range
                currentItem = playlist.get(currentIndex);
            }

            //A playNewAudio index has been called.
            //Reset the Media Player to prepare to play new content
            stopPlayback();
            preparePlayer();
            updateMetadata();
            // Only the presence of the extra counts, not its value; with it the track changes
            // without redrawing the notification.
            if (!(intent.hasExtra("hide_notification"))) {
                showNotification(PlaybackState.PLAYING);
            }
        }
    };

    public MusicBackgroundService() {
    }


    //Start Player
    private void preparePlayer() {

        // A new player is created on every call, and the previous instance is released here. Every
        // listener is this service.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(MusicBackgroundService.this);
        mediaPlayer.setOnErrorListener(MusicBackgroundService.this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        // On a newly created MediaPlayer this leaves it in the idle state that setDataSource
        // needs.
        mediaPlayer.reset();
        currentItem = playlist.get(currentIndex);

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // The decryption key is the channel name in lower case with spaces turned into
            // hyphens, so "Radio One" gives "radio-one".
            String url = AppConfig.decryptBlowfish(currentItem.getChannelName().toLowerCase().replace(" ", "-"), currentItem.getEncryptedUrl());
            Log.d("found new index url 2", url);
            mediaPlayer.setDataSource(AppConfig.decryptBlowfish(currentItem.getChannelName().toLowerCase().replace(" ", "-"), currentItem.getEncryptedUrl()));
            currentItem = playlist.get(currentIndex);
        } catch (IOException e) {
            e.printStackTrace();
            // No prepareAsync runs on this path, so onPrepared never fires for this track.
            stopSelf();
            currentItem = playlist.get(currentIndex);
            return;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            stopSelf();
            return;
        }
        // Returns at once; playback begins later in onPrepared, not here.
        mediaPlayer.prepareAsync();
    }

    /**
     * start is skipped on a player that is already playing and whenever suppressStart is set.
     */
    private void startPlayback() {
        if (!mediaPlayer.isPlaying() && !suppressStart) {
            mediaPlayer.start();
        }
    }

    private void stopPlayback() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Only acts on a playing player, so a second pause in a row changes nothing and leaves
     * resumePosition as it was.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            resumePosition = mediaPlayer.getCurrentPosition();
            visualizer.pause();
        }
    }

    /**
     * The player is rebuilt only when it is null or not playing, so a call on a playing stream
     * leaves it untouched.
     */
    private void reloadPlayer() {
        // A stream cannot resume after an interruption, so it is prepared again from the start.
        // This is skipped while the player is still playing; a released player is built again.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            preparePlayer();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * The end of the stream ends the whole service, and onDestroy then releases the player, focus
     * and receivers.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
        stopSelf();
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it then calls onCompletion,
     * which stops the service.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String msg;
        // Error codes other than these three are neither logged nor shown, and only reach the
        // return below.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                msg = "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra;
                Log.d("MediaPlayer Error", msg);
                if (statusText != null) {
                    statusText.setText("Stream Error");
                    statusText.setVisibility(View.VISIBLE);
                    visualizer.pause();
                }
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                msg = "MEDIA ERROR SERVER DIED " + extra;
                Log.d("MediaPlayer Error", msg);
                if (statusText != null) {
                    statusText.setText("Check your connection");
                    statusText.setVisibility(View.VISIBLE);
                    visualizer.pause();

                }
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                msg = "MEDIA ERROR UNKNOWN " + extra;
                Log.d("MediaPlayer Error", msg);
                if (statusText != null) {
                    statusText.setText("Check your connection");
                    statusText.setVisibility(View.VISIBLE);
                    visualizer.pause();
                }
                break;
        }

        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        startPlayback();
        if (visualizer != null) {
            visualizer.resume(true);
        }
        if (statusText != null) {
            statusText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    /**
     * Full gain rebuilds or resumes the player and restores full volume; a transient loss pauses,
     * and a duckable loss lowers the volume to a tenth.
     */
    @Override
    public void onAudioFocusChange(int i) {
        switch (i) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mediaPlayer == null) {
                    preparePlayer();
                } else if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                // Also undoes the 0.1 volume set when focus was lost with ducking allowed.
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // A permanent loss frees the player, and mediaPlayer stays null until focus is
                // gained again or a play, skip or pick builds a new one.
                mediaPlayer.release();
                mediaPlayer = null;
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.setVolume(.1f, .1f);
                }
                break;

        }


    }

    /**
     * Asks for lasting focus on the music stream; onStartCommand stops the service when this
     * returns false.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    private boolean abandonAudioFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * Each start reloads the playlist and index, so a sender stores them in AudioStorage before
     * starting the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            AudioStorage storage = new AudioStorage(getApplicationContext());
            // A null playlist or storage value surfaces as a NullPointerException. It is caught
            // below and stops the service, which then plays nothing.
            playlist = storage.loadAudioList();
            currentIndex = storage.getAudioIndex();
            // A placeholder so currentItem is not null before the index check below replaces it.
            currentItem = new Channel();
            if (currentIndex == -1 || currentIndex >= playlist.size()) {
                //Index playback is out of bounds
                stopSelf();
                return START_NOT_STICKY;
            } else {
                //Index is in a valid range
                currentItem = playlist.get(currentIndex);
            }
        } catch (NullPointerException e) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!requestAudioFocus()) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // The session and the first player are built only on the first start; later starts only
        // dispatch the intent's action.
        if (mediaSessionService == null) {
            try {
                setupMediaSession();
                preparePlayer();
            } catch (RemoteException e) {
                e.printStackTrace();
                stopSelf();
            }
        }
        // Notification buttons start this service with an action, and it is handled here through
        // the session callback.
        handleMediaAction(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Stops the tick loop first so progressRunnable cannot run against a released player.
        progressHandler.removeCallbacks(progressRunnable);
        playedTicks = 0;
        progressActive = false;
        super.onDestroy();

        if (mediaPlayer != null) {
            stopPlayback();
            mediaPlayer.release();
        }
        abandonAudioFocus();
        if (phoneListener != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        cancelNotification();
        // Both receivers are registered in onCreate, so each unregister here must keep a matching
        // register there.
        unregisterReceiver(becomingNoisyReceiver);
        unregisterReceiver(playNewAudioReceiver);

        new AudioStorage(getApplicationContext()).clearStorage();
    }

    private void registerNoisyReceiver() {
        //Handles headphones coming unplugged.
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }

    /**
     * Hands bound clients in the same process the service instance itself.
     */
    public class LocalBinder extends Binder {
        public MusicBackgroundService getService() {
            return MusicBackgroundService.this;
        }
    }

    //Handle incoming phone calls
    private void listenForCalls() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (mediaPlayer != null) {
                            pausePlayback();
                            wasPausedByCall = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (mediaPlayer != null) {
                            if (wasPausedByCall) {
                                wasPausedByCall = false;
                                reloadPlayer();
                            }
                        }
                        break;
                }
            }
        };
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void registerPlayNewAudioReceiver() {
        // Senders must broadcast this exact action string for playNewAudioReceiver to run.
        IntentFilter intentFilter = new IntentFilter("com.ralsavio.iteltv.audioplayer.PlayNewAudio");
        registerReceiver(playNewAudioReceiver, intentFilter);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //Perform one-time setup procedures
        // Manage incoming phone calls during playback.
        //Pause MediaPlayer on incoming call,Resume on hangup.

        listenForCalls();
        registerNoisyReceiver();
        registerPlayNewAudioReceiver();
    }

    /**
     * The mediaSessionService check makes the whole setup run once per service instance.
     */
    private void setupMediaSession() throws RemoteException {
        if (mediaSessionService == null) {

            ComponentName mediaButtonReceiver = new ComponentName(getPackageName(),
                    becomingNoisyReceiver.getClass().getName());
            mediaSessionService = getSystemService(Context.MEDIA_SESSION_SERVICE);
            //create a media session
            mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer", mediaButtonReceiver, null);
            // handleMediaAction drives these controls, so each notification action loops back into
            // the callback set below.
            transportControls = mediaSession.getController().getTransportControls();
            mediaSession.setActive(true);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            // Needs mediaSession created and currentItem set, which is why it follows the session
            // setup.
            updateMetadata();

            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                    // Goes through reloadPlayer rather than start, so a paused stream is prepared
                    // again from the start.
                    reloadPlayer();
                    showNotification(PlaybackState.PLAYING);
                }

                @Override
                public void onPause() {
                    super.onPause();
                    pausePlayback();
                    showNotification(PlaybackState.PAUSED);
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    skipToNextTrack();
                    updateMetadata();
                    showNotification(PlaybackState.PLAYING);
                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    skipToPreviousTrack();
                    updateMetadata();
                    showNotification(PlaybackState.PLAYING);

                }

                @Override
                public void onStop() {
                    super.onStop();
                    cancelNotification();
                    //Stop media Player
                    stopSelf();

                }

                @Override
                public void onSeekTo(long position) {
                    super.onSeekTo(position);
                }

            });
        }
    }

    /**
     * Maps category to artist, channel type to album and channel name to title, with the app logo
     * as album art.
     */
    private void updateMetadata() {
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, logo)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentItem.getCategoryName())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentItem.getChannelType())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentItem.getChannelName())
                .build());
    }

    /**
     * Wraps from the last entry to the first: with 3 entries, index 2 becomes 0, and otherwise the
     * index goes up by one.
     */
    private void skipToNextTrack() {
        if (currentIndex == playlist.size() - 1) {
            //if last in playlist
            currentIndex = 0;
            currentItem = playlist.get(currentIndex);
        } else {
            currentItem = playlist.get(++currentIndex);
        }

        // Stores the new index so a later start or PlayNewAudio broadcast reads the same position.
        new AudioStorage(getApplicationContext()).saveAudioIndex(currentIndex);
        stopPlayback();
        preparePlayer();

    }

    /**
     * Wraps from the first entry to the last: with 3 entries, index 0 becomes 2, and otherwise the
     * index goes down by one.
     */
    private void skipToPreviousTrack() {
        if (currentIndex == 0) {
            //if first in playlist
            currentIndex = playlist.size() - 1;
            currentItem = playlist.get(currentIndex);
        } else {
            currentItem = playlist.get(--currentIndex);
        }

        new AudioStorage(getApplicationContext()).saveAudioIndex(currentIndex);
        stopPlayback();
        preparePlayer();
    }

    /**
     * PLAYING shows a pause icon wired to the pause intent and PAUSED shows a play icon wired to
     * the play intent; any other state keeps the pause icon with no intent.
     */
    public void showNotification(PlaybackState playbackStatus) {
        int notificationAction = android.R.drawable.ic_media_pause;
        pauseIntent = null;
        if (playbackStatus == PlaybackState.PLAYING) {
            notificationAction = android.R.drawable.ic_media_pause;
            //create the pause action
            pauseIntent = createActionIntent(1);
        } else if (playbackStatus == PlaybackState.PAUSED) {
            notificationAction = android.R.drawable.ic_media_play;
            //create the play action
            pauseIntent = createActionIntent(0);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

        activityIntent = new Intent(this, AudioPlayer.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                1, activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later the channel name is both the notification channel's id and
            // its name, so each radio channel gets its own notification channel.
            NotificationChannel notificationChannel = new NotificationChannel(currentItem.getChannelName(), currentItem.getChannelName(), NotificationManager.IMPORTANCE_MAX);
            // Configure the notification channel.
            notificationChannel.setDescription(currentItem.getChannelName());
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationBuilder = new NotificationCompat.Builder(this, currentItem.getChannelName())
                .setShowWhen(true)
                .setAutoCancel(false)
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2))
                .setColor(getResources().getColor(R.color.AppColor))
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.logo)
                .setContentText(currentItem.getCategoryName())
                .setContentTitle(currentItem.getChannelName())
                .setContentInfo(currentItem.getChannelType())
                .setContentIntent(contentIntent)

                .addAction(android.R.drawable.ic_media_previous, "previous", createActionIntent(3))
                .addAction(notificationAction, "pause", pauseIntent)
                .addAction(android.R.drawable.ic_media_next, "next", createActionIntent(2));
        // The fixed id 101 makes each call replace the previous notification and lets
        // cancelNotification remove it.
        notificationManager.notify(101, notificationBuilder.build());


    }

    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(101);
    }

    /**
     * Codes 0 to 3 map to play, pause, next and previous, and any other code returns null; using
     * the code as the request code keeps the four pending intents apart.
     */
    public PendingIntent createActionIntent(int what) {
        PendingIntent pendingIntent = null;
        Intent calledIntent = new Intent(this, MusicBackgroundService.class);
        switch (what) {
            case 0:
                calledIntent.setAction("com.ralsavio.iteltv.audioplayer.ACTION_PLAY");
                pendingIntent = PendingIntent.getService(this, what, calledIntent, 0);
                break;
            case 1:
                calledIntent.setAction("com.ralsavio.iteltv.audioplayer.ACTION_PAUSE");
                pendingIntent = PendingIntent.getService(this, what, calledIntent, 0);
                break;
            case 2:
                calledIntent.setAction("com.ralsavio.iteltv.audioplayer.ACTION_NEXT");
                pendingIntent = PendingIntent.getService(this, what, calledIntent, 0);
                break;
            case 3:
                calledIntent.setAction("com.ralsavio.iteltv.audioplayer.ACTION_PREVIOUS");
                pendingIntent = PendingIntent.getService(this, what, calledIntent, 0);
                break;
            default:
                break;
        }
        return pendingIntent;
    }

    /**
     * Actions match without regard to case, and a missing or unknown action is ignored.
     */
    private void handleMediaAction(Intent intent) {
        if (intent == null || intent.getAction() == null)
            return;

        String action = intent.getAction();
        if (action.equalsIgnoreCase("com.ralsavio.iteltv.audioplayer.ACTION_PLAY")) {
            transportControls.play();
        } else if (action.equalsIgnoreCase("com.ralsavio.iteltv.audioplayer.ACTION_PAUSE")) {
            transportControls.pause();
        } else if (action.equalsIgnoreCase("com.ralsavio.iteltv.audioplayer.ACTION_NEXT")) {
            transportControls.skipToNext();
        } else if (action.equalsIgnoreCase("com.ralsavio.iteltv.audioplayer.ACTION_PREVIOUS")) {
            transportControls.skipToPrevious();
        } else if (action.equalsIgnoreCase("com.ralsavio.iteltv.audioplayer.ACTION_STOP")) {
            transportControls.stop();
        }
    }


}
