/*
 * Builds a work-desktop screen: a grid of shortcut tiles under a header that shows the stored
 * user's name, photo and three counters, with a header background picked by hour of day.
 * onCreateView reads company and user values from shared preferences, sets up the header, and asks
 * the server which menus to hide. Only when that reply arrives does InitMenu fill namelist and
 * imglist in matching order, attach GridAdapter and ask a second endpoint whether to append an
 * external-link tile. Tile taps open an activity chosen by the tile's label, and header taps are
 * dispatched by view id. The root view is inflated once and reused each time the fragment's view
 * is recreated.
 */
package com.melviza.xuntusg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melviza.xuntusg.Index.Action.ActionList_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.Index.DataReport.DataReportCenter_Activity;
import com.melviza.xuntusg.Index.DocumentKB.Document_Activity;
import com.melviza.xuntusg.Index.Order.OrderList_Activity;
import com.melviza.xuntusg.Index.Project.ProjectList_Activity;
import com.melviza.xuntusg.Index.WorkFlow.NbgzlcswdActivity;
import com.melviza.xuntusg.Index.WorkFlow.WorkFlowCenter_Activity;
import com.melviza.xuntusg.Index.WorkReport.WorkReportList_Activity;
import com.melviza.xuntusg.wd.Message_List;
import com.melviza.xuntusg.wd.UserdataActivity;

import constant.cliang;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.view.CircularImage;
import util.view.HeaderGridView;
import util.view.MoreWindow;

/**
 * 工作桌面
 */
public class Fragment_Index extends Fragment implements View.OnClickListener {
	/**
	 * Root view, inflated on the first onCreateView and returned again on later calls.
	 */
	private View inflate; 
	private 	CircularImage nbsytab_head_image; 	
	/**
	 * The three header counters; onClick treats the text "0" as nothing to open and shows a toast
	 * instead.
	 */
	private 	TextView nbsytab_head_name, nbsytab_head_t1, nbsytab_head_t2,nbsytab_head_t3;
	private View nbsytab_head_bg;//头部背景
	public String token;
	/**
	 * tpurl is interfaceUrl with "/AppInterface.asmx" removed, and is used as the prefix for the
	 * photo path, e.g. "host/app/AppInterface.asmx" becomes "host/app".
	 */
	private String tpurl,interfaceUrl; 
	private LayoutInflater inflater;
	private Context content;
	
	/**
	 * Tile labels in display order; the label text also decides which activity a tap opens.
	 */
	private ArrayList<String> namelist = new ArrayList<String>();
	/**
	 * Icon per tile slot; InitMenu overwrites slots in order so that index i always matches
	 * namelist index i. There are nine slots, one for each tile that can be added.
	 */
	private int[] imglist = {R.drawable.customer, R.drawable.pipeline, R.drawable.order, 
			R.drawable.action, R.drawable.workrz,R.drawable.kb,
			R.drawable.workflow,R.drawable.sjsb,R.drawable.externallink};
	
