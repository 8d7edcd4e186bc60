/*
 * A partners page: on creation it asks CompanyInfoLoader for company info, and onResult takes the
 * "partners" URL from the first JSON object and opens it in a WebView. A progress dialog stays up
 * until the page finishes loading. Load errors appear in an alert dialog. The loadingDialog field
 * is shared between onResult and the WebView callbacks.
 */
package com.ralsavio.iteltv;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsavio.iteltv.api.CompanyInfoLoader;
import com.ralsavio.iteltv.api.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;

import tv.iteltv.R;

public class ActivityPartners extends AppCompatActivity implements
        ResultCallback {
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Partners");

        CompanyInfoLoader loader = new CompanyInfoLoader(this, this);
        // Both arguments are empty strings; the reply comes back later through onResult, not as a
        // return value.
        loader.loadCompanyInfo("", "");
    }

    @Override
    public void onResult(Object object, String tag) {
        JSONArray array = (JSONArray) object;
        // The result can arrive after the user has left, so views and dialogs are not touched
        // while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // A null result does nothing: no page and no dialog.
        if (array != null) {
            String link = "";
            try {
                // If the first object lacks a "partners" string, the link stays "" and that empty
                // URL is still loaded below.
                link = array.getJSONObject(0).getString("partners");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WebView webView = (WebView) findViewById(R.id.webView);
            final WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .create();
            // The dialog is shown before loadUrl, and onPageFinished dismisses it; the isShowing
            // check covers a page that finishes more than once.
            loadingDialog = ProgressDialog.show(ActivityPartners.this,
                    "", "Loading...");

            // Web View
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading every link in this same WebView and returning true keeps navigation
                    // inside the app instead of handing it to an external browser.
                    view.loadUrl(url);
                    return true;
                }

                public void onPageFinished(WebView view, String url) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                // This error callback reports the error's description text in the alert.
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(description);
                    // The OK handler does nothing itself; pressing an AlertDialog button dismisses
                    // the dialog.
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    return;
                                }
                            });
                    alertDialog.show();
                }
            });

            webView.loadUrl(link);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
