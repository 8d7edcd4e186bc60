/*
 * Robolectric tests for the main screen, run against the TestBackend backend with viewer 1 signed
 * in. mainScreen builds MainActivityNew and waits until its pager adapter has four pages, and page
 * selects a tab and waits for that fragment's list adapter. row binds one adapter row off-screen
 * so its views can be clicked, and pick opens a row's popup menu and fires one item. The tests
 * check the drawer, home sections, category chips, search, playing through the verification gate,
 * favourites, sharing, offline handling, presence, ads, and the profile and version prompts,
 * mostly by polling backend state and by reading the next started screen through TestBackend.next.
 */
package com.ralsavio.iteltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.iteltv.R;

/** The main screen: drawer, home page, category tabs, search, playing, favourites, sharing, offline. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    /**
     * Kept for the tests that recreate or finish the screen.
     */
    private ActivityController<MainActivityNew> controller;

    @Before
    public void setUp() {
        app = TestBackend.device();
        TestBackend.signIn(app, "1");
        PrefsHelper.putString(app, "loginNameKey", "Sam Viewer");
    }

    @After
    public void tearDown() {
        TestBackend.settle();
    }

    private MainActivityNew mainScreen() {
        controller = Robolectric.buildActivity(MainActivityNew.class).setup();
        MainActivityNew main = controller.get();
        // The page data loads asynchronously, so the helper waits for all four tabs.
        TestBackend.await(() -> main.pagerAdapter != null && main.pagerAdapter.getCount() == 4);
        return main;
    }

    /** The page's fragment, once its list has loaded. */
    private MainActivityNew.CategoryFragment page(MainActivityNew main, int position) {
        // Selecting the page makes the pager create its fragment. The one-slot array lets the
        // polling lambda hand the found fragment back.
        main.pager.setCurrentItem(position);
        MainActivityNew.CategoryFragment[] page = new MainActivityNew.CategoryFragment[1];
        TestBackend.await(() -> {
            page[0] = (MainActivityNew.CategoryFragment) main.pagerAdapter.getFragment(position);
            return page[0] != null && page[0].channelsRecyclerView != null && page[0].channelsRecyclerView.getAdapter() != null;
        });
        return page[0];
    }

    /** The row the list's adapter makes for the position. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The row is created and bound through the adapter, not laid out in the list, so this
        // works for positions the list has never shown.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Opens the row's menu and picks the item. */
    static void pick(View row, int item) {
        // Clicking the options view shows a popup. Its listener is taken from the shadow and
        // called with the wanted menu item.
        row.findViewById(R.id.textViewOptions).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @Test
    public void drawerCompanyPageAndTabs() {
        MainActivityNew main = mainScreen();
        assertEquals("Sam Viewer", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        // tvDOB shows the stored phone number.
        assertEquals("923001234567", ((TextView) main.findViewById(R.id.tvDOB)).getText().toString());
        WebView company = main.findViewById(R.id.homeWV);
        assertEquals(View.VISIBLE, company.getVisibility());
        // The home tab's web view loads news.html from AppConfig.metaUrl.
        assertEquals(AppConfig.metaUrl + "pages/news.html", shadowOf(company).getLastLoadedUrl());
        String[] titles = {"Home", "TV", "Kids", "Radio"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], main.pagerAdapter.getPageTitle(i));
        }

        // a newer version of three parts opens the download screen
        TestBackend.settle();
        PrefsHelper.putString(app, "playStoreVersion", "1.0.1");
        Robolectric.buildActivity(MainActivityNew.class).setup();
        TestBackend.next(".ActivityDownloadLatest");
    }

    @Test
    public void homeShowsItsSectionsAndMoreOpensTheWholeList() {
        MainActivityNew main = mainScreen();
        RecyclerView home = page(main, 0).channelsRecyclerView;
        assertEquals(2 + 3 + 2, count(home));
        View header = row(home, 0);
        assertEquals("TV", ((TextView) header.findViewById(R.id.tvTitle)).getText().toString());
        // More on the TV header opens the category's full list of three channels. filterChannels
        // keeps two of them for "one", and an empty filter brings back all three.
        header.findViewById(R.id.btnMore).performClick();
        ActivityCategoryChannels more = Robolectric.buildActivity(ActivityCategoryChannels.class,
                TestBackend.next(".ActivityCategoryChannels")).setup().get();
        ListView list = more.findViewById(R.id.list);
        assertEquals(3, list.getCount());
        more.filterChannels("one");
        assertEquals(2, list.getAdapter().getCount());
        more.filterChannels("");
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aTabShowsItsChipsAndRowsAndEachChipReloadsIt() {
        MainActivityNew main = mainScreen();
        MainActivityNew.CategoryFragment tv = page(main, 1);
        assertEquals(2 + 3, count(tv.channelsRecyclerView));
        RecyclerView chips = tv.horizontalRecyclerView;
        assertEquals(4, count(chips));

        // Each chip click reloads the rows for that chip, and chip 0 brings back all five rows.
        row(chips, 1).findViewById(R.id.txtView).performClick();
        TestBackend.await(() -> count(tv.channelsRecyclerView) == 1);
        row(chips, 2).findViewById(R.id.txtView).performClick();
        TestBackend.await(() -> count(tv.channelsRecyclerView) == 2);
        row(chips, 0).findViewById(R.id.txtView).performClick();
        TestBackend.await(() -> count(tv.channelsRecyclerView) == 5);
    }

    @Test
    public void searchFiltersTheShownPageEvenAFarOne() {
        MainActivityNew main = mainScreen();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivityNew.CategoryFragment radio = page(main, 3);
        assertEquals(2 + 2, count(radio.channelsRecyclerView));
        // Searching without submitting filters the page at once, so no wait is needed: the Radio
        // page drops from four rows to two.
        main.searchView.setQuery("two", false);
        assertEquals(1 + 1, count(radio.channelsRecyclerView));

        // a page that shows nothing has nothing to search: Kids has none of the viewer's favourites
        MainActivityNew.CategoryFragment kids = page(main, 2);
        // Chip 1 is the favourites filter, which empties the Kids list before the search.
        row(kids.horizontalRecyclerView, 1).findViewById(R.id.txtView).performClick();
        TestBackend.await(() -> count(kids.channelsRecyclerView) == 0);
        main.searchView.setQuery("one", false);
        assertEquals("no record found", ShadowToast.getTextOfLatestToast());

        // and once the screen is made again, as on turning
        TestBackend.settle();
        // recreate builds a new activity with new fragments, so the pager and the page are looked
        // up again on the new instance.
        controller.recreate();
        MainActivityNew turned = controller.get();
        TestBackend.await(() -> turned.pagerAdapter != null && turned.pagerAdapter.getCount() == 4);
        MainActivityNew.CategoryFragment tv = page(turned, 1);
        shadowOf(Looper.getMainLooper()).idle();
        turned.searchView.setQuery("two", false);
        assertEquals(1 + 1, count(tv.channelsRecyclerView));
    }

    @Test
    public void aTapPlaysTheChannelAfterTheGate() {
        MainActivityNew main = mainScreen();
        RecyclerView tv = page(main, 1).channelsRecyclerView;
        // A tap on a TV row opens the video player with that channel and the TV list of two
        // channels. A radio row opens the audio player instead.
        row(tv, 1).performClick();
        TestBackend.next(".VideoPlayer");
        assertEquals("News One", VideoPlayer.currentChannel.getName());
        assertEquals(2, VideoPlayer.channelList.size());

        RecyclerView radio = page(main, 3).channelsRecyclerView;
        row(radio, 1).performClick();
        TestBackend.next(".AudioPlayer");
        assertEquals("Radio One", AudioPlayer.currentChannel.getName());

        // With mobile verification stored as 0, the tap goes to mobile verification. Once the
        // country is United States and email verification is 0, the tap goes to the email screen
        // titled Verify Email.
        PrefsHelper.putString(app, "loginMobileVerifyKey", "0");
        row(tv, 1).performClick();
        TestBackend.next(".ActivityVerifyUserMobile");
        PrefsHelper.putString(app, "loginCountry", "United States");
        PrefsHelper.putString(app, "loginEmailVerifyKey", "0");
        row(tv, 1).performClick();
        assertEquals("Verify Email", TestBackend.next(".ActivityUserEmail").getStringExtra("title"));
    }

    @Test
    public void anAudioChannelOfAnotherCategoryOpensTheAudioPlayer() {
        MainActivityNew main = mainScreen();
        MainActivityNew.CategoryFragment kids = page(main, 2);
        // the chips are All, Favorites, then the category's channel types
        row(kids.horizontalRecyclerView, 2).findViewById(R.id.txtView).performClick();
        TestBackend.await(() -> count(kids.channelsRecyclerView) == 1);
        // this list's rows read their position from the laid-out list
        kids.channelsRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        kids.channelsRecyclerView.layout(0, 0, 1080, 1920);
        // The layout above is needed because findViewHolderForAdapterPosition returns only holders
        // the list has laid out.
        kids.channelsRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestBackend.next(".AudioPlayer");
        assertEquals("Stories", AudioPlayer.currentChannel.getName());
    }

    @Test
    public void theMailedLinkVerifiesTheAddressSoATapPlays() throws Exception {
        TestBackend.signIn(app, "2");
        // The outbox collects the mails the backend sends. Its size before the click marks where
        // the new mail will appear.
        JsonArray outbox = TestBackend.start().outbox;
        int sent = outbox.size();
        Robolectric.buildActivity(ActivityUserEmail.class, new Intent(app, ActivityUserEmail.class).putExtra("title", "Verify Email"))
                .setup().get().findViewById(R.id.btn_user_register1).performClick();
        TestBackend.await(() -> outbox.size() > sent);
        // The first http URL in the mail text is taken as the verification link.
        Matcher link = Pattern.compile("http://\\S+").matcher(outbox.get(sent).getAsJsonObject().get("text").getAsString());
        assertTrue(link.find());
        try {
            // opened as a browser or curl opens it
            new URL(link.group()).openStream().close();
            MainActivityNew main = mainScreen();
            TestBackend.await(() -> PrefsHelper.getString(app, "loginEmailVerifyKey", "").equals("1"));
            row(page(main, 1).channelsRecyclerView, 1).performClick();
            TestBackend.next(".VideoPlayer");
        } finally {
            // Viewer 2 is set back to unverified even when an assertion fails, so later tests
            // start from the same state.
            TestBackend.viewer("2").addProperty("email_verified", "0");
        }
    }

    private ListView favourites() {
        ActivityFavority screen = Robolectric.buildActivity(ActivityFavority.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // The favourites screen loads its list asynchronously, so the helper waits for a non-empty
        // adapter.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void favouritesAreAddedFromARowAndRemovedFromTheirScreen() {
        MainActivityNew main = mainScreen();
        RecyclerView tv = page(main, 1).channelsRecyclerView;
        // Row 4 of the TV list is channel id 3, Sports One per the share test, and its favourite
        // action adds it for viewer 1.
        pick(row(tv, 4), R.id.action_fav);
        TestBackend.await(() -> TestBackend.viewer("1").getAsJsonArray("favourites").toString().contains("\"3\""));

        ListView list = favourites();
        assertEquals(2, list.getAdapter().getCount());
        // On the favourites screen, the same menu item removes the entry. The list drops to one
        // row at once, and the backend follows.
        pick(list.getAdapter().getView(1, null, list), R.id.action_fav);
        assertEquals(1, list.getAdapter().getCount());
        TestBackend.await(() -> !TestBackend.viewer("1").getAsJsonArray("favourites").toString().contains("\"3\""));

        // a favourite plays, in the video player with the favourites as its list
        list.performItemClick(null, 0, 0);
        TestBackend.next(".VideoPlayer");
        assertEquals("News One", VideoPlayer.currentChannel.getName());
        assertEquals(1, VideoPlayer.channelList.size());
    }

    @Test
    public void eachShareCarriesTheMessageAndItsOwnLink() {
        MainActivityNew main = mainScreen();
        // Sharing needs the watch_message template from the backend, so the test waits until it
        // has been stored.
        TestBackend.await(() -> !PrefsHelper.getString(app, "watch_message", "").isEmpty());
        RecyclerView tv = page(main, 1).channelsRecyclerView;
        // Each text is the template filled with the channel name and TV, followed by
        // AppConfig.baseUrl, then .video/, then the name without its space, then the id.
        String[] expected = {"I am watching News One on TV " + AppConfig.baseUrl + ".video/NewsOne/1",
                "I am watching Sports One on TV " + AppConfig.baseUrl + ".video/SportsOne/3"};
        int[] rows = {1, 4};
        for (int i = 0; i < rows.length; i++) {
            pick(row(tv, rows[i]), R.id.action_share);
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(expected[i], ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void drawerRowsAndToolbarItemsOpenTheirScreens() {
        MainActivityNew main = mainScreen();
        ListView drawer = main.findViewById(R.id.list_drawer);
        // Drawer rows 1 to 8 each start the screen listed for them. Row 0 starts nothing and is
        // checked last.
        String[] screens = {null, ".ActivitySetting", ".ActivitySendInvite", ".ActivityAbout", ".ActivityTerms",
                ".ActivityPrivacy", ".ActivityContactUs", ".ActivityPartners", ".ActivityAppVersion"};
        for (int i = 1; i < screens.length; i++) {
            drawer.performItemClick(null, i, i);
            TestBackend.next(screens[i]);
        }
        int[] items = {R.id.menu_item_share, R.id.menu_item_favorties, R.id.menu_item_support};
        String[] itemScreens = {".ActivitySendInvite", ".ActivityFavority", ".ActivityContactUs"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            TestBackend.next(itemScreens[i]);
        }
        // Row 0 returns the pager to the first page, here from page 2.
        main.pager.setCurrentItem(2);
        drawer.performItemClick(null, 0, 0);
        assertEquals(0, main.pager.getCurrentItem());
    }

    @Test
    public void offlineItWaitsAndReloadsWhenBack() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With no active network, the screen shows a toast and its no-internet view instead of
        // tabs.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(MainActivityNew.class).setup();
        MainActivityNew main = controller.get();
        assertEquals("please check your internet connection", ShadowToast.getTextOfLatestToast());
        View noInternet = main.findViewById(R.id.lvNoInternet);
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        // A change broadcast while still offline shows the not-connected snackbar.
        TestBackend.networkChanged(app);
        TestBackend.await(() -> "Sorry! Not connected to internet".equals(TestBackend.snackbar(main)));

        TestBackend.phone(app);
        TestBackend.networkChanged(app);
        TestBackend.await(() -> "Good! Connected to Internet".equals(TestBackend.snackbar(main)));
        // Reload, once back online, loads the four tabs and hides the no-internet view.
        main.Reload(noInternet);
        TestBackend.await(() -> main.pagerAdapter != null && main.pagerAdapter.getCount() == 4);
        assertEquals(View.GONE, noInternet.getVisibility());

        // offline again: RETRY hides the page, and Reload once back shows the tabs again
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestBackend.networkChanged(app);
        // The snackbar's action view is the RETRY button.
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(View.GONE, main.pager.getVisibility());
        TestBackend.phone(app);
        TestBackend.networkChanged(app);
        main.Reload(noInternet);
        assertEquals(View.VISIBLE, main.pager.getVisibility());
    }

    @Test
    public void presenceAndAdsFollowTheScreen() {
        // The static ad list is cleared so the two ads counted come from this screen's fetch.
        AppConfig.ads.clear();
        mainScreen();
        // The main screen reports presence as lowercase online and offline, unlike the player's
        // Online.
        TestBackend.await(() -> TestBackend.viewer("1").get("logs_status").getAsString().equals("online"));
        TestBackend.await(() -> AppConfig.ads.size() == 2);
        assertEquals("1", AppConfig.ads.get(0).getId());
        controller.pause().stop().destroy();
        TestBackend.await(() -> TestBackend.viewer("1").get("logs_status").getAsString().equals("offline"));
    }

    @Test
    public void anIncompleteProfileIsRemindedAndANewVersionOffered() {
        TestBackend.signIn(app, "3");
        // With viewer 3 and an alert frequency of 1, the Profile Update Alert shows when the
        // screen starts.
        PrefsHelper.putString(app, "profile_completion_alert_frequency", "1");
        mainScreen();
        AlertDialog reminder = null;
        // The reminder is found among the shown dialogs by its title. Its positive button opens
        // the profile screen.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && "Profile Update Alert".equals(shadowOf((AlertDialog) shown).getTitle())) {
                reminder = (AlertDialog) shown;
            }
        }
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.next(".ActivityProfile_new");

        PrefsHelper.putString(app, "playStoreVersion", "2.0");
        // With 2.0 stored as the play store version, the screen, only created here, starts the
        // download screen and finishes itself.
        MainActivityNew outdated = Robolectric.buildActivity(MainActivityNew.class).create().get();
        TestBackend.next(".ActivityDownloadLatest");
        assertTrue(outdated.isFinishing());
    }
}
