/*
 * Sets up the shared secondary grid for the gallery module, then on DownloadContent fetches the
 * album list for one category id under a spinner. The id and the single flag are kept in fields so
 * that the asynchronous callbacks know which category they belong to and whether the
 * single-element grid must be closed. A success hands the raw JSON to contentListener.goAlbums,
 * and a failure shows a closing dialog.
 */
package com.nordavex.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.request.DownloadRequest;

public class GalleryGridFragment extends SecondaryGridFragment implements DownloadRequest.OnDownloadsDownloaded {

	ProgressDialog pDialog;
	int identifier;
	boolean close;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// All of these are assigned before super.onActivityCreated, so they already hold gallery
		// values during that call.
		type = "gallery";
		module = State.GALLERY_GRID;
		DBname = "DBcategories";
		parent_id = 0;
		layoutId = R.id.secondary_layout;
		menuId = R.id.secondary_menu;
		imageId = R.id.secondary_image;
		// Tablets start at vertical offset gridS; phones start at horizontal offset width.
		if (GridFragment.config.smallestScreenWidthDp >= 600){
			toX = 0;
			fromX = 0;
			fromY = GlobalActivity.gridS;
			toY = 0;
		}else {
			toX = 0;
			fromX = GlobalActivity.width;
			fromY = 0;
			toY = 0;
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void DownloadContent(int id, boolean single) {
		this.identifier = id;
		this.close = single;
		pDialog = new ProgressDialog(act);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage(act.getString(R.string.procesando));
		pDialog.setCancelable(false);
		pDialog.show();

		String url = AppInfo.apiendpoint + "photos/" + id;

		DownloadRequest.getSharedInstance().setSpiceManager(act.getSpiceManager());
		// ETag preferences are attached to the shared request along with the spice manager before
		// it is sent.
		DownloadRequest.getSharedInstance().setPreferences(act.getSharedPreferences("etags", Context.MODE_PRIVATE));
		DownloadRequest.getSharedInstance().DownloadsRequest(act.getApplicationContext(), this, url, "albums");
	}


	@Override
	public void OnDownloadsDownloaded(String result) {
	//descargar los albums
		Log.i("new",result);
		pDialog.cancel();

		contentListener.goAlbums(result, identifier);
		// The single-element grid is removed only after goAlbums has been handed the result.
		if (close) {
			contentListener.removeSingleElementGrid();
		}
	}

	@Override
	public void OnNoNetwork() {
		pDialog.cancel();
		Dialog d = crearDialogoClose(act.getResources().getString(R.string.NoInternet), close);
		d.show();
	}

	@Override
	public void OnDownloadsFailed() {
		Log.i("new", "downloadsFailed");
		pDialog.cancel();
		// Failure shows a no-photos message rather than the no-internet one, and passes close on
		// so the dialog can close the grid too.
		Dialog d = crearDialogoClose(act.getResources().getString(R.string.noHayFotos), close);
		d.show();
	}

}
