package com.db;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.admixer.AdInfo;
import com.admixer.AdView;
import com.ixdarix.makefriend.BaseActivity;
import com.ixdarix.makefriend.Config;
import com.ixdarix.makefriend.GCMIntentService;
import com.ixdarix.makefriend.R;
import com.ixdarix.makefriend.ReceiveGCMListenerMsg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists chat partners from chatlist, newest first. Edit mode lets the user delete checked rows or
 * everything.
 */
@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CocoroMsgList extends BaseActivity implements ReceiveGCMListenerMsg {
	
	String message = "";
	int mStackLevel = 1;
	public static boolean isLeftButton = true;
	private static String strLanguage = "";

	public boolean isChatroom = false;
	boolean isedit = false;
	private String titletext = "";
	ArrayList<Chatlist> userlist = new ArrayList<Chatlist>();
	// ids of the partners checked in edit mode, kept apart from the recycled row views
	HashSet<String> checkedids = new HashSet<String>();
	HashMap<String, JSONObject> usermap = new HashMap<String, JSONObject>();
	ArrayList<JSONObject> roomlist = new ArrayList<JSONObject>();
	private String womentxt = "";
	boolean ismaintab = true;
	TextView title;
	DisplayImageOptions options;
	JSONObject json;
	JSONObject json2;
	Timer timer;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("", "-----------------------------NEW INTENT");
	}
	private Button setting;
	
	
	TextView godel;
	TextView delete;
	TextView delall;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Locale systemLocale = getResources().getConfiguration().locale;
		strLanguage = systemLocale.getLanguage();	// en
		
		
		// resetViewBeforeLoading clears the previous picture from a recycled row before the new
		// one loads.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_btn_select)
		.showImageOnFail(R.drawable.ic_btn_select)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300)).build();		
				
		// Both tables are opened before userlist is loaded and before any listener can touch them.
		chatDBoperation = new ChatOperations( this );
	    chatDBoperation.open();
		msgoperation = new MessageOperations( this );
	    msgoperation.open();
		
	    userlist = chatDBoperation.getAllChats();
	    Log.e("", "ADDED " + chatDBoperation.getAllChats().size());
	    GCMIntentService.gcmListenerMsg = this;

	    // requestWindowFeature has to come before setContentView, or Android throws.
	    this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );

		setContentView(R.layout.msgbox);
		
		womentxt = getResources().getString(R.string.woman);
	
		delete = (TextView) findViewById(R.id.delete);
		delall = (TextView) findViewById(R.id.deleteall);
		godel = (TextView) findViewById(R.id.godelete);
		delete.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles edit mode, shows or hides the two delete controls, and redraws so
				// getView shows or hides each row's checkbox.
				if( isedit == false )
				{
					isedit = true;
					delete.setText(getResources().getString(R.string.cancel) );
					delall.setVisibility(View.VISIBLE);
					godel.setVisibility(View.VISIBLE);
				}
				else
				{
					delete.setText(getResources().getString(R.string.delete) );
					delall.setVisibility(View.INVISIBLE);
					godel.setVisibility(View.INVISIBLE);
					isedit = false;					
				}
				madapter.notifyDataSetChanged();
			}
		});
		delall.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				askdeleteall();
			}
		});
		godel.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				//진짜삭제..
				askdelete();
			}
		});		
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				finish();
			}
		});		
			
		// The adapter reads the userlist field directly, so any replacement of userlist needs
		// notifyDataSetChanged afterwards.
		if( madapter == null )
			madapter = new AdListAdapter( this );
						
	    mListView = (ListView) findViewById( R.id.listView1);
	    mListView.setAdapter(madapter);
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	Log.e("", "Title clicked, row " + userlist.get(position).getId());
            	Log.e("", "Title clicked, row " + userlist.get(position).getName());
            	Log.e("", "Title clicked, row " + userlist.get(position).sex);
            	Log.e("", "Title clicked, row " + userlist.get(position).age);
            	Intent i = new Intent( CocoroMsgList.this, CocoroMsgdetail.class);
            	i.putExtra( "userSeq" , "" + userlist.get(position).getId() );
            	i.putExtra( "name" , userlist.get(position).getName() );
            	i.putExtra( "sex" , userlist.get(position).sex );
            	i.putExtra( "age" , userlist.get(position).age );
            	i.putExtra( "pic" , userlist.get(position).photo );
            	
            	// Clears the counters in the database only. userlist keeps the old counts until
            	// onActivityResult reloads it from chatlist.
            	chatDBoperation.updatereadcnt(userlist.get(position).getId() );
            	startActivityForResult(i, 11);
            }
        });	    
		
		AdInfo adInfo = new AdInfo(Config.adkey);
		adInfo.setTestMode(false);
		
		AdView adView = (AdView) findViewById(R.id.ad_view);
		adView.setAdInfo(adInfo, this);		
	}
	

	public void askdelete()
	{
		AlertDialog.Builder aleBuilder = new AlertDialog.Builder( this );
		aleBuilder.setMessage( getResources().getString(R.string.delmsg));
		aleBuilder.setPositiveButton( getResources().getString(R.string.okay) , new DialogInterface.OnClickListener() {
        	  @TargetApi(Build.VERSION_CODES.FROYO)
			public void onClick(DialogInterface arg0, int arg1) 
        	  {
  	            // Every checked partner is deleted, whether or not its row is on screen.
  	            for ( int i = 0; i < userlist.size(); i++) 
  	            {
  	                if ( checkedids.contains(userlist.get(i).getId()) ) 
  	                    {
  	                	chatDBoperation.deleteChat(userlist.get(i));
  	                    }  	                	
  	            }
  	            checkedids.clear();
  					
  	            // userlist is reloaded only after the loop, so i indexes the list being deleted from.
  	            userlist =  chatDBoperation.getAllChats();
  	            madapter.notifyDataSetChanged();
  	        }
        });
		aleBuilder.setNegativeButton( getResources().getString(R.string.cancel) , new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{				
			}
        });
		AlertDialog aleDialog = aleBuilder.create();
		aleDialog.show();
	}

	public void askdeleteall()
	{
		AlertDialog.Builder aleBuilder = new AlertDialog.Builder( this );
		aleBuilder.setMessage( getResources().getString(R.string.delmsg));
		aleBuilder.setPositiveButton( getResources().getString(R.string.okay) , new DialogInterface.OnClickListener() {
          @TargetApi(Build.VERSION_CODES.FROYO)
			public void onClick(DialogInterface arg0, int arg1) 
          {
        	  // Delete-all empties the message table as well as chatlist.
        	  chatDBoperation.deleteall();
        	  msgoperation.deleteall();
  	            userlist =  chatDBoperation.getAllChats();
  	            madapter.notifyDataSetChanged();
  	        }
          });
		aleBuilder.setNegativeButton( getResources().getString(R.string.cancel) , new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{				
			}
          });
		AlertDialog aleDialog = aleBuilder.create();
		aleDialog.show();
	}
	
	public void showmsg( String msg )
	{
		Toast.makeText(this, msg, 1000 ).show();
	}
	
	private View actionview;
	
	private ListView mListView;
	private AdListAdapter madapter;
	private ChatOperations chatDBoperation;
	private MessageOperations msgoperation;
	TimerTask myTask;
	
	
	public void Initnetwork()
	{
				
	}
		
	
	
	class AdListAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
		private Context mctx;

		private View.OnClickListener mOnMailClickListener = new View.OnClickListener() 
		{
			@Override
		    public void onClick( View v ) 
		    {
				// getPositionForView accepts any view inside a row, so the button's parent only
				// needs to sit within that row.
				int position = mListView.getPositionForView((View) v.getParent() );
				Log.e("", "Title clicked, row " + position);
            	Intent i = new Intent( CocoroMsgList.this, CocoroMsgdetail.class);
            	Log.e("", "ID >>>> " + userlist.get(position).getId() );
            	i.putExtra( "userSeq" , userlist.get(position).getId() );
            	i.putExtra( "name" , userlist.get(position).getName() );
            	i.putExtra( "sex" , userlist.get(position).sex );
            	i.putExtra( "age" , userlist.get(position).age );
            	i.putExtra( "pic" , userlist.get(position).photo );
            	
            	chatDBoperation.updatereadcnt(userlist.get(position).getId() );
            	startActivityForResult(i, 11);		        
		    }
		};	
		
		// Keeps checkedids up to date; like the mail listener, it finds the row from the view.
		private CompoundButton.OnCheckedChangeListener mOnCheckListener = new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged( CompoundButton v, boolean isChecked ) 
			{
				String id = userlist.get(mListView.getPositionForView(v)).getId();
				if( isChecked )
					checkedids.add(id);
				else
					checkedids.remove(id);
			}
		};
		
		public AdListAdapter(Context context) 
		{
			mctx = context;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() 
		{
			return (userlist != null) ? userlist.size() : 0;
		}

		@Override
		public Object getItem(int arg0) 
		{
			return null;
		}

		@Override
		public long getItemId(int arg0) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// A holder is built only when a row is inflated. Recycled rows reuse the one stored in
			// the tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.cocorocell2, null);
				holder = new ViewHolder();
				holder.profile = (ImageView) convertView.findViewById(R.id.gender);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.age = (TextView) convertView.findViewById(R.id.age);                    					                    
				convertView.setTag(holder);
				holder.mailbtn = (ImageView) convertView.findViewById(R.id.mailto);
		    	holder.msgcnt = (TextView) convertView.findViewById(R.id.tv_cnt);
				holder.chk = (CheckBox) convertView.findViewById(R.id.checkbox);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			String text = "";
			
			// A single shared listener serves every row. It finds the row from the clicked view,
			// so rebinding it on each reuse is harmless.
			holder.mailbtn.setOnClickListener(mOnMailClickListener);
			// Skips binding when the position is past the end of userlist, and returns the view as
			// is.
			if( userlist.size() > position )
			{
				text += userlist.get(position).getName();
				text += "    ";
				if( isedit == false )
					holder.chk.setVisibility(View.GONE);
				else
					holder.chk.setVisibility(View.VISIBLE);
				// A recycled row shows the checked state of the partner it now holds.
				holder.chk.setOnCheckedChangeListener(null);
				holder.chk.setChecked(checkedids.contains(userlist.get(position).getId()));
				holder.chk.setOnCheckedChangeListener(mOnCheckListener);
				
				holder.age.setText( userlist.get(position).age );
				holder.name.setText( userlist.get(position).getName() );
				int cnt = userlist.get(position).getcount();
				Log.e("", "memoCount " + cnt);
				// INVISIBLE hides the badge but keeps its space in the row.
				if( cnt > 0)
				{
					holder.msgcnt.setText( "" + cnt );
					holder.msgcnt.setVisibility(View.VISIBLE);			
				}
				else
					holder.msgcnt.setVisibility(View.INVISIBLE);
				
				String surl = userlist.get(position).getphoto();
				// A URL containing kakao.co.kr is used as it stands. Any other URL is prefixed
				// with Config.ImageUplaod_A, and if it lacks "smember", every "member" is first
				// replaced. For example, "member/12.jpg" becomes "smember/12.jpg".
				if( surl != null && surl.equals("") == false )
				{
					if( surl.indexOf("kakao.co.kr") > 0 )
					{
						imageLoader.displayImage(surl, holder.profile, options, null);					
					}
					else if( surl.indexOf("smember") >= 0 )
					{
						imageLoader.displayImage(Config.ImageUplaod_A + surl, holder.profile, options, null);
					}	
					else
					{
						surl = surl.replace("member", "smember");
						Log.e("", "XXXXX >> " + surl);
						imageLoader.displayImage(Config.ImageUplaod_A + surl, holder.profile, options, null);
					}
				}
				else
					imageLoader.displayImage("", holder.profile, options, null);
				
				// sex must not be null here. "0" gets the blue color and any other value gets
				// pink.
				if( userlist.get(position).sex.equals("0") == true )
					holder.age.setTextColor( Color.parseColor("#00b0f0"));
					else
						holder.age.setTextColor( Color.parseColor("#ff99ff"));			
			}
			return convertView;
		}
	}
	
	private boolean Isresponse = false;
	int isresponse = 0;
	int timeidx = 0;
	int newtimeidx = 0;
	int pplidx = 0;

	/**
	 * Sorts ascending by timeidx. If p1 lacks the key, both values stay 0 and the pair compares
	 * equal. If only p2 lacks it, p2 counts as 0.
	 */
	public class listComparator implements Comparator<JSONObject>
	{
 
		@Override
		public int compare(JSONObject p1, JSONObject p2) 
		{
			
			int aa = 0;
			int bb = 0;
			try 
			{
				try 
				{
					aa = p1.getInt("timeidx");
					bb = p2.getInt("timeidx");
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			   // min -> max -> sorted List
			   if( aa < bb )		   
				   return -1;
			   else
				   if( aa == bb )
					   return 0;				   
			   return 1;
		}
	}
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message m) 
		{			
		}
	};
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    outState.putInt("level", mStackLevel);
	    super.onSaveInstanceState(outState);
	}
		
	public void startserver()
	{
		runOnUiThread( new Runnable() 
		{
			@Override
			public void run() 
			{				
			}
		});		
	}
	
	public static CocoroMsgList self;
	
	
	public static Button buttonLeft;
	public static Button buttonRight;
	public static Button button;
	public static LinearLayout joinFragLay1_1;
	public static LinearLayout joinFragLay1_2;
	private LinearLayout roomlay;
	private View justview;
	private Button chattab;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.e("" , "requestCode " + requestCode );
		Log.e("" , "resultCode " + resultCode );
		
		// Reloads userlist, so the counts cleared while the chat was read show.
		userlist = chatDBoperation.getAllChats();
		madapter.notifyDataSetChanged();
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private TextView nobodymsg;	
	
	 @Override
	 public void onStart() {
	  super.onStart();
	 }
	 
	 @Override
	 public void onStop() 
	 {
	  super.onStop();
	 }	
	@Override
	protected void onPause() 
	{		
		Log.e("", "ON onPause");
		super.onPause();
	}
	
	
	
	@Override
	protected void onDestroy() {
		if( GCMIntentService.gcmListenerMsg == this )
			GCMIntentService.gcmListenerMsg = null;
		chatDBoperation.close();
		msgoperation.close();
		super.onDestroy();
	}

	@Override
	public void onReceiveGCM() {
		runOnUiThread( new Runnable() 
		{
			public void run() 
			{
				userlist = chatDBoperation.getAllChats();
				madapter.notifyDataSetChanged();
			}
		});
	}

	public class ViewHolder {
    	ImageView profile;
    	TextView age;
    	TextView name;
    	TextView tv3;
    	LinearLayout empty;
    	ImageView mailbtn;
    	TextView msgcnt;
		CheckBox chk;
    }
}
