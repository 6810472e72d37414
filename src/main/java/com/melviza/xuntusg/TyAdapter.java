/*
 * List adapter that shows, one per row, a snapshot of the strings it gets at construction, using
 * the name view of the city_listitem layout.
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

public class TyAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Filled once in the constructor, so later changes to the caller's list never reach the rows.
     */
    List<String> copyUserList = new ArrayList<String>();

    public TyAdapter(Context context, List<String> list) {
        copyUserList.addAll(list);
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every row, and getItemId returns 0, so callers must read the string
        // from their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if(convertView==null){
            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.city_listitem, null);
            holder.city_listitem_name = (TextView) convertView.findViewById(R.id.city_listitem_name);
            convertView.setTag(holder);

        }else {
            // A recycled row carries its holder in the tag, so findViewById runs only once per
            // inflated row.
            holder = (ViewHolder)convertView.getTag();
        }
        holder.city_listitem_name.setText(copyUserList.get(position));
        return convertView;
    }
    private class ViewHolder {
        TextView city_listitem_name;
    }

    @Override
    public int getCount() {
        return copyUserList.size();
    }
}
