// Stand-in written for this project, not QuickBlox's code: a plain single-device chat service whose users,
// session, dialogs and messages live in memory on the device (see core/LocalStore). Nothing is sent anywhere.
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.LocalStore;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class QBChatService {
	private static final QBChatService instance = new QBChatService();
	private final QBGroupChatManager groupChatManager = new QBGroupChatManager();

	public static QBChatService getInstance() {
		return instance;
	}

	public QBGroupChatManager getGroupChatManager() {
		return groupChatManager;
	}

	/** Checks the login and password against the stored users; on a match sets the user's id and opens the session. */
	public void login(final QBUser user, QBEntityCallback<Void> callback) {
		final String login = user.getLogin();
		final String password = user.getPassword();
		LocalStore.answer(callback, store -> {
			for (QBUser stored : store.users)
				if (stored.getLogin().equals(login) && stored.getPassword().equals(password)) {
					user.setId(stored.getId());
					store.currentUser = stored;
					return null;
				}
			throw new IllegalStateException("Unauthorized");
		});
	}

	public void logout(QBEntityCallback<Void> callback) {
		LocalStore.answer(callback, store -> {
			store.currentUser = null;
			return null;
		});
	}

	public boolean isLoggedIn() {
		return LocalStore.current().currentUser != null;
	}

	public QBUser getUser() {
		QBUser user = LocalStore.current().currentUser;
		return user != null ? LocalStore.copy(user) : null;
	}

	/** The logged-in user's dialogs, the latest active first. */
	public static void getChatDialogs(QBEntityCallback<ArrayList<QBDialog>> callback) {
		LocalStore.answer(callback, store -> {
			Integer userId = store.sessionUser().getId();
			ArrayList<QBDialog> found = new ArrayList<>();
			for (QBDialog dialog : store.dialogs)
				if (dialog.getOccupants().contains(userId)) found.add(dialog);
			return found;
		});
	}

	/** The dialog's messages, oldest first. */
	public static void getDialogMessages(QBDialog dialog, QBEntityCallback<ArrayList<QBChatMessage>> callback) {
		final String dialogId = dialog.getDialogId();
		LocalStore.answer(callback, store -> {
			store.dialog(dialogId);
			ArrayList<QBChatMessage> found = new ArrayList<>();
			for (QBChatMessage message : store.messages)
				if (message.getDialogId().equals(dialogId)) found.add(message);
			return found;
		});
	}

	/** Stores a message from the logged-in user in its dialog, which becomes the latest active. */
	public static void createMessage(QBChatMessage message, QBEntityCallback<QBChatMessage> callback) {
		final QBChatMessage stored = LocalStore.copy(message);
		LocalStore.answer(callback, store -> {
			QBDialog dialog = store.dialog(stored.getDialogId());
			stored.setSenderId(store.sessionUser().getId());
			stored.setDateSent(System.currentTimeMillis() / 1000);
			store.messages.add(stored);
			dialog.setLastMessage(stored.getBody());
			store.dialogs.remove(dialog);
			store.dialogs.add(0, dialog);
			return stored;
		});
	}
}
