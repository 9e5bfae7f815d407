/*
 * Lists the passenger's current and past orders, loading both from the server in one background
 * task. The task runs on every onResume and again on each "android.intent.action.REFRESH_LIST"
 * broadcast; the receiver is registered in onCreate and unregistered in onDestroy. On success each
 * list gets a newly built adapter that carries the request parameters. If either request throws,
 * neither list changes and a toast reports the failure.
 */
package com.alvilix.manggdj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.adapter.DriverHistoryOrderAdapter;
import com.alvilix.manggdj.adapter.DriverOrderAdapter;
import com.alvilix.manggdj.adapter.ScrollListviewDelete;
import com.alvilix.manggdj.model.PaidInfo;
import com.alvilix.manggdj.service.HttpData;

import java.util.List;
import java.util.Map;

/**
 * OrderHomeActivity.java 订单(第三个标签页): 当前订单和历史订单
 */
public class OrderHomeActivity extends BaseActivity {
	private ListView orderhome_listView;
	private ScrollListviewDelete orderhome_historylistView;
	private RefreshReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("***OrderHomeActivity***onCreate:", "in");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderhome);
		init();
		ClientApplication.getInstance().addActivity(this);
	}

	private void init() {
		orderhome_listView = (ListView) findViewById(R.id.orderhome_listView);
		orderhome_historylistView = (ScrollListviewDelete) findViewById(R.id.orderhome_historylistView);
		// 每次下单后收到刷新通知, 在onDestroy中注销
		receiver = new RefreshReceiver();
		// Registered in onCreate, so refreshes arrive for the whole life of the screen, even while
		// it is paused.
		registerReceiver(receiver, new IntentFilter("android.intent.action.REFRESH_LIST"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 标签页每次显示时重新加载
		new GetOrdersTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must pair with the registration in init, or unregister would throw or the receiver would
		// outlive the activity.
		unregisterReceiver(receiver);
	}

	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			new GetOrdersTask().execute();
		}
	}

	/**
	 * 获取当前订单和历史订单
	 */
	class GetOrdersTask extends AsyncTask<String, Integer, Boolean> {
		List<Map<String, Object>> listOrder;
		List<PaidInfo> listHistory;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				HttpData httpData = new HttpData(OrderHomeActivity.this);
				// Both calls share one try, so if the first succeeds and the second throws, the
				// result is still false and nothing is shown.
				listOrder = httpData.getCurrentOrders(getVer(), getClientTel(), getAgentId(), getProtocol());
				listHistory = httpData.getHistoryOrders(getVer(), getClientTel(), getAgentId(), getProtocol());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				showToast("获取订单失败");
				return;
			}
			// New adapters replace the old ones each time. The current-orders adapter also gets
			// the service phone from resources.
			orderhome_listView.setAdapter(new DriverOrderAdapter(OrderHomeActivity.this,
					R.layout.orderhome_listviewitem, getVer(), getClientTel(), getAgentId(), getProtocol(), listOrder,
					getString(R.string.service_phone)));
			// The history list view is also passed to its own adapter.
			orderhome_historylistView.setAdapter(new DriverHistoryOrderAdapter(OrderHomeActivity.this, listHistory,
					getVer(), getClientTel(), getAgentId(), getProtocol(), orderhome_historylistView));
		}
	}
}
