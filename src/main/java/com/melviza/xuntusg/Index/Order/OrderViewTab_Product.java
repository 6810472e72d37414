/*
 * Lists the product detail rows whose parentId is the id set through setid, with swipe-to-delete
 * and a tap that opens ProjectProductInfo_Activity. onCreateView inflates the layout once.
 * initview then reads the token, builds the list and adapter, and attaches the delete menu and the
 * click handlers, after which httpbjlb requests GetProductDetail. Refresh, load-more, getshuax and
 * a successful delete all reload the full list through httpbjlb, which replaces collection and
 * notifies OrderProductAdapter. Unlike the payment tab, the delete menu here is attached without a
 * permission request.
 */
package com.melviza.xuntusg.Index.Order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.melviza.xuntusg.Index.Project.ProjectProductInfo_Activity;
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

/**
 * 订单中的商品
 */
public class OrderViewTab_Product extends Fragment implements XListView.IXListViewListener {


    private String token;
	private Context content;
	private XListView mListView;
	private OrderProductAdapter adapter;
	/**
	 * The order id, sent as parentId and passed to the detail screen as relationId.
	 */
	private String id;
    private LayoutInflater inflater;
    private View inflate;

    /**
     * collection backs the adapter; collectionadd holds the latest parsed response so its size can
     * be compared before collection is replaced.
     */
    private ArrayList<orderproductdata> collection= new ArrayList<orderproductdata>();

    private ArrayList<orderproductdata> collectionadd = new ArrayList<orderproductdata>();

