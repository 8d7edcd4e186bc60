package com.ralsavio.iteltv.api;

import android.app.Activity;

import com.ralsavio.iteltv.TestBackend;
import com.ralsavio.iteltv.helper.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** Runs api classes from an activity of a signed-in viewer and records what reaches the callback. */
public abstract class ApiTestBase {
    protected BackendServer backend;
    protected Activity activity;
    protected Object result;
    protected String type;
    protected boolean called;
    protected final ResultCallback callback = (r, t) -> {
        result = r;
        type = t;
        called = true;
    };

    @Before
    public void setUp() {
        backend = TestBackend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestBackend.phone(activity);
        PrefsHelper.putString(activity, "loginIdKey", "1");
    }

    @After
    public void tearDown() {
        TestBackend.settle();
    }

    /** Waits for the next result. */
    protected void await() {
        TestBackend.await(() -> called);
        called = false;
    }
}
