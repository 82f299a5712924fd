// Stand-in written for this project, not QuickBlox's code: a plain single-device chat service whose users,
// session, dialogs and messages live in memory on the device (see core/LocalStore). Nothing is sent anywhere.
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

/** Callback whose answers are ignored unless a subclass overrides them. */
public class QBEntityCallbackImpl<T> implements QBEntityCallback<T> {
	public void onSuccess(T result, Bundle params) {
	}

	public void onSuccess() {
	}

	public void onError(List<String> errors) {
	}
}
