/*
 * Collects an order (start address, contact phone, appointment time and driver count) and submits
 * it to the server. onCreate binds the views, seeds the address and coordinates from
 * DriverMapPickActivity's static fields and the phone from shared preferences, then sends every
 * click to onClick. The pick dialogs write strTime and drivercount, and both the address search
 * and the contacts picker come back through onActivityResult, where isCode tells them apart. The
 * order button opens a confirmation dialog; confirming runs isOK, then send builds an OrderInfo
 * that SubmitOrderTask posts off the UI thread before reporting the outcome. A receiver registered
 * in onStart and unregistered in onDestroy rewrites the address while isUpAddr is true and reloads
 * the reserved-order count.
 */
package com.alvilix.manggdj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.Constants;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.db.HistoryDBhelper;
import com.alvilix.manggdj.model.AddressInfo;
import com.alvilix.manggdj.model.HistoryAddress;
import com.alvilix.manggdj.model.LoginResultInfo;
import com.alvilix.manggdj.model.OrderInfo;
import com.alvilix.manggdj.model.UserInfo;
import com.alvilix.manggdj.service.HttpData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网上下单Activity
 */
public class OnlineOrderActivity extends BaseActivity implements OnClickListener
{
	private TextView teStart;
	private TextView tvCount;
	private TextView time_textView;
	private EditText phone_editText;
	private Button order_button;
	private LinearLayout time_layout, startPlace_layout, number_layout;
	/**
	 * Created lazily by send and reused on later submissions; the handler shows its name only once
	 * it exists.
	 */
	private AddressInfo startPlace = null;
	/**
	 * While true, location broadcasts may overwrite the start-address text; it is cleared when a
	 * searched address comes back and set again on pause or on a search that returns no result.
	 */
	private boolean isUpAddr = true;
	/**
	 * Message code the handler answers by showing startPlace's name in the address view.
	 */
	private final int msgUpdateStartPlace = 1007;
	private ImageView clean_phone_imageView;
	private TextView contract_phone;
	private LinearLayout contract_phone_layout;
	/**
	 * Request code for the address search; the contacts picker is launched with 0 instead.
	 */
	private final int requestCodePick = 1003;
	private HistoryDBhelper db_helper;
	/**
	 * Latitude sent with the order, taken from the map pick at start or from the search result; it
	 * stays 0 if neither supplied one.
	 */
	double lat;
	
	double lon;

	/**
	 * Minutes from now sent as the appointment time: "0" for now, "60", "120" or "180".
	 */
	private String strTime = "0";
	/**
	 * Driver count sent to the server as a string, "1" to "3".
	 */
	String drivercount = "1";
	private ImageView serverPhonePic;
	/**
	 * Service phone number, reloaded from resources each time a pick dialog opens and used by its
	 * call buttons.
	 */
	private String phone;

	public String orderID;
	public String orderState;
	/**
	 * These three flags record the last driver-count choice so the next count dialog can colour it
	 * red; each is cleared as soon as the dialog reads it.
	 */
	public boolean onecolor_count = false;
	public boolean twocolor_count = false;
	public boolean threecolor_count = false;
	/**
	 * Same scheme for the time dialog: one flag per choice, read and cleared when the dialog
	 * opens.
	 */
	public boolean nowcolor_time = false;
	public boolean onecolor_time = false;
	public boolean twocolor_time = false;
	public boolean threecolor_time = false;
	/**
	 * True when the next onActivityResult belongs to the contacts picker, false when it belongs to
	 * the address search.
	 */
	public boolean isCode = true;
	/**
	 * Raw response text of the last order submission.
	 */
	public String json = null;
	private GeoCoder mSearch = null;
	
	private TextView onlineOrderStartPlaceId;

