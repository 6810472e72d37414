/*
 * Shows the payment records of one order in a pull-to-refresh list, with optional swipe actions to
 * edit or delete a record. The order id from the intent filters the server query, and the "can"
 * extra equal to "1" turns the swipe menu on. Every load (the first one, a refresh, a load-more,
 * and the reload after an edit or a delete) fetches the whole list again and replaces collection,
 * which the adapter reads directly. Edits open OrderPaymentInfo_Activity with request code 1. When
 * it returns with data, this screen reloads and sets isEdited, so leaving by either back path
 * returns result code 1 to its own caller.
 */
package com.melviza.xuntusg.Index.Order;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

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
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;

/**
 * 此类用于： 客户-订单回款列表
 */
public class OrderPaymentList_Activity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    // 列表数据
    private ArrayList<orderhkdata> collection = new ArrayList<orderhkdata>();//listview
    /**
     * Holds the parsed reply before it is copied into collection. Each response replaces it with a
     * new list.
     */
    private ArrayList<orderhkdata> collectionadd = new ArrayList<orderhkdata>();//listview
    //列表布局
    private XListView mListView;
    /**
     * Set to "1" after a successful delete or an edit that returned data. Both back paths then
     * report result code 1.
     */
    private String isEdited = "";
    // 适配器-
    private OrderPaymentAdapter adapter;
    /**
     * Overwritten in initbar by the "can" extra. Only the exact value "1" enables the swipe menu.
     */
    private String canEditPay = "1";
    // 合同ID
    private String id;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentlist);
        // 初始化基础数据
        initbar();
        // 初始化页面控件
        initview();
        // Runs after initview because the response callbacks use mListView and adapter.
        GetPaymentList(0);
    }

    /**
     * 功能：初始化标题栏
     */
    private void initbar() {
        // The order id. GetPaymentList sends it as the filter "OrderId=<id>".
        id = getIntent().getStringExtra("id");
        canEditPay = getIntent().getStringExtra("can");
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.nbtitlebar_title)).setText("回款列表");
        findViewById(R.id.titlebar_addon_holder).setVisibility(View.GONE);
        findViewById(R.id.titlebar_more_holder).setVisibility(View.GONE);
        findViewById(R.id.titlebar_btn_holder).setVisibility(View.GONE);
    }

    /**
     * 功能：初始化页面控件
     */
    private void initview() {
        //上拉控件
        mListView = (XListView) findViewById(R.id.payment_list);
        // Load-more calls GetPaymentList(1), which fetches the same full list as a refresh. The
        // only difference is the "no more data" toast.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this); //上拉控件，监控
        adapter = new OrderPaymentAdapter();
        //动态显示数据 适配器
        mListView.setAdapter(adapter);

        if (canEditPay.equals("1")) {
            // Adds two items in a fixed order, edit first and delete second. onMenuItemClick
            // relies on this: index 0 edits and index 1 deletes.
            XlSwipeMenuCreator creator = new XlSwipeMenuCreator() {

                @Override
                public void create(XlSwipeMenu menu) {
                    // create "编辑" item
                    XlSwipeMenuItem editItem = new XlSwipeMenuItem(getApplicationContext());
                    // set item background
                    editItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00, 0x00)));
                    // set item width
                    editItem.setWidth(DisplayUtil.dip2px(OrderPaymentList_Activity.this, 70));
                    // set item title
                    editItem.setTitle("编辑");
                    // set item title fontsize
                    editItem.setTitleSize(18);
                    // set item title font color
                    editItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(editItem);

                    // create "删除" item
                    XlSwipeMenuItem deleteItem = new XlSwipeMenuItem(getApplicationContext());
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x80, 0x40)));
                    // set item width
                    deleteItem.setWidth(DisplayUtil.dip2px(OrderPaymentList_Activity.this, 70));
                    deleteItem.setTitle("删除");
                    // set item title fontsize
                    deleteItem.setTitleSize(18);
                    // set item title font color
                    deleteItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };
            // set creator
            mListView.setMenuCreator(creator);

            mListView.setOnMenuItemClickListener(new XListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(final int position, XlSwipeMenu menu, int index) {
                    // The row position is used directly as an index into collection, the same list
                    // the adapter draws from.
                    final orderhkdata payment = collection.get(position);
                    switch (index) {
                        case 0:
                            //编辑
                            String memo = payment.getMemo();//备注
                            String date = payment.getPaymentDate();//日期
                            String money = payment.getMoney();//金额
                            Intent intent = new Intent(OrderPaymentList_Activity.this, OrderPaymentInfo_Activity.class);
                            // These extras match the keys OrderPaymentInfo_Activity reads. A
                            // non-null id puts that screen into edit mode.
                            intent.putExtra("id", payment.getId());
                            intent.putExtra("orderId", payment.getOrderId());
                            intent.putExtra("customerId", payment.getCustomerId());
                            intent.putExtra("memo", memo);
                            intent.putExtra("paymentDate", date);
                            intent.putExtra("money", money);
                            // Request code 1 is the only one onActivityResult reloads for.
                            startActivityForResult(intent, 1);
                            break;
                        case 1:
                            //删除
                            DialogUtils.showDialog(OrderPaymentList_Activity.this, "提示", "是否删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DeletePayment(payment.getId());
                                }
                            }, null);
                            break;
                    }
                }
            });
        }
    }

    @Override public void onBackPressed() {
        // Tells the caller the payments changed, so it can refresh. Without an edit or delete, no
        // result is set.
        if (isEdited.equals("1")) {
            Intent intent = new Intent();
            setResult(1, intent);
        }
        super.onBackPressed();
    }

    /**
     * 功能：此类用于处理页面UI点击事件。
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            //返回按钮
            case R.id.nbtitlebar_back:
                // Same result rule as onBackPressed, applied to the title-bar back button.
                if (isEdited.equals("1")) {
                    Intent intent = new Intent();
                    setResult(1, intent);
                }
                finish();
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen sets a non-null empty intent only when a save succeeds. Leaving it any
        // other way gives null data, so the list is not reloaded.
        if (requestCode == 1 && data != null) {
            GetPaymentList(0);
            isEdited = "1";
        }
    }

    /**
     * 功能： 删除
     */
    private void DeletePayment(String id) {
        //判断网络是否连接
        if (NetUtils.isNetConnected(OrderPaymentList_Activity.this)) {
            //请求参数
            Map<String, String> map = new HashMap<String, String>();
            //加入 token 键值对
            map.put("token", token);
            // 加入其他键值对
            map.put("id", id);
            // A network error only stops the refresh indicators. The user sees no message.
            HTTPUtils.postVolley(cliang.all_url + "DeletePayment", map, new VolleyListener() {
                @Override public void onErrorResponse(VolleyError error) {
                    onLoad();
                }

                @Override public void onResponse(String result) {
                    if (result != null && !result.equals("")) {
                        // A reply whose value (cut 8/3) is 1 counts as success, as in
                        // SavePayment.
                        if (result.length()>11&&result.substring(8, result.length()-3).equals("1")) {
                            //成功
                            ToastUtils.show(OrderPaymentList_Activity.this, "删除成功");
                            // Marked before the reload so that leaving the screen reports the
                            // change even if the reload fails.
                            isEdited = "1";
                            //开启刷新
                            GetPaymentList(0);
                        } else {
                            //不成功
                            ToastUtils.show(OrderPaymentList_Activity.this, "删除失败");
                        }
                    }
                }
            });
        } else {
            Toast.makeText(OrderPaymentList_Activity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 功能：获取回款列表数据
     *
     * @param isloadmore 如果为1加载更多
     */
    private void GetPaymentList(final int isloadmore) {
        //判断网络是否连接
        if (NetUtils.isNetConnected(OrderPaymentList_Activity.this)) {
            //请求参数
            Map<String, String> map = new HashMap<String, String>();
            //加入 token 键值对
            map.put("token", token);
            // 加入其他键值对
            map.put("filter", "OrderId=" + id);

            // Has no page or offset parameter, so each call returns the whole list for the order.
            HTTPUtils.postVolley(cliang.all_url + "GetPaymentList", map, new VolleyListener() {
                @Override public void onErrorResponse(VolleyError error) {
                    // 上拉刷新关闭
                    onLoad();
                }

                @Override public void onResponse(String result) {
                    if (result != null && result.length() > 11) {
                        // Strips 8 leading and 3 trailing characters to leave the JSON array. For
                        // example, a 50-character reply parses characters 8 to 46. A shorter reply
                        // (an error text) holds no list and leaves the list as it was.
                        String st = result.substring(8, result.length() - 3);
                        Gson gson = new Gson();
                        // Gson builds a new List<orderhkdata> from the array text.
                        collectionadd = gson.fromJson(st, new TypeToken<List<orderhkdata>>() {
                        }.getType());
                        // 判断加载更多
                        if (isloadmore == 1) {
                            //数量未变，数据已经加载完毕
                            if (collectionadd.size() == collection.size()) {
                                ToastUtils.show(OrderPaymentList_Activity.this, getString(R.string.jiaztext));
                            }
                        }
                        //addAll
                        collection.clear();
                        collection.addAll(collectionadd);
                        adapter.notifyDataSetChanged();
                    }
                    // 上拉刷新关闭
                    onLoad();
                }
            });
        } else {
            // 上拉刷新关闭
            onLoad();
            Toast.makeText(OrderPaymentList_Activity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 功能：数据传递-适配器。
     */
    private class OrderPaymentAdapter extends BaseAdapter {

        /**
         * Row count follows collection, so notifyDataSetChanged after a reload redraws every
         * record.
         */
        @Override public int getCount() {
            return collection.size();
        }

        @Override public Object getItem(int position) {
            return null;
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        /**
         * Row views are reused through a ViewHolder stored in the view's tag. Only a new view runs
         * the findViewById lookups.
         */
        @Override public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.orderhk_listitem, null);
                holder.customerName = (TextView) convertView.findViewById(R.id.listitem_customername);
                holder.payDate = (TextView) convertView.findViewById(R.id.listitem_paydate);
                holder.money = (TextView) convertView.findViewById(R.id.listitem_money);
                holder.memo = (TextView) convertView.findViewById(R.id.listitem_memo);
                holder.userPhoto = (ImageView) convertView.findViewById(R.id.listitem_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is reset on each call, so a reused view never shows values from an
            // earlier row.
            orderhkdata payment = collection.get(position);
            String userPhoto = payment.getUserPhoto();//用户头像。
            String memo = payment.getMemo();//备注
            String payDate = payment.getPaymentDate();//日期
            String money = payment.getMoney();//金额
            String customerName = payment.getCustomerName();//客户名称
            holder.payDate.setText(payDate);
            holder.money.setText(money);
            holder.memo.setText(memo);
            holder.customerName.setText(customerName);
            //加载图片。
            UILUtils.displayImagejiao(cliang.cstp_url + userPhoto, holder.userPhoto);
            return convertView;
        }
    }

    private class ViewHolder {
        TextView customerName;
        TextView payDate;
        TextView money;
        TextView memo;
        ImageView userPhoto;
    }

    /**
     * 功能：停止刷新与加载
     */
    private void onLoad() {
        // Stops both the pull-down and the load-more indicators, since the same method ends either
        // kind of load.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    /**
     * 功能：刷新
     */
    @Override public void onRefresh() {
        // A pull-down refresh does a full reload with no toast.
        GetPaymentList(0);
    }

    /**
     * 功能：加载
     */
    @Override public void onLoadMore() {
        // Passes 1 so that an unchanged count shows the "all loaded" toast.
        GetPaymentList(1);
    }

    /**
     * Inflates this screen's options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.orderyhk, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
