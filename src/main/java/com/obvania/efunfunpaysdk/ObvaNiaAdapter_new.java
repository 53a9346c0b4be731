/*
 * Supplies the rows of a product list, each a vertical LinearLayout built in code with a name
 * TextView above a price TextView. Row height and text size are scaled from the screen height and
 * width given at construction, and the setters can change those later. Both arrays are read at the
 * same position, so moneyItems must be at least as long as productNames.
 */
package com.obvania.efunfunpaysdk;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ObvaNiaAdapter_new extends BaseAdapter {

	private Context context;
	private String[] productNames;
	private String[] moneyItems;
	private int screenH, screenW;

	public ObvaNiaAdapter_new(Context context, String[] productNames, String[] moneyItems, int screenH, int screenW) {
		this.context = context;
		this.productNames = productNames;
		this.moneyItems = moneyItems;
		this.screenH = screenH;
		this.screenW = screenW;
	}

	public void setScreenH(int screenH) {
		this.screenH = screenH;
	}

	public void setScreenW(int screenW) {
		this.screenW = screenW;
	}

	@Override
	public int getCount() {
		return productNames != null ? productNames.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return productNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row keeps its two TextViews in a ViewHolder stored as the tag, so a recycled row
		// only needs new text and sizes, with no views created or searched.
		if (convertView == null) {
			LinearLayout item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);
			holder = new ViewHolder();
			holder.name = new TextView(context);
			holder.name.setGravity(Gravity.CENTER);
			holder.price = new TextView(context);
			holder.price.setGravity(Gravity.CENTER);
			item.addView(holder.name);
			item.addView(holder.price);
			item.setTag(holder);
			convertView = item;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(productNames[position]);
		holder.price.setText(moneyItems[position]);
		float textSize;
		// Height greater than width means portrait, and equal sizes fall to landscape; for example
		// 1920 by 1080 portrait gives rows (int)(1920*0.09)=172 px high and text 1080*0.048=51.84
		// px, while 1080 by 1920 landscape gives rows (int)(1080*0.16)=172 px and text
		// 1080*0.04=43.2 px.
		if (screenH > screenW) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenH * 0.09f)));
			textSize = screenW * 0.048f;
		} else {
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenH * 0.16f)));
			textSize = screenH * 0.04f;
		}
		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		return convertView;
	}

	private class ViewHolder {
		public TextView name;
		public TextView price;
	}
}
