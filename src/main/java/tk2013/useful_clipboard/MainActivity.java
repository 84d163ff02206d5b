/*
 * Keeps a history of clipboard text and a list of memos in a local SQLite database, shows them in
 * two swipeable tabs, and offers a floating sticky note. Whenever the window gains focus it reads
 * the primary clip and, if that text differs from the last one seen, inserts it into the "board"
 * table (clips) or "board_text" (memos), or moves an existing row to the newest position. The
 * fields mDb, settings and editor are shared by every handler and by the tab fragments that
 * TapPagerAdapter creates, and those fragments are asked to refresh after each change. Lifecycle
 * callbacks also drive an ongoing notification, the overlay service that shows the sticky note,
 * consent handling and banner and interstitial ads.
 */
package tk2013.useful_clipboard;

import static android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The TextWatcher methods this class implements are empty; the watcher that refreshes the lists is
 * a separate anonymous one added at the end of onCreate.
 */
public class MainActivity extends AppCompatActivity implements TextWatcher  {
    private FrameLayout adContainerView;
    private AdView adView;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> adapter_cate;
    private ClipboardManager cb;
    private ClipData cd;
    private FrameLayout flayout;
    private SharedPreferences.Editor editor;
    private SharedPreferences settings;
    private TextView textview5;
    private LinearLayout layout_search;
    /**
     * Tap action chosen with the four mode buttons: 0 copy, 1 search, 3 share, 4 memo. It is saved
     * under "mode" and restored in onCreate, and no shown code ever sets 2.
     */
    public int mode;
    public EditText text1;
    public ViewPager2 pager;
    private TapPagerAdapter adapterP;
    private TabHost host;
    /**
     * button_6, button_9, button_10 and button_7 select modes 0, 1, 3 and 4. The selected one is
     * disabled and shows its filled icon, while the others show the "_w" icons.
     */
    private ImageButton button_6, button_7, button_9, button_10;
    public FloatingActionButton fab, fab2;
    /**
     * True only while a permission request started by checkPermissions is pending. While it is
     * set, onUserLeaveHint does not finish the activity when the system permission dialog takes
     * over the screen.
     */
    private boolean perming;
    /**
     * Loaded from preferences in onCreate. No other method in this class reads them.
     */
    private boolean copy, google, youtube, trans, launch;
    private boolean after_choose;
    public SQLiteDatabase mDb;
    private boolean disp;
    /**
     * Set to true just before the menu opens another screen, so that the onPause that follows does
     * not start the overlay service. onResume clears it again.
     */
    public boolean to_edit;
    public boolean secret;
    private CheckBox checkBox1;
    private Spinner spinner1;
    private Locale locale;
    /**
     * ads_count is the stored "ads_count" counter divided by ads_unit, using integer division.
     * After each memo is added, ads_count_now is worked out the same way. An interstitial is shown
     * only when the quotient goes up, which happens once every ads_unit additions.
     */
    public int ads_count,ads_count_now;
    /**
     * Index of the tab currently shown. It is passed as "tab_pos" when this screen restarts itself
     * or opens the sort screen, so the same tab comes back.
     */
    private int page_num=0;
    public int ads_unit=10;
    private InterstitialAd mInterstitialAd;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    private static final int REQUEST_MULTI_PERMISSIONS = 101;
    private static final String PREFERENCES_FILE_NAME = "PreferencesFile";
    private static final String AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    private static final String AD_UNIT_ID_IS = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private final ArrayList<Integer> tabList = new ArrayList<>();

