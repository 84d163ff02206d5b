/*
 * Hosts a two-page ViewPager2 editor whose pages come from TapPagerAdapter_Edit, and exposes
 * public fields that those pages reach through getActivity. Two copy buttons move text from each
 * page's edittext into edittext2 and edittext3. Every change to either box re-checks
 * editfragment1.button_3, so that button is enabled only while both boxes are non-empty. The back
 * key returns to page 0 first and leaves for MainActivity only from page 0. Resuming clears
 * add_pos_b, the shared preference flag that turns EditFragment2's row taps into text inserts.
 */
package tk2013.useful_clipboard;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Locale;
import java.util.Objects;

public class EditMoreActivity extends AppCompatActivity {

    /**
     * Public so the pages can reach them; edittext2 receives text from page 0 and edittext3 from
     * page 1.
     */
    public EditText edittext2, edittext3;
    private Button button1,button2;
    private SQLiteDatabase mDb;
    private boolean secret;
    /**
     * Taken from the launching intent's src and ID extras, and null when those extras are absent.
     */
    public String item_text, item_id;
    public static final String PREFERENCES_FILE_NAME = "PreferencesFile";
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
    /**
     * Public so EditFragment2 can switch back to page 0 after inserting an entry.
     */
    public ViewPager2 pager;
    /**
     * Kept in step by the page-change callback so the back-key handler knows whether page 0 is
     * showing.
     */
    private int page_num = 0;
    /**
     * Its editfragment1 and editfragment2 fields are dereferenced directly by the listeners below,
     * so both pages must already exist when a button is clicked or text changes.
     */
    public TapPagerAdapter_Edit adapter;



