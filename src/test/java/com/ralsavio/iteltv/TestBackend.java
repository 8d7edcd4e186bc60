package com.ralsavio.iteltv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsavio.iteltv.helper.PrefsHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend replacement for the tests and waits for the app's background calls. */
public class TestBackend {

    public static BackendServer start() {
        try {
            return BackendServer.start(Integer.getInteger("backend.port", 18080));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the backend and makes the host a phone on Wi-Fi; gives the app. */
    public static Application device() {
        start();
        Application app = RuntimeEnvironment.getApplication();
        phone(app);
        return app;
    }

    /** The backend's account with the id, as it stands now. */
    public static JsonObject viewer(String id) {
        for (JsonElement v : start().state().getAsJsonArray("viewers")) {
            if (v.getAsJsonObject().get("viewer_id").getAsString().equals(id)) {
                return v.getAsJsonObject();
            }
        }
        return null;
    }

    /** Stores the account as signed in, as sign-in does. */
    public static void signIn(Context context, String id) {
        JsonObject viewer = viewer(id);
        PrefsHelper.putString(context, "loginIdKey", id);
        PrefsHelper.putString(context, "loginEmailKey", viewer.get("email").getAsString());
        PrefsHelper.putString(context, "loginPhoneKey", viewer.get("phone_no").getAsString());
        PrefsHelper.putString(context, "loginCountry", viewer.get("registration_country").getAsString());
        PrefsHelper.putString(context, "login_user_api_token", viewer.get("session_string").getAsString());
        PrefsHelper.putString(context, "loginMobileVerifyKey", viewer.get("mobile_verified").getAsString());
        PrefsHelper.putString(context, "loginEmailVerifyKey", viewer.get("email_verified").getAsString());
    }

    /** Waits for the app to start the screen (".Name"), and gives its intent. */
    public static Intent next(String screen) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getShortClassName().equals(screen)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Makes the host report what a phone on a Wi-Fi network reports: an operator and a network type. */
    public static void phone(Context context) {
        context = context.getApplicationContext();
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Operator");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    /** Sends the system's network change broadcast and lets the app take it. */
    public static void networkChanged(Context context) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the app has left no dialog up. */
    public static boolean noDialogShowing() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    /** Delivers a broadcast to the receivers that the app's manifest declares for it, as the system does. */
    public static void broadcast(Context context, Intent intent) {
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's server calls in flight end, so that none reaches the next test. */
    public static void settle() {
        // a task handed to the pool counts as active only once its thread picks it up, so the
        // pool has to stay idle across a short pause
        BooleanSupplier idle = () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
        do {
            await(idle);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (!idle.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the snackbar the screen shows, or null. */
    public static String snackbar(Activity screen) {
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(screen.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view.getId() == android.support.design.R.id.snackbar_text) {
                return ((TextView) view).getText().toString();
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
