/*
 * Shows the product detail lines that belong to one parent record in a pull-to-refresh list, and
 * lets the user delete a line by swiping it. The parent id must be set through setid before the
 * view is created, because onCreateView loads the list with it right away. First load, refresh,
 * load-more, getshuax and a successful delete all go through httpbjlb, which replaces the whole
 * collection and notifies the adapter. onLoad then stops whichever list indicator is running. The
 * adapter and the swipe menu both index the shared collection, so a swiped position always maps to
 * the row shown.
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

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.orderproductdata;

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

public class OrderViewTab_Remind extends Fragment implements XListView.IXListViewListener {

    /**
     * Kept from onCreateView so the adapter can inflate rows later.
     */
    private LayoutInflater inflater;
    /**
     * Root view, inflated once and reused for the fragment's lifetime; a non-null value means the
     * list setup and the first load have already run.
     */
    private View inflate;
    private Context content;
    private XListView mListView;
    private OrderProductAdapter adapter;
    private String id;
    /**
     * Backing list that both the adapter and the delete menu index by position; it is only ever
     * refilled whole, never appended to.
     */
    private ArrayList<orderproductdata> collection = new ArrayList<>();
    /**
     * Most recently parsed server list; on load-more its size is compared with collection before
     * it is copied in.
     */
    private ArrayList<orderproductdata> collectionadd = new ArrayList<>();
    private String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Building only on the first call keeps the list state and avoids a second network load
        // when the fragment's view is created again.
        if (inflate == null) {
            inflate = inflater.inflate(R.layout.fragment_projectproduct, container, false);
            content = getActivity();
            this.inflater = inflater;
            initview();
            httpbjlb(0);
        }
        return inflate;
    }

    @Override
    public void onDestroyView() {
        // The cached view is detached from its old container because a view can have only one
        // parent; without this, returning it again from onCreateView would make the new container
        // throw when it adds it.
        super.onDestroyView();
        ((ViewGroup) inflate.getParent()).removeView(inflate);
    }

    /**
     * 初始化控件
     */
    private void initview() {
        // The token read here is sent with every list and delete request, so initview must run
        // before any httpbjlb call.
        Map userdata = SharedPreferencesUtils.getBySp(content, "userdata", "token");
        token = (String) userdata.get("token");
        mListView = (XListView) inflate.findViewById(R.id.payment_list);
        // Load-more is enabled, but it requests the same full list again (see httpbjlb).
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        adapter = new OrderProductAdapter();
        mListView.setAdapter(adapter);


        // Every row gets exactly one swipe item, so the click handler only ever receives index 0.
        XlSwipeMenuCreator creator = new XlSwipeMenuCreator() {

            @Override
            public void create(XlSwipeMenu menu) {
                // create "delete" item
                XlSwipeMenuItem deleteItem = new XlSwipeMenuItem(
                        content);
                // Red background with a white title; dip2px turns the 70dp width into pixels for
                // the screen density.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(255,0,0)));
                deleteItem.setWidth(DisplayUtil.dip2px(content,70));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new XListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, XlSwipeMenu menu, int index) {
                switch (index) {
                    case 0://删除
                        // The id is read before the dialog opens, so confirming deletes the row
                        // that was swiped even if the list reloads meanwhile.
                        final String id = collection.get(position).getId();
                        // The delete request is sent only from the confirm listener.
                        DialogUtils.showDialog(content, "提示", "是否删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                httpsc(id);
                            }
                        }, null);
                        break;

                }
            }
        });
    }

    /**
     * Posts the detail id to DeleteProductDetail and, when the server reports success, reloads the
     * whole list instead of removing the row locally.
     */
    private void httpsc(final String id) {
        if (NetUtils.isNetConnected(content)) {

            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("id", id);
            HTTPUtils.postVolley(cliang.all_url + "DeleteProductDetail", params, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtils.show(content, "删除失败");
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        // Success means the text left after dropping the first 8 and the last 3
                        // characters is exactly "1"; the length check above 11 keeps that slice
                        // non-empty, e.g. a 12-character reply leaves just the character at index
                        // 8.
                        if (response.length()>11&&response.substring(8, response.length()-3).equals("1")) {
                            ToastUtils.show(content, "删除成功");
                            httpbjlb(0);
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
     * 获取产品明细列表
     */
    private void httpbjlb(final int mMode) {
        if (NetUtils.isNetConnected(content)) {

            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            // Mode is always sent as 0 with no paging data, so refresh and load-more both fetch
            // the full list for parentId; mMode only decides whether the jiaztext toast can
            // appear.
            params.put("mode", "0");
            params.put("parentId", id);
            HTTPUtils.postVolley(cliang.all_url + "GetProductDetail", params, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    onLoad();
                }

                @Override
                public void onResponse(String response) {
                    // The reply is unwrapped the same way as the delete reply: 8 characters are
                    // cut from the front and 3 from the back, and the rest is parsed as a JSON
                    // array of orderproductdata.
                    if (response != null && response.length() > 11) {
                        String new_res = response.substring(8, response.length() - 3);
                        Gson gson = new Gson();
                        collectionadd = gson.fromJson(new_res, new TypeToken<List<orderproductdata>>() {
                        }.getType());
                        if (mMode == 1) {
                            // On load-more an unchanged size means nothing new arrived, e.g. 10
                            // rows before and 10 after, so the jiaztext message is shown; the list
                            // is still replaced.
                            if (collectionadd.size() == collection.size()) {
                                ToastUtils.show(content, content.getString(R.string.jiaztext));
                            }
                        }
                        // Clearing and refilling keeps the same list instance that the adapter
                        // reads, rather than swapping in collectionadd.
                        collection.clear();
                        collection.addAll(collectionadd);
                        adapter.notifyDataSetChanged();
                    }
                    // Runs after every reply, even a null or short one, so the refresh and
                    // load-more indicators always stop.
                    onLoad();
                }
            });
        } else {
            // Offline, the indicators are still stopped so the list does not stay in its loading
            // state.
            onLoad();
            ToastUtils.show(content, "请连接网络");
        }
    }

    /**
     * Stops both indicators no matter which one started the load, and sets the last-refresh label
     * to a fixed text.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        httpbjlb(0);
    }

    @Override
    public void onLoadMore() {
        httpbjlb(1);
    }

    /**
     * Sets the id sent as parentId; it must be called before the view is first created, or the
     * first load runs with id still null.
     */
    public void setid(String id) {
        this.id = id;
    }

    /**
     * Lets the host force a full reload, the same as a pull-to-refresh.
     */
    public void getshuax() {
        httpbjlb(0);
    }

    /**
     * 产品明细Adapter
     */
    private class OrderProductAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count follows collection directly, so the notifyDataSetChanged after each reload
            // is what keeps the rows in step with the data.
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
            // A row is inflated only when no recycled view is offered; the ViewHolder stored as
            // the tag spares findViewById calls on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.xsjhxqitem2_listitem, null);
                holder.xzcp_listitem_name = (TextView) convertView.findViewById(R.id.xzcp_listitem_name);
                holder.xzcp_listitem_sl = (TextView) convertView.findViewById(R.id.xzcp_listitem_sl);
                holder.xzcp_listitem_dj = (TextView) convertView.findViewById(R.id.listitem_money_cp);
                holder.xzcp_listitem_zj = (TextView) convertView.findViewById(R.id.xzcp_listitem_zj);
                holder.xzcp_listitem_img = (ImageView) convertView.findViewById(R.id.listitem_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            orderproductdata orderproducts = collection.get(position);
            String productName = orderproducts.getProductName();
            String amount = orderproducts.getAmount();
            String price = orderproducts.getPrice();
            String picture = orderproducts.getPicture();
            String salesPrice = orderproducts.getSalesPrice();
            orderproducts.getMemo();

            holder.xzcp_listitem_name.setText(productName);
            holder.xzcp_listitem_sl.setText("数量：" + amount);
            // The unit price goes in the money view, and salesPrice is shown as the total.
            holder.xzcp_listitem_dj.setText("价格：" + price);
            holder.xzcp_listitem_zj.setText("总价：" + salesPrice);
            // The picture value is appended to cstp_url to form the image address.
            UILUtils.displayImage(cliang.cstp_url + picture, holder.xzcp_listitem_img);

            return convertView;
        }

        private class ViewHolder {
            TextView xzcp_listitem_name;
            TextView xzcp_listitem_sl;
            TextView xzcp_listitem_dj;
            TextView xzcp_listitem_zj;
            ImageView xzcp_listitem_img;
        }
    }
}
