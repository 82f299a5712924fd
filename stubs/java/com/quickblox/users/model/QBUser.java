// Stand-in written for this project, not QuickBlox's code: a plain single-device chat service whose users,
// session, dialogs and messages live in memory on the device (see core/LocalStore). Nothing is sent anywhere.
package com.quickblox.users.model;

import com.quickblox.core.helper.StringifyArrayList;

import java.io.Serializable;

/** A chat user; two users are the same when their ids are. */
public class QBUser implements Serializable {
	private Integer id;
	private String login;
	private String password;
	private String fullName;
	private StringifyArrayList<String> tags = new StringifyArrayList<String>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public StringifyArrayList<String> getTags() {
		return tags;
	}

	public void setTags(StringifyArrayList<String> tags) {
		this.tags = tags != null ? tags : new StringifyArrayList<String>();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof QBUser && id != null && id.equals(((QBUser) other).id);
	}

	@Override
	public int hashCode() {
		return id != null ? id : 0;
	}
}
