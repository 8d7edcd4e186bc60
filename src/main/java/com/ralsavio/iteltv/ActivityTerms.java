/*
 * Loads the company info through CompanyInfoLoader and shows, in a WebView, the URL stored under
 * pageKey in its first entry. Subclasses change only pageKey to show a different page on the same
 * layout.
 */
package com.ralsavio.iteltv;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsavio.iteltv.api.CompanyInfoLoader;

import org.json.JSONArray;
import org.json.JSONException;

import tv.iteltv.R;

/**
 * The terms of service: the page that company info names under "terms", in a WebView.
 */
public class ActivityTerms extends SessionActivity {

    /** The company-info key of this screen's page. */
    protected String pageKey() {
        // ActivityPrivacy returns "privacy" here instead. The key must exist in the first
        // company-info object, or the lookup throws and the WebView stays empty.
        return "terms";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        new CompanyInfoLoader(this, this).loadCompanyInfo("20", "20");
    }

    @Override
    public void onResult(Object result, String requestTag) {
        // Replies with any other tag go to SessionActivity's handler.
        if (!"companyInfo".equals(requestTag)) {
            super.onResult(result, requestTag);
            return;
        }
        try {
            WebView webView = (WebView) findViewById(R.id.webView);
            // A plain WebViewClient keeps link navigation inside this WebView.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(((JSONArray) result).getJSONObject(0).getString(pageKey()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
