// Stand-in written for this project, not QuickBlox's code: a plain single-device chat service whose users,
// session, dialogs and messages live in memory on the device (see core/LocalStore). Nothing is sent anywhere.
package com.quickblox.users;

import com.quickblox.core.LocalStore;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

public class QBUsers {
	/** Stores a new user with a new id; the login must be free and the password not blank. */
	public static void signUp(QBUser user, QBEntityCallback<QBUser> callback) {
		final QBUser newUser = LocalStore.copy(user);
		LocalStore.answer(callback, store -> {
			if (isBlank(newUser.getLogin())) throw new IllegalStateException("Login can't be blank");
			if (isBlank(newUser.getPassword())) throw new IllegalStateException("Password can't be blank");
			for (QBUser stored : store.users)
				if (stored.getLogin().equals(newUser.getLogin())) throw new IllegalStateException("Login has already been taken");
			newUser.setId(store.nextId());
			store.users.add(newUser);
			return newUser;
		});
	}

	/** Writes the given tags and full name onto the logged-in user, whose id the given user must carry. */
	public static void updateUser(QBUser user, QBEntityCallback<QBUser> callback) {
		final QBUser update = LocalStore.copy(user);
		LocalStore.answer(callback, store -> {
			QBUser stored = store.sessionUser();
			if (!stored.getId().equals(update.getId())) throw new IllegalStateException("Forbidden");
			if (!update.getTags().isEmpty()) stored.setTags(update.getTags());
			if (update.getFullName() != null) stored.setFullName(update.getFullName());
			return stored;
		});
	}

	/** The users of the page (from 1), ordered by id; a page past the end is empty. */
	public static void getUsers(QBPagedRequestBuilder requestBuilder, QBEntityCallback<ArrayList<QBUser>> callback) {
		final int page = requestBuilder.getPage();
		final int perPage = requestBuilder.getPerPage();
		LocalStore.answer(callback, store -> {
			int from = Math.min((page - 1) * perPage, store.users.size());
			return new ArrayList<>(store.users.subList(from, Math.min(from + perPage, store.users.size())));
		});
	}

	public static void getUsersByIDs(Collection<Integer> userIds, QBEntityCallback<ArrayList<QBUser>> callback) {
		final ArrayList<Integer> ids = new ArrayList<>(userIds);
		LocalStore.answer(callback, store -> {
			ArrayList<QBUser> found = new ArrayList<>();
			for (QBUser user : store.users)
				if (ids.contains(user.getId())) found.add(user);
			return found;
		});
	}

	private static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}
}
