// Stand-in for the app's PHP server and its S3 bucket "photosocial", which can't be had here. It
// keeps members, posts, comments, reports, memos, push tokens, feedback and pictures in memory and
// answers from what the calls sent. It is built with the tests and listens where Config points.
package server;

import com.ixdarix.makefriend.Config;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	static final int PAGE_SIZE = 10;
	private static StubServer running;

	public final List<JSONObject> members = new ArrayList<JSONObject>();
	public final List<JSONObject> posts = new ArrayList<JSONObject>();
	public final List<JSONObject> comments = new ArrayList<JSONObject>();
	public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> memos = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	public final Map<String, String> pushTokens = new HashMap<String, String>();
	public final Map<String, byte[]> bucket = new HashMap<String, byte[]>();
	private int nextId = 1;

	/** Starts the one server of this process, or gives it back when it runs already. */
	public static synchronized StubServer get() throws IOException {
		if (running == null) {
			running = new StubServer();
		}
		return running;
	}

	private StubServer() throws IOException {
		final ServerSocket listener = new ServerSocket(URI.create(Config.Mainserver).getPort(), 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = listener.accept();
					new Thread(() -> handle(client)).start();
				} catch (IOException e) {
					return;
				}
			}
		}, "StubServer");
		accept.setDaemon(true);
		accept.start();
	}

	/** One HTTP/1.1 exchange per connection, answering a client that waits for 100 Continue. */
	private void handle(Socket client) {
		try (Socket connection = client) {
			InputStream in = new BufferedInputStream(connection.getInputStream());
			OutputStream out = connection.getOutputStream();
			String[] request = line(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String line = line(in); !line.isEmpty(); line = line(in)) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
			}
			byte[] body = new byte[Integer.parseInt(headers.containsKey("content-length") ? headers.get("content-length") : "0")];
			new DataInputStream(in).readFully(body);
			Answer answer;
			synchronized (this) {
				answer = answer(request[0], URI.create(request[1]), headers, body);
			}
			out.write(("HTTP/1.1 " + answer.status + "\r\nContent-Type: " + answer.type + "\r\nContent-Length: " + answer.body.length
					+ (answer.etag == null ? "" : "\r\nETag: " + answer.etag) + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			out.write(answer.body);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private Answer answer(String method, URI uri, Map<String, String> headers, byte[] body) {
		try {
			if (uri.getPath().startsWith("/photosocial/")) {
				return bucket(method, uri.getPath().substring("/photosocial/".length()), headers, body);
			}
			Map<String, String> params = new HashMap<String, String>();
			decode(uri.getRawQuery(), params);
			if (String.valueOf(headers.get("content-type")).startsWith("application/x-www-form-urlencoded")) {
				decode(new String(body, "UTF-8"), params);
			}
			return php(uri.getPath().substring(1), params);
		} catch (Exception e) {
			return new Answer("500 Server Error", e.toString());
		}
	}

	private static void decode(String form, Map<String, String> params) throws IOException {
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] keyValue = pair.split("=", 2);
				params.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
			}
		}
	}

	private Answer php(String name, Map<String, String> p) throws JSONException {
		JSONObject ok = new JSONObject().put("success", "1");
		if (name.equals("bbslist.php")) {
			int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
			int tag = p.containsKey("tag") ? Integer.parseInt(p.get("tag")) : 0;
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = posts.size() - 1; i >= 0; i--) {
				if (tag == 0 || posts.get(i).getInt("tag") == tag) {
					found.add(posts.get(i));
				}
			}
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
				list.put(found.get(i));
			}
			return json(new JSONObject().put("resultlist", list));
		} else if (name.equals("bbsone.php")) {
			JSONObject post = find(posts, "_id", p.get("bbsid"));
			return post == null ? notFound("No post " + p.get("bbsid")) : json(post);
		} else if (name.equals("bbscommentlist.php")) {
			if (find(posts, "_id", p.get("bbsid")) == null) {
				return json(new JSONObject().put("success", "0"));
			}
			JSONArray list = new JSONArray();
			for (JSONObject comment : comments) {
				if (comment.getString("bbsid").equals(p.get("bbsid"))) {
					list.put(comment);
				}
			}
			return json(ok.put("resultlist", list).put("photo", photoOf(p.get("wid"))));
		} else if (name.equals("bbswrite.php")) {
			if (find(members, "id", p.get("wid")) == null) {
				return new Answer("200 OK", "0 Set your nickname before you write.");
			}
			JSONObject post = row(p, "wid", "nickname", "content", "imageYN", "image", "type");
			posts.add(post.put("tag", Integer.parseInt(p.get("tag"))).put("commentcnt", 0));
			return json(ok);
		} else if (name.equals("bbsreplywrite.php")) {
			JSONObject post = find(posts, "_id", p.get("bbsid"));
			if (post == null) {
				return json(new JSONObject().put("success", "0"));
			}
			JSONObject comment = row(p, "bbsid", "author", "nickname", "content", "replyid", "targetid", "targetnickname");
			comments.add(comment.put("photo", photoOf(p.get("author"))));
			post.put("commentcnt", post.getInt("commentcnt") + 1);
			return json(ok);
		} else if (name.equals("deletebbs.php")) {
			posts.remove(find(posts, "_id", p.get("_id")));
			comments.removeIf(comment -> comment.optString("bbsid").equals(p.get("_id")));
			return json(ok);
		} else if (name.equals("deletereply.php")) {
			JSONObject post = find(posts, "_id", p.get("tid"));
			if (comments.remove(find(comments, "_id", p.get("_id"))) && post != null) {
				post.put("commentcnt", post.getInt("commentcnt") - 1);
			}
			return json(ok);
		} else if (name.equals("banuser.php")) {
			reports.add(p);
		} else if (name.equals("sendmemo.php")) {
			memos.add(p);
		} else if (name.equals("feedback")) {
			feedback.add(p);
		} else if (name.equals("updategcm.php")) {
			pushTokens.put(p.get("accessToken"), p.get("pushToken"));
		} else if (name.equals("updateprofile.php")) {
			JSONObject member = find(members, "accessToken", p.get("accessToken"));
			if (member == null) {
				member = new JSONObject().put("id", "" + nextId++).put("accessToken", p.get("accessToken"));
				members.add(member);
			}
			for (String key : new String[] {"sex", "nickname", "age", "wechatid", "photo"}) {
				member.put(key, p.get(key));
			}
			return json(new JSONObject().put("id", member.getString("id")));
		} else if (name.equals("outofmember.php")) {
			members.remove(find(members, "accessToken", p.get("deviceid")));
		} else {
			return notFound("No such page: " + name);
		}
		return json(ok);
	}

	/** PUT stores the bytes under the key, GET serves them. */
	private Answer bucket(String method, String key, Map<String, String> headers, byte[] body) throws Exception {
		// Every method other than PUT is served as a read here, so DELETE or HEAD get the stored
		// bytes back, while S3 deletes the object on DELETE and sends no body on HEAD. No
		// Authorization header is checked either, whereas S3 refuses requests that are unsigned or
		// signed wrongly.
		if (!method.equals("PUT")) {
			byte[] data = bucket.get(key);
			// A missing key gives a plain-text 404 in this stub, while S3 answers with an XML
			// error document whose code is NoSuchKey. A found object is always labelled image/jpeg
			// here, where S3 sends back the Content-Type stored with it at upload.
			return data == null ? notFound("NoSuchKey " + key) : new Answer("200 OK", "image/jpeg", data);
		}
		// The body is kept as sent unless the header names aws-chunked streaming; other payload
		// hashes in this header are never compared with the body, unlike S3, which rejects a PUT
		// whose content does not match the declared SHA-256.
		if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(headers.get("x-amz-content-sha256"))) {
			body = unchunk(body);
		}
		bucket.put(key, body);
		Answer answer = new Answer("200 OK", "");
		answer.etag = "\"" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body))) + "\"";
		return answer;
	}

	/** aws-chunked: "hexsize;chunk-signature=...\r\n" then the data and "\r\n", up to size 0. */
	static byte[] unchunk(byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int at = 0;
		while (true) {
			int lineEnd = indexOf(body, at);
			String size = new String(body, at, lineEnd - at).split(";")[0];
			int length = Integer.parseInt(size.trim(), 16);
			if (length == 0) {
				return out.toByteArray();
			}
			out.write(body, lineEnd + 2, length);
			at = lineEnd + 2 + length + 2;
		}
	}

	private static int indexOf(byte[] body, int from) {
		for (int i = from; i < body.length - 1; i++) {
			if (body[i] == '\r' && body[i + 1] == '\n') {
				return i;
			}
		}
		throw new IllegalArgumentException("Unterminated chunk header");
	}

	/** A new row with an _id, the date of now and the given parameters. */
	private JSONObject row(Map<String, String> p, String... keys) throws JSONException {
		JSONObject row = new JSONObject().put("_id", "" + nextId++);
		row.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		for (String key : keys) {
			row.put(key, p.containsKey(key) ? p.get(key) : "");
		}
		return row;
	}

	private static JSONObject find(List<JSONObject> rows, String key, String value) {
		for (JSONObject row : rows) {
			if (row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	private String photoOf(String memberId) {
		JSONObject member = find(members, "id", memberId);
		return member == null ? "" : member.optString("photo");
	}

	private static Answer json(JSONObject body) {
		return new Answer("200 OK", "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Answer notFound(String why) {
		return new Answer("404 Not Found", why);
	}

	static class Answer {
		final String status;
		final String type;
		final byte[] body;
		String etag;

		Answer(String status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		Answer(String status, String text) {
			this(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}
}
