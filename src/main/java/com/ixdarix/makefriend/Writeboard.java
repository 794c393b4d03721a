/*
 * Runs a screen for writing a board post: the user types content, taps one of twelve tag labels
 * and may attach a picture taken with the camera or picked from the gallery through the image
 * chooser library. Tapping write first makes sure a nickname is stored, and asks for one through a
 * profile update if not. If a picture was chosen, it uploads two thumbnails to S3 in sequence and
 * then posts. If not, it posts the text at once. The tag index in curtag, the chosen picture in
 * mimage and the shared progress dialogs tie these steps together. addpost checks the content, the
 * photo-tag rule and a one-minute gap since the last post before sending the form to bbswrite.php.
 */
package com.ixdarix.makefriend;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.beanie.imagechooser.api.ChosenImage;
import com.beanie.imagechooser.api.ImageChooserListener;
import com.beanie.imagechooser.api.ImageChooserManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ImageChooserListener lets the chooser library report results through onImageChosen
 * and onError. Both hand their work to the UI thread before touching any view.
 */
public class Writeboard extends BaseActivity implements ImageChooserListener {

	private Button setting;
	private Button chattab;
	private Button startbtn;
	
	public static Button button;
	public static Button buttonLeft;
	public static Button buttonRight;
	public static LinearLayout joinFragLay1_1,joinFragLay1_2;
	public static boolean isLeftButton = true;
    
    private View actionview;
    
    Button btnLoadMore;
    EditText content;
	
	public ProgressDialog mDialog;

	private LinearLayout settinglay;
	
	public static Writeboard self;
    private ListView mListView;
    private GridView mGridView;
    private NAdapter madapter;
    RelativeLayout flayout;
    TextView tv_cnt;
    
    JSONObject json,json2;
    
    Button mbtnnick;
    ProgressDialog dialog;
    
    private static String strLanguage = "";
    
    int mStackLevel=1;
    public boolean isChatroom=false;
    boolean isfirst=false;
    boolean isfirst2=false;
    boolean isfirst3=false;
    private String titletext="";
    private String womentxt="";
    
    boolean ismaintab=true;
    int isresponse=0;
    
    int timeidx=0;
    int newtimeidx=0;
    
	/**
	 * The index of each label in this list is the tag number that addpost sends. The add order in
	 * onCreate must therefore match the numbers passed to setkeyword.
	 */
	private ArrayList<TextView> keybtn=new ArrayList<TextView>();

	/**
	 * The favourite click handler in NAdapter reads this and does nothing while it equals 6.
	 */
	int curtab=1;
	int curServerpage=1;
	
    int pplidx=0;
    
    ArrayList<String> favlist=null;
    private boolean Isresponse =false;    
    int checkpos=-1;
    
    CountDownTimer cdt=null;
    boolean isonstop=false;
    int versioncode=0;
    private ImageView picture;
    Button mwrite;
	 
