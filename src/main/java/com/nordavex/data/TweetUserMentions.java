package com.nordavex.data;

/**
 * A user mention inside a tweet's text: begin and end are its character offsets.
 */
public class TweetUserMentions {
	private String screen_name;
	private int begin;
	private int end;

	public TweetUserMentions(String screen_name, int begin, int end) {
		this.screen_name = screen_name;
		this.begin = begin;
		this.end = end;
	}

	public int getBegin() {
		return begin;
	}
	public int getEnd() {
		return end;
	}
}
