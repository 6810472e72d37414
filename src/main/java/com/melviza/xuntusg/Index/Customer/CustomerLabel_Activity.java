/*
 * Shows a multi-select list of customer labels and returns the chosen names joined by commas.
 * Labels come from the JSON "bq" extra when it is present; otherwise they are fetched from
 * "GetLabels" for the given "type". Either path goes through `addview`, which pre-selects names
 * already in the "label" extra. The confirm button reads the selection from the views themselves.
 * The screen keeps no separate selected list.
 */
package com.melviza.xuntusg.Index.Customer;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.gzldata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.VolleyListener;
import util.view.AutoWrapLinearLayout;
import util.view.bqview;

/**
 * 客户标签
 * 
 */
public class CustomerLabel_Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * 10dp in pixels; it sets chip padding (10dp horizontal, 5dp vertical).
	 */
	private int dip2px;
	private LinearLayout nbkhaddbq_view;
	private AutoWrapLinearLayout autoWrapLinearLayout;
	private ArrayList<gzldata> collection = new ArrayList<gzldata>();
	private String khbq;
	/**
	 * `label` is a comma-separated list of names already assigned; matching chips start selected.
	 */
	private String type, label;// 标签类型，已有标签

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_khaddbq);
		initbar();
		initview();
	}

	private void initbar() {
		View back = findViewById(R.id.nbtitlebar_back);
		back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.nbtitlebar_title);
		title.setText("客户标签");

		View actionBtnHolder = findViewById(R.id.titlebar_btn_holder);
		actionBtnHolder.setVisibility(View.VISIBLE);
		actionBtnHolder.setOnClickListener(this);
		TextView tv_titlebar = (TextView) findViewById(R.id.titlebar_btn);
		tv_titlebar.setText("确定");
	}

	private void initview() {
		dip2px = DisplayUtil.dip2px(CustomerLabel_Activity.this, 10);

		Intent intent = getIntent();
		khbq = intent.getStringExtra("bq");
		type = intent.getStringExtra("type");
		label = intent.getStringExtra("label");

		nbkhaddbq_view = (LinearLayout) findViewById(R.id.nbkhaddbq_view);

		// With no "bq" extra, the labels of "type" are loaded; until then autoWrapLinearLayout stays null.
		if (khbq != null && !khbq.equals("")) {
			Gson gson = new Gson();
			collection = gson.fromJson(khbq, new TypeToken<List<gzldata>>() {
			}.getType());
			addview();
		} else if (type != null) {
			httpkhbq();
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.nbtitlebar_back:
			finish();
			break;
		case R.id.titlebar_btn_holder:
			// 传值
			StringBuffer sb = new StringBuffer();
			// The null check covers confirm being pressed before any labels were built, for
			// example while the fetch is still pending. The loop then runs zero times.
			for (int i = 0; autoWrapLinearLayout != null && i < autoWrapLinearLayout.getChildCount(); i++) {
				bqview labelView = (bqview) autoWrapLinearLayout.getChildAt(i);
				boolean checked = labelView.getifxz();
				if (checked) {
					String sbtext = labelView.getText().toString();
					sb.append(sbtext + ",");
				}
			}
			String sbString = sb.toString();
			if (!sbString.equals("")) {
				// Drops the trailing comma, so "a,b," becomes "a,b". When nothing is selected no
				// result is set, and the screen just closes.
				sbString = sbString.substring(0, sbString.length() - 1);

				Intent intent = new Intent();
				intent.putExtra("name", sbString);
				// Result code 2 returns only the joined names, with no ids.
				setResult(2, intent);
			}
			finish();
			break;
		default:
			break;
		}
	}

	private void httpkhbq() {
		if (NetUtils.isNetConnected(CustomerLabel_Activity.this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The request sends the token and the label type.
			map.put("token", token);
			map.put("type", type);
			HTTPUtils.postVolley(cliang.all_url + "GetLabels", map, new VolleyListener() {
				@Override
				public void onResponse(String response) {
					if (response != null && !response.equals("")) {
						// Removes the first 8 and last 3 characters of the body, and parses what
						// remains as a JSON array of `gzldata`.
						khbq = response.substring(8, (response.length() - 3));
						Gson gson = new Gson();
						collection = gson.fromJson(khbq, new TypeToken<List<gzldata>>() {
						}.getType());
						addview();
					}

				}

				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			});
		} else {
			Toast.makeText(CustomerLabel_Activity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void addview() {
		// Each call builds a new wrapping container and appends it to `nbkhaddbq_view`. The
		// confirm handler reads only the container from the latest call.
		autoWrapLinearLayout = new AutoWrapLinearLayout(CustomerLabel_Activity.this);
		for (int i = 0; i < collection.size(); i++) {
			String name = collection.get(i).getName();
			bqview labelView = new bqview(CustomerLabel_Activity.this);
			labelView.setTextColor(getResources().getColor(R.color.zt_color_gray));
			labelView.setBackgroundResource(R.drawable.border_gray_wu_5);
			labelView.setPadding(dip2px, dip2px / 2, dip2px, dip2px / 2);
			labelView.setText(name);
			// Both sides are wrapped in commas so that only whole names match. For example, with
			// label "ab,c", the name "a" checks ",ab,c," for ",a,", finds no match, and the chip
			// stays unselected.
			if (label != null && ("," + label + ",").contains("," + name + ",")) {
				// The click goes through the label view's own click handling, and `getifxz` later
				// reads the resulting selection.
				labelView.performClick();// 已有的标签先选中
			}
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, unlike the density-scaled padding.
			layoutParams.setMargins(10, 10, 10, 10);
			labelView.setLayoutParams(layoutParams);
			//多选
			autoWrapLinearLayout.addView(labelView);
		}
		nbkhaddbq_view.addView(autoWrapLinearLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.khaddbq, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings menu item is consumed here with no further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
