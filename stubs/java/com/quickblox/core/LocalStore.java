// Stand-in written for this project, not QuickBlox's code: a plain single-device chat service whose users,
// session, dialogs and messages live in memory on the device (see core/LocalStore). Nothing is sent anywhere.
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.users.model.QBUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat data of this device, one store per application id given to QBSettings: only the users who signed up on
 * this device and the dialogs and messages made here exist, and the logged-in user is the session. Operations run
 * on the main thread after the caller's turn, as the service's answers arrive, and hand out copies.
 */
public class LocalStore {
	public interface Operation<T> {
		T perform(LocalStore store);
	}

	private static final Map<String, LocalStore> stores = new HashMap<>();

	public final List<QBUser> users = new ArrayList<>();
	public final List<QBDialog> dialogs = new ArrayList<>();
	public final List<QBChatMessage> messages = new ArrayList<>();
	public QBUser currentUser;
	private int lastId;

	public static synchronized LocalStore current() {
		return stores.computeIfAbsent(QBSettings.getInstance().getApplicationId(), id -> new LocalStore());
	}

	public int nextId() {
		return ++lastId;
	}

	/** The logged-in user; without a session the operation fails. */
	public QBUser sessionUser() {
		if (currentUser == null) throw new IllegalStateException("Unauthorized");
		return currentUser;
	}

	/** The stored dialog with that id among the logged-in user's dialogs. */
	public QBDialog dialog(String dialogId) {
		Integer userId = sessionUser().getId();
		for (QBDialog dialog : dialogs)
			if (dialog.getDialogId().equals(dialogId) && dialog.getOccupants().contains(userId)) return dialog;
		throw new IllegalStateException("Not found");
	}

	/** Answers onSuccess() when the operation gives nothing, onSuccess(copy, params) for a result, onError(reason) when it fails. */
	public static <T> void answer(final QBEntityCallback<T> callback, final Operation<T> operation) {
		new Handler(Looper.getMainLooper()).post(() -> {
			T result;
			try {
				result = operation.perform(current());
			} catch (IllegalStateException e) {
				callback.onError(new ArrayList<>(Collections.singletonList(e.getMessage())));
				return;
			}
			if (result == null) callback.onSuccess();
			else callback.onSuccess(copy(result), new Bundle());
		});
	}

	@SuppressWarnings("unchecked")
	public static <T> T copy(T object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
