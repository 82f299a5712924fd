/*
 * Builds a tile menu grid from one named object of the bundled configuration JSON. On phones it
 * also sets up a hidden sponsor web view. onActivityCreated creates the tile list and its adapter,
 * starts ParseConfig to parse the tiles off the UI thread, then sets up the sponsor view.
 * ParseConfig fills the shared images list, pads it with blank cells so rows come out full, and
 * sizes the banner. onPostExecute then binds the grid, sends tile clicks to the activity's
 * goModule and may slide the root view in. Subclasses must set jsonName, GridHeight, gridId,
 * layoutId and the slide offsets before calling onActivityCreated here.
 */
package com.nordavex.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordavex.R;
import com.nordavex.adapters.GridAdapter;
import com.nordavex.data.AppInfo;
import com.nordavex.data.PhotoMenu;
import com.nordavex.data.State;
import com.nordavex.utils.CustomWebView;
import com.nordavex.utils.DynamicImageView;
import com.nordavex.utils.ExpandableHeightGridView;
import com.nordavex.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridFragment extends ParentFragment {
	
	protected GridAdapter mAdapter;
	
	/**
	 * The adapter, the background parse and the click listener all share this tile list, so a
	 * click position indexes the same entry the adapter shows, blanks included.
	 */
	ArrayList<PhotoMenu> images;
	/**
	 * View id of the grid that onPostExecute binds; the subclass sets it.
	 */
	int gridId;
	
	/**
	 * Pixel height the grid must fill; cell heights and the banner height are derived from it.
	 */
	int GridHeight;
	/**
	 * Key of the configuration object that holds this grid's tiles and banner.
	 */
	String jsonName;
	
	CustomWebView wv;
	
	TranslateAnimation slide;
	
	CustomWebView wvSponsor;
	JavaScriptInterface JSInterface;
	
	/**
	 * Order matters: the adapter must exist before ParseConfig runs, because the task appends to
	 * the list the adapter wraps and onPostExecute binds the adapter.
	 */
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		images = new ArrayList<PhotoMenu>();
		mAdapter = new GridAdapter(act, images);	  
		
		String jsonfile = Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration);
		ParseConfig parseConfig = new ParseConfig();
		parseConfig.execute(jsonfile);
		
		SetupAdMobile();
	}
	
	/**
	 * Detaches wv from its parent when both exist; a null wv or one already detached is left
	 * alone.
	 */
	public void onResume() {
		super.onResume();
		
		if (wv != null) {
			ViewGroup parent = (ViewGroup) wv.getParent();			
			if(parent != null) {
				parent.removeView(wv);			
			}
		}
	}
	
	/**
	 * Runs only on screens narrower than 600dp. It loads the stored sponsor URL into the mobile
	 * sponsor view, keeps the view hidden and lets the page call resize through the bridge.
	 */
	private void SetupAdMobile() {
		SharedPreferences shared = act.getSharedPreferences("user_info", Context.MODE_PRIVATE);		
		if (this.getResources().getConfiguration().smallestScreenWidthDp < 600) {
			if (shared != null)  {
				wvSponsor = (CustomWebView) act.findViewById(R.id.publicidadViewerMobile);
				// With no stored smartphone_sponsor value, an empty URL is loaded.
				wvSponsor.loadUrl(shared.getString("smartphone_sponsor", ""));
				wvSponsor.setVisibility(View.GONE);
				wvSponsor.getSettings().setJavaScriptEnabled(true);
				JSInterface = new JavaScriptInterface(act);
				// Page scripts reach resize as JSInterface.resize(height).
				wvSponsor.addJavascriptInterface(JSInterface, "JSInterface");
				wvSponsor.setWebViewClient(new WebViewClient() {
					// WebView calls this off the UI thread for each request; it only watches for
					// the tracking request and never replaces a response.
					@Override
				    public WebResourceResponse shouldInterceptRequest(WebView view, String url) { 
				        try {
				            URL urlObj = new URL(url);
				            if(urlObj.getPath().contains("lg.php")){
				                // A missing or non-numeric bannerid is caught below and leaves the
				                // view hidden.
				                int banner_id = Integer.parseInt(Uri.parse(url).getQueryParameter("bannerid"));
				                // For example, bannerid=12 shows the view, while bannerid=0 leaves
				                // it hidden.
				                if (banner_id > 0) {
				                	GridFragment.this.act.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											wvSponsor.setVisibility(View.VISIBLE);
									        wvSponsor.requestFocus();
										}
									});
				                }
				            }
				        } 
				        catch (MalformedURLException | NumberFormatException e) {
				            e.printStackTrace();
				        }
				        // Null lets the WebView fetch the request itself.
				        return null;
				    }
					
					// Web links open in an external viewer and are not loaded here (true); any
					// other scheme stays in the view (false).
					@Override
					public boolean shouldOverrideUrlLoading (WebView view, String url) {
						if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) { 
					      view.getContext().startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					      return true;
					    } else {
					      return false;
					    }
					}
					
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);								
					}
				});			
			   	wvSponsor.getSettings().setJavaScriptEnabled(true);
				wvSponsor.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			}
		}
	}	
	
	/**
	 * Fills images and sizes the banner in the background. onPostExecute then attaches the grid,
	 * but only when this returns true and the fragment still has its activity.
	 */
	private class ParseConfig extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Banner drawable name, or empty when the key is absent; onPostExecute hides the banner
		 * when it is empty.
		 */
		String banner;
		/**
		 * Set only when a banner is configured, so onPostExecute skips the drawable while this is
		 * null.
		 */
		ImageView im;
		
		@Override 
		protected Boolean  doInBackground(String... params) {
			try {		
				int total = 0;											
				JSONArray mainmenu;
				int picto, bgimage;	
				JSONObject jsonObject, jsonBanner;
				String pictoString, bgimageString;
				
				String jsonStr = params[0];	
				jsonObject = new JSONObject(jsonStr);		
				
				// A missing jsonName object throws here and the task returns false, so nothing is
				// shown.
				jsonBanner = jsonObject.getJSONObject(jsonName);				
				
				banner = jsonBanner.optString("banner");
				// Phones get their own banner image, and an empty banner_smartphone hides it.
				if (GridFragment.this.getResources().getConfiguration().smallestScreenWidthDp < 600) {
					final String bannerSmartPhone = jsonBanner.optString("banner_smartphone");
					final DynamicImageView diV = (DynamicImageView) GridFragment.this.act.findViewById(R.id.dynamicBanner);
					// This runs off the UI thread, so the view change is posted to it.
					GridFragment.this.act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!bannerSmartPhone.equals("")) {
								diV.setImageDrawable(GridFragment.this.act.getResources().getDrawable(GridFragment.this.act.getResources().getIdentifier(bannerSmartPhone, "drawable", GridFragment.this.act.getPackageName())));
								diV.setVisibility(View.VISIBLE);
								diV.requestFocus();
							}
							else {
								diV.setVisibility(View.GONE);
							}
						}
					});
				} 
				// tiles is required; a missing array ends parsing with false.
				mainmenu = jsonBanner.getJSONArray("tiles");
				for (int i = 0; i < mainmenu.length(); i++) {										
					JSONObject item = mainmenu.getJSONObject(i);	
															
					// Tile image names may carry .png or .jpg, which is stripped because resources
					// are looked up by bare name, e.g. "home.png" becomes "home".
					pictoString = item.optString("picto").replace(".png", "");
					bgimageString = item.optString("bgimage").replace(".png", "");
					pictoString = pictoString.replace(".jpg",  "");
					bgimageString = bgimageString.replace(".jpg",  "");

					// getIdentifier gives 0 when no drawable has that name; bgimage stays 0 when
					// none is configured.
					picto = GridFragment.this.act.getResources().getIdentifier(pictoString, "drawable", GridFragment.this.act.getPackageName());
					bgimage = 0;	
					if (!bgimageString.equals("")) {
						bgimage = GridFragment.this.act.getResources().getIdentifier(bgimageString, "drawable", GridFragment.this.act.getPackageName());
					}
										
					PhotoMenu photo;
					// The branches differ only in what fills the key slot and the extras.
					// notifications passes sidebar_image with its extension stripped, news passes
					// channel, events passes type where others pass navcontrols, and weboffline
					// also passes file.
					if (item.optString("module").equals("notifications")){										
						String sidebarImage = item.optString("sidebar_image").replace(".jpg", "").replace(".png", "");
						photo = new PhotoMenu(item.optString("title"), picto, bgimage, item.optString("bgcolor"), item.optString("module"), "main", item.optInt("section"), sidebarImage, item.optString("access"), item.optString("navcontrols"), item.optBoolean("centerText", false));
					}
					else if (item.optString("module").equals("news")){										
						photo = new PhotoMenu(item.optString("title"), picto, bgimage, item.optString("bgcolor"), item.optString("module"), "main", item.optInt("section"), item.optString("channel"), item.optString("access"), item.optString("navcontrols"), item.optBoolean("centerText", false));
					}
					else if (item.optString("module").equals("events")){										
						photo = new PhotoMenu(item.optString("title"), picto, bgimage, item.optString("bgcolor"), item.optString("module"), "main", item.optInt("section"), item.optString("key"), item.optString("access"), item.optString("type"), item.optBoolean("centerText", false));
					}
					else if (item.optString("module").equals("weboffline")){										
						photo = new PhotoMenu(item.optString("title"), picto, bgimage, item.optString("bgcolor"), item.optString("module"), "main", item.optInt("section"), item.optString("key"), item.optString("access"), item.optString("navcontrols"), item.optString("file"), item.optBoolean("centerText", false));
					}
					else {										
						photo = new PhotoMenu(item.optString("title"), picto, bgimage, item.optString("bgcolor"), item.optString("module"), "main", item.optInt("section"), item.optString("key"), item.optString("access"), item.optString("navcontrols"), item.optBoolean("centerText", false));
					}
										
					// Tablet cells are a quarter of the width, so the three-quarter-width grid
					// holds three per row. Cells lose 20 px of height with more than 9 tiles, or
					// more than 6 with a banner. Example: GridHeight 900 and width 1600 give 280
					// high by 398 wide, or 298 by 398 for a smaller menu.
					if (config.smallestScreenWidthDp >= 600) {	
						if (mainmenu.length() > 9 || (!banner.equals("") && mainmenu.length() > 6)) {
							photo.setHeightCell(GridHeight/3 - 20);							
						}
						else {
							photo.setHeightCell(GridHeight/3 - 2);
						}
						photo.setWidthCell((width/4) - 2);				
					}
					else {
						// Phones use two square cells per row: a width of 1080 gives 538 by 538.
						photo.setHeightCell((width/2) - 2);							
						photo.setWidthCell((width/2) - 2);
					}
					
					images.add(photo);
					total++;
				}
				
				// Pads with blank cells so the last row is full. On tablets with under 9 tiles,
				// the count goes to 3 or 6 when a banner shares the space, else to 9. For example,
				// 5 tiles with a banner become 6, and without one 9. Exactly 9 is left alone.
				if (config.smallestScreenWidthDp >= 600) {					
					if (total < 9) {
						int objetivo;
						if (!banner.equals("") && total <= 3) {
							objetivo = 3;
						}
						else if(!banner.equals("") && total <= 6) {
							objetivo = 6;
						}
						else {
							objetivo = 9;
						}
						
						for(int i = total; i < objetivo; i++) {
							PhotoMenu photo = new PhotoMenu("", 0, "", "", "", -1, 0, false);
							photo.setHeightCell(GridHeight/3 - 2);
							photo.setWidthCell((width/4) - 2);
							images.add(photo);
						}					
						total = objetivo;
					}
					else if (total > 9) {						    				    					    				    		
						// Above 9, the count is rounded up to a multiple of 3: 10 tiles get 2
						// blanks, making 12.
						if (total % 3 != 0) {
							int objetivo = 3 - (total % 3);
							for(int i = total; i < (objetivo + total); i++) {
								PhotoMenu photo = new PhotoMenu("", 0, "", "", "", -1, 0, false);
								photo.setHeightCell(GridHeight/3 - 20);
								photo.setWidthCell((width/4) - 2);
								images.add(photo);
							}
							total += 3 - (total % 3);
						}
					}
				}
				else {
					// Phones need an even count, so the loop adds exactly one blank, e.g. 7
					// becomes 8.
					if (total % 2 != 0) {
						for(int i = total; i < (total + 1); i++) {
							PhotoMenu photo = new PhotoMenu("", 0, "", "", "", -1, 0, false);
							photo.setHeightCell((width/2) - 2);
							photo.setWidthCell((width/2) - 2);
							images.add(photo);
						}
						total += 1;
					}					
				}
				
				// With no banner on a phone, blank rows of two are added until the rows cover
				// GridHeight. Example: GridHeight 1500, width 1080 (rows of 540) and 2 tiles. One
				// and two rows leave 960 and 420 uncovered, so two rows are added, and the check
				// fails at three rows.
				if (banner.equals("")) {
				   	if (config.smallestScreenWidthDp < 600) {					   		
				   		int residuo = total/2;
				   		while((GridHeight - (width/2)*residuo) > 0) {
				   			for(int i = 0; i < 2; i++) {
				   				PhotoMenu photo = new PhotoMenu("", 0, "", "", "", -1, 0, false);
				   				photo.setHeightCell((width/2) - 2);
				   				photo.setWidthCell((width/2) - 2);
				 				images.add(photo);
				   			}				   			
				   			residuo++;
				   		}
				   	}
				}
				else {
					// The banner sits in the same root view as the grid; its size comes from the
					// padded total.
					View layout = getActivity().findViewById(layoutId);
					im = (ImageView) layout.findViewById(R.id.menu_banner);					  	
				   	
					if (config.smallestScreenWidthDp >= 600) {					   			
						im.getLayoutParams().width = width - (width/4);					
						// On a tablet, up to 3 tiles fill one row, so the banner takes the other
						// two thirds of GridHeight; otherwise it takes one third.
						if (total <= 3) {
							im.getLayoutParams().height = (GridHeight*2)/3;
						}
						else {
							im.getLayoutParams().height = GridHeight/3;
						}
					}
					else {
						im.getLayoutParams().width = width;					
						// On a phone, the banner fills what one row (up to 2 tiles) or two rows
						// (up to 4) leave of GridHeight, plus a few dp. Beyond 4 tiles it takes
						// the two-row remainder less 30dp. Example: GridHeight 1600, width 1080
						// and 2 tiles give 1060 px plus 2dp.
						if (total <= 2) {
							im.getLayoutParams().height = (int) (GridHeight - (width/2) + Utils.convertDpToPixel(2, act));
						}
						else if (total <= 4) {
							im.getLayoutParams().height = (int) (GridHeight - (width/2)*2 + Utils.convertDpToPixel(4, act));
						}
						else {
							im.getLayoutParams().height = (int) (GridHeight - (width/2)*2 - Utils.convertDpToPixel(30, act));
						}
						// The banner is never shorter than 180dp, whatever the formulas give.
						if (im.getLayoutParams().height < Utils.convertDpToPixel(180, act)) {
							im.getLayoutParams().height = (int) Utils.convertDpToPixel(180, act);
						}					
					}					
				}
				return true;
			} 
			catch (JSONException e) {
				Log.i("new", "JSON" + e.toString());
				e.printStackTrace();
			}
			// Reached only after a JSONException; onPostExecute then sets nothing up.
			return false;		
		}
		
		 protected void onPostExecute(Boolean result) {	    	 
			 // A screen left before parsing finished has no views to set up.
			 if (result && getActivity() != null) {				 				 
				 // Runs on the UI thread, where the views sized in the background are shown and
				 // the grid is bound.
				 if (!banner.equals("")) {
					 act.findViewById(R.id.menu_banner).setVisibility(View.VISIBLE);						
				 }
				 else {
					 act.findViewById(R.id.menu_banner).setVisibility(View.GONE);					
				 }
				 
				 
				 View v = getActivity().findViewById(layoutId);
				 // On tablets, the grid and root take three quarters of the width and exactly
				 // GridHeight. On phones, they take the full width and the grid grows to its
				 // content.
				 ExpandableHeightGridView gl = (ExpandableHeightGridView) getActivity().findViewById(gridId);					
				 gl.setVisibility(View.VISIBLE);		
				 gl.setFocusable(false);		 					 
				 if (config.smallestScreenWidthDp >= 600) {
					 gl.getLayoutParams().width = width - (width/4);	
					 gl.getLayoutParams().height = GridHeight;
					 
					 v.getLayoutParams().width = width - (width/4);	
					 v.getLayoutParams().height = GridHeight;
				 }
				 else {	
					 gl.getLayoutParams().width = width;		
					 gl.setExpanded(true);
					 
					 v.getLayoutParams().width = width;	
				 }					
				 gl.setAdapter(mAdapter);
				 gl.setOnItemClickListener(new AdapterView.OnItemClickListener() {				    		 
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// Reads the entry at the clicked position and passes its fields to
						// goModule; entries with a null module are ignored.
						String module = images.get(position).getModule();						
						if(module != null) {					
							int section = images.get(position).getSection();							
							String key = images.get(position).getKey();
							String title = images.get(position).getTitle();							
							String access = images.get(position).getAccess();							
							String navcontrol = images.get(position).getNavControl();
							String fileName = images.get(position).getFile();
						    act.goModule(module, section, key, title, access, navcontrol, fileName);
						}
					}
				 });				 
				 
				 if (im != null) {		
					 // The banner value must be a bare drawable name, because unlike tile names,
					 // no extension is stripped here.
					 im.setImageDrawable(act.getResources().getDrawable(act.getResources().getIdentifier(banner, "drawable", act.getPackageName())));					 					
					 im.requestFocus();
				 }
				 				 	 
				 // Slides the root from (fromX, fromY) to (toX, toY) and holds the end position.
				 if (act.doAnimations) {
					 TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY, toY);
					 slide.setDuration(AppInfo.animation_duration);
					 slide.setFillAfter(true);
					 slide.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							 // Only screens other than the initial one report to onHiddenFragments
							 // once their slide ends.
							 if (!module.equals(State.INITIAL)) { 				
								 act.onHiddenFragments(module, true);		
				             }
						}
					 });
					 v.startAnimation(slide);					 
				 }				 
				 // Tells the adapter about the entries appended in the background.
				 mAdapter.notifyDataSetChanged();
		    }
		}
	}
	
	/**
	 * Must be set before onActivityCreated, since ParseConfig reads it.
	 */
	public void setJSONName(String s) {
		jsonName = s; 
	}
	
	public String getJSONName() {
		return jsonName;
	}
	
	/**
	 * Bridge exposed to the sponsor page under the name JSInterface.
	 */
	public class JavaScriptInterface {
	    Context mContext;

	    JavaScriptInterface(Context c) {
	        mContext = c;
	    }

	    /**
	     * Bridge calls do not arrive on the UI thread, so the resize is posted there.
	     */
	    @JavascriptInterface
	    public void resize(final float height) {
	        act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// height is in dp: 50 at density 3 gives 150 px, at the full screen width.
					wvSponsor.setLayoutParams(new RelativeLayout.LayoutParams( getResources().getDisplayMetrics().widthPixels, (int)(height * getResources().getDisplayMetrics().density) ));					
				}
			});
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
