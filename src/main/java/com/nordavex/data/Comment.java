package com.nordavex.data;

import org.json.JSONObject;

/**
 * One comment on a gallery photo, from the comments list or from the reply to a posted comment:
 * keys "content", "author", "created_at". Missing texts are "".
 */
public class Comment {
	private String content;
	private String author;
	private String created_at;

	public Comment(JSONObject json){
		this.content = json.optString("content");
		this.author = json.optString("author");
		this.created_at = json.optString("created_at");
	}

	public String getContent() {
		return content;
	}
	public String getAuthor() {
		return author;
	}
	public String getCreated_at() {
		return created_at;
	}
}