    /**
     * Registered while the field is initialised, because registerForActivityResult must be called
     * before the activity is started. On a grant it launches a fresh MainActivity, finishes this
     * one and shows a short toast.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                        if (isGranted) {
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            Toast.makeText(this, "ok", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "ng", Toast.LENGTH_SHORT).show();
                        }
                    }
            );

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The Japanese comment below explains the flag: while another app shows a permission
        // dialog this activity is paused and would be finished, so the flag stays set until
        // permission is granted.
        super.onCreate(savedInstanceState);
        //他アプリが権限用のダイアログをだしてるときに、ポーズがコールされ、アクティビティがファイニッシュされるので、パーミッションを付与されるまでの間は、フラグをたてます
        perming = false;
        getSupportActionBar();
        locale = Locale.getDefault();
        setContentView(R.layout.clip_list);

        // Asks the system to draw status bar icons dark, for the light background.
        getWindow().getInsetsController().setSystemBarsAppearance(APPEARANCE_LIGHT_STATUS_BARS,APPEARANCE_LIGHT_STATUS_BARS);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The editor field is shared by many handlers, and sendNotification_s1 replaces it with a
        // new editor each time it runs.
        settings = getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        MemoOpenHelper hlpr = new MemoOpenHelper(getApplicationContext());

        // If the writable database cannot be opened, the read-only one is used instead. Inserts
        // and deletes later on assume mDb can be written.
        try {
            mDb = hlpr.getWritableDatabase();
        } catch (SQLiteException sqle) {
            mDb = hlpr.getReadableDatabase();
        }

        Log.d("SQLite Error", "start0");
        //列の有無のチェックは一度だけ行います。

        if (settings.getInt("db_test0",0)<1) {
            sql_lite_test();
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The consent status is requested on every launch. The form is loaded only when the User
        // Messaging Platform says one is available, and loadForm then decides whether to show it.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {

                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.d("error", "error_ConsentInfoUpdateFailure");
                    }
                });


        boolean instaled = settings.getBoolean("inst",false);
        mode = settings.getInt("mode", 0);
        secret = settings.getBoolean("secret", false);
        copy = settings.getBoolean("copy", true);
        google = settings.getBoolean("google", true);
        youtube = settings.getBoolean("youtube", true);
        trans = settings.getBoolean("trans", true);
        launch = settings.getBoolean("launch", false);
        after_choose = settings.getBoolean("after_choose",true);
        disp = settings.getBoolean("disp",true);
        // Example: a stored count of 23 with ads_unit 10 gives 23/10 = 2 in integer arithmetic, so
        // Math.floor has nothing left to change.
        ads_count = (int)Math.floor(settings.getInt("ads_count",0)/ads_unit);

        // List scroll positions are reset on every start, so both lists open at the top.
        editor.putInt("list1_pos", 0);
        editor.putInt("list2_pos", 0);
        editor.commit();

        // Posts the ongoing notification at once, provided the user has display turned on.
        // sendNotification_s1 does nothing if notification 1 is already showing.
        if (disp) {
            sendNotification_s1();
        }
        Intent intent = getIntent();

        // On API 33 and above this may request POST_NOTIFICATIONS and set perming. The result
        // arrives in onRequestPermissionsResult.
        checkPermissions();
        long currentTime = System.currentTimeMillis();
        // Ads are set up only while the "complete" preference is false. show_ints_ads checks the
        // same flag.
        if (!settings.getBoolean("complete",false)) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(
                        @NonNull InitializationStatus initializationStatus) {
                }
            });

            RequestConfiguration configuration =
                    new RequestConfiguration.Builder()
                            .setTestDeviceIds(Arrays.asList("ABCDEF012345")) //テストデバイスのID
                            .build();
            MobileAds.setRequestConfiguration(configuration);

            adContainerView = findViewById(R.id.ad_view_container);
            // Loading is posted to the container's message queue so that it runs after layout.
            // getAdSize can then read the container's real width, and it falls back to the screen
            // width if that width is still 0.
            adContainerView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            loadBanner();
                        }
                    });
        }

        // The first launch stores the install time and sets "inst". Later launches read the time
        // back into a local that nothing uses.
        if (!instaled) {
            long nowunixtime = System.currentTimeMillis();
            editor.putLong("inst_time", nowunixtime);
            editor.putBoolean("inst", true);
            editor.commit();
        }
        else{
            long installed_unixtime = settings.getLong("inst_time", 0);
        }

        editor.putInt("disp_st",0);
        editor.commit();

        flayout = (FrameLayout) findViewById(R.id.framelayout);
        button_6 = (ImageButton) findViewById(R.id.button6);
        button_7 = (ImageButton) findViewById(R.id.button7);
        button_9 = (ImageButton) findViewById(R.id.button9);
        button_10 = (ImageButton) findViewById(R.id.button10);
        textview5 = (TextView) findViewById(R.id.textView5);
        checkBox1 = (CheckBox) findViewById(R.id.checkBox);
        spinner1 = (Spinner) findViewById(R.id.spinner1);

        layout_search = findViewById(R.id.searchhidden);
        // The search bar starts hidden. It is opened either by a "keyword" extra or by the search
        // menu item.
        layout_search.setVisibility(View.GONE);

        text1 = (EditText) findViewById(R.id.editText1);
        text1.addTextChangedListener(this);

        checkBox1.setChecked(settings.getBoolean("auto",false));
        checkBox1.setVisibility(View.GONE);

        // A "keyword" extra opens the search bar already filled in. The watcher that refreshes the
        // lists is added further down, so this setText triggers only this class's empty callbacks.
        if (intent.getStringExtra("keyword")!=null){
                layout_search.setVisibility(View.VISIBLE);
                Log.d("intents",intent.getStringExtra("keyword"));
                text1.setText(intent.getStringExtra("keyword"));
        }


        // The category spinner only ever holds the single entry "all" and stays hidden.
        adapter_cate = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);

        // ドロップダウンのレイアウトを指定
        adapter_cate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter_cate.clear();
        adapter_cate.add("all");
        // アダプターに項目のリストを登録
        spinner1.setAdapter(adapter_cate);

        spinner1.setVisibility(View.GONE);

        fab = findViewById(R.id.floatingActionButton);
        fab2 = findViewById(R.id.floatingActionButton2);


        // Restores the look of the saved mode. A stored value other than 0, 1, 3 or 4 matches no
        // case and leaves the buttons as the layout inflates them.
        switch (mode) {

            case 0:
                button_6.setEnabled(false);
                button_6.setImageResource(R.drawable.ic_baseline_file_copy_24);
                fab2.setVisibility(View.GONE);
                textview5.setText(R.string.copyto);
                break;

            case 1:
                button_9.setEnabled(false);
                button_9.setImageResource(R.drawable.ic_baseline_travel_explore_24);
                fab2.setVisibility(View.GONE);
                textview5.setText(R.string.google);
                break;

            case 3:
                button_10.setEnabled(false);
                button_10.setImageResource(R.drawable.ic_baseline_share_24);
                fab2.setVisibility(View.GONE);
                textview5.setText(R.string.share);
                break;

            case 4:
                button_7.setEnabled(false);
                button_7.setImageResource(R.drawable.ic_baseline_sticky_note_2_24);
                fab2.setVisibility(View.VISIBLE);
                textview5.setText(R.string.memo);
                break;

        }

        pager = findViewById(R.id.pager);
        // page_order 0 puts the tab2 page first and page_order 1 puts tab1 first. The titles below
        // follow the same order, so each title matches the page TapPagerAdapter puts at that
        // position.
        adapterP = new TapPagerAdapter(this, settings.getInt("page_order",0));
        pager.setAdapter(adapterP);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        String[] tabTitles;

        if(settings.getInt("page_order",0)==0) {
            tabTitles = new String[]{
                    getString(R.string.tab2),
                    getString(R.string.tab1)
            };
        }else {
            tabTitles = new String[]{
                    getString(R.string.tab1),
                    getString(R.string.tab2)
            };
        }

        new TabLayoutMediator(tabLayout, pager, (tab, position) -> tab.setText(tabTitles[position])
        ).attach();

        // Keeps page_num up to date so that restarts and the sort screen can return to the same
        // tab.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                page_num=position;
            }
        });
        // Defaults to the first tab when no "tab_pos" extra is given.
        pager.setCurrentItem(intent.getIntExtra("tab_pos",0));

        // Adds a memo typed into a dialog to board_text, stamping date_time and use_time with the
        // same local time.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LayoutInflater factory = LayoutInflater.from(MainActivity.this);
                final View textEntryView = factory.inflate(R.layout.add_memo, null);
                TextView edittext_2 = (TextView) textEntryView.findViewById(R.id.editText2);

                AlertDialog dialogx =new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.add)
                        .setIcon(null)
                        .setView(textEntryView)
                        .setPositiveButton(getText(R.string.new_add), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String memo_txt = edittext_2.getText().toString();

                                ContentValues cv = new ContentValues();
                                //取得したテキストをセット
                                cv.put("src", memo_txt);
                                //DBに入れる時刻をセット
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date date = new Date();
                                cv.put("date_time", sdf.format(date));
                                cv.put("use_time",sdf.format(date));
                                //メモをDBに登録
                                mDb.insert("board_text", null, cv);

                                // The memo list is refreshed 700 ms after the insert. The same
                                // callback increments the ad counter. For example, with ads_unit
                                // 10, going from a stored 19 to 20 raises the quotient from 1 to 2
                                // and shows an interstitial.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(adapterP.fragment2!=null) adapterP.fragment2.refresh_list2();
                                        editor.putInt("ads_count",settings.getInt("ads_count",0)+1);
                                        editor.commit();
                                        ads_count_now = (int)Math.floor(settings.getInt("ads_count",0)/ads_unit);
                                        if (ads_count_now>ads_count) {
                                            ads_count = ads_count_now;
                                            show_ints_ads();
                                        }

                                    }
                                }, 700);
                            }
                        })

                        .setNeutralButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create();
                WindowManager.LayoutParams lp = dialogx.getWindow().getAttributes();
                lp.gravity = Gravity.CENTER;
                dialogx.getWindow().setAttributes(lp);
                dialogx.show();
            }
        });

        // The sticky note is shown by an overlay, so without the draw-over-apps permission it
        // opens the explanation dialog instead.
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean b = Settings.canDrawOverlays(getApplicationContext());
                if (b) {
                    LayoutInflater factory = LayoutInflater.from(MainActivity.this);
                    final View textEntryView = factory.inflate(R.layout.add_memo_direct, null);
                    TextView edittext_2 = (TextView) textEntryView.findViewById(R.id.editText2);
                    //image_btn
                    ImageView b_white = (ImageView) textEntryView.findViewById(R.id.imageView2);
                    ImageView b_blue = (ImageView) textEntryView.findViewById(R.id.imageView3);
                    ImageView b_yellow = (ImageView) textEntryView.findViewById(R.id.imageView4);
                    ImageView b_orange = (ImageView) textEntryView.findViewById(R.id.imageView5);
                    ImageView b_green = (ImageView) textEntryView.findViewById(R.id.imageView6);
                    ImageView b_black = (ImageView) textEntryView.findViewById(R.id.imageView7);
                    LinearLayout ly = (LinearLayout) textEntryView.findViewById(R.id.layout1);

                    // Restores the last note colour chosen, with "white" as the default. Each
                    // colour keeps the text readable by pairing a light background with black text
                    // and a dark one with white text.
                    String prev_color = settings.getString("tag_color","white");
                    switch (prev_color) {

                        case "blue":
                            edittext_2.setTextColor(Color.WHITE);
                            ly.setBackgroundColor(Color.parseColor("#960096FF"));
                            break;

                        case "yellow":
                            edittext_2.setTextColor(Color.BLACK);
                            ly.setBackgroundColor(Color.parseColor("#96FFFF00"));
                            break;

                        case "orange":
                            edittext_2.setTextColor(Color.WHITE);
                            ly.setBackgroundColor(Color.parseColor("#96FF5000"));
                            break;

                        case "green":
                            edittext_2.setTextColor(Color.BLACK);
                            ly.setBackgroundColor(Color.parseColor("#960FFF00"));
                            break;

                        case "black":
                            edittext_2.setTextColor(Color.WHITE);
                            ly.setBackgroundColor(Color.parseColor("#96000000"));
                            break;

                        case "white":
                            edittext_2.setTextColor(Color.BLACK);
                            ly.setBackgroundColor(Color.parseColor("#96ffffff"));
                            break;

                        default:
                            break;

                    }

                    // Each swatch recolours the preview and saves "tag_color" right away, so the
                    // choice is kept even if the dialog is then cancelled.
                    b_white.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ly.setBackgroundColor(Color.parseColor("#96ffffff"));
                            edittext_2.setTextColor(Color.BLACK);
                            editor.putString("tag_color", "white");
                            editor.commit();
                        }
                    });
                    b_blue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ly.setBackgroundColor(Color.parseColor("#960096FF"));
                            edittext_2.setTextColor(Color.WHITE);
                            editor.putString("tag_color", "blue");
                            editor.commit();
                        }
                    });
                    b_yellow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ly.setBackgroundColor(Color.parseColor("#96FFFF00"));
                            edittext_2.setTextColor(Color.BLACK);
                            editor.putString("tag_color", "yellow");
                            editor.commit();
                        }
                    });
                    b_orange.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ly.setBackgroundColor(Color.parseColor("#96FF5000"));
                            edittext_2.setTextColor(Color.WHITE);
                            editor.putString("tag_color", "orange");
                            editor.commit();
                        }
                    });
                    b_green.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ly.setBackgroundColor(Color.parseColor("#960FFF00"));
                            edittext_2.setTextColor(Color.BLACK);
                            editor.putString("tag_color", "green");
                            editor.commit();
                        }
                    });
                    b_black.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ly.setBackgroundColor(Color.parseColor("#96000000"));
                            edittext_2.setTextColor(Color.WHITE);
                            editor.putString("tag_color", "black");
                            editor.commit();
                        }
                    });

                    // The note always opens empty, even though "text_tag" still holds the previous
                    // note text.
                    edittext_2.setText("");
                    AlertDialog dialogx =new AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.memo)
                            .setIcon(null)
                            .setView(textEntryView)

                            .setPositiveButton(
                                    "OK"
                                    , new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Saving "text_tag" and finishing leads to onPause,
                                            // which starts ImageService with this text as long as
                                            // overlays are allowed and to_edit is false.
                                            editor.putString("text_tag",edittext_2.getText().toString());
                                            editor.commit();

                                            finish();
                                        }
                                    })

                            .setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .create();
                    WindowManager.LayoutParams lp = dialogx.getWindow().getAttributes();
                    lp.gravity = Gravity.CENTER;
                    dialogx.getWindow().setAttributes(lp);
                    dialogx.show();
                }else{
                    comfirm_float();
                }

            }
        });

        // The mode handlers all follow one pattern: save the mode, disable the chosen button with
        // its filled icon, enable the other three with outline icons, and show fab2 only for memo
        // mode (4).
        button_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 0;
                // This local editor hides the field of the same name, so the field is not replaced
                // here.
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("mode", mode);
                editor.commit();
                button_6.setEnabled(false);
                button_6.setImageResource(R.drawable.ic_baseline_file_copy_24);
                button_7.setEnabled(true);
                button_7.setImageResource(R.drawable.ic_baseline_sticky_note_2_24_w);
                button_9.setEnabled(true);
                button_9.setImageResource(R.drawable.ic_baseline_travel_explore_24_w);
                button_10.setEnabled(true);
                button_10.setImageResource(R.drawable.ic_baseline_share_24_w);
                fab2.setVisibility(View.GONE);
                textview5.setText(R.string.copyto);

            }
        });

        button_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 4;
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("mode", mode);
                editor.commit();
                button_6.setEnabled(true);
                button_6.setImageResource(R.drawable.ic_baseline_file_copy_24_w);
                button_7.setEnabled(false);
                button_7.setImageResource(R.drawable.ic_baseline_sticky_note_2_24);
                button_9.setEnabled(true);
                button_9.setImageResource(R.drawable.ic_baseline_travel_explore_24_w);
                button_10.setEnabled(true);
                button_10.setImageResource(R.drawable.ic_baseline_share_24_w);
                fab2.setVisibility(View.VISIBLE);
                Log.d("appWidgetIds","start0");
                textview5.setText(R.string.memo);


            }
        });
        button_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 1;
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("mode", mode);
                editor.commit();
                button_6.setEnabled(true);
                button_6.setImageResource(R.drawable.ic_baseline_file_copy_24_w);
                button_7.setEnabled(true);
                button_7.setImageResource(R.drawable.ic_baseline_sticky_note_2_24_w);
                button_9.setEnabled(false);
                button_9.setImageResource(R.drawable.ic_baseline_travel_explore_24);
                button_10.setEnabled(true);
                button_10.setImageResource(R.drawable.ic_baseline_share_24_w);
                fab2.setVisibility(View.GONE);
                textview5.setText(R.string.google);

            }
        });

        button_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 3;
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("mode", mode);
                editor.commit();
                button_6.setEnabled(true);
                button_6.setImageResource(R.drawable.ic_baseline_file_copy_24_w);
                button_7.setEnabled(true);
                button_7.setImageResource(R.drawable.ic_baseline_sticky_note_2_24_w);
                button_9.setEnabled(true);
                button_9.setImageResource(R.drawable.ic_baseline_travel_explore_24_w);
                button_10.setEnabled(false);
                button_10.setImageResource(R.drawable.ic_baseline_share_24);
                fab2.setVisibility(View.GONE);
                textview5.setText(R.string.share);
            }
        });

        // Saves the "auto" choice. Turning it on without overlay permission opens the explanation
        // dialog, and the checkbox is left ticked either way.
        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chkTest = (CheckBox) view;
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("auto",chkTest.isChecked());
                editor.commit();
                if(chkTest.isChecked()) {
                    boolean b = Settings.canDrawOverlays(getApplicationContext());

                    if (!b) {
                        comfirm_float();
                    }
                }
            }
        });


        // Every edit to the search text makes each fragment that already exists reload its list.
        // The null checks are there because TapPagerAdapter creates a fragment only when its page
        // is built.
        text1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(adapterP.fragment2!=null){
                    adapterP.fragment2.refresh_list2();
                }
                if(adapterP.fragment1!=null){
                    adapterP.fragment1.refresh_list();
                }

            }
        });


    }

    @Override
    public void onUserLeaveHint() {
        // Leaving for another app, for example with Home, ends this activity unless a permission
        // request is in progress.
        if(!perming) {
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // Pressing Back with search text entered relaunches this screen on the same
                    // tab and without a keyword extra, so the search is cleared. With no search
                    // text, Back only finishes.
                    if (!text1.getText().toString().equals("")) {

                        Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra("tab_pos", page_num);
                        startActivity(intent);
                    }
                    finish();
                return super.dispatchKeyEvent(event);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d("Menu","onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("getItemId",item.toString());
        // Menu items are matched by comparing the item's string form with the titles. "search" is
        // a literal, while the others come from localized string resources.
        if (item.toString().equals("search")){
            if (layout_search.getVisibility() == View.VISIBLE){
                layout_search.setVisibility(View.GONE);

                // The search text is cleared 300 ms after the bar is hidden. Clearing it makes the
                // watcher refresh both lists back to their full contents.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        text1.setText("");
                    }
                }, 300);

            }else{
                layout_search.setVisibility(View.VISIBLE);
            }
            return true;
        }

        if (item.toString().equals(getText(R.string.trush))){
            // to_edit is set before leaving, so the onPause caused by finish() does not start the
            // overlay service.
            to_edit = true;
            Intent intent = new Intent(this, Trush_Activity.class);
            startActivity(intent);
            finish();
            return true;
        }

        if (item.toString().equals(getText(R.string.sort).toString())) {
            to_edit = true;
            Intent intent = new Intent(this, SampleActivity.class);
            intent.putExtra("tab_pos", page_num);
            startActivity(intent);
            finish();
            return true;

        }

        if (item.toString().equals(getText(R.string.setting).toString())) {
            to_edit=true;
            Intent intent = new Intent(this, Setting.class);
            startActivity(intent);

            finish();
            return true;
        }

        if (item.toString().equals(getText(R.string.exp_imp).toString())) {
            to_edit=true;
            Intent intent = new Intent(this, Export_import.class);
            startActivity(intent);

            finish();
            return true;

        }

        if (item.toString().equals(getText(R.string.privacy_title).toString())) {
            String lang = Locale.getDefault().getLanguage();
            Intent browserIntent = null;

            // A Japanese locale opens the Japanese policy page, and every other language opens the
            // default one.
            if (lang.equals("ja")) {
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maker-site.example/privacy-policy-2/"));
            } else {
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maker-site.example/privacy-policy/"));
            }
            startActivity(browserIntent);

            return true;
        }

        // Offers three choices: delete all clips, delete all memos, or delete both. Each choice
        // asks for confirmation before deleting.
        if (item.toString().equals(getText(R.string.del_all).toString())) {
            List tag_list = new ArrayList<>();
            tag_list.add(getText(R.string.del_all_board).toString());
            tag_list.add(getText(R.string.del_all_boardtext).toString());
            tag_list.add(getText(R.string.del_all_both).toString());

            CharSequence[] list3 =  (CharSequence[]) tag_list.toArray(new CharSequence[tag_list.size()]);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(getText(R.string.menu).toString());

            builder.setItems(list3, (dialog, which) -> {
                LayoutInflater factory = LayoutInflater.from(MainActivity.this);
                switch (which) {
                    case 0:
                        androidx.appcompat.app.AlertDialog dialogx = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.del_all_board)
                                .setIcon(null)
                                .setView(factory.inflate(R.layout.trash_del2, null))
                                .setPositiveButton(
                                        "OK"
                                        , new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Deletes every row of "board", then restarts this
                                                // screen so that the lists are rebuilt empty.
                                                mDb.delete("board", null,null);
                                                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                                startActivityForResult(intent, 0);
                                                finish();

                                            }
                                        })
                                .setNeutralButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .create();
                        WindowManager.LayoutParams lp = dialogx.getWindow().getAttributes();
                        lp.gravity = Gravity.CENTER;
                        dialogx.getWindow().setAttributes(lp);
                        dialogx.show();
                        break;
                    case 1:
                        androidx.appcompat.app.AlertDialog dialogx2 = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.del_all_boardtext)
                                .setIcon(null)
                                .setView(factory.inflate(R.layout.trash_del2, null))
                                .setPositiveButton(
                                        "OK"
                                        , new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Deletes every row of "board_text" and restarts the
                                                // same way.
                                                mDb.delete("board_text", null,null);
                                                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                                startActivityForResult(intent, 0);
                                                finish();

                                            }
                                        })
                                .setNeutralButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .create();
                        WindowManager.LayoutParams lp2 = dialogx2.getWindow().getAttributes();
                        lp2.gravity = Gravity.CENTER;
                        dialogx2.getWindow().setAttributes(lp2);
                        dialogx2.show();
                        break;
                    case 2:
                        androidx.appcompat.app.AlertDialog dialogx3 = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.del_all_both)
                                .setIcon(null)
                                .setView(factory.inflate(R.layout.trash_del2, null))
                                .setPositiveButton(
                                        "OK"
                                        , new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Empties both tables before restarting.
                                                mDb.delete("board", null,null);
                                                mDb.delete("board_text", null,null);
                                                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                                startActivityForResult(intent, 0);
                                                finish();

                                            }
                                        })
                                .setNeutralButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .create();
                        WindowManager.LayoutParams lp3 = dialogx3.getWindow().getAttributes();
                        lp3.gravity = Gravity.CENTER;
                        dialogx3.getWindow().setAttributes(lp3);
                        dialogx3.show();
                        break;
                }
            });
            builder.setCancelable(true);
            androidx.appcompat.app.AlertDialog alert = builder.create();
            alert.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The database is closed here. The fragments and any delayed handlers use mDb only while
        // this activity is alive.
        mDb.close();
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override//アプリを閉じる時(ホームボタンで復帰可能)
    protected void onPause() {
        super.onPause();
        // The overlay service is started only when drawing over apps is allowed, a note text has
        // been saved, and the pause was not caused by opening another screen from the menu.
        boolean b = Settings.canDrawOverlays(getApplicationContext());
        if (b) {
            Intent intent = new Intent(this,ImageService.class);
            if (!settings.getString("text_tag","").equals("")&& !to_edit ) {
                intent.putExtra("text_tag", settings.getString("text_tag", ""));
                startForegroundService(intent);
            }
        }

        // disp comes from preferences and defaults to true. It re-posts the notification in case
        // it was swiped away.
        if (disp) {
            Log.d("pause","sendNotification");
            sendNotification_s1();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops the overlay whenever this screen is visible again, so the note is shown only while
        // the app is in the background.
        stopService(new Intent(this, ImageService.class));
        to_edit = false;

        // The info dialog appears on every resume until its OK button is pressed, which stores
        // "info" = 1.
        if (settings.getInt("info", 0) < 1) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.info_title1))
                    .setMessage(getString(R.string.info_cont1))

                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editor.putInt("info", 1);
                            editor.commit();
                        }
                    })

                    .show();
        }



    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // The clipboard is read when the window gains focus, because that is when the platform
        // lets a foreground app read it.
        if(hasFocus) {
            cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cd = cb.getPrimaryClip();

            if (cd != null) {
                //クリアされたかチェック
                if (cd.getItemCount() > 0) {
                    ClipData.Item item = cd.getItemAt(0);

                    String cliptext = null;
                    boolean notthing=false;
                    // A clip with no text, such as an image or a URI, and a clip with empty text
                    // are both ignored.
                    if (item.getText() == null) {
                        notthing = true;
                    }else if (TextUtils.isEmpty(item.getText().toString())) {
                        notthing = true;
                    } else {
                        cliptext = item.getText().toString();
                    }
                    if(!(cliptext==null)&&!(notthing)) {
                        Log.d("past",settings.getString("past",""));
                        Log.d("past",cliptext);

                        editor.putString("copied_word",cliptext);
                        editor.commit();
                        if (disp) {
                            sendNotification_s1();
                        }

                        // Only text that differs from "past" is recorded. to_clipboard writes
                        // "past" as well, so text copied from the list itself is not recorded
                        // again when focus returns.
                        if (!settings.getString("past", "").equals(cliptext)) {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("past", cliptext);
                            editor.commit();
                            if (disp) {
                                sendNotification_s1();
                            }

                            String[] columns = new String[]{
                                    "src",
                                    "_id",};
                            // Looks up an existing clip row whose "src" equals the clip text exactly.
                            Cursor cursor = mDb.query(false, "board", columns, "src = ?", new String[]{item.getText().toString()}, null, null, null, null);
                            cursor.moveToFirst();

                            ArrayList<Map<String, String>> ycIdValues = new ArrayList<Map<String, String>>();
                            HashMap<String, String> topItem = new HashMap<>();
                            Log.d("clip", item.getText().toString());
                            // New text: if "conf" is true (the default), a dialog offers to add it
                            // as a clip or as a memo, or to cancel. Otherwise it goes straight
                            // into the clip table.
                            if (cursor.getCount() < 1) {
                                if (settings.getBoolean("conf",true)) {
                                    new android.app.AlertDialog.Builder(this)
                                            .setTitle(getString(R.string.regist_title))
                                            .setMessage(item.getText().toString())
                                            .setPositiveButton(getString(R.string.new_add), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Log.d("clip", "no_clip");

                                                    ContentValues cv = new ContentValues();
                                                    //取得したテキストをセット
                                                    cv.put("src", item.getText().toString());
                                                    //DBに入れる時刻をセット
                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                                    Date date = new Date();
                                                    cv.put("date_time", sdf.format(date));
                                                    cv.put("use_time",sdf.format(date));
                                                    //メモをDBに登録
                                                    mDb.insert("board", null, cv);
                                                    // The adapter and fragment can still be null at this
                                                    // point, so the refresh is guarded by null checks.
                                                    if(adapterP!=null){
                                                        if(adapterP.fragment1!=null) {
                                                            adapterP.fragment1.refresh_list();

                                                        }
                                                    }


                                                }
                                            })

                                            .setNegativeButton(getText(R.string.to_memo), new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    ContentValues cv = new ContentValues();
                                                    //取得したテキストをセット
                                                    cv.put("src", item.getText().toString());
                                                    //DBに入れる時刻をセット
                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                                    Date date = new Date();
                                                    cv.put("date_time", sdf.format(date));
                                                    cv.put("use_time",sdf.format(date));
                                                    //メモをDBに登録
                                                    mDb.insert("board_text", null, cv);
                                                    if(adapterP.fragment2!=null) adapterP.fragment2.refresh_list2();
                                                    // Switches to the memo page, which is position 0
                                                    // when page_order is 0 and position 1 otherwise,
                                                    // matching the tab order set up in onCreate.
                                                    if (settings.getInt("page_order",0)==0) {
                                                        pager.setCurrentItem(0);
                                                    }else{
                                                        pager.setCurrentItem(1);
                                                    }
                                                    //登録のたびにads_countを1増やし、ads_unitで割った値が前回より大きくなったら広告を出す。
                                                    Log.d("ads_count",String.valueOf(settings.getInt("ads_count",0)));
                                                    // Saving to memos counts toward interstitials in the
                                                    // same way as the add button. The cached ads_count
                                                    // moves forward only when an ad is triggered.
                                                    editor.putInt("ads_count",settings.getInt("ads_count",0)+1);
                                                    editor.commit();
                                                    ads_count_now = (int)Math.floor(settings.getInt("ads_count",0)/ads_unit);
                                                    if (ads_count_now>ads_count) {
                                                        ads_count = ads_count_now;
                                                        show_ints_ads();
                                                    }

                                                }
                                            })
                                            .setNeutralButton("Cancel", null)

                                            .show();
                                }else{
                                    ContentValues cv = new ContentValues();
                                    //取得したテキストをセット
                                    cv.put("src", item.getText().toString());
                                    //DBに入れる時刻をセット
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                    Date date = new Date();
                                    cv.put("date_time", sdf.format(date));
                                    cv.put("use_time",sdf.format(date));
                                    //メモをDBに登録
                                    mDb.insert("board", null, cv);

                                    // Shows the clip page, which is position 1 only when
                                    // page_order is 0. Otherwise the current page is kept.
                                    if (settings.getInt("page_order",0)==0) {
                                        pager.setCurrentItem(1);
                                    }
                                    if(adapterP!=null){
                                        if(adapterP.fragment1!=null) {
                                            adapterP.fragment1.refresh_list();
                                        }
                                    }

                                }

                            } else {
                                // Text that is already stored is deleted and inserted again, so it
                                // becomes the newest row with fresh date_time and use_time values.
                                // No dialog is shown in this case.
                                Log.d("clip", "cliped");
                                mDb.delete("board", "src = ?", new String[]{item.getText().toString()});

                                ContentValues cv = new ContentValues();
                                //取得したテキストをセット
                                cv.put("src", item.getText().toString());
                                //DBに入れる時刻をセット
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date date = new Date();
                                cv.put("date_time", sdf.format(date));
                                cv.put("use_time",sdf.format(date));
                                //メモをDBに登録
                                mDb.insert("board", null, cv);
                                if(adapterP.fragment1!=null) adapterP.fragment1.refresh_list();
                            }
                            // The cursor is closed only on this path, which is reached only when
                            // the text differs from "past".
                            cursor.close();

                        }
                    }
                }
            }
        }
    }
    // パーミッション許可がなされたとき
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("requestCode", "1");
        if (requestCode == REQUEST_MULTI_PERMISSIONS) {
            // The request has finished, so leaving the app may finish the activity again.
            perming = false;
            // An empty result array means the request was interrupted, and then nothing is done.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {


                        case Manifest.permission.POST_NOTIFICATIONS:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                // Once notifications are allowed, the ongoing notification is
                                // posted, provided the user has display turned on.
                                if (disp) {
                                    sendNotification_s1();
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }

        // Request code 0 is for storage permission. When it is granted a new MainActivity is
        // started, but this instance is not finished.
        if (requestCode == 0) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    //パーミッション許可を判定
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                            Log.d("requestCode", "2");
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    private void loadBanner() {
        // Builds the banner in code rather than in the layout, because its adaptive size depends
        // on the container width measured after layout.
        adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID);


        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Example: a container 1080 px wide at density 2.75 gives (int)(1080 / 2.75) = 392 dp, and
        // that value is passed to the adaptive anchored size.
        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void checkPermissions() {
        // パーミッションをリクエストするパーミッションのリストを用意
        ArrayList<String> list = new ArrayList<>();

        // Android 13以上のみパーミッションが必要
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            // 既に許可されているか判定している
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        // パーミッションをリクエストする
        if (!list.isEmpty()) {
            // 他アプリの許可ダイアログが出ているときは、アプリを閉じるフラグをオフ
            perming = true;
            // The result is delivered to onRequestPermissionsResult with
            // REQUEST_MULTI_PERMISSIONS, and that is where perming is cleared.
            ActivityCompat.requestPermissions(this, list.toArray(new String[0]), REQUEST_MULTI_PERMISSIONS);
        }
    }

    /**
     * Returns the current local time in the same "yyyy-MM-dd HH:mm:ss" format that the inserts
     * store in date_time and use_time.
     */
    public String getDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final Date date = new Date();

