/*
 * Turns push messages into stored chat rows, a custom notification and a toast, and records the
 * device's push registration. onMessage passes each push to showMessage, which drops any msgtype
 * other than "0" or "1" and builds a timestamped notification. It then writes the message and chat
 * entry through the two database helpers, posts a toast and notifies whichever listener fits the
 * foreground screen. The fields msgType and message carry the latest push from showMessage to the
 * handler, so they must be set before GET_GCM runs. onRegistered saves the new id in preferences
 * and posts it to the server.
 */
package com.ixdarix.makefriend;

import android.annotation.SuppressLint;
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

import com.db.ChatOperations;
import com.db.CocoroMsgdetail;
import com.db.MessageOperations;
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

@SuppressLint("ShowToast")
public class GCMIntentService extends GCMBaseIntentService {
	private MessageOperations msgoperation;
	private ChatOperations chatDBoperation;
	private static final String TAG = "GCM";

	private int sound_correct;

	/**
	 * In-memory copy of the "recvlist" preference: loadmsg replaces it from storage, and savemsg
	 * appends to it and writes the whole list back.
	 */
	ArrayList<JSONObject> recvlist = new ArrayList<JSONObject>();
	/**
	 * Written by showMessage and read later by the handler, so the toast reflects the most recent
	 * push's type.
	 */
	String msgType = "";
	String message = "";
	
    /**
     * Created without a Looper, so it binds to the thread that builds the service. Types other
     * than "0" and "1" show no toast.
     */
    private Handler handler = new Handler() {
  	  @Override
  	  public void handleMessage(Message msg) {
  	        Context context = getApplicationContext();
  	        int duration = Toast.LENGTH_LONG;
  	        if(msgType.equals("0")){
  				Toast toast = Toast.makeText(context, getResources().getString(R.string.recvnoti), duration);
  	      		 toast.show();
  	        }		
  	        
  	        else if(msgType.equals("1")){
  	        	Toast toast = Toast.makeText(context, getResources().getString(R.string.recvnoti2), duration);
					
  	      		 toast.show();
  	        }
  	    }
  	 };
  	
	/**
	 * Set from outside this class; showMessage calls at most one of the three per push, chosen by
	 * the foreground activity, and skips a null one.
	 */
	public static ReceiveGCMListenerChat gcmListenerChat;
	static ReceiveGCMListener gcmListener;
	public static ReceiveGCMListenerMsg gcmListenerMsg;
	
	public GCMIntentService() {
		// The sender id is handed to the GCM base class for registration.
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
		
		// A null or empty id is ignored; a real one is saved under "regID" before being posted
		// with the device id.
		if(regID!=null && !regID.equals("")){
			Log.w(TAG, "onRegistered!! " + regID);
			setPreference("regID", regID);
			updategcm(Config.deviceId,regID);
		
		}
	}

	protected String getPreference(String key) {
		SharedPreferences pref = getSharedPreferences(Config.prefkey, MODE_PRIVATE);
		// A missing string key reads as "Y". For "recvlist" that is not a JSON array, so loadmsg
		// stops in its catch and leaves the list as it was.
		return pref.getString(key, "Y");
	}
	protected int getPreference(String key,int nodef) {
		SharedPreferences pref = getSharedPreferences(Config.prefkey, MODE_PRIVATE);
		// Returns nodef when the key was never stored.
		return pref.getInt(key, nodef);
	}