    /**
     * Detaches the kept root view from its old container so onCreateView can return it again
     * without a second inflate.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) inflate.getParent();
        parent.removeView(inflate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflates and loads only once; later calls return the same view with the rows already
        // loaded.
        if (inflate ==null) {

            inflate = inflater.inflate(R.layout.fragment_orderproduct, container, false);

            content = getActivity();
            this.inflater = inflater;

            // initview reads the token and creates mListView, and httpbjlb needs both, so initview
            // must run first.
            initview();


            httpbjlb(0);
        }

        return inflate;


    }


	private void initview()
	{

		// 获得访问token
		token = (String) SharedPreferencesUtils.getBySp(content,
				"userdata", "token").get("token");

		
		mListView = (XListView) inflate.findViewById(R.id.payment_list);
        mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		adapter = new OrderProductAdapter();
		mListView.setAdapter(adapter);
		
		//设置侧滑listview
		
		XlSwipeMenuCreator creator = new XlSwipeMenuCreator() {
			
				// Each row's menu gets one red delete item, 70 dp wide, with a white title of size
				// 18.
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
		
			
			mListView.setMenuCreator(creator);
			
			
			mListView.setOnMenuItemClickListener(new XListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, XlSwipeMenu menu, int index) {
						
						// index is the item's place in the row's menu; only index 0 exists because
						// create adds a single item.
						switch (index) {
						case 0:
							// Reads the product id when the item is clicked; this local id shadows
							// the order id field, so the dialog deletes the product line and not
							// the order.
							final String id=collection.get(position).getId();
							
							// Nothing is sent until the dialog's confirm button is clicked.
							DialogUtils.showDialog(content, "提示", "是否删除", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									httpsc(id);
								}
							}, null);
							
							break;
							
						case 1:
							break;
						}

						
					}
				});
			
			
			// Subtracts one from the clicked position to get the collection index, so the row at
			// position 1 opens collection item 0; the menu handler above uses its position
			// unchanged.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parentView, View itemView,
                                        int position, long rowId) {
                    // 跳到产品的详细页面
                    orderproductdata product = collection.get(position - 1);
                    Intent intent = new Intent(content, ProjectProductInfo_Activity.class);
                    // The detail screen receives the product id, the order id as relationId and a
                    // fixed type of "1", with request code 1.
                    intent.putExtra("id", product.getId());
                    intent.putExtra("relationId", id);
                    intent.putExtra("type", "1");
                    startActivityForResult(intent, 1);

                }
            });

	
	}

	
	/**
	 * Deletes one product line by id and reloads the list on success. A request error, or a
	 * response whose trimmed value is not "1", shows 删除失败; an empty response shows nothing.
	 */
	private void httpsc(String id) {

		if (NetUtils.isNetConnected(content)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("id", id);
			HTTPUtils.postVolley(cliang.all_url+"DeleteProductDetail", params, new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtils.show(content, "删除失败");
				}

				@Override
				public void onResponse(String response) {

					if (response == null || response.equals("")) {

					}else if(response.length()>11&&response.substring(8, response.length()-3).equals("1")){
						ToastUtils.show(content, "删除成功");
						// Reloads from the server instead of removing the row locally, so the list
						// matches what the server kept.
						httpbjlb(0);
					}else {
						ToastUtils.show(content, "删除失败");
					}
				}
			});

		} else {
			ToastUtils.show(content, "请连接网络");
		}

	}

		
	/**
	 * Reloads all product lines of the order in id; isloadmore is 1 for load-more. Load-more
	 * refetches the full list, so an unchanged count triggers the jiaztext notice.
	 */
	private void httpbjlb(final int isloadmore){
			
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			// mode is fixed to 1, and parentId carries the order id from setid.
			params.put("mode", "1");
			params.put("parentId", id);
			HTTPUtils.postVolley(cliang.all_url+"GetProductDetail", params, new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On error the rows stay as they were; only the indicators stop.
					onLoad();
				}

				@Override
				public void onResponse(String response) {

					if (response == null || response.length() <= 11) {

					}else{
						// Drops 8 leading and 3 trailing characters to leave the JSON array. A
						// shorter response (an error text) is skipped above.
						response = response.substring(8,response.length()-3);
						Gson gson = new Gson();
						collectionadd=gson.fromJson(response,
								new TypeToken<List<orderproductdata>>() {
								}.getType());


			
					// For example, with 4 rows shown and 4 returned on load-more the jiaztext
					// notice appears; on a refresh it never does.
					if (isloadmore == 1
							&& collectionadd.size() == collection.size()) {
						ToastUtils.show(content, content.getString(R.string.jiaztext));

					}
					
					// Rows are replaced rather than appended, since every response is the whole
					// list and appending would duplicate rows.
					collection.clear();
					collection.addAll(collectionadd);

					adapter.notifyDataSetChanged();

					}
					
					// Runs for every response, including short ones, so the indicators always
					// stop.
					onLoad();
				}
			});
		}else{
			onLoad();
			ToastUtils.show(content, "请连接网络");
		}
		
    }

    // 停止刷新
    private void onLoad() {
        // Both indicators are stopped because refresh and load-more finish through the same
        // request, and the label shows 刚刚 as the last refresh time.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    // listview刷新动作
    @Override
    public void onRefresh() {

        httpbjlb(0);
    }

    /**
     * Load-more passes 1 only to enable the no-new-rows notice; the request itself is the same as
     * a refresh.
     */
    @Override
    public void onLoadMore() {
        httpbjlb(1);
    }

	/**
	 * Reads rows from collection by position; getItem returns null and getItemId returns 0, so
	 * handlers index collection themselves.
	 */
	private class OrderProductAdapter extends BaseAdapter
	{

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

			// New rows are inflated with the inflater kept from onCreateView, and their seven
			// views are cached in a ViewHolder tag; recycled rows reuse that holder.
			if (convertView == null) {

				viewHolder = new ViewHolder();

				convertView = inflater.inflate(
						R.layout.orderproduct_listitem, null);
				viewHolder.listitem_typeName=(TextView) convertView.findViewById(R.id.listitem_typename);
				viewHolder.listitem_productName = (TextView) convertView.findViewById(R.id.listitem_productname);
				viewHolder.listitem_discount = (TextView) convertView.findViewById(R.id.listitem_discount);
				viewHolder.listitem_amount = (TextView) convertView.findViewById(R.id.listitem_amount);
				viewHolder.listitem_img = (ImageView) convertView.findViewById(R.id.listitem_img);
				viewHolder.listitem_price = (TextView) convertView.findViewById(R.id.listitem_price);
				viewHolder.listitem_salesPrice = (TextView) convertView.findViewById(R.id.listitem_salesprice);
				

				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();

			}

            orderproductdata product = collection.get(position);

			String typename = product.getTypeName();
			String productname = product.getProductName();
			String amount = product.getAmount();
			String unit = product.getUnit();

			// A missing unit is blanked so the amount reads, for example, 数量：3 instead of
			// 数量：3null.
			if (unit == null) {
				unit = "";
			}
			String discount = product.getDiscount();
			String price = product.getPrice();
			String productImg = product.getPicture();
			String saleprice = product.getSalesPrice();
			product.getMemo();

			// Each field is prefixed with its label, so a discount of 0.9 shows as 折扣：0.9.
			viewHolder.listitem_typeName.setText("类型：" + typename);
			viewHolder.listitem_productName.setText("名称：" + productname);
			viewHolder.listitem_amount.setText("数量：" + amount + unit);
			viewHolder.listitem_discount.setText("折扣：" + discount);
			viewHolder.listitem_price.setText("产品价格：" + price);
			viewHolder.listitem_salesPrice.setText("销售总价：" + saleprice);

			// The image URL is cliang.cstp_url followed by the product's picture path.
			UILUtils.displayImage(cliang.cstp_url
					+ productImg, viewHolder.listitem_img);

			return convertView;
		}

	}

    /**
     * Holds one row's seven views and is kept in the row's tag.
     */
    private class ViewHolder {

        TextView listitem_typeName;
        TextView listitem_productName;
        TextView listitem_amount;
        TextView listitem_discount;
        ImageView listitem_img;


        TextView listitem_price;
        TextView listitem_salesPrice;

    }



    /**
     * Must be called before onCreateView; the first request and the detail screen's relationId
     * both use this id.
     */
    public void setid(String id) {
        this.id = id;
    }

    /**
     * Public reload hook; runs a plain refresh, so the load-more notice never appears.
     */
    public void getshuax() {
        httpbjlb(0);
    }
	
	
}
