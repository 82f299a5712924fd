package com.nordavex.request;

import android.content.SharedPreferences;

import com.nordavex.data.AppInfo;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET of one URL whose body is returned as text. With preferences set, the ETag stored under the
 * key is sent as If-None-Match: a 304 answer gives AppInfo.notModified, and a 2xx answer stores its
 * new ETag. Any other answer throws, so the listener's onRequestFailure runs.
 */
public class HeaderRequest extends SpiceRequest<String> {
	private String url;
	private SharedPreferences prefs;
	private String key;

	public HeaderRequest(String url) {
		super(String.class);
		this.url = url;
	}

	// prefs may be null: then no ETag is sent or stored
	public void setPreferences(SharedPreferences prefs, String key) {
		this.prefs = prefs;
		this.key = key;
	}

	@Override
	public String loadDataFromNetwork() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			String etag = prefs != null ? prefs.getString(key, null) : null;
			if (etag != null) {
				conn.setRequestProperty("If-None-Match", etag);
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
				return AppInfo.notModified;
			}
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " " + url);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			etag = conn.getHeaderField("ETag");
			if (prefs != null && etag != null) {
				prefs.edit().putString(key, etag).commit();
			}
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