	HeaderGridView crm_gridView; 
	private GridAdapter  adapter;
	/**
	 * Comma-separated menu keys from the server; a tile whose key appears here is left out of the
	 * grid.
	 */
	private String invisibleMenu = "";
	/**
	 * Company "Version" value; "1" leaves out the workflow and data-report tiles.
	 */
	String version="";
	private MoreWindow mMoreWindow;
	private View textss1;
	@Override
	public void onDestroyView() {
	    // The cached root is then removed from its old parent, because onCreateView hands back the
	    // same View next time and a View that still has a parent cannot be added to a new
	    // container.
	    super.onDestroyView();
	    ((ViewGroup)inflate.getParent()).removeView(inflate);
	}
	
	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
		// Later calls skip this block, so the preferences are read and the menu requests are sent
		// once per fragment instance.
		if (inflate == null) { 
			 inflate = inflater.inflate(R.layout.fragment_nbsy, container, false); 
			 content = getActivity();
			 this.inflater = inflater;
			HashMap<String, String> hashMap = SharedPreferencesUtils.getBySp(content, "companydata", "interfaceUrl","Version");
			interfaceUrl = hashMap.get("interfaceUrl");
			tpurl = interfaceUrl.replace("/AppInterface.asmx", "");
			 version=hashMap.get("Version");
			 
			HashMap<String, String> uhashMap = SharedPreferencesUtils.getBySp(content, "userdata", "token","messageCount","accessCount","flowCount","userName","photo");
			token=uhashMap.get("token");
			// InitMenu, which runs from this request's reply, uses crm_gridView and
			// nbsytab_head_bg, which are set up by initview.
			this.GetInvisibleMenu();
			initview();
		}  
        return inflate;  
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		HashMap<String, String> uhashMap = SharedPreferencesUtils.getBySp(content, "userdata", "groupName","userName","photo","kqcd");
		nbsytab_head_name.setText(uhashMap.get("userName"));
		//6-8点早晨，9-16点白天，17-18点傍晚，其余时间夜间
		SimpleDateFormat ydf = new SimpleDateFormat("HH"); 
		// Hour as 0 to 23; e.g. 17:30 gives 17, which fails the first two tests and selects
		// sy_bg3.
		int hh=Integer.parseInt(ydf.format(new Date()));
		if(hh>5&&hh<9){
			nbsytab_head_bg.setBackgroundResource(R.drawable.sy_bg1); 
		}else if(hh>8&&hh<17){
			nbsytab_head_bg.setBackgroundResource(R.drawable.sy_bg2);
		}else if(hh>16&&hh<19){
			nbsytab_head_bg.setBackgroundResource(R.drawable.sy_bg3);
		}else{
			nbsytab_head_bg.setBackgroundResource(R.drawable.sy_bg4); 
		}
		
