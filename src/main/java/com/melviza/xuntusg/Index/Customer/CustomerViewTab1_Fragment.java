/*
 * Shows one customer's details on a tab. It loads the record from the GetCustomerInfo2 endpoint
 * using the id given to setid, fills the fixed labels, hides rows the server marks invisible, and
 * builds one row per custom field. Taps start calls, the map, filtered project and order lists,
 * comments and the member pickers. Picker results come back through onActivityResult and are
 * posted to ShareCustomer or AssignCustomer, and the attention toggle posts and then reloads.
 * setid must run before onCreateView, because the first fetch sends the id.
 */
package com.melviza.xuntusg.Index.Customer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.Index.Order.OrderList_Activity;
import com.melviza.xuntusg.Index.Project.ProjectList_Activity;
import com.melviza.xuntusg.MapckActivity;
import com.melviza.xuntusg.MytxlActivity;
import com.melviza.xuntusg.R;
import com.melviza.xuntusg.TpllActivity;
import com.melviza.xuntusg.WorkLog.GzqplActivity;

import constant.cliang;

import data.gzldata;
import data.khxqdata;
import data.khzdydata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.CallOtherOpeanFile;
import util.DialogUtils;
import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.VolleyListener;
import util.view.PullToRefreshView;

/**
 * The permission strings, name, tel, mobile and pt stay null until the first successful load, and
 * the click handlers read null as "not loaded yet".
 */
