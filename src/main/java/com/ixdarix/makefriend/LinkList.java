package com.ixdarix.makefriend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.db.CocoroMsgList;
import com.google.android.gcm.GCMRegistrar;

import java.util.UUID;

/**
 * The start screen and tab 1. It opens the board at start, and the other screens close
 * themselves after setting Config.touchtab, which this screen then opens.
 */
public class LinkList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.linklist);

		// The id Freeboard sets, set here too: the registration answer may come before the board opens.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = "" + tm.getDeviceId(), tmSerial = "" + tm.getSimSerialNumber();
		Config.deviceId = new UUID(99, ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode()).toString();

		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, Config.SENDER_ID);
		}

		Button tab1 = (Button) findViewById(R.id.tab1);
		Button tab2 = (Button) findViewById(R.id.tab2);
		Button tab3 = (Button) findViewById(R.id.tab3);
		Button tab4 = (Button) findViewById(R.id.tab4);

		tab1.setTextColor(Color.WHITE);
		tab2.setTextColor(Color.GRAY);
		tab3.setTextColor(Color.GRAY);
		tab4.setTextColor(Color.GRAY);

		tab1.setBackgroundResource(R.drawable.sel_press);
		tab2.setBackgroundResource(R.drawable.sel_normal);
		tab3.setBackgroundResource(R.drawable.sel_normal);
		tab4.setBackgroundResource(R.drawable.sel_normal);

		tab2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				opentab(2);
			}
		});
		tab3.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				opentab(3);
			}
		});
		tab4.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				opentab(4);
			}
		});

		opentab(2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared once opened, so that back from that screen stays here.
		opentab(Config.touchtab);
		Config.touchtab = 0;
	}

	public void opentab(int tab) {
		Class<?> screen = null;
		if (tab == 2) {
			screen = Freeboard.class;
		} else if (tab == 3) {
			screen = CocoroMsgList.class;
		} else if (tab == 4) {
			screen = MoreActivity.class;
		}
		if (screen != null) {
			startActivity(new Intent(this, screen));
			overridePendingTransition(0, 0);
		}
	}
}
