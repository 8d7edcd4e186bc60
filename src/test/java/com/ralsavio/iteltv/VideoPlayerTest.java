/*
 * Robolectric tests that drive the VideoPlayer activity against the backend replacement that
 * TestBackend starts, and check both what the screen shows and what the server records. Each test
 * builds the channel list with channels(), optionally loads ads with fetchAds(), then opens the
 * player with play(), which fills VideoPlayer's static channel fields before building the
 * activity. Tests then poll with TestBackend.await, which runs the main looper, until the video
 * view plays an expected stream or a server counter changes. Server data is read back from
 * TestBackend.start().state() as JSON, such as likes, ad play counts, points and favourites.
 * tearDown destroys any open player and calls settle() so that no server call reaches the next
 * test.
 */
package com.ralsavio.iteltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralsavio.iteltv.api.AdsFetcher;
import com.ralsavio.iteltv.api.ChannelLoader;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Advertisement;
import com.ralsavio.iteltv.model.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.iteltv.R;

/** The video player: playing, ads, another channel, like and favourite, share, watch time, full screen, cast. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * The application from TestBackend.device(), set up to report a phone on Wi-Fi.
     */
    private Application app;
    /**
     * Set by play() and by tests that rebuild the player; tearDown destroys it unless it is null.
     */
    private ActivityController<VideoPlayer> controller;

    @Before
    public void setUp() {
        app = TestBackend.device();
        TestBackend.signIn(app, "1");
        PrefsHelper.putString(app, "watch_message", "I am watching [channelname] on [appname]");
        // These ad fields are static, so they are cleared here; a test then sees ads only after it
        // calls fetchAds().
        AppConfig.ads = new ArrayList<>();
        AppConfig.currentAdId = "";
        AppConfig.currentAd = null;
    }

    @After
    public void tearDown() {
        // Null when the test never opened a player, or when it has already destroyed the player
        // and cleared this field itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestBackend.settle();
    }

    /** The TV category's channels, as the list screens get them. */
    @SuppressWarnings("unchecked")
    static ArrayList<Channel> channels(String categoryId) {
        // A plain activity that serves only as the loader's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object[] result = new Object[1];
        // The callback stores the loader's result; the waiting below ends once that result is no
        // longer null.
        new ChannelLoader(activity, (r, t) -> result[0] = r).load(categoryId, "1", 0);
        // If the callback never fires, await fails the test after ten seconds.
        TestBackend.await(() -> result[0] != null);
        // The channel list is the second element of the loader's result, hence get(1) and the
        // unchecked cast.
        return (ArrayList<Channel>) ((ArrayList<?>) result[0]).get(1);
    }

    /** The ads, as the main screen fetches them. */
    @SuppressWarnings("unchecked")
    static void fetchAds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback replaces AppConfig.ads with the fetched list.
        new AdsFetcher(activity, (r, t) -> AppConfig.ads = (ArrayList<Advertisement>) r).fetchAds("");
        // This waits for a non-empty list, so a server with no ads would make the test time out.
        TestBackend.await(() -> !AppConfig.ads.isEmpty());
    }

    /** Opens the player on the channel at the index of the list, as the lists do. */
    private VideoPlayer play(ArrayList<Channel> list, int index) {
        // Sets the same static fields the list screens set; channelList gets a fresh copy of the
        // list.
        VideoPlayer.currentChannel = list.get(index);
        VideoPlayer.currentChannelId = list.get(index).getId();
        VideoPlayer.channelList = new ArrayList<>(list);
        controller = Robolectric.buildActivity(VideoPlayer.class, new Intent(app, VideoPlayer.class)
                .putExtra("ChannelType", list.get(index).getChannelType())).setup();
        return controller.get();
    }

    private EMVideoView video(Activity player) {
        return player.findViewById(R.id.video_view);
    }

    private String stream(EMVideoView view) {
        // The view keeps its source in a private field named "uri", so it is read reflectively;
        // null means nothing was ever set.
        Uri uri = ReflectionHelpers.getField(view, "uri");
        return uri == null ? null : uri.toString();
    }

    private void awaitPlaying(VideoPlayer player, String file) {
        // Both checks are needed: the view must be playing, and its source must be metaUrl +
        // "streams/" + file, so an ad or the previous channel does not count.
        TestBackend.await(() -> video(player).isPlaying() && (AppConfig.metaUrl + "streams/" + file).equals(stream(video(player))));
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aVideoChannelPlaysWithItsDetails() {
        // Index 1 of the TV list is News Two, whose stream is news-two.m3u8.
        VideoPlayer player = play(channels("1"), 1);
        awaitPlaying(player, "news-two.m3u8");
        assertEquals("News Two", text(player, R.id.tvChannelName));
        assertEquals("TV", text(player, R.id.tvChannelCategory));
        // The like count is shown with a trailing space, so the expected text is the server's
        // total_likes plus " ".
        assertEquals(TestBackend.start().state().getAsJsonArray("channels").get(1).getAsJsonObject().get("total_likes").getAsString() + " ",
                text(player, R.id.tvLikeCount));
    }

    @Test
    public void anImageAdIsShownLoggedAndThenTheChannelPlays() {
        fetchAds();
        // The first ad is the image ad shown in the WebView.
        JsonObject ad = TestBackend.start().state().getAsJsonArray("ads").get(0).getAsJsonObject();
        int shown = ad.get("total_play_count").getAsInt();
        VideoPlayer player = play(channels("1"), 0);
        WebView page = player.findViewById(R.id.myAudioAd);
        TestBackend.await(() -> (AppConfig.metaUrl + "pages/ad.html").equals(shadowOf(page).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, page.getVisibility());
        // The test polls this same JsonObject, so its count changes as the server logs the play.
        TestBackend.await(() -> ad.get("total_play_count").getAsInt() == shown + 1);
        assertFalse(video(player).isPlaying());

        // The shadow WebView only records the URL it was given, so the test calls onPageFinished
        // itself.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // Eleven seconds of clock takes the ad past its countdown, after which the channel plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        awaitPlaying(player, "news-one.m3u8");
        player.skipAdClick(null);
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void aVideoAdPlaysInTheAdViewAndIsSkippedAfterItsCountdown() {
        fetchAds();
        // Dropping the image ad leaves a video ad first, which plays in myVideoAd.
        AppConfig.ads.remove(0);
        VideoPlayer player = play(channels("1"), 2);
        EMVideoView adView = player.findViewById(R.id.myVideoAd);
        TestBackend.await(() -> adView.isPlaying() && (AppConfig.metaUrl + "streams/ad.mp4").equals(stream(adView)));
        // A skip during the countdown does nothing, so the channel still is not playing.
        player.skipAdClick(null);
        assertFalse(video(player).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // After eleven seconds the skip is accepted and the channel starts.
        player.skipAdClick(null);
        awaitPlaying(player, "sports-one.m3u8");
        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void withInterstitialsOffAPickShowsOneAdThatWaitsForItsCountdown() {
        // "0" turns interstitial ads off for this test.
        PrefsHelper.putString(app, "show_interstitial_ad", "0");
        fetchAds();
        VideoPlayer player = play(channels("1"), 0);
        WebView page = player.findViewById(R.id.myAudioAd);
        TestBackend.await(() -> page.getVisibility() == View.VISIBLE);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        awaitPlaying(player, "news-one.m3u8");
        // Settling first lets the ad play from opening the player be logged before it is counted.
        TestBackend.settle();
        int shown = adPlays();

        // frames no longer move the clock on, so the next countdown runs only as the test moves it
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        ((ListView) player.findViewById(R.id.list)).performItemClick(null, 2, 2);
        EMVideoView adView = player.findViewById(R.id.myVideoAd);
        TestBackend.await(() -> adView.isPlaying());
        TestBackend.settle();
        // Picking a channel from the list logs exactly one more ad play, and leaves no dialog up.
        assertEquals(shown + 1, adPlays());
        assertTrue(TestBackend.noDialogShowing());
        // With the clock held still, the countdown has not ended, so the skip leaves the ad
        // playing.
        player.skipAdClick(null);
        assertTrue(adView.isPlaying());
        player.findViewById(R.id.exomedia_controls_full_screen_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    /** How often the server has logged its ads as shown. */
    static int adPlays() {
        // Sums total_play_count over all ads, so a test sees a play whichever ad was shown.
        int plays = 0;
        for (JsonElement ad : TestBackend.start().state().getAsJsonArray("ads")) {
            plays += ad.getAsJsonObject().get("total_play_count").getAsInt();
        }
        return plays;
    }

    @Test
    public void anotherChannelIsPickedFromTheListOrByNextAndPrevious() {
        ArrayList<Channel> tv = channels("1");
        VideoPlayer player = play(tv, 1);
        awaitPlaying(player, "news-two.m3u8");
        // The list order is News One, News Two, Sports One, so next from News Two gives Sports
        // One.
        player.findViewById(R.id.btnNext).performClick();
        awaitPlaying(player, "sports-one.m3u8");
        // the last channel's next is the first
        player.findViewById(R.id.btnNext).performClick();
        awaitPlaying(player, "news-one.m3u8");
        // Previous from News One wraps back to the last channel.
        player.findViewById(R.id.btnPre).performClick();
        awaitPlaying(player, "sports-one.m3u8");

        ListView list = player.findViewById(R.id.list);
        list.performItemClick(null, 1, 1);
        awaitPlaying(player, "news-two.m3u8");
        assertEquals("News Two", text(player, R.id.tvChannelName));
    }

    @Test
    public void likeDislikeAndFavouriteAreKept() {
        // Replaces the sign-in of account "1" from setUp, so this test uses account "2".
        TestBackend.signIn(app, "2");
        VideoPlayer player = play(channels("1"), 2);
        awaitPlaying(player, "sports-one.m3u8");
        JsonObject sports = TestBackend.start().state().getAsJsonArray("channels").get(2).getAsJsonObject();
        int likes = sports.get("total_likes").getAsInt();
        player.onLikeClick(player.findViewById(R.id.btnLike));
        // The shown count goes up at once, before the server has recorded the like.
        assertEquals((likes + 1) + " ", text(player, R.id.tvLikeCount));
        TestBackend.await(() -> sports.get("total_likes").getAsInt() == likes + 1);

        player.onUnlikeClick(player.findViewById(R.id.btnUnLike));
        TestBackend.await(() -> sports.get("total_likes").getAsInt() == likes);
        player.findViewById(R.id.btnFav).performClick();
        // Sports One's id is "3"; the favourites array holds it as a JSON string.
        TestBackend.await(() -> TestBackend.viewer("2").getAsJsonArray("favourites").toString().contains("\"3\""));
        // Settling before destroying lets the favourite and like calls end while the player still
        // exists.
        TestBackend.settle();
        controller.pause().stop().destroy();

        VideoPlayer again = play(channels("1"), 2);
        // The reopened player fetches the stored state and shows it through the tags of the unlike
        // and favourite buttons.
        TestBackend.await(() -> "1".equals(again.findViewById(R.id.btnUnLike).getTag().toString())
                && "1".equals(again.findViewById(R.id.btnFav).getTag().toString()));
        again.findViewById(R.id.btnFav).performClick();
        TestBackend.await(() -> !TestBackend.viewer("2").getAsJsonArray("favourites").toString().contains("\"3\""));
        again.onUnlikeClick(again.findViewById(R.id.btnUnLike));
    }

    @Test
    public void aSharedLinkOpensThePlayerOnItsChannel() {
        VideoPlayer player = play(channels("1"), 1);
        player.shareChannelClick(null);
        // The started activity is a chooser that wraps the send intent under EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The link is baseUrl + ".video/NewsTwo/2", built from the channel's name without spaces
        // and its id.
        String link = AppConfig.baseUrl + ".video/NewsTwo/2";
        assertEquals("I am watching News Two on TV " + link,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The manifest must resolve this link to exactly one activity, the player.
        List<ResolveInfo> players = app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0);
        assertEquals(1, players.size());
        assertEquals(VideoPlayer.class.getName(), players.get(0).activityInfo.name);
        controller.pause().stop().destroy();

        // the player still holds the channel from before
        controller = Robolectric.buildActivity(VideoPlayer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        awaitPlaying(controller.get(), "news-two.m3u8");
        controller.pause().stop().destroy();

        // a link to a channel the server does not have plays nothing
        VideoPlayer.currentChannel = null;
        controller = Robolectric.buildActivity(VideoPlayer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.baseUrl + "Gone/99"))).setup();
        // Settling lets the lookup of the unknown channel end before the check.
        TestBackend.settle();
        assertNull(stream(video(controller.get())));
    }

    @Test
    public void watchTimeAndPresenceAreReported() {
        VideoPlayer player = play(channels("1"), 1);
        awaitPlaying(player, "news-two.m3u8");
        // Points before any watch time is reported.
        int points = TestBackend.viewer("1").get("point").getAsInt();
        // Five minutes of playing makes the server show the viewer as "Watching".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        TestBackend.await(() -> TestBackend.viewer("1").get("logs_status").getAsString().equals("Watching"));
        // Switching channels reports the time spent on News Two, raising the points and adding a
        // history entry.
        player.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        TestBackend.await(() -> TestBackend.viewer("1").get("point").getAsInt() > points);
        JsonArray history = TestBackend.viewer("1").getAsJsonArray("history");
        assertEquals("Watched News Two", history.get(history.size() - 1).getAsJsonObject().get("title").getAsString());
        // the minutes since the switch are reported once (frames no longer move the clock on)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // Pausing reports the minutes since the switch.
        controller.pause();
        TestBackend.settle();
        int reported = TestBackend.viewer("1").get("point").getAsInt();
        // A second resume and pause reports nothing more, since the clock has not moved, so the
        // points stay the same.
        controller.resume().pause();
        TestBackend.settle();
        assertEquals(reported, TestBackend.viewer("1").get("point").getAsInt());
        controller.stop().destroy();
        // Cleared so that tearDown does not destroy the player a second time.
        controller = null;
        // Once the player is gone the server shows the viewer as "Online".
        TestBackend.await(() -> TestBackend.viewer("1").get("logs_status").getAsString().equals("Online"));
    }

    @Test
    public void fullScreenTurnsThePlayer() {
        VideoPlayer player = play(channels("1"), 1);
        player.findViewById(R.id.exomedia_controls_full_screen_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // The "+land" qualifier makes resources resolve as landscape for the change that follows.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // In landscape the action bar is hidden.
        assertFalse(player.getSupportActionBar().isShowing());
        // A second click on the same button asks for portrait again.
        player.findViewById(R.id.exomedia_controls_full_screen_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
    }

    @Test
    public void castingFindsNoDeviceAndPlaysOnThePhone() throws Exception {
        VideoPlayer player = play(channels("1"), 1);
        awaitPlaying(player, "news-two.m3u8");
        // A support-library menu, into which the player inflates its menu so the cast item can be
        // found.
        android.view.Menu menu = new android.support.v7.view.menu.MenuBuilder(player);
        player.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.media_route_menu_item) != null);
        // No cast device is found, so the player starts the local player instead.
        player.castChannelClick(null);
        // Waits for that screen, discarding any other started activities.
        Intent local = TestBackend.next(".mediaplayer.LocalPlayerActivity");
        assertEquals(AppConfig.metaUrl + "streams/news-two.m3u8", local.getBundleExtra("media").getString("url"));
        Activity localPlayer = Robolectric.buildActivity(com.ralsavio.iteltv.mediaplayer.LocalPlayerActivity.class, local).setup().get();
        TestBackend.await(() -> video(localPlayer).isPlaying());
    }

    @Test
    public void aLostConnectionIsShownAndTheChannelReloadedWhenBack() {
        VideoPlayer player = play(channels("1"), 1);
        awaitPlaying(player, "news-two.m3u8");
        // A null active network makes the device report no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TestBackend.networkChanged(app);
        TestBackend.await(() -> "Sorry! Not connected to internet".equals(TestBackend.snackbar(player)));
        TestBackend.phone(app);
        // Stopping playback here means the wait below passes only once the player starts the
        // channel again.
        video(player).stopPlayback();
        TestBackend.networkChanged(app);
        awaitPlaying(player, "news-two.m3u8");
    }
}
