/*
 * Adapter that turns a list of maps into rows of the list_row layout, writing each map's "src"
 * value into textView1. It keeps its own reference to the data list for getItem and getView, and
 * it only inflates a new row when the list passes no recycled view.
 */
package tk2013.useful_clipboard;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class CopyOfImageListAdapter extends SimpleAdapter {
	private static final String TITLE_ID = "ID";
	private static final String TITLE_URL = "src";

	private LayoutInflater mInflater;
	private List<? extends Map<String, Object>> list_data;
	@SuppressWarnings("unused")
	private Context context;

	public CopyOfImageListAdapter(Context context,
			List<? extends Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);

		this.context = context;
		list_data = data;		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Log.d("ListViewTest", "アダプタ生成完了");

	}

	public Object getItem(int position) {
		return list_data.get(position);
	}

	public long getItemId(int position) {
		// The id is just the row position, so it changes whenever rows move.
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		Log.d("ListViewTest", "" + position + "の getView() が開始");

		if (v == null) {
			Log.d("ListViewTest", "" + position + "のvを新規生成");
			v = mInflater.inflate(R.layout.list_row, null); // 1行分のレイアウト

		}

		Map<String, Object> data_for_this_line = list_data.get(position);

		// 各ウィジェットに引数のデータを埋め込む
		String item_name = data_for_this_line.get(TITLE_URL).toString();
		// Each row map needs non-null "src" and "ID" values, because a missing one makes these
		// toString calls throw NullPointerException.
		data_for_this_line.get(TITLE_ID).toString();
		TextView title = (TextView) v.findViewById(R.id.textView1);
		title.setText(item_name);
		
		ImageView image = (ImageView) v.findViewById(R.id.imageView1);		
		
		return v;
	}
}
