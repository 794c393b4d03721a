/*
 * Robolectric tests of writing a post on Writeboard against the test server. A missing nickname is
 * asked for, and the member made for it gives myid. A text post goes up with its keyword's tag and
 * the board reloads, while posts that are empty, lack a picture or come too early are refused with
 * a toast. A photo post uploads two thumbnails before the post itself, with pictures passing
 * through the ImageChooserManager stub, which copies the chosen file and writes _thumb and
 * _thumb_small JPEGs of it. writer() runs before each test, clearing posts and bucket and storing
 * a member's id and the nickname Dee.
 */
package com.ixdarix.makefriend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class WriteTest extends AppCase {
	/**
	 * Id returned for the member made in writer(); posts must carry it as wid.
	 */
	String me;

	@Before
	public void writer() throws Exception {
		server.posts.clear();
		server.bucket.clear();
		me = member("dee", "");
		pref("myid", me);
		pref("nickname", "Dee");
	}

	private static void write(Writeboard write, String text) {
		((EditText) write.findViewById(R.id.content)).setText(text);
		write.findViewById(R.id.write).performClick();
	}

	/** Picks a small real picture in the gallery, as the picker would hand it back. */
	private static ImageView pick(Writeboard write) throws Exception {
		write.findViewById(R.id.addpic).performClick();
		// The add-picture dialog's neutral button leads to the gallery; the camera test uses the
		// positive one.
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		IntentForResult chooser = shadowOf(write).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
		assertEquals("image/*", chooser.intent.getType());
		// 291 is the request code the chooser stub is given for the gallery, apart from 294 for
		// the camera.
		assertEquals(291, chooser.requestCode);
		File file = File.createTempFile("pick", ".png");
		// A real 64 by 48 PNG is needed because the stub decodes the file for its thumbnails at
		// sample sizes 2 and 4; a file that can't be decoded would go to onError instead.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
		shadowOf(write).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ImageView attached = write.findViewById(R.id.attached_image3);
		assertNotNull(attached.getDrawable());
		return attached;
	}

	@Test
	public void noNicknameAsksForOneAndTheAnswerGivesMyId() throws Exception {
		// Empty nickname and myid make the first write ask for a nickname; the name is stored at
		// once, while myid arrives only with the server's answer, hence the pump.
		pref("nickname", "");
		pref("myid", "");
		final Writeboard write = open(Writeboard.class, null);
		write(write, "hello");
		type(dialog(), "Eve");
		assertEquals("Eve", write.getPreference("nickname"));
		pump(() -> !write.getPreference("myid").isEmpty());
		JSONObject member = server.members.get(server.members.size() - 1);
		assertEquals(Config.deviceId, member.getString("accessToken"));
		assertEquals("Eve", member.getString("wechatid"));
		assertEquals("Eve", member.getString("nickname"));
		assertEquals(member.getString("id"), write.getPreference("myid"));
		assertTrue(server.posts.isEmpty());
	}

	@Test
	public void aTextPostWithAKeywordGoesUpAndTheBoardReloads() throws Exception {
		Freeboard board = board();
		board.findViewById(R.id.write).performClick();
		IntentForResult opened = shadowOf(board).getNextStartedActivityForResult();
		// 77 is the code Freeboard starts Writeboard with; its result later makes the board
		// reload.
		assertEquals(77, opened.requestCode);
		final Writeboard write = open(Writeboard.class, opened.intent);
		write.findViewById(R.id.game).performClick();
		write.findViewById(R.id.love).performClick();
		assertEquals(R.drawable.rounded_comment_count, drawn(write.findViewById(R.id.love)));
		// Tapping love after game moves the highlight so only the last keyword tapped stays
		// marked, and love goes up as tag 7.
		assertEquals(-1, drawn(write.findViewById(R.id.game)));
		write(write, "hello board");
		pump(() -> write.isFinishing());
		assertEquals(write.getString(R.string.okwrite), toast());
		JSONObject post = server.posts.get(0);
		assertEquals("hello board", post.getString("content"));
		assertEquals(7, post.getInt("tag"));
		assertEquals(me, post.getString("wid"));
		assertEquals("N", post.getString("imageYN"));

		final ListView list = board.findViewById(R.id.listView1);
		// Even a cancelled result makes the board reload its list, so the new post shows as its
		// one row.
		shadowOf(board).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
		pump(() -> rows(list).size() == 1);
		assertTrue(rows(list).get(0).startsWith("helloboard / Love | Dee"));
	}

	@Test
	public void refusedPostsSendNothing() throws Exception {
		Writeboard write = open(Writeboard.class, null);
		write(write, "");
		assertEquals(write.getString(R.string.inputmsg), toast());
		write.findViewById(R.id.photo).performClick();
		write(write, "no picture");
		assertEquals(write.getString(R.string.setphoto), toast());
		// Choosing fun drops the photo keyword, so the picture check no longer stops the next
		// write and the time check is reached.
		write.findViewById(R.id.fun).performClick();
		// Puts the last post 50000 ms (50 seconds) back; the writer still refuses, so the allowed
		// interval is longer than that.
		Config.writetime = System.currentTimeMillis() - 50000;
		write(write, "too soon");
		assertEquals(write.getString(R.string.postingterm), toast());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(server.posts.isEmpty());

		// Zero lets the interval check pass; myid 404 belongs to no member, so the server's
		// refusal text is shown as a toast and the screen closes.
		Config.writetime = 0;
		pref("myid", "404");
		final Writeboard stranger = open(Writeboard.class, null);
		write(stranger, "who am i");
		pump(() -> stranger.isFinishing());
		assertEquals("Set your nickname before you write.", toast());
		assertTrue(server.posts.isEmpty());

		Config.Mainserver = MAINSERVER + "gone/";
		write(open(Writeboard.class, null), "lost");
		pump(() -> stranger.getString(R.string.Failwrite).equals(toast()));
	}

	@Test
	public void aPhotoPostUploadsBothThumbnailsAndShowsThePicture() throws Exception {
		final Writeboard write = open(Writeboard.class, null);
		pick(write);
		write.findViewById(R.id.photo).performClick();
		write(write, "look");
		pump(() -> write.isFinishing());
		JSONObject post = server.posts.get(0);
		assertEquals("Y", post.getString("imageYN"));
		assertEquals(9, post.getInt("tag"));
		String full = post.getString("image");
		String small = full.replace("member", "smember");
		// The image key is eight digits, a slash, member, six characters of the device id (indices
		// 9 to 14), an underscore and digits; the small one differs only by smember.
		assertTrue(full, full.matches("\\d{8}/member" + Config.deviceId.substring(9, 15) + "_\\d+"));
		assertEquals(2, server.bucket.size());
		File folder = new File(write.getExternalFilesDir(null), "myfolder");
		for (File file : folder.listFiles()) {
			// _thumb.jpg does not match the _thumb_small.jpg file, which ends in _small.jpg, so
			// each branch compares one thumbnail with its own bucket key.
			if (file.getName().endsWith("_thumb.jpg")) {
				assertArrayEquals(Files.readAllBytes(file.toPath()), server.bucket.get(full));
			} else if (file.getName().endsWith("_thumb_small.jpg")) {
				assertArrayEquals(Files.readAllBytes(file.toPath()), server.bucket.get(small));
			}
		}

		Freeboard board = board();
		ListView list = board.findViewById(R.id.listView1);
		rows(list);
		// The first row's picture loads asynchronously, hence the pump; it must end up other than
		// the ic_btn_select placeholder.
		final ImageView row = list.getChildAt(0).findViewById(R.id.pic);
		pump(() -> row.getDrawable() != null);
		assertNotEquals(R.drawable.ic_btn_select, drawn(row));

		final Viewboard view = open(Viewboard.class, new Intent().putExtra("tid", post.getString("_id")).putExtra("wid", me)
				.putExtra("imageYN", "Y").putExtra("image", full));
		ListView comments = view.findViewById(R.id.listview1);
		rows(comments);
		final ImageView photo = comments.getChildAt(0).findViewById(R.id.detailphoto);
		pump(() -> photo.getDrawable() != null);
		assertNotEquals(R.drawable.ic_btn_select, drawn(photo));
	}

	@Test
	public void theCameraHandsItsFileBackTheSameWay() throws Exception {
		// A device's media scanner hands the camera's file address back as it is.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		ActivityController<Writeboard> screen = Robolectric.buildActivity(Writeboard.class).setup();
		screen.get().findViewById(R.id.addpic).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(294, camera.requestCode);
		// The camera's target is the file path the chooser stub put into EXTRA_OUTPUT; writing a
		// real JPEG there plays the camera's part.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		// The screen is made again while the camera app is open.
		screen.recreate();
		// The result carries no data, so the picture must come from the path chosen before
		// recreate, which the stub only knows again after reinitialize.
		shadowOf(screen.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) screen.get().findViewById(R.id.attached_image3)).getDrawable());
	}

	/**
	 * Answers call() with a file Uri of the given path under EXTRA_STREAM, as a media scanner
	 * hands a camera file back; the other provider methods do nothing.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void aRefusedUploadShowsFailedAndPostsNothing() throws Exception {
		String bucket = Config.S3server;
		// The upload target is moved to a local port the test expects to fail; the finally block
		// restores it because Config is static.
		Config.S3server = "http://127.0.0.1:9";
		try {
			final Writeboard write = open(Writeboard.class, null);
			pick(write);
			write(write, "offline");
			pump(() -> dialog() != null && "Failed".equals(shadowOf(dialog()).getTitle()));
			// The upload ends there: its progress is gone and the second upload never starts.
			assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof ProgressDialog && shown.isShowing()));
			dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(write.isFinishing());
			assertTrue(server.posts.isEmpty());
			assertTrue(server.bucket.isEmpty());
		} finally {
			Config.S3server = bucket;
		}
	}

	@Test
	public void aProfileAnswerDuringAnUploadLeavesThePictureToIt() throws Exception {
		final Writeboard write = open(Writeboard.class, null);
		pick(write);
		write.updateprofile(Config.deviceId, "F", "Dee", "1", "Dee", "");
		// Its answer waits on the main looper while the upload starts.
		for (long end = System.currentTimeMillis() + 20000; shadowOf(android.os.Looper.getMainLooper()).isIdle(); Thread.sleep(10)) {
			assertTrue(System.currentTimeMillis() < end);
		}
		write(write, "look");
		pump(() -> write.isFinishing());
		// The post still carries its picture after the profile answer was handled.
		assertEquals("Y", server.posts.get(0).getString("imageYN"));
	}
}
