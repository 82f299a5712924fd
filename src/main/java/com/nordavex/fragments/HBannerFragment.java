/*
 * Loads a banner page for a channel from the configured API endpoint into the banner web view and
 * opens web links outside the app. Call setChannel before onActivityCreated, which builds the URL.
 * Call setListener before any tracking request with a non-positive bannerid can arrive.
 */
package com.nordavex.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.utils.CustomWebView;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows a banner page for the set channel. It stays hidden until a tracking request reports a
 * bannerid above zero; a bannerid of zero or below calls the listener's closeAd.
 */
public class HBannerFragment extends ParentFragment {
	/**
	 * Appended to the request path; it is 0 unless setChannel was called.
	 */
	int channel;
	GlobalActivity listener;
	View inflatedV;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        return inflater.inflate(R.layout.hbanner, container, false);
 	}
	
	/**
	 * The slide offsets keep x fixed and move y from gridS to five sixths of it, e.g. from 1200 to
	 * 1000.
	 */
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		module = "HBANNER";
		layoutId = R.id.hbannerWV;
	  
		CustomWebView wv = (CustomWebView) act.findViewById(R.id.hbannerWV);				
		fromX = 0;
		toX = 0;
		toY =  gridS - gridS/6;
		fromY = gridS;
		
		// Example: apiendpoint "base/api/v1/" with channel 3 loads base/api/v1/ads/hbanner/3.
		wv.loadUrl(AppInfo.apiendpoint + "ads/hbanner/" + channel);
		wv.setVisibility(View.GONE);
		wv.setWebViewClient(new WebViewClient() {
				@Override
			    public WebResourceResponse shouldInterceptRequest(WebView view, String url) { 
			        try {
			            URL urlObj = new URL(url);			           
			            // A missing or non-numeric bannerid is caught below and leaves the banner hidden.
			            if(urlObj.getPath().contains("lg.php")){
			                int banner_id = Integer.parseInt(Uri.parse(url).getQueryParameter("bannerid"));
			                if (banner_id > 0) {	
			                	HBannerFragment.this.act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										wv.setVisibility(View.VISIBLE);	
									}
								});
			                }	
			                else {
			                	// listener must be set by now, or this call throws.
			                	listener.closeAd();
			                }
			            }
			        } 
			        catch (MalformedURLException | NumberFormatException e) {
			            e.printStackTrace();
			        }
			        return null;
			    }
				
				@Override
				 public boolean shouldOverrideUrlLoading (WebView view, String url) {
				       // Web links go to an external viewer; other schemes stay in the view.
				       if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) { 
				           view.getContext().startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				           return true;
				        } else {
				           return false;
				        }
				 }
			});
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);		
	 	
	}
	/**
	 * Receives closeAd when the tracking request carries a bannerid of zero or below.
	 */
	public void setListener(GlobalActivity act) {
		listener = act;
	}
	
	public void setChannel(int _channel) {
		channel = _channel;
	}
}
