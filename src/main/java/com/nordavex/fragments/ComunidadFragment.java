/*
 * Builds a horizontal pager of community pages from the "community" array in the configuration
 * asset. Twitter and linkedin entries reuse the fragments given to setFragments. Each "web" entry
 * becomes a new ComunidadImageFragment numbered by a running counter. The layout slides up from
 * gridS below, and when the slide ends the twitter list is refreshed if one was added. The adapter
 * is attached later through SetAdapterTask.
 */
package com.nordavex.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.nordavex.R;
import com.nordavex.adapters.MyPagerAdapter;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComunidadFragment extends ParentFragment {
	/**
	 * Set to the number of entries in the array, which can exceed the number of pages when an
	 * entry names another network.
	 */
	public static int PAGES;
	public static final int FIRST_PAGE = 0;
	public static final int LOOPS = 1;
	public static final float BIG_SCALE = 1.0f;
	public static final float SMALL_SCALE = 1.0f;
	public static final float DIFF_SCALE = 0.0f; // BIG SCALE - SMALL_SCALE
	public ViewPager pager;
	MyPagerAdapter adapter;
	Fragment twitterFragment, linkedinFragment;
	public boolean hasTwitter, hasLinkedin;
	boolean visible;
	ArrayList<Fragment> mListItems;
	
	public boolean hasWeb=false;
	/**
	 * Index handed to each web page, counting only web entries. It is reset on every
	 * onActivityCreated.
	 */
	int counter=0;

	public ComunidadFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.comunidad_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		pager = (ViewPager) act.findViewById(R.id.myviewpager);
		mListItems = new ArrayList<Fragment>();
		counter = 0;
		
		String jsonstring = Utils.loadJSONFromAsset(getActivity(),AppInfo.configuration);
		
		try {
			JSONObject json = new JSONObject(jsonstring);
			JSONArray jsonCommunity = json.getJSONArray("community");
			PAGES = jsonCommunity.length();
			
			for(int i=0; i<jsonCommunity.length(); i++){
				
				// A missing "network" key throws, which ends the loop. Pages added before it are
				// kept.
				if(jsonCommunity.getJSONObject(i).getString("network").equals("twitter")){
					
					// twitterFragment and linkedinFragment come from setFragments, which must be
					// called before this point, or null is added to the list.
					mListItems.add(twitterFragment);
					hasTwitter = true;
					
				}else if(jsonCommunity.getJSONObject(i).getString("network").equals("linkedin")){
					
					mListItems.add(linkedinFragment);
					hasLinkedin = true;
				}else if(jsonCommunity.getJSONObject(i).getString("network").equals("web")){
					
					ComunidadImageFragment cF = new ComunidadImageFragment();
					cF.setContentListener(contentListener);
					// Each web entry must also have "image" and "key" strings, or the loop stops
					// here as well.
					cF.setImageFile(jsonCommunity.getJSONObject(i).getString("image"), counter, jsonCommunity.getJSONObject(i).getString("key"));
					mListItems.add(cF);
					counter++;
					hasWeb = true;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The adapter is still created with an empty list after emptyFragment is reported.
		if (mListItems.isEmpty())
			contentListener.emptyFragment();
		adapter = new MyPagerAdapter(this, getChildFragmentManager(), mListItems);
		// doInBackground does nothing, so the task only delays attaching the adapter to a later
		// pass of the main thread, after onActivityCreated has returned.
		new SetAdapterTask().execute();
		
		module = State.COMMUNITY;
		fromX = 0;
		fromY = gridS;
		toX = 0;
		toY = 0;
		layoutId = R.id.comunidadLayout;

		buildLayout();
		visible = false;

	}

	public void buildLayout() 
	{

		RelativeLayout ll = (RelativeLayout) getActivity().findViewById(layoutId);
		// Setting a listener makes the layout clickable, so taps on its empty areas are consumed
		// instead of reaching views underneath.
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				return;
				
			}
		});
		ll.getLayoutParams().width = width;
		ll.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50, getActivity()));
		
		// The drawable is looked up by name. If it is absent, the id is 0 and the view is left
		// without a background.
		ll.setBackgroundResource(act.getResources().getIdentifier("comm_bg_light", "drawable",act.getPackageName()));

		AnimationSet animSet = new AnimationSet(true);
		TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY, toY);
		slide.setDuration(AppInfo.animation_duration);
		slide.setFillAfter(true);
		animSet.addAnimation(slide);
		ll.startAnimation(animSet);
		animSet.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// twitterFragment is only cast to TwitterFragment when a twitter entry was found.
				if(hasTwitter){
					((TwitterFragment)twitterFragment).updateList();
				}
				contentListener.onHiddenFragments("Community", true);	
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation){
			}
		});

	}

	public void setFragments(Fragment twitterFragment, Fragment linkedinFragment) {
		this.twitterFragment = twitterFragment;
		this.linkedinFragment = linkedinFragment;
	}

	public Fragment getLinkedinFragment() 
	{
		return linkedinFragment;
	}

	private class SetAdapterTask extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pager == null)
				pager = (ViewPager) act.findViewById(R.id.myviewpager);
			if (adapter != null) {
				pager.setAdapter(adapter);
				pager.setOnPageChangeListener(adapter);
			}
			pager.setCurrentItem(FIRST_PAGE);
			// A negative margin makes pages overlap by a third of the width. With a width of 900
			// the margin is -300 pixels, so neighbouring pages show at the sides.
			pager.setPageMargin(-width / 3);
			adapter.notifyDataSetChanged();
		}
	}

}
