/*
 * Full-screen, untitled screen that offers a download of the latest app. It requests company info
 * through CompanyInfoLoader and keeps the download button hidden until onResult runs. When a JSON
 * array arrives, "app_link" is read from its first object, and the button is wired to open that
 * link through ACTION_VIEW.
 */
package com.ralsavio.iteltv;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.ralsavio.iteltv.api.CompanyInfoLoader;
import com.ralsavio.iteltv.api.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;

import tv.iteltv.R;

public class ActivityDownloadLatest extends AppCompatActivity implements ResultCallback {

	Button downloadButton;
	String appLink = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 

		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_download_latest);

		CompanyInfoLoader loader = new CompanyInfoLoader(ActivityDownloadLatest.this, this);
        loader.loadCompanyInfo("20", "20");
        
        downloadButton = (Button)findViewById(R.id.downloadLatest);
		// Hidden until onResult has handled the company info.
		downloadButton.setVisibility(View.GONE);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		   case android.R.id.home:
		   {
			   
		   }
		   break;     
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onResult(Object result, String sender) {
		JSONArray infoArray = (JSONArray)result;

		if(isFinishing())
			return;

		if(infoArray != null)
		{
      try {
		appLink = infoArray.getJSONObject(0).getString("app_link");
		
       downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// If no installed app can handle ACTION_VIEW for this link, a toast is shown
					// instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(ActivityDownloadLatest.this, "Error: Something went wrong", Toast.LENGTH_LONG).show();
				}
			}
		});
	} catch (JSONException e) {
		e.printStackTrace();
		return;
	}
		}
		// Reached when the array is null or when the link was read. A JSON error returns earlier
		// and leaves the button hidden.
		downloadButton.setVisibility(View.VISIBLE);
	}
}
