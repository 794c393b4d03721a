/*
 * Robolectric tests of starting the app and moving between its screens. LinkList must open
 * Freeboard and start a GCM registration service only while no registration id is stored. Every
 * screen must inflate a layout holding one known view. A tab tapped on another screen must finish
 * that screen, so that LinkList, on resuming, opens the chosen screen and leaves Config.touchtab
 * at 0.
 */
package com.ixdarix.makefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.db.CocoroMsgList;
import com.db.CocoroMsgdetail;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppCase {

	@Test
	public void linkListAsksForRegistrationOnceAndOpensTheBoard() {
		Activity home = open(LinkList.class, null);
		assertEquals(Freeboard.class.getName(), next(home).getComponent().getClassName());
		Intent registration = shadowOf(home.getApplication()).getNextStartedService();
		assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, registration.getAction());
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

		// Handling the intent runs the stub's onHandleIntent, which stores the intent's
		// registration_id through GCMRegistrar; with an id stored, the second LinkList below
		// starts no service.
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		assertEquals(registration.getStringExtra("registration_id"), GCMRegistrar.getRegistrationId(home));
		open(LinkList.class, null);
		assertNull(shadowOf(home.getApplication()).getNextStartedService());
	}

	@Test
	public void everyScreenOpensWithItsLayout() {
		Intent chat = new Intent().putExtra("userSeq", "7").putExtra("name", "Ann").putExtra("pic", "");
		Intent profile = new Intent().putExtra("_id", "7").putExtra("wechatid", "Ann").putExtra("photo", "");
		Intent post = new Intent().putExtra("tid", "1").putExtra("wid", "1").putExtra("desc", "hi");
		// Each row holds the screen class, the intent it starts with (null for none) and a view id
		// its layout must contain; the intents above carry the extras those screens read, such as
		// userSeq 7 for the chat detail.
		Object[][] screens = {{LinkList.class, null, R.id.tab1}, {Freeboard.class, null, R.id.listView1}, {TagActivity.class, null, R.id.meet},
				{MoreActivity.class, null, R.id.exitservice}, {Writeboard.class, null, R.id.addpic}, {CocoroMsgList.class, null, R.id.godelete},
				{CocoroMsgdetail.class, chat, R.id.nobodymsg}, {DetailView.class, profile, R.id.mailto}, {Viewboard.class, post, R.id.share}};
		for (Object[] screen : screens) {
			Activity opened = open(((Class<?>) screen[0]).asSubclass(Activity.class), (Intent) screen[1]);
			assertTrue(opened.getClass().getName(), opened.findViewById((Integer) screen[2]) != null);
		}
	}

	@Test
	public void tabButtonsLeadToTheirScreensThroughLinkList() {
		ActivityController<LinkList> home = Robolectric.buildActivity(LinkList.class).setup();
		// Takes LinkList's first started screen, Freeboard, off the queue, so each next() after a
		// resume sees only what the tap asked for.
		next(home.get());
		// Each row gives the screen to open, the tab to tap there and the screen LinkList must
		// start on resume; tab1 from Freeboard expects none.
		Object[][] taps = {{Freeboard.class, R.id.tab3, CocoroMsgList.class}, {TagActivity.class, R.id.tab4, MoreActivity.class},
				{MoreActivity.class, R.id.tab2, Freeboard.class}, {Freeboard.class, R.id.tab1, null}};
		for (Object[] tap : taps) {
			Activity screen = open(((Class<?>) tap[0]).asSubclass(Activity.class), null);
			home.pause().stop();
			screen.findViewById((Integer) tap[1]).performClick();
			assertTrue(screen.isFinishing());
			home.restart().start().resume();
			Intent opened = next(home.get());
			assertEquals(tap[2] == null ? null : ((Class<?>) tap[2]).getName(), opened == null ? null : opened.getComponent().getClassName());
			assertEquals(0, Config.touchtab);
		}
		home.get().findViewById(R.id.tab4).performClick();
		assertEquals(MoreActivity.class.getName(), next(home.get()).getComponent().getClassName());
	}
}
