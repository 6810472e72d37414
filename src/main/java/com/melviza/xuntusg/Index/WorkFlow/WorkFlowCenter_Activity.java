/*
 * Shows the workflow home screen: a grid of startable workflow forms, three shortcut buttons and a
 * badge counting items awaiting approval. onCreate loads the form list once through httpgzllb.
 * onStart refreshes the badge through httpdshnum every time the screen returns to the front.
 * Tapping a grid cell opens WorkFlowStart_Activity for that form; both the adapter and the click
 * listener read the shared collection field, which each successful list response replaces.
 */
package com.melviza.xuntusg.Index.WorkFlow;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;
import base.ConnectionChangeReceiver;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.nbgzldata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.UILUtils;
import util.VolleyListener;

public class WorkFlowCenter_Activity extends BaseActivity implements
		View.OnClickListener {

	private TextView gzl_dsp_num;

	private ConnectionChangeReceiver myReceiver;

	private GzlAdapter gzlAdapter;

	/**
	 * Read by position in both GzlAdapter and the grid click listener; the two stay in step
	 * because the adapter is notified right after each replacement.
	 */
	private ArrayList<nbgzldata> collection = new ArrayList<nbgzldata>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gzl);

		initbar();
		initview();
		httpgzllb();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not just on creation, so the badge count is refreshed after
		// returning from other screens.
		httpdshnum();
	}

	private void initbar() {
		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.nbtitlebar_title)).setText("工作流");
	}

	private void initview() {
		GridView gridView = (GridView) findViewById(R.id.wallet_gridView1);
		gzlAdapter = new GzlAdapter();
		gridView.setAdapter(gzlAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				// Reads the form straight from collection rather than through getItem, which
				// returns null in this adapter.
				nbgzldata data = collection.get(position);
				Intent intent = new Intent(WorkFlowCenter_Activity.this,
						WorkFlowStart_Activity.class);
				intent.putExtra("id", data.getId());
				intent.putExtra("name", data.getName());
				startActivity(intent);
			}
		});

		findViewById(R.id.gzl_wfqd).setOnClickListener(this);
		findViewById(R.id.gzl_dwsp).setOnClickListener(this);
		findViewById(R.id.gzl_cswd).setOnClickListener(this);

		gzl_dsp_num = (TextView) findViewById(R.id.gzl_dsp_num);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.nbtitlebar_back:
			finish();
			break;
		// gzl_wfqd and gzl_cswd open the same NbgzlcswdActivity, told apart only by the type extra
		// "2" or "3"; the back button leaves intent null, so nothing is started.
		case R.id.gzl_wfqd:
			intent = new Intent(WorkFlowCenter_Activity.this,
					NbgzlcswdActivity.class);
			intent.putExtra("type", "2");
			break;
		case R.id.gzl_dwsp:
			intent = new Intent(WorkFlowCenter_Activity.this,
					NbgzldspActivity.class);
			break;
		case R.id.gzl_cswd:
			intent = new Intent(WorkFlowCenter_Activity.this,
					NbgzlcswdActivity.class);
			intent.putExtra("type", "3");
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gzl, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void httpgzllb() {
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			// Only forms matching Category=1 are requested.
			params.put("filter", "Category=1");

			// The loading dialog is closed in both the error and success callbacks.
			final Dialog showGzq = DialogUtils.showGzq(this);

			HTTPUtils.postVolley(cliang.all_url + "GetWorkFlowFormList",
					params, new VolleyListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							showGzq.dismiss();
						}

						@Override
						public void onResponse(String response) {
							showGzq.dismiss();
							if (response != null && !response.equals("")) {
								// Drops the first 8 and last 3 characters and parses the rest
								// directly as a JSON array of nbgzldata, so the reply must be at
								// least 11 characters long.
								response = response.substring(8,
										response.length() - 3);

								Gson g = new Gson();
								collection = g
										.fromJson(
												response,
												new TypeToken<List<nbgzldata>>() {
												}.getType());

								gzlAdapter.notifyDataSetChanged();
							}
						}
					});
		} else {
			Toast.makeText(WorkFlowCenter_Activity.this, "请连接网络",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void httpdshnum() {
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);

			HTTPUtils.postVolley(cliang.all_url + "GetAuditWorkFlowCount",
					params, new VolleyListener() {

						// Errors leave the badge as it was.
						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(String response) {
							if (response != null && !response.equals("")) {
								// Drops the first 9 and last 4 characters before reading data as
								// text. A data value of "0" hides the badge with INVISIBLE, which
								// keeps its space, and any other value, such as "5", is shown as
								// is.
								response = response.substring(9,
										response.length() - 4);
								try {
									JSONObject object = new JSONObject(response);
									String data = object.getString("data");
									if (data.equals("0")) {
										gzl_dsp_num.setVisibility(View.INVISIBLE);
									} else {
										gzl_dsp_num.setText(data);
										gzl_dsp_num.setVisibility(View.VISIBLE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} else {
			Toast.makeText(WorkFlowCenter_Activity.this, "请连接网络",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 缓存item布局中的各控件
	 */
	public class ViewHolder {
		TextView crm_grid_item_text;
		ImageView crm_grid_item_image;
	}

	private class GzlAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collection.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A cell is inflated only when the grid has none to recycle; the holder is stored in
			// the view's tag so recycled cells skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.nbsy_grid_item, null);
				holder.crm_grid_item_image = (ImageView) convertView
						.findViewById(R.id.crm_grid_item_image);
				holder.crm_grid_item_text = (TextView) convertView
						.findViewById(R.id.crm_grid_item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			nbgzldata data = collection.get(position);
			String picture = data.getPicture();
			// The image address is cliang.cstp_url followed by the form's picture value as given.
			UILUtils.displayImage(cliang.cstp_url + picture,
					holder.crm_grid_item_image);

			holder.crm_grid_item_text.setText(data.getName());

			return convertView;
		}
	}

}
