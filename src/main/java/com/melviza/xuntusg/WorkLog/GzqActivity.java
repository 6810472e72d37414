/*
 * Composes a work-circle post with text, up to nine uploaded pictures and an optional located
 * place, and posts it to SaveWorkLog. Pictures chosen in TpxzActivity return through
 * onActivityResult and are encoded and uploaded one at a time. Each returned server path is
 * inserted into collection just before the trailing add entry that the grid draws. httpdw fills pt
 * and the place field from a single location fix. bcdata joins the pictures, pairs the place with
 * its coordinates, and finishes with result 1 on success.
 */
package com.melviza.xuntusg.WorkLog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melviza.xuntusg.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import util.BASE64Util;
import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.hqtp;
import util.view.NoScrollGridView;

import xztp.TpxzActivity;

//发工作圈：文字、图片、位置
public class GzqActivity extends BaseActivity implements View.OnClickListener {
	private GridAdapter gridAdapter;
	/**
	 * Uploaded pictures' server paths, always followed by one empty entry that the grid draws as
	 * the add button.
	 */
	private ArrayList<String> collection = new ArrayList<String>();
	private EditText gzq_text, gzq_dz;
	/**
	 * Kept so bcdata can disable it while a send is pending; a second tap then cannot post again
	 * until a callback re-enables it.
	 */
	private View nbtitlebar_cz;
	/**
	 * Empty until a location fix arrives; bcdata uses it to decide whether the place text is sent.
	 */
	private String pt = "";//纬度,经度
	/**
	 * Created on the first locate tap and reused for every later one.
	 */
	private LocationClient mLocClient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gzq);
		initbar();
		initview();
	}
	private void initbar() {
		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		((TextView)findViewById(R.id.nbtitlebar_title)).setText("发工作圈");
		View cz = findViewById(R.id.titlebar_btn_holder);
		cz.setVisibility(View.VISIBLE);
		cz.setOnClickListener(this);
		//发送按钮，提交期间禁用
		nbtitlebar_cz = cz;
		((TextView)findViewById(R.id.titlebar_btn)).setText("发送");
	}

	private void initview() {
		// Seeds the add entry. Every later step assumes collection is never empty and that its
		// last item is this entry.
		collection.add("");
		gzq_text=(EditText)findViewById(R.id.gzq_text);
		gzq_dz=(EditText)findViewById(R.id.gzq_dz);
		findViewById(R.id.gzq_dw).setOnClickListener(this);
		NoScrollGridView noScrollGridView = (NoScrollGridView) findViewById(R.id.gzq_noScrollGridView1);
		noScrollGridView.setAdapter(gridAdapter = new GridAdapter());
		noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,  View view, final int position, long id) {
				// The last cell is the add button and opens the picture picker for the pictures
				// still allowed (9 in all). Any other cell asks whether to remove that picture.
				if (position == collection.size()-1) {
					// The size counts the add entry, so a size of 10 means nine pictures. With 4
					// pictures the size is 5, and the picker is allowed 10 - 5 = 5 more.
					if (collection.size() > 9) {
						ToastUtils.show(GzqActivity.this, "最多添加9张图片");
						return;
					}
					Intent intent = new Intent(GzqActivity.this, TpxzActivity.class);
					intent.putExtra("count", 10 - collection.size());
					startActivityForResult(intent, 1);
				}else {
					DialogUtils.showDialog(GzqActivity.this, "提示", "是否删除", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only non-last positions reach this point, so the add entry is never
							// removed.
							collection.remove(position);
							gridAdapter.notifyDataSetChanged();
						}
					}, null);
				}
			}
		});
	}
	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return collection.size();
		}
		@Override
		public Object getItem(int item) {
			return null;
		}
		@Override
		public long getItemId(int id) {
			return 0;
		}
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// A new cell is inflated for every position; convertView is not reused.
			v = getLayoutInflater().inflate(R.layout.gzq_grid_item, null);
			ImageView img = (ImageView)v.findViewById(R.id.mbaddrw_grid_item_image);
			if (position == collection.size()-1) {
				img.setImageResource(R.drawable.add);
			}else {
				// Picture paths are relative and are shown under tpurl.
				UILUtils.displayImagezfx(tpurl+collection.get(position), img);
			}
			return v;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_holder:
			bcdata();
			break;
		case R.id.nbtitlebar_back:
			finish();
			break;
		case R.id.gzq_dw://定位
			httpdw();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only replies to the picker request that carry data are handled.
		if (requestCode == 1 && data != null) {
			// The picker answers like "[/a.jpg, /b.jpg]": brackets dropped, split on ",", spaces
			// removed.
			String filey = data.getStringExtra("fj");
			String[] filez = filey.substring(1, filey.length()-1).split(",");
			for (int i = 0; i < filez.length; i++) {
				// Files that no longer exist are skipped without notice.
				File file = new File(filez[i].replace(" ", ""));
				if (file.exists()) {
					// Each file is decoded with bounds 1080 and 1920, re-encoded as JPEG at
					// quality 100 and sent as Base64 text.
					Bitmap bitmap = hqtp.getBitmapFromFile(file, 1080, 1920);
					if (bitmap!=null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						try {
							// An encoding exception is printed and skips only that picture; the
							// loop goes on with the rest.
							upimagedata(BASE64Util.encryptBASE64Byte(baos.toByteArray()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	//上传图片
	private void upimagedata(String imageData) {
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> upimg =new HashMap<String, String>();
			upimg.put("ImageData", imageData);
			Toast.makeText(GzqActivity.this, "请稍候...", Toast.LENGTH_SHORT).show();
			// The upload goes to tpurl with appId in the query string, and the image travels as
			// the ImageData field.
			String url = tpurl+"/UploadBase64.ashx?FileName=Upload.jpg&AppId="+appId;
			HTTPUtils.postVolley(url, upimg, new VolleyListener() {
				@Override
				public void onResponse(String response) {
					// The reply is the stored path; a reply containing "错误" is a failure.
					if (response.contains("错误")) {
						ToastUtils.show(GzqActivity.this, "上传失败");
					}else {
						// Inserts just before the add entry, e.g. ["/a.jpg", ""] plus "/b.jpg"
						// gives ["/a.jpg", "/b.jpg", ""]. Several uploads land in the order their
						// replies arrive.
						collection.add(collection.size()-1, response);
						gridAdapter.notifyDataSetChanged();
					}
				}
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtils.show(GzqActivity.this, "上传失败");
				}
			});
		}else{
			Toast.makeText(GzqActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}
	//定位：取得经纬度，位置栏填入坐标，可改为地名
	private void httpdw() {
		// The client, listener and options are built only once; later taps just start the client
		// again.
		if (mLocClient == null) {
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location == null)
						return;
					// pt keeps the "lat,lng" form that is sent; the place field gets readable text
					// the user can overwrite.
					pt = location.getLatitude() + "," + location.getLongitude();
					gzq_dz.setText("纬度" + location.getLatitude() + " 经度" + location.getLongitude());
					// Stops after the first fix, in line with the single-shot scan span of 0.
					mLocClient.stop();
				}
			});
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(0);//单次定位
			mLocClient.setLocOption(option);
		}
		ToastUtils.show(this, "正在定位...");
		mLocClient.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a fix that is still pending if the page closes before it arrives.
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}
	//发送
	private void bcdata() {
		if (NetUtils.isNetConnected(this)) {
			String message = gzq_text.getText().toString();
			String address = gzq_dz.getText().toString();
			// Photos are '*'-joined; the stored pictures serve as their own thumbnails.
			StringBuffer photos = new StringBuffer();
			for (int i = 0; i < collection.size()-1; i++) {
				photos.append(i == 0 ? "" : "*").append(collection.get(i));
			}
			// Refuses a post that has only whitespace and no pictures; a place alone is not
			// enough.
			if (message.trim().equals("") && photos.length() == 0) {
				Toast.makeText(this, "请填写内容或添加图片", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, String> data = new HashMap<String, String>();
			data.put("token", token);
			data.put("message", message);
			data.put("photos", photos.toString());
			data.put("thumbs", photos.toString());
			// A place goes only with its coordinates, which the feed's map link needs.
			data.put("address", pt.equals("") ? "" : address);
			// Coordinates are sent only while the place text is non-empty. Clearing the field, or
			// never locating, sends both values empty.
			data.put("pt", address.equals("") ? "" : pt);
			Toast.makeText(this, "正在发送...", Toast.LENGTH_SHORT).show();
			nbtitlebar_cz.setClickable(false);
			HTTPUtils.postVolley(interfaceUrl+"/SaveWorkLog", data, new VolleyListener() {
				@Override
				public void onResponse(String response) {
					nbtitlebar_cz.setClickable(true);
					// Success only when the reply, minus its first 8 and last 3 characters, is
					// exactly "1". The length > 11 check leaves at least one character, e.g. a
					// 12-character reply leaves one.
					if(response!=null&&response.length()>11&&response.substring(8, response.length()-3).equals("1")){
						ToastUtils.show(GzqActivity.this, "发送成功");
						// Result code 1 makes MainActivity reload the feed.
						GzqActivity.this.setResult(1, new Intent());
						finish();
					}else{
						ToastUtils.show(GzqActivity.this, "发送失败");
					}
				}
				@Override
				public void onErrorResponse(VolleyError error) {
					// Re-enabling on failure lets the user retry the send.
					nbtitlebar_cz.setClickable(true);
					ToastUtils.show(GzqActivity.this, "发送失败");
				}
			});
		}else{
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}
}
