/*
 * Lists friends under letter headers and tracks which ones the user has chosen. A friend is chosen
 * when the type of its FriendModel is "1". xzlist holds the chosen models in tap order, and
 * getdata hands that same list to the caller. Sections are keyed by the char code of each sort
 * letter, so the list must already be sorted by letter for the headers and side-bar jumps to line
 * up.
 */
package com.melviza.xuntusg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import constant.cliang;

import java.util.ArrayList;
import java.util.List;

import util.UILUtils;

public class XzfriendAdapter extends BaseAdapter implements SectionIndexer {
	private List<FriendModel> list = new ArrayList<FriendModel>();
	private Context mContext;
	/**
	 * Chosen models; updateListView leaves this list alone, so the selection survives a swap to a
	 * filtered list.
	 */
	private ArrayList<FriendModel> xzlist = new ArrayList<FriendModel>();
	/**
	 * True means single selection; the constructor sets it from ifdx.
	 */
	private boolean danxuan = true;
	private int pos = -1;

	public XzfriendAdapter(Context mContext_, List<FriendModel> list_, boolean ifdx) {
		this.mContext = mContext_;
		this.list = list_;
		danxuan = ifdx;
	}

	public void updateListView(List<FriendModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final FriendModel mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.xzfriend_listitem, null);
			viewHolder.ll_constact = (LinearLayout) view.findViewById(R.id.listitem_payment);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.mytxl_name = (TextView) view.findViewById(R.id.mytxl_name);
			viewHolder.mytxl_bm = (TextView) view.findViewById(R.id.mytxl_bm);
			viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
			viewHolder.mytxl_xz = (ImageView) view.findViewById(R.id.mytxl_xz);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// With sort letters A, A, B, row 1 is in section 65 but the first A is row 0, so its
		// header is hidden; row 2 is the first B and shows its header.
		int section = getSectionForPosition(position);

		// 每个分组的第一项显示字母标题
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.mytxl_name.setText(mContent.getName());
		viewHolder.mytxl_bm.setText(mContent.getBm());
		String str = mContent.getPhoto();
		UILUtils.displayImagejiao(cliang.cstp_url + str, viewHolder.icon);

		if (mContent.getType().equals("1")) {
			viewHolder.mytxl_xz.setImageResource(R.drawable.choose);
		} else {
			viewHolder.mytxl_xz.setImageResource(R.drawable.unchoose);
		}
		viewHolder.ll_constact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is read from list at click time, so after a list swap the tapped
				// position resolves against the new data.
				FriendModel be = list.get(position);
				String type = be.getType();// 判断是否是1（已经选中）
				if (type.equals("1")) {
					be.setType("0");
					xzlist.remove(be);
				} else {
					// In single-select mode, every chosen model is unmarked and dropped before the
					// new one is added, leaving exactly one.
					if (danxuan) {// 单选：先取消已选的
						for (FriendModel m : xzlist) {
							m.setType("0");
						}
						xzlist.clear();
					}
					be.setType("1");
					xzlist.add(be);
				}
				XzfriendAdapter.this.notifyDataSetChanged();
			}
		});

		return view;

	}

	static final class ViewHolder {
		TextView tvTitle;
		TextView tvLetter;
		ImageView icon;
		TextView mytxl_name;
		TextView mytxl_bm;
		ImageView mytxl_xz;
		LinearLayout ll_constact;

	}

	@SuppressWarnings("deprecation")
	public Object[] getSections() {
		return null;
	}

	public int getSectionForPosition(int position) {
		// The section is the char code, so "B" gives 66; getPositionForSection takes that same
		// number back.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// Scans from the top and returns the first row of the section, or -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@SuppressWarnings("unused")
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	public void settype(boolean ifdx) {
		danxuan = ifdx;
	}

	/**
	 * Hands back the live selection list, so later taps change what the caller holds.
	 */
	public ArrayList<FriendModel> getdata() {
		return xzlist;
	}
}
