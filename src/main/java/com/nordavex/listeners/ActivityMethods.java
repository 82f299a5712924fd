/*
 * Defines the one channel from the fragments back to the screen that holds them: the tablet
 * activities pass themselves to setContentListener, and a fragment then calls these methods to
 * open other modules, details or the calendar, or to change the title, list or panels around it.
 * Every method returns void, so a call's effect shows only as a change the activity makes to its
 * own screen.
 */
package com.nordavex.listeners;

import android.view.View;

import com.nordavex.data.Comment;
import com.nordavex.data.Entity;
import com.nordavex.data.Event;
import com.nordavex.data.Link;
import com.nordavex.data.Post;
import com.nordavex.data.Publication;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * What the fragments ask of their host activity (ParentFragment.contentListener): navigation
 * between modules and the changes to the screen around them. MainMobileActivity and
 * MainTabletActivity implement it, each for its own layout.
 */
public interface ActivityMethods {
	public void onHiddenFragments(String param, boolean show);
	public void goChannel(String module, int identifier, int extended, int original);
	public void goEvents(String module, int identifier, int show_all, int section, String event_type);
	public void goAlbums(String result, int category);
	public void goPhotos(String result, int category_id, String album_id);
	public void showComments(int category_id, String album_id, String photo, ArrayList<Comment> comments);
	public void goDirectorio(String result, int category);
	public void emptyFragment();
	public void openExtended(Post p, boolean show_original, int number, int limit);
	public void goSecondaryLibrary(String title, String banner, int section, int identifier, String type, String module, String navcontrols);
	public void goPublicationGrid(String title, int parent_id, int category);
	public void seeDetail(Event e, String event_type);
	public void seeEntityDetail(Entity e, JSONArray schema);
	public void goTwitter();
	public void goLinkedin();
	public void updateEvents(String data, int type);
	/**
	 * goCalendar, closeCalendar, closePublication and updateList take a View, the signature
	 * Android needs for a handler named in a layout's onClick attribute.
	 */
	public void goCalendar(View v, String date);
	public void closeCalendar(View v);
	public void closePublication(View v);
	public void removeBeginDay();
	public void removeEndDay();
	public void updateList(View v);
	public void clearDetail();
	public void removeSingleElementGrid();
	public void goPublicationDetail(Publication p);
	public void emptyFragmentPublications();
	public void emptyFragmentLinks();
	public void showDialogEvents();
	public void goLinkDetail(Link l, String navcontrols);
	public void goSocialWeb(String key);
	public void goLinkGrid(int identifier, String navcontrols);
	public void changeTitle(String title);
}
