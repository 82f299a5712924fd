/*
 * Configures the news grid: it sets the inherited content type, module, database name, view ids
 * and slide offsets before calling the superclass's onActivityCreated, then looks up a banner
 * drawable. SQLconsult supplies the query over the channels table.
 */
package com.nordavex.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.State;

public class NoticiasGridFragment extends SecondaryGridFragment{
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		type = "noticias";
		module = State.NEWS;

		DBname = "DBchannels";
		parent_id = 0;
		layoutId = R.id.secondary_layout;
		menuId = R.id.secondary_menu;
		imageId = R.id.secondary_image;
		// Screens at least 600dp wide slide the panel up from gridS pixels; narrower screens slide
		// it in from the screen width.
		if(GridFragment.config.smallestScreenWidthDp >= 600){
			fromX = 0;
			toX = 0;
			fromY = GlobalActivity.gridS;
			toY = 0;
		}else{
			fromX = GlobalActivity.width;
			fromY = 0;
			toX = 0;
			toY = 0;
		}

		super.onActivityCreated(savedInstanceState);

		// getIdentifier returns 0 when no drawable has this name.
		banner = act.getResources().getIdentifier("banner_news_0", "drawable", act.getPackageName());

	}

	@Override
	protected Cursor SQLconsult(SQLiteDatabase db) {
		String[] str={};
		// The query has no placeholders, so the argument array is empty.
		return db.rawQuery("SELECT id,name,bgimage,bgcolor,show_extended_post,show_original_url FROM channels",str);
	}

}
