/*
 * Shows an ad page for one channel in a WebView, fetched from the API endpoint, inside a frame
 * sized to the screen width and gridS. The frame starts hidden. A WebViewClient watches the page's
 * requests for a tracking path whose bannerid query value decides whether the ad is revealed or
 * closed. Both the close button and a non-positive bannerid call listener.closeAd, so setListener
 * must be called before either can happen. setChannel must be called before onActivityCreated,
 * because the URL is built there.
 */
package com.nordavex.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.utils.CustomWebView;

import java.net.MalformedURLException;
import java.net.URL;

public class IntersitialFragment extends ParentFragment {
	GlobalActivity listener;
	int channel;
	/**
	 * A 20-second countdown with one-second ticks, started on creation and cancelled in onDestroy.
	 */
	CountDownTimer count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.interstitial, container, false);
	}
	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		module = "INTERSTITIAL";
		
		layoutId = R.id.interstitialWV;
		CustomWebView wv = (CustomWebView) act.findViewById(R.id.interstitialWV);
		final FrameLayout rl = (FrameLayout) act.findViewById(R.id.interstitialLayout);
		ImageButton b = (ImageButton) act.findViewById(R.id.closeAd);
		
		count = new CountDownTimer(20000, 1000) {

		     public void onTick(long millisUntilFinished) {
		         
		     }

		     public void onFinish() {
		         
		     }
		  }.start();
		
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listener.closeAd();
			}
		});
		
		fromX = 0;
		toX = 0;
		toY = 0;
		fromY = 0;
		// The outer frame fills the screen width and the gridS height, while the WebView inside is
		// shrunk below.
		rl.getLayoutParams().width = width;
		rl.getLayoutParams().height = gridS;
		
		wv.loadUrl(AppInfo.apiendpoint + "ads/interstitial/" + channel);
		Configuration config = getResources().getConfiguration();
		// Phones shrink the page by 1.4 and larger screens by 1.2. For example, width 1080 gives
		// 771 px on a phone and 900 px on a tablet.
		if (config.smallestScreenWidthDp < 600){
			wv.getLayoutParams().width = (int) (width/1.4);
			wv.getLayoutParams().height = (int) (gridS/1.4);
		}else{
			wv.getLayoutParams().width = (int) (width/1.2);
			wv.getLayoutParams().height = (int) (gridS/1.2);
		}
		
		wv.setInitialScale(1);
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The frame stays GONE until a request reports a positive bannerid.
		rl.setVisibility(View.GONE);
		wv.setWebViewClient(new WebViewClient(){

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				
				try {
					URL urlObj = new URL(url);
					// A bannerid above 0 reveals the ad, and any other number closes it.
					if(urlObj.getPath().contains("lg.php")){
						Uri uri = Uri.parse(url);
						int banner_id = Integer.parseInt(uri.getQueryParameter("bannerid"));
						
						if(banner_id > 0){
							act.runOnUiThread(new Runnable(){
								public void run(){
									rl.setVisibility(View.VISIBLE);
								}
							});
						}else{
							listener.closeAd();
						}
					}
				} catch (MalformedURLException | NumberFormatException e) {
					e.printStackTrace();
				}
				
				return null;
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					view.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					result = true;
				}
				return result;
			}
		});
		
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	}
	
	public void setListener(GlobalActivity act){
		listener = act;
	}
	
	@Override
	public void onDestroy(){
		if(count != null) count.cancel();
		super.onDestroy();
	}
	
	/**
	 * Appended to the ad URL, so the value must be set before onActivityCreated runs.
	 */
	public void setChannel(int _channel){
		channel = _channel;
	}
}
