/*
 * Shows the comments of one photo in a list and lets the user post a new one. setData must run
 * before onActivityCreated, because the comment list is handed straight to the adapter and the ids
 * build the post URL. Pressing the publish button with non-empty text starts PostComment. It sends
 * the text as an HTTP POST behind the progress dialog, then parses the reply into a Comment. That
 * Comment is appended to the same list the adapter shows.
 */
package com.nordavex.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nordavex.R;
import com.nordavex.adapters.CommentsAdapter;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Comment;
import com.nordavex.data.State;
import com.nordavex.utils.Pair;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsFragment extends ParentFragment {

	public ArrayList<Comment> comments;
	int category_id;
	String album_id, photo_id;
	CommentsAdapter mAdapter;
	ListView lv;
	ProgressDialog pDialog;
	EditText et;

	public CommentsFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.comments_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		module = State.DIRECTORIO;
		layoutId = R.id.commentslist;
		
		int smallestWidth = GridFragment.config.smallestScreenWidthDp;
		// Both branches start the slide height pixels below and end in place, so every screen size
		// gets the same upward slide.
		if (smallestWidth >= 600)
		{
			fromX = 0;
			toX = 0;
			toY = 0;
			fromY = height;
		}
		else
		{
			fromX = 0;
			toX = 0;
			fromY = height;
			toY = 0;
		}
		
		// buildLayout assigns et, which the button handler and PostComment read later.
		buildLayout();
		
		mAdapter = new CommentsAdapter(act, comments);
		lv = (ListView) act.findViewById(R.id.listaComments);
		lv.setAdapter(mAdapter);
		// The dialog is created here and reused by every PostComment run for its show and dismiss.
		pDialog = new ProgressDialog(act);
		mAdapter.notifyDataSetChanged();

	}
	
	private void buildLayout() 
	{
		View rl = act.findViewById(R.id.commentslist);
		ImageButton b = (ImageButton) act.findViewById(R.id.publishComments);
		et = (EditText) act.findViewById(R.id.textComment);
	
		et.setBackgroundResource(R.drawable.stroke_formfield);
		// The cast assumes the stroke_formfield drawable is a shape, which gives a
		// GradientDrawable whose border can be recoloured to 2 pixels of the navbar colour.
		GradientDrawable gradientComment = (GradientDrawable) et.getBackground();
		gradientComment.setStroke(2, AppInfo.navbar_bgcolor);
		et.setTextColor(AppInfo.userbar_textcolor);
		b.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v)
			{
				// For example, category 4, album "7" and photo "9" give apiendpoint +
				// "photos/4/albums/7/9/comments". Empty text sends nothing.
				String url = AppInfo.apiendpoint+"photos/"+category_id+"/albums/"+album_id+"/"+photo_id+"/comments";
				if (!et.getText().toString().equals(""))
				{
					new PostComment().execute(url);
				}
			
			}
		});
		b.setBackgroundColor(AppInfo.emailButton.getBgcolor());

		int smallestWidth = GridFragment.config.smallestScreenWidthDp;
		if (smallestWidth >= 600)
		{
			rl.getLayoutParams().width = width;
			// On screens 600dp or wider, the list height is gridS minus 50dp, converted to pixels.
			rl.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50, getActivity()));
		}
		else
		{
			rl.getLayoutParams().width = width;
		}
		
		// onHiddenFragments is called only when the animation ends. With animations off, it is not
		// called from here.
		if (act.doAnimations)
		{
			TranslateAnimation slide = new TranslateAnimation( fromX, toX, fromY, toY);
			slide.setDuration(AppInfo.animation_duration);
			slide.setFillAfter(true);
			rl.startAnimation(slide);
			slide.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationEnd(Animation animation)
				{
					contentListener.onHiddenFragments("Comentarios", true);
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationStart(Animation animation) {
				}

			});
		}
		
	}

	public void onResume()
	{
		super.onResume();
		

	}

	public void hide(boolean back)
	{
		super.hide(back);
	}
	
	private class PostComment extends AsyncTask<String, Integer, String>
    {
             
            @Override
            protected String doInBackground(String... params) 
            {    
                    ArrayList<Pair> listParam = new ArrayList<Pair>();
                    // The comment text is sent as a single form field named comment[content].
                    listParam.add(new Pair("comment[content]", et.getText().toString()));
                    return Utils.doHttpRequest(1, listParam, params[0], "POST", false);

            }

            protected void onPostExecute(String result)
            {
            	pDialog.dismiss();
            	try 
    			{
    				// An empty reply leaves the list and the typed text untouched. A JSON error
    				// also keeps the text so it can be sent again.
    				if (!result.equals(""))
    				{

            				JSONObject json = new JSONObject(result);
            				Comment c = new Comment(json);
            				// comments is the list passed in through setData, so the caller's list
            				// grows as well.
            				comments.add(c);
            				mAdapter.notifyDataSetChanged();
            				et.setText("");
    				}
    			}
    			catch (JSONException e) 
    			{
					e.printStackTrace();
				}
                     
            }
                    
            protected void onPreExecute() 
            {
            	pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        			
        			@Override
        			public void onCancel(DialogInterface dialog) {
        				// Cancelling the dialog cancels the task, and AsyncTask then skips
        				// onPostExecute.
        				PostComment.this.cancel(true);
        				
        			}
        		});
            	pDialog.setProgress(0);
            	pDialog.show();
            }
            
	}

	public void setData(int category_id, String album_id, String photo_id,ArrayList<Comment> comments) {

		this.category_id = category_id;
		this.album_id = album_id;
		this.photo_id = photo_id;
		this.comments = comments;

	}






}
