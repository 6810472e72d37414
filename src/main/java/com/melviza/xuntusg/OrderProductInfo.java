/*
 * Shows one product's details and its custom fields, and lets the user open a field's attachment.
 * onCreate wires the title bar and views, then httpcpxq posts a GetProduct request. Its callback
 * fills the fixed labels and image from the first row and parses the line- and tab-separated
 * customFields text into collectionzdy. addbuju then turns each entry into a row appended to
 * layout_CustomFields. Office-document attachments are fetched by DownloadTask into one file per
 * type under PHOTO_DIR and opened, while jpg and png values go to TpllActivity; the fields
 * filename, xzwj and ifxzok carry the state shared between a tap and the download it starts.
 */
package com.melviza.xuntusg;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import constant.cliang;

import data.cpdata;
import data.khzdydata;

import java.io.File;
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
import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;

public class OrderProductInfo extends BaseActivity implements View.OnClickListener  {
	
	private LinearLayout layout_CustomFields;
	private ImageView imgPhoto;
	private TextView lblName;
	private TextView lblCode;
	private TextView lblType;
	private TextView lblPrice;
	private TextView lblMemo;
	private String id;
	/**
	 * Replaced with the parsed "data" array on each response; only its first element is shown.
	 */
	private ArrayList<cpdata> collection = new ArrayList<cpdata>();
	/**
	 * Width of the attachment arrow icon, 9 dp converted to pixels in initview.
	 */
	private int dip2px9;
	/**
	 * Height of the attachment arrow icon, 16 dp in pixels.
	 */
	private int dip2px16;
	/**
	 * Text size in sp for every label and value row built at run time.
	 */
	private int dimension = 13;//设置字头
	/**
	 * Row padding, arrow left margin and divider indent, 15 dp in pixels.
	 */
	private int dip2px15;
	/**
	 * Filled in the order of the customFields lines; addbuju renders it by index.
	 */
	private ArrayList<khzdydata> collectionzdy = new ArrayList<khzdydata>();
	/**
	 * addview, addviewninfo and the fallback branch of addbuju each add exactly one TextView per
	 * field, so index i here matches index i of collectionzdy.
	 */
	private ArrayList<TextView>  viewdata = new ArrayList<TextView>();//存放该界面所有的值的viewdata;
	/**
	 * Holds the attachment that DownloadTask last finished downloading. A tap on that same
	 * attachment opens the saved file instead of downloading again.
	 */
	private String ifxzok = "";
	/**
	 * Set just before a download starts; onPostExecute copies it into ifxzok only when the
	 * download succeeds.
	 */
	private String xzwj = "";// 正在下载的附件
	/**
	 * Every attachment download of a type writes to the one name for that type, so a new download
	 * replaces the previous file.
	 */
	private String PHOTO_DIR =  Environment.getExternalStorageDirectory() + "/xuntufile/";
	/**
	 * Shared between the tap handler and DownloadTask: the handler sets it from the attachment
	 * extension, and the task reads it both when writing the file and when opening it.
	 */
	private String filename = "fjwb.doc";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productinfo);
		initbar();
		initview();
		// Runs after initview, because the request uses id and its callback fills the views and
		// uses the pixel sizes that initview sets up.
		httpcpxq();
	}

	private void initbar() {
	      findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
	      ((TextView) findViewById(R.id.nbtitlebar_title)).setText("产品详情");
	}

	private void initview() {
		// Product id from the launching Intent, sent by httpcpxq as the filter "Id=<id>".
		id = getIntent().getStringExtra("id");
		dip2px9  = DisplayUtil.dip2px(this, 9);
		dip2px16 = DisplayUtil.dip2px(this, 16);
		dip2px15  = DisplayUtil.dip2px(this, 15);
		layout_CustomFields = (LinearLayout) findViewById(R.id.CustomFields);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		lblName = (TextView) findViewById(R.id.lblName);
		lblCode = (TextView) findViewById(R.id.lblCode);
		lblType = (TextView) findViewById(R.id.lblType);
		lblPrice = (TextView) findViewById(R.id.lblPrice);
		lblMemo = (TextView) findViewById(R.id.lblMemo);
	}

	@Override
	public void onClick(View v) {
		 // Only the title bar back button is registered with this listener, and it closes the
		 // screen.
		 switch(v.getId()){
		    case R.id.nbtitlebar_back:
		    	finish();
		   	   break;
		    }
	}
	
	private void httpcpxq() {
		   // Without a network the request is skipped and only a toast is shown.
		   if(NetUtils.isNetConnected(OrderProductInfo.this)){
		     Map<String,String> map = new HashMap<String,String>();
		     map.put("token", token);
		     // Asks for the row whose Id matches, sorted by Name, starting at row 0 and returning
		     // at most one row.
		     map.put("filter", "Id=" + id);
		     map.put("sort", "Name");
		     map.put("currentRow", "0");
		     map.put("top", "1");
		     HTTPUtils.postVolley(cliang.all_url+"GetProduct", map, new VolleyListener() {

				// Request failures are ignored, so the screen stays without product data.
				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(String response) {
				    if(response == null || response.equals("")){  
				    	return;
				    }else{
					   try {
						// Drops the first and last character of the body before parsing, so the
						// reply must be one JSON object wrapped in a single extra character on
						// each side.
						String substring = response.substring(1, response.length() - 1);   
						JSONObject jsonObject = new JSONObject(substring);
						// getString throws JSONException if either key is absent; the catch below
						// then skips all rendering, since nothing has been drawn yet.
						String data= jsonObject.getString("data");
						String customFields= jsonObject.getString("customFields");
						Gson gson = new Gson();
						//定义集合类型
						collection = gson.fromJson(data, new TypeToken<List<cpdata>>() {}.
			                           getType());
						// Only the first row is shown, matching top=1 in the request; an empty
						// list (the product is gone) leaves the screen as it is.
						if(collection.isEmpty()){
							return;
						}
						cpdata cpdat = collection.get(0);
						String picture = cpdat.getPicture();
						String memo = cpdat.getMemo();
						String name = cpdat.getName();
						String code = cpdat.getCode();
						String price = cpdat.getPrice();
						String typename = cpdat.getTypeName();
						lblCode.setText(code);
						lblName.setText(name);
						lblMemo.setText(memo);
						lblPrice.setText(price);
						lblType.setText(typename);
						// The picture value is a relative path appended to the cstp_url base.
						UILUtils.displayImage(cliang.cstp_url+picture,imgPhoto);
						// With no custom fields, only the fixed labels and image are shown.
						if(customFields.equals("")){
							return;
						}else{
							// Each line describes one field; its tab-separated parts are passed to
							// khzdydata in order.
							String[] split = customFields.split("\n");
							for (int i = 0; i < split.length; i++) {
								String nowkhlx = split[i];
								// A line with exactly six parts (empty trailing parts kept) keeps
								// the sixth as the value. Any other count gets an empty value, and
								// the first five parts are always read.
								String[] sph = nowkhlx.split("\t", -1);
								if(sph.length==6){
									khzdydata khzdy = new khzdydata(sph[0], sph[1], sph[2], sph[3], sph[4],sph[5]);
									collectionzdy.add(khzdy);
								}else{
									khzdydata khzdy = new khzdydata(sph[0], sph[1], sph[2], sph[3], sph[4],"");
									collectionzdy.add(khzdy);
								}
							}
							// Called once after every line is parsed, so rows appear in
							// customFields order.
							addbuju();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}   
				    }    
				}    
			 });  
		   }else{
		     Toast.makeText(OrderProductInfo.this, "请连接网络", Toast.LENGTH_SHORT).show();	
		   }
	}        
	/**
	 * Picks a row style from each field's t3 type code: codes 1, 5, 6 and 8 go through addview,
	 * while 2, 3, 4, 7 and 9 go through addviewninfo with t4 passed along. t2 is the label text
	 * and t6 the value. For example, t3 "9" with t6 "files/a.pdf" becomes a tappable attachment
	 * row.
	 */
	private void addbuju() {
		for (int i = 0; i < collectionzdy.size(); i++) {
			khzdydata khzdata = collectionzdy.get(i);
			String t2 = khzdata.getT2();
			String t3 = khzdata.getT3();
			String t6 = khzdata.getT6();
			String t4 = khzdata.getT4();
			if (t3.equals("1")) {//单行文本
				addview("String", t2, t6, 1, "");
			} else if (t3.equals("2")) {//多行文本
				addviewninfo("Join", t2, t4, t6, i, "");
			} else if (t3.equals("3")) {//关联
				addviewninfo("Join", t2, t4, t6, i, "");
			} else if (t3.equals("4")) {//标签
				addviewninfo("bq", t2, t4, t6, i, "");
			} else if (t3.equals("5")) {//电子邮件
				addview("String", t2, t6, 1, "");
			} else if (t3.equals("6")) {//数字
				addview("Number", t2, t6, 1, "");
			} else if (t3.equals("7")) {//日期
				addviewninfo("Date", t2, t4, t6, i, "");
			} else if (t3.equals("8")) {//电话号码
				addview("String", t2, t6, 1, "");
			} else if (t3.equals("9")) {//附件
				addviewninfo("photo", t2, t4, t6, i, "");
			}else{
				TextView txzq = new TextView(OrderProductInfo.this);
				viewdata.add(txzq);
			}
		}
	}
	
	/**
	 * Builds one row with label t2 on the left, value t6 right-aligned beside it, and a divider
	 * underneath. Only a str of "photo" changes the row, turning it into a tappable attachment
	 * entry.
	 */
	private void addviewninfo(String str, String t2, String t4, String t6,int k, String r) {
		LinearLayout linearLayout_merge = new LinearLayout(OrderProductInfo.this);
		linearLayout_merge.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout_merge.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
		linearLayout_merge.setLayoutParams(new
		LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView Tx_baioti = new TextView(OrderProductInfo.this);
		Tx_baioti.setText(t2);
		Tx_baioti.setTextColor(getResources().getColor(R.color.zt_color_black));
		Tx_baioti.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		linearLayout_merge.addView(Tx_baioti);
		final TextView username_text = new TextView(OrderProductInfo.this);
		username_text.setGravity(Gravity.RIGHT);
		username_text.setText(t6);
		username_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		username_text.setTextColor(getResources().getColor(R.color.zt_color_gray));
		// Weight 1 lets the value fill the space between the label and the optional arrow, so
		// right gravity pushes the text to the right edge.
		LayoutParams ly = new 
				 LayoutParams(LayoutParams.WRAP_CONTENT,
				                      LayoutParams.WRAP_CONTENT,1);
		ly.gravity = Gravity.CENTER_VERTICAL;
		username_text.setLayoutParams(ly);
		linearLayout_merge.addView(username_text);
		viewdata.add(username_text);
		// Attachment rows show an arrow instead of the value and react to taps on the whole row.
		if(str.equals("photo")){
			ImageView im  = new ImageView(OrderProductInfo.this);
			im.setBackgroundResource(R.drawable.into);
			LinearLayout.LayoutParams ll = new 
					 LinearLayout.LayoutParams(dip2px9,
					                      dip2px16);
			ll.gravity = Gravity.CENTER_VERTICAL;
			ll.leftMargin = dip2px15;
			im.setLayoutParams(ll);
			linearLayout_merge.addView(im);
			// INVISIBLE rather than GONE, so the hidden value keeps its weighted space and the
			// arrow stays at the right edge.
			username_text.setVisibility(View.INVISIBLE);
			linearLayout_merge.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Extensions are matched as substrings, so values ending in ".docx" or ".xlsx"
					// also take this branch.
					if(t6.contains(".doc")||t6.contains(".pdf")||t6.contains(".xls")){
					      // The .pdf check wins over .xls, and anything else falls back to .doc;
					      // for example "r.xlsx" is saved as fjwb.xls and "r.docx" as fjwb.doc.
					      filename = t6.contains(".pdf") ? "fjwb.pdf" : t6.contains(".xls") ? "fjwb.xls" : "fjwb.doc";
					      // Reopens from disk only when this exact value was the last successful
					      // download.
					      if(ifxzok.equals(t6)){
					    		new CallOtherOpeanFile().openFile(
										OrderProductInfo.this,
										new File(PHOTO_DIR+filename));
					      }else{
					    	  // Each path segment is URL-encoded on its own so the "/" separators
					    	  // survive, and empty segments are skipped. For example,
					    	  // "files/a b.doc" becomes "/files/a%20b.doc".
					    	  StringBuffer sb = new StringBuffer();
								String[] textsplit = t6.split("/");
								for(int i = 0;i<textsplit.length;i++){
									String nowwz = textsplit[i];
									String encode = URLEncoder.encode(nowwz).replace("+", "%20");
									if(encode.equals("")){
										continue;
									}
					            	sb.append("/");
									sb.append(encode);
								}
				    		  // Remembered so that onPostExecute can mark this value as
				    		  // downloaded.
				    		  xzwj = t6;
				    		  new DownloadTask().execute(cliang.cstp_url+sb.toString());
				    		  ToastUtils.show(OrderProductInfo.this, "正在下载,请稍后...");
					      }
					 }else if(t6.equals("")){
						 ToastUtils.show(OrderProductInfo.this, "不支持打开该附件");
					 }else{
						// Matches "jpg" or "png" anywhere in the value, without a dot; the raw
						// value is passed on, not a full URL.
						if(t6.contains("jpg")||t6.contains("png")){
							String[] split = new String[]{t6};
							// TpllActivity receives a one-element array under "tpurl" and starts
							// at position 0.
							Intent inte = new Intent(OrderProductInfo.this,TpllActivity.class);
							Bundle bu = new Bundle();
							bu.putStringArray("tpurl", split);
							bu.putInt("pos", 0);
							inte.putExtras(bu);
		        			startActivity(inte);	
						}else{
							 ToastUtils.show(OrderProductInfo.this, "不存在附件");
						}
		   	 }
					
				}
			});
		}
		LinearLayout youlayout = new LinearLayout(OrderProductInfo.this);
		youlayout.setOrientation(LinearLayout.VERTICAL);
		youlayout.setLayoutParams(new 
		 LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		                                LinearLayout.LayoutParams.WRAP_CONTENT));
		// The divider is 2 raw pixels tall, not dp, and is indented 15 dp from the left.
		View view1 = new View(OrderProductInfo.this); // 初始化分割线
		   LinearLayout.LayoutParams layoutparams = new
				      LinearLayout.LayoutParams(
		   LinearLayout.LayoutParams.MATCH_PARENT, 2);
		layoutparams.leftMargin = dip2px15;
		   view1.setLayoutParams(layoutparams);
		   view1.setBackgroundResource(R.color.xian_color_dan_gray);  
		youlayout.addView(linearLayout_merge);
		youlayout.addView(view1);
		// Rows are appended, so on-screen order follows the call order in addbuju.
		layout_CustomFields.addView(youlayout);
	}

	/**
	 * Uses the same row layout as addviewninfo but without tap handling, and the value view comes
	 * from addedit. addbuju always passes 1 for i, which addedit uses as the line count.
	 */
	private void addview(String qh, String t2, String t6, int i,String r) {
		LinearLayout linearLayout_merge = new LinearLayout(OrderProductInfo.this);
		linearLayout_merge.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
		linearLayout_merge.setLayoutParams(new
		LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView Tx_baioti = new TextView(OrderProductInfo.this);
		Tx_baioti.setText(t2);
		Tx_baioti.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		Tx_baioti.setTextColor(getResources().getColor(R.color.zt_color_black));
		linearLayout_merge.addView(Tx_baioti);
		addedit(OrderProductInfo.this, linearLayout_merge, i, r, qh, t6);
		LinearLayout youlayout = new LinearLayout(OrderProductInfo.this);
		youlayout.setOrientation(LinearLayout.VERTICAL);
		youlayout.setLayoutParams(new 
		 LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		                                LinearLayout.LayoutParams.WRAP_CONTENT));
		View view1 = new View(OrderProductInfo.this); // 初始化分割线
		   LinearLayout.LayoutParams layoutparams = new
				      LinearLayout.LayoutParams(
		   LinearLayout.LayoutParams.MATCH_PARENT, 2);
		layoutparams.leftMargin = dip2px15;
		   view1.setLayoutParams(layoutparams);
		   view1.setBackgroundResource(R.color.xian_color_dan_gray);  
		youlayout.addView(linearLayout_merge);
		youlayout.addView(view1);
		layout_CustomFields.addView(youlayout);
	}
	/**
	 * Adds a read-only value TextView to rootView and to viewdata. maxLength goes to setLines, so
	 * the value takes exactly that many lines; the 1 passed from addview keeps it to one line.
	 */
	private void addedit(Context context,final ViewGroup rootView, final int maxLength,
			String CustomFields1, String str, String t6) {
		final TextView et_text = new TextView(context);
		et_text.setPadding(dip2px15, 0, 0, 0);
		et_text.setLines(maxLength);
		et_text.setText(t6);
		et_text.setGravity(Gravity.RIGHT);
		et_text.setTextColor(context.getResources().getColor(R.color.zt_color_gray));
		et_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		// Full width is needed for right gravity to place the value at the row's right edge.
		LinearLayout.LayoutParams userna_text_lp = new
		LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		                                LayoutParams.WRAP_CONTENT);
		et_text.setLayoutParams(userna_text_lp);
		viewdata.add(et_text);
		rootView.addView(et_text);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.xzcpxq, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; every other item goes to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	  /**
	   * Downloads one URL into PHOTO_DIR+filename off the main thread. It returns "1" after a full
	   * copy, null when offline or the status is not 200, and "" after a URL or I/O exception;
	   * onPostExecute treats both null and "" as failure.
	   */
	  private class DownloadTask extends AsyncTask<String, String, String> {
	        @Override
	        protected String doInBackground(String... params) {
	            URL resourceUrl;
	            String trueURL = params[0];
	            InputStream inputStream=null;
	            FileOutputStream outputStream = null;
	            try
	            {
	                resourceUrl = new URL(trueURL);
	                HttpURLConnection urlConnection = (HttpURLConnection) resourceUrl.openConnection();
	                // Checked after openConnection, which does not connect yet, and before
	                // getResponseCode, which does.
	                if(!NetUtils.isNetConnected(OrderProductInfo.this))
	                {
	                    return null;
	                }
	                int response = urlConnection.getResponseCode();
	                if(response != HttpURLConnection.HTTP_OK)
	                {
	                    return null;
	                }
	                inputStream=urlConnection.getInputStream();
	                {	                	
	                	File file =new File(PHOTO_DIR+filename);
	                	// Creates the download folder on first use.
	                	if(!file.getParentFile().exists()){
	                		file.getParentFile().mkdirs();
	                	}
	                	// Opens without append, so an earlier file of the same type is
	                	// overwritten.
	                	outputStream = new FileOutputStream(PHOTO_DIR+filename);
	                    byte buffer[] = new byte[1024];
	                    int temp;
	                    // Copies in 1024-byte chunks until read returns -1 at the end of the
	                    // stream.
	                    while((temp = inputStream.read(buffer)) != -1)
	                    {
	                    	outputStream.write(buffer, 0, temp);
	                    }
	                    outputStream.flush();
	                    return "1";
	                }
	            }
	            catch(MalformedURLException e) {
	            }
	            catch (IOException e) {

	            }
	            finally
	            {
	                // Both streams are closed however the try block ends, and close errors are
	                // ignored.
	                if(outputStream!=null)
	                {
	                    try
	                    {
	                    	outputStream.close();
							
					} catch (IOException e) {
					}
	                }
	                if(inputStream!=null){
	                	try
	                    {
	                		inputStream.close();
							
						} catch (IOException e) {
						}
	                }
	            }
	            // Reached only after an exception, since every other path returns earlier.
	            return "";
	        }
	        @Override
	        protected void onPostExecute(String result) {
	      	  if(result != null){
	      		  if(result.equals("1")){
	      			     // Set before opening the file, so later taps on it reuse the saved file.
	      			     ifxzok=xzwj;
	        			  new CallOtherOpeanFile().openFile(OrderProductInfo.this,
									new File(PHOTO_DIR+filename));
	        			  
	        		  }else{
	      		          // A "" result here means an exception stopped the download.
	      		          ToastUtils.show(OrderProductInfo.this, "获取文件失败");
	        		  }
	          }else{
	      	     ToastUtils.show(OrderProductInfo.this, "获取文件失败");
	          }
	          super.onPostExecute(result);
	      }
	  }	
}
