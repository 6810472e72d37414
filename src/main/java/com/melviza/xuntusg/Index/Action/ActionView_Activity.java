/*
 * Hosts an action record's detail and comment pages in a two-tab ViewPager. The title bar shows an
 * edit/delete menu on the detail page and a write-comment button on the comment page. Edit opens
 * ActionInfo_Activity, comment opens PlActivity, and delete posts DeleteAction after a confirm
 * dialog. Edit and delete are allowed only by permission flags read from the detail fragment. When
 * an edit or comment returns data, the detail page reloads and result code 2 is set so that the
 * opening list reloads too.
 */
package com.melviza.xuntusg.Index.Action;

import android.content.Intent;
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
import com.melviza.xuntusg.PlActivity;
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
 * 行动记录详情：详情 / 评论 两页
 */
public class ActionView_Activity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager mpager;
	/**
	 * Tab views indexed by page; showView keeps their selected state in step with the pager.
	 */
	private View[] btn = new View[2];
	private String id;

	private View titlebar_btn_holder, titlebar_more_holder;
	private PopupWindow xjpop;

	/**
	 * Assigned only when the adapter creates page 0, so it can still be null; every use checks for
	 * that.
	 */
	private Fragment_ActionView pageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_view);

		initbar();
		initview();
		xjpop();
	}

	private void initbar() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");

		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.nbtitlebar_title)).setText("行动记录详情");

		((ImageView) findViewById(R.id.titlebar_more)).setImageResource(R.drawable.more);
		titlebar_more_holder = findViewById(R.id.titlebar_more_holder);
		titlebar_more_holder.setOnClickListener(this);

		titlebar_btn_holder = findViewById(R.id.titlebar_btn_holder);
		titlebar_btn_holder.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_btn)).setText("评论");

	}

	private void initview() {
		btn[0] = findViewById(R.id.mb_tab1);
		btn[1] = findViewById(R.id.mb_tab2);

		for (int i = 0; i < btn.length; i++) {
			btn[i].setOnClickListener(this);
		}

		mpager = (ViewPager) findViewById(R.id.mb_viewpager);

		FragmentManager fragmentManager = getSupportFragmentManager();
		mpager.setAdapter(new FragmentPagerAdapter(fragmentManager) {

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int index) {
				if (index == 0) {
					pageInfo = new Fragment_ActionView();
					// Each fragment receives the record id before it is handed to the pager.
					pageInfo.setdata(id);
					return pageInfo;
				} else {
					Fragment_Comment pageComment = new Fragment_Comment();
					pageComment.setdata(id);
					return pageComment;
				}
			}
		});
		mpager.setOnPageChangeListener(this);

		// Sets the tab and title bar state for the first page directly, rather than waiting for a
		// page-change callback.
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
		case R.id.titlebar_more_holder:
			// This holder is visible only on the detail page, so the menu can open only there.
			xjpop.showAtLocation(mpager, Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL, 0, 0);
			break;
		case R.id.xianjipop_item1:
			xjpop.dismiss();
			// canEdit / canDelete 来自详情页最近一次 GetActionInfo，"1" 才允许
			if (pageInfo != null && "1".equals(pageInfo.getcanedit())) {
				Intent intentbj = new Intent(this, ActionInfo_Activity.class);
				intentbj.putExtra("id", this.id);
				startActivityForResult(intentbj, 1);
			} else
				Toast.makeText(this, "您没有编辑权限", Toast.LENGTH_SHORT).show();
			break;
		case R.id.xianjipop_item2:
			xjpop.dismiss();
			// Deletion is requested only after the dialog's confirm button is pressed.
			if (pageInfo != null && "1".equals(pageInfo.getcandelete())) {
				DialogUtils.showDialog(this, "提示", "是否删除该行动记录",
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
		case R.id.push_cancel:
			xjpop.dismiss();
			break;
		case R.id.titlebar_btn_holder:
			//写评论
			Intent intentpl = new Intent(this, PlActivity.class);
			intentpl.putExtra("id", this.id);
			intentpl.putExtra("type", "Action");
			startActivityForResult(intentpl, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the edit request (1) and the comment request (2) end here; null data, as after a
		// plain back press, skips the refresh.
		if ((requestCode == 1 || requestCode == 2) && data != null) {
			//编辑或评论后刷新详情，评论页在 onStart 时自己刷新
			if (pageInfo != null) {
				pageInfo.shuax();
			}
			// Passed on so that ActionList_Activity, which reloads on any non-null data, refreshes
			// after this screen closes.
			setResult(2, new Intent());
		}
	}

	// 删除
	private void httpsc() {
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> para = new HashMap<String, String>();
			para.put("token", this.token);
			para.put("id", this.id);
			HTTPUtils.postVolley(cliang.all_url + "DeleteAction", para,
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils.show(ActionView_Activity.this, "删除失败");
						}

						@Override
						public void onResponse(String response) {
							if (response != null && !response.equals("")) {
								// Nine leading and four trailing characters are cut. A "data"
								// value of "1" means deleted: the result is set to 2 and the
								// screen finishes so the list drops the record. Any other value is
								// shown as the message.
								response = response.substring(9,
										response.length() - 4);
								try {
									JSONObject json = new JSONObject(response);
									response = json.getString("data");
									if (response.equals("1")) {
										ToastUtils.show(ActionView_Activity.this,
												"删除成功");
										setResult(2, new Intent());
										finish();
									} else {
										ToastUtils.show(ActionView_Activity.this,
												response);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// Here an empty reply is reported as a failure, unlike in the save
								// screen.
								ToastUtils.show(ActionView_Activity.this, "删除失败");
							}
						}
					});
		} else
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
	}

	private void xjpop() {
		View view = getLayoutInflater().inflate(R.layout.xianjipop, null);
		TextView top = (TextView) view.findViewById(R.id.xianjipop_item1);
		top.setOnClickListener(this);
		TextView center = (TextView) view.findViewById(R.id.xianjipop_item2);
		center.setOnClickListener(this);
		top.setText("编辑");
		center.setText("删除");

		view.findViewById(R.id.push_cancel).setOnClickListener(this);

		// The full-screen popup is built once and reused for every menu tap.
		xjpop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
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
		//详情页：编辑/删除；评论页：写评论
		titlebar_more_holder.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		titlebar_btn_holder.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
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
		// Swiping keeps the tabs and the title bar in step, just as tapping a tab does.
		showView(position);
	}
}
