/*
 * Robolectric tests that drive the More and Tag screens against the test server shared through
 * AppCase. The feedback dialog's text and the device id must reach server.feedback, and checking
 * for updates must start a view intent on Config.marketurl and finish the screen. Leaving the
 * service must ask first, then show exitfail while the main server points at a "gone/" path, and
 * exitresult once it is restored. Feedback is cleared first so the one expected entry sits at
 * index 0.
 */
package com.ixdarix.makefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends AppCase {

	@Test
	public void feedbackUpdateAndLeavingTheService() throws Exception {
		server.feedback.clear();
		// The member made for this device is what leaving must remove: the last check expects no
		// member whose accessToken is the device id.
		member(Config.deviceId, "");
		MoreActivity more = open(MoreActivity.class, null);
		more.findViewById(R.id.feedback).performClick();
		type(dialog(), "more tabs & fun");
		pump(() -> server.feedback.size() == 1);
		assertEquals("more tabs & fun", server.feedback.get(0).get("feedback"));
		assertEquals(Config.deviceId, server.feedback.get(0).get("deviceid"));

		more.findViewById(R.id.checkupdate).performClick();
		Intent market = next(more);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Config.marketurl, market.getDataString());
		assertTrue(more.isFinishing());

		// Config.Mainserver is static, so it is set back to MAINSERVER below before the exit that
		// must succeed.
		Config.Mainserver = MAINSERVER + "gone/";
		final MoreActivity offline = open(MoreActivity.class, null);
		offline.findViewById(R.id.exitservice).performClick();
		ok(dialog());
		pump(() -> offline.getString(R.string.exitfail).equals(toast()));
		assertFalse(ShadowToast.showedToast(offline.getString(R.string.exitresult)));

		Config.Mainserver = MAINSERVER;
		final MoreActivity again = open(MoreActivity.class, null);
		again.findViewById(R.id.exitservice).performClick();
		AlertDialog ask = dialog();
		assertEquals(again.getString(R.string.askexitservice), org.robolectric.Shadows.shadowOf(ask).getMessage());
		ok(ask);
		pump(() -> again.getString(R.string.exitresult).equals(toast()));
		assertTrue(server.members.stream().noneMatch(m -> m.optString("accessToken").equals(Config.deviceId)));
	}

	@Test
	public void tagActivityMarksTabTwoAndSendsFeedback() {
		server.feedback.clear();
		TagActivity tag = open(TagActivity.class, null);
		Button tab2 = tag.findViewById(R.id.tab2);
		assertEquals(R.drawable.sel_press, drawn(tab2));
		assertEquals(Color.WHITE, tab2.getCurrentTextColor());
		assertEquals(R.drawable.sel_normal, drawn(tag.findViewById(R.id.tab1)));
		tag.setfeedback();
		type(dialog(), "tags");
		pump(() -> server.feedback.size() == 1);
		assertEquals("tags", server.feedback.get(0).get("feedback"));
		assertNull(next(tag));
	}
}
