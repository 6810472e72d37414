/*
 * Shows a single-choice picker of labels taken from the JSON list passed in the "bq" extra, one
 * bordered text chip per entry. Tapping a chip returns its name and id with result code 2 and
 * closes the screen. The back button closes it without a result.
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

import base.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import data.gzldata;

import java.util.ArrayList;
import java.util.List;

import util.DisplayUtil;
import util.view.AutoWrapLinearLayout;

/**
 * 标签选择
 * 
 */
public class CustomerLabelSearch_Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * 10dp converted to pixels for the current screen; chips use it for horizontal padding and
	 * half of it for vertical padding.
	 */
	private int dip2px;
	private AutoWrapLinearLayout nbkhaddbq_view1;
	private ArrayList<gzldata> collection = new ArrayList<gzldata>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_khssbq);
		initbar();
		initview();
	}

	private void initbar() {
		View back = findViewById(R.id.nbtitlebar_back);
		back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.nbtitlebar_title);
		title.setText("标签选择");

	}

	private void initview() {
		Intent intent = getIntent();
		String khbq = intent.getStringExtra("bq");
		dip2px = DisplayUtil.dip2px(CustomerLabelSearch_Activity.this, 10);
		nbkhaddbq_view1 = (AutoWrapLinearLayout) findViewById(R.id.nbkhaddbq_view1);

		Gson gson = new Gson();
		// The "bq" extra must be a JSON array of `gzldata`; the chips are built from this list in
		// order.
		collection = gson.fromJson(khbq, new TypeToken<List<gzldata>>() {
		}.getType());//列表

		addview();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nbtitlebar_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void addview() {

		for (int i = 0; i < collection.size(); i++) {
			String name = collection.get(i).getName();
			TextView textView = new TextView(CustomerLabelSearch_Activity.this);
			textView.setTextColor(getResources().getColor(R.color.zt_color_gray));
			textView.setBackgroundResource(R.drawable.border_gray_wu_5);
			textView.setPadding(dip2px, dip2px / 2, dip2px, dip2px / 2);
			textView.setText(name);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, unlike the padding, which scales with screen density.
			layoutParams.setMargins(10, 10, 10, 10);
			textView.setLayoutParams(layoutParams);
			// Captures the loop index so each chip's listener reads its own entry from
			// `collection`.
			final int index = i;
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					gzldata gzldata = collection.get(index);
					String name = gzldata.getName();
					String id = gzldata.getId();
					Intent intent = new Intent();
					intent.putExtra("name", name);
					intent.putExtra("id", id);
					// Result code 2 carries the chosen label's "name" and "id" back to the caller.
					setResult(2, intent);
					finish();
				}
			});
			nbkhaddbq_view1.addView(textView);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.khssbq, menu);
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