	/**
	 * Runs on the main thread, so it may touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case msgUpdateStartPlace:
				if (startPlace != null)
				{
					teStart.setText(startPlace.getName());
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * init must run before initData and addListener, because both of them use the views it looks
	 * up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i("***OnlineOrderActivity***onCreate:", "in");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_order);

		// History database for searched addresses, file "addressdb.db3", schema version 1.
		db_helper = new HistoryDBhelper(this, "addressdb.db3", null, 1);
		init();
		initData();
		addListener();
		ClientApplication.getInstance().addActivity(this);
	}

	private void init()
	{
		// With the feature flag on, the start-place caption uses the configured service name
		// followed by "位置".
		if (Constants.t_Is_Enable_Change_AlviLix_To_Server)
		{
			onlineOrderStartPlaceId = (TextView) findViewById(R.id.onlineOrder_startPlace_Id);
			onlineOrderStartPlaceId.setText(Constants.t_Use_Change_AlviLix_To_Server + "位置");
		}

		time_layout = (LinearLayout) findViewById(R.id.time_layout);
		number_layout = (LinearLayout) findViewById(R.id.number_layout);
		startPlace_layout = (LinearLayout) findViewById(R.id.startPlace_layout);
		order_button = (Button) findViewById(R.id.order_button);
		teStart = (TextView) findViewById(R.id.et_startPlace_TextView);
		tvCount = (TextView) findViewById(R.id.tv_online_order_count);
		phone_editText = (EditText) findViewById(R.id.phone_editText);
		time_textView = (TextView) findViewById(R.id.time_textView);
		clean_phone_imageView = (ImageView) findViewById(R.id.clean_phone);
		contract_phone = (TextView) findViewById(R.id.getophone);
		contract_phone_layout = (LinearLayout) findViewById(R.id.getophone1);

		serverPhonePic = (ImageView) findViewById(R.id.online_order_serverPhonePic);
	}

	/**
	 * Each row's layout and its inner text view lead to the same action, so a tap anywhere on the
	 * row works.
	 */
	private void addListener()
	{
		startPlace_layout.setOnClickListener(this);
		number_layout.setOnClickListener(this);
		time_layout.setOnClickListener(this);
		order_button.setOnClickListener(this);
		time_textView.setOnClickListener(this);
		tvCount.setOnClickListener(this);
		teStart.setOnClickListener(this);
		clean_phone_imageView.setOnClickListener(this);
		contract_phone.setOnClickListener(this);
		serverPhonePic.setOnClickListener(this);
		contract_phone_layout.setOnClickListener(this);
	}

	/**
	 * The address text and coordinates are read from DriverMapPickActivity's static fields; if
	 * myLatLng is null, lat and lon keep their default of 0.
	 */
	@SuppressLint("HandlerLeak")
	private void initData()
	{
		teStart.setText(DriverMapPickActivity.currentPlaceAddress);
		if (DriverMapPickActivity.myLatLng != null)
		{
			lon = DriverMapPickActivity.myLatLng.longitude;
			lat = DriverMapPickActivity.myLatLng.latitude;
		}
		// The phone is prefilled only for a logged-in user, from the stored "userTel".
		if (getBooleanFromShared("is_login", false))
		{
			phone_editText.setText(getStringFromShared("userTel", ""));
		}
	}

