/*
 * Fills the map page's driver rows from DriverLocationInfo items, using a row layout chosen by the
 * caller. That layout must contain the listitem_driver_* views. A row whose name is "-1" shows
 * only the "none" text. Other rows show the name, a free or reserved status with its colour, the
 * distance, stars at half the level, and a photo. The photo starts as the bundled default and is
 * handed to AsyncBitmapLoader, whose URL is built from the server IP and port supplied by Tools.
 */
package com.alvilix.manggdj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvilix.manggdj.R;
import com.alvilix.manggdj.Tools;
import com.alvilix.manggdj.model.DriverLocationInfo;
import com.alvilix.manggdj.utils.AsyncBitmapLoader;

import java.util.List;

/**
 * 地图页的司机列表。司机名为"-1"的一行表示附近没有司机, 只显示"附近暂无司机"。
 */
public class DriverAdapter extends BaseAdapter {
	/**
	 * Used for colours and drawables, and handed to AsyncBitmapLoader.
	 */
	private Context context;
	private List<DriverLocationInfo> list;
	/**
	 * Row layout passed in by the caller; it must hold listitem_driver_lay, listitem_driver_none
	 * and the other row views.
	 */
	private int resID;
	private LayoutInflater layoutInflater;
	/**
	 * Supplies the server IP and port that are prefixed to relative photo paths.
	 */
	private Tools tools;

	public DriverAdapter(Context context, List<DriverLocationInfo> list, int resID) {
		this.context = context;
		this.list = list;
		this.resID = resID;
		this.layoutInflater = LayoutInflater.from(context);
		this.tools = new Tools(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The null parent means convertView is never reused; each call inflates a new row.
		convertView = layoutInflater.inflate(resID, null);
		LinearLayout layDriver = (LinearLayout) convertView.findViewById(R.id.listitem_driver_lay);
		TextView tvNone = (TextView) convertView.findViewById(R.id.listitem_driver_none);
		DriverLocationInfo info = list.get(position);
		// "-1"是占位行: 附近暂无司机
		if ("-1".equals(info.getDriverName())) {
			layDriver.setVisibility(View.GONE);
			tvNone.setVisibility(View.VISIBLE);
			return convertView;
		}
		ImageView imgPic = (ImageView) convertView.findViewById(R.id.listitem_driver_pic);
		TextView tvName = (TextView) convertView.findViewById(R.id.listitem_driver_name);
		TextView tvStatus = (TextView) convertView.findViewById(R.id.listitem_driver_status);
		TextView tvDistance = (TextView) convertView.findViewById(R.id.listitem_driver_distance);
		RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.listitem_driver_rating);

		tvName.setText(info.getDriverName());
		// 空闲以外的状态都显示为预约
		if ("空闲".equals(info.getDriverStatus())) {
			tvStatus.setText("空闲");
			tvStatus.setTextColor(context.getResources().getColor(R.color.free));
		} else {
			tvStatus.setText("预约");
			tvStatus.setTextColor(context.getResources().getColor(R.color.busy));
		}
		// The distance string is shown exactly as received, with no formatting or units added.
		tvDistance.setText("距离:" + info.getDistance());
		// 星级为司机等级的一半
		ratingBar.setRating(Float.valueOf(info.getDriverLevel()) / 2);

		// 相对路径加上服务器地址, 含http的直接使用
		String imgUrl = info.getDriverPhotoUrl();
		// The path is appended directly after the port, so a relative path must begin with a
		// slash.
		String baseUrl = "http://" + tools.getIP() + ":" + tools.getPort() + imgUrl;
		// indexOf matches "http" anywhere in the string, not only at the start, and any such
		// string is used unchanged.
		if (imgUrl.indexOf("http") != -1) {
			baseUrl = imgUrl;
		}
		// 先显示默认头像, 再异步加载司机头像
		BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.driver_default);
		Bitmap bitmap = bd.getBitmap();
		imgPic.setImageBitmap(bitmap);
		AsyncBitmapLoader.getInstance().getBitmap1(context, imgPic, baseUrl, bitmap);
		return convertView;
	}
}
