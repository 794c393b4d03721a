/*
 * Checks the chat screens and pushes against local stores and the test server. It covers a
 * conversation screen that sends, reloads on pushes and keeps a draft, and a message box that
 * counts, clears and deletes partners, even once their rows have scrolled away. It also checks how
 * GCMIntentService stores, notifies and toasts each kind of push, and how it registers. The task
 * helper sets the running task that decides where a push or a back press goes.
 */
package com.ixdarix.makefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.ChatOperations;
import com.db.Chatlist;
import com.db.CocoroMsgList;
import com.db.CocoroMsgdetail;
import com.db.DataBaseWrapper;
import com.db.MessageOperations;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ChatTest extends AppCase {
	Application app;
	ChatOperations chats;
	MessageOperations msgs;

	/**
	 * Before each test my id is 1, so messages from and to 1 are my side.
	 */
	@Before
	public void stores() {
		app = RuntimeEnvironment.getApplication();
		pref("myid", "1");
		chats = new ChatOperations(app);
		chats.open();
		msgs = new MessageOperations(app);
		msgs.open();
		server.memos.clear();
	}

	/** Makes the one running task, as GCMIntentService and CocoroMsgdetail read it. */
	private void task(Class<?> top, Class<?> base) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, top);
		task.baseActivity = new ComponentName(app, base);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Hands GCMIntentService the push that the GCM stand-in's receiver would. */
	private static void push(String msgtype, String sender, String id, String bbsid) {
		Intent push = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message_text", "hello from " + sender)
				.putExtra("sender", sender).putExtra("_id", id).putExtra("mid", "1").putExtra("photo", "p" + id).putExtra("bbsid", bbsid);
		if (msgtype != null) {
			push.putExtra("msgtype", msgtype);
		}
		// Runs the service on this thread, then runs what it posted to the main looper.
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Returns the index of the first drawn row starting with name, or -1 when there is none; the
	 * box's order changes as rows are updated.
	 */
	private static int row(ListView list, String name) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(name)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void chatShowsSendsAndReloadsOnAPush() {
		msgs.addObject("hi me", "7", "1");
		msgs.addObject("hi you", "1", "7");
		// With this chat on top, a push from its partner is added to the open list, and its
		// notification carries an intent with no component.
		task(CocoroMsgdetail.class, CocoroMsgdetail.class);
		ActivityController<CocoroMsgdetail> screen = Robolectric.buildActivity(CocoroMsgdetail.class,
				new Intent().putExtra("userSeq", "7").putExtra("name", "Ann").putExtra("pic", "p7")).setup();
		CocoroMsgdetail chat = screen.get();
		ListView list = chat.findViewById(R.id.listView1);
		List<String> rows = rows(list);
		assertTrue(rows.get(0), rows.get(0).matches("hi me / \\d\\d/\\d\\d \\d\\d:\\d\\d"));
		// Received messages use chat_you; sent ones use chat_me and are aligned right.
		assertEquals(R.drawable.chat_you, drawn(list.getChildAt(0).findViewById(R.id.txt_msg)));
		assertEquals(R.drawable.chat_me, drawn(list.getChildAt(1).findViewById(R.id.txt_msg)));
		RelativeLayout.LayoutParams mine = (RelativeLayout.LayoutParams) list.getChildAt(1).findViewById(R.id.piclay).getLayoutParams();
		assertEquals(RelativeLayout.TRUE, mine.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

		chat.findViewById(R.id.commentbtn).performClick();
		// An empty input is refused with the inputmsg toast and stores nothing.
		assertEquals(chat.getString(R.string.inputmsg), toast());
		assertEquals(2, msgs.getMSGS("1", "7").size());
		((EditText) chat.findViewById(R.id.message_write)).setText("how are you");
		chat.findViewById(R.id.commentbtn).performClick();
		// A sent message is shown and stored before the server's memo arrives. The memo names the
		// partner in taregtkakaoid.
		assertTrue(rows(list).get(2).startsWith("how are you / "));
		assertEquals(3, msgs.getMSGS("1", "7").size());
		pump(() -> server.memos.size() == 1);
		assertEquals("how are you", server.memos.get(0).get("msg"));
		assertEquals("Ann", server.memos.get(0).get("taregtkakaoid"));

		push("0", "Ann", "7", null);
		assertTrue(rows(list).get(3).startsWith("hello from Ann"));
		assertNull(shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent());
		// A push that arrives while the screen is paused still shows up after resume.
		screen.pause();
		push("0", "Ann", "7", null);
		screen.resume();
		assertTrue(rows(list).get(4).startsWith("hello from Ann"));

		// Back from a chat that is the task's base goes to LinkList; a chat opened over LinkList
		// just closes.
		chat.onBackPressed();
		assertEquals(LinkList.class.getName(), next(chat).getComponent().getClassName());
		task(LinkList.class, LinkList.class);
		CocoroMsgdetail fromHome = open(CocoroMsgdetail.class, new Intent().putExtra("userSeq", "7"));
		fromHome.onBackPressed();
		assertNull(next(fromHome));
	}

	@Test
	public void aRefusedMessageIsToldAndADraftOutlivesRecreation() {
		ActivityController<CocoroMsgdetail> screen = Robolectric.buildActivity(CocoroMsgdetail.class, new Intent().putExtra("userSeq", "7")).setup();
		((EditText) screen.get().findViewById(R.id.message_write)).setText("half typed");
		// recreate rebuilds the activity, so the draft must come back from its saved state.
		screen.recreate();
		assertEquals("half typed", ((EditText) screen.get().findViewById(R.id.message_write)).getText().toString());
		// An address with no such page makes the send fail, and the failure shows as the sendfail
		// toast.
		Config.Mainserver = MAINSERVER + "gone/";
		screen.get().findViewById(R.id.commentbtn).performClick();
		pump(() -> app.getString(R.string.sendfail).equals(toast()));
		screen.destroy();
		// Destroying the screen unregisters it from GCMIntentService.
		assertNull(GCMIntentService.gcmListenerChat);
	}

	@Test
	public void messageBoxCountsClearsAndDeletes() {
		chats.addChat("7", "Ann", "0", "20", "p7");
		chats.addChat("7", "Ann", "0", "20", "p7");
		chats.addChat("8", "Ben", "1", "30", "");
		// Ann has count 2; aging her 100 seconds puts Ben first. Each row shows name, age and
		// count.
		new DataBaseWrapper(app).getWritableDatabase().execSQL("update chatlist set _time = _time - 100 where _id = '7'");
		msgs.addObject("hi", "7", "1");
		task(CocoroMsgList.class, LinkList.class);
		CocoroMsgList box = open(CocoroMsgList.class, null);
		ListView list = box.findViewById(R.id.listView1);
		assertEquals(java.util.Arrays.asList("Ben / 30 / 1", "Ann / 20 / 2"), rows(list));

		list.performItemClick(list.getChildAt(1), 1, 0);
		IntentForResult chat = shadowOf(box).getNextStartedActivityForResult();
		assertEquals("7", chat.intent.getStringExtra("userSeq"));
		// Returning from the chat clears Ann's count, and a row with no count shows no number.
		shadowOf(box).receiveResult(chat.intent, android.app.Activity.RESULT_OK, null);
		assertEquals("Ann / 20", rows(list).get(row(list, "Ann")));
		list.getChildAt(row(list, "Ann")).findViewById(R.id.mailto).performClick();
		Intent mail = shadowOf(box).getNextStartedActivityForResult().intent;
		assertEquals("p7", mail.getStringExtra("pic"));
		assertEquals("0", mail.getStringExtra("sex"));

		// A push from a new partner adds a row with count 1 to the open box.
		push("0", "Cy", "9", null);
		assertEquals("Cy / 1 / 1", rows(list).get(row(list, "Cy")));

		// delete shows the checkboxes, and godelete then removes the checked partners after
		// confirmation.
		box.findViewById(R.id.delete).performClick();
		rows(list);
		((CheckBox) list.getChildAt(row(list, "Ben")).findViewById(R.id.checkbox)).setChecked(true);
		box.findViewById(R.id.godelete).performClick();
		ok(dialog());
		assertEquals(-1, row(list, "Ben"));
		assertEquals(2, chats.getAllChats().size());

		// deleteall also empties every stored message.
		box.findViewById(R.id.deleteall).performClick();
		ok(dialog());
		assertTrue(rows(list).isEmpty());
		assertTrue(chats.getAllChats().isEmpty());
		assertTrue(msgs.getAll().isEmpty());
	}

	@Test
	public void checkedPartnersKeepTheirMarkAndAreDeletedWhenScrolledAway() {
		for (int i = 10; i < 40; i++) {
			chats.addChat("" + i, "P" + i, "0", "20", "");
		}
		ActivityController<CocoroMsgList> screen = Robolectric.buildActivity(CocoroMsgList.class).setup();
		CocoroMsgList box = screen.get();
		ListView list = box.findViewById(R.id.listView1);
		box.findViewById(R.id.delete).performClick();
		// A 400 pixel list shows only some of the 30 rows, so the checked row scrolls away and its
		// view is reused.
		int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
		list.measure(size, size);
		list.layout(0, 0, 400, 400);
		((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
		String checked = chats.getAllChats().get(0).getId();
		list.setSelection(20);
		list.measure(size, size);
		list.layout(0, 0, 400, 400);
		assertEquals(20, list.getFirstVisiblePosition());
		// No reused row shows the check, yet the checked partner alone is deleted, so the mark is
		// kept per partner rather than per view.
		for (int i = 0; i < list.getChildCount(); i++) {
			assertFalse(((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox)).isChecked());
		}
		box.findViewById(R.id.godelete).performClick();
		ok(dialog());
		assertEquals(29, chats.getAllChats().size());
		for (Chatlist partner : chats.getAllChats()) {
			assertNotEquals(checked, partner.getId());
		}
		screen.destroy();
		assertNull(GCMIntentService.gcmListenerMsg);
	}

	@Test
	public void aMessagePushIsStoredNotifiedAndToastedWithNoonAsTwelve() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset is 12 minus the UTC hour, so local time is about noon. For example, at 15 UTC
		// the zone is GMT-03:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
		try {
			task(Freeboard.class, LinkList.class);
			push("0", "Ann", "7", null);
			push("0", "Ann", "7", null);
		} finally {
			// Restored even if a push throws, since the default zone is shared by the whole
			// process.
			TimeZone.setDefault(zone);
		}
		assertEquals(2, chats.getAllChats().get(0).getcount());
		assertEquals("Ann", chats.getAllChats().get(0).getName());
		assertEquals("7", msgs.getMSGS("1", "7").get(1).getsend());
		pump(() -> toast() != null);
		// With the board on top, a message push is stored and counted, shows the recvnoti toast,
		// and posts a notification whose tap opens that chat.
		assertEquals(app.getString(R.string.recvnoti), toast());

		Notification notification = notifications().get(0);
		TextView time = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_date);
		// The notification's time shows noon as PM 12.
		assertTrue(time.getText().toString(), time.getText().toString().matches("PM 12:\\d\\d"));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CocoroMsgdetail.class.getName(), tap.getComponent().getClassName());
		assertEquals("7", tap.getStringExtra("userSeq"));
		assertEquals("Ann", tap.getStringExtra("name"));
		assertEquals("p7", tap.getStringExtra("pic"));
	}

	@Test
	public void aCommentPushOpensThePostWhoseBackLeadsHome() throws Exception {
		String bo = member("bo", "");
		call("bbswrite.php", "wid", bo, "nickname", "Bo", "content", "pushed", "imageYN", "N", "tag", "7");
		String bbsid = server.posts.get(server.posts.size() - 1).getString("_id");
		task(Freeboard.class, LinkList.class);
		// msgtype 1 marks a comment push: it shows the recvnoti2 toast, and its tap carries bbsid
		// to Viewboard, whose back press leads to LinkList.
		push("1", "Bo", bo, bbsid);
		pump(() -> toast() != null);
		assertEquals(app.getString(R.string.recvnoti2), toast());
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(bbsid, tap.getStringExtra("bbsid"));
		final Viewboard post = open(Viewboard.class, tap);
		pump(() -> "pushed".equals(post.mdesc) && !rows(post.findViewById(R.id.listview1)).isEmpty());
		assertTrue(rows(post.findViewById(R.id.listview1)).get(0).endsWith("pushed"));
		post.onBackPressed();
		assertEquals(LinkList.class.getName(), next(post).getComponent().getClassName());
	}

	@Test
	public void aPushOfNoKnownTypeIsDroppedAndOneWithNoTaskStillNotifies() {
		task(Freeboard.class, LinkList.class);
		push(null, "Ann", "7", null);
		push("2", "Ann", "7", null);
		// A push with no msgtype, or with type 2, leaves no notification, row, message or toast.
		assertTrue(notifications().isEmpty());
		assertTrue(chats.getAllChats().isEmpty());
		assertTrue(msgs.getAll().isEmpty());
		assertNull(toast());

		// With no running task at all, a message push still notifies and opens the chat.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		push("0", "Ann", "7", null);
		assertEquals(CocoroMsgdetail.class.getName(), shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void registrationStoresTheIdAndSendsIt() {
		// A fresh start: the answer to LinkList's request can come before the board opens.
		Config.deviceId = "";
		open(LinkList.class, null);
		// The intent that LinkList's registration request produced; handling it stores the id in
		// GCMRegistrar and under regID, then sends it.
		Intent registration = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		final String id = registration.getStringExtra("registration_id");
		assertEquals(id, GCMRegistrar.getRegistrationId(app));
		assertEquals(id, app.getSharedPreferences(Config.prefkey, 0).getString("regID", ""));
		pump(() -> server.pushTokens.containsValue(id));
		open(Freeboard.class, null);
		assertFalse(Config.deviceId.isEmpty());
		// Once the board has opened, the server holds the token under the device id then in
		// Config.
		assertEquals(id, server.pushTokens.get(Config.deviceId));
	}
}
