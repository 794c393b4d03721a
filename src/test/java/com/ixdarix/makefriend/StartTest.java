package com.ixdarix.makefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.db.CocoroMsgList;
import com.db.CocoroMsgdetail;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppCase {

	@Test
	public void linkListAsksForRegistrationAndOpensTheBoard() {
		Activity home = open(LinkList.class, null);
		Intent registration = shadowOf(home.getApplication()).getNextStartedService();
		assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, registration.getAction());
		assertEquals(Freeboard.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void aStoredRegistrationIsNotAskedAgain() {
		android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
		context.getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "stored").commit();
		assertEquals("stored", GCMRegistrar.getRegistrationId(context));
		Activity home = open(LinkList.class, null);
		assertNull(shadowOf(home.getApplication()).getNextStartedService());
	}

	@Test
	public void everyScreenOpensWithItsLayout() {
		Intent chat = new Intent().putExtra("userSeq", "7").putExtra("name", "Ann").putExtra("pic", "");
		Intent profile = new Intent().putExtra("_id", "7").putExtra("wechatid", "Ann").putExtra("photo", "");
		Intent post = new Intent().putExtra("tid", "1").putExtra("wid", "1").putExtra("desc", "hi");
		Class<?>[] screens = {LinkList.class, Freeboard.class, TagActivity.class, MoreActivity.class, Writeboard.class,
				CocoroMsgList.class};
		for (Class<?> screen : screens) {
			assertTrue(screen.getName(), open(screen.asSubclass(Activity.class), null).findViewById(android.R.id.content) != null);
		}
		assertTrue(open(CocoroMsgdetail.class, chat).findViewById(R.id.listView1) != null);
		assertTrue(open(DetailView.class, profile).findViewById(R.id.mailto) != null);
		assertTrue(open(Viewboard.class, post).findViewById(R.id.listview1) != null);
	}

	@Test
	public void tabButtonsLeadToTheirScreensThroughLinkList() {
		ActivityController<LinkList> home = Robolectric.buildActivity(LinkList.class).setup();
		next(home.get());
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
