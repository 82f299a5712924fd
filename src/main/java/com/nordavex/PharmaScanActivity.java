/*
 * Downloads a paged list of medicine records and collects them into medicinas. onCreate reads the
 * endpoint from the configuration asset and requests page 1. Each successful reply arrives in
 * OnPharmaDownloaded, which parses the items and, while rows remain, increments pageResult and
 * requests the next page through the same shared JSONRequest. A failed request shows a server
 * error dialog.
 */
package com.nordavex;

import android.app.Dialog;
import android.os.Bundle;

import com.nordavex.data.AppInfo;
import com.nordavex.data.Medicina;
import com.nordavex.request.JSONRequest;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PharmaScanActivity extends MainMobileActivity implements JSONRequest.OnPharmaDownloaded{

	ArrayList<Medicina> medicinas;
	/**
	 * Page number for the next request; it starts at 1 and is only ever increased.
	 */
	int pageResult;
	String pharmaendpoint;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_without_scroll);
		medicinas = new ArrayList<Medicina>();
		this.pageResult = 1;
		try {
			pharmaendpoint = new JSONObject(Utils.loadJSONFromAsset(this, AppInfo.configuration)).getString("pharmaendpoint");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = pharmaendpoint + "USER_KEY_PLACEHOLDER/adalat/" + pageResult;
		JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
		JSONRequest.getSharedInstance().pharmaRequest(getApplicationContext(), this, url);
	}

	@Override
	public void OnPharmaDownloaded(String result) {
		try {
			JSONObject pharma = new JSONObject(result);
			// If any of these five keys is missing, a JSONException is thrown before the loop.
			// This includes etag and kind, whose values are discarded. The whole page is then
			// dropped and no further page is requested.
			int totalRows= pharma.getInt("totalRows");
			int pageSize = pharma.getInt("pageSize");
			int pageNumber = pharma.getInt("pageNumber");
			pharma.getString("etag");
			pharma.getString("kind");
			if(totalRows>0)
			{
				JSONArray results = pharma.getJSONArray("items");
				for(int i=0;i<results.length();i++)
				{					
					JSONObject medicina = results.getJSONObject(i);
					Medicina m = new Medicina(medicina);
					medicinas.add(m);
				}
				// Request the next page of results
				if(pageSize*pageNumber < totalRows)
				{
					this.pageResult++;
					String url = pharmaendpoint + "USER_KEY_PLACEHOLDER/adalat/" + pageResult;
					JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
					JSONRequest.getSharedInstance().pharmaRequest(getApplicationContext(), this, url);
				
				}
			}
			medicinas.size();
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnPharmaFailed() {
		Dialog d = crearDialogoAlerta(getString(R.string.serverError));
		d.show();
	}

	@Override
	public void OnNoNetwork() {
		
	}

}
