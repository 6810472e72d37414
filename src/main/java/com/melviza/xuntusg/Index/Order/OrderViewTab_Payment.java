/*
 * Shows the payments of one order in a pull-to-refresh list and lets the user delete them when the
 * server allows it. onCreateView inflates the layout once, reads the token, asks
 * GetEditPaymentPermission for the edit right, builds the list and requests GetPaymentList. Later
 * refreshes, load-more, external getshuax calls and successful deletes all go back through
 * httphklb. Each list response replaces collection as a whole and notifies OrderPaymentAdapter,
 * which reads collection by position. The order id must be set through setid before the view is
 * created, because the first list request is sent from onCreateView.
 */
package com.melviza.xuntusg.Index.Order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.orderhkdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shanc.XlSwipeMenu;
import shanc.XlSwipeMenuCreator;
import shanc.XlSwipeMenuItem;

import util.DialogUtils;
import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;

/**
 * Tab listing the payments recorded against one order. Every refresh or load-more fetches the
 * whole list again. The swipe-to-delete menu is attached only after the edit-permission request
 * answers with a value (cut 8/3) of "1".
 */
public class OrderViewTab_Payment extends Fragment implements XListView.IXListViewListener {


    private LayoutInflater inflater;
    private XListView mListView;
    private OrderPaymentAdapter adapter;
    private View inflate;
    private Context content;
    /**
     * id is the order id used in the list filter; isxg starts empty and is set to "1" after a
     * successful delete.
     */
    private String id,customerId,isxg="";
    private String token;
    /**
     * collection backs the adapter; collectionadd holds the most recently parsed response before
     * it is copied in, so its size can be compared with the rows already shown.
     */
    private ArrayList<orderhkdata> collection= new ArrayList<orderhkdata>();
    private ArrayList<orderhkdata> collectionadd= new ArrayList<orderhkdata>();
    private String canEditPay="0";

    /**
     * Detaches the kept root view from its container so onCreateView can hand the same view back
     * later without inflating again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) inflate.getParent();
        parent.removeView(inflate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The view and its requests are created only on the first call; later calls return the
        // kept view with its rows as they were.
        if (inflate ==null) {

            inflate = inflater.inflate(R.layout.fragment_orderpayment, container, false);

            content = getActivity();
            this.inflater = inflater;

            //获取token的值
            token = (String) SharedPreferencesUtils.getBySp(content, "userdata","token").get("token");

            // The token must be read first, since both the permission request and the list request
            // put it in their parameters.
            httpValidateEdit();

            // With no network httphklb calls onLoad at once, which needs mListView, so initview
            // must run before the first list request.
            initview();

            httphklb(0);
        }



        return inflate;


    }



    private void initview() {


        mListView = (XListView) inflate.findViewById(R.id.orderpayment_ListView);
        // Load-more stays enabled; each pull-up fetches the full list again through onLoadMore.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        adapter = new OrderPaymentAdapter();
        mListView.setAdapter(adapter);

    }


    //删除订单货款
    private void httpsc(String id){
        // Deletes one payment by its id, then reloads the list. An empty response does nothing,
        // and a response whose value (cut 8/3) is "1" counts as success.
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("id", id);
            HTTPUtils.postVolley(cliang.all_url+"DeletePayment", params, new VolleyListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed delete request only stops any running indicator; no message is
                    // shown.
                    onLoad();
                }

                @Override
                public void onResponse(String response) {

                    if (response == null || response.equals("")) {

                    }else if (response.length()>11&&response.substring(8, response.length()-3).equals("1")){

                        ToastUtils.show(content, "删除成功");
                        // After success the list is reloaded from the server rather than the row
                        // being removed locally, so the shown rows match what the server kept.
                        isxg="1";
                        httphklb(0);
                    }else{
                        ToastUtils.show(content, "删除失败");
                    }
                }
            });


        } else {
            Toast.makeText(content, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     *
     * 订单货款列表
     */

