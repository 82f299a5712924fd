/*
 * Shows a swipeable photo slider built from the JSON array text passed to setResult, with buttons
 * to load the current photo's comments, open its image in another app, or share it. setResult and
 * setData must run before onActivityCreated, because buildLayout parses result and goComments
 * builds its URL from category and album_id. A comments request goes through the shared
 * DownloadRequest, and exactly one of its three callbacks dismisses the progress dialog. Sharing
 * downloads the image in GetImages off the UI thread, stores it with MediaStore and sends it with
 * ACTION_SEND.
 */
package com.nordavex.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.nordavex.GalleryActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Comment;
import com.nordavex.data.EventDetailButton;
import com.nordavex.data.State;
import com.nordavex.request.DownloadRequest;
import com.nordavex.tablet.GalleryTabletActivity;
import com.nordavex.utils.Utils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends ParentFragment implements BaseSliderView.OnSliderClickListener, DownloadRequest.OnDownloadsDownloaded {
    private SliderLayout slider;
    /**
     * JSON array text where each element must carry "title", "src" and "id"; it is read only once,
     * in buildLayout.
     */
    String result;
    String album_id;
    int category;
    /**
     * Reused for every comments response and cleared before each one is parsed.
     */
    ArrayList<Comment> comments;
    /**
     * Shared by goComments and Share; the download callbacks and GetImages dismiss whichever
     * dialog was created last.
     */
    ProgressDialog pDialog;
    /**
     * Captured when the request starts, so showComments gets the photo that was visible then, even
     * if the user swipes while waiting.
     */
    String currentPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.gallery_fragment, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        module = State.GALLERY;
        layoutId = R.id.galleryFragmentLayout;
        comments = new ArrayList<Comment>();

        // On screens at least 600dp wide, fromX starts at minus three quarters of the width (1200
        // gives -900); otherwise it starts at the full width, and the other offsets stay 0.
        if (GridFragment.config.smallestScreenWidthDp >= 600) {
            fromX = width * -3 / 4;
            toX = 0;
            toY = 0;
            fromY = 0;
        } else {
            fromX = width;
            toX = 0;
            toY = 0;
            fromY = 0;
        }

        // Parsed before buildLayout, because every button colour there comes from
        // AppInfo.emailButton.
        String config = Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration);
        parseConfig(config);

        buildLayout();
    }

    private void parseConfig(String config) {
        JSONObject JSONcomplete;
        try {
            JSONcomplete = new JSONObject(config);
            // A missing key throws JSONException, which is only logged, so AppInfo.emailButton
            // keeps its previous value.
            JSONObject eventdetail_buttons = JSONcomplete.getJSONObject("eventdetail_buttons");
            AppInfo.emailButton = new EventDetailButton(eventdetail_buttons.getJSONObject("email"), getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void buildLayout() {

        // Views are looked up through the activity, not through this fragment's own view.
        slider = (SliderLayout) act.findViewById(R.id.slider);

        ImageButton commentsButton = (ImageButton) act.findViewById(R.id.goComments);
        commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goComments();
            }
        });
        // All three buttons take the email button's background colour.
        commentsButton.setBackgroundColor(AppInfo.emailButton.getBgcolor());
        ImageButton shareButton = (ImageButton) act.findViewById(R.id.goShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share();
            }
        });
        shareButton.setBackgroundColor(AppInfo.emailButton.getBgcolor());
        ImageButton downloadButton = (ImageButton) act.findViewById(R.id.goDownload);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Download();
            }
        });
        downloadButton.setBackgroundColor(AppInfo.emailButton.getBgcolor());

        /**
         * json parséame
         */

        try {
            // A missing key in any element throws and ends the loop: slides added so far stay, and
            // later ones are dropped.
            JSONArray valores = new JSONArray(result);
            for (int i = 0; i < valores
                    .length(); i++) {

                TextSliderView textSliderView = new TextSliderView(act);
                textSliderView
                        .description(valores.getJSONObject(i).getString("title"))
                        .image(valores.getJSONObject(i).getString("src"))
                        .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                        .setOnSliderClickListener(this);

                // keep the photo id for the comments request
                textSliderView.bundle(new Bundle());
                // goComments reads this id back under "extra", so every slide needs this bundle.
                textSliderView.getBundle()
                        .putString("extra", valores.getJSONObject(i).getString("id"));

                slider.addSlider(textSliderView);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        slider.setPresetTransformer(SliderLayout.Transformer.Default);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Top);
        
        slider.setDuration(0);

    }

    public void goComments() {
        pDialog = new ProgressDialog(act);
        pDialog.setCancelable(false);
        pDialog.show();

        currentPhoto = slider.getCurrentSlider().getBundle().getString("extra");
        Log.i("new", currentPhoto + "!");
        // With category 3, album "12" and photo "45", the URL is apiendpoint +
        // "photos/3/albums/12/45/comments".
        String url = AppInfo.apiendpoint + "photos/" + category + "/albums/" + album_id + "/" + currentPhoto + "/comments";

        // The spice manager is set on the shared singleton before each request, because
        // GalleryGridFragment uses the same instance.
        DownloadRequest.getSharedInstance().setSpiceManager(act.getSpiceManager());
        DownloadRequest.getSharedInstance().DownloadsRequest(act.getApplicationContext(), this, url, "comentarios");
    }

    public void Download() {
        // Hands the current slide's image URL to any app that handles ACTION_VIEW, or shows an
        // alert if none does.
        String url = slider.getCurrentSlider().getUrl();
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Dialog d = crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion));
            d.show();
        }
    }

    public void Share() {
        pDialog = new ProgressDialog(act);
        pDialog.setCancelable(false);
        pDialog.show();

        // URL and description are read on the UI thread before the background task starts.
        String url = slider.getCurrentSlider().getUrl();
        String descrImg = slider.getCurrentSlider().getDescription();
        new GetImages(url, descrImg).execute();

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    /**
     * Must be called before onActivityCreated, or the slider is built from stale or missing data.
     */
    public void setResult(String result) {
        this.result = result;
    }

    public void setData(int category, String album) {
        this.category = category;
        this.album_id = album;
    }

    public String getResult() {
        return result;
    }

    public String getAlbum() {
        return album_id;
    }

    public int getCategory() {
        return category;
    }

    @Override
    public void OnDownloadsDownloaded(String result) {
        // The list is rebuilt from scratch, so it always matches the latest response only.
        pDialog.dismiss();
        comments.clear();
        try {
            JSONArray commentsJSon = new JSONArray(result);
            for (int i = 0; i < commentsJSon.length(); i++) {
                Comment comment = new Comment(commentsJSon.getJSONObject(i));
                comments.add(comment);
            }

            // The cast assumes the host activity matches the screen-width check; galleryState is
            // set before showComments runs.
            if (GridFragment.config.smallestScreenWidthDp >= 600) {
                (( GalleryTabletActivity ) act).galleryState = "comments";
            } else {
                (( GalleryActivity ) act).galleryState = "comments";
            }

            contentListener.showComments(category, album_id, currentPhoto, comments);


        } catch (JSONException e) {
            // On a parse error the dialog is already gone, the list may be partly filled, and no
            // comments are shown.
            e.printStackTrace();
        }

    }

    @Override
    public void OnNoNetwork() {
        pDialog.dismiss();
        Dialog info = crearDialogoInfo(act.getResources().getString(R.string.NoInternet));
        info.show();
    }

    @Override
    public void OnDownloadsFailed() {
        pDialog.dismiss();
        // Failure shows the same no-internet message as OnNoNetwork.
        Dialog info = crearDialogoInfo(act.getResources().getString(R.string.NoInternet));
        info.show();
    }

    /**
     * Fetches and decodes the image in doInBackground, then shares it from onPostExecute on the UI
     * thread.
     */
    private class GetImages extends AsyncTask<Object, Object, Object> {
        private String requestUrl, description;
        private Bitmap bitmap;
        private FileOutputStream fos;

        private GetImages(String url, String descr) {
            this.requestUrl = url;
            this.description = descr;
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            try {
                URL url = new URL(requestUrl);
                Log.i("new", requestUrl);
                URLConnection conn = url.openConnection();
                try (InputStream in = conn.getInputStream()) {
                    // decodeStream returns null for data it cannot decode; try-with-resources
                    // closes the stream either way.
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                // Any error is only logged and leaves bitmap null, which onPostExecute reports to
                // the user.
                Log.i("new", "exception");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            pDialog.dismiss();
            // A failed download or an undecodable image leaves nothing to share.
            if (bitmap == null) {
                crearDialogoInfo(act.getResources().getString(R.string.errorDescargandoEnlace)).show();
                return;
            }

            try {
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                // Stores the bitmap in the device's image store with the description as its title;
                // the returned content URI is what the share target receives.
                String pathofBmp = MediaStore.Images.Media.insertImage(act.getContentResolver(), bitmap, description, null);
                Uri bmpUri = Uri.parse(pathofBmp);
                i.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
                i.setType("image/*");
                act.startActivity(i);

            } catch (ActivityNotFoundException e) {
                Dialog d = crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion));
                d.show();
            }


        }


    }

}
