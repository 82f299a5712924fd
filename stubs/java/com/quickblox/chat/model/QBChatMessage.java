// Stand-in written for this project, not QuickBlox's code: a plain single-device chat service whose users,
// session, dialogs and messages live in memory on the device (see core/LocalStore). Nothing is sent anywhere.
package com.quickblox.chat.model;

import java.io.Serializable;

/** A message of a dialog; the service sets its sender and its sending time (seconds). */
public class QBChatMessage implements Serializable {
	private String dialogId;
	private String body;
	private Integer senderId;
	private long dateSent;

	public String getDialogId() {
		return dialogId;
	}

	public void setDialogId(String dialogId) {
		this.dialogId = dialogId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Integer getSenderId() {
		return senderId;
	}

	public void setSenderId(Integer senderId) {
		this.senderId = senderId;
	}

	public long getDateSent() {
		return dateSent;
	}

	public void setDateSent(long dateSent) {
		this.dateSent = dateSent;
	}
}
