/*
 * Shows nearby drivers for booking, both as markers on a Baidu map and in a pull-to-refresh list,
 * using the location client and a background driver fetch. Each location fix is stored in the
 * static myLatLng. location() clears the map, recentres it, starts a thread that calls
 * getDriverLocationInfo over HTTP, and asks the geocoder for the address. The fetch result reaches
 * the UI thread through handler, which rebuilds the list adapter and draws one marker per driver
 * with a zIndex equal to its list index, so onMarkerClick can map a marker back to listDriver. A
 * long press does the same around the pressed point, with a zIndex-1000 marker that opens an
 * address bubble. A polling thread started in onStart reruns location() every 30 seconds until
 * onDestroy interrupts it.
 */
package com.alvilix.manggdj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.Constants;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.adapter.DriverAdapter;
import com.alvilix.manggdj.model.DriverLocationInfo;
import com.alvilix.manggdj.service.HttpData;
import com.alvilix.manggdj.utils.AsyncBitmapLoader;
import com.alvilix.manggdj.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 司机地图预约功能实现
 */
public class DriverMapPickActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		BaiduMap.OnMarkerClickListener, BaiduMap.OnMapLongClickListener, OnGetGeoCoderResultListener, Runnable {
	private MyLocationConfiguration.LocationMode mCurrentMode;

	private ImageView myLocation_imageView;
	public ImageView personal_return;
	private Button btnDvList, btnMap;
	private ListView listvDriver;
	private PullToRefreshView pullView;
	private List<DriverLocationInfo> listDriver;
	private DriverAdapter driverAdapter;

	/**
	 * Sent as the qty argument of every driver-list request.
	 */
	private String qty = "6";
	/**
	 * Set on each request: "1" when not logged in, "2" when logged in.
	 */
	private String stat = null;

	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private InfoWindow mInfoWindow;
	/**
	 * MyLocationListenner flips this to false on the first fix, so only that fix calls location().
	 */
	private boolean isFirstLoc = true;
	/**
	 * The what code for driver-list results posted to handler; it is the only case handleMessage
	 * acts on.
	 */
	final int msgDriverList = 1;
	final int msg_2 = 2;
	int msg = 1;

	private Marker mMarkerA;
	/**
	 * Markers of the list currently shown; handler removes them all before drawing a new list.
	 */
	private List<Marker> driverMarkers = new ArrayList<Marker>();
	private Marker mMarkerB;
	/**
	 * zIndex reserved for the long-press marker. onMarkerClick treats any other zIndex as an index
	 * into listDriver.
	 */
	private int markerZindex = 1000;
	private OverlayOptions ooA = null;
	private OverlayOptions ooB = null;
	ImageView driverPic;
	private GeoCoder mSearch = null;
	public LocationClient mLocationClient = null;
	/**
	 * Address of the latest reverse-geocode result, for either the user's position or a
	 * long-pressed point.
	 */
	public static String pointAddress;
	public static String  currentPlaceAddressCity;//当前用户所在城市
	public static String currentPlaceAddress;
	private TextView nowAdr;
	private Button servicephone;
	/**
	 * True after a long press and false after location(), telling whether the drivers were fetched
	 * around a picked point.
	 */
	public static boolean isNearDriver = false;
	/**
	 * Latest location fix; null until the first fix arrives, and every path that needs it checks
	 * for that.
	 */
	public static LatLng myLatLng ;
	public static LatLng pickedLatLng;
	public ImageView map_pic,list_pic;
	/**
	 * When true, the next reverse-geocode result also becomes the user's current city and address.
	 * location() sets it and the result handler clears it.
	 */
	public boolean isAddressNumber = true;
	Bitmap bitmap2;
	/**
	 * When true, the next non-null driver list triggers one extra location() call. run() sets it
	 * again after each 30-minute image-cache clear.
	 */
	public boolean isLoadImages = true;

