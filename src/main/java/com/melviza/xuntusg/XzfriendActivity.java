/*
 * Lets the user choose friends from a letter-grouped user list and returns their member IDs to the
 * caller. onCreate reads the extras, binds the views, sets up the side-bar jump and starts the
 * request for the user list. The reply is parsed, the current user and anyone outside the xzry ID
 * list are dropped, and each remaining user becomes a FriendModel with a pinyin sort letter. The
 * models are sorted and given to a new XzfriendAdapter, which holds the selection. Confirm reads
 * that selection back and returns it under "newmembers" with RESULT_OK.
 */
package com.melviza.xuntusg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import data.myfrienddata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.HTTPUtils;
import util.NetUtils;
import util.VolleyListener;
import util.txl.CharacterParser;
import util.txl.SideBar;

public class XzfriendActivity extends BaseActivity implements View.OnClickListener {
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	protected XzfriendAdapter adapter;
	private CharacterParser characterParser;
	private List<FriendModel> SourceDateList;
	private friendPinyinComparator pinyinComparator;
	private ArrayList<myfrienddata> collection = new ArrayList<myfrienddata>();
	/**
	 * True means single selection; it is passed to the adapter, which then keeps at most one
	 * friend chosen.
	 */
	private boolean ifdx;
	/**
	 * Comma-separated user IDs allowed in the list; null means no restriction.
	 */
	private String xzry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xzfriend);

		initbar();
		initview();
		initData();
		httpkhlb();
	}

	private void initbar() {
		ifdx = getIntent().getBooleanExtra("ifdx", false);// 是否单选
		xzry = getIntent().getStringExtra("xzry");// 可选人员范围（用户ID，逗号分隔）

		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.nbtitlebar_title);
		textView.setText("请选择好友");

		View btnLayout = findViewById(R.id.titlebar_btn_holder);
		btnLayout.setVisibility(View.VISIBLE);
		btnLayout.setOnClickListener(this);
		TextView holderText = (TextView) findViewById(R.id.titlebar_btn);
		holderText.setText("确定");

	}

	private void initview() {
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sortListView = (ListView) findViewById(R.id.mytxl_listview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nbtitlebar_back:// 返回键
				finish();
				break;
			case R.id.titlebar_btn_holder:// 确定
				// The adapter only exists once the list has arrived, so confirming before that
				// closes without setting a result, which the caller receives as cancelled.
				if (adapter == null) {// 列表还未加载
					finish();
					break;
				}
				ArrayList<FriendModel> list = adapter.getdata();

				List<String> nameList = new ArrayList<String>();

				for (int a = 0; a < list.size(); a++) {
					FriendModel friendModel = list.get(a);// 选中的好友
					// Each member is sent as appgsm, an underscore and the user ID; user 42, for
					// example, becomes appgsm + "_42".
					nameList.add(appgsm + "_" + friendModel.getId());// 加入到集合里面
				}
				// 将联系人传入
				Intent intent = new Intent();
				intent.putExtra("newmembers", nameList.toArray(new String[0]));
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}

	private void initData() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new friendPinyinComparator();

		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter != null) {
					// The letter's char code is the section key, so touching "B" jumps to the
					// first row filed under B; if no row has that letter, nothing happens.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}
			}
		});
	}

	private List<FriendModel> filledData() {
		List<FriendModel> mSortList = new ArrayList<FriendModel>();

		for (int i = 0; i < collection.size(); i++) {
			myfrienddata bean = collection.get(i);
			String name = bean.getName();

			FriendModel sortModel = new FriendModel();
			sortModel.setName(name);

			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(name);
			// Only the first pinyin letter counts; a name whose pinyin starts with anything other
			// than A-Z is filed under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			sortModel.setId(bean.getUserId());
			// "0" marks the friend as unselected; the adapter switches it to "1" when it is
			// chosen.
			sortModel.setType("0");
			sortModel.setBm(bean.getMobile());
			sortModel.setPhoto(bean.getPhoto());
			sortModel.setSex("");

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	private void filterData(String filterStr) {
		List<FriendModel> filterDateList = new ArrayList<FriendModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses SourceDateList itself, so the sort below reorders the source
			// list in place.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (FriendModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// Keeps a name that contains the text, or whose pinyin starts with it; the adapter
				// must already exist, because updateListView is called on it.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	private void httpkhlb() {
		if (NetUtils.isNetConnected(this)) {

			String url = interfaceUrl + "/GetUserList";

			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("filter", "");
			params.put("showAll", "1");
			HTTPUtils.postVolley(url, params, new VolleyListener() {
				@Override
				public void onResponse(String response) {
					if (response != null && !response.equals("")) {

						String jsonres = response.substring(8, response.length() - 3);
						ArrayList<myfrienddata> collectionadd = new ArrayList<myfrienddata>();

						Gson gson = new Gson();
						collectionadd = gson.fromJson(jsonres, new TypeToken<List<myfrienddata>>() {
						}.getType());

						collection.clear();
						myfrienddata myfD = null;
						// 排除当前用户自己
						for (int i = 0; i < collectionadd.size(); i++) {
							myfD = collectionadd.get(i);
							// Wrapping both sides in commas makes the match whole-ID: with xzry
							// "3,7", ID 7 is found in ",3,7," but ID 37 is not.
							if (!myfD.getUserId().equals(userId)
									&& (xzry == null || ("," + xzry + ",").contains("," + myfD.getUserId() + ","))) {
								collection.add(myfD);
							}
						}

						// Each reply rebuilds, sorts and wraps the list in a fresh adapter, which
						// starts with nothing selected.
						SourceDateList = filledData();
						Collections.sort(SourceDateList, pinyinComparator);
						adapter = new XzfriendAdapter(XzfriendActivity.this, SourceDateList, ifdx);
						sortListView.setAdapter(adapter);// 填充适配器

					}
				}

				// A failed request leaves adapter null, so confirm then just closes the screen.
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});

		} else {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

}
