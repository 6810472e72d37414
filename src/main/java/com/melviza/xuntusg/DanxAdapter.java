/*
 * Binds a list of strings to list rows, one string per row, shown in the name view of the
 * city_listitem layout.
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

public class DanxAdapter extends BaseAdapter {
private LayoutInflater layoutInflater;
List<String> copyUserList;
public DanxAdapter(Context pContext, List<String> List) {
	// The entries are copied into a new list, so later changes to the caller's list do not show
	// here.
	copyUserList = new ArrayList<String>();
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
	holder.city_listitem_name.setText(copyUserList.get(position));
	return convertView;
}

private class ViewHolder {
	TextView city_listitem_name;
}
}
