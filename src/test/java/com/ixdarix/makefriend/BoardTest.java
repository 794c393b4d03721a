/*
 * Drives Freeboard and Viewboard against the test server. It covers paging and filtering the
 * board, deleting one's own post, opening a post with its comments, writing, replying to and
 * deleting comments, reporting a writer, the age and new-mark bounds, and the path from a picture
 * to a profile and on to a chat. Each test starts with no posts and one member, writer.
 */
package com.ixdarix.makefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.db.CocoroMsgdetail;
import com.db.MessageOperations;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class BoardTest extends AppCase {
	String writer;

	/**
	 * Clears the shared server, so that positions such as posts.get(0) refer only to this test's
	 * data.
	 */
	@Before
	public void emptyBoard() throws Exception {
		server.posts.clear();
		server.comments.clear();
		server.memos.clear();
		writer = member("bo", "");
	}

	/**
	 * Returns the new post's id, read as the last post the server stored.
	 */
	private String write(String content, int tag) throws Exception {
		call("bbswrite.php", "wid", writer, "nickname", "Bo", "content", content, "imageYN", "N", "image", "", "tag", "" + tag);
		return server.posts.get(server.posts.size() - 1).getString("_id");
	}

	private void comment(String bbsid, String author, String nickname, String content) throws Exception {
		call("bbsreplywrite.php", "bbsid", bbsid, "author", author, "nickname", nickname, "content", content);
	}

	/**
	 * Waits until at least one comment has loaded, so it is used only for posts that have one.
	 */
	private static Viewboard post(String id) {
		final Viewboard post = open(Viewboard.class, new Intent().putExtra("tid", id).putExtra("wid", "1").putExtra("nickname", "Bo").putExtra("desc", "hello"));
		pump(() -> post.mjsonarray.length() > 0);
		return post;
	}

	@Test
	public void boardShowsPagesAndFiltersByKeyword() throws Exception {
		// Eleven posts plus the game post make twelve, two more than the first page of ten.
		for (int i = 1; i <= 11; i++) {
			write("post" + i, 7);
		}
		call("bbswrite.php", "wid", writer, "nickname", "Bo", "content", "my game", "imageYN", "Y", "image", "20261216/member1", "tag", "6");
		comment(server.posts.get(11).getString("_id"), writer, "Bo", "nice");
		Freeboard board = board();
		final ListView list = board.findViewById(R.id.listView1);
		List<String> rows = rows(list);
		assertEquals(10, rows.size());
		// The newest post comes first. Tag 6 shows as Game and tag 7 as Love. The 1 is its one
		// comment, N is the new mark, and the picture shows because imageYN was Y.
		assertTrue(rows.get(0), rows.get(0).matches("mygame / Game \\| Bo / \\| \\d+ sec ago / 1 / N"));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.pic).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.pic).getVisibility());
		assertTrue(rows.get(1).startsWith("post11 / Love | Bo"));

		// Load more appends the next page, so the oldest post, post1, becomes row twelve.
		board.btnLoadMore.performClick();
		pump(() -> rows(list).size() == 12);
		assertTrue(rows(list).get(11).startsWith("post1 / "));

		// The game filter keeps only tag 6 posts and gives its own button the rounded drawable.
		// The all button is left with no resource, so drawn returns -1.
		board.findViewById(R.id.game).performClick();
		pump(() -> rows(list).size() == 1);
		assertTrue(rows(list).get(0).startsWith("mygame"));
		assertEquals(R.drawable.rounded_comment_count, drawn(board.findViewById(R.id.game)));
		assertEquals(-1, drawn(board.findViewById(R.id.all)));
	}

	@Test
	public void aRowOpensThePostWithItsComments() throws Exception {
		String id = write("hello", 7);
		comment(id, writer, "Bo", "first");
		comment(id, writer, "Bo", "second");
		Freeboard board = board();
		ListView list = board.findViewById(R.id.listView1);
		// Lays the list out so that getChildAt returns a row to click.
		rows(list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The board only records the started intent; opening it here shows that the extras it
		// passes are enough for the post screen.
		final Viewboard post = open(Viewboard.class, next(board));
		pump(() -> post.mjsonarray.length() == 2);
		ListView comments = post.findViewById(R.id.listview1);
		List<String> rows = rows(comments);
		// Row 0 is the post itself, with its nickname, a dated time and its content. The comments
		// follow, newest first.
		assertTrue(rows.get(0), rows.get(0).matches("Bo / \\d{4}/\\d\\d/\\d\\d .* / hello"));
		assertTrue(rows.get(1).startsWith("second / Bo"));
		assertTrue(rows.get(2).startsWith("first / Bo"));
		// Comments show neither the board's new mark nor its comment count.
		for (int i = 1; i < 3; i++) {
			assertFalse(rows.get(i), rows.get(i).endsWith(" / N"));
			assertEquals(View.GONE, comments.getChildAt(i).findViewById(R.id.post_comment_count).getVisibility());
		}
	}

	@Test
	public void myOwnPostShowsDeleteAndGoesAway() throws Exception {
		call("bbswrite.php", "wid", member("cy", ""), "nickname", "Cy", "content", "theirs", "imageYN", "N", "tag", "7");
		write("mine", 7);
		// Matching myid to the writer is what shows the delete button on the own post only.
		pref("myid", writer);
		Freeboard board = board();
		final ListView list = board.findViewById(R.id.listView1);
		rows(list);
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.delbtn).getVisibility());
		list.getChildAt(0).findViewById(R.id.delbtn).performClick();
		ok(dialog());
		pump(() -> rows(list).size() == 1);
		assertTrue(rows(list).get(0).startsWith("theirs"));
		assertEquals(1, server.posts.size());
	}

	@Test
	public void commentAsksForAChatIdFirstThenRepliesAndRefusesASecondWithinTenSeconds() throws Exception {
		String id = write("hello", 7);
		String other = member("cy", "");
		comment(id, other, "Cy", "hi");
		pref("myid", member("me", ""));
		pref("nickname", "Me");
		final Viewboard post = post(id);
		ListView list = post.findViewById(R.id.listview1);
		EditText input = post.findViewById(R.id.message_write);
		input.requestFocus();
		input.setText("nice");
		post.findViewById(R.id.commentbtn).performClick();
		// With no wechatid preference yet, the first tap only asks for one. The typed id is
		// stored, and the server still has just Cy's comment.
		type(dialog(), "mechat");
		assertEquals("mechat", post.getPreference("wechatid"));
		assertEquals(1, server.comments.size());

		post.findViewById(R.id.commentbtn).performClick();
		pump(() -> post.mjsonarray.length() == 2);
		assertEquals("nice", server.comments.get(1).getString("content"));
		assertEquals("", server.comments.get(1).getString("replyid"));

		input.setText("again");
		// A comment within ten seconds of the last one is refused with the postingterm toast.
		// Clearing writetime2 lifts that limit for the reply below.
		post.findViewById(R.id.commentbtn).performClick();
		assertEquals(post.getString(R.string.postingterm), toast());
		Config.writetime2 = 0;

		rows(list);
		// On someone else's comment the button shows the reply drawable. Tapping it starts the
		// input with "@" and that commenter's nickname.
		assertEquals(R.drawable.reply, drawn(list.getChildAt(2).findViewById(R.id.delbtn)));
		list.getChildAt(2).findViewById(R.id.delbtn).performClick();
		assertEquals("@Cy ", input.getText().toString());
		input.append("thanks");
		post.findViewById(R.id.commentbtn).performClick();
		pump(() -> post.mjsonarray.length() == 3);
		// The reply carries Cy's id as replyid, and commentcnt counts all three comments.
		assertEquals(other, server.comments.get(2).getString("replyid"));
		assertEquals(3, server.posts.get(0).getInt("commentcnt"));
	}

	@Test
	public void myOwnCommentCanBeDeleted() throws Exception {
		String id = write("hello", 7);
		String me = member("me", "");
		comment(id, me, "Me", "oops");
		pref("myid", me);
		final Viewboard post = post(id);
		ListView list = post.findViewById(R.id.listview1);
		rows(list);
		// On one's own comment the button shows delreply, deletes after confirmation and lowers
		// commentcnt on the server.
		assertEquals(R.drawable.delreply, drawn(list.getChildAt(1).findViewById(R.id.delbtn)));
		list.getChildAt(1).findViewById(R.id.delbtn).performClick();
		ok(dialog());
		pump(() -> post.mjsonarray.length() == 0);
		assertTrue(server.comments.isEmpty());
		assertEquals(0, server.posts.get(0).getInt("commentcnt"));
	}

	@Test
	public void shareReportsTheWriter() throws Exception {
		String id = write("hello", 7);
		comment(id, writer, "Bo", "hi");
		// Without a nickname or desc extra the share button still works. The report names the
		// writer as targetid, the post id as wid and the device id as myid.
		final Viewboard post = open(Viewboard.class, new Intent().putExtra("tid", id).putExtra("wid", writer));
		post.findViewById(R.id.share).performClick();
		pump(() -> server.reports.size() == 1);
		assertEquals(writer, server.reports.get(0).get("targetid"));
		assertEquals(id, server.reports.get(0).get("wid"));
		assertEquals(Config.deviceId, server.reports.get(0).get("myid"));
	}

	@Test
	public void agesAndTheNewMarkFollowTheirBounds() {
		Freeboard board = open(Freeboard.class, null);
		Freeboard.NAdapter rows = board.new NAdapter(board);
		Viewboard post = open(Viewboard.class, null);
		long now = System.currentTimeMillis();
		Date future = new Date(now + 60000), second59 = new Date(now - 59000), hour11 = new Date(now - 11 * 3600000L - 1000), hour13 = new Date(now - 13 * 3600000L);
		// A date in the future counts as one second ago on both screens.
		assertEquals("1 sec ago", rows.calculateTime(future));
		assertEquals("1 sec ago", post.calculateTime(future));
		assertEquals("59 sec ago", rows.calculateTime(second59));
		assertEquals("1 min ago", rows.calculateTime(new Date(now - 60000)));
		// Ages round down: 11 hours and one second gives 11 hr, and exactly 24 hours gives 1 days.
		assertEquals("11 hr ago", rows.calculateTime(hour11));
		assertEquals("13 hr ago", post.calculateTime(hour13));
		assertEquals("1 days ago", rows.calculateTime(new Date(now - 24 * 3600000L)));
		// isnew gives 1 for a future date and at eleven hours, and -1 by thirteen hours.
		assertEquals(1, rows.isnew(future));
		assertEquals(1, rows.isnew(hour11));
		assertEquals(-1, rows.isnew(hour13));
	}

	@Test
	public void picturesOpenTheProfileWhoseButtonOpensTheChat() throws Exception {
		String poster = member("wr", "20261216/memberW");
		call("bbswrite.php", "wid", poster, "nickname", "Wr", "content", "hello", "imageYN", "N", "tag", "7");
		String id = server.posts.get(0).getString("_id");
		String commenter = member("co", "20261216/memberC");
		comment(id, commenter, "Co", "hey");
		String me = member("me", "");
		pref("myid", me);
		final Viewboard post = open(Viewboard.class, new Intent().putExtra("tid", id).putExtra("wid", poster).putExtra("nickname", "Wr"));
		pump(() -> post.mjsonarray.length() == 1);
		ListView list = post.findViewById(R.id.listview1);
		rows(list);
		// The post's own picture (mypic in row 0) opens the writer's profile from the intent's
		// extras. A comment's picture opens the commenter's profile.
		list.getChildAt(0).findViewById(R.id.mypic).performClick();
		Intent writerProfile = next(post);
		assertEquals(poster, writerProfile.getStringExtra("_id"));
		assertEquals("Wr", writerProfile.getStringExtra("wechatid"));
		assertEquals("20261216/memberW", writerProfile.getStringExtra("photo"));
		list.getChildAt(1).findViewById(R.id.pic).performClick();
		Intent profile = next(post);
		assertEquals(DetailView.class.getName(), profile.getComponent().getClassName());
		assertEquals("20261216/memberC", profile.getStringExtra("photo"));

		DetailView detail = open(DetailView.class, profile);
		assertEquals("Co", ((TextView) detail.findViewById(R.id.name)).getText().toString());
		detail.findViewById(R.id.mailto).performClick();
		Intent chat = next(detail);
		assertEquals(commenter, chat.getStringExtra("userSeq"));
		assertEquals("Co", chat.getStringExtra("name"));
		assertEquals("20261216/memberC", chat.getStringExtra("pic"));
		// Sending from the chat posts a memo aimed at the commenter and stores the message locally
		// under my id and the commenter's.
		CocoroMsgdetail talk = open(CocoroMsgdetail.class, chat);
		((EditText) talk.findViewById(R.id.message_write)).setText("hello Co");
		talk.findViewById(R.id.commentbtn).performClick();
		pump(() -> server.memos.size() == 1);
		assertEquals("hello Co", server.memos.get(0).get("msg"));
		assertEquals(commenter, server.memos.get(0).get("targetid"));
		MessageOperations store = new MessageOperations(talk);
		store.open();
		assertEquals("hello Co", store.getMSGS(me, commenter).get(0).getcontent());
	}
}
