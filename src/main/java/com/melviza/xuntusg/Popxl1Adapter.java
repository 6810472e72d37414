/*
 * Feeds a popup list with the names of gzldata items, one popupxl_listitem row per item. The
 * adapter keeps its own copy of the list, filled in the constructor and replaced by setdata, which
 * also tells the list to redraw.
 */
package com.melviza.xuntusg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import data.gzldata;

import java.util.ArrayList;
import java.util.List;

public class Popxl1Adapter extends BaseAdapter {
	List<gzldata> copyUserList;
	private LayoutInflater layoutInflater;

	public Popxl1Adapter(Context context, List<gzldata> listUser) {
		copyUserList = new ArrayList<gzldata>();
		copyUserList.addAll(listUser);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return copyUserList.size();
	}

	/**
	 * Returns null for every position, so callers must map a clicked position back to their own
	 * list.
	 */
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
		// Each row is inflated once and its TextView cached in the tag, so recycled rows skip
		// findViewById.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.popupxl_listitem, null);
			holder.city_listitem_name = (TextView) convertView.findViewById(R.id.city_listitem_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		gzldata userInfo = copyUserList.get(position);
		holder.city_listitem_name.setText(userInfo.getName());
		return convertView;
	}

	private class ViewHolder {
		TextView city_listitem_name;
	}
	/**
	 * Clears before adding, so the new list replaces the old one rather than extending it.
	 */
	public void setdata(List<gzldata> listUser) {
		copyUserList.clear();
		copyUserList.addAll(listUser);
		notifyDataSetChanged();
	}
}
