/*
 * Shows the user's contacts as a list sorted by pinyin and split into letter sections, with a side
 * letter bar, swipe actions to call or chat, and tap to call. On the first view creation it draws
 * the list cached in shared preferences under "haoylb", then posts to the GetUserList service and
 * rebuilds the list from the reply. Both paths use one pipeline: parse into collection, map to
 * FriendModel through filledData, sort with the pinyin comparator, then insert a duplicate row at
 * the start of each letter group and record those indexes in headerPositions. The adapter and the
 * click handlers read headerPositions to treat those duplicates as header rows that show only a
 * letter.
 */
package com.melviza.xuntusg.wd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.ChatActivity;
import com.melviza.xuntusg.FriendModel;
import com.melviza.xuntusg.R;
import com.melviza.xuntusg.friendPinyinComparator;

import constant.cliang;

import data.nbrydata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shanc.XlSwipeMenu;
import shanc.XlSwipeMenuCreator;
import shanc.XlSwipeMenuItem;

import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;
import util.txl.CharacterParser;
import util.txl.SideBar;

/**
 * The fragment keeps its inflated root view in inflate and reuses it when the view is created
 * again, so list data and listeners are built only once.
 */
public class Addfrienditem1Fragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private XListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private FriendtxlAdapter adapter;
    private CharacterParser characterParser;
    /**
     * Sorted contacts with a duplicate entry inserted at each header index; item clicks and swipe
     * menu indexes are resolved against this list.
     */
    private List<FriendModel> SourceDateList;
    private friendPinyinComparator pinyinComparator;
    private LayoutInflater inflater;
    private View inflate;
    private String token;
    /**
     * JSON array text read from prefs; when it is not empty it fills the list before the network
     * reply arrives.
     */
    private String friendListJson;
    /**
     * Raw user records from the latest parse, read by filledData.
     */
    private ArrayList<nbrydata> collection = new ArrayList<nbrydata>();
    private String companyCode;
    private String userId;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached root is still attached to the old container; detaching it here lets
        // onCreateView return it again, since Android refuses to add a view that already has a
        // parent.
        ViewGroup parent = (ViewGroup) inflate.getParent();
        parent.removeView(inflate);

    }

    /**
     * Ascending indexes into SourceDateList, counted after the duplicates are inserted, of the
     * rows that act as letter headers; the adapter hides the contact body at these indexes and
     * click handlers ignore them.
     */
    private ArrayList<Integer> headerPositions = new ArrayList<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the first call builds the view; later calls go straight to returning the cached
        // root with its existing adapter.
        if (inflate == null) {
            this.inflater = inflater;
            inflate = inflater.inflate(R.layout.fragment_addfrienditem1,
                    container, false);
            mContext = getActivity();

            // initview must run first because it reads token, userId and the cached JSON from
            // prefs and finds the list view that the code below fills.
            initview();
            // initData creates characterParser and pinyinComparator, which filledData and the sort
            // below depend on.
            initData();
            if (!friendListJson.equals("")) {
                Gson gson = new Gson();
                collection = gson.fromJson(friendListJson,
                        new TypeToken<List<nbrydata>>() {
                        }.getType());

                SourceDateList = filledData();
                Collections.sort(SourceDateList, pinyinComparator);
                headerPositions.clear();
                // Each index whose first sort letter differs from the previous one starts a group,
                // and adding headerPositions.size() shifts it past the duplicates inserted before
                // it; for letters A,A,B,C the result is 0,3,5.
                for (int i = 0; i < SourceDateList.size(); i++) {
                    char firstChar = SourceDateList.get(i).getSortLetters()
                            .charAt(0);
                    if (i > 0) {
                        char lastChar = SourceDateList.get(i - 1)
                                .getSortLetters().charAt(0);
                        if (firstChar != lastChar) {
                            headerPositions.add(i + headerPositions.size());
                        }
                    } else {
                        headerPositions.add(i + headerPositions.size());
                    }
                }
                // Because the indexes are ascending and already shifted, each get returns its
                // group's first real contact, and inserting the copy there makes A,A,B,C into
                // A,A,A,B,B,C,C with headers at 0,3,5.
                for (int i = 0; i < headerPositions.size(); i++) {
                    FriendModel data = SourceDateList.get(headerPositions.get(i));
                    SourceDateList.add(headerPositions.get(i), data);
                }
                // loadUserList later clears and refills this same headerPositions list and passes
                // it here again.
                sortListView.sethdcan(headerPositions);
                adapter = new FriendtxlAdapter(mContext, SourceDateList, true);
                sortListView.setAdapter(adapter);
            }

            // Runs after the cached render; when the reply arrives it replaces the list.
            loadUserList();

        }
        return inflate;
    }

    private void initview() {


        // The company code is used as the prefix of the chat user id in the swipe menu.
        companyCode = (String) SharedPreferencesUtils.getBySp(mContext, "companydata", "appgsm").get("appgsm");
        HashMap<String, String> map = SharedPreferencesUtils.getBySp(mContext, "userdata", "userId", "token", "haoylb");
        token = map.get("token");
        friendListJson = map.get("haoylb");
        userId = map.get("userId");

        sideBar = (SideBar) inflate.findViewById(R.id.sidrbar);
        dialog = (TextView) inflate.findViewById(R.id.dialog);
        sortListView = (XListView) inflate.findViewById(R.id.mytxl_listview);
        sortListView.setPullLoadEnable(false);
        sortListView.setPullRefreshEnable(false);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The clicked position minus one is used as the SourceDateList index, and header
                // duplicates at that index are ignored.
                if (!headerPositions.contains(position - 1)) {

                    // getBm holds the mobile number that filledData copies from the server record.
                    final String phone = SourceDateList.get(position - 1).getBm();

                    if (phone != null && !phone.equals("")) {
                        // Once the user confirms, ACTION_CALL places the call directly, which
                        // needs the CALL_PHONE permission on Android.
                        DialogUtils.showDialog(mContext, "提示", "是否拨打电话", new View.OnClickListener() {
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phone));
                                mContext.startActivity(intent);
                            }
                        }, null);


                    } else {
                        ToastUtils.show(mContext, "该客户没有预留电话");
                    }
                }
            }

        });
        // 侧滑菜单：打电话（index 0）、聊天（index 1）
        XlSwipeMenuCreator creator = new XlSwipeMenuCreator() {
            public void create(XlSwipeMenu menu) {
                XlSwipeMenuItem callItem = new XlSwipeMenuItem(mContext);
                callItem.setBackground(new ColorDrawable(Color.rgb(0x1E, 0x6F, 0xD9)));
                callItem.setWidth(dp2px(70));
                callItem.setTitle("打电话");
                callItem.setTitleSize(16);
                callItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(callItem);
                XlSwipeMenuItem chatItem = new XlSwipeMenuItem(mContext);
                chatItem.setBackground(new ColorDrawable(Color.rgb(0x3C, 0xB0, 0x4A)));
                chatItem.setWidth(dp2px(70));
                chatItem.setTitle("聊天");
                chatItem.setTitleSize(16);
                chatItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(chatItem);
            }
        };
        sortListView.setMenuCreator(creator);
        sortListView.setOnMenuItemClickListener(new XListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, XlSwipeMenu menu, int index) {
                switch (index) {
                    case 0:

                        // Swipe menu positions index SourceDateList directly, without the one-row
                        // shift that item clicks use.
                        if (!headerPositions.contains(position)) {

                            final String phone = SourceDateList.get(position).getBm();
                            if (phone != null && !phone.equals("")) {
                                DialogUtils.showDialog(mContext, "提示", "是否拨打电话", new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:" + phone));
                                        mContext.startActivity(intent);
                                    }
                                }, null);
                            } else {
                                ToastUtils.show(mContext, "该客户没有预留电话");
                            }


                        }
                        break;
                    case 1:
                        if (!headerPositions.contains(position)) {
                            FriendModel nb = SourceDateList.get(position);
                            // Chat ids join the company code and the contact's user id with an
                            // underscore; code ABC and id 42 give ABC_42.
                            String id = companyCode + "_" + nb.getId();
                            if (id == null || id.equals("")) {
                                ToastUtils.show(mContext, "无获取到该好友信息");

                            } else {
                                // The check uses the raw user id, not the prefixed chat id,
                                // against the logged-in id read from prefs.
                                if (userId.equals(nb.getId())) {
                                    ToastUtils.show(mContext, "不能和自己聊天");
                                } else {
                                    Intent intent = new Intent(mContext, ChatActivity.class);
                                    intent.putExtra("userId", id);
                                    mContext.startActivity(intent);
                                }
                            }


                        }
                        break;

                }
            }
        });


    }

    /**
     * Converts density-independent pixels to pixels for this screen and truncates the result; 70
     * dp at a density of 2.0 gives 140 px.
     */
    private int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

    private void initData() {

        characterParser = CharacterParser.getInstance();

        pinyinComparator = new friendPinyinComparator();

        // The side bar shows the letter being touched in the dialog text view.
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Until some data has loaded there is no adapter, so touches on the side bar do
                // nothing.
                if (adapter != null) {
                    // The section is the character code of the touched letter, and the adapter
                    // returns the first row with that sort letter, which is the header duplicate,
                    // or -1 when no contact starts with it.
                    int position = adapter.getPositionForSection(s.charAt(0));

                    if (position != -1) {
                        // Adds the list view's header view count because ListView positions
                        // include header views while adapter positions do not.
                        sortListView.setSelection(position + sortListView.getHeaderViewsCount());
                    }
                }

            }
        });

    }


    /**
     * Maps each server record to a FriendModel and takes its section letter from the first pinyin
     * letter of the name; names whose pinyin does not start with A to Z go under #.
     */
    private List<FriendModel> filledData() {
        List<FriendModel> mSortList = new ArrayList<FriendModel>();

        for (int i = 0; i < collection.size(); i++) {
            nbrydata nb = collection.get(i);

            String name = nb.getName();
            FriendModel sortModel = new FriendModel();
            sortModel.setName(name);
            String pinyin = characterParser.getSelling(name);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }


            sortModel.setId(nb.getUserId());
            sortModel.setType("0");
            sortModel.setBm(nb.getMobile());
            sortModel.setPhoto(nb.getPhoto());
            // The group name is stored through setSex, and the adapter shows it as the second line
            // of the row.
            sortModel.setSex(nb.getGroupName());
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * With an empty filter the whole SourceDateList is shown and sorted in place; otherwise a
     * contact matches when its name contains the text or its pinyin starts with it, and the
     * matches are sorted and passed to the adapter.
     */
    private void filterData(String filterStr) {
        List<FriendModel> filterDateList = new ArrayList<FriendModel>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (FriendModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    /**
     * Draws the rows of the list it holds and answers letter lookups for the side bar; header
     * duplicates use the contact layout but show only their letter.
     */
    private class FriendtxlAdapter extends BaseAdapter implements
            SectionIndexer {
        private List<FriendModel> list = new ArrayList<FriendModel>();
        private Context mContext;
        private LayoutInflater inflater;
        private ArrayList<FriendModel> xzlist = new ArrayList<FriendModel>();
        /**
         * danxuan turns on single-pick mode for getdata, and pos is the picked row, with -1
         * meaning none.
         */
        private boolean danxuan = true;
        private int pos = -1;
        private PopupWindow pop;

        public FriendtxlAdapter(Context mContext, List<FriendModel> list,
                                boolean flag) {
            this.mContext = mContext;
            this.list = list;
            danxuan = flag;
            inflater = LayoutInflater.from(mContext);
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

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder viewHolder;

            final FriendModel mContacts = list.get(position);

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.friendtxl_listitem, null);
                viewHolder.ll_constact = (LinearLayout) convertView
                        .findViewById(R.id.listitem_payment);
                viewHolder.tvLetter = (TextView) convertView
                        .findViewById(R.id.catalog);
                viewHolder.mytxl_name = (TextView) convertView
                        .findViewById(R.id.mytxl_name);
                viewHolder.mytxl_bm = (TextView) convertView
                        .findViewById(R.id.mytxl_bm);
                viewHolder.mytxl_dh = (TextView) convertView
                        .findViewById(R.id.mytxl_dh);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The letter label shows only on the first row of each letter group, which is the
            // inserted duplicate; for A,A,A,B at positions 0 to 3, only rows 0 and 3 show it.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(mContacts.getSortLetters());
            } else {
                viewHolder.tvLetter.setVisibility(View.GONE);
            }

            // Header rows hide the contact body so only the letter remains, and both branches are
            // needed because recycled views keep their old visibility.
            if (headerPositions.contains(position)) {
                viewHolder.ll_constact.setVisibility(View.GONE);
            } else {
                viewHolder.ll_constact.setVisibility(View.VISIBLE);
            }
            viewHolder.mytxl_name.setText(mContacts.getName());
            viewHolder.mytxl_bm.setText(mContacts.getSex());
            viewHolder.mytxl_dh.setText("联系方式: " + mContacts.getBm());
            String phtotpath = mContacts.getPhoto();
            // Loads the photo from the image base url in cliang followed by the record's photo
            // path.
            UILUtils.displayImagejiao(cliang.cstp_url + phtotpath, viewHolder.icon);

            return convertView;
        }

        final class ViewHolder {
            LinearLayout ll_constact;
            TextView tvLetter;
            TextView tvTitle;
            TextView mytxl_name;
            TextView mytxl_bm;
            TextView mytxl_dh;
            ImageView icon;

        }

        @Override
        public int getSectionForPosition(int position) {
            // The section id is the character code of the row's first sort letter, so A maps to 65
            // and # to 35.
            return list.get(position).getSortLetters().charAt(0);
        }

        @Override
        public int getPositionForSection(int section) {
            // Linear scan that returns the first row whose upper-cased sort letter matches the
            // section code, or -1 when none does.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Returns the upper-cased first character after trimming when it is A to Z, else #; " bob"
         * gives B.
         */
        private String getAlpha(String str) {
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }


        @Override
        public Object[] getSections() {
            // No section array is given; lookups go through the two position methods instead.
            return null;
        }

        public void settype(boolean fg) {
            this.danxuan = fg;
        }

        /**
         * Swaps the backing list without redrawing, so callers must call notifyDataSetChanged
         * afterwards, as loadUserList does.
         */
        public void setdata(List<FriendModel> xzlist) {
            this.list = xzlist;
        }

        /**
         * In single-selection mode the result is rebuilt to hold only the row at pos, once a row is
         * picked.
         */
        public ArrayList<FriendModel> getdata() {
            if (danxuan && pos != -1) {
                xzlist.clear();
                FriendModel ygmodel = list.get(pos);
                xzlist.add(ygmodel);
                return xzlist;
            } else {
                return xzlist;
            }
        }

    }

    /**
     * Fetches the full user list from the server and rebuilds SourceDateList and headerPositions
     * the same way onCreateView does for cached data.
     */
    private void loadUserList() {
        // Without a connection only a toast is shown, and any list already drawn stays on screen.
        if (!NetUtils.isNetConnected(mContext)) {
            ToastUtils.show(mContext, "请连接网络");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("filter", "");
        param.put("showAll", "1");
        // The progress dialog is dismissed in both the error callback and the success callback.
        final Dialog showGzq = DialogUtils.showGzq(mContext);
        HTTPUtils.postVolley(cliang.all_url + "GetUserList", param, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On error the current list is left unchanged.
                showGzq.dismiss();
            }

            @Override
            public void onResponse(String result) {
                showGzq.dismiss();
                if (result != null && !result.equals("")) {
                    // Drops the first 8 and the last 3 characters of the reply and parses the rest
                    // as a JSON list of records.
                    String resultJson = result.substring(8, result.length() - 3);
                    Gson gson = new Gson();
                    collection = gson.fromJson(resultJson, new TypeToken<List<nbrydata>>() {
                    }.getType());

                    SourceDateList = filledData();
                    Collections.sort(SourceDateList, pinyinComparator);
                    // Clearing first matters because the header loop offsets each index by the
                    // number of headers already added.
                    headerPositions.clear();
                    for (int i = 0; i < SourceDateList.size(); i++) {
                        char firstChar = SourceDateList.get(i).getSortLetters().charAt(0);
                        if (i > 0) {
                            char lastChar = SourceDateList.get(i - 1).getSortLetters().charAt(0);
                            if (firstChar != lastChar) {
                                headerPositions.add(i + headerPositions.size());
                            }
                        } else {
                            headerPositions.add(i + headerPositions.size());
                        }
                    }
                    for (int i = 0; i < headerPositions.size(); i++) {
                        FriendModel data = SourceDateList.get(headerPositions.get(i));
                        SourceDateList.add(headerPositions.get(i), data);
                    }
                    sortListView.sethdcan(headerPositions);

                    // If no adapter exists yet, one is created; otherwise the existing adapter is
                    // pointed at the new list and redrawn.
                    if (adapter == null) {

                        adapter = new FriendtxlAdapter(mContext, SourceDateList, true);
                        sortListView.setAdapter(adapter);
                    } else {
                        adapter.setdata(SourceDateList);
                        adapter.notifyDataSetChanged();
                    }

                }

            }
        });


    }
}
