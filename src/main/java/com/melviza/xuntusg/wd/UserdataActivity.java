/*
 * Shows the signed-in user's profile and lets them edit one text field at a time or replace their
 * avatar, keeping both the screen and the "userdata" preferences in step with the server. Loading
 * posts the token and userId to GetUserInfo, fills every TextView from the first record, and runs
 * again on pull-to-refresh. A text edit opens the shared input popup, records which field is open
 * in type, and bcdata posts that field to SetValue. An avatar change goes through the picker
 * popup, gallery or camera, crop, JPEG, Base64, upimagedata and then bctx. Any successful edit
 * sets xgcg so that leaving the screen returns result code 1.
 */
package com.melviza.xuntusg.wd;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.userdata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.BASE64Util;
import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.Stringzz;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.bitmap.BitmapCut;
import util.hqtp;
import util.view.PullToRefreshView;
import util.view.RefreshableView;

/**
 * Handles every click itself through one switch in onClick, so each clickable view, including
 * those inside both popups, must be registered with this listener.
 */
public class UserdataActivity extends BaseActivity implements View.OnClickListener, RefreshableView.RefreshListener {
	private ImageView userdata_tx;
	private TextView userdata_xm, userdata_bm, userdata_zw,userdata_fzkh;
	private TextView userdata_wdsj,userdata_wdzj,userdata_wdyx;
	private TextView userdata_xds,userdata_gjxm,userdata_xse;
	   private EditText userdatapop_nr;
	    private TextView userdata_yync,userdatapop_title;
	private View userdatapop_ok;
	/**
	 * pop is the single text-input popup shared by all five editable fields, and xjpop is the
	 * gallery-or-camera picker; both are built once in onCreate and reused.
	 */
	private PopupWindow pop,xjpop;
	private RefreshableView mRefreshableView; 
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Replaced on every profile load with the list Gson parses, and only element 0 is ever read.
	 */
	private ArrayList<userdata> collection=new ArrayList<userdata>();
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/XunTuPic");
	private String picName = "headimg.jpg";
	private String userSelectPath = PHOTO_DIR+"/" + picName;
	/**
	 * Holds the cropped avatar between the upload and the later UpdateUserPhoto reply, so the bctx
	 * success branch can show the new image without fetching it again.
	 */
	private Bitmap imageCrop;
	/**
	 * Code of the field open in the input popup: "1" name, "2" mobile, "3" landline, "4" email,
	 * "5" nickname. onClick sets it and bcdata reads it, both before sending and again in the
	 * reply.
	 */
	private String type;
	/**
	 * Becomes "1" after any successful save; both back paths then call setResult(1) before
	 * closing.
	 */
	private String xgcg="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userdata);
		initbar();
		// initview must run before httpgrxx, because every httpgrxx callback calls methods on
		// mPullToRefreshView, which initview assigns.
		initview();
		httpgrxx();
		xjpop();
		pop();
	}
	
	/**
	 * 初始化标题
	 */
	private void initbar() {
		View back = (View)findViewById(R.id.nbtitlebar_back);
		back.setOnClickListener(this);
		TextView title=(TextView)findViewById(R.id.nbtitlebar_title);
		title.setText("我的信息");
	}
	
	private void initview(){
		findViewById(R.id.userdata_tx_dj).setOnClickListener(this);
		userdata_tx=(ImageView)findViewById(R.id.userdata_tx);
		userdata_xm=(TextView)findViewById(R.id.userdata_xm);
		userdata_bm=(TextView)findViewById(R.id.userdata_bm);
		userdata_zw=(TextView)findViewById(R.id.userdata_zw);
		userdata_wdsj=(TextView)findViewById(R.id.userdata_wdsj);
		userdata_wdzj=(TextView)findViewById(R.id.userdata_wdzj);
		userdata_wdyx=(TextView)findViewById(R.id.userdata_wdyx);
		userdata_fzkh=(TextView)findViewById(R.id.userdata_fzkh);
		userdata_xds=(TextView)findViewById(R.id.userdata_xds);
		userdata_gjxm=(TextView)findViewById(R.id.userdata_gjxm);
		userdata_xse=(TextView)findViewById(R.id.userdata_xse);
		userdata_yync=(TextView)findViewById(R.id.userdata_yync);
		findViewById(R.id.userdata_xm_dj).setOnClickListener(this);
		findViewById(R.id.userdata_yync_dj).setOnClickListener(this);
		findViewById(R.id.userdata_wdsj_dj).setOnClickListener(this);
		findViewById(R.id.userdata_wdzj_dj).setOnClickListener(this);
		findViewById(R.id.userdata_wdyx_dj).setOnClickListener(this);
		findViewById(R.id.userdata_xgmm).setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_view_main);
		// A pull-down reloads the whole profile; httpgrxx ends the refresh animation on every
		// path, including when offline.
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
					httpgrxx();
			}
		});
		  mPullToRefreshView.setOnLoadMoreListener(new PullToRefreshView.OnLoadMoreListener() {

	            @Override
	            public void onLoadMore() {
	            	// There is nothing to page here, so load-more is closed right away to stop the
	            	// footer from spinning.
	            	mPullToRefreshView.onLoadMoreComplete();
	            }
	        });
	            
	}
	
	@Override
	public void onBackPressed() 
	{
		// Mirrors the title-bar back button, so the caller learns of a change whichever way the
		// user leaves.
		if(xgcg.equals("1")){
			setResult(1, new Intent());
		}
		super.onBackPressed();
	}

	/**
	 * Builds the avatar source picker from the xianjipop layout, relabelling its two items as
	 * gallery and camera; their clicks land in onClick.
	 */
	private void xjpop() {
		View vpop = this.getLayoutInflater().inflate(
				R.layout.xianjipop, null);
		TextView xianjipop_item1=(TextView)vpop.findViewById(R.id.xianjipop_item1);
		xianjipop_item1.setOnClickListener(this);
		TextView xianjipop_item2=(TextView)vpop.findViewById(R.id.xianjipop_item2);
		TextView xianjipop_title=(TextView)vpop.findViewById(R.id.textView1);
		xianjipop_title.setText("修改头像");
		xianjipop_item2.setOnClickListener(this);
		xianjipop_item1.setText("相册");
		xianjipop_item2.setText("相机");
		vpop.findViewById(R.id.push_cancel).setOnClickListener(this);
		xjpop = new PopupWindow(vpop, ViewGroup.LayoutParams.MATCH_PARENT,  
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A background drawable is set together with focusable so that touches outside the
		// full-screen popup and the back key can dismiss it.
		xjpop.setBackgroundDrawable(new BitmapDrawable());
		xjpop.setFocusable(true);
	}

	   /**
     * 弹出框
     */
    private void pop() {
        // Builds the shared edit popup once; each field's click case sets its title, input type,
        // length filter and starting text before showing it.
        View popv = this.getLayoutInflater().inflate(R.layout.userdatapop, null);
        userdatapop_title=(TextView)popv.findViewById(R.id.userdatapop_title);
        userdatapop_ok = (View)popv.findViewById(R.id.userdatapop_ok);
        userdatapop_ok.setOnClickListener(this);
        userdatapop_nr=(EditText)popv.findViewById(R.id.userdatapop_nr);
        popv.findViewById(R.id.userdatapop_qx).setOnClickListener(this);
        pop = new PopupWindow(popv, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);

    }


	/**
	 * popsr holds the current value so that it can both prefill the popup and place the cursor at
	 * its end; in stays null unless a case wants a new screen started after the switch.
	 */
	@Override
	public void onClick(View v) {
		String popsr="";
		Intent in = null;
		switch (v.getId()) {
		case R.id.nbtitlebar_back:
			if(xgcg.equals("1")){
				setResult(1, new Intent());
			}
			finish();
			break;
		case R.id.userdata_tx_dj:
			xjpop.showAtLocation(userdata_tx, Gravity.CENTER, 0, 0);
			break;
		case R.id.push_cancel:
			xjpop.dismiss();
			break;
		case R.id.xianjipop_item1:
			xjpop.dismiss();
			xiance();
			break;
		case R.id.xianjipop_item2:
			xjpop.dismiss();
			// The camera result comes back through mOnHanlderResultCallback rather than
			// onActivityResult; the gallery path instead goes through xiance and request code 20.
			GalleryFinal.openCamera(1002, mOnHanlderResultCallback);
			break;
			
		case R.id.userdata_xm_dj:
			userdatapop_title.setText("请输入要修改的姓名");
			type="1";
			popsr = userdata_xm.getText().toString();
			userdatapop_nr.setInputType(InputType.TYPE_CLASS_TEXT);
			InputFilter[] filters1 = { new InputFilter.LengthFilter(20) };
			// setFilters replaces the whole filter array on the one shared EditText, so each case
			// must set its own limit (20, 11, 20 or 50) or it would keep the previous field's
			// limit.
			userdatapop_nr.setFilters(filters1);
			userdatapop_nr.setText(popsr);
			// The keyboard toggle is posted with a delay, so it runs after showAtLocation below
			// has put the popup on screen.
			popupInputMethodWindow();
	        pop.showAtLocation(userdata_xds, Gravity.CENTER, 0, 0);
	        // Puts the cursor after the prefilled text, so typing continues from the end.
	        userdatapop_nr.setSelection(popsr.length());
			break;
		case R.id.userdata_yync_dj:
			userdatapop_title.setText("请输入要修改的昵称");
			type="5";
			popsr = userdata_yync.getText().toString();
			userdatapop_nr.setInputType(InputType.TYPE_CLASS_TEXT);
			InputFilter[] filters5 = { new InputFilter.LengthFilter(20) };
			userdatapop_nr.setFilters(filters5);
			userdatapop_nr.setText(popsr);
			popupInputMethodWindow();
	        pop.showAtLocation(userdata_xds, Gravity.CENTER, 0, 0);
	        userdatapop_nr.setSelection(popsr.length());
			break;
		case R.id.userdata_wdsj_dj:
			userdatapop_title.setText("请输入要修改的手机");
			type="2";
			popsr = userdata_wdsj.getText().toString();
			userdatapop_nr.setInputType(InputType.TYPE_CLASS_PHONE);
			InputFilter[] filters2 = { new InputFilter.LengthFilter(11) };
			userdatapop_nr.setFilters(filters2);
			userdatapop_nr.setText(popsr);
			popupInputMethodWindow();
	        pop.showAtLocation(userdata_xds, Gravity.CENTER, 0, 0);
	        userdatapop_nr.setSelection(popsr.length());
			break;
		case R.id.userdata_wdzj_dj:
			userdatapop_title.setText("请输入要修改的座机号");
			type="3";
			popsr = userdata_wdzj.getText().toString();
			userdatapop_nr.setInputType(InputType.TYPE_CLASS_PHONE);
			InputFilter[] filters3 = { new InputFilter.LengthFilter(20) };
			userdatapop_nr.setFilters(filters3);
			userdatapop_nr.setText(popsr);
			popupInputMethodWindow();
	        pop.showAtLocation(userdata_xds, Gravity.CENTER, 0, 0);
	        userdatapop_nr.setSelection(popsr.length());
			break;
		case R.id.userdata_wdyx_dj:
			userdatapop_title.setText("请输入要修改邮箱");
			type="4";
			popsr = userdata_wdyx.getText().toString();
			userdatapop_nr.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			InputFilter[] filters4 = { new InputFilter.LengthFilter(50) };
			userdatapop_nr.setFilters(filters4);
			userdatapop_nr.setText(popsr);
			popupInputMethodWindow();
	        pop.showAtLocation(userdata_xds, Gravity.CENTER, 0, 0);
	        userdatapop_nr.setSelection(popsr.length());
			break;
		case R.id.userdatapop_ok:
			bcdata();
			break;
		case R.id.userdatapop_qx:
			  pop.dismiss();
			break;
		// No break follows, so control falls into default and the if after the switch starts the
		// password screen.
		case R.id.userdata_xgmm:
			in = new Intent(UserdataActivity.this, XgmmActivity.class);
		default:
			break;
		}
		if (in != null) {
			startActivity(in);
		}
	}
	
	/**
	 * Handles the camera result from request 1002; a failure only shows the library's message.
	 */
	private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
		@Override
		public void onHanlderSuccess(int i, List<PhotoInfo> list) {
			if (list != null) {
				String filePath = list.get(0).getPhotoPath();
				// Keeps only the file name, with its leading slash. For example, "/a/b/IMG_1.jpg"
				// gives "/IMG_1.jpg", which is then looked up under the external GalleryFinal
				// folder and not at the returned path.
				String tp = filePath.substring(filePath.lastIndexOf("/"),
						filePath.length());
				String wjm = Environment.getExternalStorageDirectory() + "/GalleryFinal" + tp;
				String sdState = Environment.getExternalStorageState();
				// With external storage not mounted, the photo is silently dropped and nothing is
				// uploaded.
				if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
					return;
				} else {
					// Decodes with a 1080 by 1920 bound; a null result skips the upload without
					// any message.
					Bitmap bitmap = hqtp.getBitmapFromFile(new File(
							wjm),1080,1920);
					if (null != bitmap) {
						// Cropped and compressed at JPEG quality 100 on the main thread; the same
						// Bitmap is kept in imageCrop for display once the server confirms.
						imageCrop = BitmapCut.ImageCrop(bitmap, false);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						imageCrop.compress(Bitmap.CompressFormat.JPEG, 100, out);
						byte[] b = out.toByteArray();
						try {
							String encryptBASE64Byte = BASE64Util.encryptBASE64Byte(b);
							upimagedata(encryptBASE64Byte);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		@Override
		public void onHanlderFailure(int i, String s) {
			Toast.makeText(UserdataActivity.this, s, Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
			super.onActivityResult(requestCode, resultCode, data); 
			// Only handles the gallery pick started by xiance with request code 20, and only when
			// the user actually chose an image.
			if (requestCode==20&&resultCode==Activity.RESULT_OK) { //解得相册中的URI地址 
			Uri uri =data.getData(); 
			ContentResolver cr = this.getContentResolver();
			String sdState = Environment.getExternalStorageState();
			try {
				if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
					Log.i("内存卡错误", "请检查您的内存卡");
					return;
				} else {
					// The gallery path decodes through the content resolver with a smaller 360 by
					// 640 bound than the camera path, then follows the same crop, encode and
					// upload steps.
					Bitmap bitmap = hqtp.getBitmapFromurl(cr.openInputStream(uri),360,640,uri,cr);
					if (null != bitmap) {
						imageCrop = BitmapCut.ImageCrop(bitmap, false);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						imageCrop.compress(Bitmap.CompressFormat.JPEG, 100, out);
						byte[] b = out.toByteArray();
						try {
							String encryptBASE64Byte = BASE64Util.encryptBASE64Byte(b);
							upimagedata(encryptBASE64Byte);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage(), e);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			} 
		}

	/**
	 * 上传图片
	 * 
	 * @param data
	 */
	private void upimagedata(String data) {
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ImageData", data);
			// The upload endpoint sits beside the API: everything in interfaceUrl before
			// "AppInterface" is kept and UploadBase64.ashx is added to it.
			int whereiswp = interfaceUrl.indexOf("AppInterface");
			String httpurl = interfaceUrl.substring(0, whereiswp);
			Toast.makeText(this, "正在上传...", Toast.LENGTH_SHORT).show();
			HTTPUtils.postVolley(httpurl + "UploadBase64.ashx?FileName=Upload.jpg&AppId="
					+ appId, map, new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtils.show(UserdataActivity.this, "修改失败");
				}

				@Override
				public void onResponse(String result) {
					// Any reply that contains the error word counts as failure; any other reply is
					// taken as the stored file name and passed on to bctx.
					if (result.contains("错误")) {
						ToastUtils.show(UserdataActivity.this, "修改失败");
					} else {
						bctx(result);
					}
				}
			});
		} else {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 修改头像
	 * @param url
	 */
	private void bctx(final String url) {
		// Second step of an avatar change: it links the uploaded file name to the user, and only
		// after this succeeds do the screen and the preferences change.
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("fileName", url);
			
		HTTPUtils.postVolley(cliang.all_url + "UpdateUserPhoto", map, new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(UserdataActivity.this, "修改失败");
					}

					@Override
					public void onResponse(String result) {
						// Success means the reply is longer than 11 characters and the text from
						// index 8 up to three before the end is exactly "1". For example, a
						// 12-character reply is judged by its single character at index 8.
						// Otherwise the checks for "2" and then "3" apply anywhere in the reply,
						// and the first match wins.
						if (result.length()>11&&result.substring(8, result.length()-3).equals("1")) {
							userdata_tx.setImageBitmap(imageCrop);
							ToastUtils.show(UserdataActivity.this, "修改成功");
							// Only the "photo" key is written here; the other stored profile keys
							// keep the values they had.
							xgcg="1";
							Map<String, String> mapsp = new HashMap<String, String>();
							mapsp.put("photo", url);
							SharedPreferencesUtils.saveBySp(
									UserdataActivity.this, "userdata",
									mapsp);
						
						} else if (result.contains("2")) {
							ToastUtils.show(UserdataActivity.this, "上传图片丢失");
						} else if (result.contains("3")) {
							ToastUtils.show(UserdataActivity.this, "请求文件操作权限失败");
						} else {
							ToastUtils.show(UserdataActivity.this, "修改失败");
						}
					}
		});
		} else {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows a loading dialog, and both callbacks dismiss it and end the pull-to-refresh so neither
	 * stays on screen after an error.
	 */
	private void httpgrxx() {
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("id", userId);
			// A fixed value sent with every profile request; the code gives no other use for it.
			map.put("kpi", "3");
			final Dialog jzdialog = DialogUtils.showGzq(this);
			HTTPUtils.postVolley(cliang.all_url + "GetUserInfo", map, new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
						jzdialog.dismiss();
						mPullToRefreshView.onRefreshComplete();
						mPullToRefreshView.setRefreshTime(System.currentTimeMillis()); 
				}

				@Override
				public void onResponse(String result) {
					jzdialog.dismiss();
					mPullToRefreshView.onRefreshComplete();
					mPullToRefreshView.setRefreshTime(System.currentTimeMillis()); 
					// An empty reply leaves the screen as it was, with no message.
					if (result == null || result.equals("")) {}
					else{
						// Cuts the same fixed wrapper as the save checks: the eight leading and
						// three trailing characters, leaving the JSON array that Gson parses into
						// userdata records.
						String s =result.substring(8, result.length()-3);
						Gson gson = new Gson();
						collection = gson.fromJson(s,	
								new TypeToken<List<userdata>>() {}.getType());
						if (collection.size() > 0) {
							userdata userdata=collection.get(0);
							String name=userdata.getUserName();
							String bm=userdata.getGroupName();
							String tx=userdata.getPhoto();
							String zw=userdata.getTitleName();
							String sj=userdata.getMobile();
							String zj=userdata.getTel();
							String yx=userdata.getEmail();
							String xds=userdata.getActionCount();
							String gjxms=userdata.getProjectCount();
							String xse=userdata.getOrderPrice();
							String fzkh=userdata.getOwnerCustomer();
							String fzkhxz=userdata.getCustomerLimit();
							String yync=userdata.getNickName();
							userdata_xm.setText(name);
							userdata_bm.setText(bm);
							userdata_zw.setText(zw);
							userdata_wdsj.setText(sj);
							userdata_wdzj.setText(zj);
							userdata_wdyx.setText(yx);
							userdata_yync.setText(yync);
							// A limit of "0" shows only the owned-customer count; otherwise count
							// and limit are joined, for example 5 and 20 become "5/20".
							if(fzkhxz.equals("0")){
								userdata_fzkh.setText(fzkh);
							}else{
								userdata_fzkh.setText(fzkh+"/"+fzkhxz);
							}
							userdata_xds.setText(xds);
							userdata_gjxm.setText(gjxms);
							userdata_xse.setText(xse);
							// Stores name, group and photo so other screens can read them from the
							// "userdata" preferences without asking the server.
							Map<String, String> mapsp = new HashMap<String, String>();
							mapsp.put("userName", name);
							mapsp.put("groupName", bm);
							mapsp.put("photo", tx);
							SharedPreferencesUtils.saveBySp(UserdataActivity.this, "userdata", mapsp);
							// The stored photo is a relative path, so it is only loaded, with the
							// cstp_url prefix added, when it is non-empty.
							if(tx!=null&&!tx.equals("")){
								UILUtils.displayImagejiao(cliang.cstp_url +tx,userdata_tx);
							}
						}	
					}
				}
			});
		} else {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onRefreshComplete();
			mPullToRefreshView.setRefreshTime(System.currentTimeMillis()); 
		}
		
	}
	

	/**
	 * 修改
	 */
	private void bcdata() {
		// Writes one column of the user's Team_Users row through the generic SetValue call,
		// choosing the column from type and matching the row by Id equal to userId.
		if (NetUtils.isNetConnected(this)) {
			final String nr = userdatapop_nr.getText().toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("table", "Team_Users");
			if (type.equals("1")) {
				map.put("field", "Name");	
			} else if (type.equals("2")) {
				// An empty mobile skips the pattern check and is sent as is. A value that fails
				// the pattern returns before anything is sent, leaving the popup open so the user
				// can correct it.
				if (!nr.equals("")) {
					boolean it=Stringzz.isTrue(nr, "1[3-9][0-9]{9}");
					if(!it){
						Toast.makeText(this, "请正确填写手机号", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				map.put("field", "Mobile");
			} else if (type.equals("3")) {
				map.put("field", "Tel");
			} else if (type.equals("4")) {
				map.put("field", "Email");
			} else if (type.equals("5")) {
				map.put("field", "Nickname");			
			}
			// The value is sent exactly as typed; only the mobile field is checked before sending.
			map.put("value", nr);
			map.put("filter", "Id=" + userId);
			
			HTTPUtils.postVolley(cliang.all_url + "SetValue", map, new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtils.show(UserdataActivity.this, "修改失败");
					pop.dismiss();
				}

				@Override
				public void onResponse(String result) {
					// The reply is judged by the same index-8 rule as in bctx. On success only the
					// edited TextView changes, and only a name change is written to the
					// preferences.
					if (result == null || result.equals("")) {
					} else if (result.length()>11&&result.substring(8, result.length()-3).equals("1")) {
						ToastUtils.show(UserdataActivity.this, "修改成功");
						xgcg="1";
						if (type.equals("1")) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("userName", nr);
							SharedPreferencesUtils.saveBySp(UserdataActivity.this, "userdata", map);
							userdata_xm.setText(nr);
						} else if (type.equals("2")) {
							userdata_wdsj.setText(nr);	
						} else if (type.equals("3")) {
							userdata_wdzj.setText(nr);
						} else if (type.equals("4")) {
							userdata_wdyx.setText(nr);
						} else if (type.equals("5")) {
							userdata_yync.setText(nr);
						}
					} else {
						ToastUtils.show(UserdataActivity.this, "修改失败");
					}
					// The popup closes after every reply, including an empty one that shows no
					// message.
					pop.dismiss();
				}
			});
			
		} else {
			// Offline, the popup closes without sending, so the typed value is lost.
			pop.dismiss();
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 相册
	 */
	private void xiance() {
		// Asks any app that can pick an image for one; the result comes back in onActivityResult
		// under request code 20.
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, 20);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Consumes the settings item without doing anything else.
		if (id == R.id.action_settings) { return true;}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// RefreshableView callback; it reloads through the same path as the pull-to-refresh view.
		httpgrxx();
	}

	//弹出输入法
	
	private void popupInputMethodWindow() {
		// Posting on any attached view delays the run by 200 ms, after the popup has been shown.
		userdata_tx.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state, so if the keyboard were already
				// visible this would hide it instead of showing it.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
	}
	
}
