/*
 * Shows a workflow item's approval details in a two-page ViewPager: page 0 is
 * Fragment_WorkFlowInfo and page 1 is Fragment_WorkFlowNext, both given the id from the Intent.
 * The info fragment reports back through the shared handler, which stores the view permission and
 * the audit flag. These decide whether the history page may open and whether the approve button
 * appears; that button calls SaveData on the info fragment.
 */
package com.melviza.xuntusg.Index.WorkFlow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.melviza.xuntusg.R;

public class WorkFlowInfo_Activity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager mpager;
	private View[] btn = new View[2];
	private String id;

	private View titlebar_btn_holder;

	private Fragment_WorkFlowInfo pageInfo;

	private String viewResult;

	/**
	 * Starts as an empty string so the audit checks before the first handler message compare
	 * against a value rather than null.
	 */
	private String audit = "";

	/**
	 * Only its presence is checked; any non-null ifsp extra enables the approve-button path.
	 */
	private String ifsp;

	/**
	 * Expects what == 1 with a "viewResult,audit" string that contains a comma. For example, "1,1"
	 * allows the history page and, when the ifsp extra was given, shows the approve button. This
	 * handler only ever shows the button, never hides it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String msgString = (String) msg.obj;

			if (msg.what == 1) {
				if (!msgString.equals("")) {
					String[] split = msgString.split(",");

					viewResult = split[0];
					audit = split[1];

					if (ifsp != null) {
						if (audit.equals("1")) {
							titlebar_btn_holder.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复旧的页面：重建后由 getItem 重新生成，页面才带上流程ID和handler
		super.onCreate(null);
		setContentView(R.layout.activity_workflow);

		initbar();
		initview();
	}

	private void initbar() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		ifsp = intent.getStringExtra("ifsp");

		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.nbtitlebar_title)).setText("审批详情");

		titlebar_btn_holder = findViewById(R.id.titlebar_btn_holder);
		titlebar_btn_holder.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_btn)).setText("审批");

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
					pageInfo = new Fragment_WorkFlowInfo();
					// pageInfo is set only when the pager creates page 0, so approve clicks are
					// ignored until then.
					pageInfo.setdata(id, handler);
					return pageInfo;
				} else {
					Fragment_WorkFlowNext pageNext = new Fragment_WorkFlowNext();
					pageNext.setdata(id);
					return pageNext;
				}
			}
		});
		mpager.setOnPageChangeListener(this);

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
			// Without ifsp the button is hidden; with ifsp it is shown only once audit is "1" and
			// is otherwise left as it was.
			if (ifsp != null) {
				if (audit.equals("1")) {
					titlebar_btn_holder.setVisibility(View.VISIBLE);
				}
			} else {
				titlebar_btn_holder.setVisibility(View.GONE);
			}
			mpager.setCurrentItem(0);
			break;
		case R.id.mb_tab2:
			// Until the handler delivers viewResult, or while it is "0", the history tab is
			// refused with a toast and the pager stays where it is.
			if (viewResult == null || viewResult.equals("0")) {
				Toast.makeText(WorkFlowInfo_Activity.this, "您没有权限查看审批历史",
						Toast.LENGTH_SHORT).show();
			} else {
				showView(1);
				titlebar_btn_holder.setVisibility(View.GONE);
				mpager.setCurrentItem(1);
			}
			break;
		case R.id.titlebar_btn_holder:
			if (pageInfo != null) {
				pageInfo.SaveData();
			}
			break;
		}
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
		// 滑到审批历史页与点标签一样要有查看权限
		if (position == 1 && (viewResult == null || viewResult.equals("0"))) {
			Toast.makeText(WorkFlowInfo_Activity.this, "您没有权限查看审批历史",
					Toast.LENGTH_SHORT).show();
			// A swipe to the history page is undone by jumping back to page 0, which selects the
			// first tab again through this same callback.
			mpager.setCurrentItem(0);
			return;
		}
		showView(position);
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
}
