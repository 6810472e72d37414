/*
 * Lists customers near the device's current position and lets the user open a customer's details
 * or map location. A Baidu LocationClient reports a fix every 10 seconds; the listener stores
 * latitude and longitude on every fix, and only the first fix triggers a load. loadNearbyList
 * posts those coordinates with the token, the chosen radius dist and a cap of 100 to
 * GetNearbyCustomerList. It then replaces collection with the parsed reply and refreshes
 * XsAdapter. Two full-screen popups share onClick: one offers customer details or address for the
 * tapped row, and the other picks a radius of 500, 1000, 2000 or 5000 and reloads. Pull-to-refresh
 * and load-more both run the same full reload.
 */
package com.melviza.xuntusg.wd;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.Index.Customer.CustomerView_Activity;
import com.melviza.xuntusg.MapckActivity;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.xsdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;

public class XsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	private XListView mListView;
	private XsAdapter adapter;
	/**
	 * collection backs the adapter and the item-click handler; collectionadd only holds the latest
	 * parsed reply before it is copied into collection.
	 */
	private ArrayList<xsdata>collection=new ArrayList<xsdata>();
	private ArrayList<xsdata>collectionadd=new ArrayList<xsdata>();
	private LocationClient mLocClient;
	/**
	 * Created at field initialisation so it exists before initview registers it with mLocClient.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Both start at 0.0 and stay there until the first fix; isFirstLoc keeps refresh and load-more
	 * from sending these zero values.
	 */
	private double latitude;
	private double longitude;
	private boolean isFirstLoc=true;//是否还未完成第一次定位
	private PopupWindow customerPopup;//用来弹出查看客户或者查看地址的popupwindow
	private PopupWindow rangePopup;//用来弹出设置距离范围的popupwindow
	private String coordinates,address,khid,khname;
	/**
	 * Search radius sent as dist. The default "1000" matches the initial title "< 1km", and the
	 * Distance1 to Distance4 handlers replace both together.
	 */
	private String dist="1000";
	private TextView titlebar_title;

	/*
	初始化界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xs);
		initbar();
		initview();
		createCustomerPopup();
		createRangePopup();
	}
	/*
	释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the periodic 10-second fixes so the listener no longer fires after the activity is
		// destroyed.
		mLocClient.stop();
	}
	/*
	初始化actionbar
	 */
	private void initbar() {
		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		titlebar_title=(TextView) findViewById(R.id.nbtitlebar_title);
		titlebar_title.setText("附近的客户 < 1km");
		((ImageView) findViewById(R.id.titlebar_more)).setImageResource(R.drawable.more);
		View view=findViewById(R.id.titlebar_more_holder);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(this);
	}
	/*
	初始化界面
	 */
	private void initview() {
		//定位当前位置
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10000);//设置发起定位请求,定位时间间隔,单位ms.如果设置为0,则代表单次定位，即仅定位一次.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		// Starts periodic fixing. Every fix updates latitude and longitude, but only the first
		// calls loadNearbyList.
		mLocClient.start();
		//初始化listview
		mListView=(XListView) findViewById(R.id.mygg_listview);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		adapter=new XsAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is shifted by one against collection, so tapping position 1
				// reads collection[0]. The tapped customer's fields are stored in fields that
				// onClick reads once a popup item is chosen.
				xsdata item=collection.get(position-1);
				khid=item.getId();
				khname=item.getName();
				coordinates=item.getPt();
				address=item.getAddress();
				//显示弹出窗口
				customerPopup.showAtLocation(mListView, Gravity.CENTER, 0, 0);
			}
		});


	}

	/*
	获取附近客户列表
	 */
	private void loadNearbyList(final int type) {//获取附近客户并将数据显示
		// type 0 is a refresh and type 1 is load-more. Both send the same request and replace the
		// whole list; type only decides whether the "no more data" toast can appear.
		if (NetUtils.isNetConnected(this)){
			Map<String,String> map=new HashMap<>();
			map.put("token",token);
			map.put("lat",""+latitude);
			map.put("lng",""+longitude);
			map.put("dist",dist);
			map.put("top","100");//最多返回条数
			// The loading dialog is dismissed in both callbacks, together with onLoad, so neither
			// the dialog nor the list indicators stay open after a reply or error.
			final Dialog showGzq = DialogUtils.showGzq(this);//加载框
			HTTPUtils.postVolley(cliang.all_url+"GetNearbyCustomerList", map, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onLoad();
					showGzq.dismiss();
				}

				@Override
				public void onResponse(String s) {
					if (s!=null&&!s.equals("")){
						// Drops the first 8 and the last 3 characters. A null or empty reply skips
						// parsing and leaves the current list unchanged.
						String reuse=s.substring(8,s.length()-3);//截取中间的json部分
						Gson gson = new Gson();
						collectionadd=gson.fromJson(reuse, new TypeToken<List<xsdata>>() {}.getType());
						// Example: 37 rows are shown and load-more returns 37 again, so the sizes
						// match and the toast appears. The list is still replaced with the same
						// rows afterwards.
						if (type==1&&collectionadd.size()==collection.size()){//加载更多但是没有更多数据
							ToastUtils.show(XsActivity.this,XsActivity.this.getString(R.string.jiaztext));
						}
						collection.clear();
						collection.addAll(collectionadd);
						adapter.notifyDataSetChanged();
					}
					onLoad();
					showGzq.dismiss();

				}
			});

		}
		else {
			onLoad();
			Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show();
		}
	}
	 /**
	  * Ends both the pull-to-refresh and load-more indicators, whichever one is active, and stamps
	  * the refresh time.
	  */
	 private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
	//处理下拉刷新操作
	@Override
	public void onRefresh() {
		// Before the first fix, a pull only closes the indicator; once the listener has run, it
		// reloads with the current coordinates.
		if (!isFirstLoc){
			loadNearbyList(0);
		}
		else {
			onLoad();
		}

	}
	//加载更多
	@Override
	public void onLoadMore() {
		// Same gate as onRefresh; before the first fix, load-more only closes its indicator.
		if (!isFirstLoc){
			loadNearbyList(1);
		}
		else {
			onLoad();
		}
	}
	/*
	创建点击之后查看客户或者查看地址的popup
	*/
	private void createCustomerPopup() {
		LayoutInflater layoutInflater = getLayoutInflater();
		View popupView = layoutInflater.inflate(R.layout.xianjipop, null);
		TextView xianjipop_item1 = (TextView) popupView.findViewById(R.id.xianjipop_item1);
		TextView xianjipop_item2 = (TextView) popupView.findViewById(R.id.xianjipop_item2);
		//进入该客户的客户详情
		xianjipop_item1.setOnClickListener(this);
		xianjipop_item2.setOnClickListener(this);
		xianjipop_item1.setText("查看客户");
		xianjipop_item2.setText("查看地址");
		View cancel=popupView.findViewById(R.id.push_cancel);
		cancel.setOnClickListener(this);
		// Full-screen and focusable; it is shown centred over mListView from the item-click
		// handler and dismissed by each of its three buttons.
		customerPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		customerPopup.setBackgroundDrawable(new BitmapDrawable());
		customerPopup.setFocusable(true);

	}
	/*
	创建点击设置附近范围的popup
	*/
	private void createRangePopup() {
		LayoutInflater layoutInflater = getLayoutInflater();
		View popupView = layoutInflater.inflate(R.layout.xspop, null);
		TextView tip1=(TextView) popupView.findViewById(R.id.Distance1);
		TextView tip2=(TextView) popupView.findViewById(R.id.Distance2);
		TextView tip3=(TextView) popupView.findViewById(R.id.Distance3);
		TextView tip4=(TextView) popupView.findViewById(R.id.Distance4);
		tip1.setOnClickListener(this);
		tip2.setOnClickListener(this);
		tip3.setOnClickListener(this);
		tip4.setOnClickListener(this);
		View cancel=popupView.findViewById(R.id.btnCancel);
		cancel.setOnClickListener(this);
		// Built like customerPopup; opened from the title-bar "more" button, and each distance
		// choice dismisses it before reloading.
		rangePopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		rangePopup.setBackgroundDrawable(new BitmapDrawable());
		rangePopup.setFocusable(true);
	}
	@Override
	public void onClick(View v) {
		// Stays null unless a branch builds a navigation intent, so the check after the switch
		// starts an activity only for the two customer choices.
		Intent intent=null;
		switch (v.getId()){
			case R.id.nbtitlebar_back:
				 finish();
				break;
			case R.id.titlebar_more_holder:
				rangePopup.showAtLocation(mListView, Gravity.CENTER, 0, 0);//弹出设置范围的popup
				break;
			case R.id.xianjipop_item1://进入客户详情界面
				customerPopup.dismiss();//取消customerPopup
				// Opens the details screen for the customer stored by the last item click, passing
				// its id and name.
				intent = new Intent(this, CustomerView_Activity.class);
				intent.putExtra("id", khid);
				intent.putExtra("name", khname);

				break;
			case R.id.xianjipop_item2://显示客户位置
				customerPopup.dismiss();//取消customerPopup
				// Expects pt to hold two comma-separated parts. For "a,b", "a" goes out under
				// jingdu and "b" under weidu, together with the stored address.
				String jwd[] = coordinates.split(",");
				intent = new Intent(XsActivity.this, MapckActivity.class);
				intent.putExtra("jingdu", jwd[0]);
				intent.putExtra("weidu", jwd[1]);
				intent.putExtra("dz", address);
				break;
			case R.id.push_cancel:
				customerPopup.dismiss();
				break;
			//设置范围的点击事件处理
			case R.id.Distance1:
				rangePopup.dismiss();//取消popuwindow
				// Each distance choice sets dist and the title to the same radius, then reloads
				// from scratch with type 0.
				dist="500";
				titlebar_title.setText("附近的客户 < 500m");
				loadNearbyList(0);
				break;
			case R.id.Distance2:
				rangePopup.dismiss();//取消popuwindow
				dist="1000";
				titlebar_title.setText("附近的客户 < 1km");
				loadNearbyList(0);
				break;
			case R.id.Distance3:
				rangePopup.dismiss();//取消popuwindow
				dist="2000";
				titlebar_title.setText("附近的客户 < 2km");
				loadNearbyList(0);
				break;
			case R.id.Distance4:
				rangePopup.dismiss();//取消popuwindow
				dist="5000";
				titlebar_title.setText("附近的客户 < 5km");
				loadNearbyList(0);
				break;
			case R.id.btnCancel:
				rangePopup.dismiss();//取消popuwindow
				break;
		}
		if (intent != null) {//只有需要跳转的条目会创建intent
			startActivity(intent);
		}
	}
	/*
	创建ActionBar中的菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.xs, menu);
		return true;
	}
	/*
	ActionBar中菜单条目的点击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/*
	对listview适配器的Viewholder的一层封装
	 */
	private class ViewHolder{
		private TextView xs_listitem_khmc,xs_listitem_dz,xs_listitem_jl;
		private ImageView xs_listitem_tx;
	}
	/*
	对XListview的适配器的实现
	 */
	private class XsAdapter extends BaseAdapter{

		/**
		 * Row count follows collection, so notifyDataSetChanged after replacing the list is enough
		 * to redraw.
		 */
		@Override
		public int getCount() {
			return collection.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns null and id 0 for every row; the click handler reads collection directly by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// A new row view is inflated only when none is recycled. Its views are cached in a
			// ViewHolder tag so that reused rows skip findViewById.
			if (view==null){
				viewHolder=new ViewHolder();
				view=getLayoutInflater().inflate(R.layout.xs_listitem,null);
				viewHolder.xs_listitem_khmc=(TextView) view.findViewById(R.id.xs_listitem_khmc);
				viewHolder.xs_listitem_dz=(TextView) view.findViewById(R.id.xs_listitem_dz);
				viewHolder.xs_listitem_jl=(TextView) view.findViewById(R.id.xs_listitem_jl);
				viewHolder.xs_listitem_tx=(ImageView) view.findViewById(R.id.xs_listitem_tx);
				view.setTag(viewHolder);
			}
			else {
				viewHolder=(ViewHolder) view.getTag();
			}
			xsdata data=collection.get(i);
			String name=data.getName();
			String address=data.getAddress();
			String distance=data.getDistance();
			String userphoto=data.getUserPhoto();
			viewHolder.xs_listitem_khmc.setText("客户名称："+name);
			viewHolder.xs_listitem_dz.setText("地址："+address);
			viewHolder.xs_listitem_jl.setText("距离："+distance);
			// The photo URL is cliang.cstp_url followed by the customer's userPhoto value.
			String imgurl=cliang.cstp_url+userphoto;
			UILUtils.displayImagejiao(imgurl,viewHolder.xs_listitem_tx);
			return view;
		}
	}
	/**
	 * 定位监听，记录当前经纬度，第一次定位成功后加载附近客户列表
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored. Every other fix overwrites the coordinates, so a later
			// refresh or radius change searches around the newest position.
			if (location == null)
				return;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			if (isFirstLoc){
				isFirstLoc=false;
				loadNearbyList(0);
			}
		}
	}
}
