/*
 * A foreground service that shows a draggable floating label over other apps and records text
 * copied to the clipboard in a local SQLite database. onCreate opens the database, reads
 * preferences, posts the foreground notification, builds the overlay with colours from the
 * "tag_color" preference, registers a clipboard listener and attaches the overlay through
 * WindowManager. onStartCommand sets the label text from the "text_tag" extra of the starting
 * intent. The touch listener on the overlay drags it, snaps it to a side edge on release, cycles
 * the label among three sizes on a tap and opens a dialog on a long press. The clipboard listener
 * stores new non-empty text in the "board" or "board_text" table and refreshes the notification
 * through sendNotification_s, which reads and clears the "copied_word" preference; onDestroy
 * removes the overlay and listener and closes the database.
 */
package tk2013.useful_clipboard;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.viewpager2.widget.ViewPager2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the overlay views, window parameters, preference editor and database handle in fields so
 * that onCreate, the touch listener, onStartCommand, the clipboard listener and onDestroy all work
 * on the same objects.
 */
public class ImageService extends Service {
    public ClipboardManager cb;
    private WindowManager windowManager;
    /**
     * Layout parameters of the overlay window; the touch listener changes x and y on this same
     * object and hands it back to updateViewLayout, so it is the one record of where the window
     * sits.
     */
    private WindowManager.LayoutParams params;
    private ImageView floatingImage1;
    private ImageView floatingImage2;
    private ImageView floatingImage3;

    private LinearLayout root_layout;
    private LinearLayout layout1;
    private LinearLayout layout2;

    private FrameLayout flayout1;

    private Button Imgbutton1;
    private Button Imgbutton2;
    private LinearLayout layout_all;
    private Switch switch1;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> adapter_websize;

    private Spinner spinner1;
    private Spinner spinner2;

    private TextView edittext1;

    private TextView floatingText1;
    private TextView floatingText2;
    public ClipData cd;
    private View floatingView;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private static final int NOTIFICATION_ID = 1;

    private WebView webview1;

    private ViewPager2 viewPager;
    /**
     * Window position and raw touch position captured at ACTION_DOWN; ACTION_MOVE adds the
     * finger's offset from the touch point to the window's start, so the window follows the finger
     * without jumping to it.
     */
    private int initialX, initialY;
    private float initialTouchX, initialTouchY;
    /**
     * Reset at ACTION_DOWN and set true when the delayed long-press runnable fires; ACTION_UP
     * reads it to skip the size change after a long press.
     */
    private boolean long_click;

    private boolean get_text;
    private String[] data;

    /**
     * Read once in onCreate from the "disp" preference with a default of true, so a later change
     * to that preference is not seen until the service is created again.
     */
    private boolean disp;
    private static final String CHANNEL_ID = "media_change_channel";
    private Uri uri;
    private static final String PREFERENCES_FILE_NAME = "PreferencesFile";
    private String imagePath;
    private Integer s_count;
    private ContentObserver contentObserver;
    private boolean window_open;
    public Handler handler = new Handler();
    private TextView loadingTextView;

    private List<Integer> screenLayouts = new ArrayList<>();
    /**
     * Becomes true once a drag passes the touch slop; the long-press runnable checks it so a drag
     * that is still going when the timer ends does not open the dialog.
     */
    private boolean isMoving = false;
    /**
     * Opened in onCreate and closed in onDestroy; the clipboard listener queries and writes
     * through it.
     */
    public SQLiteDatabase mDb;
    private PrimaryClipChangedListener clipChangedListener;

    @Override
    public void onCreate() {
        super.onCreate();
        MemoOpenHelper mHelper = new MemoOpenHelper( this.getApplicationContext() );

        // getReadableDatabase is tried only when getWritableDatabase throws SQLiteException, so
        // mDb is assigned on either path.
        try {
            mDb = mHelper.getWritableDatabase();
        } catch ( SQLiteException ex ) {
            mDb = mHelper.getReadableDatabase();
        }

        settings = getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();

        disp = settings.getBoolean("disp",true);

        //フォアグラウンドサービス用の通知を表示する
        String channelid = "channel_id";
        // Creating a channel whose id already exists does not add a second one, so this call and
        // the same call in sendNotification_s share one low-importance channel.
        NotificationChannel channel = new NotificationChannel(channelid, "Channel", NotificationManager.IMPORTANCE_LOW);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
        Intent resultIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity; the PendingIntent is immutable because
        // nothing fills in the intent later.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_IMMUTABLE
                );
        Notification notification = new NotificationCompat.Builder(this, channelid)
                .setContentText(getText(R.string.push_to_clip))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentIntent(resultPendingIntent)
                .build();
        // NOTIFICATION_ID is reused by sendNotification_s, so that later startForeground call
        // replaces this notification's text instead of posting another one.
        startForeground(NOTIFICATION_ID, notification);

