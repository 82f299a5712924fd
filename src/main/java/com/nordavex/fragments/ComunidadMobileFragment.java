/*
 * Lists the community networks from the JSON configuration asset in a carousel and sends a tap to
 * the matching network screen. setLayout must be called first, because onCreateView inflates that
 * layout id. onActivityCreated wires the carousel listeners and copies each "community" entry into
 * links, setting a flag per known network. When there is at most one entry, it may jump straight
 * to that network or report an empty fragment. It then sets the inherited slide parameters, and
 * buildLayout slides the panel up. The selection listener stores the name and position that the
 * click listener later reads.
 */
package com.nordavex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.nordavex.R;
import com.nordavex.carousel.Carousel;
import com.nordavex.carousel.CarouselAdapter;
import com.nordavex.carousel.CarouselItem;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComunidadMobileFragment extends ParentFragment{

	ArrayList<JSONObject> links;
	String actualCommunity;
	public boolean hasTwitter, hasLinkedin, hasWeb = false;
	boolean visible;
	int layout, actualPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate(layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Carousel carousel;
		int carouselID;
		// The carousel id is looked up by name at run time rather than through R.id.
		carouselID = getResources().getIdentifier("carousel", "id",act.getPackageName());
		carousel = (Carousel) act.findViewById(carouselID);

		links = new ArrayList<JSONObject>();

		carousel.setOnItemClickListener(new CarouselAdapter.OnItemClickListener(){

			@Override
			public void onItemClick(CarouselAdapter<?> parent, View view,
					int position, long id) {

				// The clicked position is ignored, so this relies on onItemSelected having stored
				// actualCommunity and actualPosition for the current item.
				if(actualCommunity.equals("Twitter"))contentListener.goTwitter();
					else
				if(actualCommunity.equals("Linkedin"))contentListener.goLinkedin();
					else{
					try {
						// The carousel position doubles as an index into links, in the order of
						// the JSON array, and the entry's "key" goes to goSocialWeb.
						contentListener.goSocialWeb(links.get(actualPosition).getString("key"));

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				}
			});

		carousel.setOnItemSelectedListener(new CarouselAdapter.OnItemSelectedListener(){

			@Override
			public void onItemSelected(CarouselAdapter<?> parent, View view,
					int position, long id) {

				CarouselItem item;

				// The name is compared exactly against "Twitter" and "Linkedin", which differ in
				// case from the lowercase "network" values in the configuration.
				item = (CarouselItem)parent.getChildAt(position);

				actualCommunity = item.getName();
                actualPosition = position;
			}

			@Override
			public void onNothingSelected(CarouselAdapter<?> parent) {

			}
		});

		// If parsing fails, jsonCommunity stays an empty array, and the length check below takes
		// the empty path.
		String community = Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration);
		JSONArray jsonCommunity = new JSONArray();

		try {
			JSONObject juegoDeDatos = new JSONObject(community);
			jsonCommunity = juegoDeDatos.getJSONArray("community");

			for(int i = 0; i < jsonCommunity.length(); i++)
			{
				// Each entry sets at most one flag, and entries with any other network value are
				// only added to links.
				if (jsonCommunity.getJSONObject(i).getString("network").equals("twitter")) {
					hasTwitter = true;
				} else {
					if (jsonCommunity.getJSONObject(i).getString("network").equals("linkedin")) {
						hasLinkedin = true;
					} else {
						if (jsonCommunity.getJSONObject(i).getString("network").equals("web")) {
							hasWeb = true;
						}
					}
				}
				links.add(jsonCommunity.getJSONObject(i));
			}
		} catch (JSONException e) {e.printStackTrace();}


		// Examples: a single "twitter" entry opens Twitter and removes its grid cell; zero
		// entries, or one entry with an unknown network, call emptyFragment. A single "web" entry
		// matches no branch and stays in the carousel.
		if(jsonCommunity.length() <= 1){

			if(hasTwitter && !hasLinkedin && !hasWeb){
				act.state = "OK";
				contentListener.goTwitter();
				contentListener.removeSingleElementGrid();
			}
			else if(!hasTwitter && hasLinkedin && !hasWeb){
				act.state = "OK";
				contentListener.goLinkedin();
				contentListener.removeSingleElementGrid();
			}
			else if(!hasTwitter && !hasLinkedin && !hasWeb){
				act.state = "OK";
				contentListener.emptyFragment();
			}
		}

		this.module = State.COMMUNITY;
		this.fromX = 0;
		// The panel starts one grid height below its place and slides up to 0.
		this.fromY = gridS;
		this.toX = 0;
		this.toY = 0;
		this.layoutId = R.id.comunidadLayout;

		buildLayout();

		this.visible = false;
	}

	/**
	 * Sizes the panel, sets its background and slides it in, then reports "Community" to
	 * onHiddenFragments when the slide ends.
	 */
	public void buildLayout(){

		RelativeLayout layout = (RelativeLayout) getActivity().findViewById(layoutId);

		// Consumes clicks so they don't reach the views underneath
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		layout.getLayoutParams().width = width;
		// Height is the grid size minus 50dp, converted to pixels.
		layout.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50, getActivity()));
		
		// The background drawable is resolved by name, and a result of 0 means no such drawable.
		int idBG = getResources().getIdentifier("comm_bg_light", "drawable", act.getPackageName());
		layout.setBackgroundResource(idBG);

		AnimationSet animSet = new AnimationSet(true);

		TranslateAnimation trAnimation = new TranslateAnimation(fromX, toX, fromY, toY );
		trAnimation.setDuration(AppInfo.animation_duration);

		// fillAfter keeps the panel drawn at the slide's end position after the slide finishes.
		trAnimation.setFillAfter(true);

		animSet.addAnimation(trAnimation);
		layout.startAnimation(animSet);

		animSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				contentListener.onHiddenFragments("Community", true);
				
			}
		});			
	}

	public void setLayout(int layout){
		this.layout = layout;
	}
	
}