	protected void setPreference(String key, String value) {
		SharedPreferences pref = getSharedPreferences(Config.prefkey, MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString(key, value);
		// commit writes to disk before returning, so a following read sees the value.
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
		Toast.makeText(GCMIntentService.this, "RegID", Toast.LENGTH_LONG).show();
	}
	
	public void loadmsg(){
    	JSONArray parray;
		try {
			// The list is cleared only after the stored text parses. If an element is not an
			// object, the loop stops there and keeps the ones already added.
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
			// Seconds, not milliseconds: 90,500 ms divided by 1000 gives 90.
			json.put("time",currentTime.getTime()/1000);
			Log.e("","PPPPPPP "+photo);
			json.put("sphoto",photo);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The object is appended even if a put failed, holding whatever keys were set before the
		// failure.
		recvlist.add(json);
		
		// The whole list is rebuilt and rewritten on each save, in list order.
		JSONArray jarry = new JSONArray();
		for(int i=0;i<recvlist.size();i++){ 
			try {
				jarry.put(i, recvlist.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		setPreference("recvlist", jarry.toString());
		// A missing count reads as 0, so the first save stores 1.
		int mailcnt = getPreference("mailcnt",0);
		mailcnt++;
		setPreference("mailcnt", mailcnt);
		Log.e("recvlist ", jarry.toString());
	}
	private void showMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
	
		Log.e("get from server",extras.toString());

		NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);	

		// Kept in a field so the handler and Config.pushmsg can use it after this method returns.
		message =  extras.getString("message_text");
		String sender = extras.getString("sender");
		String _id = extras.getString("_id");
		String mid = extras.getString("mid");

		String photo = extras.getString("photo");
		
		msgType = extras.getString("msgtype");
		 // A push whose msgtype is not "0" or "1", or is missing, is dropped here, before
		 // anything is stored, shown or toasted.
		 if(!"0".equals(msgType) && !"1".equals(msgType)){
			 return;
		 }
		String bbsid ="";
		 // Only board pushes carry bbsid; chat pushes leave it empty.
		 if(msgType.equals("1")){
			  bbsid = extras.getString("bbsid");
		 }	
			
		Log.e("get from server",_id.toString());
		Log.e("get from server",sender.toString());
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification);
		views.setTextViewText(R.id.tv_message, message);
		String strNoon = "";
		Calendar calendar = Calendar.getInstance();
		Log.e("","111");
		// HOUR is the 12-hour field, 0 to 11; its 0 is the 12 o'clock hour, so 12:05 in the
		// afternoon shows as "PM 12:05".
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
		// For hour 9, minute 5 in the morning this builds "AM 9:05".
		StringBuilder NoticTime = new StringBuilder(strNoon);
		NoticTime.append(" ").append(hour).append(":");
		
		// Pads single-digit minutes so 7 shows as "07".
		if(minute<10){
			NoticTime.append("0");
		}
		NoticTime.append(minute);
		views.setTextViewText(R.id.tv_date, NoticTime.toString());
		views.setTextViewText(R.id.wechatid, sender.toString()+"  >  ");
		Log.e("","111");
		
		Notification notification = new Notification();
		// The notification is removed when tapped.
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		notification.contentView = views;
		notification.icon = R.drawable.notiicon;
		notification.when = System.currentTimeMillis();

		Intent notificationIntent = new Intent();
		// Default tap action with an empty intent; only the final general branch replaces it with
		// intentBack.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
		notification.contentIntent = contentIntent;
		Intent toLaunch = null;
		
		// Chat pushes open the chat detail screen for the sender; board pushes open the board view
		// for bbsid.
		if(msgType.equals("0")){		
			toLaunch = new Intent(context, CocoroMsgdetail.class);
			toLaunch.putExtra("userSeq", _id);
			toLaunch.putExtra("name", sender);
			toLaunch.putExtra("pic", photo);
		}else if(msgType.equals("1")){
		
			toLaunch = new Intent(context, Viewboard.class);
			toLaunch.putExtra("bbsid", bbsid);
		}
		// NEW_TASK is needed to start an activity from a service context; SINGLE_TOP reuses the
		// screen if it is already on top.
		toLaunch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.e("","111");
		// Both stores are opened, written and closed before the notification is posted.
		msgoperation = new MessageOperations(this);
		chatDBoperation = new ChatOperations(this);
		msgoperation.open();
		chatDBoperation.open();
		msgoperation.addObject(message, _id, mid);
		chatDBoperation.addChat(_id, sender, "1", "1",photo);
		msgoperation.close();
		chatDBoperation.close();
		toLaunch.putExtra("isNotification", true);
		// Request code 0 with FLAG_UPDATE_CURRENT means every push reuses one pending intent
		// carrying the latest extras.
		PendingIntent intentBack = PendingIntent.getActivity(context, 0,toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);

		GET_GCM();
		
		Config.pushmsg = message;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		// Asks for one task only, the foreground one. Its top activity class decides the branch
		// below; with no task at all, the general branch runs.
		List< ActivityManager.RunningTaskInfo > info = manager.getRunningTasks(1); 
		String firstActivity = info.isEmpty() ? "" : info.get(0).topActivity.getClassName(); 
		Log.e("","TOP ACTIVITY"+firstActivity);
		Config.pushmsg = message;
		// With the chat detail or message list on top, that screen's listener is told and the tap
		// action stays the empty intent.
		if(firstActivity.equals("com.db.CocoroMsgdetail")){
			if (gcmListenerChat != null) gcmListenerChat.onReceiveGCM();
		} else if(firstActivity.equals("com.db.CocoroMsgList")){
			if (gcmListenerMsg != null) gcmListenerMsg.onReceiveGCM();
		}
		else{
			if (gcmListener != null) gcmListener.onReceiveGCM();
			notification.contentIntent = intentBack;
		}

		// Fixed id 0, so each push replaces the previous notification.
		notificationMgr.notify(0, notification);
	}
	
	public void GET_GCM(){
		// The worker thread only posts an empty message; the toast itself runs on the handler's
		// thread.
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
		// The response is only logged; failure changes nothing stored.
		client.post(Config.Mainserver+"updategcm.php", params, new AsyncHttpResponseHandler() {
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
