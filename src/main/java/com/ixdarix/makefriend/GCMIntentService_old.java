/*
 * An earlier push receiver that stores chat pushes in a JSON list in preferences rather than a
 * database. A "0" push is appended to "recvlist" and raises "mailcnt"; a "1" push reads "wid" and
 * gets a suffix added to its text. Each push then posts a toast, builds a timestamped notification
 * and calls the general listener. Sound and the tap action are added only when a foreground task
 * is found.
 */
package com.ixdarix.makefriend;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService_old extends GCMBaseIntentService {
	private static final String TAG = "GCM";

	private int sound_correct;

	ArrayList<JSONObject> recvlist = new ArrayList<JSONObject>();
	String message = "";
	/**
	 * Shows the same toast for every push, whatever its type.
	 */
	private Handler handler = new Handler() {
  	  @Override
  	  public void handleMessage(Message msg) {
  	        Context context = getApplicationContext();
  	        int duration = Toast.LENGTH_LONG;

  				Toast toast = Toast.makeText(context, getResources().getString(R.string.recvnoti), duration);
  	      		 toast.show();
  	        
  	    }
  	 };
  	
	/**
	 * Of the three, only gcmListener is called in this class.
	 */
	static ReceiveGCMListenerChat gcmListenerChat;
	static ReceiveGCMListener gcmListener;
	static ReceiveGCMListenerMsg gcmListenerMsg;
	
	public GCMIntentService_old() {
		super(Config.SENDER_ID);
	}

	// Push message
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		showMessage(context, intent);
	}

	@Override
	protected void onError(Context context, String msg) {
		Log.w(TAG, "onError!! " + msg);
	}

	@Override
	protected void onRegistered(Context context, String regID) {
		
		// Null or empty ids are skipped; a real id is stored and sent to the server.
		if(regID!=null && !regID.equals("")){
			Log.w(TAG, "onRegistered!! " + regID);
			setPreference("regID", regID);
			updategcm(Config.deviceId,regID);
		
		}
	}

	protected String getPreference(String key) {
		SharedPreferences pref = getSharedPreferences(Config.prefkey, MODE_PRIVATE);
		// A missing key reads as "Y", so "soundYN" defaults to sound on.
		return pref.getString(key, "Y");
	}
	protected int getPreference(String key,int nodef) {
		SharedPreferences pref = getSharedPreferences(Config.prefkey, MODE_PRIVATE);
		return pref.getInt(key, nodef);
	}

	protected void setPreference(String key, String value) {
		SharedPreferences pref = getSharedPreferences(Config.prefkey, MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString(key, value);
		ed.commit();
		
	}
	protected void setPreference(String key, int value) {
		SharedPreferences pref = getSharedPreferences(Config.prefkey, MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(key, value);
		ed.commit();
	}

	@Override
	protected void onUnregistered(Context context, String regID) {
		Log.w(TAG, "onUnregistered!! " + regID);
		Log.e("","111");
	}

	public void showToast(){
		Toast.makeText(GCMIntentService_old.this, "RegID", Toast.LENGTH_LONG).show();
	}
	
	public void loadmsg(){
    	JSONArray parray;
		try {
			// Clearing happens only after a successful parse, so unreadable text keeps the current
			// list.
			parray = new JSONArray(getPreference("recvlist"));
		
			recvlist.clear();
			for(int i=0;i<parray.length();i++){
				recvlist.add(parray.getJSONObject(i));	
			} 		
		} catch (JSONException e1) {
		
			e1.printStackTrace();
		}
   	}
	
	
	// Stores a received message in the saved list and bumps the mail count
	public void savemsg(String wechatid,String msg,String _id,String photo){
		JSONObject json = new JSONObject();
		
		try {
			Date currentTime = new Date();
			json.put("wechatid", wechatid);
			json.put("msgs", msg);
			json.put("_id", _id);
			// Milliseconds here, unlike the seconds stored by the newer service.
			json.put("time",currentTime.getTime());
			Log.e("","PPPPPPP "+photo);
			// Every "member" in the path becomes "smember", so "a/member/b.jpg" becomes
			// "a/smember/b.jpg".
			json.put("sphoto",photo.replace("member", "smember"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		recvlist.add(json);
		
		JSONArray jarry = new JSONArray();
		for(int i=0;i<recvlist.size();i++){ 
			try {
				jarry.put(i, recvlist.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		setPreference("recvlist", jarry.toString());
		// A missing count starts at 0, so the first saved push stores 1.
		int mailcnt = getPreference("mailcnt",0);
		mailcnt++;
		setPreference("mailcnt", mailcnt);
		Log.e("recvlist ", jarry.toString());
	}
	private void showMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
	
		Log.e("get from server",extras.toString());

		NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);	

		message =  extras.getString("message_text");
		String sender = extras.getString("sender");
		
		String _id = extras.getString("_id");
		String photo = extras.getString("photo");
		String msgType = extras.getString("msgtype");
		String wid = "";
		// Only chat pushes are saved to the list; board pushes only change the message text.
		if(msgType.equals("0")){
			loadmsg();
			savemsg(sender,message,_id,photo);	
		}
		
		else if(msgType.equals("1")){ 
			// The wid is sent to the launched screen as "tid"; other types pass an empty string.
			wid = extras.getString("wid");
			message += " "+getResources().getString(R.string.leavemsg);
			
		}
		
		
		Log.e("get from server",_id.toString());
		Log.e("get from server",sender.toString());
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification);
		views.setTextViewText(R.id.tv_message, message);
		String strNoon = "";
		Calendar calendar = Calendar.getInstance();
		Log.e("","111");
		// 12-hour field, 0 to 11; its 0 is the 12 o'clock hour, so half past noon shows as "PM 12:30".
		int hour = calendar.get(Calendar.HOUR);
		if (hour == 0) {
			hour = 12;
		}
		int minute = calendar.get(Calendar.MINUTE);

		if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
			strNoon = "AM";
		} else {
			strNoon = "PM";
		}
		Log.e("","111");
		StringBuilder NoticTime = new StringBuilder(strNoon);
		NoticTime.append(" ").append(hour).append(":");
		
		if(minute<10){
			NoticTime.append("0");
		}
		NoticTime.append(minute);
		views.setTextViewText(R.id.tv_date, NoticTime.toString());
		views.setTextViewText(R.id.wechatid, sender.toString()+"  >  ");
		Log.e("","111");
		
		Notification notification = new Notification();
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		notification.contentView = views;
		notification.icon = R.drawable.notiicon;
		notification.when = System.currentTimeMillis();

		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
		notification.contentIntent = contentIntent;
		Intent toLaunch = null;
		// Any type other than "0", including unknown ones, opens the board view.
		if(msgType.equals("0")){		
			toLaunch = new Intent(context, LinkList.class);
		}
		else{
			toLaunch = new Intent(context, Viewboard.class);
		}
		toLaunch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.e("","111");
		toLaunch.putExtra("tid", wid);
		toLaunch.putExtra("isNotification", true);
		// FLAG_ONE_SHOT lets the pending intent fire once. Request code 0 means later pushes share
		// it, and FLAG_UPDATE_CURRENT gives it the latest push's extras.
		PendingIntent intentBack = PendingIntent.getActivity(context, 0,toLaunch, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		GET_GCM();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		String firstActivity = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getClassName();
		Log.e("",("TOP ACTIVITY"+firstActivity));
		Config.pushmsg = message;
		// When a foreground task is found, sound follows "soundYN" and a tap opens the target
		// screen; otherwise a tap fires the empty intent.
		if(!firstActivity.equals("")){
			
			if (getPreference("soundYN").equals("Y")) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
				
			notification.contentIntent = intentBack;
			
		}
		// The general listener is called whichever screen is in front.
		if (gcmListener != null) gcmListener.onReceiveGCM();
		// Fixed id 0 replaces any earlier notification from this service.
		notificationMgr.notify(0, notification);
	}
	

	
	public void GET_GCM(){
		// The thread only posts to the handler, which shows the toast.
		Thread mainrun = new Thread(new Runnable(){
			 public void run(){
				 handler.sendEmptyMessage(0);
			 }
		});
		mainrun.start();
	}
	public void updategcm(String accesstoken, String regid) {
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		
		params.put("accessToken", accesstoken);
		params.put("pushToken", regid);
		params.put("type",Config.APITYPE);
		params.put("email", Config.EM);
		params.put("phone", Config.phone);
		Log.e("","updatepush ");
		// Posts to the server path "updategcm"; the reply is only logged.
		client.post(Config.Mainserver+"updategcm", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				Log.e("","updateprofile "+response);
				
			}
			@Override
			public void onFailure(Throwable error, String content) {
				System.out.println(error.getMessage());
				
			}
		});
	}
	
}
