/*
 * Lets the user pick a pickup place and returns it with RESULT_OK. The list shows the "adr" of
 * each addressdb.db3 row read in init. Tapping a row returns its address with lat and lon; OK
 * returns only the typed text, after passing it to BizLogic to save. The return icon closes the
 * screen with no result set.
 */
package com.alvilix.manggdj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.db.HistoryDBhelper;
import com.alvilix.manggdj.model.AddressInfo;
import com.alvilix.manggdj.service.BizLogic;

import java.util.List;
import java.util.Map;

/**
 * 选择代驾位置: 从保存过的地址中选(带经纬度), 或输入一个地址(没有经纬度, 存为常用地址)。
 * 选中后以RESULT_OK返回"ai"、"lat"、"lon"
 */
public class SearchPlaceActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	private ImageView returnPic;
	private EditText placeEdit;
	private Button okButton;
	private ListView listView;
	private List<Map<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_place);
		init();
		addListener();
		ClientApplication.getInstance().addActivity(this);
	}

	private void init() {
		returnPic = (ImageView) findViewById(R.id.search_place_returnPic);
		placeEdit = (EditText) findViewById(R.id.search_place_edit);
		okButton = (Button) findViewById(R.id.search_place_ok);
		listView = (ListView) findViewById(R.id.search_place_listview);
		HistoryDBhelper db_helper = new HistoryDBhelper(this, "addressdb.db3", null, 1);
		// Kept as a field because onItemClick looks up the row at the same position the adapter
		// shows.
		list = db_helper.query_data();
		db_helper.close();
		listView.setAdapter(new SimpleAdapter(this, list, android.R.layout.simple_list_item_1,
				new String[] { "adr" }, new int[] { android.R.id.text1 }));
	}

	private void addListener() {
		returnPic.setOnClickListener(this);
		okButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_place_returnPic:
			finish();
			break;
		case R.id.search_place_ok:
			String adr = placeEdit.getText().toString().trim();
			if ("".equals(adr)) {
				showToast("请输入代驾位置");
				// break keeps the screen open so the user can type an address.
				break;
			}
			// 输入的地址存为常用地址
			AddressInfo ai = new AddressInfo();
			ai.setName(adr);
			try {
				// A failed save is only logged; the typed address is still returned.
				new BizLogic(this).saveAddressInfo(ai, getClientTel());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			// No lat or lon extras are set here, so the caller gets a result without coordinates.
			intent.putExtra("ai", adr);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> map = list.get(position);
		Intent intent = new Intent();
		intent.putExtra("ai", (String) map.get("adr"));
		// Each row's map must hold "lat" and "lon" as Double, or these casts throw.
		intent.putExtra("lat", (Double) map.get("lat"));
		intent.putExtra("lon", (Double) map.get("lon"));
		setResult(RESULT_OK, intent);
		finish();
	}
}
