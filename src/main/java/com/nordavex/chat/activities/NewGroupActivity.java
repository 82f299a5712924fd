/*
 * Reuses NewDialogActivity's user list in checkbox mode, keeping the group name field and create
 * button visible; createChat checks the trimmed name and the selection before creating a GROUP
 * dialog.
 */
package com.nordavex.chat.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nordavex.R;
import com.quickblox.chat.model.QBDialogType;

/**
 * A new group: a name and the users checked in the list.
 */
public class NewGroupActivity extends NewDialogActivity {
	@Override
	protected void setUp(ListView usersList) {
		title = getResources().getString(R.string.crearGrupo);
		// No click listener is set, so rows are picked only through their checkboxes.
		usersAdapter.setCheckType(true);
	}

	public void createChat(View v) {
		String name = ((EditText) findViewById(R.id.titleGroupNew)).getText().toString().trim();
		if (name.equals(""))
			crearDialogoAlerta(getResources().getString(R.string.emptyName)).show();
		else if (usersAdapter.getSelected().isEmpty())
			crearDialogoAlerta(getResources().getString(R.string.emptyGroup)).show();
		else
			createDialog(name, QBDialogType.GROUP, usersAdapter.getSelected());
	}
}
