/*
 * Shows one customer's action records in a pull-to-refresh list and lets the user praise or
 * comment on each record. onCreateView inflates the layout once, wires the list and adapter in
 * initview, and loads the first 20 rows through GetActionList. GetActionList posts the token, a
 * CustomerId filter and a row window to the server, then either replaces or extends collection.
 * Refresh and setshuax reload from row 0, and load-more asks for 10 rows starting at the current
 * size. The adapter draws rows straight from collection; the praise area calls Praise, which
 * changes that row's data in place, and the comment area opens GzqplActivity.
 */
package com.melviza.xuntusg.Index.Customer;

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
import com.melviza.xuntusg.Index.Action.ActionView_Activity;
import com.melviza.xuntusg.R;
import com.melviza.xuntusg.WorkLog.GzqplActivity;

import constant.cliang;

import data.actionData;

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

public class CustomerViewTab2_Fragment extends Fragment implements XListView.IXListViewListener{

    //上下文对象
    private Context content;
    //流布局
    private View inflate;

    //语句集合
    private ArrayList<actionData> collection=new ArrayList<actionData>();
    /**
     * Holds only the page most recently parsed by GetActionList; it is replaced on every response
     * and then appended to collection.
     */
    private ArrayList<actionData> collectionadd=new ArrayList<actionData>();

    //token
    private String  token;
    /**
     * Customer id used in the CustomerId filter; setid must be called before onCreateView, because
     * the first request is sent from there.
     */
    private String id;

    /**
     * Inflater kept from onCreateView so the adapter can inflate rows later.
     */
    private LayoutInflater inflater;

    private XListView mListView;
    /**
     * Created in initview and read by Praise and GetActionList, so both rely on initview having
     * run.
     */
    private Nbkhxqitem2Adapter adapter;

