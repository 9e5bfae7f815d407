/*
 * Base class for the map tests. Before each test it resets DriverMapPickActivity's static
 * location, address and near-driver fields, then builds MainActivity. mapTab starts the map as a
 * tab of that activity and records it, so that after the test each map is destroyed and its
 * polling thread joined. fix simulates a GPS location and waits for the rows and markers to load.
 * The static helpers read views, dialogs and toasts, while http and order reach the backend
 * through the app's own HttpData.
 */
package com.alvilix.manggdj.activity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alvilix.manggdj.AppTestCase;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.model.DriverLocationInfo;
import com.alvilix.manggdj.service.HttpData;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen and its map tab, where the map's jobs start; the map's statics reset per test */
public abstract class MapTestCase extends AppTestCase {
	/**
	 * HERE is the address text the map shows for fix()'s coordinates, with five decimals.
	 */
	static final String TEL = "13800000000", HERE = "北京市 (39.91650, 116.40600)";
	MainActivity main;
	/**
	 * Every map started in this test, kept so destroyMaps can end each one.
	 */
	private final List<Activity> maps = new ArrayList<Activity>();

	@Before
	public void startMain() {
		// Static fields outlive each test in the same JVM, so without this reset an earlier test's
		// fix or picked point would leak into the next test.
		DriverMapPickActivity.myLatLng = DriverMapPickActivity.pickedLatLng = null;
		DriverMapPickActivity.currentPlaceAddress = DriverMapPickActivity.pointAddress = null;
		DriverMapPickActivity.isNearDriver = false;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Each map's 30 s polling thread ends with it */
	@After
	public void destroyMaps() throws InterruptedException {
		for (Activity map : maps) {
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(map);
			// The private field is read by reflection under the name "thread", so renaming that
			// field breaks this method.
			Thread polling = ReflectionHelpers.getField(map, "thread");
			// The join waits up to 5 seconds, and the check then fails the test if the thread is
			// still running, instead of letting it run on into the next test.
			polling.join(5000);
			assertFalse(polling.isAlive());
		}
	}

	DriverMapPickActivity mapTab() {
		DriverMapPickActivity map = startTab(main, DriverMapPickActivity.class);
		maps.add(map);
		return map;
	}

	/** A fix at HERE (by 王建国), once the map lists the 6 nearest drivers */
	DriverMapPickActivity fix(DriverMapPickActivity map) {
		Location l = new Location("gps");
		l.setLatitude(39.9165);
		l.setLongitude(116.406);
		// The shadow LocationManager delivers this location to the listeners the map registered
		// with it.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// The name "-1" belongs to the placeholder row shown before drivers load, so the wait
		// requires both a real first driver and all six markers.
		waitFor(() -> !"-1".equals(name(map, 0)) && baiduMap(map).getOverlays().size() == 6);
		return map;
	}

	DriverMapPickActivity map() {
		return fix(mapTab());
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list_mappick_driver);
	}

	static BaiduMap baiduMap(Activity a) {
		return ((MapView) a.findViewById(R.id.mapview_mappick)).getMap();
	}

	static String name(Activity map, int row) {
		return ((DriverLocationInfo) list(map).getAdapter().getItem(row)).getDriverName();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks that driver's row and starts the details screen it asks for */
	static DriverDetailActivity detail(DriverMapPickActivity map, String driver) {
		// The row view passed is null, since only the click listener's position matters; a name
		// with no row leaves startNext to fail the test.
		for (int i = 0; i < list(map).getCount(); i++) {
			if (driver.equals(name(map, i)))
				list(map).performItemClick(null, i, i);
		}
		return startNext(map, DriverDetailActivity.class);
	}

	HttpData http() {
		return new HttpData(main);
	}

	/** An order for tel booked to driverBh, placed through HttpData as another screen or phone does */
	String order(String tel, String driverBh) throws Exception {
		String json = http().submitOrder(new String[] { "clientTel", "startAddress", "driverBh" },
				new String[] { tel, "东单", driverBh });
		// The submit answer carries the new order id as the first element of its orderID array.
		return new JSONObject(json).getJSONArray("orderID").getString(0);
	}

	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when there is no dialog or no message, so callers can compare
		// without a null check.
		return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
	}

	static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// A 20 ms idle lets the work that the button click posted run on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}
}
