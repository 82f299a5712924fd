/*
 * Renders LinkedIn posts and comments in one list, with getView choosing between two looks per row
 * through isComment. The author picture and group logo go through the rounded loader, and a
 * placeholder view stands in when there is no picture. The author line is bold HTML; when the
 * smallest screen width is at least 600dp the time and group follow on the same line, while
 * narrower screens move them to a separate tiempoLinkedin view. Because rows are recycled, both
 * branches set the same colours, visibilities, backgrounds and layout weights.
 */
package com.nordavex.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.LinkedinPost;
import com.nordavex.images.ImageLoader;
import com.nordavex.images.ImageLoaderRounded;

import java.util.ArrayList;

public class LinkedinAdapter extends BaseAdapter {
	boolean type=false;
	protected Activity activity;
	protected ArrayList<LinkedinPost> posts;
	/**
	 * Used for both the author picture and the group logo.
	 */
	public ImageLoaderRounded imageLoader;
	public ImageLoader plainImageLoader;
	private ImageView imageView;

	public LinkedinAdapter(Activity activity, ArrayList<LinkedinPost> posts) {
		this.activity = activity;
		this.posts=posts;
		imageLoader=new ImageLoaderRounded(activity.getApplicationContext());
		plainImageLoader=new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return posts.size();
	}

	public Object getItem(int position) {
		return posts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final LinkedinPost post=posts.get(position);
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.linkedin_item, null);
		}
		imageView = (ImageView)vi.findViewById(R.id.imagenPerfilLinkedin);
		ImageView imageGrupo = (ImageView)vi.findViewById(R.id.imagenGrupoLinkedin);
		View fondoImage = vi.findViewById(R.id.imagenVaciaLinkedin);
		// getPictureUrl must not return null here. An empty URL hides the picture with INVISIBLE,
		// which keeps its space, and shows the fondoImage placeholder instead.
		if(!post.getPictureUrl().equals(""))
		{
			imageView.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(post.getPictureUrl(), activity, imageView);
			fondoImage.setVisibility(View.GONE);
		}
		else
		{
			imageView.setVisibility(View.INVISIBLE);
			fondoImage.setVisibility(View.VISIBLE);	
		}
		// Unlike the author picture, the group logo tolerates null and treats it like an empty
		// string.
		if(post.getImageGroup()!=null) {
			if (!post.getImageGroup().equals("")) {
				imageGrupo.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(post.getImageGroup(), activity, imageGrupo);
			} else {
				imageGrupo.setVisibility(View.INVISIBLE);
			}
		}
		else
			imageGrupo.setVisibility(View.INVISIBLE);
		TextView nombre=(TextView)vi.findViewById(R.id.nombreLinkedin);
		String firstName=post.getFirstName()+" ";
		String lastName=post.getLastName()+" ";
		String tiempo = post.getTiempo(post.getCreationTimestamp())+" ";
		String grupo="en "+post.getGroup();
		// Comment rows drop the time and group and recolour the name. The blanked tiempo is also
		// what later lets the narrow layout hide its time line.
		if (post.isComment())
		{
			tiempo = "";
			grupo = "";
			nombre.setTextColor(Color.parseColor("#7ea0bf"));
		}
		else
			nombre.setTextColor(Color.parseColor("#000000"));
		if (this.activity.getResources().getConfiguration().smallestScreenWidthDp >= 600)
		{
			// Wide screens put everything on one line: the bold first and last name, then the
			// time, then "en " followed by the group name.
			nombre.setText(Html.fromHtml("<b>"+firstName+lastName+"</b>"+tiempo+grupo), TextView.BufferType.SPANNABLE);
		}
		else
		{
			nombre.setText(Html.fromHtml("<b>"+firstName+lastName+"</b>"), TextView.BufferType.SPANNABLE);
			TextView tiempolinkedin = (TextView)vi.findViewById(R.id.tiempoLinkedin);
			// The length check keeps substring safe. tiempo is empty for comments and is a lone
			// space when getTiempo returns an empty string; in every other case its first
			// character is dropped before it is shown.
			if ((!tiempo.equals("")) && (tiempo.length()>1))
			{
				tiempo = tiempo.substring(1);
			}
			tiempolinkedin.setText(tiempo+grupo);
			// Visibility is set both ways so that a recycled row that last showed a comment can
			// show the time line again.
			if (tiempolinkedin.getText().toString().equals(""))
				tiempolinkedin.setVisibility(View.GONE);
			else
				tiempolinkedin.setVisibility(View.VISIBLE);
		}
		TextView headline=(TextView)vi.findViewById(R.id.headlineLinkedin);
		headline.setText(post.getHeadline(), TextView.BufferType.SPANNABLE);
		
		TextView title=(TextView)vi.findViewById(R.id.titleLinkedin);
		title.setText(post.getTitle(), TextView.BufferType.SPANNABLE);

		TextView texto=(TextView)vi.findViewById(R.id.textoLinkedin);
		texto.setText(post.getSummary(), TextView.BufferType.SPANNABLE);

		View itemLayout = vi.findViewById(R.id.fondoitemLinkedin);
		View invisibleLayout = vi.findViewById(R.id.invisibleLayout);
		View layoutPost = vi.findViewById(R.id.layoutPost);
		View layoutImage = vi.findViewById(R.id.layoutImage);
		View lineSeparator = vi.findViewById(R.id.lineSeparator);
		if (post.isComment())
		{
			headline.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			layoutPost.setBackgroundColor(Color.parseColor("#f0f0f0"));
			layoutImage.setBackgroundColor(Color.parseColor("#f0f0f0"));
			invisibleLayout.setVisibility(View.VISIBLE);
			// A width of 0 with weights splits the row by ratio. Image 3 and post 9 give the image
			// 3/12, a quarter of the width, with 3px vertical margins and a 10px right margin on
			// the post.
			LinearLayout.LayoutParams postParams = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.MATCH_PARENT);
			postParams.setMargins(0, 3, 10, 3);
			imageParams.setMargins(0, 3, 0, 3);
			imageParams.weight = 3.0f;
			layoutImage.setLayoutParams(imageParams);
			postParams.weight = 9.0f;
			layoutPost.setLayoutParams(postParams);
			lineSeparator.setVisibility(View.GONE);
		}
		else
		{
			headline.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			layoutPost.setBackgroundColor(Color.parseColor("#ffffff"));
			layoutImage.setBackgroundColor(Color.parseColor("#ffffff"));
			itemLayout.setPadding(0, 0, 0, 0);
			invisibleLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams postParams = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.MATCH_PARENT);
			postParams.setMargins(0, 0, 0, 0);
			imageParams.setMargins(0, 0, 0, 0);
			// Weights 3 and 12 give the image 3/15, a fifth of the row, with no margins.
			imageParams.weight = 3.0f;
			layoutImage.setLayoutParams(imageParams);
			postParams.weight = 12.0f;
			layoutPost.setLayoutParams(postParams);
			lineSeparator.setVisibility(View.VISIBLE);
		}

		// Runs after the branch above so that an empty headline or title stays hidden even on post
		// rows, where both were just made visible.
		if (headline.getText().toString().equals(""))
			headline.setVisibility(View.GONE);
		if (title.getText().toString().equals(""))
			title.setVisibility(View.GONE);
		// texto gets no visibility in the branch above, so it is decided here in both directions.
		if (texto.getText().toString().equals(""))
			texto.setVisibility(View.GONE);
		else
			texto.setVisibility(View.VISIBLE);

		return vi;
	}

}
