/*
 * Shows one board post with its comment thread, and lets the user comment, reply, delete their own
 * comments and send the poster's id to the banuser endpoint. onCreate takes the post either from
 * intent extras or, when a bbsid extra is present, from getbbsone. getbbsone then chains into
 * getpostone, which loads the comments into mjsonarray and re-attaches NAdapter. The adapter draws
 * row 0 as the post and the other rows from mjsonarray in reverse order. Adding or deleting a
 * comment posts to the server and then calls getpostone again to refresh. The network callbacks,
 * the adapter and the click handlers share state through the post fields (mtid, mwid, mdesc and
 * the rest), mjsonarray, ownphoto and replyid.
 */
package com.ixdarix.makefriend;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admixer.AdInfo;
import com.admixer.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Viewboard extends BaseActivity {

	public static Button button;
	public static LinearLayout joinFragLay1_1;
	public static LinearLayout joinFragLay1_2;
	public static Button buttonLeft;
	public static Button buttonRight;
	public static boolean isLeftButton = true;
	public static Viewboard self;
	TextView tv_cnt;
	private static String strLanguage = "";
	String message = "";
	int mStackLevel = 1;
	public boolean isChatroom = false;
	boolean isNotification = false;

	private NAdapter madapter = null;
	private GridView mGridView;

	boolean isfirst = false;
	boolean isfirst2 = false;
	boolean isfirst3 = false;
	private View actionview;

	private String titletext = "";

	private String womentxt = "";

	boolean ismaintab = true;

	int isresponse = 0;

	int timeidx = 0;
	int newtimeidx = 0;
	int curtab = 1;
	int curServerpage = 1;

	/**
	 * Photo value for the post's author, filled by getpostone and read by the header row and
	 * mOnownpic; until a response arrives the header loads Config.ImageUplaod_A with nothing
	 * appended.
	 */
	String ownphoto = "";

	int pplidx = 0;

	ArrayList<String> favlist = null;

	public ProgressDialog mDialog;
	/**
	 * Post id from the intent; when non-empty the post is fetched from the server instead of being
	 * read from extras.
	 */
	String bbsid = "";
	private boolean Isresponse = false;
	/**
	 * Author id of the comment last picked with the reply button; addcomment sends it only while
	 * the text still begins with "@".
	 */
	String replyid = "";
	/**
	 * Latest dialog created by showdlg(); closedlg dismisses whichever dialog this refers to.
	 */
	private ProgressDialog pd;

	/**
	 * Post fields shared by the header row, the click handlers and the network calls: mtid is the
	 * post id, mwid the poster's id and ptime the post time in epoch milliseconds.
	 */
	String mtid;
	String mdesc;
	String mnickname;
	String mwid;
	long ptime;
	String imageYN;
	String image;
	Button mbtnnick;
	private ListView mListView;

	RelativeLayout flayout;
	JSONObject json;
	JSONObject json2;
	private TextView nobodymsg;
	private Button setting;
	private LinearLayout settinglay;
	int checkpos = -1;

	/**
	 * Fetches one post by id, copies its content, nickname, poster id, date, image flag and image
	 * into the shared post fields, then loads the comments. The callback passes mtid on, which
	 * onCreate assigns right after starting this request.
	 */
	private void getbbsone(final String type, String bbsid) {
		String postUrl = Config.Mainserver + "bbsone.php?bbsid=" + bbsid;

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		Log.e("", "bbsid >>>> " + bbsid);
		client.post(postUrl, params, new AsyncHttpResponseHandler() {

			@Override
			@SuppressLint("NewApi")
			public void onSuccess(String response) {
				System.out.println("bbsone " + response);
				JSONObject json;
				try {
					json = new JSONObject(response);
					mdesc = json.getString("content");
					Log.e("", "////////" + json.getString("content"));
					Log.e("", "////////" + mtid);

					mnickname = json.getString("nickname");
					mwid = json.getString("wid");
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String mytime = json.getString("date");
					try {
						// Expects yyyy-MM-dd HH:mm:ss; if parsing fails ptime keeps its previous
						// value, 0 on a fresh activity, and the header then shows the start of the
						// epoch.
						ptime = dateFormat.parse(mytime).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					imageYN = json.getString("imageYN");
					image = json.getString("image");
					// Comments load only after the post has arrived, so the poster's wid is known
					// for the comment request.
					getpostone(Config.APITYPE, mtid, mwid);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.e("", "DLG bbsone " + content);
			}

			@Override
			public void onStart() {
				Log.e("", "DLG START");
			}

			@Override
			public void onFinish() {
			}

		});
	}

	/**
	 * Loads the comment list and the poster's photo for a post whose id comes in as bbsid (callers
	 * pass mtid). When success is "1" the new resultlist replaces mjsonarray; any other value sets
	 * it to null, which shrinks the adapter to the post row alone.
	 */
	private void getpostone(final String type, String bbsid, String wid) {
		String postUrl = Config.Mainserver + "bbscommentlist.php?bbsid="
				+ bbsid + "&wid=" + wid;

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		Log.e("", "bbsid >>>> " + bbsid);
		Log.e("", "bbsid >>>> " + postUrl);
		client.post(postUrl, params, new AsyncHttpResponseHandler() {

			@Override
			@SuppressLint("NewApi")
			public void onSuccess(String response) {
				System.out.println("GETPOST " + response);
				Log.e("", "bbsid >>>> " + response);

				JSONObject json;
				try {
					json = new JSONObject(response);
					if (json.getString("success").equals("1")) {
						try {
							// A missing or malformed resultlist is ignored here, so the previous
							// comments stay.
							mjsonarray = new JSONArray(
									json.getString("resultlist"));
						} catch (Exception e) {
						}
						try {
							ownphoto = json.getString("photo");
						} catch (Exception e) {
						}

						if (madapter != null) {
							// Setting the same adapter again makes the list rebuild its rows and
							// re-read getCount from the new mjsonarray.
							mListView.setAdapter(madapter);
						}
					} else {
						mjsonarray = null;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.e("", "DLG onFailure " + content);
			}

			@Override
			public void onStart() {
				Log.e("", "DLG START");
				// Each request opens a fresh progress dialog that onFinish closes.
				showdlg();
			}

			@Override
			public void onFinish() {
				Log.e("", "DLG onFinish");
				System.out.println(" ON onFinish ");
				closedlg();
				// Scrolls back to the post row 500 ms after the request ends.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mListView.setSelection(0);
					}
				}, 500);

			}

		});
	}

	/*
	 * 수신된 Intent객체 처리
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("", "-----------------------------NEW INTENT");

	}

	int versioncode = 0;

	JSONArray mjsonarray = new JSONArray();
	JSONArray mfavarray = new JSONArray();
	Button btnLoadMore;
	EditText message_write;
	Button mwrite;
	private Button startbtn;
	DisplayImageOptions userimgoptions;
	DisplayImageOptions options;
	private Button chattab;

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while this screen is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.viewboard);

		// The keyboard stays hidden on entry until the user taps the comment box.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mListView = (ListView) findViewById(R.id.listview1);

		// Avatar options: rounded corners of radius 45 and round_button for empty or failed
		// images; the second showImageOnLoading replaces the transparent placeholder set before
		// it.
		userimgoptions = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(45))
				.showImageOnLoading(android.R.color.transparent)
				.showImageForEmptyUri(R.drawable.round_button)
				.showImageOnFail(R.drawable.round_button)
				.showImageOnLoading(R.drawable.round_button)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		Intent i = getIntent();
		Bundle b = i.getExtras();
		// Two ways in: with a bbsid extra the post is fetched and mtid is that bbsid; otherwise
		// every post field comes from extras (tid, desc, nickname, wid, time as a long, imageYN,
		// image).
		if (b != null) {
			bbsid = (String) b.get("bbsid");
			if (bbsid != null && !bbsid.equals("")) {
				getbbsone(Config.APITYPE, bbsid);
				mtid = bbsid;
			} else {
				Log.e("", "bbbbsid " + bbsid);
				mtid = (String) b.get("tid");
				mdesc = (String) b.get("desc");
				mnickname = (String) b.get("nickname");
				mwid = (String) b.get("wid");
				ptime = b.getLong("time");
				imageYN = (String) b.get("imageYN");
				image = (String) b.get("image");
			}
			// Decides whether leaving this screen first opens LinkList.
			isNotification = b.getBoolean("isNotification");

		}

		// Options for the post's attached picture: ic_btn_select as placeholder, exact scaling,
		// EXIF rotation and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_btn_select)
				.showImageOnFail(R.drawable.ic_btn_select)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		message_write = ((EditText) findViewById(R.id.message_write));

		TextView message_btn = ((TextView) findViewById(R.id.commentbtn));
		message_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Log.e("", "DDDDDDDDDDDDDDDDDDDDD");
				// Commenting needs a stored wechatid preference; without one the user is asked for
				// it and nothing is sent. Empty text is never sent, which keeps addcomment's
				// first-character check in range.
				if (getPreference("wechatid").equals("")) {
					setnick();
				} else if (!message_write.getText().toString().equals("")) {
					addcomment(mtid, getPreference("myid"),
							getPreference("nickname"), message_write.getText()
									.toString(), mwid, mnickname);
				}
			}
		});
		ImageView share = (ImageView) findViewById(R.id.share);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes device id, poster id and post id, which banuser2 sends as myid, targetid
				// and wid.
				banuser2(Config.deviceId, mwid, mtid);
			}
		});
		final ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When the screen was opened from a notification, LinkList is started before this
				// activity finishes, so the user lands on the list.
				if (isNotification) {
					Intent in = new Intent(Viewboard.this, LinkList.class);
					startActivity(in);
				}
				finish();
			}
		});

		mbtnnick = (Button) findViewById(R.id.nickname);

		if (madapter == null) {
			madapter = new NAdapter(Viewboard.this);

		}

		if (madapter != null) {
			mListView.setAdapter(madapter);
		}
		// Only the extras path loads comments here; the bbsid path loads them from getbbsone's
		// callback once mwid is known.
		if (bbsid == null || bbsid.equals("")) {
			getpostone(Config.APITYPE, mtid, mwid);
		}

		// Ad banner set up with Config.adkey and test mode off.
		AdInfo adInfo = new AdInfo(Config.adkey);
		adInfo.setTestMode(false);

		AdView adView = (AdView) findViewById(R.id.ad_view);
		adView.setAdInfo(adInfo, this);

	}

	/**
	 * Asks for a name and stores it as the wechatid preference on Ok; any text is accepted, and if
	 * it is empty the comment button will ask again.
	 */
	public void setnick() {
		final EditText input;
		AlertDialog.Builder alert = new AlertDialog.Builder(Viewboard.this);

		alert.setMessage(getResources().getString(R.string.setnick));

		// Set an EditText view to get user input
		input = new EditText(Viewboard.this);

		alert.setView(input);

		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						setPreference("wechatid", value);
					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		alert.show();
	}

	public void showmsg(String strtxt) {
		Toast.makeText(Viewboard.this, strtxt, 1000).show();
	}

	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Posts myid, targetid and wid to banuser.php; the response is only printed and a failure is
	 * ignored, so the user gets no feedback either way.
	 */
	public void banuser2(String accesstoken, String targetid, String wid) {

		String postUrl = Config.Mainserver + "banuser.php";

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("myid", accesstoken);
		params.put("targetid", targetid);
		params.put("wid", wid);
		Log.e("", "myid " + accesstoken);
		Log.e("", "targetid " + targetid);
		client.post(postUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				System.out.println(response);

			}

			@Override
			public void onFailure(Throwable error, String content) {

			}
		});
	}

	/**
	 * Sends a comment on post bbsId, limited to one every 10 seconds counted from
	 * Config.writetime2, the time of the last successful send. Example: a send 4000 ms after the
	 * previous success is refused with the postingterm toast, and the text stays in the box.
	 */
	public void addcomment(String bbsId, String author, String nickname,
			String content, String targetid, String targetnickname) {

		String postUrl = Config.Mainserver + "bbsreplywrite.php";

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("bbsid", bbsId);
		params.put("author", author);
		params.put("nickname", nickname);
		params.put("content", content);
		// A leading "@" marks a reply, so replyid is sent only then; content is non-empty here
		// because the comment button checks it.
		if (content.substring(0, 1).equals("@")) {
			params.put("replyid", replyid);
		} else {
			params.put("replyid", "");
		}
		// Sets the shared Config.ischanged flag before the time check, so it is set even when the
		// send is refused.
		Config.ischanged=1;
		params.put("targetid", targetid);
		params.put("targetnickname", targetnickname);

		long timegap = System.currentTimeMillis() - Config.writetime2;
		Log.e("", "timegap>>>>>" + timegap);

		if (timegap < 10000) {
			Toast.makeText(
					this,
					getResources().getString(R.string.postingterm), 1000)
					.show();
		} else {
			// Cleared only when the comment is sent, so a refused one stays to be sent later.
			message_write.setText("");

			client.post(postUrl, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String response) {
					System.out.println(response);
					// Only a successful send restarts the 10-second wait.
					Config.writetime2 = System.currentTimeMillis();
					// Reloads the comments 500 ms later so the new one appears in the list.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							getpostone(Config.APITYPE, mtid, mwid);
						}
					}, 500);

					closedlg();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					closedlg();
					showmsg(getResources().getString(R.string.sendfail));
				}

				@Override
				public void onStart() {
					Log.e("", "DLG START");
					showdlg();
					System.out.println(" ON START ");
				}

				@Override
				public void onFinish() {
					Log.e("", "DLG onFinish");
					System.out.println(" ON onFinish ");
					closedlg();
					// Uses the focused view's window token to hide the keyboard, so a view in the
					// window must have focus, normally the comment box.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
							.getWindowToken(), 0);
				}

			});
		}
	}

	/**
	 * Deletes comment id from post mtid, sets Config.ischanged and reloads the comment list on
	 * success; the dialog is closed in onFinish and also in onFailure.
	 */
	public void delcomment(String id) {

		String postUrl = Config.Mainserver + "deletereply.php";

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("_id", id);
		params.put("tid", mtid);
		Config.ischanged=1;
		Log.e("", "DEL COMMENT START id ? " + id + " tid  ??" + mtid);
		client.post(postUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				System.out.println("DEL COMMENT RESULT " + response);
				getpostone(Config.APITYPE, mtid, mwid);

			}

			@Override
			public void onFailure(Throwable error, String content) {
				closedlg();
			}

			@Override
			public void onStart() {
				Log.e("", "DLG START");
				showdlg();

			}

			@Override
			public void onFinish() {
				Log.e("", "DLG onFinish");
				System.out.println(" ON onFinish ");
				closedlg();
			}

		});

	}

	/**
	 * position is already an index into mjsonarray, not a list row, because mOndelcomment converts
	 * it before calling. Confirming deletes that comment by its _id.
	 */
	public void askdel(final int position) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				Viewboard.this);

		// set dialog message
		alertDialogBuilder
				.setMessage(
						getResources().getString(R.string.delcomment))
				.setPositiveButton(R.string.okay,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									delcomment(mjsonarray.getJSONObject(
											position).getString("_id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// on user selecting our cancel button
								// close this dialog interface
								return;
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves mStackLevel under the "level" key before the base class stores its own state.
		savedInstanceState.putInt("level", mStackLevel);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// Does the same as the back icon: LinkList first when opened from a notification, then
		// finish.
		if (isNotification) {
			Intent in = new Intent(this, LinkList.class);
			startActivity(in);
		}
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	boolean isonstop = false;

	@Override
	public void onStop() {
		super.onStop();
		isonstop = true;
		Log.e("", "ON STOP");
	}

	protected void onResume() {
		super.onResume();

	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Builds one more row than there are comments. Row 0 is the post, and row p (p ≥ 1) shows
	 * mjsonarray[length − p], so the last array entry is at the top. Example: with 3 comments,
	 * rows 1, 2 and 3 show indices 2, 1 and 0.
	 */
	class NAdapter extends BaseAdapter {
		private Context mctx;
		private LayoutInflater mInflater;

		public NAdapter(Context ctx) {
			mctx = ctx;
			mInflater = LayoutInflater.from(mctx);
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types keep recycled post rows and comment rows apart, since each holder
			// fills a different set of fields.
			return (position == 0) ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			if (mjsonarray != null) {
				// A null mjsonarray after a failed load still leaves the post row.
				return mjsonarray.length() + 1;
			}
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Only a fresh row inflates its layout and looks up its views. A recycled row reuses
			// the holder from its tag, which matches because the list hands back only rows of the
			// same view type.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				if (getItemViewType(position) == 0) {
					convertView = mInflater.inflate(R.layout.boardcell_detail,
							null);
					viewHolder.desc = (TextView) convertView
							.findViewById(R.id.desc);
					viewHolder.nickname = (TextView) convertView
							.findViewById(R.id.name);
					viewHolder.time = (TextView) convertView
							.findViewById(R.id.time);
					viewHolder.detailphoto = (ImageView) convertView
							.findViewById(R.id.detailphoto);
					viewHolder.mypic = (ImageView) convertView
							.findViewById(R.id.mypic);

				} else {
					convertView = mInflater.inflate(R.layout.boardcell, null);
					viewHolder.combody = (TextView) convertView
							.findViewById(R.id.post_title);
					viewHolder.comnickname = (TextView) convertView
							.findViewById(R.id.nickname);
					viewHolder.comtime = (TextView) convertView
							.findViewById(R.id.time);
					viewHolder.delbtn = (ImageView) convertView
							.findViewById(R.id.delbtn);
					viewHolder.commentpic = (ImageView) convertView
							.findViewById(R.id.pic);

				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Post row: text from mdesc, the nickname, ptime formatted as yyyy/MM/dd HH:mm:ss, the
			// poster's photo and, when imageYN is "Y", the attached image.
			if (getItemViewType(position) == 0) {
				{
					viewHolder.desc.setText(mdesc);
					viewHolder.nickname.setText(mnickname);
					DateFormat formatter = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss");
					String time = formatter.format(new Date(ptime));
					viewHolder.time.setText("" + time);

					// A photo value holding the checked host after its first character is used as
					// a full URL; anything else is treated as a file name under
					// Config.ImageUplaod_A.
					if (ownphoto.indexOf("kakao.co.kr") > 0) {
						imageLoader.displayImage(ownphoto,
								viewHolder.mypic,
								userimgoptions, null);
						viewHolder.mypic .setOnClickListener(mOnownpic);
					} else {
						imageLoader
								.displayImage(Config.ImageUplaod_A + ownphoto,
										viewHolder.mypic,
										userimgoptions, null);
						viewHolder.mypic .setOnClickListener(mOnownpic);
					}
					// imageYN is null when the extras lacked it, which also hides the picture.
					if (imageYN != null && imageYN.equals("Y")) {
						viewHolder.detailphoto.setVisibility(View.VISIBLE);
						imageLoader.displayImage(Config.ImageUplaod_A + image,
								viewHolder.detailphoto, options, null);
					} else {
						viewHolder.detailphoto.setVisibility(View.GONE);
					}
				}
			} else {
				try {
					// Each comment row reads index mjsonarray.length() − position, which reverses
					// the server order.
					viewHolder.combody.setText(mjsonarray.getJSONObject(
							mjsonarray.length() - position).getString("content"));
					viewHolder.comnickname.setText(mjsonarray.getJSONObject(
							mjsonarray.length() - position).getString(
							"nickname"));
					String cophoto = mjsonarray.getJSONObject(
							mjsonarray.length() - position).getString("photo");
					if (cophoto.indexOf("kakao.co.kr") > 0) {

						imageLoader.displayImage(cophoto, viewHolder.commentpic,
								userimgoptions, null);

					} else {
						imageLoader.displayImage(
								Config.ImageUplaod_A + cophoto,
								viewHolder.commentpic, userimgoptions, null);

					}
					// An empty photo hides the picture; otherwise tapping it opens the commenter's
					// profile.
					if (cophoto.equals("")) {
						viewHolder.commentpic.setVisibility(View.GONE);
					} else {
						viewHolder.commentpic
								.setOnClickListener(mOncommentpic);
						viewHolder.commentpic.setVisibility(View.VISIBLE);
					}

					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// Starts at the current time, so a missing or unparseable date shows as 0
					// seconds.
					Date date = new Date();
					try {
						String mytime = mjsonarray.getJSONObject(
								mjsonarray.length() - position).getString(
								"date");
						long qu = dateFormat.parse(mytime).getTime();
						date.setTime(qu);
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					viewHolder.comtime.setText(calculateTime(date));

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// When the comment's author equals the myid preference the row button deletes the
				// comment, otherwise it starts a reply.
				String wid = "";
				try {
					wid = mjsonarray.getJSONObject(
							mjsonarray.length() - position).getString("author");
				} catch (JSONException e) {

					e.printStackTrace();
				}
				Log.e("", "WWWWWWWWW ID " + wid);
				if (getPreference("myid").equals(wid)) {
					viewHolder.delbtn.setImageResource(R.drawable.delreply);
					viewHolder.delbtn.setOnClickListener(mOndelcomment);
				} else {
					viewHolder.delbtn.setImageResource(R.drawable.reply);
					viewHolder.delbtn.setOnClickListener(mOnreply);
				}
			}
			return convertView;
		}

		private android.view.View.OnClickListener mOnreply = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mListView.getPositionForView((View) v
						.getParent());

				String nickname = "";
				try {
					nickname = mjsonarray.getJSONObject(
							mjsonarray.length() - position)
							.getString("nickname");
					replyid = mjsonarray
							.getJSONObject(mjsonarray.length() - position)
							.getString("author");
				} catch (JSONException e) {

					e.printStackTrace();
				}
				message_write.setText("@" + nickname + " ");
			}
		};
		/**
		 * Opens DetailView for the tapped comment's author with request code 77. It passes the
		 * author as _id, the nickname as wechatid, the user's own wechatid, the photo and an empty
		 * sex. Each extra is read in its own try, so one missing field does not drop the others.
		 */
		private android.view.View.OnClickListener mOncommentpic = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mListView.getPositionForView((View) v
						.getParent());
				Intent in = new Intent(Viewboard.this, DetailView.class);
				try {
					in.putExtra("_id", mjsonarray.getJSONObject(
							mjsonarray.length() - position)
							.getString("author"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					in.putExtra("wechatid", mjsonarray.getJSONObject(
							mjsonarray.length() - position)
							.getString("nickname"));
				} catch (JSONException e) {

					e.printStackTrace();
				}
				in.putExtra("mwechatid", getPreference("wechatid"));
				try {
					in.putExtra("photo", mjsonarray.getJSONObject(
							mjsonarray.length() - position).getString("photo"));
				} catch (JSONException e) {

					e.printStackTrace();
				}
				in.putExtra("sex", "");

				startActivityForResult(in, 77);
			}
		};
		/**
		 * Works like mOncommentpic but for the poster, taking the shared post fields instead of a
		 * comment entry.
		 */
		private android.view.View.OnClickListener mOnownpic = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mListView.getPositionForView((View) v
						.getParent());
				Intent in = new Intent(Viewboard.this, DetailView.class);
				in.putExtra("_id", mwid);

				in.putExtra("wechatid", mnickname);

				in.putExtra("mwechatid", getPreference("wechatid"));

				in.putExtra("photo", ownphoto);

				in.putExtra("sex", "");

				startActivityForResult(in, 77);
			}
		};

		private android.view.View.OnClickListener mOndelcomment = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mListView.getPositionForView((View) v
						.getParent());
				// Converts the row to an array index here, so askdel gets the same index getView
				// used to draw this row.
				askdel(mjsonarray.length() - position);
			}
		};

	}

	/**
	 * Holds the views of one row; post rows fill desc, nickname, time, detailphoto and mypic, and
	 * comment rows fill combody, comnickname, comtime, delbtn and commentpic.
	 */
	public class ViewHolder {

		TextView combody;
		TextView comnickname;
		TextView comtime;

		LinearLayout empty;
		ImageView commentpic;
		ImageView delbtn;
		TextView desc;
		TextView nickname;
		TextView time;
		ImageView detailphoto;
		ImageView mypic;

		TextView name;
		ImageView mailbtn;

		TextView age;

		TextView mymsg;
		ImageView fav;

	}

	/**
	 * Shows mDialog with msg on the UI thread, indeterminate and not cancelable. It does nothing
	 * while mDialog is null and does not show an already visible dialog again.
	 */
	void showdlg(final String msg) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mDialog != null) {
					if (mDialog != null) {
						mDialog.setIndeterminate(true);
						mDialog.setCancelable(false);
						mDialog.setMessage(msg);

						if (!mDialog.isShowing()) {
							mDialog.show();
						}
					}
				}
			}
		});

	}

	/**
	 * Creates and shows a new cancelable progress dialog without a title on each call and stores
	 * it in pd.
	 */
	public void showdlg() {

		pd = new ProgressDialog(Viewboard.this);
		// The window feature is requested before show, while the dialog's window is still unset
		// up.
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setProgressStyle(5);
		pd.setCancelable(true);
		pd.show();
	}

	/**
	 * Does nothing before showdlg has run; dismissing an already dismissed dialog has no further
	 * effect, so onFailure and onFinish may both call this.
	 */
	public void closedlg() {
		if (pd != null)
			pd.dismiss();
	}

	/**
	 * Divisors for calculateTime's chain of units: 60 seconds, 60 minutes, 24 hours, 30 days, 12
	 * months.
	 */
	public static final int SEC = 60;
	public static final int MIN = 60;
	public static final int HOUR = 24;
	public static final int DAY = 30;
	public static final int MONTH = 12;

	/**
	 * Turns the age of date into a count plus a unit string. Each test divides diffTime in place,
	 * so the next test sees the next larger unit. Example: 7500 seconds is not under 60; 7500/60 =
	 * 125 is not under 60; 125/60 = 2 is under 24, giving "2" followed by the hr string.
	 */
	public String calculateTime(Date date) {
		long curTime = System.currentTimeMillis();
		long regTime = date.getTime();
		long diffTime = (curTime - regTime) / 1000;

		String msg = null;

		if (diffTime < SEC) {
			// sec
			if(diffTime<0)
			//현재 시간이 등록 시간보다 이전인 경우 1초로 치환
			diffTime=1;
			msg = diffTime + getResources().getString(R.string.sec);
		} else if ((diffTime /= SEC) < MIN) {
			// min
			System.out.println(diffTime);
			msg = diffTime + getResources().getString(R.string.minute);
		} else if ((diffTime /= MIN) < HOUR) {
			// hour
			msg = (diffTime) + getResources().getString(R.string.hr);
		} else if ((diffTime /= HOUR) < DAY) {
			// day
			msg = (diffTime) + getResources().getString(R.string.day);
		} else if ((diffTime /= DAY) < MONTH) {
			// month
			msg = (diffTime) + getResources().getString(R.string.month);
		} else {
			msg = (diffTime) + getResources().getString(R.string.year);
		}

		return msg;
	}

	/**
	 * Orders JSON objects ascending by their integer timeidx. If a read fails, any value not yet
	 * read stays 0, so a first object without timeidx compares equal to anything.
	 */
	public class listComparator implements Comparator<JSONObject> {
		// 오름차순
		@Override
		public int compare(JSONObject first, JSONObject second) {
			int aa = 0;
			int bb = 0;
			try {
				try {
					aa = first.getInt("timeidx");
					bb = second.getInt("timeidx");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return aa < bb ? -1 : aa == bb ? 0 : 1;
		}
	}

	CountDownTimer cdt = null;

}