	/**
	 * Wires the write, add-picture and back buttons and the twelve tag labels. The labels feed
	 * setkeyword, and setkeyword feeds curtag for addpost.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this screen is in front, so it does not sleep during long
		// typing or uploads.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.writeboard);
		// s3Client is built by its field initializer when the object is constructed, so it already
		// exists here. Both upload tasks use this endpoint.
		s3Client.setEndpoint(Config.S3server);

		picture = (ImageView)findViewById(R.id.attached_image3);
		final EditText text = (EditText)findViewById(R.id.title);
		content = (EditText)findViewById(R.id.content);
		
		mwrite = (Button)findViewById(R.id.write);
		mwrite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The nickname check comes first. With no nickname this tap only opens the prompt
				// and posts nothing, so the user must tap write again afterwards.
				if(getPreference("nickname").equals(""))
				{
					setnick();
					
				}
				else if(mimage!=null&&!mimage.getFileThumbnail().equals(""))
				{
					// Only the small thumbnail is sent here. The upload chain calls addpost itself
					// once the second upload succeeds, so this branch does not post directly.
					File smyFile = new File(mimage.getFileThumbnailSmall().toString());
			        new S3PutObjectTask(1).execute(smyFile);
					
				}
				else
				{
				// Sends an empty image name, so addpost marks the post imageYN N and refuses it
				// while the photo tag (9) is selected.
				addpost(getPreference("myid"), getPreference("nickname"), "", content.getText().toString(), "www.naver.com", "linkn");
				}
				
			}
		});
		Button addpicture = (Button)findViewById(R.id.addpic);
		addpicture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				selectpicture();
				
			}
		});
		
		ImageButton back = (ImageButton)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView all = (TextView)findViewById(R.id.all);
		TextView s10 = (TextView)findViewById(R.id.s10);
		TextView s20 = (TextView)findViewById(R.id.s20);
		TextView s30 = (TextView)findViewById(R.id.s30);
		TextView s40 = (TextView)findViewById(R.id.s40);
		
		TextView my = (TextView)findViewById(R.id.my);
		TextView game = (TextView)findViewById(R.id.game);
		TextView love = (TextView)findViewById(R.id.love);
		TextView fun = (TextView)findViewById(R.id.fun);
		TextView photo = (TextView)findViewById(R.id.photo);
		TextView worry = (TextView)findViewById(R.id.worry);
		TextView meet = (TextView)findViewById(R.id.meet);
		// Add order gives the indexes: all 0, my 1, s10 to s40 2 to 5, game 6, love 7, fun 8,
		// photo 9, worry 10, meet 11. These match the numbers the listeners below pass to
		// setkeyword.
		keybtn.clear();
		keybtn.add(all);
		keybtn.add(my);
		keybtn.add(s10);
		keybtn.add(s20);
		keybtn.add(s30);
		keybtn.add(s40);
		keybtn.add(game);
		keybtn.add(love);
		keybtn.add(fun);
		keybtn.add(photo);
		keybtn.add(worry);
		keybtn.add(meet);
		// Each listener passes its own label's index from keybtn, which selects that tag.
		all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setkeyword(0);
				
			}
		});
		my.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setkeyword(1);
				
			}
		});
		s10.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setkeyword(2);
				
			}
		});
		s20.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setkeyword(3);
				
			}
		});
		s30.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setkeyword(4);
				
			}
		});
		s40.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setkeyword(5);
				
			}
		});
		game.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setkeyword(6);
				
			}
		});
		love.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setkeyword(7);
				
			}
		});
		fun.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setkeyword(8);
				
			}
		});
		photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setkeyword(9);
				
			}
		});
		worry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setkeyword(10);
				
			}
		});
		meet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setkeyword(11);
				
			}
		});
		
    }
	private ImageChooserManager imageChooserManager;

    private int chooserType;
    private ImageView imageViewThumbSmall;
	private int curtag=0;
    String message="";

    private String filePath;
    
    private TextView textViewFile,nobodymsg;
    
    ChosenImage mimage=null;
    
    /**
     * Offers camera, gallery or cancel. Cancel only closes the dialog and leaves any earlier
     * chosen picture in place.
     */
    public void selectpicture() {
	
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	alertDialogBuilder.setMessage(getResources().getString(R.string.picture)).setPositiveButton(getResources().getString(R.string.camera), new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			takePicture();
		}
	}).setNeutralButton(getResources().getString(R.string.galley), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			chooseImage();

		}
	})
    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

        }
    }).show();
}
/**
 * Stores pos as curtag and restyles every label. Only the label at index pos gets the rounded
 * background, and all labels keep the same text colour. A pos outside 0 to 11 still sets curtag
 * but highlights nothing.
 */
