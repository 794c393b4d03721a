package com.ixdarix.makefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class BoardTest extends AppCase {
	String writer;

	@Before
	public void emptyBoard() throws Exception {
		server.posts.clear();
		server.comments.clear();
		writer = member("bo", "");
	}

	private String write(String content, int tag) throws Exception {
		call("bbswrite.php", "wid", writer, "nickname", "Bo", "content", content, "imageYN", "N", "image", "", "tag", "" + tag);
		return server.posts.get(server.posts.size() - 1).getString("_id");
	}

	private String comment(String bbsid, String author, String nickname, String content) throws Exception {
		call("bbsreplywrite.php", "bbsid", bbsid, "author", author, "nickname", nickname, "content", content);
		return server.comments.get(server.comments.size() - 1).getString("_id");
	}

	private static Freeboard board() {
		final Freeboard board = open(Freeboard.class, null);
		pump(() -> board.mjsonarray != null);
		return board;
	}

	private static Viewboard post(String id) {
		final Viewboard post = open(Viewboard.class, new Intent().putExtra("tid", id).putExtra("wid", "1").putExtra("nickname", "Bo").putExtra("desc", "hello"));
		pump(() -> post.mjsonarray.length() > 0);
		return post;
	}

	@Test
	public void boardShowsPagesAndFiltersByKeyword() throws Exception {
		for (int i = 1; i <= 11; i++) {
			write("post" + i, 7);
		}
		call("bbswrite.php", "wid", writer, "nickname", "Bo", "content", "my game", "imageYN", "Y", "image", "20261216/member1", "tag", "6");
		comment(server.posts.get(11).getString("_id"), writer, "Bo", "nice");
		Freeboard board = board();
		final ListView list = board.findViewById(R.id.listView1);
		List<String> rows = rows(list);
		assertEquals(10, rows.size());
		assertTrue(rows.get(0), rows.get(0).matches("mygame / Game \\| Bo / \\| \\d+ sec ago / 1 / N"));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.pic).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.pic).getVisibility());
		assertTrue(rows.get(1).startsWith("post11 / Love | Bo"));

		board.btnLoadMore.performClick();
		pump(() -> rows(list).size() == 12);
		assertTrue(rows(list).get(11).startsWith("post1 / "));

		board.findViewById(R.id.game).performClick();
		pump(() -> rows(list).size() == 1);
		assertTrue(rows(list).get(0).startsWith("mygame"));
		assertEquals(R.drawable.rounded_comment_count, drawn(board.findViewById(R.id.game)));
		assertEquals(-1, drawn(board.findViewById(R.id.all)));
	}
}
