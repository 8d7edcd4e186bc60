package com.ralsavio.iteltv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonObject;
import com.ralsavio.iteltv.TestBackend;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Advertisement;
import com.ralsavio.iteltv.model.Channel;
import com.ralsavio.iteltv.model.Metadata;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;


/** The api classes of the first commit, run from an activity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ExistingApiTest extends ApiTestBase {

    private JsonObject viewer(int index) {
        return backend.state().getAsJsonArray("viewers").get(index).getAsJsonObject();
    }

    @Test
    public void companyInfoGivesThePagesOfTheCompany() throws Exception {
        new CompanyInfoLoader(activity, callback).loadCompanyInfo("", "20");
        await();
        assertEquals("companyInfo", type);
        String about = ((JSONArray) result).getJSONObject(0).getString("about_us");
        assertEquals(AppConfig.metaUrl + "pages/about.html", about);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void categoryPageGivesTypesAndChannelsWithTheirStream() throws Exception {
        new ChannelLoader(activity, callback).load("1", "1", 0);
        await();
        assertEquals("categories", type);
        ArrayList<ArrayList<?>> lists = (ArrayList<ArrayList<?>>) result;
        assertEquals("[News, Sports]", lists.get(0).toString());
        Channel first = (Channel) lists.get(1).get(0);
        assertEquals("News One", first.getChannelName());
        assertEquals("TV", first.getCategoryName());
        assertEquals("1", first.getFavorite());
        assertEquals(AppConfig.metaUrl + "streams/news-one.m3u8", AppConfig.decryptBlowfish("news-one", first.getEncryptedUrl()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void channelListFiltersByTypeAndBringsAds() {
        new ChannelListLoader(activity, callback).loadChannels("1", "News", 0);
        await();
        assertEquals("channels", type);
        ArrayList<ArrayList<?>> lists = (ArrayList<ArrayList<?>>) result;
        assertEquals(2, lists.get(0).size());
        assertEquals("image", ((Advertisement) lists.get(1).get(0)).getAdType());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void channelDetailGivesTheChannelAndItsAds() throws Exception {
        new ChannelDetailLoader(activity, callback).loadDetail("3");
        await();
        assertEquals("channeldetail", type);
        ArrayList<Object> list = (ArrayList<Object>) result;
        Channel channel = (Channel) list.get(0);
        assertEquals("Sports One", channel.getName());
        assertEquals("60", channel.getValidityMinutes());
        assertEquals(3, ((ArrayList<Channel>) list.get(1)).size());
        assertEquals("1", ((JSONArray) list.get(3)).getJSONObject(0).getString("ad_id"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favouritesListTheViewersFavourites() {
        new FavouriteLoader(activity, callback).loadFavourites("0");
        await();
        ArrayList<Channel> favourites = (ArrayList<Channel>) ((ArrayList<?>) result).get(0);
        assertEquals("News One", favourites.get(0).getName());
        assertEquals("1", favourites.get(0).getFavorite());
    }

    @Test
    public void profileUpdateChangesTheAccountAndThePrefs() {
        ArrayList<String> phones = new ArrayList<>();
        phones.add("14155550100");
        ArrayList<String> keys = new ArrayList<>();
        keys.add("fname");
        ArrayList<String> values = new ArrayList<>();
        values.add("Kim Renamed");
        new ProfileUpdater(activity, callback).updateProfile(phones, keys, values);
        await();
        assertEquals("updated", type);
        assertEquals("Kim Renamed", viewer(1).get("fname").getAsString());
        assertEquals("Kim Renamed", PrefsHelper.getString(activity, "loginNameKey", ""));
        assertEquals("Watch [channelname] on [appname]", PrefsHelper.getString(activity, "watch_message", ""));
    }

    @Test
    public void streamReportAddsThePoints() throws Exception {
        int before = viewer(0).get("point").getAsInt();
        JSONObject params = new JSONObject();
        params.put("channel_id", "2");
        params.put("ss_channel_id", "2");
        params.put("stream_duration", "300");
        params.put("logs_status", "Watching");
        new StreamReporter(activity, callback).reportStream(params);
        TestBackend.await(() -> viewer(0).get("point").getAsInt() == before + 5);
        assertEquals("Watching", viewer(0).get("logs_status").getAsString());
    }

    @Test
    public void balanceAndTopupReportTheTotal() {
        new BalanceLoader(activity, callback).load();
        await();
        assertEquals("UserBalance", type);
        int total = Integer.parseInt(((Metadata) result).getValue());
        new TopupRequestTask(activity, callback).request("10", "Operator", "Daily");
        await();
        assertEquals(total - 10, Integer.parseInt(((Metadata) result).getValue()));
    }

    @Test
    public void passwordRequestSendsThePassword() {
        new ViewerRequester(activity, callback).sendViewerRequest("923001234567");
        await();
        assertEquals("Success", type);
        assertTrue(((String) result).contains("sent"));
        assertTrue(backend.outbox.toString().contains("secret1"));
    }

    @Test
    public void failuresReachTheCallers() {
        // an unknown phone gets the server's own message
        new ViewerRequester(activity, callback).sendViewerRequest("0000");
        await();
        assertTrue(((String) result).contains("No account"));

        // "no data found" leaves the list empty
        new ChannelListLoader(activity, callback).loadChannels("1", "Cooking", 0);
        await();
        assertTrue(((ArrayList<?>) result).isEmpty());

        // a top-up above the balance is refused with a toast and no result
        new TopupRequestTask(activity, callback).request("999999", "Operator", "Daily");
        TestBackend.await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("too low"));
        assertTrue(!called);

        // no network: the caller gets nulls
        String url = AppConfig.companyInfoUrl;
        AppConfig.companyInfoUrl = "http://127.0.0.1:1/";
        try {
                new CompanyInfoLoader(activity, callback).loadCompanyInfo("", "20");
            await();
            assertNull(result);
            assertNull(type);
        } finally {
            AppConfig.companyInfoUrl = url;
        }
    }
}
