/*
 * Lets the user write a comment on one record and post it. The record id and its type code arrive
 * as the Intent extras "id" and "type". The title bar's confirm button calls bcdata, which posts
 * them with the text to the Comment endpoint. On a non-empty reply it returns the text to the
 * caller with result code 2 and closes.
 */
package com.melviza.xuntusg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;

import constant.cliang;

import java.util.HashMap;
import java.util.Map;

import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;

public class PlActivity extends BaseActivity implements View.OnClickListener {
	private TextView titlebar_cz;
	private String id;
	private String zsk;
	private EditText pl_ly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pl);
		initbar();
		initview();
	}
	private void initbar() {
		Intent intent = getIntent();
		// Read here rather than in initview; bcdata sends both values unchanged.
		id = intent.getStringExtra("id");
		zsk = intent.getStringExtra("type");
		  findViewById(R.id.titlebar_back).setOnClickListener(this);
 	      ((TextView) findViewById(R.id.titlebar_title)).setText("评论");
 	      titlebar_cz = (TextView) findViewById(R.id.titlebar_cz);
 	      titlebar_cz.setText("确定");
 	      titlebar_cz.setVisibility(View.VISIBLE);
 	      titlebar_cz.setOnClickListener(this);
	}
	private void initview() {
		pl_ly = (EditText) findViewById(R.id.pl_ly);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.titlebar_back:
  	       finish();
      	       break;
        case R.id.titlebar_cz:
    		   bcdata();    
           break;	
        }
	}
      
	/**
	 * The text is not checked, so an empty comment is posted as it stands.
	 */
	private void bcdata() {
	     if(NetUtils.isNetConnected(PlActivity.this)){
		     Map<String,String> map = new HashMap<String,String>();
		     map.put("token", token);
		     map.put("type", zsk);//1线索，2客户,3联系人,4产品,5跟进计划,6合同
		     map.put("id", id);//数据Id
		     map.put("memo", pl_ly.getText().toString());//内容
		     Toast.makeText(PlActivity.this, "保存中...", Toast.LENGTH_SHORT).show();
		     // 请求返回前禁止重复提交
		     titlebar_cz.setClickable(false);
		     HTTPUtils.postVolley(cliang.all_url+"Comment", map, new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
			       // Re-enabled on failure so the user can try again.
			       titlebar_cz.setClickable(true);
			       ToastUtils.show(PlActivity.this, "保存失败");	
				}

				@Override
				public void onResponse(String response) {
				    titlebar_cz.setClickable(true);	
				    // An empty reply only re-enables the button; the screen stays open and shows
				    // no message.
				    if(response == null || response.equals("")){
				    	   return ;
				    }else{
				    	ToastUtils.show(PlActivity.this, "保存成功");
		        		Intent intent = new Intent();
		        		// The caller reads the saved text from the "nr" extra, and result code 2
		        		// marks success.
		        		intent.putExtra("nr", pl_ly.getText().toString());
		        		PlActivity.this.setResult(2, intent);
		        		PlActivity.this.finish();
				    }    
				}    
			 });  
		   }else{
		     Toast.makeText(PlActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();	
		   }
	}

}