public void setkeyword(int pos)
{
	curtag=pos;
	for(int i=0;i<keybtn.size();i++)
	{
		if(pos==i)
		{
			keybtn.get(i).setBackgroundResource(R.drawable.rounded_comment_count);
			keybtn.get(i).setTextColor(getResources().getColor(R.color.main_color));
		}
		else
		{
			keybtn.get(i).setBackgroundColor(Color.TRANSPARENT);
			keybtn.get(i).setTextColor(getResources().getColor(R.color.main_color));
		}
		
	}
	
}

    private void chooseImage() {

        // 291: pick picture from gallery
        chooserType = 291;
        // The request code 291 given here is one of the two codes onActivityResult passes back to
        // the manager.
        imageChooserManager = new ImageChooserManager(this,
                291, "myfolder", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            // choose() returns the media path, which is kept in filePath and saved in
            // onSaveInstanceState. Failures are only printed, so the user sees no message.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void takePicture() {

        // 294: capture picture with camera
        chooserType = 294;
        imageChooserManager = new ImageChooserManager(this,
                294, "myfolder", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            // Same as the gallery path. filePath matters most here, because
            // reinitializeImageChooser needs it to find a camera capture after the activity is
            // recreated.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override 
	protected void onNewIntent(Intent intent) { 
	 super.onNewIntent(intent); 
	 Log.e("", "-----------------------------NEW INTENT");
	} 
	
	/**
	 * Saves the entered nickname locally before the server replies. A later write tap therefore
	 * passes the nickname check even if the profile update fails. An empty entry leaves the
	 * nickname empty, so the prompt appears again.
	 */
	public void setnick()
	{
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(getResources().getString(R.string.setnick));

		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  String value = input.getText().toString();
		  setPreference("nickname", value);
		  // Uses the device id as the access token, fixed values for sex and age, the nickname
		  // again as wechatid, and no photo.
		  updateprofile(Config.deviceId, "F", value, "1",value, "");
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
	/**
	 * Posts the profile form. On a JSON reply it stores the returned id as myid, which addpost
	 * later sends as wid. A reply that is not JSON or a failure is only printed.
	 */
	public void updateprofile(final String accesstoken,String sex,final String nickname,String age,String wechatid,String image)
	{
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("accessToken", accesstoken);
		params.put("sex", sex);
		params.put("nickname", nickname);
		params.put("age", age);
		params.put("wechatid", wechatid);
		params.put("photo", image);
		params.put("type", Config.APITYPE);
		Log.e("", "wechatid "+wechatid);
	    
		client.post(Config.Mainserver+"updateprofile.php", params, new AsyncHttpResponseHandler() {
		 
		    @Override
		    public void onSuccess(String response) {
			  System.out.println(response);
			  JSONObject json;
				try {
					json = new JSONObject(response);
					
					showmsg("Success Update");
					setPreference("myid", json.getString("id"));
					
					// Clearing mimage drops any picture chosen before the nickname was set, so the
					// next write tap takes the text-only branch.
					if(mimage!=null)
					{
						mimage=null;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		 
		    }
		    @Override
		    public void onFinish(){
		    	super.onFinish();
		    }
		 
		   @Override
		   public void onFailure(Throwable error, String content) {
		   System.out.println(error.getMessage());
		   }
		});
	
	}
	
	public void showmsg(String msg)
	{
		
		Toast.makeText(this, msg, 1000).show();
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	
	/**
	 * Posts the push token to updategcm. The reply is only logged.
	 */
	public void updatepush(String accesstoken,String pushtoken)
	{
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("accessToken", accesstoken);
		params.put("pushToken", pushtoken);
		Log.e("", "updatepush ");
	    
		client.post(Config.Mainserver+"updategcm", params, new AsyncHttpResponseHandler() {
		 
		    @Override
		    public void onSuccess(String response) {
			  System.out.println(response);
			  
			  Log.e("", "updatepush "+response);
		 
		    }
		   @Override
		   public void onFailure(Throwable error, String content) {
		   System.out.println(error.getMessage());
		   }
		});
		
	}
	
	/**
	 * The checks run in a fixed order before any request is sent: empty content, then a missing
	 * image while tag 9 is selected, then the one-minute gap. Each refusal shows a toast and
	 * returns without posting.
	 */
	public void addpost(String wid,String nickname,String image,String content,String url,String link)
	{
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("wid", wid);
		params.put("nickname", nickname);
		params.put("content", content);
		if(content.equals(""))
		{
			Toast.makeText(Writeboard.this, getResources().getString(R.string.inputmsg), 1000).show();
			return;
		}
		if(image.equals(""))
		{
			// tag 9 is the photo board, which requires an image
			if(curtag==9)
			{
				Toast.makeText(Writeboard.this, getResources().getString(R.string.setphoto), 1000).show();
				return;
			}
			params.put("imageYN", "N");
		}
		else
		{
			params.put("imageYN", "Y");
		}
		
		params.put("image", image);
		params.put("tag", ""+curtag);
		params.put("type", Config.APITYPE);
		
		// Config.writetime is reset only after a JSON reply. For example, a post answered 30 000
		// ms ago gives a timegap of 30 000, which is under 60 000, so the post is refused.
		long timegap=System.currentTimeMillis()-Config.writetime;
		
		Log.e("", "timegap>>>>>"+timegap);
		
		if(timegap<1*60*1000)
		{
			Toast.makeText(this, getResources().getString(R.string.postingterm), 1000).show();
			return;
		}
	    
		client.post(Config.Mainserver+"bbswrite.php", params, new AsyncHttpResponseHandler() {
		
		    @Override
		    public void onStart() {
		    	
		    	Log.e("", "DLG START");
		    	// The progress dialog opened here is closed in onFinish, which the handler runs
		    	// after both success and failure.
		    	showdlg();
		    	
		    	System.out.println(" ON START ");
		    }
		    @Override
		    public void onSuccess(String response) {
			  System.out.println(response);
			  
			  // A reply starting with 0 is shown without its first two characters and closes the
			  // screen. For example, "0:msg" shows "msg". This path returns before writetime is
			  // updated.
			  if(response.substring(0, 1).equals("0"))
				{
					
					Toast.makeText(Writeboard.this, response.substring(2, response.length()), 1000).show();
					finish();
					return;
				}
			  
			  JSONObject json;
				try {
					json = new JSONObject(response);
					
					// A success value of 1 closes the screen. Any other value keeps it open so the
					// user can retry. Both outcomes still start the one-minute wait below.
					if(json.getString("success").equals("1")) 
					{
						Toast.makeText(Writeboard.this, getResources().getString(R.string.okwrite), 1000).show();
						Writeboard.this.finish();
					}
					else
					{
						Toast.makeText(Writeboard.this, getResources().getString(R.string.Failwrite), 1000).show();
					}
					
					Config.writetime=System.currentTimeMillis();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 
		    }
		    @Override
		    public void onFinish(){
		    	
		    	Log.e("", "DLG onFinish");
		    	System.out.println(" ON onFinish ");
		    	
		    	closedlg();
		    	
		    }
		 
		   @Override
		   public void onFailure(Throwable error, String content) {
			   // Only a toast appears here. The dialog is still closed by onFinish.
			   Toast.makeText(Writeboard.this, getResources().getString(R.string.Failwrite), 1000).show();
		   }
		});
	
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the chooser type and media path so onRestoreInstanceState can rebuild the chooser
		// if the activity is recreated while the camera or gallery is open.
		savedInstanceState.putInt("level", mStackLevel);
		savedInstanceState.putInt("chooser_type", chooserType);
		savedInstanceState.putString("media_path", filePath);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		finish();
		return;
	}

	@Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        // Only successful results with the chooser's two request codes go to the manager. If the
        // activity was recreated, the manager is null and is rebuilt first from the restored type
        // and path.
        if (resultCode == RESULT_OK) {
            if (requestCode == 291 ||
                    requestCode == 294) {

                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                imageChooserManager.submit(requestCode, intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The chooser type and media path saved above let reinitializeImageChooser finish a
        // capture that began before the activity was made again.
        chooserType = savedInstanceState.getInt("chooser_type");
        filePath = savedInstanceState.getString("media_path");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Recreates the manager with the restored chooserType and tells it about the earlier media
     * path, so submit can still deliver that picture.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, "myfolder", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    public void onStart() {

        super.onStart();
    }
    @Override
    public void onStop() {

    	super.onStop();
 	   	isonstop=true;
 	   	Log.e("", "ON STOP");
 	   
	}

    @Override
    protected void onResume () {
        super.onResume();
   
    }
    
    @Override
    protected void onPause () {
    	super.onPause();
    	
    }
    @Override
	protected void onDestroy () {
		super.onDestroy();
		
	}

    /**
     * Shows the thumbnail and keeps the image in mimage for the write button. A null image is
     * ignored, so the earlier choice stays.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (image != null) {
                    picture.setImageURI(Uri.parse(new File(image.getFileThumbnail()).toString()));
                    mimage = image;
                }
            }
        });
    }

    /**
     * Shows the chooser's failure reason as a long toast. mimage is left unchanged.
     */
    @Override
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(Writeboard.this, reason, Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * Builds one row per entry in mjsonarray, or zero rows while it is null. A row shows a
     * favourite mark when its _id appears in mfavarray. getItem and getItemId return fixed values,
     * so callers must read mjsonarray directly.
     */
    class NAdapter  extends BaseAdapter {
		private Context mctx;
	    private LayoutInflater mInflater;

		public NAdapter (Context context) {
			mctx = context;
		
			mInflater= LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			
			return mjsonarray!=null?mjsonarray.length():0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			 final ViewHolder viewHolder;
		        // Inflates a row only when no recycled view is given. The ViewHolder stored in the
		        // tag saves repeated findViewById calls on reuse.
		        if (convertView == null) {
		            convertView = mInflater.inflate(R.layout.cocorocell, null);
		            viewHolder = new ViewHolder();
		            
		            viewHolder.fav = (ImageView) convertView.findViewById(R.id.fav);
		            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
		            convertView.setTag(viewHolder);
		        } else {
		            viewHolder = (ViewHolder) convertView.getTag();
		        }
		        boolean isfav=false;
		        // A linear scan of the favourites for every row drawn. The loop stops at the first
		        // matching _id.
		        for(int i=0;i<mfavarray.length();i++)
		        {
		        	try {
						if(mjsonarray.getJSONObject(position).getString("_id").equals(mfavarray.getJSONObject(i).getString("_id")))
						{
							isfav=true;
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        }
		        
		        // s2 marks a favourite and s9 a non-favourite. The same shared click listener is
		        // attached on every bind.
		        if(isfav)
		        viewHolder.fav.setImageResource(R.drawable.s2);
		        else
		        viewHolder.fav.setImageResource(R.drawable.s9);
	            viewHolder.fav.setOnClickListener(mOnFavClickListener);
		        
				try {
					
					if(mjsonarray.length()>position)
		        {
					// Shows the entry's desc with every space removed.
					viewHolder.name.setText(mjsonarray.getJSONObject(position).getString("desc").replace(" ", ""));
		        }

				} catch (JSONException e) {
					e.printStackTrace();
				}

			return convertView;
		}
	
		// toggles the clicked row in the favourites list and stores it
		private OnClickListener mOnFavClickListener = new OnClickListener() {
	           
	            @Override
	            public void onClick(View v) {
	            	
	                // Finds the row from the parent of the tapped icon. This works only while the
	                // icon is a direct child of the row root that mListView holds.
	                final int position = mListView.getPositionForView((View) v.getParent());
	                if(curtab!=6)
	                {
	                
	                try {
	                	String id=mjsonarray.getJSONObject(position).getString("_id");
						boolean isexist=false;
						
						JSONArray temparry=new JSONArray();
						Log.e("", "temparry------------------------------------------------ ");
						
						Log.e("", "temparry------------------------------------------------ "+temparry.toString());
	                	// Copies every favourite except the tapped _id into temparry at its
	                	// original index. JSONArray fills skipped indexes with null. For example,
	                	// removing b from [a,b,c] puts a at 0 and c at 2, which gives [a,null,c].
	                	for(int i=0;i<mfavarray.length();i++)
	                	{
	                		
	                		if(mfavarray.getJSONObject(i).getString("_id").equals(id))
	                		{
	                			isexist=true;
	                			
	                		}
	                		else
	                		{
	                			temparry.put(i,mfavarray.getJSONObject(i));
	                			Log.e("", "temparry------------------------------------------------ "+i+"//"+temparry.toString());
	                		}
	                		
	                	}
	                	Log.e("", "temparry------------------------------------------------ ");
	                	Log.e("", "temparry------------------------------------------------ "+temparry.toString());
	                	if(!isexist)
	                	{
	                		
	                		// If the id was not already a favourite, this appends the tapped row,
	                		// so each tap toggles that entry in or out of the list.
	                		temparry.put(temparry.length(), mjsonarray.getJSONObject(position));
	                		
	                	}
	                	mfavarray=new JSONArray();
	                	
	                	// Removing the text "null," from the serialised array drops the padding,
	                	// so [a,null,c] becomes [a,c].
	                	mfavarray=new JSONArray(temparry.toString().replace("null,", ""));
	               
		                // Persists the new favourites under favlist, so the marks survive a
		                // restart of the screen.
		                setPreference("favlist", mfavarray.toString());
		                
		                Log.e("", "favlist "+getPreference("favlist"));
	
					} catch (JSONException e) {
						e.printStackTrace();
					}
	                
	                madapter.notifyDataSetChanged();
	                
	                }
	            }
	    
	    };

	}
   
    public class ViewHolder {
        
        TextView age;
        TextView mymsg;
      
        ImageView gender,mailbtn, fav;
       
        TextView tv3,name;
        LinearLayout empty;
        
    }
    
    public class listComparator implements Comparator<JSONObject>{
		
		//제한자 : 기본 , 통과인자 : object 2개 비교, 오름차순 
		@Override
		public int compare(JSONObject p1, JSONObject p2) {
			
			// If p1 has no integer timeidx, the exception skips both reads and the two objects
			// compare equal. If only p2 lacks it, p1's value is compared against 0.
			int aa = 0;
			int bb = 0;
			try {
				try {
						aa=p1.getInt("timeidx");
						bb=p2.getInt("timeidx");
					} catch (JSONException e) {
						e.printStackTrace();
					}
			} catch (Exception e) {
				e.printStackTrace();
			}			
			// A three-way comparison rather than aa-bb, which could overflow for values far apart.
			return aa<bb ? -1 : aa==bb ? 0:1;
		}
		
	}
    
   	private ProgressDialog pd;
 	/**
 	 * Each call makes a new dialog and overwrites pd. Cancelable lets the user close it while the
 	 * request keeps running.
 	 */
 	public void showdlg()
	{
		
		pd= new ProgressDialog(this);
		
		pd.setTitle("Loading...");
		pd.setMessage("Please wait.");
		pd.setCancelable(true);
		pd.show();
		
	}
	
	/**
	 * Dismisses only the dialog held in pd at that moment.
	 */
	public void closedlg()
	{
		if(pd!=null)
		pd.dismiss();

	}
	
    /**
     * Carries a task's outcome to onPostExecute, where a non-null error message means the upload
     * failed.
     */
    private class S3TaskResult {
        String errorMessage = null;
        Uri uri = null;

        public String getErrorMessage() {
            return errorMessage;
        }
        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
        public Uri getUri() {
            return uri;
        }
        public void setUri(Uri uri) {
            this.uri = uri;
        }
    }
    
    JSONArray mjsonarray=null;
    JSONArray mfavarray=new JSONArray();
    
    /**
     * Shared by both upload tasks.
     */
    private AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY","YOUR_AWS_SECRET_KEY"));
    
	// uploads the small thumbnail, then starts the upload of the full thumbnail
	private class S3PutObjectTask extends AsyncTask<File, Void, S3TaskResult> {
      int mtype=0;
      // the picture chosen when the upload began, which a profile answer may clear from mimage
      ChosenImage image=mimage;
      String fullpath="";
      String fullpath2="";
     S3PutObjectTask(int type)
     {
    	mtype=type;
     }

      @Override
      protected void onPreExecute() {
    	  // This dialog lives in the activity field dialog rather than pd. It stays up through
    	  // both uploads and is dismissed on this task's failure or by S3PutObjectTask2.
    	  dialog = new ProgressDialog(Writeboard.this);
          dialog.setMessage("Uploading");
          dialog.setCancelable(false);
          dialog.show();
      }

      @Override
      protected S3TaskResult doInBackground(File... params) {
          S3TaskResult result = new S3TaskResult();
           
          // Put the image data into S3.
          try {
             SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat ("yyyyMMdd", Locale.KOREA);
     	     Date currentTime = new Date ();
     	     String fTime = mSimpleDateFormat.format ( currentTime );
     	     long mTime=currentTime.getTime();
     	     
     	     
     	    // Both keys use the same date folder, characters 9 to 14 of Config.deviceId and the
     	    // same millisecond time, and differ only by the s prefix. For example,
     	    // fTime/smemberXXXXXX_T and fTime/memberXXXXXX_T. A deviceId shorter than 15
     	    // characters throws here, and the catch below turns that into an error result.
     	    fullpath=fTime+"/"+"smember"+Config.deviceId.substring(9, 15)+"_"+mTime;
     	   
     	   fullpath2=fTime+"/"+"member"+Config.deviceId.substring(9, 15)+"_"+mTime;
          	  
          	 // Stores the file in the photosocial bucket with a public-read ACL.
          	 PutObjectRequest por = new PutObjectRequest("photosocial", fullpath, params[0]);
               por.withCannedAcl(CannedAccessControlList.PublicRead);
               
               s3Client.putObject(por);
     	   
          }
          catch (Exception exception) {
        	 
              result.setErrorMessage(exception.getMessage());
          }
           
          return result;
      }

      @Override
      protected void onPostExecute(S3TaskResult result) {
        
          // On failure the error alert appears, and its button closes the screen, so the chain
          // stops here.
          if (result.getErrorMessage() != null) {
              dialog.dismiss();
              displayErrorAlert("Failed", result.getErrorMessage());
              return;
          }
          
    	  // Records the small thumbnail's key. S3PutObjectTask2 replaces it with the full key if
    	  // that upload succeeds.
    	  setPreference("photo", fullpath);
          File smyFile2 = new File(image.getFileThumbnail().toString());
  	       // Chains the second upload of the same picture's full thumbnail under fullpath2.
  	       new S3PutObjectTask2(fullpath2).execute(smyFile2);
        	  
      }
      
  }
	// uploads the full thumbnail, then posts the entry
	private class S3PutObjectTask2 extends AsyncTask<File, Void, S3TaskResult> {
	      int mtype=0;
	      String fullpath="";
	     S3PutObjectTask2(String path)
	     {
	    	fullpath=path;
	     }

	      @Override
	      protected void onPreExecute() {
	      }

	      @Override
	      protected S3TaskResult doInBackground(File... params) {
	          S3TaskResult result = new S3TaskResult();
	           
	          // Put the image data into S3.
	          try {
	          	 PutObjectRequest por = new PutObjectRequest("photosocial", fullpath, params[0]);
	               por.withCannedAcl(CannedAccessControlList.PublicRead);
	               
	               s3Client.putObject(por);
	     	   		
	          }
	          catch (Exception exception) {
	        	 
	              result.setErrorMessage(exception.getMessage());
	          }
	           
	          return result;
	      }

	      @Override
	      protected void onPostExecute(S3TaskResult result) {
	        // Dismissed before the check so the uploading dialog closes on success and failure
	        // alike.
	        dialog.dismiss();
	          if (result.getErrorMessage() != null) {
	              displayErrorAlert("Failed", result.getErrorMessage());
	              return;
	          }
	          
	          setPreference("photo", fullpath);
	    		  // Posts with the full thumbnail's key as the image, so the post is marked
	    		  // imageYN Y. addpost can still refuse the post after both uploads, for empty
	    		  // content or an unfinished one-minute gap.
	    		  addpost(getPreference("myid"), getPreference("nickname"), fullpath, content.getText().toString(), "www.naver.com", "linkn");
	        	  
	      }
	      
	  }
	/**
	 * The single button closes the activity. Dismissing the alert any other way leaves the screen
	 * open.
	 */
	protected void displayErrorAlert(String title, String message) {
	    
		AlertDialog.Builder confirm = new AlertDialog.Builder(this);
        confirm.setTitle(title);
        confirm.setMessage(message);
        confirm.setNegativeButton("Failed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	Writeboard.this.finish();
            }
        });
        AlertDialog box = confirm.show();
       
        box.show();
           
	}

}
