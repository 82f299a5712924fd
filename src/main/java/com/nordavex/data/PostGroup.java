/*
 * Bundles a mutable list of Post objects with two int values, extended and original, that are
 * fixed at construction and carried alongside the list.
 */
package com.nordavex.data;

import java.util.ArrayList;

public class PostGroup {
	/**
	 * Starts empty. getPosts hands out this same list and setPosts replaces it, so outside changes
	 * to the returned list show up here.
	 */
	ArrayList<Post> posts = new ArrayList<Post>();
	int extended;
	int original;
	
	public PostGroup(int extended, int original) {
		super();
		this.extended = extended;
		this.original = original;
	}
	public ArrayList<Post> getPosts() {
		return posts;
	}
	public void setPosts(ArrayList<Post> posts) {
		this.posts = posts;
	}
	public void addPost(Post p) {
		this.posts.add(p);
	}
	public void erasePosts(){
		this.posts.clear();
	}
	
	public int getExtended() {
		return extended;
	}
	public void setExtended(int extended) {
		this.extended = extended;
	}
	public int getOriginal() {
		return original;
	}
	public void setOriginal(int original) {
		this.original = original;
	}
	
}
