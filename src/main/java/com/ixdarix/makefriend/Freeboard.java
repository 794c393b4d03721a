/*
 * Shows a paged list of board posts fetched as JSON from the server, with tag filter buttons, a
 * tab bar, and screens for writing, viewing and deleting posts. getpost builds the request from
 * curpage, curkeyword and the API type. Its handler either replaces mjsonarray with page 1 or
 * appends later pages to it. NAdapter renders each row straight from mjsonarray by position, and
 * the row click and delete handlers read the same array by the same index, so all three depend on
 * the list having no header rows. Network calls share the single progress dialog in pd. Image
 * chooser state is saved and restored so that chooser results can still be delivered after the
 * activity is recreated.
 */
package com.ixdarix.makefriend;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admixer.AdInfo;
import com.admixer.AdView;
import com.beanie.imagechooser.api.ChosenImage;
import com.beanie.imagechooser.api.ImageChooserListener;
import com.beanie.imagechooser.api.ImageChooserManager;
import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the push listener in onCreate and as the image chooser listener when the
 * chooser is rebuilt, so both callbacks land on this instance.
 */
public class Freeboard extends BaseActivity implements ReceiveGCMListener, ImageChooserListener {
    public static Freeboard self;
    String message = "";
    int mStackLevel = 1;
    private Button startbtn;
    public static Button button;
    public static Button buttonRight;
    public static Button buttonLeft;
    public ProgressDialog mDialog;
    public boolean isChatroom = false;
    /**
     * Page number sent to the server, starting at 1. A value of 1 means the response replaces the
     * list, and any higher value means the response is appended to it.
     */
    int curpage = 1;
    JSONObject json;

    public static boolean isLeftButton = true;
    private static String strLanguage = "";

    private Button chattab, setting;

    private LinearLayout settinglay;
    public static LinearLayout joinFragLay1_1, joinFragLay1_2;
    private ListView mListView;
    private NAdapter madapter;
    private ProgressDialog pd;
    public void showmsg(String msg) {
        Toast.makeText(this, msg, 1000).show();
    }

    private TextView nobodymsg;

    private ImageView picture;

    RelativeLayout flayout;

    TextView tv_cnt;

    Button btnLoadMore;

    boolean isfirst = false;
    boolean isfirst2 = false;
    boolean isfirst3 = false;

    private String titletext = "";
    private String womentxt = "";