public class CustomerViewTab1_Fragment extends Fragment implements
		OnClickListener {
	/**
	 * The root view is kept after the view is destroyed, so onCreateView inflates it and runs the
	 * first fetch only once for each fragment instance.
	 */
	private View inflate;
	/**
	 * This is the host activity, taken on the first onCreateView. Every toast, request, dialog and
	 * broadcast uses it.
	 */
	private Context content;
    private PullToRefreshView mPullToRefreshView;
	private String id;
	/**
	 * Each successful load replaces this list with the parsed data array, and only its first
	 * element is shown.
	 */
	private ArrayList<khxqdata> collection = new ArrayList<khxqdata>();
	private ArrayList<gzldata> collectionkhlx = new ArrayList<gzldata>();
	private ArrayList<gzldata> collectionkhly = new ArrayList<gzldata>();
	private TextView lblName, lblContact, lblTel, lblMobile, lblEmail, lblAddress,
			lblLabel, lblMemo, lblType, lblOriginType,
			lblBusinessLabel, lblCity, lblSeaType, nbkhxqitme1_plnum,
			nbkhxqitme1_cjsj, nbkhxqitme1_zhjcsj,nbkhxqitme1_fpry_text, nbkhxqitme1_gxry_text;
	private PopupWindow popkhlx;// 客户类型弹出界面
	private PopupWindow popkhly;// 客户来源弹出界面
	private ImageView imgFavorite;// 是否关注
	private LinearLayout workxq_kzview;
	private int dip2px15;
	/**
	 * Text size in sp for every custom field row.
	 */
	private int dimension = 13;
	private LayoutInflater inflater;
	private View zdy_kj;
	public int dip2px9, dip2px16;
	private int dip2px;
	private ArrayList<khzdydata> collectionzdy = new ArrayList<khzdydata>();
	/**
	 * Holds one value TextView per entry of collectionzdy, in the same order, so index i matches
	 * field i. Unknown field types add a TextView that is never placed in the layout, which keeps
	 * the two lists aligned.
	 */
	private ArrayList<TextView> viewdata = new ArrayList<TextView>();
	private ScrollView scrollView1;
	/**
	 * Each flag holds the server's string, and only "1" grants the right. They are refreshed on
	 * every load.
	 */
	private String canEdit, token, canAssign, isOwner;
	/**
	 * These hold the names picked in the member chooser until the save response writes them into
	 * the matching label.
	 */
	private String ggname, fpname;
	private String name, tel, mobile;
	private String citydata, address, khbq;
	/**
	 * This is reassigned on each attachment tap to match its extension, and DownloadTask writes to
	 * and opens PHOTO_DIR plus this name.
	 */
	private String filename = "fjwb.doc";
	private String pt;
	/**
	 * Every downloaded attachment goes into this folder on external storage, so a new download
	 * overwrites the earlier file of the same kind.
	 */
	private String PHOTO_DIR = Environment.getExternalStorageDirectory()+ "/xuntufile/";
	/**
	 * Path of the attachment whose download last finished. While it is empty, every document tap
	 * downloads again.
	 */
	private String ifxzok = "";
	/**
	 * Set just before a download starts and copied into ifxzok only when the download succeeds.
	 */
	private String xzwj = "";// 正在下载的附件


	/**
	 * The kept root view must leave its old parent, because adding a view that already has a
	 * parent to a new container throws IllegalStateException.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) inflate.getParent()).removeView(inflate);
	}

	/**
	 * Later calls skip the whole block and return the same view, with the data it already shows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (inflate == null) {
			inflate = inflater.inflate(R.layout.fragment_nbkhxqitem1, container,
					false);
			content = getActivity();
			this.inflater = inflater;
			initview();
			httpkhxq();
		}
		return inflate;
	}

	/**
	 * Reads the saved token, turns dp sizes into pixels for the dynamic rows, finds the labels and
	 * wires the click targets to onClick. Pulling down reloads the record. Load-more is ended at
	 * once, since the tab shows a single record.
	 */
	private void initview() {
		// The token read here is used by the share, assign and attention requests. httpkhxq reads
		// the token from preferences again on each call.
		HashMap userdata = SharedPreferencesUtils.getBySp(content,"userdata", "userId", "token");
		token = (String) userdata.get("token");
		dip2px9 = DisplayUtil.dip2px(content, 9);
		dip2px16 = DisplayUtil.dip2px(content, 16);
		dip2px = DisplayUtil.dip2px(content, 10);// 间距10
		lblName = (TextView) inflate.findViewById(R.id.lblName);
		lblContact = (TextView) inflate.findViewById(R.id.lblContact);
		lblType = (TextView) inflate.findViewById(R.id.lblType);
		lblOriginType = (TextView) inflate.findViewById(R.id.lblOriginType);
		lblCity = (TextView) inflate.findViewById(R.id.lblCity);

		lblTel = (TextView) inflate.findViewById(R.id.lblTel);
		lblMobile = (TextView) inflate.findViewById(R.id.lblMobile);
		lblEmail = (TextView) inflate.findViewById(R.id.lblEmail);
		lblSeaType = (TextView) inflate.findViewById(R.id.lblSeaType);

		lblAddress = (TextView) inflate.findViewById(R.id.lblAddress);
		lblMemo = (TextView) inflate.findViewById(R.id.lblMemo);
		lblBusinessLabel = (TextView) inflate.findViewById(R.id.lblBusinessLabel);
		imgFavorite = (ImageView) inflate.findViewById(R.id.imgFavorite);
		nbkhxqitme1_plnum = (TextView) inflate.findViewById(R.id.nbkhxqitme1_plnum);
		scrollView1 = (ScrollView) inflate.findViewById(R.id.scrollView1);
		lblLabel = (TextView) inflate.findViewById(R.id.lblLabel);
		nbkhxqitme1_gxry_text = (TextView) inflate.findViewById(R.id.lblCopyUser);// 共享人员信息
		nbkhxqitme1_fpry_text = (TextView)inflate.findViewById(R.id.nbkhxqitme1_fpry_text);

		inflate.findViewById(R.id.copyUser_holder).setOnClickListener(this);// 共享人员
		inflate.findViewById(R.id.nbkhxqitme1_fpry).setOnClickListener(this);// 分配人员
		inflate.findViewById(R.id.tdAddress).setOnClickListener(this);// 地址定位
		inflate.findViewById(R.id.nbkhxqitme1_pl).setOnClickListener(this);// 评论
		inflate.findViewById(R.id.nbkhxqitme1_xsjh).setOnClickListener(this);// 销售机会
		inflate.findViewById(R.id.nbkhxqitme1_dd).setOnClickListener(this);// 订单
		inflate.findViewById(R.id.tdMobile).setOnClickListener(this);
		inflate.findViewById(R.id.tdTel).setOnClickListener(this);
		inflate.findViewById(R.id.tdFavorite).setOnClickListener(this);
		nbkhxqitme1_zhjcsj = (TextView)inflate.findViewById(R.id.nbkhxqitme1_zhjcsj);//最后联系
		nbkhxqitme1_cjsj = (TextView)inflate.findViewById(R.id.nbkhxqitme1_cjsj);
		workxq_kzview = (LinearLayout) inflate.findViewById(R.id.CustomFields);
		// 15 dp in pixels, used for row padding, the arrow margin and the divider indent.
		dip2px15 = DisplayUtil.dip2px(content, 15);
		zdy_kj = inflate.findViewById(R.id.zdy_kj);
		  
       mPullToRefreshView = (PullToRefreshView) inflate
                .findViewById(R.id.pull_view_main);
       mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
           @Override
           public void onRefresh() {
        	   httpkhxq();
           }
       });

       // 设置 加载更多监听器
       mPullToRefreshView.setOnLoadMoreListener(new PullToRefreshView.OnLoadMoreListener() {
           @Override
           public void onLoadMore() {
        	   // Nothing is paged here, so the load-more indicator is just closed.
        	   mPullToRefreshView.onLoadMoreComplete();
           }
       });

	}

	/**
	 * Cases that only navigate set in, and the single startActivity at the end launches it. Cases
	 * that need a result call startActivityForResult themselves and leave in null.
	 */
	@Override
	public void onClick(View v) {
		Intent in = null;
		switch (v.getId()) {
		case R.id.copyUser_holder:// 共享人员
			// Before the first load isOwner is null, and the tap is ignored without a message.
			if (isOwner==null) { //没有客户信息 共享人员不能选择
			} else {			if (isOwner.equals("1")) {
				Intent in1 = new Intent(content, MytxlActivity.class);
				in1.putExtra("ifdx", false); // 非单选
				// Request code 2 returns through onActivityResult to httpggxy. ifdx false lets
				// several members be picked.
				startActivityForResult(in1, 2);
			} else {
				ToastUtils.show(content, "您选择共享人员权限");
			}}
			break;
		case R.id.nbkhxqitme1_fpry:// 分配人员
			if (canAssign==null) { //没有客户信息 分配人员不能选择
			}else{			if (canAssign.equals("1")) {
				Intent in1 = new Intent(content, MytxlActivity.class);
				in1.putExtra("ifdx", true); // 是否单选
				// Request code 3 with ifdx true allows a single pick, which onActivityResult sends
				// to httpfpxy.
				startActivityForResult(in1, 3);
			} else {
				ToastUtils.show(content, "您选择分配人员权限");
			}}
			break;
		case R.id.tdAddress:// 地址定位
			// pt holds "latitude,longitude", as the work circle stores a point; MapckActivity reads
			// its two parts in that order. A value without a comma cannot be split into both.
			if (pt != null && !pt.equals("")) {
				String[] ptz = pt.split(",");
				in = new Intent(content, MapckActivity.class);
				in.putExtra("jingdu", ptz[0]); // 经度
				in.putExtra("weidu", ptz[1]); // 纬度
				in.putExtra("dz", address); // 地址
			} else {
				ToastUtils.show(content, "无位置信息");
			}
			break;
		case R.id.tdMobile://打电话
			if(mobile==null){
				ToastUtils.show(content, "还未加载到数据");
			}else{
				if(mobile.equals("")){
					ToastUtils.show(content, "该客户没有预留电话");
				}else{
					// The call is placed only after the user confirms. ACTION_CALL dials at once
					// and needs the CALL_PHONE permission.
					DialogUtils.showDialog(content, "提示", "是否拨打电话", new OnClickListener() {						
						@Override
						public void onClick(View arg0) {		
								Intent intent = new Intent();
								intent.setAction("android.intent.action.CALL");
								intent.setData(Uri.parse("tel:"+mobile));
								content.startActivity(intent);
						}
					}, null);
				}
			}
			break;
		case R.id.tdTel://打电话
			if(tel==null){
				ToastUtils.show(content, "还未加载到数据");
			}else{
				if(tel.equals("")){
					ToastUtils.show(content, "该客户没有预留电话");
				}else{
					DialogUtils.showDialog(content, "提示", "是否拨打电话", new OnClickListener() {						
						@Override
						public void onClick(View arg0) {		
								Intent intent = new Intent();
								intent.setAction("android.intent.action.CALL");
								intent.setData(Uri.parse("tel:"+tel));
								content.startActivity(intent);
						}
					}, null);
				}
			}
			break;
		case R.id.tdFavorite:// 关注
			// httpgz toggles the attention state on the server and then reloads this tab.
			httpgz(); //调用关注接口
			break;
		case R.id.nbkhxqitme1_xsjh:// 销售机会
			in = new Intent(content, ProjectList_Activity.class);
			// The list is narrowed by a filter expression. For example, an id of 42 gives
			// "CustomerId=42".
			in.putExtra("filter", "CustomerId=" + id); // 客户ID
			in.putExtra("CustomerName", name);
			break;
		case R.id.nbkhxqitme1_pl:// 评论
			Intent in1 = new Intent(content, GzqplActivity.class);
			in1.putExtra("id", id); // 查看的ID
			in1.putExtra("type", "Customer");
			// Request code 4 makes onActivityResult reload the record on return, which refreshes
			// the comment count.
			startActivityForResult(in1, 4);
			break;
		case R.id.nbkhxqitme1_dd:// 订单
			// A null name means the record has not loaded, so no order list opens.
			if (name == null) {
				break;
			}else{			in = new Intent(content, OrderList_Activity.class);
				in.putExtra("filter", "CustomerId=" + id); // 客户ID
				in.putExtra("CustomerName", name);}
			break;
		}
		// Only the navigation cases that passed their checks reach here with an intent.
		if (in != null) {
			startActivity(in);
		}
	}

	/**
	 * Each request code is handled on its own and only when a result intent came back. A cancelled
	 * picker returns no data, so nothing is sent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Commas become pipes for display, so "A,B" shows as "A|B". An empty name leaves the label
		// as it was.
		if (requestCode == 1 && data != null) {// 返回客户标签
			String name = data.getStringExtra("name");
			if (!name.equals("")) {
				lblLabel.setText(name.replace(",", "|"));
			}
		}
		if (requestCode == 2 && data != null) {// 共享人员返回
			// ggname is kept in a field because the label is only updated once the share request
			// answers.
			ggname = data.getStringExtra("name");
			// The id2 extra is sent unchanged as the shareMembers value.
			String gxrydata = data.getStringExtra("id2");
			httpggxy(gxrydata);
		}
		if (requestCode == 3 && data != null) {// 人员返回
			fpname = data.getStringExtra("name");
			String gxrydata = data.getStringExtra("id2");
			httpfpxy(gxrydata);// 执行分配接口
		}
		if (requestCode == 4 && data != null) {// 评论页面返回
			httpkhxq();// 刷新客户详情
		}
	}

	/**
	 * 共享客户接口 ShareCustomer
	 */
	private void httpggxy(String rylist) {
		// Posts token, customer id and the picked members. Any non-empty response counts as saved
		// and shows ggname with commas turned into "|". With no network only a toast appears and
		// no request is made.
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> map = new HashMap<String, String>();				
			map.put("token", token); 	
			map.put("id", id); 
			map.put("shareMembers", rylist);
			ToastUtils.show(content, "正在保存...");
			HTTPUtils.postVolley(cliang.all_url+"ShareCustomer", map, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					ToastUtils.show(content, "保存失败");
				}
				@Override
				public void onResponse(String response) {									
					if (response != null && !response.equals("")) {
						ToastUtils.show(content, "保存成功");	
						nbkhxqitme1_gxry_text.setText(ggname.replace(",", "|"));	//共享人员																										
					} else {
						ToastUtils.show(content, "保存失败");
					}					
				}
			});
		} else {
			ToastUtils.show(content, "请连接网络");
		}
	}
	
	/**
	 * 执行分配接口  AssignCustomer
	 *  string customerId string assignUserId
	 * @param userid 
	 */
	private void httpfpxy(String userid) {
		// Same flow as httpggxy but for a single assignee. On a non-empty response the label shows
		// fpname as it came from the picker.
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> map = new HashMap<String, String>();				
			map.put("token", token); 	
			map.put("customerId", id);    //客户ID
			map.put("assignUserId", userid);	//分配人员
			ToastUtils.show(content, "正在保存...");
			HTTPUtils.postVolley(cliang.all_url+"AssignCustomer", map, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					ToastUtils.show(content, "保存失败");
				}
				@Override
				public void onResponse(String response) {									
					if (response != null && !response.equals("")) {
						ToastUtils.show(content, "保存成功");	
						nbkhxqitme1_fpry_text.setText(fpname);	//分配人员								
					} else {
						ToastUtils.show(content, "保存失败");
					}					
				}
			});
		} else {
			ToastUtils.show(content, "请连接网络");
		}
	}


	/**
	 * 获取客户详情Item1列表接口 GetCustomerInfo2
	 */
	private void httpkhxq() {
		// Both callbacks stop the pull-to-refresh spinner first, so it ends on errors and on empty
		// responses too.
		if (NetUtils.isNetConnected(content)) {

			HashMap userdata = SharedPreferencesUtils.getBySp(content,
					"userdata", "token");
			Map<String, String> map = new HashMap<String, String>();	
			map.put("token", (String)userdata.get("token")); 	
			map.put("id", id); 					
			// The same constant is sent on every load from this tab.
			map.put("isViewPage", "1"); 	
			HTTPUtils.postVolley(cliang.all_url+"GetCustomerInfo2", map, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
                    mPullToRefreshView.onRefreshComplete();
                    mPullToRefreshView.setRefreshTime(System.currentTimeMillis());
				}
				@Override
				public void onResponse(String response) {
	                mPullToRefreshView.onRefreshComplete();
	                mPullToRefreshView.setRefreshTime(System.currentTimeMillis());
																					
					if (response != null && !response.equals("")) {
						// The first and last characters are dropped so the rest parses as one
						// object. For example, "[{\"data\":...}]" becomes "{\"data\":...}".
						String jsonText = response.substring(1, response.length() - 1);
						try {
							JSONObject json = new JSONObject(jsonText);
							String data = json.getString("data");
							// These flags are stored before the data array is parsed, so they
							// update even when the array is empty.
							canEdit = json.getString("canEdit");
							canAssign = json.getString("canAssign");
							isOwner = json.getString("isOwner");
							// A comma-separated list, for example "Email,Tel", hides the Email and
							// Tel rows. Names that are not listed in the chain below are ignored,
							// and nothing here makes a hidden row visible again.
							String inVisibleFields = json.getString("inVisibleFields"); //不显示的字段							
							if(inVisibleFields!=""){
								String[] fields = inVisibleFields.split(",");
								for (Integer i=0;i<fields.length;i++){
									if(fields[i].equals("Contact")){
										((LinearLayout) inflate.findViewById(R.id.tdContact)).setVisibility(View.GONE);
									}else if(fields[i].equals("Email")){
										((LinearLayout) inflate.findViewById(R.id.tdEmail)).setVisibility(View.GONE);	
									}else if(fields[i].equals("Tel")){
										((LinearLayout) inflate.findViewById(R.id.tdTel)).setVisibility(View.GONE);	
									}else if(fields[i].equals("Mobile")){
										((LinearLayout) inflate.findViewById(R.id.tdMobile)).setVisibility(View.GONE);	
									}else if(fields[i].equals("Type")){
										((LinearLayout) inflate.findViewById(R.id.tdType)).setVisibility(View.GONE);	
									}else if(fields[i].equals("OriginType")){
										((LinearLayout) inflate.findViewById(R.id.tdOriginType)).setVisibility(View.GONE);	
									}else if(fields[i].equals("Address")){
										((LinearLayout) inflate.findViewById(R.id.tdAddress)).setVisibility(View.GONE);	
									}else if(fields[i].equals("Area2")){
										((LinearLayout) inflate.findViewById(R.id.tdCity)).setVisibility(View.GONE);	
									}else if(fields[i].equals("Memo")){
										((LinearLayout) inflate.findViewById(R.id.tdMemo)).setVisibility(View.GONE);	
									}else if(fields[i].equals("Label")){
										((LinearLayout) inflate.findViewById(R.id.tdLabel)).setVisibility(View.GONE);	
									}else if(fields[i].equals("SeaType")){
										((LinearLayout) inflate.findViewById(R.id.tdSeaType)).setVisibility(View.GONE);	
									}
								}
							}
							// One line per custom field, parsed further down only when a record
							// was found.
							String customFields = json.getString("customFields"); //自定义字段
							
							Gson gson = new Gson();															
							// The data value is a JSON array text, and Gson builds a list of
							// khxqdata from it.
							collection = gson.fromJson(data,new TypeToken<List<khxqdata>>() {}
							.getType());
							
											// The permission flags above are already set even when
											// this branch reports that no customer was found.
											if(collection.size()>0)	{
												khxqdata khxqdata = collection.get(0);
												name = khxqdata.getName();
												String originTypeName = khxqdata.getOriginTypeName();
												String typeName = khxqdata.getTypeName();
												String province = khxqdata.getProvince();
												String city = khxqdata.getCity();
												String label = khxqdata.getLabel();
												tel = khxqdata.getTel();
												mobile = khxqdata.getMobile();
												String email = khxqdata.getEmail();
												String seaTypeName = khxqdata.getSeaTypeName();
												address = khxqdata.getAddress();
												String memo = khxqdata.getMemo();
												String contact = khxqdata.getContact();
												String shareMembersName = khxqdata.getShareMembersName();
												String userName = khxqdata.getUserName();
												String bizLabel = khxqdata.getBizLabel();
												String isAttention = khxqdata.getIsAttention();
												String commentCount = khxqdata.getCommentCount();
												nbkhxqitme1_plnum.setText("评论("+commentCount+")");												
												pt = khxqdata.getPt();
												lblName.setText(name);
												lblType.setText(typeName);
												lblOriginType.setText(originTypeName);
												lblBusinessLabel.setText(bizLabel.replace(",", "|"));	
												// Only "1" shows the filled icon. Any other value
												// shows the empty one.
												if(isAttention.equals("1")){	//客户关注
													imgFavorite.setImageResource(R.drawable.sc_ok);//收藏加载
												}else{
													imgFavorite.setImageResource(R.drawable.sc_no);//收藏加载
												}
												
												// With province "P" and city "C" the label reads
												// "P-C". An empty city shows only "P".
												if(!city.equals("")){
													lblCity.setText(province+"-"+city);
												}else{
													lblCity.setText(province);
												}
												
												lblTel.setText(tel);
												lblMobile.setText(mobile);	
												lblEmail.setText(email);
												lblSeaType.setText(seaTypeName);
												
												lblAddress.setText(address);
												lblMemo.setText(memo);
												lblContact.setText(contact);
												nbkhxqitme1_gxry_text.setText(shareMembersName);//共享人员信息
												nbkhxqitme1_cjsj.setText(khxqdata.getCreateDate());//创建时间
												nbkhxqitme1_zhjcsj.setText(khxqdata.getLastActionDate());//最后联系时间
												nbkhxqitme1_fpry_text.setText(userName);// 分配人员
												// An empty label leaves the text from an earlier
												// load or from the label picker.
												if (!label.equals("")) {
													lblLabel.setText(label.replace(",", "|"));
												}
												// Cleared before parsing so a reload does not add
												// the fields a second time.
												collectionzdy.clear();
												if (!customFields.equals("")) {
													// Each line is one custom field with tab-separated
													// columns, kept even when the last ones are empty;
													// the sixth becomes "" when missing.
													String[] split = customFields.split("\n"); //按行切分
													for (int i = 0; i < split.length; i++) {
														// For example, "a\tb\t\t\t\t" splits into six
														// columns with the limit -1, but into only two
														// without it.
														String[] cols = split[i].split("\t", -1);
														if (cols.length == 6) {
															khzdydata bean = new khzdydata(
																	cols[0],
																	cols[1],
																	cols[2],
																	cols[3],
																	cols[4],
																	cols[5]);
															collectionzdy.add(bean);
														} else {
															khzdydata bean = new khzdydata(
																	cols[0],
																	cols[1],
																	cols[2],
																	cols[3],
																	cols[4], "");
															collectionzdy.add(bean);
														}
													}
													// The rows are rebuilt and the view is scrolled to
													// the top. The custom field section is shown only
													// when the server sent fields.
													BindCustomFields(); // 绑定
													scrollView1.scrollTo(0, 0);
													zdy_kj.setVisibility(View.VISIBLE);
												}
												
												// This is sent after every successful load that
												// found a record. Any receiver registered for this
												// action gets the attention flag.
												Intent in = new Intent();
												in.setAction("www.khxq");//客户详情更新广播
												in.putExtra("isAttention", isAttention);//传的参数有个是否关注
												content.sendBroadcast(in);
												
											}else{
												ToastUtils.show(content, "无该位客户信息");	
											}
								
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
            // The offline path must also end the spinner that a pull started.
            mPullToRefreshView.onRefreshComplete();
            mPullToRefreshView.setRefreshTime(System.currentTimeMillis());
			ToastUtils.show(content, "请连接网络");
		}
	}

	/**
	 * 绑定自定义字段
	 */
	private void BindCustomFields() {
		// Rebuilds the custom field area from collectionzdy. Codes 1, 5 and 6 use the plain title
		// and value row from addview, and the other known codes use addviewinfo. Each field adds
		// exactly one entry to viewdata.
		workxq_kzview.removeAllViews();
		viewdata.clear();
		for (int i = 0; i < collectionzdy.size(); i++) {
			khzdydata bean = collectionzdy.get(i);
			String t2 = bean.getT2(); //获取数据
			String t3 = bean.getT3();
			String t6 = bean.getT6();
			String t4 = bean.getT4();
			if (t3.equals("1")) { // 单行文本
				addview("String", t2, t6, 1,"");
			} else if (t3.equals("2")) { 	// 单选人员
				addviewinfo("User", t2, t4, t6, i,"");
			} else if (t3.equals("3")) { 	// 多选人员
				addviewinfo("User", t2, t4, t6, i,"");						
			}  else if (t3.equals("4")) { // 标签
				addviewinfo("bq", t2, t4, t6, i,"");
			} else if (t3.equals("5")) { // 多行文本
				addview("String", t2, t6, 1,"");
			}  else if (t3.equals("6")) {// 数字
				addview("Number", t2, t6, 1,"");		
			}  else if (t3.equals("7")) {		// 日期
				addviewinfo("Date", t2, t4, t6, i,"");
			}  else if (t3.equals("8")) {	// 提示
				addviewinfo("Tip", t2, t4, t6, 1,"");
			}  else if (t3.equals("9")) {	// 图片
				addviewinfo("photo", t2, t4, t6, i,"");
			} else {
				TextView tv = new TextView(content);
				viewdata.add(tv);
			}
		}
	}

	/**
	 * Builds one horizontal row: a title, then a value that takes the remaining width. For "Tip"
	 * both parts are red, the title gets a full-width colon and the value shows data1
	 * left-aligned. Otherwise data2 is shown right-aligned in black. "photo" rows also get an
	 * arrow and a click handler. The row and a divider go into a vertical wrapper that is appended
	 * to the custom field container.
	 */
	private void addviewinfo(String fstypedata, String data, String data1,
			final String data2, int pos, String lblhint) {		
	       
		LinearLayout row = new LinearLayout(content);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
		row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(content);
		if (fstypedata.equals("Tip")) {
			textView.setText(data + "：");
			textView.setTextColor(content.getResources().getColor(R.color.red));
		} else {
			textView.setText(data);
			textView.setTextColor(content.getResources().getColor(R.color.zt_color_black));
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
	
		row.addView(textView);

		TextView lblValue = new TextView(content);
		if (fstypedata.equals("Tip")) {
			lblValue.setGravity(Gravity.LEFT);
			lblValue.setText(data1);
			lblValue.setTextColor(content.getResources().getColor(R.color.red));
		} else {
			lblValue.setGravity(Gravity.RIGHT);
			lblValue.setText(data2);
			lblValue.setTextColor(content.getResources().getColor(R.color.zt_color_black));
		}
		lblValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		// Weight 1 makes the value fill the width left over after the title and any arrow.
		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		valueParams.gravity = Gravity.CENTER_VERTICAL;
		lblValue.setLayoutParams(valueParams);
		row.addView(lblValue);
		viewdata.add(lblValue);

		if (fstypedata.equals("photo")) {// 图片需要折出图标
			ImageView imgArrow = new ImageView(content);
			imgArrow.setBackgroundResource(R.drawable.into);
			LinearLayout.LayoutParams lpimgRw = new LinearLayout.LayoutParams(
					dip2px9, dip2px16);
			lpimgRw.gravity = Gravity.CENTER_VERTICAL;
			lpimgRw.leftMargin = dip2px15;
			imgArrow.setLayoutParams(lpimgRw);
			row.addView(imgArrow);

			// INVISIBLE keeps the value's space in the layout, so the arrow stays at the right
			// edge.
			lblValue.setVisibility(View.INVISIBLE);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// TpllActivity takes an array of image addresses and a start index, so a
					// single address is wrapped and shown from position 0.
					String[] data = { data2 };
					// The extension is matched anywhere in the string, so "a.docx" also counts as
					// ".doc".
					if (data2.contains(".doc") || data2.contains(".pdf") || data2.contains(".xls")) {
						// The cached file takes the attachment's kind: fjwb.doc, fjwb.pdf or fjwb.xls.
						// ifxzok holds the attachment last downloaded into PHOTO_DIR + filename. Only
						// that attachment is opened without fetching again.
						filename = data2.contains(".xls") ? "fjwb.xls" : data2.contains(".pdf") ? "fjwb.pdf" : "fjwb.doc";
						if(ifxzok.equals(data2)){//缓存中是否已加载
							CallOtherOpeanFile liji = new CallOtherOpeanFile();// 预览
							File file2 = new File(PHOTO_DIR + filename);
							liji.openFile(content, file2);
						}else{
							StringBuffer stringBuffer = new StringBuffer();
							String[] splitwj=data2.split("/");
							// Each path segment is encoded on its own so the slashes stay
							// separators. For example, "upload/a b.doc" becomes "/upload/a%20b.doc".
							// Empty segments (a leading "/" in data2) are skipped, so the path
							// starts with a single "/". The one-argument encode uses the platform
							// default charset.
							for(int i=0;i<splitwj.length;i++){	   
								// 逐段编码路径
								String str=URLEncoder.encode(splitwj[i]).replace("+", "%20"); 
								// The for loop ends here on an empty segment, so a path like
								// "/x.doc" yields "/x.doc" and not "//x.doc".
								if (str.equals("")) {
									continue;
								}
								stringBuffer.append("/");
								stringBuffer.append(str);
								}
							String strin=stringBuffer.toString();	
							// The path is recorded before the task starts, so onPostExecute can
							// mark this attachment as cached.
							xzwj=data2;
							new DownloadTask().execute(cliang.cstp_url+strin);
							ToastUtils.show(content, "正在下载,请稍后...");						
						}
					}else if (!data2.equals("")) {
						// Image links are matched by substring without the dot, for example
						// "photo_png.gif" matches.
						if (data2.contains("jpg") || data2.contains("png")) {
							Intent in1 = new Intent(content, TpllActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArray("tpurl", data); // 图片地址
							bundle.putInt("pos", 0);
							in1.putExtras(bundle);
							startActivity(in1);
						} else {
							ToastUtils.show(content, "不存在附件");
						}
					} else {
						// An empty value means the field holds no attachment.
						ToastUtils.show(content, "不支持打开该附件");
					}
				}
			});
		}

		LinearLayout parentlinearLayout = new LinearLayout(content);
		parentlinearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		parentlinearLayout.setLayoutParams(lp);

		View view = new View(content);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		lp1.leftMargin = dip2px15;
		view.setLayoutParams(lp1);
		view.setBackgroundResource(R.color.xian_color_dan_gray);

		parentlinearLayout.addView(row);
		parentlinearLayout.addView(view);

		workxq_kzview.addView(parentlinearLayout);
	}

	/**
	 * Builds a title row for text and number fields. The value view comes from addedit, and the
	 * row plus a 2 px divider go into a wrapper appended to the custom field container. Unlike
	 * addviewinfo, the row has no vertical centering.
	 */
	private void addview(String fstypedata, String data, String data1, int linse,String hint) {
		LinearLayout row = new LinearLayout(content);
		row.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
		row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		TextView lblTitle = new TextView(content);
		lblTitle.setText(data);
		lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		lblTitle.setTextColor(content.getResources().getColor(R.color.zt_color_black));
	
		row.addView(lblTitle);

		// Passes the line count, hint and type through, and addedit adds the value view to this
		// row.
		addedit(content, row, linse, hint,
				fstypedata, data1);

		LinearLayout parentlinearLayout = new LinearLayout(content);
		parentlinearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		parentlinearLayout.setLayoutParams(lp);

		View view = new View(content);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		lp1.leftMargin = dip2px15;
		view.setLayoutParams(lp1);
		view.setBackgroundResource(R.color.xian_color_dan_gray);

		parentlinearLayout.addView(row);
		parentlinearLayout.addView(view);

		workxq_kzview.addView(parentlinearLayout);
	}

	/**
	 * setLines fixes the view at exactly linse lines, so with 1 a long multi-line value is cut to
	 * one line. Width MATCH_PARENT fills what the title leaves, and the 15 dp left padding keeps
	 * the two apart.
	 */
	private void addedit(Context mcontent, ViewGroup root, int linse,
			String hint, String datatype, String data1) {

		TextView lblValue = new TextView(mcontent);
		lblValue.setPadding(dip2px15, 0, 0, 0);
		lblValue.setLines(linse);
		lblValue.setText(data1);
		lblValue.setGravity(Gravity.RIGHT);
		lblValue.setTextColor(mcontent.getResources().getColor(
				R.color.zt_color_gray));
		lblValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		lblValue.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Registered so viewdata keeps one entry per custom field, matching collectionzdy.
		viewdata.add(lblValue);
		root.addView(lblValue);
	}
	
	// 设置ID 客户ID
	public void setid(String name) {
		// Every request and every intent from this tab sends this id, so it must be set before the
		// first onCreateView.
		this.id = name;
	}
	
	// 刷新
	public void setshuax() {
		// Lets the host reload the record, for example after an edit elsewhere.
		httpkhxq();
	}
	
	// 获取是否有编辑权限
	public String getcanedit() {
		// Returns null before the first successful load, and afterwards the server's string, where
		// "1" allows editing.
		return canEdit;
	}
	
	/**
	 * 客户关注接口
	 */
	private void httpgz() {
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token",token); 	
			map.put("type","Customer");
			map.put("recordId", id); 

			HTTPUtils.postVolley(cliang.all_url+"Attention", map, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					ToastUtils.show(content, "操作失败");
				}
				
				@Override
				public void onResponse(String response) {									
					if (response != null && !response.equals("")) {
											if (response.contains("1")) {
												ToastUtils.show(content, "关注成功");	
											}else{
												ToastUtils.show(content, "取消关注");	
											}
											Intent in = new Intent();
											in.setAction("www.data");//客户更新广播
											content.sendBroadcast(in);
													httpkhxq();//刷新页面
					}
				}
			});
		} else {
			ToastUtils.show(content, "请连接网络");
		}
	}
	
	/**
	 * Fetches one attachment on a worker thread into PHOTO_DIR plus filename. It returns "1" when
	 * the copy finishes, null for no network or a non-200 status, and "" when an exception ends
	 * the copy. Only "1" opens the file.
	 */
	private class DownloadTask extends AsyncTask<String, String, String> {		
		@Override
		protected String doInBackground(String... params) {
			URL url = null;
			InputStream in = null;
			FileOutputStream out = null;
			try {
				url = new URL(params[0]);
				// Opening the connection does not send the request. getResponseCode below does,
				// after the network check.
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				if(NetUtils.isNetConnected(content)){
					int responseCode = con.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						in = con.getInputStream();
						try {
							File file = new File(PHOTO_DIR + filename);
							// The xuntufile folder is created on the first download.
							if (!(file.getParentFile().exists())) {
								file.getParentFile().mkdirs();// 创建文件夹
							}
								out = new FileOutputStream(PHOTO_DIR + filename);
								// Copies in 1 KB chunks until read returns -1 at the end of the
								// stream.
								byte[] bytes = new byte[1024];
								int i = 0;
								while ((i = in.read(bytes)) != -1) {
									out.write(bytes, 0, i);
								}
								out.flush();
								// The finally block still runs after this return and closes both
								// streams.
								return "1";
							}catch (FileNotFoundException e) {
						} catch (IOException e) {
						}
					}else{
						return null;
					}
				}else{
					return null;
				}
			} catch (MalformedURLException e1) {
			} catch (IOException e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
			// Reached only after an exception. onPostExecute treats "" as a failure.
			return "";
		}

		/**
		 * Runs on the main thread, so it can show toasts and start the viewer.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (result != null && result.equals("1")) {
				// The path is marked cached only on success, so a failed download is fetched again
				// on the next tap.
				ifxzok=xzwj;
				CallOtherOpeanFile liji = new CallOtherOpeanFile();
				File filedata= new File(PHOTO_DIR +filename);
				liji.openFile(content, filedata);	
			} else{
				ToastUtils.show(content, "获取文件失败");
			}

			super.onPostExecute(result);
		}
	}
	
}
