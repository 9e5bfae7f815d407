/*
 * Exercises the map tab and the driver details screen against the backend's driver data. Each test
 * starts from MapTestCase's fresh main screen and usually gets a fix at HERE first. The tests
 * cover rows and markers, a long press that reloads drivers around another point, pull to refresh,
 * switching views, the service phone dialog, detail fields, photo loading, and paged comments.
 * Loads run off the main thread, so checks wait with waitFor, which keeps running the main looper.
 */
package com.alvilix.manggdj.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.alvilix.manggdj.R;
import com.alvilix.manggdj.model.DriverLocationInfo;
import com.alvilix.manggdj.utils.AsyncBitmapLoader;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The map tab and the driver details it opens */
public class MapTest extends MapTestCase {

	/**
	 * A fresh row view is built from the adapter, so the text reflects the adapter's data now
	 * rather than a recycled row.
	 */
	private static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static int pixel(View img) {
		// Reads pixel (9, 9) of the ImageView's bitmap so a loaded photo can be told apart by its
		// colour; the view must hold a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) img).getDrawable()).getBitmap().getPixel(9, 9);
	}

	private static int comments(ListView lv) {
		// The loading footer counts in getCount, so it is subtracted to count comments alone.
		return lv.getCount() - lv.getFooterViewsCount();
	}

	@Test
	public void fixShowsAddressAndNearestDriversAsMarkersAndRowsThatOpenDetails() {
		// The online order tab is started first so the test can see the fix also fill in its start
		// place.
		OnlineOrderActivity online = startTab(main, OnlineOrderActivity.class);
		DriverMapPickActivity map = mapTab();
		// before a fix: the no-driver row opens nothing, my-location says there is no fix
		View row = list(map).getAdapter().getView(0, null, list(map));
		assertEquals(View.VISIBLE, row.findViewById(R.id.listitem_driver_none).getVisibility());
		list(map).performItemClick(row, 0, 0);
		assertNull(shadowOf(map).getNextStartedActivity());
		click(map, R.id.myLocation_imageView);
		assertEquals("系统暂时无法确定您的位置", toast());

		fix(map);
		assertEquals(HERE, text(map, R.id.nowAdr));
		assertEquals(HERE, text(online, R.id.et_startPlace_TextView));
		assertEquals("王建国", rowText(list(map), 0, R.id.listitem_driver_name));
		assertEquals("预约", rowText(list(map), 5, R.id.listitem_driver_status)); // 赵磊 忙碌
		// Marker 2 must open the same driver as list row 2, so markers are added in the list's
		// order.
		baiduMap(map).getOnMarkerClickListener().onMarkerClick((Marker) baiduMap(map).getOverlays().get(2));
		assertEquals(name(map, 2), text(startNext(map, DriverDetailActivity.class), R.id.tv_driver_detail_name));
		assertEquals("李志强", text(detail(map, "李志强"), R.id.tv_driver_detail_name));
	}

	@Test
	public void longPressLoadsDriversNearThatPointAndMyLocationGoesBack() {
		DriverMapPickActivity map = map();
		BaiduMap bm = baiduMap(map);
		bm.getOnMapLongClickListener().onMapLongClick(new LatLng(39.98, 116.5));
		// The list and the markers update separately, so the wait needs both the new first name
		// and the overlay count.
		waitFor(() -> "周明".equals(name(map, 0)) && bm.getOverlays().size() == 7);
		assertTrue(DriverMapPickActivity.isNearDriver);
		bm.getOnMarkerClickListener().onMarkerClick((Marker) bm.getOverlays().get(0));
		TextView bubble = (TextView) bm.getInfoWindow().getView().findViewById(R.id.puPu);
		// The bubble shows the city and the pressed point at five decimals.
		assertEquals("北京市 (39.98000, 116.50000)", bubble.getText().toString());

		click(map, R.id.myLocation_imageView);
		assertEquals("定位成功", toast());
		// My-location reloads the drivers around the fix and clears the near-driver flag.
		waitFor(() -> "王建国".equals(name(map, 0)) && bm.getOverlays().size() == 6);
		assertFalse(DriverMapPickActivity.isNearDriver);
	}

