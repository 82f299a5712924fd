package com.nordavex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Static helpers shared by the activities and fragments.
 */
public class Utils {

	/**
	 * Hides the soft keyboard of the view that has the focus, if any.
	 */
	public static void closeKeyboard(Activity act) {
		View view = act.getCurrentFocus();
		if (view != null)
			closeKeyboard(act, view.getWindowToken());
	}

	public static void closeKeyboard(Activity act, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Height of the status bar in pixels, or 0 when the system does not define it.
	 */
	public static int getStatusBarHeight(Activity act) {
		int resourceId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? act.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * Text of assets/fileName read as UTF-8. On a read failure it gives "", which new JSONObject
	 * rejects with the JSONException the callers catch.
	 */
	public static String loadJSONFromAsset(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			try {
				return readAll(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * "?,?,?" with n marks, for an IN (...) clause; "" when n is 0.
	 */
	public static String makePlaceholders(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(i == 0 ? "?" : ",?");
		return sb.toString();
	}

	/**
	 * Deletes a file, or a folder with everything inside it.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
		File[] children = fileOrDirectory.listFiles();
		if (children != null)
			for (File child : children)
				DeleteRecursive(child);
		fileOrDirectory.delete();
	}

	/**
	 * Sends the first numParams pairs of params as name=value form fields: in the body for POST
	 * and PUT, in the query string for other methods (DELETE, GET). Gives the response body on a
	 * 2xx answer and "" on any other answer or error. Runs on the calling (background) thread.
	 * flag: every caller passes false, and no meaning for true can be told from them, so it
	 * changes nothing.
	 */
	public static String doHttpRequest(int numParams, ArrayList<Pair> params, String url, String method, boolean flag) {
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder();
			for (int i = 0; i < numParams && i < params.size(); i++) {
				Pair p = params.get(i);
				if (i > 0)
					query.append('&');
				query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			boolean inBody = method.equals("POST") || method.equals("PUT");
			if (!inBody && query.length() > 0)
				url = url + (url.contains("?") ? "&" : "?") + query;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			if (inBody) {
				byte[] body = query.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(body);
				} finally {
					os.close();
				}
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300)
				return "";
			InputStream is = conn.getInputStream();
			try {
				return readAll(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = is.read(buffer)) != -1)
			out.write(buffer, 0, read);
		return out.toString("UTF-8");
	}
}
