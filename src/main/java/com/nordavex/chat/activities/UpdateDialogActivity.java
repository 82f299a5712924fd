/*
 * Reuses NewDialogActivity's user list in checkbox mode to add members to the group dialog passed
 * in the intent under EXTRA_DIALOG. setUp reads that dialog before any page loads, and isListed
 * depends on it to skip current occupants. createChat adds the selected ids to the dialog's
 * occupants_ids on the server and hands the updated dialog back as the activity result.
 */
package com.nordavex.chat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.nordavex.R;
import com.nordavex.chat.core.ChatService;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBRequestUpdateBuilder;
import com.quickblox.users.model.QBUser;

import java.util.List;

/**
 * Adds the users checked in the list to a group and returns the updated dialog to InfoDialogActivity (RESULT_OK,
 * extra EXTRA_DIALOG).
 */
public class UpdateDialogActivity extends NewDialogActivity {
	private QBDialog dialog;

	@Override
	protected void setUp(ListView usersList) {
		// Read here because setUp runs before loadUsers, whose isListed calls dereference dialog.
		dialog = (QBDialog) getIntent().getSerializableExtra(InfoDialogActivity.EXTRA_DIALOG);
		title = getResources().getString(R.string.addUsersGroup);
		findViewById(R.id.layoutGroups).setVisibility(View.GONE);
		// The button label reuses the title text.
		createChatButton.setText(title);
		usersAdapter.setCheckType(true);
	}

	/** Only users not yet in the group are offered. */
	@Override
	protected boolean isListed(QBUser user) {
		return super.isListed(user) && !dialog.getOccupants().contains(user.getId());
	}

	public void createChat(View v) {
		if (usersAdapter.getSelected().isEmpty()) {
			crearDialogoAlerta(getResources().getString(R.string.emptyGroup)).show();
			return;
		}
		// Registers the new members with ChatService so their names can be shown.
		ChatService.getInstance().addDialogsUsers(usersAdapter.getSelected());
		QBRequestUpdateBuilder requestBuilder = new QBRequestUpdateBuilder();
		// pushAll adds the ids to occupants_ids instead of replacing them, so current members
		// stay.
		requestBuilder.pushAll("occupants_ids", InfoDialogActivity.getUserIds(usersAdapter.getSelected()));
		QBChatService.getInstance().getGroupChatManager().updateDialog(dialog, requestBuilder, new QBEntityCallbackImpl<QBDialog>() {
			@Override
			public void onSuccess(QBDialog updatedDialog, Bundle args) {
				Intent data = new Intent();
				data.putExtra(InfoDialogActivity.EXTRA_DIALOG, updatedDialog);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onError(List<String> errors) {
				// On error the screen stays open with the selection kept.
				crearDialogoAlerta(getResources().getString(R.string.errorChat)).show();
			}
		});
	}
}
