package com.nordavex.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.nordavex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows remote images in ImageViews. The stub image shows while a picture loads on a background
 * thread; pictures are kept in memory and, as downloaded, in the app's cache folder "images".
 */
public class ImageLoader {

	/**
	 * Shared by every loader, so one clearCache empties what all screens hold. Keys are the
	 * loader class plus the URL, because ImageLoaderRounded keeps rounded copies.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5, r -> {
		Thread t = new Thread(r, "ImageLoader");
		t.setDaemon(true);
		return t;
	});

	final int stub_id = R.drawable.stub;
	private final File cacheDir;
	// Pictures are decoded no smaller than needed to fill the screen's longer side.
	private final int maxSize;
	// The URL each view must show now. A list row reused for another item changes it, so a late
	// picture for the old item is dropped.
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		maxSize = Math.max(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * A null or empty url leaves the stub image.
	 */
	public void DisplayImage(String url, final Activity act, final ImageView imageView) {
		final String current = url == null ? "" : url;
		imageViews.put(imageView, current);
		Bitmap bitmap = memoryCache.get(key(current));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stub_id);
		if (current.equals(""))
			return;
		executorService.submit(() -> {
			if (!current.equals(imageViews.get(imageView)))
				return;
			final Bitmap loaded = getBitmap(current);
			if (loaded == null)
				return;
			memoryCache.put(key(current), loaded);
			act.runOnUiThread(() -> {
				if (current.equals(imageViews.get(imageView)))
					imageView.setImageBitmap(loaded);
			});
		});
	}

	/**
	 * Empties the memory cache and deletes the downloaded files.
	 */
	public void clearCache() {
		memoryCache.evictAll();
		File[] files = cacheDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	/**
	 * Hook for subclasses that change the decoded picture before it is cached and shown.
	 */
	protected Bitmap transform(Bitmap bitmap) {
		return bitmap;
	}

	private String key(String url) {
		return getClass().getName() + url;
	}

	private Bitmap getBitmap(String url) {
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap b = decodeFile(f);
		if (b == null) {
			try {
				download(url, f);
				b = decodeFile(f);
			} catch (IOException e) {
				f.delete();
				e.printStackTrace();
			}
		}
		return b == null ? null : transform(b);
	}

	private void download(String url, File f) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() / 100 != 2)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = is.read(buffer)) != -1)
					os.write(buffer, 0, read);
			} finally {
				os.close();
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Decodes the file, halving the size while it stays at least maxSize on both sides. Null if the
	 * file is missing or is no picture.
	 */
	private Bitmap decodeFile(File f) {
		if (!f.exists())
			return null;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return null;
		int scale = 1;
		while (bounds.outWidth / (scale * 2) >= maxSize && bounds.outHeight / (scale * 2) >= maxSize)
			scale *= 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), options);
	}
}
