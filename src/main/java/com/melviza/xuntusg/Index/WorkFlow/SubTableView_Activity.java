/*
 * Shows a read-only detail screen for one sub-table record. onCreate reads the record's id,
 * formId, flowId and fieldName from the launching Intent, then initdata posts them with the token
 * to GetSubTableInfo. The reply's data list is parsed by Gson into customFieldData items.
 * AddCustomFields then rebuilds the CustomFields layout with one row per item: plain text rows go
 * through addview and addedit, and link, option, date and attachment rows go through
 * AddRelationView. Pull-to-refresh reruns the same request, so every refresh clears the rows and
 * draws them again from scratch.
 */
package com.melviza.xuntusg.Index.WorkFlow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.CkfjActivity;
import com.melviza.xuntusg.R;
import com.melviza.xuntusg.TpllActivity;

import constant.cliang;

import data.customFieldData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.VolleyListener;
import util.view.PullToRefreshView;

public class SubTableView_Activity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Collects every value TextView made by addedit and AddRelationView, plus a detached
	 * placeholder for each unknown field type, in field order. It is never cleared, so each
	 * refresh appends another full set.
	 */
	private ArrayList<TextView> viewdata = new ArrayList<TextView>();

	/**
	 * Request parameters copied from the Intent in initbar; initbar must run before the first
	 * GetInfo so these are set when the request is built.
	 */
	private String id;
	private String formId, flowId, fieldName;

	// 自定义字段布局
	private LinearLayout workxq_kzview;
	// 自定义字段字号
	private static final int dimension = 13;

	/**
	 * Replaced wholesale by each successful response; AddCustomFields renders whatever list is
	 * held here at that moment.
	 */
	private ArrayList<customFieldData> collection = new ArrayList<customFieldData>();

	private PullToRefreshView mPullToRefreshView;

	/**
	 * Pixel sizes for 15, 10, 9 and 16 dp, computed once in initview and reused by every row
	 * builder, so initview must run before any row is added.
	 */
	private int dip2px15, dip2px10, dip2px9, dip2px16;

	/**
	 * Made visible only after a non-empty response arrives; failures and offline attempts leave it
	 * as it was.
	 */
	private View scrollView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subtableview);

		// Order matters: initbar fills the request fields, and initview sets up the refresh view
		// and pixel sizes that the request callbacks and row builders use.
		initbar();
		initview();
		GetInfo();
	}

	private void initbar() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		formId = intent.getStringExtra("formId");
		flowId = intent.getStringExtra("flowId");
		fieldName = intent.getStringExtra("fieldName");

		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.nbtitlebar_title)).setText("内容详情");
	}

	private void initview() {

		dip2px15 = DisplayUtil.dip2px(this, 15);
		dip2px10 = DisplayUtil.dip2px(this, 10);
		dip2px9 = DisplayUtil.dip2px(this, 9);
		dip2px16 = DisplayUtil.dip2px(this, 16);

		workxq_kzview = (LinearLayout) findViewById(R.id.CustomFields);
		scrollView1 = findViewById(R.id.scrollView1);

		mPullToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.pull_view_main);

		mPullToRefreshView
				.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						GetInfo();
					}
				});

		mPullToRefreshView
				.setOnLoadMoreListener(new PullToRefreshView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Nothing is paged on this screen, so load-more just ends its spinner at
						// once.
						mPullToRefreshView.onLoadMoreComplete();
					}
				});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nbtitlebar_back) {
			finish();
		}
	}

	private void GetInfo() {
		initdata();
	}

	private void initdata() {
		// The offline path still ends the refresh spinner so the pull gesture does not stay stuck,
		// then shows a short toast.
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("formId", formId);
			params.put("flowId", flowId);
			params.put("fieldName", fieldName);
			params.put("id", id);

			HTTPUtils.postVolley(cliang.all_url + "GetSubTableInfo", params,
					new VolleyListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// On error the spinner stops and the timestamp updates, but the rows
							// from the last success stay on screen.
							mPullToRefreshView.onRefreshComplete();
							mPullToRefreshView
									.setRefreshTime(System.currentTimeMillis());
						}

						@Override
						public void onResponse(String response) {
							mPullToRefreshView.onRefreshComplete();
							mPullToRefreshView
									.setRefreshTime(System.currentTimeMillis());

							if (response != null && !response.equals("")) {
								scrollView1.setVisibility(View.VISIBLE);

								// Drops the first and last character before parsing; for example,
								// a 10-character reply becomes the 8 characters at indices 1 to 8.
								response = response.substring(1,
										response.length() - 1);
								try {
									JSONObject object = new JSONObject(response);
									// getString yields the text of the data member, which Gson
									// then parses as a list of customFieldData.
									String data = object.getString("data");

									Gson gson = new Gson();
									collection = gson
											.fromJson(
													data,
													new TypeToken<List<customFieldData>>() {
													}.getType());
									AddCustomFields();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
					});
		} else {
			mPullToRefreshView.onRefreshComplete();
			mPullToRefreshView
					.setRefreshTime(System.currentTimeMillis());
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void AddCustomFields() {
		// Old rows are cleared first so a refresh replaces them rather than duplicating them; new
		// rows are then added in list order.
		workxq_kzview.removeAllViews();
		for (int i = 0; i < collection.size(); i++) {
			customFieldData data = collection.get(i);
			String type = data.getType();
			// String, MultiLine and Number all become one-line text rows via addview. Join,
			// MultiOptions and Date become AddRelationView rows. File and Photo both go through
			// AddRelationView as File, so both get the count text and tap-to-open.
			if (type.equals("String")) {
				addview("String", data.getCaption(), data.getValueText(), 1);
			} else if (type.equals("MultiLine")) {
				addview("MultiLine", data.getCaption(), data.getValueText(), 1);
			} else if (type.equals("Join")) {
				AddRelationView("Join", data.getCaption(), data.getExpress(),
						data.getValue(), data.getValueText(), i);
			} else if (type.equals("MultiOptions")) {
				AddRelationView("MultiOptions", data.getCaption(),
						data.getExpress(), data.getValue(), data.getValueText(),
						i);
			} else if (type.equals("Number")) {
				addview("Number", data.getCaption(), data.getValueText(), 1);
			} else if (type.equals("Date")) {// 时间
				AddRelationView("Date", data.getCaption(), data.getExpress(),
						data.getValue(), data.getValueText(), i);
			} else if (type.equals("File") || type.equals("Photo")) {// 附件
				AddRelationView("File", data.getCaption(), data.getExpress(),
						data.getValue(), data.getValueText(), i);
			} else {
				// Unknown types add no row to the screen, only a detached TextView to viewdata.
				TextView tv = new TextView(this);
				viewdata.add(tv);
			}
		}
	}

	/**
	 * 自定义字段中的关联和时间的view均是一样的
	 * 
	 * @param caption
	 * @param express
	 * @param value
	 * @param viewText
	 * @param tag
	 */
	private void AddRelationView(String from, String caption,
			String express, final String value, final String viewText, int tag) {
		// Builds a horizontal row of caption, right-aligned value and, when there is text, an
		// arrow. It wraps the row with a hairline divider and appends it to workxq_kzview. The
		// from argument selects the File behaviour; the other kinds just show viewText.
		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 字段项名字
		TextView titleName = new TextView(this);
		titleName.setTextColor(getResources().getColor(
				R.color.zt_color_gray));
		titleName.setText(caption);
		titleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		row.addView(titleName);

		// 下拉框字段内容
		final TextView valueView;
		final ImageView rightImg;
		valueView = new TextView(this);
		valueView.setGravity(Gravity.RIGHT);

		valueView.setText(viewText);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		valueView.setTextColor(getResources().getColor(
				R.color.zt_color_black));

		// The weight of 1 lets the value take all the space the caption leaves, so its right
		// gravity pushes the text to the row's right edge.
		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		valueParams.gravity = Gravity.CENTER_HORIZONTAL;
		valueView.setLayoutParams(valueParams);

		row.addView(valueView);

		viewdata.add(valueView);

		// File rows show a count instead of the raw text. viewText is a '*'-separated list, so
		// "a.jpg*b.jpg" shows 2个文件, and an empty string shows 未上传文件.
		if (from.equals("File")) {
			if (viewText.equals("")) {
				valueView.setText("未上传文件");
			} else {
				valueView.setText(viewText.split("\\*").length + "个文件");
			}
		}

		// The arrow is added only for non-empty values and is visible only for File rows; for
		// other kinds it is added as GONE and takes no space.
		if (!viewText.equals("")) {
			// 下拉框后面的v符号
			rightImg = new ImageView(this);
			rightImg.setBackgroundResource(R.drawable.into);

			LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(
					dip2px9, dip2px16);
			l_params.gravity = Gravity.CENTER_VERTICAL;
			l_params.leftMargin = dip2px10;
			rightImg.setLayoutParams(l_params);
			if (from.equals("File")) {
				rightImg.setVisibility(View.VISIBLE);
			} else {
				rightImg.setVisibility(View.GONE);
			}
			row.addView(rightImg);
		}

		LinearLayout lineLl = new LinearLayout(this);
		lineLl.setOrientation(LinearLayout.VERTICAL);
		lineLl.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		View lineView = new View(this);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px10 / 20);
		lineParams.leftMargin = dip2px15;
		lineView.setLayoutParams(lineParams);
		lineView.setBackgroundColor(getResources().getColor(
				R.color.xian_color_dan_gray));

		lineLl.addView(row);
		lineLl.addView(lineView);

		workxq_kzview.addView(lineLl);

		// 附件点击后查看文件或图片
		if (from.equals("File")) {
			// Only File rows are tappable, and a tap on an empty viewText does nothing.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!viewText.equals("")) {
						final String[] fujsh = viewText.split("\\*");
						// If any of these extensions appears anywhere in the string, the whole
						// '*'-joined text goes to CkfjActivity. Otherwise the split list goes to
						// TpllActivity, opening at the first entry. So a mixed list that holds one
						// .pdf is sent whole as documents.
						if (viewText.contains(".doc")
								|| viewText.contains(".pdf")
								|| viewText.contains(".xls")
								|| viewText.contains(".ppt")) {
							Intent intent = new Intent(SubTableView_Activity.this,
									CkfjActivity.class);
							intent.putExtra("file", viewText);
							startActivity(intent);
						} else {
							Intent intent = new Intent(SubTableView_Activity.this,
									TpllActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArray("tpurl", fujsh);
							bundle.putInt("pos", 0);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			});
		}
	}

	/**
	 * Text rows differ from AddRelationView rows in having no arrow, no click handler and no
	 * vertical centring. lines is passed on to addedit, and every caller here passes 1.
	 */
	private void addview(String from, String name, String text, int lines) {
		LinearLayout row = new LinearLayout(this);
		row.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 字段项名字
		TextView titleName = new TextView(this);
		titleName.setTextColor(getResources().getColor(
				R.color.zt_color_gray));
		titleName.setText(name);
		titleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		row.addView(titleName);

		// 输入框字段内容
		addedit(this, row, lines, text);

		LinearLayout lineLl = new LinearLayout(this);
		lineLl.setOrientation(LinearLayout.VERTICAL);
		lineLl.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		View lineView = new View(this);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px10 / 20);
		lineParams.leftMargin = dip2px15;
		lineView.setLayoutParams(lineParams);
		lineView.setBackgroundColor(getResources().getColor(
				R.color.xian_color_dan_gray));

		lineLl.addView(row);
		lineLl.addView(lineView);
		workxq_kzview.addView(lineLl);
	}

	// 输入框字段内容(文本)
	private void addedit(Activity that, ViewGroup father, int lines, String text) {
		// MATCH_PARENT width fills whatever the caption leaves, and right gravity aligns the text
		// to the row's end. setLines fixes the height at that many lines, so longer MultiLine text
		// shows only its first line.
		TextView valueView = new TextView(that);
		valueView.setPadding(dip2px10, 0, 0, 0);
		valueView.setLines(lines);
		valueView.setText(text);
		valueView.setGravity(Gravity.RIGHT);
		valueView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		viewdata.add(valueView);
		father.addView(valueView);
	}

}
