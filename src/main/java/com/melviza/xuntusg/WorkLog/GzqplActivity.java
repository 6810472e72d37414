/*
 * Shows the comment list for the item named by the intent extras "id" and "type", and lets the
 * user add a comment, reply to one, or delete one from a swipe menu. A single full-screen popup
 * with one EditText serves both new comments and replies. replyId tells them apart: it is "0" for
 * a new comment, or the tapped comment's id for a reply. Each GetCommentList response is parsed
 * into collection, which then either replaces or is appended to collectionlb, the list the adapter
 * shows. After a successful add or delete, plcg is "1", so leaving by either back path sets result
 * code 1.
 */
package com.melviza.xuntusg.WorkLog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import data.gzqpldata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import shanc.XlSwipeMenu;
import shanc.XlSwipeMenuCreator;
import shanc.XlSwipeMenuItem;

import util.DialogUtils;
import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;

public class GzqplActivity extends BaseActivity implements OnClickListener,XListView.IXListViewListener {
	private XListView listView;
	private PlAdapter adapter;
	private PopupWindow gzqpl_pop;
	private String id = "";
	private String type = "";
	/**
	 * Reply prefix; afterTextChanged empties the input when its text equals this prefix exactly.
	 */
	private String popnr;
	private EditText pop_comment;
	/**
	 * Holds only the page parsed from the latest list response.
	 */
	private ArrayList<gzqpldata> collection = new ArrayList<gzqpldata>();
	/**
	 * Backing list for PlAdapter and for both click handlers; it grows with each load-more page.
	 */
	private ArrayList<gzqpldata> collectionlb = new ArrayList<gzqpldata>();
	/**
	 * Set to "1" after a successful add or delete; it is read when leaving so the caller is told
	 * the comments changed.
	 */
	private String plcg = "";
	/**
	 * Root used to resolve user photo paths: interfaceUrl with the "/AppInterface.asmx" segment
	 * removed.
	 */
	private String tpurl = "";
	/**
	 * Sent as replyId by SetComment, so it must be set before the popup is shown.
	 */
	String replyId="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gzqpl);
		initbar();
		initView();
		// Builds gzqpl_pop and pop_comment, which the item-click and title-button handlers use.
		poppl();
		// Offset "0" with an empty top flag replaces the whole list rather than appending.
		httppllb("0", "");
	}

	private void initbar(){
		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		((TextView)findViewById(R.id.nbtitlebar_title)).setText("评论列表");
		((TextView)findViewById(R.id.titlebar_btn)).setText("评论");
		View holder=findViewById(R.id.titlebar_btn_holder);
		holder.setVisibility(View.VISIBLE);
		holder.setOnClickListener(this);
	}

	private void initView() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		tpurl = interfaceUrl.replace("/AppInterface.asmx", "");
		listView = (XListView) findViewById(R.id.gzqpl_xListView1);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new PlAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,View v, int position, long id) {
				//设置回复数据
				gzqpldata cpldata = collectionlb.get(position-1);
				String cname = cpldata.getUserName();
				popnr = "回复：";
				//可以传回复主键了
				replyId=cpldata.getId();
				// The cursor goes to popnr.length() + 1, which is the end of the text: a
				// 3-character prefix plus ":" gives 4 characters and a cursor at 4.
				pop_comment.setText(popnr + ":");
				pop_comment.setSelection(popnr.length() + 1);
				gzqpl_pop.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
				popupInputMethodWindow();
			}
		});
		// step 1. create a MenuCreator
		XlSwipeMenuCreator creator = new XlSwipeMenuCreator() {

			@Override
			public void create(XlSwipeMenu menu) {
				// create "delete" item
				XlSwipeMenuItem deleteItem = new XlSwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00,0x00)));
				// The 90 is in dp, converted to pixels for this screen.
				deleteItem.setWidth(DisplayUtil.dip2px(GzqplActivity.this,90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);   
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		// step 2. listener item click event
		listView.setOnMenuItemClickListener(new XListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, XlSwipeMenu menu, int index) {
				// The creator adds only one menu item, so index 0 is the delete action.
				switch (index) {
					case 0: 
						gzqpldata cpldata = collectionlb.get(position);
						final String userId = cpldata.getUserId();
						// A role of "1" may delete any comment; any other role may delete only
						// comments whose userId matches the signed-in user.
						if (!role.equals("1")) {
							if (!userId.equals(GzqplActivity.this.userId)) {
								ToastUtils.show(GzqplActivity.this,"您没有删除权限");
								return;
							}
						}
						// This local shadows the activity's id field; it is the comment's id, not
						// the commented item's.
						final String id = cpldata.getId();
						DialogUtils.showDialog(GzqplActivity.this, "提示",
								"是否删除", new OnClickListener() {
									@Override
									public void onClick(View v) {
										Delete(id);
									}
								}, null);
						break;
					case 1: 
						break;
				}
			}
		});				
	}

	@Override
	public void onBackPressed() {
		// Setting the result before super.onBackPressed() finishes the activity is what lets the
		// caller receive it.
		if (plcg.equals("1")) {
			Intent intent = new Intent();
			setResult(1, intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_btn_holder:
				//可以传回复主键了  0为新增
				replyId="0";
				// Clears any leftover reply prefix so a new comment starts empty.
				pop_comment.setText("");
				gzqpl_pop.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
				popupInputMethodWindow();
				break;
			case R.id.nbtitlebar_back:
				if (plcg.equals("1")) {
					Intent intent = new Intent();
					setResult(1, intent);
				}
				finish();
				break;
			case R.id.gzq_plpop_ok:// 确认评论
				SetComment();
				break;
			case R.id.gzq_bg:
				// gzq_bg is the translucent full-screen area of the popup, so tapping outside the
				// input closes it.
				gzqpl_pop.dismiss();
				break;
			default:
				break;
		}
	}

	//删除
	private void Delete(String commentid) {
		// When offline, no request is made and only a toast is shown.
		if (NetUtils.isNetConnected(GzqplActivity.this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("id", commentid);
			Toast.makeText(GzqplActivity.this, "请稍候...", Toast.LENGTH_SHORT).show();
			HTTPUtils.postVolley(interfaceUrl+"/DeleteComment", params,new VolleyListener() {
				public void onResponse(String response) {
					// A null or empty response shows no message at all.
					if (response != null && !response.equals("")) {
						// A response whose value (cut 8/3) is 1 is treated as success.
						if (response.length()>11&&response.substring(8, response.length()-3).equals("1")) {
							// A successful delete marks the list as changed and reloads it from
							// offset 0.
							plcg = "1";
							httppllb("0", "");
							ToastUtils.show(GzqplActivity.this,"删除成功");
						} else {
							ToastUtils.show(GzqplActivity.this,"删除失败");
						}
					}
				}
				@Override
				public void onErrorResponse(VolleyError error) {
					gzqpl_pop.dismiss();
					ToastUtils.show(GzqplActivity.this,"删除失败");
				}
			});	
		} else {
			Toast.makeText(GzqplActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}
	//增加
	private void SetComment() {
		if (NetUtils.isNetConnected(GzqplActivity.this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("type", type);
			params.put("id", id);
			// The raw field text is sent, so a reply's prefix is part of the memo.
			params.put("memo", pop_comment.getText().toString());
			params.put("replyId", replyId);
			Toast.makeText(GzqplActivity.this, "请稍候...", Toast.LENGTH_SHORT).show();
			HTTPUtils.postVolley(interfaceUrl+"/SetComment", params,new VolleyListener() {
				public void onResponse(String response) {
					if (response != null && !response.equals("")) {
						// The same success rule as Delete: the length check before substring
						// ensures the cut from 8 to length-3 holds at least one character, e.g. a
						// 12-character response yields only its ninth character.
						if (response.length()>11&&response.substring(8, response.length()-3).equals("1")) {
							httppllb("0", "");
							pop_comment.setText("");
							plcg = "1";
							ToastUtils.show(GzqplActivity.this,"评论成功");
						} else {
							pop_comment.setText("");
							ToastUtils.show(GzqplActivity.this,"评论失败");
						}
					}
					// Runs after any response, including an empty one, so the popup always closes
					// once the server answers.
					gzqpl_pop.dismiss();
				}
				@Override
				public void onErrorResponse(VolleyError error) {
					gzqpl_pop.dismiss();
					ToastUtils.show(GzqplActivity.this,"评论失败");
				}
			});		
		} else {
			// Offline, the popup closes and the typed text is kept in the field.
			gzqpl_pop.dismiss();
			Toast.makeText(GzqplActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * mcount is the row offset sent as currentRow. top acts only as a mode flag: empty means
	 * replace, non-empty means append. The request always asks for 100 rows.
	 */
	private void httppllb(String mcount, final String top) {
		if (NetUtils.isNetConnected(GzqplActivity.this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("type", type);
			params.put("id", id);
			params.put("currentRow", mcount);
			params.put("top", "100");
			HTTPUtils.postVolley(interfaceUrl+"/GetCommentList", params,new VolleyListener() {
				public void onResponse(String response) {
					if(response!=null&&!response.equals("")){
						// Drops the first and last character of the response, so it must wrap the
						// JSON object in exactly one character on each side.
						String dataStr = response.substring(1,response.length()-1);
						try {
							JSONObject json = new JSONObject(dataStr);
							String collectionStr = json.getString("data");
							Gson gson = new Gson();
							collection = gson.fromJson(collectionStr,new TypeToken<List<gzqpldata>>() {}.getType());
							if (top.equals("")) {
								collectionlb.clear();
							} else {
								// On load-more, an empty page shows a toast and leaves the list as
								// it is.
								if (collection.size() == 0) {
									ToastUtils.show(GzqplActivity.this,getString(R.string.jiaztext));
								}
							}
							collectionlb.addAll(collection);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Called on every path so the pull-refresh and load-more indicators never stay
					// spinning.
					onLoad();
				}
				@Override
				public void onErrorResponse(VolleyError error) {
					onLoad();
				}
			});	
		} else {
			onLoad();
			Toast.makeText(GzqplActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}	

	/**
	 * getItem and getItemId return placeholders, so callers read comments straight from
	 * collectionlb by position.
	 */
	private class PlAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collectionlb.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderpl holder;
			// Recycled rows reuse the ViewHolderpl stored in their tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolderpl();
				convertView = getLayoutInflater().inflate(R.layout.gzq_pl, null);
				holder.mbrwxq_pl_image = (ImageView) convertView.findViewById(R.id.mbrwxq_pl_image);
				holder.mbrwxq_pl_name = (TextView) convertView.findViewById(R.id.mbrwxq_pl_name);
				holder.mbrwxq_pl_time = (TextView) convertView.findViewById(R.id.mbrwxq_pl_time);
				holder.mbrwxq_pl_nr = (TextView) convertView.findViewById(R.id.mbrwxq_pl_nr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderpl) convertView.getTag();
			}
			gzqpldata cpldata = collectionlb.get(position);
			String cname = cpldata.getUserName();
			String ctime = cpldata.getCreateDate();
			String mnr = cpldata.getMemo();
			final String userId = cpldata.getUserId();
			holder.mbrwxq_pl_name.setText(cname);
			holder.mbrwxq_pl_time.setText(ctime);
			holder.mbrwxq_pl_nr.setText(mnr);
			String userphotourl=cpldata.getUserPhoto();
			// The photo path is appended to tpurl as is, so it must begin with the separator the
			// server root needs.
			UILUtils.displayImagejiao(tpurl+userphotourl, holder.mbrwxq_pl_image);
			return convertView;
		}
	}

	private class ViewHolderpl {
		ImageView mbrwxq_pl_image;
		TextView mbrwxq_pl_name;
		TextView mbrwxq_pl_time;
		TextView mbrwxq_pl_nr;
	}

	@Override
	public void onRefresh() {
		httppllb("0", "");
	}

	@Override
	public void onLoadMore() {
		// The request offset is the loaded count; with 20 comments loaded, currentRow is "20".
		int size = collectionlb.size();
		String msize = "" + size;
		// "10" only selects append mode; the page size is still fixed inside httppllb.
		httppllb(msize, "10");
	}

	/**
	 * Shared completion step for every list request, on success, failure or offline.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	private void poppl() {
		View popJue = getLayoutInflater().inflate(R.layout.gzqpl_pop, null);
		View v = popJue.findViewById(R.id.gzq_bg);
		v.setBackgroundColor(0x22000000);
		v.setOnClickListener(this);
		pop_comment = (EditText) popJue.findViewById(R.id.gzq_plpop_text);
		View ok = popJue.findViewById(R.id.gzq_plpop_ok);
		ok.setOnClickListener(this);
		// A full-screen, focusable popup, so its background view covers the screen and takes the
		// dismissing tap.
		gzqpl_pop = new PopupWindow(popJue, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
		gzqpl_pop.setBackgroundDrawable(new BitmapDrawable());
		gzqpl_pop.setFocusable(true);
		gzqpl_pop.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);  
		// This call replaces the mode set on the line above, so the popup resizes for the
		// keyboard.
		gzqpl_pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop_comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text set for a reply is popnr plus ":", so this fires only when the user
				// erases back to exactly the prefix.
				if (popnr != null && s.toString().equals(popnr)) {
					pop_comment.setText("");
				}
			}
		});
	}

	private void popupInputMethodWindow() {
		// Posted 200 ms later so it runs after showAtLocation; toggleSoftInput then opens the
		// keyboard if it is hidden.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gzqpl, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
