/*
 * Each case starts a local backend, sets up a Robolectric activity with a stored login id of "1",
 * and then runs one api class against a refusal, an empty reply, a reply with the wrong shape or
 * an address that cannot connect. It checks what reaches the shared callback, or the latest toast
 * where no callback should come. Static URLs in AppConfig are swapped for each case and restored
 * in finally blocks.
 */
package com.ralsavio.iteltv.api;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralsavio.iteltv.TestBackend;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** How the api classes of the first commit hand refusals and failed connections to their callers. */
@RunWith(RobolectricTestRunner.class)
public class ExistingApiTest {
    private Activity activity;
    /**
     * The callback writes result, type and called, and the test reads them after await; type is
     * only checked by the company-info case.
     */
    private Object result;
    private String type;
    private boolean called;
    private final ResultCallback callback = (r, t) -> {
        result = r;
        type = t;
        called = true;
    };

    @Before
    public void setUp() {
        TestBackend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestBackend.phone(activity);
        // Stores a login id so the api classes that read the saved login find a viewer.
        PrefsHelper.putString(activity, "loginIdKey", "1");
    }

    @After
    public void tearDown() {
        TestBackend.settle();
    }

    /** Waits for the next result. */
    private void await() {
        TestBackend.await(() -> called);
        // Resetting the flag stops the next await from returning at once on the previous reply.
        called = false;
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
        // Nothing may reach the callback, because the refusal only shows a toast.
        assertTrue(!called);

        // a reply without the channels' keys: the caller gets null
        String lists = AppConfig.subCategoryListUrl, typed = AppConfig.channelListUrl;
        // Both channel URLs point at the company-info endpoint, so the replies lack the keys the
        // channel loaders parse; finally puts the real URLs back for later steps.
        AppConfig.subCategoryListUrl = AppConfig.channelListUrl = AppConfig.companyInfoUrl;
        try {
            new ChannelLoader(activity, callback).load("1", "1", 0);
            await();
            assertNull(result);
            new ChannelListLoader(activity, callback).loadChannels("1", "News", 0);
            await();
            assertNull(result);
        } finally {
            AppConfig.subCategoryListUrl = lists;
            AppConfig.channelListUrl = typed;
        }

        // no network: the caller gets nulls
        String url = AppConfig.companyInfoUrl, channels = AppConfig.channelListUrl, api = AppConfig.apiUrl;
        // Nothing normally listens on port 1 of the loopback, so each request fails to connect.
        AppConfig.companyInfoUrl = AppConfig.channelListUrl = AppConfig.apiUrl = "http://127.0.0.1:1/";
        try {
            new CompanyInfoLoader(activity, callback).loadCompanyInfo("", "20");
            await();
            assertNull(result);
            assertNull(type);
            new ChannelListLoader(activity, callback).loadChannels("1", "News", 0);
            await();
            assertNull(result);
            ArrayList<String> phone = new ArrayList<>();
            phone.add("923001234567");
            new ProfileUpdater(activity, callback).updateProfile(phone, new ArrayList<>(), new ArrayList<>());
            await();
            assertNull(result);
        } finally {
            AppConfig.companyInfoUrl = url;
            AppConfig.channelListUrl = channels;
            AppConfig.apiUrl = api;
        }
    }
}
