package com.nordavex.utils;

import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Receives the result code of InputMethodManager.hideSoftInputFromWindow. The reply comes on a
 * binder thread (no handler), so the UI thread can wait for it in getResult.
 */
public class IMMResult extends ResultReceiver {
	private int result = -1;
	private final CountDownLatch latch = new CountDownLatch(1);

	public IMMResult() {
		super(null);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		result = resultCode;
		latch.countDown();
	}

	/**
	 * Waits up to 500 ms for the reply. Gives the InputMethodManager.RESULT_* code, or -1 if no
	 * reply came.
	 */
	public int getResult() {
		try {
			latch.await(500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result;
	}
}