        // Created on the thread running onCreate, so the long-press runnable runs there too; the
        // touch listener captures it to post the timer and to cancel it.
        Handler longPressHandler = new Handler();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the window manager, not a view group, hosts this
        // view.
        floatingView = inflater.inflate(R.layout.layout_floating_window, null);

        int screenWidthPx = getScreenWidthInPx(getApplicationContext());

        // TYPE_APPLICATION_OVERLAY draws over other apps and needs the draw-over-apps permission;
        // FLAG_NOT_FOCUSABLE lets key input keep going to the app underneath, and TRANSLUCENT
        // allows the semi-transparent label colours.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        params.gravity = Gravity.TOP | Gravity.START;
        // Starts the window at the right edge; the width is in pixels like params.x.
        params.x = screenWidthPx;
        params.y = 100;

        layout_all = floatingView.findViewById(R.id.layout_all);
        flayout1 = floatingView.findViewById(R.id.flayout1);

        root_layout = floatingView.findViewById(R.id.root);
        floatingImage1 = floatingView.findViewById(R.id.imageView);

        floatingText1 = floatingView.findViewById(R.id.textView1);
        // The image view is hidden so only the text label shows.
        floatingImage1.setVisibility(View.GONE);
        GradientDrawable gradientDrawable2 = new GradientDrawable();

        // The radius is given in pixels, not dp; each of the four corners gets the same x and y
        // radius, eight values in all.
        int radius = 10;
        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable2.setCornerRadii(new float[]{
                radius, radius,  // 左上
                radius, radius,  // 右上
                radius, radius,  // 右下
                radius, radius   // 左下
        });
        // The leading 0x96 alpha (150 of 255) makes each colour about 59% opaque; light
        // backgrounds get black text and dark ones white. A value matching no case leaves the
        // drawable without a fill colour and the text colour as inflated.
        switch (settings.getString("tag_color","white")) {
            case "orange":
                floatingText1.setTextColor(getColor(android.R.color.white));
                gradientDrawable2.setColor(Color.parseColor("#96FF5000"));
                break;
            case "blue":
                floatingText1.setTextColor(getColor(android.R.color.white));
                gradientDrawable2.setColor(Color.parseColor("#960096FF"));
                break;
            case "black":
                floatingText1.setTextColor(getColor(android.R.color.white));
                gradientDrawable2.setColor(Color.parseColor("#96000000"));
                break;
            case "yellow":
                floatingText1.setTextColor(getColor(android.R.color.black));
                gradientDrawable2.setColor(Color.parseColor("#96FFFF00"));
                break;
            case "green":
                floatingText1.setTextColor(getColor(android.R.color.black));
                gradientDrawable2.setColor(Color.parseColor("#960FFF00"));
                break;
            case "white":
                floatingText1.setTextColor(getColor(android.R.color.black));
                gradientDrawable2.setColor(Color.parseColor("#96ffffff"));
                break;
        }
        // The starting size is the level-0 size whatever disp_level is stored, so the first tap
        // applies the stored level; if that is 0, the first tap shows no size change.
        int maxLines = 1;
        TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
        floatingText1.setMaxLines(maxLines);
        floatingText1.setEllipsize(ellipsize);

        floatingText1.setBackground(gradientDrawable2);
        float desiredDpWidth = 50;
        // applyDimension converts dp to pixels with the display density: at density 2.0, 50 dp
        // becomes 100 px, and the cast drops any fraction.
        int desiredPixelWidth = (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredDpWidth, getResources().getDisplayMetrics());
        ViewGroup.LayoutParams layoutParams = floatingText1.getLayoutParams();
        layoutParams.width = desiredPixelWidth;
        floatingText1.setLayoutParams(layoutParams);

