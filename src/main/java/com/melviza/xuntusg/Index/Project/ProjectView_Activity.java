package com.melviza.xuntusg.Index.Project;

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

import com.melviza.xuntusg.R;

/**
 * 销售机会详情：详情、产品、竞争对手、推进四个标签页
 */
public class ProjectView_Activity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager mpager;
	/**
	 * Tab buttons in pager order; index i selects page i.
	 */
	private View[] btn = new View[4];
	private String id;

	private View titlebar_more_holder;

	/**
	 * Menu popup, built once in initbar and reused for every tap.
	 */
	private PopupWindow xjpop;

	/**
	 * Set only when the pager creates the fragment, so each field can be null until its tab has
	 * been built; onActivityResult checks for that.
	 */
	private ProjectViewTab_Info pageInfo;
	private ProjectViewTab_Product pageProduct;
	private ProjectViewTab_Compete pageCompete;
	private ProjectViewTab_Push pagePush;

	/**
	 * Starts empty, so every menu action is refused until the broadcast brings "1".
	 */
	private String canEdit = "";

	private Borad borad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_view);

		initbar();
		initview();
		borad = new Borad();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("www.xsjh");
		// Registered here and unregistered in onDestroy; the two calls must stay paired, because
		// unregistering a receiver that was never registered throws.
		registerReceiver(borad, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(borad);// 销毁广播
	}

	private void initbar() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");

		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.nbtitlebar_title)).setText("销售机会详情");

		((ImageView) findViewById(R.id.titlebar_more)).setImageResource(R.drawable.more);
		titlebar_more_holder = findViewById(R.id.titlebar_more_holder);
		titlebar_more_holder.setOnClickListener(this);
		xjpop();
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

		FragmentManager fragmentManager = getSupportFragmentManager();
		// FragmentPagerAdapter calls getItem only when a page's fragment does not exist yet, and
		// each call stores the new fragment in its field.
		mpager.setAdapter(new FragmentPagerAdapter(fragmentManager) {

			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public Fragment getItem(int index) {
				if (index == 0) {
					pageInfo = new ProjectViewTab_Info();
					pageInfo.setid(id);
					return pageInfo;
				} else if (index == 1) {
					pageProduct = new ProjectViewTab_Product();
					pageProduct.setid(id);
					return pageProduct;
				} else if (index == 2) {
					pageCompete = new ProjectViewTab_Compete();
					pageCompete.setid(id);
					return pageCompete;
				} else {
					pagePush = new ProjectViewTab_Push();
					pagePush.setid(id);
					return pagePush;
				}
			}
		});
		mpager.setOnPageChangeListener(this);

		// Marks the first tab button before the pager shows page 0.
		showView(0);
		mpager.setCurrentItem(0);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.nbtitlebar_back:
			finish();
			break;
		case R.id.titlebar_more_holder:
			// Full-screen popup centred over the pager.
			xjpop.showAtLocation(mpager, Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL, 0, 0);
			break;
		case R.id.xianjipop_item1:// 编辑
			xjpop.dismiss();
			if (canEdit.equals("1")) {
				intent = new Intent(this, ProjectInfo_Activity.class);
				intent.putExtra("id", id);
				// Request codes are 1 for edit, 2 for add product and 3 for add competitor;
				// onActivityResult uses them to pick which tabs to refresh.
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(this, "您没有编辑权限", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.xianjipop_item2:// 添加产品
			xjpop.dismiss();
			if (canEdit.equals("1")) {
				intent = new Intent(this, ProjectProductInfo_Activity.class);
				// The product screen gets the opportunity as relationId and no id, so it opens as
				// a new line.
				intent.putExtra("relationId", id);
				startActivityForResult(intent, 2);
			} else {
				Toast.makeText(this, "您没有编辑权限", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.xianjipop_item3:// 添加竞争对手
			xjpop.dismiss();
			if (canEdit.equals("1")) {
				intent = new Intent(this, ProjectCompeteInfo_Activity.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, 3);
			} else {
				Toast.makeText(this, "您没有编辑权限", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.push_cancel:
			xjpop.dismiss();
			break;
		// Tab taps set the button state directly; swipes reach showView through onPageSelected
		// instead.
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
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super passes the results of the tabs' own requests on to them.
		super.onActivityResult(requestCode, resultCode, data);
		// An edit can change both the details and the push history, so both tabs reload.
		if (requestCode == 1 && data != null) {// 编辑后刷新详情与推进历史
			if (pageInfo != null) {
				pageInfo.getshuax();
			}
			if (pagePush != null) {
				pagePush.getshuax();
			}
		}
		// These checks ignore resultCode: any returned intent counts as a change.
		if (requestCode == 2 && data != null && pageProduct != null) {
			pageProduct.getshuax();
		}
		if (requestCode == 3 && data != null && pageCompete != null) {
			pageCompete.getshuax();
		}
	}

	private void xjpop() {
		View view = getLayoutInflater().inflate(R.layout.xianjipop, null);
		TextView top = (TextView) view.findViewById(R.id.xianjipop_item1);
		TextView center = (TextView) view.findViewById(R.id.xianjipop_item2);
		TextView bottom = (TextView) view.findViewById(R.id.xianjipop_item3);
		top.setText("编辑");
		center.setText("添加产品");
		bottom.setText("添加竞争对手");
		top.setOnClickListener(this);
		center.setOnClickListener(this);
		bottom.setOnClickListener(this);
		bottom.setVisibility(View.VISIBLE);
		view.findViewById(R.id.xianjipop_xian1).setVisibility(View.VISIBLE);
		view.findViewById(R.id.push_cancel).setOnClickListener(this);
		xjpop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// The popup is focusable and fills the screen; the cancel item and each menu item dismiss
		// it.
		xjpop.setBackgroundDrawable(new BitmapDrawable());
		xjpop.setFocusable(true);
	}

	/**
	 * Exactly one button ends up selected, the one at index; all the others are cleared.
	 */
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
	 * 详情页加载后发来的权限（canEdit 等）；有数据后才显示右上角菜单
	 */
	private class Borad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			canEdit = intent.getStringExtra("canEdit");
			// Every broadcast overwrites canEdit, so the latest report decides the rights.
			titlebar_more_holder.setVisibility(View.VISIBLE);
		}
	}
}
