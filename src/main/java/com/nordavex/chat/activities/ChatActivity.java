/*
 * Reads the dialog from the intent, titles the top bar with ChatService's name for it, and fills a
 * ListView from the messages list through an inner adapter. Messages load in onCreate when a chat
 * session is already active; otherwise they load after BaseActivity reports a successful
 * recreation. Either way loadMessages runs with a current user, and it sets myId before any row is
 * drawn. A sent message is added after the server accepts it, and the list then scrolls to the
 * last row.
 */
package com.nordavex.chat.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.chat.core.ChatService;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation: its messages, oldest first, and a field to send one. In a group the top bar's chat icon opens
 * InfoDialogActivity, which returns the renamed dialog, or 9090 when the user is no longer in the group.
 */
public class ChatActivity extends BaseActivity {
	/**
	 * Lets onActivityResult pick out the info screen's reply from any other.
	 */
	private static final int INFO_DIALOG_REQUEST_CODE = 1927;
	/**
	 * Different from RESULT_OK (-1) and RESULT_CANCELED (0), so it cannot be mistaken for either.
	 */
	static final int LEFT_GROUP_RESULT = 9090;
	private QBDialog dialog;
	/**
	 * Boxed and filled in loadMessages; getView compares each sender against it.
	 */
	private Integer myId;
	private ListView messagesContainer;
	private EditText messageEdit;
	private List<QBChatMessage> messages = new ArrayList<QBChatMessage>();
	private MessagesAdapter messagesAdapter = new MessagesAdapter();

	/**
	 * The bundle must carry the dialog under InfoDialogActivity.EXTRA_DIALOG, because onCreate
	 * casts that extra.
	 */
	public static void start(Context context, Bundle bundle) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Read before showTitle and the group check, since both use it.
		dialog = (QBDialog) getIntent().getSerializableExtra(InfoDialogActivity.EXTRA_DIALOG);
		showTitle();
		if (dialog.getType() == QBDialogType.GROUP)
			getWindow().findViewById(R.id.chatIcon).setVisibility(View.VISIBLE);

		messageEdit = (EditText) findViewById(R.id.messageEdit);
		messagesContainer = (ListView) findViewById(R.id.messagesContainer);
		messagesContainer.setAdapter(messagesAdapter);
		// Without a session, super.onCreate has already started recreation, and loading waits for
		// onFinishSessionRecreation.
		if (isSessionActive())
			loadMessages();
	}

	private void showTitle() {
		title = ChatService.getInstance().getDialogName(dialog);
		((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
	}

	@Override
	public void onFinishSessionRecreation(boolean success) {
		// super dismisses the progress dialog and, on failure, offers only closing; messages load
		// just on success.
		super.onFinishSessionRecreation(success);
		if (success)
			loadMessages();
	}

	private void loadMessages() {
		// Set before the request, so rows drawn from its result can tell own messages apart.
		myId = ChatService.getInstance().getCurrentUser().getId();
		QBChatService.getDialogMessages(dialog, new QBEntityCallbackImpl<ArrayList<QBChatMessage>>() {
			@Override
			public void onSuccess(ArrayList<QBChatMessage> result, Bundle args) {
				// Replaces the list rather than appending, so a repeated load never shows
				// duplicates.
				messages.clear();
				messages.addAll(result);
				showMessages();
			}

			@Override
			public void onError(List<String> errors) {
				crearDialogoClose(getResources().getString(R.string.errorChat)).show();
			}
		});
	}

	private void showMessages() {
		messagesAdapter.notifyDataSetChanged();
		messagesContainer.setSelection(messages.size() - 1);
	}

	public void sendMessage(View v) {
		// Trimmed first, so input made only of spaces sends nothing.
		String body = messageEdit.getText().toString().trim();
		if (body.equals(""))
			return;
		QBChatMessage message = new QBChatMessage();
		message.setBody(body);
		message.setDialogId(dialog.getDialogId());
		QBChatService.createMessage(message, new QBEntityCallbackImpl<QBChatMessage>() {
			@Override
			public void onSuccess(QBChatMessage sent, Bundle args) {
				// The field is cleared only on success; after an error the typed text stays there
				// to retry.
				messageEdit.setText("");
				messages.add(sent);
				showMessages();
			}

			@Override
			public void onError(List<String> errors) {
				crearDialogoAlerta(getResources().getString(R.string.errorChat)).show();
			}
		});
	}

	public void doAction(View v) {
		Intent intent = new Intent(this, InfoDialogActivity.class);
		intent.putExtra(InfoDialogActivity.EXTRA_DIALOG, dialog);
		startActivityForResult(intent, INFO_DIALOG_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are left to super alone.
		if (requestCode != INFO_DIALOG_REQUEST_CODE)
			return;
		if (resultCode == LEFT_GROUP_RESULT) {
			finish();
		} else if (resultCode == RESULT_OK) {
			// Only RESULT_OK brings a new dialog; any other result leaves the dialog and title as
			// they were.
			dialog = (QBDialog) data.getSerializableExtra(InfoDialogActivity.EXTRA_DIALOG);
			showTitle();
		}
	}

	private class MessagesAdapter extends BaseAdapter {
		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return messages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/** Own messages sit on the right under "me", the others' on the left under their sender's name. */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (convertView == null)
				vi = LayoutInflater.from(ChatActivity.this).inflate(R.layout.list_item_message, parent, false);
			QBChatMessage message = messages.get(position);
			// equals compares the Integer values; == would compare references for ids outside the
			// small cached range.
			boolean mine = message.getSenderId().equals(myId);
			((LinearLayout) vi.findViewById(R.id.content)).setGravity(mine ? Gravity.END : Gravity.START);
			// The time line that follows multiplies getDateSent by 1000 because DateFormat.format
			// expects milliseconds; for example, 1400000000 seconds becomes 1400000000000.
			String sender = mine ? getString(R.string.me) : ChatService.getInstance().getUserName(message.getSenderId());
			((TextView) vi.findViewById(R.id.txtInfo)).setText(sender + " " + DateFormat.format("dd/MM/yyyy HH:mm", message.getDateSent() * 1000));
			((TextView) vi.findViewById(R.id.txtMessage)).setText(message.getBody());
			return vi;
		}
	}
}
