/*
 * Robolectric tests that drive the account screens against a local test backend. Results are
 * checked through stored preferences, started activities, toasts, dialogs and the backend's viewer
 * records. Screens are built with Robolectric.buildActivity and their handlers called directly.
 * Input the screen rejects itself is asserted at once, while anything that needs a server reply is
 * polled with TestBackend.await. The viewer id under loginIdKey and the session string under
 * login_user_api_token mark a signed-in viewer.
 */
package com.ralsavio.iteltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import tv.iteltv.R;

/** Start page, sign in, forgotten password, sign up, sign out and session expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() {
        app = TestBackend.device();
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.settle();
    }


    /**
     * Pops one intent from the shadow application's queue of started activities, so each call
     * consumes it; returns the short class name such as ".SignIn", or null when nothing was
     * started.
     */
    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    private void awaitToast(String text) {
        // The null check covers the time before any toast exists, and contains lets the shown text
        // carry more than the expected part.
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
    }

    @Test
    public void startPageOpensEachWayIn() {
        ActivityStartUp start = Robolectric.buildActivity(ActivityStartUp.class).setup().get();
        // buttons and screens pair by index; because nextScreen consumes one intent, each click is
        // checked right after it.
        int[] buttons = {R.id.btnSignIn, R.id.btnSignUp, R.id.btnPhone, R.id.btnFacebook};
        String[] screens = {".SignIn", ".SignUp", ".ActivityPhoneNumber", ".ActivityFbLogin"};
        for (int i = 0; i < buttons.length; i++) {
            start.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], nextScreen());
        }
    }

    private SignIn signIn(String phone, String password) {
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        ((EditText) screen.findViewById(R.id.user_email)).setText(phone);
        ((EditText) screen.findViewById(R.id.user_password)).setText(password);
        // The handler is called directly with null instead of a clicked view.
        screen.userLogin(null);
        return screen;
    }

    @Test
    public void signInStoresTheViewerAndOpensTheMainScreen() {
        signIn("14155550100", "secret2");
        // Waits until the reply has stored the viewer id, then checks that the stored session
        // string equals the one the backend keeps for viewer 2.
        TestBackend.await(() -> !PrefsHelper.getString(app, "loginIdKey", "").isEmpty());
        assertEquals("2", PrefsHelper.getString(app, "loginIdKey", ""));
        assertEquals(TestBackend.viewer("2").get("session_string").getAsString(), PrefsHelper.getString(app, "login_user_api_token", ""));
        assertEquals(".MainActivityNew", nextScreen());
    }

    @Test
    public void signInRefusesBadInput() {
        // The first three cases are asserted without waiting because the screen refuses them
        // itself: a leading zero, empty fields, and a phone as short as "92300".
        signIn("0300123456789", "secret");
        assertEquals("Phone No cannot start with zero(0)", ShadowToast.getTextOfLatestToast());
        signIn("", "");
        assertEquals("Please enter valid phone or password.", ShadowToast.getTextOfLatestToast());
        signIn("92300", "secret");
        assertEquals("Invalid phone or password.", ShadowToast.getTextOfLatestToast());
        // A known phone with a wrong password needs the server, hence awaitToast, and must leave
        // loginIdKey empty.
        signIn("923001234567", "wrong-password");
        awaitToast("Please enter a valid phone and password");
        assertEquals("", PrefsHelper.getString(app, "loginIdKey", ""));
    }

    @Test
    public void forgottenPasswordShowsTheServersMessage() {
        ActivityForgotPassword screen = Robolectric.buildActivity(ActivityForgotPassword.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_user_name)).setText("923001234567");
        // The backend knows 923001234567, so its reply mentions "sent"; 447000000000 then gets a
        // "No account" message in a later dialog.
        screen.forgetPasswordClick(null);
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("sent"));

        ((EditText) screen.findViewById(R.id.et_user_name)).setText("447000000000");
        screen.forgetPasswordClick(null);
        TestBackend.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("No account"));
    }

    private SignUp signUp(String email, String phone) {
        SignUp screen = Robolectric.buildActivity(SignUp.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_username)).setText("Ann");
        ((EditText) screen.findViewById(R.id.et_email)).setText(email);
        ((EditText) screen.findViewById(R.id.et_mobile_number)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_password)).setText("pass123");
        screen.userRegistration(null);
        return screen;
    }

    @Test
    public void signUpCreatesTheAccountAndOpensTheMainScreen() {
        // With SIM country gb the screen selects dial code 44, so the stored phone becomes "44" +
        // "7700900123" = "447700900123" and the registration country United Kingdom.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("gb");
        SignUp screen = signUp("ann@mail.example", "7700900123");
        assertEquals("44", ((Spinner) screen.findViewById(R.id.spinner1)).getSelectedItem().toString());
        TestBackend.await(() -> !PrefsHelper.getString(app, "loginIdKey", "").isEmpty());
        JsonObject created = TestBackend.viewer(PrefsHelper.getString(app, "loginIdKey", ""));
        assertEquals("447700900123", created.get("phone_no").getAsString());
        assertEquals("United Kingdom", created.get("registration_country").getAsString());
        assertEquals(".MainActivityNew", nextScreen());

        EditText password = screen.findViewById(R.id.et_password);
        // After sign-up, the show-password toggle must switch the field to plain text input.
        screen.btnShowPassClicked(null);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
    }

    @Test
    public void signUpRefusesBadInputAndTakenAccounts() {
        // Each of these three inputs is refused on the device with its own toast, checked at once.
        signUp("", "7700900123");
        assertEquals("Please enter valid data in all Fields.", ShadowToast.getTextOfLatestToast());
        signUp("ann@mail.example", "0770090012");
        assertEquals("Phone No cannot start with zero(0)", ShadowToast.getTextOfLatestToast());
        signUp("not-an-email", "7700900999");
        assertEquals("Invalid Email address.", ShadowToast.getTextOfLatestToast());

        // With pk's dial code 92, 3001234567 becomes 923001234567, the phone the other tests find
        // on the backend, so sign-up shows the already-registered dialog and stores no viewer.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("pk");
        signUp("new@mail.example", "3001234567");
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("phone number is already registered"));
        assertEquals("", PrefsHelper.getString(app, "loginIdKey", ""));

        // an unreachable server is told
        String url = AppConfig.signUpUrl;
        // The static URL is swapped inside try/finally so later tests get it back even if the
        // await fails.
        AppConfig.signUpUrl = "http://127.0.0.1:1/";
        try {
            signUp("new@mail.example", "3007654321");
            TestBackend.await(() -> "please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppConfig.signUpUrl = url;
        }
    }

    private MainActivityNew mainScreen() {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        TestBackend.settle();
        ListView drawer = main.findViewById(R.id.list_drawer);
        // The drawer's last entry must be "Sign Out"; clicking it opens the confirmation dialog
        // that the tests answer.
        int signOut = drawer.getCount() - 1;
        assertEquals("Sign Out", ((TextView) drawer.getAdapter().getView(signOut, null, drawer).findViewById(R.id.txt)).getText());
        drawer.performItemClick(null, signOut, signOut);
        return main;
    }

    @Test
    public void signOutAsksThenSignsOut() {
        TestBackend.signIn(app, "1");
        mainScreen();
        // The negative button cancels. Idling the main looper runs the click's queued work, and
        // viewer 1 stays stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", PrefsHelper.getString(app, "loginIdKey", ""));

        mainScreen();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PrefsHelper.getString(app, "loginIdKey", ""));
        Intent next;
        // Other screens may have been started first, so intents are drained until ActivityStartUp
        // appears; next is null if it never was.
        while ((next = shadowOf(app).getNextStartedActivity()) != null && !next.getComponent().getShortClassName().equals(".ActivityStartUp")) {
        }
        assertTrue(next != null);
        // The backend marks viewer 1's logs_status as "Signout" only after an asynchronous call,
        // hence the await.
        TestBackend.await(() -> TestBackend.viewer("1").get("logs_status").getAsString().equals("Signout"));
    }

    @Test
    public void aSessionStringThatIsNoLongerTheViewersSignsOut() {
        TestBackend.signIn(app, "1");
        Robolectric.buildActivity(ActivityAbout.class).setup();
        // the viewer's own session: no dialog
        TestBackend.await(() -> PrefsHelper.getString(app, "playStoreVersion", null) != null);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown == null || !"Invalid Session Token".equals(shadowOf(shown).getTitle()));

        // the same account signed in elsewhere
        PrefsHelper.putString(app, "login_user_api_token", "old-session");
        Robolectric.buildActivity(ActivityAbout.class).setup();
        TestBackend.await(() -> "Invalid Session Token".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PrefsHelper.getString(app, "loginIdKey", ""));
        assertEquals(".ActivityStartUp", nextScreen());
    }
}
