/*
 * Lists the people who liked one work-circle post. onCreate sets the title, reads the post "id"
 * and attaches the adapter, then httpdzlb calls GetPraiseList with type "WorkLog". The reply
 * replaces collectionlb, which the adapter draws, and toggles the empty label.
 */
package com.melviza.xuntusg.WorkLog;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import data.myfrienddata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.HTTPUtils;
import util.NetUtils;
import util.UILUtils;
import util.VolleyListener;

//点赞的人：一条工作圈（id）的点赞列表
public class GzqdzActivity extends BaseActivity implements OnClickListener {
	private DzAdapter adapter;
	/**
	 * Stays "" until initView reads the extra, so onCreate must call initView before httpdzlb.
	 */
	private String id = "";
	/**
	 * The list the adapter draws; each reply replaces its whole contents.
	 */
	private ArrayList<myfrienddata> collectionlb = new ArrayList<myfrienddata>();
	/**
	 * Made visible only after a reply that lists no one.
	 */
	private TextView gzqdz_empty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gzqdz);
		initbar();
		initView();
		httpdzlb();
	}

	private void initbar(){
		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		((TextView)findViewById(R.id.nbtitlebar_title)).setText("点赞的人");
	}

	private void initView() {
		id = getIntent().getStringExtra("id");
		gzqdz_empty = (TextView) findViewById(R.id.gzqdz_empty);
		ListView listView = (ListView) findViewById(R.id.gzqdz_listview);
		adapter = new DzAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nbtitlebar_back:
				finish();
				break;
			default:
				break;
		}
	}

	private void httpdzlb() {
		if (NetUtils.isNetConnected(GzqdzActivity.this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("type", "WorkLog");
			params.put("id", id);
			HTTPUtils.postVolley(interfaceUrl+"/GetPraiseList", params,new VolleyListener() {
				public void onResponse(String response) {
					if(response!=null&&!response.equals("")){
						// The first 8 and last 3 characters are dropped and the rest is parsed as
						// a list of myfrienddata.
						String data = response.substring(8, response.length()-3);
						Gson gson = new Gson();
						List<myfrienddata> collection = gson.fromJson(data,new TypeToken<List<myfrienddata>>() {}.getType());
						// Clearing first means a repeated load never duplicates rows.
						collectionlb.clear();
						collectionlb.addAll(collection);
						adapter.notifyDataSetChanged();
						gzqdz_empty.setVisibility(collectionlb.size() == 0 ? View.VISIBLE : View.GONE);
					}
				}
				// Errors are ignored: the list stays as it was, and the empty label keeps its
				// previous visibility.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		} else {
			// Offline: only a toast is shown; no request is made.
			Toast.makeText(GzqdzActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	private class DzAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collectionlb.size();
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
			if (convertView == null) {
				// Rows are recycled, but the child views are looked up again on every call.
				convertView = getLayoutInflater().inflate(R.layout.gzqdz_listitem, null);
			}
			myfrienddata data = collectionlb.get(position);
			((TextView) convertView.findViewById(R.id.gzqdz_item_name)).setText(data.getName());
			// The photo path is relative and is shown under tpurl.
			UILUtils.displayImagejiao(tpurl+data.getPhoto(), (ImageView) convertView.findViewById(R.id.gzqdz_item_image));
			return convertView;
		}
	}
}
