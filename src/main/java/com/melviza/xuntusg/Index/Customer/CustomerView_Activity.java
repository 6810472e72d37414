package com.melviza.xuntusg.Index.Customer;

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

import base.BaseActivity;

import com.melviza.xuntusg.R;

import util.ToastUtils;

/**
 * 客户详情：客户信息、行动记录、联系人三个标签页
 */
public class CustomerView_Activity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager mpager;
	private View[] btn = new View[3];
	private String id, name;
	/**
	 * Replaced in instantiateItem when the pager restores an existing fragment, so these fields
	 * point at the fragments actually on screen.
	 */
	private CustomerViewTab1_Fragment pageInfo = new CustomerViewTab1_Fragment();
	private CustomerViewTab2_Fragment pageAction = new CustomerViewTab2_Fragment();
	private CustomerViewTab3_Fragment pageContact = new CustomerViewTab3_Fragment();
	private PopupWindow xjpop;
	private Borad borad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_view);

		initbar();
		initview();
		xjpop();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		borad = new Borad();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("www.khxq");
		registerReceiver(borad, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(borad);// 销毁广播
	}

	private void initbar() {
		Intent intent = getIntent();
		// name is used both as the title text and as the customer name passed to the new-contact
		// screen.
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");

		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.nbtitlebar_title)).setText(name);

		((ImageView) findViewById(R.id.titlebar_more)).setImageResource(R.drawable.more);
		View titlebar_more_holder = findViewById(R.id.titlebar_more_holder);
		titlebar_more_holder.setVisibility(View.VISIBLE);
		titlebar_more_holder.setOnClickListener(this);
	}

	private void initview() {
		btn[0] = findViewById(R.id.mb_tab1);
		btn[1] = findViewById(R.id.mb_tab2);
		btn[2] = findViewById(R.id.mb_tab3);

		for (int i = 0; i < btn.length; i++) {
			btn[i].setOnClickListener(this);
		}

		mpager = (ViewPager) findViewById(R.id.mb_viewpager);
		mpager.setOffscreenPageLimit(2);// 三页都保留，刷新时视图已存在

		FragmentManager fragmentManager = getSupportFragmentManager();
		mpager.setAdapter(new FragmentPagerAdapter(fragmentManager) {

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int index) {
				// Any index other than 0 or 1 returns the contacts page; getCount keeps the index
				// within 0 to 2.
				if (index == 0) {
					return pageInfo;
				} else if (index == 1) {
					return pageAction;
				} else {
					return pageContact;
				}
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// 恢复的页面也要带上客户ID
				Object page = super.instantiateItem(container, position);
				if (position == 0) {
					pageInfo = (CustomerViewTab1_Fragment) page;
					pageInfo.setid(id);
				} else if (position == 1) {
					pageAction = (CustomerViewTab2_Fragment) page;
					pageAction.setid(id);
				} else {
					pageContact = (CustomerViewTab3_Fragment) page;
					pageContact.setid(id);
				}
				return page;
			}
		});
		mpager.setOnPageChangeListener(this);

		// setCurrentItem(0) on a fresh pager does not call onPageSelected, so the first tab is
		// marked directly.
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
			mpager.setCurrentItem(0);
			break;
		case R.id.mb_tab2:
			mpager.setCurrentItem(1);
			break;
		case R.id.mb_tab3:
			mpager.setCurrentItem(2);
			break;
		case R.id.titlebar_more_holder:
			xjpop.showAtLocation(mpager, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			break;
		case R.id.xianjipop_item1:// 编辑客户
			xjpop.dismiss();
			// Compared as "1".equals, so a null from an info page that has not loaded yet counts
			// as no permission.
			if ("1".equals(pageInfo.getcanedit())) {
				Intent in = new Intent(this, CustomerInfo_Activity.class);
				in.putExtra("id", id);
				startActivityForResult(in, 1);
			} else {
				ToastUtils.show(this, "您没有编辑该客户的权限");
			}
			break;
		case R.id.xianjipop_item2:// 新增联系人
			xjpop.dismiss();
			Intent in = new Intent(this, CustomerContactInfo_Activity.class);
			in.putExtra("customerId", id);
			in.putExtra("customername", name);
			startActivityForResult(in, 2);
			break;
		case R.id.push_cancel:
			xjpop.dismiss();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);// 页面自己的请求结果
		// Request 1 is the customer edit and request 2 the new contact; a result without data is
		// treated as cancelled.
		if ((requestCode == 1 || requestCode == 2) && data != null) {
			if (requestCode == 1) {
				// Only an edit reloads the info page here; a new contact only triggers the
				// broadcast.
				pageInfo.setshuax();
			}
			Intent intent = new Intent();
			intent.setAction("www.data");// 客户列表、联系人页刷新
			sendBroadcast(intent);
		}
	}

	private void xjpop() {
		View view = getLayoutInflater().inflate(R.layout.xianjipop, null);
		TextView top = (TextView) view.findViewById(R.id.xianjipop_item1);
		TextView center = (TextView) view.findViewById(R.id.xianjipop_item2);
		top.setOnClickListener(this);
		center.setOnClickListener(this);
		view.findViewById(R.id.push_cancel).setOnClickListener(this);
		top.setText("编辑");
		center.setText("新增联系人");
		xjpop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		xjpop.setBackgroundDrawable(new BitmapDrawable());
		xjpop.setFocusable(true);
	}

	private void showView(int index) {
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
		showView(position);
	}

	/**
	 * Refreshes the action page only when it already has a view, so a broadcast that arrives
	 * before the page is created is dropped.
	 */
	private class Borad extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// 行动记录的点赞、评论有变化（客户信息页自己发的带 isAttention，不处理）
			if (intent.getStringExtra("isAttention") == null && pageAction.getView() != null) {
				pageAction.setshuax();
			}
		}
	}
}
