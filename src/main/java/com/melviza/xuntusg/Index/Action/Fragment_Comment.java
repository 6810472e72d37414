/*
 * Shows the comments on one item in a pull-to-refresh XListView and lets the user post a comment
 * or reply from a full-screen popup. `setdata` must supply the item id before `onStart` runs,
 * because every list load and every post sends it. `httppllb` either clears and reloads
 * `collectionlb` or appends the next page to it, then notifies `PlAdapter`, which renders straight
 * from `collectionlb`. The root view and the popup are built once and reused when the view is
 * recreated.
 */
package com.melviza.xuntusg.Index.Action;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.gzqpldata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;

/**
 * 评论
 * 
 */
public class Fragment_Comment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Root view inflated once on the first `onCreateView` call and returned again on later calls,
	 * so the list state and popup survive view recreation.
	 */
	private View inflate;
	private LayoutInflater inflater;
	private Context content;
	private String token, userName;
	private XListView nbzskpllb_listview;
	private PlAdapter adapter;
	/**
	 * Holds only the page most recently parsed by `httppllb`; it is replaced on every response.
	 */
	private ArrayList<gzqpldata> collection = new ArrayList<gzqpldata>();
	/**
	 * Accumulated list that the adapter and the item-click handler read from; reloads clear it and
	 * load-more appends to it.
	 */
	private ArrayList<gzqpldata> collectionlb = new ArrayList<gzqpldata>();
	private PopupWindow gzqpl_pop;
	private EditText gzq_plpop_text;
	/**
	 * Reply prefix without the trailing colon, built on item click; the popup's text watcher
	 * compares the text field against it.
	 */
	private String popnr;
	/**
	 * Item id sent with both the list request and the post request; it stays null until `setdata`
	 * is called.
	 */
	private String id;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view is still attached to the old container, so it is detached here; the next
		// `onCreateView` can then return it into a new container without a second-parent error.
		ViewGroup parent = (ViewGroup) inflate.getParent();// 删除缓存
		parent.removeView(inflate);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup runs only for the first inflation; later calls skip it and reuse the same list,
		// adapter and popup.
		if (inflate == null) {
			// 加载布局
			inflate = inflater.inflate(R.layout.fragment_nbxdjlxqitem2,
					container, false);
			content = getActivity();
			this.inflater = inflater;
			initview();
			poppl();
		}
		return inflate;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads from row 0 each time the fragment becomes visible; the empty page argument makes
		// `httppllb` clear the list first.
		httppllb("0", "");
	}

	// 初始化
	private void initview() {
		// Reads both values from the "userdata" preferences; `token` authenticates both requests
		// and `userName` starts reply prefixes.
		HashMap<String, String> by_sp = SharedPreferencesUtils.getBySp(content, "userdata", "token", "userName");
		token = by_sp.get("token");
		userName = by_sp.get("userName");

		nbzskpllb_listview = (XListView) inflate.findViewById(R.id.nbzskpllb_listview);

		// Enabling pull-up loading is what routes to `onLoadMore` and the append path.
		nbzskpllb_listview.setPullLoadEnable(true);
		nbzskpllb_listview.setXListViewListener(this);

		adapter = new PlAdapter();
		nbzskpllb_listview.setAdapter(adapter);

		nbzskpllb_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// The click position is one greater than the `collectionlb` index, so position 1
				// maps to the first comment.
				String user = collectionlb.get(index - 1).getUserName();
				popnr = userName + " 回复 " + user;
				gzq_plpop_text.setText(popnr + ":");
				// The cursor goes just past the colon. For example, the prefix "A 回复 B" has length
				// 6, so the cursor lands at 7.
				gzq_plpop_text.setSelection(popnr.length() + 1);
				gzqpl_pop.showAtLocation(nbzskpllb_listview, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	// 评论
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gzq_bg:
			gzqpl_pop.dismiss();
			break;
		case R.id.gzq_plpop_ok:
			httppl();
			break;

		default:
			break;
		}
	}

	// 评论
	private void httppl() {
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("type", "Action");
			map.put("id", id);
			// The whole field is posted as the comment text, including any reply prefix the user
			// left in place.
			map.put("memo", gzq_plpop_text.getText().toString());

			ToastUtils.show(content, "请稍候...");
			HTTPUtils.postVolley(cliang.all_url + "Comment", map, new VolleyListener() {

				@Override
				public void onResponse(String response) {
					if (response != null && !response.equals("")) {
						// Success is judged from the characters between the first 8 and the last 3
						// of the raw body. The length check keeps that range non-empty: a
						// 12-character body yields exactly index 8.
						if (response.length()>11&&response.substring(8, response.length()-3).equals("1")) {
							// After a successful post the list is reloaded from row 0, so the new
							// comment appears.
							httppllb("0", "");
							gzq_plpop_text.setText("");
							ToastUtils.show(content, "评论成功");
						} else {
							gzq_plpop_text.setText("");
							ToastUtils.show(content, "评论失败");
						}
					}
					gzqpl_pop.dismiss();
				}

				@Override
				public void onErrorResponse(VolleyError arg0) {
					gzqpl_pop.dismiss();
					ToastUtils.show(content, "评论失败");
				}
			});
		} else {
			gzqpl_pop.dismiss();
			ToastUtils.show(content, "请连接网络");
		}
	}

	// 评论列表
	private void httppllb(final String currentRow, final String page) {
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("type", "Action");
			map.put("id", id);
			map.put("currentRow", currentRow);
			// Each request asks for up to 100 rows starting at `currentRow`.
			map.put("top", "100");
			HTTPUtils.postVolley(cliang.all_url + "GetCommentList", map, new VolleyListener() {
				@Override
				public void onResponse(String response) {
					if (response != null && !response.equals("")) {
						// The first and last characters of the body are removed before the rest is
						// parsed as a JSON object with a "data" array.
						response = response.substring(1, (response.length() - 1));
						try {
							JSONObject jsonObject = new JSONObject(response);
							String data = jsonObject.getString("data");

							Gson gson = new Gson();
							collection = gson.fromJson(data, new TypeToken<List<gzqpldata>>() {
							}.getType());
							// An empty `page` means refresh, so the old rows are dropped. A
							// non-empty `page` means load-more, where an empty result only shows a
							// toast and the list is left as it is.
							if (page.equals("")) {
								// 清空集合，重新装载
								collectionlb.clear();
							} else {
								if (collection.size() == 0) {
									ToastUtils.show(content, content.getString(R.string.jiaztext));
								}
							}
							collectionlb.addAll(collection);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The header and footer indicators stop on every outcome, including an empty
					// body or a parse failure.
					onLoad();
				}

				@Override
				public void onErrorResponse(VolleyError arg0) {
					onLoad();
				}
			});
		} else {
			onLoad();
			ToastUtils.show(content, "请连接网络");
		}
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		nbzskpllb_listview.stopRefresh();
		nbzskpllb_listview.stopLoadMore();
		nbzskpllb_listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		httppllb("0", "");
	}

	@Override
	public void onLoadMore() {
		// The next page starts at the current row count. For example, after 100 rows `currentRow`
		// is "100", and the non-empty page value selects the append path.
		httppllb(collectionlb.size() + "", "10");
	}

	/**
	 * 接收id
	 * @param id
	 */
	public void setdata(String id) {
		this.id = id;
	}

	/**
	 * `getItem` and `getItemId` return fixed values because `getView` and the click handler index
	 * `collectionlb` directly.
	 */
	private class PlAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collectionlb.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderpl vhpl = null;
			if (convertView == null) {
				vhpl = new ViewHolderpl();
				// New rows are inflated only when there is no recycled view. Otherwise the holder
				// stored in the tag supplies the child views.
				convertView = inflater.inflate(R.layout.gzq_pl, null);
				vhpl.mbrwxq_pl_image = (ImageView) convertView.findViewById(R.id.mbrwxq_pl_image);// 头像
				vhpl.mbrwxq_pl_name = (TextView) convertView.findViewById(R.id.mbrwxq_pl_name);
				vhpl.mbrwxq_pl_time = (TextView) convertView.findViewById(R.id.mbrwxq_pl_time);
				vhpl.mbrwxq_pl_nr = (TextView) convertView.findViewById(R.id.mbrwxq_pl_nr);
				convertView.setTag(vhpl);
			} else {
				vhpl = (ViewHolderpl) convertView.getTag();
			}
			gzqpldata gzqpldata = collectionlb.get(position);
			String userName = gzqpldata.getUserName();
			String createDate = gzqpldata.getCreateDate();
			String memo = gzqpldata.getMemo();
			gzqpldata.getUserId();

			vhpl.mbrwxq_pl_name.setText(userName);
			vhpl.mbrwxq_pl_time.setText(createDate);
			vhpl.mbrwxq_pl_nr.setText(memo);

			String userPhoto = gzqpldata.getUserPhoto();
			// The avatar URL is the server-relative photo path prefixed with `cliang.cstp_url`.
			UILUtils.displayImagejiao(cliang.cstp_url + userPhoto, vhpl.mbrwxq_pl_image);

			return convertView;
		}

	}

	/**
	 * Caches the four child views of a row so recycled rows skip `findViewById`.
	 */
	private class ViewHolderpl {
		ImageView mbrwxq_pl_image;
		TextView mbrwxq_pl_name;
		TextView mbrwxq_pl_time;
		TextView mbrwxq_pl_nr;

	}

	// 评论
	private void poppl() {
		View view = inflater.inflate(R.layout.gzqpl_pop, null);
		View gzqpl_bg = view.findViewById(R.id.gzq_bg);
		// The popup's full-screen background layer gets a translucent dark tint. It is also a
		// click target that dismisses the popup through `onClick`.
		gzqpl_bg.setBackgroundColor(0x22000000);
		gzqpl_bg.setOnClickListener(this);

		gzq_plpop_text = (EditText) view.findViewById(R.id.gzq_plpop_text);
		gzq_plpop_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String edString = s.toString();
				// Clears the whole reply prefix once the user deletes the colon. "A 回复 B:" becomes
				// "A 回复 B", which equals `popnr`, so the field is emptied.
				if (edString.equals(popnr)) {
					gzq_plpop_text.setText("");
				}
			}
		});


		View gzqpl_ok = view.findViewById(R.id.gzq_plpop_ok);
		gzqpl_ok.setOnClickListener(this);

		// The popup fills the screen and takes focus, so input goes to its text field while it is
		// shown.
		gzqpl_pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		gzqpl_pop.setBackgroundDrawable(new BitmapDrawable());
		gzqpl_pop.setFocusable(true);

		gzqpl_pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// This later call sets the mode the popup uses: its content resizes when the soft keyboard
		// opens.
		gzqpl_pop
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
