/*
 * Shows one workflow's details and its custom form fields, lets the user edit them, attach
 * pictures, pick related records and circulate the flow, then saves the form to the server.
 * setdata must supply the flow id before the view is first created, because onCreateView inflates
 * once, builds the views and calls GetWorkFlowInfo, which fetches the flow, fills the header and
 * rebuilds the field rows through AddControls. The parsed field list in collection and the label
 * list viewdata grow in step, one label per field, so a field's index is its key in imageurl,
 * imagetp, imagepos and Bitmapdx and the request code for pickers. SaveData, called from outside,
 * checks required fields, uploads pending pictures through upimagedata and ends in bcdata, which
 * posts all values and opens the next step when the server accepts them. onActivityResult routes
 * picker, attachment-list and contact results back into that shared state.
 */
package com.melviza.xuntusg.Index.WorkFlow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.GalleryFinal.OnHanlderResultCallback;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.CkfjActivity;
import com.melviza.xuntusg.DanxAdapter;
import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerView_Activity;
import com.melviza.xuntusg.Index.Order.OrderDetail_Activity;
import com.melviza.xuntusg.Index.Order.OrderList_Activity;
import com.melviza.xuntusg.Index.Order.OrderProductInfo_Activity;
import com.melviza.xuntusg.Index.Project.ProjectList_Activity;
import com.melviza.xuntusg.Index.Project.ProjectView_Activity;
import com.melviza.xuntusg.MytxlActivity;
import com.melviza.xuntusg.OrderProductInfo;
import com.melviza.xuntusg.R;
import com.melviza.xuntusg.TpllActivity;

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
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.VolleyListener;
import util.hqtp;
import util.view.PullToRefreshView;

/**
 * Implements OnClickListener for the circulate row and the three camera menu items; rows and
 * popups built in code get their own anonymous listeners.
 */
public class Fragment_WorkFlowInfo extends Fragment implements OnClickListener {

	/**
	 * Root view, inflated once and kept across view recreation; onDestroyView detaches it so
	 * onCreateView can return it again.
	 */
	private View inflate;
	private Context content;    //上下文对象
	private String id;					//表单ID
	/**
	 * Field definitions parsed from the reply's data array; replaced by each GetWorkFlowInfo reply
	 * and read by index in SaveData and bcdata.
	 */
	private ArrayList<customFieldData> collection = new ArrayList<customFieldData>(); //属性集合
	private LayoutInflater inflater;	//加载器

	/**
	 * Text size in sp for field captions and values.
	 */
	private int dimension = 13;//字体大小
	private TextView lblStatus,lblFlowName,lblCreateDate,lblSubmitUser,lblCopyUser;//控件
	private LinearLayout workxq_kzview;
	/**
	 * One TextView or EditText per field, in the order of collection, so index i here is field i;
	 * SaveData and bcdata read each value's text from it.
	 */
	private ArrayList<TextView> viewdata = new ArrayList<TextView>();
	private PullToRefreshView mPullToRefreshView;
	private DxAdapter dxAdapter;
	/**
	 * Pixel sizes converted once from dp in initview and reused for padding, margins, icon sizes
	 * and divider thickness.
	 */
	private int dip2px20;
	private View gzlcl_kj;
	private int dip2px15;
	private int dip2px10;
	private int dip2px16;
	/**
	 * Names chosen in the contact picker, held until CopyUser's reply shows them with commas
	 * turned into bars.
	 */
	private String ggname;
	private int dip2px9;
	
	private int sp2px;
	/**
	 * Flow name, receipt and permission values from the last reply; viewResult and audit are also
	 * passed to the host's handler.
	 */
	private String flowName;
	private String viewResult;
	private String audit;
	private String token;
	private String interfaceUrl;
	private String webFolder;
	private String appId;
	
	
    private static final File PHOTO_DIR = new File(
    		Environment.getExternalStorageDirectory() + "/cagophoto");
    
    //选取照片
  	private String picName = "tp.jpg";//照片名字
  	private String userSelectPath = PHOTO_DIR + "/" + picName;
  	/**
  	 * Field name to the id of the chosen customer, order, project, product or group; filled from
  	 * the server's value in AddControls and from picker results in onActivityResult, and sent in
  	 * place of the shown text.
  	 */
  	private HashMap<String,String> relationData = new HashMap<String,String>();
  	/**
  	 * Values are server paths joined with '*'; upimagedata appends each newly uploaded path to its
  	 * field's entry.
  	 */
  	private HashMap<Integer,String> imageurl = new HashMap<Integer,String>();//添加的附件存放地址
  	/**
  	 * Indexes of File and Photo fields; AddControls lists every one, and the picker callback adds
  	 * an index only if absent. SaveData walks it to find pending pictures.
  	 */
  	private ArrayList<Integer> imagepos = new ArrayList<Integer>();//添加的附件集合
  	/**
  	 * Field index to the label that shows that field's file count, so results arriving later can
  	 * update the right row.
  	 */
  	private HashMap<Integer,TextView> imagetp = new HashMap<Integer,TextView>();
  	/**
  	 * Maps a field index to pictures picked but not yet uploaded. They are uploaded in SaveData
  	 * and leave the map once uploaded.
  	 */
  	private HashMap<Integer,List<PhotoInfo>> Bitmapdx = new HashMap<Integer,List<PhotoInfo>>();
  	/**
  	 * Camera menu popup built in InitCameraMenu; its items are handled by onClick.
  	 */
  	private PopupWindow pop3;
  	private ArrayList<Integer> imageposOk = new ArrayList<Integer>();
  	/**
  	 * Index of the attachment field the user last opened; the gallery callback and the resultCode
  	 * 10 branch use it to know which field a result belongs to.
  	 */
  	private int photowz;
  	/**
  	 * Each upload raises upCount once and its reply raises upDone once, so upDone < upCount means
  	 * a batch is still in flight.
  	 */
  	private int upCount, upDone, upFailed;// 已发出、已返回、失败的图片上传数
  	/**
  	 * Name of the relation field whose picker is open; onActivityResult stores the returned id
  	 * under it.
  	 */
  	private String clickFieldName = "";
  	/**
  	 * Host handler set through setdata; may be null, in which case no status message is sent.
  	 */
  	private Handler handler;
  	
