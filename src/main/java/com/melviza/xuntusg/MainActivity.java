/*
 * Runs the app's five-tab main screen: a pager holds home, report, calendar, work-circle and
 * settings fragments, a bottom button row drives it, and a shared title bar changes with each tab.
 * On creation it may send the user straight back to login. Otherwise it builds the views and shows
 * any account-exception dialog carried by the intent. It then registers local broadcast receivers
 * and the chat contact listener, and starts POST requests whose replies are cached in shared
 * preferences and passed to whichever tab fragments exist. Each resume refreshes user statistics
 * and unread badges and attaches the chat message listener, which onStop removes. The work-circle
 * fragment reports back through a Handler that sets that tab's title text.
 */
package com.melviza.xuntusg;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.ChatActivity;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.InviteMessgeDao;
import com.hyphenate.chatuidemo.runtimepermissions.PermissionsManager;
import com.hyphenate.chatuidemo.runtimepermissions.PermissionsResultAction;
import com.hyphenate.util.EMLog;
import com.igexin.sdk.PushManager;
import com.melviza.xuntusg.Index.Customer.CustomerView_Activity;
import com.melviza.xuntusg.WorkLog.Fragment_WorkLog;
import com.melviza.xuntusg.WorkLog.GzqActivity;

import constant.cliang;

