package com.nordavex.data;

import android.database.Cursor;

/**
 * One organisation location, read from the localizations table (SplashActivity fills it).
 */
public class Localization {
	private String name;
	private String address1;
	private String address2;
	private String tel;
	private String fax;
	private String photo;

	public Localization(){}

	/**
	 * Reads by position, the cursor on a row of SELECT * FROM localizations (columns in table
	 * order).
	 */
	public void loadLocalization(Cursor c){
		this.name = c.getString(1);
		this.address1 = c.getString(2);
		this.address2 = c.getString(3);
		this.tel = c.getString(4);
		this.fax = c.getString(5);
		this.photo = c.getString(6);
	}

	public String getName() {
		return name;
	}
	public String getAddress1() {
		return address1;
	}
	public String getAddress2() {
		return address2;
	}
	public String getTel() {
		return tel;
	}
	public String getFax() {
		return fax;
	}
	public String getPhoto() {
		return photo;
	}
}
