/*
 * Drives the settings, profile, balance, top-up, friends, invite and information screens under
 * Robolectric, signed in as viewer 1 by default. It checks screen text, started intents, toasts
 * and the viewer records the test backend keeps. Tests that need another viewer call signIn again,
 * and asynchronous replies are waited for with await or settle before their results are read.
 * totalPoints rebuilds the expected balance from three fields of the stored viewer, so balance
 * checks follow the backend's data rather than fixed numbers. The helpers edit and history wrap
 * the profile edit dialog and the balance history list.
 */
package com.ralsavio.iteltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import tv.iteltv.R;

/** Settings, profile, balance, top-up, friends, invite and the information pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set in setUp; preferences and started intents are read through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = TestBackend.device();
        // Viewer 1 is the default, and several tests switch to viewer 3.
        TestBackend.signIn(app, "1");
    }

    @After
    public void tearDown() {
        TestBackend.settle();
    }

    /**
     * The shown balance is earned points plus referral points minus points spent on top-ups; for
     * example point 500, refferal_points 100 and topup_points 200 give 400.
     */
    private int totalPoints(String id) {
        com.google.gson.JsonObject v = TestBackend.viewer(id);
        return v.get("point").getAsInt() + v.get("refferal_points").getAsInt() - v.get("topup_points").getAsInt();
    }

    @Test
    public void settingsShowTheBalanceAndOpenEachScreen() {
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        TextView balance = settings.findViewById(R.id.tvBalance);
        // The balance line is filled from an asynchronous reply, so it is awaited and must match
        // the backend figure exactly.
        TestBackend.await(() -> balance.getText().toString().equals("Balance: " + totalPoints("1") + " points"));
        ListView rows = settings.findViewById(R.id.list);
        // Expected screens in list order; rows 4 and 5 both open ActivityUserEmail.
        String[] screens = {".ActivityProfile", ".ActivityBalanceHistory", ".ActivityUserTopupRequest", ".ActivityVerifyUserMobile",
                ".ActivityUserEmail", ".ActivityUserEmail", ".PhoneContactsActivity"};
        for (int i = 0; i < screens.length; i++) {
            // performItemClick with a null view still reaches the list's item listener, with
            // position and id both set to i.
            rows.performItemClick(null, i, i);
            Intent opened = TestBackend.next(screens[i]);
            // Row 2 opens the top-up screen, which gets the current balance as a string extra.
            if (i == 2) {
                assertEquals(String.valueOf(totalPoints("1")), opened.getStringExtra("balance"));
            }
        }
    }

    /**
     * Presses an edit button, fills the dialog's field edit1, confirms, and drains the looper so
     * the confirm handling has run before the caller checks anything.
     */
    private AlertDialog edit(ActivityProfile profile, int button, String text) {
        profile.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void theNameAndEmailAreEdited() {
        TestBackend.signIn(app, "3");
        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        edit(profile, R.id.editName, "Ali Lee");
        assertEquals("Ali Lee", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
        TestBackend.await(() -> TestBackend.viewer("3").get("fname").getAsString().equals("Ali Lee"));
        // a name in another script comes back from the server as it was sent
        edit(profile, R.id.editName, "علي Lee");
        // settle lets the server's reply be written before the stored name is compared with what
        // was sent.
        TestBackend.settle();
        assertEquals("علي Lee", PrefsHelper.getString(app, "loginNameKey", ""));
        // The name is set back, because the checks after the e-mail edit expect it unchanged.
        edit(profile, R.id.editName, "Ali Lee");
        TestBackend.await(() -> TestBackend.viewer("3").get("fname").getAsString().equals("Ali Lee"));

        // The editPhone button edits the e-mail address, which tvPhone then shows.
        edit(profile, R.id.editPhone, "ali.lee@mail.example");
        TestBackend.await(() -> TestBackend.viewer("3").get("email").getAsString().equals("ali.lee@mail.example"));
        // Changing the address must leave the name as it was.
        assertEquals("Ali Lee", TestBackend.viewer("3").get("fname").getAsString());
        TestBackend.settle();
        // A new screen reads the stored profile, so this shows the change also reached the device.
        ActivityProfile again = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        assertEquals("ali.lee@mail.example", ((TextView) again.findViewById(R.id.tvPhone)).getText().toString());

        // an address of another account is refused and kept off the account
        edit(again, R.id.editPhone, "sam@mail.example");
        // Nothing is expected to change, so settle is used instead of await; the address must stay
        // the old one.
        TestBackend.settle();
        assertEquals("ali.lee@mail.example", TestBackend.viewer("3").get("email").getAsString());
    }

    @Test
    public void aPickedPictureIsSavedUploadedAndShown() throws Exception {
        TestBackend.signIn(app, "3");
        // A small solid PNG is registered for a content URI so the content resolver can read it as
        // the picked image.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));

        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        profile.findViewById(R.id.imgCamera).performClick();
        // The camera button starts a chooser that wraps an ACTION_GET_CONTENT request.
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Returns the URI as the picker's result; the screen then saves the image, uploads it and
        // stores the address it gets back.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));

        // The picture is saved as profile.jpg in the app's private imageDir.
        File saved = new File(app.getDir("imageDir", 0), "profile.jpg");
        assertTrue(saved.length() > 0);
        // The server keeps the image under images/profile/3.jpg for viewer 3, and loginImageKey
        // must hold the same full address.
        TestBackend.await(() -> TestBackend.viewer("3").get("image").getAsString().endsWith("images/profile/3.jpg"));
        TestBackend.settle();
        assertEquals(TestBackend.viewer("3").get("image").getAsString(), PrefsHelper.getString(app, "loginImageKey", ""));
    }

    @Test
    public void completingTheProfileStopsTheReminder() {
        TestBackend.signIn(app, "3");
        PrefsHelper.putString(app, "login_pass", "secret3");
        PrefsHelper.putString(app, "loginLocationKey", "Karachi");
        ActivityProfile_new screen = Robolectric.buildActivity(ActivityProfile_new.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_user_name)).setText("Ali Khan");
        ((CheckBox) screen.findViewById(R.id.checkBox_male)).setChecked(true);
        ((TextView) screen.findViewById(R.id.tv_dob)).setText("1995-05-05");
        Spinner city = screen.findViewById(R.id.sp_location);
        // Index 2 is Lahore, as the stored city shows; index 0 is the Select City prompt checked
        // further down.
        city.setSelection(2);
        screen.findViewById(R.id.btn_user_register1).performClick();
        // A successful save finishes the screen, and this is awaited because the save is
        // asynchronous.
        TestBackend.await(screen::isFinishing);
        assertEquals("Lahore", TestBackend.viewer("3").get("city").getAsString());
        assertEquals("1995-05-05", TestBackend.viewer("3").get("dob").getAsString());
        assertEquals("male", PrefsHelper.getString(app, "loginGenderKey", ""));

        // a missing birthday is refused
        ActivityProfile_new again = Robolectric.buildActivity(ActivityProfile_new.class).setup().get();
        ((TextView) again.findViewById(R.id.tv_dob)).setText("");
        // An empty birthday is caught before any server call, so the toast is asserted at once.
        again.findViewById(R.id.btn_user_register1).performClick();
        assertEquals("Name, gender or birthday info missing", ShadowToast.getTextOfLatestToast());

        // no gender is refused
        ((EditText) again.findViewById(R.id.et_user_name)).setText("Ali Khan");
        ((TextView) again.findViewById(R.id.tv_dob)).setText("1995-05-05");
        ((CheckBox) again.findViewById(R.id.checkBox_male)).setChecked(false);
        again.findViewById(R.id.btn_user_register1).performClick();
        // settle lets any reply arrive before the check that the screen is still open.
        TestBackend.settle();
        assertTrue(!again.isFinishing());

        // "Select City" is no city
        ((CheckBox) again.findViewById(R.id.checkBox_male)).setChecked(true);
        ((Spinner) again.findViewById(R.id.sp_location)).setSelection(0);
        again.findViewById(R.id.btn_user_register1).performClick();
        // Position 0 is not accepted as a city and gets its own toast.
        assertEquals("Please select city.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the balance history screen and returns its list, whose adapter is set only after the
     * history reply arrives.
     */
    private ListView history() {
        ActivityBalanceHistory screen = Robolectric.buildActivity(ActivityBalanceHistory.class).setup().get();
        return screen.findViewById(R.id.list);
    }

    @Test
    public void aTopupIsDeductedAndListedInTheHistory() {
        int before = totalPoints("1");
        Intent intent = new Intent(app, ActivityUserTopupRequest.class).putExtra("balance", String.valueOf(before));
        // The screen gets the balance as a string extra, the same way the settings row passes it.
        ActivityUserTopupRequest topup = Robolectric.buildActivity(ActivityUserTopupRequest.class, intent).setup().get();
        ((Spinner) topup.findViewById(R.id.spnPackage)).setSelection(1);
        // Each spinner choice is drained on the looper, because picking a package refills the
        // points spinner, as checked below.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) topup.findViewById(R.id.spnMobileOperator)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) topup.findViewById(R.id.spnPoints)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // SendTopQuery is the send handler, called directly with no view.
        topup.SendTopQuery(null);
        TestBackend.await(topup::isFinishing);
        // This package, operator and points choice takes 100 points off the total.
        assertEquals(before - 100, totalPoints("1"));

        ListView list = history();
        // At least two entries are awaited; the newest top-up is the last row.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        assertTrue(((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tvTitle))
                .getText().toString().startsWith("Top-up Prepaid Mobilink"));

        // too little balance
        ActivityUserTopupRequest poor = Robolectric.buildActivity(ActivityUserTopupRequest.class,
                new Intent(app, ActivityUserTopupRequest.class).putExtra("balance", "150")).setup().get();
        ((Spinner) poor.findViewById(R.id.spnPackage)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) poor.findViewById(R.id.spnMobileOperator)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) poor.findViewById(R.id.spnPoints)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        poor.SendTopQuery(null);
        // With a balance of 150, the choice at points index 1 is refused locally with a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not Enough Credit"));

        // another package offers its own points, to be chosen again
        ((Spinner) poor.findViewById(R.id.spnPackage)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The new package offers two point options and the earlier points choice no longer counts,
        // so sending again asks for valid values.
        assertEquals(2, ((Spinner) poor.findViewById(R.id.spnPoints)).getCount());
        poor.SendTopQuery(null);
        assertEquals("Please select all valid values.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyHistoryAndNoFriendsSayNothingFound() {
        TestBackend.signIn(app, "3");
        history();
        // Viewer 3 has no history and no friends, and both screens report this with a
        // connection-error toast.
        TestBackend.await(() -> "Connection Error: Something went wrong.".equals(ShadowToast.getTextOfLatestToast()));
        Robolectric.buildActivity(PhoneContactsActivity.class).setup();
        TestBackend.await(() -> "Connection Error: Something went wrong. check connection.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void friendsAreListedAndSearched() {
        PhoneContactsActivity screen = Robolectric.buildActivity(PhoneContactsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.contacts_list);
        // Viewer 1 has one friend, viewer 2, whose row shows the name and the upper-cased
        // logs_status.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(TestBackend.viewer("2").get("fname").getAsString(), ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        assertEquals(TestBackend.viewer("2").get("logs_status").getAsString().toUpperCase(), ((TextView) row.findViewById(R.id.block)).getText().toString());
        // filter narrows the adapter's rows, and zz matches no name.
        screen.adapter.filter("zz");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void anInviteCarriesTheViewersReferralLink() {
        // the texts come with the main screen's profile reply
        Robolectric.buildActivity(MainActivityNew.class).setup();
        // The main screen's profile reply stores the referral code under loginRefferelKey, and the
        // invite screen reads the texts saved along with it.
        TestBackend.await(() -> PrefsHelper.getString(app, "loginRefferelKey", "").equals("R1001"));
        ActivitySendInvite invite = Robolectric.buildActivity(ActivitySendInvite.class).setup().get();
        assertEquals("Invite your friends and earn points", ((TextView) invite.findViewById(R.id.tvDetail)).getText().toString());
        invite.findViewById(R.id.btnSendInvite).performClick();
        // The send button starts a chooser; the shared text joins the greeting, the viewer's name,
        // the message and the invite link, with the referral code after the question mark.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("Hi Sam Viewer Join me on TV: http://invite.example/pk/?R1001", text);
    }

    @Test
    public void theInformationPagesLoadTheirPages() {
        Class<?>[] screens = {ActivityAbout.class, ActivityContactUs.class, ActivityPartners.class, ActivityTerms.class, ActivityPrivacy.class};
        String[] pages = {"about", "support", "partners", "terms", "privacy"};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Activity page = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
            WebView web = page.findViewById(R.id.webView);
            // Each information screen loads one page under AppConfig.metaUrl; for example
            // ActivityTerms loads metaUrl followed by pages/terms.html.
            String expected = AppConfig.metaUrl + "pages/" + pages[i] + ".html";
            TestBackend.await(() -> expected.equals(shadowOf(web).getLastLoadedUrl()));
        }
        ActivityAppVersion version = Robolectric.buildActivity(ActivityAppVersion.class).setup().get();
        assertEquals("Version 1.0", ((TextView) version.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void theDownloadButtonOpensTheAppLink() {
        ActivityDownloadLatest screen = Robolectric.buildActivity(ActivityDownloadLatest.class).setup().get();
        View download = screen.findViewById(R.id.downloadLatest);
        // The download button stays hidden until a reply shows it.
        TestBackend.await(() -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertNotNull(opened.getData());
        assertEquals(AppConfig.metaUrl + "pages/download.html", opened.getData().toString());

        // with no app to open the link
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes starting an activity that nothing can handle throw, which
        // the screen turns into an error toast.
        download.performClick();
        assertEquals("Error: Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
