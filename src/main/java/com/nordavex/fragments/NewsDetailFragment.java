/*
 * Shows one post in full: header, source and date line, body and original photo, with an optional
 * button that opens the post's link in a browser. The caller must pass the post and its grid
 * position through setPost first, because onActivityCreated reads them at once. On screens whose
 * smallest width is 600dp or more, buildLayout grows or slides the panel out of the grid slot
 * given by number and limit. hide2 plays the mirror animation back into that slot. On narrower
 * screens the panel slides in from the right edge.
 */
package com.nordavex.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.Post;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.CalendarUtils;
import com.nordavex.utils.Utils;

import java.util.StringTokenizer;

public class NewsDetailFragment extends ParentFragment {
	/**
	 * The post to show; it is null until setPost runs, and onActivityCreated uses it without a
	 * check.
	 */
	Post post;
	/**
	 * When true, the hidden button that opens the post's link is shown and given a click handler.
	 */
	boolean show_original;
    /**
     * number is the tapped item's index in its grid group and limit is the group's size; together
     * they pick the entry and exit animation.
     */
    int number, limit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_detail_fragment,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstances) {
		super.onActivityCreated(savedInstances);
		super.layoutId = R.id.newDetailRoot;

		// The panel starts one screen width to the right and ends at the origin; buildLayout uses
		// this slide on narrow screens.
		fromX = width;
		fromY = 0;
		toX = 0;
		toY = 0;
		module = State.NEW_DETAIL;
		
		ImageLoader imageLoader = new ImageLoader(act.getApplicationContext());
		
		LinearLayout ll = (LinearLayout) act.findViewById(R.id.newDetailRoot);
		
		// Change layout size
		ll.getLayoutParams().width = width;
		// The panel fills the screen width and the grid height less 50dp converted to pixels.
		ll.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50, getActivity()));
		
		TextView tv = (TextView) act.findViewById(R.id.postTitleExtended);
		tv.setText(post.getHeader());
		TextView tv2 = (TextView) act.findViewById(R.id.postAuthorDateExtended);
		TextView tv3 = (TextView) act.findViewById(R.id.postBodyExtended);
		tv3.setText(post.getBody());
		ImageView im1 = (ImageView) act.findViewById(R.id.postImageExtended);
		
		tv.setText(post.getHeader());
		
		imageLoader.DisplayImage(post.getPhoto_original(), act, im1);

		// Event for view_original button
		if(show_original){
			Button verOriginal = (Button) act.findViewById(R.id.newsVerOriginal);
			verOriginal.setVisibility(View.VISIBLE);
			verOriginal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUrl(post.getUrl());
				}
			});
		}
		
		// Date and Author
		StringTokenizer st = new StringTokenizer(post.getPublished(), "T");
		// Only the text before the first 'T' of the published value is formatted as the date; an
		// empty published value makes nextToken throw NoSuchElementException.
		String date = CalendarUtils.getFormattedDate(st.nextToken(), act);
		String author = "";
		if (post.getSource() != null && !post.getSource().equals("")){ 
			author = post.getSource();
			// On wide screens the source and date share one line, so a separator is added after
			// the source.
			if(GridFragment.config.smallestScreenWidthDp >= 600){
				author += " - ";
			}
		}
		
		String authorDate = author;
		// On narrow screens the date goes on its own line below a non-empty source; with no source
		// the text is the date alone.
		if(GridFragment.config.smallestScreenWidthDp < 600 && !authorDate.equals("")){
			authorDate += "\n";
		}
		
		authorDate += date;
		tv2.setText(authorDate, TextView.BufferType.SPANNABLE);

		// Change color of date
		Spannable s = (Spannable) tv2.getText();
		// The grey span runs from the end of the source and its separator to the end of the text.
		// For a source "Daily" it starts at 8 on wide screens ("Daily - ") and at 5 on narrow
		// ones, where it also covers the newline. With no source it starts at 0 and greys the
		// whole line.
		int start = author.length();
		int end = authorDate.length();
		s.setSpan(new ForegroundColorSpan(0xFF999999), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// No image available
		if (post.getPhoto_original().equals("")) {
			// With no photo, the image view is shrunk to 0 by 0 and its margins are cleared, so it
			// leaves no gap.
			im1.getLayoutParams().height = 0;
			im1.getLayoutParams().width = 0;
			
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)im1.getLayoutParams();
				params2.setMargins(0, 0, 0, 0);
			
			im1.setLayoutParams(params2);
		}

		// Animation
		if (act.doAnimations)
			buildLayout();
	}

	/**
	 * Stores the post and grid position that onActivityCreated, buildLayout and hide2 read later;
	 * call it before the fragment is attached.
	 */
	public void setPost(Post p, boolean show_original, int number, int limit){
		this.post = p;
		this.show_original = show_original;
		this.number = number;
		this.limit = limit;
	}
	
	private void buildLayout() {

		LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.newDetailRoot);
		if(GridFragment.config.smallestScreenWidthDp >= 600){
			ScaleAnimation scale = null;
			TranslateAnimation slide = null;
			
			AnimationSet animSet = new AnimationSet(true);
			
			// The four-argument ScaleAnimation pivots on the top-left corner, so (0,3) grows from
			// half size at that corner. (1,3) also slides up from half the grid height less a
			// tenth, for example 450px when gridS is 1000. (2,3) and (1,2) come from half a width
			// to the right and (0,2) from half a width to the left. Any other pair scales from a
			// quarter offset.
			if(number == 0 && limit == 3){
				scale = new ScaleAnimation(0.5f, 1, 0.5f, 1);
			}else if(number == 1 && limit == 3){
				scale = new ScaleAnimation(0.5f, 1, 0.5f, 1);
				slide = new TranslateAnimation(0 ,0, (gridS - gridS/10) / 2, 0);
			}else if((number == 2 && limit == 3) || (number == 1 && limit == 2)){
				slide = new TranslateAnimation(width / 2, 0, 0, 0);
			}else if(number == 0 && limit == 2){
				slide = new TranslateAnimation(-width / 2, 0, 0, 0);
			}else{
				scale = new ScaleAnimation(0.5f, 1, 0.5f, 1);
				slide = new TranslateAnimation(width / 4, 0, (gridS - gridS/10) / 4, 0);
			}
			
			// Parts left null are skipped, so a case can run a scale, a slide or both in one 300ms
			// set.
			if(scale != null){
				scale.setFillAfter(true);
				scale.setDuration(300);
				
				animSet.addAnimation(scale);
			}
			
			if(slide != null){
				slide.setDuration(300);
				slide.setFillAfter(true);
				
				animSet.addAnimation(slide);
			}
			
			ll.startAnimation(animSet);
			
			animSet.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation arg0) {
				}

				public void onAnimationRepeat(Animation arg0) {
				}

				public void onAnimationEnd(Animation arg0) {
					contentListener.onHiddenFragments(
							module, true);
				}
			});
			
		} else{
			// The narrow-screen slide takes 500ms, and both branches call onHiddenFragments with
			// the current module and true when they finish.
			TranslateAnimation slide = new TranslateAnimation(fromX, toX,
				fromY, toY);
			slide.setDuration(500);
			slide.setFillAfter(true);
			ll.startAnimation(slide);

			slide.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation arg0) {
				}
	
				public void onAnimationRepeat(Animation arg0) {
				}
	
				public void onAnimationEnd(Animation arg0) {
					contentListener.onHiddenFragments(
							module, true);
				}
			});
		}

	}
	
	/**
	 * Reverses buildLayout's wide-screen animation, moving each case's start offsets to the end
	 * point. It has no narrow-screen branch and reports State.NEW_DETAIL2 with false when done.
	 */
	public void hide2(){
		LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.newDetailRoot);
		
		ScaleAnimation scale = null;
		TranslateAnimation slide = null;
		
		AnimationSet animSet = new AnimationSet(true);
		
		if(number == 0 && limit == 3){
			scale = new ScaleAnimation(1, 0.5f, 1, 0.5f);
		}else if(number == 1 && limit == 3){
			scale = new ScaleAnimation(1, 0.5f, 1, 0.5f);
			slide = new TranslateAnimation(0 ,0, 0, (gridS - gridS/10) / 2);
		}else if((number == 2 && limit == 3) || (number == 1 && limit == 2)){
			slide = new TranslateAnimation(0, width / 2, 0, 0);
		}else if(number == 0 && limit == 2){
			slide = new TranslateAnimation(0, -width / 2, 0, 0);
		}else{
			scale = new ScaleAnimation(1, 0.5f, 1, 0.5f);
			slide = new TranslateAnimation(0, width / 4, 0, (gridS - gridS/10) / 4);
		}
		
		if(scale != null){
			scale.setFillAfter(true);
			scale.setDuration(300);
			animSet.addAnimation(scale);
		}
		
		if(slide != null){
			slide.setDuration(300);
			slide.setFillAfter(true);
			animSet.addAnimation(slide);
		}
		
		ll.startAnimation(animSet);
		
		animSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				contentListener.onHiddenFragments(
						State.NEW_DETAIL2, false);			
				
			}
		});
	}
	
	// OnClick for view_original
	public void openUrl(String url) {
		// A null link is ignored; otherwise startActivity throws ActivityNotFoundException if no
		// app handles the ACTION_VIEW intent.
		if (url != null) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW);
			webIntent.setData(Uri.parse(url));
			// Start web browser
			act.startActivity(webIntent);
		}
	}

	public int getNumber(){
		return number;
	}

	public int getLimit(){
		return limit;
	}

	public Post getPost(){
		return post;
	}

	public boolean isShow_original(){
		return show_original;
	}
}
