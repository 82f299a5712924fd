/*
 * Configures the shared grid fragment to list photo albums of one category. When an album is
 * chosen, it shows a blocking spinner and downloads that album's photos through the shared
 * DownloadRequest. It then answers through one of three callbacks. Each callback cancels the
 * spinner and either hands the result to contentListener.goPhotos or shows a closing error dialog.
 */
package com.nordavex.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.request.DownloadRequest;

public class AlbumGridFragment extends SecondaryGridFragment implements DownloadRequest.OnDownloadsDownloaded {

	String album_id;
	ProgressDialog pDialog;
	boolean close;
	/**
	 * This must be set through setCategory before a download; otherwise it is 0 and goes into the
	 * URL as such.
	 */
	int category;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// All grid settings are assigned before super.onActivityCreated is called.
		type = "albums";
		module = State.ALBUM_GRID;
		DBname = AppInfo.databaseName;
		parent_id = 0;
		layoutId = R.id.secondary_layout;
		menuId = R.id.secondary_menu;
		imageId = R.id.secondary_image;
		int smallestWidth = config.smallestScreenWidthDp;
		// smallestScreenWidthDp >= 600 picks the large-screen slide from below by gridS. Otherwise
		// the grid enters from the right edge.
		if (smallestWidth >= 600)
		{
			toX = 0;
			fromX = 0;
			fromY = GlobalActivity.gridS;
			toY = 0;
		}
		else
		{
			toX = 0;
			fromX = GlobalActivity.width;
			fromY = 0;
			toY = 0;
		}


		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void DownloadContent(String id, boolean closeGrid) 
	{
		album_id = id;
		// Kept for the callbacks, which decide from it whether to remove the grid or pass it to
		// the error dialog.
		close = closeGrid;

		// The dialog is shown here and cancelled when the download answers.
		pDialog = new ProgressDialog(act);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage(act.getString(R.string.procesando));
		pDialog.setCancelable(false);
		pDialog.show();
		// For example, category 3 and id "12" give apiendpoint + "photos/3/albums/12".
		String url = AppInfo.apiendpoint+"photos/"+category+"/albums/"+id;
		DownloadRequest.getSharedInstance().setSpiceManager(act.getSpiceManager());
		DownloadRequest.getSharedInstance().DownloadsRequest(act.getApplicationContext(), this, url, "photos");

	}
	
	@Override
	public void OnDownloadsDownloaded(String result) {
		pDialog.cancel();
		// album_id and category are the values captured when DownloadContent was called.
		contentListener.goPhotos(result, category, album_id);
		if (close)
		{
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
		Log.i("new", "albumsFailed");
		pDialog.cancel();
		Dialog d = crearDialogoClose(act.getResources().getString(R.string.noHayFotos), close);
		d.show();

	}

	/**
	 * resultDownload is a field inherited from the parent grid fragment.
	 */
	public void setResultDownload(String resultDownload) {
		this.resultDownload = resultDownload;
	}

	public String getResultDownload() {
		return resultDownload;
	}
	
	public void setCategory(int category) {
		this.category = category;
	}
	
	
	public int getCategory()
	{
		return category;
	}
	


}
