/*
 * Binds a list of Comment objects to rows of listitem_comment, masking the rater's phone number
 * and turning the level into stars. The constructor keeps the caller's list reference, so after
 * changing that list the caller must call notifyDataSetChanged for the rows to follow.
 */
package com.alvilix.manggdj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvilix.manggdj.R;
import com.alvilix.manggdj.model.Comment;

import java.util.List;

/**
 * 司机详情页的评价列表: 评价人手机号(中间四位隐藏)、星级、内容、时间
 */
public class CommentAdapter extends BaseAdapter {
	private List<Comment> list;
	private LayoutInflater layoutInflater;

	public CommentAdapter(Context context, List<Comment> list) {
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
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
		// Inflating with a null parent ignores the recycled convertView, so every call builds a
		// new row.
		convertView = layoutInflater.inflate(R.layout.listitem_comment, null);
		TextView tvTel = (TextView) convertView.findViewById(R.id.listitem_comment_tel);
		RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.listitem_comment_rating);
		TextView tvContent = (TextView) convertView.findViewById(R.id.listitem_comment_content);
		TextView tvTime = (TextView) convertView.findViewById(R.id.listitem_comment_time);
		Comment comment = list.get(position);
		// 13812345678 显示为 138****5678
		String tel = comment.getClientTel();
		// Numbers of seven characters or fewer are shown as they are. substring(7) keeps
		// everything after the seventh character, so an 11-digit number shows its last four
		// digits.
		if (tel.length() > 7) {
			tel = tel.substring(0, 3) + "****" + tel.substring(7);
		}
		tvTel.setText(tel);
		// 星级为评价等级的一半
		ratingBar.setRating(Float.valueOf(comment.getLevel()) / 2);
		tvContent.setText(comment.getContent());
		tvTime.setText(comment.getCommentTime());
		return convertView;
	}
}