		// An empty kqcd value shows the textss1 button; any other value hides it.
		if(uhashMap.get("kqcd").equals("")){
			textss1.setVisibility(View.VISIBLE);
		}else{
			textss1.setVisibility(View.GONE);	
		}
	}
	
	
	/**
	 * Posts the token to GetInvisibleMenu. When there is no network, or the request fails, nothing
	 * is built and the grid stays without tiles.
	 */
	private void GetInvisibleMenu(){
		if (NetUtils.isNetConnected(content)) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("token",token);
			HTTPUtils.postVolley(cliang.all_url+"GetInvisibleMenu", map, new VolleyListener() {
				
				@Override
				public void onResponse(String response) {		
					if (response!=null&&!response.equals("")) {
						// The reply's first 9 and last 4 characters are dropped before the rest is
						// parsed as JSON, and only its data field is kept.
						String anstr=response.substring(9,response.length()-4);	
		            	try {
							JSONObject jsonObject = new JSONObject(anstr);   
							String data = jsonObject.getString("data");
							invisibleMenu=data;
							// Runs only after a successful parse; a JSONException leaves the grid
							// without tiles.
							InitMenu();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
						
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
												
				}
			}); 		
		}
		
	}
	
	/**
	 * Inflates the header, fills it from stored user data, installs it as the grid's header item
	 * and wires the textss1 button.
	 */
	private void initview() {
		HashMap<String, String> uhashMap = SharedPreferencesUtils.getBySp(content, "userdata", "token","messageCount","accessCount","flowCount","userName","photo");
		token=uhashMap.get("token");
		View headview = inflater.inflate(R.layout.nbsytab_head, null);
		 nbsytab_head_image = (CircularImage)headview.findViewById(R.id.nbsytab_head_image);
		 nbsytab_head_bg = (View)headview.findViewById(R.id.nbsytab_head_bg);
		 UILUtils.displayImagejiao(tpurl+uhashMap.get("photo"),nbsytab_head_image);
		 nbsytab_head_image.setOnClickListener(this);
		 nbsytab_head_name = (TextView)headview.findViewById(R.id.nbsytab_head_name);
		 nbsytab_head_t1 = (TextView)headview.findViewById(R.id.nbsytab_head_t1);
		 nbsytab_head_t2 = (TextView)headview.findViewById(R.id.nbsytab_head_t2);
		 nbsytab_head_t3 = (TextView)headview.findViewById(R.id.nbsytab_head_t3);
		 
		 nbsytab_head_name.setText(uhashMap.get("userName"));
		 nbsytab_head_t1.setText(uhashMap.get("messageCount"));
		 nbsytab_head_t2.setText(uhashMap.get("accessCount"));
		 nbsytab_head_t3.setText(uhashMap.get("flowCount"));
		 
		 headview.findViewById(R.id.nbsytab_head_t1_dj).setOnClickListener(this);
		 headview.findViewById(R.id.nbsytab_head_t2_dj).setOnClickListener(this);
		 headview.findViewById(R.id.nbsytab_head_t3_dj).setOnClickListener(this); 
		 crm_gridView = (HeaderGridView)inflate.findViewById(R.id.nbsy_gridView);
		 // Because the header sits in the grid's header slot, a click on it reaches the item
		 // listener without a crm_grid_item_text view, which the null check in InitMenu handles.
		 crm_gridView.addHeaderView(headview);
		 
		 textss1 = (TextView)inflate.findViewById(R.id.textss1);
		 textss1.setOnClickListener(this);
		 // Creates the MoreWindow one second after setup so the first tap does not have to build
		 // it, unless the fragment has left its activity by then (e.g. the screen was recreated).
		 // showMoreWindow still creates it if this has not run yet.
		 textss1.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mMoreWindow == null && isAdded()) {
					mMoreWindow = new MoreWindow(getActivity());
					mMoreWindow.init();
					mMoreWindow.setListener(new MoreWindow.Animsetingb() {
						
						@Override
						public void dhgb() {
							textss1.setClickable(true);
							textss1.setVisibility(View.GONE);
							textss1.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}, 1000);
		 
		 
	}
	
	private void InitMenu(){

		 // Wrapping the list in commas makes each test match only whole keys. E.g. "Order,KB"
		 // becomes ",Order,KB,", which hides the order and knowledge-base tiles, while
		 // ",Customer," is not found, so the customer tile stays. An empty list gives ",," and
		 // hides nothing.
		 String mm = "," + invisibleMenu + ",";
		 if (mm.indexOf(",Customer,") == -1){
			 namelist.add("客户");
			 imglist[namelist.size()-1]=R.drawable.customer; 
		 }
		 if (mm.indexOf(",Project,") == -1){
			 namelist.add("销售机会");
			 imglist[namelist.size()-1]=R.drawable.pipeline;
		 }
		 if (mm.indexOf(",Order,") == -1){
			 namelist.add("合同订单");
			 imglist[namelist.size()-1]=R.drawable.order;
		 }
		 if (mm.indexOf(",Action,") == -1){
			 namelist.add("行动记录");
			 imglist[namelist.size()-1]=R.drawable.action;
		 }
		 if (mm.indexOf(",WorkReport,") == -1){
			 namelist.add("工作日志");
			 imglist[namelist.size()-1]=R.drawable.workrz;
		 }	
		 if (mm.indexOf(",KB,") == -1){
			 namelist.add("知识库");
			 imglist[namelist.size()-1]=R.drawable.kb;
		 }	
		 // With version "1", at most six tiles come from this method.
		 if(!version.equals("1")){
			 if (mm.indexOf(",WorkFlowList,") == -1){
				 namelist.add("工作流");
				 imglist[namelist.size()-1]=R.drawable.workflow;
			 }
			 if (mm.indexOf(",DataReport,") == -1){
				 namelist.add("数据上报");
				 imglist[namelist.size()-1]=R.drawable.sjsb;
			 }	 
		 }
	 	
		// Sent before the adapter exists. Its reply appends a tile and calls notifyDataSetChanged
		// on adapter, which is assigned a few lines below.
		ExistExternalLink();
		
		 
		 // The header background height is 120dp converted to pixels. Its layout params are cast
		 // to FrameLayout's type, so that view must sit in a FrameLayout.
		 int headheight = DisplayUtil.dip2px(content,120);
		 FrameLayout.LayoutParams linearParams =(FrameLayout.LayoutParams) nbsytab_head_bg.getLayoutParams(); 
		 linearParams.height=headheight;
		 nbsytab_head_bg.setLayoutParams(linearParams);
		 adapter = new GridAdapter();
		 crm_gridView.setAdapter(adapter);
		 crm_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				final TextView t = (TextView) view.findViewById(R.id.crm_grid_item_text);
				// The header row has no tile text view, so taps on it end here.
				if(t==null){
				  return;
				}
				// Dispatch is by label text; a label with no match opens nothing.
				String txt = t.getText().toString(); 
				if (txt.equals("客户")) {
					Intent intent = new Intent(content, CustomerList_Activity.class);	
					startActivity(intent);
				} else if (txt.equals("销售机会")) {
					Intent intent = new Intent(content, ProjectList_Activity.class);
					startActivity(intent);
				} else if (txt.equals("合同订单")) {
					Intent intent = new Intent(content, OrderList_Activity.class);
					startActivity(intent);
				} else if (txt.equals("行动记录")) {
					Intent intent = new Intent(content, ActionList_Activity.class);
					startActivity(intent);
				} else if (txt.equals("工作日志")) {
					Intent intent = new Intent(content, WorkReportList_Activity.class);
					startActivity(intent);
				} else if (txt.equals("知识库")) {
					Intent intent = new Intent(content, Document_Activity.class);
					startActivity(intent);
				} else if (txt.equals("工作流")) {
					Intent intent = new Intent(content, WorkFlowCenter_Activity.class);
					startActivity(intent);
				} else if (txt.equals("数据上报")) {
					Intent intent = new Intent(content, DataReportCenter_Activity.class);
					startActivity(intent);
				}else if (txt.equals("外部链接")) {
					Intent intent = new Intent(content, ExternalLink_Activity.class);
					startActivity(intent);
				} 
			} 
		 } );
	}
	
	
	/**
	 * Posts the token to GetExternalExists; it is skipped when offline, and errors are ignored.
	 */
	private void ExistExternalLink(){
		if (NetUtils.isNetConnected(content)) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("token",token);
			HTTPUtils.postVolley(cliang.all_url+"GetExternalExists", map, new VolleyListener() {
				
				@Override
				public void onResponse(String response) {		
					if (response!=null&&!response.equals("")) {
						// Any "1" character anywhere in the reply adds the external-link tile as
						// the last entry.
						if(response.contains("1")){
							namelist.add("外部链接");
							imglist[namelist.size()-1]=R.drawable.externallink;	
							adapter.notifyDataSetChanged();
						}
					}
						
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
												
				}
			}); 		
		}
	}
	
	

	/**
	 * Reloads the header photo from the stored photo path, prefixed with tpurl.
	 */
	private void LoadUserPhoto() {
		HashMap<String, String> uhashMap = SharedPreferencesUtils.getBySp(content, "userdata","photo");
		UILUtils.displayImagejiao(tpurl+uhashMap.get("photo"),nbsytab_head_image);
	}
	
	@Override
	public void onClick(View v) {
		// Each branch may set intent, and the single start at the end launches it; toast branches
		// leave it null.
		Intent intent = null;
		switch (v.getId()) {
			case R.id.nbsytab_head_image:
				intent = new Intent(content, UserdataActivity.class);
				// Started through the activity with request code 10, so the result goes to the
				// activity. intent is then cleared so the start at the end does not launch it a
				// second time.
				getActivity().startActivityForResult(intent, 10);
				intent = null;
				break;
			case R.id.nbsytab_head_t1_dj:
				if(nbsytab_head_t1.getText().toString().equals("0")){
					ToastUtils.show(content, "无未读消息");
				}else{
					intent = new Intent(content , Message_List.class);
				}
				
				break;
			case R.id.nbsytab_head_t2_dj:
				if(nbsytab_head_t2.getText().toString().equals("0")){
					ToastUtils.show(content, "无待回访客户");
				}else{
					intent = new Intent(content , CustomerList_Activity.class);
					// Opens the customer list with the extra dhfkh set to "1".
					intent.putExtra("dhfkh", "1");
				}
				
				break;
			case R.id.nbsytab_head_t3_dj:
				if(nbsytab_head_t3.getText().toString().equals("0")){
					ToastUtils.show(content, "无待办流程");
				}else{
					intent = new Intent(content ,NbgzlcswdActivity.class);
					// Opens NbgzlcswdActivity with the extra type set to "1".
					intent.putExtra("type", "1");
				}
				
				break;
			case R.id.textss1:
				// Stays unclickable until MoreWindow's dhgb callback enables it again, so taps
				// during the animation are ignored.
				textss1.setClickable(false);
				textss1.startAnimation(scaleBigAnim(200));
				textss1.postDelayed(new Runnable() {
					@Override
					public void run() {
						showMoreWindow(textss1);
					}
				}, 200);
				break;
				
			default:
				break;
		}
		
		if(intent!=null){
			startActivity(intent);	
		}
		
	}
	
	/**
	 * Builds the MoreWindow on first use if the delayed setup in initview has not yet done so,
	 * then shows it anchored to v.
	 */
	private void showMoreWindow(View v){
		if (mMoreWindow == null) {
			mMoreWindow = new MoreWindow(getActivity());
			mMoreWindow.init();
			mMoreWindow.setListener(new MoreWindow.Animsetingb() {
				
				@Override
				public void dhgb() {
					textss1.setClickable(true);
					textss1.setVisibility(View.GONE);
					textss1.setVisibility(View.VISIBLE);
				}
			});
		}
		mMoreWindow.showMoreWindow(v,100);	
	}
	
	/**
	 * Public entry for callers to update the three header counters; the new text also drives the
	 * "0" checks in onClick.
	 */
	public void RefreshInfo(String t1,String t2,String t3){
		nbsytab_head_t1.setText(t1);
		nbsytab_head_t2.setText(t2);
		nbsytab_head_t3.setText(t3);
	}
	
	private AnimationSet scaleBigAnim(int duration){
		AnimationSet set = new AnimationSet(true);
		// Scales from 1x to 2x around the view's centre while fading from full opacity to 0.1.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f,2.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		AlphaAnimation alp = new AlphaAnimation(1.0f,0.1f);
		set.addAnimation(scaleAnimation);
		set.addAnimation(alp);
		set.setDuration(duration);
		// With fillAfter false the view returns to its normal size and opacity when the animation
		// ends.
		set.setFillAfter(false);
		return set;
	}

	/**
	 * Same hour-to-background mapping as onStart; e.g. hour 5 fails the first test (which needs
	 * more than 5) and ends at sy_bg4.
	 */
	public void setpdsj(){
		SimpleDateFormat ydf = new SimpleDateFormat("HH"); 
		int hh=Integer.parseInt(ydf.format(new Date()));
		if(hh>5&&hh<9){
			nbsytab_head_bg.setBackgroundResource(R.drawable.sy_bg1); 
		}else if(hh>8&&hh<17){
			nbsytab_head_bg.setBackgroundResource(R.drawable.sy_bg2);
		}else if(hh>16&&hh<19){
			nbsytab_head_bg.setBackgroundResource(R.drawable.sy_bg3);
		}else{
			nbsytab_head_bg.setBackgroundResource(R.drawable.sy_bg4); 
		}	
	}
	
	/**
	 * Caches a grid cell's icon and label views so that recycled cells skip findViewById.
	 */
	private class ViewHolder {
		ImageView crm_grid_item_image;
		TextView crm_grid_item_text;

	}

	/**
	 * Serves one cell per namelist entry, with the icon taken from the same index of imglist.
	 */
	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return namelist.size();
		}

		@Override
		public Object getItem(int position) {
			// No item objects are exposed; the click listener reads the label from the cell view
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A new cell is inflated only when there is no recycled view; otherwise the holder
			// stored in the view's tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.nbsy_grid_item, null);
				holder.crm_grid_item_image = (ImageView) view
						.findViewById(R.id.crm_grid_item_image);
				holder.crm_grid_item_text = (TextView) view
						.findViewById(R.id.crm_grid_item_text);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// Relies on InitMenu and ExistExternalLink keeping imglist aligned with namelist by
			// index.
			holder.crm_grid_item_image.setImageResource(imglist[position]);
			holder.crm_grid_item_text.setText(namelist.get(position));
			return view;
		}	
	}
	
	

}
