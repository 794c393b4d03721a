/*
 * Builds a member's profile from the extras it was started with. Its button opens CocoroMsgdetail
 * and passes the same values on under the names that screen reads: "_id" as "userSeq", "wechatid"
 * as "name" and "photo" as "pic". The back arrow just closes the screen.
 */
package com.ixdarix.makefriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.CocoroMsgdetail;

/**
 * A member's profile: the "wechatid" extra as the nickname and the "photo" extra as the picture.
 * Its button opens the chat with the member whose id is the "_id" extra.
 */
public class DetailView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detailview);

		// The bundle is final so that the button's listener can still read it when it is clicked.
		final Bundle b = getIntent().getExtras();
		TextView name = (TextView) findViewById(R.id.name);
		name.setText(b.getString("wechatid"));

		ImageView pic = (ImageView) findViewById(R.id.pic);
		String photo = b.getString("photo");
		// A photo containing "kakao.co.kr" after its first character is used as a full address.
		// Any other value, such as "20261216/memberC", is treated as a path and appended to
		// Config.ImageUplaod_A.
		if (photo.indexOf("kakao.co.kr") > 0) {
			imageLoader.displayImage(photo, pic);
		} else {
			imageLoader.displayImage(Config.ImageUplaod_A + photo, pic);
		}

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		Button mailto = (Button) findViewById(R.id.mailto);
		mailto.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(DetailView.this, CocoroMsgdetail.class);
				i.putExtra("userSeq", b.getString("_id"));
				i.putExtra("name", b.getString("wechatid"));
				i.putExtra("pic", b.getString("photo"));
				startActivity(i);
			}
		});
	}
}
