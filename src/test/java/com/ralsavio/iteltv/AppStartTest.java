/*
 * Robolectric tests that start the app the way the launcher does and check which screen comes
 * next, first with no stored login and then with login values stored in preferences. Each test
 * gets a fresh application and a running backend from TestBackend in setUp, and tearDown lets
 * pending work settle before the next test. The shared launch helper builds Splash from the
 * package's launch intent, moves the main looper on four seconds, and returns the next activity
 * the application was asked to start.
 */
package com.ralsavio.iteltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.ralsavio.iteltv.helper.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;
import tv.iteltv.R;

/** The app starts from its manifest's launcher, signed out and signed in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Application app;
    /**
     * Kept so the signed-in test can read a viewer's session string from the backend's state.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        app = TestBackend.device();
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.settle();
    }

    /** Launches the manifest's launcher activity as the host does and returns the screen it opens. */
    static Intent launch(Application app) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Splash.class, launcher).setup();
        // The looper's clock is moved on four seconds so delayed posts from the splash screen run
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void signedOutItOpensTheStartPage() {
        assertTrue(app instanceof ApplicationItelPlayer);
        Intent next = launch(app);
        // With no stored login, the splash hands off to the start page, which must show its
        // sign-in button.
        assertEquals(ActivityStartUp.class.getName(), next.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(ActivityStartUp.class, next).setup().get();
        assertTrue(start.findViewById(R.id.btnSignIn).isShown());
    }

    @Test
    public void signedInItOpensTheMainScreen() {
        // These stored login values make the splash treat the device as signed in. The token is
        // the first backend viewer's session_string, so it matches what the backend holds.
        PrefsHelper.putString(app, "loginIdKey", "1");
        PrefsHelper.putString(app, "loginEmailKey", "sam@mail.example");
        PrefsHelper.putString(app, "loginPhoneKey", "923001234567");
        PrefsHelper.putString(app, "loginNameKey", "Sam Viewer");
        PrefsHelper.putString(app, "login_user_api_token",
                backend.state().getAsJsonArray("viewers").get(0).getAsJsonObject().get("session_string").getAsString());
        Intent next = launch(app);
        assertEquals(MainActivityNew.class.getName(), next.getComponent().getClassName());
    }
}
