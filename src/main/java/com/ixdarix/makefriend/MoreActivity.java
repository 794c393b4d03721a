/*
 * Runs the "more" tab. It offers a feedback dialog, a button that opens the store page and a
 * confirmed request to leave the service. The first three tab buttons record their index in
 * Config.touchtab and close this screen. Server replies appear as toasts from the async response
 * handlers.
 */
package com.ixdarix.makefriend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MoreActivity extends BaseActivity{

    @SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Has to run before setContentView, which would otherwise make this call throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
      
        setContentView(R.layout.moreactivity);
        
        Button feedback = (Button) findViewById(R.id.feedback);
		feedback.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				setfeedback();
			}
		});
		
		Button checkupdate = (Button) findViewById(R.id.checkupdate);
		checkupdate.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Opens Config.marketurl in any app handling VIEW, then closes this screen.
				i.setData(Uri.parse(Config.marketurl));
				startActivity(i);
				finish();
			}
		});
		
		Button exitservice = (Button) findViewById(R.id.exitservice);
		exitservice.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						MoreActivity.this);

				alertDialogBuilder
						.setMessage(getResources().getString(R.string.askexitservice))
						.setPositiveButton(getResources().getString(R.string.okay),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// The request is asynchronous, so the activity finishes
										// without waiting for the reply, which tells whether the
										// user has left.
										outofmember();
										finish();
									}
								})
						.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
							}
						}).show();
				
			}
		});
		
        // The fourth tab is this screen, marked with white text and the pressed background; the
        // others get gray text and the normal background.
        Button tab1=(Button)findViewById(R.id.tab1);
		Button tab2=(Button)findViewById(R.id.tab2);
        Button tab3=(Button)findViewById(R.id.tab3);
        Button tab4=(Button)findViewById(R.id.tab4);
        tab1.setTextColor(Color.GRAY);
        tab2.setTextColor(Color.GRAY);
        tab3.setTextColor(Color.GRAY);
        tab4.setTextColor(Color.WHITE);
       
        tab1.setBackgroundResource(R.drawable.sel_normal);
		tab2.setBackgroundResource(R.drawable.sel_normal);
		tab3.setBackgroundResource(R.drawable.sel_normal);
		tab4.setBackgroundResource(R.drawable.sel_press);
        
    	// Each tab stores its index in Config.touchtab and finishes;
    	// overridePendingTransition(0,0) removes the closing animation.
    	tab1.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Config.touchtab = 1;
				finish();
				overridePendingTransition(0,0);
			}
		});
    	tab2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Config.touchtab = 2;
					finish();
					overridePendingTransition(0,0);
				}
			});
    	
    	tab3.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Config.touchtab = 3;
					finish();
					overridePendingTransition(0,0);
				}
			});
    }
 
    /**
     * Asks for free text; Ok sends it as typed, empty input included, and Cancel sends nothing.
     */
    public void setfeedback(){
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);  
    	  
    	    alert.setTitle(getResources().getString(R.string.userfeedback));  
    	      
    	    // Set an EditText view to get user input   
    	    final EditText input = new EditText(this);  
    	    alert.setView(input);  
    	  
    	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
    		public void onClick(DialogInterface dialog, int whichButton) {  
    		  String value = input.getText().toString();  
    		  sendfeedback(value);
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
    
    public void outofmember(){
    	AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("deviceid",Config.deviceId);
		String fullurl = Config.Mainserver+"outofmember.php";
		// Sends only the device id; success shows exitresult and failure shows exitfail.
		client.post(fullurl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				showmsg(getResources().getString(R.string.exitresult));
			}
			@Override
			public void onFailure(Throwable error, String content) {
				System.out.println(error.getMessage());
				showmsg(getResources().getString(R.string.exitfail));
			}
		});
    }
    
    public void sendfeedback(String feedback){
    	AsyncHttpClient client = new AsyncHttpClient();
		// All values travel in the query string, and only the feedback is URI-encoded: "a b&c"
		// becomes "a%20b%26c".
		String fullurl = Config.Mainserver+"feedback"+"?os="+"android"+"&deviceid="+Config.deviceId+"&phone="+Config.phone+"&feedback="+Uri.encode(feedback)+"&appversion="+Config.appversion;
		// Posts with no body parameters; the reply is printed and a toast reports the outcome.
		client.post(fullurl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				showmsg("Sent your voice to admin THANKS.");
			}
			@Override
			public void onFailure(Throwable error, String content) {
				System.out.println(error.getMessage());
				showmsg(getResources().getString(R.string.sendfail));
			}
		});
    }
    public void showmsg(String msg){
    	// Shows msg as a toast over this activity.
    	Toast.makeText(MoreActivity.this, msg,1000).show();
    }
}
