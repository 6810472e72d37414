/*
 * Lets the user pick one value from a server-side group of the Project_Compete table. The "type"
 * extra names the column and also sets the title. httpkhbq posts to GetGroupValue, trims the
 * response wrapper, parses the rest with Gson into gzldata items and replaces collection with
 * them. Pull-to-refresh and load-more both fetch the whole group again. Tapping a row returns its
 * name and tag to the caller with result code 2 and closes the screen.
 */
package com.melviza.xuntusg;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import constant.cliang;

import data.gzldata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;
import util.listview.XListView;

public class XzbqActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{

	private XzbqAdapter adapter;
	private XListView mListView;
	private ArrayList<gzldata> collection = new ArrayList<gzldata>();
	/**
	 * Holds each freshly parsed reply; its size is compared with collection before it is copied
	 * in.
	 */
	private ArrayList<gzldata> collectionadd = new ArrayList<gzldata>();
	/**
	 * Not assigned anywhere in this class, so it stays null and each row click returns a result.
	 */
	private String data;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xzbq);

		initbar();
		initview();

	}

	private void initbar(){
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		
		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.nbtitlebar_title);
		
		// A type other than these four leaves the title as the layout sets it; type is also sent
		// as the requested field.
		if(type.equals("Compete")){
			title.setText("选择竞争对手");
		}else if(type.equals("Product")){
			title.setText("选择竞争产品");
		}else if(type.equals("Goodness")){
			title.setText("选择对方优势");
		}else if(type.equals("Badness")){
			title.setText("选择对方劣势");
		}
	}
	

	private void initview(){
		mListView = (XListView) findViewById(R.id.orderList);

		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		adapter = new XzbqAdapter();
		mListView.setAdapter(adapter);
		// Loaded once the list exists, since the offline branch stops its indicators at once.
		httpkhbq(0);

		// 列表监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (data == null) {
					// List positions run one ahead of collection indices, so row 1 maps to
					// collection index 0.
					gzldata yidata = collection.get(position-1);
					String name = yidata.getName();
					String tag = yidata.getTag();
					
					Intent intent = new Intent();	// 新建Intent对象
					intent.putExtra("name", name);
					intent.putExtra("tag", tag);
					setResult(2, intent);		// 返回Intent对象给调用它的Activity
					finish();
				}
			}
		});

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.nbtitlebar_back:// 返回键
			finish();
			break;
			
		default:
			break;
		}
	}
	
	private class XzbqAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collection.size();
		}

		@Override
		public Object getItem(int item) {
			return null;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.xzbq_listitem, null);

				holder.xsjhaddbq_listitem_t1 = (TextView) convertView.findViewById(R.id.xsjhaddbq_listitem_t1);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the name is shown; the tag stays in the item for the click result.
			gzldata je = collection.get(position);

			String name = je.getName();

			holder.xsjhaddbq_listitem_t1.setText(name);

			return convertView;
		}
	}

	private class ViewHolder {
		TextView xsjhaddbq_listitem_t1;
	}

	private void httpkhbq(final int typelx) {

		if (NetUtils.isNetConnected(this)) {
			String url = cliang.all_url+"GetGroupValue";
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("table", "Project_Compete");
			// The field is the same type value that chose the title, so "Goodness" asks for that
			// column's values.
			params.put("field", type);
			params.put("filter", "");
			
			HTTPUtils.postVolley(url, params, new VolleyListener() {
				@Override
				public void onResponse(String response) {
					if (response != null && !response.equals("")) {
						// Drops the first 8 and last 3 characters to reach the JSON array, so a
						// 20-character reply keeps characters 8 to 16; the reply must be at least
						// 11 characters long.
						String jsonres = response.substring(8, response.length() - 3);
						Gson gson = new Gson();
						collectionadd = gson.fromJson(jsonres, new TypeToken<List<gzldata>>(){}.getType());

						// On load-more (typelx 1), a reply with the same item count as the current
						// list triggers the jiaztext toast; the list is still replaced below.
						if (typelx == 1 && collectionadd.size() == collection.size()) {
							ToastUtils.show(XzbqActivity.this, getString(R.string.jiaztext));
						}

						// Clearing and refilling keeps the adapter reading the same collection
						// object, which notifyDataSetChanged then redraws.
						collection.clear();
						collection.addAll(collectionadd);
						adapter.notifyDataSetChanged();
					}
					// Runs for empty replies as well as filled ones, just as in the error and
					// offline branches, so the refresh and load-more indicators stop after each
					// request.
					onLoad();
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					onLoad();

				}
			});		
			
		} else {
			onLoad();
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		httpkhbq(0);
	}
	
	@Override
	public void onLoadMore() {
		httpkhbq(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.xzbq, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
