/*
 * Shows a banner ad above an embedded browser that opens a search page with JavaScript enabled.
 * The button copies the page's current address to the clipboard, reports it in a toast, then opens
 * MainActivity with "tab_pos" set to 0 and closes this screen.
 */
package tk2013.useful_clipboard;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class WebActivity extends Activity {
	private WebView myWebView;
	private ArrayAdapter<String> adapter;
	private SQLiteDatabase mDb;
	private static final String PREFERENCES_FILE_NAME = "PreferencesFile";
	private SharedPreferences settings;
	private ClipboardManager cm;
	private ArrayAdapter<String> adapter_clip;
	private Button button01;
	private AdView adView;
	private NotificationManager mManager;
	private int number=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);

		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout_ad = (LinearLayout) findViewById(R.id.adlayout);

		layout_ad.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();

		// The ad is requested once each time the activity is created, and onDestroy destroys the
		// view to release it.
		adView.loadAd(adRequest);

		button01 = (Button) findViewById(R.id.button1);
		myWebView = (WebView) findViewById(R.id.webView1);
		// Setting a WebViewClient keeps followed links inside this WebView instead of handing them
		// to an external browser.
		myWebView.setWebViewClient(new WebViewClient());
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		myWebView.setVerticalScrollbarOverlay(true);
		myWebView.loadUrl("http://www.google.co.jp/");
		

		cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		button01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = myWebView.getUrl();
				// Writing to the clipboard here fires Change_Clipboard_sec's listener when that
				// service is running, so the address is also saved to the history.
				cm.setText(url);
				Toast.makeText(WebActivity.this,
						"\"" + url + "\"" + getText(R.string.is_copied),
						Toast.LENGTH_LONG).show();
				Intent intents = new Intent(WebActivity.this,
						tk2013.useful_clipboard.MainActivity.class);
				intents.putExtra("tab_pos", 0);
				startActivityForResult(intents, 0);
				finish();
				finish();

			}
		});

	}
	

	@Override
	public void onDestroy() {
		// 広告の破棄
		adView.destroy();

		super.onDestroy();
	}
}
