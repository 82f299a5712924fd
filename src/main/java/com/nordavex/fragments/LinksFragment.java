/*
 * Loads the links of one category from a local SQLite database on a background task, then shows
 * them in a grid that slides into view. onActivityCreated picks the grid size and slide offsets
 * for phone or tablet, sets a tiled background and creates the adapter over the shared links list
 * before starting GetGridData. doInBackground fills that list through SQLconsult, which subclasses
 * can override to change the query. onPostExecute either binds and animates the grid or, when
 * there are no rows, hides the layout and calls contentListener.emptyFragmentLinks. Tapping a cell
 * passes the link and navcontrols to contentListener.goLinkDetail.
 */
package com.nordavex.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.nordavex.R;
import com.nordavex.adapters.LinkAdapter;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Link;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.ExpandableHeightGridView;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

public class LinksFragment extends ParentFragment {
	protected ArrayList<Link> links;
	protected LinkAdapter mAdapter;
	protected String navcontrols;
	protected int category;
	/**
	 * Row count of the last query, set to 0 before each load.
	 */
	protected int total;
	protected String DBname;
	protected int gridWidth, gridHeight;
	String bannerUrl;
	ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.links_fragment, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);

		module = State.LINK_GRID;
		
		// On wide screens the grid is narrowed by 10 dp converted to pixels. The tablet slide
		// rises from below by the grid height, and the phone slide enters from the right by the
		// grid width.
		if (GridFragment.config.smallestScreenWidthDp >= 600) {
			gridWidth = (int)(width - Utils.convertDpToPixel(10, act));
			layoutId = R.id.menu_links_layout;
		} else {
			gridWidth = width;
			layoutId = R.id.menu_links_layout;
		}
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("comm_bg_publications", "drawable", act.getPackageName()));
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		// Tiling in both directions repeats the bitmap to fill the layout rather than stretching
		// it.
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		LinearLayout linearBackground = (LinearLayout) act.findViewById(layoutId);
		linearBackground.setBackgroundDrawable(bitmapDrawable);
		
		DBname = "DBlinks";
		// The grid height is gridS less 50 dp converted to pixels. It is used below for the tablet
		// cell height and the slide offset.
		gridHeight = (int)(gridS - Utils.convertDpToPixel(50, act));

		if (GridFragment.config.smallestScreenWidthDp >= 600) {
			fromX = 0;
			toX = 0;
			fromY = gridHeight;
			toY = 0;
		} else {
			fromX = gridWidth;
			toX = 0;
			fromY = 0;
			toY = 0;
		}
		links = new ArrayList<Link>();
		// The adapter wraps the same list that the background task fills, so notifyDataSetChanged
		// in onPostExecute is enough to show the rows.
		mAdapter = new LinkAdapter(act, links);
		String[] args = new String[0];
		new GetGridData().execute(args);
	}
	protected class GetGridData extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {

			Database database = new Database(act, DBname, null,
					AppInfo.database_version);

			SQLiteDatabase db = database.getReadableDatabase();

			// hay stays true only when the cursor has at least one row. That value is what
			// onPostExecute branches on.
			total = 0;
			boolean hay = true;
			if (db != null) {

				Cursor c = SQLconsult(db);

				total = c.getCount();

				try {
					if (c.moveToFirst()) {
						do {
							Link l = new Link(c);

							// Tablets lay cells out three across and three down, each a third of
							// the grid less 2 dp. For example, gridWidth 1200 gives 400 px less
							// that margin. Phones use full-width cells 170 dp tall.
							if (GridFragment.config.smallestScreenWidthDp >= 600) {
								l.setCellWidth((int)(gridWidth / 3 - Utils.convertDpToPixel(2, act)));
								l.setCellHeight((int)(gridHeight / 3 - Utils.convertDpToPixel(2, act)));
							}else{
								l.setCellWidth(gridWidth);
								l.setCellHeight((int) Utils.convertDpToPixel(170, act));
							}
							links.add(l);
						} while (c.moveToNext());
					} else
						hay = false;
				} finally {
					// Sentencia para cerrar el cursor
					c.close();
				}
			}
			db.close();
			database.close();
			return hay;
		}
		@Override
		protected void onPostExecute(Boolean result) {

			// A true result means at least one link was read, so the grid is shown, bound, sized
			// and animated.
			if (result) {
				LinearLayout ll;
				ExpandableHeightGridView gl;
				
				if (GridFragment.config.smallestScreenWidthDp < 600) {
					gl = (ExpandableHeightGridView) act.findViewById(R.id.menu_links);
				}else{
					gl = (ExpandableHeightGridView) act.findViewById(R.id.menu_links);
				}
				gl.setVisibility(View.VISIBLE);
				gl.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

				gl.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						contentListener.goLinkDetail(links.get(position), navcontrols);

					}
				});

				gl.getLayoutParams().width = gridWidth;
				gl.getLayoutParams().height = gridHeight;

				// Phones slide the whole layout while tablets slide only the grid. In both cases
				// contentListener hears about the module only when the slide ends.
				if (act.doAnimations) {
						TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY, toY);
						slide.setDuration(AppInfo.animation_duration);
						slide.setFillAfter(true);
						
						if (GridFragment.config.smallestScreenWidthDp < 600) {
						ll = (LinearLayout) act.findViewById(R.id.menu_links_layout);
						ll.startAnimation(slide);
						} else {
						gl.startAnimation(slide);
						}
						
						slide.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								contentListener.onHiddenFragments(module, true);
							}
						});
				}

			} else {
				// With no rows the layout is hidden, if it exists, and the parent is told the
				// category is empty.
				if (act.findViewById(R.id.menu_links_layout) != null) {
					act.findViewById(R.id.menu_links_layout).setVisibility(View.GONE);
				}
				contentListener.emptyFragmentLinks();
			}

		}
	}
	/**
	 * Selects every column of the links whose category equals the field set by setCategory. The
	 * value is passed as a bound argument rather than built into the SQL text.
	 */
	protected Cursor SQLconsult(SQLiteDatabase db) {
		String args[] = new String[] { Integer.toString(category) };
		return db.rawQuery("SELECT * FROM links WHERE category = ?", args);
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getCategory() {
		return category;
	}
	public String getNavcontrols() {
		return navcontrols;
	}
	public void setNavcontrols(String navcontrols) {
		this.navcontrols = navcontrols;
	}
}
