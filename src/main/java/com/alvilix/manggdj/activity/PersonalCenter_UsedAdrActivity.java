/*
 * Lists the addresses stored in addressdb.db3 in a swipe-to-delete list through UsedAdrAdapter.
 * The rows are read once in onCreate, and the helper is closed before the screen shows.
 */
package com.alvilix.manggdj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.adapter.ScrollListviewDelete;
import com.alvilix.manggdj.adapter.UsedAdrAdapter;
import com.alvilix.manggdj.db.HistoryDBhelper;

/**
 * 常用地址: addressdb.db3中的地址, 行向左滑动后可删除
 */
public class PersonalCenter_UsedAdrActivity extends BaseActivity {
	private ScrollListviewDelete listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_usedadr);
		HistoryDBhelper db_helper = new HistoryDBhelper(this, "addressdb.db3", null, 1);
		listView = (ScrollListviewDelete) findViewById(R.id.usedadr_listview);
		listView.setAdapter(new UsedAdrAdapter(this, db_helper.query_data()));
		// Closed right after the query; the adapter is given the returned rows, not the helper.
		db_helper.close();
		((ImageView) findViewById(R.id.usedadr_returnPic)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ClientApplication.getInstance().addActivity(this);
	}
}
