/*
 * Shows one row per LinkedIn group with a rounded logo, the group name and its description. It
 * inflates linkedin_group_item only when no recycled row is passed in, and then overwrites every
 * shown field.
 */
package com.nordavex.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.LinkedinGroup;
import com.nordavex.images.ImageLoaderRounded;

import java.util.ArrayList;

public class LinkedinGroupsAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<LinkedinGroup> groups;
	public ImageLoaderRounded imageLoader;

	public LinkedinGroupsAdapter(Activity activity, ArrayList<LinkedinGroup> groups) {
		this.activity = activity;
		this.groups=groups;
		imageLoader=new ImageLoaderRounded(activity.getApplicationContext());
	}

	public int getCount() {
		return groups.size();
	}

	public Object getItem(int position) {
		return groups.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final LinkedinGroup group=groups.get(position);
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.linkedin_group_item, null);
		}
		ImageView imageGrupo = (ImageView)vi.findViewById(R.id.imagenGroupLinkedin);
		TextView title=(TextView)vi.findViewById(R.id.nombreLinkedinGroup);
		TextView texto=(TextView)vi.findViewById(R.id.textoLinkedinGroup);
		View fondoImage = vi.findViewById(R.id.imagenVaciaLinkedinGroup);
		// getLogoUrl must not be null. An empty URL hides the logo with INVISIBLE, so its space
		// stays, and reveals the fondoImage placeholder. Setting both views in both branches keeps
		// a recycled row from showing the previous group's state.
		if(!group.getLogoUrl().equals(""))
		{
			imageGrupo.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(group.getLogoUrl(), activity, imageGrupo);
			fondoImage.setVisibility(View.GONE);
		}
		else
		{
			imageGrupo.setVisibility(View.INVISIBLE);
			fondoImage.setVisibility(View.VISIBLE);
		}
		// Name and description are always overwritten, so reuse leaves no stale text.
		title.setText(group.getName());
		texto.setText(group.getDescription());
		return vi;
	}

}