	/**
	 * 选择图片进行上传功能回调
	 */
	private OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
		// Runs when pictures are picked or taken for the field at photowz. It marks them pending
		// in Bitmapdx and updates the label count by joining the field's stored server paths with
		// the new local paths; imageurl itself is unchanged until uploads succeed. For example,
		// one stored path plus two picked photos give a three-part string and "3个文件".
		@Override
		public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
			if (resultList != null) {
				// Replaces any earlier selection for this field that has not been uploaded yet.
				Bitmapdx.put(photowz, resultList);
				if(!imagepos.contains(photowz))
					imagepos.add(photowz);
				TextView textView = imagetp.get(photowz);
				String files = imageurl.get(photowz);
				// The '*' goes in only once the string is non-empty, so the joined result never
				// starts with a separator.
				for(int i=0;i<resultList.size();i++){
					if(!files.equals(""))
					files = files+"*";		
					String Path = resultList.get(i).getPhotoPath();
					files = files+Path;
				}
				// Only an empty result list leaves files empty here, showing "0个文件"; otherwise the
				// count comes from splitting the joined string.
				if(files.equals("")){
					textView.setText(resultList.size()+"个文件");
				}else{
					textView.setText(files.split("\\*").length+"个文件");
				}				
				
				Log.e("ImageCount",files);
				
				final String allFile = files;
				// The label now opens the attachment list with delete allowed; its result comes
				// back with resultCode 10 and is handled in onActivityResult.
				textView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(!allFile.equals(""))
						{		
						Intent intent = new Intent(content,
								CkfjActivity.class);
						intent.putExtra("file", allFile);//拼接好的字符串附件地址
						intent.putExtra("canDelete", "1");//1代表可删除
						startActivityForResult(intent, 1009);
						}
					}
				});
	
			}
		}
		@Override
		public void onHanlderFailure(int requestCode, String errorMsg) {
			 Toast.makeText(content,errorMsg, Toast.LENGTH_SHORT).show();
		}
	};
  	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view must leave its old parent before onCreateView returns it again, because
		// a View can have only one parent and adding it to the new container would otherwise fail.
		ViewGroup parent = (ViewGroup) inflate.getParent();  
		parent.removeView(inflate);  
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built only on the first call; later calls reuse the view and its rows without reloading.
		if(inflate==null){
			inflate = inflater.inflate(R.layout.fragment_workflowinfo, container,
					false);
			content = getActivity();
			this.inflater = inflater;
			// initview must run first: InitCameraMenu uses the inflater set just above, and
			// GetWorkFlowInfo uses the token and the views initview looks up.
			initview();
			InitCameraMenu();
			GetWorkFlowInfo();
		}
		return inflate;
	}

	/**
	 * 初始化视图
	 */
	private void initview() {

		// Reads the login token and company settings from shared preferences; interfaceUrl and
		// appId later build the picture upload address.
		token = (String) SharedPreferencesUtils.getBySp(content, "userdata", "userId", "token").get("token");
		HashMap<String, String> bySp = SharedPreferencesUtils.getBySp(content, "companydata", "interfaceUrl",
				"webFolder", "appId");
		interfaceUrl = bySp.get("interfaceUrl");
		webFolder = bySp.get("webFolder");
		appId = bySp.get("appId");
		
		// Converted once here so row building does not repeat the dp-to-pixel work for every
		// field.
		dip2px20 = DisplayUtil.dip2px(content, 20);
		dip2px15 = DisplayUtil.dip2px(content, 15);
		dip2px10 = DisplayUtil.dip2px(content, 10);
		dip2px9 = DisplayUtil.dip2px(content, 9);
		dip2px16 = DisplayUtil.dip2px(content, 16);
		// 状态、流程、时间
		lblStatus = (TextView) inflate.findViewById(R.id.lblStatus);
		lblFlowName = (TextView) inflate.findViewById(R.id.lblName);
		lblCreateDate = (TextView) inflate.findViewById(R.id.lblCreateDate);
		lblSubmitUser = (TextView) inflate.findViewById(R.id.lblSubmitUser);
		workxq_kzview = (LinearLayout) inflate.findViewById(R.id.CustomFields);
		lblCopyUser = (TextView) inflate.findViewById(R.id.lblCopyUser);
		gzlcl_kj = inflate.findViewById(R.id.gzlcl_kj);
		inflate.findViewById(R.id.copyUser_holder).setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) inflate.findViewById(R.id.pull_view_main);
		// Pull-down reloads the whole flow; load-more has nothing to load and is closed at once.
		mPullToRefreshView
				.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						GetWorkFlowInfo();
					}
				});
		mPullToRefreshView
				.setOnLoadMoreListener(new PullToRefreshView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						mPullToRefreshView.onLoadMoreComplete();
					}
				});
	}
	/**
	 * Row views cached per list item by DxAdapter so a reused row skips findViewById.
	 */
	public class ViewHolder {
		TextView workxq_title;// 详情名称
		ImageView workxq_icon;// 图标
		View ll_constact;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the contact picker; its result comes back with request code 1001 and is sent by
		// CopyUser.
		case R.id.copyUser_holder:
			Intent intent = new Intent(content, MytxlActivity.class);
			intent.putExtra("ifdx", false);
			startActivityForResult(intent, 1001);
			break;
			//相机弹出菜单
		case R.id.push_cancel:
				pop3.dismiss();
				break;
		// The two camera menu items start the system image picker or the library's camera; each
		// closes the menu after starting.
		case R.id.xianjipop_item1:
				xiance();
				pop3.dismiss();
				break;
		case R.id.xianjipop_item2:
				GalleryFinal.openCamera(1002,mOnHanlderResultCallback);
				pop3.dismiss();
				break;
		default:
			break;
		}
	}

	/**
	 * Builds the form values and posts them; reached from SaveData, directly or after the last
	 * successful picture upload. Each field becomes name, tab, value, and fields are joined by
	 * form feeds; a text field Title holding A followed by a customer field Cust with stored id 7
	 * gives Title\tA\fCust\t7.
	 */
	private void bcdata() {
		if (NetUtils.isNetConnected(content)) {
			StringBuffer stringBufferUser = new StringBuffer();
			// viewdata and collection share indexes, so field i's definition and its shown value
			// are read together.
			for (int i = 0; i < viewdata.size(); i++) {
				customFieldData data = collection.get(i);
				int required = data.getRequired();
				String editable = data.getEditable();
				String name = data.getName();
				String caption = data.getCaption();
				String value = viewdata.get(i).getText().toString();
				String type = data.getType();
				// Relation fields send the stored record id, not the shown name; a missing entry
				// becomes empty.
				if (type.equals("Customer")) {
					value = relationData.get(name);
					if (value == null || value.equals(""))
						value = "";
				} else if (type.equals("Order")) {
					value = relationData.get(name);
					if (value == null || value.equals(""))
						value = "";
				} else if (type.equals("Product")) {
					value = relationData.get(name);
					if (value == null || value.equals(""))
						value = "";
				}else if (type.equals("Project")) {
					value = relationData.get(name);
					if (value == null || value.equals(""))
						value = "";
				} else if (type.equals("Group") ) {
					String relation = relationData.get(name);
					if (relation != null && !relation.equals(""))
						value = relation;
				} else if (type.equals("File") || type.equals("Photo")) {
					if (imagepos.contains(i)) {
						value = imageurl.get(i);
						if(value==null)
							value = "";
					} else {
						value = "";
					}
				} else if (type.equals("BO")) {
					continue;
				} else if (type.equals("DataBlock")) {
					continue;
				} else if (type.equals("Table")) {
					continue;
				}
				if (value == null) {
					Log.e("Value", "NULL");
				}
				// The first required field left empty stops the save with a toast, and nothing is
				// posted.
				if (required == 1) {
					if (value.equals("")) {
						ToastUtils.show(content, caption + "为必填字段");
						return;
					}
				}
				// The last field gets no trailing form feed.
				if (i == (viewdata.size() - 1)) {
					stringBufferUser.append(name + "\t" + value);
				} else {
					stringBufferUser.append(name + "\t" + value + "\f");
				}
			}
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("flowId", id);
			map.put("fieldsValue", stringBufferUser.toString());
			// SaveSmartForm stores the values for this flowId; a failed request is ignored without
			// a message.
			HTTPUtils.postVolley(cliang.all_url+"SaveSmartForm", map, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					return;
				}
				
				@Override
				public void onResponse(String response) {
					if(response==null ||response.equals(""))	
						return;
					// The first 9 and last 4 characters wrap the JSON and are cut off before
					// parsing.
					String json = response.substring(9,response.length()-4);
					// Saved when the reply's data is 1; a refusal's data is 0.
					try {
						if(new JSONObject(json).getString("data").equals("1")){
							// A result with resultCode 20 and data from this next-step screen
							// makes onActivityResult close the host activity with result 2.
							Intent intent = new Intent(content,NbgzlxqclnextActivity.class);
							intent.putExtra("flowId", id);
							startActivityForResult(intent, 20);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});	
		} else {
			ToastUtils.show(content, "请连接网络");
		}
	}

	/**
	 * 获取工作流详情
	 */
	private void GetWorkFlowInfo() {
		// 判断网络是否连接
		if (NetUtils.isNetConnected(content)) {
			// Posts the token and flowId; id must already be set through setdata.
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("flowId", id);
			HTTPUtils.postVolley(cliang.all_url+"GetWorkFlowInfo", map,  new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The refresh spinner is stopped and the time updated on every outcome,
					// failures included.
					mPullToRefreshView.onRefreshComplete();
					mPullToRefreshView.setRefreshTime(System
							.currentTimeMillis());
				}
				
				@Override
				public void onResponse(String response) {
					mPullToRefreshView.onRefreshComplete();
					mPullToRefreshView.setRefreshTime(System
							.currentTimeMillis());
					if(response==null || response.equals(""))
						return;
					// One wrapping character is stripped at each end before the object is parsed.
					response = response.substring(1, response.length()-1);
					// The processing area stays hidden until a reply arrives.
					gzlcl_kj.setVisibility(View.VISIBLE);
					try {
						JSONObject object = new JSONObject(response);
						flowName = object.getString("name");
						String submitUserName = object
								.getString("submitUserName"); // 提交人名字
						String createDate = object.getString("createDate"); // 创建时间
						viewResult = object.getString("viewResult");// 回执
						String copyUser = object.getString("copyUser");// 传阅
						lblCopyUser.setText(copyUser);
						String statusText = object.getString("statusText");
						audit = object.getString("audit");// 权限
						// The status text picks the badge: in progress blue, done green, rejected
						// red, anything else gray.
						if (statusText.equals("办理中")) {
							lblStatus.setBackgroundResource(R.drawable.border_bg_blue_ty);
						} else if (statusText.equals("办理成功")) {
							lblStatus
									.setBackgroundResource(R.drawable.border_bg_green_ty);
						} else if (statusText.equals("被驳回")) {
							lblStatus.setBackgroundResource(R.drawable.border_bg_red_ty);
						} else {
							lblStatus
									.setBackgroundResource(R.drawable.border_bg_gray_ty);
						}
						lblStatus.setText(statusText);
						lblFlowName.setText(flowName);
						lblCreateDate.setText(createDate);
						lblSubmitUser.setText(submitUserName);
						// The host receives what 1 with viewResult and audit joined by a comma in
						// one string.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = viewResult + "," + audit;
						if (handler != null)
							handler.sendMessage(msg);

						String data = object.getString("data");
						Gson gson = new Gson();
						// collection is replaced before AddControls so it stays in step with the
						// rows rebuilt there.
						collection = gson.fromJson(data,
								new TypeToken<List<customFieldData>>() {
								}.getType());
						AddControls();
					} catch (JSONException e) {
						e.printStackTrace();
					}				
				}
			});
		} else {
			mPullToRefreshView.onRefreshComplete();
			mPullToRefreshView.setRefreshTime(System.currentTimeMillis());
			ToastUtils.show(content, "请连接网络");
		}
	}

	/**
	 *  加载界面
	 */
	private void AddControls() {
		// Clears rows, viewdata and imagepos so a refresh starts from empty; imageurl,
		// relationData, imagetp and Bitmapdx are not cleared, and their entries are overwritten
		// only for fields this reply contains.
		workxq_kzview.removeAllViews();
		viewdata.clear();
		imagepos.clear();
		// Every branch adds exactly one label to viewdata, which keeps its index equal to the
		// field index.
		for (int i = 0; i < collection.size(); i++) {
			customFieldData data = collection.get(i);
			String name = data.getName();
			String type = data.getType();
			int required = data.getRequired();
			String editable = data.getEditable();
			if (type.equals("String")) {
				// Plain text, multi-line, number and calculated fields go through addview; choice,
				// relation, date, label, attachment and table fields go through AddRelationView.
				addview("String", data.getCaption(), data.getValueText(), 1,
						editable, required);
			} else if (type.equals("MultiLine")) {
				addview("MultiLine", data.getCaption(), data.getValueText(), 1,
						editable, required);
			} else if (type.equals("Join")) {
				AddRelationView("Join", data.getCaption(), data.getName(),
						data.getExpress(), data.getValueText(), i, editable,
						required);
			} else if (type.equals("Group")) {
				AddRelationView("Group", data.getCaption(), data.getName(),
						data.getExpress(), data.getValueText(), i, editable,
						required);
			} else if (type.equals("MultiOptions")) {
				AddRelationView("MultiOptions", data.getCaption(),
						data.getName(), data.getExpress(), data.getValueText(),
						i, editable, required);
			} else if (type.equals("Number")) {
				addview("Number", data.getCaption(), data.getValueText(), 1,
						editable, required);
			} else if (type.equals("Date")) {
				AddRelationView("Date", data.getCaption(), data.getName(),
						data.getExpress(), data.getValueText(), i, editable,
						required);
			} else if (type.equals("Label")) {
				AddRelationView("Label", data.getCaption(), data.getName(),
						data.getExpress(), data.getValueText(), i, editable,
						required);
			} else if (type.equals("File")||type.equals("Photo")) {
				// Attachment fields start with the server's paths and are listed in imagepos;
				// Photo is drawn as a File row.
				String valueText = data.getValueText();
				imagepos.add(i);
				imageurl.put(i, valueText);
				AddRelationView("File", data.getCaption(), data.getName(),
						data.getExpress(), data.getValueText(), i, editable,
						required);
			} else if (type.equals("Customer")) {
				// Relation fields keep the server's record id under the field name, while the row
				// shows the text.
				relationData.put(data.getName(), data.getValue());
				AddRelationView("Customer", data.getCaption(), data.getName(),
						data.getExpress(), data.getValueText(), i, editable,
						required);
			} else if (type.equals("Order")) {
				relationData.put(data.getName(), data.getValue());
				AddRelationView("Order", data.getCaption(), data.getName(),
						data.getExpress(), data.getValueText(), i, editable,
						required);
			} else if (type.equals("Project")) {
				relationData.put(data.getName(), data.getValue());
				AddRelationView("Project", data.getCaption(), data.getName(),
						data.getExpress(), data.getValueText(), i, editable,
						required);
			} else if (type.equals("NumberCalc")) {
				addview("NumberCalc", data.getCaption(), data.getValueText(),
						1, editable, required);
			} else if (type.equals("DataBlock")) {
				AddRelationView("DataBlock", data.getCaption(), data.getName(),
						data.getExpress(), data.getValueText(), i, editable,
						required);
			} else if (type.equals("Label")) {
				AddRelationView("Label", data.getCaption(), data.getName(),
						data.getExpress(), data.getValueText(), i, editable,
						required);
			} else if (type.equals("Product")) {
				relationData.put(data.getName(), data.getValue());
				AddRelationView("Product", data.getCaption(), data.getName(),
						data.getExpress(), data.getValueText(), i, editable,
						required);
			} else if (type.equals("Table")) {
				AddRelationView("Table", data.getCaption(), data.getName(),
						data.getExpress(), data.getValueText(), i, editable,
						required);
			} else {

				// Unknown types get a detached label so indexes stay aligned; its empty text is
				// what SaveData and bcdata read for that field.
				TextView textView = new TextView(content);
				viewdata.add(textView);
			}
		}

	}

	/**
	 * 添加选择、关联及附件类字段的视图
	 */
	private void AddRelationView(String type, String bt, final String name,final String options,
			final String value, final int position, final String editable,
			final int required) {
		// Builds one row with caption, value label and trailing icon, framed by a required bar and
		// a divider, then wires taps by type and by editable, where '1' is editable and '0'
		// read-only.
		LinearLayout ll = new LinearLayout(content);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
		ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		TextView tv = new TextView(content);
		
		// Label rows show the caption with a colon and the express text in red instead of a value.
		if(type.equals("Label")){
			tv.setText(bt+"：");
			tv.setTextColor(getResources().getColor(R.color.red));
		}else{
			tv.setText(bt);
		}
		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);//设置字体大小
		ll.addView(tv);
		final TextView lblValue = new TextView(content);
		boolean isAttachment = false;
		
		if(type.equals("Label")){
			lblValue.setGravity(Gravity.LEFT);
			lblValue.setText(options);
			lblValue.setTextColor(getResources().getColor(R.color.red));
			
		}else{
			lblValue.setGravity(Gravity.RIGHT);
			// A value starting with <table is replaced by a notice; one starting with /WebFolder/
			// is treated as an attachment even for non-File types, and its text is set below.
			if(value.startsWith("<table")){
				lblValue.setText("表格无法在手机端查看");
			}else if(value.startsWith("/WebFolder/")){//附件标志
				isAttachment = true;
			}else{
				lblValue.setText(value);
			}
			lblValue.setTextColor(getResources().getColor(R.color.zt_color_black));
		}
		
		lblValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0f);

		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		lblValue.setLayoutParams(layoutParams);
		ll.addView(lblValue);
		viewdata.add(lblValue);
		// The label is registered in imagetp so later results can update it; a non-empty value
		// gets a clip icon and shows its part count, so "a*b" shows 2个文件.
		if (type.equals("File")||isAttachment) {
			imagetp.put(position, lblValue);
			if(value.equals("")){
				lblValue.setText("未上传文件");
			}else{
				ImageView imageView = new ImageView(content);
				imageView.setBackgroundResource(R.drawable.fj_xq);
				LayoutParams layoutParams2 = new LayoutParams(
						dip2px16,dip2px16);
				layoutParams2.gravity = Gravity.CENTER_VERTICAL;
				layoutParams2.leftMargin = dip2px9;
				imageView.setLayoutParams(layoutParams2);
				ll.addView(imageView);
				lblValue.setText(value.split("\\*").length+"个文件");
			}
			
			// Read-only attachments open the attachment list when the joined string contains a
			// document extension anywhere, and otherwise open the image viewer at the first of the
			// split paths.
			if (editable.equals("0")) {//不可编辑，点击查看附件
				ll.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(!value.equals("")){
							String[] split = value.split("\\*");
							if(value.contains(".doc") ||value.contains(".pdf") || value.contains(".xls") || value.contains(".ppt") ){
								Intent intent = new Intent(content, CkfjActivity.class);
								intent.putExtra("file", value);// 拼接好的字符串附件地址
								startActivity(intent);
							}else{
								Intent intent = new Intent(content, TpllActivity.class);
								Bundle bundle = new Bundle();
								bundle.putStringArray("tpurl", split);
								bundle.putInt("pos", 0);
								intent.putExtras(bundle);
								startActivity(intent);								
							}
							
						}
					}
				});
			} else {
				// On editable attachments, tapping the count opens the list with delete allowed
				// under request 1009, and photowz records which field the returned list belongs
				// to; for File fields the rest of the row opens the gallery below.
				lblValue.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(!value.equals("")){			
							photowz = position;
							
								Intent intent = new Intent(content, CkfjActivity.class);
								intent.putExtra("file", value);// 拼接好的字符串附件地址
								intent.putExtra("canDelete", "1");//1代表可删除
								startActivityForResult(intent, 1009);
							
						}						
					}
				});
			}

		}

		// The trailing icon is add-file for attachments and an arrow otherwise, and is hidden on
		// read-only rows.
		ImageView imageView_into = new ImageView(content);
		LayoutParams layoutparams_into;
		if (type.equals("File")||isAttachment) {
			imageView_into.setBackgroundResource(R.drawable.add_file);
			layoutparams_into = new LayoutParams(dip2px16, dip2px16);
		} else {
			imageView_into.setBackgroundResource(R.drawable.into);
			layoutparams_into = new LayoutParams(dip2px9, dip2px16);
		}
		layoutparams_into.gravity = Gravity.CENTER_VERTICAL;
		layoutparams_into.gravity = Gravity.RIGHT;
		layoutparams_into.leftMargin = dip2px15;

		imageView_into.setLayoutParams(layoutparams_into);
		if (editable.equals("0")) {
			imageView_into.setVisibility(View.GONE);
		}
		ll.addView(imageView_into);
		LinearLayout ll2 = new LinearLayout(content);
		ll2.setOrientation(LinearLayout.HORIZONTAL);
		ll2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// red色块
		View viewbj_red = new View(content);
		// The bar is half the 10dp size wide; INVISIBLE rather than GONE keeps the same indent
		// whether or not the field is required.
		viewbj_red.setLayoutParams(new LayoutParams(dip2px10 / 2,
				LayoutParams.MATCH_PARENT));
		viewbj_red.setBackgroundResource(R.color.red);
		if (required == 1) {
			viewbj_red.setVisibility(View.VISIBLE);
		} else {
			viewbj_red.setVisibility(View.INVISIBLE);
		}

		ll2.addView(viewbj_red);
		ll2.addView(ll);
		LinearLayout ll4 = new LinearLayout(content);
		ll4.setOrientation(LinearLayout.VERTICAL);
		ll4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		View xian = new View(content);
		LayoutParams layoutParams3 = new LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px10 / 20);
		layoutParams3.leftMargin = dip2px15;
		xian.setLayoutParams(layoutParams3);
		xian.setBackgroundColor(getResources().getColor(R.color.xian_color_dan_gray));
		ll4.addView(ll2);
		ll4.addView(xian);
		workxq_kzview.addView(ll4);
		// Only fields with editable '1' get pickers; other rows get view-only taps for relations
		// and tables.
		if (editable.equals("1")) {
			if (type.equals("Date")) {
				
				
				ll.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The picker opens at the current time, and the chosen date in yyyy-MM-dd
						// is followed by the extra text the dialog returns.
						DatePickerDialog dateTimePicKDialog = new DatePickerDialog(
								content, System.currentTimeMillis());
						dateTimePicKDialog
								.setOnDateTimeSetListener(new DatePickerDialog.OnDateSetListener() {
									public void OnDateTimeSet(
											AlertDialog dialog, long date,
											String toName) {
										lblValue.setText(getStringDate(date) + " " + toName);
									}
								});
						dateTimePicKDialog.show();
					}
				});
				
			} else if (type.equals("File")) {
				ll.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						photowz = position;	
						// photowz is set before the gallery opens so the shared callback knows
						// which field the pictures belong to.
						GalleryFinal.openGalleryMuti(1002, 6, mOnHanlderResultCallback);
					}
				});
			} else if (type.equals("Customer")) {
				ll.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// clickFieldName and the position request code together tell
						// onActivityResult which relationData key to set and which label to
						// update.
						clickFieldName = name;
						Intent intent = new Intent(content,CustomerList_Activity.class);
						intent.putExtra("lx", "1");
						startActivityForResult(intent, position);
					}
				});
			} else if (type.equals("Project")) {
				ll.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						clickFieldName = name;
						Intent intent = new Intent(content,ProjectList_Activity.class);
						intent.putExtra("lx", "1");
						startActivityForResult(intent, position);
					}
				});
			} else if (type.equals("Order")) {
				ll.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						clickFieldName = name;
						Intent intent = new Intent(content,OrderList_Activity.class);
						intent.putExtra("lx", "1");
						startActivityForResult(intent, position);
					}
				});
			} else if (type.equals("Table")) {
				// Sub-table fields open their own screen for this flow and field, passing editable
				// through as canEdit.
				ll.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						clickFieldName = name;
						Intent intent = new Intent(content,
								WorkFlowSubTable_Activity.class);
						intent.putExtra("flowId", id);
						intent.putExtra("formId", "0");
						intent.putExtra("fieldName", name);
						intent.putExtra("canEdit", editable);
						startActivityForResult(intent,position);
					}
				});
			} else if (type.equals("Product")) {
				ll.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						clickFieldName = name;
						Intent intent = new Intent(content,
								OrderProductInfo_Activity.class);
						startActivityForResult(intent,position);
					}
				});
			} else if (type.equals("MultiOptions") || type.equals("Join")) {
				// Options arrive as a comma list; MultiOptions opens the multi-select popup with
				// type 1, Join the single-select one with type 0.
				ll.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (options.equals("")) {
							ToastUtils.show(content, "没有可选的选项");
							return;
						}
						if (type.equals("MultiOptions"))
							popxz(options, 1, lblValue);
						else
							popxz(options, 0, lblValue);
					}
				});
			}
		} else {
			
			// Read-only relation rows open the record's detail screen by its stored id; an empty
			// id or "0" means nothing is linked and the tap is ignored.
			if (type.equals("Customer")) {
				
				ll.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						String value = relationData.get(name);
						if(value.equals("")||value.equals("0")){
							return;
						}else{
							Intent intent = new Intent(content,CustomerView_Activity.class);
							intent.putExtra("id",value);
							intent.putExtra("name", "客户详情");
							startActivity(intent);
						}
					}
				});
			} else if (type.equals("Project")) {
				ll.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						String value = relationData.get(name);
						if(value.equals("")||value.equals("0")){
							return;
						}else{
							Intent intent = new Intent(content,ProjectView_Activity.class);
							intent.putExtra("id",value);
							startActivity(intent);
						}						
					}
				});
			}else if (type.equals("Order")) {
				ll.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						String value = relationData.get(name);
						if(value.equals("")||value.equals("0")){
							return;
						}else{
							Intent intent = new Intent(content,OrderDetail_Activity.class);
							intent.putExtra("id",value);
							startActivity(intent);
						}						
					}
				});
			} else if (type.equals("Product")) {
				ll.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						String value = relationData.get(name);
						if(value.equals("")||value.equals("0")){
							return;
						}else{
							Intent intent = new Intent(content,OrderProductInfo.class);
							intent.putExtra("id",value);
							startActivity(intent);
						}
					}
				});
			} else if (type.equals("Table")) {
				// Same screen as the editable case; canEdit here carries the non-'1' editable
				// flag.
				ll.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						clickFieldName = name;
						Intent intent = new Intent(content,
								WorkFlowSubTable_Activity.class);
						intent.putExtra("flowId", id);
						intent.putExtra("formId", "0");
						intent.putExtra("fieldName", name);
						intent.putExtra("canEdit", editable);
						startActivityForResult(intent,position);
					}
				});
			}
		}
	}

	// 创建View
	private void addview(String type, final String bt, String value,
			final int position, final String editable, int required) {
		// Builds a row for a directly typed field: caption plus the input from addedit, with the
		// same required bar and divider as AddRelationView.
		LinearLayout ll = new LinearLayout(content);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
		ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		TextView tv = new TextView(content);
		tv.setText(bt);
		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		ll.addView(tv);
		addedit(content, ll, position, editable, type, value, bt);
		LinearLayout ll2 = new LinearLayout(content);
		ll2.setOrientation(LinearLayout.HORIZONTAL);
		ll2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// red色块
		View viewbj_red = new View(content);
		viewbj_red.setLayoutParams(new LayoutParams(dip2px10 / 2,
				LayoutParams.MATCH_PARENT));
		viewbj_red.setBackgroundResource(R.color.red);
		if (required == 1) {
			viewbj_red.setVisibility(View.VISIBLE);
		} else {
			viewbj_red.setVisibility(View.INVISIBLE);
		}
		ll2.addView(viewbj_red);
		ll2.addView(ll);
		LinearLayout ll4 = new LinearLayout(content);
		ll4.setOrientation(LinearLayout.VERTICAL);
		ll4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		View xian = new View(content);
		LayoutParams layoutParams3 = new LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px10 / 20);
		layoutParams3.leftMargin = dip2px15;
		xian.setLayoutParams(layoutParams3);
		xian.setBackgroundColor(getResources().getColor(R.color.xian_color_dan_gray));
		ll4.addView(ll2);
		ll4.addView(xian);
		workxq_kzview.addView(ll4);

	}

	/**添加编辑框
	 * @param addTextboxList
	 * @param position
	 * @param editable
	 * @param type
	 * @param value
	 * @param bt
	 */
	private void addedit(Context context, LinearLayout addTextboxList,
			final int position, final String editable, String type,
			String value, String bt) {
		// NumberCalc values are shown read-only in gray; other types get a borderless,
		// right-aligned EditText. Either view goes into viewdata, keeping the field index
		// alignment.
		if (type.equals("NumberCalc")) {
			TextView textView = new TextView(context);
			textView.setPadding(dip2px10, 0, 0, 0);		
			textView.setText(value);
			textView.setGravity(Gravity.RIGHT);
			textView.setTextColor(context.getResources().getColor(
					R.color.zt_color_gray));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
			textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			viewdata.add(textView);
			addTextboxList.addView(textView);
		} else {
			// 编辑框
			EditText editText = new EditText(context);
			editText.setPadding(dip2px10, 0, 0, 0);
			editText.setText(value);
			editText.setGravity(Gravity.RIGHT);
			// Read-only inputs are disabled and unfocusable, so their server value is sent back
			// unchanged.
			if (editable.equals("0")) {
				editText.setEnabled(false);
				editText.setFocusable(false);
			}
			if (type.equals("Number")) {
				// TYPE_CLASS_NUMBER without flags allows digits only, with no sign or decimal
				// point.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			editText.setHint("请输入" + bt);
			editText.setHintTextColor(context.getResources().getColor(
					R.color.zt_color_gray));
			editText.setTextColor(context.getResources().getColor(
					R.color.zt_color_gray));
			editText.setBackground(null);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
			editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			viewdata.add(editText);
			addTextboxList.addView(editText);

		}

	}
	
	/**
	 * 时间戳转日期字符串
	 * @param l
	 * @return
	 */
	public static String getStringDate(Long l) {
		// Formats epoch milliseconds in the device's default time zone; SimpleDateFormat accepts
		// the Number as a millisecond value. A formatter is made per call, so no instance is
		// shared.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(l);
	}

	private PopupWindow popxz;

	/**
	 * Shows a full-screen option list for tv built from comma-separated options; type 0 sets the
	 * tapped option at once, any other type lets several be checked and sets them on OK.
	 */
	private void popxz(String options, final int type, final TextView tv) {
		View popView = inflater.inflate(R.layout.popup_city, null);
		ListView lvTags = (ListView) popView.findViewById(R.id.city_list);
		String[] split = null;
		if (!options.equals("")) {
			// Options are split on commas as they are, so "A, B" keeps the leading space of " B".
			split = options.split(",");
			final ArrayList<String> arrayList = new ArrayList<String>();
			for (int i = 0; i < split.length; i++) {
				arrayList.add(split[i]);
			}
			if (type == 0) {
				lvTags.setAdapter(new DanxAdapter(content, arrayList));
				lvTags.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						tv.setText(arrayList.get(position));
						popxz.dismiss();
					}
				});
			} else {
				dxAdapter = new DxAdapter(arrayList);
				lvTags.setAdapter(dxAdapter);
				// More than four options cap the list height at a fixed 600 pixels, not dp.
				if (arrayList.size() > 4) {
					LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) lvTags
							.getLayoutParams();
					ll.height = 600;
					lvTags.setLayoutParams(ll);
				}
				// The OK and cancel bar is shown only in multi-select mode.
				popView.findViewById(R.id.popuo_city_bar).setVisibility(
						View.VISIBLE);
				popView.findViewById(R.id.popuo_city_qx).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								popxz.dismiss();
							}
						});
				popView.findViewById(R.id.popuo_city_ok).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// getstring gives the checked options in list order, joined by
								// commas.
								tv.setText(dxAdapter.getstring());
								popxz.dismiss();
							}
						});
			}
		}
		// A new popup is created on every call. An empty option list still shows an empty popup.
		this.popxz = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		this.popxz.setBackgroundDrawable(new BitmapDrawable());
		this.popxz.setFocusable(true);
		// The popup is centered over the field container.
		this.popxz.showAtLocation(workxq_kzview, Gravity.CENTER, 0, 0);
	}

	/**
	 * Multi-select adapter: xzdata holds one checked flag per option, all false at start and
	 * indexed like data.
	 */
	class DxAdapter extends BaseAdapter {
		ArrayList<String> data;
		private ArrayList<Boolean> xzdata = new ArrayList<Boolean>();

		public DxAdapter(ArrayList<String> data) {
			this.data = data;
			for (int i = 0; i < data.size(); i++) {
				xzdata.add(false);
			}
		}

		/**
		 * Joins checked options in list order; with A, B, C and A and C checked it builds "A,C,"
		 * and drops the last comma to give "A,C". Nothing checked gives an empty string.
		 */
		public String getstring() {
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < xzdata.size(); i++) {
				if (xzdata.get(i)) {
					stringBuffer.append(data.get(i) + ",");
				}
			}
			if (stringBuffer.length() == 0)
				return "";
			return stringBuffer.substring(0, stringBuffer.length() - 1);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A reused convertView brings its holder, so the icon and listener are reset on every
			// bind below.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.workxq_listitem, null);
				holder.workxq_title = (TextView) convertView
						.findViewById(R.id.workxq_title);
				holder.workxq_icon = (ImageView) convertView
						.findViewById(R.id.workxq_icon);
				holder.ll_constact = convertView
						.findViewById(R.id.listitem_payment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Boolean checked = xzdata.get(position);
			if (checked) {
				holder.workxq_icon.setBackgroundResource(R.drawable.choose);
			} else {
				holder.workxq_icon.setBackgroundResource(R.drawable.unchoose);
			}
			holder.workxq_icon.setVisibility(View.VISIBLE);
			// The tap area is the row's listitem_payment view, not the whole row.
			holder.ll_constact.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// checked is the flag read when this row was bound. notifyDataSetChanged
					// rebinds the row, so the next click captures the new value and toggles back
					// correctly.
					xzdata.set(position, !checked);
					notifyDataSetChanged();
				}
			});
			holder.workxq_title.setText(data.get(position));
			return convertView;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches go by resultCode, except the contact picker, matched by request code 1001; more
		// than one branch can run for one result. resultCode 20 with data closes the host with
		// result 2.
		if(resultCode==20){			
			if(data!=null){
				Intent intentSend = new Intent();
				getActivity().setResult(2, intentSend);  
				getActivity().finish();
			}			
		}
		//选择自定义字段
		if(resultCode == 2){	
			if(data!=null){
				// For relation pickers the request code is the field index, so it points at that
				// field's label; the returned id goes under clickFieldName, set when the row was
				// tapped. An empty name leaves both unchanged.
				if(requestCode!=1001){
					TextView tv = viewdata.get(requestCode);
					String name = data.getStringExtra("name");
					String id = data.getStringExtra("id");
					if(!name.equals("")){
						tv.setText(name);
						relationData.put(clickFieldName, id);
					}
				}								
			}			
		}
		//照片
		if (resultCode == 10 && data != null) {
			// resultCode 10 brings back the attachment list's joined string, which replaces the
			// stored server paths of the field at photowz.
			final String allFile = data.getStringExtra("file");
			imageurl.put(photowz, allFile);
			TextView textView = imagetp.get(photowz);
			if(allFile.equals("")){
				textView.setText("未上传附件");
			}else{
				textView.setText(allFile.split("\\*").length+"个文件");
			}									
			textView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(!allFile.equals("")){
					Intent intent = new Intent(content,CkfjActivity.class);
					intent.putExtra("file", allFile);//拼接好的字符串附件地址
					intent.putExtra("canDelete", "1");
					startActivityForResult(intent, 1009);
					}
				}
			});
		}
		// The contact picker returns display names and ids; the names wait in ggname until
		// CopyUser succeeds.
		if (requestCode == 1001 && data != null) {
			String name = data.getStringExtra("name");
			String id2 = data.getStringExtra("id2");
			ggname = name;
			CopyUser(id2);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 传阅
	private void CopyUser(String id2) {	
		// Posts the chosen user ids for this flow to CopyWorkFlow; any non-empty reply counts as
		// success and updates the circulate label.
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("flowId", id);
			map.put("userId", id2);
			
			ToastUtils.show(content, "正在保存...");
			
			HTTPUtils.postVolley(cliang.all_url+"CopyWorkFlow",	map, new VolleyListener() {
						
						@Override
						public void onResponse(String response) {
							if(response==null||response.equals("")){
								ToastUtils.show(content, "保存失败");
								return;
							}
							ToastUtils.show(content, "保存成功");
							lblCopyUser.setText(ggname.replace(",", "|"));
						}
						@Override
						public void onErrorResponse(VolleyError error) {
							
							ToastUtils.show(content, "保存失败");
						}
					});
		} else {
			ToastUtils.show(content, "请连接网络");
		}
		
	}
	/**
	 * 上传图片
	 * @param imageData
	 * @param id
	 */
	private void upimagedata(final String imageData, final Integer id,final PhotoInfo photo) {
		// Uploads one base64 JPEG for field id and counts it in the batch. The address is
		// interfaceUrl cut just before "AppInterface", so "h/app/AppInterface/s" gives "h/app/"
		// with UploadBase64.ashx appended.
		if(NetUtils.isNetConnected(content)){
			Map<String, String> map = new HashMap<String, String>();
			map.put("ImageData", imageData);
			int indexOf = interfaceUrl.indexOf("AppInterface");
			String baseUrl = interfaceUrl.substring(0,indexOf);

			ToastUtils.show(content, "请稍候...");
			// upCount rises before the request is sent, so during SaveData's loop the batch total
			// is known before any reply can raise upDone.
			upCount++;
			HTTPUtils.postVolley(baseUrl+"UploadBase64.ashx?FileName=Upload.jpg&AppId="+appId, map, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtils.show(content, "图片上传失败");
					upFailed++;
					upDone++;
				}
				
				@Override
				public void onResponse(String response) {
					// A reply containing 错误 counts as a failure; any other reply is taken as the
					// stored path.
					if(response.contains("错误")){
						ToastUtils.show(content, "图片上传失败");
						upFailed++;
						upDone++;
					}else{
						// Success appends the returned path to the field's '*'-joined list, so
						// bcdata sends old and new files together.
						String imageurlCh = imageurl.get(id);
						if(imageurlCh==null || imageurlCh.equals("")){
							imageurl.put(id, response);
						}else{
							imageurl.put(id, imageurlCh+"*"+response);
						}																						
						// The uploaded picture is not sent again by a later SaveData.
						List<PhotoInfo> left = Bitmapdx.get(id);
						if (left != null && left.remove(photo) && left.isEmpty()) {
							Bitmapdx.remove(id);
						}
						// The form is saved once every upload started by SaveData has come back
						// without a failure; after a failure the next SaveData uploads the rest.
						if (++upDone == upCount && upFailed == 0) {
							bcdata();
						}
					}
				}
			});
		}else{
			ToastUtils.show(content, "请连接网络");
		}
	}
	/**
	 * 相册取图片
	 */
	private void xiance(){
		// Opens the system content picker for images under request code 20.
		Intent intent = new Intent();      
		intent.setType("image/*");      
		intent.setAction(Intent.ACTION_GET_CONTENT);      
		startActivityForResult(intent, 20);
	}
	/**
	 *  初始化相机弹出菜单
	 */
	private void InitCameraMenu() {
		// Builds the camera menu popup once; its item and cancel views route to this fragment's
		// onClick.
		View view3 = inflater.inflate(R.layout.xianjipop, null);
		View item1 = view3.findViewById(R.id.xianjipop_item1);
		View item2 = view3.findViewById(R.id.xianjipop_item2);
		View push_cancel = view3.findViewById(R.id.push_cancel);
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		push_cancel.setOnClickListener(this);
		pop3 = new PopupWindow(view3, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		pop3.setBackgroundDrawable(new BitmapDrawable());
		pop3.setFocusable(true);
	}
	/**
	 * Must be called before the view is created, because onCreateView fetches the flow using id;
	 * later calls change the id but do not reload.
	 */
	public void setdata(String id, Handler handler) {
		this.id = id;
		this.handler = handler;
	}
	/**
	 * 保存数据
	 */
	public void SaveData() {
		// Entry point for saving, called by the host. It checks every required field, then uploads
		// pending pictures, and bcdata posts once all uploads succeed; with nothing pending it
		// calls bcdata at once.
		if(NetUtils.isNetConnected(content)){
			StringBuffer stringBufferUser = new StringBuffer();
			for (int i = 0; i < viewdata.size(); i++) {
				customFieldData data = collection.get(i);
				int required = data.getRequired();
				String editable = data.getEditable();
				String name = data.getName();
				String caption = data.getCaption();
				String value = viewdata.get(i).getText().toString();
				stringBufferUser.append(name + "\t");
				String type = data.getType();
				if (type.equals("Customer")) {
					value = relationData.get(name);
					if (value == null || value.equals(""))
						value = "";
				} else if (type.equals("Order")) {
					value = relationData.get(name);
					if (value == null || value.equals(""))
						value = "";
				} else if (type.equals("User")) {
					value = relationData.get(name);
					if (value == null || value.equals(""))
						value = "";
				} else if (type.equals("Group")) {
					String relation = relationData.get(name);
					if (relation != null && !relation.equals(""))
						value = relation;
				} else if (type.equals("File") || type.equals("Photo")) {
					// imagepos lists every File and Photo field after AddControls, so these pass
					// here; bcdata checks their actual paths.
					if (imagepos.contains(i))
						value = "1";
					else
						value = "";
				} else if (type.equals("BO")) {
					// BO, DataBlock and Table count as filled for the required check.
					value = "1";
				} else if (type.equals("DataBlock")) {
					value = "1";
				} else if (type.equals("Table")) {
					value = "1";
				}
				if (required == 1) {
					if (value.equals("")) {
						ToastUtils.show(content, caption + "为必填字段");
						return;
					}
				}
				if (i == (viewdata.size() - 1)) {
					stringBufferUser.append(value);
				} else {
					stringBufferUser.append(value + "\f");
				}
			}
			if(Bitmapdx.size()>0){
					// A new save during an unfinished batch is ignored, so the running batch's
					// counters are not reset.
					if (upDone < upCount) {// 上次的图片还在上传
						return;
					}
					// A fresh batch starts from zero; a failure in the previous batch does not
					// block this one, and only pictures still in Bitmapdx are sent.
					upCount = upDone = upFailed = 0;
					for(int i=0;i<imagepos.size();i++){
						Integer position = imagepos.get(i);
						List<PhotoInfo> listTp = Bitmapdx.get(position);
						
						if(listTp!=null){
							for (int j=0;j<listTp.size();j++) {
								String photoPath = listTp.get(j).getPhotoPath();
								
								// If external storage is not mounted the save stops here; uploads
								// already started still run and can reach bcdata.
								if (!Environment.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED)) { // 首先判断sdcard是否存在，挂载成功，读写都能操作
									return;
								}
								
								// Each picture is loaded through hqtp with 1080 and 1920 passed
								// in, recompressed to JPEG at quality 100 and base64-encoded; a
								// file that gives no bitmap is skipped without being counted.
								Bitmap bitmap =hqtp.getBitmapFromFile(new File(photoPath), 1080, 1920);
								if(bitmap!=null){
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									bitmap.compress(CompressFormat.JPEG, 100, baos);
									byte[] toByteArray = baos.toByteArray();
									try {
										String imageData = BASE64Util.encryptBASE64Byte(toByteArray);
										upimagedata(imageData,position,listTp.get(j));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}								
							}
						}
					}
					// If no upload was started, no reply will call bcdata later, so it is called
					// here.
					if (upCount == 0) {// 没有可读的图片要上传
						bcdata();
					}
			}else{
				bcdata();
			}
		}else{
			ToastUtils.show(content, "请连接网络");
		}
		
	}

	
}
