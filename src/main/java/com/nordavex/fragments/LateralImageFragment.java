/*
 * Shows a side panel a quarter of the screen wide, pinned to the right edge, with a background
 * image chosen by content type. setType must run before the fragment is created and before
 * mustShow, because both read bgimage, which setType fills. onActivityCreated sizes and slides the
 * panel, then sets its margin, then calls parseConfig to resolve the image name to a drawable
 * resource.
 */
package com.nordavex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;

import org.json.JSONObject;

public class LateralImageFragment extends ParentFragment {
	int imageRecourse;
	String type;
	String bgimage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lateral_image_fragment, container, false);
	}
	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		
		module = State.LATERAL_IMAGE;
		layoutId = R.id.layoutLateral;
		
		// The slide starts a quarter of the screen width to the right of the panel's final place.
		fromX = width/4;
		toX = 0;
		toY = 0;
		fromY = 0;
	
		buildLayout();
		
		View rl = act.findViewById(layoutId);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
		// The left margin pushes the quarter-width panel against the right edge. For example,
		// width 1080 gives a 270 px panel with an 810 px margin.
		params.setMargins(width - width/4, 0, 0, 0);
		
		parseConfig();
	}
	
	private void parseConfig(){
		// Strips a .jpg or .png suffix, because drawable resources are looked up by bare name.
		// getIdentifier returns 0 when no such drawable exists, and then the image is left
		// unchanged.
		if(type != null && !bgimage.equals("")){
			bgimage = bgimage.replace(".jpg", "");
			bgimage = bgimage.replace(".png", "");
			int picto = 0;
			
			if(!bgimage.equals("")){
				picto = act.getResources().getIdentifier(bgimage, "drawable", act.getPackageName());
			}
			if(picto != 0){
				ImageView background = (ImageView) act.findViewById(R.id.lateralImage);
				background.setImageDrawable(act.getResources().getDrawable(picto));
			}
		}
	}
	
	private void buildLayout(){
		View rl = act.findViewById(layoutId);
		rl.getLayoutParams().width = width/4;
		
		if (act.doAnimations) {
			TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY, toY);
			slide.setDuration(AppInfo.animation_duration);
			slide.setFillAfter(true);
			rl.startAnimation(slide);
			slide.setAnimationListener(new Animation.AnimationListener(){
	
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
	
			});
		}
	}
	
	public void setImageRecourse(int rec){
		imageRecourse = rec;
	}
	public void setType(String type, String config){
		this.type = type;

		// "notifications" and "imc" use a fixed image. Other types read sidebar_image from the
		// JSON object stored under the type's key. Bad JSON or a missing key yields "", which
		// makes mustShow return false.
		if(type.equals("notifications") || type.equals("imc")){
			bgimage = "sidebar_notificaciones";
		}else{
			try{
				JSONObject json = new JSONObject(config);
				bgimage = json.getJSONObject(type).optString("sidebar_image", "");
			}catch(Exception e){
				e.printStackTrace();
				bgimage = "";
			}
		}
	}
	
	public String getType(){
		return type;
	}
	
	public boolean mustShow(){
		return !bgimage.equals("");
	}
}
