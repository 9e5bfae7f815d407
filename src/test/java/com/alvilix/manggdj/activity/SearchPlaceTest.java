/*
 * Checks the search screen that sets an online order's start place. Picking a saved address
 * returns its name and coordinates to the online order tab. A typed address returns only its
 * trimmed text and is saved to the used-address list. Results go back to the tab by hand through
 * receiveResult.
 */
package com.alvilix.manggdj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvilix.manggdj.AppTestCase;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.db.HistoryDBhelper;
import com.alvilix.manggdj.model.HistoryAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class SearchPlaceTest extends AppTestCase {

	@Test
	public void pickedSavedAddressBecomesOnlineOrderStartPlace() {
		login("13800000000");
		HistoryDBhelper db = new HistoryDBhelper(RuntimeEnvironment.getApplication(), "addressdb.db3", null, 1);
		db.insert_data(new HistoryAddress.Address("北京站", 39.9029, 116.4271));
		db.close();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		OnlineOrderActivity online = startTab(main, OnlineOrderActivity.class);
		online.findViewById(R.id.startPlace_layout).performClick();
		SearchPlaceActivity search = startNext(online, SearchPlaceActivity.class);

		ListView list = (ListView) search.findViewById(R.id.search_place_listview);
		// the start place the tab already had (the map's, if any) is saved above it
		int row = 0;
		// Scans the item maps for the adr key; if the address is absent, the loop runs past the
		// end and fails.
		while (!"北京站".equals(((Map<?, ?>) list.getItemAtPosition(row)).get("adr"))) {
			row++;
		}
		list.performItemClick(null, row, 0);
		ShadowActivity result = shadowOf(search);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		shadowOf(online).receiveResult(search.getIntent(), result.getResultCode(), result.getResultIntent());
		assertEquals("北京站", ((TextView) online.findViewById(R.id.et_startPlace_TextView)).getText().toString());
		// lat and lon are fields on the activity and must match the saved address exactly.
		assertEquals(39.9029, online.lat, 0);
		assertEquals(116.4271, online.lon, 0);
	}

	@Test
	public void typedAddressIsKeptForPassengerAndReturnedWithoutCoordinates() {
		login("13800000000");
		SearchPlaceActivity search = Robolectric.buildActivity(SearchPlaceActivity.class).setup().get();
		// An empty field is refused with a toast, and the screen stays open.
		search.findViewById(R.id.search_place_ok).performClick();
		assertEquals("请输入代驾位置", ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());

		((EditText) search.findViewById(R.id.search_place_edit)).setText(" 国贸大厦 ");
		search.findViewById(R.id.search_place_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		Intent data = shadowOf(search).getResultIntent();
		assertEquals("国贸大厦", data.getStringExtra("ai"));
		// A typed address carries no coordinates, so no lat or lon extras are sent, unlike with a
		// picked one.
		assertFalse(data.hasExtra("lat"));
		assertFalse(data.hasExtra("lon"));

		// The typed address was saved to the used-address database as its only row.
		PersonalCenter_UsedAdrActivity used = Robolectric.buildActivity(PersonalCenter_UsedAdrActivity.class).setup().get();
		ListView list = (ListView) used.findViewById(R.id.usedadr_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("国贸大厦", ((TextView) list.getChildAt(0).findViewById(R.id.usedadrText)).getText().toString());

		SearchPlaceActivity again = Robolectric.buildActivity(SearchPlaceActivity.class).setup().get();
		// The back icon finishes the screen without a result check.
		again.findViewById(R.id.search_place_returnPic).performClick();
		assertTrue(again.isFinishing());
	}
}
