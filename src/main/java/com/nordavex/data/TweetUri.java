package com.nordavex.data;

/**
 * A link inside a tweet's text: begin and end are its character offsets (the "indices" pair).
 */
public class TweetUri {
	private String expanded_url;
	private String display_url;
	private int begin;
	private int end;

	public TweetUri(String expanded_url, String display_url, int begin, int end) {
		this.expanded_url = expanded_url;
		this.display_url = display_url;
		this.begin = begin;
		this.end = end;
	}

	public String getExpanded_url() {
		return expanded_url;
	}
	public int getBegin() {
		return begin;
	}
	public int getEnd() {
		return end;
	}
}
