/*
 * Fills a server-picker list with one text cell per VelritoServerInfo name. The cell's background
 * and its size depend on the row's position and on the screen orientation reported by the
 * activity's su.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.ui.VelritoChangeServiceActivity;

import java.util.List;

public class VelritoServiceListAdapter extends BaseAdapter{
	private VelritoChangeServiceActivity activity;
	private List<VelritoServerInfo> serverInfos;
	
	public VelritoServiceListAdapter(VelritoChangeServiceActivity activity,List<VelritoServerInfo> serverInfos){
		this.activity = activity;
		this.serverInfos = serverInfos;
	}
	
	@Override
	public int getCount() {
		// A null list is shown as empty rather than throwing.
		return serverInfos != null?serverInfos.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VelritoServerInfo serverInfo = serverInfos.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(activity, activity.getResources().getIdentifier("velrito_services_item", "layout", activity.getPackageName()), null);
			holder.service = (TextView) convertView.findViewById(activity.getResources().getIdentifier("eff_service","id", activity.getPackageName()));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.service.setText(serverInfo.getName());
		// Row 0 has its background cleared with resource 0, and every later row gets the
		// hot-service drawable. This is set every time because a recycled view keeps its old
		// background.
		if(position != 0){
			holder.service.setBackgroundResource(
					activity.getResources().getIdentifier("eff_hot_service", "drawable", activity.getPackageName()));
		}else{
			holder.service.setBackgroundResource(0);
		}
		// Treats the screen as portrait when its height is greater than its width. The text size
		// in pixels is the shorter side times 0.036458336, so a 720-pixel side gives 26.25 px.
		if(activity.su.getScreenHeight() > activity.su.getScreenWidth()){
			activity.su.setViewLayoutParams(holder.service,0.41111112f, 0.0671875f);
			holder.service.setTextSize(TypedValue.COMPLEX_UNIT_PX ,activity.su.getScreenWidth()*0.036458336f);
		}else{
			activity.su.setViewLayoutParams(holder.service,0.23125f,0.119444445f);
			holder.service.setTextSize(TypedValue.COMPLEX_UNIT_PX ,activity.su.getScreenHeight()*0.036458336f);
		}
		return convertView;
	}
	
	
	private class ViewHolder{
		public TextView service;
	}
}
