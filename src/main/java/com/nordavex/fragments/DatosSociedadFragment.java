/*
 * Lists company locations read from a local SQLite database. On screens whose smallest width is at
 * least 600dp, it also rotates a background photo every 10 seconds. onActivityCreated picks the
 * slide direction by screen size, builds and animates the panel, and then starts Actualizar.
 * Actualizar fills the shared localizations list off the main thread, then on the UI thread adds
 * one text block per row and starts the rotation. updatePhotos re-posts mUpdateTimeTask through
 * mHandler after each photo, and onStop removes that task so rotation stops with the fragment.
 */
package com.nordavex.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Localization;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

public class DatosSociedadFragment extends ParentFragment{

	ArrayList<Localization> localizations;
    ImageLoader imageloader;
    int photoIndex;

    private Handler mHandler = new Handler();

    /**
     * The screen size is checked again on each run, so small screens never rotate photos.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if(GridFragment.config.smallestScreenWidthDp >= 600) {
                updatePhotos();
            }
        }
    };

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.datos_sociedad_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        this.module = State.DATOS_SOCIEDAD;
		this.layoutId = R.id.layoutDatos;

        // Large screens slide the panel up from one grid height below; smaller screens slide it in
        // from the right by the full width.
        if(GridFragment.config.smallestScreenWidthDp >= 600) {
            this.toX = 0;
            this.fromX = 0;
            this.fromY = this.gridS;
            this.toY = 0;
        }else{
            this.toX = 0;
            this.fromX = this.width;
            this.fromY = 0;
            this.toY = 0;
        }

        imageloader = new ImageLoader(act.getApplicationContext());

        buildLayout();

        // doInBackground ignores its parameters, so an empty array is passed.
        String[] url = new String[0];
        new Actualizar().execute(url);

	}

	private void buildLayout(){

		View layout = act.findViewById(layoutId);

		layout.getLayoutParams().width = width;
        // On smaller screens the height is left as the layout file defines it.
        if(GridFragment.config.smallestScreenWidthDp >= 600) {
            layout.getLayoutParams().height = (int) (this.gridS - Utils.convertDpToPixel(50, act));
        }
        // When animations are off, onHiddenFragments is not called from here.
        if(act.doAnimations){
            TranslateAnimation trAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
            trAnimation.setDuration(AppInfo.animation_duration);

            trAnimation.setFillAfter(true);

            layout.startAnimation(trAnimation);

            trAnimation.setAnimationListener(new Animation.AnimationListener() {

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
	}

    public void onStop(){
        super.onStop();

        if(GridFragment.config.smallestScreenWidthDp >= 600) {
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
    }

    private class Actualizar extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // The list is replaced here and read by onPostExecute and updatePhotos only after this
            // method returns.
            localizations = new ArrayList<Localization>();
            Database bbdd = new Database(act, "DBlocalizations", null, AppInfo.database_version);
            SQLiteDatabase db = bbdd.getReadableDatabase();
            if(db != null) {

                // Every column of each row is handed to Localization.loadLocalization through the
                // cursor.
                Cursor c = db.rawQuery("SELECT * FROM localizations", null);
                try  {
                    if (c.moveToFirst()) {
                        do {
                            Localization loc = new Localization();
                            loc.loadLocalization(c);
                            localizations.add(loc);

                        } while(c.moveToNext());
                    }
                    else{

                        // With no rows the list stays empty, and the listener is told there is
                        // nothing to show.
                        contentListener.emptyFragment();

                    }
                } finally {
                    c.close();
                }
            }

            db.close();
            bbdd.close();

            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            // No rows: the screen is closing, and there is no photo to rotate.
            if (localizations.isEmpty())
                return;
            if(GridFragment.config.smallestScreenWidthDp >= 600) {
                // Removing the task first leaves at most one pending run, and the 1 ms delay shows
                // the first photo almost at once.
                mHandler.removeCallbacks(mUpdateTimeTask);
                mHandler.postDelayed(mUpdateTimeTask, 1);
            }

            LinearLayout globalLayout = (LinearLayout) act.findViewById(R.id.layoutLocalizations);

            for (int i = 0; i < localizations.size(); i++){
                LinearLayout layout = new LinearLayout(act);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every block gets 50dp side margins, and only the first also gets a 50dp top
                // margin.
                if(i == 0) {
                    params.setMargins((int) Utils.convertDpToPixel(50, act), (int) Utils.convertDpToPixel(50, act), (int) Utils.convertDpToPixel(50, act), 0);
                }
                else{
                    params.setMargins((int) Utils.convertDpToPixel(50, act), 0, (int) Utils.convertDpToPixel(50, act), 0);
                }
                layout.setOrientation(LinearLayout.VERTICAL);

                TextView name = new TextView(act);
                TextView address1 = new TextView(act);
                TextView address2 = new TextView(act);
                TextView tel = new TextView(act);
                TextView fax = new TextView(act);

                View linea = new View(act);
                LinearLayout.LayoutParams paramsLinea =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                paramsLinea.setMargins(0, (int) Utils.convertDpToPixel(30, act), 0, (int) Utils.convertDpToPixel(30, act));

                linea.setBackgroundColor(Color.parseColor("#85969f"));

                Localization loc = localizations.get(i);

                name.setText(loc.getName());
                name.setTypeface(null, Typeface.BOLD);
                name.setTextSize(16.0f);
                address1.setText(loc.getAddress1());
                address2.setText(loc.getAddress2());
                tel.setText(loc.getTel());
                fax.setText(loc.getFax());

                // Names use the navbar colour, and the other lines share one grey.
                name.setTextColor(AppInfo.navbar_bgcolor);
                address1.setTextColor(Color.parseColor("#85969f"));
                address2.setTextColor(Color.parseColor("#85969f"));
                tel.setTextColor(Color.parseColor("#85969f"));
                fax.setTextColor(Color.parseColor("#85969f"));

                layout.addView(name);
                layout.addView(address1);
                layout.addView(address2);
                layout.addView(tel);
                layout.addView(fax);
                layout.addView(linea, paramsLinea);

                globalLayout.addView(layout, params);
            }
        }
    }

    private void updatePhotos() {
        // Example: photoIndex starts at 0, so with 3 rows the first photo shown is row 1. With 1
        // row the index wraps back to 0.
        photoIndex++;
        if (photoIndex >= localizations.size()) {
            photoIndex = 0;
        }

        ImageView background = (ImageView) act.findViewById(R.id.datosBackground);
        imageloader.DisplayImage(localizations.get(photoIndex).getPhoto(), act,background);

        // The task re-arms itself for 10000 ms, which keeps one photo every 10 seconds until
        // onStop removes it.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 10000);
    }

}
