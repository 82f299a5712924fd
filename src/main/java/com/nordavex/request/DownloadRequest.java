package com.nordavex.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nordavex.data.AppInfo;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Shared instance, like JSONRequest, for the gallery downloads (albums, photos, comments). Its
 * listeners take the answer as data, so a 304 is answered with the body kept from the last full
 * answer under the same key, and never with AppInfo.notModified.
 */
public class DownloadRequest {
	// listener que controla las peticiones para descargar información *********
	private OnDownloadsDownloaded downloadsListener=null;

	public ApiRequestResult downloadsRequestResult=ApiRequestResult.NOT_SENT;

	private HeaderRequest downloadsRequest;

	private SpiceManager m_spiceManager=null;

	private SharedPreferences etagPref;

	private static DownloadRequest m_instance=null;

	public static synchronized DownloadRequest getSharedInstance() {
		if(m_instance==null) {
			m_instance=new DownloadRequest();
		}
		return m_instance;
	}

	public void setSpiceManager(SpiceManager spiceManager) {
		this.m_spiceManager=spiceManager;
	}

	public void setPreferences(SharedPreferences pref){
		this.etagPref = pref;
	}

	// key is both the RoboSpice cache key and the key of the ETag in etagPref
	public void DownloadsRequest(Context context, OnDownloadsDownloaded eventListener, String url, String key) {
		downloadsListener=eventListener;

		// lo primero que se comprueba es si hay conexión a Internet *****
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			downloadsRequest=new HeaderRequest(url);
			downloadsRequest.setPreferences(etagPref, key);
			m_spiceManager.execute(downloadsRequest, key, DurationInMillis.ALWAYS_EXPIRED, new DownloadsRequestListener(etagPref, key));
			downloadsRequestResult=ApiRequestResult.SENT;
		}
		else {
			downloadsRequestResult=ApiRequestResult.FAILURE;
			if(downloadsListener!=null) {
				downloadsListener.OnNoNetwork();
			}
		}
	}

	public final class DownloadsRequestListener implements RequestListener<String> {
		private SharedPreferences m_prefs;
		private String m_key;

		public DownloadsRequestListener(SharedPreferences prefs, String key) {
			m_prefs=prefs;
			m_key=key;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			downloadsRequestResult=ApiRequestResult.FAILURE;
			if(downloadsListener!=null) {
				downloadsListener.OnDownloadsFailed();
			}
		}

		@Override
		public void onRequestSuccess(String result) {
			if(AppInfo.notModified.equals(result)) {
				// the ETag sent is the one of the body kept under this key
				result=m_prefs.getString(m_key+"_body", null);
				if(result==null) {
					// nothing kept to reuse: forget the ETag so the next request gets the full body
					m_prefs.edit().remove(m_key).apply();
				}
			}
			else if(result!=null && m_prefs!=null) {
				m_prefs.edit().putString(m_key+"_body", result).apply();
			}
			if(result!=null) {
				downloadsRequestResult=ApiRequestResult.SUCCESS;
				if(downloadsListener!=null) {
					downloadsListener.OnDownloadsDownloaded(result);
				}
			}
			else {
				onRequestFailure(null);
			}
		}
	}

	public interface OnDownloadsDownloaded {
		public void OnDownloadsDownloaded(String result);
		public void OnDownloadsFailed();
		public void OnNoNetwork();
	}
}
