/*
 * Binds FriendModel rows into a contact list grouped by letter. Each row shows a name, the getSex
 * text or a placeholder, the phone value from getBm, and an avatar. The SectionIndexer methods
 * compare the first character of each row's sort letters, and getView uses them to show a letter
 * header only on the first row of each letter. The constructor reads userId and appgsm from
 * preferences and builds one shared popup whose call and chat actions act on row pos. getdata
 * returns the selection for single-select or multi-select mode.
 */
package com.melviza.xuntusg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hyphenate.chatuidemo.ChatActivity;

import constant.cliang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UILUtils;

public class FriendtxlAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * The constructor, updateListView and setdata store the caller's list reference itself, so
     * later changes to that list show on the next redraw.
     */
    private List<FriendModel> list = new ArrayList<FriendModel>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * appgsm prefixes chat ids and userId blocks chatting with oneself. Both come from preferences
     * once, at construction.
     */
    private String userId, appgsm;
    /**
     * Selection returned by getdata. Single-select mode rebuilds it, and multi-select mode returns
     * it unchanged.
     */
    private ArrayList<FriendModel> xzlist = new ArrayList<>();
    private boolean danxuan = true;
    /**
     * The popup actions read list.get(pos), so pos must be a valid row index when they run. It
     * stays -1 while no row is picked, and single-select getdata then returns no selection.
     */
    private int pos = -1;
    private PopupWindow pop;

    public FriendtxlAdapter(Context mContext, List<FriendModel> data, boolean danxuan) {
        this.mContext = mContext;
        list = data;
        this.danxuan = danxuan;
        inflater = LayoutInflater.from(mContext);
        HashMap<String, String> companydata = SharedPreferencesUtils.getBySp(mContext, "companydata", "appgsm");
        HashMap<String, String> bySp = SharedPreferencesUtils.getBySp(mContext, "userdata", "userId");
        userId = bySp.get("userId");
        appgsm = companydata.get("appgsm");
        // pop() inflates with the inflater field, so it must run after that field is set.
        pop();
    }

    public void updateListView(List<FriendModel> data) {
        list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so ids shift when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FriendModel mContent = list.get(position);
        ViewHolder viewHolder = null;
        // A new row view is inflated only when none is recycled. The view lookups are kept in the
        // ViewHolder tag and reused on later binds.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.friendtxl_listitem, null);
            viewHolder.ll_constact = (LinearLayout) convertView.findViewById(R.id.listitem_payment);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.mytxl_name = (TextView) convertView.findViewById(R.id.mytxl_name);
            viewHolder.mytxl_bm = (TextView) convertView.findViewById(R.id.mytxl_bm);
            viewHolder.mytxl_dh = (TextView) convertView.findViewById(R.id.mytxl_dh);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView
                    .getTag();
        }
        int section = getSectionForPosition(position);
        // The section is the character code of the row's first sort letter, and
        // getPositionForSection returns the first index with that letter. For sorted letters
        // "A","A","B", rows 0 and 2 show a header and row 1 hides it.
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.mytxl_name.setText(mContent.getName());
        String sex = mContent.getSex();
        // getSex must not return null, since equals is called on it. An empty value shows the
        // placeholder text.
        if (sex.equals("")) {
            viewHolder.mytxl_bm.setText("未填写纪念日");
        } else {
            viewHolder.mytxl_bm.setText(sex);
        }
        viewHolder.mytxl_dh.setText("联系方式: " + mContent.getBm());
        String photo = mContent.getPhoto();
        UILUtils.displayImagejiao(cliang.cstp_url + photo, viewHolder.icon);
        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code, for example 'B' gives 66, so getSortLetters must be
        // non-empty for every row.
        return list.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan per call. Because getView calls it for each bound row, binding cost grows
        // with list size. It returns -1 when no row's uppercased first letter matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    private String getAlpha(String str) {
        // Uses the first character of the trimmed string, uppercased. For example " bob" gives
        // "B", and a non-Latin first character gives "#". An empty or blank string throws.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    static final class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        TextView mytxl_name;//姓名
        TextView mytxl_bm;
        TextView mytxl_dh;//电话
        LinearLayout ll_constact;
        ImageView icon;
    }

    /**
     * This only switches the mode and does not redraw. getdata reads the new mode on its next
     * call.
     */
    public void settype(boolean danxuan) {
        this.danxuan = danxuan;
    }

    public void setdata(List<FriendModel> data) {
        // Unlike updateListView, this does not call notifyDataSetChanged, so the list keeps its
        // old rows until a later refresh.
        list = data;
    }

    /**
     * Single-select rebuilds xzlist with just row pos, once a row is picked. Otherwise xzlist is
     * returned as it stands. Both return the same list instance.
     */
    public ArrayList<FriendModel> getdata() {
        if (danxuan && pos != -1) {
            xzlist.clear();
            FriendModel friendModel = list.get(pos);
            xzlist.add(friendModel);
            return xzlist;
        } else {
            return xzlist;
        }
    }

    private void pop() {
        View inflate = inflater.inflate(R.layout.sortadapterpop, null);
        inflate.findViewById(R.id.sortpop_dh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action dismisses the popup before acting on row pos.
                pop.dismiss();
                FriendModel mContent = list.get(pos);
                String bm = mContent.getBm();
                if (bm != null && !bm.equals("")) {
                    Intent intent = new Intent();
                    // ACTION_CALL dials at once rather than opening the dialer, which needs the
                    // CALL_PHONE permission. A null or empty phone shows a toast instead.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + bm));
                    mContext.startActivity(intent);
                } else {
                    ToastUtils.show(mContext, "该客户没有预留电话");
                }
            }
        });
        inflate.findViewById(R.id.sortpop_lt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                FriendModel mContent = list.get(pos);
                // The chat id joins the company prefix and the contact id, for example appgsm "x"
                // and id "42" give "x_42".
                String yh = appgsm + "_" + mContent.getId();
                if (yh != null && !yh.equals("")) {
                    // The raw contact id is compared with the signed-in userId to block chatting
                    // with oneself, so userId must be non-null.
                    if(userId.equals(mContent.getId())){
                        ToastUtils.show(mContext, "不能和自己聊天");
                    }else{
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        intent.putExtra("userId", yh);
                        mContext.startActivity(intent);
                    }
                } else {
                    ToastUtils.show(mContext, "无获取到该好友信息");
                }
            }
        });
        inflate.findViewById(R.id.sortpop_qx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        pop = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background together with focusable lets a touch outside the popup or the back key
        // dismiss it, which older platform versions need for PopupWindow.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
    }
}
