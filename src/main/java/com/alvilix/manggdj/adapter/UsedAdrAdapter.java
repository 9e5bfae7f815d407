/*
 * Lists saved addresses taken from maps under the key "adr", each row with a delete button. A
 * click deletes the address through HistoryDBhelper, removes that position from the caller's list
 * and refreshes the rows. The helper and the inflater are created again in each getView call.
 */
package com.alvilix.manggdj.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alvilix.manggdj.R;
import com.alvilix.manggdj.activity.PersonalCenter_UsedAdrActivity;
import com.alvilix.manggdj.db.HistoryDBhelper;

import java.util.List;
import java.util.Map;

/*常用地址Adapter*/
public class UsedAdrAdapter extends BaseAdapter {
	private Context context;
	List<Map<String, Object>> list;
	private LayoutInflater inflater;
	SQLiteDatabase data;
	HistoryDBhelper db_helper;

	public UsedAdrAdapter(PersonalCenter_UsedAdrActivity context,
						  List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup perent) {
		// Opens a helper on "addressdb.db3" at version 1 for each row bound; the click listener
		// uses whichever helper the field holds when it fires.
		db_helper = new HistoryDBhelper(context, "addressdb.db3", null, 1);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.listitem_usedadr, null);
		TextView text = (TextView) convertView.findViewById(R.id.usedadrText);
		final Button btn = (Button) convertView.findViewById(R.id.btnDelete);
		text.setText((String) list.get(position).get("adr"));
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				data = db_helper.getWritableDatabase();
				// The database entry and the list entry are both removed by the same position;
				// removing from the list shifts every later entry up by one.
				db_helper.delete_data(position);
				db_helper.close();
				list.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;

	}
}
