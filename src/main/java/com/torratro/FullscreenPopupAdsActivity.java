/*
 * Shows a full-screen web ad loaded from the "url" extra, with a close button that only works
 * after "delay" milliseconds. Clicks leave for an external viewer in two ways: http(s) navigations
 * caught by the WebViewClient, and, when "clickUrl" is non-empty, short taps spotted by a touch
 * listener. Both ways record the click and close the screen.
 */
package com.torratro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.torratro.util.TrackingUtil;

public class FullscreenPopupAdsActivity extends Activity {
	private String url;
	private String clickUrl;
	private int delay;
	private boolean readyForClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fullscreen_ads_screen);

		url = getIntent().getStringExtra("url");
		clickUrl = getIntent().getStringExtra("clickUrl");
		// Without the extra the close button unlocks after 3000 ms.
		delay = getIntent().getIntExtra("delay", 3000);
		
		WebView webView = (WebView) findViewById(R.id.ads_web_view);
		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				// Only http and https links go to an external viewer; anything else returns false
				// and loads inside the WebView.
				if (url != null && (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url))) {
					System.out.println("### FULLSCREEN CLICK 1");
					TrackingUtil.trackPage(FullscreenPopupAdsActivity.this, "[Fullscreen] Click fullscreen");
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					finish();
					ret = true;
				}
				return ret;
			}
		});

		System.out.println("### clickUrl: " + clickUrl);
		if (clickUrl != null && clickUrl.length() > 0) {
			webView.setOnTouchListener(new View.OnTouchListener() {
				float prevX;
				float prevY;

				// A tap counts when the finger lifts within 15 pixels of where it went down on
				// each axis, e.g. down at (100,200) and up at (110,205). Returning false lets the
				// WebView still receive every event.
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							prevX = event.getX();
							prevY = event.getY();
							break;
						case MotionEvent.ACTION_UP:
							if ((Math.abs(event.getX() - prevX) < 15) && (Math.abs(event.getY() - prevY) < 15)) {
								System.out.println("### FULLSCREEN CLICK 2");
								TrackingUtil.trackPage(FullscreenPopupAdsActivity.this, "[Fullscreen] Click fullscreen");
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
								startActivity(browserIntent);
								finish();
							}
							prevX = event.getX();
							prevY = event.getY();
							break;
					}
					return false;
				}
			});
		}

		TrackingUtil.trackPage(this, "[Fullscreen] Show fullscreen");

		final ImageView closeView = (ImageView) findViewById(R.id.ads_close);

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (readyForClose) {
					finish();
				}
			}
		});

		Handler handler = new Handler();
		// Until this runs, readyForClose is false and taps on the close icon are ignored; it then
		// swaps in the close icon and unlocks it.
		handler.postDelayed(new Runnable() {
			public void run() {
				closeView.setImageResource(R.drawable.icon_close);
				readyForClose = true;
			}
		}, delay);
	}

}
