// Stand-in written for this project, not QuickBlox's code: a plain single-device chat service whose users,
// session, dialogs and messages live in memory on the device (see core/LocalStore). Nothing is sent anywhere.
package com.quickblox.chat.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A conversation: its creator (userId), its occupants and the text of its last message. */
public class QBDialog implements Serializable {
	private String dialogId;
	private String name;
	private QBDialogType type;
	private Integer userId;
	private ArrayList<Integer> occupantsIds = new ArrayList<Integer>();
	private String lastMessage;

	public String getDialogId() {
		return dialogId;
	}

	public void setDialogId(String dialogId) {
		this.dialogId = dialogId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public QBDialogType getType() {
		return type;
	}

	public void setType(QBDialogType type) {
		this.type = type;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public ArrayList<Integer> getOccupants() {
		return occupantsIds;
	}

	public void setOccupantsIds(ArrayList<Integer> occupantsIds) {
		this.occupantsIds = occupantsIds;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}
}
