/*
 * Drives the registration and account-verification screens under Robolectric against a backend
 * started for each test. It checks what the screens show and what ends up in the backend's stored
 * viewers and outbox and in the app's preferences. Each test clicks through screens built with
 * Robolectric, then waits on TestBackend until the asynchronous reply has reached the preferences,
 * a toast or the stored viewer. The helpers phoneEntry, fillRegistration and emailScreen fill text
 * fields and press the submit button, so the server call has started by the time they return.
 * setUp gives every test a SIM country of pk, which later shows up as the stored country name.
 */
package com.ralsavio.iteltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ralsavio.iteltv.helper.FirebaseIDService;
import com.ralsavio.iteltv.helper.MyFirebaseMessagingService;
import com.ralsavio.iteltv.helper.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HexFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import tv.iteltv.R;

/** Registering from a phone number, SMS and e-mail codes, verifying mobile and e-mail, referral and push. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /** An SMS as a phone receives it (GSM deliver PDU) from 923001234567: "Your verification code is 4321". */
    private static final String SMS_PDU = "00040C912903103254760000622118100000001ED9775D0EB297E569737A1CA6A7DF6ED0F84D2E83D273106D268B01";

    /**
     * Kept so tests can search its outbox, the messages the backend would have sent, for the codes
     * and addresses they expect.
     */
    private BackendServer backend;
    /**
     * The application of the prepared device, set fresh in setUp and used for preferences, system
     * services and the intents built by hand.
     */
    private Application app;

    @Before
    public void setUp() {
        app = TestBackend.device();
        backend = TestBackend.start();
        // With a pk SIM, 3001112233 typed on the phone screen reaches the code screen as
        // 923001112233, and created accounts carry Pakistan as their country.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("pk");
    }

    @After
    public void tearDown() {
        // Run after every test; the tests also call it mid-test before reading state that an
        // asynchronous reply writes.
        TestBackend.settle();
    }

    /**
     * Replaces the field's whole text; the cast fails with ClassCastException if the id does not
     * belong to an EditText.
     */
    private void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Opens the phone-number screen, types a local number and presses send; callers check the
     * outcome through the started screen or a toast.
     */
    private ActivityPhoneNumber phoneEntry(String phone) {
        ActivityPhoneNumber entry = Robolectric.buildActivity(ActivityPhoneNumber.class).setup().get();
        // Drains the main looper once the screen is up, so work posted during start has run before
        // the number is typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(entry, R.id.et_mobile_number, phone);
        entry.findViewById(R.id.btn_send_code).performClick();
        return entry;
    }

    /**
     * Fills the form with a fixed name and a matching password and confirmation, then presses
     * next. Only the e-mail changes between calls, so one form can be submitted twice with
     * different addresses.
     */
    private void fillRegistration(Activity form, String email) {
        type(form, R.id.et_Name, "Noor Khan");
        type(form, R.id.et_email, email);
        type(form, R.id.et_password, "pass123");
        type(form, R.id.et_con_password, "pass123");
        form.findViewById(R.id.btn_email_next).performClick();
    }

    @Test
    public void aPhoneNumberRegistersThroughItsSmsCode() {
        phoneEntry("3001112233");
        // The code screen gets the generated code and the number with the 92 prefix as extras, and
        // the same code must appear in the sent SMS text.
        Intent codeEntry = TestBackend.next(".ActivityPhoneNumVarification");
        String code = codeEntry.getStringExtra("i_code_key");
        assertEquals("923001112233", codeEntry.getStringExtra("i_Number_key"));
        assertTrue(backend.outbox.toString().contains("code is " + code));

        // Built from the very intent that was started, so the screen checks the typed code against
        // its i_code_key extra.
        Activity verification = Robolectric.buildActivity(ActivityPhoneNumVarification.class, codeEntry).setup().get();
        type(verification, R.id.et_verification_number, code);
        verification.findViewById(R.id.btn_number_varified).performClick();
        Intent form = TestBackend.next(".ActivityEmailRegistration");
        // verified=yes tells the form the phone was confirmed by SMS; the e-mail-code route below
        // gets no instead.
        assertEquals("yes", form.getStringExtra("verified"));

        fillRegistration(Robolectric.buildActivity(ActivityEmailRegistration.class, form).setup().get(), "noor@mail.example");
        // Registration is done once the new account's id is stored under loginIdKey; the created
        // viewer is then read back from the backend by that id.
        TestBackend.await(() -> !PrefsHelper.getString(app, "loginIdKey", "").isEmpty());
        JsonObject created = TestBackend.viewer(PrefsHelper.getString(app, "loginIdKey", ""));
        assertEquals("923001112233", created.get("phone_no").getAsString());
        assertEquals("Noor Khan", created.get("fname").getAsString());
        // the SIM's country code is kept as the country's name
        assertEquals("Pakistan", created.get("registration_country").getAsString());
        assertEquals("Pakistan", PrefsHelper.getString(app, "loginCountry", ""));
        // A successful registration ends on the main screen.
        TestBackend.next(".MainActivityNew");
    }

    @Test
    public void codeChecksAndTakenPhones() {
        // a phone of another account
        phoneEntry("3001234567");
        // The taken-number check is answered by the server, so the toast arrives later and is
        // awaited rather than asserted at once.
        TestBackend.await(() -> "Phone already registered to another account.".equals(ShadowToast.getTextOfLatestToast()));

        // a wrong code, and "not your number" goes back
        Intent codeEntry = new Intent(app, ActivityPhoneNumVarification.class).putExtra("i_code_key", "1111")
                .putExtra("i_Number_key", "923009998877").putExtra("verify_phone", "1");
        // The intent carries code 1111, so typing 2222 is refused with a toast right away, with no
        // server reply needed.
        Activity verification = Robolectric.buildActivity(ActivityPhoneNumVarification.class, codeEntry).setup().get();
        type(verification, R.id.et_verification_number, "2222");
        verification.findViewById(R.id.btn_number_varified).performClick();
        assertEquals("You are entring a wrong security.", ShadowToast.getTextOfLatestToast());
        // tv_not_your_numer leads back to the phone-number screen.
        verification.findViewById(R.id.tv_not_your_numer).performClick();
        TestBackend.next(".ActivityPhoneNumber");
    }

    @Test
    public void theSmsFillsInTheCode() {
        // The expected code is stored under codeKey as well as passed in the intent.
        PrefsHelper.putString(app, "codeKey", "4321");
        Intent codeEntry = new Intent(app, ActivityPhoneNumVarification.class).putExtra("i_code_key", "4321")
                .putExtra("i_Number_key", "923001112244").putExtra("verify_phone", "1");
        ActivityController<ActivityPhoneNumVarification> screen = Robolectric.buildActivity(ActivityPhoneNumVarification.class, codeEntry).setup();
        Activity verification = screen.get();
        // An SMS_RECEIVED broadcast holding one raw PDU in 3gpp format, as the platform delivers
        // it; the screen's receiver must parse it and copy the code into the field.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{HexFormat.of().parseHex(SMS_PDU)}).putExtra("format", "3gpp");
        TestBackend.broadcast(app, sms);
        // Delivery and the text change run on the main looper, so it is drained before the field
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4321", ((EditText) verification.findViewById(R.id.et_verification_number)).getText().toString());
        // the text goes to this app alone
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // getBroadcastIntents lists every intent the app broadcast; the last one, which passes the
        // text on, must be addressed to this package.
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());

        // a closed screen leaves nothing behind to run
        screen.pause().stop().destroy();
        // Ten seconds of simulated time let any delayed task come due; a next scheduled time of
        // zero means nothing is left queued on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aNumberOutsidePakistanRegistersThroughAnEmailCode() {
        PrefsHelper.putString(app, "codeKey", "5555");
        // 447700900555 has no 92 prefix, and as soon as its code screen is set up it opens the
        // e-mail form with verified=no, with nothing typed.
        Intent codeEntry = new Intent(app, ActivityPhoneNumVarification.class).putExtra("i_code_key", "5555")
                .putExtra("i_Number_key", "447700900555").putExtra("verify_phone", "1");
        Robolectric.buildActivity(ActivityPhoneNumVarification.class, codeEntry).setup();
        Intent formIntent = TestBackend.next(".ActivityEmailRegistration");
        assertEquals("no", formIntent.getStringExtra("verified"));

        ActivityEmailRegistration form = Robolectric.buildActivity(ActivityEmailRegistration.class, formIntent).setup().get();
        fillRegistration(form, "kim@mail.example");
        TestBackend.await(() -> "email already registered".equals(ShadowToast.getTextOfLatestToast()));

        fillRegistration(form, "lina@mail.example");
        // A free address makes the form start the e-mail code screen, and the code is sent to that
        // address.
        Intent codeIntent = TestBackend.next(".ActivityEmailVerification");
        assertTrue(backend.outbox.toString().contains("lina@mail.example"));

        ActivityEmailVerification codeScreen = Robolectric.buildActivity(ActivityEmailVerification.class, codeIntent).setup().get();
        type(codeScreen, R.id.et_verification_number, "0000");
        codeScreen.findViewById(R.id.btn_number_varified).performClick();
        // A wrong code is refused locally with a toast; 5555, the code stored under codeKey and in
        // the intent, then ends the screen with RESULT_OK.
        assertEquals("Invalid Code.", ShadowToast.getTextOfLatestToast());
        type(codeScreen, R.id.et_verification_number, "5555");
        codeScreen.findViewById(R.id.btn_number_varified).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(codeScreen).getResultCode());

        // Robolectric does not return the result by itself, so the form is handed RESULT_OK as if
        // the code screen had finished; the account is then created with the phone number from the
        // first intent.
        shadowOf(form).receiveResult(codeIntent, Activity.RESULT_OK, new Intent());
        TestBackend.await(() -> !PrefsHelper.getString(app, "loginIdKey", "").isEmpty());
        assertEquals("447700900555", TestBackend.viewer(PrefsHelper.getString(app, "loginIdKey", "")).get("phone_no").getAsString());
    }

    @Test
    public void aSignedInViewerVerifiesTheirMobile() {
        // Signed in as viewer 3; once the looper is drained, the screen prefills that viewer's
        // number as 3005550000.
        TestBackend.signIn(app, "3");
        ActivityVerifyUserMobile screen = Robolectric.buildActivity(ActivityVerifyUserMobile.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3005550000", ((EditText) screen.findViewById(R.id.et_user_name)).getText().toString());
        ((Spinner) screen.findViewById(R.id.spnMobileOperator)).setSelection(1);
        // An operator is chosen before sending; the code comes back asynchronously, and the
        // code-entry row is shown when it does.
        screen.findViewById(R.id.btn_user_register1).performClick();
        TestBackend.await(() -> screen.findViewById(R.id.lnVerificationCode).getVisibility() == View.VISIBLE);

        // The code to type is read from codeKey, where the screen keeps the code it expects.
        type(screen, R.id.et_verification_number, PrefsHelper.getString(app, "codeKey", ""));
        screen.findViewById(R.id.btn_number_varified).performClick();
        // loginMobileVerifyKey turns 1 on the device at once, while the server's mobile_verified
        // flag is awaited because it is set by a later call.
        assertEquals("1", PrefsHelper.getString(app, "loginMobileVerifyKey", ""));
        TestBackend.await(() -> TestBackend.viewer("3").get("mobile_verified").getAsString().equals("1"));
        assertEquals("Pakistan", TestBackend.viewer("3").get("registration_country").getAsString());

        // a phone of another account
        ActivityVerifyUserMobile again = Robolectric.buildActivity(ActivityVerifyUserMobile.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A second screen tries 3001234567, which belongs to another account.
        type(again, R.id.et_user_name, "3001234567");
        ((Spinner) again.findViewById(R.id.spnMobileOperator)).setSelection(1);
        again.findViewById(R.id.btn_user_register1).performClick();
        TestBackend.await(() -> "Phone already registered to another account.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The title extra picks the mode, Change Email or Verify Email; the address is typed and sent
     * at once.
     */
    private ActivityUserEmail emailScreen(String title, String email) {
        ActivityUserEmail screen = Robolectric.buildActivity(ActivityUserEmail.class,
                new Intent(app, ActivityUserEmail.class).putExtra("title", title)).setup().get();
        type(screen, R.id.et_user_name, email);
        screen.findViewById(R.id.btn_user_register1).performClick();
        return screen;
    }

    @Test
    public void theEmailIsChangedOrVerified() {
        TestBackend.signIn(app, "3");
        emailScreen("Change Email", "ali.new@mail.example");
        TestBackend.await(() -> TestBackend.viewer("3").get("email").getAsString().equals("ali.new@mail.example"));
        // The server already has the new address; draining the looper lets the reply handling
        // write the preferences, where the changed address is marked unverified with 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", PrefsHelper.getString(app, "loginEmailVerifyKey", ""));
        assertEquals("ali.new@mail.example", PrefsHelper.getString(app, "loginEmailKey", ""));

        emailScreen("Verify Email", "ali.new@mail.example");
        // Verify mode sends a verification mail, which shows up in the outbox.
        TestBackend.await(() -> backend.outbox.toString().contains("Please verify your email"));

        // an address of another account
        emailScreen("Change Email", "kim@mail.example");
        // A taken address is answered with an alert dialog, and the account keeps its previous
        // address.
        TestBackend.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("ali.new@mail.example", TestBackend.viewer("3").get("email").getAsString());
    }

    @Test
    public void theInstallReferrerIsKept() {
        // The referrer extra of an INSTALL_REFERRER broadcast is stored unchanged under
        // referralByKey.
        TestBackend.broadcast(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "R1001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("R1001", PrefsHelper.getString(app, "referralByKey", ""));
    }

    @Test
    public void pushMessagesAreLoggedAndTheTokenIsSent() {
        // The message fields arrive as intent extras, and the service's log under tag FCM Service
        // must include the body.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent().putExtra("from", "news").putExtra("body", "A new channel")).create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("FCM Service").toString().contains("A new channel"));
        // a data-only message, with no notification
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("from", "news")).create().startCommand(0, 1);

        // Starting the token service stores a non-empty push token under push_token.
        Robolectric.buildService(FirebaseIDService.class).create().startCommand(0, 1);
        String token = PrefsHelper.getString(app, "push_token", "");
        assertTrue(!token.isEmpty());
        // A profile update sent with one phone number must carry that token to the server, where
        // it shows up as viewer 2's device_token.
        ArrayList<String> phone = new ArrayList<>();
        phone.add("14155550100");
        new com.ralsavio.iteltv.api.ProfileUpdater(Robolectric.buildActivity(Activity.class).setup().get(), null)
                .updateProfile(phone, new ArrayList<>(), new ArrayList<>());
        // has is checked first because device_token can be absent until the update lands.
        TestBackend.await(() -> TestBackend.viewer("2").has("device_token") && TestBackend.viewer("2").get("device_token").getAsString().equals(token));
    }
}
