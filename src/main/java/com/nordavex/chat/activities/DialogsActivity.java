/*
 * Shows the current user's chat dialogs in a list backed by the dialogs field. onResume, or a
 * successful session recreation, calls loadDialogs, whose callback refills that list and notifies
 * the adapter, which reads the same list to draw each row. A row tap passes the dialog at that
 * position to ChatActivity in a Bundle under InfoDialogActivity.EXTRA_DIALOG, and doAction starts
 * SelectTypeActivity. The hasChat intent extra decides whether Back opens the home grid before
 * this screen finishes.
 */
package com.nordavex.chat.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavex.HomeGridActivity;
import com.nordavex.R;
import com.nordavex.chat.core.ChatService;
import com.nordavex.tablet.HomeGridTabletActivity;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's conversations, the latest active first: a tap opens one, the top bar's chat icon starts a new one.
 */
public class DialogsActivity extends BaseActivity {
	/**
	 * Read from the "hasChat" extra in onCreate, false when the extra is absent; only
	 * onBackPressed uses it.
	 */
	private boolean hasChat = false;
	/**
	 * Filled in place and never reassigned, so the adapter and the click listener always index the
	 * same rows the list shows.
	 */
	private List<QBDialog> dialogs = new ArrayList<QBDialog>();
	private DialogsAdapter dialogsAdapter = new DialogsAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogs_activity);
		hasChat = getIntent().getBooleanExtra("hasChat", false);

		title = getResources().getString(R.string.chat);
		((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
		ImageView chatIcon = (ImageView) getWindow().findViewById(R.id.chatIcon);
		chatIcon.setImageResource(R.drawable.ic_chat);
		chatIcon.setVisibility(View.VISIBLE);

		ListView roomsList = (ListView) findViewById(R.id.roomsList);
		// The noDialogs view shows while the adapter's count is zero, which includes the time
		// before the first load returns.
		roomsList.setEmptyView(findViewById(R.id.noDialogs));
		roomsList.setAdapter(dialogsAdapter);
		roomsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The position indexes dialogs directly, which holds because getCount and getView
				// read the same list.
				bundle.putSerializable(InfoDialogActivity.EXTRA_DIALOG, dialogs.get(position));
				ChatActivity.start(DialogsActivity.this, bundle);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without an active session nothing loads here; onFinishSessionRecreation loads instead
		// once recreation succeeds.
		if (isSessionActive())
			loadDialogs();
	}

	@Override
	public void onFinishSessionRecreation(boolean success) {
		super.onFinishSessionRecreation(success);
		if (success)
			loadDialogs();
	}

	private void loadDialogs() {
		ChatService.getInstance().getDialogs(new QBEntityCallbackImpl<ArrayList<QBDialog>>() {
			@Override
			public void onSuccess(ArrayList<QBDialog> result, Bundle args) {
				// Clearing before adding makes each reload on resume replace the rows instead of
				// appending duplicates.
				dialogs.clear();
				dialogs.addAll(result);
				dialogsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(List<String> errors) {
				// On error the list keeps whatever it showed before.
				crearDialogoClose(getResources().getString(R.string.errorChat)).show();
			}
		});
	}

	public void doAction(View v) {
		startActivity(new Intent(this, SelectTypeActivity.class));
	}

	/** Opened from a chat push, Back goes to the home screen, as SplashChatActivity does. */
	@Override
	public void onBackPressed() {
		if (hasChat) {
			Configuration config = getResources().getConfiguration();
			// A smallest width of 600 dp or more picks the tablet home: 720 opens
			// HomeGridTabletActivity, 360 opens HomeGridActivity.
			Intent intent = new Intent(this, config.smallestScreenWidthDp >= 600 ? HomeGridTabletActivity.class : HomeGridActivity.class);
			// The no-animation flag and overridePendingTransition(0, 0) together make the switch
			// to the home screen show no transition.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
		// Runs in both cases, so without hasChat Back only closes this screen.
		finish();
	}

	private class DialogsAdapter extends BaseAdapter {
		public int getCount() {
			return dialogs.size();
		}

		public Object getItem(int position) {
			return dialogs.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// A recycled row is reused as is; a new one is inflated only when the list has none to
			// give.
			if (convertView == null)
				vi = LayoutInflater.from(DialogsActivity.this).inflate(R.layout.list_item_room, parent, false);
			QBDialog dialog = dialogs.get(position);
			((TextView) vi.findViewById(R.id.roomName)).setText(ChatService.getInstance().getDialogName(dialog));
			((TextView) vi.findViewById(R.id.lastMessage)).setText(dialog.getLastMessage() != null ? dialog.getLastMessage() : "");
			((TextView) vi.findViewById(R.id.textViewGroupType)).setText(dialog.getType() == QBDialogType.GROUP ? R.string.grupo : R.string.privado);
			return vi;
		}
	}
}
