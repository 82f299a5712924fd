package com.nordavex.request;

import android.support.v4.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;

/**
 * Base of the app's activities: owns the SpiceManager that runs the HeaderRequests of JSONRequest
 * and DownloadRequest. It is bound to the service while the activity is started.
 */
public class BaseSampleSpiceActivity extends FragmentActivity {
	private SpiceManager spiceManager = new SpiceManager(UncachedSpiceService.class);

	@Override
	protected void onStart() {
		spiceManager.start(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		spiceManager.shouldStop();
		super.onStop();
	}

	public SpiceManager getSpiceManager() {
		return spiceManager;
	}
}
