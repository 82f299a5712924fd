/*
 * Loads the publications that match one category and parent id from a local SQLite database on a
 * background task, sizes each one as a grid cell, and shows them in a grid that can slide in.
 * setParentId sets the two query values and should be called before the activity is created, or
 * both stay 0 and the query matches rows with 0. onActivityCreated works out the grid size and
 * slide offsets, then starts GetGridData. doInBackground fills the publications list that the
 * adapter wraps, and onPostExecute either attaches the adapter and click handling or hides the
 * layout and reports an empty result.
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
import com.nordavex.adapters.PublicationAdapter;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Publication;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.ExpandableHeightGridView;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

public class PublicationsGridFragment extends ParentFragment {
	protected int total;
	protected int parent_id;
	protected int category;
	protected int gridWidth;
	protected int gridHeight;
	protected String state;
	protected String DBname;
	protected PublicationAdapter mAdapter;
	ImageLoader imageLoader;
	String bannerUrl;
	protected ArrayList<Publication> publications;

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		return inflator.inflate(R.layout.publications_fragment, container,
				false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.module = State.PUBLICATION_GRID;
		this.layoutId = R.id.menu_publications_layout;

		// On screens whose smallest width is at least 600 dp the grid is 10 dp narrower than the
		// fragment width; otherwise it takes the full width.
		if (GridFragment.config.smallestScreenWidthDp >= 600) {

			gridWidth = (int) (width - Utils.convertDpToPixel(10, act));

		} else {

			gridWidth = width;
		}

		// The background is looked up by resource name at runtime and tiled in both directions so
		// it fills the layout at any size.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				getResources().getIdentifier("comm_bg_publications",
						"drawable", act.getPackageName()));
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		bitmapDrawable
		.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		LinearLayout layout = (LinearLayout) act.findViewById(this.layoutId);
		layout.setBackgroundDrawable(bitmapDrawable);

		this.DBname = "DBpublications";
		// The grid height is gridS less 50 dp, and it is used both for cell sizes and for the grid
		// view's height.
		gridHeight = (int) (gridS - Utils.convertDpToPixel(50, act));


		// Large screens slide the layout up from gridHeight below its place; smaller screens slide
		// it in from the right by gridWidth.
		if (GridFragment.config.smallestScreenWidthDp >= 600) {
			this.fromX = 0;
			this.toX = 0;
			this.fromY = gridHeight;
			this.toY = 0;
		} else {
			this.fromX = gridWidth;
			this.toX = 0;
			this.fromY = 0;
			this.toY = 0;

		}

		// The adapter is built on the same list the background task fills, so a single
		// notifyDataSetChanged in onPostExecute is enough to show the rows.
		publications = new ArrayList<Publication>();
		mAdapter = new PublicationAdapter(act, publications);

		String[] paramsTask = new String[0];
		GetGridData getTask = new GetGridData();
		getTask.execute(paramsTask);

	}

	/**
	 * Returns false only when the query gives no rows, and onPostExecute uses that to pick between
	 * showing the grid and reporting an empty list.
	 */
	protected class GetGridData extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {

			boolean result = true;

			Database database = new Database(act, DBname, null,
					AppInfo.database_version);

			SQLiteDatabase db = database.getReadableDatabase();
			// Reset so total counts only this query's rows, and stays 0 if no database could be
			// opened.
			total = 0;
			if (db != null) {
				Cursor c = SQLconsult(db);
				total = c.getCount();

				try {
					// Recorremos el cursor hasta que no haya mas registros

					if (c.moveToFirst()) {
						result = true;
						do {
							Publication p = new Publication();
							p.loadPublication(c);

							// Large screens get a three by three layout: each cell is a third of
							// the grid in each direction less 2 dp, so if gridWidth is 900 px and
							// 2 dp converts to 4 px, each cell is 296 px wide.
							if (GridFragment.config.smallestScreenWidthDp >= 600) {
								p.setCellWidth((int) (gridWidth / 3 - Utils
										.convertDpToPixel(2, act)));
								p.setCellHeight((int) (gridHeight / 3 - Utils
										.convertDpToPixel(2, act)));

							} else {
								// Smaller screens use one full-width column with a fixed 170 dp
								// cell height.
								p.setCellWidth(gridWidth);
								p.setCellHeight((int) Utils.convertDpToPixel(
										170, act));

							}

							publications.add(p);
						} while (c.moveToNext());
					} else {
						result = false;
					}

				} finally {
					c.close();
				}

			}
			db.close();
			database.close();

			return result;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				ExpandableHeightGridView gl = (ExpandableHeightGridView) act
						.findViewById(R.id.menu_publications);

				gl.setVisibility(View.VISIBLE);
				gl.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

				// The click position indexes publications directly, which holds because the
				// adapter shows that same list in order.
				gl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						contentListener.goPublicationDetail(publications
								.get(position));

					}
				});

				if (GridFragment.config.smallestScreenWidthDp >= 600) {
					gl.getLayoutParams().width = gridWidth;

				} else {
					gl.getLayoutParams().width = gridWidth;

				}
				gl.getLayoutParams().height = gridHeight;

				// setFillAfter keeps the layout at its end position, and the listener is told
				// which module finished once the slide ends.
				if (act.doAnimations) {
					TranslateAnimation slide = new TranslateAnimation(fromX,
							toX, fromY, toY);
					slide.setDuration(AppInfo.animation_duration);
					slide.setFillAfter(true);

					LinearLayout ll = (LinearLayout) act.findViewById(layoutId);
					ll.startAnimation(slide);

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
				// The null check covers a layout that is no longer in the activity's view, so the
				// empty case can still be reported.
				if (act.findViewById(R.id.menu_publications_layout) != null)
					act.findViewById(R.id.menu_publications_layout)
							.setVisibility(View.GONE);
				contentListener.emptyFragmentPublications();

			}

		}
	}

	// get the data (publications) from the DB
	protected Cursor SQLconsult(SQLiteDatabase db) {
		// The category and parent id are passed as bound arguments, and rows come back in
		// ascending pubdate order.
		String[] t = { Integer.toString(this.category),
				Integer.toString(this.parent_id), };
		return db.rawQuery("SELECT * FROM publications WHERE category = ?"
				+ " AND parent_id = ?" + " ORDER BY pubdate", t);
	}

	public void setParentId(int parent_id, int category) {
		this.parent_id = parent_id;
		this.category = category;
	}

	public int getParent_id() {
		return parent_id;
	}

	public int getCategory() {
		return category;
	}

}
