/*
 * Shows a pull-to-refresh, paged feed of work-log entries fetched from a remote service, and lets
 * the user praise, comment on, delete and open the map or photos of an entry. The view is built
 * once in onCreateView, which also reads the server address and the user's token and role from
 * shared preferences, builds two popups and loads the first page. Every list load goes through
 * httplb, which fills collectionlb; both adapters render from that list, and the praise, comment
 * and delete calls change single rows of it by position. The jztype filter switches between all
 * entries and the user's own, and a Handler set through sethandle is told of filter switches and
 * finished loads. The header background and an automatic reload follow four hour-of-day bands
 * tracked in gbtime.
 */
package com.melviza.xuntusg.WorkLog;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import base.ConnectionChangeReceiver;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.MapckActivity;
import com.melviza.xuntusg.R;
import com.melviza.xuntusg.TpllActivity;

import data.gzqdata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.DialogUtils;
import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.hListView;
import util.listview.hListView.IXListViewListener;
import util.view.CircularImage;
import util.view.NoScrollGridView;

public class Fragment_WorkLog extends Fragment implements IXListViewListener, OnClickListener {
    /**
     * Feed list; this fragment is its refresh and load-more listener, and onLoad stops its
     * indicators after each request.
     */
    private hListView gzqFragment_xListView1;
    /**
     * Root view, inflated once and returned again on later onCreateView calls, so fields that
     * point into it stay valid for the fragment's life.
     */
    private View inflate;
    private GzqAdapter adapter;
    /**
     * Holds only the most recently parsed page; httplb copies it into collectionlb.
     */
    private ArrayList<gzqdata> collection = new ArrayList<gzqdata>();
    /**
     * Rows on screen. GzqAdapter, GridAdapter clicks and the row-level requests all index into it
     * by position.
     */
    private ArrayList<gzqdata> collectionlb = new ArrayList<gzqdata>();
    private String interfaceUrl;
    private Context content;
    private String token;
    private String userId;
    /**
     * Hour band of the last load: "1" for hours 6 to 8, "2" for 9 to 16, "3" for 17 and 18, "4"
     * for the rest.
     */
    private String gbtime;
    private PopupWindow gzq_pop;
    private TextView gzq_pop_dzs_text;
    private Handler handler;
    private int dp10;
    private String tpurl;
    private String photo;
    private LayoutInflater inflater;
    private CircularImage gzqhead_img;
    private CircularImage gzqhead_img1;
    private int dp30;
    private AnimationSet animsetin1;
    private AnimationSet animsetin2;
    private String role;
    /**
     * Index of the row whose action popup was last opened; the popup's praise and comment buttons
     * act on this row.
     */
    private int pos;
    /**
     * Screen x and y of the tapped "more" button, filled by getLocationOnScreen before the action
     * popup is placed.
     */
    private int[] location = new int[2];
    private String jztype = "";// 空：全部日志，"1"：只看自己的
    private PopupWindow gzqpl_pop;
    private EditText gzq_plpop_text;
    /**
     * GridAdapter loads thumbnails only while this is true.
     */
    private boolean isIdle = true;
    private int keyHeight;
    private ConnectionChangeReceiver myReceiver;

    @Override
    public void onDestroyView() {
        // Detaches the kept view from its old container so that returning the same instance from
        // onCreateView can attach it again without a parent conflict.
        super.onDestroyView();
        ((ViewGroup) inflate.getParent()).removeView(inflate);
    }

