/*
 * Shows the user's current orders as list rows built from maps whose string keys give the driver's
 * details, order number and state. A row with a non-empty "driverurl" is treated as an order a
 * driver holds. It shows the driver's photo, name, rating, phone and state, plus buttons to call
 * someone or see the driver's position. A row with an empty "driverurl" is treated as an order
 * still being dispatched. It shows the order number and location and offers a cancel button.
 * Cancelling asks for confirmation, then CloseOrder sends the request off the UI thread and, on
 * result 2, removes the matching map from the caller's list and refreshes the rows.
 */
package com.alvilix.manggdj.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.Constants;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.Tools;
import com.alvilix.manggdj.activity.DriverNowAdrAcitivity;
import com.alvilix.manggdj.activity.OrderHomeActivity;
import com.alvilix.manggdj.service.HttpData;
import com.alvilix.manggdj.utils.AsyncBitmapLoader;
import com.alvilix.manggdj.utils.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ShowToast")
public class DriverOrderAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Layout resource inflated for every row; the caller supplies it, and it must contain all the
	 * IDs that getView looks up.
	 */
	private int resID;
	private LayoutInflater layoutInflater;
	private String clientTel; /*乘客手机号*/
	private String agentId; /*渠道号*/
	private String ver; /*语言包版本*/
	private String protocol; /*协议版本*/
	/*客户电话*/
	private String servicePhone;
	private Tools tools;
	@SuppressWarnings("unused")
	private BaseActivity baseActivity;
	/**
	 * Holds the list size while the cancel dialog is open, so a second tap opens no second dialog;
	 * it goes back to 0 when the dialog closes.
	 */
	int index = 0;

	public DriverOrderAdapter(OrderHomeActivity context, int resource, String ver, String ClientTel, String AgentId, String Protocol,
							  List<Map<String, Object>> data, String servicePhone) {
		this.context = context;
		this.list = data;
		this.resID = resource;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ver = ver;
		this.agentId = AgentId;
		this.clientTel = ClientTel;
		this.protocol = Protocol;
		this.servicePhone = servicePhone;
	}

	class Item {
		LinearLayout pullview_listDriverB; /*布局*/
		LinearLayout btnListNowAdrLay; /*现在位置布局*/
		LinearLayout btnListUpPhoneLay; /*联系方式布局*/
		LinearLayout btnListCloseLay; /*取消订单布局*/
		ImageView imgPic; /*司机头像*/
		RatingBar ratingBar; /*工作星级*/
		TextView tvName; /*司机姓名*/
		TextView tvStatus; /*状态*/
		TextView tvtel; /*司机手机号*/
		TextView myCode; /*我的验证码*/
		TextView tvNameTitle; /*头像下面标题*/
		TextView tvphoneTitle; /*手机号下面的标题 联系方式*/
		TextView btnListNowAdr; /*现在位置按钮*/
		TextView btnListUpPhone; /*联系方式按钮*/
		TextView btnListClose; /*取消订单按钮*/
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so rows read their data straight from list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Unlike getItem, this returns the position itself as the ID.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup perent) {
		// A fresh row is inflated on each call; the recycled convertView is never reused.
		convertView = layoutInflater.inflate(resID, null);
		final Item item = new Item();
		item.pullview_listDriverB = (LinearLayout) convertView
				.findViewById(R.id.driverOrderPullview_listB);
		item.btnListNowAdrLay = (LinearLayout) convertView
				.findViewById(R.id.orderhome_listNowAdrLay);
		item.btnListUpPhoneLay = (LinearLayout) convertView
				.findViewById(R.id.orderhome_listUpPhoneLay);
		item.btnListCloseLay = (LinearLayout) convertView
				.findViewById(R.id.orderhome_listCloseLay);
		item.imgPic = (ImageView) convertView
				.findViewById(R.id.orderhome_listDriverHeadPic);
		item.ratingBar = (RatingBar) convertView
				.findViewById(R.id.orderhome_ListDriverBar);
		item.tvName = (TextView) convertView
				.findViewById(R.id.orderhome_listDriverName);
		item.tvStatus = (TextView) convertView
				.findViewById(R.id.orderhome_listDriverState);
		item.tvtel = (TextView) convertView
				.findViewById(R.id.orderhome_listDriverPhone);
		item.tvNameTitle = (TextView) convertView
				.findViewById(R.id.orderhome_listDriverNameTitle);
		item.tvphoneTitle = (TextView) convertView
				.findViewById(R.id.orderhome_listDriverPhoneTitle);
		item.btnListNowAdr = (TextView) convertView
				.findViewById(R.id.orderhome_listNowAdr);
		item.btnListUpPhone = (TextView) convertView
				.findViewById(R.id.orderhome_listUpPhone);
		item.btnListClose = (TextView) convertView
				.findViewById(R.id.orderhome_listClose);
		item.myCode = (TextView) convertView.findViewById(R.id.orderhome_code);

		// The whole bind runs inside one try, so a cast or parse failure is only printed and the
		// partly filled row is still returned.
		try {
			Map<String, Object> map = list.get(position);
			String driverlevel = (String) map.get("driverlevel");
			final String drivername = (String) map.get("drivername");
			final String drivertel = (String) map.get("drivertel");
			final String driverstate = (String) map.get("driverstate");
			String driverurl = (String) map.get("driverurl");
			final String driverorder = (String) map.get("driverorder");
			String driveradr = (String) map.get("driveradr");
			String code = (String) map.get("code");
			final String driverBh = (String) map.get("driverBh");
			// An empty driverurl means no driver holds the order yet, which selects the
			// dispatching layout in the else branch.
			if (!"".equals(driverurl)) {
				item.tvNameTitle.setText("司机:");
				item.tvphoneTitle.setText("电话:");
				item.myCode.setText("  订单验证码[" + code + "]");
				item.ratingBar.setVisibility(View.VISIBLE);

				if (null == tools) {
					tools = new Tools(context);
				}

				// Same URL rule as the history list: a relative path is prefixed with the server
				// IP and port, while a value containing "http" is used as is.
				String imgUrl = "http://" + tools.getIP() + ":"
						+ tools.getPort() + driverurl;
				int type = driverurl.indexOf("http");
				if (type != -1) {
					imgUrl = driverurl;
				}

				BitmapDrawable bd = (BitmapDrawable) context.getResources()
						.getDrawable(R.drawable.driver_default);
				Bitmap bitmap = bd.getBitmap();
				item.imgPic.setImageBitmap(bitmap);
				AsyncBitmapLoader.getInstance().getBitmap1(context, item.imgPic,
						imgUrl, bitmap);
				AsyncBitmapLoader.getInstance().getBitmap1(context, item.imgPic,
						imgUrl, bitmap);

				String newName = Utils.getChangeDriverName(drivername);
				item.tvName.setText(newName);
				item.tvtel.setText(drivertel);
				// States "2", "3" and "4" each set a label and colour and hide the close button;
				// state "4" also hides the position button, and any other state keeps the layout
				// defaults.
				if ("2".equals(driverstate)) {
					item.tvStatus.setText("来途中");
					item.tvStatus.setTextColor(Color.parseColor("#0680F6"));
					item.btnListClose.setVisibility(View.GONE);
				} else if ("3".equals(driverstate)) {
					item.tvStatus.setText("已就位");
					item.tvStatus.setTextColor(Color.parseColor("#1989F7"));
					item.btnListClose.setVisibility(View.GONE);
				} else if ("4".equals(driverstate)) {
					// The state-4 label takes either the configured service word from Constants or
					// the default word, depending on the Constants flag, followed by the same
					// suffix.
					item.tvStatus.setText((Constants.t_Is_Enable_Change_AlviLix_To_Server ? Constants.t_Use_Change_AlviLix_To_Server : "代驾") + "中");
					item.tvStatus.setTextColor(Color.parseColor("#FF7003"));
					item.btnListClose.setVisibility(View.GONE);
					item.btnListNowAdr.setVisibility(View.GONE);
				}
				// The level is parsed as a float and halved for the rating bar, so a level of "8"
				// shows 4 stars.
				Float starLevel = Float.valueOf(driverlevel);
				item.ratingBar.setRating(starLevel / 2);

				/*拨打客服或司机电话*/
				item.btnListClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// In this branch the close button becomes a call menu with the service
						// number from resources and the driver's phone; ACTION_CALL dials straight
						// away and needs the CALL_PHONE permission.
						final String serviceTel = context.getResources().getString(R.string.service_phone);
						final String[] items = {serviceTel, drivertel};
						new AlertDialog.Builder(context).setTitle("拨打电话")
								.setIcon(R.drawable.map_user)
								.setItems(items, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + items[which]));
										context.startActivity(intent);
									}
								})
								.show();
					}
				});
				/*联系方式*/
				item.btnListUpPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Each entry starts with a five-character label (four characters plus a
						// colon), and substring(5) strips it before dialing, so the labels and the
						// 5 must change together.
						final String[] items = {"客户电话:" + servicePhone, "司机电话:" + drivertel};
						new AlertDialog.Builder(context).setTitle("拨打电话").setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String s = items[which].substring(5);
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s));
								context.startActivity(intent);
							}
						}).setNegativeButton("关闭", null).show();
					}
				});
				/*司机现在位置*/
				item.btnListNowAdr.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Opens the driver-position screen, passing the driver's number under
						// "driverBh".
						Intent intent = new Intent(context,
								DriverNowAdrAcitivity.class);
						intent.putExtra("driverBh", driverBh);
						context.startActivity(intent);
					}
				});
			} else {
				// The dispatching layout hides the rating, position and contact areas and reuses
				// the name and phone fields for the order number and location.
				item.ratingBar.setVisibility(View.GONE);
				item.btnListNowAdrLay.setVisibility(View.GONE);
				item.btnListUpPhoneLay.setVisibility(View.GONE);
				item.tvNameTitle.setText("订单号:");
				item.tvphoneTitle.setText((Constants.t_Is_Enable_Change_AlviLix_To_Server ? Constants.t_Use_Change_AlviLix_To_Server : "代驾") + "位置:");
				item.tvName.setText(driverorder);
				item.tvtel.setText(driveradr);
				item.tvStatus.setText("派发中");
				item.tvStatus.setTextColor(context.getResources().getColor(R.color.h_red));
				item.btnListClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (index != list.size()) {
							index = list.size();

							new AlertDialog.Builder(context)
									.setTitle("温馨提示:")
									.setMessage("确认取消该订单？")
									.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0,
															int arg1) {
											// closeOrder removes the row of that order number on
											// success.
											closeOrder(driverorder, position);
										}
									})
									.setNegativeButton("取消", null)
									.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											// Dismissal happens on confirm, on the cancel button
											// and on back, so index is reset to 0 however the
											// dialog closes.
											index = 0;
										}
									})
									.show();
						}
					}
				});
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return convertView;
	}

	/* 取消订单 */
	public void closeOrder(String orderIDs, int position) {
		// Each call starts a new task, and the request uses only the order number it is given.
		CloseOrder closeOrder = new CloseOrder(orderIDs, position);
		closeOrder.execute();
	}

	@SuppressLint("ShowToast")
	class CloseOrder extends AsyncTask<String, Integer, String> {
		String orderIDs;
		int position;

		public CloseOrder(String orderIDs, int position) {
			this.orderIDs = orderIDs;
			this.position = position;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Runs off the UI thread; any failure in the request, the JSON parse or the
				// "result" lookup leaves result as null.
				HttpData httpData = new HttpData(context);
				String jsonData = httpData.getCloseOrder(ver, orderIDs,
						clientTel, agentId, protocol);
				JSONObject json = new JSONObject(jsonData);
				result = json.getString("result");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@SuppressLint({ "ShowToast", "NewApi" })
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// request failed, nothing to report
			if (result == null) {
				return;
			}
			// Result 0 means the cancel failed, 1 means a driver already took the order, and 2
			// means it was cancelled and the row is removed; other values are ignored.
			int value = Integer.parseInt(result);
			if (value == 0) {
				Toast.makeText(context, "取消订单失败", Toast.LENGTH_SHORT).show();
			} else if (value == 1) {
				Toast.makeText(context, "司机已接订单,操作终止", Toast.LENGTH_SHORT).show();
			} else if (value == 2) {
				Toast.makeText(context, "订单取消成功", Toast.LENGTH_SHORT).show();
				// By order number: the list may have changed since this row was bound.
				for (int i = 0; i < list.size(); i++) {
					if (orderIDs.equals(list.get(i).get("driverorder"))) {
						list.remove(i);
						break;
					}
				}
				notifyDataSetChanged();
			}
		}
	}
}
