/*
 * Shows a paged, pull-to-refresh list of workflow records whose Id appears in WorkFlow_Process for
 * the stored user, with no status restriction. onCreateView inflates and loads once, and refresh,
 * load-more and keyword search all go through httpyshlb, which merges each parsed page into
 * collection for the adapter. Unlike the node-based list, it sends no count to any Handler, and a
 * row tap starts WorkFlowInfo_Activity from this fragment with only the id extra.
 */
package com.melviza.xuntusg.Index.WorkFlow;

import android.content.Context;
import android.content.Intent;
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

import data.nbgzldshdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;

public class Nbgzldsptem2Fragment extends Fragment implements
		XListView.IXListViewListener {
	/**
	 * Kept so that view recreation returns the same inflated tree and list state instead of
	 * loading again.
	 */
	private View inflate;
	private LayoutInflater inflater;
	private Context content;
	private XListView mListView;
	private String userId, token;
	/**
	 * collection is what the adapter and the click handler index; collectionadd only holds the
	 * latest parsed page.
	 */
	private ArrayList<nbgzldshdata> collection = new ArrayList<>();
	private ArrayList<nbgzldshdata> collectionadd = new ArrayList<>();
	private Nbgzldsptem2Adapter adapter;
	/**
	 * Extra clause added after filter; it is empty until setstate receives a non-empty keyword.
	 */
	private String state = "";
	private String filter;
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the kept view from its previous container so returning it later does not attach
		// a view that already has a parent.
		ViewGroup parent = (ViewGroup) inflate.getParent();
		parent.removeView(inflate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (inflate == null) {
			inflate = inflater.inflate(R.layout.fragment_nbgzldspitem2,
					container, false);
			content = getActivity();
			this.inflater = inflater;
			initview();
			httpyshlb("0", "20");
		}
		return inflate;
	}

	private void initview() {
		// Reads the credentials from the "userdata" preferences; the token and the filter built
		// from userId are needed by every httpyshlb call.
		HashMap<String, String> map = SharedPreferencesUtils.getBySp(content,
				"userdata", "userId", "token");
		userId = map.get("userId");
		token = map.get("token");
		filter = "Id In (Select FlowId From WorkFlow_Process Where UserId="
				+ userId + ")";
		mListView = (XListView) inflate
				.findViewById(R.id.nbgzldspitem2_listview);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		adapter = new Nbgzldsptem2Adapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				nbgzldshdata nowdata = collection.get(position - 1);
				Intent intent = new Intent();
				intent.setClass(content, WorkFlowInfo_Activity.class);
				intent.putExtra("id", nowdata.getId());
				// Called on the fragment rather than its activity, so the result comes back to
				// this fragment's onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * currentRow "0" clears and refills the list; any other offset appends, e.g. currentRow "20"
	 * with top "10" asks for rows after the first 20.
	 */
	public void httpyshlb(final String currentRow,String top) {
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("token", token);
			paramsMap.put("filter", filter + state);
			paramsMap.put("currentRow", currentRow);
			paramsMap.put("top", top);
			HTTPUtils.postVolley(cliang.all_url + "GetWorkFlowList",
					paramsMap, new VolleyListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network error the list keeps its rows and only the pull
							// indicators are stopped.
							onLoad();
						}
						
						@Override
						public void onResponse(String result) {
							if (result != null&& !result.equals("")) {
								// The first 8 and last 3 characters are cut off before the rest is
								// parsed as a JSON list.
								result = result.substring(8,
										(result.length() - 3));
								Gson gson = new Gson();
								collectionadd = gson
										.fromJson(
												result,
												new TypeToken<List<nbgzldshdata>>() {
												}.getType());
								if (currentRow.equals("0")) {
									collection.clear();
								} else {
									// An empty page on load-more shows the jiaztext toast instead
									// of changing the list.
									if (collectionadd.size() == 0) {
											ToastUtils.show(content,
												content.getString(R.string.jiaztext));
									}
								}
								collection.addAll(collectionadd);
								adapter.notifyDataSetChanged();
							}
							// Reached for both empty and non-empty replies, so refresh and
							// load-more always end.
							onLoad();
						}
					});
		} else {
			// Offline: the indicators stop and a toast is shown, and no request is sent.
			onLoad();
			ToastUtils.show(content, "请连接网络");
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		httpyshlb("0", "20");
	}

	@Override
	public void onLoadMore() {
		// Next page starts at the current size, e.g. offset 30 once 30 rows are shown, and asks
		// for 10 rows.
		httpyshlb(collection.size() + "", "10");
	}
	/**
	 * An empty gjz clears the keyword clause; otherwise single quotes in gjz are doubled before it
	 * goes inside both Like patterns. Either way the list reloads from offset 0.
	 */
	public void setstate(String gjz) {
		if (gjz.equals("")) {
			state = "";
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(" And (Name Like '%");
			sb.append(gjz.replace("'", "''"));
			sb.append("%' Or FormName Like '%");
			sb.append(gjz.replace("'", "''"));
			sb.append("%')");
			state = sb.toString();
		}
		httpyshlb("0", "20");
	}
	/**
	 * Reads rows straight from collection, so getItem and getItemId only return placeholders.
	 */
	private class Nbgzldsptem2Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collection.size();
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
			ViewHolder holder;
			// Only a new row inflates the item layout and looks up its children; recycled rows
			// take the cached holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.nbgzlcswd_listitem,
						null);
				holder.nbgzldsptem1_image = (ImageView) convertView
						.findViewById(R.id.nbgzldsptem1_image);
				holder.nbgzldsptem1_title = (TextView) convertView
						.findViewById(R.id.nbgzldsptem1_title);
				holder.nbgzldsptem1_name = (TextView) convertView
						.findViewById(R.id.nbgzldsptem1_name);
				holder.nbgzldsptem1_time = (TextView) convertView
						.findViewById(R.id.nbgzldsptem1_time);
				holder.nbgzldsptem1_ok = (TextView) convertView
						.findViewById(R.id.nbgzldsptem1_ok);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			nbgzldshdata nowdata = collection.get(position);
			String status = nowdata.getStatus();
			String username = nowdata.getSubmitUserName();
			String tpdz = nowdata.getUserPhoto();
			String timejs = nowdata.getCreateDate();
			String name = nowdata.getName();
			String bdmc = nowdata.getFormName();
			UILUtils.displayImagejiao(cliang.cstp_url + tpdz, holder.nbgzldsptem1_image);
			holder.nbgzldsptem1_title.setText(bdmc + " - " + name);
			holder.nbgzldsptem1_name.setText(username);
			holder.nbgzldsptem1_time.setText(timejs);
			holder.nbgzldsptem1_ok.setText(status);
			// Status picks blue, green or red for the three listed values and gray for anything
			// else, with white text in every case; setting both in each branch stops recycled rows
			// from keeping old colors.
			if (status.equals("办理中")) {
				holder.nbgzldsptem1_ok
						.setBackgroundResource(R.drawable.border_bg_blue_ty);
				holder.nbgzldsptem1_ok.setTextColor(getResources().getColor(
						R.color.zt_color_white));
			} else if (status.equals("办理成功")) {
				holder.nbgzldsptem1_ok
						.setBackgroundResource(R.drawable.border_bg_green_ty);
				holder.nbgzldsptem1_ok.setTextColor(getResources().getColor(
						R.color.zt_color_white));
			} else if (status.equals("被驳回")) {
				holder.nbgzldsptem1_ok
						.setBackgroundResource(R.drawable.border_bg_red_ty);
				holder.nbgzldsptem1_ok.setTextColor(getResources().getColor(
						R.color.zt_color_white));
			}
			else {
				holder.nbgzldsptem1_ok
						.setBackgroundResource(R.drawable.border_bg_gray_ty);
				holder.nbgzldsptem1_ok.setTextColor(getResources().getColor(
						R.color.zt_color_white));
			}
			return convertView;
		}

	}

	public class ViewHolder {
		ImageView nbgzldsptem1_image;
		TextView nbgzldsptem1_title;
		TextView nbgzldsptem1_name;
		TextView nbgzldsptem1_time;
		TextView nbgzldsptem1_time_js;
		TextView nbgzldsptem1_ok;
	}
}
