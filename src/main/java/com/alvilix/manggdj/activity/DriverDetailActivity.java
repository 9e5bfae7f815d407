/*
 * Shows one driver's profile, taken from a serialized location record in the launching intent,
 * pages that driver's comments into a list, and lets the user reserve the driver. Setup fills the
 * views from the intent before the first comment page is requested, because that request reads the
 * driver record. A background task appends each comment page to the list behind the adapter. It
 * also drives a footer that shows either progress or a tap-to-load-more label. Reserving builds an
 * order from the map screen's static location fields and stored login preferences, then submits it
 * in a second background task that opens a countdown screen on success.
 */
package com.alvilix.manggdj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.Constants;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.adapter.CommentAdapter;
import com.alvilix.manggdj.model.AddressInfo;
import com.alvilix.manggdj.model.Comment;
import com.alvilix.manggdj.model.DriverLocationInfo;
import com.alvilix.manggdj.model.OrderInfo;
import com.alvilix.manggdj.model.UserInfo;
import com.alvilix.manggdj.service.HttpData;
import com.alvilix.manggdj.utils.AsyncBitmapLoader;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代驾员详细信息
 * 
 */
public class DriverDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvName, tvStatus, tvPhoNum, tvDJCount, tvDJExper, tvLoad, tvRating;
	private RatingBar ratingBar;
	private ImageView returnPic, imgPic;
	private LinearLayout btnCsh, btnResver, layPro, onComment;
	private ListView lvComment;
	private CommentAdapter adapter;
	/**
	 * Backing list owned by the adapter; comment pages are appended here and the adapter is
	 * notified, so it must not be replaced.
	 */
	private List<Comment> listComment;
	/**
	 * Footer row whose progress bar and "load more" label swap visibility while a page loads; it
	 * is removed once no further pages are expected.
	 */
	private View loadingView;
	private DriverLocationInfo dInfo;
	/**
	 * One-based comment page number, pre-incremented before each extra load and decremented back
	 * when that load returns nothing.
	 */
	private int page = 1;
	private boolean isDaijiaing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i("***DriverDetailActivity***onCreate:","in");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_detail);
		init();
		addListener();
		ClientApplication.getInstance().addActivity(this);
		// Runs after init(), which sets dInfo through getValueFromIntent(); starting the task
		// earlier would dereference a null driver record.
		new GetCommentTask(dInfo.getDriverTel(), page).execute();
	}

	private void init() {
		tvName = (TextView) findViewById(R.id.tv_driver_detail_name);
		tvStatus = (TextView) findViewById(R.id.tv_driver_detail_status);
		returnPic = (ImageView) findViewById(R.id.driver_detail_returnPic);
		tvPhoNum = (TextView) findViewById(R.id.tv_driver_detail_phonum);
		tvDJCount = (TextView) findViewById(R.id.tv_driver_detail_djcount);
		tvDJExper = (TextView) findViewById(R.id.tv_driver_detail_djexper);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar_driver_detail);
		lvComment = (ListView) findViewById(R.id.listview_driver_detail);
		imgPic = (ImageView) findViewById(R.id.img_driver_detail_pic);
		btnCsh = (LinearLayout) findViewById(R.id.btn_driver_detail_csh);
		btnResver = (LinearLayout) findViewById(R.id.btn_driver_detail_resver);
		onComment = (LinearLayout) findViewById(R.id.listview_driver_noConment);
		loadingView = getLayoutInflater().inflate(R.layout.loading, null);
		tvLoad = (TextView) loadingView.findViewById(R.id.tv_loading);
		layPro = (LinearLayout) loadingView
				.findViewById(R.id.linear_loading_pro);
		// The footer is added before setAdapter so the list wraps the adapter with footer support,
		// which older Android releases require.
		lvComment.addFooterView(loadingView);
		listComment = new ArrayList<Comment>();
		adapter = new CommentAdapter(this, listComment);
		lvComment.setAdapter(adapter);
		getValueFromIntent();
	}

	private void addListener() {
		tvLoad.setOnClickListener(this);
		btnCsh.setOnClickListener(this);
		returnPic.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 6 re-enables the reserve button that a successful submission disabled.
		if (resultCode == 6)
		{
			btnResver.setEnabled(true);
		}
	}
	
	@SuppressLint("NewApi")
	private void getValueFromIntent() {
		dInfo = (DriverLocationInfo) getIntent().getSerializableExtra("dInfo");
		tvName.setText(dInfo.getDriverName());
		String status = dInfo.getDriverStatus();
		// Only a driver whose status equals the idle text gets the reserve click listener; any
		// other status shows a busy colour and leaves the button pressed and unclickable.
		if (status.equals("空闲"))
		{
			tvStatus.setText(status);
			tvStatus.setTextColor(getResources().getColor(R.color.free));
			btnResver.setPressed(false);
			btnResver.setClickable(true);
			btnResver.setOnClickListener(this);
		} else
		{
			tvStatus.setText("预约");
			tvStatus.setTextColor(getResources().getColor(R.color.busy));
			btnResver.setClickable(false);
			btnResver.setPressed(true);
		}
		tvPhoNum.setText("距离:" + dInfo.getDistance());
		// A constant flag swaps the label in front of the driver's job count.
		tvDJCount.setText((Constants.t_Is_Enable_Change_AlviLix_To_Server
		        ? Constants.t_Use_Change_AlviLix_To_Server
		        : "代驾") + ":" + dInfo.getAlvilixCount() + "次");
		tvDJExper.setText("驾龄:" + dInfo.getDrivingExper());
		// The level string is parsed and halved for the bar, so a level of "8" shows 4.0 stars; a
		// non-numeric level throws here.
		Float rating = Float.valueOf(dInfo.getDriverLevel());
		ratingBar.setRating(rating / 2);
		String imgUrl = dInfo.getDriverPhotoUrl();
		String baseUrl = "http://" + getIP() + ":" + getPort() + imgUrl;
		if (imgUrl.indexOf("http") != -1) {
			baseUrl = imgUrl; 
		}
		// The bundled default picture is shown at once and passed to the loader as its fallback
		// while the real photo downloads.
		final BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.driver_default);
	    final Bitmap bitmap = bitmapDrawable.getBitmap();
	    imgPic.setImageBitmap(bitmap);
	    AsyncBitmapLoader.getInstance().getBitmap1(this, imgPic, baseUrl, bitmap);
	    AsyncBitmapLoader.getInstance().getBitmap1(this, imgPic, baseUrl, bitmap);
	}
	
	final int needResendCallDriver = 1100;
	boolean loadAlread = false;
	final int msg_1 = 1;
	
	private void reservationOrder() {
		String address;
		OrderInfo orderInfo = new OrderInfo();
		AddressInfo startPlace = new AddressInfo();
		LatLng latLng;
		// The map screen's static flag picks either the point the user picked or the user's own
		// position. A missing coordinate aborts with a failure toast. A missing address falls back
		// to a placeholder text.
		if (DriverMapPickActivity.isNearDriver) {
			if (DriverMapPickActivity.pickedLatLng == null) {
				showToast("预约失败！！！");
				return;
			}
			latLng = DriverMapPickActivity.pickedLatLng;
			if (DriverMapPickActivity.pointAddress != null)
				address = DriverMapPickActivity.pointAddress;
			else
				address = "未知位置";
		} else {
			if (DriverMapPickActivity.myLatLng == null) {
				showToast("预约失败！！！");
				return;
			}
			latLng = DriverMapPickActivity.myLatLng;
			if (DriverMapPickActivity.currentPlaceAddress != null)
				address = DriverMapPickActivity.currentPlaceAddress;
			else
				address = "未知位置";
		}

		startPlace.setLatitude(latLng.latitude);
		startPlace.setLongitude(latLng.longitude);
		orderInfo.setStartPlaceAddressInfo(startPlace);
		orderInfo.setBeginPlace(address);
		String userTel = getStringFromShared("userTel", "");
		String userName = getStringFromShared("sp_userinfo_name", "");
		// With no local number, a stored login is required: its phone and name, or a placeholder
		// name, go into the order; otherwise the login screen opens and nothing is submitted.
		if (getLocNumber().equals(""))
		{
			if (getBooleanFromShared("is_login", false))
			{
				orderInfo.setContactTel(userTel);
				UserInfo user = new UserInfo();
				user.setUserTel(userTel);
				if ("".equals(userName)) {
					userName = "未登记客户";
				}
				user.setName(userName);
				orderInfo.setUserInfo(user);
				new SubmitOrderTask(orderInfo, dInfo.getDriverBh()).execute();
			} else
			{ 
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} 
		} else
		{
    		UserInfo user = new UserInfo();
    		orderInfo.setContactTel(getLocNumber());
    		// The local number is always the contact; the stored user name is used only when the
    		// logged-in phone matches it.
    		if (userTel.equals(getLocNumber()))
    		{
    			if ("".equals(userName)) {
    				userName = "未登记客户";
    			}
    			user.setName(userName);
    		} else
    		{
    			user.setName("未登记客户");
    		}
    		orderInfo.setContactTel(getLocNumber());
    		orderInfo.setUserInfo(user);
    		new SubmitOrderTask(orderInfo, dInfo.getDriverBh()).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.driver_detail_returnPic:
			finish();
			break;
		case R.id.btn_driver_detail_csh:
			call_up("是否呼叫客服", getResources().getString(R.string.service_phone));
			break;
		case R.id.btn_driver_detail_resver:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定预约该司机?");
			builder.setNegativeButton("关闭", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Users who are not logged in go to login with request code 6 instead of
					// reserving.
					if ( !getBooleanFromShared("is_login", false)) {
						gotoLogin(6);
					} else {
						reservationOrder();
					}											
				}
			});
			builder.show();
			break;
		case R.id.tv_loading:
			// Loads the next page by pre-incrementing page; GetCommentTask's result handler undoes
			// the increment if the page is empty.
			new GetCommentTask(dInfo.getDriverBh(), ++page).execute();
			break;
		default:
			showToast("undefined...");
			break;
		}
	}

	class GetCommentTask extends AsyncTask<Integer, Integer, List<Comment>> {
		String mDriverTel;
		int mPage = 0;

		GetCommentTask(String driverTel, int page) {
			mPage = page;
			mDriverTel = driverTel;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layPro.setVisibility(View.VISIBLE);
			tvLoad.setVisibility(View.GONE);
		}

		@Override
		protected List<Comment> doInBackground(Integer... params) {
			List<Comment> comment = null;
			try {
				HttpData hd = new HttpData(getApplicationContext());
				comment = hd.getComment(getVer(), getClientTel(),
						dInfo.getDriverBh(), page,getAgentId(),getProtocol());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return comment;
		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			super.onPostExecute(result);
			// An empty or failed page ends paging: the footer goes, and if nothing was ever loaded
			// the empty-state view replaces the list.
			if (result == null || result.size() == 0) {
				// Comments already shown (the last page held exactly 10) stay; only the footer goes.
				if (listComment.isEmpty()) {
					onComment.setVisibility(View.VISIBLE);
					lvComment.setVisibility(View.GONE);
				}
				page--;
				lvComment.removeFooterView(loadingView);
			} else {
				// Pages are treated as holding ten items. Exactly 10 restores the tappable "load
				// more" label, while 7, say, removes the footer because it must be the last page.
				if (result.size() < 11) {
					showToast("评论加载完毕");
					onComment.setVisibility(View.GONE);
					lvComment.setVisibility(View.VISIBLE);
					if (result.size() != 10) {
						lvComment.removeFooterView(loadingView);
					} else {
						tvLoad.setVisibility(View.VISIBLE);
						layPro.setVisibility(View.GONE);
					}
				}
				for (int i = 0; i < result.size(); i++)
					listComment.add(result.get(i));

				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 提交订单
	 * 
	 */
	class SubmitOrderTask extends AsyncTask<Object, Integer, String> {
		OrderInfo orderInfo;
		String orderID;
		String driverBh;
		ProgressDialog dialog;

		SubmitOrderTask(OrderInfo orderInfo, String driverBh) {
			this.orderInfo = orderInfo;
			this.driverBh = driverBh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(DriverDetailActivity.this);
			dialog.setMessage("预约该司机...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			HttpData httpData = new HttpData(DriverDetailActivity.this);
			String json = null;
			try {
				AddressInfo ai = orderInfo.getStartPlaceAddressInfo();
				// Without a start address, longitude defaults to "0" and latitude to an empty
				// string.
				String lon = "0";
				String lat = "";
				if (ai != null) {
					lon = String.valueOf(ai.getLongitude());
					lat = String.valueOf(ai.getLatitude());
				}
				String accuracy = "1";
				// The two arrays are parallel: each key in from is paired with the value at the
				// same index in to.
				String[] from = { "ver", "clientTel", "agentID", "clientID",
						"startAddress", "lon", "lat", "accuracy", "driverBh",
						"protocol" };
				String[] to = { getVer(), getClientTel(), getAgentId(),
						getClientID(), orderInfo.getBeginPlace(), lon, lat, accuracy,
						driverBh, getProtocol() };
				// With no network, json stays null, so the check below raises a
				// NullPointerException that the last catch turns into a null return.
				if (isNetWorkAvailable(DriverDetailActivity.this)) {
					json = httpData.submitOrder(from, to);
				} else {
					showToast("当前无网络可用");
				}
				if (!json.equals("")) {
					JSONObject mJSONObject = new JSONObject(json);
					result = mJSONObject.getString("result");
					// Result "2" carries no order ID, so orderID stays null yet is still written
					// to preferences.
					if (!result.equals("2")) {
						JSONArray array = (JSONArray) mJSONObject.get("orderID");
						orderID = (String) array.get(0);
					}
					// The ID goes through shared preferences, and onPostExecute reads it back from
					// there for the countdown screen.
					writeObjectToShared("orderIDs", orderID);
					return result;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e){
			    e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Result codes map to messages: null means an exception or no response, "0" failure,
			// "1" success and "2" the daily order limit.
			if (result == null)
				showToast("下单时发生异常!");
			else if ("0".equals(result)) {
				showToast("预约失败!");
			}
			else if (result.equals("1")) {
				showToast("恭喜,预约成功!");
				Intent intent = new Intent(DriverDetailActivity.this,
						OneKeyOrederDownTime.class);
				
				intent.putExtra("orderID", getStringFromShared("orderIDs", null));
				intent.putExtra("startAdr", orderInfo.getBeginPlace());
				// Request code 6 pairs with onActivityResult, which re-enables the button disabled
				// on the next line.
				startActivityForResult(intent, 6);
				btnResver.setEnabled(false);
				sendAction("android.intent.action.REFRESH_LIST");
				// "null" is the default marker for no stored login phone; in that case the local
				// number is saved as a temporary user phone.
				String loginTel = getStringFromShared("userTel", "null");
				if ("null".equals(loginTel)) {
					writeObjectToShared("temp_usertel", getLocNumber());
				}
			} else if (result.equals("2")) {
				PromptBox("温馨提醒：", "您当日下单数已超过限额，请联系客服！", false, "true");
			}
		}
	}

	/**
	 * Opens the driver's photo in a transparent dialog at least as large as the display, scaled to
	 * fit; tapping the image closes the dialog.
	 */
	@SuppressLint("NewApi")
	public void onThumbnailClick(View view) {
		//compute the window height and width   
        WindowManager wm = this.getWindowManager();   
        // Display width and height become the image's minimum size, so the photo fills the screen.
        int width = wm.getDefaultDisplay().getWidth();   
        int height = wm.getDefaultDisplay().getHeight();   
        
		//create a Dialog component   
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Transparent).create();  

        //get the image view
        final ImageView imgView = getView();   
        imgView.setMinimumHeight(height);
        imgView.setMinimumWidth(width);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        //tie the image view to the dialog
        dialog.setView(imgView);  

        //show the dialog
        dialog.show(); 
        
        //add listener to the dialog
        imgView.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View v) {   
                dialog.dismiss();   
            }   
        });   
	}
	
	//tie the source image file to the image view
    private ImageView getView() { 
        // Create an ImageView and add the bit map to the view.  
        ImageView img = new ImageView(this);  
        // The view is created fresh for each dialog and set to fill its parent.
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));  
        
        String imgUrl = dInfo.getDriverPhotoUrl();
		String baseUrl = "http://" + getIP() + ":" + getPort() + imgUrl;
		// The same rule as in getValueFromIntent: a URL containing "http" is used as is, otherwise
		// the server address is prefixed.
		int http = imgUrl.indexOf("http");
		if (http != -1) {
			baseUrl = imgUrl; 
		}
		// The loader gets the small profile view and the default drawable along with the URL, and
		// its returned bitmap becomes the enlarged image.
		img.setImageBitmap(AsyncBitmapLoader.getInstance()
				.getBitmapMax(
				this,
				imgPic,
				baseUrl,
				getResources().getDrawable(R.drawable.driver_default)
						));
        
        return img;  
    }
}
