/*
 * Covers the personal center reached from the More tab and its list of used addresses, which a
 * local SQLite database stores. Addresses are inserted through HistoryDBhelper before a screen is
 * built. The second test slides a row open to expose its delete button, then checks both the
 * database and the list.
 */
package com.alvilix.manggdj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvilix.manggdj.AppTestCase;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.adapter.ScrollListviewDelete;
import com.alvilix.manggdj.db.HistoryDBhelper;
import com.alvilix.manggdj.model.HistoryAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonalCenterTest extends AppTestCase {

	private static HistoryDBhelper db() {
		// Uses the same database file name and version that the screens read, so rows inserted
		// here show up in them.
		return new HistoryDBhelper(RuntimeEnvironment.getApplication(), "addressdb.db3", null, 1);
	}

	private static String rowText(ListView list, int i) {
		// Reads visible child i directly, so this holds only while the list is not scrolled.
		return ((TextView) list.getChildAt(i).findViewById(R.id.usedadrText)).getText().toString();
	}

	@Test
	public void moreRowOpensPersonalCenterAndItsUsedAddresses() {
		login("13800000000");
		prefs().edit().putString("sp_userinfo_name", "张先生").commit();
		db().insert_data(new HistoryAddress.Address("北京站", 39.9029, 116.4271));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MoreActivity more = startTab(main, MoreActivity.class);
		ListView rows = (ListView) more.findViewById(R.id.listview_activity_more);
		// Row 0 of the More list opens the personal center.
		rows.performItemClick(rows.getChildAt(0), 0, 0);

		PersonalCenterActivity center = startNext(more, PersonalCenterActivity.class);
		assertEquals("13800000000", ((TextView) center.findViewById(R.id.personal_center_tel)).getText().toString());
		assertEquals("张先生", ((TextView) center.findViewById(R.id.personal_center_name)).getText().toString());
		center.findViewById(R.id.personal_center_usedadr).performClick();
		PersonalCenter_UsedAdrActivity used = startNext(center, PersonalCenter_UsedAdrActivity.class);
		ListView list = (ListView) used.findViewById(R.id.usedadr_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("北京站", rowText(list, 0));
	}

	@Test
	public void slidRowsDeleteRemovesThatAddressFromDatabaseAndList() {
		HistoryDBhelper db = db();
		db.insert_data(new HistoryAddress.Address("A", 1, 1));
		db.insert_data(new HistoryAddress.Address("B", 2, 2));
		db.insert_data(new HistoryAddress.Address("C", 3, 3));
		PersonalCenter_UsedAdrActivity used = Robolectric.buildActivity(PersonalCenter_UsedAdrActivity.class).setup().get();
		ScrollListviewDelete list = (ScrollListviewDelete) used.findViewById(R.id.usedadr_listview);
		// Rows come out newest first, C, B, A, so B sits at index 1.
		assertEquals("B", rowText(list, 1));

		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Moving from x 250 to x 100 slides the row 150 pixels left, which should open it by
		// exactly the width of its delete button.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, y, 0));
		View delete = row.findViewById(R.id.btnDelete);
		assertTrue(row.getScrollX() > 0 && row.getScrollX() == delete.getWidth());
		delete.performClick();
		// Idling lets the delete handler update the database and the list before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		List<String> left = new ArrayList<String>();
		for (Map<String, Object> m : db.query_data()) {
			left.add((String) m.get("adr"));
		}
		// Only B is gone, and the database still returns the rest newest first.
		assertEquals("[C, A]", left.toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("C", rowText(list, 0));
		assertEquals("A", rowText(list, 1));
	}
}