	public BDLocation currentBDLocation;
	private Thread thread;
	/**
	 * False only on the polling thread's first pass.
	 */
	public boolean isLoction = false;
	/**
	 * Time of the last image-cache clear, compared in run().
	 */
	public long timeMillis = System.currentTimeMillis();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("***DriverMapPickActivity***onCreate:", "in");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mappick);
		// init must run before addListener, which attaches listeners to the views it finds.
		// Location starts last because the first fix calls location(), which uses the geocoder
		// created in addListener.
		init();
		addListener();
		startLocation();
		ClientApplication.getInstance().addActivity(this);
		// The return button is shown only when this build flag is set.
		if(Constants.is_huangji168){
			personal_return.setVisibility(View.VISIBLE);
		}
	}

	private void init() {
		mMapView = (MapView) findViewById(R.id.mapview_mappick);
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);//隐藏掉默认的缩放条
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		myLocation_imageView = (ImageView) findViewById(R.id.myLocation_imageView);
		btnDvList = (Button) findViewById(R.id.btn_mappick_driver_list);
		btnMap = (Button) findViewById(R.id.btn_mappick_map);
		rlayMap = (RelativeLayout) findViewById(R.id.rlay_mappick_map);
		// The map tab starts selected: with the list button enabled, the map button is disabled,
		// and onClick swaps the two.
		if (btnDvList.isEnabled()) {
			btnMap.setEnabled(false);
		}
		listvDriver = (ListView) findViewById(R.id.list_mappick_driver);
		
		//初始化下拉刷新
		pullView = (PullToRefreshView) findViewById(R.id.pullview_mappick);
		//显示当前所在的地址
		nowAdr = (TextView) findViewById(R.id.nowAdr);
		map_pic = (ImageView) findViewById(R.id.map_pic);
		list_pic = (ImageView) findViewById(R.id.list_pic);
		servicephone = (Button) findViewById(R.id.servicephone);
		personal_return = (ImageView) findViewById(R.id.personal_return);
		//初始化司机列表为默认
		refreshListView(null);
	}

	/**
	 * 定位显示地图
	 */
	private void startLocation() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Starts at zoom level 14 before any fix arrives.
		MapStatusUpdate factory = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(factory);
		// 定位初始化
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix about every 5000 ms. Each fix goes to myListener.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@SuppressLint("HandlerLeak")
	private void addListener() {
		//给标记添加监听
		mBaiduMap.setOnMarkerClickListener(this);
		mBaiduMap.setOnMapLongClickListener(this);
		myLocation_imageView.setOnClickListener(this);

		//获取地址信息
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		servicephone.setOnClickListener(this);
		
		btnDvList.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		listvDriver.setOnItemClickListener(this);
		pullView.setOnHeaderRefreshListener(this);
		personal_return.setOnClickListener(this);
	}

	/**
	 * 启动线程（在其中开始刷新司机信息）
	 */
	private void getDriverThread(final LatLng ll) {
		// The HTTP fetch runs off the UI thread. Its result, or null on failure, comes back to
		// handler as msgDriverList.
		new Thread() {
			@Override
			public void run() {
				//当ll不为空时，说明是标记点的信息刷新;否则默认司机信息刷新
				if (ll != null) {
					try {
						Message msg = handler.obtainMessage(msgDriverList, getDriverLocationInfo(ll));
						handler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = handler.obtainMessage(msgDriverList, null);
						handler.sendMessage(msg);
					}
				} else {
					// With no argument and no fix yet, nothing is sent and the list stays as it
					// is.
					if (myLatLng != null) {
						try {
							Message msg = handler.obtainMessage(msgDriverList, getDriverLocationInfo(myLatLng));
							handler.sendMessage(msg);
						} catch (Exception e) {
							Message msg = handler.obtainMessage(msgDriverList, null);
							handler.sendMessage(msg);
						}
					}
				}
			}
		}.start();
	}


	/**
	 * 弹出司机各个标记信息
	 */
	public BitmapDescriptor getBitmapDescriptor(String driverName,String driverState,
												String driverLevel,String imageUrl,String driverBh) {
		// Fills a pop_driver layout with the driver's data and renders it off-screen into a bitmap
		// for a map marker.
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.pop_driver, null);
		TextView tvNumber = (TextView)view.findViewById(R.id.driver_Number);
		tvNumber.setText(driverBh);
		LinearLayout layt1 = (LinearLayout) view.findViewById(R.id.layt1);
		LinearLayout layt2 = (LinearLayout) view.findViewById(R.id.layt2);
		TextView tvName = (TextView) view.findViewById(R.id.driver_name);
		TextView tvState = (TextView) view.findViewById(R.id.driver_state);
		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.driver_ratingbar);
		driverPic = (ImageView) view.findViewById(R.id.driver_Pic);
		//判断司机标记状态，忙碌（红色）  空闲（蓝色）
		if (!driverState.equals("空闲")) {
			tvState.setTextColor(getResources().getColor(R.color.h_red));
			layt1.setBackgroundResource(R.drawable.map_driver_busy1);
			layt2.setBackgroundResource(R.drawable.map_driver_busy2);
		} else {
			tvState.setTextColor(getResources().getColor(R.color.b_map_status));
			layt1.setBackgroundResource(R.drawable.map_driver_free1);
			layt2.setBackgroundResource(R.drawable.map_driver_free2);
		}
		tvName.setText(driverName);
		tvState.setText(driverState);
		// The level is halved for the rating bar, so "8" shows as 4.0 stars. A non-numeric level
		// throws NumberFormatException.
		Float rating = Float.valueOf(driverLevel);
		ratingBar.setRating(rating / 2);
		String baseUrl = "http://" + getIP() + ":" + getPort() + imageUrl;
		int http = imageUrl.indexOf("http");
		if (http != -1) {
			baseUrl = imageUrl;
		}
		//先显示默认头像，再异步加载司机头像
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.driver_default);
		Bitmap bitmap = bitmapDrawable.getBitmap();
		driverPic.setImageBitmap(bitmap);
		AsyncBitmapLoader.getInstance().getBitmap1(this, driverPic, baseUrl, bitmap);
		AsyncBitmapLoader.getInstance().getBitmap1(this, driverPic, baseUrl, bitmap);
		view.setDrawingCacheEnabled(true);
		// The view is never attached to a window, so it is measured with UNSPECIFIED specs to take
		// its natural size and then laid out at that size before the drawing cache is built.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		// The snapshot is taken at once, so the icon shows whatever driverPic holds at this
		// moment.
		Bitmap newbmp = view.getDrawingCache();
		return BitmapDescriptorFactory.fromBitmap(newbmp);
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
				case msgDriverList:
					// A null message.obj means the fetch failed or found no drivers. listDriver
					// then stays null and the list view is left as it was. The markers of the old
					// list go, since a marker's zIndex is its index in the list it came with.
					if (listDriver != null) {
						listDriver.clear();
					}
					for (Marker marker : driverMarkers) {
						marker.remove();
					}
					driverMarkers.clear();
					// Unchecked cast. getDriverThread only ever sends a driver list or null.
					listDriver = (List<DriverLocationInfo>) message.obj;
					if (listDriver != null) {
						refreshListView(listDriver);
						int driverMapnumber = 0;
						for (DriverLocationInfo item : listDriver) {
						// Only "空闲" is kept as is. Every other status is drawn as "预约".
						String markerState;
							if (item.getDriverStatus().equals("空闲")) {
								markerState = "空闲";
							}else{
								markerState = "预约";
							}
							// A malformed coordinate throws here and ends the handling of this
							// message, leaving the markers drawn so far.
							double lat = Double.parseDouble(item.getDriverLat());
							double lon = Double.parseDouble(item.getDriverLon());
							LatLng latLng = new LatLng(lat, lon);
							ooA = new MarkerOptions().position(latLng).icon(
												getBitmapDescriptor(item.getDriverName(),
														markerState,
														item.getDriverLevel(),
														item.getDriverPhotoUrl(),
													item.getDriverBh())).zIndex(driverMapnumber).draggable(true);
							// The counter follows the list order, so marker zIndex n matches
							// listDriver.get(n) in onMarkerClick.
							driverMapnumber++;
							mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
							driverMarkers.add(mMarkerA);
						}
						if(isLoadImages){
							location();
							isLoadImages = false;
						}
					}
			}
		}
	};

	private RelativeLayout rlayMap;

	/**
	 * 判断司机列表是否为空
	 * @param listDriver 请求到司机的相关属性集合
	 */
	private void refreshListView(List<DriverLocationInfo> listDriver) {
		Log.i("***DriverMapPickActivity***refreshListView:", "in:" + (listDriver == null));
		// A null argument is replaced by a single placeholder driver named "-1", which onItemClick
		// ignores, and the method then runs once more with that list. The parameter shadows the
		// field, so the placeholder is never stored in listDriver.
		if (listDriver == null) {
			listDriver = new ArrayList<DriverLocationInfo>();
			DriverLocationInfo item = new DriverLocationInfo();
			item.setDriverName("-1");
			listDriver.add(item);
			refreshListView(listDriver);
		} else {
			driverAdapter = new DriverAdapter(this, listDriver, R.layout.listitem_driver);
			listvDriver.setAdapter(driverAdapter);
			driverAdapter = null;
		}
	}

	/**
	 * 初始化并返回DriverLocationInfo的属性值
	 */
	private List<DriverLocationInfo> getDriverLocationInfo(LatLng ll) {
		HttpData hd = new HttpData(getApplicationContext());
		// stat depends on the stored login flag, defaulting to not logged in.
		if (!getBooleanFromShared("is_login", false)) {
			stat = "1";

		} else {
			stat = "2";
		}
		if (ll != null) {
			try {
				List<DriverLocationInfo> driverLocationInfoList = hd.getDriverLocationInfoList(getVer(), getClientTel(),
						 ll.longitude + "", ll.latitude + "", qty, stat,getAgentId(),getProtocol());
				// An empty result becomes null so handler treats it the same as a failed request.
				if (driverLocationInfoList.size() == 0) {
					driverLocationInfoList = null;
				}
				return driverLocationInfoList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * 点击查看司机相关连接
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		try {
			// While the placeholder list is shown, listDriver is null and get throws. The catch
			// then redraws the placeholder list.
			DriverLocationInfo dInfo = listDriver.get(position);
			if (!dInfo.getDriverName().equals("-1")) {
				startDriverDetailActivity(dInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			refreshListView(listDriver);
		}
	}

	/**
	 * 启动司机信息页面
	 * @param dInfo 司机信息
	 */
	private void startDriverDetailActivity(DriverLocationInfo dInfo) {
		Intent intent = new Intent(this, DriverDetailActivity.class);
		intent.putExtra("dInfo", dInfo);
		startActivity(intent);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			//定制版本的返回按钮
			case R.id.personal_return:
				Intent intentback = new Intent(this,HuangjiHomePageActivity.class);
				startActivity(intentback);
				break;
			// Shows the map and hides the list. Each tab disables its own button to mark it as the
			// current tab.
			case R.id.btn_mappick_map:
				btnDvList.setEnabled(true);
				btnMap.setEnabled(false);
				btnDvList.setTextColor(getResources().getColor(R.color.h_white));
				btnMap.setTextColor(getResources().getColor(R.color.blueMain));
				map_pic.setBackgroundResource(R.drawable.map_map2);
				list_pic.setBackgroundResource(R.drawable.map_list);
				pullView.setVisibility(View.GONE);
				rlayMap.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.VISIBLE);
				break;
			// Shows the list and hides the map.
			case R.id.btn_mappick_driver_list:
				btnDvList.setEnabled(false);
				btnMap.setEnabled(true);
				btnDvList.setTextColor(getResources().getColor(R.color.blueMain));
				btnMap.setTextColor(getResources().getColor(R.color.h_white));
				list_pic.setBackgroundResource(R.drawable.map_list2);
				map_pic.setBackgroundResource(R.drawable.map_map);
				pullView.setVisibility(View.VISIBLE);
				rlayMap.setVisibility(View.GONE);
				mMapView.setVisibility(View.GONE);
				break;
			case R.id.servicephone:
				String servicephone = getResources().getString(R.string.service_phone);
				call_up("是否拨打客服电话", servicephone);
				break;
			case R.id.myLocation_imageView:
				// Recentres and refetches only when a fix exists.
				if(myLatLng != null){
					location();
					showToast("定位成功");
				}else{
					showToast("系统暂时无法确定您的位置");
				}
				break;
		}
	}

	/**
	 * 定位方法
	 */
	private void location() {
		if(myLatLng != null){
			// Makes the coming reverse-geocode result update the user's current address.
			isAddressNumber = true;
			isNearDriver = false;
			// Removes every overlay, including driver markers and the long-press marker, before
			// the new fetch.
			mBaiduMap.clear();
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(myLatLng);
			mBaiduMap.animateMapStatus(u);
			getDriverThread(myLatLng);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(myLatLng));
		}
	}

	public class MyLocationListenner implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			// The location dot uses the fix's radius as its accuracy and a fixed direction of 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			System.out.println("经纬度---" + " 经度== " + location.getLongitude() + "维度== " + location.getLatitude());
			myLatLng = new LatLng(location.getLatitude(),location.getLongitude());
			// Only the first fix centres the map and loads drivers. Later fixes just move the
			// location dot and update myLatLng.
			if (isFirstLoc) {
				isFirstLoc = false;
				location();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 长按地图，获取标记
	 */
	public void onMapLongClick(LatLng latLng) {
		// Clears every overlay, drops a marker at the pressed point with zIndex 1000, and loads
		// drivers near it. isAddressNumber is left unchanged, so the result only updates
		// pointAddress, not the user's current address.
		pickedLatLng = latLng;
		// 改变标记
		mMarkerB = null;
		// The previous long-press marker is dropped before a new one is placed.
		ooB = null;
		mBaiduMap.clear();

		BitmapDescriptor bd = BitmapDescriptorFactory
				.fromResource(R.drawable.ball);
		ooB = new MarkerOptions().position(latLng).icon(bd).zIndex(markerZindex)
				.draggable(true);
		mMarkerB = (Marker) (mBaiduMap.addOverlay(ooB));

		getDriverThread(latLng);
		isNearDriver = true;
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}
	

	/**
	 * 点击标记弹出气泡信息
	 */
	public boolean onMarkerClick(Marker marker) {
		// Driver markers carry their list index as zIndex, so this opens that driver's details.
		// Only the long-press marker shows the address bubble.
		if (marker.getZIndex() != markerZindex) {
			DriverLocationInfo info = listDriver.get(marker.getZIndex());
			startDriverDetailActivity(info);
		} else {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// 填充InfoWindow布局
			View view = mInflater.inflate(R.layout.optionpupu, null);
			TextView tV = (TextView) view.findViewById(R.id.puPu);
			// Falls back to "我的位置" until an address has been resolved.
			if (pointAddress == null || pointAddress.equals("")) {
				tV.setText("我的位置");
			}else{
				tV.setText(pointAddress);
			}
			
			LatLng ll = marker.getPosition();
			// The last argument is a vertical offset of -47, placing the bubble relative to the
			// marker.
			mInfoWindow = new InfoWindow(view, ll, -47);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
		return false;
	}

	//下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Waits 1000 ms, ends the pull animation with a timestamp, then refetches drivers around
		// myLatLng.
		pullView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
				pullView.onHeaderRefreshComplete();
				getDriverThread(null);//刷新司机
			}
		}, 1000);
	}
	//坐标转地址
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Every result updates pointAddress. The current city and address are stored only once per
		// location() call.
		pointAddress = result.getAddress();
		// The current city and address are stored and shown, and broadcast under "strAddr" with
		// the action "android.zjw.mylocation.update".
		if(isAddressNumber){
			currentPlaceAddressCity = result.getAddressDetail().city;//存储当前所在城市名
			currentPlaceAddress = result.getAddress();//存储当前所在的地址位置
			nowAdr.setText(currentPlaceAddress);
			sendBroadcast(new Intent("android.zjw.mylocation.update").putExtra("strAddr", currentPlaceAddress));
			isAddressNumber = false;
		}
	}
	
	protected void onStart() {
		super.onStart();
		// Starts a single polling thread, even if onStart runs again.
		if (thread==null) {
			thread = new Thread(this);
			thread.start();
		}
	};

	protected void onResume() {
		// onPause hides the map view, so it is shown again here when the map tab is the selected
		// one.
		if(!btnMap.isEnabled()){
			mMapView.setVisibility(View.VISIBLE);
		}
		mMapView.onResume();
		// The order-count badge is hidden when the stored count is "0" and shows the count
		// otherwise.
		String count = getStringFromShared("count_reservorder", "0");
		TextView tvCount = (TextView) this.getWindow().getContainer().findViewById(R.id.tv_order_count);
		if ("0".equals(count)) {
			tvCount.setVisibility(View.GONE);
		} else {
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(count);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Resets the flag so the next location() result is stored as the current address.
		isAddressNumber = true;
		mMapView.onDestroy();
		mLocClient.stop();
		mSearch.destroy();
		// 结束轮询线程, 丢弃尚未处理的定位和司机列表
		thread.interrupt();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected void onPause() {
		mMapView.onPause();
		mMapView.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	public void run() {
		// The first pass skips location() because the first fix already calls it. After that,
		// location() runs every 30 s, on the UI thread, since it works the map and the geocoder.
		while (true) {
			// This skips the first pass because the first fix already calls location(). location()
			// is posted to the UI thread because it works on the map and the geocoder.
			if (isLoction) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						location();
					}
				});
			}
			// Set after the check so that only the first pass is skipped.
			isLoction = true;
			try {
				Thread.sleep(30000);
				long timeMillis2 = System.currentTimeMillis();
				Log.e("(timeMillis", timeMillis+"");
				Log.e("(timeMillis222222", timeMillis2+"");
				// 1000*1800 ms is 30 minutes. When that much time has passed since the last clear,
				// the image cache is emptied and isLoadImages is set so the next driver list calls
				// location() once more.
				if((timeMillis2-timeMillis)>=1000*1800){
					Log.e("(timeMillis2-timeMillis)>=1000*1800", ((timeMillis2-timeMillis)>=1000*1800)+"");
					AsyncBitmapLoader.getInstance().clearMap();
					timeMillis = timeMillis2;
					isLoadImages = true;
				}
			} catch (InterruptedException e) {
				// The interrupt from onDestroy lands here, during the sleep, and ends the loop.
				return;
			}
		}
	}
}
