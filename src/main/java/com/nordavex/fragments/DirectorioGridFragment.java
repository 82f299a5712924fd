package com.nordavex.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.request.DownloadRequest;

/**
 * Grid of directory categories. Choosing one downloads its schema and entities and hands them to
 * contentListener.goDirectorio.
 */
public class DirectorioGridFragment extends SecondaryGridFragment implements DownloadRequest.OnDownloadsDownloaded {

	ProgressDialog pDialog;
	int identifier;
	boolean close;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// "directorios" is the type goContent routes to DownloadContent(int, boolean).
		type = "directorios";
		module = State.DIRECTORIO_GRID;
		DBname = "DBcategories";
		parent_id = 0;
		layoutId = R.id.secondary_layout;
		menuId = R.id.secondary_menu;
		imageId = R.id.secondary_image;
		// Tablets slide the grid up from gridS below; phones slide it in from the right edge.
		if (getResources().getConfiguration().smallestScreenWidthDp >= 600){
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
		// Kept in fields because the callbacks receive only the response.
		this.identifier = id;
		this.close = single;
		pDialog = new ProgressDialog(act);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage(act.getString(R.string.procesando));
		pDialog.setCancelable(false);
		pDialog.show();

		// The reply is {"schema":[...],"entities":[...]}; category 4 gives apiendpoint + "addressbook/4".
		String url = AppInfo.apiendpoint + "addressbook/" + id;

		DownloadRequest.getSharedInstance().setSpiceManager(act.getSpiceManager());
		DownloadRequest.getSharedInstance().setPreferences(act.getSharedPreferences("etags", Context.MODE_PRIVATE));
		DownloadRequest.getSharedInstance().DownloadsRequest(act.getApplicationContext(), this, url, "directorio" + id);
	}

	@Override
	public void OnDownloadsDownloaded(String result) {
		pDialog.cancel();
		contentListener.goDirectorio(result, identifier);
		// A single category closes its grid only after the entities have been handed over.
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
		pDialog.cancel();
		Dialog d = crearDialogoClose(act.getResources().getString(R.string.noHayDirectorio), close);
		d.show();
	}

}
