/*
 * Loads the other chat users page by page into the users list that UsersAdapter draws, and turns
 * chosen users into a new dialog. onCreate builds the views, calls setUp, the hook subclasses
 * override for title, list mode and click handling, and only then writes title to the top bar and
 * starts loading, so setUp must set title. isListed, also overridable, filters each fetched user.
 * createDialog registers the members with ChatService, creates the dialog, and on success opens
 * ChatActivity and finishes.
 */
package com.nordavex.chat.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.chat.adapters.UsersAdapter;
import com.nordavex.chat.core.ChatService;
import com.nordavex.data.AppInfo;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the other chat users; a tap opens the private conversation with one. NewGroupActivity and
 * UpdateDialogActivity pick several of them on the same screen.
 */
public class NewDialogActivity extends BaseActivity {
	/**
	 * A page of exactly this size triggers the next request: 250 users come as pages of 100, 100
	 * and 50; 200 users need a third, empty page to stop.
	 */
	private static final int USERS_PER_PAGE = 100;
	/**
	 * The adapter gets this same list instance, so additions show after notifyDataSetChanged;
	 * subclasses' handlers index it by position.
	 */
	protected List<QBUser> users = new ArrayList<QBUser>();
	protected UsersAdapter usersAdapter;
	protected Button createChatButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_new);
		ListView usersList = (ListView) findViewById(R.id.usersList);
		usersList.setEmptyView(findViewById(R.id.noUsers));
		usersAdapter = new UsersAdapter(users, this);
		usersList.setAdapter(usersAdapter);
		createChatButton = (Button) findViewById(R.id.createChatButton);
		// Styled for every subclass; each setUp decides whether the button is visible.
		createChatButton.setBackgroundColor(AppInfo.navbar_bgcolor);
		createChatButton.setTextColor(Color.WHITE);

		// Must run after the adapter and button exist, since setUp uses both, and before the next
		// line, which reads the title setUp sets.
		setUp(usersList);
		((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
		if (isSessionActive())
			loadUsers(1);
	}

	protected void setUp(ListView usersList) {
		title = getResources().getString(R.string.conversacionIndividual);
		// Private mode hides the group fields and the create button, so a single tap creates the
		// dialog at once.
		findViewById(R.id.layoutGroups).setVisibility(View.GONE);
		createChatButton.setVisibility(View.GONE);
		usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				QBUser user = users.get(position);
				// The other user's login becomes the dialog name, and that user is the only
				// occupant passed.
				createDialog(user.getLogin(), QBDialogType.PRIVATE, Collections.singletonList(user));
			}
		});
	}

	/** Whether the user is offered: everyone but the current user. */
	protected boolean isListed(QBUser user) {
		// Needs a logged-in current user; the comparison goes through Integer.equals on the ids.
		return !user.getId().equals(ChatService.getInstance().getCurrentUser().getId());
	}

	@Override
	public void onFinishSessionRecreation(boolean success) {
		super.onFinishSessionRecreation(success);
		if (success)
			loadUsers(1);
	}

	/** Loads the users page after page until a page comes back short. */
	private void loadUsers(final int page) {
		QBPagedRequestBuilder pagedRequestBuilder = new QBPagedRequestBuilder();
		pagedRequestBuilder.setPage(page);
		pagedRequestBuilder.setPerPage(USERS_PER_PAGE);
		QBUsers.getUsers(pagedRequestBuilder, new QBEntityCallbackImpl<ArrayList<QBUser>>() {
			@Override
			public void onSuccess(ArrayList<QBUser> newUsers, Bundle args) {
				// Page 1 clears the list, so a reload after session recreation does not duplicate
				// users; later pages append.
				if (page == 1)
					users.clear();
				for (QBUser user : newUsers)
					if (isListed(user))
						users.add(user);
				usersAdapter.notifyDataSetChanged();
				// Compares the unfiltered page size, so users left out by isListed still count
				// toward a full page.
				if (newUsers.size() == USERS_PER_PAGE)
					loadUsers(page + 1);
			}

			@Override
			public void onError(List<String> errors) {
				// An error ends the paging; users already loaded stay listed.
				crearDialogoClose(getResources().getString(R.string.errorChat)).show();
			}
		});
	}

	/** Creates the dialog with the members and opens it in place of this screen. */
	protected void createDialog(String name, QBDialogType type, List<QBUser> members) {
		// Registering the members lets ChatService name a private dialog after its other user.
		ChatService.getInstance().addDialogsUsers(members);
		QBDialog dialogToCreate = new QBDialog();
		dialogToCreate.setName(name);
		dialogToCreate.setType(type);
		dialogToCreate.setOccupantsIds(InfoDialogActivity.getUserIds(members));
		QBChatService.getInstance().getGroupChatManager().createDialog(dialogToCreate, new QBEntityCallbackImpl<QBDialog>() {
			@Override
			public void onSuccess(QBDialog dialog, Bundle args) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(InfoDialogActivity.EXTRA_DIALOG, dialog);
				ChatActivity.start(NewDialogActivity.this, bundle);
				// Finishing after starting the chat keeps this picker out of the back stack.
				finish();
			}

			@Override
			public void onError(List<String> errors) {
				crearDialogoAlerta(getResources().getString(R.string.errorChat)).show();
			}
		});
	}
}