    private void httphklb(final int isloadmore){
        // Reloads the whole payment list; isloadmore is 1 for load-more and 0 otherwise. There is no
        // paging, so load-more fetches the same full list.
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            // Only payments whose OrderId equals the id given through setid are requested.
            params.put("filter", "OrderId=" + id);
            HTTPUtils.postVolley(cliang.all_url+"GetPaymentList", params, new VolleyListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request keeps the current rows and only stops the indicators.
                    onLoad();
                }

                @Override
                public void onResponse(String response) {

                    if (response == null || response.length() <= 11) {

                    }else{
                        // Strips a fixed 8-character prefix and 3-character suffix around the JSON
                        // array. A 30-character response keeps indices 8 to 26, which is 19
                        // characters. A shorter response (an error text) is skipped above.
                        response = response.substring(8,response.length()-3);
                        Gson gson = new Gson();
                        // Gson builds a new list for each response, replacing the previous
                        // collectionadd.
                        collectionadd=gson.fromJson(response,
                                new TypeToken<List<orderhkdata>>() {
                                }.getType());

                        // When load-more returns as many rows as are already shown, nothing new
                        // arrived: with 5 shown and 5 returned the jiaztext notice appears, while
                        // 6 returned simply shows the sixth row.
                        if (isloadmore == 1
                                && collectionadd.size() == collection.size()) {
                            ToastUtils.show(content, content.getString(R.string.jiaztext));

                        }
                        // The rows are replaced, not appended, because each response already holds
                        // the whole list; appending would show every payment twice after a
                        // load-more.
                        collection.clear();
                        collection.addAll(collectionadd);

                        adapter.notifyDataSetChanged();

                    }

                    // Called after every response, valid or too short, so the refresh or load-more
                    // indicator does not stay running.
                    onLoad();
                }
            });
        } else {
            onLoad();
            Toast.makeText(content, "请连接网络", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Stops both indicators because refresh and load-more finish through the same request, and
     * sets the last-refresh label to 刚刚.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }



    /**
     * Adapter over collection; rows are read straight from that list, so getItem and getItemId
     * carry no data and callers index collection themselves.
     */
    private class OrderPaymentAdapter extends BaseAdapter {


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

            ViewHolder viewHolder;

            // A row is inflated and its four views looked up only when no recycled view is given;
            // recycled rows reuse the holder stored in their tag.
            if (convertView == null) {

                viewHolder = new ViewHolder();


                // Inflates with the fragment's getLayoutInflater and a null parent, so the row is
                // not attached here; the list attaches the returned view.
                convertView = getLayoutInflater().inflate(R.layout.orderpayment_listitem, null);

                viewHolder.listitem_pay=(TextView) convertView.findViewById(R.id.listitem_pay);
                viewHolder.listitem_payDate=(TextView)convertView.findViewById(R.id.listitem_payDate);
                viewHolder.listitem_memo = (TextView) convertView.findViewById(R.id.listitem_memo);
                viewHolder.listitem_img = (ImageView) convertView.findViewById(R.id.listitem_img);



                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();

            }

            orderhkdata payment = collection.get(position);

            String imgurl = payment.getUserPhoto();
            String memo = payment.getMemo();
            String payDate = payment.getPaymentDate();
            String pay = payment.getMoney();


            viewHolder.listitem_payDate.setText(payDate);
            viewHolder.listitem_pay.setText(pay);
            viewHolder.listitem_memo.setText(memo);



            // The photo URL is cliang.cstp_url followed by the row's user photo path.
            UILUtils.displayImagejiao(cliang.cstp_url + imgurl, viewHolder.listitem_img);


            return convertView;
        }




    }

    /**
     * Both pull directions call httphklb; the flag only decides whether the no-new-rows notice can
     * appear.
     */
    @Override
    public void onRefresh() {
        httphklb(0);
    }

    @Override
    public void onLoadMore() {
        httphklb(1);
    }

    private class ViewHolder {

        TextView listitem_pay;
        TextView listitem_payDate;
        TextView listitem_memo;
        ImageView listitem_img;

    }




    /**
     * Must be called before onCreateView, because the first list request is sent from there with
     * this id.
     */
    public void setid(String id) {
        this.id = id;
    }

    /**
     * Reloads the list as a plain refresh, so the load-more notice never appears.
     */
    public void getshuax() {
        httphklb(0);
    }

    /**
     * Asks the server whether payments may be edited. The token must be set before the call, and
     * mListView must exist by the time the response arrives. With no network connection no request
     * is made, so rows get no swipe menu.
     */
    private String httpValidateEdit()
    {
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);

            HTTPUtils.postVolley(cliang.all_url+"GetEditPaymentPermission", params, new VolleyListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(String response) {
                    // A response whose value (cut 8/3) is "1" grants the menu. On any other answer,
                    // or on a request error, rows get no swipe menu.
                    if (response.length()>11&&response.substring(8, response.length()-3).equals("1")){
                        // The creator gives each row's menu a single red item, 70 dp wide, with a
                        // white title 删除 of size 18.
                        XlSwipeMenuCreator creator = new XlSwipeMenuCreator() {

                            @Override
                            public void create(XlSwipeMenu menu) {
                                XlSwipeMenuItem deleteItem = new XlSwipeMenuItem(
                                        content);
                                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                                        0xff, 0x00, 0x00)));
                                deleteItem.setWidth(DisplayUtil.dip2px(content, 70));
                                deleteItem.setTitle("删除");
                                deleteItem.setTitleSize(18);
                                deleteItem.setTitleColor(Color.WHITE);
                                menu.addMenuItem(deleteItem);
                            }
                        };
                        //滑动控件
                        mListView.setMenuCreator(creator);
                        mListView.setOnMenuItemClickListener(new XListView.OnMenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(int position, XlSwipeMenu menu, int index) {

                                // The payment is taken from collection by the menu position when
                                // the item is clicked, so the dialog deletes the row that was
                                // swiped.
                                final orderhkdata payment=collection.get(position);

                                // Index 0 is the only item the creator adds; case 1 does nothing.
                                switch (index) {
                                    case 0:

                                        // Nothing is sent until the dialog's confirm button is
                                        // clicked; no listener is passed for the other button.
                                        DialogUtils.showDialog(content, "提示", "是否删除", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                httpsc(payment.getId());
                                            }
                                        }, null);

                                        break;

                                    case 1:
                                        break;
                                }


                            }
                        });
                    }
                }});
        }
        return canEditPay;
    }

}
