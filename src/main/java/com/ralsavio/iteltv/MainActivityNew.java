/*
 * Builds the main screen: a navigation drawer with a profile header and menu, a WebView filled
 * from company info, and a tabbed ViewPager whose pages are CategoryFragment instances. Loading
 * runs as a callback chain through onResult. CountryLoader reports "getCountry", which starts
 * CategoriesFetcher, and its "categories" result builds the tab list with a Home tab forced to
 * index 0. Each fragment then loads its own channels and receives them in its own onResult, where
 * it shows either sectioned rows or a flat list. Presence is sent as "online", "offline" or
 * "Signout" through ProfileUpdater, keyed by the stored login phone, and connectivity changes show
 * snackbars that can retry the load.
 */
package com.ralsavio.iteltv;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ralsavio.iteltv.adapters.ChannelListAdapter2;
import com.ralsavio.iteltv.adapters.ChannelRecyclerAdapter;
import com.ralsavio.iteltv.adapters.FilterButtonAdapter;
import com.ralsavio.iteltv.adapters.GridSectionAdapter;
import com.ralsavio.iteltv.adapters.SettingAdapter;
import com.ralsavio.iteltv.api.AdsFetcher;
import com.ralsavio.iteltv.api.CategoriesFetcher;
import com.ralsavio.iteltv.api.ChannelListLoader;
import com.ralsavio.iteltv.api.ChannelLoader;
import com.ralsavio.iteltv.api.CompanyInfoLoader;
import com.ralsavio.iteltv.api.CountryLoader;
import com.ralsavio.iteltv.api.HomeLoader;
import com.ralsavio.iteltv.api.ProfileUpdater;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.ConnectivityReceiver;
import com.ralsavio.iteltv.helper.ImageHelper;
import com.ralsavio.iteltv.helper.NetworkStatus;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Category;
import com.ralsavio.iteltv.model.Channel;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.iteltv.R;

/**
 * Main screen with a navigation drawer and one tab per category, each tab
 * hosted by a {@link CategoryFragment} inside a {@link ViewPager}.
 */
public class MainActivityNew extends SessionActivity implements ResultCallback, ConnectivityReceiver.ConnectivityListener {

