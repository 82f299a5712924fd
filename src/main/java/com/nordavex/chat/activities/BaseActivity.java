package com.nordavex.chat.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.nordavex.R;
import com.nordavex.chat.core.ChatService;
import com.nordavex.chat.utils.SecurityUtils;
import com.nordavex.data.User;
import com.nordavex.tablet.MainTabletActivity;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.users.model.QBUser;

import java.util.List;

/**
 * Base of the chat screens: a screen created without a chat session (e.g. after the process was ended) logs the
 * app user's chat user in again, between onStartSessionRecreation and onFinishSessionRecreation. Back closes it.
 */
public class BaseActivity extends MainTabletActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isSessionActive())
			recreateSession();
	}

	public boolean isSessionActive() {
		return ChatService.isInitialized() && ChatService.getInstance().getCurrentUser() != null;
	}

	/** The chat user is derived from the app user as in SplashChatActivity. */
	private void recreateSession() {
		onStartSessionRecreation();
		SharedPreferences prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		QBSettings.getInstance().fastConfigInit(prefs.getString("qbchat_app_id", ""), prefs.getString("qbchat_auth_key", ""), prefs.getString("qbchat_auth_secret", ""));
		ChatService.initIfNeed(this);
		QBUser user = new QBUser();
		user.setLogin(String.valueOf(User.getUser_id(this)) + "." + prefs.getString("qbchat_login_suffix", ""));
		user.setPassword(SecurityUtils.md5(String.valueOf(User.getUser_id(this)) + User.getQBEmail(this)));
		ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
			@Override
			public void onSuccess() {
				onFinishSessionRecreation(true);
			}

			@Override
			public void onError(List errors) {
				onFinishSessionRecreation(false);
			}
		});
	}

	public void onStartSessionRecreation() {
		pDialog = new ProgressDialog(act);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage(getString(R.string.restoringSession));
		pDialog.setCancelable(false);
		pDialog.show();
	}

	/** Without a session the screen can only close. */
	public void onFinishSessionRecreation(boolean success) {
		pDialog.dismiss();
		if (!success)
			crearDialogoClose(getString(R.string.errorChat)).show();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
