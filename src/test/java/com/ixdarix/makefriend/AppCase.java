package com.ixdarix.makefriend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Runs the app in Robolectric against the server replacement, with the helpers the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected StubServer server;
	/** The server's address; a test may point Config.Mainserver elsewhere, and the next starts here. */
	protected static final String MAINSERVER = Config.Mainserver;

	@Before
	public void startServer() throws Exception {
		server = StubServer.get();
		ShadowResponseHandler.held.clear();
		// Freeboard sets the device id at start; screens opened on their own need one too.
		Config.deviceId = UUID.randomUUID().toString();
		Config.Mainserver = MAINSERVER;
		Config.touchtab = 0;
		Config.writetime = 0;
		Config.writetime2 = 0;
	}

	/** Calls the server as another member's app would, and gives its answer. */
	protected static String call(String page, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(Config.Mainserver + page).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Makes a member, with the accessToken as its nickname too, and gives its id. */
	protected static String member(String accessToken, String photo) throws Exception {
		return new JSONObject(call("updateprofile.php", "accessToken", accessToken, "nickname", accessToken, "photo", photo)).getString("id");
	}

	/**
	 * Runs the main looper until the condition holds: the app's network answers land there.
	 */
	protected static void pump(BooleanSupplier until) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (until.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void pref(String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.prefkey, 0).edit().putString(key, value).commit();
	}

	/** The drawable resource the view shows, or its background when it is no ImageView. */
	protected static int drawn(View view) {
		return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	protected static void type(AlertDialog dialog, String text) {
		((EditText) shadowOf(dialog).getView()).setText(text);
		ok(dialog);
	}

	protected static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static Freeboard board() {
		final Freeboard board = open(Freeboard.class, null);
		pump(() -> board.mjsonarray != null);
		return board;
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The texts of the list's rows as they are drawn now, one string per row. */
	protected static List<String> rows(ListView list) {
		list.measure(0, 0);
		list.layout(0, 0, 1080, 20000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(texts(list.getChildAt(i)));
		}
		return rows;
	}

	/** Every shown text under the view, joined by " / ". */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty()) {
					all.append(all.length() > 0 ? " / " : "").append(text);
				}
			}
		}
		return all.toString();
	}
}
