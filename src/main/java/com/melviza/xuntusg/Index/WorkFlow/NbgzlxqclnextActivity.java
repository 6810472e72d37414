/*
 * Lets the user pass, finish or reject one workflow step and sends that decision to the server.
 * onCreate reads flowId, builds the branch popup and posts GetNextNode. The reply fills shared
 * fields (current node, default next handler, pickable users, branch list, series number) and
 * decides which of the three action rows show. Clicking a row sets lcid and toggles the branch,
 * handler and reject-reason rows. The handler row opens MytxlActivity, and onActivityResult stores
 * the chosen user. The title-bar button checks those fields, asks for confirmation, posts
 * AuditWorkFlow and, on success, returns result code 20.
 */
package com.melviza.xuntusg.Index.WorkFlow;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.melviza.xuntusg.MytxlActivity;
import com.melviza.xuntusg.PopxlAdapter;
import com.melviza.xuntusg.R;

import constant.cliang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;

public class NbgzlxqclnextActivity extends BaseActivity implements OnClickListener {
	private View nbgzlfqnext_tjfz;
	private View nbgzlfqnext_blry;
	private View nbgzlfqnext_bhxx;
	private TextView nbgzlfqnext_tjfz_text;
	private TextView nbgzlfqnext_blry_text;
	private TextView nbgzlfqnext_bhxx_next;
	private TextView nbgzlfqnext_blyj_text;
	
	private PopupWindow popbhxx;
	private PopupWindow poptjfz;
	private PopupWindow popblry;
	/**
	 * Value sent as "result": "0" reject, "1" pass, "2" finish. It keeps "2" unless an action row
	 * is clicked or the GetNextNode result contains "1".
	 */
	private String lcid="2";//判断3个流程的id
	private ListView blry_list;
	private String flowId;//流程Id
	private View nbtitlebar_wz_dj;
	//跳下一审判断依据
	private String rejectWay="1";//获取被驳回消息 1:N级,2:上一级
	/**
	 * First taken from the GetNextNode reply, then replaced by the "id2" extra from MytxlActivity.
	 * If it is empty while the branch row is visible, httpfqlc refuses to send.
	 */
	private String nextUsersId="";//下一流程办理人id
	private String nextUsersName;//下一流程办理人名称
	private String condition;
	private String seriesNumber;//顺序号
	/**
	 * Passed to MytxlActivity as "xzry" only when non-empty.
	 */
	private String pickerUsers="";//可选择人员
	private String canPicker;
	private String data;
	private String currentNode;//当前节点
	/**
	 * copytjfzList and copytjfzListid are parallel: index i holds the name and the id of the same
	 * branch.
	 */
	private ArrayList<String> copytjfzList = new ArrayList<String>();
	private ArrayList<String> copytjfzListid = new ArrayList<String>();
	private ArrayList<String> copybhList = new ArrayList<String>();
	private ArrayList<String> copyblrList = new ArrayList<String>();
	private ArrayList<String> copyblrListid = new ArrayList<String>();
	private ListView tjfz_list;
	/**
	 * Stays empty until the reply supplies a first branch or the user picks one. httpfqlc checks
	 * it when the branch row is visible.
	 */
	private String conditionId="";
	private View nbgzlxqclnext_1;
	private View nbgzlxqclnext_2;
	private View nbgzlxqclnext_3;
	private ImageView nbgzlxqclnext_1_img;
	private ImageView nbgzlxqclnext_2_img;
	private ImageView nbgzlxqclnext_3_img;
	private TextView nbgzlxqclnext_t1;
	private TextView nbgzlxqclnext_t2;
	private TextView nbgzlxqclnext_t3;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_nbgzlxqclnext);
	initbar();
	initview();
	// Must run before GetNextNode, because the reply handler puts its adapter on tjfz_list, which
	// poptjfz creates.
	poptjfz();
	GetNextNode();
}

