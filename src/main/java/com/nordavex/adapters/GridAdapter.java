package com.nordavex.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.PhotoMenu;
import com.nordavex.images.ImageLoader;

import java.util.ArrayList;

/**
 * Tiles of the menu grids. Main-menu tiles carry drawable ids (picto, bgimage); secondary grids
 * carry an image URL. Blank padding tiles (empty title) show only the default tile colour.
 */
public class GridAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<PhotoMenu> items;
	public ImageLoader imageLoader;
	boolean album = false;

	public GridAdapter(Activity activity, ArrayList<PhotoMenu> items) {
		this.activity = activity;
		this.items = items;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	/**
	 * Album covers are photos: their title goes on a dark strip at the bottom so it stays readable.
	 */
	public void isAlbum() {
		album = true;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.grid_item, null);
		}
		PhotoMenu tile = items.get(position);
		View layout = vi.findViewById(R.id.layout_grid_item);
		layout.setLayoutParams(new AbsListView.LayoutParams(tile.getWidthCell(), tile.getHeightCell()));

		// Colours arrive as "0xRRGGBB"; an empty or unreadable one gives the default tile colour.
		int color = AppInfo.default_tilecolor;
		try {
			if (tile.getBgcolor() != null && !tile.getBgcolor().equals(""))
				color = Color.parseColor(tile.getBgcolor().replace("0x", "#"));
		}
		catch(IllegalArgumentException e) {
			color = AppInfo.default_tilecolor;
		}
		if (tile.getBgimage() != 0)
			layout.setBackgroundResource(tile.getBgimage());
		else
			layout.setBackgroundColor(color);

		// A picto is an icon centred with a margin; a URL image (category, channel or album cover)
		// fills the tile.
		ImageView iv = (ImageView)vi.findViewById(R.id.image_grid_item);
		if (tile.getPicto() != 0) {
			int margin = tile.getWidthCell() / 5;
			iv.setPadding(margin, margin, margin, margin);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageResource(tile.getPicto());
		}
		else if (tile.getUrlimage() != null && !tile.getUrlimage().equals("") && !tile.getUrlimage().equals("null")) {
			iv.setPadding(0, 0, 0, 0);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.DisplayImage(tile.getUrlimage(), activity, iv);
		}
		else {
			// Tells the loader this view wants no image, so a late load for a recycled tile is
			// dropped, then clears the stub it shows.
			imageLoader.DisplayImage("", activity, iv);
			iv.setImageDrawable(null);
		}

		TextView tv = (TextView)vi.findViewById(R.id.title_grid_item);
		tv.setText(tile.getTitle());
		tv.setVisibility("hide".equals(AppInfo.text_tileshow) || tile.getTitle().equals("") ? View.GONE : View.VISIBLE);
		tv.setTextColor(AppInfo.text_tilecolor);
		if (AppInfo.text_tilesize > 0)
			tv.setTextSize(AppInfo.text_tilesize);
		if (AppInfo.shadow_tilecolor != null && !AppInfo.shadow_tilecolor.equals(""))
			tv.setShadowLayer(2, 1, 1, Color.parseColor(AppInfo.shadow_tilecolor));
		int horizontal = AppInfo.center_textHorizontal ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
		if (album) {
			RelativeLayout.LayoutParams strip = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			strip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			tv.setLayoutParams(strip);
			tv.setBackgroundColor(0x99000000);
			tv.setGravity(horizontal);
		}
		else
			tv.setGravity(horizontal | (tile.getCenterText() ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM));
		return vi;
	}
}
