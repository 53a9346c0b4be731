/*
 * Lists customer-service phone entries, an area label and a number per row, using a layout and
 * view ids found by name at run time. After binding, getView sizes the row through setVertical or
 * setLandScape. These two methods act on the viewHolder field, so it must point at the row being
 * bound when they run.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoCsPhoneInfo;

import java.util.ArrayList;

/**
 * 客服电话列表适配器
 */
public class VelritoCsPhoneAdapter extends VelritoBaseAdapter {

	private ArrayList<VelritoCsPhoneInfo> list;
	/**
	 * Holder of the row most recently bound by getView; the two layout methods read it, so they
	 * only make sense right after getView sets it.
	 */
	private ViewHolder viewHolder;

	public VelritoCsPhoneAdapter(Context context, int height, int width,
			ArrayList<VelritoCsPhoneInfo> list) {
		super(context, height, width);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					getId("velrito_cs_phone_item", "layout"), parent, false);
			viewHolder = new ViewHolder();
			viewHolder.root = (LinearLayout) convertView
					.findViewById(getId("eff_cs_phone_item_root", "id"));
			viewHolder.area = (TextView) convertView
					.findViewById(getId("eff_cs_phone_area", "id"));
			viewHolder.number = (TextView) convertView
					.findViewById(getId("eff_cs_phone_number", "id"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		VelritoCsPhoneInfo info = list.get(position);
		viewHolder.area.setText(info.getArea());
		viewHolder.number.setText(info.getPhoneNumner());
		// An empty number string hides its TextView; a null number leaves it visible.
		viewHolder.number.setVisibility("".equals(info.getPhoneNumner())
				? View.GONE : View.VISIBLE);
		// Equal height and width count as landscape.
		if (height > width) {
			setVertical();
		} else {
			setLandScape();
		}
		return convertView;
	}

	@Override
	protected void setVertical() {
		// Portrait gives a row 90% of width and height*100/1280 high; on 720 by 1280 that is 648
		// by 100 px with text 720*0.041666668 = 30 px.
		setViewLayoutParams(viewHolder.root, width * 90 / 100,
				height * 100 / 1280);
		viewHolder.area.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				width * 0.041666668f);
		viewHolder.number.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				width * 0.041666668f);
	}

	@Override
	protected void setLandScape() {
		// Landscape gives a row 60% of width and an eighth of height; on 1280 by 720 that is 768
		// by 90 px with text 720*0.041666668 = 30 px.
		setViewLayoutParams(viewHolder.root, width * 60 / 100,
				height * 1 / 8);
		viewHolder.area.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				height * 0.041666668f);
		viewHolder.number.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				height * 0.041666668f);
	}

	private int getId(String name, String defType) {
		return context.getResources().getIdentifier(name, defType,
				context.getPackageName());
	}

	private class ViewHolder {
		public LinearLayout root;
		public TextView area;
		public TextView number;
	}
}