    // The receiver is registered once, with the view that is kept, so it is released with the
    // fragment (a fragment restored but never shown has none).
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myReceiver != null) {
            content.unregisterReceiver(myReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflaterp, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup runs only on the first call; later calls return the kept view with its list,
        // popups and receiver intact.
        if (inflate == null) {
            inflate = inflaterp.inflate(R.layout.fragment_gzq, container, false);
            content = getActivity();
            inflater = inflaterp;
            // initview must run before pop and poppl because they need the inflater and before
            // httplb because it needs the token, URL and adapter.
            initview();
            pop();
            poppl();
            httplb("0", "20");
            IntentFilter mFilter = new IntentFilter(
                    "android.net.conn.CONNECTIVITY_CHANGE");
            myReceiver = new ConnectionChangeReceiver();
            // Each connectivity broadcast reloads the first 20 rows, so the list fills once the
            // network returns.
            myReceiver.setshijian(new ConnectionChangeReceiver.listenernet() {

                @Override
                public void jia() {
                    httplb("0", "20");
                }
            });
            content.registerReceiver(myReceiver, mFilter);
        }
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hours come from the "HH" pattern, 0 to 23. The feed is reloaded only when the band
        // differs from gbtime, requesting as many rows as are on screen so the visible depth is
        // kept. Example: at hour 17 with gbtime "2", the third branch matches, a reload runs and
        // gbtime becomes "3". With an empty list the request asks for "0" rows.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        int hour = Integer.parseInt(sdf.format(new java.util.Date()));
        if (hour > 5 && hour < 9) {
            if (!gbtime.equals("1")) {
                httplb("0", "" + collectionlb.size());
            }
            gbtime = "1";
        } else if (hour > 8 && hour < 17) {
            if (!gbtime.equals("2")) {
                httplb("0", "" + collectionlb.size());
            }
            gbtime = "2";
        } else if (hour > 16 && hour < 19) {
            if (!gbtime.equals("3")) {
                httplb("0", "" + collectionlb.size());
            }

            gbtime = "3";
        } else {
            if (!gbtime.equals("4")) {
                httplb("0", "" + collectionlb.size());

            }
            gbtime = "4";

        }
    }

    private void initview() {

        // Records the current hour band without loading, so the onStart that follows creation
        // finds the band unchanged and does not reload a second time.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        int hour = Integer.parseInt(sdf.format(new java.util.Date()));
        if (hour > 5 && hour < 9) {
            gbtime = "1";
        } else if (hour > 8 && hour < 17) {
            gbtime = "2";
        } else if (hour > 16 && hour < 19) {

            gbtime = "3";
        } else {

            gbtime = "4";

        }

        dp10 = DisplayUtil.dip2px(content, 10);

        // tpurl is the interface URL with "/AppInterface.asmx" removed; photo, thumbnail and
        // header image paths are appended to it.
        HashMap<String, String> companydata = SharedPreferencesUtils.getBySp(content, "companydata", new String[]{"interfaceUrl", "webFolder"});
        interfaceUrl = companydata.get("interfaceUrl");
        tpurl = interfaceUrl.replace("/AppInterface.asmx", "");
        HashMap<String, String> bySp = SharedPreferencesUtils.getBySp(content, "userdata", new String[]{"userId", "token", "role", "userId"});

        token = bySp.get("token");
        role = bySp.get("role");
        userId = bySp.get("userId");
        gzqFragment_xListView1 = (hListView) inflate.findViewById(R.id.GzqFragment_xListView1);
        gzqFragment_xListView1.setPullLoadEnable(true);
        gzqFragment_xListView1.setXListViewListener(this);
        adapter = new GzqAdapter();
        gzqFragment_xListView1.setAdapter(adapter);
        dp30 = DisplayUtil.dip2px(content, 30);
        // animsetin1 moves the header down by dp30*2+80 px over 300 ms, then moveBack starts at
        // 300 ms and moves it up 80 px over 150 ms, ending 2*dp30 lower after 450 ms. Example at
        // dp30 = 90 px: down 260, back 80, net 180. The header click waits the same 450 ms before
        // swapping views.
        animsetin1 = new AnimationSet(true);
        Animation moveDown = new TranslateAnimation(0, 0, 0, dp30 * 2 + 80);

        moveDown.setFillAfter(true);
        moveDown.setDuration(300);
        Animation moveBack = new TranslateAnimation(0, 0, 0, -80);
        moveBack.setFillAfter(true);
        moveBack.setStartOffset(300);
        moveBack.setDuration(150);
        animsetin1.addAnimation(moveBack);
        animsetin1.addAnimation(moveDown);
        // animsetin2 moves the other header up by 2*dp30 over 300 ms, matching the 300 ms delay in
        // its click handler.
        animsetin2 = new AnimationSet(true);
        Animation moveUp = new TranslateAnimation(0, 0, 0, -dp30 * 2);
        moveUp.setFillAfter(true);
        moveUp.setDuration(300);
        animsetin2.addAnimation(moveUp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {//评论返回
                    httplb("0", "" + collectionlb.size());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The first two ids belong to the comment popup and the last two to the action popup.
        // Praise and comment act on pos, so they rely on the "more" click having set it first.
        switch (v.getId()) {
            case R.id.gzq_bg:
                // 消失
                gzqpl_pop.dismiss();
                break;
            case R.id.gzq_plpop_ok:
                // 评论
                httppl(collectionlb.get(pos).getIds(), pos);
                break;
            case R.id.gzq_pop_dz:// 点赞
                httpdz(collectionlb.get(pos).getIds(), pos);

                break;
            case R.id.gzq_pop_pl:// 评论
                gzq_pop.dismiss();
                // The action popup is closed first, then the full-screen comment popup opens at
                // the bottom and the keyboard is raised after a short delay.
                gzqpl_pop.showAtLocation(gzqFragment_xListView1, Gravity.BOTTOM, 0, 0);
                popupInputMethodWindow();
                break;
            default:
                break;
        }
    }

    /**
     * currentRow is the start offset and top the row count, both sent as strings. Offset "0"
     * replaces the whole list; any other offset appends one page.
     */
    private void httplb(final String currentRow, final String top) {
        boolean netConnected = NetUtils.isNetConnected(content);
        if (netConnected) {
            Map<String, String> parms = new HashMap<String, String>();
            parms.put("token", token);
            parms.put("sort", "");
            // An empty jztype sends an empty filter for all entries; otherwise the server filter
            // is limited to the current user's id.
            if (jztype.equals("")) {
                parms.put("filter", "");
            } else {
                parms.put("filter", "UserId=" + userId);
            }
            parms.put("currentRow", currentRow);
            parms.put("top", top);
            HTTPUtils.postVolley(interfaceUrl + "/GetWorkLog", parms,
                    new VolleyListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // The list's refresh and load-more indicators are stopped on both
                            // outcomes, so the list never stays in a loading state.
                            onLoad();
                        }

                        @Override
                        public void onResponse(String json) {

                            onLoad();
                            if (json != null && !json.equals("")) {
                                // Keeps the text between an 8-character prefix and a 3-character
                                // suffix of the reply and parses it as a list of gzqdata. Example:
                                // a 30-character reply keeps characters 8 to 26.
                                String substring = json.substring(8,
                                        json.length() - 3);
                                Gson gson = new Gson();
                                // json转集合
                                collection = gson
                                        .fromJson(
                                                substring,
                                                new TypeToken<List<gzqdata>>() {
                                                }.getType());
                                if (currentRow.equals("0")) {
                                    collectionlb.clear();
                                    collectionlb.addAll(collection);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // On a load-more page with no rows only a toast is shown and
                                    // the list stays as it is.
                                    if (collection.size() == 0) {
                                        ToastUtils
                                                .show(content,
                                                        getString(R.string.jiaztext));
                                    } else {
                                        collectionlb.addAll(collection);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // 提示文字
                                if (collectionlb.size() == 0) {
                                    gzqFragment_xListView1
                                            .setfoottext("工作圈没有内容");
                                } else {
                                    gzqFragment_xListView1
                                            .setfoottext("加载更多");
                                }

                                // what = 2 tells the host that a load finished, carrying the
                                // current filter in obj. It is skipped when no handler has been
                                // set.
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = jztype;
                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }

                            }
                        }

                    });
        } else {
            onLoad();
            ToastUtils.show(content, "请连接网络");
        }
    }

    /**
     * Deletes one entry on the server. position is the row index captured when the row was bound,
     * and the row is removed locally only when the reply body is "1".
     */
    private void httpscgz(final String id, final int position) {
        boolean netConnected = NetUtils.isNetConnected(content);
        if (netConnected) {
            Map<String, String> parms = new HashMap<String, String>();
            parms.put("token", token);
            parms.put("id", id);
            HTTPUtils.postVolley(interfaceUrl + "/DeleteWorkLog",
                    parms, new VolleyListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                        }

                        @Override
                        public void onResponse(String json) {
                            if (json != null && !json.equals("")) {
                                // The length check keeps the substring bounds valid. A
                                // 12-character reply gives substring(8, 9), one character, which
                                // must equal "1" for success.
                                if (json.length()>11&&json.substring(8, json.length()-3).equals("1")) {
                                    collectionlb.remove(position);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.show(content, "删除失败");
                                }
                            }
                        }
                    });
        } else {
            ToastUtils.show(content, "请连接网络");
        }
    }

    /**
     * Toggles the user's praise on an entry and updates the row from the server's answer without
     * reloading the list.
     */
    private void httpdz(final String id, final int position) {
        boolean netConnected = NetUtils.isNetConnected(content);
        if (netConnected) {
            Map<String, String> parms = new HashMap<String, String>();
            parms.put("token", token);
            parms.put("type", "WorkLog");
            parms.put("id", id);
            HTTPUtils.postVolley(interfaceUrl + "/Praise",
                    parms, new VolleyListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                        }

                        @Override
                        public void onResponse(String json) {
                            if (json != null && !json.equals("")) {
                                // This reply is trimmed by 9 leading and 4 trailing characters
                                // before being parsed as a JSON object. Its "data" field holds two
                                // parts split on "|": first the praise flag, then the new count.
                                // Example: "1|5" sets isMyPraise to "1" and praiseCount to "5".
                                String substring = json.substring(9,
                                        json.length() - 4);
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            substring);
                                    String string = jsonObject
                                            .getString("data");
                                    String[] split = string.split("\\|");
                                    gzqdata gzqdata = collectionlb
                                            .get(position);
                                    gzqdata.setPraiseCount(split[1]);
                                    gzqdata.setIsMyPraise(split[0]);
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                            }
                            // The action popup closes after any response, whether or not it had a
                            // body; on a network error it stays open.
                            gzq_pop.dismiss();
                        }

                    });
        } else {

            ToastUtils.show(content, "请连接网络");
        }
    }

    /**
     * Posts the text of the comment popup as a comment on the entry at position, using the same
     * reply check as a delete.
     */
    private void httppl(final String id, final int position) {
        boolean netConnected = NetUtils.isNetConnected(content);
        if (netConnected) {
            Map<String, String> parms = new HashMap<String, String>();
            parms.put("token", token);
            parms.put("type", "WorkLog");
            parms.put("id", id);
            // The text is read when the request is built, so clearing the field in the callback
            // does not change what is sent.
            parms.put("memo", gzq_plpop_text.getText().toString());
            ToastUtils.show(content, "请稍候...");
            HTTPUtils.postVolley(interfaceUrl + "/Comment", parms,
                    new VolleyListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            gzqpl_pop.dismiss();
                            ToastUtils.show(content, "评论失败");
                        }

                        @Override
                        public void onResponse(String json) {
                            if (json != null && !json.equals("")) {
                                if (json.length()>11&&json.substring(8, json.length()-3).equals("1")) {
                                    gzqdata gzqdata = collectionlb
                                            .get(position);
                                    // The count is kept as a string and incremented locally, so
                                    // "3" becomes "4" without a reload.
                                    gzqdata.setCommentCount(""
                                            + (Integer.parseInt(gzqdata
                                            .getCommentCount()) + 1));
                                    adapter.notifyDataSetChanged();
                                    gzq_plpop_text.setText("");
                                    ToastUtils.show(content, "评论成功");
                                } else {
                                    gzq_plpop_text.setText("");
                                    ToastUtils.show(content, "评论失败");
                                }
                            }
                            // The comment popup closes on every path: success, failure, network
                            // error and no connection.
                            gzqpl_pop.dismiss();
                        }

                    });
        } else {
            gzqpl_pop.dismiss();
            ToastUtils.show(content, "请连接网络");
        }
    }

    private void onLoad() {
        // 停止刷新，加载，设置刷新时间
        gzqFragment_xListView1.stopRefresh();
        gzqFragment_xListView1.stopLoadMore();
        // The refresh time label is set to "just now" after every request, including failures.
        gzqFragment_xListView1.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // 下拉刷新
        httplb("0", "20");
    }

    @Override
    public void onLoadMore() {
        // 上拉加载
        httplb("" + collectionlb.size(), "10");
    }

    // 点赞评论
    private void pop() {
        // Small action popup shown beside a row's "more" button. Its praise and comment buttons go
        // to onClick, and the label text is set per row before it is shown.
        View popuview = inflater.inflate(R.layout.gzq_pop, null);
        popuview.findViewById(R.id.gzq_pop_dz).setOnClickListener(this);
        popuview.findViewById(R.id.gzq_pop_pl).setOnClickListener(this);
        gzq_pop_dzs_text = (TextView) popuview
                .findViewById(R.id.gzq_pop_dzs_text);// 点赞消息
        gzq_pop = new PopupWindow(popuview, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        // With a background drawable and outside touch enabled, a tap outside the popup dismisses
        // it.
        gzq_pop.setBackgroundDrawable(new BitmapDrawable());
        gzq_pop.setFocusable(true);
        gzq_pop.setOutsideTouchable(true);
    }

    private void poppl() {
        // Full-screen comment popup. A tap on its background area dismisses it, and its send
        // button posts the comment.
        View popuview = inflater.inflate(R.layout.gzqpl_pop, null);
        //点击背景
        popuview.findViewById(R.id.gzq_bg).setOnClickListener(this);
        gzq_plpop_text = (EditText) popuview.findViewById(R.id.gzq_plpop_text);//评论内容
        popuview.findViewById(R.id.gzq_plpop_ok).setOnClickListener(this);//点击发送

        gzqpl_pop = new PopupWindow(popuview, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        gzqpl_pop.setBackgroundDrawable(new BitmapDrawable());
        gzqpl_pop.setFocusable(true);
        // With ADJUST_RESIZE the popup resizes when the keyboard opens, so the input and send
        // button stay above it.
        gzqpl_pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void popupInputMethodWindow() {
        // The 200 ms delay gives the popup time to appear and focus its EditText before the
        // keyboard is toggled.
        gzqFragment_xListView1.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager) content.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    /**
     * Reloads the first 20 rows and rereads the user's photo used in the header. flag is not
     * read.
     */
    public void setshuax(int flag) {
        httplb("0", "20");
        HashMap<String, String> updata_user = SharedPreferencesUtils.getBySp(
                content, "userdata", new String[]{"userName", "photo"});
        photo = updata_user.get("photo");
    }

    private class GzqAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // With no entries the count is 1, so row 0 still shows the header; getView skips entry
            // binding when the list is empty.
            if (collectionlb.size() == 0) {
                return 1;
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in its tag, so the view lookups run only once
            // per inflated row.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.gzq_item, null);
                holder.Gzqpd_img = (ImageView) convertView.findViewById(R.id.Gzqpd_img);
                holder.Gzqpd_more = (ImageView) convertView.findViewById(R.id.Gzqpd_more);
                holder.nbkhxqitem2_dzs_image = (ImageView) convertView
                        .findViewById(R.id.imgPraise);
                holder.Gzqpd_text = (TextView) convertView.findViewById(R.id.Gzqpd_text);
                holder.Gzqpd_time = (TextView) convertView.findViewById(R.id.Gzqpd_time);
                holder.Gzqpd_name = (TextView) convertView.findViewById(R.id.Gzqpd_name);
                holder.Gzqpd_sc = (TextView) convertView.findViewById(R.id.Gzqpd_sc);
                holder.nbkhxqitem2_dzs_text = (TextView) convertView
                        .findViewById(R.id.lblPraiseCount);
                holder.nbkhxqitem2_pl_text = (TextView) convertView
                        .findViewById(R.id.lblCommentCount);
                holder.gzq_item_dz = (TextView) convertView.findViewById(R.id.gzq_item_dz);
                holder.Gzqpd_noScrollGridView1 = (NoScrollGridView) convertView
                        .findViewById(R.id.Gzqpd_noScrollGridView1);
                holder.nbkhxqitem2_dzs = convertView.findViewById(R.id.praise_holder);
                holder.Gzqitem_head = convertView.findViewById(R.id.Gzqitem_head);
                holder.gzq_bg = convertView.findViewById(R.id.gzq_bg);
                holder.gzqhead_img_bg = convertView.findViewById(R.id.gzqhead_img_bg);
                holder.gzqhead_img = (CircularImage) convertView
                        .findViewById(R.id.gzqhead_img);
                holder.gzqhead_img_bg1 = convertView
                        .findViewById(R.id.gzqhead_img_bg1);
                holder.gzqhead_img1 = (CircularImage) convertView
                        .findViewById(R.id.gzqhead_img1);

                holder.gzq_nr = convertView.findViewById(R.id.gzq_nr);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final View gzqhead_img_bg = holder.gzqhead_img_bg;
            final View gzqhead_img_bg1 = holder.gzqhead_img_bg1;
            // These fields point to the last-bound holder's header images, and are reset on every
            // getView call.
            gzqhead_img = holder.gzqhead_img;
            gzqhead_img1 = holder.gzqhead_img1;
            // Row 0 holds both the header and the first entry. Its content part is hidden only
            // when there are no entries, and other rows hide the header pieces that a recycled row
            // 0 view may have shown.
            if (position == 0) {
                holder.Gzqitem_head.setVisibility(View.VISIBLE);
                if (collectionlb.size() == 0) {
                    holder.gzq_nr.setVisibility(View.GONE);
                } else {
                    holder.gzq_nr.setVisibility(View.VISIBLE);
                }
                // Which of the two header images is visible reflects the filter: bg for all
                // entries, bg1 for the user's own.
                if (jztype.equals("")) {
                    holder.gzqhead_img_bg.setVisibility(View.VISIBLE);
                    holder.gzqhead_img_bg1.setVisibility(View.GONE);
                } else {
                    holder.gzqhead_img_bg1.setVisibility(View.VISIBLE);
                    holder.gzqhead_img_bg.setVisibility(View.GONE);
                }
                holder.gzqhead_img_bg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches to the user's own entries. The image is hidden and animated,
                        // and after the 450 ms animation bg1 is shown, jztype becomes "1", the
                        // host gets what = 1 and the first 20 rows reload. The visibility check
                        // ignores taps while it is already hidden.
                        if (gzqhead_img_bg.getVisibility() == View.VISIBLE) {
                            gzqhead_img_bg.setVisibility(View.GONE);
                            gzqhead_img_bg.startAnimation(animsetin1);
                            gzqhead_img_bg1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gzqhead_img_bg1.setVisibility(View.VISIBLE);
                                    gzqhead_img_bg.setVisibility(View.GONE);

                                    jztype = "1";
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = jztype;
                                    if (handler != null) {
                                        handler.sendMessage(msg);
                                    }
                                    httplb("0", "20");
                                }
                            }, 450);
                        }
                    }
                });
                holder.gzqhead_img_bg1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (gzqhead_img_bg1.getVisibility() == View.VISIBLE) {
                            // The reverse switch back to all entries. INVISIBLE hides bg1 during
                            // its 300 ms animation, then the views swap, jztype is cleared, the
                            // host is told and the first 20 rows reload.
                            gzqhead_img_bg1.setVisibility(View.INVISIBLE);
                            gzqhead_img_bg1.startAnimation(animsetin2);
                            gzqhead_img_bg1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gzqhead_img_bg.setVisibility(View.VISIBLE);
                                    gzqhead_img_bg1.setVisibility(View.GONE);
                                    jztype = "";
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = jztype;
                                    if (handler != null) {
                                        handler.sendMessage(msg);
                                    }
                                    httplb("0", "20");
                                }
                            }, 300);
                        }
                    }
                });
                // The header picture is tpurl plus the photo path read in setshuax; before that
                // call photo is null.
                UILUtils.displayImagejiao(tpurl + photo,
                        holder.gzqhead_img);
                UILUtils.displayImagejiao(tpurl + photo,
                        holder.gzqhead_img1);
                // The header background follows the same hour bands as gbtime. Example: hour 7
                // uses gzq_bg1 and hour 20 falls through to gzq_bg4.
                SimpleDateFormat sdf = new SimpleDateFormat("HH");
                int hour = Integer.parseInt(sdf.format(new java.util.Date()));
                if (hour > 5 && hour < 9) {
                    holder.gzq_bg.setBackgroundResource(R.drawable.gzq_bg1);

                } else if (hour > 8 && hour < 17) {
                    holder.gzq_bg.setBackgroundResource(R.drawable.bb_bg2);

                } else if (hour > 16 && hour < 19) {
                    holder.gzq_bg.setBackgroundResource(R.drawable.gzq_bg3);

                } else {
                    holder.gzq_bg.setBackgroundResource(R.drawable.gzq_bg4);

                }

            } else {
                holder.Gzqitem_head.setVisibility(View.GONE);
                holder.gzqhead_img_bg.setVisibility(View.GONE);
                holder.gzqhead_img_bg1.setVisibility(View.GONE);
                holder.gzq_nr.setVisibility(View.VISIBLE);
            }
            if (collectionlb.size() > 0) {
                final View Gzqpd_more = holder.Gzqpd_more;
                gzqdata data = collectionlb.get(position);
                String praisecount = data.getPraiseCount();
                final String commentCount = data.getCommentCount();// 评论数量
                String createDate = data.getCreateDate(); //时间
                String userName = data.getUserName(); //用户名
                String message = data.getMessage();// 消息
                final String userId = data.getUserId(); // 用户id
                final String photos = data.getPhotos();
                final String thumbs = data.getThumbs();
                final String isMyPraise = data.getIsMyPraise();// 是否点赞
                String head = data.getUserPhoto(); // 头像
                final String address = data.getAddress(); // 地址
                final String pt = data.getPt(); // 经纬度
                if (isMyPraise.equals("1")) {
                    holder.nbkhxqitem2_dzs_image.setImageResource(R.drawable.dz_ok);
                } else {
                    holder.nbkhxqitem2_dzs_image.setImageResource(R.drawable.dz_no);
                }
                // An empty photos string gives a grid with no cells. Otherwise full-size paths and
                // thumbnail paths are split on "*" and paired by index. Example: "a*b" gives two
                // cells.
                if (photos.equals("")) {
                    GridAdapter grid_Adapter = new GridAdapter(null, null);
                    holder.Gzqpd_noScrollGridView1.setAdapter(grid_Adapter);
                } else {
                    String[] tp = photos.split("\\*");
                    String[] tpsuo = thumbs.split("\\*");
                    GridAdapter grid_Adapter = new GridAdapter(tp, tpsuo);
                    holder.Gzqpd_noScrollGridView1.setAdapter(grid_Adapter);
                }

                // The avatar is loaded from tpurl plus the entry's user photo path.
                UILUtils.displayImagejiao(tpurl + head, holder.Gzqpd_img);
                if (message.equals("")) {
                    holder.Gzqpd_text.setVisibility(View.GONE);
                } else {
                    holder.Gzqpd_text.setVisibility(View.VISIBLE);
                }
                holder.Gzqpd_text.setText(message);
                holder.Gzqpd_time.setText(createDate);
                holder.Gzqpd_name.setText(userName);
                holder.nbkhxqitem2_dzs_text.setText("点赞(" + praisecount + ")");
                holder.nbkhxqitem2_pl_text.setText("评论(" + commentCount + ")");
                // The address label shows only when the entry has an address.
                if (address.equals("")) {
                    holder.gzq_item_dz.setVisibility(View.GONE);
                } else {
                    holder.gzq_item_dz.setVisibility(View.VISIBLE);
                }
                holder.gzq_item_dz.setText(address);
                holder.gzq_item_dz.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {// 地图
                        // pt is split on a comma. The first part goes in the "jingdu" extra, the
                        // second in "weidu", and the address text in "dz".
                        String[] split = pt.split(",");
                        Intent intent = new Intent(content,
                                MapckActivity.class);
                        intent.putExtra("jingdu", split[0]);
                        intent.putExtra("weidu", split[1]);
                        intent.putExtra("dz", address);
                        startActivity(intent);
                    }
                });
                // The delete button shows for role "1" or for entries by the current user. The
                // local userId hides the field of the same name, so the field is reached through
                // Fragment_WorkLog.this.
                if (role.equals("1") || userId.equals(Fragment_WorkLog.this.userId)) {// 删除
                    holder.Gzqpd_sc.setVisibility(View.VISIBLE);
                    holder.Gzqpd_sc
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A confirmation dialog is shown first. Only its confirm
                                    // button reads the row's id and sends the delete.
                                    DialogUtils
                                            .showDialog(
                                                    content,
                                                    "提示",
                                                    "删除后所有人都看不到这条工作圈分享，确定吗？",
                                                    new OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                View v) {
                                                            gzqdata gzqdata = collectionlb
                                                                    .get(position);
                                                            String ids = gzqdata
                                                                    .getIds();
                                                            httpscgz(ids,
                                                                    position);
                                                        }
                                                    }, null);
                                }
                            });
                } else {
                    holder.Gzqpd_sc.setVisibility(View.GONE);
                }

                holder.nbkhxqitem2_dzs
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {// 点赞列表
                                gzqdata gzqdata = collectionlb
                                        .get(position);
                                String ids = gzqdata.getIds();
                                Intent intent = new Intent(content,
                                        GzqdzActivity.class);
                                intent.putExtra("id", ids);
                                startActivity(intent);
                            }
                        });
                holder.nbkhxqitem2_pl_text
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {// 评论
                                gzqdata gzqdata = collectionlb
                                        .get(position);
                                String ids = gzqdata.getIds();
                                Intent intent = new Intent(content,
                                        GzqplActivity.class);
                                intent.putExtra("id", ids);
                                intent.putExtra("type", "WorkLog");
                                // Started for a result with request code 1, so onActivityResult
                                // can refresh counts after comments are made there.
                                startActivityForResult(intent, 1);
                            }
                        });
                holder.Gzqpd_more.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pos is stored here for onClick. The popup label becomes "取消" when the
                        // user already praised this entry and "点赞" otherwise.
                        pos = position;
                        Gzqpd_more.getLocationOnScreen(location);
                        if (isMyPraise.equals("1")) {
                            gzq_pop_dzs_text.setText("取消");
                        } else {
                            gzq_pop_dzs_text.setText("点赞");
                        }
                        // The popup is placed left of the button by 16*dp10 px and raised by
                        // dp10/4 px. Example: with dp10 = 30 px, x is shifted by 480 and y by 7,
                        // the quarter being cut by integer division.
                        gzq_pop.showAtLocation(Gzqpd_more, Gravity.NO_GRAVITY,
                                location[0] - dp10 * 16, location[1] - dp10 / 4);

                    }
                });

            }

            return convertView;
        }

    }

    /**
     * Caches the view lookups for one feed row; GzqAdapter stores it in the row's tag.
     */
    private class ViewHolder {
        ImageView Gzqpd_img;
        ImageView Gzqpd_more;
        ImageView nbkhxqitem2_dzs_image;
        TextView Gzqpd_text;
        TextView Gzqpd_time;
        TextView Gzqpd_name;
        TextView Gzqpd_sc;
        TextView nbkhxqitem2_dzs_text;
        TextView nbkhxqitem2_pl_text;
        View nbkhxqitem2_dzs;
        TextView gzq_item_dz;
        NoScrollGridView Gzqpd_noScrollGridView1;
        View Gzqitem_head;
        CircularImage gzqhead_img;
        View gzqhead_img_bg;
        CircularImage gzqhead_img1;
        View gzqhead_img_bg1;
        View gzq_bg;
        View gzq_nr;
    }

    /**
     * Thumbnail grid for one entry. tp holds full-size paths and tpsuo holds thumbnail paths,
     * matched by index.
     */
    private class GridAdapter extends BaseAdapter {
        private String[] tp;
        private String[] tpsuo;

        public GridAdapter(String[] tp, String[] tpsuo) {
            this.tp = tp;
            this.tpsuo = tpsuo;
        }

        @Override
        public int getCount() {
            // The full-size array sets the cell count; null, used for entries without photos,
            // gives zero cells.
            if (tp == null) {
                return 0;
            }
            return tp.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GridViewHolder gridHolder;
            if (convertView == null) {
                gridHolder = new GridViewHolder();
                convertView = inflater.inflate(R.layout.gzq_grid_item, null);
                gridHolder.mbaddrw_grid_item_image = (ImageView) convertView
                        .findViewById(R.id.mbaddrw_grid_item_image);
                convertView.setTag(gridHolder);
            } else {
                gridHolder = (GridViewHolder) convertView.getTag();
            }
            // Tapping a cell opens the viewer with the whole full-size array and the tapped index.
            gridHolder.mbaddrw_grid_item_image
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(content,
                                    TpllActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("tpurl", tp);
                            bundle.putInt("pos", position);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
            if (isIdle) {
                // A cell gets a thumbnail only when the thumbnail array has an entry at its index;
                // if there are fewer thumbnails than photos, the extra cells stay without an
                // image.
                if (tpsuo.length > position) {
                    UILUtils.displayImagezfx(tpurl + tpsuo[position],
                            gridHolder.mbaddrw_grid_item_image);

                }
            }
            return convertView;
        }

    }

    /**
     * Caches the image view of one grid cell.
     */
    private class GridViewHolder {
        ImageView mbaddrw_grid_item_image;
    }

    /**
     * The handler gets what = 1 when the header filter is switched and what = 2 after each
     * successful list load, with jztype in obj both times.
     */
    public void sethandle(Handler handler) {
        this.handler = handler;
    }

    /**
     * For the host to call: reloads the feed at its current size only when the hour band has
     * changed since the last check, the same rule as onStart.
     */
    public void setpdsj() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        int hour = Integer.parseInt(sdf.format(new java.util.Date()));
        if (hour > 5 && hour < 9) {
            if (!gbtime.equals("1")) {
                httplb("0", "" + collectionlb.size());
            }
            gbtime = "1";
        } else if (hour > 8 && hour < 17) {
            if (!gbtime.equals("2")) {
                httplb("0", "" + collectionlb.size());
            }
            gbtime = "2";
        } else if (hour > 16 && hour < 19) {

            if (!gbtime.equals("3")) {
                httplb("0", "" + collectionlb.size());
            }
            gbtime = "3";
        } else {

            if (!gbtime.equals("4")) {
                httplb("0", "" + collectionlb.size());
            }
            gbtime = "4";
        }
    }

}
