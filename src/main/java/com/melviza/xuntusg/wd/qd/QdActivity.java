/*
 * Records a sign-in at the device's current location. onCreate starts a Baidu LocationClient that
 * reports every 10 seconds to MyLocationListenner. The listener keeps the latest latitude and
 * longitude and clears isFirstLoc. The title-bar button calls httpqd, which refuses to submit
 * until a first fix has arrived and an address has been typed. It then posts the coordinates and
 * address to SaveSign and closes the page on success.
 */
package com.melviza.xuntusg.wd.qd;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melviza.xuntusg.R;

import constant.cliang;

import java.util.HashMap;
import java.util.Map;

import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;

/**
 *    签到页面：在当前位置签到
 */
public class QdActivity extends BaseActivity implements View.OnClickListener {
	private LocationClient mLocClient;
	/**
	 * Shared by every location callback. It overwrites latitude and longitude each time, so a
	 * submission always uses the most recent fix.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	private double latitude;
	private double longitude;
	private boolean isFirstLoc=true;//是否还未完成第一次定位
	private TextView qd_wz;
	private EditText qd_dz;
	private View titlebar_btn_holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qd);
		initbar();
		initview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates so the client no longer calls the listener after the page is
		// gone.
		mLocClient.stop();
	}

	private void initbar() {
		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.nbtitlebar_title)).setText("签到");
		titlebar_btn_holder=findViewById(R.id.titlebar_btn_holder);
		titlebar_btn_holder.setVisibility(View.VISIBLE);
		titlebar_btn_holder.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_btn)).setText("签到");
	}

	private void initview() {
		qd_wz=(TextView) findViewById(R.id.qd_wz);
		qd_dz=(EditText) findViewById(R.id.qd_dz);
		//定位当前位置
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10000);//定位时间间隔,单位ms
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.nbtitlebar_back:
				finish();
				break;
			case R.id.titlebar_btn_holder:
				httpqd();
				break;
		}
	}

	/*
	在当前位置签到
	 */
	private void httpqd() {
		// Blocks submission until the listener has received at least one non-null location;
		// otherwise the coordinates would still be 0.0.
		if (isFirstLoc){
			ToastUtils.show(this,"正在定位，请稍候...");
			return;
		}
		String dz=qd_dz.getText().toString().trim();
		if (dz.equals("")){
			ToastUtils.show(this,"请输入签到地点");
			return;
		}
		if (NetUtils.isNetConnected(this)){
			Map<String,String> map=new HashMap<>();
			map.put("token",token);
			// Sent as "latitude,longitude", for example "30.5,114.3".
			map.put("signPoint",latitude+","+longitude);//纬度,经度
			map.put("signAddress",dz);
			// Disabling the button while the request is in flight stops repeated taps from posting
			// duplicate sign-ins. Both callbacks enable it again.
			titlebar_btn_holder.setClickable(false);
			HTTPUtils.postVolley(cliang.all_url+"SaveSign", map, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					titlebar_btn_holder.setClickable(true);
					ToastUtils.show(QdActivity.this,"签到失败");
				}

				@Override
				public void onResponse(String s) {
					titlebar_btn_holder.setClickable(true);
					// Success is a stripped body of exactly "1", after dropping 8 leading and 3
					// trailing characters. Replies of 11 characters or fewer count as failure.
					if (s!=null&&s.length()>11&&s.substring(8, s.length()-3).equals("1")){
						ToastUtils.show(QdActivity.this,"签到成功");
						finish();
					}
					else {
						ToastUtils.show(QdActivity.this,"签到失败");
					}
				}
			});
		}
		else {
			Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 定位监听，记录当前经纬度
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null report is ignored, so isFirstLoc stays true until a real location arrives.
			if (location == null)
				return;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			isFirstLoc=false;
			qd_wz.setText("当前位置："+latitude+","+longitude);
		}
	}
}
