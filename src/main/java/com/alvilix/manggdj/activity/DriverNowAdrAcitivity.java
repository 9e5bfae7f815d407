/*
 * Shows one driver's current position on a map, with the address of that point. onCreate reads the
 * driver number from the Intent in init and then starts a background request. When the reply's
 * result is "1", its lat and lon place a marker, center the map and start a reverse geocode, whose
 * callback fills in the address text. A failed request or any other result clears the address and
 * shows a toast. The map view receives the resume, pause and destroy lifecycle calls, and the
 * geocoder is destroyed along with the screen.
 */
package com.alvilix.manggdj.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.service.HttpData;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import org.json.JSONObject;

/**
 * 司机现在的位置: 向后台查询司机("driverBh")的位置, 在地图上标出并显示地址
 */
public class DriverNowAdrAcitivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {
	private ImageView returnPic;
	private TextView tvAddress;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch;
	private String driverBh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("***DriverNowAdrAcitivity***onCreate:", "in");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_now_adr);
		init();
		ClientApplication.getInstance().addActivity(this);
		// Started after init, so driverBh, the map and the geocoder already exist when the task
		// reads or uses them.
		new GetDriverNowAdrTask().execute();
	}

	private void init() {
		returnPic = (ImageView) findViewById(R.id.driver_now_adr_returnPic);
		tvAddress = (TextView) findViewById(R.id.driver_now_adr_address);
		mMapView = (MapView) findViewById(R.id.driver_now_adr_mapview);
		mBaiduMap = mMapView.getMap();
		// The zoom level is set once, before the position is known.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		returnPic.setOnClickListener(this);
		driverBh = getIntent().getStringExtra("driverBh");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.driver_now_adr_returnPic) {
			finish();
		}
	}

	class GetDriverNowAdrTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				HttpData httpData = new HttpData(DriverNowAdrAcitivity.this);
				// The reply text is parsed here, off the UI thread. A network or parse error
				// returns null, which onPostExecute treats as failure.
				return new JSONObject(httpData.getDriverNowAdr(getVer(), driverBh, getAgentId(), getProtocol()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			// result为1时才有lat、lon
			if (json == null || !"1".equals(json.optString("result"))) {
				tvAddress.setText("");
				showToast("获取司机位置失败");
				return;
			}
			LatLng latLng = new LatLng(json.optDouble("lat"), json.optDouble("lon"));
			mBaiduMap.addOverlay(new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ball)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
			// The address arrives later in onGetReverseGeoCodeResult, so tvAddress keeps its old
			// text until then.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		tvAddress.setText(result.getAddress());
	}

	@Override
	protected void onResume() {
		// MapView must receive the activity's lifecycle calls to pause and resume its rendering.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		// Releases the geocoder that init created.
		mSearch.destroy();
		super.onDestroy();
	}
}
