// Stand-in written for this project, not QuickBlox's code: a plain single-device chat service whose users,
// session, dialogs and messages live in memory on the device (see core/LocalStore). Nothing is sent anywhere.
package com.quickblox.chat;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.LocalStore;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBRequestUpdateBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class QBGroupChatManager {
	/** Stores a new dialog made by the logged-in user, who joins its occupants; a pair's private dialog is made once. */
	public void createDialog(QBDialog dialog, QBEntityCallback<QBDialog> callback) {
		final QBDialog stored = LocalStore.copy(dialog);
		LocalStore.answer(callback, store -> {
			QBUser creator = store.sessionUser();
			if (!stored.getOccupants().contains(creator.getId())) stored.getOccupants().add(creator.getId());
			if (stored.getType() == QBDialogType.PRIVATE)
				for (QBDialog existing : store.dialogs)
					if (existing.getType() == QBDialogType.PRIVATE
							&& new HashSet<>(existing.getOccupants()).equals(new HashSet<>(stored.getOccupants()))) return existing;
			stored.setDialogId(String.valueOf(store.nextId()));
			stored.setUserId(creator.getId());
			store.dialogs.add(0, stored);
			return stored;
		});
	}

	/** Gives the stored dialog the dialog's name, and adds (pushAll) or removes (pullAll) "occupants_ids"; no builder changes only the name. */
	public void updateDialog(QBDialog dialog, QBRequestUpdateBuilder requestBuilder, QBEntityCallback<QBDialog> callback) {
		final String dialogId = dialog.getDialogId();
		final String name = dialog.getName();
		final List<Object> pushed = requestBuilder != null ? new ArrayList<>(requestBuilder.getPushed("occupants_ids")) : new ArrayList<>();
		final List<Object> pulled = requestBuilder != null ? new ArrayList<>(requestBuilder.getPulled("occupants_ids")) : new ArrayList<>();
		LocalStore.answer(callback, store -> {
			QBDialog stored = store.dialog(dialogId);
			if (name != null) stored.setName(name);
			for (Object id : pushed)
				if (!stored.getOccupants().contains(id)) stored.getOccupants().add((Integer) id);
			stored.getOccupants().removeAll(pulled);
			return stored;
		});
	}
}
