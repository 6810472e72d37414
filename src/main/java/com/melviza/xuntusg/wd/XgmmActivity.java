/*
 * Lets the user change the account password and, on success, signs out and returns to the login
 * screen. Three edit fields hold the old, new and repeated new password. Each field has a clear
 * button that a text watcher shows only while the field holds text. The title-bar button runs
 * bcdata, which posts the old and new password with the inherited token to the ModifyPassword
 * endpoint. A reply whose data field is "1" leads to updating the saved login password, Logout,
 * deleting the cached head image and starting LoginActivity in a fresh task.
 */
package com.melviza.xuntusg.wd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.hyphenate.EMCallBack;
import com.hyphenate.chatuidemo.DemoHelper;
import com.melviza.xuntusg.LoginActivity;
import com.melviza.xuntusg.R;

import constant.cliang;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.VolleyListener;

public class XgmmActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * External-storage folder that holds the cached head image; userSelectPath below points at
	 * headimg.jpg inside it, and Logout deletes that file after a successful sign-out.
	 */
	private static final File PHOTO_DIR= new File(Environment.getExternalStorageDirectory()+ "/XunTuPic");
	/**
	 * nbtitlebar_wz_dj is the title-bar "修改" holder; bcdata disables it while a request is in
	 * flight, and both response callbacks enable it again.
	 */
	private View nbtitlebar_wz_dj,clearOldButton,clearNewButton,clearConfirmButton;
	private  EditText oldPasswordField,newPasswordField,confirmPasswordField;
	private  String picName="headimg.jpg";
	private  String userSelectPath=PHOTO_DIR+"/"+picName;
	/*
	初始化密码修改界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xgmm);
		initbar();
		initview();
	}
	/*
	初始化actionbar
	 */
	private void initbar() {
		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		TextView textView= (TextView) findViewById(R.id.nbtitlebar_title);
		textView.setText("修改密码");
		nbtitlebar_wz_dj=findViewById(R.id.titlebar_btn_holder);
		nbtitlebar_wz_dj.setVisibility(View.VISIBLE);
		nbtitlebar_wz_dj.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_btn)).setText("修改");
	}

	private void initview() {
		//找出控件
		oldPasswordField= (EditText) findViewById(R.id.nbxgmm_jmm);
		newPasswordField= (EditText) findViewById(R.id.nbxgmm_xmm);
		confirmPasswordField= (EditText) findViewById(R.id.nbxgmm_xmm1);
		clearOldButton=findViewById(R.id.nbxgmm_qc1);
		clearNewButton=findViewById(R.id.nbxgmm_qc2);
		clearConfirmButton=findViewById(R.id.nbxgmm_qc3);
		//清空按钮
		clearOldButton.setOnClickListener(this);
		clearNewButton.setOnClickListener(this);
		clearConfirmButton.setOnClickListener(this);
		//每个编辑框用户每修改一个字符都会回调一次来判断是否要显示清空按钮
		oldPasswordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Pressing a clear button calls setText(""), which runs this callback with an
				// empty Editable, so the button hides itself again without extra code in onClick.
				if (s.toString().length()>0){
					clearOldButton.setVisibility(View.VISIBLE);
				}else {
					clearOldButton.setVisibility(View.INVISIBLE);
				}

			}
		});
		newPasswordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length()>0){
					clearNewButton.setVisibility(View.VISIBLE);
				}else {
					clearNewButton.setVisibility(View.INVISIBLE);
				}

			}
		});
		confirmPasswordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length()>0){
					clearConfirmButton.setVisibility(View.VISIBLE);
				}else {
					clearConfirmButton.setVisibility(View.INVISIBLE);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nbtitlebar_back:
				finish();
				break;
			case R.id.titlebar_btn_holder://修改
				bcdata();
				break;
			case R.id.nbxgmm_qc1:
				oldPasswordField.setText("");
				break;
			case R.id.nbxgmm_qc2:
				newPasswordField.setText("");
				break;
			case R.id.nbxgmm_qc3:
				confirmPasswordField.setText("");
				break;
		}
	}

	/**
	 * Checks connectivity first, then checks that the new password and its repeat match, and only
	 * then sends the request. Only string equality is checked, so two empty new-password fields
	 * also pass and get sent.
	 */
	private void bcdata() {
		if (NetUtils.isNetConnected(XgmmActivity.this)){
			final String xmm=newPasswordField.getText().toString();
			String xmm1=confirmPasswordField.getText().toString();
			final String jmm=oldPasswordField.getText().toString();
			//两次输入的新密码必须一致
			if (xmm.equals(xmm1)){
				// Request body: the token inherited from BaseActivity, oldPwd from the first field
				// and newPwd from the second.
				final Map<String,String> map=new HashMap<>();
				map.put("token",token);
				map.put("oldPwd",jmm);
				map.put("newPwd",xmm);
				// Blocks a second tap from sending a duplicate request until onErrorResponse or
				// onResponse runs.
				nbtitlebar_wz_dj.setClickable(false);
				Toast.makeText(this,"请稍候...",Toast.LENGTH_SHORT).show();
				HTTPUtils.postVolley(cliang.all_url+"ModifyPassword", map, new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						nbtitlebar_wz_dj.setClickable(true);
						ToastUtils.show(XgmmActivity.this,"修改失败");

					}

					@Override
					public void onResponse(String s) {
						nbtitlebar_wz_dj.setClickable(true);
						// substring keeps the characters from index 9 up to length-4; for example,
						// a 30-character reply leaves characters 9 to 25, 17 in all, and that is
						// what goes to the JSON parser.
						String result=s.substring(9,s.length()-4);//去掉返回内容外层的包装字符
						try {
							JSONObject object=new JSONObject(result);
							String zt=object.getString("data");
							// Any data value other than "1" is shown to the user as the message
							// text itself.
							if (zt.equals("1")){//密码修改成功
								ToastUtils.show(XgmmActivity.this,"修改成功");
								Map<String,String> spmap=new HashMap<String, String>();
								//只在登录时选了记住密码才保存新密码
								spmap.put("denglu_password",SharedPreferencesUtils.getBySp(XgmmActivity.this,"userdata","sfbc").get("sfbc").equals("1")?xmm:"");
								SharedPreferencesUtils.saveBySp(XgmmActivity.this,"userdata",spmap);
								// Logout runs only after the new value is written to the userdata
								// preferences.
								Logout();
							}
							else ToastUtils.show(XgmmActivity.this,zt);

						} catch (JSONException e) {
						}
					}
				});

			}
			else Toast.makeText(this,"两次密码输入不一致",Toast.LENGTH_SHORT).show();
		}
		else Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show();

	}
	/**
	 * Signs out through DemoHelper and reacts only to success; onProgress and onError are empty,
	 * so after a failed sign-out the user stays on this screen.
	 */
	private void Logout(){
		DemoHelper.getInstance().logout(false,new EMCallBack() {

			@Override
			public void onSuccess() {
				// 重新显示登陆页面
				nbtitlebar_wz_dj.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The runnable is posted to the title-bar view with zero delay, so it runs
						// on the UI thread. It deletes the cached head image if present, finishes
						// this screen and opens login.
						File file=new File(userSelectPath);
						if (file.exists()) file.delete();
						finish();
						Intent intent = new Intent(XgmmActivity.this, LoginActivity.class);
						// NEW_TASK together with CLEAR_TASK removes every activity of the old
						// session, so Back from LoginActivity cannot return to them.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				},0);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) { }
		});
	}

	/**
	 * The action_settings item is consumed without any action; every other item goes to the
	 * superclass.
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
}