import data.myfrienddata;
import data.userdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.NetUtils;
import util.PackageUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.VolleyListener;
import util.view.CustomViewPager;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	
	protected static final String TAG = "MainActivity";
	private boolean sureToExit = false;
	// 当前fragment的index
	private int currentTabIndex;
	// 账号在别处登录
	public boolean isConflict = false;
	// 账号被移除
	private boolean isCurrentAccountRemoved = false;
	private View main_action_bar;
	private TextView main_title;
	private View main_more;
	/**
	 * Unread dot shared by the chat-message count and the invitation count; whichever of the two
	 * updates runs last decides its visibility.
	 */
	private View main_weidu;

	/**
	 * Bottom tab buttons, indexed the same as pager positions 0 to 4; the adapter's getCount
	 * returns this array's length, so the buttons and pages must stay in step.
	 */
	private View[] btn = new View[5];
	private CustomViewPager mpager;
	/**
	 * Tab fragment references stay null until the adapter creates or restores that page, so every
	 * caller checks for null before using one.
	 */
	private Fragment_Index tab1;
	private Fragment_WorkLog tab4;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver broadcastReceiver;
	private InviteMessgeDao inviteMessgeDao;
	private View main_gzq_wd;
	/**
	 * Made visible when the server's message count is anything other than "0", hidden otherwise.
	 */
	private TextView main_wd;
	private boolean isAccountRemovedDialogShow;
	private Fragment_BI tab2;
	private Fragment_Settings tab5;
	private Fragment_Calendar tab3;
	private String corpName;
	/**
	 * Cached dictionary data read from the "companydata" preferences in initview; an empty value
	 * makes onCreate call httpalllx.
	 */
	private String alllx;
	private BroadcastReceiver internalDebugReceiver;
	private AlertDialog.Builder conflictBuilder;
	private AlertDialog.Builder accountRemovedBuilder;
	private AlertDialog.Builder exceptionBuilder;
	private TextView btn_tab4_text;
	/**
	 * Replaced as a whole by each GetUserInfo reply; only the first entry is ever read.
	 */
	private ArrayList<userdata> collection=new ArrayList<userdata>();
	private ArrayList<myfrienddata> collectionfriend=new ArrayList<myfrienddata>();
	/**
	 * Reread from the "userdata" preferences on every resume; the value "1" shows the work-circle
	 * badge and makes the next tap on that tab clear it.
	 */
	private String ifwork;
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Android 6.0 and later, asks the system to exempt the app from battery optimization
		// whenever it is not already exempt, so the prompt comes back on every creation until it
		// is granted. Any failure, such as no activity handling the request, is only logged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				String packageName = getPackageName();
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				if (!pm.isIgnoringBatteryOptimizations(packageName)) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + packageName));
					startActivity(intent);
				}
			} catch (Exception e) {
				EMLog.e(TAG, e.getMessage());
			}
		}
		// Restored state carries the flags written in onSaveInstanceState. If either is set, the
		// screen is not rebuilt and the user goes straight to login; the removed-account case also
		// logs out of the chat client first.
		if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
			// 账号已被移除，退出登录并返回登录页
			DemoHelper.getInstance().logout(false, null);
			finish();
			startActivity(new Intent(this, LoginActivity.class));
			return;
		} else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
			finish();
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		setContentView(R.layout.activity_main);

		// Permissions are requested before the views are built; the results come back through
		// onRequestPermissionsResult.
		requestPermissions();

		initview();
		showExceptionDialogFromIntent(getIntent());

		inviteMessgeDao = new InviteMessgeDao(this);
		// Must run before registerInternalDebugReceiver, which reuses the broadcastManager that
		// this call sets.
		registerBroadcastReceiver();

		PushManager.getInstance().initialize(this);
		EMClient.getInstance().contactManager().setContactListener(new MyContactListener());
		registerInternalDebugReceiver();

		// 本地没有类型数据时才去查询
		if (alllx.equals("")) {
			// Fetched only when nothing is cached. The reply is saved to preferences, but the
			// alllx field keeps its old value until initview runs again on a later creation.
			httpalllx();
		}
		// Runs on every creation, whether or not the dictionary data was fetched.
		CheckUpdate();
	}

	
	@TargetApi(23)
	private void requestPermissions() {
		// Both callbacks are empty, so granting or denying changes nothing here; the call only
		// brings up the system prompts for manifest permissions not yet granted.
		PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
			@Override
			public void onGranted() {
			}

			@Override
			public void onDenied(String permission) {
			}
		});
	}
	private void initview(){
		  // Both values come from the "companydata" preferences: the title shows corpName, and
		  // alllx decides in onCreate whether dictionary data is fetched.
		  HashMap<String, String> companydata = SharedPreferencesUtils.getBySp(this, "companydata", "corpName","alllx");
	      corpName=companydata.get("corpName");
	      alllx=companydata.get("alllx");
		btn[0] = findViewById(R.id.btn_tab1);// 首页
		btn[1] = findViewById(R.id.btn_tab2);// 报表
		btn[2] = findViewById(R.id.btn_tab3);// 日历
		btn[3] = findViewById(R.id.btn_tab4);// 工作圈
		btn[4] = findViewById(R.id.btn_tab5);// 设置页
		for (int i = 0; i < btn.length; i++) {
			btn[i].setOnClickListener(this);
		}
		main_action_bar=findViewById(R.id.main_action_bar);
		main_title=(TextView) findViewById(R.id.main_title);
		main_title.setText(corpName);
		main_more=findViewById(R.id.main_more);
		findViewById(R.id.main_more_dj).setOnClickListener(this);
		main_weidu=(View) findViewById(R.id.main_weidu);
		main_wd=(TextView) findViewById(R.id.main_wd);
		mpager = (CustomViewPager) findViewById(R.id.baoxiu);
		// 获取FragmentManager
		FragmentManager fragmentManager = getSupportFragmentManager();
		// With five pages and a limit of five, every fragment stays alive once created, so the tab
		// fields keep pointing at live fragments while the user moves between tabs.
		mpager.setOffscreenPageLimit(5);// 设置缓存页数，防止被销毁
		// 设置adapter
		mpager.setAdapter(new FragmentPagerAdapter(fragmentManager) {

			@Override
			public int getCount() {
				return btn.length;
			}

			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					tab1 = new Fragment_Index();
					return tab1;
				} else if (position == 1) {
					tab2 = new Fragment_BI();
					return tab2;
				} else if (position == 2) {
					tab3 = new Fragment_Calendar();
					return tab3;
				} else if (position == 3) {
					tab4 = new Fragment_WorkLog();
					tab4.sethandle(handler);
					return tab4;
				} else {
					tab5 = new Fragment_Settings();
					return tab5;
				}
			}

			// 重建后由 FragmentManager 恢复的页面不经过 getItem，在此取回
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object f = super.instantiateItem(container, position);
				if (position == 0) {
					tab1 = (Fragment_Index) f;
				} else if (position == 1) {
					tab2 = (Fragment_BI) f;
				} else if (position == 2) {
					tab3 = (Fragment_Calendar) f;
				} else if (position == 3) {
					// The handler is attached again here, because a restored fragment never passes
					// through getItem.
					tab4 = (Fragment_WorkLog) f;
					tab4.sethandle(handler);
				} else {
					tab5 = (Fragment_Settings) f;
				}
				return f;
			}
		});
		mpager.setOnPageChangeListener(this);
		// showView(0) is called directly because setCurrentItem(0) on a pager already at 0 fires
		// no page-selected callback; at this point every tab field is still null.
		mpager.setCurrentItem(0);
		showView(0);
		
		// Looked up after showView(0), which does not touch either of these two views.
		main_gzq_wd=(View) findViewById(R.id.main_gzq_wd);
		btn_tab4_text=(TextView) findViewById(R.id.btn_tab4_text);
	}

	// 显示当前的view
	private void showView(int index) {
		// 先将所有置为未选择
		for (int i = 0; i < btn.length; i++) {
			// Selects only the button at index, so exactly one tab appears active.
			if (i == index) {
				btn[i].setSelected(true);
			} else {
				btn[i].setSelected(false);
			}
		}
		// Each branch sets the title and the visibility and icon of the right-hand action button.
		// What that button does is decided later in onClick from the pager's current item: 0 opens
		// YysbActivity, 2 a new calendar entry and 3 a new work-circle post.
		if(index==0){//首页
			 // A tab fragment is told to refresh through setpdsj only if it already exists; on the
			 // first call from initview all of them are still null.
			 if (tab1 != null) {
				 tab1.setpdsj();
			 }
			 main_title.setText(corpName);
			 main_more.setVisibility(View.VISIBLE);
			 main_more.setBackgroundResource(R.drawable.main_ewm);
			 main_action_bar.setVisibility(View.VISIBLE);
		}else if(index==1){//报表
			if (tab2 != null) {
				tab2.setpdsj();
			}
			main_title.setText("报表");
			 main_more.setVisibility(View.GONE);
			 main_action_bar.setVisibility(View.VISIBLE);
		}else if(index==2){//日历
			main_title.setText("我的日程安排");
			 main_more.setVisibility(View.GONE);
			 main_more.setVisibility(View.VISIBLE);
			 main_more.setBackgroundResource(R.drawable.tianjia);
			 main_action_bar.setVisibility(View.VISIBLE);
		}else if(index==3){//工作圈
			if (tab4 != null) {
				tab4.setpdsj();
			}
			// jztype starts as "" and is set by the work-circle handler; the value "1" selects the
			// personal title.
			if(jztype.equals("1")){
				main_title.setText("我的工作圈");
			}else{
				main_title.setText("工作圈");
			}
			 main_more.setVisibility(View.VISIBLE);
			 main_more.setBackgroundResource(R.drawable.tianjia);
			 main_action_bar.setVisibility(View.VISIBLE);
		}else{//设置
			main_title.setText("我的");
			 main_more.setVisibility(View.GONE);
			 main_action_bar.setVisibility(View.VISIBLE);
		}
		// Taken from the pager rather than from index. When called from onPageSelected the two are
		// equal, and when called from initview both are 0.
		currentTabIndex = mpager.getCurrentItem();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Tab buttons only move the pager; the title bar and button selection follow through
		// onPageSelected, which calls showView.
		switch (v.getId()) {
		case R.id.btn_tab1:// Fragment首页模块
			mpager.setCurrentItem(0);
			break;
		case R.id.btn_tab2:// Fragment报表
			mpager.setCurrentItem(1);
			break;
		case R.id.btn_tab3:// Fragment日程
			mpager.setCurrentItem(2);
			break;
		case R.id.btn_tab4:// Fragment工作圈模块
			// When the badge flag is "1", clears it in preferences, asks the fragment to refresh
			// and hides the badge. The ifwork field itself keeps "1" until the next onResume reads
			// it again, so further taps before then repeat these steps.
			if(ifwork.equals("1")){
				Map<String, String> userdata=new HashMap<String, String>();
				userdata.put("ifwork","");
				SharedPreferencesUtils.saveBySp(this, "userdata", userdata);
				if (tab4 != null) {
					tab4.setshuax(1);
				}
				main_gzq_wd.setVisibility(View.GONE);
			}
			mpager.setCurrentItem(3);
			break;
		case R.id.btn_tab5:// Fragment我的模块
			mpager.setCurrentItem(4);
			break;
		case R.id.main_more_dj:
			// The shared action button acts according to the current page; on pages 1 and 4 it is
			// hidden and does nothing.
			int item=mpager.getCurrentItem();
			if(item==0){
				Intent iyysb=new Intent(MainActivity.this,YysbActivity.class);
				startActivity(iyysb);
			}else if(item==2){
				Intent iaddjcb=new Intent(MainActivity.this,Calendar_Info.class);
				iaddjcb.putExtra("id","0");
				// Request code 8; onActivityResult reacts to a result code of 8 rather than to
				// this request code.
				startActivityForResult(iaddjcb,8);
			}else if(item==3){
				Intent igzq=new Intent(MainActivity.this,GzqActivity.class);
				// Request code 1; a result code of 1 coming back triggers httpwd(0).
				startActivityForResult(igzq,1);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 with any returned data refreshes the work circle and reloads the friend
		// list.
		if (requestCode == 10) {
			if(data!=null){
				if (tab4 != null) {
					tab4.setshuax(1);
				}
				httphylb();
			}
		}
		// The branches below test the result code, not the request code, and run independently of
		// the request-code check above.
		if(resultCode==1){
			httpwd(0);
		}else if(resultCode==8){
				 if (tab3 != null) {
					 tab3.RefreshList();
				 }
		}else if (resultCode == RESULT_OK) {
			// RESULT_OK carries a QR-code result string under "result". A value containing
			// "OpenCustomer" is split on "#" and needs more than three parts, with the third equal
			// to appId. For example, "x#OpenCustomer#A#42" with appId "A" opens customer "42".
			// Other values containing "http" open in a viewer app, and anything else shows an
			// invalid-code toast.
			Bundle b = data.getExtras();
			String s=b.getString("result");
			if(!s.equals("")){
				if(s.contains("OpenCustomer")){
					String[] htmlclass = s.split("#");
					if(htmlclass.length>3){
						if(htmlclass[2].equals(appId)){
							Intent istb = new Intent(MainActivity.this,CustomerView_Activity.class);
							istb.putExtra("id", htmlclass[3]);
							istb.putExtra("name", "");
							istb.putExtra("userid", "");
							startActivity(istb);
						}else{
							ToastUtils.show(this, "无效的二维码");
						}
					}
				}else if(s.contains("http")){
					Intent inet = new Intent();
					inet.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(s);
					inet.setData(content_url);
					startActivity(inet);
				}else{
					ToastUtils.show(this, "无效的二维码");
				}
			}else{
				ToastUtils.show(this, "无效的二维码");
			}
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Every page change, whether by swipe or by tab button, goes through showView.
		showView(position);
	}

	// 获取用户信息与统计数据
	private void httpwd(final int intsuaxin) {
		// Posts the token, user id and kpi to GetUserInfo; intsuaxin is only passed through to the
		// work-circle fragment's setshuax. Request errors are ignored.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);	
		params.put("id", userId);
		params.put("kpi","3");
		HTTPUtils.postVolley(cliang.all_url + "GetUserInfo", params,new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
			@Override
			public void onResponse(String s) {
				if(s==null||s.equals("")){
				}else{
					// The reply loses 8 leading and 3 trailing characters before it is parsed as a
					// JSON array of userdata, so any non-empty reply must be at least 11
					// characters long.
					s = s.substring(8,s.length() - 3);
					Gson gson = new Gson();
					collection = gson.fromJson(s,new TypeToken<List<userdata>>() {}.getType());
					// Only the first user is used. Its message count toggles main_wd, ten of its
					// fields are saved to the "userdata" preferences, and each existing tab
					// receives the figures it displays.
					if (collection.size() > 0) {
						userdata muserdata = collection.get(0);
						String messageCount = muserdata.getMessageCount();
						String accessCount = muserdata.getAccessCount();
						String flowCount = muserdata.getFlowCount();
						String yearOrderPrice = muserdata.getYearOrderPrice();
						String monthOrderPrice = muserdata.getMonthOrderPrice();
						String yearPay = muserdata.getYearPay();
						String monthPay = muserdata.getMonthPay();
						String username=muserdata.getUserName();
						String departName=muserdata.getGroupName();
						String userfoto=muserdata.getPhoto();
						if(!messageCount.equals("0")){
							main_wd.setVisibility(View.VISIBLE);
						}else{
							main_wd.setVisibility(View.GONE);
						}
						Map<String, String> userdata=new HashMap<String, String>();
						userdata.put("flowCount",flowCount);
						userdata.put("messageCount",messageCount);
						userdata.put("accessCount",accessCount);
						userdata.put("yearOrderPrice",yearOrderPrice);
						userdata.put("monthOrderPrice",monthOrderPrice);
						userdata.put("yearPay",yearPay);
						userdata.put("monthPay",monthPay);
						userdata.put("userName",username);
						userdata.put("groupName",departName);
						userdata.put("photo",userfoto);
						SharedPreferencesUtils.saveBySp(MainActivity.this, "userdata", userdata);
						if (tab4 != null) {//有工作圈时,刷新
							tab4.setshuax(intsuaxin);
						}
						if (tab1 != null) {
							tab1.RefreshInfo(messageCount,accessCount,flowCount);
						}
						if (tab5 != null) {
							tab5.setshuax(messageCount);
						}
						if (tab2 != null) {
							tab2.setshuax(yearOrderPrice,monthOrderPrice,yearPay,monthPay);
						}
					}
				}
			}
		});
	}	
	//我的好友数据
	private void httphylb() {
		// When offline this returns without any message, unlike httpalllx and CheckUpdate, which
		// show a toast.
		if(NetUtils.isNetConnected(this))
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);	
			params.put("filter", "");	
			params.put("showAll", "1");
			HTTPUtils.postVolley(cliang.all_url + "GetUserList", params,new VolleyListener() {				
				@Override
				public void onResponse(String s) {	
					if(s==null||s.equals("")){
					}else{
						// Trimmed the same way as in httpwd; the trimmed array text is also cached
						// under "haoylb" in preferences.
						s = s.substring(8, s.length() - 3);
						Gson gson = new Gson();
						collectionfriend = gson.fromJson(s,new TypeToken<List<myfrienddata>>() {}.getType());
						//存储好友信息
						cliang.name.clear();
						for (int i = 0; i < collectionfriend.size(); i++) {
							myfrienddata frienddata=collectionfriend.get(i);
							cliang.name.put(appgsm+"_"+frienddata.getUserId(), frienddata);
						}
						Map<String, String> userdata=new HashMap<String, String>();
						userdata.put("haoylb",s);
						SharedPreferencesUtils.saveBySp(MainActivity.this, "userdata", userdata);//保存为最新数据
					}	
				}			
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			});	
		}
	}
	private void httpalllx() {
		if(NetUtils.isNetConnected(this))
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);	
			params.put("dictType", "");	
			HTTPUtils.postVolley(cliang.all_url + "GetDictData", params,new VolleyListener() {				
				@Override
				public void onResponse(String s) {
					if(s==null||s.equals("")){
					}else{
						// Trimmed the same way as the other replies; the text is stored under
						// "alllx" in the "companydata" preferences, where initview reads it on the
						// next creation.
						s = s.substring(8, s.length() - 3);
						Map<String, String> userdata=new HashMap<String, String>();
						userdata.put("alllx", s);
						SharedPreferencesUtils.saveBySp(MainActivity.this, "companydata", userdata);//保存为最新数据
					}
				}			
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			});	
		} else {
			Toast.makeText(MainActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void back(View v) {
		super.back(v);
	}
	
	/**
	 * 刷新未读消息数
	 */
	public void updateUnreadLabel() {
		// A launcher badge number is sent only when the count is positive; at zero only the dot is
		// hidden.
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			PushManager.getInstance().setHwBadgeNum(this, count);
			main_weidu.setVisibility(View.VISIBLE);
		} else {
			main_weidu.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 刷新申请与通知未读标记
	 */
	public void updateUnreadAddressLable() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Shares main_weidu with updateUnreadLabel, so the later call wins. With 3 unread
				// chats and 0 invitations, calling this after updateUnreadLabel hides the dot.
				if (getUnreadAddressCountTotal() > 0) {
					main_weidu.setVisibility(View.VISIBLE);
				} else {
					main_weidu.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 获取未读申请与通知消息
	 * 
	 * @return
	 */
	public int getUnreadAddressCountTotal() {
		// The count comes from the invitation database opened in onCreate.
		return inviteMessgeDao.getUnreadMessagesCount();
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = 0;
		int chatroomUnreadMsgCount = 0;
		// Chat-room messages are left out of the total: 12 unread in all, with 5 of them in chat
		// rooms, gives 7.
		unreadMsgCountTotal = EMClient.getInstance().chatManager().getUnreadMessageCount();
		for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
			if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
				chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();
			}
		}
		return unreadMsgCountTotal - chatroomUnreadMsgCount;
	}

	/**
	 * 刷新页面
	 */
	private void refreshUIWithMessage() {
		// runOnUiThread moves the label update to the main thread, because this is called from the
		// chat message listener.
		runOnUiThread(new Runnable() {
			public void run() {
				// 刷新bottombar消息未读数
				updateUnreadLabel();
				if (currentTabIndex == 1) {
				}
			}
		});
	}

	private void registerBroadcastReceiver() {
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		// Four local actions are handled; after its own handling, every one of them refreshes both
		// unread indicators.
		intentFilter.addAction("action_contact_changed");
		intentFilter.addAction("action_group_changed");
		intentFilter.addAction("PushClientId");
		intentFilter.addAction("TaskMessage");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("PushClientId")) {
					// A push client id is forwarded to the server through SaveClientId.
					String ClientId = intent.getStringExtra("ClientId");
					SaveClientId(ClientId);
				} else if (action.equals("TaskMessage")) {
					String taskMessage = intent.getStringExtra("TaskMessage");
					// A task message starting with "Mobile:" places a phone call to the rest of
					// the text. replace removes every "Mobile:" in the text, not only the prefix,
					// and ACTION_CALL needs the CALL_PHONE permission.
					if (taskMessage.indexOf("Mobile:") == 0) {
						String mobile = taskMessage.replace("Mobile:", "");
						if (mobile != null && !mobile.equals("")) {
							Intent intentphone = new Intent();
							intentphone.setAction(Intent.ACTION_CALL);
							Uri data = Uri.parse("tel:" + mobile);
							intentphone.setData(data);
							startActivity(intentphone);
						}
					}
					Log.e("TaskMessage", taskMessage);
				}
				updateUnreadLabel();
				updateUnreadAddressLable();
				if (currentTabIndex == 1) {
				} else if (currentTabIndex == 2) {
				}
			}
		};
		// Registered with the local broadcast manager, so only broadcasts sent inside this app
		// reach it.
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}
	public void SaveClientId(final String clientId){
		
		// Sends the client id with the session token to SavePushClientId; both the reply and any
		// error are ignored.
		if(NetUtils.isNetConnected(this))
	    {   
			PackageUtils.getCurrVersion(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("clientId", clientId);
			params.put("token", token);
			HTTPUtils.postVolley(cliang.all_url + "SavePushClientId", params,new VolleyListener() {				
				@Override
				public void onResponse(String s) {
				}			
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			});
	    } else {
	    	 Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
	    }
    }

	private void unregisterBroadcastReceiver() {
		if (broadcastManager != null) {// onCreate 提前返回时未注册
			broadcastManager.unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (exceptionBuilder != null) {
			exceptionBuilder.create().dismiss();
			exceptionBuilder = null;
			isExceptionDialogShow = false;
		}
		unregisterBroadcastReceiver();
		// The catch absorbs the failure when onCreate returned early and broadcastManager was
		// never set.
		try {
			broadcastManager.unregisterReceiver(internalDebugReceiver);
		} catch (Exception e) {
		}
	}



	private boolean isExceptionDialogShow = false;

	// 退出登录并弹出账号异常提示
	private void showExceptionDialog(String exception) {
		// Set first, so showExceptionDialogFromIntent will not open a second dialog while this one
		// is being handled.
		isExceptionDialogShow = true;
		// The chat session is logged out before the dialog is built, even if the activity is
		// already finishing and no dialog appears.
		DemoHelper.getInstance().logout(false, null);
		String st = getResources().getString(R.string.Logoff_notification);
		if (!MainActivity.this.isFinishing()) {
			try {
				if (exceptionBuilder == null)
					exceptionBuilder = new android.app.AlertDialog.Builder(MainActivity.this);
				exceptionBuilder.setTitle(st);
				// getExceptionMessageId maps the exception type to a message resource.
				exceptionBuilder.setMessage(getExceptionMessageId(exception));
				exceptionBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								exceptionBuilder = null;
								isExceptionDialogShow = false;
								finish();
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								// CLEAR_TASK together with NEW_TASK removes every activity in the
								// task, so back cannot return to the logged-out main screen.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						});
				// Not cancelable, so only the OK button leaves this state.
				exceptionBuilder.setCancelable(false);
				exceptionBuilder.create().show();
				// isConflict makes onResume skip the unread updates, and onSaveInstanceState saves
				// it, so a recreated instance goes straight to login.
				isConflict = true;
			} catch (Exception e) {
				EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
			}
		}
	}

	private int getExceptionMessageId(String exceptionType) {
		// Any type other than the three checked here falls through to R.string.Network_error.
		if (exceptionType.equals("conflict")) {
			return R.string.connect_conflict;
		} else if (exceptionType.equals("account_removed")) {
			return R.string.em_user_remove;
		} else if (exceptionType.equals("user_forbidden")) {
			return R.string.user_forbidden;
		}
		return R.string.Network_error;
	}

	/**
	 * 收到内部调试的本地广播时退出登录并返回登录页
	 */
	private void registerInternalDebugReceiver() {
		internalDebugReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Logs out of the chat client. Only on success does it close this screen and open
				// login, posting that work to the main thread with runOnUiThread; errors leave the
				// screen as it is.
				DemoHelper.getInstance().logout(false, new EMCallBack() {

					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								finish();
								startActivity(new Intent(MainActivity.this, LoginActivity.class));
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
					}
				});
			}
		};
		// Relies on broadcastManager already being set by registerBroadcastReceiver, which
		// onCreate calls first.
		IntentFilter filter = new IntentFilter(getPackageName() + ".em_internal_debug");
		// 本地广播，其他应用发不进来
		broadcastManager.registerReceiver(internalDebugReceiver, filter);
	}

	/**
	 * Registered in onCreate as the chat client's contact listener; only contact deletion is acted
	 * on.
	 */
	public class MyContactListener implements EMContactListener {
		@Override
		public void onContactAdded(String username) {
		}

		@Override
		public void onContactDeleted(final String username) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// If the open chat screen is talking to the removed contact, shows a toast and
					// closes that screen.
					if (ChatActivity.activityInstance != null && ChatActivity.activityInstance.toChatUsername != null &&
							username.equals(ChatActivity.activityInstance.toChatUsername)) {
						String st10 = getResources().getString(R.string.have_you_removed);
						Toast.makeText(MainActivity.this, ChatActivity.activityInstance.getToChatUsername() + st10, Toast.LENGTH_LONG)
								.show();
						ChatActivity.activityInstance.finish();
					}
				}
			});
			// Called on the listener's thread; updateUnreadAddressLable posts its own view changes
			// to the main thread.
			updateUnreadAddressLable();
		}

		@Override
		public void onContactInvited(String username, String reason) {
		}

		@Override
		public void onFriendRequestAccepted(String username) {

		}

		@Override
		public void onFriendRequestDeclined(String username) {

		}
	}

	/**
	 * 监听消息的事件，收到消息，处理消息
	 */
	EMMessageListener messageListener = new EMMessageListener() {

		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			// notify new message
			for (EMMessage message : messages) {
				// Each new message goes to the helper's notifier before the badge refresh.
				DemoHelper.getInstance().getNotifier().onNewMsg(message);
			}
			refreshUIWithMessage();
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
			for (EMMessage message : messages) {
				EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
				final String action = cmdMsgBody.action();// 获取自定义action
			}
			refreshUIWithMessage();
		}

		@Override
		public void onMessageRead(List<EMMessage> messages) {
		}

		@Override
		public void onMessageDelivered(List<EMMessage> message) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// User info and statistics are fetched again on every resume, passing 0 as the work-circle
		// refresh flag.
		httpwd(0);
		ifwork= (String) SharedPreferencesUtils.getBySp(this, "userdata", "ifwork").get("ifwork");
		// Shows the work-circle badge when the flag is "1"; it is never hidden here, only by a tap
		// on that tab or by handler message 2.
		if(ifwork.equals("1")){
			main_gzq_wd.setVisibility(View.VISIBLE);
		}
		// Unread badges are not refreshed while an account exception is being handled.
		if (!isConflict && !isCurrentAccountRemoved) {
			updateUnreadLabel();
			updateUnreadAddressLable();
		}
		DemoHelper sdkHelper = DemoHelper.getInstance();
		sdkHelper.pushActivity(this);

		// Added here and removed in onStop, so messages reach this listener only between resume
		// and stop.
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
	}

	@Override
	protected void onStop() {
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
		DemoHelper sdkHelper = DemoHelper.getInstance();
		sdkHelper.popActivity(this);
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate, which sends the user to login if either flag is true.
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed", isCurrentAccountRemoved);
		super.onSaveInstanceState(outState);
	}

	// 返回键将应用退到后台
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background instead of finishing, so this screen and
			// its receivers stay alive.
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void showExceptionDialogFromIntent(Intent intent) {
		// Checks conflict first, then account_removed, then user_forbidden, and shows at most one
		// dialog, none while one is already being handled.
		if ((!isExceptionDialogShow) && intent.getBooleanExtra("conflict", false)) {
			showExceptionDialog("conflict");
		} else if ((!isExceptionDialogShow) && intent.getBooleanExtra("account_removed", false)) {
			showExceptionDialog("account_removed");
		} else if ((!isExceptionDialogShow) && intent.getBooleanExtra("user_forbidden", false)) {
			showExceptionDialog("user_forbidden");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Lets a main screen that is already running and reused for a new intent still show the
		// exception dialog.
		showExceptionDialogFromIntent(intent);
	}
	//工作圈
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// jztype is replaced with msg.obj for every message, whatever its what. Message 1 sets
			// the work-circle title, but only while that page is showing, and always sets the tab
			// label; message 2 hides the work-circle badge.
			jztype=(String) msg.obj;
			switch (msg.what) {
			case 1:
				if(mpager.getCurrentItem()==3){
					if(jztype.equals("1")){
						main_title.setText("我的工作圈");
					}else{
						main_title.setText("工作圈");
					}
				}
				if(jztype.equals("1")){
					btn_tab4_text.setText("我的工作圈");
				}else{
					btn_tab4_text.setText("工作圈");
				}
				break;
			case 2:
				main_gzq_wd.setVisibility(View.GONE);
				 break;
			default:
				break;
			}
		}
	};
    /**
     * Starts as "" so that showView can compare it before the handler has ever run.
     */
    private String jztype="";
    /**
	 * 检查升级
	 */
	private void CheckUpdate() {
		if(NetUtils.isNetConnected(this))
	    {   
			// Sends only the current version name. The reply loses 9 leading and 4 trailing
			// characters and is parsed as a JSON object; a "data" value containing "http" shows a
			// toast about a new version, and parse errors are only printed.
			String currentVersion=PackageUtils.getCurrVersion(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("currentVersion", currentVersion);
			HTTPUtils.postVolley("https://update.example:444/AppInterface.asmx/CheckUpdate", params,new VolleyListener() {				
				@Override
				public void onResponse(String s) {
					if(s==null||s.equals("")){
					}else{
						s= s.substring(9, s.length() - 4);
						try {
							JSONObject dateJson = new JSONObject(s);
							String sj=dateJson.getString("data");
							if(!sj.contains("http")) {
								return;
							}else{
								ToastUtils.show(MainActivity.this, "有新的版本，请到配置里升级");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}			
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			});	
	    } else {
	    	 Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
	    }
    }

	/**
	 * ActivityCompat.requestPermissions回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Passes the results to PermissionsManager so that the callbacks given in
		// requestPermissions are resolved.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}


}
