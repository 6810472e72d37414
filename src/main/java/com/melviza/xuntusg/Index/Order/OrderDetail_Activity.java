/*
 * Hosts an order's detail screen as four pager tabs (info, products, payments and reminders), all
 * built from the same order id. The info tab broadcasts "OrderMenuData", and the Borad receiver
 * stores the permission flags and customer id from it, then reveals the title-bar buttons. Those
 * flags decide whether the popup's edit, delete and submit-for-audit actions go ahead. Child
 * screens started from here report back through onActivityResult, which refreshes the affected
 * tabs by request code. Delete and audit submission post the id and parse the "data" field of the
 * reply.
 */
package com.melviza.xuntusg.Index.Order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.melviza.xuntusg.R;

import constant.cliang;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;

/**
 * 合同详情：详情、产品、回款、提醒四个标签页，菜单数据来自详情页的 "OrderMenuData" 广播
 */
public class OrderDetail_Activity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager mpager;
	/**
	 * Button indices match pager page indices, so showView(i) and setCurrentItem(i) refer to the
	 * same tab.
	 */
	private View[] btn = new View[4];
	private String id;
	/**
	 * The flags start as "" so permission checks fail until the first broadcast arrives.
	 */
	private String canEdit = "", canDelete = "", canSubmitAudit = "", customerId;

	/**
	 * These are assigned only inside the pager adapter's getItem, so they are null until the pager
	 * creates those pages.
	 */
	private OrderViewTab_Info pageInfo;
	private OrderViewTab_Product pageProduct;
	private OrderViewTab_Payment pagePayment;

	private PopupWindow xjpop;
	private View xianjipop_xian1, xianjipop_item3, titlebar_more_holder,
			titlebar_addon_holder;
	private Borad borad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);

		initbar();
		initview();
		xjpop();
		borad = new Borad();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("OrderMenuData");
		// The receiver is registered here and unregistered in onDestroy, so it lives exactly as
		// long as the activity.
		registerReceiver(borad, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(borad);
	}

	private void initbar() {
		Intent intent = getIntent();
		// This id is handed to every tab and sent with the delete and audit requests.
		id = intent.getStringExtra("id");

		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.nbtitlebar_title)).setText("合同详情");

		// 新增回款
		((ImageView) findViewById(R.id.titlebar_addon))
				.setImageResource(R.drawable.tianjia);
		titlebar_addon_holder = findViewById(R.id.titlebar_addon_holder);
		titlebar_addon_holder.setOnClickListener(this);
		// 编辑、删除、提交审核
		((ImageView) findViewById(R.id.titlebar_more))
				.setImageResource(R.drawable.more);
		titlebar_more_holder = findViewById(R.id.titlebar_more_holder);
		titlebar_more_holder.setOnClickListener(this);
	}

	private void initview() {
		btn[0] = findViewById(R.id.mb_tab1);
		btn[1] = findViewById(R.id.mb_tab2);
		btn[2] = findViewById(R.id.mb_tab3);
		btn[3] = findViewById(R.id.mb_tab4);

		for (int i = 0; i < btn.length; i++) {
			btn[i].setOnClickListener(this);
		}

		mpager = (ViewPager) findViewById(R.id.mb_viewpager);
		// The info tab keeps its view without detaching it, so every tab stays alive.
		mpager.setOffscreenPageLimit(3);
		mpager.addOnPageChangeListener(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// With an offscreen limit of 3, the pager creates all four pages around page 0, which is
		// what fills pageInfo, pageProduct and pagePayment for later refreshes.
		mpager.setAdapter(new FragmentPagerAdapter(fragmentManager) {

			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public Fragment getItem(int index) {
				if (index == 0) {
					pageInfo = new OrderViewTab_Info();
					pageInfo.setid(id);
					return pageInfo;
				} else if (index == 1) {
					pageProduct = new OrderViewTab_Product();
					pageProduct.setid(id);
					return pageProduct;
				} else if (index == 2) {
					pagePayment = new OrderViewTab_Payment();
					pagePayment.setid(id);
					return pagePayment;
				} else {
					OrderViewTab_Remind pageRemind = new OrderViewTab_Remind();
					pageRemind.setid(id);
					return pageRemind;
				}
			}
		});

		// The tab highlight is set explicitly because onPageSelected does not fire for the initial
		// page.
		showView(0);
		mpager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nbtitlebar_back:
			finish();
			break;
		case R.id.mb_tab1:
			showView(0);
			mpager.setCurrentItem(0);
			break;
		case R.id.mb_tab2:
			showView(1);
			mpager.setCurrentItem(1);
			break;
		case R.id.mb_tab3:
			showView(2);
			mpager.setCurrentItem(2);
			break;
		case R.id.mb_tab4:
			showView(3);
			mpager.setCurrentItem(3);
			break;
		case R.id.titlebar_more_holder:
			xjpop.showAtLocation(mpager, Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL, 0, 0);
			break;
		case R.id.titlebar_addon_holder:
			// Request code 2 is matched in onActivityResult. customerId stays null until a
			// broadcast has supplied it.
			Intent intentpay = new Intent(this, OrderPaymentInfo_Activity.class);
			intentpay.putExtra("orderId", id);
			intentpay.putExtra("customerId", customerId);
			startActivityForResult(intentpay, 2);
			break;
		case R.id.xianjipop_item1:
			xjpop.dismiss();
			// Only the exact string "1" grants editing; the edit screen is started with request
			// code 1.
			if (canEdit.equals("1")) {
				Intent intentbj = new Intent(this, OrderInfo_Activity.class);
				intentbj.putExtra("id", id);
				startActivityForResult(intentbj, 1);
			} else
				Toast.makeText(this, "您没有编辑权限", Toast.LENGTH_SHORT).show();
			break;
		case R.id.xianjipop_item2:
			xjpop.dismiss();
			if (canDelete.equals("1")) {
				// The delete request is sent only after the user confirms in the dialog.
				DialogUtils.showDialog(this, "提示", "是否删除该合同",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								httpsc();
							}
						}, null);
			} else {
				Toast.makeText(this, "您没有删除权限", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.xianjipop_item3:
			xjpop.dismiss();
			httpUp();
			break;
		case R.id.push_cancel:
			xjpop.dismiss();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super hands the tabs their own results (comments, product lines).
		super.onActivityResult(requestCode, resultCode, data);
		// A child that returns without an Intent triggers no refresh. OrderInfo_Activity returns
		// an empty Intent on a successful save, which is enough to pass this check.
		if (data == null) {
			return;
		}
		// Code 1 is the edit screen, code 2 is the new-payment screen, and any other code
		// refreshes the product list and the info tab.
		if (requestCode == 1) {
			// 编辑合同后刷新，并通知合同列表
			pageInfo.RefreshControls();
			Intent intent = new Intent();
			intent.setAction("www.order");
			sendBroadcast(intent);
		} else if (requestCode == 2) {
			// 新增回款后刷新回款和收款金额
			pagePayment.getshuax();
			pageInfo.RefreshControls();
		} else {
			// A tab started the screen (its request code carries the tab's index): the product
			// lines and the counts may have changed.
			pageProduct.getshuax();
			pageInfo.RefreshControls();
		}
	}

	// 提交审核
	private void httpUp() {
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> para = new HashMap<String, String>();
			para.put("token", token);
			para.put("id", id);
			HTTPUtils.postVolley(cliang.all_url + "StartAddOrderAudit", para,
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(String response) {
							if (response != null && !response.equals("")) {
								// Nine leading and four trailing characters are cut off before the
								// rest is parsed as a JSON object; its "data" value is "1" on
								// success or a message to show.
								response = response.substring(9, response.length() - 4);
								try {
									response = new JSONObject(response).getString("data");
									// On success only the info tab is refreshed. Any other data
									// value is shown to the user as-is.
									if (response.equals("1")) {
										pageInfo.RefreshControls();
										ToastUtils.show(OrderDetail_Activity.this,
												"已提交审核");
									} else {
										ToastUtils.show(OrderDetail_Activity.this,
												response);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								ToastUtils.show(OrderDetail_Activity.this, "提交失败");
							}
						}
					});
		} else {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	// 删除
	private void httpsc() {
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> para = new HashMap<String, String>();
			para.put("token", token);
			para.put("id", id);
			HTTPUtils.postVolley(cliang.all_url + "DeleteOrder", para,
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Delete failures are reported, while audit-submission network errors
							// are ignored silently.
							ToastUtils.show(OrderDetail_Activity.this, "删除失败");
						}

						@Override
						public void onResponse(String response) {
							if (response != null && !response.equals("")) {
								response = response.substring(9,
										response.length() - 4);
								try {
									response = new JSONObject(response)
											.getString("data");
									if (response.equals("1")) {
										ToastUtils.show(OrderDetail_Activity.this,
												"删除成功");
										Intent intent = new Intent();
										intent.setAction("www.order");
										sendBroadcast(intent);
										setResult(2, new Intent());
										finish();
									} else {
										ToastUtils.show(OrderDetail_Activity.this,
												response);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								ToastUtils.show(OrderDetail_Activity.this, "删除失败");
							}
						}
					});
		} else
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
	}

	private void xjpop() {
		View view = getLayoutInflater().inflate(R.layout.xianjipop, null);
		TextView top = (TextView) view.findViewById(R.id.xianjipop_item1);
		TextView center = (TextView) view.findViewById(R.id.xianjipop_item2);
		xianjipop_item3 = view.findViewById(R.id.xianjipop_item3);
		xianjipop_xian1 = view.findViewById(R.id.xianjipop_xian1);
		top.setText("编辑");
		center.setText("删除");
		top.setOnClickListener(this);
		center.setOnClickListener(this);
		xianjipop_item3.setOnClickListener(this);
		view.findViewById(R.id.push_cancel).setOnClickListener(this);

		// The popup covers the whole screen and takes focus, and each of its items routes back
		// through onClick.
		xjpop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		xjpop.setBackgroundDrawable(new BitmapDrawable());
		xjpop.setFocusable(true);
	}

	private void showView(int index) {
		// Exactly one tab button is selected at a time.
		for (int i = 0; i < btn.length; i++) {
			if (i == index) {
				btn[i].setSelected(true);
			} else {
				btn[i].setSelected(false);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes go through here while taps go through onClick, so the highlight stays in sync
		// either way.
		showView(position);
	}

	/**
	 * 详情页每次加载后发来菜单所需数据
	 */
	private class Borad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast replaces all four values, so the last load of the info tab decides
			// the current permissions.
			canEdit = intent.getStringExtra("canEdit");
			canDelete = intent.getStringExtra("canDelete");
			canSubmitAudit = intent.getStringExtra("canSubmitAudit");
			customerId = intent.getStringExtra("customerId");
			// Submit-for-audit and its divider are shown only when canSubmitAudit is present and
			// contains "1"; otherwise both are removed from layout.
			int tj = canSubmitAudit != null && canSubmitAudit.contains("1") ? View.VISIBLE
					: View.GONE;
			xianjipop_item3.setVisibility(tj);
			xianjipop_xian1.setVisibility(tj);
			// The more and add buttons become visible only once menu data has arrived.
			titlebar_more_holder.setVisibility(View.VISIBLE);
			titlebar_addon_holder.setVisibility(View.VISIBLE);
		}
	}
}