    static {
       // Runs once when the class loads, before any layout is inflated, so vector drawables
       // referenced from resources can be used by every view this activity inflates.
       AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    public SectionsPagerAdapter pagerAdapter;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    public ViewPager pager;
    /**
     * Every category from the last "categories" result plus the inserted Home entry, with no
     * filtering. Only the Home page's fragment receives it, and it stays null until that result
     * arrives.
     */
    public ArrayList<Category> allCategories;
    /**
     * Holds only the categories whose tag contains "tab", with Home always first. It drives the
     * page count, titles and tab views. loadCategories treats null as "not yet loaded" and starts
     * the load chain only then.
     */
    public ArrayList<Category> tabCategories;
    View noInternetView;
    /**
     * Set when the country/categories chain starts and cleared when categories arrive or a null
     * result comes back. Without it, repeated onResume or retry calls could start a second chain
     * while the first is still running.
     */
    boolean categoriesLoading=false;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    MenuItem searchMenuItem;
    ListView drawerList;
    android.widget.SearchView searchView;
    /**
     * Index-aligned with drawerIcons. The click handler chooses the screen by matching these
     * texts, so renaming or reordering an entry changes which screen a row opens.
     */
    String [] drawerTitles =
            {"Home", "Profile", "Invite Friend", "Advertise With Us", "Terms of Service",
                    "Privacy Policy", "Contact Us", "Partners", "App Info", "Sign Out"};

    WebView homeWebView;
    String loginPhone;
    ProgressDialog progressDialog;
    /**
     * Backs the drawer list when the login phone does not start with "92". The click handler reads
     * this array only for the invite entry.
     */
    String [] drawerTitlesAlt =
            {"Home", "Profile", "Invite Friend", "Advertise With Us", "Terms of Service",
                    "Privacy Policy", "Contact Us", "Partners", "App Info", "Sign Out"};
    /**
     * Last value read from the "show_interstitial_ad" pref. Only "1", which is also the default,
     * enables the call made on page change.
     */
    String interstitialAdFlag;

    /**
     * One icon per drawer row in the same order as the title arrays, so all three arrays must keep
     * the same length of ten.
     */
    Integer [] drawerIcons = {R.drawable.ic_gray_home,
            R.drawable.profile, R.drawable.profile, R.drawable.help, R.drawable.terms_of_service, R.drawable.privacy_policy,
            R.drawable.email, R.drawable.partner_icon, R.drawable.nitify, R.drawable.profile};

    /**
     * Needs the drawer views inflated, and runs after drawerLayout and drawerToggle are assigned
     * because the click handler uses both. It also caches noInternetView, so it must run before
     * loadCategories, which hides and shows that view.
     */
    void setupDrawer() {
        SettingAdapter adapter;
        loginPhone = PrefsHelper.getString(MainActivityNew.this, "loginPhoneKey","");
        // The stored phone decides which title array backs the list, and the empty default falls
        // to the alternate array.
        if(loginPhone.startsWith("92")) {
            adapter = new SettingAdapter(this, drawerTitles,
                    drawerIcons);
        }
        else {
            adapter = new SettingAdapter(this, drawerTitlesAlt,
                    drawerIcons);
        }
        String name = PrefsHelper.getString(MainActivityNew.this, "loginNameKey","");
        String image = PrefsHelper.getString(MainActivityNew.this, "loginImageKey","");
        String email = PrefsHelper.getString(MainActivityNew.this, "loginEmailKey","");
        String dob = PrefsHelper.getString(MainActivityNew.this, "loginDOBKey","");
        String location = PrefsHelper.getString(MainActivityNew.this, "loginLocationKey","");
        TextView tvName = (TextView) findViewById(R.id.tvName);
        TextView tvEmail = (TextView) findViewById(R.id.tvEmail);
        TextView tvDOB = (TextView) findViewById(R.id.tvDOB);
        // The edit control in the drawer header is always hidden on this screen.
        TextView tvEdit = (TextView) findViewById(R.id.imgEdit);
        tvEdit.setVisibility(tvEdit.GONE);
        tvName.setText(name);
        // The DOB text view is filled with the login phone. The dob and location values read above
        // are not shown in the header.
        tvDOB.setText(loginPhone);
        tvEmail.setText(email);
        noInternetView = findViewById(R.id.lvNoInternet);

        ImageView imgProfile = (ImageView) findViewById(R.id.imgProfile);

        // A stored image value containing "com.ralsavio.itel" is loaded as a local file through
        // AppConfig.loadBitmap and rounded with radius 5. Any other non-empty value goes to the t
        // call chain with R.drawable.ic_profile. An empty value leaves the layout's default image
        // in place.
        if(!image.equalsIgnoreCase("") && image.contains("com.ralsavio.itel")) {
            Bitmap bmImg = AppConfig.loadBitmap(image, "profile.jpg");
            Bitmap circleBitmap = ImageHelper.roundBitmap(bmImg, 5);
            imgProfile.setImageBitmap(circleBitmap);
        }
        else if(!image.equalsIgnoreCase("") && !image.contains("com.ralsavio.itel")) {
            Picasso.with(this)
                    .load(image)
                    .placeholder(R.drawable.ic_profile)
                    .into(imgProfile);
        }

        drawerList = (ListView) findViewById(R.id.list_drawer);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Branches are tried top to bottom and the first match wins. Some match exact
                // titles and others match substrings, so "App Info" is reached through "app" only
                // because no earlier branch matches it. Any unmatched row falls to
                // ActivityAppVersion.
                if(drawerTitles[position].equalsIgnoreCase("home")) {
                    if(pager != null)
                        pager.setCurrentItem(0);
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    drawerToggle.syncState();
                }
                else if(drawerTitles[position].equalsIgnoreCase("profile")) {
                    Intent i = new Intent(parent.getContext(), ActivitySetting.class);
                    startActivity(i);
                }
                else if(loginPhone.startsWith("92") && drawerTitles[position].equalsIgnoreCase("invite friend")) {
                    Intent i = new Intent(parent.getContext(), ActivitySendInvite.class);
                    startActivity(i);
                }
                else if(!loginPhone.startsWith("92") && drawerTitlesAlt[position].toLowerCase().contains("invite friend")) {
                    Intent i = new Intent(parent.getContext(), ActivitySendInvite.class);
                    startActivity(i);
                }
                else if (drawerTitles[position].equalsIgnoreCase("advertise with us")) {
                    Intent i = new Intent(parent.getContext(), ActivityAbout.class);
                    startActivity(i);
                }
                else if (drawerTitles[position].toLowerCase().contains("term")) {
                    Intent i = new Intent(parent.getContext(), ActivityTerms.class);
                    startActivity(i);
                }
                else if (drawerTitles[position].toLowerCase().contains("privacy")) {
                    Intent i = new Intent(parent.getContext(), ActivityPrivacy.class);
                    startActivity(i);
                }
                else if (drawerTitles[position].toLowerCase().contains("contact")) {
                    Intent i = new Intent(parent.getContext(), ActivityContactUs.class);
                    startActivity(i);
                }
                else if (drawerTitles[position].toLowerCase().contains("partner")) {
                    Intent i = new Intent(parent.getContext(), ActivityPartners.class);
                    startActivity(i);
                }
                else if (drawerTitles[position].toLowerCase().contains("app")) {
                    Intent i = new Intent(parent.getContext(), ActivityAppVersion.class);
                    startActivity(i);
                }
                else if (drawerTitles[position].toLowerCase().contains("sign out")) {
                    // Sign-out never happens directly from the drawer; it always goes through the
                    // confirmation dialog.
                    showSignOutDialog();
                }
                else {
                    Intent i = new Intent(parent.getContext(), ActivityAppVersion.class);
                    startActivity(i);
                }
            }
        });
    }



    /**
     * Builds a non-cancelable dialog, so only the two buttons can dismiss it. Confirming reports
     * the sign-out, blanks the stored login values and restarts at ActivityStartUp.
     */
    void showSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setTitle("Sign Out Confirmation");
        builder.setMessage("Are you sure? ").setCancelable(false).setPositiveButton("Sign Out", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String loginName = PrefsHelper.getString(MainActivityNew.this, "loginNameKey","");
                // The m call runs only when the stored login name contains "@fb.com".
                if(loginName.toLowerCase().contains("@fb.com"))
                    LoginManager.getInstance().logOut();

                // The phone is read before the keys are blanked below, because it identifies the
                // account in the "Signout" update. Reading it after the clear would return "".
                String loginPhone = PrefsHelper.getString(MainActivityNew.this, "loginPhoneKey","");
                ArrayList<String> phones = new ArrayList<>();
                phones.add(loginPhone);
                ArrayList<String> fields = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                fields.add("logs_status");
                values.add("Signout");
                // The null callback means no result from this update is handled here.
                new ProfileUpdater(MainActivityNew.this, null).updateProfile(phones, fields, values);

                // clear the stored login values
                PrefsHelper.putString(MainActivityNew.this, "loginNameKey", "");
                PrefsHelper.putString(MainActivityNew.this, "loginIdKey", "");
                PrefsHelper.putString(MainActivityNew.this, "loginDOBKey", "");
                PrefsHelper.putString(MainActivityNew.this, "loginGenderKey", "");
                PrefsHelper.putString(MainActivityNew.this, "loginImageKey", "");
                PrefsHelper.putString(MainActivityNew.this, "login_phone", "");
                PrefsHelper.putString(MainActivityNew.this, "login_pass", "");
                PrefsHelper.putString(MainActivityNew.this, "loginEmailKey", "");
                PrefsHelper.putString(MainActivityNew.this, "loginPhoneKey", "");
                PrefsHelper.putString(MainActivityNew.this, "loginLocationKey", "");
                // finish() after starting ActivityStartUp removes this screen, so Back cannot
                // return to a signed-out main screen.
                Intent i = new Intent(MainActivityNew.this, ActivityStartUp.class);
                startActivity(i);
                finish();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown by onResume when the profile looks incomplete. "Update Now" opens ActivityProfile_new
     * without finishing this activity, so onResume runs again on return and refreshes the header.
     */
    void showProfileUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setTitle("Profile Update Alert");
        builder.setMessage("Please complete your profile to enjoy iTel TV full services.").setCancelable(false).setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent(MainActivityNew.this, ActivityProfile_new.class);
                startActivity(i);
            }
        }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Compares the installed versionName with the "playStoreVersion" pref, part by part. With the
     * default "0", no update screen is ever opened.
     */
    void checkAppUpdate() {
        String appVersion = PrefsHelper.getString(MainActivityNew.this, "playStoreVersion","0");
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
            // Example: installed "1.9" and stored "1.10" give 10 > 9, so the download screen
            // opens. Equal or lower stored values change nothing.
            if(AppConfig.isNewerVersion(appVersion, version)) {
                Intent i = new Intent(this, ActivityDownloadLatest.class);
                // These flags clear the task so the download screen is left alone, and finish()
                // also ends this instance. The rest of onCreate still runs after this method
                // returns.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true below Android M or when the context or permission list is null. Otherwise it
     * returns false at the first permission not granted, and true if every permission is granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null){
            for (String permission : permissions) {
                if(ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
        }else {
            return true;
        }
        return true;
    }


    /**
     * Order matters here. The layout must be set before any findViewById, and the drawer toggle
     * must exist before setupDrawer wires clicks that call it. loadCategories runs last because it
     * needs noInternetView from setupDrawer and the pager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main_drawer);

        setTitle(getString(R.string.app_name));
        setTitleColor(Color.RED);
        // JavaScript is enabled for the home WebView. It stays hidden until the "companyInfo"
        // result supplies a non-empty URL.
        homeWebView = (WebView) findViewById(R.id.homeWV);
        homeWebView.getSettings().setJavaScriptEnabled(true);
        homeWebView.setVerticalScrollBarEnabled(true);
        homeWebView.setHorizontalScrollBarEnabled (true);

        CompanyInfoLoader companyInfoLoader = new CompanyInfoLoader(this, this);
        // The company info arrives later in onResult with type "companyInfo".
        companyInfoLoader.loadCompanyInfo("20", "20");

        checkAppUpdate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // runtime permissions are only needed on Marshmallow and newer
            String [] permissions = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE};
            if(!hasPermissions(this, permissions)){
                // Requests only the permissions still missing, with request code 2. The rest of
                // onCreate does not wait for the user's answer.
                ActivityCompat.requestPermissions(this, permissions, 2);
            }
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Position 0 is always the Home tab, so the interstitial flag is read only when
                // another page is selected.
                if(position > 0) {
                    interstitialAdFlag = PrefsHelper.getString(MainActivityNew.this, "show_interstitial_ad","1");

                    if(interstitialAdFlag.equalsIgnoreCase("1"))
                        MobileAds.initialize(MainActivityNew.this, "ca-app-pub-0000000000000000~0000000000");
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // An anonymous subclass with no overrides. It links the action bar home button to the
        // drawer through onOptionsItemSelected.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

        };

        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        setupDrawer();

        loadCategories();

    }

    /**
     * When connected, shows white text for a short time. When not connected, shows red text that
     * stays until dismissed, with a RETRY action that reruns loadCategories.
     */
    private void showConnectionSnackbar(boolean isConnected) {
        Snackbar snackbar;

        String message = "Sorry! Not connected to internet";
        int color = Color.RED;
        if (isConnected) {
            message = "Good! Connected to Internet";
            color = Color.WHITE;
            snackbar = Snackbar
                    .make(findViewById(R.id.main_layout), message, Snackbar.LENGTH_LONG);
        }
        else {

            snackbar = Snackbar
                    .make(findViewById(R.id.main_layout), message, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadCategories();
                        }
                    });
        }

        // snackbar_text is the design library's own text view inside the Snackbar layout, so its
        // color can be changed after the Snackbar is built.
        TextView text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        text.setTextColor(color);
        snackbar.show();
    }

    @Override
    public void onResume() {

        // A new dialog is built only when one already exists and is not showing. While
        // progressDialog is still null, this block is skipped.
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this, R.style.MyTransparentDialog);
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            if(this != null && !this.isFinishing())
                progressDialog.show();
        }

        // register connection status listener
        ApplicationItelPlayer.getInstance().setConnectivityListener(this);

        // Everything below runs only when online. Offline, the user gets only the red snackbar and
        // the header is not refreshed.
        if(NetworkStatus.getInstance(this).checkConnection()) {
            loadCategories();

            String loginName = PrefsHelper.getString(MainActivityNew.this, "loginNameKey","");
            String loginEmail = PrefsHelper.getString(MainActivityNew.this, "loginEmailKey","");
            String loginPhone = PrefsHelper.getString(MainActivityNew.this, "loginPhoneKey","");
            // The header is refreshed on every resume, so changes made in the profile or setting
            // screens show up after returning.
            String image = PrefsHelper.getString(MainActivityNew.this, "loginImageKey","");
            String dob = PrefsHelper.getString(MainActivityNew.this, "loginDOBKey","");
            String location = PrefsHelper.getString(MainActivityNew.this, "loginLocationKey","");
            String gender = PrefsHelper.getString(MainActivityNew.this,"loginGenderKey", "");
            String displayAlertFrequency = PrefsHelper.getString(MainActivityNew.this,"profile_completion_alert_frequency", "5");
            TextView tvName = (TextView) findViewById(R.id.tvName);
            TextView tvEmail = (TextView) findViewById(R.id.tvEmail);
            TextView tvDOB = (TextView) findViewById(R.id.tvDOB);
            tvName.setText(loginName);
            tvDOB.setText(loginPhone);
            tvEmail.setText(loginEmail);

            ImageView imgProfile = (ImageView) findViewById(R.id.imgProfile);

            if(!image.equalsIgnoreCase("") && image.contains("com.ralsavio.itel")) {
                Bitmap bmImg = AppConfig.loadBitmap(image, "profile.jpg");
                Bitmap circleBitmap = ImageHelper.roundBitmap(bmImg, 5);
                imgProfile.setImageBitmap(circleBitmap);
            }
            else if(!image.equalsIgnoreCase("") && !image.contains("com.ralsavio.itel")) {
                Picasso.with(this)
                        .load(image)
                        .placeholder(R.drawable.ic_profile)
                        .into(imgProfile);
            }

            // "profile_completion_alert_frequency" defaults to "5". The pref counter goes up once
            // per online resume, so with 5 the check runs on the 5th, 10th, 15th resume and so on.
            // Example: a stored count of "9" becomes 10, and 10 % 5 == 0 triggers the check.
            int fullScreenAdDisplayFrequency = Integer.parseInt(displayAlertFrequency);
            int homeDisplayCount = Integer.parseInt(PrefsHelper.getString(MainActivityNew.this, "home_display_count", "0"));
            homeDisplayCount += 1;
            PrefsHelper.putString(MainActivityNew.this, "home_display_count", "" + homeDisplayCount);

            if(homeDisplayCount % fullScreenAdDisplayFrequency == 0) {
                // The profile counts as incomplete when dob is empty or contains "0000-00-00",
                // when gender is empty, or when location is empty for phones starting with "92".
                if(dob.contains("0000-00-00") || dob.equalsIgnoreCase("") ||  gender.equalsIgnoreCase("") || (location.equalsIgnoreCase("") && loginPhone.startsWith("92"))) {
                    showProfileUpdateDialog();
                }
            }

            // The result arrives in onResult as "Ads" and replaces AppConfig.ads.
            AdsFetcher adsFetcher = new AdsFetcher(this, this);
            adsFetcher.fetchAds("");
        }

        else {
            showConnectionSnackbar(false);//red color for not connected with internet message
        }

        // super.onResume() is called last, after the connectivity listener is registered and the
        // loads are started.
        super.onResume();

    }

    /**
     * The guard lets only one country/categories chain run, and only until tabCategories is
     * filled. After tabs exist, later online calls show the page again and report the "online"
     * status again.
     */
    void loadCategories() {

        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(MainActivityNew.this, R.style.MyTransparentDialog);
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            if (progressDialog != null && !progressDialog.isShowing() && !MainActivityNew.this.isFinishing())
                progressDialog.show();
        }
        if(NetworkStatus.getInstance(this).checkConnection()) {
            // Opens the chain: CountryLoader answers with "getCountry", which onResult turns into
            // a categories fetch.
            if(!categoriesLoading && tabCategories == null) {
                categoriesLoading= true;
                CountryLoader countryLoader = new CountryLoader(this, this);
                countryLoader.loadCountry();
                if (progressDialog != null && !progressDialog.isShowing() && !this.isFinishing())
                    progressDialog.dismiss();
            } else if (tabCategories != null) {
                pager.setVisibility(View.VISIBLE);
            }
            // The "online" update is sent on every online call, outside the loading guard, and is
            // skipped when no login phone is stored.
            String loginPhone = PrefsHelper.getString(MainActivityNew.this, "loginPhoneKey","");

            ArrayList<String> phones = new ArrayList<>();
            phones.add(loginPhone);
            ArrayList<String> fields = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            fields.add("logs_status");
            values.add("online");
            if(!loginPhone.equalsIgnoreCase("")) {
                new ProfileUpdater(this, null).updateProfile(phones, fields, values);
            }
        }
        else {
            // Offline, the pager is hidden behind noInternetView until the next online call.
            Toast.makeText(this, "please check your internet connection", Toast.LENGTH_LONG).show();
            noInternetView.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the no-internet view and retries the load. If tabs already exist, the retry shows
     * them again and resends the "online" status.
     */
    public void Reload(View v) {
        noInternetView.setVisibility(v.GONE);
        loadCategories();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The search item starts hidden because the first tab is Home. tabSelectedListener shows
        // it on other tabs.
        searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(false);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false lets SearchView apply its default handling on submit. Filtering
                // happens only through onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Only the current page's fragment is filtered. getFragment returns null when that
                // index has not been created yet, and the query is then ignored.
                if (pager.getCurrentItem() < pagerAdapter.getCount()) {
                    CategoryFragment categoryFragment = (CategoryFragment) pagerAdapter.getFragment(pager.getCurrentItem());

                    if (categoryFragment != null) {
                        categoryFragment.filterChannels(text);
                    }
                }
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The drawer toggle handles the home/hamburger button first. Any other item falls through
        // to the id checks.
        if(drawerToggle.onOptionsItemSelected(item))
            return true;

        if(id == R.id.menu_item_share) {
            Intent i = new Intent(this, ActivitySendInvite.class);
            startActivity(i);
        }
        else if(id == R.id.menu_item_favorties) {
            Intent i = new Intent(this, ActivityFavority.class);
            startActivity(i);
        }
        else if(id == R.id.menu_item_support) {
            Intent i = new Intent(this, ActivityContactUs.class);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
}

    @Override
    public void onResult(final Object result, String type) {
        // The view changes are posted to the UI thread, and a null result goes no further.
        if(result == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noInternetView.setVisibility(View.VISIBLE);
                    pager.setVisibility(View.GONE);
                    categoriesLoading=false;
                }
            });
            return;
        }
        // The "categories" result is a list of two elements: the category list and the channel
        // list.
        if(type != null && type.equalsIgnoreCase("categories")) {
            noInternetView.setVisibility(View.GONE);
            if (pager != null)
            pager.setVisibility(View.VISIBLE);

            tabCategories = (ArrayList) ((ArrayList) result).get(0);
            // The channel list is stored in the shared AppConfig.ads. An "Ads" result later
            // overwrites the same field.
            AppConfig.ads = (ArrayList)((ArrayList) result).get(1);

            // Home is created here instead of coming from the server. Its id ends as "0" because
            // the second setCategoryId replaces "20", and its "Home-Tab" tag makes it survive the
            // tab filter below.
            Category categoryHome = new Category();
            categoryHome.setCategoryId("20");
            categoryHome.setName("Home");
            categoryHome.setTag("Home-Tab");
            categoryHome.setCategoryId("0");
            // Inserting at index 0 makes Home always the first page. Other code relies on this:
            // the interstitial check, the hidden search on position 0, and the home button tab
            // view.
            tabCategories.add(0, categoryHome);

            // allCategories is filled before tabCategories is filtered, so it keeps the non-tab
            // categories. The Home fragment needs those to build its sections, and this first pass
            // deletes nothing.
            allCategories = new ArrayList<>();
            allCategories.addAll(tabCategories);
            ArrayList<Category> toDelete = new ArrayList<>();
            for(Category category: allCategories) {
                String categoryTag = category.getTag().toLowerCase();

                if(categoryTag.contains("tab")) {
                }
            }
            allCategories.removeAll(toDelete);

            toDelete.clear();
            // After this loop only categories whose lower-cased tag contains "tab" remain as
            // pages.
            for(Category category: tabCategories) {
                String categoryTag = category.getTag().toLowerCase();

                if(!categoryTag.contains("tab")) {
                    toDelete.add(category);
                }
            }
            tabCategories.removeAll(toDelete);

            getSupportActionBar();

            // Create the adapter that will return a fragment for each tab category.
            pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

            // Set up the ViewPager with the sections adapter.
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                }
            });

            // Give the TabLayout the ViewPager
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            // setupWithViewPager creates one tab per page from getPageTitle. The loop below then
            // replaces each tab's content with the custom view.
            tabLayout.setupWithViewPager(pager);

            tabLayout.setOnTabSelectedListener(tabSelectedListener);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                //noinspection ConstantConditions
                tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
            }
            // Clearing the flag here ends the loading guard used by loadCategories.
            categoriesLoading=false;
        }
        else if(type != null && type.equalsIgnoreCase("Ads")) {
            AppConfig.ads = (ArrayList)result;
        }
        else if(type != null && type.equalsIgnoreCase("getCountry")) {
            // A country result only starts the categories fetch, whose result comes back to this
            // method as "categories".
            CategoriesFetcher categoriesLoader = new CategoriesFetcher(this, this);
            categoriesLoader.fetchCategories("", "");
        }
        else if (type != null && type.equalsIgnoreCase("companyInfo")) {
            String homeUrl = "";

            // The company info is a JSON array, and only its first object's "app_notification_url"
            // is used. A parse failure leaves homeUrl as "", so the WebView stays hidden.
            JSONArray companyInfo = (JSONArray) result;

            if(!isFinishing() && companyInfo != null) {
                try {
                    JSONObject jsonObject = companyInfo.getJSONObject(0);
                    homeUrl = jsonObject.getString("app_notification_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Returning true after loadUrl keeps followed links inside this WebView instead of
                // opening another app.
                homeWebView.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                    }
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    }

                });
                if (!homeUrl.equalsIgnoreCase("")) {
                    homeWebView.loadUrl(homeUrl);
                    homeWebView.setVisibility(View.VISIBLE);
                    // Downloads started from the page are handed to an ACTION_VIEW intent with the
                    // download URL, so another app handles them.
                    homeWebView.setDownloadListener(new DownloadListener() {
                        @Override
                        public void onDownloadStart(String url, String userAgent,
                                                    String contentDisposition, String mimetype,
                                                    long contentLength) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Moves the pager to the chosen tab and hides search on Home, position 0. searchMenuItem is
     * set in onCreateOptionsMenu, so the menu must be created before a tab is selected.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            pager.setCurrentItem(tab.getPosition());
            if(tab.getPosition()==0){
                searchMenuItem.setVisible(false);
            }
            else{ searchMenuItem.setVisible(true);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Called through the listener registered in onResume. Any loading dialog is dismissed before
     * the status snackbar appears.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {

        if(progressDialog != null)
            progressDialog.dismiss();
        showConnectionSnackbar(isConnected);

    }

    public void btnMoreClick(View v) {

    }

    /**
     * Stops MusicBackgroundService and, when online with a stored phone, reports "offline".
     * Offline, no status is sent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, MusicBackgroundService.class));
        String loginPhone = PrefsHelper.getString(MainActivityNew.this, "loginPhoneKey","");
        if(NetworkStatus.getInstance(this).checkConnection()) {
            ArrayList<String> phones = new ArrayList<>();
            phones.add(loginPhone);
            ArrayList<String> fields = new ArrayList<>();
            fields.add("logs_status");
            ArrayList<String> values = new ArrayList<>();
            values.add("offline");
            if(!loginPhone.equalsIgnoreCase("")) {
                new ProfileUpdater(this, null).updateProfile(phones, fields, values);
            }
        }
    }

    /**
     * Builds one CategoryFragment per entry in tabCategories. It also keeps its pages' fragments,
     * created or restored, so search can reach the current page's fragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        ArrayList< Fragment > fragments;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a CategoryFragment (defined as a static inner class below).
            CategoryFragment fragment = CategoryFragment.newInstance(position + 1);
            // The category is assigned straight to the field after newInstance, before the
            // fragment is attached. onCreateView relies on it being non-null to start the first
            // load.
            fragment.category = tabCategories.get(position);
            // The Home fragment gets allCategories, including non-tab categories, for its
            // sections. Every other page gets tabCategories.
            if(fragment.category.getName().equalsIgnoreCase("home"))
                fragment.categories = allCategories;
            else
                fragment.categories = tabCategories;
            // The fragment's rootView field receives the activity's no-internet view. onCreateView
            // inflates its own layout into a local variable.
            fragment.rootView = noInternetView;
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page's fragment is listed here, the new ones from getItem and those restored
            // after the activity is recreated, so getFragment can look them up by their page.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (!fragments.contains(fragment)) fragments.add(fragment);
            return fragment;
        }

        /**
         * Returns the fragment of that page, or null when it has not been created.
         */
        public Fragment getFragment(int position) {
            Fragment found = null;
            for (Fragment fragment : fragments)
                if (fragment.getArguments().getInt("section_number") == position + 1)
                    found = fragment;
            return found;
        }

        @Override
        public int getCount() {
            // The page count always follows the current tabCategories size.
            return tabCategories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabCategories.get(position) != null ? tabCategories.get(position).getName() : "";
        }

        /**
         * Inflates the custom tab layout with the category name. For Home the text is hidden and
         * the btnHome view is shown instead.
         */
        public View createTabView(final int position) {
            View tabView = LayoutInflater.from(MainActivityNew.this).inflate(R.layout.custom_tab, null);
            TextView tabTextView = (TextView) tabView.findViewById(R.id.custom_text);

            if(tabCategories.get(position) != null) {
                tabTextView.setText(tabCategories.get(position).getName());

                if(tabCategories.get(position).getName().equalsIgnoreCase("home")) {
                    tabTextView.setVisibility(View.GONE);
                    tabView.findViewById(R.id.btnHome).setVisibility(View.VISIBLE);
                }
            }
            return tabView;
        }
    }


    /**
     * Shows one category's channels. The Home page shows grid sections per home-tagged category;
     * other pages show rows grouped by channel type, or a flat list after a type filter. Loads go
     * out through loadChannels and come back to this class's onResult.
     */
    public static class CategoryFragment extends Fragment implements ResultCallback {
        private int scrollPosition;

        public CategoryFragment() {

        }



        /**
         * The section number is page position + 1. The methods below subtract 1 to index
         * gridManagers.
         */
        public static CategoryFragment newInstance(int sectionNumber) {
            CategoryFragment fragment = new CategoryFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        View rootView;
        public Category category;
        ChannelRecyclerAdapter adapter;
        SectionedRecyclerViewAdapter sectionAdapter;
        RecyclerView channelsRecyclerView;
        RecyclerView horizontalRecyclerView;

        private ProgressDialog progressDialog;
        /**
         * "all" or "" means no type filter. Any other value makes loadChannels use
         * ChannelListLoader with that type.
         */
        public String selectedFilter = "all";
        ArrayList<Category> categories;
        public ArrayList<Channel> channels;
        ArrayList<String> categoryNames;
        public ArrayList<Channel> allChannels;
        public ArrayList<Channel> filteredChannels;

        FilterButtonAdapter categoryAdapter;
        AdView adView;
        /**
         * Static, so it is shared by every CategoryFragment instance and outlives any one
         * fragment.
         */
        private static ArrayList<Object> cachedObjects = new ArrayList<>();

        /**
         * Static list shared by all pages, indexed by section_number - 1. Each result replaces
         * that page's entry with a new manager.
         */
        static ArrayList<GridLayoutManager> gridManagers= new ArrayList<>() ;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps fields such as category across configuration changes.
            // Those fields are set directly by the pager adapter, not through arguments.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);

            MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~1111111111");
            adView = (AdView)rootView.findViewById(R.id.adView);
            // Only the value "0" hides the banner. The default "1" and any other value leave it
            // visible.
            if(PrefsHelper.getString(getActivity(), "show_banner_ad","1").equalsIgnoreCase("0"))
                adView.setVisibility(adView.GONE);

            new AdRequest.Builder().build();

            // The listener only logs, in onAdLoaded. The other callbacks do
            // nothing.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("Ads", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLeftApplication() {
                }
            });

            horizontalRecyclerView = (RecyclerView) rootView.findViewById(R.id.horizontal_recycler_view);
            channelsRecyclerView = (RecyclerView) rootView.findViewById(R.id.lvChennels);
            // An empty filter makes the first load of a non-Home page go through ChannelLoader.
            selectedFilter = "";
             if (cachedObjects == null)
                 cachedObjects= new ArrayList<>();

            categoryNames = new ArrayList<>();
            channels = new ArrayList<>();
            allChannels = new ArrayList<>();

            // An empty placeholder adapter is shown until results arrive. onResult replaces it
            // with one bound to this fragment and its category id.
            categoryAdapter = new FilterButtonAdapter(categoryNames);

            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            horizontalRecyclerView.setAdapter(categoryAdapter);
            horizontalRecyclerView.setLayoutManager(horizontalLayoutManager);
            horizontalRecyclerView.setAdapter(categoryAdapter);


            // Loads page 0 only when online and a category was assigned. Otherwise the view stays
            // empty.
            if (NetworkStatus.getInstance(getActivity()).checkConnection() && category != null)
                loadChannels(0);

            return rootView;
        }
        /**
         * Shows a non-cancelable transparent dialog, then picks the loader. Home uses HomeLoader,
         * a set type filter uses ChannelListLoader, and otherwise ChannelLoader is called with
         * "1". Every path ends in onResult, which dismisses the dialog.
         */
        public void loadChannels(int pageNumber) {

            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = new ProgressDialog(getContext(), R.style.MyTransparentDialog);
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.show();

            if (category.getName().equalsIgnoreCase("home")) {
                HomeLoader channelLoader = new HomeLoader(getActivity(), this);
                channelLoader.loadHome(category.getCategoryId(), pageNumber);
            } else {
                if (selectedFilter != "all" && selectedFilter != "") {
                    ChannelListLoader channelLoader = new ChannelListLoader(getActivity(), this);
                    channelLoader.loadChannels(category.getCategoryId(), selectedFilter, pageNumber);
                }
                else {
                    ChannelLoader channelLoader = new ChannelLoader(getActivity(), this);
                    channelLoader.load(category.getCategoryId(), "1", pageNumber);
                }
            }
        }

        @Override
        public void onResult(Object data, String type) {
            // A null or "error" type and null data both only close the dialog and leave the
            // current list on screen.
            if(type == null || type.equalsIgnoreCase("error")) {
                if(getActivity() != null
                        && !getActivity().isFinishing()
                        && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                return;
            }
            if(data == null) {
                if(getActivity() != null
                        && !getActivity().isFinishing()
                        && progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
                }
                return;
            }
            // Any type except "channels" is treated as a full load: a two-element list of names
            // (or categories for Home) and channels. This includes the Home result.
            if(!type.equalsIgnoreCase("channels")) {
                selectedFilter = "";
                categoryNames.clear();
                channels.clear();

                ArrayList<Object> arrayList = (ArrayList) data;

                if (!category.getName().equalsIgnoreCase("home")) {

                    // Example: server names ["News","Sports"] become ["  All  "," Favorites
                    // ","News","Sports"]. Favorites is inserted at 0 first, and then All is pushed
                    // in front of it.
                    categoryNames = (ArrayList<String>)arrayList.get(0);

                    channels.addAll((ArrayList<Channel>)arrayList.get(1));
                    categoryNames.add(0, " Favorites ");
                    categoryNames.add(0, "  All  ");
                }
                else {
                    categories = (ArrayList<Category>)arrayList.get(0);
                    channels.addAll((ArrayList<Channel>)arrayList.get(1));
                }

                // With no channels the previous layout is kept and only the dialog closes.
                if(channels.size() == 0) {
                    if(getActivity() != null
                            && !getActivity().isFinishing()
                            && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    return;
                }
                // allChannels keeps the unfiltered channels. Search and the grouping helpers work
                // from this list.
                allChannels = new ArrayList<>();
                allChannels.addAll((ArrayList<Channel>)arrayList.get(1));

                LinearLayoutManager layoutManager;
                if (category.getName().equalsIgnoreCase("home")) {
                    horizontalRecyclerView.setVisibility(View.GONE);

                    // Builds one grid section per category whose tag contains "home". Each section
                    // shows up to the category's limit and also receives the full matching list.
                    sectionAdapter = new SectionedRecyclerViewAdapter();

                    for (int i = 0; i < categories.size(); i++) {
                        if(categories.get(i).getTag().toLowerCase().contains("home")) {
                            ArrayList<Channel> limitedChannels = getLimitedChannels(categories.get(i));
                            if( limitedChannels.size() > 0)
                                sectionAdapter.addSection(new GridSectionAdapter(channelsRecyclerView, getActivity(), categories.get(i).getName(), i, limitedChannels, getCategoryChannels(categories.get(i))));
                        }
                    }

                    channelsRecyclerView.setAdapter(sectionAdapter);

                    // section_number - 1 equals this page's position. It indexes this page's slot
                    // in the static gridManagers list.
                    int position = getArguments().getInt("section_number");
                    if(position-1 >= gridManagers.size()) {
                        gridManagers.add(new GridLayoutManager(getContext(), 2));
                    }
                    else {
                        gridManagers.set(position-1, new GridLayoutManager(getContext(), 2));
                    }


                    final GridLayoutManager gridManager = gridManagers.get(position-1);
                    // Two columns. A position whose section item view type is 0 spans both
                    // columns, and every other item takes one.
                    gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (sectionAdapter == null) return 2;
                            // headers (type 0) span the full width
                            switch (sectionAdapter.getSectionItemViewType(position)) {
                                case 0:
                                    return 2;
                                default:
                                    return 1;
                            }
                        }
                    });

                    channelsRecyclerView.setLayoutManager(gridManager);
                    channelsRecyclerView.scrollToPosition(scrollPosition-2);

                } else {

                    // Picks up to four channels whose favorite value is "1".
                    filteredChannels = getTopChannels("1");
                    if (channels.size() == 0) {
                        categoryNames.remove(0);
                        channels.clear();
                        channels.addAll(allChannels);
                    }

                    int position = getArguments().getInt("section_number");
                    // Builds rows for every type name except those containing "all", grouped from
                    // the loaded channels.
                    buildCategoryRows(channels);

                    if(position-1 >= gridManagers.size()) {
                        gridManagers.add(new GridLayoutManager(getContext(), 1));
                    }
                    else {
                        gridManagers.set(position-1, new GridLayoutManager(getContext(), 1));
                    }

                    // The layout actually applied is a new single-column manager. The gridManagers
                    // entry is replaced but not used on this path.
                    GridLayoutManager gridManager = new GridLayoutManager(getContext(), 1);
                    gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (sectionAdapter == null) return 1;
                            if(sectionAdapter.getItemCount() > position) {
                                switch (sectionAdapter.getSectionItemViewType(position)) {
                                    default:
                                        return 1;
                                }
                            }
                            else {
                                return 1;
                            }
                        }
                    });

                    channelsRecyclerView.setLayoutManager(gridManager);
                    channelsRecyclerView.scrollToPosition(scrollPosition);
                }
                // The filter buttons are rebuilt with this fragment and category id, so a tap can
                // trigger a typed reload for this category.
                categoryAdapter = new FilterButtonAdapter(getActivity(), this, category.getCategoryId(), categoryNames);
                layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

                horizontalRecyclerView.setLayoutManager(layoutManager);
                horizontalRecyclerView.setAdapter(categoryAdapter);
            }
            else if (type.equalsIgnoreCase("channels") || type.equalsIgnoreCase("favchannels")){
                // A "channels" or "favchannels" result holds the channel list as its first
                // element. An empty outer list only closes the dialog.
                channels.clear();
                if(((ArrayList) data).size() == 0) {
                    if(getActivity() != null
                            && !getActivity().isFinishing()
                            && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    return;
                }
                channels = (ArrayList)((ArrayList) data).get(0);

                allChannels.clear();

                allChannels.addAll(channels);

                if(channels.size() > 0) {
                    // The first channel's type becomes the active filter, so the next loadChannels
                    // call goes through ChannelListLoader with that type.
                    selectedFilter = channels.get(0).getChannelType();
                }

                int position = getArguments().getInt("section_number");
                // Pages whose results have not come yet keep a place of their own.
                while(position-1 > gridManagers.size())
                    gridManagers.add(new GridLayoutManager(getContext(), 1));
                if(position-1 >= gridManagers.size()) {
                    gridManagers.add(new GridLayoutManager(getContext(), 1));
                }
                else {
                    gridManagers.set(position-1, new GridLayoutManager(getContext(), 1));
                }


                // The sectioned adapter is released and nulled. The span lookups above then fall
                // back to their default spans.
                if(sectionAdapter != null)
                    sectionAdapter.removeAllSections();

                sectionAdapter = null;
                LinearLayoutManager gridManager;

                gridManager = gridManagers.get(position-1);

                channelsRecyclerView.setLayoutManager(gridManager);
                // A flat list replaces the grouped rows, using the single-column manager kept for
                // this page in gridManagers.
                adapter = new ChannelRecyclerAdapter(getActivity(), channels);
                channelsRecyclerView.setAdapter(adapter);
                channelsRecyclerView.scrollToPosition(scrollPosition);
            }
            // Every path that reaches the end closes and clears the dialog, so the next
            // loadChannels can create a new one.
            if(getActivity() != null
                    && !getActivity().isFinishing()
                    && progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            }


        /**
         * Releases any previous section adapter, then adds one ChannelListAdapter2 per type name
         * with at least one matching channel. The section index i keeps the name's position in
         * categoryNames.
         */
        public void buildCategoryRows( ArrayList<Channel> allChannels ) {
            if(sectionAdapter != null) {
                sectionAdapter.removeAllSections();
            }
            sectionAdapter = new SectionedRecyclerViewAdapter();

            for (int i = 0; i < categoryNames.size(); i++) {
                // Names containing "all" after trimming and lower-casing are skipped, so the "
                // All  " entry gets no row.
                if(!categoryNames.get(i).trim().toLowerCase().contains("all")) {
                    ArrayList<Channel> groupedChannels = filterByGroup(categoryNames.get(i), allChannels);

                    if( groupedChannels.size() > 0)
                        sectionAdapter.addSection(new ChannelListAdapter2(getActivity(), categoryNames.get(i), i, groupedChannels));

                }
            }

            channelsRecyclerView.setAdapter(sectionAdapter);
        }

        /**
         * Keeps channels whose name contains the query, ignoring case in the default locale, and
         * an empty query restores all channels. Without a type filter the rows are rebuilt;
         * otherwise the current adapter is told its data changed.
         */
        public void filterChannels(String query) {
            if(allChannels != null && allChannels.size() > 0) {
                String pageTitle = query.toLowerCase(Locale.getDefault());
                channels.clear();
                if (pageTitle.length() == 0) {
                    channels.addAll(allChannels);
                } else {
                    if (allChannels != null) {
                        for (Channel channelDetail : allChannels) {
                            if (channelDetail.getChannelName().toLowerCase(Locale.getDefault()).contains(pageTitle)) {
                                channels.add(channelDetail);
                            }
                        }
                    }
                }

                // The flat adapter shares the channels list, so clearing and refilling it above is
                // enough before notifyDataSetChanged.
                if (selectedFilter.equalsIgnoreCase("all") || selectedFilter.equalsIgnoreCase("")) {
                    buildCategoryRows(channels);
                } else {
                    channelsRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(getActivity(), "no record found", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Matches channel labels to the category name, ignoring case, and stops at the category's
         * limit. Example: limit "3" and five matching channels return the first three. A limit of
         * "0" is never reached, so every match is returned.
         */
        public ArrayList<Channel> getLimitedChannels(Category category) {
            String pageTitle = category.getName().toLowerCase(Locale.getDefault());
            ArrayList<Channel> limitedChannels = new ArrayList<>();
            if (pageTitle.length() == 0) {
                limitedChannels.addAll(allChannels);
            } else {
                int rowCounter = 0;
                for (Channel channelDetail : allChannels) {
                    if (channelDetail.getLabel().toLowerCase(Locale.getDefault()).equalsIgnoreCase(pageTitle)) {
                        limitedChannels.add(channelDetail);
                        rowCounter += 1;
                        if(rowCounter == Integer.parseInt(category.getLimit()))
                            return limitedChannels;
                    }
                }
            }
            return limitedChannels;
        }

        /**
         * Same label match as getLimitedChannels but with no limit. It feeds the full list given
         * to each Home grid section.
         */
        public ArrayList<Channel> getCategoryChannels(Category category) {
            String pageTitle = category.getName().toLowerCase(Locale.getDefault());
            ArrayList<Channel> limitedChannels = new ArrayList<>();
            if (pageTitle.length() == 0) {
                limitedChannels.addAll(allChannels);
            } else {
                for (Channel channelDetail : allChannels) {
                    if (channelDetail.getLabel().toLowerCase(Locale.getDefault()).equalsIgnoreCase(pageTitle)) {
                        limitedChannels.add(channelDetail);
                    }
                }
            }
            return limitedChannels;
        }

        /**
         * Replaced on every filterByGroup call, so it only holds the result of the latest
         * grouping.
         */
        public ArrayList<Channel> groupChannels;

        /**
         * Returns channels whose type equals the group name, ignoring case. An empty group name
         * returns every channel passed in.
         */
        public ArrayList<Channel> filterByGroup( String group, ArrayList<Channel> channels) {
            String pageTitle = group.toLowerCase(Locale.getDefault());
            groupChannels = new ArrayList<>();
            if (pageTitle.length() == 0) {
                groupChannels.addAll(channels);
            } else {
                int rowCounter = 0;
                for (Channel channelDetail : channels) {
                    if (channelDetail.getChannelType().toLowerCase(Locale.getDefault()).equalsIgnoreCase(pageTitle)) {
                        groupChannels.add(channelDetail);
                        rowCounter += 1;
                    }
                }
            }
            return groupChannels;
        }

        /**
         * Returns at most four channels whose favorite value equals the given text, ignoring case,
         * in allChannels order. An empty text returns all channels with no cap.
         */
        public ArrayList<Channel> getTopChannels(String categoryName) {
            String pageTitle = categoryName.toLowerCase(Locale.getDefault());
            ArrayList<Channel> topChannels = new ArrayList<>();
            if (pageTitle.length() == 0) {
                topChannels.addAll(allChannels);
            } else {
                int rowCounter = 0;
                for (Channel channelDetail : allChannels) {
                    if (channelDetail.getFavorite().toLowerCase(Locale.getDefault()).equalsIgnoreCase(pageTitle)) {
                        topChannels.add(channelDetail);
                        rowCounter += 1;
                        if(rowCounter == 4)
                            return topChannels;
                    }

                }
            }
            return topChannels;
        }

    }
}
