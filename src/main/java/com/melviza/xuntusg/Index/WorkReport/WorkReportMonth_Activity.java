/*
 * Builds the screen for writing a daily, weekly or monthly work report, chosen by the category
 * extra, and posts it with its receivers and image attachments to SaveWorkReport. Receivers come
 * from a SharedPreferences cache at start and from MytxlActivity (request 2). Their photo strings
 * fill collection, which GridAdapter shows, and their ids sit at the same positions in the
 * comma-separated userid, so scry removes both by one index. Each attachment picked in
 * TpxzActivity (request 1) is re-encoded as JPEG, Base64-encoded and uploaded on its own, and
 * every successful reply is joined into files. bcdata sends the text fields, userid, category and
 * files, and closes the screen with result 2 once the server confirms.
 */
package com.melviza.xuntusg.Index.WorkReport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import com.melviza.xuntusg.MytxlActivity;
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
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.hqtp;
import util.view.NoScrollGridView;

import xztp.TpxzActivity;

//写日报、周报、月报（WorkReportDay_Activity 即本页）
public class WorkReportMonth_Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Counts the uploads that succeeded in the current batch and is shown in mbaddrw_fj; it
	 * returns to 0 each time a new set of attachments is picked.
	 */
	private  int filessun;
	/**
	 * Server replies for uploaded images, joined by "*"; two replies r1 and r2 give "r1*r2".
	 * bcdata sends whatever this holds when submit is pressed.
	 */
	private String files="";
	private  GridAdapter gridAdapter;
	/**
	 * Receiver photo strings, always followed by one "" entry that the grid draws as the add
	 * button, so the list is never empty.
	 */
	private ArrayList<String> collection = new ArrayList<String>();
	private EditText mbaddrb_gznr,mbaddrb_gzzj,mbaddrb_gzjh,mbaddrw_bz;
	private TextView mbaddrw_fj;
	private View nbtitlebar_cz;
	/**
	 * Comma-separated receiver ids; index i must match the photo at collection position i for scry
	 * to remove the right person.
	 */
	private String userid;
	/** 日报 "1"、周报 "2"、月报 "3"，由启动方的 category 传入，缺省为月报 */
	private String category;
	/**
	 * Indexed by category minus 1, so category must be "1" to "3": any other number overruns the
	 * array, and a non-number makes parseInt throw. For example, "2" picks "写周报".
	 */
	private static final String[] TITLES = {"写日报", "写周报", "写月报"};
	/**
	 * Each row holds the hints for work done, summary and plan for one category, in the same order
	 * as TITLES.
	 */
	private static final String[][] HINTS = {{"今日完成工作", "今日工作总结", "明日工作计划"},
			{"本周完成工作", "本周工作总结", "下周工作计划"}, {"本月完成工作", "本月工作总结", "下月工作计划"}};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mbgladdyb);
		initbar();
		initview();
	}
	private void initbar() {
		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		category = getIntent().getStringExtra("category");
		if (category == null) {
			category = "3";
		}
		((TextView)findViewById(R.id.nbtitlebar_title)).setText(TITLES[Integer.parseInt(category) - 1]);
		View cz = findViewById(R.id.titlebar_btn_holder);
		cz.setVisibility(View.VISIBLE);
		cz.setOnClickListener(this);
		//提交按钮，上传期间禁用
		nbtitlebar_cz = cz;
			((TextView)findViewById(R.id.titlebar_btn)).setText("提交");
	}

	private void initview() {

		// Restores the receivers saved by the last pick in onActivityResult, so a new report
		// starts with the same people.
		HashMap<String, String> hashMap = SharedPreferencesUtils.getBySp(this, "userdata", "mbglphoto", "mbgluserId");//取缓存数据
		String photo = hashMap.get("mbglphoto");
		userid = hashMap.get("mbgluserId");
		collection.add("");
		if(!photo.equals("")){
			String[] split = photo.split(",");
			for (int i = 0; i < split.length; i++) {
				// Each photo goes before the empty entry, in the order of the cached ids.
				collection.add(collection.size() - 1, split[i]);
			}
		}


		mbaddrb_gznr=(EditText)findViewById(R.id.mbaddrb_gznr);
		mbaddrb_gzzj=(EditText)findViewById(R.id.mbaddrb_gzzj);
		mbaddrb_gzjh=(EditText)findViewById(R.id.mbaddrb_gzjh);
		mbaddrw_bz=(EditText)findViewById(R.id.mbaddrw_bz);
		String[] hints = HINTS[Integer.parseInt(category) - 1];
		mbaddrb_gznr.setHint(hints[0]);
		mbaddrb_gzzj.setHint(hints[1]);
		mbaddrb_gzjh.setHint(hints[2]);
		mbaddrw_fj=(TextView)findViewById(R.id.mbaddrw_fj);
		findViewById(R.id.mbaddrw_xzfj).setOnClickListener(this);

		NoScrollGridView noScrollGridView = (NoScrollGridView) findViewById(R.id.mbaddrw_noScrollGridView1);
		noScrollGridView.setAdapter(gridAdapter = new GridAdapter());
		noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,  View view, final int position, long id) {
				// The last position is always the "" add slot.
				if (position == collection.size()-1) {
					//跳转到人员选择
					Intent intent = new Intent(WorkReportMonth_Activity.this, MytxlActivity.class);
					intent.putExtra("ifdx", false);
					startActivityForResult(intent, 2);
				}else {
					// A tap on any other position deletes that receiver, but only after the dialog
					// confirms.
					DialogUtils.showDialog(WorkReportMonth_Activity.this, "提示", "是否删除", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							scry(position);
						}
					}, null);
				}
			}
		});
	}
	private void scry(final int position) {
		collection.remove(position);//界面移出，人员移出
		// Rebuilds the id list without the entry at position. With userid "a,b,c" and position 1
		// it builds ",a,c", then drops the leading comma to give "a,c".
		String[] spuserid = userid.split(",");
		StringBuffer yzssb = new StringBuffer();
		for (int i =0;i<spuserid.length;i++) {
			if (i!=position) {
				yzssb.append(","+spuserid[i]);
			}
		}
		String yzs =yzssb.toString();
		if (!yzs.equals("")) {
			userid = yzs.substring(1, yzs.length());
		}else {
			userid="";
		}
		gridAdapter.notifyDataSetChanged();//刷新界面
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
		public View getView(int position, View v, ViewGroup parent) {v = getLayoutInflater().inflate(R.layout.mbgladdrb_grid_item, null);
			ImageView img = (ImageView)v.findViewById(R.id.mbaddrw_grid_item_image);
			final String photo = collection.get(position);
			if (position == collection.size()-1) {
				img.setImageResource(R.drawable.add);
			}else {
				// Loads the photo by appending its string to tpurl.
				UILUtils.displayImagejiao(tpurl+photo, img);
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
		case R.id.mbaddrw_xzfj://选择图片
			Intent intent = new Intent(this, TpxzActivity.class);
			// Caps the picker at 6 images.
			intent.putExtra("count", 6);
			startActivityForResult(intent, 1);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; any result that carries data is handled.
		if (requestCode == 1 && data != null) {
			String filey = data.getStringExtra("fj");
			// Drops the first and last characters of the fj string, then splits the rest on commas
			// and strips spaces from each path.
			String file1 = filey.substring(1, filey.length()-1);
			String[] filez = file1.split(",");
			// Clears the earlier batch, so only this pick's uploads are counted and sent.
			files="";
			filessun = 0;
			mbaddrw_fj.setText(filessun+"");
			for (int i = 0; i < filez.length; i++) {
				String fil = filez[i].replace(" ", "");
				File file = new File(fil);
				if (file.exists()) {
					// Skips the file if it is missing or hqtp returns no bitmap for the 1080 by
					// 1920 bounds.
					Bitmap bitmap = hqtp.getBitmapFromFile(file, 1080, 1920);
					if (bitmap!=null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] byteArray = baos.toByteArray();
						try {
							// Each image gets its own request. If encoding throws, the error is
							// printed and only that image is skipped.
							upimagedata(BASE64Util.encryptBASE64Byte(byteArray));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		if (requestCode==2) {
			if (data!=null) {
				String photo = data.getStringExtra("photo");
				userid = data.getStringExtra("id2");
				// Rebuilds the grid from the picker's list and overwrites the cache, so the new
				// choice replaces the old one instead of adding to it.
				collection.clear();
				collection.add("");
				if(!photo.equals("")){
					String[] split = photo.split(",");
					for (int i = 0; i < split.length; i++) {
						collection.add(collection.size() - 1, split[i]);
					}
				}
				Map<String, String> datacun = new HashMap<String, String>();//缓存所选人员
				datacun.put("mbglphoto",photo);
				datacun.put("mbgluserId",userid);
				SharedPreferencesUtils.saveBySp(WorkReportMonth_Activity.this, "userdata", datacun);
				gridAdapter.notifyDataSetChanged();
			}
		}
	}
	//上传图片
	private void upimagedata(String file1) {
		// Without a connection the image is dropped and only a toast is shown.
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> upimg =new HashMap<String, String>();
			upimg.put("ImageData", file1);
			Toast.makeText(WorkReportMonth_Activity.this, "请稍候...", Toast.LENGTH_SHORT).show();
			// The upload endpoint sits beside the "AppInterface" path, so the base URL is cut just
			// before that segment (it keeps its trailing "/").
			int x = interfaceUrl.indexOf("AppInterface");
			String upurl = interfaceUrl.substring(0,x);
			String url = upurl+"UploadBase64.ashx?FileName=Upload.jpg&AppId="+appId;
			HTTPUtils.postVolley(url, upimg, new VolleyListener() {
				@Override
				public void onResponse(String response) {
					// A reply that contains "错误" counts as a failure; any other reply is treated
					// as the stored file's reference.
					if (response.contains("错误")) {
						ToastUtils.show(WorkReportMonth_Activity.this, "保存失败");
					}else {
						ToastUtils.show(WorkReportMonth_Activity.this, "保存成功");
						filessun++;
						mbaddrw_fj.setText(filessun+"");
						if (files.equals("")) {
							files = response;
						}else {
							files +="*"+response;
						}
					}
				}
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtils.show(WorkReportMonth_Activity.this, "保存失败");
				}
			});
		}else{
			Toast.makeText(WorkReportMonth_Activity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	//提交月报
	private void bcdata() {
		if (NetUtils.isNetConnected(this)) {
			String mbgl_gznr = mbaddrb_gznr.getText().toString();//工作内容
			String mbgl_gzzj = mbaddrb_gzzj.getText().toString();//工作总结
			String mbgl_gzjh = mbaddrb_gzjh.getText().toString();//工作计划
			String bz = mbaddrw_bz.getText().toString();//备注
			// Needs a non-empty work-content field and at least one receiver; the other fields may
			// be empty.
			if (!mbgl_gznr.equals("")&&userid!=null&&!userid.equals("")) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("token", token);
				// id "0" is sent for every report from this screen.
				data.put("id", "0");
				data.put("receiver", userid);//接受者
				data.put("category", category);//类型
				data.put("files", files);//附件
				data.put("work1", mbgl_gznr);//工作内容
				data.put("work2", mbgl_gzzj);//工作总结
				data.put("work3", mbgl_gzjh);//工作计划
				data.put("memo", bz);//备注
				Toast.makeText(this, "正在上传...", Toast.LENGTH_SHORT).show();
				// Blocks a second submit while the request is pending.
				nbtitlebar_cz.setClickable(false);
				HTTPUtils.postVolley(interfaceUrl+"/SaveWorkReport", data, new VolleyListener() {
					@Override
					public void onResponse(String response) {
						nbtitlebar_cz.setClickable(true);
						if(response!=null&&!response.equals("")){
							// Saved when the value inside the reply's wrapper (8 characters before, 3
							// after) is "1". An empty reply gives no message at all.
							if (response.length() > 11 && response.substring(8, response.length() - 3).equals("1")) {
								ToastUtils.show(WorkReportMonth_Activity.this, "保存成功");
								Intent intent = new Intent();
								// Result code 2 tells the caller a report was saved.
								WorkReportMonth_Activity.this.setResult(2, intent);
								finish();
							}else{
								ToastUtils.show(WorkReportMonth_Activity.this, "保存失败");
							}
						}
					}
					@Override
					public void onErrorResponse(VolleyError error) {
						nbtitlebar_cz.setClickable(true);
						ToastUtils.show(WorkReportMonth_Activity.this, "保存失败");
					}
				});
			}else{
				// The hint shown here follows the category, for example "本周完成工作" for a weekly
				// report.
				Toast.makeText(this, "请填写" + mbaddrb_gznr.getHint() + "并选择人员", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mbglyb, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
