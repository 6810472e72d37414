/*
 * Shows the product lines attached to one project in a pull-to-refresh list, fetched from
 * GetProductDetail with mode 0 and the project id as parentId. setid must be called before the
 * view is first created, because onCreateView builds the view once, reads the stored token in
 * initview and starts the first load. Refresh, load-more and getshuax all re-fetch the whole list,
 * replacing collection and redrawing the adapter. A swipe menu asks for confirmation and calls
 * DeleteProductDetail, and a tapped row opens the product detail screen with the product id and
 * the project id.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.orderproductdata;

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
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;

public class ProjectViewTab_Product extends Fragment implements
		XListView.IXListViewListener {
	private View inflate;
	private Context content;
	private XListView mListView;
	/**
	 * Rows the adapter draws; each successful fetch clears it and refills it from the parsed
	 * reply.
	 */
	private ArrayList<orderproductdata> collection = new ArrayList<orderproductdata>();
	/**
	 * Latest parsed reply, compared by size with collection on load-more before collection is
	 * replaced.
	 */
	private ArrayList<orderproductdata> collectionadd = new ArrayList<orderproductdata>();
	private Xsjhxqitem2Adapter adapter;
	private LayoutInflater inflater;
	private String token;
	/**
	 * Sent as parentId on every list request and passed to the detail screen as relationId.
	 */
	private String id;// 项目id

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup and the first load happen only the first time; later calls hand back the same
		// cached view.
		if (inflate == null) {
			inflate = inflater.inflate(R.layout.fragment_projectproduct,
					container, false);
			content = getActivity();
			this.inflater = inflater;
			initview();
			httpbjlb(0);
		}
		return inflate;
	}

	@Override
	public void onDestroyView() {
		// The reused view must leave its old parent before onCreateView returns it again.
		super.onDestroyView();
		((ViewGroup) inflate.getParent()).removeView(inflate);
	}

	private void initview() {
		// The stored token is read once here and sent with every list and delete request.
		token = (String) SharedPreferencesUtils.getBySp(content, "userdata",
				"token").get("token");
		mListView = (XListView) inflate.findViewById(R.id.payment_list);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		adapter = new Xsjhxqitem2Adapter();
		mListView.setAdapter(adapter);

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
						// The creator adds only one item, so index 0 is the delete action.
						switch (index) {
						case 0:
							// The swipe position indexes collection directly; the id is captured
							// before the dialog so confirmation deletes the swiped row.
							final String deleteId = collection.get(position)
									.getId();
							// 提示
							DialogUtils.showDialog(content, "提示", "是否删除",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Runs only when the dialog's confirm button is
											// pressed; the null second listener means cancelling
											// does nothing further.
											httpsc(deleteId);
										}
									}, null);
							break;
						}
					}
				});

		// 条目点击
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position,
					long rowId) {
				// Item-click positions are offset by one from collection: position 1 maps to
				// collection.get(0).
				orderproductdata data = collection.get(position - 1);
				Intent intent = new Intent(content,
						ProjectProductInfo_Activity.class);
				// The product's own id goes under "id" and the project id under "relationId", the
				// reverse of how the key "id" is used in the competitor tab.
				intent.putExtra("id", data.getId());
				intent.putExtra("relationId", id);
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Type 1 means load-more; both types fetch the whole list, and type only enables the
	 * no-more-data toast.
	 */
	private void httpbjlb(final int type) {
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("token", token);
			// Mode 0 and parentId select the product lines that belong to this project.
			param.put("mode", "0");
			param.put("parentId", id);// 项目ID
			HTTPUtils.postVolley(cliang.all_url + "GetProductDetail", param,
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Stops the spinners when the request fails so the list leaves its
							// loading state.
							onLoad();
						}

						@Override
						public void onResponse(String response) {
							if (response != null && !response.equals("")) {
								// The reply is trimmed by 8 characters at the front and 3 at the
								// back before Gson parses the remainder as a JSON array of
								// products.
								String newresponse = response.substring(8,
										response.length() - 3);
								Gson gson = new Gson();
								// Example for load-more: 4 rows shown and 4 returned shows the
								// toast; 6 returned replaces the list with 6 rows without it.
								collectionadd = gson.fromJson(newresponse,
										new TypeToken<List<orderproductdata>>() {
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
							// Called for every non-error reply, whether or not the list changed.
							onLoad();
						}
					});
		} else {
			// The spinners are stopped before the no-network toast so pull gestures can start
			// again.
			onLoad();
			ToastUtils.show(content, "请连接网络");
		}
	}

	// 下拉刷新/加载成功 调用方法
	private void onLoad() {
		// Stops both indicators because either a refresh or a load-more may have started this
		// load.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		httpbjlb(0);
	}

	@Override
	public void onLoadMore() {
		httpbjlb(1);
	}

	/**
	 * Must run before the view is created, since the first fetch in onCreateView sends this id.
	 */
	public void setid(String id) {
		this.id = id;
	}

	// 供外部刷新
	public void getshuax() {
		// Triggers the same full reload as a pull-down refresh.
		httpbjlb(0);
	}

	// 删除
	private void httpsc(final String id) {
		// Delete starts no list indicator, so the no-network branch shows only a toast.
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("token", token);
			param.put("id", id);
			HTTPUtils.postVolley(cliang.all_url + "DeleteProductDetail", param, 
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Transport errors report failure just like a reply whose value is not
							// 1.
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
									httpbjlb(0);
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

	private class Xsjhxqitem2Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Row count tracks collection, so the count changes after each refill and
			// notifyDataSetChanged.
			return collection.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads collection directly instead of going through getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only for
			// newly inflated rows.
			ViewHolder holder = null;
			// 首先判断是否有缓存
			if (convertView == null) { // 没有缓存
				holder = new ViewHolder();
				// 从layout文件中得到view对象
				convertView = inflater.inflate(R.layout.xsjhxqitem2_listitem,
						null);
				holder.xzcp_listitem_name = (TextView) convertView
						.findViewById(R.id.xzcp_listitem_name);
				holder.xzcp_listitem_sl = (TextView) convertView
						.findViewById(R.id.xzcp_listitem_sl);
				holder.xzcp_listitem_dj = (TextView) convertView
						.findViewById(R.id.listitem_money_cp);
				holder.xzcp_listitem_zj = (TextView) convertView
						.findViewById(R.id.xzcp_listitem_zj);
				holder.xzcp_listitem_typeName = (TextView) convertView
						.findViewById(R.id.xzcp_listitem_typeName);
				holder.xzcp_listitem_discount = (TextView) convertView
						.findViewById(R.id.xzcp_listitem_discount);
				holder.xzcp_listitem_img = (ImageView) convertView
						.findViewById(R.id.listitem_img);
				// 设置缓存
				convertView.setTag(holder);
			} else {
				// 读缓存
				holder = (ViewHolder) convertView.getTag();
			}
			orderproductdata collinfo = collection.get(position);
			String productName = collinfo.getProductName();// 名称
			String amount = collinfo.getAmount();// 数量
			String price = collinfo.getPrice();// 价格
			String picture = collinfo.getPicture();// 图标
			String salesPrice = collinfo.getSalesPrice();// 总价
			String typeName = collinfo.getTypeName();// 类型
			String discount = collinfo.getDiscount();// 折扣
			holder.xzcp_listitem_name.setText("名称：" + productName);
			holder.xzcp_listitem_typeName.setText("类型：" + typeName);
			holder.xzcp_listitem_discount.setText("折扣：" + discount);
			holder.xzcp_listitem_sl.setText("数量：" + amount);
			holder.xzcp_listitem_dj.setText("价格：" + price);
			holder.xzcp_listitem_zj.setText("总价：" + salesPrice);
			// The picture path from the server is appended to the image base URL and loaded into
			// the row's icon.
			UILUtils.displayImage(cliang.cstp_url + picture, holder.xzcp_listitem_img);
			return convertView;
		}

	}

	/**
	 * Caches the seven views of one product row for reuse when a row is recycled.
	 */
	private class ViewHolder {
		// 产品名称
		TextView xzcp_listitem_name;
		// 数量
		TextView xzcp_listitem_sl;
		// 单价
		TextView xzcp_listitem_dj;
		// 总价
		TextView xzcp_listitem_zj;
		// 类型
		TextView xzcp_listitem_typeName;
		// 折扣
		TextView xzcp_listitem_discount;
		// 图片
		ImageView xzcp_listitem_img;
	}

}
