/*
 * Shows the competitor entries of one project in a pull-to-refresh list, fetched from the
 * GetCompete endpoint with a ProjectId filter and the saved login token. The host must call setid
 * before the view is first created, because onCreateView builds the view once, reads the token in
 * initview and then starts the first load. Pull-down refresh, load-more, getshuax and a detail
 * screen returning with data all re-fetch the whole list, which replaces collection and redraws
 * the adapter. A swipe menu on each row asks for confirmation, then calls DeleteCompete and
 * reloads the list when the server answers 1.
 */
package com.melviza.xuntusg.Index.Project;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.jzdsdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shanc.XlSwipeMenu;
import shanc.XlSwipeMenuCreator;
import shanc.XlSwipeMenuItem;

import util.DialogUtils;
import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.VolleyListener;
import util.listview.XListView;

public class ProjectViewTab_Compete extends Fragment implements
		XListView.IXListViewListener {
	private View inflate;
	private Context content;
	private XListView mListView;
	/**
	 * Rows the adapter draws; each successful fetch clears it and refills it from collectionadd,
	 * so it always mirrors the last parsed reply.
	 */
	private ArrayList<jzdsdata> collection = new ArrayList<jzdsdata>();
	/**
	 * Holds the list parsed from the latest reply; load-more compares its size with collection
	 * before collection is replaced.
	 */
	private ArrayList<jzdsdata> collectionadd = new ArrayList<jzdsdata>();
	private Xsjhxqitem3Adapter adapter;
	private LayoutInflater inflater;
	private String token;
	/**
	 * Used as the ProjectId filter value; if setid was never called the concatenation sends the
	 * text "null".
	 */
	private String id;// 项目id

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation, so setup and the first load run only
		// once per fragment instance.
		if (inflate == null) {
			inflate = inflater.inflate(R.layout.fragment_projectcompete,
					container, false);
			content = getActivity();
			this.inflater = inflater;
			initview();
			httpjzdslb(0);
		}
		return inflate;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen is started with request code 1; the list is reloaded only when it
		// returns an Intent.
		if (requestCode == 1 && data != null) {
			httpjzdslb(0);
		}
	}

	@Override
	public void onDestroyView() {
		// The cached view is handed back by the next onCreateView, so it is detached from its old
		// parent here to let it be added again.
		super.onDestroyView();
		((ViewGroup) inflate.getParent()).removeView(inflate);
	}

	private void initview() {
		// The token must be read before any request, since both the list and delete calls send it.
		token = (String) SharedPreferencesUtils.getBySp(content, "userdata",
				"token").get("token");
		mListView = (XListView) inflate.findViewById(R.id.payment_list);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		adapter = new Xsjhxqitem3Adapter();
		mListView.setAdapter(adapter);

		// 条目点击
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position,
					long rowId) {
				// Item-click positions are one ahead of collection indices: position 1 opens
				// collection.get(0).
				String jzdsid = collection.get(position - 1).getId();
				Intent intent = new Intent(content,
						ProjectCompeteInfo_Activity.class);
				intent.putExtra("id", id);
				intent.putExtra("jzdsid", jzdsid);
				// Request code 1 is what onActivityResult checks to trigger a reload.
				startActivityForResult(intent, 1);
			}
		});

		// 设置滑动删除
		// step 1. create a MenuCreator
		XlSwipeMenuCreator creator = new XlSwipeMenuCreator() {
			@Override
			public void create(XlSwipeMenu menu) {
				// create "delete" item
				XlSwipeMenuItem deleteItem = new XlSwipeMenuItem(content);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00,
						0x00)));
				// set item width
				deleteItem.setWidth(DisplayUtil.dip2px(content, 70));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new XListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, XlSwipeMenu menu,
							int index) {
						// Index 0 is the single delete item the creator adds.
						switch (index) {
						case 0:
							// Unlike item clicks, the swipe-menu position is used as the
							// collection index without an offset; the id is captured now so the
							// dialog deletes the row that was swiped.
							final String deleteId = collection.get(position)
									.getId();
							// 提示
							DialogUtils.showDialog(content, "提示", "是否删除",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											httpsc(deleteId);
										}
									}, null);
							break;
						}
					}
				});
	}

	/**
	 * Type 1 marks a load-more call, 0 any other load; both fetch the full list, and type only
	 * decides whether the no-more-data toast may show.
	 */
	private void httpjzdslb(final int type) {
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> param = new HashMap<String, String>();
			// Only the token and the project filter are sent; the request carries no page or
			// offset, so every call returns the whole list.
			param.put("token", token);
			// 一对多关系字段名称=一对多关系对象ID号
			param.put("filter", "ProjectId=" + id);
			HTTPUtils.postVolley(cliang.all_url + "GetCompete", param,
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Stops the refresh and load-more indicators even when the request
							// fails.
							onLoad();
						}

						@Override
						public void onResponse(String response) {
							if (response != null && response.length() > 11) {
								// The body is cut by 8 characters at the front and 3 at the back,
								// leaving the JSON array Gson parses. For a 30-character reply,
								// indices 8 to 26 are kept (19 characters). A shorter reply (an
								// error text) holds no list and is skipped.
								String newresponse = response.substring(8,
										response.length() - 3);
								Gson gson = new Gson();
								// Example for load-more: 5 rows shown and 5 returned shows the
								// toast; 7 returned silently replaces the 5 with 7.
								collectionadd = gson.fromJson(newresponse,
										new TypeToken<List<jzdsdata>>() {
										}.getType());
								// 上拉加载
								if (type == 1) {
									// 没有更多数据
									if (collectionadd.size() == collection
											.size()) {
										ToastUtils
												.show(content,
														content.getString(R.string.jiaztext));
									}
								}
								// 移除之前数据
								collection.clear();
								// 添加新数据
								collection.addAll(collectionadd);
								// 刷新ListView
								adapter.notifyDataSetChanged();
							}
							// Runs for every reply, including short or null ones that left the
							// list untouched.
							onLoad();
						}
					});
		} else {
			// With no network the spinners are still stopped so the list does not stay stuck in a
			// loading state.
			onLoad();
			ToastUtils.show(content, "请连接网络");
		}
	}

	// 下拉刷新/加载成功 调用方法
	private void onLoad() {
		// Both indicators are stopped, since the caller may be either a refresh or a load-more.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		httpjzdslb(0);
	}

	@Override
	public void onLoadMore() {
		httpjzdslb(1);
	}

	/**
	 * Must be set before the fragment's view is created, because onCreateView triggers the first
	 * fetch with this id.
	 */
	public void setid(String id) {
		this.id = id;
	}

	// 供外部刷新
	public void getshuax() {
		// Same full reload as a pull-down refresh.
		httpjzdslb(0);
	}

	// 删除
	private void httpsc(final String id) {
		// Unlike the list load, this path never calls onLoad, since delete starts no refresh
		// indicator.
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("token", token);
			param.put("id", id);
			HTTPUtils.postVolley(cliang.all_url + "DeleteCompete", param,
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network or server error is reported the same way as a reply that
							// is not 1.
							ToastUtils.show(content, "删除失败");
						}

						@Override
						public void onResponse(String response) {
							if (response != null && !response.equals("")) {
								// A reply whose value (cut 8/3) is 1 counts as success and
								// reloads the full list. An empty or null reply shows no
								// message.
								if (response.length()>11&&response.substring(8, response.length()-3).equals("1")) {
									ToastUtils.show(content, "删除成功");
									httpjzdslb(0);
								} else {
									ToastUtils.show(content, "删除失败");
								}
							}
						}
					});
		} else {
			ToastUtils.show(content, "请连接网络");
		}
	}

	// 适配器
	private class Xsjhxqitem3Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count follows collection, so notifyDataSetChanged after a refill shows the
			// new size.
			return collection.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads collection directly, so no item object or id is supplied here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their ViewHolder as a tag, so lookups by id happen only when a
			// row is first inflated.
			ViewHolder holder = null;
			// 首先判断是否有缓存
			if (convertView == null) { // 没有缓存
				holder = new ViewHolder();
				// 从layout文件中得到view对象
				convertView = inflater.inflate(R.layout.xsjhxqitem3_listitem,
						null);
				holder.xsjhxqitem3_listitem_name = (TextView) convertView
						.findViewById(R.id.xsjhxqitem3_listitem_name);
				holder.xsjhxqitem3_listitem_ys = (TextView) convertView
						.findViewById(R.id.xsjhxqitem3_listitem_ys);
				holder.xsjhxqitem3_listitem_ls = (TextView) convertView
						.findViewById(R.id.xsjhxqitem3_listitem_ls);
				holder.xsjhxqitem3_listitem_cl = (TextView) convertView
						.findViewById(R.id.xsjhxqitem3_listitem_cl);
				holder.xsjhxqitem3_listitem_cp = (TextView) convertView
						.findViewById(R.id.xsjhxqitem3_listitem_cp);
				holder.xsjhxqitem3_ys = convertView
						.findViewById(R.id.xsjhxqitem3_ys);
				// 设置缓存
				convertView.setTag(holder);
			} else {
				// 读缓存
				holder = (ViewHolder) convertView.getTag();
			}
			jzdsdata collinfo = collection.get(position);
			String name = collinfo.getName();// 标题
			String goodness = collinfo.getGoodness();// 优势
			String badness = collinfo.getBadness();// 劣势
			String memo = collinfo.getMemo();// 应对策略
			String product = collinfo.getProduct();// 产品
			holder.xsjhxqitem3_listitem_name.setText(name);
			holder.xsjhxqitem3_listitem_ys.setText("优势：" + goodness);
			holder.xsjhxqitem3_listitem_ls.setText("劣势：" + badness);
			// An empty strategy is shown as the "无" placeholder; any other value is shown as is.
			if (memo.equals("")) {
				holder.xsjhxqitem3_listitem_cl.setText("应对策略：" + "无");
			} else {
				holder.xsjhxqitem3_listitem_cl.setText("应对策略：" + memo);
			}
			holder.xsjhxqitem3_listitem_cp.setText("产品：" + product);
			String threatLevel = collinfo.getThreatLevel();// 威胁等级
			// Threat levels "0" to "3" colour the marker green and "4" to "6" use the cheng
			// colour; any other text, such as "7" or "", falls through to red.
			if (threatLevel.equals("0") || threatLevel.equals("1")
					|| threatLevel.equals("2") || threatLevel.equals("3")) {
				holder.xsjhxqitem3_ys.setBackgroundColor(getResources()
						.getColor(R.color.green));
			} else if (threatLevel.equals("4") || threatLevel.equals("5")
					|| threatLevel.equals("6")) {
				holder.xsjhxqitem3_ys.setBackgroundColor(getResources()
						.getColor(R.color.cheng));
			} else {
				holder.xsjhxqitem3_ys.setBackgroundColor(getResources()
						.getColor(R.color.red));
			}

			return convertView;
		}

	}

	/**
	 * Holds the six views of one row so a recycled row can be refilled without searching its
	 * layout again.
	 */
	private class ViewHolder {
		// 名称
		TextView xsjhxqitem3_listitem_name;
		// 优势
		TextView xsjhxqitem3_listitem_ys;
		// 劣势
		TextView xsjhxqitem3_listitem_ls;
		// 策略
		TextView xsjhxqitem3_listitem_cl;
		// 产品
		TextView xsjhxqitem3_listitem_cp;
		// 颜色
		View xsjhxqitem3_ys;
	}

}
