/*
 * Starts a workflow from a dynamic form. On creation it asks the server (BeforeStartWorkFlow2) for
 * the default process name, the selectable process settings and the field list, and builds one row
 * per field in the CustomFields container. viewdata holds one value view per entry of
 * collectionzdy in the same order, so a field's index is its key in imagepos, imageurl, imagetp
 * and Bitmapdx, and also the request code for picker screens. Submitting first checks required
 * fields, then uploads picked photos one request each and, once every upload has returned without
 * failure, calls bcdata to post all fields to StartSmartForm2. Depending on the reply, the screen
 * closes, shows a message or opens WorkFlowNextNode_Activity.
 */
package com.melviza.xuntusg.Index.WorkFlow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.DanxAdapter;
import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.Index.Order.OrderList_Activity;
import com.melviza.xuntusg.Index.Order.OrderProductInfo_Activity;
import com.melviza.xuntusg.Index.Project.ProjectList_Activity;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.customFieldData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.BASE64Util;
import util.DatePickerDialog;
import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;
import util.hqtp;

/**
 * Implements OnClickListener so that the back button, the submit button, the process row and the
 * photo popup items all go through the single onClick switch.
 */
public class WorkFlowStart_Activity extends BaseActivity implements OnClickListener {

	private View nbtitlebar_wz_dj;
	private TextView nbgzlfq_lcfa_name;
	private EditText nbgzlfq_lcmc;
	private LinearLayout workxq_kzview;
	/**
	 * Sent as formId with every server call and passed to the sub-table screen.
	 */
	private String id;// 就是表单id
	/**
	 * Holds name TAB value pairs separated by form feeds; it is rebuilt by the validation pass in
	 * onClick and again by bcdata, and only the bcdata build is sent.
	 */
	private StringBuffer stringBuffer;
	/**
	 * Set to the first entry of settingIds when the form loads, replaced when another process is
	 * picked, and sent with the form.
	 */
	private String settingId;
	/**
	 * Becomes "0" when the launching intent has none; a "2|id" reply from StartSmartForm2 replaces
	 * it with the id from the reply.
	 */
	private String flowId = "0";
	private String formName;
	/**
	 * Replaced as a whole by the Gson result on each form load; its order defines every field
	 * index used on this screen.
	 */
	private ArrayList<customFieldData> collectionzdy = new ArrayList<customFieldData>();// 解析的字段
	/**
	 * Pixel sizes computed once in initview from dp; used for row padding, the arrow icon, the red
	 * required marker and the divider.
	 */
	private int dip2px10;
	private int dip2px15;
	public int dip2px20;
	public int dip2px16;
	public int dip2px9;
	/**
	 * Comma lists from BeforeStartWorkFlow2, with ids and names in the same order; both are null
	 * until that reply arrives.
	 */
	private String settingIds;
	private String settingNames;
	private PopupWindow pop3;
	private PopupWindow popxz;
	/**
	 * Adapter of the multi-choice popup that is currently open; its OK button reads the checked
	 * options from here.
	 */
	private DxAdapter dxAdapter;
	private String picName = "pic.jpg";
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/XunTuPic");
	private String userSelectPath = PHOTO_DIR + "/" + picName;

	/**
	 * One value view per field, appended in AddControls order, so viewdata.get(i) shows
	 * collectionzdy.get(i); the submit loops and onActivityResult index it by field position.
	 */
	private ArrayList<TextView> viewdata = new ArrayList<TextView>();
	/**
	 * Text size in sp for the captions and values of all field rows.
	 */
	private int dimension = 13;
	/**
	 * Field name to picked id for relation fields. It is filled from the field's stored value on
	 * load and from picker results, and submit sends this id instead of the displayed text.
	 */
	private HashMap<String, String> relationData = new HashMap<String, String>();
	/**
	 * Set when a File row is tapped; the gallery and camera results are stored under this
	 * position.
	 */
	private int photowz;// 输入图片需要的位置
	/**
	 * Position to stored file urls. It starts with the field's existing value, and each uploaded
	 * url is appended after a '*'; bcdata sends this text as the field value.
	 */
	private HashMap<Integer, String> imageurl = new HashMap<Integer, String>();
	/**
	 * Positions of File/Photo fields that have a stored url or a new pick; a field not in this
	 * list is submitted empty.
	 */
	private ArrayList<Integer> imagepos=new ArrayList<Integer>();
	private ArrayList<Integer> imageposOk=new ArrayList<Integer>();
	/**
	 * Filled only for File rows and "/WebFolder/" attachment rows; the gallery callback writes the
	 * picked count into the view.
	 */
	private HashMap<Integer, TextView> imagetp = new HashMap<Integer, TextView>();// 所有的选择位置对应的文本框
	/**
	 * Photos picked but not yet uploaded, per position. Each successful upload removes its photo,
	 * so a non-empty map means some uploads are still needed.
	 */
	private HashMap<Integer, List<PhotoInfo>> Bitmapdx = new HashMap<Integer, List<PhotoInfo>>();// 对位置下的图片处理
	/**
	 * Set just before a relation picker starts, so that onActivityResult knows which relationData
	 * key the returned id belongs to.
	 */
	private String clickFieldName = "";// 点击的字段名称
	/**
	 * Reset on each submit that has photos. When upDone reaches upCount the submit button is
	 * enabled again and, if there were no failures, bcdata runs.
	 */
	private int upCount, upDone, upFailed;// 已发出、已返回、失败的图片上传数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nbgzlfq);