private void initbar()
{
	Intent intent=getIntent();
	flowId=intent.getStringExtra("flowId");//获取流程Id
	String lcmc=intent.getStringExtra("lcmc");//获得流程名称
	findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
	((TextView)findViewById(R.id.nbtitlebar_title)).setText("审批");
	 nbtitlebar_wz_dj=findViewById(R.id.titlebar_btn_holder);
	 nbtitlebar_wz_dj.setOnClickListener(this);
	 ((TextView)findViewById(R.id.titlebar_btn)).setText("确定");
}

private void initview()
{
	//流程
	nbgzlfqnext_tjfz=findViewById(R.id.nextnode);
	nbgzlfqnext_blry=findViewById(R.id.nextnode_user);
	nbgzlfqnext_bhxx=findViewById(R.id.nbgzlfqnext_bhxx);
	nbgzlfqnext_tjfz.setOnClickListener(this);
	nbgzlfqnext_blry.setOnClickListener(this);
	nbgzlfqnext_bhxx.setOnClickListener(this);
	nbgzlfqnext_tjfz_text=(TextView)findViewById(R.id.nextnode_text);
	nbgzlfqnext_blry_text=(TextView)findViewById(R.id.nextnode_username);
	nbgzlfqnext_blyj_text=(TextView)findViewById(R.id.nbgzlfqnext_blyj_text);
	nbgzlfqnext_bhxx_next=(TextView)findViewById(R.id.nbgzlfqnext_bhxx_next);
	//初识化审批流程的控件
	nbgzlxqclnext_1=findViewById(R.id.nbgzlxqclnext_1);
	nbgzlxqclnext_2=findViewById(R.id.nbgzlxqclnext_2);
	nbgzlxqclnext_3=findViewById(R.id.nbgzlxqclnext_3);
	nbgzlxqclnext_1.setOnClickListener(this);
	nbgzlxqclnext_2.setOnClickListener(this);
	nbgzlxqclnext_3.setOnClickListener(this);
	nbgzlxqclnext_1_img=(ImageView)findViewById(R.id.nbgzlxqclnext_1_img);
	nbgzlxqclnext_2_img=(ImageView)findViewById(R.id.nbgzlxqclnext_2_img);
	nbgzlxqclnext_3_img=(ImageView)findViewById(R.id.nbgzlxqclnext_3_img);
	nbgzlxqclnext_t1=(TextView)findViewById(R.id.nbgzlxqclnext_t1);
	nbgzlxqclnext_t2=(TextView)findViewById(R.id.nbgzlxqclnext_t2);
	nbgzlxqclnext_t3=(TextView)findViewById(R.id.nbgzlxqclnext_t3);
}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.nbtitlebar_back:
		finish();
		break;
	case R.id.nextnode://下一分支
		// copytjfzList stays empty until GetNextNode returns a non-empty condition, so the popup
		// is never shown empty.
		if(copytjfzList.size()>0){
			poptjfz.showAtLocation(nbgzlfqnext_tjfz_text, Gravity.CENTER, 0, 0);
		}
		else
		{
			Toast.makeText(this, "还未加载到分支", Toast.LENGTH_SHORT).show();
		}
		break;
	case R.id.nextnode_user:
		// canPicker is null until GetNextNode has parsed, so before that this always shows the
		// "cannot choose" toast.
		if(canPicker!=null&&canPicker.equals("1")){
			
			
			if(!pickerUsers.equals("")){
				Intent intent=new Intent(NbgzlxqclnextActivity.this,MytxlActivity.class);
				intent.putExtra("ifdx", false);
				intent.putExtra("xzry", pickerUsers);
				// Request code 1 is what onActivityResult matches.
				startActivityForResult(intent,1);
			}
			else
			{
				Intent intent=new Intent(NbgzlxqclnextActivity.this,MytxlActivity.class);
				intent.putExtra("ifdx", false);
				startActivityForResult(intent,1);
			}
		}
		
		else
		{
			Toast.makeText(NbgzlxqclnextActivity.this, "您不能选择人员", Toast.LENGTH_SHORT).show();
		}
		break;
	case R.id.nbgzlfqnext_bhxx:
		// copybhList and popbhxx are both filled only by popbhxx(), which runs after a reply
		// parses. This check keeps the null popup from being shown.
		if(copybhList.size()>0){
			popbhxx.showAtLocation(nbgzlfqnext_tjfz_text, Gravity.CENTER, 0, 0);
		}
		else
		{
			Toast.makeText(this, "还未加载到数据", Toast.LENGTH_SHORT).show();
		}
		break;
	case R.id.titlebar_btn_holder://流程按钮
		//点击发起流程
		httpfqlc();
		break;
	// Pass shows the branch and handler rows. httpfqlc uses the branch row's visibility to decide
	// which fields to require.
	case R.id.nbgzlxqclnext_1://通过
		lcid="1";
		nbgzlfqnext_tjfz.setVisibility(View.VISIBLE);
		nbgzlfqnext_blry.setVisibility(View.VISIBLE);
		nbgzlfqnext_bhxx.setVisibility(View.GONE);
		
		nbgzlxqclnext_1_img.setBackgroundResource(R.drawable.choose);
		nbgzlxqclnext_2_img.setBackground(null);
		nbgzlxqclnext_3_img.setBackground(null);
		break;
	case R.id.nbgzlxqclnext_2://办结
		lcid="2";
		// Finish hides all three option rows, so only currentNode is checked before sending.
		nbgzlfqnext_tjfz.setVisibility(View.GONE);
		nbgzlfqnext_blry.setVisibility(View.GONE);
		nbgzlfqnext_bhxx.setVisibility(View.GONE);
		nbgzlxqclnext_1_img.setBackground(null);
		nbgzlxqclnext_2_img.setBackgroundResource(R.drawable.choose);
		nbgzlxqclnext_3_img.setBackground(null);
		break;
	case R.id.nbgzlxqclnext_3://驳回
		lcid="0";//标记驳回
		// Reject shows only the reject-reason row, whose choice sets rejectWay.
		nbgzlfqnext_tjfz.setVisibility(View.GONE);
		nbgzlfqnext_blry.setVisibility(View.GONE);
		nbgzlfqnext_bhxx.setVisibility(View.VISIBLE);
		nbgzlxqclnext_1_img.setBackground(null);
		nbgzlxqclnext_2_img.setBackground(null);
		nbgzlxqclnext_3_img.setBackgroundResource(R.drawable.choose);
		break;
	}
}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Any result code is accepted when data is present. "id2" becomes the next handler id and
	// "name" the shown name.
	if(requestCode==1&&data!=null)
	{
		String tximg=data.getStringExtra("photo");
		String txname=data.getStringExtra("name");
		nextUsersId=data.getStringExtra("id2");
		nextUsersName=txname;
		nbgzlfqnext_blry_text.setText(nextUsersName);
	}
}
private void httpfqlc(){//绑定网络请求
	if(NetUtils.isNetConnected(NbgzlxqclnextActivity.this) == true){
		// With pass chosen, both a branch id and a handler id are required. Otherwise only
		// currentNode is required, and it is set once GetNextNode has parsed.
		if(nbgzlfqnext_tjfz.getVisibility()==View.VISIBLE){
			if(conditionId==null||conditionId.equals("")){
				Toast.makeText(NbgzlxqclnextActivity.this, "请选择条件分支", Toast.LENGTH_SHORT).show();
				return;
			}
			if(nextUsersId==null||nextUsersId.equals("")){
				Toast.makeText(NbgzlxqclnextActivity.this, "请选择办理人", Toast.LENGTH_SHORT).show();
				return;
			}
		}else
		{
			if(currentNode==null||currentNode.equals("")){
				Toast.makeText(NbgzlxqclnextActivity.this, "数据未加载完全,请稍候", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The reject wording is shown only when lcid is "0". Pass and finish share the approve
		// wording.
		String content=lcid=="0"?"确定要驳回该流程吗？":"确定要审核并通过该流程吗？";
		DialogUtils.showDialog(NbgzlxqclnextActivity.this,"提示",content, new OnClickListener() {//确定按钮
			public void onClick(View arg0) {
				// The map is built when confirm is tapped, so it carries the field values at that
				// moment, including the typed opinion.
				Map<String, String> map=new HashMap<String,String>();
				map.put("token",token);
				map.put("flowId",flowId);//流程Id
				map.put("result",lcid);//审批结果:0 驳回 1 通过 2 结束流程
				map.put("suggest", nbgzlfqnext_blyj_text.getText().toString());//审批意见
				map.put("rejectWay", rejectWay);//被驳回消息1:N级,2:上一级
				map.put("nextUsersId",nextUsersId);//下一流程办理人Id
				map.put("nextUsersName",nextUsersName);//下一流程办理人名称
				map.put("currentNode",currentNode);//当前节点
				map.put("conditionId",conditionId);//条件id
				HTTPUtils.postVolley(cliang.all_url+"AuditWorkFlow",map, new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtils.show(NbgzlxqclnextActivity.this, "审批失败");
					}
					@Override
					public void onResponse(String response) {
						if(response!=null&&!response.equals("")){
							// Success is a reply whose data (cut 8/3) is 1; a refusal's is 0. Result
							// code 20 tells the caller the approval went through.
							if(response.length()>11&&response.substring(8, response.length()-3).equals("1")){
								ToastUtils.show(NbgzlxqclnextActivity.this, "审批成功");
								Intent intent=new Intent();
								NbgzlxqclnextActivity.this.setResult(20, intent);
								finish(); 
							}
							else
							{
								ToastUtils.show(NbgzlxqclnextActivity.this, "审批失败");
							}
						}
					}
				});
			}
		}, null);
	}else{
		Toast.makeText(NbgzlxqclnextActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
	}
}
private void GetNextNode() {//获取节点信息
	if(NetUtils.isNetConnected(NbgzlxqclnextActivity.this)){
		Map<String, String> map=new HashMap<String,String>();
		map.put("token",token);
		map.put("flowId",flowId);
		HTTPUtils.postVolley(cliang.all_url+"GetNextNode",map, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
			@Override
			public void onResponse(String response) {
				if(response!=null&&!response.equals("")){
					// The confirm button is shown only after a non-empty reply arrives.
					nbtitlebar_wz_dj.setVisibility(View.VISIBLE);
					// Drops the first and last character so that the rest parses as one JSON
					// object.
					String allmap=response.substring(1, response.length()-1);
					try {
						JSONObject ob=new JSONObject(allmap);
						String result=ob.getString("result");
						condition=ob.getString("condition");
						nextUsersId=ob.getString("nextUsersId");
						nextUsersName=ob.getString("nextUsersName");
						pickerUsers=ob.getString("pickUsers");
						canPicker=ob.getString("canPicker");
						currentNode=ob.getString("currentNode");
						data=ob.getString("data");
						seriesNumber=ob.getString("seriesNumber");
						// Called after seriesNumber is set, because popbhxx parses it to choose
						// the reject options.
						popbhxx();
						nbgzlfqnext_blry_text.setText(nextUsersName);
						nbgzlxqclnext_t3.setVisibility(View.VISIBLE);
						// The three checks are independent and run in order, so "1" overrides "2".
						// For a result of "12", the finish row stays visible, but pass is selected
						// and lcid becomes "1".
						if(result.contains("2")){
							nbgzlxqclnext_1.setVisibility(View.GONE);
							nbgzlxqclnext_2.setVisibility(View.VISIBLE);
							nbgzlfqnext_tjfz.setVisibility(View.GONE);
							nbgzlfqnext_blry.setVisibility(View.GONE);
							nbgzlxqclnext_1_img.setBackground(null);
							nbgzlxqclnext_2_img.setBackgroundResource(R.drawable.choose);
							nbgzlxqclnext_3_img.setBackground(null);
							nbgzlxqclnext_t1.setVisibility(View.INVISIBLE);
							nbgzlxqclnext_t2.setVisibility(View.VISIBLE);
							nbgzlxqclnext_t3.setVisibility(View.INVISIBLE);
						}
						if(result.contains("1")){
							lcid="1";
							nbgzlxqclnext_1.setVisibility(View.VISIBLE);
							nbgzlfqnext_tjfz.setVisibility(View.VISIBLE);
							nbgzlfqnext_blry.setVisibility(View.VISIBLE);
							nbgzlxqclnext_1_img.setBackgroundResource(R.drawable.choose);
							nbgzlxqclnext_2_img.setBackground(null);
							nbgzlxqclnext_3_img.setBackground(null);
							nbgzlxqclnext_t1.setVisibility(View.VISIBLE);
							nbgzlxqclnext_t2.setVisibility(View.INVISIBLE);
							nbgzlxqclnext_t3.setVisibility(View.INVISIBLE);
						}
						if(result.contains("0"))
						{
							nbgzlxqclnext_3.setVisibility(View.VISIBLE);
						}
						// Cleared so that a second reply does not append to the old branches.
						copytjfzList.clear();
						copytjfzListid.clear();
						// condition holds ";"-separated "id,name" pairs. For example, "a,X;b,Y"
						// gives names [X,Y] and ids [a,b], and X/a becomes the default selection.
						if(!condition.equals(""))
						{
							String splitstr[]=condition.split(";");
							for(int i=0;i<splitstr.length;i++){
								String sphstr[]=splitstr[i].split(",");
								copytjfzList.add(sphstr[1]);
								copytjfzListid.add(sphstr[0]);
							}
							PopxlAdapter tjfzAdapter=new PopxlAdapter(
									NbgzlxqclnextActivity.this,copytjfzList);
							tjfz_list.setAdapter(tjfzAdapter);
							String pup = copytjfzList.get(0);
							nbgzlfqnext_tjfz_text.setText(pup);
							conditionId=copytjfzListid.get(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		});
	}else{
		Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
	}
}
private void popbhxx(){
	// A series number above 1 adds a second option, reject to the previous node. Its position 1
	// maps to rejectWay "2".
	if(Integer.parseInt(seriesNumber)>1){
		copybhList.add("驳回并结束该流程");
		copybhList.add("驳回至上一节点");
	}
	else
	{
		copybhList.add("驳回并结束该流程");
	}
	
	LayoutInflater inflater = getLayoutInflater();
	View popupWindow_view = inflater.inflate(R.layout.popup_xl, null, false);
	View popxl_qx=popupWindow_view.findViewById(R.id.popupxl_qx);
	popxl_qx.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			popbhxx.dismiss();
		}
	});
	ListView sglist=(ListView)popupWindow_view.findViewById(R.id.popupxl_list);
	PopxlAdapter tjfzAdapter=new PopxlAdapter(NbgzlxqclnextActivity.this,copybhList);
	sglist.setAdapter(tjfzAdapter);
	sglist.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			String pup=copybhList.get(position);
			nbgzlfqnext_bhxx_next.setText(pup);
			if(position==0){
				rejectWay="1";
			}else{
				rejectWay="2";
			}
			popbhxx.dismiss();
		}
	});
	// Built after the list is filled. The popup covers the screen and takes focus, and the
	// background drawable lets an outside touch or Back dismiss it.
	popbhxx = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
	popbhxx.setBackgroundDrawable(new BitmapDrawable());
	popbhxx.setFocusable(true);
}
/**
 * Builds the branch popup without an adapter. GetNextNode's reply attaches the adapter once the
 * branch names exist.
 */
private void poptjfz(){
	LayoutInflater inflater = getLayoutInflater();
	View popupWindow_view = inflater.inflate(R.layout.popup_xl, null, false);
	View popxl_qx=popupWindow_view.findViewById(R.id.popupxl_qx);
	popxl_qx.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			poptjfz.dismiss();
		}
	});
	tjfz_list=(ListView)popupWindow_view.findViewById(R.id.popupxl_list);
	
	tjfz_list.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			String pup=copytjfzList.get(position);
			// The position indexes both parallel lists, so the shown name and the sent conditionId
			// stay matched.
			conditionId=copytjfzListid.get(position);
			nbgzlfqnext_tjfz_text.setText(pup);
			
			poptjfz.dismiss();
		}
	});
	poptjfz = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
	poptjfz.setBackgroundDrawable(new BitmapDrawable());
	poptjfz.setFocusable(true);
}
}
