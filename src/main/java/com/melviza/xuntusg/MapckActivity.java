/*
 * Shows one location on a Baidu map. The latitude and longitude strings from the launching intent
 * are parsed, a marker is placed at that point, and the map is centred on it at zoom 18, with an
 * optional address text. The MapView is passed the activity's resume, pause and destroy calls so
 * it follows the screen's lifecycle.
 */
package com.melviza.xuntusg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

public class MapckActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept as a field so the lifecycle methods can forward to it.
	 */
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapck);
		this.initbar();
		TextView wz=(TextView)findViewById(R.id.textView1);
		Intent intent = getIntent();
		String lat = intent.getStringExtra("jingdu");
		String lng = intent.getStringExtra("weidu");
		String dz = intent.getStringExtra("dz");
		// The address is optional; without "dz" the text view keeps its layout text.
		if(dz!=null){
			wz.setText(dz);
		}

		// Callers pass the two parts of a stored "latitude,longitude" point in order, so "jingdu"
		// carries the latitude and "weidu" the longitude.
		double latitude=Double.parseDouble(lat);
		// parseDouble throws NullPointerException for a missing extra and NumberFormatException
		// for text that is not a number.
		double longitude=Double.parseDouble(lng);
		mMapView = (MapView) findViewById(R.id.mapck);
		BaiduMap mBaidumap = mMapView.getMap();
		 LatLng point = new LatLng(latitude, longitude);  
		 //构建Marker图标  
		 BitmapDescriptor bitmap = BitmapDescriptorFactory  
		 .fromResource(R.drawable.point);  
		   
		 //在地图上添加Marker，并显示  
		 mBaidumap.addOverlay(new MarkerOptions().position(point).icon(bitmap).zIndex(9).draggable(true));
		   
		 // Centre and zoom are built into one status and applied in a single update, so the marker
		 // point ends up in the middle of the view.
		 MapStatus mMapStatus = new MapStatus.Builder()
		 .target(point)
		 .zoom(18)
		 .build();
		   
		 //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		 MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		 //改变地图状态
		 mBaidumap.setMapStatus(mMapStatusUpdate);
	}
	private void initbar() {
		 findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		 ((TextView)findViewById(R.id.nbtitlebar_title)).setText("所在位置");
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nbtitlebar_back:
			finish();
			break;
		
	}
	}
	@Override    
    protected void onDestroy() {    
        super.onDestroy();    
        //activity 销毁时同时销毁地图控件
        //在activity执行onDestroy时必须调用mMapView.onDestroy()    
        mMapView.onDestroy();    
    }     
     @Override    
    protected void onResume() {    
        super.onResume();    
        //activity 恢复时同时恢复地图控件
        //在activity执行onResume时必须调用mMapView. onResume()    
         mMapView.onResume();    
        }     
     @Override   
    protected void onPause() {    
        super.onPause();  
        //activity 暂停时同时暂停地图控件
        //在activity执行onPause时必须调用mMapView. onPause()    
        mMapView.onPause(); 
		   }    
}