		// Order matters: initbar reads id and flowId before httplcfa sends them, and initview
		// finds the field container before the reply's AddControls adds rows to it.
		initbar();
		initview();
		xjpop();
		httplcfa();
	}

	// 标题栏
	private void initbar() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		formName = intent.getStringExtra("name");
		flowId = intent.getStringExtra("flowId");
		// A missing or empty extra becomes "0", so the server calls never send a null flowId.
		if (flowId == null || flowId.equals("")) {
			flowId = "0";
		}

		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);// 返回按钮
		TextView nbtitlebar_title = (TextView) findViewById(R.id.nbtitlebar_title);
		nbtitlebar_title.setText(formName);// 标题栏名称
		nbtitlebar_wz_dj = findViewById(R.id.titlebar_btn_holder);
		// Stays hidden until BeforeStartWorkFlow2 returns a non-empty reply, so the form cannot be
		// submitted before its field rows exist.
		nbtitlebar_wz_dj.setVisibility(View.GONE);
		nbtitlebar_wz_dj.setOnClickListener(this);// 提交按钮
		TextView titlebar_btn = (TextView) findViewById(R.id.titlebar_btn);
		titlebar_btn.setText("提交");// 提交文本

	}

	private void initview() {
		// AddRelationView and addview read these sizes, so they must be computed before any field
		// row is built.
		dip2px10 = DisplayUtil.dip2px(this, 10);
		dip2px9 = DisplayUtil.dip2px(this, 9);
		dip2px16 = DisplayUtil.dip2px(this, 16);
		dip2px20 = DisplayUtil.dip2px(this, 20);
		dip2px15 = DisplayUtil.dip2px(this, 15);
		findViewById(R.id.nbgzlfq_lcfa).setOnClickListener(this);// 审批流程布局
		nbgzlfq_lcfa_name = (TextView) findViewById(R.id.nbgzlfq_lcfa_name);// 审批流程工作流名称
		nbgzlfq_lcmc = (EditText) findViewById(R.id.nbgzlfq_lcmc);// 流程名称
		workxq_kzview = (LinearLayout) findViewById(R.id.CustomFields);// 自定义字段view

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.nbgzlfq_lcfa:// 审批流程
			// settingIds is null until BeforeStartWorkFlow2 answers; without it the chooser would
			// have no options to list.
			if (settingIds == null) {
				Toast.makeText(this, "还未加载到数据", Toast.LENGTH_SHORT).show();
				return;
			}
			// Uses request code 1; the chooser answers with result 10 and the picked id and name,
			// which onActivityResult handles.
			intent = new Intent(this, NbgzlxzlcActivity.class);
			intent.putExtra("name", formName);
			intent.putExtra("settingIds", settingIds);
			intent.putExtra("settingNames", settingNames);
			startActivityForResult(intent, 1);
			break;
		case R.id.nbtitlebar_back:// 返回
			finish();
			break;
		case R.id.titlebar_btn_holder:// 提交
			if (NetUtils.isNetConnected(this)) {
				stringBuffer = new StringBuffer();
				// First pass only validates. It resolves each value the same way bcdata does,
				// except that File/Photo fields count as filled ("1") when they have a stored or
				// picked file, because their urls are known only after upload.
				for (int i = 0; i < viewdata.size(); i++) {// 开始循环数据
					customFieldData field = collectionzdy.get(i);
					int required = field.getRequired();
					String editable = field.getEditable();
					final String name = field.getName();
					String caption = field.getCaption();
					String value = viewdata.get(i).getText().toString();// 文本内容
					stringBuffer.append(name+"\t");
					String type=field.getType();
					// Customer, Order and Project fields submit the picked id from relationData,
					// not the shown text; with no id they count as empty.
					if(type.equals("Customer")){
						String relation=relationData.get(name);
						if(relation==null||relation.equals("")){
							value="";
						}else {
							value=relation;
						}
					}else if(type.equals("Order")){
						String relation=relationData.get(name);
						if(relation==null||relation.equals("")){
							value="";
						}else {
							value=relation;
						}
					}else if(type.equals("Project")){
						String relation=relationData.get(name);
						if(relation==null||relation.equals("")){
							value="";
						}else {
							value=relation;
						}
					}else if(type.equals("Group")){
						String relation=relationData.get(name);
						if(relation!=null&&!relation.equals("")){
							value=relation;
						}
					}else if(type.equals("Product")){
						String relation=relationData.get(name);
						if(relation!=null&&!relation.equals("")){
							value=relation;
						}
					}else if(type.equals("File")||type.equals("Photo")){
						if(!imagepos.contains(i)){
							value="";
						}else {
							value="1";
						}
					}else if(type.equals("BO")||type.equals("DataBlock")||type.equals("Table")){
						continue;
					}
					// Example: a required Customer field with no picked id stops the submit here
					// with a toast, before any photo is uploaded.
					if (required == 1 && value.equals("")) {// 判空
						Toast.makeText(this, caption + "为必填字段", Toast.LENGTH_SHORT).show();
						return;
					}
					if (i == viewdata.size() - 1) {
						stringBuffer.append(value);
					} else {
						stringBuffer.append(value+"\f");
					}
				} // 循环结束


				// With photos picked, submitting is left to the upload callbacks, which call
				// bcdata when the counts match. An uploaded photo leaves Bitmapdx, so with none
				// left to upload, bcdata is called directly.
				if(Bitmapdx.size()>0){
					upCount = upDone = upFailed = 0;
					// Visits only positions in imagepos; a field with a stored file but no new
					// pick has no Bitmapdx entry and is skipped.
					for (int i = 0; i < imagepos.size(); i++) {// 循环每个图片位置
						Integer position=imagepos.get(i);
						List<PhotoInfo> photoInfoList=Bitmapdx.get(position);
						if (photoInfoList == null) continue;// 已有文件、本次未选图片的字段
						for (int j = 0; j < photoInfoList.size(); j++) {//图片多张处理
							String imgUrl= photoInfoList.get(j).getPhotoPath();
							// If external storage is not mounted the submit stops here, after any
							// uploads this loop has already started.
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								// The file is decoded through hqtp with 1080 and 1920 as bounds; a
								// file that cannot be decoded is skipped and is not counted in
								// upCount.
								Bitmap bitmap = hqtp.getBitmapFromFile(new File(imgUrl), 1080, 1920);
								if(bitmap==null){
									continue;
								}
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// Each photo is sent as JPEG at quality 100, Base64-encoded, in
								// one request of its own.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
								byte[] byteArray = baos.toByteArray();
								try {
									upimagedata(BASE64Util.encryptBASE64Byte(byteArray),position,photoInfoList.get(j));
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								return;
							}
						}
					}
					// upCount is raised only inside upimagedata, so 0 here means no request was
					// started and the form is posted at once.
					if (upCount == 0) {// 没有可读的图片要上传
						bcdata();
					}
				}else {
					bcdata();
				}



			} else {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.push_cancel:
			pop3.dismiss();
			break;
		// Items of the pop3 popup: the gallery item opens the system picker, and the camera result
		// goes to mOnHanlderResultCallback under the current photowz.
		case R.id.xianjipop_item1:// 图库
			xiance();
			pop3.dismiss();
			break;
		case R.id.xianjipop_item2:// 拍照
			GalleryFinal.openCamera(1002,mOnHanlderResultCallback);
			pop3.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交数据
	 */
	private void bcdata() {
		// Builds fieldsValue from each field index i as name TAB value, with a form feed between
		// pairs. Example: title="A" and amount="5" give "title\tA\famount\t5".
		stringBuffer = new StringBuffer();
		for (int i = 0; i < viewdata.size(); i++) {// 开始循环数据
			customFieldData field = collectionzdy.get(i);
			int required = field.getRequired();
			String editable = field.getEditable();
			final String name = field.getName();
			String caption = field.getCaption();
			String value = viewdata.get(i).getText().toString();// 文本内容
			String type=field.getType();
			if(type.equals("Customer")){
				String relation=relationData.get(name);
				if(relation==null||relation.equals("")){
					value="";
				}else {
					value=relation;
				}
			}else if(type.equals("Order")){
				String relation=relationData.get(name);
				if(relation==null||relation.equals("")){
					value="";
				}else {
					value=relation;
				}
			}else if(type.equals("Project")){
				String relation=relationData.get(name);
				if(relation==null||relation.equals("")){
					value="";
				}else {
					value=relation;
				}
			}else if(type.equals("Group")){
				String relation=relationData.get(name);
				if(relation!=null&&!relation.equals("")){
					value=relation;
				}
			}else if(type.equals("Product")){
				String relation=relationData.get(name);
				if(relation!=null&&!relation.equals("")){
					value=relation;
				}
			}else if(type.equals("File")||type.equals("Photo")){
				// File/Photo fields send the imageurl text for the position: the stored url, the
				// uploaded urls joined by '*', or both.
				if(!imagepos.contains(i)){
					value="";
				}else {
					value=imageurl.get(i);
				}
			}else if(type.equals("BO")||type.equals("DataBlock")||type.equals("Table")){
				continue;
			}

			// Checked again because bcdata also runs from the upload callback, not only right
			// after the first pass.
			if (required == 1 && value.equals("")) {// 判空
				Toast.makeText(this, caption + "为必填字段", Toast.LENGTH_SHORT).show();
				return;
			}

			if (i == viewdata.size() - 1) {
				stringBuffer.append(name+"\t"+value);
			} else {
				stringBuffer.append(name+"\t"+value+"\f");
			}
		} // 循环结束

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("name", nbgzlfq_lcmc.getText().toString());//流程名称
		map.put("settingId", settingId);//业务流程id
		map.put("fieldsValue", stringBuffer.toString());// 所有的字段数据
		map.put("formId", id);// 表单id
		map.put("flowId", flowId);// 编辑流程id
		Toast.makeText(this, "正在上传数据中", Toast.LENGTH_SHORT).show();
		// Submit stays disabled until the reply or the error arrives, so the form cannot be posted
		// twice in parallel.
		nbtitlebar_wz_dj.setClickable(false);
		HTTPUtils.postVolley(cliang.all_url+"StartSmartForm2", map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {//网络错误时
				nbtitlebar_wz_dj.setClickable(true);
			}

			@Override
			public void onResponse(String response) {
				nbtitlebar_wz_dj.setClickable(true);
				if (response != null && !response.equals("")) {
					// The reply is wrapped: nine characters are cut from the front and four from
					// the end before the JSON is parsed.
					String str = response.substring(9, response
							.length() - 4);
					try {
						JSONObject jsonObject = new JSONObject(str);
						String data = jsonObject.getString("data");
						if(data.equals("")){
							return;
						}
						// data has the form code|value. The checks run in this order: 0 shows the
						// routing warning and stays; 1|0 reports a too frequent submit; any other
						// 1 is success; 2|id stores the new flow id and opens the next-node
						// screen.
						String data_array[] = data.split("\\|");
						if(data_array[0].equals("0")){
							ToastUtils.show(WorkFlowStart_Activity.this, "您提交的流程无法转到正确的办理人，该流程表单已提交到阻塞流程中，您可以通知系统管理员修复该问题！");
						}else if(data_array[0].equals("1")&&data_array[1].equals("0")){//重复提交后跳转回去
							ToastUtils.show(WorkFlowStart_Activity.this, "提交过于频繁，请稍候重试！");
							// Result 1 reports a finished submit to the caller, and the screen
							// closes.
							setResult(1);
							finish();
						}else if(data_array[0].equals("1")){
							ToastUtils.show(WorkFlowStart_Activity.this, "提交成功");
							setResult(1);
							finish();
						}else if(data_array[0].equals("2")){
							flowId = data_array[1];
							Intent intent = new Intent(WorkFlowStart_Activity.this,
									WorkFlowNextNode_Activity.class);
							intent.putExtra("flowId", flowId);
							intent.putExtra("typeid", id);
							intent.putExtra("settingid", settingId);
							intent.putExtra("lcmc", nbgzlfq_lcmc.getText().toString());// 流程名称
							// Request code 1 again; a result of 20 from the next-node screen makes
							// onActivityResult set result 1 and finish.
							startActivityForResult(intent, 1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 获得流程发送
	 */
	private void httplcfa() {
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("formId", id);// 表单id
			map.put("flowId", flowId);
			HTTPUtils.postVolley(cliang.all_url+"BeforeStartWorkFlow2", map, new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
				}

				@Override
				public void onResponse(String response) {
					if (response != null && !response.equals("")) {
						nbtitlebar_wz_dj.setVisibility(View.VISIBLE);
						// One wrapper character is removed from each end of the reply before the
						// JSON is parsed.
						String str = response.substring(1, response.length()
								- 1);
						try {
							JSONObject jsonObject = new JSONObject(str);
							String name = jsonObject.getString("name");// 默认流程名称
							settingIds = jsonObject.getString("settingIds");// 业务流程多个
							settingNames = jsonObject.getString("settingNames");// 业务名称多个名称
							String data = jsonObject.getString("data");// 数据
							// Index 0 of both lists becomes the default process. Example: ids
							// "7,9" with names "A,B" select 7 and show A.
							String[] settingIdsQieGe = settingIds.split(",");// 流程id切割
							String[] settingNamesQieGe = settingNames.split(",");// 流程名字切割
							nbgzlfq_lcmc.setText(name);// 流程
							nbgzlfq_lcfa_name.setText(settingNamesQieGe[0]);// 流程名称
							settingId = settingIdsQieGe[0];// 默认第一个业务流程
							// An empty data string leaves the field area empty, although the
							// submit button has already been made visible.
							if(!data.equals("")){
								Gson gson = new Gson();
								// Gson builds an ArrayList for a List type.
								collectionzdy = gson.fromJson(data,
										new TypeToken<List<customFieldData>>() {
										}.getType());
								AddControls();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取表单字段
	 */
	private void GetCustomFields(String settingId) {
		if (NetUtils.isNetConnected(this)) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("formId", id);// 表单id
			map.put("flowId", flowId);// 编辑则此工作流的id
			map.put("settingId", settingId);
			HTTPUtils.postVolley(cliang.all_url+"GetSmartForm", map, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {

				}

				@Override
				public void onResponse(String response) {
					if (response != null && !response.equals("")) {
						// Cuts eight characters from the front and three from the end, then Gson
						// parses the remaining field array.
						String str = response.substring(8, response
								.length() - 3);
						Gson gson = new Gson();
						collectionzdy = gson.fromJson(str,
								new TypeToken<List<customFieldData>>() {
								}.getType());
						// onActivityResult clears viewdata and the per-field maps before calling
						// this, so the new rows are indexed from 0 again.
						AddControls();
					}
				}
			});
		} else {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	// 动态加载自定义字段
	private void AddControls() {
		// Each field adds exactly one view to viewdata, unknown types included, which keeps
		// viewdata index i aligned with collectionzdy index i.
		for (int i = 0; i < collectionzdy.size(); i++) {// 动态添加字段
			customFieldData field = collectionzdy.get(i);
			String name = field.getName();
			String type = field.getType();
			int required = field.getRequired();// 是否空
			String editable = field.getEditable();// 是否编辑
			// String, MultiLine, Number and NumberCalc become inline inputs through addview; the
			// other types become tappable rows through AddRelationView.
			if (type.equals("String")) {
				addview("String",field.getCaption(), field.getValueText(), 1, editable, required);
			} else if (type.equals("MultiLine")) {
				addview("MultiLine",field.getCaption(), field.getValueText(), 1, editable, required);
			} else if (type.equals("Join")) {// 共享
				AddRelationView("Join",field.getCaption(), field.getName(), field.getExpress(), field.getValueText(), i,
						editable, required);
			} else if (type.equals("Group")) {// 组
				AddRelationView("Group",field.getCaption(), field.getName(), field.getExpress(), field.getValueText(), i,
						editable, required);
			} else if (type.equals("MultiOptions")) {// 单选和多选
				AddRelationView("MultiOptions",field.getCaption(), field.getName(), field.getExpress(), field.getValueText(),
						i, editable, required);
			} else if (type.equals("Number")) {// 数值
				addview("Number",field.getCaption(), field.getValueText(), 1, editable, required);
			} else if (type.equals("Date")) {// 日期
				AddRelationView("Date",field.getCaption(), field.getName(), field.getExpress(), field.getValueText(), i,
						editable, required);
			} else if (type.equals("File")||type.equals("Photo")) {// 文件
				// Every File/Photo field gets an imageurl entry, empty or not; only a non-empty
				// stored url marks it in imagepos as already filled.
				String url = field.getValueText();
				imageurl.put(i, url);
				if(!url.equals("")){
					imagepos.add(i);
				}
				// Photo is passed as "File", so both types get the same gallery handler and the
				// same imagetp registration.
				AddRelationView("File",field.getCaption(), field.getName(), field.getExpress(), field.getValueText(), i,
						editable, required);
			} else if (type.equals("Customer")) {// 客户
				// The stored id is kept, so a relation field the user does not touch still submits
				// its id.
				relationData.put(name, field.getValue());// 文本内容
				AddRelationView("Customer",field.getCaption(), field.getName(), field.getExpress(), field.getValueText(), i,
						editable, required);
			} else if (type.equals("Order")) {// 订单
				relationData.put(name, field.getValue());// 文本内容
				AddRelationView("Order",field.getCaption(), field.getName(), field.getExpress(), field.getValueText(), i,
						editable, required);
			} else if (type.equals("Project")) {// 项目
				relationData.put(name, field.getValue());// 文本内容
				AddRelationView("Project",field.getCaption(), field.getName(), field.getExpress(), field.getValueText(), i,
						editable, required);
			} else if (type.equals("NumberCalc")) {// 数值计算
				addview("NumberCalc",field.getCaption(), field.getValueText(), 1, editable, required);
			}else if(type.equals("DataBlock")){//数据块
				AddRelationView("DataBlock",field.getCaption(), field.getName(), field.getExpress(), field.getValueText(), i,
						editable, required);
			}else if(type.equals("Label")){//标签
				AddRelationView("Label",field.getCaption(), field.getName(), field.getExpress(), field.getValueText(), i,
						editable, required);
			}else if(type.equals("Product")){//产品
				relationData.put(name, field.getValue());
				AddRelationView("Product",field.getCaption(), field.getName(), field.getExpress(), field.getValueText(), i,
						editable, required);
			}else if(type.equals("Table")){//明细表
				AddRelationView("Table",field.getCaption(), field.getName(), field.getExpress(), field.getValueText(), i,
						editable, required);
			}else{//未知类型
				// Unknown types get a TextView that is never added to the layout; it only keeps
				// the indexes aligned.
				TextView textView=new TextView(this);
				viewdata.add(textView);
			}
		}
	}

	// 相备选项卡类型需要显示 viewData
	private void AddRelationView(String type, String caption, String name,
								 final String options, String valueText, final int position, final String editable,
								 final int required) {

		// Builds one row of caption, value view and arrow, wraps it with a red required marker on
		// the left and a divider below, adds it to the field container, then attaches a click
		// handler for the type.
		final LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
		LayoutParams ll = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(ll);

		// 左侧标题
		final TextView titleName = new TextView(this);
		titleName.setTextColor(getResources().getColor(R.color.zt_color_gray));
		if (type.equals("Label")) {
			titleName.setText(caption+"：");
			titleName.setTextColor(getResources().getColor(R.color.red));
		}else{
			titleName.setText(caption);
			titleName.setTextColor(getResources().getColor(R.color.zt_color_gray));
		}
		titleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		row.addView(titleName); // 标题字段

		// 右侧输入框
		final TextView valueView = new TextView(this);

		boolean isAttachment=false;
		if (type.equals("Label")) {
			valueView.setGravity(Gravity.LEFT);
			// A Label shows its express text (options), not its value, in red with left alignment.
			valueView.setText(options);
			valueView.setTextColor(getResources().getColor(R.color.red));
			viewdata.add(valueView);
		} else {
			valueView.setGravity(Gravity.RIGHT);
			// Values starting with "<table" are replaced by a notice; values starting with
			// "/WebFolder/" mark an attachment and are left blank.
			if (valueText.startsWith("<table")) {
				valueView.setText("表格无法在手机端查看");
			}else if(valueText.startsWith("/WebFolder/")){
				isAttachment=true;
			} else {
				valueView.setText(valueText);
			}
			valueView.setTextColor(getResources().getColor(R.color.zt_color_black));
			viewdata.add(valueView);
		}
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		ll3.gravity = Gravity.CENTER_VERTICAL;
		valueView.setLayoutParams(ll3);

		row.addView(valueView);

		// mOnHanlderResultCallback looks this view up by photowz to show the count of picked
		// files.
		if(type.equals("File")||isAttachment){
			imagetp.put(position,valueView);
		}

		ImageView rightImg = new ImageView(this);
		rightImg.setBackgroundResource(R.drawable.into);
		LayoutParams lp = new LayoutParams(dip2px9, dip2px16);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = dip2px10;
		rightImg.setLayoutParams(lp);
		// DataBlock and Label rows get no click handler; their arrow is INVISIBLE, so it still
		// takes up space and the rows stay aligned.
		if (type.equals("DataBlock")||type.equals("Label")) {
			rightImg.setVisibility(View.INVISIBLE);
		}else{
			rightImg.setVisibility(View.VISIBLE);
		}
		row.addView(rightImg); // 跳转图标

		//最左侧必填标记布局
		LinearLayout linearLayout=new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lpp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(lpp);

		View view=new View(this);
		LayoutParams lpp1 = new LayoutParams(dip2px10/2,LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lpp1);
		view.setBackgroundResource(R.color.red);
		if(required==1){
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.INVISIBLE);
		}

		linearLayout.addView(view);
		linearLayout.addView(row);

		//最大布局包裹
		LinearLayout linearLayouts=new LinearLayout(this);
		linearLayouts.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lppp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		linearLayouts.setLayoutParams(lppp);

		View view1=new View(this);
		// dip2px10/20 uses integer division: with dip2px10 of 30 px the divider is 1 px, and below
		// 20 px it is 0.
		LayoutParams lppp1 = new LayoutParams(LayoutParams.MATCH_PARENT,dip2px10/20);
		lppp1.leftMargin=dip2px15;
		view1.setLayoutParams(lppp1);
		view1.setBackgroundColor(getResources().getColor(R.color.xian_color_dan_gray));

		linearLayouts.addView(linearLayout);
		linearLayouts.addView(view1);

		workxq_kzview.addView(linearLayouts);

		if(type.equals("Date")){//日期
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					DatePickerDialog dialog = new DatePickerDialog(WorkFlowStart_Activity.this, System
							.currentTimeMillis());
					dialog.setOnDateTimeSetListener(new DatePickerDialog.OnDateSetListener() {
						@Override
						public void OnDateTimeSet(AlertDialog dateDialog, long date, String time) {
							// The picked day is formatted by getStringDate and followed by the
							// time string from the dialog.
							valueView.setText(getStringDate(date)+" "+time);
						}
					});
					dialog.show();
				}
			});
		}else if(type.equals("File")){//文件
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// photowz must be set before the gallery opens, because the callback stores
					// the result under it; up to 6 photos, request code 1002.
					photowz=position;
					GalleryFinal.openGalleryMuti(1002, 6,mOnHanlderResultCallback);
				}
			});
		}else if(type.equals("Customer")){//客户
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The field position is used as the request code, so onActivityResult can find
					// the value view in viewdata; clickFieldName names the relationData key to
					// fill.
					clickFieldName=name;
					Intent intent = new Intent(WorkFlowStart_Activity.this, CustomerList_Activity.class);
					intent.putExtra("lx", "1"); // 1是选择客户
					startActivityForResult(intent, position); // 跳转到客户界面
				}
			});
		}else if(type.equals("Project")){//项目
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Same pattern as the Customer row: the position serves as the request code
					// and the field name is recorded for the returned id.
					clickFieldName=name;
					Intent intent = new Intent(WorkFlowStart_Activity.this, ProjectList_Activity.class);
					intent.putExtra("lx", "1");
					startActivityForResult(intent, position); // 跳转到项目界面
				}
			});
		}else if(type.equals("Order")){//订单
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Same pattern as the Customer row, opening the order list in selection mode.
					clickFieldName=name;
					Intent intent = new Intent(WorkFlowStart_Activity.this, OrderList_Activity.class);
					intent.putExtra("lx", "1");
					startActivityForResult(intent, position); // 跳转到订单界面
				}
			});
		}else if(type.equals("Product")){//产品
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Same pattern, opening the product screen; it gets no "lx" extra, unlike the
					// other pickers.
					clickFieldName=name;
					Intent intent = new Intent(WorkFlowStart_Activity.this, OrderProductInfo_Activity.class);
					startActivityForResult(intent, position); // 跳转到产品界面
				}
			});
		}else if (type.equals("Table")){//明细表
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the sub-table screen for this field; the field itself is never sent by
					// bcdata.
					Intent intent = new Intent(WorkFlowStart_Activity.this, WorkFlowSubTable_Activity.class);
					intent.putExtra("flowId",flowId);
					intent.putExtra("formId",id);//表单id
					intent.putExtra("fieldName",name);
					startActivityForResult(intent, position); // 跳转到明细表界面
				}
			});
		}else if(type.equals("MultiOptions")||type.equals("Join")){
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// options is the express string, a comma list; MultiOptions opens the
					// multi-choice popup (1) and Join opens the single-choice one (0).
					if (options.equals("")) {
						ToastUtils.show(WorkFlowStart_Activity.this, "没有可选的选项");
						return;
					}
					if (type.equals("MultiOptions")) {
						popxz(options, 1, valueView);
					} else {
						popxz(options, 0, valueView);
					}
				}
			});
		}
	}

	/**
	 * 文本框等输入类型
	 *
	 * @param caption
	 *            字段名称
	 * @param value
	 *            输入框文字
	 * @param position
	 *            点选位置
	 *
	 */
	private void addview(String type, String caption, String value, final int position, String editable, final int required) {

		// Same outer layout as AddRelationView, but the value is an inline input from addedit and
		// the row has no click handler.
		final LinearLayout row = new LinearLayout(this);
		row.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
		LayoutParams ll = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(ll);

		// 左侧标题
		TextView titleName = new TextView(this);
		titleName.setTextColor(getResources().getColor(R.color.zt_color_gray));
		titleName.setText(caption);
		titleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		row.addView(titleName); // 标题字段

		// 右侧输入框
		addedit(WorkFlowStart_Activity.this, row, position, editable, type, value, caption);

		//最左侧必填标记布局
		LinearLayout linearLayout=new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lpp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(lpp);

		View view=new View(this);
		LayoutParams lpp1 = new LayoutParams(dip2px10/2,LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lpp1);
		view.setBackgroundResource(R.color.red);
		if(required==1){
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.INVISIBLE);
		}

		linearLayout.addView(view);
		linearLayout.addView(row);

		//最大布局包裹
		LinearLayout linearLayouts=new LinearLayout(this);
		linearLayouts.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lppp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		linearLayouts.setLayoutParams(lppp);


		View view1=new View(this);
		LayoutParams lppp1 = new LayoutParams(LayoutParams.MATCH_PARENT,dip2px10/20);
		lppp1.leftMargin=dip2px15;
		view1.setLayoutParams(lppp1);
		view1.setBackgroundColor(getResources().getColor(R.color.xian_color_dan_gray));

		linearLayouts.addView(linearLayout);
		linearLayouts.addView(view1);

		workxq_kzview.addView(linearLayouts);
	}

	// 增加编辑框
	private void addedit(Activity cont, ViewGroup vg, int position, String editable, String type, String value, String caption) {
		// 右侧输入框
		if (type.equals("NumberCalc")) {
			// NumberCalc is shown read-only and starts empty; the hint says the value is computed
			// after submit.
			TextView valueView = new TextView(cont);
			valueView.setPadding(dip2px10, 0, 0, 0);
			valueView.setHint("提交后自动计算");
			valueView.setGravity(Gravity.RIGHT);
			valueView.setTextColor(cont.getResources().getColor(R.color.zt_color_gray));
			valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
			valueView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			viewdata.add(valueView);
			vg.addView(valueView);
		} else {
			// Filled with the stored value; submit reads whatever the user typed here through
			// viewdata. Number fields get the digit keyboard.
			EditText valueView = new EditText(cont);
			valueView.setPadding(dip2px10, 0, 0, 0);
			valueView.setText(value);
			valueView.setGravity(Gravity.RIGHT);
			if (type.equals("Number")) {
				valueView.setInputType(InputType.TYPE_CLASS_NUMBER);// 纯数字
			}

			valueView.setTextColor(cont.getResources().getColor(R.color.zt_color_black));
			valueView.setHint("请输入" + caption);
			valueView.setHintTextColor(cont.getResources().getColor(R.color.zt_color_gray));
			valueView.setBackground(null);
			valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
			valueView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			viewdata.add(valueView);
			vg.addView(valueView);
		}
	}


	public static String getStringDate(Long date) {
		// Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	// 选择条目后的pop,0单选，1多选
	private void popxz(String optionsList, int dx, final TextView valueView) {
		LayoutInflater mLayoutInflater = getLayoutInflater();
		View popView =  mLayoutInflater.inflate(R.layout.popup_city, null);
		ListView popListView = (ListView) popView.findViewById(R.id.city_list);
		if (!optionsList.equals("")) {
			// Example: "A,B,C" gives three rows in that order.
			String options[] = optionsList.split(",");
			final ArrayList<String> option = new ArrayList<String>();
			for (int i = 0; i < options.length; i++) {
				option.add(options[i]);
			}
			// 单选
			if (dx == 0) {
				DanxAdapter adapter = new DanxAdapter(WorkFlowStart_Activity.this, option);
				popListView.setAdapter(adapter);

				popListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								// Single choice writes the tapped option into the field view and
								// closes the popup.
								valueView.setText(option.get(position));
								popxz.dismiss();
							}

						});
				// 多选
			} else {
				dxAdapter = new DxAdapter(option);
				popListView.setAdapter(dxAdapter);

				// More than four options fix the list height at 600 pixels (not dp); the cast
				// requires the list's parent in popup_city to be a LinearLayout.
				if(option.size()>4){
					LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)popListView.getLayoutParams();
					layoutParams.height=600;
					popListView.setLayoutParams(layoutParams);
				}

				popView.findViewById(R.id.popuo_city_bar).setVisibility(View.VISIBLE);
				popView.findViewById(R.id.popuo_city_qx).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popxz.dismiss();

					}
				});
				popView.findViewById(R.id.popuo_city_ok).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// OK writes the checked options joined by commas, in list order.
								valueView.setText(dxAdapter.getstring());
								popxz.dismiss();
							}
						});
			}
		}
		// A new window is created on each call and assigned to popxz here; the listeners above
		// read popxz only when tapped, so they dismiss this new window.
		popxz = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popxz.setBackgroundDrawable(new BitmapDrawable());
		popxz.setFocusable(true);
		popxz.showAtLocation(workxq_kzview, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 with result 10 is the process chooser returning the picked setting id and
		// name.
		if (requestCode == 1 && data != null) {
			if (resultCode == 10) {
				String chosenId = data.getStringExtra("id");
				// Fields are reloaded only when a different flow was chosen. Views, viewdata and the
				// per-field state are cleared first, so indexes restart at 0 for the new fields.
				if (!settingId.equals(chosenId)) {
					settingId = chosenId;// 选择的业务流程
					String name = data.getStringExtra("name");
					workxq_kzview.removeAllViews();// 移除所有内容
					viewdata.clear();
					imagepos.clear();
					imageurl.clear();
					imagetp.clear();
					Bitmapdx.clear();
					relationData.clear();

					GetCustomFields(settingId);
					nbgzlfq_lcfa_name.setText(name);
				}

			}
		}
		// Result 20 from any child screen closes this one as well, with result 1.
		if (resultCode == 20) {
			setResult(1);
			finish();
		}

		// Result 2 comes from the relation pickers, which were started with the field position as
		// request code, so viewdata.get(requestCode) is that field's value view. An empty name
		// leaves the field unchanged.
		if (resultCode == 2&&data!=null) {
			TextView valueView = viewdata.get(requestCode); // 右侧显示数据
			String name = data.getStringExtra("name");
			String ids = data.getStringExtra("id");
			if (name != null && !name.equals("")) {
				valueView.setText(name);
				relationData.put(clickFieldName, ids);
			}else if(name==null){
				valueView.setText(data.getStringExtra("name"));
				relationData.put(clickFieldName, ids);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Row views of a multi-choice item, kept as the view tag so that getView can reuse convertView
	 * without looking the views up again.
	 */
	public class ViewHolder {
		TextView workxq_title;
		ImageView workxq_icon;
		View ll_constact;
	}

	// 选择条目后的pop多选
	class DxAdapter extends BaseAdapter {
		/**
		 * One checked flag per option, in the same order as data; every flag starts as false.
		 */
		private ArrayList<Boolean> xzdata = new ArrayList<Boolean>();// 选择list
		ArrayList<String> data;

		public DxAdapter(ArrayList<String> data) {
			// 默认值
			this.data = data;
			for (int i = 0; i < data.size(); i++) {
				xzdata.add(false);
			}
		}

		/**
		 * Example: options A,B,C with A and C checked give "A,C"; with none checked the result is
		 * "".
		 */
		public String getstring() {
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < xzdata.size(); i++) {
				if (xzdata.get(i)) {
					stringBuffer.append(data.get(i) + ",");
				}
			}
			String xzlist = "";
			if (stringBuffer.length() != 0) {
				xzlist = stringBuffer.substring(0, stringBuffer.length() - 1);
			}
			return xzlist;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View view;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.workxq_listitem, null);
				holder = new ViewHolder();
				holder.workxq_title = (TextView) view
						.findViewById(R.id.workxq_title);
				holder.workxq_icon = (ImageView) view
						.findViewById(R.id.workxq_icon);
				holder.ll_constact = view
						.findViewById(R.id.listitem_payment);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// checked is the state at bind time; a click flips it and notifyDataSetChanged binds
			// the row again, so the next click reads the new state.
			final Boolean checked = xzdata.get(position);
			if (checked) {
				holder.workxq_icon.setBackgroundResource(R.drawable.choose);
			} else {
				holder.workxq_icon.setBackgroundResource(R.drawable.unchoose);
			}
			holder.workxq_icon.setVisibility(View.VISIBLE);
			holder.ll_constact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					xzdata.set(position, !checked);
					notifyDataSetChanged();
				}
			});

			holder.workxq_title.setText(data.get(position));
			return view;
		}
	}

	// 图片选择
	private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
		@Override
		public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
			if (resultList != null) {
				// A new pick replaces any earlier unsent photos for the same field, and imagepos
				// gains the position only once.
				Bitmapdx.put(photowz,resultList);
					if(!imagepos.contains(photowz)){
						imagepos.add(photowz);
					}

					// imagetp must hold a view for photowz; every File row registers one when it
					// is built.
					imagetp.get(photowz).setText(resultList.size()+"个文件");

			} else {//未作修改删除处理
				// A null result drops the unsent photos and the position from imagepos, so the
				// field is submitted empty.
				Bitmapdx.remove(photowz);
				imagepos.remove(Integer.valueOf(photowz));
			}
		}

		@Override
		public void onHanlderFailure(int requestCode, String errorMsg) {
			Toast.makeText(WorkFlowStart_Activity.this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};

	// 图片上传
	private void upimagedata(String imageData,final Integer position,final PhotoInfo photo) {
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ImageData", imageData);
			// interfaceUrl must contain "AppInterface"; otherwise indexOf gives -1 and substring
			// throws.
			int indexQian = interfaceUrl.indexOf("AppInterface");
			String jtqianzhui = interfaceUrl.substring(0, indexQian);
			Toast.makeText(this, "请稍候...", Toast.LENGTH_SHORT).show();
			// Counted before the request is posted, so upCount includes every upload that was
			// started.
			upCount++;
			nbtitlebar_wz_dj.setClickable(false);// 上传中不可再次提交
			HTTPUtils.postVolley(jtqianzhui + "UploadBase64.ashx?FileName=Upload.jpg&AppId=" + appId, map,
					new VolleyListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils.show(WorkFlowStart_Activity.this, "图片上传失败");
							upFailed++;
							if (++upDone == upCount) {// 都返回后才可重试
								nbtitlebar_wz_dj.setClickable(true);
							}
						}

						@Override
						public void onResponse(String response) {
							if (response.contains("错误")) {
								ToastUtils.show(WorkFlowStart_Activity.this, "图片上传失败");
								upFailed++;
								if (++upDone == upCount) {// 都返回后才可重试
									nbtitlebar_wz_dj.setClickable(true);
								}
							} else {
								// The reply text is the stored url. Example: a stored "u1" and a
								// reply "u2" give "u1*u2".
								String urls=imageurl.get(position);
								if(urls!=null&&!urls.equals("")){
									imageurl.put(position,urls+"*"+response);
								}else {
									imageurl.put(position,response);
								}
								// The uploaded photo is not sent again on a later submit.
								List<PhotoInfo> left = Bitmapdx.get(position);
								if (left != null && left.remove(photo) && left.isEmpty()) {
									Bitmapdx.remove(position);
								}
								// bcdata runs once, when every upload started by this submit has
								// come back without a failure, so the form is sent after the last
								// upload; after a failure the next submit uploads only the rest.
								if (++upDone == upCount) {
									nbtitlebar_wz_dj.setClickable(true);
									if (upFailed == 0) {
										bcdata();
									}
								}
							}
						}
					});
		} else {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}

	}

	// 从本机选择图片
	private void xiance() {
		// Opens the system content picker for images, using request code 20.
		Intent innerIntent = new Intent();
		innerIntent.setType("image/*");
		innerIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(innerIntent, 20);
	}

	// 选择图片弹窗
	private void xjpop() {
		// Builds the gallery, camera and cancel popup once; its three items route to this
		// activity's onClick.
		LayoutInflater mLayoutInflater = getLayoutInflater();
		View popView3 = mLayoutInflater.inflate(R.layout.xianjipop, null);

		popView3.findViewById(R.id.xianjipop_item1).setOnClickListener(this);
		popView3.findViewById(R.id.xianjipop_item2).setOnClickListener(this);
		popView3.findViewById(R.id.push_cancel).setOnClickListener(this);

		pop3 = new PopupWindow(popView3, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pop3.setBackgroundDrawable(new BitmapDrawable());
		pop3.setFocusable(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed with no action; every other item goes to the superclass.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}



}
