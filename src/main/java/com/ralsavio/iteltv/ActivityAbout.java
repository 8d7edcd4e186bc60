/*
 * Shows an "about" page. onCreate asks CompanyInfoLoader for company info. When the result comes
 * back through onResult, the "about_us" value is read from the first object of the returned JSON
 * array and loaded as a URL into the layout's WebView. A progress dialog stays up until the
 * WebViewClient reports that the page has finished, and load errors appear in an alert. The Up
 * button closes the activity.
 */
package com.ralsavio.iteltv;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsavio.iteltv.api.CompanyInfoLoader;
import com.ralsavio.iteltv.api.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;

import tv.iteltv.R;

public class ActivityAbout extends SessionActivity implements ResultCallback {

	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The activity is passed as both the context and the callback, so the loader's result
		// arrives in onResult below.
		CompanyInfoLoader loader = new CompanyInfoLoader(ActivityAbout.this , this);
		loader.loadCompanyInfo("20", "20");
	}
	@Override
	public void onResult(Object result, String requestTag) {
		JSONArray infoArray = (JSONArray)result;
		
		// A result that arrives after the activity has begun finishing is dropped, so no WebView
		// setup or dialog starts on a closing screen.
		if(isFinishing())
			return;
		
		if(infoArray == null)
			return;
		
		String about = "";
		try {
			// Only the first array object is read. An empty array or a missing key throws
			// JSONException, and the page stays blank.
			about = infoArray.getJSONObject(0).getString("about_us");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		WebView webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Kept in a field because the WebViewClient dismisses this same dialog in onPageFinished.
		progressDialog = ProgressDialog.show(ActivityAbout.this, "", "Loading...");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps followed links inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				alertDialog.setTitle("Error");

				alertDialog.setMessage(description);

				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						});

				alertDialog.show();

			}
		});
		webView.loadUrl(about);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id)
		{
		case android.R.id.home:
		{
			finish();
		}
		break;
		}
		return super.onOptionsItemSelected(item);
	}
}
