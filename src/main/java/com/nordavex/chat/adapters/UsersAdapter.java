/*
 * Draws rows for a user list it shares with its owner, reading it on each getCount and getView, so
 * the owner's changes show after notifyDataSetChanged. In check mode each row's checkbox adds or
 * removes its user in the selected list, which getSelected returns by reference. The checked state
 * is rebuilt from that list on every bind.
 */
package com.nordavex.chat.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.chat.core.ChatService;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists chat users by full name (or login); with the check type each row has a checkbox that selects the user, and
 * the dialog's admin is shown in bold.
 */
public class UsersAdapter extends BaseAdapter {
	private List<QBUser> users;
	private Context context;
	private boolean checkType = false;
	private Integer admin;
	/**
	 * Kept here rather than in the views, so selections survive row recycling; contains and remove
	 * rely on QBUser equality.
	 */
	private List<QBUser> selected = new ArrayList<QBUser>();

	public UsersAdapter(List<QBUser> users, Context context) {
		this.users = users;
		this.context = context;
	}

	public void setCheckType(boolean checkType) {
		this.checkType = checkType;
	}

	public void setAdmin(Integer admin) {
		this.admin = admin;
	}

	public List<QBUser> getSelected() {
		return selected;
	}

	public int getCount() {
		return users.size();
	}

	public Object getItem(int position) {
		return users.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = LayoutInflater.from(context).inflate(R.layout.list_item_user, parent, false);
		final QBUser user = users.get(position);
		TextView userLogin = (TextView) vi.findViewById(R.id.userLogin);
		userLogin.setText(ChatService.getName(user));
		// With admin null no id matches, so every name is drawn normal.
		userLogin.setTypeface(null, user.getId().equals(admin) ? Typeface.BOLD : Typeface.NORMAL);

		CheckBox addCheckBox = (CheckBox) vi.findViewById(R.id.addCheckBox);
		addCheckBox.setVisibility(checkType ? View.VISIBLE : View.GONE);
		// Clearing the listener first stops setChecked on a recycled row from firing the previous
		// user's listener and changing that user's selection.
		addCheckBox.setOnCheckedChangeListener(null);
		addCheckBox.setChecked(selected.contains(user));
		addCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked)
					selected.add(user);
				else
					selected.remove(user);
			}
		});
		return vi;
	}
}
