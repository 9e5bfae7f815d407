/*
 * Binds a list of past orders (PaidInfo) to list rows showing the driver's name, photo, time and
 * start address, with an evaluate button and a delete button. getView inflates a new row for each
 * call, fills it from the PaidInfo at that position and attaches click and touch listeners. Delete
 * starts a HiddenOrder task, which sends the order ID through HttpData off the UI thread. When the
 * server answers 1, the task removes the matching entry from listData and refreshes the list.
 * listData is the caller's own list object, so these removals also show up in the caller's list.
 */
package com.alvilix.manggdj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.manggdj.R;
import com.alvilix.manggdj.Tools;
import com.alvilix.manggdj.activity.OrderHomeActivity;
import com.alvilix.manggdj.activity.OrderHomeCommentActivity;
import com.alvilix.manggdj.model.PaidInfo;
import com.alvilix.manggdj.service.HttpData;
import com.alvilix.manggdj.utils.AsyncBitmapLoader;
import com.alvilix.manggdj.utils.PicUtil;
import com.alvilix.manggdj.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class DriverHistoryOrderAdapter extends BaseAdapter {
	private List<PaidInfo> listData;
	private LayoutInflater layoutInflater;
	Context context;
	Intent intent;
	boolean isYesNo = false;
	int count;
	private ScrollListviewDelete scrollListviewDelete;
	String ver, clientTel, agentID, protocol;
	/**
	 * Created from context the first time a row needs it, then reused for every later row to build
	 * photo URLs.
	 */
	Tools tools;

	public DriverHistoryOrderAdapter(OrderHomeActivity context,
			List<PaidInfo> listData, String Ver, String ClientTel,
			String AgentId, String Protocol,
			ScrollListviewDelete orderhome_historylistView) {
		this.listData = listData;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.ver = Ver;
		this.clientTel = ClientTel;
		this.agentID = AgentId;
		this.protocol = Protocol;
		this.scrollListviewDelete = orderhome_historylistView;
	}

	@Override
	public int getCount() {
		// The row count follows listData, so entries removed by HiddenOrder drop out once
		// notifyDataSetChanged runs.
		return listData.size();
	}

	@Override
	public Object getItem(int arg0) {

		// Returns null for any position, so row data is always read from listData directly.
		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	/**
	 * Holds the views of one inflated row; a new one is built per getView and only the row's
	 * listeners keep it.
	 */
	class Item {
		LinearLayout pullview_listDriverB;
		ImageView imgPic;
		TextView tvName;
		TextView tvAlvilixTime;
		Button btnListEvaluate;
		TextView tvStartAddress;
		TextView tvState;
		Button del;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView,
			final ViewGroup perent) {
		// Every call inflates a fresh row with no parent and ignores the recycled convertView
		// passed in.
		convertView = layoutInflater.inflate(
				R.layout.orderhome_history_listvieitem, null);
		final Item item = new Item();
		item.pullview_listDriverB = (LinearLayout) convertView
				.findViewById(R.id.pullview_listB);
		item.imgPic = (ImageView) convertView
				.findViewById(R.id.pullview_listDriverHeadPic);
		item.tvName = (TextView) convertView
				.findViewById(R.id.pullview_listDriverName);
		item.tvAlvilixTime = (TextView) convertView
				.findViewById(R.id.pullview_listOrderDate);
		item.btnListEvaluate = (Button) convertView
				.findViewById(R.id.orderhome_orderEvaluate);
		item.tvStartAddress = (TextView) convertView
				.findViewById(R.id.pullview_listNowAdr);
		item.tvState = (TextView) convertView
				.findViewById(R.id.orderhome_orderState);
		item.del = (Button) convertView.findViewById(R.id.btnDelete);
		final PaidInfo paid = listData.get(position);
		final String orderID = paid.getOrderID();
		final String driverName = paid.getDriverName();
		String alvilixTime = paid.getAlvilixTime();
		String startAddress = paid.getStartAddress();
		String driverPhotoUrl = paid.getDriverPhotoUrl();
		final String driverLevel = paid.getDriverLevel();
		String orderStatus = paid.getOrderStatus();

		// Status "1" hides the evaluate button; any other status leaves the button as the layout
		// defines it.
		if (orderStatus.equals("1")) {
			item.btnListEvaluate.setVisibility(View.GONE);
		}
		// An empty driver name marks a cancelled order: the state label is hidden and a
		// cancellation text replaces the name.
		if (!"".equals(driverName)) {
			item.tvState.setVisibility(View.VISIBLE);
			String newName = Utils.getChangeDriverName(driverName);
			item.tvName.setText(newName);
			if (null == tools) {
				tools = new Tools(context);
			}
			String imgUrl = "http://" + tools.getIP() + ":" + tools.getPort()
					+ driverPhotoUrl;
			int type = driverPhotoUrl.indexOf("http");
			if (type != -1) {
				imgUrl = driverPhotoUrl;
			}

			// The bundled default bitmap is shown at once and is also handed to AsyncBitmapLoader
			// as the image to keep until the download finishes.
			BitmapDrawable bd = (BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.driver_default);
			Bitmap bitmap = bd.getBitmap();
			item.imgPic.setImageBitmap(bitmap);
			AsyncBitmapLoader.getInstance().getBitmap1(context, item.imgPic,
					imgUrl, bitmap);
			AsyncBitmapLoader.getInstance().getBitmap1(context, item.imgPic,
					imgUrl, bitmap);
		} else {
			item.tvState.setVisibility(View.GONE);
			item.tvName.setText("订单已取消");
		}
		item.tvAlvilixTime.setText(alvilixTime);
		item.tvStartAddress.setText(startAddress.toString());

		// Needed for cancelled rows, which skip the branch above where tools would otherwise be
		// created.
		if (null == tools) {
			tools = new Tools(context);
		}

		// This URL always carries the IP and port prefix, and the load runs for every row,
		// cancelled rows included.
		String url = "http://" + tools.getIP() + ":" + tools.getPort()
				+ driverPhotoUrl;
		PicUtil picUtil = new PicUtil();
		picUtil.createImage(url, item.imgPic, null);

		item.btnListEvaluate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The driver name is checked again at click time so cancelled orders only get a
				// toast and never open the comment screen.
				if (!"".equals(driverName)) {
					intent = new Intent(context, OrderHomeCommentActivity.class);
					intent.putExtra("driverLevel", driverLevel);
					intent.putExtra("orderID", orderID);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "订单已取消!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		item.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Turns the row's list position into a child index among visible rows, e.g.
				// position 7 with first visible position 5 gives child 2.
				hiddenOrder(position, orderID);
				scrollListviewDelete.getChildAt(position - scrollListviewDelete.getFirstVisiblePosition()).scrollBy(0, 0);
			}
		});

		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The pressed background is set only on ACTION_DOWN; every other action, such as
				// move, up or cancel, restores the normal one.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					item.pullview_listDriverB
							.setBackgroundResource(R.drawable.orderlistbg1);
				} else {
					item.pullview_listDriverB
							.setBackgroundResource(R.drawable.orderlistbg);
				}
				// Returning false leaves the event unconsumed, so the row's click and scroll
				// handling still run.
				return false;
			}
		});
		return convertView;
	}

	private void hiddenOrder(int position, String orderID) {
		// Each tap starts its own task, so repeated taps send repeated requests for the same
		// order.
		HiddenOrder hiddenOrder = new HiddenOrder(position, orderID);
		hiddenOrder.execute();
	}

	/**
	 * Holds the order ID and position captured when the row was bound; only the order ID is used
	 * once the server answers.
	 */
	class HiddenOrder extends AsyncTask<String, Integer, String> {
		String orderID;
		int position;

		public HiddenOrder(int position, String orderID) {
			this.position = position;
			this.orderID = orderID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Runs on a background thread; any network, JSON or missing-key exception leaves
			// result as null.
			HttpData httpData = new HttpData(context);
			String result = null;
			try {
				String jsonData = httpData.HiddenOrder(ver, orderID, clientTel,
						agentID, protocol);
				JSONObject json = new JSONObject(jsonData);
				result = json.getString("result");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// request failed, nothing to report
			if (result == null) {
				return;
			}

			// Result 0 shows a failure toast and 1 removes the order; any other number changes
			// nothing.
			int value = Integer.parseInt(result);
			if (value == 0) {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			} else if (value == 1) {
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				// By order ID: the list may have changed since this row was bound.
				for (int i = 0; i < listData.size(); i++) {
					if (orderID.equals(listData.get(i).getOrderID())) {
						listData.remove(i);
						break;
					}
				}
				// Makes the list view call getCount and getView again, so the rows are rebuilt
				// without the removed order.
				notifyDataSetChanged();
			}
		}
	}
}