    private ListView listView;
    private EditText edittext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        setContentView(R.layout.layout_edit_more);
        final WindowInsetsController insetsController = getWindow().getInsetsController();
        // Passing the flag as both value and mask turns on the light status-bar appearance, dark
        // icons on a light bar, without changing other appearance bits.
        insetsController.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        );

        // プリファレンスからの設定
        settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
        editor = settings.edit();


        // The helper is built on the application context rather than the activity.
        MemoOpenHelper hlpr=new MemoOpenHelper(this.getApplicationContext());
        try {
            mDb = hlpr.getWritableDatabase();
        } catch (SQLiteException e) {
            mDb = hlpr.getReadableDatabase();
        }
        Intent intent = getIntent();
        item_text = intent.getStringExtra("src");
        item_id = intent.getStringExtra("ID");
        secret = settings.getBoolean("secret", false);


        button1 = (Button) findViewById(R.id.button12);
        button2 = (Button) findViewById(R.id.button13);

        edittext2=(EditText) findViewById(R.id.editText2);
        edittext3=(EditText) findViewById(R.id.editText3);


        pager = (ViewPager2) findViewById(R.id.pager);
        adapter = new TapPagerAdapter_Edit(this);
        pager.setAdapter(adapter);
        pager.setOffscreenPageLimit(1);

        TabLayout tab = (TabLayout) findViewById(R.id.tab_layout);
        String[] tab_name = new String[]{getString(R.string.edit_tab), getString(R.string.edit_data)};
        // The mediator calls the lambda once per page position, so tab_name index 0 and 1 label
        // the two pages in pager order.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tab, pager, (tab1, position) -> tab1.setText(tab_name[position]));
        tabLayoutMediator.attach();
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                page_num = position;
            }
        });

        pager.setCurrentItem(0);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selection start and end are equal when there is only a cursor and no highlighted
                // range.
                int start = adapter.editfragment1.edittext.getSelectionStart();

                int end = adapter.editfragment1.edittext.getSelectionEnd();

                // For example, with "hello world" and characters 0 to 5 highlighted, edittext2
                // gets "hello"; with no highlighted range, it gets the whole text.
                if(start != end){
                    String selectedText = adapter.editfragment1.edittext.getText().toString().substring(Math.min(start,end),Math.max(start,end));
                    Log.d("SelectedText",selectedText);
                    edittext2.setText(selectedText);
                }else{
                    edittext2.setText(adapter.editfragment1.edittext.getText());
                }

                // button_3 is enabled only when both target boxes hold text; this same check is
                // repeated in the second button and in both text watchers.
                if(edittext2.getText().toString().equals("") || edittext3.getText().toString().equals("")) {
                    adapter.editfragment1.button_3.setEnabled(false);
                }else{
                    adapter.editfragment1.button_3.setEnabled(true);
                }
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the first button, but reads page 1's editor and fills edittext3.
                int start = adapter.editfragment2.edittext.getSelectionStart();

                int end = adapter.editfragment2.edittext.getSelectionEnd();

                if(start != end){
                    String selectedText = adapter.editfragment2.edittext.getText().toString().substring(Math.min(start,end),Math.max(start,end));
                    Log.d("SelectedText",selectedText);
                    edittext3.setText(selectedText);
                }else{
                    edittext3.setText(adapter.editfragment2.edittext.getText());
                }
                if(edittext2.getText().toString().equals("") || edittext3.getText().toString().equals("")) {
                    adapter.editfragment1.button_3.setEnabled(false);
                }else{
                    adapter.editfragment1.button_3.setEnabled(true);
                }
            }
        });

        edittext2.addTextChangedListener(new TextWatcher() {
                                             @Override
                                             public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                                             }

                                             @Override
                                             public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                                             }

                                             @Override
                                             public void afterTextChanged(Editable editable) {
                                                 Log.d("edittext2",String.valueOf(edittext2.getText()));
                                                 Log.d("edittext3",String.valueOf(edittext3.getText()));
                                                 if(edittext2.getText().toString().equals("") || edittext3.getText().toString().equals("")) {
                                                     adapter.editfragment1.button_3.setEnabled(false);
                                                 }else{
                                                     adapter.editfragment1.button_3.setEnabled(true);
                                                 }
                                             }
                                         }
        );
        edittext3.addTextChangedListener(new TextWatcher() {
                                             @Override
                                             public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                                             }

                                             @Override
                                             public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                                             }

                                             @Override
                                             public void afterTextChanged(Editable editable) {
                                                 if(edittext2.getText().toString().equals("") || edittext3.getText().toString().equals("")) {
                                                     adapter.editfragment1.button_3.setEnabled(false);
                                                 }else{
                                                     adapter.editfragment1.button_3.setEnabled(true);
                                                 }
                                             }
                                         }
        );
    }

    @Override
    public void onDestroy() {
        mDb.close();
        super.onDestroy();
    }

    // 戻るボタン
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down event is acted on, so a single back press runs this logic once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // ボタン押すとき
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                // From page 1, back goes to page 0 and returns without calling super, so the
                // default back handling does not also run.
                if(page_num != 0){
                    pager.setCurrentItem(0);
                    return false;
                }else{
                    // From page 0, MainActivity is started with tab_pos 0 and this activity is
                    // finished, after which the event still reaches super.
                    Intent intent = new Intent(EditMoreActivity.this, MainActivity.class);

                    //メインへ
                    intent.putExtra("tab_pos",0);
                    startActivity(intent);
                    finish();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d("Menu","onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("getItemId",item.toString());

        // The item is matched by its title text through toString, so this branch fires only if the
        // menu item's title is exactly "help".
        if(Objects.equals("help",item.toString())) {
            // Get the width, height of the display.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            
            // The dialog is sized to 99 percent of the display width; for example, a
            // 1080-pixel-wide display gives Math.round(1069.2) = 1069.
            int width = Math.round(size.x * 0.99f);
            
            // 別画面
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.detail);

            Button btn_close = (Button)dialog.findViewById(R.id.button21);
            Button btn_del = (Button)dialog.findViewById(R.id.button22);
            // The shared detail layout carries a delete button that has no use in help, so it is
            // hidden.
            btn_del.setVisibility(View.GONE);

            WebView webView = (WebView)dialog.findViewById(R.id.firstWeb);
            WebSettings webSettings = webView.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setJavaScriptEnabled(true);
            // Only the exact Japanese-Japan locale gets the first page; every other locale,
            // including Japanese with another region, gets the second.
            if(Locale.getDefault().equals(Locale.JAPAN)){
                webView.loadUrl("https://maker.example/line_howto/");
            }else{
                webView.loadUrl("https://maker.example/how-to-use-the-notification-ring-organizer/");
            }

            dialog.show();

            //横幅指定
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = width;
            dialog.getWindow().setAttributes(lp);

            // 閉じる
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // 削除
            btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });


        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 位置編集受け取りフラグは戻す
        editor.putBoolean("add_pos_b", false);
        editor.commit();
    }


}