        cb = (ClipboardManager) getSystemService( CLIPBOARD_SERVICE );
        // Registers for every primary clip change while the service lives; onDestroy removes it.
        // The listener writes to the database and refreshes the notification.
        clipChangedListener = new PrimaryClipChangedListener();
        cb.addPrimaryClipChangedListener(clipChangedListener);

        floatingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves outside touches unconsumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    Log.d("ACTION_OUTSIDE","");
                    return false;
                }
                float scaledTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                // Half the system long-press timeout, so the dialog comes sooner than a standard
                // long press; a 500 ms timeout, for example, gives 250 ms.
                int longPressTimeout = ViewConfiguration.get(getApplicationContext()).getLongPressTimeout() / 2;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long_click =false;
                        // トリガーとなるタッチイベントが発生したときの処理
                        isMoving = false; // 移動フラグをリセット
                        // Snapshots for this gesture; ACTION_MOVE computes each position from
                        // these rather than adding up deltas, so rounding from each int cast does
                        // not build up.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        // 長押し検出のための遅延実行
                        longPressHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 移動フラグがfalseの場合のみ処理を実行
                                if (!isMoving) {
                                    // ダイアログ表示の処理
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ImageService.this);
                                    builder.setMessage(getText(R.string.memo_what))

                                            .setPositiveButton(getText(R.string.del), new DialogInterface.OnClickListener() {
                                                // Stops this service, clears the stored label text
                                                // and starts Change_Clipboard; stopSelf only
                                                // schedules destruction, so the lines after it in
                                                // this handler still run.
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // フローティングウィンドウを非表示にする
                                                    stopForeground(true);
                                                    stopSelf();
                                                    dialog.dismiss();
                                                    // ラベルのテキストを消去する
                                                    editor.putString("text_tag", "");
                                                    editor.commit();
                                                    Intent in = new Intent(getApplicationContext(), Change_Clipboard.class);
                                                    startService(in);
                                                }
                                            })
                                            .setNeutralButton(getText(R.string.copyto), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // ラベルのテキストをクリップボードにコピーする
                                                    ClipData clipData = ClipData.newPlainText("ラベル", settings.getString("text_tag", ""));
                                                    cb.setPrimaryClip(clipData);
                                                    String get_str = settings.getString("text_tag", "");

                                                    Toast.makeText(getApplicationContext(), "\"" + get_str + "\"" + getText(R.string.is_copied), Toast.LENGTH_LONG).show();
                                                    editor.putString("past", get_str);
                                                    editor.commit();
                                                    dialog.dismiss();
                                                }
                                            })

                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });

                                    AlertDialog dialog = builder.create();
                                    // A dialog built from a service has no activity window to
                                    // attach to, so it is given the overlay window type before
                                    // being shown.
                                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                    dialog.show();
                                }
                                // Set whether or not the dialog opened, so a long press that
                                // turned into a drag is also left out of the tap handling in
                                // ACTION_UP.
                                long_click=true;
                            }
                        }, longPressTimeout);
                        break;

                    case MotionEvent.ACTION_UP:
                        // With a null token, removeCallbacksAndMessages drops every pending
                        // callback on this handler, including the long-press timer.
                        longPressHandler.removeCallbacksAndMessages(null);
                        // 押された状態から離された時の処理
                        if ((screenWidthPx / 2) < params.x) {
                            params.x = screenWidthPx;
                        } else {
                            params.x = 0;
                        }
                        windowManager.updateViewLayout(floatingView, params);
                        GradientDrawable gradientDrawable2 = new GradientDrawable();

                        int radius = 10;
                        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
                        gradientDrawable2.setCornerRadii(new float[]{
                                radius, radius,  // 左上
                                radius, radius,  // 右上
                                radius, radius,  // 右下
                                radius, radius   // 左下
                        });
                        // Runs only when the long-press timer has not fired; a drag released
                        // before the timer also reaches here, so a quick drag advances the size as
                        // a tap does.
                        if (long_click==false) {
                            TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
                            int desiredPixelWidth;
                            int desiredDpWidth;
                            int maxLines;
                            // Applies the stored level and then advances it for the next tap: 0
                            // gives 50 dp and one line, 1 gives 200 dp and one line, 2 gives 295
                            // dp with up to 100 lines; any other value gives 50 dp with no fill
                            // colour set.
                            switch (settings.getInt("disp_level",0)){
                                case 0:
                                    switch (settings.getString("tag_color","white")) {
                                        case "orange":
                                            floatingText1.setTextColor(getColor(android.R.color.white));
                                            gradientDrawable2.setColor(Color.parseColor("#96FF5000"));
                                            break;
                                        case "blue":
                                            floatingText1.setTextColor(getColor(android.R.color.white));
                                            gradientDrawable2.setColor(Color.parseColor("#960096FF"));
                                            break;
                                        case "black":
                                            floatingText1.setTextColor(getColor(android.R.color.white));
                                            gradientDrawable2.setColor(Color.parseColor("#96000000"));
                                            break;
                                        case "yellow":
                                            floatingText1.setTextColor(getColor(android.R.color.black));
                                            gradientDrawable2.setColor(Color.parseColor("#96FFFF00"));
                                            break;
                                        case "green":
                                            floatingText1.setTextColor(getColor(android.R.color.black));
                                            gradientDrawable2.setColor(Color.parseColor("#960FFF00"));
                                            break;
                                        case "white":
                                            floatingText1.setTextColor(getColor(android.R.color.black));
                                            gradientDrawable2.setColor(Color.parseColor("#96ffffff"));
                                            break;
                                    }
                                    desiredDpWidth = 50;
                                    maxLines = 1;
                                    break;
                                case 1:
                                    switch (settings.getString("tag_color","white")) {
                                        case "orange":
                                            floatingText1.setTextColor(getColor(android.R.color.white));
                                            gradientDrawable2.setColor(Color.parseColor("#96FF5000"));
                                            break;
                                        case "blue":
                                            floatingText1.setTextColor(getColor(android.R.color.white));
                                            gradientDrawable2.setColor(Color.parseColor("#960096FF"));
                                            break;
                                        case "black":
                                            floatingText1.setTextColor(getColor(android.R.color.white));
                                            gradientDrawable2.setColor(Color.parseColor("#96000000"));
                                            break;
                                        case "yellow":
                                            floatingText1.setTextColor(getColor(android.R.color.black));
                                            gradientDrawable2.setColor(Color.parseColor("#96FFFF00"));
                                            break;
                                        case "green":
                                            floatingText1.setTextColor(getColor(android.R.color.black));
                                            gradientDrawable2.setColor(Color.parseColor("#960FFF00"));
                                            break;
                                        case "white":
                                            floatingText1.setTextColor(getColor(android.R.color.black));
                                            gradientDrawable2.setColor(Color.parseColor("#96ffffff"));
                                            break;
                                    }
                                    desiredDpWidth = 200;
                                    maxLines = 1;
                                    break;
                                case 2:
                                    // Same hues as the other levels but without the 0x96 alpha, so
                                    // the widest label is fully opaque.
                                    switch (settings.getString("tag_color","white")) {
                                        case "orange":
                                            floatingText1.setTextColor(getColor(android.R.color.white));
                                            gradientDrawable2.setColor(Color.parseColor("#FF5000"));
                                            break;
                                        case "blue":
                                            floatingText1.setTextColor(getColor(android.R.color.white));
                                            gradientDrawable2.setColor(Color.parseColor("#0096FF"));
                                            break;
                                        case "black":
                                            floatingText1.setTextColor(getColor(android.R.color.white));
                                            gradientDrawable2.setColor(Color.parseColor("#000000"));
                                            break;
                                        case "yellow":
                                            floatingText1.setTextColor(getColor(android.R.color.black));
                                            gradientDrawable2.setColor(Color.parseColor("#FFFF00"));
                                            break;
                                        case "green":
                                            floatingText1.setTextColor(getColor(android.R.color.black));
                                            gradientDrawable2.setColor(Color.parseColor("#0FFF00"));
                                            break;
                                        case "white":
                                            floatingText1.setTextColor(getColor(android.R.color.black));
                                            gradientDrawable2.setColor(Color.parseColor("#ffffff"));
                                            break;
                                    }
                                    desiredDpWidth = 295;
                                    maxLines = 100;
                                    break;
                                    default:
                                        desiredDpWidth = 50;
                                        maxLines = 1;
                                        break;
                            }
                            floatingText1.setBackground(gradientDrawable2);
                            desiredPixelWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredDpWidth, getResources().getDisplayMetrics());

                            floatingText1.setMaxLines(maxLines);
                            floatingText1.setEllipsize(ellipsize);
                            ViewGroup.LayoutParams layoutParams = floatingText1.getLayoutParams();
                            layoutParams.width = desiredPixelWidth;
                            floatingText1.setLayoutParams(layoutParams);
                            // Cycles 0, 1, 2, then back to 0: a stored value above 1 resets to 0
                            // and any other value is incremented. For example, with 2 stored the
                            // label is shown at 295 dp and 0 is saved for the next tap.
                            if(settings.getInt("disp_level",0)>1){
                                editor.putInt("disp_level",0);
                            }
                            else {
                                editor.putInt("disp_level", settings.getInt("disp_level", 0) + 1);
                            }
                            editor.commit();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Offsets are measured in raw screen coordinates from the ACTION_DOWN
                        // point, which do not shift as the window itself moves under the finger.
                        float dx = event.getRawX() - initialTouchX;
                        float dy = event.getRawY() - initialTouchY;

                        // The slop check only decides isMoving; the window follows the finger even
                        // within the slop, so small jitter still moves it.
                        if (!isMoving && (Math.sqrt(dx * dx + dy * dy) > scaledTouchSlop)) {
                            // 一定範囲以上の移動があった場合のみ処理を実行
                            // 例: 一定ピクセル以上の移動があった場合に処理を実行する
                            isMoving = true; // 移動フラグをtrueに設定
                        }

                        // ドラッグしているときの処理
                        params.x = initialX + (int) dx;
                        params.y = initialY + (int) dy;
                        windowManager.updateViewLayout(floatingView, params);
                        break;
                    default:
                        break;
                }
                // Returning true consumes the gesture so the view keeps receiving the MOVE and UP
                // events that follow the DOWN.
                return true;
            }
        });

        // フローティングウィンドウを開けたらフラグを変更する
        window_open = false;
        // Attaching the view is what makes the overlay visible; it stays until onDestroy removes
        // it.
        windowManager.addView(floatingView, params);


    }

    @Override
    public IBinder onBind(Intent intent) {
        // バインディングを使用しない場合はnullを返す
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf only schedules destruction, so the label text below is still set from the same
        // intent before returning.
        if (intent != null) {
            String action = intent.getAction();
            if ("STOP_SERVICE".equals(action)) {
                // サービスを停止する
                stopSelf();
            }
        }
        // A missing "text_tag" extra gives null, which setText shows as empty text; a null intent,
        // as on a sticky restart, also clears the label.
        if (intent != null) {
            String textTag = intent.getStringExtra("text_tag");
            floatingText1.setText(textTag);
        } else {
            floatingText1.setText("");
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // method again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate registered; the clip listener is removed before mDb is closed, so
        // no later clip change reaches a closed database.
        super.onDestroy();
        if (floatingView != null) {
            windowManager.removeView(floatingView);
        }
        cb.removePrimaryClipChangedListener(clipChangedListener);
        mDb.close();
    }

    /**
     * An inner class so it can use the service's cb, mDb, settings and sendNotification_s
     * directly.
     */
    public class PrimaryClipChangedListener implements ClipboardManager.OnPrimaryClipChangedListener {
        public PrimaryClipChangedListener(){

        }

        @Override
        public void onPrimaryClipChanged() {
            Log.d("ClipTrace", "copyclip reached");
            // Stores the clip in the shared field cd, which sendNotification_s later sets again
            // from the same primary clip.
            cd = cb.getPrimaryClip();
            ClipData.Item item;
            String text;
            if (cd != null) {
                Log.d("cd", "not_null");
                // Only the first item of the clip is read.
                item = cd.getItemAt(0);
                boolean icon = false;
                // Null text means a clip without text, such as one holding a URI or intent; an
                // empty string also ends with text null but leaves icon false.
                if (item.getText() == null) {
                    icon = true;
                    text = null;
                } else if (!TextUtils.isEmpty(item.getText().toString())) {
                    text = item.getText().toString();
                } else {
                    text = null;
                }

                if (text != null && icon == false) {


                    String[] columns = {"src,_id"};
                    // Looks up the copied text in board_text, newest first; only the row count is
                    // used afterwards.
                    Cursor c = mDb.query(true, "board_text", columns, "src = ?", new String[]{item.getText().toString()}, null, null, "date_time" + " desc", null);
                    c.moveToFirst();

                    SdLog.put(item.getText().toString());
                    // Text not already in board_text goes to board, and text already there is kept
                    // in board_text. In both cases earlier rows with the same src in the target
                    // table are deleted first, so copying "abc" twice leaves one board row stamped
                    // with the second copy's time.
                    if(c.getCount() < 1){
                        mDb.delete("board", "src = ?", new String[]{item.getText().toString()});
                        // date_time and use_time get the same value at insert time.
                        final String dateTime = getDateTime();
                        ContentValues cv = new ContentValues();
                        cv.put("src", item.getText().toString());
                        cv.put("date_time", dateTime);
                        cv.put("use_time", dateTime);
                        mDb.insert("board", null, cv);
                    }
                    else {
                        mDb.delete("board_text", "src = ?", new String[]{item.getText().toString()});
                        final String dateTime = getDateTime();
                        ContentValues cv = new ContentValues();
                        cv.put("src", item.getText().toString());
                        cv.put("date_time", dateTime);
                        cv.put("use_time", dateTime);
                        mDb.insert("board_text", null, cv);
                    }
                    c.close();

                    if(disp) {
                        sendNotification_s();
                    }
                    else{
                        sendNotification_s();
                    }
                } else {

                    // Clips without text, or with empty text, refresh the notification only when
                    // disp was true at service creation.
                    if(disp) {
                        sendNotification_s();
                    }
                }
            } else {
                Log.d("cd", "null");
            }
        }
    }

    /**
     * Rebuilds the foreground notification from the "copied_word" preference and then clears that
     * preference, so a stored word is shown once. For example, "abc" becomes the text "abc" in
     * quotes followed by a space, and an empty value shows the push_to_clip string.
     */
    public void sendNotification_s(){
        Log.d("ClipTrace", "sendNotification_s");
        cd = cb.getPrimaryClip();

        String copied_word = settings.getString("copied_word", "");

        Intent resultIntent = new Intent(this, MainActivity.class);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_IMMUTABLE
                );


        // One fixed value of copied_word skips the notification update; the preference is cleared
        // on both branches.
        if( !(copied_word.equals("xxxxxxxxxxxxxxxxx"))) {
            String push_clip = "";
            if(copied_word.equals("") ){
                push_clip =  getText(R.string.push_to_clip).toString();
            }
            else{
                push_clip = "\"" + copied_word + "\" ";
            }

            Log.d("sendNotification_s", "copied");
            String channelid = "channel_id";
            NotificationChannel channel = new NotificationChannel(channelid, "Channel", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            Notification notification = new NotificationCompat.Builder(this, channelid)
                    .setContentText(push_clip)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentIntent(resultPendingIntent)
                    .build();
            // Calling startForeground again with the same id replaces the content of the existing
            // notification.
            startForeground(NOTIFICATION_ID, notification);
            editor.putString("copied_word", "");
            editor.commit();

        }
        else {
            editor.putString("copied_word", "");
            editor.commit();
        }
    }

    private String getDateTime() {
        // Fields run from year down to second with zero padding, so with ASCII digits these
        // strings sort by time as text, which the "date_time desc" order in the clip listener
        // relies on.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault() );
        return sdf.format(new Date());
    }

    /**
     * Returns the display width in pixels, or 0 when no window manager is available.
     */
    public static int getScreenWidthInPx(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            // getMetrics reports the width for the current orientation; onCreate reads it once, so
            // after a rotation the snap edges in the touch listener still use the width from
            // creation.
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            // 画面の幅をピクセル単位で返す
            return Math.round(displayMetrics.widthPixels);
        }

        // WindowManagerが取得できない場合などは0を返す
        return 0;
    }
}
