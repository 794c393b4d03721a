/*
 * Shows the message history with one other user, lets this user send new messages to them, and
 * refreshes when a push arrives. onCreate opens both database helpers, loads the rows for the
 * intent's userSeq extra into userlist and binds AdListAdapter, which reads userlist directly on
 * every call. Sending stores the row locally, appends it to userlist, posts it to the server and
 * redraws the list, while onReceiveGCM reloads userlist from the database instead. Closing or
 * going back opens LinkList first when no running task has LinkList as its base activity.
 */
package com.db;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.ixdarix.makefriend.BaseActivity;
import com.ixdarix.makefriend.Config;
import com.ixdarix.makefriend.GCMIntentService;
import com.ixdarix.makefriend.LinkList;
import com.ixdarix.makefriend.R;
import com.ixdarix.makefriend.ReceiveGCMListenerChat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CocoroMsgdetail extends BaseActivity implements ReceiveGCMListenerChat {

	private View actionview, justview;


	private TextView nobodymsg;


	private Button chattab, setting;
	private AdListAdapter madapter;
	private LinearLayout roomlay;
	private ListView mListView;
	public static boolean isLeftButton = true;

	JSONObject json, json2;
	public ProgressDialog mDialog;// 프로그레스 다이얼로그
	private MessageOperations msgoperation;

	/**
	 * Intent extras; the shown code reads userSeq as the other user's id, name as the value sent
	 * as taregtkakaoid, and pic as that user's photo path.
	 */
	Bundle bun;
	public static Button buttonRight, buttonLeft, button;
	private ChatOperations chatDBoperation;

	TimerTask myTask;
	DisplayImageOptions options;
	Timer timer;
	TextView title;

	private static String strLanguage = "";
	String message = "";
	int mStackLevel = 1;
	String userSeq = "";

	public boolean isChatroom = false;
	boolean isfirst = false;
	boolean isfirst2 = false;
	boolean isfirst3 = false;


	boolean isfeedback = false;
	public static LinearLayout joinFragLay1_1;
	public static LinearLayout joinFragLay1_2;
	/**
	 * Starts true and is cleared in onCreate only when a running task has LinkList as its base;
	 * while it stays true, closing this screen starts LinkList before finishing.
	 */
	boolean isfrompush = true;
	/**
	 * Rows the adapter draws; the send button appends to it and onReceiveGCM swaps in a freshly
	 * queried list, both on the UI thread and both followed by notifyDataSetChanged.
	 */
	ArrayList<Message> userlist = new ArrayList<Message>();
	private String womentxt = "";
	boolean ismaintab = true;
	int isresponse = 0;
	int timeidx = 0;
	int newtimeidx = 0;
	int pplidx = 0;
	private boolean Isresponse = false;
	CountDownTimer cdt = null;
	boolean isonstop = false;
	public static CocoroMsgdetail self;
	



	/**
	 * Holds one row's child views; getView stores it on the row with setTag so a recycled row
	 * skips the findViewById lookups.
	 */
	public class ViewHolder {

		TextView msg;
		TextView time;
		ImageView profileImg;
		FrameLayout txt_msg_frame;
		LinearLayout txt_time_bk;
		RelativeLayout piclay;

	}

	

	

	/**
	 * Turns a seconds-since-epoch string into a yyyyMMddHHmm string with the Korean locale and the
	 * device's default time zone; a null or non-numeric value throws NumberFormatException from
	 * Long.parseLong.
	 */
	private String formatTime2(String regdate) {
		Log.e("", "java.util.Locale.getDefault()" + java.util.Locale.getDefault());

		Locale locale = new java.util.Locale("ko", "KR");

		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmm", locale);
		// Stored times are whole seconds, so multiplying by 1000 gives the milliseconds Timestamp
		// expects; for example "90" becomes 90000 ms, a minute and a half after the epoch.
		Timestamp stamp = new Timestamp(Long.parseLong(regdate) * 1000);
		Date date = new Date(stamp.getTime());
		System.out.println(date);

		String dateString = fmt.format(date);

		return dateString;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("", "-----------------------------NEW INTENT");
		

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Configuration systemConfig=getResources().getConfiguration();
		Locale systemLocale=systemConfig.locale;

		// Registers this screen as the static chat listener so a push can call onReceiveGCM;
		// onDestroy clears it again.
		GCMIntentService.gcmListenerChat = this;

		// Empty or failing photo URIs fall back to ic_btn_select, and resetting before load keeps
		// a recycled row from briefly showing the previous row's photo while the new one fades in
		// over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_btn_select).showImageOnFail(R.drawable.ic_btn_select).resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();

		// Both helpers must be open before getMSGS below and before any push reload; they stay
		// open until onDestroy.
		chatDBoperation = new ChatOperations(this);
		chatDBoperation.open();
		msgoperation = new MessageOperations(this);
		msgoperation.open();

		Log.e("", "ADDED " + chatDBoperation.getAllChats().size());
		mDialog = new ProgressDialog(CocoroMsgdetail.this);
		
		strLanguage = systemLocale.getLanguage();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.cocoromsgdetail);

		nobodymsg = (TextView) findViewById(R.id.nobodymsg);

		womentxt = getResources().getString(R.string.woman);


		isfirst3 = false;
		bun = getIntent().getExtras();
		Log.e("", "MY+"+getPreference("userSeq"));
		// Loads the stored rows for the conversation with the user named by the userSeq extra,
		// before the adapter exists, so its first count is already correct.
		userlist = msgoperation.getMSGS(getPreference("myid"), bun.getString("userSeq"));
		Log.e("", "userlist SIZE " + userlist.size());
		isfeedback = true;


		ImageView closebtn = (ImageView) findViewById(R.id.back);
		closebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// The close button does the same work as onBackPressed, but starts LinkList before
				// the interstitial rather than after it.
				if(isfrompush){
					Intent i = new Intent(CocoroMsgdetail.this, LinkList.class);
					startActivity(i);
				}
				StartInterstitialView();
				finish();
			}
		});
		final EditText et1 = (EditText) findViewById(R.id.message_write);
		TextView sendbtn = (TextView) findViewById(R.id.commentbtn);
		sendbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only an exactly empty field is rejected; a message made of spaces passes and is
				// stored and sent.
				if (et1.getText().toString().equals("")) {
					Toast.makeText(CocoroMsgdetail.this, R.string.inputmsg, Toast.LENGTH_SHORT).show();
				} else {

					// The row is stored and shown before the post is made. If the post fails, the
					// message stays in the local history and sendmsg tells the user it was not sent.
					Message mymsg = msgoperation.addObject(et1.getText().toString(), getPreference("myid"), bun.getString("userSeq"));
					userlist.add(mymsg);

					// The text is read again here, so this call must stay before setText("") or an
					// empty message would be posted; the name extra is passed in the wechatid
					// slot.
					sendmsg(bun.getString("userSeq"), bun.getString("name"), et1.getText().toString(), getPreference("myid"), getPreference("wechatid"));

					et1.setText("");
					// Inside a click this is already the UI thread, so the runnable runs at once;
					// it hides the empty-list notice when at least one row exists and redraws with
					// the appended row.
					runOnUiThread(new Runnable() {
						public void run() {
							if (userlist.size() == 0) {
								nobodymsg.setVisibility(View.VISIBLE);
							} else {
								nobodymsg.setVisibility(View.GONE);
							}
							madapter.notifyDataSetChanged();
						}
					});
				}

			}
		});


		// Created once per activity; it keeps no copy of the rows, so a reloaded userlist needs
		// only notifyDataSetChanged.
		if (madapter == null) {
			madapter = new AdListAdapter(this);

		}




		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setAdapter(madapter);
		// Selecting the position equal to the row count moves the list to its end, so the newest
		// rows are in view when the screen opens.
		mListView.setSelection(madapter.getCount());

		AdInfo adInfo = new AdInfo(Config.adkey);
		adInfo.setTestMode(false);
		AdView adView = (AdView) findViewById(R.id.ad_view);
		adView.setAdInfo(adInfo, this);

		LoadInterstitialView();
		
		try {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

			// treated as opened from a push unless LinkList is the base of a running task
			isfrompush =true;
			// Looks at up to 100 running tasks; a task whose base is LinkList means the app was
			// opened normally, so closing only finishes this screen.
			List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(100); 
			for(int i = 0; i < alltasks.size(); i++){ 

				if(alltasks.get(i).baseActivity.getClassName().equals("com.ixdarix.makefriend.LinkList")) {
					isfrompush = false;
					break;
				}
				Log.d("INFO", "base=" + alltasks.get(i).baseActivity.getPackageName() + ",top=" + alltasks.get(i).topActivity.getPackageName()); 
				Log.d("INFO", "base=" + alltasks.get(i).baseActivity.getClassName() + ",top=" + alltasks.get(i).topActivity.getClassName()); 
			} 
		} catch (Throwable t){
			
		}

		
	}

	public void Initnetwork() {
	}

	/**
	 * The message is posted to Config.Mainserver plus "sendmemo.php". Field names are sent exactly
	 * as written here. The result is ignored; a failure is shown as a toast.
	 */
	private void sendmsg(String _id, String wechatid, String msg, String mid, String mwechatid) {
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();

		String fullurl = Config.Mainserver + "sendmemo.php";

		// The other user's id goes out as targetid and this user's id as myid; the photo
		// preference and Config.APITYPE are added to every post.
		params.put("targetid", _id);
		params.put("taregtkakaoid", wechatid);
		params.put("myid", mid);
		params.put("mykakaoid", mwechatid);
		params.put("msg", msg);
		params.put("mphoto", getPreference("photo"));
		params.put("type", Config.APITYPE);
		
		Log.e("", "P->" + _id);
		Log.e("", "P->" + wechatid);
		Log.e("", "P->" + mid);
		Log.e("", "P->" + mwechatid);
		Log.e("", "P->" + msg);
		
		// The callback fires after the post finishes; onSuccess only prints the response body, so
		// nothing on screen changes.
		client.post(fullurl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String json) {
				System.out.println(json);

			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				showmsg(getResources().getString(R.string.sendfail));
			}
		});

	}

	@Override
	public void onBackPressed() {
		StartInterstitialView();
		// Starts the interstitial, then LinkList when this screen was opened from a push, then
		// finishes.
		if(isfrompush){
			Intent i = new Intent(CocoroMsgdetail.this, LinkList.class);
			startActivity(i);
		}
		finish();
	}

	public void showmsg(String msg) {
		Toast.makeText(CocoroMsgdetail.this, msg, 1000).show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Saves mStackLevel under "level" before the base class writes its own state.
		outState.putInt("level", mStackLevel);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		isonstop = true;
		Log.e("", "ON STOP");
	}

	@Override
	protected void onResume() {
		// The helpers stay open from onCreate until onDestroy, so a push that lands while this
		// screen is paused can still reload the list; open here returns the same database.
		chatDBoperation.open();
		msgoperation.open();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.e("","ON onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy(){
		// Clears the static listener only while it still points here, so a newer instance that
		// registered itself keeps receiving pushes.
		if (GCMIntentService.gcmListenerChat == this) {
			GCMIntentService.gcmListenerChat = null;
		}
		chatDBoperation.close();
		msgoperation.close();
		super.onDestroy();	
	}


	public void addUser(View view) {

	}

	public void deleteFirstUser(View arg0) {

	}

	@Override
	public void onReceiveGCM() {

		Log.e("", "onReceiveMemo msg detail");

		runOnUiThread(new Runnable() {
			public void run() {
				// Replaces userlist with a fresh query instead of appending, so rows added by the
				// send button are read back along with incoming ones; the adapter sees the new
				// list because it reads the field on every call.
				userlist = msgoperation.getMSGS(getPreference("myid"), bun.getString("userSeq"));
				madapter.notifyDataSetChanged();
			}
		});

	}

	class AdListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mctx;

		public AdListAdapter(Context context) {

			mctx = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return userlist.size();
		}


		@Override
		public Object getItem(int arg0) {
			// getView looks rows up by position in userlist, so item objects and ids are not used.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// A new row is inflated only when the list has none to recycle; otherwise the cached
			// ViewHolder is taken from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_message, null);
				viewHolder = new ViewHolder();
				viewHolder.time = (TextView) convertView.findViewById(R.id.txt_time);
				viewHolder.msg = (TextView) convertView.findViewById(R.id.txt_msg);
				viewHolder.txt_msg_frame = (FrameLayout) convertView.findViewById(R.id.txt_msg_frame);
				viewHolder.txt_time_bk = (LinearLayout) convertView.findViewById(R.id.txt_time_bk);
				viewHolder.piclay = (RelativeLayout) convertView.findViewById(R.id.piclay);

				viewHolder.profileImg = (ImageView) convertView.findViewById(R.id.profileImg);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}




			viewHolder.time.setText(formatTime(userlist.get(position).gettime()));
			Log.e("",""+getPreference("userSeq")+"/////"+userlist.get(position).getsend()+"////"+userlist.get(position).getrecv());

			// A row is drawn as this user's own when its sender equals the myid preference; every
			// other row, including ones this user sent to the other side under a different id,
			// goes on the left.
			if (getPreference("myid").equals(userlist.get(position).getsend())) {

				// Both rules are set each time, with 0 removing the opposite one, because a
				// recycled row keeps the alignment of the row it showed before; the photo goes
				// right, the bubble left of it and the time left of the bubble.
				RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) viewHolder.piclay.getLayoutParams();
				params0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params0.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				viewHolder.piclay.setLayoutParams(params0);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.txt_msg_frame.getLayoutParams();
				params.addRule(RelativeLayout.LEFT_OF, viewHolder.piclay.getId());
				params.addRule(RelativeLayout.RIGHT_OF, 0);
				viewHolder.txt_msg_frame.setLayoutParams(params);

				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewHolder.txt_time_bk.getLayoutParams();
				params2.addRule(RelativeLayout.LEFT_OF, viewHolder.txt_msg_frame.getId());
				params2.addRule(RelativeLayout.RIGHT_OF, 0);
				viewHolder.txt_time_bk.setLayoutParams(params2);

				viewHolder.msg.setText("" + userlist.get(position).getcontent());
				viewHolder.msg.setBackgroundResource(R.drawable.chat_me);

				String surl = getPreference("photo");

				// A null or empty path shows the fallback image; a path containing kakao.co.kr
				// past its first character is used as a full URL; a path already containing
				// smember gets the Config.ImageUplaod_A prefix; any other path has member swapped
				// for smember first.
				if (surl == null || surl.equals("")) {
					
					imageLoader.displayImage("", viewHolder.profileImg, options, null);
				} else {
					if (surl.indexOf("kakao.co.kr") > 0) {
						imageLoader.displayImage(surl, viewHolder.profileImg, options, null);
					}else if(surl.indexOf("smember")>=0){
						imageLoader.displayImage(Config.ImageUplaod_A + surl, viewHolder.profileImg, options, null);
					}else{
						// For example "member/a.jpg" becomes "smember/a.jpg" before the prefix is
						// added; replace swaps every occurrence, not just the first.
						surl = surl.replace("member", "smember");
						Log.e("", "XXXXX >> "+surl);
						imageLoader.displayImage(Config.ImageUplaod_A + surl, viewHolder.profileImg, options, null);	
					}
				}
			} else {

				RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) viewHolder.piclay.getLayoutParams();
				params0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				viewHolder.piclay.setLayoutParams(params0);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.txt_msg_frame.getLayoutParams();
				params.addRule(RelativeLayout.RIGHT_OF, viewHolder.piclay.getId());
				params.addRule(RelativeLayout.LEFT_OF, 0);
				viewHolder.txt_msg_frame.setLayoutParams(params);

				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewHolder.txt_time_bk.getLayoutParams();
				params2.addRule(RelativeLayout.RIGHT_OF, viewHolder.txt_msg_frame.getId());
				params2.addRule(RelativeLayout.LEFT_OF, 0);
				viewHolder.txt_time_bk.setLayoutParams(params2);

				viewHolder.msg.setText("" + userlist.get(position).getcontent());
				viewHolder.msg.setBackgroundResource(R.drawable.chat_you);

				// The other user's photo path comes from the pic extra and goes through the same
				// source rules as the own photo above.
				String surl = bun.getString("pic");

				if (surl == null || surl.equals("")) {
					
					imageLoader.displayImage("", viewHolder.profileImg, options, null);
				} else {
					if (surl.indexOf("kakao.co.kr") > 0) {
						imageLoader.displayImage(surl, viewHolder.profileImg, options, null);
					}else if(surl.indexOf("smember")>=0){
						imageLoader.displayImage(Config.ImageUplaod_A + surl, viewHolder.profileImg, options, null);
					}else{
						surl = surl.replace("member", "smember");
						Log.e("", "XXXXX >> "+surl);
						imageLoader.displayImage(Config.ImageUplaod_A + surl, viewHolder.profileImg, options, null);	
					}
				}
			}

			return convertView;
		}


		/**
		 * Formats a seconds-since-epoch string as MM/dd HH:mm in the default locale and time zone;
		 * in a UTC zone "0" gives "01/01 00:00" and "86400" gives "01/02 00:00".
		 */
		private String formatTime(String regdate) {


			SimpleDateFormat fmt = new SimpleDateFormat("MM/dd HH:mm", java.util.Locale.getDefault());
			Timestamp stamp = new Timestamp(Long.parseLong(regdate) * 1000);
			Date date = new Date(stamp.getTime());
			System.out.println(date);

			String dateString = fmt.format(date);

			return dateString;
		}


	}

	
}