    /**
     * The inflated view is cached and handed back by later onCreateView calls; it is detached from
     * its old parent here because Android refuses to add a view that already has a parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup  vg= (ViewGroup) inflate.getParent();
        vg.removeView(inflate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Setup and the first load happen only the first time, so coming back to this fragment
        // keeps the loaded rows instead of fetching them again.
        if (inflate==null) {

            inflate=inflater.inflate(R.layout.fragment_nbkhxqitem2, container, false);

            //上下文对象赋值
            content=getActivity();
            this.inflater=inflater;

            initview();

            GetActionList("0","20");

        }

        return inflate;
    }

    private void initview() {

        // The login token is read once from the userdata preferences and sent with every request
        // made by this fragment.
        token=(String)SharedPreferencesUtils.getBySp(content,"userdata","token").get("token");

        mListView= (XListView) inflate.findViewById(R.id.payment_list);
        // Enables the load-more footer; onRefresh and onLoadMore below are the callbacks
        // registered on the next line.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        adapter = new Nbkhxqitem2Adapter();

        //设置adapter
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions reported by the list are one higher than the index into collection, so
                // position 1 maps to collection.get(0).
                actionData data = CustomerViewTab2_Fragment.this.collection.get(position - 1);
                //获取到对象信息后传值到详情页面展示数据
                Intent intent = new Intent(content, ActionView_Activity.class);
                intent.putExtra("id",data.getId());
                intent.putExtra("type","1");
                // Any result that comes back with a non-null Intent triggers a reload in
                // onActivityResult.
                startActivityForResult(intent, 1);

            }

        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the request code (1 for the detail page, 2 for comments), a returned Intent
        // reloads from row 0 with top set to the current size. With 30 rows shown, that is
        // currentRow 0 and top 30, so the visible rows are refreshed without shrinking the list.
        if(data!=null) {
            GetActionList("0", "" + collection.size());
        }
    }



    // 客户点赞
    private void Praise(final actionData data) {
        // 判断网络连接
        if (!NetUtils.isNetConnected(content)) {
            ToastUtils.show(content, "请连接网络");
            return;
        }
        // 提交到服务器参数
        Map<String, String> map = new HashMap<String, String>();

        map.put("token", token);
        map.put("type", "Action");
        map.put("id", data.getId());

        // The post names the record kind as Action and sends the record id; the server reply is
        // read as the new praise state of that record.
        HTTPUtils.postVolley(cliang.all_url + "Praise", map,
                new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                    @Override
                    public void onResponse(String response) {
                        // An empty body is ignored. Otherwise the first 9 and last 4 characters
                        // are cut off, and the remainder is parsed as a JSON object.
                        if (response == null || response.equals("")) {
                            return;
                        }
                        //取出有用json内容
                        String substring = response.substring(9, response.length() - 4);
                        try {
                            JSONObject obj = new JSONObject(substring);
                            String str = obj.getString("data");
                            // The data string holds a flag in its first character, skips the
                            // character at index 1, and gives the count from index 2 on. For a
                            // value starting with 1 and ending in 12 after that separator,
                            // MyPraise becomes 1 and PraiseCount becomes 12.
                            String flag = str.substring(0, 1);
                            String count = str.substring(2, str.length());
                            if (flag.equals("1")) {
                                data.setMyPraise("1");
                            } else {
                                data.setMyPraise("0");
                            }
                            data.setPraiseCount(count);
                            // Because data is the same object the adapter reads from collection, a
                            // redraw is enough to show the new icon and count.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //获取动态列表
    private void GetActionList(final String currentRow, String top) {

        //先判断网络是否通畅
        if(NetUtils.isNetConnected(content)){

            //提交到服务器的 键值对集合
            Map<String,String> map=new HashMap<String,String>();

            // currentRow is the zero-based offset of the first row wanted and top is how many rows
            // to return.
            map.put("token", token);
            map.put("filter", "CustomerId="+id);
            map.put("currentRow",currentRow);
            map.put("top", top);

            HTTPUtils.postVolley(cliang.all_url+"GetActionList", map, new VolleyListener() {

                @Override
                public void onResponse(String response) {

                    // An empty body still ends the refresh or load-more animation, so the list
                    // never stays stuck spinning.
                    if(response==null||response.equals("")){
                        //结束下拉或者加载
                        onLoad();
                        return;
                    }

                    //取出有用json内容
                    String substring = response.substring(8, response.length()-3);

                    Gson gson=new Gson();
                    // The body is trimmed by 8 leading and 3 trailing characters, and what remains
                    // is parsed by Gson as an array of actionData.
                    collectionadd = gson.fromJson(substring, new TypeToken<List<actionData>>(){}.getType());

                    //往集合里赋值
                    if(currentRow.equals("0")){
                        // A request from row 0 is a full reload, so old rows are dropped before
                        // the new page is added.
                        collection.clear();
                    }else{
                        // A load-more that returns no rows shows the jiaztext string instead of
                        // changing the list.
                        if(collectionadd.size()==0){
                            ToastUtils.show(content, content.getString(R.string.jiaztext));

                        }
                    }
                    // Appending after the clear means a reload from 0 with top 20 leaves exactly
                    // the returned rows, while a load-more with offset 20 puts its rows after the
                    // existing 20.
                    collection.addAll(collectionadd);
                    adapter.notifyDataSetChanged();
                    //结束下拉或者加载
                    onLoad();
                }

                // A failed request only stops the list indicators; collection keeps its current
                // rows.
                @Override
                public void onErrorResponse(VolleyError error) {

                    //结束下拉或者加载
                    onLoad();
                }
            });
        }else{

            //结束下拉或者加载
            onLoad();
            ToastUtils.show(content, "请连接网络");
        }
    }

    //取消刷新
    private void onLoad() {
        // Stops both indicators because the same method ends pull-to-refresh and load-more, and
        // the shown refresh time is set to the fixed text 刚刚.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        //刷新重新取数据
        GetActionList("0","20");
    }

    /**
     * The offset is the number of rows already held; with 20 rows loaded this asks for rows 20 to
     * 29.
     */
    @Override
    public void onLoadMore() {
        //加载更多
        GetActionList(collection.size()+"","10");
    }

    /**
     * Setting the id does not reload by itself; the next GetActionList call uses it.
     */
    public void setid(String id) {
        this.id=id;
    }

    /**
     * Public entry for the host to force a full reload of the first 20 rows.
     */
    public void setshuax(){
        //刷新重新取数据
        GetActionList("0","20");
    }


    //自定义adapter
    private class Nbkhxqitem2Adapter extends BaseAdapter {
        /**
         * The row count is read live from collection, so notifyDataSetChanged after any change to
         * it is enough.
         */
        @Override
        public int getCount() {
            return collection.size();
        }

