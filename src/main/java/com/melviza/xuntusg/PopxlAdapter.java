/*
 * Works like Popxl1Adapter but for plain strings, shown one per popupxl_listitem row. The
 * constructor copies the given list, and nothing in this class changes that copy afterwards.
 */
package com.melviza.xuntusg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PopxlAdapter extends BaseAdapter {

	
	List<String> copyUserList;
	private LayoutInflater layoutInflater;

	public PopxlAdapter(Context context, List<String> listUser) {
		copyUserList  = new ArrayList<String>();
		copyUserList.addAll(listUser);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return copyUserList.size();
	}

	/**
	 * Returns null for every position, so callers map a clicked position back to their own list.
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
		ViewHolder holder;
		// Each row is inflated once and its TextView cached in the tag for reuse when the row is
		// recycled.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.popupxl_listitem, null);
			holder.city_listitem_name = (TextView) convertView.findViewById(R.id.city_listitem_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String userInfo = copyUserList.get(position);
		holder.city_listitem_name.setText(userInfo);
		return convertView;
	}

	private class ViewHolder {
		TextView city_listitem_name;
	}

}