	@Test
	public void buttonsSwitchViewsPullReloadsAndServicePhoneCalls() throws Exception {
		DriverMapPickActivity map = map();
		click(map, R.id.btn_mappick_driver_list);
		View pull = map.findViewById(R.id.pullview_mappick);
		assertEquals(View.GONE, map.findViewById(R.id.rlay_mappick_map).getVisibility());

		// 王建国 answers another passenger; a pull down the list reloads it
		http().getOrderStatus("1.0", order("13900000001", "D001"), "1");
		// The touches start at y 10 and move down to y 200 at x 50, a 190-pixel pull that ends
		// with the finger lifted.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 200 } };
		for (int[] m : moves)
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 50, m[1], 0));
		// The one-second idle lets the pull view's delayed refresh work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> "预约".equals(rowText(list(map), 0, R.id.listitem_driver_status)));
		assertEquals(6, baiduMap(map).getOverlays().size()); // the old list's markers are gone

		click(map, R.id.btn_mappick_map);
		assertEquals(View.GONE, pull.getVisibility());
		click(map, R.id.servicephone);
		// The service phone dialog shows the number, and its positive button dials it.
		assertEquals("4000000000", dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("tel:4000000000", shadowOf(map).getNextStartedActivity().getDataString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailsShowTheDriverAndThePhotoEnlarges() throws Exception {
		DriverMapPickActivity map = map();
		DriverDetailActivity d = detail(map, "王建国");
		String[] shown = { text(d, R.id.tv_driver_detail_status), text(d, R.id.tv_driver_detail_phonum),
				text(d, R.id.tv_driver_detail_djcount), text(d, R.id.tv_driver_detail_djexper) };
		assertArrayEquals(new String[] { "空闲", "距离:0米", "代驾:326次", "驾龄:8年" }, shown);
		assertEquals(4.5f, ((RatingBar) d.findViewById(R.id.ratingbar_driver_detail)).getRating(), 0);

		// once loaded, his photo (the server's square in his colour) shows on the next opening
		waitFor(() -> AsyncBitmapLoader.imageCache.get("http://localhost:" + server.getPort() + "/photo/D001.png") != null);
		View photo = detail(map, "王建国").findViewById(R.id.img_driver_detail_pic);
		assertEquals(0xFFD9534F, pixel(photo));
		photo.performClick();
		AlertDialog big = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0xFFD9534F, pixel(shadowOf(big).getView()));
		// Clicking the enlarged image closes its dialog.
		shadowOf(big).getView().performClick();
		assertFalse(big.isShowing());

		// a photo that no marker loaded replaces the default one on the open screen once it lands
		DriverLocationInfo wu = http().getDriverLocationInfoList("", TEL, "117.2", "39.13", "1", "1", "1", "").get(0);
		Intent intent = new Intent(main, DriverDetailActivity.class).putExtra("dInfo", wu);
		DriverDetailActivity tianjin = Robolectric.buildActivity(DriverDetailActivity.class, intent).setup().get();
		// The default image is replaced on the already open screen once the download lands.
		waitFor(() -> pixel(tianjin.findViewById(R.id.img_driver_detail_pic)) == 0xFF8E44AD);
	}

	@Test
	public void commentsComeTenAtATimeAndNoneShowsTheNoCommentView() {
		DriverMapPickActivity map = map();
		DriverDetailActivity d = detail(map, "王建国");
		ListView lv = (ListView) d.findViewById(R.id.listview_driver_detail);
		// A first page of 10 is full, so the footer stays; the next load brings 3 more, and
		// because that page is short the footer is removed and the done toast appears.
		waitFor(() -> comments(lv) == 10);
		assertEquals(1, lv.getFooterViewsCount());
		assertEquals("138****0000", rowText(lv, 0, R.id.listitem_comment_tel));
		click(d, R.id.tv_loading);
		waitFor(() -> comments(lv) == 13);
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals("评论加载完毕", toast());

		// For a driver with no comments, the no-comment view is shown.
		DriverDetailActivity none = detail(map, "张伟");
		waitFor(() -> none.findViewById(R.id.listview_driver_noConment).getVisibility() == View.VISIBLE);

		// 吴昊, by Tianjin, has exactly 10: the empty next page keeps them and drops the footer
		baiduMap(map).getOnMapLongClickListener().onMapLongClick(new LatLng(39.13, 117.2));
		waitFor(() -> "吴昊".equals(name(map, 0)));
		DriverDetailActivity ten = detail(map, "吴昊");
		ListView lv10 = (ListView) ten.findViewById(R.id.listview_driver_detail);
		waitFor(() -> comments(lv10) == 10);
		click(ten, R.id.tv_loading);
		// When a full page of 10 is followed by an empty page, only the footer is dropped: the
		// list stays visible and keeps its 10 rows.
		waitFor(() -> lv10.getFooterViewsCount() == 0);
		assertEquals(View.VISIBLE, lv10.getVisibility());
		assertEquals(10, comments(lv10));
	}
}
