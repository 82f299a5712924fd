// Stand-in written for this project, not QuickBlox's code: a plain single-device chat service whose users,
// session, dialogs and messages live in memory on the device (see core/LocalStore). Nothing is sent anywhere.
package com.quickblox.core;

/** Holds the application id, which picks the store; the key and secret are checked against nothing. */
public class QBSettings {
	private static final QBSettings instance = new QBSettings();
	private String applicationId = "";

	public static QBSettings getInstance() {
		return instance;
	}

	public void fastConfigInit(String applicationId, String authKey, String authSecret) {
		this.applicationId = applicationId;
	}

	public String getApplicationId() {
		return applicationId;
	}
}