        /**
         * Rows are looked up directly in collection rather than through getItem or getItemId.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView,  ViewGroup parent) {
            // A recycled row already has its child views stored as a ViewHolder in its tag, so
            // findViewById runs only when a new row is inflated.
            ViewHolder holder;
            View view;
            // 判断是否需要重新生成view
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.fragment_action_listitem, null);
                holder.userPhoto = (ImageView) view.findViewById(R.id.userPhoto);
                holder.actionDate = (TextView) view.findViewById(R.id.lblActionDate);
                holder.customerName = (TextView) view
                        .findViewById(R.id.lblCustomerName);
                holder.userName = (TextView) view.findViewById(R.id.lblUserName);
                holder.memo = (TextView) view.findViewById(R.id.lblMemo);
                holder.signAddress = (TextView) view
                        .findViewById(R.id.lblSignAddress);
                holder.sign_holder = view.findViewById(R.id.sign_holder);
                holder.praise_holder = view.findViewById(R.id.praise_holder);
                holder.comment_holder = view.findViewById(R.id.comment_holder);
                holder.praiseCount = (TextView) view
                        .findViewById(R.id.lblPraiseCount);
                holder.commentCount = (TextView) view
                        .findViewById(R.id.lblCommentCount);
                holder.praiseImg = (ImageView) view.findViewById(R.id.imgPraise);
                holder.commentImg = (ImageView) view.findViewById(R.id.imgComment);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            //为了方便查找数据，取出列集合里的数据
            final actionData data = collection.get(position);

            //获取得到的数据
            String ActionTime = data.getActionTime();
            String ActionDate = data.getActionDate();
            String memo = data.getMemo();
            String userName = data.getUserName();

            String customerName = data.getCustomerName();
            String userPhoto = data.getUserPhoto();
            String address = data.getSignAddress();
            String isPraise = data.getMyPraise();
            String PraiseCount = data.getPraiseCount();
            String CommentCount = data.getCommentCount();
            String ContactName = data.getContactName();
            // 日期
            holder.actionDate.setText(ActionDate + "  " + ActionTime);
            // The contact name is appended after a dash only when it is non-empty, for example
            // customer A with contact B shows A-B.
            String name = customerName;
            if (!ContactName.equals("")) {
                name+="-"+ContactName;
            }
            holder.customerName.setText(name);

            holder.userName.setText(userName);
            // 动态内容
            memo=memo.replace("\\r\\n", "\n");
            // Before this line, each literal backslash-r backslash-n sequence in memo was turned
            // into a real line break; if memo is still empty, placeholder text is shown instead.
            holder.memo.setText(memo);
            if (memo.equals("")) {
                holder.memo.setText("没有填写工作内容");
            }
            // The sign-in address block is shown only for records with an address, and memo is
            // forced visible in both cases because recycled rows may be reused.
            if (!address.equals("")) {
                holder.signAddress.setText(address);
                holder.memo.setVisibility(View.VISIBLE);
                holder.sign_holder.setVisibility(View.VISIBLE);
            } else {
                holder.memo.setVisibility(View.VISIBLE);
                holder.sign_holder.setVisibility(View.GONE);
            }
            // 是否点赞
            if (isPraise.equals("1")) {
                // An isPraise value of 1 selects dz_ok; any other value selects dz_no.
                holder.praiseImg.setImageResource(R.drawable.dz_ok);
            } else {
                holder.praiseImg.setImageResource(R.drawable.dz_no);
            }
            holder.praiseCount.setText("点赞(" + PraiseCount + ")");
            holder.commentCount.setText("评论(" + CommentCount + ")");

            // The photo URL is the image base URL followed by the stored photo path.
            UILUtils.displayImagejiao(cliang.cstp_url + userPhoto, holder.userPhoto);

            // Both listeners are set again on every getView call, so a recycled row always acts on
            // the record it currently shows.
            holder.praise_holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Praise(data);
                }
            });
            holder.comment_holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(content, GzqplActivity.class);
                    intent.putExtra("id",data.getId());
                    intent.putExtra("type","Action");
                    // Request code 2 is not checked separately; onActivityResult reloads the list
                    // for it just as for the detail page.
                    startActivityForResult(intent,2);
                }
            });

            return view;

        }


    }
    /**
     * Caches the child views of one inflated row; one instance is stored in each row's tag.
     */
    private class ViewHolder {
        public ImageView userPhoto;
        public TextView actionDate;
        public TextView customerName;
        public TextView userName;
        public TextView memo;
        public TextView signAddress;
        public View sign_holder;
        public View praise_holder;
        public View comment_holder;
        public TextView praiseCount;
        public TextView commentCount;
        public ImageView praiseImg;
        public ImageView commentImg;

    }

}
