// Stand-in written for this project, not QuickBlox's code: a plain single-device chat service whose users,
// session, dialogs and messages live in memory on the device (see core/LocalStore). Nothing is sent anywhere.
package com.quickblox.chat.model;

public enum QBDialogType {
	PRIVATE, GROUP
}
