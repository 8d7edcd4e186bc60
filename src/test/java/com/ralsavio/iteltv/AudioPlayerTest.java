/*
 * Robolectric tests for the audio player activity and the background service it starts and binds
 * to play radio streams. setUp signs viewer 1 in, resets the static ad state in AppConfig, makes
 * every shadowed stream report a one-hour length, and builds a service controller whose binder
 * answers the player's bind. The helpers act as the host: play fills the player's static channel
 * fields before building the activity, serviceStarted creates and starts the service from the
 * intent the player sent, and awaitPlaying polls until the service's player runs the expected
 * stream URL. The tests then drive buttons, broadcasts, focus changes and notification actions,
 * and check the player, the service and the backend's state.
 */
package com.ralsavio.iteltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.ListView;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.AudioStorage;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.iteltv.R;

/** The audio player and its background service. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private Application app;
    /**
     * Kept so tearDown can take the player through pause, stop and destroy. A test that finishes
     * the player itself sets it to null.
     */
    private ActivityController<AudioPlayer> controller;
    /**
     * Replaced by newService when a test needs a fresh service after destroying one.
     */
    private ServiceController<MusicBackgroundService> service;

    @Before
    public void setUp() {
        app = TestBackend.device();
        TestBackend.signIn(app, "1");
        // The share test expects [channelname] and [appname] in this template to be filled in.
        PrefsHelper.putString(app, "listen_message", "I am listening to [channelname] on [appname]");
        // AppConfig's ad fields are static and outlive a test, so they are reset here to keep one
        // test's ads from reaching the next.
        AppConfig.ads = new ArrayList<>();
        AppConfig.currentAdId = "";
        AppConfig.currentAd = null;
        // the host's media player plays any stream for an hour
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        newService();
    }

    /** The host starts the service and binds the player to it. */
    private void newService() {
        // buildService only constructs the service. Its onCreate and onStartCommand run later, in
        // serviceStarted or in the test itself.
        service = Robolectric.buildService(MusicBackgroundService.class);
        // Robolectric does not bind services on its own, so the service's own binder is registered
        // for its component. The player's bindService then receives that binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicBackgroundService.class),
                service.get().onBind(null));
    }

    @After
    public void tearDown() {
        // Null when a test has already destroyed its player.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestBackend.settle();
    }

    /** Opens the player on the radio channel at the index, as the lists do. */
    private AudioPlayer play(int index) {
        // The order of this list fixes the indexes: 0 plays radio-one.mp3 and 1 plays
        // radio-two.mp3, as the tests below await.
        ArrayList<Channel> radio = VideoPlayerTest.channels("2");
        // The player reads its channel and list from static fields, so they must be set before the
        // activity is built.
        AudioPlayer.currentChannel = radio.get(index);
        AudioPlayer.currentChannelId = radio.get(index).getId();
        AudioPlayer.channelList = new ArrayList<>(radio);
        controller = Robolectric.buildActivity(AudioPlayer.class).setup();
        return controller.get();
    }

    /** Starts the service when the player asks for it, as the host does. */
    private boolean serviceStarted() {
        // Once the service has a media player, it has already been started, so the started-service
        // queue is read only before that.
        if (service.get().mediaPlayer == null) {
            Intent started = shadowOf(app).getNextStartedService();
            // Only an intent for MusicBackgroundService starts the service. Any other intent is
            // taken off the queue, and the check runs again on the next poll.
            if (started != null && started.getComponent().getClassName().equals(MusicBackgroundService.class.getName())) {
                service.withIntent(started).create().startCommand(0, 1);
            }
        }
        return service.get().mediaPlayer != null;
    }

    private MediaPlayer player() {
        return service.get().mediaPlayer;
    }

    private void awaitPlaying(String file) {
        // Passes only when the service is started, its player is playing, and its data source
        // equals AppConfig.metaUrl plus streams/ plus the file name. A previous stream that is
        // still playing does not pass.
        TestBackend.await(() -> serviceStarted() && player().isPlaying()
                && DataSource.toDataSource(AppConfig.metaUrl + "streams/" + file).equals(shadowOf(player()).getDataSource()));
    }

    private boolean meterRuns(AudioPlayer audio) {
        // The meter's private running flag is read by reflection.
        return ReflectionHelpers.getField(audio.findViewById(R.id.vumeter), "running");
    }

    @Test
    public void aRadioChannelPlaysThroughTheService() {
        AudioPlayer audio = play(0);
        awaitPlaying("radio-one.mp3");
        assertTrue(meterRuns(audio));
        assertEquals(View.GONE, audio.findViewById(R.id.tvLoading).getVisibility());
        assertEquals("Radio One", ((android.widget.TextView) audio.findViewById(R.id.tvChannelName)).getText().toString());
    }

    @Test
    public void playAndPauseReachTheServicesPlayer() {
        AudioPlayer audio = play(0);
        awaitPlaying("radio-one.mp3");
        // The play button toggles. The first click pauses the service's player and stops the
        // meter, and the second resumes both.
        audio.findViewById(R.id.btnPlay).performClick();
        assertFalse(player().isPlaying());
        assertFalse(meterRuns(audio));
        audio.findViewById(R.id.btnPlay).performClick();
        assertTrue(player().isPlaying());
        assertTrue(meterRuns(audio));
    }

    @Test
    public void nextPreviousAndTheListPlayTheChosenChannel() {
        // Viewer 1 likes channel 5, the second radio channel, so picking that channel later must
        // show its like tag as 1.
        TestBackend.viewer("1").getAsJsonObject("likes").addProperty("5", "like");
        // The backend's live state object is held, so its total_views can be polled while the
        // backend changes it.
        JsonObject radioTwo = TestBackend.start().state().getAsJsonArray("channels").get(4).getAsJsonObject();
        AudioPlayer audio = play(0);
        awaitPlaying("radio-one.mp3");
        audio.findViewById(R.id.btnNext).performClick();
        awaitPlaying("radio-two.mp3");
        // the last channel has no next
        audio.findViewById(R.id.btnNext).performClick();
        awaitPlaying("radio-two.mp3");
        audio.findViewById(R.id.btnPre).performClick();
        awaitPlaying("radio-one.mp3");
        ListView list = audio.findViewById(R.id.list);
        int views = radioTwo.get("total_views").getAsInt();
        // Picking position 1 from the list plays the second channel and must add one to its
        // total_views on the backend.
        list.performItemClick(null, 1, 1);
        awaitPlaying("radio-two.mp3");
        // the picked channel is counted, and its own like is shown
        TestBackend.await(() -> radioTwo.get("total_views").getAsInt() == views + 1);
        TestBackend.settle();
        assertEquals("1", audio.findViewById(R.id.btnLike).getTag().toString());
    }

    @Test
    public void withInterstitialsOffNoSpinnerStaysAndAPickShowsOneAd() {
        // With interstitials set to 0, the player must not leave a dialog showing, either after
        // starting or after a pick.
        PrefsHelper.putString(app, "show_interstitial_ad", "0");
        AudioPlayer audio = play(0);
        awaitPlaying("radio-one.mp3");
        assertTrue(TestBackend.noDialogShowing());
        // The ad play count is read before the pick, so exactly one more play can be checked once
        // everything has settled.
        VideoPlayerTest.fetchAds();
        int shown = VideoPlayerTest.adPlays();
        ((ListView) audio.findViewById(R.id.list)).performItemClick(null, 1, 1);
        TestBackend.await(() -> VideoPlayerTest.adPlays() > shown);
        TestBackend.settle();
        assertEquals(shown + 1, VideoPlayerTest.adPlays());
        assertTrue(TestBackend.noDialogShowing());
    }

    @Test
    public void theServicePlaysTheEntryChosenFromANewList() {
        play(0);
        awaitPlaying("radio-one.mp3");
        AudioStorage storage = new AudioStorage(app);
        storage.saveAudioList(VideoPlayerTest.channels("1"));
        storage.saveAudioIndex(2);
        // The broadcast makes the running service reload the list and index stored through
        // AudioStorage. Index 2 of that list plays sports-one.m3u8.
        app.sendBroadcast(new Intent("com.ralsavio.iteltv.audioplayer.PlayNewAudio").putExtra("hide_notification", "yes"));
        awaitPlaying("sports-one.m3u8");

        // an index past the list's end stops the service
        storage.saveAudioIndex(9);
        app.sendBroadcast(new Intent("com.ralsavio.iteltv.audioplayer.PlayNewAudio"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // once it has ended, nothing is kept, and a start with nothing stored stops at once
        service.destroy();
        assertNull(storage.loadAudioList());
        newService();
        service.create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(player());
    }

    @Test
    public void aStreamThatCannotBeOpenedStopsTheService() {
        // The shadow throws this IOException when the stream's URL is set as the data source, so
        // opening the stream fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(AppConfig.metaUrl + "streams/radio-one.mp3"), new IOException("unreachable"));
        play(0);
        // Only the start is awaited. The failed open must then have made the service stop itself.
        TestBackend.await(this::serviceStarted);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aTurnedPlayerBindsTheServiceAgain() {
        play(0);
        awaitPlaying("radio-one.mp3");
        // recreate destroys and rebuilds the activity as turning the device does, and the new
        // instance must bind the service again.
        controller.recreate();
        TestBackend.await(() -> controller.get().serviceBound);
    }

    @Test
    public void aLostConnectionStopsThePlayerUntilItIsBack() {
        AudioPlayer audio = play(1);
        awaitPlaying("radio-two.mp3");
        // Clearing the active network and sending the change broadcast makes the player show the
        // connection message and stop. TestBackend.phone restores a network, and the same stream
        // resumes.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TestBackend.networkChanged(app);
        assertEquals("Check internet connection", ((android.widget.TextView) audio.findViewById(R.id.tvLoading)).getText().toString());
        assertFalse(player().isPlaying());
        TestBackend.phone(app);
        TestBackend.networkChanged(app);
        awaitPlaying("radio-two.mp3");
    }

    @Test
    public void likeFavouriteAndShareAreKept() {
        // Signing in viewer 2 replaces viewer 1 from setUp, so the like and favourite changes land
        // on viewer 2's record.
        TestBackend.signIn(app, "2");
        AudioPlayer audio = play(1);
        awaitPlaying("radio-two.mp3");
        JsonObject radioTwo = TestBackend.start().state().getAsJsonArray("channels").get(4).getAsJsonObject();
        int likes = radioTwo.get("total_likes").getAsInt();
        // Like is called directly with its button. The first call adds one to total_likes and the
        // second takes it back, and each change is awaited on the backend.
        audio.onLikeClick(audio.findViewById(R.id.btnLike));
        TestBackend.await(() -> radioTwo.get("total_likes").getAsInt() == likes + 1);
        audio.onLikeClick(audio.findViewById(R.id.btnLike));
        TestBackend.await(() -> radioTwo.get("total_likes").getAsInt() == likes);
        // The favourite button toggles channel id 5 in the viewer's favourites, which is checked
        // by searching the array's JSON text for the quoted id.
        audio.findViewById(R.id.btnFav).performClick();
        TestBackend.await(() -> TestBackend.viewer("2").getAsJsonArray("favourites").toString().contains("\"5\""));
        audio.findViewById(R.id.btnFav).performClick();
        TestBackend.await(() -> !TestBackend.viewer("2").getAsJsonArray("favourites").toString().contains("\"5\""));

        audio.shareChannelClick(null);
        Intent chooser;
        // Earlier started activities are skipped until the ACTION_CHOOSER intent, which wraps the
        // share intent in EXTRA_INTENT.
        while ((chooser = shadowOf(app).getNextStartedActivity()) != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
        }
        // The link is AppConfig.baseUrl, then .audio/, then the channel name without its space,
        // then the channel id.
        String link = AppConfig.baseUrl + ".audio/RadioTwo/5";
        assertEquals("I am listening to Radio Two on TV " + link,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The manifest must route this link to AudioPlayer and to no other activity.
        List<ResolveInfo> players = app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0);
        assertEquals(1, players.size());
        assertEquals(AudioPlayer.class.getName(), players.get(0).activityInfo.name);
    }

    @Test
    public void aSharedLinkOpensThePlayerOnItsChannel() {
        // The static channel is cleared, so the player has to take its channel from the link.
        AudioPlayer.currentChannel = null;
        controller = Robolectric.buildActivity(AudioPlayer.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.baseUrl + ".audio/RadioTwo/5"))).setup();
        awaitPlaying("radio-two.mp3");
    }

    @Test
    public void anAdPlaysFirstAndIsLogged() {
        VideoPlayerTest.fetchAds();
        // With the first fetched ad removed, the ad expected to play is the backend's second one,
        // and its total_play_count must rise by one.
        AppConfig.ads.remove(0);
        JsonObject ad = TestBackend.start().state().getAsJsonArray("ads").get(1).getAsJsonObject();
        int shown = ad.get("total_play_count").getAsInt();
        AudioPlayer audio = play(0);
        EMVideoView adView = audio.findViewById(R.id.myVideoAd);
        TestBackend.await(() -> adView.isPlaying());
        TestBackend.await(() -> ad.get("total_play_count").getAsInt() == shown + 1);
        // The clock is moved on eleven seconds before skipAdClick. After the skip, the radio
        // stream plays and the ad view is invisible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        audio.skipAdClick(null);
        awaitPlaying("radio-one.mp3");
        assertEquals(View.INVISIBLE, adView.getVisibility());
    }

    private Notification notification() {
        // The tests read the service's playback notification under id 101. The value is null when
        // none is posted, as the resume check expects.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101);
    }

    /**
     * Taps the notification's action: the service gets its intent, and its media session the
     * command that the service's controller sends (the host's session service does not route it).
     */
    private void tap(Notification shown, int action) throws Exception {
        // The PendingIntent's saved intent is passed straight to the service's onStartCommand,
        // with start id 2.
        Intent intent = shadowOf(shown.actions[action].actionIntent).getSavedIntent();
        service.get().onStartCommand(intent, 0, 2);
        // The callback name is built from the action's last underscore-separated word, lowercased,
        // and is matched below ignoring case.
        String command = "on" + intent.getAction().substring(intent.getAction().lastIndexOf('_') + 1).toLowerCase();
        MediaSessionCompat session = ReflectionHelpers.getField(service.get(), "mediaSession");
        // The framework session's callback stub is read by reflection, and every method with that
        // name is invoked. String parameters get the package name and all other parameters get 0.
        Object stub = ReflectionHelpers.getField(session.getMediaSession(), "mCbStub");
        for (Method method : stub.getClass().getMethods()) {
            if (method.getName().equalsIgnoreCase(command)) {
                Object[] args = new Object[method.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = method.getParameterTypes()[i] == String.class ? app.getPackageName() : 0;
                }
                method.invoke(stub, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNotificationControlsThePlayerWhileAway() throws Exception {
        play(0);
        awaitPlaying("radio-one.mp3");
        // With the player paused, the service keeps playing and posts a notification with three
        // actions. Action 1 toggles play, action 2 moves to the next channel, and action 0 moves
        // to the previous one.
        controller.pause();
        Notification shown = notification();
        assertNotNull(shown);
        assertEquals(3, shown.actions.length);
        tap(shown, 1);
        TestBackend.await(() -> !player().isPlaying());
        // The notification is fetched again before each tap, so the tap uses the latest posted
        // actions.
        tap(notification(), 1);
        TestBackend.await(() -> player().isPlaying());
        tap(notification(), 2);
        awaitPlaying("radio-two.mp3");
        tap(notification(), 0);
        awaitPlaying("radio-one.mp3");
        // Resuming the player takes the notification away.
        controller.resume();
        assertNull(notification());
    }

    @Test
    public void unpluggedHeadphonesAndLostFocusPause() throws Exception {
        play(0);
        awaitPlaying("radio-one.mp3");
        // ACTION_AUDIO_BECOMING_NOISY, the unplugged-headphones broadcast, pauses the player and
        // leaves the notification up.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player().isPlaying());
        assertNotNull(notification());

        // after a lost focus has released the player, unplugging pauses nothing and play builds a new one
        service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        tap(notification(), 1);
        TestBackend.await(() -> player() != null && player().isPlaying());

        // Focus changes are sent to the service directly. A gain resumes playback, and a transient
        // loss pauses it.
        service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player().isPlaying());
        service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player().isPlaying());

        // a skip after a permanent loss plays the next channel
        service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        tap(notification(), 2);
        awaitPlaying("radio-two.mp3");
    }

    @Test
    public void listenTimeAndPresenceAreReported() {
        AudioPlayer audio = play(0);
        awaitPlaying("radio-one.mp3");
        // The viewer's points before any listening time is reported.
        int points = TestBackend.viewer("1").get("point").getAsInt();
        // Five minutes on the main looper's clock let the timed reports run, after which the
        // backend must show the viewer as Listening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        TestBackend.await(() -> TestBackend.viewer("1").get("logs_status").getAsString().equals("Listening"));
        // Moving to the next channel reports the time spent on Radio One. The points rise, and the
        // last history entry names that channel.
        audio.findViewById(R.id.btnNext).performClick();
        awaitPlaying("radio-two.mp3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        TestBackend.await(() -> TestBackend.viewer("1").get("point").getAsInt() > points);
        JsonArray history = TestBackend.viewer("1").getAsJsonArray("history");
        assertEquals("Watched Radio One", history.get(history.size() - 1).getAsJsonObject().get("title").getAsString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Destroying the player sets the viewer's status back to Online.
        controller.pause().stop().destroy();
        TestBackend.await(() -> TestBackend.viewer("1").get("logs_status").getAsString().equals("Online"));
        TestBackend.settle();
        // the next player, left at once, reports no minutes again (frames no longer move the clock on)
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        int reported = TestBackend.viewer("1").get("point").getAsInt();
        newService();
        play(0);
        awaitPlaying("radio-one.mp3");
        // The player is left as soon as it plays. It is set to null so tearDown does not destroy
        // it twice, and after settling the points must be unchanged.
        controller.pause().stop().destroy();
        controller = null;
        TestBackend.settle();
        assertEquals(reported, TestBackend.viewer("1").get("point").getAsInt());
    }
}
