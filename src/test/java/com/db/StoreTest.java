/*
 * Checks the two local stores on a Robolectric database. ChatOperations keeps one chatlist row per
 * partner, whose count rises with each addChat and is reset by updatereadcnt, and lists rows
 * newest first. MessageOperations returns one conversation in both directions and deletes it by
 * partner.
 */
package com.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Moves a row's _time back by the given seconds, so the order by time is fixed without waiting
	 * on the clock.
	 */
	private void age(String id, int seconds) {
		new DataBaseWrapper(app).getWritableDatabase().execSQL("update chatlist set _time = _time - ? where _id = ?", new Object[] {seconds, id});
	}

	@Test
	public void chatlistInsertsCountsUpResetsAndListsNewestFirst() {
		ChatOperations chats = new ChatOperations(app);
		chats.open();
		chats.addChat("7", "Ann", "0", "20", "a.jpg");
		chats.addChat("8", "Ben", "1", "30", "");
		// The second addChat for id 7 replaces the name, photo and age and raises count to 2,
		// rather than adding a row.
		chats.addChat("7", "Anna", "0", "21", "b.jpg");
		age("8", 100);
		List<Chatlist> rows = chats.getAllChats();
		assertEquals("Anna", rows.get(0).getName());
		assertEquals(2, rows.get(0).getcount());
		assertEquals("b.jpg", rows.get(0).getphoto());
		assertEquals("21", rows.get(0).age);
		assertEquals(1, rows.get(1).getcount());

		age("7", 200);
		assertEquals("8", chats.getAllChats().get(0).getId());
		// updatereadcnt puts partner 7 back on top after it was aged 200 seconds, so it renews
		// _time as well as zeroing the count.
		chats.updatereadcnt("7");
		assertEquals("7", chats.getAllChats().get(0).getId());
		assertEquals(0, chats.getAllChats().get(0).getcount());
	}

	@Test
	public void messagesKeepOnePartnersBothWays() {
		MessageOperations msgs = new MessageOperations(app);
		msgs.open();
		msgs.addObject("from ann", "7", "1");
		msgs.addObject("to ann", "1", "7");
		msgs.addObject("from ben", "8", "1");
		List<String> withAnn = new ArrayList<String>();
		for (Message message : msgs.getMSGS("1", "7")) {
			withAnn.add(message.getsend() + ">" + message.getrecv() + " " + message.getcontent());
		}
		assertEquals(List.of("7>1 from ann", "1>7 to ann"), withAnn);
		assertEquals(1, msgs.getMSGS("1", "8").size());
		Chatlist ann = new Chatlist();
		ann.setId("7");
		msgs.deleteObject(ann);
		assertTrue(msgs.getMSGS("1", "7").isEmpty());
		assertEquals(1, msgs.getMSGS("1", "8").size());
	}
}