        return sdf.format(date);
    }



    public void onPhoneNumberSelect(String s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Relies on cb, which is assigned only in onWindowFocusChanged, so this must be called after
     * the window has gained focus at least once. Writing "past" stops the next focus check from
     * recording this text again.
     */
    public void to_clipboard(String txt) {
        ClipData cd = ClipData.newPlainText("ラベル", txt);
        cb.setPrimaryClip(cd);
        Toast.makeText(MainActivity.this, "\""+txt+"\""+getText(R.string.is_copied), Toast.LENGTH_LONG).show();

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("past", txt);
        editor.commit();
    }


    //オーバーレイ権限の説明を表示し、設定画面へ誘導する

    public void comfirm_float(){
        // The help dialog is 99% of the screen width. For a 1080 px display, 1080 × 0.99 = 1069.2
        // rounds to 1069.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x =Math.round(size.x*0.99f);

        final Dialog WebDialog = new Dialog(MainActivity.this);
        WebDialog.setContentView(R.layout.detail);
        Button btn_ok_exit = (Button)WebDialog.findViewById(R.id.button21);
        Button btn_cancel_exit = (Button)WebDialog.findViewById(R.id.button22);

        // Only the OK button is shown. Pressing it closes the dialog and opens the system overlay
        // permission page for this package.
        btn_cancel_exit.setVisibility(View.GONE);

        WebView WebPage = (WebView)WebDialog.findViewById(R.id.firstWeb);
        WebSettings mySettings = WebPage.getSettings();
        mySettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mySettings.setJavaScriptEnabled(true);

        // A locale equal to Locale.JAPAN gets the Japanese help page, and every other locale gets
        // the default page.
        if (locale.equals(Locale.JAPAN)) {
            WebPage.loadUrl("https://maker-site.example/%e3%80%8csmart-clipboard%e3%80%8d%e3%81%b5%e3%81%9b%e3%82%93%e6%a9%9f%e8%83%bd%e3%81%ae%e4%bd%bf%e3%81%84%e6%96%b9/");

        }else{
            WebPage.loadUrl("https://maker-site.example/how-to-use-the-smart-clipboard-sticky-note-function/");

        }
        WebDialog.show();
        // The width is applied after show(), once the dialog window exists.
        WindowManager.LayoutParams lp = WebDialog.getWindow().getAttributes();

        lp.width = x;
        WebDialog.getWindow().setAttributes(lp);


        btn_ok_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(intent);

            }
        });
    }

    public void sendNotification_s1() {
        SimpleDateFormat CustomFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        long clippedtime = settings.getLong("copied_time",0);
        Date clippedDate = new Date(clippedtime);

        String cp_txt = settings.getString("copied_word","");

        String content_title = "";
        if (!cp_txt.equals("")) {
            content_title = "\"" + cp_txt + "\" ";
        }else{
            content_title = getText(R.string.push_to_clip).toString();
        }
        // Replaces the shared editor field and clears "copied_word" once the notification text is
        // built, so each value is shown at most once.
        editor = settings.edit();
        editor.putString("copied_word", "");
        editor.commit();

        // Creating a channel that already exists with the same ID has no effect, so this is safe
        // to do on every call.
        NotificationChannel channel = new NotificationChannel("channel_id", "Channel", NotificationManager.IMPORTANCE_LOW);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Registers the NotificationChannel
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);}

        // 同じIDの通知が表示中かどうかを確認する
        if (!isNotificationAlreadyExist(notificationManager, 1)) {
            // 新しい通知を表示する
            Intent intent = new Intent(this, MainActivity.class);
            // Tapping the notification opens MainActivity. FLAG_IMMUTABLE is required for
            // PendingIntents on newer API levels.
            PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_id");
            builder.setContentText(content_title);
            builder.setSmallIcon(R.drawable.ic_stat_name);
            builder.setContentIntent(pending);
            // Ongoing and not auto-cancelled, so the notification stays until the app removes it.
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            notificationManager.notify(1, builder.build());
        }
    }

    // 通知がすでに表示されているかどうかを確認するヘルパー関数
    private boolean isNotificationAlreadyExist(NotificationManager notificationManager, int id) {
        // すべての通知を取得する
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        // Checks the IDs of the notifications this app currently has showing. If it has none, the
        // result is false.
        for (StatusBarNotification notification : notifications) {
            if (notification.getId() == id) {
                // すでに同じIDの通知が存在するなら、trueを返す
                return true;
            }
        }
        // 同じIDの通知が存在しないなら、falseを返す
        return false;
    }




    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // Keeps the loaded form. It is shown only while consent status is
                        // REQUIRED, and closing it loads it again so the check runs once more.
                        MainActivity.this.consentForm = consentForm;
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
                        {
                            consentForm.show(
                                    MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Handle dismissal by reloading form.
                                            loadForm();
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError loadError) {
                        Log.d("error", "error_ConsentFormLoadFailure");
                    }
                }
        );
    }

    private void addWidgetToHomeScreen() {
        // AppWidgetを適用するためのRemoteViewを作成する
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.new_app_widget);

        // AppWidgetを更新する
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName widget = new ComponentName(this, NewAppWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
        for (int widgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
        int appWidgetId=getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
        Log.d("appWidgetIds", String.valueOf(appWidgetId));

        // AppWidgetを指定して更新イベントを発行する
        Intent intent1 = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
        intent1.setComponent(widget);
        sendBroadcast(intent1);
    }

    private void sql_lite_test() {

        // Checks the columns use_time, web_title and web_img one at a time. A query on an absent
        // column throws SQLiteException, and that exception triggers adding the column.
        for (int i = 0; i < 3; i++) {

            String name = "";
            switch (i) {
                case 0:
                    name = "use_time";
                    break;

                case 1:
                    name = "web_title";
                    break;

                case 2:
                    name = "web_img";
                    break;

            }
            Log.d("SQLite Error", name);

            try (Cursor cursor = mDb.query(true, "board_text", new String[]{name}, null, null, null, null, null, null)) {
                if (cursor != null) {

                }
            } catch (SQLiteException e) {
                Log.e("SQLite Error", "An error occurred while querying the database.", e);
                try {
                    // use_time is added to all three tables and filled from date_time, so existing
                    // rows keep their original time as their last-use time.
                    if (i==0) {
                        // Modify the database schema using SQL statements
                        mDb.execSQL("ALTER TABLE board ADD COLUMN use_time datetime default '';");
                        mDb.execSQL("UPDATE board SET use_time = date_time;");
                        mDb.execSQL("ALTER TABLE board_text ADD COLUMN use_time datetime default '';");
                        mDb.execSQL("UPDATE board_text SET use_time = date_time;");
                        mDb.execSQL("ALTER TABLE trush ADD COLUMN use_time datetime default '';");
                        mDb.execSQL("UPDATE trush SET use_time = date_time;");
                    }
                    // web_title and web_img are added with an empty default to all three tables.
                    if (i==1) {
                        mDb.execSQL("ALTER TABLE board ADD COLUMN  web_title text default '';");
                        mDb.execSQL("ALTER TABLE board_text ADD COLUMN  web_title text default '';");
                        mDb.execSQL("ALTER TABLE trush ADD COLUMN  web_title text default '';");
                    }
                    if (i==2) {
                        mDb.execSQL("ALTER TABLE board ADD COLUMN  web_img text default '';");
                        mDb.execSQL("ALTER TABLE board_text ADD COLUMN  web_img text default '';");
                        mDb.execSQL("ALTER TABLE trush ADD COLUMN  web_img text default '';");

                    }

                    Log.d("Database Update", "Column added successfully."); //列は正常に追加されました。
                } catch (SQLiteException e2) {
                    Log.e("SQLite Error", "An error occurred while adding a column.", e);
                }
            }
        }
        // The flag is set even if some statements failed, so this check never runs again.
        editor.putInt("db_test0", 1);
        editor.commit();
    }

    public void show_ints_ads() {
        // Skipped while "complete" is true, the same flag that turns the banner off.
        if (!settings.getBoolean("complete", false)) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(
                        @NonNull InitializationStatus initializationStatus) {
                }
            });
            // Loads a new interstitial on every call and shows it as soon as it loads. Nothing is
            // shown if loading fails.
            InterstitialAd.load(this, AD_UNIT_ID_IS,
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            if (mInterstitialAd != null) {
                                mInterstitialAd.show(MainActivity.this);
                            } else {
                                Log.d("TAG", "The interstitial ad wasn't ready yet.");
                            }
                            // Resets "edit_done" to 0 each time an interstitial has loaded.
                            editor.putInt("edit_done", 0);
                            editor.commit();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            mInterstitialAd = null;
                        }
                    });

        }
    }
}