	/**
	 * Broadcasting "android.zjw.updatecount" first also reaches this activity's own receiver,
	 * which starts GetCountTask to reload the count.
	 */
	private void showOk()
	{
		// 通知刷新预约订单数量
		sendAction("android.zjw.updatecount");

		AlertDialog.Builder builder = new AlertDialog.Builder(OnlineOrderActivity.this);
		builder.setTitle("提示");
		builder.setMessage("恭喜,下单成功!");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// Confirming opens MainActivity with extra result=11, then broadcasts
				// REFRESH_LIST.
				Intent intent = new Intent(OnlineOrderActivity.this, MainActivity.class);
				intent.putExtra("result", 11);
				startActivity(intent);
				dialog.dismiss();
				sendAction("android.intent.action.REFRESH_LIST");
			}
		});
		builder.show();
	}

	/**
	 * The branch is picked by isCode, not by requestCode; in contacts mode a null intent
	 * (cancelled pick) changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (isCode && data != null)
		{
			Uri uri = data.getData();
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			// For each picked contact, its phone rows are queried by contact_id, and each
			// non-empty number overwrites the field, so the last one wins.
			while (cursor.moveToNext())
			{
				String contract_id = cursor.getString(cursor.getColumnIndex("_id"));
				Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						"contact_id = " + contract_id, null, null);
				while (phones.moveToNext())
				{
					String phoneNumber = phones.getString(phones.getColumnIndex("data1"));
					if (!phoneNumber.equals(""))
					{
						// Dashes, "+86" and spaces are stripped, e.g. "+86 123-4567" becomes
						// "1234567".
						phone_editText.setText(phoneNumber.replace("-", "").replace("+86", "").replace(" ", ""));
					}
				}
				phones.close();
			}
			cursor.close();
		} else if (!isCode)
		{
			if (requestCodePick == requestCode && resultCode == RESULT_OK)
			{
				if (data != null)
				{
					// Stops later location broadcasts from replacing the address the user just
					// searched for.
					isUpAddr = false;
					teStart.setText(data.getStringExtra("ai"));
					// Missing coordinates default to 0.
					lat = data.getDoubleExtra("lat", 0);

					lon = data.getDoubleExtra("lon", 0);
				}
			} else
			{
				// A cancelled search or any other request code lets location updates drive the
				// address again.
				isUpAddr = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private StrAddrReceiver receiver;

	@Override
	protected void onStart()
	{
		super.onStart();
		// 只注册一次，在onDestroy中注销
		if (receiver == null)
		{
			receiver = new StrAddrReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.zjw.mylocation.update");
			filter.addAction("android.zjw.updatecount");
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * 在线下单的监听事件
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.number_layout:
			getUpOrderCount();
			break;
		case R.id.startPlace_layout:
			getUpOrderStartAdr();
			break;
		case R.id.et_startPlace_TextView:
			getUpOrderStartAdr();
			break;

		// isCode is set before launching so onActivityResult treats the reply as a contact pick.
		case R.id.getophone:
			isCode = true;
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		case R.id.tv_online_order_count:
			getUpOrderCount();
			break;
		case R.id.clean_phone:
			phone_editText.setText(null);
			break;
		case R.id.getophone1:
			isCode = true;
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		case R.id.time_layout:
			getUpOrderTime();
			break;
		case R.id.time_textView:
			getUpOrderTime();
			break;

		// The summary lines show the visible text of each row, not the strTime and drivercount
		// values that are actually submitted.
		case R.id.order_button:
			// With the feature flag on, its service name replaces "代驾" in the first line.
			String[] strs = { (Constants.t_Is_Enable_Change_AlviLix_To_Server ? Constants.t_Use_Change_AlviLix_To_Server
					: "代驾") + "位置:" + teStart.getText().toString(),
					"联系电话:" + phone_editText.getText().toString(), "预约时间:" + time_textView.getText().toString(),
					"司机人数:" + tvCount.getText().toString() };
			// Touches outside do not close it, so the user must press confirm or close.
			final Dialog trueOrder_dialog = new Dialog(OnlineOrderActivity.this, R.style.dialog_theme);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View trueOrder = inflater.inflate(R.layout.trueorder, null);
			trueOrder_dialog.setContentView(trueOrder);
			trueOrder_dialog.setCanceledOnTouchOutside(false);
			trueOrder_dialog.show();

			TextView trueOrder_teStart = (TextView) trueOrder.findViewById(R.id.startAddr);
			TextView trueOrder_contract_phone = (TextView) trueOrder.findViewById(R.id.contractPhone);
			TextView trueOrder_time = (TextView) trueOrder.findViewById(R.id.driverTime);
			TextView trueOrder_tvCount = (TextView) trueOrder.findViewById(R.id.driverCount);
			LinearLayout trueOrder_trueOrder = (LinearLayout) trueOrder.findViewById(R.id.trueOrder);
			LinearLayout trueOrder_closeOrder = (LinearLayout) trueOrder.findViewById(R.id.closeOrder);

			trueOrder_teStart.setText(strs[0]);
			trueOrder_contract_phone.setText(strs[1]);
			trueOrder_time.setText(strs[2]);
			trueOrder_tvCount.setText(strs[3]);

			trueOrder_trueOrder.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// The dialog closes whether or not the checks pass; a failed check only shows
					// its toast.
					if (isOK())
					{
						send();
					}
					trueOrder_dialog.dismiss();
				}
			});
			trueOrder_closeOrder.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					trueOrder_dialog.dismiss();
				}
			});

			break;
		case R.id.online_order_serverPhonePic:
			String servicephone = getResources().getString(R.string.service_phone); 
			call_up("是否拨打客服电话", servicephone);
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order and stop at the first failure, so exactly one toast explains the
	 * first problem found.
	 */
	private boolean isOK()
	{
		boolean isOk = true;
		String contactTel = phone_editText.getText().toString();
		// 规则校验
		// 1.网络是否可用
		if (!isNetWorkAvailable(OnlineOrderActivity.this))
		{
			showToast("当前无网络可用");
			isOk = false;
		}
		// 2.出发地址不能为空
		else if (teStart.getText().toString().trim().equals(""))
		{
			showToast((Constants.t_Is_Enable_Change_AlviLix_To_Server ? Constants.t_Use_Change_AlviLix_To_Server
					: "代驾") + "地址不为空");

			isOk = false;
		}
		// 3.联系电话非空
		else if ("".equals(contactTel.trim()))
		{
			showToast("请填写联系电话");
			isOk = false;
		}
		// 4.联系电话号码合法
		else if (!isPhone(contactTel))
		{
			showToast("不是有效的联系电话哦");
			isOk = false;
		}
		return isOk;
	}

	/**
	 * Builds the order from the current fields: user id and name from LoginResultInfo, phone from
	 * the text field, time and count from strTime and drivercount.
	 */
	private void send()
	{
		String contactTel = phone_editText.getText().toString();
		// 传递用户信息
		OrderInfo orderInfo = new OrderInfo();

		// The start place is built once and takes the current lat/lon on every submission, so a
		// later order from the same activity goes with the address picked since.
		if (startPlace == null)
		{
			startPlace = new AddressInfo();
		}
		startPlace.setLatitude(lat);
		startPlace.setLongitude(lon);

		UserInfo userinfo = new UserInfo();
		userinfo.setClientID(LoginResultInfo.clientID);
		userinfo.setName(LoginResultInfo.getUserName());
		userinfo.setUserTel(contactTel);
		orderInfo.setBeginPlace(teStart.getText().toString());
		// The end place is always sent empty.
		orderInfo.setEndPlace("");
		orderInfo.setDriveTime(strTime);
		orderInfo.setDriverCount(drivercount);
		orderInfo.setUserInfo(userinfo);
		orderInfo.setStartPlaceAddressInfo(startPlace);
		orderInfo.setContactTel(contactTel);

		// The network call runs in the task's background thread; results are handled in its
		// onPostExecute.
		SubmitOrderTask task = new SubmitOrderTask(orderInfo);
		task.execute();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Re-enabling address updates here means that returning from the search without a result lets
	 * broadcasts update the address again.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		isUpAddr = true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes the registration made in onStart.
		unregisterReceiver(receiver);
	}

	/**
	 * 预约时间详情对话框布局设計
	 */
	public void getUpOrderTime()
	{
		final Dialog driver_time_dialog = new Dialog(OnlineOrderActivity.this, R.style.dialog_theme);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View driver_time_view = inflater.inflate(R.layout.setect_driver_time, null);
		driver_time_dialog.setContentView(driver_time_view);
		driver_time_dialog.setCanceledOnTouchOutside(true);
		driver_time_dialog.show();
		phone = getResources().getString(R.string.service_phone); 
		TextView now_time = (TextView) driver_time_view.findViewById(R.id.select_drivertime_now);
		TextView one_time = (TextView) driver_time_view.findViewById(R.id.select_drivertime_one);
		TextView two_time = (TextView) driver_time_view.findViewById(R.id.select_drivertime_two);
		TextView three_time = (TextView) driver_time_view.findViewById(R.id.select_drivertime_three);
		TextView more_time = (TextView) driver_time_view.findViewById(R.id.select_drivertime_more);
		TextView close_time = (TextView) driver_time_view.findViewById(R.id.select_drivertime_close);
		if (Constants.t_Is_Enable_Change_AlviLix_To_Server)
		{
			TextView selectAlviLixTime = (TextView) driver_time_view.findViewById(R.id.selectAlvilixTime);
			selectAlviLixTime.setText("选择" + Constants.t_Use_Change_AlviLix_To_Server + "时间");
		}

		more_time.setText("预约更多司机:" + phone);
		if (nowcolor_time)
		{
			now_time.setTextColor(getResources().getColor(R.color.h_red));// 现在
			one_time.setTextColor(getResources().getColor(R.color.h_blue));
			two_time.setTextColor(getResources().getColor(R.color.h_blue));
			three_time.setTextColor(getResources().getColor(R.color.h_blue));
			nowcolor_time = false;

		} else if (onecolor_time)
		{
			now_time.setTextColor(getResources().getColor(R.color.h_blue));
			one_time.setTextColor(getResources().getColor(R.color.h_red));// 1小时
			two_time.setTextColor(getResources().getColor(R.color.h_blue));
			three_time.setTextColor(getResources().getColor(R.color.h_blue));
			onecolor_time = false;
		} else if (twocolor_time)
		{
			now_time.setTextColor(getResources().getColor(R.color.h_blue));
			one_time.setTextColor(getResources().getColor(R.color.h_blue));
			two_time.setTextColor(getResources().getColor(R.color.h_red));// 2小时
			three_time.setTextColor(getResources().getColor(R.color.h_blue));
			twocolor_time = false;

		} else if (threecolor_time)
		{
			now_time.setTextColor(getResources().getColor(R.color.h_blue));
			one_time.setTextColor(getResources().getColor(R.color.h_blue));
			two_time.setTextColor(getResources().getColor(R.color.h_blue));
			three_time.setTextColor(getResources().getColor(R.color.h_red));// 3小时
			threecolor_time = false;
		}

		// Each choice sets the row text and strTime in minutes and leaves exactly one time flag
		// true for the next dialog.
		now_time.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				time_textView.setText("现在");
				strTime = "0";

				nowcolor_time = true;
				onecolor_time = false;
				twocolor_time = false;
				threecolor_time = false;
				driver_time_dialog.dismiss();
			}
		});
		one_time.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				time_textView.setText("一小时");
				strTime = "60";

				nowcolor_time = false;
				onecolor_time = true;
				twocolor_time = false;
				threecolor_time = false;

				driver_time_dialog.dismiss();
			}
		});
		two_time.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				time_textView.setText("二小时");
				strTime = "120";

				nowcolor_time = false;
				onecolor_time = false;
				twocolor_time = true;
				threecolor_time = false;
				driver_time_dialog.dismiss();
			}
		});
		three_time.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				time_textView.setText("三小时");
				strTime = "180";

				nowcolor_time = false;
				onecolor_time = false;
				twocolor_time = false;
				threecolor_time = true;
				driver_time_dialog.dismiss();
			}
		});

		// Asks for confirmation, then places the call with ACTION_CALL, which dials without
		// further user action and needs the CALL_PHONE permission.
		more_time.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				new AlertDialog.Builder(OnlineOrderActivity.this).setIcon(R.drawable.map_user)// 设置标题的图片
						.setTitle("是否拨打客服电话")// 设置对话框的标题
						.setMessage("客户电话：" + phone)// 设置对话框的内容
						// 设置对话框的确定按钮
						.setPositiveButton("拨打", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
								startActivity(intent);
								// Closes the time dialog too, but only after a call has been
								// started; "取消" leaves it open.
								driver_time_dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		close_time.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				driver_time_dialog.dismiss();
			}
		});

	}

	/**
	 * 司机人数选择对话框布局设计
	 */
	public void getUpOrderCount()
	{
		final Dialog driver_count_dialog = new Dialog(OnlineOrderActivity.this, R.style.dialog_theme);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View driver_count_view = inflater.inflate(R.layout.setect_driver_count, null);
		driver_count_dialog.setContentView(driver_count_view);
		driver_count_dialog.setCanceledOnTouchOutside(true);
		driver_count_dialog.show();
		phone = getResources().getString(R.string.service_phone); 
		TextView one_count = (TextView) driver_count_view.findViewById(R.id.select_drivercount_one);
		TextView two_count = (TextView) driver_count_view.findViewById(R.id.select_drivercount_two);
		TextView three_count = (TextView) driver_count_view.findViewById(R.id.select_drivercount_three);
		TextView more_count = (TextView) driver_count_view.findViewById(R.id.select_drivercount_more);
		TextView more_close = (TextView) driver_count_view.findViewById(R.id.select_drivercount_close);

		more_count.setText("预约更多司机:" + phone);

		if (onecolor_count)
		{
			one_count.setTextColor(getResources().getColor(R.color.h_red));
			two_count.setTextColor(getResources().getColor(R.color.h_blue));
			three_count.setTextColor(getResources().getColor(R.color.h_blue));
			onecolor_count = false;
		} else if (twocolor_count)
		{
			one_count.setTextColor(getResources().getColor(R.color.h_blue));
			two_count.setTextColor(getResources().getColor(R.color.h_red));
			three_count.setTextColor(getResources().getColor(R.color.h_blue));
			twocolor_count = false;
		} else if (threecolor_count)
		{
			one_count.setTextColor(getResources().getColor(R.color.h_blue));
			two_count.setTextColor(getResources().getColor(R.color.h_blue));
			three_count.setTextColor(getResources().getColor(R.color.h_red));
			threecolor_count = false;
		}
		// Each choice leaves exactly one count flag true for the next dialog.
		one_count.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				tvCount.setText("1人");
				drivercount = "1";
				onecolor_count = true;
				twocolor_count = false;
				threecolor_count = false;
				driver_count_dialog.dismiss();
			}
		});
		two_count.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				tvCount.setText("2人");
				drivercount = "2";
				onecolor_count = false;
				twocolor_count = true;
				threecolor_count = false;
				driver_count_dialog.dismiss();
			}
		});
		three_count.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				tvCount.setText("3人");
				drivercount = "3";
				onecolor_count = false;
				twocolor_count = false;
				threecolor_count = true;
				driver_count_dialog.dismiss();
			}
		});

		more_count.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				new AlertDialog.Builder(OnlineOrderActivity.this).setIcon(R.drawable.map_user)// 设置标题的图片
						.setTitle("是否拨打客服电话")// 设置对话框的标题
						.setMessage("客户电话：" + phone)// 设置对话框的内容
						// 设置对话框的确定按钮
						.setPositiveButton("拨打", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
								startActivity(intent);
								driver_count_dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		more_close.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				driver_count_dialog.dismiss();
			}
		});
	}

	/**
	 * isCode is cleared so the reply goes to the address branch of onActivityResult.
	 */
	public void getUpOrderStartAdr()
	{
		isCode = false;
		Intent intent = new Intent(OnlineOrderActivity.this, SearchPlaceActivity.class);
		String adr = teStart.getText().toString().trim();
		// The address being replaced, if not blank, is stored with its lat and lon in the history
		// database before the search opens.
		if (!adr.equals(""))
		{
			HistoryAddress.Address user = new HistoryAddress.Address(adr, lat, lon);
			db_helper.insert_data(user);
		}

		startActivityForResult(intent, requestCodePick);
	}

	/**
	 * 获取预约订单的个数
	 */
	class GetCountTask extends AsyncTask<Object, String, String>
	{

		@Override
		protected String doInBackground(Object... arg0)
		{
			String result = null;
			try
			{
				HttpData httpData = new HttpData(getApplicationContext());
				// Without a stored phone, the literal string "null" is sent.
				String userTel = getStringFromShared("userTel", "null");
				result = httpData.reservedOrderCount(userTel, getAgentId());

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{

			super.onPostExecute(result);

			if (result != null)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					// Only a response whose "result" is "1" is acted on.
					if (jsonObject.getString("result").equals("1"))
					{
						String count = jsonObject.getString("count");
						// A non-zero count is stored under "count_reservorder" and shown; zero
						// hides the badge and leaves the stored value unchanged.
						if (!count.equals("0"))
						{
							writeObjectToShared("count_reservorder", count);
							// The badge is looked up in the window container, not through the
							// activity's own lookup.
							TextView tvTemp = (TextView) getWindow().getContainer().findViewById(R.id.tv_order_count);
							tvTemp.setText(count);
							tvTemp.setVisibility(View.VISIBLE);
						} else
						{
							getWindow().getContainer().findViewById(R.id.tv_order_count).setVisibility(View.GONE);
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Location updates change the address text only while isUpAddr is true; count updates start a
	 * new GetCountTask.
	 */
	class StrAddrReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("android.zjw.mylocation.update"))
			{
				if (isUpAddr)
				{
					String strAddr = intent.getStringExtra("strAddr");
					if (strAddr == null)
					{
						// With no "strAddr" extra, a fixed "location unavailable" message is shown
						// instead.
						strAddr = "系统暂时无法确定您的位置";
					}
					teStart.setText(strAddr);
				}
			} else if (action.equals("android.zjw.updatecount"))
			{
				GetCountTask task = new GetCountTask();
				task.execute();
			} 
		}
	}

	/**
	 * Posts one OrderInfo with a progress dialog and maps the server's integer result to a
	 * message.
	 */
	class SubmitOrderTask extends AsyncTask<Object, Integer, Integer>
	{

		ProgressDialog dialog;
		OrderInfo orderInfo;

		SubmitOrderTask(OrderInfo orderInfo)
		{
			this.orderInfo = orderInfo;
		}

		@Override
		protected void onPreExecute()
		{

			dialog = new ProgressDialog(OnlineOrderActivity.this);
			dialog.setMessage("正在下单...");
			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Object... params)
		{
			Integer result = null;
			HttpData httpData = new HttpData(OnlineOrderActivity.this);
			try
			{
				AddressInfo ai = orderInfo.getStartPlaceAddressInfo();
				String lon, lat, accuracy;
				// With no AddressInfo, lon is "0" and lat is empty; accuracy is always "0".
				lon = accuracy = "0";
				lat = "";
				if (ai != null)
				{
					lon = String.valueOf(ai.getLongitude());
					lat = String.valueOf(ai.getLatitude());
				}
				// from and to are parallel arrays: the key at each index pairs with the value at
				// the same index, so both must keep the same length and order.
				String[] from =
				{ "ver", "clientTel", "agentID", "clientID", "startAddress", "yuYueTime", "driverCount", "contactTel",
						"lon", "lat", "accuracy", "protocol" };
				String[] to =
				{ getVer(), getClientTel(), getAgentId(), getClientID(), orderInfo.getBeginPlace(),
						orderInfo.getDriveTime(), orderInfo.getDriverCount(), orderInfo.getContactTel(), lon, lat,
						accuracy, getProtocol()

				};

				// The raw response is also kept in the activity's json field.
				json = httpData.submitOrder(from, to);

				JSONObject object = new JSONObject(json);
				// The cast needs "result" to be a JSON integer; anything else throws, is caught,
				// and leaves result null.
				result = (Integer) object.get("result");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{

			super.onPostExecute(result);

			// The progress dialog is dismissed before any outcome is reported.
			dialog.dismiss();
			// null means an exception, 0 a failure, 1 success and 2 the daily order limit; any
			// other value shows nothing.
			if (result == null)
			{
				showToast("下单时发生异常!");
			} else if (result == 0)
			{
				showToast("下单失败,请稍后再试!");
			} else if (result == 1)
			{
				PromptBox("温馨提醒：", "您的订单已发送成功！", false, "close");
				// On success, showOk adds the confirmation dialog that leads back to MainActivity.
				showOk();
			}
			else if(result == 2 )
			{
				PromptBox("温馨提醒：", "您当日下单数已超过限额，请联系客服！", false, "true");
			}
		}
	}
}
