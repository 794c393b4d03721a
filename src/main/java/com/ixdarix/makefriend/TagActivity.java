/*
 * Shows the freeboard layout with four tab buttons, with the second drawn as selected. Tapping any
 * tab, including the second, stores its number in the shared static Config.touchtab and closes
 * this screen. The feedback path has two steps. setfeedback asks for free text in a dialog. Its Ok
 * button hands that text to sendfeedback, which POSTs it with device details to the server and
 * reports the outcome through showmsg. Nothing in onCreate calls setfeedback.
 */
package com.ixdarix.makefriend;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class TagActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must run before setContentView, or Android throws once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.freeboard);
		
		Button tab1 = (Button) findViewById(R.id.tab1);
		Button tab2 = (Button) findViewById(R.id.tab2);
		Button tab3 = (Button) findViewById(R.id.tab3);
		Button tab4 = (Button) findViewById(R.id.tab4);
		
		// Tab 2 is marked as the current tab with white text and the pressed background, while the
		// others stay gray with the normal background.
		tab1.setTextColor(Color.GRAY);
		tab2.setTextColor(Color.WHITE);
		tab3.setTextColor(Color.GRAY);
		tab4.setTextColor(Color.GRAY);
		
		tab1.setBackgroundResource(R.drawable.sel_normal);
		tab2.setBackgroundResource(R.drawable.sel_press);
		tab3.setBackgroundResource(R.drawable.sel_normal);
		tab4.setBackgroundResource(R.drawable.sel_normal);
		
		tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tab number goes into the static field before finish. The zero animation IDs
				// make the screen close without a transition.
				Config.touchtab = 1;
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Config.touchtab = 2;
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		tab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Config.touchtab = 3;
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		tab4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Config.touchtab = 4;
				finish();
				overridePendingTransition(0, 0);
			}
		});

	}

	
	public void setfeedback(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		   alert.setTitle(getResources().getString(R.string.userfeedback));

		   // Set an EditText view to get user input 
		   final EditText input = new EditText(this);
		   alert.setView(input);

		   // Ok passes the text as typed, which may be empty, straight to sendfeedback.
		   alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {
			   String value = input.getText().toString();
			   sendfeedback(value);		   
			  }
		   });

		   // Cancel does nothing extra, so the dialog just closes and nothing is sent.
		   alert.setNegativeButton("Cancel",
		 new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {
		   // Canceled.
		   }
		 });

		   alert.show();
	}
	
	public void sendfeedback(String feedback) {
		AsyncHttpClient client = new AsyncHttpClient();
		// Feedback is free text, so encode it before putting it into the query string
		String encodedFeedback = feedback;
		try {
			// URLEncoder uses form encoding, so for example "a b&c" becomes "a+b%26c" and cannot
			// split the query string.
			encodedFeedback = URLEncoder.encode(encodedFeedback, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported; keep the raw text otherwise
		}
		// All values travel in the query string even though this is a POST. Only the feedback is
		// encoded; the Config values are appended exactly as they are.
		String fullurl = Config.Mainserver + "feedback" + "?os=" + "android" + "&deviceid=" + Config.deviceId + "&phone=" + Config.phone + "&feedback="+encodedFeedback + "&appversion=" + Config.appversion;
		client.post(fullurl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				// The success message is fixed English text, not a string resource.
				showmsg("Sent your voice to admin THANKS.");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				System.out.println(error.getMessage());
				// On failure the reason is only printed, and the user sees the localized sendfail
				// message.
				showmsg(getResources().getString(R.string.sendfail));
			}
		});
	}
	
	public void showmsg(String msg) {
		Toast toast = Toast.makeText(this,msg, 1000);
		toast.show();
	}
	
}
