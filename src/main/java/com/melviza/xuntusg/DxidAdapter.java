/*
 * Shows the name of each gzldata entry as a row in the city_listitem layout; setdata replaces the
 * entries and redraws the list.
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

public class DxidAdapter extends BaseAdapter {
private LayoutInflater layoutInflater;
List<gzldata> copyUserList;
public DxidAdapter(Context pContext, List<gzldata> List) {
	// The entries are copied into a new list, so the caller's list can change without affecting
	// the rows.
	copyUserList = new ArrayList<gzldata>();
	copyUserList.addAll(List);
	layoutInflater = LayoutInflater.from(pContext);
}
@Override
public int getCount() {
	return copyUserList.size();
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
	ViewHolder holder;
	// A recycled row keeps its holder in the tag, so the name view is looked up only once per row.
	if (convertView == null) {
		holder = new ViewHolder();
		convertView = layoutInflater.inflate(R.layout.city_listitem, null);
		holder.city_listitem_name = (TextView) convertView
				.findViewById(R.id.city_listitem_name);
		convertView.setTag(holder);
	} else {
		holder = (ViewHolder) convertView.getTag();
	}
	gzldata info = copyUserList.get(position);
	holder.city_listitem_name.setText(info.getName());
	return convertView;
}
/**
 * Clears and refills the copy, then notifies the view, so an empty mlist leaves no rows.
 */
public void setdata(List<gzldata> mlist){
	copyUserList.clear();
	copyUserList.addAll(mlist);
	notifyDataSetChanged();
}
private class ViewHolder {
	TextView city_listitem_name;
}
}
