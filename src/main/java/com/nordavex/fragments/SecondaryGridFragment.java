/*
 * Shows a second-level grid of menu cells inside a container layout that is found by id. The cells
 * come from a JSON array string when type is "albums", and otherwise from the categories table of
 * a local SQLite database. onActivityCreated sizes the grid from the screen, hides the container,
 * starts GetGridData and, on narrow screens, sets up a sponsor WebView. GetGridData builds
 * PhotoMenu cells off the UI thread and pads the last row with blank cells. Its onPostExecute then
 * sizes the banner image and the grid, binds the adapter, and either reveals the container or
 * opens the only item directly. Taps go through goContent, which picks the next screen from type
 * and from whether the tapped item has visible children.
 */
package com.nordavex.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordavex.R;
import com.nordavex.adapters.GridAdapter;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.PhotoMenu;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.listeners.ActivityMethods;
import com.nordavex.utils.CustomWebView;
import com.nordavex.utils.ExpandableHeightGridView;
import com.nordavex.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers must set layoutId, menuId, imageId, DBname, type, section and parent_id before
 * onActivityCreated, because the background load and the view lookups read them.
 */
public class SecondaryGridFragment extends ParentFragment {
    /**
     * Parent category whose visible children fill this grid, used as the second argument of
     * SQLconsult.
     */
    protected int parent_id;
    /**
     * Passed unchanged to goEvents for types that have no more specific route.
     */
    protected String event_type;
    /**
     * Chooses the data source and the column mapping: "albums" parses resultDownload, "noticias"
     * and "biblioteca" map cursor columns their own way, and any other value uses the default
     * mapping.
     */
    protected String type;
    String navcontrols;
    /**
     * Held as a string so it can go straight into the query arguments; getSection parses it back,
     * so it must hold an integer string.
     */
    protected String section;
    /**
     * Ids of the grid and the banner image, looked up inside the container in onPostExecute.
     */
    int menuId;
    int imageId;
    protected String DBname;
    protected GridAdapter mAdapter;
    /**
     * Filled on the background thread, read by mAdapter after onPostExecute, and indexed by grid
     * position in the click listener, so blank padding cells take positions too.
     */
    protected ArrayList<PhotoMenu> images;
    /**
     * bannerDrawable names a drawable resource; bannerUrl is a remote image used only when module
     * is State.SECONDARY_LIBRARY.
     */
    String bannerDrawable,bannerUrl;
    /**
     * Count of real items before padding; it drives the padding, the banner height and the grid
     * height.
     */
    protected int total;
    /**
     * Resource id resolved from bannerDrawable, where 0 means no banner drawable.
     */
    protected int banner;
    protected float gridHeight;
    protected int gridWidth;
    /**
     * JSON array text that is parsed only when type is "albums".
     */
    protected String resultDownload;
    /**
     * Set when the source has no items, which stops onPostExecute from auto-opening a lone cell.
     */
    boolean empty=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.secondgrid_fragment, container, false);
    }
    ImageLoader imageLoader;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wide screens give the grid three quarters of the width, e.g. width 1200 gives gridWidth
        // 900. Both branches reserve 50dp of gridS for the height.
        if(GridFragment.config.smallestScreenWidthDp >= 600) {
            gridWidth = width - width / 4 ;
            gridHeight = gridS - Utils.convertDpToPixel(50, act);
        } else {
            gridWidth = width;
            gridHeight = gridS - Utils.convertDpToPixel(50, act);
        }

        // The adapter wraps this same list, so cells added later show after notifyDataSetChanged.
        images = new ArrayList<PhotoMenu>();
        mAdapter = new GridAdapter(act, images);
        // getIdentifier returns 0 when no drawable has that name, which leaves the image unset
        // later.
        if(bannerDrawable != null && !bannerDrawable.equals(""))
            banner = act.getResources().getIdentifier(bannerDrawable,"drawable",act.getPackageName());
        imageLoader=new ImageLoader(act.getApplicationContext());

        // The load runs asynchronously, so the container stays hidden until onPostExecute decides
        // whether to show it.
        new GetGridData().execute();
        LinearLayout ll = (LinearLayout) getActivity().findViewById(layoutId);
        ll.setVisibility(View.GONE);

        // Obtenemos la publicidad del movil y la mostramos arriba
        SetupAdMobile();

    }

    /**
     * Runs only on screens under 600dp. The WebView stays hidden until one of its requests reports
     * a positive banner id.
     */
    private void SetupAdMobile() { //Inicia WebView que contiene el banner
        SharedPreferences sp = act.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if(getResources().getConfiguration().smallestScreenWidthDp < 600 && sp != null) {
            final CustomWebView wvSponsor = ((CustomWebView)act.findViewById(R.id.publicidadViewerMobileSecondary));
            // Loads the URL saved under smartphone_sponsor, or the empty string if it is absent.
            wvSponsor.loadUrl(sp.getString("smartphone_sponsor", ""));
            wvSponsor.setVisibility(View.GONE);
            wvSponsor.setInitialScale(1);
            wvSponsor.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wvSponsor.setWebViewClient(new WebViewClient() {
                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                            // shouldInterceptRequest runs off the UI thread, so the visibility
                            // change is posted through runOnUiThread. Returning null lets the
                            // WebView load every request normally.
                            try {
                                URL myURL = new URL(url);
                                String page = myURL.getPath();
                                if (page.contains("lg.php")) {
                                    Uri getter = Uri.parse(url);
                                    // For a path containing lg.php, a query of bannerid=7 shows
                                    // the view and bannerid=0 leaves it hidden. A missing
                                    // parameter makes parseInt throw NumberFormatException, which
                                    // is caught below.
                                    int bannerId = Integer.parseInt(getter.getQueryParameter("bannerid"));
                                    if (bannerId > 0) {
                                        act.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                wvSponsor.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                }
                            } catch (MalformedURLException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Only web links (http and https) open in an external viewer. All other URLs
                            // stay inside the WebView.
                            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                                view.getContext().startActivity(
                                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
            // Scripts may run and open windows; any page navigation they cause to http or https
            // still goes to an external viewer through the override above.
            wvSponsor.getSettings().setJavaScriptEnabled(true);
            wvSponsor.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        }
    }

    /**
     * Builds the cell list in doInBackground and binds and reveals the views in onPostExecute,
     * which runs on the UI thread.
     */
    protected class GetGridData extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params){


            Database mDb = new Database(act, DBname,
                    null, AppInfo.database_version);
            Log.i("new",type);
            if (type.equals("albums")){
            Log.i("new",resultDownload);
            JSONArray myjson = null;


	    	        try {
                        myjson= new JSONArray(resultDownload);
                        // For albums, total is simply the number of array entries.
                        total=myjson.length();



                        for (int i=0;i<myjson.length();i++){
                            JSONObject json_data;

                            json_data = myjson.getJSONObject(i);
                            // getString throws JSONException when title, cover_photo_url or etag
                            // is missing, which ends the loop and keeps the cells already added.
                            // optString yields an empty id instead.
                            PhotoMenu topic = new PhotoMenu(json_data.getString("title"),json_data.getString("cover_photo_url"), type, json_data.optString("id"),json_data.getString("etag"), AppInfo.center_textVertical);
                            // Tablets lay out 4 columns by 3 rows, e.g. gridHeight 900 and width
                            // 1200 give cells of 300 by 300 minus 2dp. Phones use square
                            // half-width cells, e.g. 360 minus 2dp for width 720.
                            if(GridFragment.config.smallestScreenWidthDp >= 600) {
                                topic.setHeightCell((int)(gridHeight / 3 - Utils.convertDpToPixel(2, act)));
                                topic.setWidthCell((int)(width / 4 - Utils.convertDpToPixel(2, act)));
                            } else {
                                topic.setHeightCell((int)(width / 2 -Utils.convertDpToPixel(2, act)));
                                topic.setWidthCell((int)(width / 2 - Utils.convertDpToPixel(2, act)));
                            }
                            images.add(topic);
                        }
                        // An empty array marks the fragment empty and tells the listener from this
                        // background thread.
                        if (myjson.length()==0){
                         	empty=true;
                         	contentListener.emptyFragment();
                         }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }




            } else {

            SQLiteDatabase db = mDb.getReadableDatabase();

            total=0;
            if(db != null) {
                // Reads the visible children of section and parent_id; each row adds one cell.
                Cursor c = SQLconsult(db);
                total=c.getCount();
                Log.i("new",Integer.toString(total)+"%*");
                try
                {
                    if(c.moveToFirst())
                    {
                        do
                        {
                            PhotoMenu topic;
                            if (type.equals("noticias")){
                                // Column positions follow the SELECT order in SQLconsult: 0 id, 1
                                // title, 2 section, 3 bgimage, 4 bgcolor, 5 show_all, 6
                                // children_banner, 7 parent_id.
                                topic = new PhotoMenu(c.getString(1), c.getString(2), c.getString(3), type, c.getInt(0),c.getInt(4),c.getInt(5), AppInfo.center_textVertical);
                            }
                            else if(type.equals("biblioteca")){
                                topic = new PhotoMenu(c.getString(1), c.getInt(2), c.getString(3), c.getString(4), type, c.getInt(0),c.getString(6),c.getInt(7), AppInfo.center_textVertical);
                            }
                            else{
                                topic = new PhotoMenu(c.getString(1), c.getInt(2), c.getString(3), c.getString(4), type, c.getInt(0),c.getInt(5), AppInfo.center_textVertical);
                            }
                            if(GridFragment.config.smallestScreenWidthDp >= 600) {
                                topic.setHeightCell((int)(gridHeight / 3 - Utils.convertDpToPixel(2, act)));
                                topic.setWidthCell((int)(width / 4 - Utils.convertDpToPixel(2, act)));
                            } else {
                                topic.setHeightCell((int)(width / 2 -Utils.convertDpToPixel(2, act)));
                                topic.setWidthCell((int)(width / 2 - Utils.convertDpToPixel(2, act)));
                            }
                            images.add(topic);

                        }while(c.moveToNext());
                    } else {

                        empty=true;
                        contentListener.emptyFragment();
                    }
                } finally
                {
                    // Closes the cursor even if building a cell throws.
                    c.close();
                }
            }
            db.close();
            mDb.close();
            }
            // Target cell count after padding. Phone: total 5 becomes cap 6, adding one blank,
            // while total 4 stays 4. Tablet: total 2 gives cap 3, total 5 gives cap 6, and total 8
            // gives cap 6, so the loop adds nothing.
            int cap = 0;

            if(GridFragment.config.smallestScreenWidthDp >= 600) {
                cap = 3;
                if(total > 3)
                    cap = 6;
            } else {
                cap = total;
               if (total % 2 != 0){
            	   cap = total + 1;
               }
            }
	            Log.i("new",Integer.toString(images.size())+")(");
            // With exactly one real cell, padding is skipped so onPostExecute can open that item
            // directly; otherwise a phone would pad 1 to 2.
            if (images.size()!=1){
	            for(int i = total; i < cap; i++)
	            {
	                // Blank cells have an empty title and id -1, so the click listener ignores
	                // them.
	                PhotoMenu topic = new PhotoMenu("", 0, "", "", type, -1, 0, false);
	                if(GridFragment.config.smallestScreenWidthDp >= 600) {
	                    topic.setHeightCell((int)(gridHeight / 3 - Utils.convertDpToPixel(2, act)));
	                    topic.setWidthCell((int)(width / 4 - Utils.convertDpToPixel(2, act)));
	                } else {
	                    topic.setHeightCell((int)(width / 2 -Utils.convertDpToPixel(2, act)));
	                    topic.setWidthCell((int)(width / 2 - Utils.convertDpToPixel(2, act)));
	                }
	                  images.add(topic);
	            }
	        }

            // The result is always true and onPostExecute does not read it.
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result){
            LinearLayout ll = (LinearLayout) getActivity().findViewById(layoutId);
            ImageView im = (ImageView)ll.findViewById(imageId);

            // The banner image spans the grid width; its height takes whatever gridHeight the grid
            // rows leave.
            im.getLayoutParams().width=gridWidth;

            // Tablets give the image two thirds of gridHeight when one row suffices (total 3 or
            // fewer) and one third otherwise.
            if(GridFragment.config.smallestScreenWidthDp >= 600){
                if(total <=3)
                    im.getLayoutParams().height = (int)(gridHeight * 2 /3);
                else
                    im.getLayoutParams().height = (int) gridHeight /3;
            }
			else{
				if(total<=2){
					// Phone example with gridHeight 1100 and width 720: up to 2 items leaves
					// 1100-360+2dp, 3 or 4 items leave 1100-720+4dp, and more subtract 720 and
					// 30dp.
					im.getLayoutParams().height = (int)(gridHeight - width / 2+Utils.convertDpToPixel(2, act));
				}
				else if(total<=4){
					im.getLayoutParams().height = (int)(gridHeight - width / 2 * 2+Utils.convertDpToPixel(4, act));
				}
				else{im.getLayoutParams().height = (int)(gridHeight - width / 2 * 2-Utils.convertDpToPixel(30, act));}

				// Phone banners never drop below 180dp, so the grid may need to scroll past them.
				if(im.getLayoutParams().height < Utils.convertDpToPixel(180, act))
					im.getLayoutParams().height = (int)Utils.convertDpToPixel(180, act);
			}

            if(!module.equals(State.SECONDARY_LIBRARY))
            {
                // The name is resolved again here because setBanner may run after
                // onActivityCreated.
                if(bannerDrawable != null && !bannerDrawable.equals(""))
                    banner = act.getResources().getIdentifier(bannerDrawable,"drawable",act.getPackageName());
                if(banner != 0)
                {
                    if(act.getResources().getDrawable(banner) != null)
                        im.setImageDrawable(act.getResources().getDrawable(banner));
                }

            }
            else
            {
                // Library grids load their banner from bannerUrl instead of a resource.
                imageLoader.DisplayImage(bannerUrl,act, im);
            }


            ExpandableHeightGridView gl = (ExpandableHeightGridView)ll.findViewById(menuId);
            gl.getLayoutParams().width=gridWidth;

            // On tablets the grid takes the part of gridHeight the image leaves: one third for up
            // to 3 items, two thirds otherwise. Phones set expanded mode and no explicit height.
            if(GridFragment.config.smallestScreenWidthDp >= 600){
                gl.setExpanded(false);
                if(total <=3)
                    gl.getLayoutParams().height = (int) (gridHeight - gridHeight * 2 / 3);
                else
                    gl.getLayoutParams().height = (int) (gridHeight - gridHeight / 3);

            }
            else
                gl.setExpanded(true);

            gl.setAdapter(mAdapter);
            gl.setFocusable(false);
            mAdapter.notifyDataSetChanged();

            if (type.equals("albums")){
                mAdapter.isAlbum();
            }



            // Only cells with a non-empty title respond. For albums the string id goes in the
            // child_banner slot of goContent; other types pass children_banner.
            gl.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    String title = images.get(position).getTitle();
                    if(!title.equals(""))
                    {

                        int idn=images.get(position).getId();
                        int show_all=images.get(position).getShow_all();
                        int section = images.get(position).getSection();
                        int original_url = images.get(position).getShow_original_url();
                        int extended = images.get(position).getShow_extended_post();
                        String idS=images.get(position).getIdString();
                        String children_banner = images.get(position).getChildren_banner();

                        if (type.equals("albums"))
                            goContent(title, idS, section, idn, show_all, extended, original_url,false);
                        else
                            goContent(title, children_banner, section, idn, show_all, extended, original_url,false);


                    }
                }
            });
            // Matches the container size to the grid size chosen in onActivityCreated.
            if(GridFragment.config.smallestScreenWidthDp >= 600) {
                ll.getLayoutParams().width = width - width / 4;
                ll.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50, act));
            } else {
                ll.getLayoutParams().width = width;

            }

            Log.i("new",Integer.toString(images.size())+")(");

            boolean gridVisible = true;


            // A lone real item skips the grid: the container stays hidden, act.state is set to
            // "OK", and goContent runs with closeActivity true.
            if (images.size() == 1 && !empty) {
                Log.i("new",Integer.toString(images.size())+")(");
                ll.setVisibility(View.GONE);
                act.state = "OK";
                goContent(images.get(0).getTitle(), type.equals("albums") ? images.get(0).getIdString() : images.get(0).getChildren_banner(), images.get(0).getSection(), images.get(0).getId(), images.get(0).getShow_all(), images.get(0).getShow_extended_post(), images.get(0).getShow_original_url(), true);
                gridVisible  = false;
            }


            if(gridVisible)
            {
                if (act.doAnimations){
                    // fromX, toX, fromY and toY come from the caller, and setFillAfter keeps the
                    // container at the end position.
                    TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY, toY);
                    slide.setDuration(AppInfo.animation_duration);
                    slide.setFillAfter(true);
                    ll.startAnimation(slide);
                    ll.setVisibility(View.VISIBLE);
                    slide.setAnimationListener(new TranslateAnimation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // When the slide ends, the listener is told which module is now
                            // showing.
                            contentListener.onHiddenFragments(module,true);
                        }
                    });
                }else {
                    ll.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    /**
     * Parameterised query for the visible rows of this grid's section and parent_id. The columns
     * must stay in this order because GetGridData reads them by position.
     */
    protected Cursor SQLconsult(SQLiteDatabase dataconn)
    {
        String[] params = {section, Integer.toString(parent_id)};
        Log.i("new",section+"-"+(Integer.toString(parent_id)));
        String sqlQuery = "SELECT id,title,section,bgimage,bgcolor,show_all,children_banner,parent_id FROM categories WHERE section = ? AND parent_id = ? AND hidden = 0";
        return dataconn.rawQuery(sqlQuery, params);
    }

    /**
     * Same query for any section and parent; goContent uses it only to test whether a tapped item
     * has visible children.
     */
    protected Cursor SQLconsult(SQLiteDatabase dataconn, int section, int parent)
    {
        String[] params = {Integer.toString(section), Integer.toString(parent)};
        String sqlQuery = "SELECT id,title,section,bgimage,bgcolor,show_all,children_banner,parent_id FROM categories WHERE section = ? AND parent_id = ? AND hidden = 0";
        return dataconn.rawQuery(sqlQuery, params);
    }

    /**
     * Albums go straight to DownloadContent with the string id. Other types first check for
     * visible children, which open a nested library grid unless the type is noticias; without
     * children the type picks the target.
     */
    protected void goContent(String title, String child_banner, int section, int passedId, int show_all, int shows_extended_post, int shows_original_url,boolean closeActivity)
    {
        if(type.equals("albums")){
            Log.i("new","typeAlbums");
            DownloadContent(child_banner,closeActivity);
        }
        else{
            final Database mDb = new Database(act, DBname, null, AppInfo.database_version);
            SQLiteDatabase db = mDb.getReadableDatabase();
            if(db  != null) {
            Cursor childs = SQLconsult(db, section, passedId);
                try {
                    // A child row opens another secondary library for the tapped item, carrying
                    // type, module and navcontrols along.
                    if (childs.moveToFirst() && !type.equals("noticias")&& !type.equals("albums")) //If has children, call Secondary Grid
                        contentListener.goSecondaryLibrary(title, child_banner, section, passedId, type, module,navcontrols);
                    else if(type.equals("biblioteca"))
                        contentListener.goPublicationGrid(title, 0, passedId);
                    else if(type.equals("noticias"))
                        contentListener.goChannel(title, passedId,shows_extended_post,shows_original_url);
                    else if(type.equals("links"))
                        contentListener.goLinkGrid(passedId, navcontrols);
                    else if(type.equals("gallery"))
                        DownloadContent(passedId,closeActivity);
                    else if(type.equals("directorios"))
                        DownloadContent(passedId,closeActivity);
                    else
                        contentListener.goEvents(title, passedId, show_all, section, event_type);
                } finally {
                    childs.close();
                }
                db.close();
            }
            mDb.close();
            // For an auto-opened lone item, the grid is removed afterwards, except for gallery and
            // directorios, which end in DownloadContent.
            if(!type.equals("gallery") && !type.equals("directorios")&& closeActivity)
                contentListener.removeSingleElementGrid();
        }
    }


    /**
     * These hooks do nothing in this class, so albums, gallery and directorios taps lead nowhere
     * unless a subclass overrides them.
     */
    protected void DownloadContent(int identifier,boolean emptyFragment){}
    protected void DownloadContent(String identifier,boolean emptyFragment){}

    /**
     * Stored as a string for the query arguments; getSection converts it back.
     */
    public void setSection(int section) {
        this.section = Integer.toString(section);
    }

    public void setBanner(String banner) {
        bannerDrawable = banner;
    }
    public String getBannerDrawable() {return bannerDrawable;}
    public String getBannerUrl() {return bannerUrl;}
    public int getSection() {
        return Integer.parseInt(section);
    }
    public int getParentID(){
        return parent_id;
    }

    @Override
    public ActivityMethods getContentListener() {
        return contentListener;
    }
    @Override
    public void setContentListener(ActivityMethods fca) {
        contentListener = fca;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Passed unchanged to goSecondaryLibrary and goLinkGrid.
     */
    public void setNavControls(String nav)
    {
        navcontrols = nav;
    }
    public String getNavControls()
    {
        return navcontrols;
    }

    public void setEventType(String event_type)
    {
        this.event_type = event_type;
    }
}
