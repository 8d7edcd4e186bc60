package com.b.a;

/** Stand-in for the crash-reporting kit under its shrunk name, as handed to io.a.a.a.c.a. */
public class a_2 extends com.crashlytics.android.Crashlytics {
}
