/*
 * Tests the members' chat on phone and tablet. The flows start from the launcher, log the app user
 * in, open the chat from the home tile, and create group and private dialogs through the QuickBlox
 * calls the app makes. The chat state lives in statics, the ChatService singleton and LocalStore's
 * stores, so freshProcess resets them by reflection before and after each test. Helpers drive the
 * UI: logIn, chatUser, openChat, newDialog and check. dialogMessage, ok and menu handle the
 * dialogs on top. groupInfo holds one flow that the phone and tablet tests share.
 */
package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nordavex.chat.activities.ChatActivity;
import com.nordavex.chat.activities.DialogsActivity;
import com.nordavex.chat.activities.SplashChatActivity;
import com.nordavex.chat.core.ChatService;
import com.nordavex.data.User;
import com.nordavex.tablet.HomeGridTabletActivity;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.LocalStore;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class ChatTest extends AppTest {
	/** Each test starts, and leaves the next, as a fresh process: no app user, no chat session, an empty chat store. */
	@Before
	@After
	public void freshProcess() throws Exception {
		User.eraseData(RuntimeEnvironment.getApplication());
		// The ChatService singleton is reached through reflection. Nulling it leaves no chat
		// session from an earlier test.
		Field instance = ChatService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// LocalStore keeps its stores in a static map. Clearing the map drops the users and
		// dialogs of earlier tests, so counts such as the single signed-up user start from zero.
		Field stores = LocalStore.class.getDeclaredField("stores");
		stores.setAccessible(true);
		((Map<?, ?>) stores.get(null)).clear();
	}

	@Test
	public void loggedInUserCreatesAGroupAndAPrivateDialogAndTheListShowsTheMessage() {
		Activity home = logIn(AppHost.startApp());
		// The member must exist before the group picker loads, or the picker would not list them.
		chatUser(home, "8", "Luis García", "online");
		Activity dialogs = openChat(home);
		Activity group = newDialog(dialogs, R.id.group);
		((EditText) group.findViewById(R.id.titleGroupNew)).setText("Junta");
		check(group, "Luis García");
		group.findViewById(R.id.createChatButton).performClick();
		Activity chat = AppHost.follow(group, 3000);
		assertTrue(chat instanceof ChatActivity);
		((EditText) chat.findViewById(R.id.messageEdit)).setText("Hola a todos");
		chat.findViewById(R.id.chatSendButton).performClick();
		assertTrue(shows(chat, "Hola a todos"));
		// back hands the chat's result to the dialog list and resumes it. The list shows the new
		// last message only after that.
		assertTrue(AppHost.back(chat, dialogs, 2000));
		assertTrue(shows(dialogs, "Hola a todos"));
		// screenText joins the texts in layout order, so one row reads title, last message, then
		// the type label.
		assertTrue(AppHost.screenText(dialogs).contains("Junta\nHola a todos\nGrupo"));

		Activity individual = newDialog(dialogs, R.id.individual);
		// In the individual picker, tapping a member opens the one-to-one chat at once, and that
		// chat's title is the member's name.
		assertTrue(AppHost.tapItem(individual, "Luis García"));
		Activity privateChat = AppHost.follow(individual, 3000);
		assertEquals("Luis García", ((ChatActivity) privateChat).title);
		assertTrue(AppHost.back(privateChat, dialogs, 2000));
		assertTrue(shows(dialogs, "Privado"));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void chatOpensOnTabletFromTheTileAndFromAChatPush() {
		Activity home = logIn(AppHost.startApp());
		Activity dialogs = openChat(home);
		assertTrue(dialogs instanceof DialogsActivity);
		assertTrue(shows(dialogs, "Todavía no tienes conversaciones."));

		// The "chat" extra makes the splash route through SplashChatActivity to the dialog list,
		// as a chat notification does.
		Activity splash = AppHost.launch(SplashActivity.class, new Intent(home, SplashActivity.class).putExtra("chat", true));
		Activity splashChat = AppHost.follow(splash, 60000);
		assertTrue(splashChat instanceof SplashChatActivity);
		Activity pushed = AppHost.follow(splashChat, 5000);
		assertTrue(pushed instanceof DialogsActivity);
		// Back from a list opened this way starts the tablet home grid, and follow picks that
		// start up.
		pushed.onBackPressed();
		assertTrue(AppHost.follow(pushed, 2000) instanceof HomeGridTabletActivity);
	}

	@Test
	public void firstChatLoginSignsUpAndLogoutLeavesTheChat() {
		Activity home = logIn(AppHost.startApp());
		SharedPreferences prefs = home.getSharedPreferences("user_info", 0);
		Activity dialogs = openChat(home);
		assertTrue(dialogs instanceof DialogsActivity);
		// The first opening of the chat signs the app user up. The login is the user id, a dot and
		// the configured suffix.
		assertEquals(1, LocalStore.current().users.size());
		QBUser signedUp = LocalStore.current().users.get(0);
		assertEquals("7.socmed", signedUp.getLogin());
		assertEquals("Ana Pérez", signedUp.getFullName());
		assertEquals("[online]", signedUp.getTags().toString());
		// The app records in "user_info" that the user is online in the chat.
		assertTrue(prefs.getBoolean("chatonline", false));

		AppHost.back(dialogs, home, 2000);
		home.findViewById(R.id.logoutButton).performClick();
		// The default true keeps the wait going while the key is missing. Only an explicit false,
		// written on logout, ends it.
		assertTrue(AppHost.runUntil(() -> !prefs.getBoolean("chatonline", true), 3000));
		assertFalse(ChatService.isInitialized());

		logIn(home);
		dialogs = openChat(home);
		assertTrue(dialogs instanceof DialogsActivity);
		// A second login finds the stored user and logs it in without signing up again. The count
		// stays 1, and the current user is the very same object.
		assertEquals(1, LocalStore.current().users.size());
		assertSame(signedUp, LocalStore.current().currentUser);

		AppHost.back(dialogs, home, 2000);
		// A null network makes the tile's check fail. follow only consumes whatever start the tap
		// made before the alert is read.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(AppHost.tapItem(home, "Chat de socios"));
		AppHost.follow(home, 2000);
		assertEquals(home.getString(R.string.noNetwork), dialogMessage());
	}

	@Test
	public void groupInfoRefusesAnEmptyNameAndChatsOnlyWithOnlineMembers() {
		groupInfo();
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void groupInfoOnTablet() {
		groupInfo();
	}

	/**
	 * Two members are set up: one tagged online, one offline. The flow covers a create with no
	 * title, private chat with the online member only, removal from the group, an add that merges
	 * with a change made in the store, and renaming on Back.
	 */
	static void groupInfo() {
		Activity home = logIn(AppHost.startApp());
		chatUser(home, "8", "Luis García", "online");
		chatUser(home, "9", "Marta Ruiz", "offline");
		Activity group = newDialog(openChat(home), R.id.group);
		check(group, "Luis García");
		check(group, "Marta Ruiz");
		group.findViewById(R.id.createChatButton).performClick();
		// Creating a group with no title only shows the emptyName alert, and ok dismisses it.
		assertEquals(home.getString(R.string.emptyName), dialogMessage());
		ok();
		((EditText) group.findViewById(R.id.titleGroupNew)).setText("Junta");
		group.findViewById(R.id.createChatButton).performClick();
		Activity chat = AppHost.follow(group, 3000);
		// The top bar's icon in a group chat opens the group's info screen.
		chat.getWindow().findViewById(R.id.chatIcon).performClick();
		Activity info = AppHost.follow(chat, 2000);
		assertTrue(shows(info, "Marta Ruiz"));

		assertTrue(AppHost.tapItem(info, "Marta Ruiz"));
		menu("Enviar mensaje");
		// The offline member's "send message" entry only shows the noEstaOnline alert.
		assertEquals(home.getString(R.string.noEstaOnline), dialogMessage());
		ok();
		assertTrue(AppHost.tapItem(info, "Luis García"));
		menu("Enviar mensaje");
		assertEquals("Luis García", ((ChatActivity) AppHost.follow(info, 2000)).title);

		assertTrue(AppHost.tapItem(info, "Marta Ruiz"));
		menu("Borrar del grupo");
		// The removed member leaves the info list without a reopen. Reopening below shows that the
		// removal reached the store.
		assertTrue(AppHost.runUntil(() -> AppHost.findText(info.getWindow().getDecorView(), "Marta Ruiz") == null, 2000));
		assertTrue(AppHost.back(info, chat, 2000));
		chat.getWindow().findViewById(R.id.chatIcon).performClick();
		Activity again = AppHost.follow(chat, 2000);
		assertTrue(shows(again, "Luis García"));
		assertNull(AppHost.findText(again.getWindow().getDecorView(), "Marta Ruiz"));
		// On the info screen the same icon opens the screen that adds members.
		again.getWindow().findViewById(R.id.chatIcon).performClick();
		Activity update = AppHost.follow(again, 2000);
		check(update, "Marta Ruiz");
		// Changing the stored dialog directly stands in for a change made elsewhere, unseen by
		// this screen.
		for (QBDialog junta : LocalStore.current().dialogs) // meanwhile Luis leaves the group on his own device
			for (QBUser luis : LocalStore.current().users)
				if (junta.getName().equals("Junta") && luis.getFullName().equals("Luis García")) junta.getOccupants().remove(luis.getId());
		update.findViewById(R.id.createChatButton).performClick();
		assertTrue(AppHost.runUntil(update::isFinishing, 2000));
		// update was opened from again, so its result is handed to again by hand. The list then
		// shows the added member and lacks the one removed in the store.
		shadowOf(again).receiveResult(update.getIntent(), shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		assertTrue(shows(again, "Marta Ruiz"));
		assertNull(AppHost.findText(again.getWindow().getDecorView(), "Luis García"));

		EditText name = (EditText) again.findViewById(R.id.titleGroupEdit);
		name.setText("");
		// With an empty name Back does not finish the screen within 1 s, so back answers false and
		// the alert shows.
		assertFalse(AppHost.back(again, chat, 1000));
		assertEquals(home.getString(R.string.emptyName), dialogMessage());
		ok();
		name.setText("Junta directiva");
		assertTrue(AppHost.back(again, chat, 2000));
		// The new name reaches the chat through the info screen's result.
		assertEquals("Junta directiva", ((ChatActivity) chat).title);
	}

	/** Logs the app user in through the login form of home (sliding panel on phones, UserFragment on tablets). */
	private static Activity logIn(Activity home) {
		((EditText) home.findViewById(R.id.loginCode)).setText("socio@example.org");
		((EditText) home.findViewById(R.id.loginPassword)).setText("secreto");
		home.findViewById(R.id.loginButton).performClick();
		// Login counts as done once the logout form shows, within 10 s.
		assertTrue(AppHost.runUntil(() -> home.findViewById(R.id.logoutForm).getVisibility() == View.VISIBLE, 10000));
		return home;
	}

	/** Setup: another member who signed up to the chat on this device. */
	private static void chatUser(Activity act, String userId, String name, String tag) {
		SharedPreferences prefs = act.getSharedPreferences("user_info", 0);
		// The app ID comes from the preferences the app's start-up filled. "" is the fallback when
		// it is missing.
		QBSettings.getInstance().fastConfigInit(prefs.getString("qbchat_app_id", ""), "", "");
		QBUser user = new QBUser();
		// Same login shape as the app's own. For example, user "8" with suffix "s" gets "8.s".
		user.setLogin(userId + "." + prefs.getString("qbchat_login_suffix", ""));
		user.setPassword("clave" + userId);
		user.setFullName(name);
		StringifyArrayList<String> tags = new StringifyArrayList<String>();
		tags.add(tag);
		user.setTags(tags);
		// A one-element array lets the callback set a flag that the polling lambda reads.
		boolean[] done = {false};
		QBUsers.signUp(user, new QBEntityCallbackImpl<QBUser>() {
			@Override
			public void onSuccess(QBUser stored, Bundle params) {
				done[0] = true;
			}
		});
		// Only onSuccess sets the flag, so a failed sign-up shows as a 2 s timeout.
		assertTrue(AppHost.runUntil(() -> done[0], 2000));
	}

	private static Activity openChat(Activity home) {
		assertTrue(AppHost.tapItem(home, "Chat de socios"));
		// The tile starts a first screen, which starts the dialog list, hence two follows.
		return AppHost.follow(AppHost.follow(home, 5000), 5000);
	}

	/** The top bar's new-chat icon, then the type's button: the screen that picks the users. */
	private static Activity newDialog(Activity dialogs, int type) {
		dialogs.getWindow().findViewById(R.id.chatIcon).performClick();
		Activity select = AppHost.follow(dialogs, 2000);
		select.findViewById(type).performClick();
		return AppHost.follow(select, 2000);
	}

	private static void check(Activity act, String user) {
		// The checkbox sits in the same row as the name, so it is looked up from the name text's
		// parent.
		assertTrue(shows(act, user));
		((View) AppHost.findText(act.getWindow().getDecorView(), user).getParent()).findViewById(R.id.addCheckBox).performClick();
	}

	private static boolean shows(Activity act, String text) {
		return AppHost.runUntil(() -> AppHost.findText(act.getWindow().getDecorView(), text) != null, 3000);
	}

	/** Taps an item of the context menu on top. */
	private static void menu(String item) {
		AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 1000);
		// The climb stops at the AdapterView's direct child, the row that getPositionForView
		// needs.
		View v = AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
		while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
	}

	private static String dialogMessage() {
		// Waits up to 2 s for an alert. String.valueOf answers "null" for an alert with no
		// message.
		AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 2000);
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	/**
	 * Presses the positive button of the latest dialog to dismiss the alert.
	 */
	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