    boolean ismaintab = true;
    int isresponse = 0;
    int timeidx = 0;
    int newtimeidx = 0;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // chooserType and filePath are saved so that onRestoreInstanceState and
        // reinitializeImageChooser can rebuild the chooser if the process is recreated while the
        // camera or gallery is open.
        outState.putInt("level", mStackLevel);
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        super.onSaveInstanceState(outState);
    }

    private View actionview;

    @Override
    public void onBackPressed() {
        // Closes the screen without touching Config.touchtab, unlike the tab buttons.
        finish();
    }

    int curtab = 1;
    int curServerpage = 1;
    private ArrayList<TextView> keybtn = new ArrayList<TextView>();

    /**
     * Rebuilds the chooser from the saved type and path, then reinitializes it with filePath so
     * that a result arriving after recreation can still be resolved. onActivityResult calls this
     * only when the manager field is null.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, "myfolder", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Each key is read only if present, so a bundle saved before either value was set keeps
        // the field defaults.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type");
            }
            if (savedInstanceState.containsKey("media_path")) {
                filePath = savedInstanceState.getString("media_path");
            }
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    int pplidx = 0;
    ArrayList<String> favlist = null;
    /**
     * Tag index sent as the "tag" query parameter, and also the index of the highlighted button in
     * keybtn. 0 means all posts.
     */
    int curkeyword = 0;
    private boolean Isresponse = false;
    int checkpos = -1;
    DisplayImageOptions options;

    protected void initAds() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("", "-----------------------------NEW INTENT");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String regId = GCMRegistrar.getRegistrationId(this);

        Log.e("", "REGIREGI" + regId);

        // device id derived from the IMEI and the SIM serial
        final TelephonyManager tm = (TelephonyManager) getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial;
        // Concatenating with "" turns a null from the telephony service into the text "null", so
        // the hashCode calls below cannot throw on a missing value.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        // The UUID's most significant half is the constant 99. Its least significant half holds
        // the device string's hash in the upper 32 bits, combined by OR with the serial string's
        // hash.
        UUID deviceUuid = new UUID(99, ((long) tmDevice.hashCode() << 32)
                | tmSerial.hashCode());
        // Stored in the shared Config so that other screens can read the same identifier.
        Config.deviceId = deviceUuid.toString();

        // Image options for the row thumbnails in NAdapter. Rows are reset before loading, so a
        // recycled row never briefly shows the previous post's picture, and an empty URI or a
        // failed load shows the fallback drawable.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_btn_select)
                .showImageOnFail(R.drawable.ic_btn_select)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must be called before setContentView, or the platform throws, so
        // these two lines must keep their order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cleared again in onDestroy, but only while it still points at this instance.
        GCMIntentService.gcmListener = this;
        Config.isfrompush = 0;
        setContentView(R.layout.freeboard);

        mListView = (ListView) findViewById(R.id.listView1);


        isfirst3 = false;
        Config.mroomSeqi = 0;

        // The adapter is created here but attached to the list only when the first page arrives in
        // getpost.
        if (madapter == null) {
            madapter = new NAdapter(this);
        }

        btnLoadMore = new Button(this);
        btnLoadMore.setText("Load More");
        btnLoadMore.setBackgroundColor(Color.TRANSPARENT);
        // The footer is added before any adapter is set, which older list implementations require.
        // Because it sits after the rows, row positions still equal indexes into mjsonarray.
        mListView.addFooterView(btnLoadMore);
        btnLoadMore.setVisibility(View.VISIBLE);
        btnLoadMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The page is incremented before the request is sent. onFailure in getpost takes
                // it back, so a failed load does not skip a page.
                curpage++;
                getpost(Config.APITYPE);
            }
        });

        Button setting = (Button) findViewById(R.id.write);
        setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent in = new Intent(Freeboard.this, Writeboard.class);
                // Request code 77 makes onActivityResult reload page 1 whatever result the writer
                // returns.
                startActivityForResult(in, 77);
            }
        });

        picture = (ImageView) findViewById(R.id.attached_image3);

        Button tab1 = (Button) findViewById(R.id.tab1);
        Button tab2 = (Button) findViewById(R.id.tab2);
        Button tab3 = (Button) findViewById(R.id.tab3);
        Button tab4 = (Button) findViewById(R.id.tab4);

        // Tab 2 is drawn as the selected tab because this screen is tab 2.
        tab1.setTextColor(Color.GRAY);
        tab2.setTextColor(Color.WHITE);
        tab3.setTextColor(Color.GRAY);
        tab4.setTextColor(Color.GRAY);

        tab1.setBackgroundResource(R.drawable.sel_normal);
        tab2.setBackgroundResource(R.drawable.sel_press);
        tab3.setBackgroundResource(R.drawable.sel_normal);
        tab4.setBackgroundResource(R.drawable.sel_normal);

        tab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each tab records its number in the shared Config and closes this screen with no
                // transition animation, including tab 2 itself.
                Config.touchtab = 1;
                finish();
                overridePendingTransition(0,0);
            }
        });

        tab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Config.touchtab = 2;
                finish();
                overridePendingTransition(0,0);
            }
        });

        tab3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Config.touchtab = 3;
                finish();
                overridePendingTransition(0,0);
            }
        });

        tab4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Config.touchtab = 4;
                finish();
                overridePendingTransition(0,0);
            }
        });

        TextView titletxt = (TextView) findViewById(R.id.title);

        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent in = new Intent(Freeboard.this, Viewboard.class);
                try {
                    // An exception from any of these reads skips the remaining extras, but the
                    // viewer is still started below with whatever was already added.
                    in.putExtra("desc", mjsonarray.getJSONObject(i).getString("content"));
                    in.putExtra("wid", mjsonarray.getJSONObject(i).getString("wid"));
                    String imageYN = mjsonarray.getJSONObject(i).getString("imageYN");
                    in.putExtra("imageYN", imageYN);
                    if (imageYN.equals("Y")) {
                        in.putExtra("image", mjsonarray.getJSONObject(i).getString("image"));
                    }

                    in.putExtra("nickname", mjsonarray.getJSONObject(i).getString("nickname"));
                    in.putExtra("tid", mjsonarray.getJSONObject(i).getString("_id"));
                    // The date is parsed in the device's default time zone and passed as epoch
                    // milliseconds. If parsing fails, only the "time" extra is missing, because
                    // this inner try stops the error there.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        String mytime = mjsonarray.getJSONObject(i).getString("date");
                        long qu = formatter.parse(mytime).getTime();
                        in.putExtra("time", qu);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                startActivityForResult(in, 99);
                // Reset before the viewer returns, so onActivityResult reloads the list only if
                // Config.ischanged has become 1 in the meantime.
                Config.ischanged = 0;
                overridePendingTransition(0,0);
            }
        });

        TextView all = (TextView) findViewById(R.id.all);
        TextView s10 = (TextView) findViewById(R.id.s10);
        TextView s20 = (TextView) findViewById(R.id.s20);
        TextView s30 = (TextView) findViewById(R.id.s30);
        TextView s40 = (TextView) findViewById(R.id.s40);
        TextView my = (TextView) findViewById(R.id.my);
        TextView game = (TextView) findViewById(R.id.game);
        TextView love = (TextView) findViewById(R.id.love);
        TextView fun = (TextView) findViewById(R.id.fun);
        TextView photo = (TextView) findViewById(R.id.photo);
        TextView worry = (TextView) findViewById(R.id.worry);
        TextView meet = (TextView) findViewById(R.id.meet);

        // This list's order must match the numbers passed to setkeyword below, because setkeyword
        // highlights keybtn.get(pos). "all" is 0 and "my" is 1, ahead of the s10 to s40 filters,
        // so the order differs from the order in which the views are looked up.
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

        all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setkeyword(0);
            }
        });
        my.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setkeyword(1);
            }
        });

        s10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setkeyword(2);
            }
        });

        s20.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setkeyword(3);
            }
        });

        s30.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setkeyword(4);
            }
        });

        s40.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setkeyword(5);
            }
        });

        game.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setkeyword(6);
            }
        });
        love.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setkeyword(7);
            }
        });
        fun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setkeyword(8);
            }
        });
        photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setkeyword(9);
            }
        });
        worry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setkeyword(10);
            }
        });
        meet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setkeyword(11);
            }
        });
        // First load uses page 1 and tag 0, the field defaults.
        getpost(Config.APITYPE);

        AdInfo adInfo = new AdInfo(Config.adkey); //your admixer key
        adInfo.setTestMode(false);
        // The ad view is found in the freeboard layout and given the key from Config, with test
        // mode off.
        AdView adview = (AdView)(findViewById(R.id.ad_view));
        adview.setAdInfo(adInfo, this);
    }

    /**
     * Changes the filter, reloads from page 1 and then restyles every button. For example,
     * setkeyword(3) requests tag=3 and gives s20, at keybtn index 3, the rounded background.
     * Tapping the current filter again still refetches.
     */
    public void setkeyword(int pos) {
        curkeyword = pos;
        curpage = 1;
        getpost(Config.APITYPE);
        for (int i = 0; i < keybtn.size(); i++) {
            if (pos == i) {
                keybtn.get(i).setBackgroundResource(
                        R.drawable.rounded_comment_count);
                keybtn.get(i).setTextColor(getResources().getColor(R.color.main_color));
            } else {
                keybtn.get(i).setBackgroundColor(Color.TRANSPARENT);
                keybtn.get(i).setTextColor(getResources().getColor(R.color.main_color));
            }
        }

    }


    JSONArray mjsonarray = null;

    /**
     * Builds a request such as Mainserver + "bbslist.php?page=2&tag=3&type=" + type. The response
     * must be a JSON object with a "resultlist" entry. That entry is read as text and parsed
     * again, so it may be either an array or a string holding array text.
     */
    private void getpost(String type) {
        AsyncHttpClient client = new AsyncHttpClient();
        String surl = Config.Mainserver + "bbslist.php?page=" + curpage + "&tag=" + curkeyword + "&type=" + type;
        client.get(surl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                System.out.println(response);
                try {
                    JSONObject json = new JSONObject(response);
                    // The append path relies on mjsonarray having been created by an earlier
                    // page-1 response. Each new item is added after the existing ones in server
                    // order.
                    if (curpage != 1) {
                        JSONArray mtemparryy = new JSONArray(json.getString("resultlist"));
                        for (int i = 0; i < mtemparryy.length(); i++) {
                            mjsonarray.put(mtemparryy.getJSONObject(i));
                        }
                        madapter.notifyDataSetChanged();
                    } else {
                        // setAdapter is called again on every page-1 load, which rebinds the list
                        // and brings it back to the top.
                        mjsonarray = new JSONArray(json.getString("resultlist"));
                        mListView.setAdapter(madapter);
                    }
                    closedlg();
                } catch (JSONException e) {
                    e.printStackTrace();
                    closedlg();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failed Load More asks for the same page again on the next tap.
                if (curpage != 1) {
                    curpage--;
                }
                closedlg();
            }

            @Override
            public void onStart() {
                // Every request opens its own spinner dialog through showdlg. onFinish runs after
                // both success and failure, so closedlg is reached on every path.
                Log.e("", "DLG START");
                showdlg();
                System.out.println(" ON START ");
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
     * Reads rows straight from the activity's mjsonarray, so it needs no copy of the data.
     * notifyDataSetChanged or setAdapter must follow each change to that array.
     */
    class NAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mctx;

        public NAdapter(Context context) {
            super();
            mctx = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reports 0 rows until the first page has replaced the null array.
            return mjsonarray != null ? mjsonarray.length() : 0;
        }

        @Override
        public Object getItem(int i) {
            // List clicks index mjsonarray themselves rather than going through getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Standard holder pattern: child views are looked up once when a row is inflated, then
            // reused from the tag when the list recycles the row.
            if (view == null) {

                view = mInflater.inflate(R.layout.boardcell, null);

                holder = new ViewHolder();
                holder.picture = ((ImageView) view.findViewById(R.id.pic));

                holder.delbtn = ((ImageView) view.findViewById(R.id.delbtn));

                holder.title = (TextView) view.findViewById(R.id.post_title);
                holder.meta = (TextView) view.findViewById(R.id.nickname);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.comcnt = (TextView) view
                        .findViewById(R.id.post_comment_count);
                holder.isnew = (TextView) view.findViewById(R.id.newicon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Stays empty when "commentcnt" is missing or null, which hides the count badge below.
            String comment = "";
            try {
                if (mjsonarray.getJSONObject(position).isNull("commentcnt")) {

                } else {
                    comment = mjsonarray.getJSONObject(position).getString("commentcnt");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            try {
                if (mjsonarray.length() > position) {

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // If the date is missing or cannot be parsed, d keeps the current time. The
                    // row then shows "0" plus the seconds label and is marked new.
                    Date d = new Date();
                    try {
                        String mytime = mjsonarray.getJSONObject(position).getString("date");
                        Log.e("", "ddddddtime " + mytime);
                        long qu = formatter.parse(mytime).getTime();
                        Log.e("", "ddddddtime long type " + qu);
                        d.setTime(qu);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // All spaces are removed from the content before it is shown as the title.
                    holder.title.setText(mjsonarray.getJSONObject(position).getString("content").replace(" ", ""));
                    // The badge is shown only for a count that is neither empty nor "0".
                    if (!comment.equals("") && !comment.equals("0")) {
                        holder.comcnt.setVisibility(View.VISIBLE);
                        holder.comcnt.setText(comment);
                    } else {
                        holder.comcnt.setVisibility(View.GONE);
                    }

                    // "tag" indexes the keywordlist string array, so it must fall within that
                    // array's length.
                    int itag = mjsonarray.getJSONObject(position).getInt("tag");

                    holder.meta.setText(getResources().getStringArray(R.array.keywordlist)[itag] + " | " + mjsonarray.getJSONObject(position).getString("nickname"));
                    holder.time.setText("| " + calculateTime(d));
                    String wid = mjsonarray.getJSONObject(position).getString("wid");
                    // Every row shares one listener, which finds the row from the button's parent.
                    // The button is shown only when the stored "myid" preference equals the post's
                    // "wid".
                    holder.delbtn.setOnClickListener(mOndelcomment);
                    if (getPreference("myid").equals(wid)) {
                        holder.delbtn.setVisibility(View.VISIBLE);
                    } else {
                        holder.delbtn.setVisibility(View.GONE);

                    }

                    if (isnew(d) == 1) {
                        holder.isnew.setVisibility(View.VISIBLE);
                    } else {
                        holder.isnew.setVisibility(View.GONE);
                    }

                }
                // This check sits outside the length guard but still inside the JSONException
                // catch.
                if (mjsonarray.getJSONObject(position).getString("imageYN").equals("Y")) {
                    String surl = "";
                    if (mjsonarray.getJSONObject(position).isNull("image")) {
                    } else {
                        surl = mjsonarray.getJSONObject(position).getString("image");
                        if (surl != null && !surl.equals("")) {
                            // thumbnail path
                            surl = surl.replace("member", "smember");
                        }
                    }
                    holder.picture.setVisibility(View.VISIBLE);

                    // When "image" is null, surl stays empty, so only the ImageUplaod_A prefix is
                    // requested, and the loader shows the fallback for whatever it cannot load.
                    Freeboard.imageLoader.displayImage(Config.ImageUplaod_A + surl, holder.picture, options, null);


                } else {
                    holder.picture.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Successive divisors that walk the elapsed seconds up through minutes, hours, days,
         * 30-day months and 12-month years.
         */
        public static final int SEC = 60;
        public static final int MIN = 60;
        public static final int HOUR = 24;
        public static final int DAY = 30;
        public static final int MONTH = 12;

        /**
         * Divides in place down the chain, and the first quotient below the next limit picks the
         * unit. For example, 7,500 seconds gives 7500 / 60 = 125 minutes, not below 60, then 125 /
         * 60 = 2, below 24, so the result is "2" plus the hour label. A time in the future is
         * clamped to 1 second, and integer division truncates.
         */
        public String calculateTime(Date date) {
            long curTime = System.currentTimeMillis();
            long regTime = date.getTime();
            long diffTime = (curTime - regTime) / 1000;

            String msg = null;

            if (diffTime < SEC) { // sec
                if (diffTime < 0) {
                    diffTime = 1;
                }
                msg = diffTime + getResources().getString(R.string.sec);
            } else if ((diffTime /= SEC) < MIN) { // min
                System.out.println(diffTime);
                msg = diffTime + getResources().getString(R.string.minute);
            } else if ((diffTime /= MIN) < HOUR) { // hour
                msg = (diffTime) + getResources().getString(R.string.hr);
            } else if ((diffTime /= HOUR) < DAY) { // day
                msg = (diffTime) + getResources().getString(R.string.day);
            } else if ((diffTime /= DAY) < MONTH) { // month
                msg = (diffTime) + getResources().getString(R.string.month);
            } else { // year
                msg = (diffTime) + getResources().getString(R.string.year);
            }
            return msg;
        }

        // 1 when posted less than 12 hours ago, -1 otherwise
        public int isnew(Date date) {
            // Uses the same division chain as calculateTime. For example, 11 hours 59 minutes
            // divides down to 11 hours and returns 1, while exactly 12 hours falls through and
            // returns -1. A date in the future counts as new. The msg strings are built but never
            // returned.
            long curTime = System.currentTimeMillis();
            long regTime = date.getTime();
            long diffTime = (curTime - regTime) / 1000;

            String msg = null;

            if (diffTime < SEC) { // sec
                if (diffTime < 0) {
                    diffTime = 1;
                }
                msg = diffTime + getResources().getString(R.string.sec);
                return 1;
            } else if ((diffTime /= SEC) < MIN) { // min
                System.out.println(diffTime);
                msg = diffTime + getResources().getString(R.string.minute);
                return 1;
            } else if ((diffTime /= MIN) < HOUR) { // hour
                msg = (diffTime) + getResources().getString(R.string.hr);
                if (12 > diffTime) {
                    return 1;
                }
            } else if ((diffTime /= HOUR) < DAY) { // day
                msg = (diffTime) + getResources().getString(R.string.day);
            } else if ((diffTime /= DAY) < MONTH) { // month
                msg = (diffTime) + getResources().getString(R.string.month);
            } else { // year
                msg = (diffTime) + getResources().getString(R.string.year);
            }
            return -1;
        }
    }


    /**
     * Orders JSON objects by their integer "timeidx", smallest first. If p1 lacks the key, the
     * exception comes before bb is read, so both stay 0 and the pair compares equal.
     */
    public class listComparator implements Comparator<JSONObject> {

        @Override
        public int compare(JSONObject p1, JSONObject p2) {
            int aa = 0, bb = 0;
            try {
                try {
                    aa = p1.getInt("timeidx");
                    bb = p2.getInt("timeidx");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (aa < bb) {
                return -1;
            } else if (aa == bb) {
                return 0;
            } else {
                return 1;
            }
        }
    }


    /**
     * getView fills only picture, delbtn, title, meta, time, comcnt and isnew. The other fields
     * stay null.
     */
    public class ViewHolder {
        TextView title, time, isnew, name, mymsg, comcnt, nickname, meta;
        ImageView picture, delbtn;
        LinearLayout empty;
        ImageView mailbtn;

    }


    /**
     * Does nothing while mDialog is null. Otherwise it updates the message and shows the dialog on
     * the UI thread, so it can be called from any thread.
     */
    void showdlg(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mDialog != null) {
                    if (mDialog != null) {
                        mDialog.setIndeterminate(true);
                        mDialog.setCancelable(false);
                        mDialog.setMessage(msg);
                        if (!(mDialog.isShowing())) {
                            mDialog.show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The post's "_id" is read from mjsonarray only when OK is tapped, using the position captured
     * when the dialog was opened. Cancel only closes the dialog.
     */
    public void askdel(final int position) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.delpost))
                .setPositiveButton(R.string.okay,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    delpost(mjsonarray.getJSONObject(position).getString("_id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).show();
    }

    /**
     * Sends the id and the API type as form fields. On success it reloads from page 1, and that
     * reload opens its own spinner.
     */
    public void delpost(final String tid) {


        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("_id", tid);
        params.put("type", Config.APITYPE);
        client.post(Config.Mainserver + "deletebbs.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                System.out.println("DEL COMMENT RESULT " + s);
                // Resetting to page 1 makes the reload replace the whole list, so the deleted post
                // disappears however many pages were loaded.
                curpage= 1;
                getpost(Config.APITYPE);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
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

    private View.OnClickListener mOndelcomment = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // getPositionForView walks up from the given view to the list's direct child, so
            // passing the button's parent still finds the row. It returns
            // ListView.INVALID_POSITION if the view is not in the list.
            final int position = mListView.getPositionForView((View) v
                    .getParent());
            askdel(position);
        }
    };

    CountDownTimer cdt = null;

    @Override
    public void onStop() {
        super.onStop();
        isonstop = true;
        Log.e("", "ON STOP");
    }

    boolean isonstop = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    int versioncode = 0;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        keybtn.clear();
        // The listener is cleared only if it still points here, so a newer instance that
        // registered itself keeps receiving pushes.
        if (GCMIntentService.gcmListener == this) {
            GCMIntentService.gcmListener = null;
        }
        super.onDestroy();
    }

    /**
     * The title feature must be requested before show. The dialog can be cancelled with back
     * without stopping the request.
     */
    public void showdlg() {
        pd = new ProgressDialog(this);
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(true);
        pd.show();
    }


    /**
     * The null check covers a call made before any request has opened a dialog.
     */
    public void closedlg() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public void onReceiveGCM() {
        Log.e("", "onReceiveGCM + onReceiveGCM ");
        runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater inflater = getLayoutInflater();
            }
        });
    }

    /**
     * Returns true when at least one activity can handle the intent as a default-category match.
     */
    public static boolean isIntentAvailable(final Context context, final Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }



    JSONObject json2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from the writer always reloads page 1, whatever the result code.
        if (requestCode == 77) {
            curpage = 1;
            getpost(Config.APITYPE);
        }

        // Returning from the viewer reloads only when Config.ischanged is 1, then clears the flag.
        if (requestCode == 99) {
            if (Config.ischanged == 1) {
                curpage = 1;
                Config.ischanged = 0;
                getpost(Config.APITYPE);
            }

        }


        if (resultCode == RESULT_OK) {
            // image chooser pick / capture results
            if (requestCode == 291 || requestCode == 294) {

                // After recreation the manager field is null, so it is rebuilt from the restored
                // type and path before the result is submitted.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                imageChooserManager.submit(requestCode, data);
            }
        }
        // Runs for every request code after the checks above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    ChosenImage mimage = null;

    @Override
    public void onImageChosen(final ChosenImage image) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    picture.setImageURI(Uri.parse(new File(image.getFileThumbnail())
                            .toString()));
                    mimage = image;
                }
            }
        });
    }

    @Override
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(Freeboard.this, reason, Toast.LENGTH_LONG).show();
            }
        });
    }

    private ImageChooserManager imageChooserManager;

    /**
     * Both values are set through saved state and used to rebuild the chooser in
     * reinitializeImageChooser.
     */
    private int chooserType;
    private String filePath;
}
