package com.nordavex.chat.core;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's chat session: log in, sign up and log out the QuickBlox user, and the users of the dialogs, kept to
 * show names. A logout tears the service down, so the next chat start logs in again.
 */
public class ChatService {
	private static ChatService instance;
	private Map<Integer, QBUser> dialogsUsers = new HashMap<Integer, QBUser>();

	/** True when the service had to be brought up (no session yet), so the caller logs in. */
	public static boolean initIfNeed(Context ctx) {
		if (instance != null && QBChatService.getInstance().isLoggedIn())
			return false;
		if (instance == null)
			instance = new ChatService();
		return true;
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	public static ChatService getInstance() {
		return instance;
	}

	/** Answers onSuccess() once the user's login and password match; an unknown user gets "Unauthorized". */
	public void login(QBUser user, QBEntityCallback callback) {
		QBChatService.getInstance().login(user, callback);
	}

	/** Signs the user up; answers onSuccess(), after which the caller logs in. */
	public void signUp(QBUser user, final QBEntityCallback callback) {
		QBUsers.signUp(user, new QBEntityCallbackImpl<QBUser>() {
			@Override
			public void onSuccess(QBUser newUser, Bundle args) {
				callback.onSuccess();
			}

			@Override
			public void onError(List<String> errors) {
				callback.onError(errors);
			}
		});
	}

	public void logout(final QBEntityCallback callback) {
		QBChatService.getInstance().logout(new QBEntityCallbackImpl() {
			@Override
			public void onSuccess() {
				instance = null;
				callback.onSuccess();
			}

			@Override
			public void onError(List errors) {
				callback.onError(errors);
			}
		});
	}

	public QBUser getCurrentUser() {
		return QBChatService.getInstance().getUser();
	}

	public void addDialogsUsers(List<QBUser> users) {
		for (QBUser user : users)
			dialogsUsers.put(user.getId(), user);
	}

	/** The current user's dialogs, after their occupants have been fetched for their names. */
	public void getDialogs(final QBEntityCallback<ArrayList<QBDialog>> callback) {
		QBChatService.getChatDialogs(new QBEntityCallbackImpl<ArrayList<QBDialog>>() {
			@Override
			public void onSuccess(final ArrayList<QBDialog> dialogs, Bundle args) {
				Set<Integer> ids = new HashSet<Integer>();
				for (QBDialog dialog : dialogs)
					ids.addAll(dialog.getOccupants());
				QBUsers.getUsersByIDs(ids, new QBEntityCallbackImpl<ArrayList<QBUser>>() {
					@Override
					public void onSuccess(ArrayList<QBUser> users, Bundle args) {
						addDialogsUsers(users);
						callback.onSuccess(dialogs, args);
					}

					@Override
					public void onError(List<String> errors) {
						callback.onError(errors);
					}
				});
			}

			@Override
			public void onError(List<String> errors) {
				callback.onError(errors);
			}
		});
	}

	/** A group shows its name; a private dialog the other user's name. */
	public String getDialogName(QBDialog dialog) {
		if (dialog.getType() == QBDialogType.PRIVATE) {
			QBUser me = getCurrentUser();
			for (Integer id : dialog.getOccupants())
				if (dialogsUsers.containsKey(id) && (me == null || !id.equals(me.getId())))
					return getUserName(id);
		}
		return dialog.getName();
	}

	/** The name of a dialog user, or the id of one not fetched. */
	public String getUserName(Integer userId) {
		QBUser user = dialogsUsers.get(userId);
		return user != null ? getName(user) : String.valueOf(userId);
	}

	/** The full name, or the login when there is none. */
	public static String getName(QBUser user) {
		return user.getFullName() != null && !user.getFullName().equals("") ? user.getFullName() : user.getLogin();
	}
}
