/*
 * Shows the details of one order in a fragment and lets the user open its customer, products,
 * payments, comments and attachments. When the view is first created, ExistEmbed asks the server
 * whether the audit status may be shown and then calls BindControls. BindControls posts
 * GetOrderInfo2, fills the labels, hides the rows the server lists, rebuilds the custom field rows
 * and broadcasts the menu flags. Pull-to-refresh and RefreshControls run only BindControls again.
 * Photo-type custom fields either open an image viewer or download a document through DownloadTask
 * into one fixed file per document type, and ifxzok records which value that file currently holds.
 */
package com.melviza.xuntusg.Index.Order;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.CkfjActivity;
import com.melviza.xuntusg.Index.Customer.CustomerView_Activity;
import com.melviza.xuntusg.R;
import com.melviza.xuntusg.TpllActivity;
import com.melviza.xuntusg.WorkLog.GzqplActivity;

import constant.cliang;

import data.khzdydata;
import data.orderdata;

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
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.view.PullToRefreshView;

/**
 * 合同信息详情页
 */
public class OrderViewTab_Info extends Fragment implements View.OnClickListener {

	// 声明
	private View inflate;
	/**
	 * The hosting activity, captured once in onCreateView; requests, toasts, broadcasts and every
	 * dynamically built view use it.
	 */
	private Context content;
	private LayoutInflater inflater;
	private TextView lblStatus, lblOrderPrice, lblCustomer, lblCreateDate,
			lblSubmitDate, lblName, lblSubmitUser, lblMoney2, lblPayment,
			lblProduct, lblComment, lblMemo, lblFiles, lblAuditStatus,
			lblExpireDate;
	/**
	 * id is set only through setid and is sent with both requests; files, canEdit, canDelete,
	 * customerId and customerName stay null until the first successful order response fills them.
	 */
	private String webFolder, token, id, files, customerName, canEdit,
			customerId, canDelete;
	/**
	 * Container for the custom field rows; ShowCustomFields empties it and refills it on each
	 * response that carries custom fields.
	 */
	private LinearLayout workxq_kzview;
	/**
	 * dip2px is 10dp; dip2px9 and dip2px16 give the width and height of the arrow shown on photo
	 * fields.
	 */
	private int dip2px16, dip2px, dip2px9, dip2px15; // 单位转换
	private PullToRefreshView mPullToRefreshView;

	/**
	 * Replaced by Gson on every response; only element 0 is ever read.
	 */
	private ArrayList<orderdata> collectionxq = new ArrayList<orderdata>(); // 数据源
	private ArrayList<khzdydata> collectionzdy = new ArrayList<khzdydata>(); // 自定义集合
	/**
	 * Each custom field adds exactly one entry here, including fields of unknown type, so index i
	 * in viewdata matches index i in collectionzdy.
	 */
	private ArrayList<TextView> viewdata = new ArrayList<TextView>(); // 子件集合
	private int dimension = 13; // 字体大小
	/**
	 * ifxzok is empty until a download succeeds. While isCp is non-null, the next parsed response
	 * opens the product list and then clears isCp, so the list opens once.
	 */
	private String ifxzok = "", isCp; // 是否下载文件，是否添加合同产品
	/**
	 * Set when a download starts and copied to ifxzok only when that download succeeds.
	 */
	private String xzwj = "";// 正在下载的附件
	private ImageView imgCreateUser;
	private View tdAuditStatus, zdy_kj;
	/**
	 * Downloaded attachments go to the xuntufile folder on external storage.
	 */
	private String PHOTO_DIR = Environment.getExternalStorageDirectory()
			+ "/xuntufile" + "/"; // 定义文件路径
	/**
	 * Chosen on each document click from the value's extension; the click handler and DownloadTask
	 * both read this field when they build the file path.
	 */
	private String filename = "fjwb.doc";
	/**
	 * canSubmitAudit starts as "0", so the audit row stays hidden if ExistEmbed fails or cannot
	 * run. canEditPay is only forwarded to the payment list.
	 */
	private String canSubmitAudit = "0", canEditPay = ""; // canEditPay是否编辑收款

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so setup and the first requests run
		// once per fragment instance.
		if (inflate == null) {
			inflate = inflater.inflate(R.layout.fragment_orderinfo, container,
					false);
			// Must be set before initView, which reads preferences through it.
			content = this.getActivity();
			this.inflater = inflater;
			initView();
			// ExistEmbed fills canSubmitAudit first and then calls BindControls, so the audit row
			// and the broadcast use its answer.
			ExistEmbed(); // 是否存在内嵌字段
		}
		return inflate;
	}

	private void initView() {
		// The token read here goes into every request this fragment sends.
		webFolder = (String) SharedPreferencesUtils.getBySp(content,
				"companydata", "webFolder").get("webFolder");
		token = (String) SharedPreferencesUtils.getBySp(content, "userdata",
				"userId", "token").get("token");
		// Pixel sizes are computed once here and reused by every dynamically built row.
		dip2px9 = DisplayUtil.dip2px(content, 9);
		dip2px16 = DisplayUtil.dip2px(content, 16);
		dip2px = DisplayUtil.dip2px(content, 10);
		// 审批状态
		tdAuditStatus = (View) inflate.findViewById(R.id.tdAuditStatus);
		lblAuditStatus = (TextView) inflate.findViewById(R.id.lblAuditStatus);
		// 客户
		lblCustomer = (TextView) inflate.findViewById(R.id.lblCustomer);
		lblName = (TextView) inflate.findViewById(R.id.lblName); // 名称
		lblSubmitDate = (TextView) inflate.findViewById(R.id.lblSubmitDate); // 提交日期
		lblStatus = (TextView) inflate.findViewById(R.id.lblStatus); // 状态
		lblOrderPrice = (TextView) inflate.findViewById(R.id.lblOrderPrice); // 合同金额
		lblCreateDate = (TextView) inflate.findViewById(R.id.lblCreateDate); // 创建日期
		lblSubmitUser = (TextView) inflate.findViewById(R.id.lblSubmitUser); // 提交人
		// 提交人头像
		imgCreateUser = (ImageView) inflate.findViewById(R.id.imgCreateUser);
		lblMoney2 = (TextView) inflate.findViewById(R.id.lblMoney2); // 尾款金额
		lblPayment = (TextView) inflate.findViewById(R.id.lblPayment); // 收款金额
		lblProduct = (TextView) inflate.findViewById(R.id.lblProduct); // 产品
		lblMemo = (TextView) inflate.findViewById(R.id.lblMemo); // 备注details
		workxq_kzview = (LinearLayout) inflate.findViewById(R.id.CustomFields);
		// dip2px15 is used for row padding, divider indent and arrow margin.
		dip2px15 = DisplayUtil.dip2px(content, 15);
		// The customer, product and payment rows, and the comment and file rows below, all route
		// to onClick.
		inflate.findViewById(R.id.tdCustomer).setOnClickListener(this);
		inflate.findViewById(R.id.tdProduct).setOnClickListener(this);
		inflate.findViewById(R.id.tdPayment).setOnClickListener(this);
		// 评论
		inflate.findViewById(R.id.tdComment).setOnClickListener(this);
		lblComment = (TextView) inflate.findViewById(R.id.lblComment);
		lblExpireDate = (TextView) inflate.findViewById(R.id.lblExpireDate); // 有效期至
		zdy_kj = (View) inflate.findViewById(R.id.zdy_kj); // 自定义控件
		inflate.findViewById(R.id.tdFiles).setOnClickListener(this);
		lblFiles = (TextView) inflate.findViewById(R.id.lblFiles); // 附件

		// 下拉刷新
		mPullToRefreshView = (PullToRefreshView) inflate
				.findViewById(R.id.pull_view_main);
		// A pull refresh reruns only BindControls, so canSubmitAudit keeps the value from the
		// first ExistEmbed call.
		mPullToRefreshView
				.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						BindControls();
					}
				});
		// The page has nothing more to load, so load-more is ended at once.
		mPullToRefreshView
				.setOnLoadMoreListener(new PullToRefreshView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						mPullToRefreshView.onLoadMoreComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Any intent still non-null after the switch is started here; the comment and payment
		// cases start their own activity for a result and null the intent so it is not started
		// twice.
		Intent intent = null;
		switch (v.getId()) {
		// 客户
		case R.id.tdCustomer:
			// Tapping the customer row does nothing until a response has set customerId.
			if (customerId != null) {
				intent = new Intent(content, CustomerView_Activity.class);
				intent.putExtra("id", customerId);
				intent.putExtra("name", customerName);
			}
			break;
		case R.id.tdProduct:
			// 产品
			intent = new Intent(content, OrderProductList_Activity.class);
			// canEdit comes from the latest response and is null before the first one.
			intent.putExtra("id", id);
			intent.putExtra("can", canEdit);
			break;
		case R.id.tdComment:
			// 评论
			intent = new Intent(content, GzqplActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("type", "Order");
			startActivityForResult(intent, 1);
			intent = null;
			break;
		case R.id.tdFiles:
			// 附件
			intent = new Intent(content, CkfjActivity.class);
			// files is the raw '*'-separated attachment string from the response, handed over
			// unparsed.
			intent.putExtra("file", files);
			break;
		case R.id.tdPayment:
			// The payment list also waits for customerId, which means it waits for the first
			// successful response.
			if (customerId != null) {
				intent = new Intent(content, OrderPaymentList_Activity.class);
				intent.putExtra("id", id);
				intent.putExtra("customerId", customerId);
				intent.putExtra("can", canEditPay);
				startActivityForResult(intent, 1);
			}
			intent = null;
			break;
		}
		if (intent != null)
			startActivity(intent);
	}

	/**
	 * 绑定控件数据源
	 */
	private void BindControls() {
		// When offline, no request is sent; the refresh spinner is stopped and a toast is shown.
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> map = new HashMap<>();
			map.put("token", token);
			map.put("id", id);
			// isViewPage is always sent as "1" by this page.
			map.put("isViewPage", "1");

			HTTPUtils.postVolley(cliang.all_url + "GetOrderInfo2", map,
					new VolleyListener() {

						@Override
						public void onResponse(String response) {
							// Drops the response once the fragment is detached, because
							// getResources and startActivity need an attached fragment.
							if (!isAdded())
								return;
							// The spinner is stopped before parsing, so a JSON error still ends
							// the refresh.
							mPullToRefreshView.onRefreshComplete();
							mPullToRefreshView
									.setRefreshTime(System.currentTimeMillis());
							if (response != null && !response.equals("")) {
								try {
									// Drops the first and last character of the response before
									// parsing the rest as a JSON object.
									String data = response.substring(1,
											response.length() - 1);

									JSONObject obj = new JSONObject(data);
									// data holds a JSON array of orders; customFields is plain
									// text with one field per line and tab-separated parts.
									String jsondata = obj.getString("data");
									String zdydata = obj
											.getString("customFields");
									canDelete = obj.getString("canDelete");
									canEdit = obj.getString("canEdit");
									String hide = obj
											.getString("inVisibleFields");
									if (hide != "") {
										// Each comma-separated name hides the matching row and
										// unknown names are ignored. Nothing in this class makes
										// these rows visible again, so a row hidden once stays
										// hidden until the view is rebuilt.
										String[] hides = hide.split(",");
										for (int i = 0; i < hides.length; i++) {
											if (hides[i].equals("CustomerId")) {
												LinearLayout tdCustomer = (LinearLayout) inflate
														.findViewById(R.id.tdCustomer);
												tdCustomer
														.setVisibility(View.GONE);
											} else if (hides[i].equals("Name")) {
												LinearLayout tdname = (LinearLayout) inflate
														.findViewById(R.id.tdName);
												tdname.setVisibility(View.GONE);
											} else if (hides[i]
													.equals("UserId")) {
												LinearLayout tduserid = (LinearLayout) inflate
														.findViewById(R.id.tdSubmitUser);
												tduserid.setVisibility(View.GONE);
											} else if (hides[i]
													.equals("OrderPrice")) {
												LinearLayout tdOrderPrice = (LinearLayout) inflate
														.findViewById(R.id.tdOrderPrice);
												tdOrderPrice
														.setVisibility(View.GONE);
											} else if (hides[i]
													.equals("SubmitDate")) {
												LinearLayout tdSubmitDate = (LinearLayout) inflate
														.findViewById(R.id.tdSubmitDate);
												tdSubmitDate
														.setVisibility(View.GONE);
											} else if (hides[i]
													.equals("CreateDate")) {
												LinearLayout tdCreateDate = (LinearLayout) inflate
														.findViewById(R.id.tdCreateDate);
												tdCreateDate
														.setVisibility(View.GONE);
											} else if (hides[i]
													.equals("Money1")) {
												LinearLayout tdPayment = (LinearLayout) inflate
														.findViewById(R.id.tdPayment);
												tdPayment
														.setVisibility(View.GONE);
											} else if (hides[i]
													.equals("Money2")) {
												LinearLayout tdMoney2 = (LinearLayout) inflate
														.findViewById(R.id.tdMoney2);
												tdMoney2.setVisibility(View.GONE);
											} else if (hides[i]
													.equals("StatusName")) {
												LinearLayout tdStatus = (LinearLayout) inflate
														.findViewById(R.id.tdStatus);
												tdStatus.setVisibility(View.GONE);
											} else if (hides[i]
													.equals("ExpireDate")) {
												LinearLayout tdExpireDate = (LinearLayout) inflate
														.findViewById(R.id.tdExpireDate);
												tdExpireDate
														.setVisibility(View.GONE);
											} else if (hides[i].equals("Memo")) {
												LinearLayout tdMemo = (LinearLayout) inflate
														.findViewById(R.id.tdMemo);
												tdMemo.setVisibility(View.GONE);
											} else if (hides[i]
													.equals("FileList")) {
												LinearLayout tdFiles = (LinearLayout) inflate
														.findViewById(R.id.tdFiles);
												tdFiles.setVisibility(View.GONE);
											}
										}
									}
									// Runs before the order is decoded, so the product list opens
									// even if the order array turns out empty.
									if (isCp != null) {
										isCp = null;
										Intent intent = new Intent(content,
												OrderProductList_Activity.class);
										intent.putExtra("id", id);
										intent.putExtra("can", canEdit);
										startActivity(intent);
									}

									Gson gson = new Gson();
									collectionxq = gson.fromJson(jsondata,
											new TypeToken<List<orderdata>>() {
											}.getType());
									// An empty array (the order is gone) leaves the page as it is.
									if (collectionxq.isEmpty())
										return;
									// Only the first order in the array is shown.
									orderdata model = collectionxq.get(0);
									customerName = model.getCustomerName(); // 客户信息
									customerId = model.getCustomerId();
									String name = model.getName(); // 名称
									String submitDate = model.getSubmitDate();
									String memo = model.getMemo(); // 备注

									files = model.getFiles(); // 相关附件
									String status = model.getStatusName(); // 状态
									String createDate = model.getCreateDate();
									String orderprice = model.getOrderPrice(); // 合同金额
									String createUser = model
											.getSubmitUserName(); // 提交人
									String createUserImage = model
											.getUserPhoto();
									String Payment = model.getMoney1(); // 收款
									String Money2 = model.getMoney2(); // 尾款
									String productcount = model
											.getProductCount(); // 合同产品数量
									String commentcount = model
											.getCommentCount();
									String validity = model.getExpireDate();
									String auditstatus = model.getAudit(); // 审批状态
									// The check is a substring test: "1" shows the audit row and
									// so does "10", while "0" hides it.
									if (canSubmitAudit != null
											&& canSubmitAudit.contains("1")) {
										tdAuditStatus.setVisibility(View.VISIBLE);
										lblAuditStatus.setText(auditstatus);
									} else {
										tdAuditStatus.setVisibility(View.GONE);
									}
									// The attachment count is the number of '*'-separated parts.
									// For example, "a.doc*b.pdf" gives 2, and "a.doc*" gives 1
									// because split drops trailing empty parts.
									if (!files.equals("")) {
										String[] fileSize = files.split("\\*");
										lblFiles.setText("附件(" + fileSize.length
												+ ")");
									} else {
										lblFiles.setText("附件(0)");
									}
									lblMemo.setText(memo);

									lblName.setText(name);
									lblSubmitDate.setText(submitDate);
									lblCustomer.setText(customerName);
									lblStatus.setText(status);
									lblOrderPrice.setText(orderprice);
									lblCreateDate.setText(createDate);
									lblSubmitUser.setText(createUser);
									lblMoney2.setText(Money2);
									lblPayment.setText(Payment);
									// Only the exact string "0" shows the "no products" text; any
									// other value is shown as the count.
									if ("0".equals(productcount)) {
										lblProduct.setText("未添加任何合同产品");
									} else {
										lblProduct.setText("包含" + productcount
												+ "个产品");
									}
									lblExpireDate.setText(validity);
									// The user photo is loaded from cstp_url followed by the
									// relative path in the response.
									UILUtils.displayImagejiao(cliang.cstp_url
											+ createUserImage, imgCreateUser);
									lblComment.setText("评论(" + commentcount
											+ ")");
									// When customFields is empty, the list is cleared but the rows
									// already built are not removed, and zdy_kj keeps its current
									// visibility.
									collectionzdy.clear();
									if (!zdydata.equals("")) {
										// Example: the line "x\tName\t1\ty\tz\tabc" splits into
										// six parts, with Name as the label, 1 as the type and abc
										// as the value.
										String[] split = zdydata.split("\n");
										for (int i = 0; i < split.length; i++) {
											String[] columns = split[i]
													.split("\t", -1);
											// Rows with six tab-separated parts (empty trailing
											// parts kept) use the sixth as the value. Any other
											// count gets an empty value.
											if (columns.length == 6) {
												khzdydata field = new khzdydata(
														columns[0], columns[1],
														columns[2], columns[3],
														columns[4], columns[5]);
												collectionzdy.add(field);
											} else {
												khzdydata field = new khzdydata(
														columns[0], columns[1],
														columns[2], columns[3],
														columns[4], "");
												collectionzdy.add(field);
											}
										}
										ShowCustomFields();
										zdy_kj.setVisibility(View.VISIBLE);
									}
									// 广播菜单所需数据
									Intent intent = new Intent();
									intent.setAction("OrderMenuData");
									intent.putExtra("canDelete", canDelete);
									intent.putExtra("canEdit", canEdit);
									intent.putExtra("audit", auditstatus);
									intent.putExtra("canSubmitAudit",
											canSubmitAudit);
									intent.putExtra("customerId", customerId);
									content.sendBroadcast(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}

						@Override
						public void onErrorResponse(VolleyError error) {
							// On a failed request, the old content stays on screen and no message
							// is shown.
							mPullToRefreshView.onRefreshComplete();
							mPullToRefreshView
									.setRefreshTime(System.currentTimeMillis());
						}
					});
		} else {
			mPullToRefreshView.onRefreshComplete();
			mPullToRefreshView.setRefreshTime(System.currentTimeMillis());
			Toast.makeText(content, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void ExistEmbed() {
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> map = new HashMap<>();
			map.put("token", token);
			map.put("id", id);

			HTTPUtils.postVolley(cliang.all_url + "ExistOrderEmbed", map,
					new VolleyListener() {

						@Override
						public void onResponse(String response) {
							if (response != null && !response.equals("")) {
								// Cuts a fixed number of characters from both ends of the
								// response; the "data" value of the remaining JSON becomes
								// canSubmitAudit.
								String data = response.substring(9,
										response.length() - 4);
								try {
									JSONObject obj = new JSONObject(data);
									canSubmitAudit = obj.getString("data");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Called whether or not parsing succeeded, so the details load either
							// way.
							BindControls(); // 节点信息绑定
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							BindControls();
						}
					});
		} else {
			// When offline, BindControls is still called; it shows a second toast and resets the
			// refresh state.
			Toast.makeText(content, "请连接网络", Toast.LENGTH_SHORT).show();
			BindControls();
		}
	}

	/**
	 * 动态添加自定义字段
	 */
	private void ShowCustomFields() {
		// The container and viewdata are rebuilt from scratch, so repeated refreshes do not stack
		// rows.
		workxq_kzview.removeAllViews();
		viewdata.clear();
		khzdydata model;

		for (int i = 0; i < collectionzdy.size(); i++) {
			model = collectionzdy.get(i);
			// T2 is the label, T3 the type code, T4 is passed as the id argument (shown as the
			// text of Tip fields) and T6 is the value.
			String name = model.getT2();
			String type = model.getT3();
			String id = model.getT4();
			String value = model.getT6();
			// Codes 1 and 5 give plain text rows and 6 gives a number row. Codes 2, 3, 4 and 7
			// give identical label/value rows; only "Tip" (8) and "photo" (9) change how
			// addviewninfo builds the row.
			if (type.equals("1")) {
				addview("String", name, value, 1, "");
			} else if (type.equals("2")) {
				addviewninfo("User", name, id, value, i, "");
			} else if (type.equals("3")) {
				addviewninfo("User", name, id, value, i, "");
			} else if (type.equals("4")) {
				addviewninfo("bq", name, id, value, i, "");
			} else if (type.equals("5")) {
				addview("String", name, value, 1, "");
			} else if (type.equals("6")) {
				addview("Number", name, value, 1, "");
			} else if (type.equals("7")) {
				addviewninfo("Date", name, id, value, i, "");
			} else if (type.equals("8")) {
				addviewninfo("Tip", name, id, value, 1, "");
			} else if (type.equals("9")) {
				addviewninfo("photo", name, id, value, i, "");
			} else {
				// An unknown type adds a TextView that is never attached, which keeps viewdata
				// aligned with collectionzdy.
				TextView tv = new TextView(content);
				viewdata.add(tv);
			}
		}
	}

	/**
	 * 动态添加自定义可点击字段
	 */
	private void addviewninfo(String type, String name, String userId,
			final String value, int lines, String dateType) {
		// One horizontal row: the label on the left, then the value with weight 1 taking the
		// remaining width, then an arrow for photo fields.
		LinearLayout linearLayout = new LinearLayout(content);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
		linearLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		TextView label = new TextView(content);
		// Tip rows show the label followed by a colon and the T4 text in red, instead of the field
		// value.
		if (type.equals("Tip")) {
			label.setText(name + "：");
			label.setTextColor(getResources().getColor(R.color.red));
		} else {
			label.setText(name);
			label.setTextColor(getResources().getColor(R.color.zt_color_black));
		}
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		linearLayout.addView(label);
		TextView valueView = new TextView(content);
		if (type.equals("Tip")) {
			valueView.setGravity(Gravity.LEFT);
			valueView.setText(userId);
			valueView.setTextColor(getResources().getColor(R.color.red));
		} else {
			valueView.setGravity(Gravity.RIGHT);
			valueView.setText(value);
			valueView.setTextColor(getResources().getColor(R.color.zt_color_black));
		}
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		llparams.gravity = Gravity.CENTER_VERTICAL;
		valueView.setLayoutParams(llparams);
		linearLayout.addView(valueView);
		viewdata.add(valueView); // 添加查找集合
		// A photo row hides the value text but keeps its space, adds an arrow and makes the whole
		// row clickable.
		if (type.equals("photo")) {
			// 添加一个进入符
			ImageView imageView = new ImageView(content);
			imageView.setBackgroundResource(R.drawable.into);
			LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
					dip2px9, dip2px16);
			arrowParams.gravity = Gravity.CENTER_VERTICAL;
			arrowParams.leftMargin = dip2px15;
			imageView.setLayoutParams(arrowParams);
			linearLayout.addView(imageView);
			valueView.setVisibility(View.INVISIBLE);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Documents are checked before images, and each test matches anywhere in the
					// path. For example, "a.docx" contains ".doc" and is treated as a Word file.
					if (value.contains(".doc") || value.contains(".pdf")
							|| value.contains(".xls")) {
						// ifxzok holds the field value last downloaded to PHOTO_DIR + filename, the
						// one name for its type. Only that same value opens the local file without
						// downloading again.
						filename = value.contains(".pdf") ? "fjwb.pdf" : value.contains(".xls") ? "fjwb.xls" : "fjwb.doc";
						if (ifxzok.equals(value)) {
							CallOtherOpeanFile callFile = new CallOtherOpeanFile();
							File file = new File(PHOTO_DIR + filename);
							callFile.openFile(content, file);
						} else {

							StringBuffer sb = new StringBuffer();
							// Each path segment is encoded on its own and rejoined with "/" so the
							// separators survive. Example: "up/a b.pdf" becomes "/up/a%20b.pdf".
							// Empty segments are skipped, so a leading "/" is not doubled.
							String[] strings = value.split("/");
							for (int i = 0; i < strings.length; i++) {
								// URLEncoder uses form encoding, which writes spaces as '+'; these
								// are turned into %20 because '+' in a URL path is a literal plus
								// sign.
								String encode = URLEncoder.encode(strings[i]).replace("+", "%20");
								if (!encode.equals(""))
									sb.append("/").append(encode);
							}
							// Recorded before the task starts so that onPostExecute can mark this
							// value as downloaded.
							xzwj = value;
							DownloadTask downloadTask = new DownloadTask();
							downloadTask.execute(cliang.cstp_url
									+ sb.toString());

							ToastUtils.show(content, "正在下载,请稍后...");
						}
					} else if (!value.equals("")) {
						// An image is handed to the viewer as a single-element array with the raw
						// value and position 0.
						if (value.contains("jpg") || value.contains("png")) {
							// 执行图片查看器
							String[] infos = {value};
							Intent intent = new Intent(content,
									TpllActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArray("tpurl", infos);
							bundle.putInt("pos", 0);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							ToastUtils.show(content, "不存在附件");
						}
					} else {
						// A photo field with an empty value shows this toast.
						ToastUtils.show(content, "不支持打开该附件");
					}
				}
			});
		}
		// Wraps the row in a vertical layout with a 2px gray divider below it, indented by
		// dip2px15.
		LinearLayout rowWithLine = new LinearLayout(content);
		rowWithLine.setOrientation(LinearLayout.VERTICAL);
		rowWithLine.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		View view = new View(content);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		lineParams.leftMargin = dip2px15;
		view.setLayoutParams(lineParams);
		view.setBackgroundResource(R.color.xian_color_dan_gray);

		rowWithLine.addView(linearLayout);
		rowWithLine.addView(view);
		workxq_kzview.addView(rowWithLine);
	}

	/**
	 * 动态添加自定义字段
	 */
	private void addview(String type, String name, String value, int lines,
			String dateType) {
		// Builds a read-only row: a gray label, then a right-aligned value added by addedit, then
		// the same divider wrapper used by addviewninfo.
		LinearLayout linearLayout = new LinearLayout(content);
		linearLayout.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
		linearLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		TextView label = new TextView(content);
		label.setText(name);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		label.setTextColor(getResources().getColor(R.color.zt_color_gray));
		linearLayout.addView(label);

		// 添加单/多行文本控件
		addedit(content, linearLayout, lines, dateType, type, value);

		LinearLayout rowWithLine = new LinearLayout(content);
		rowWithLine.setOrientation(LinearLayout.VERTICAL);
		rowWithLine.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		View view = new View(content);
		LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		llparams.leftMargin = dip2px15;
		view.setLayoutParams(llparams);
		view.setBackgroundResource(R.color.xian_color_dan_gray);

		rowWithLine.addView(linearLayout);
		rowWithLine.addView(view);
		workxq_kzview.addView(rowWithLine);
	}

	/**
	 * 添加单/多行文本控件
	 */
	private void addedit(Context context, ViewGroup lls, int lines,
			String dateType, String type, String text) {
		// The value view fills the width left over after the label; its left padding keeps the
		// value text apart from the label, and its height is fixed to the given number of lines.
		TextView edit = new TextView(context);
		edit.setPadding(dip2px15, 0, 0, 0);
		edit.setLines(lines);
		edit.setText(text);
		edit.setGravity(Gravity.RIGHT);
		edit.setTextColor(context.getResources().getColor(
				R.color.zt_color_gray));
		edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		edit.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		viewdata.add(edit);
		lls.addView(edit);
	}

	/**
	 * Must be called before the view is first created, because ExistEmbed and BindControls read id
	 * when they build their requests.
	 */
	public void setid(String id) {
		this.id = id;
	}

	// 刷新控件
	public void RefreshControls() {
		BindControls();
	}

	/**
	 * 文件下载功能
	 */
	private class DownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... path) {
			// Returns "1" on success, null when offline or when the status is not 200, and ""
			// after an exception; onPostExecute treats anything except "1" as a failure.
			String backinfo = "";
			InputStream is = null;
			FileOutputStream fileOutputStream = null;
			try {
				URL url = new URL(path[0]);
				// openConnection does not send the request; getResponseCode below does, so the
				// network check runs before any traffic.
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				if (!NetUtils.isNetConnected(content)) {
					return null;
				}
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;

				is = conn.getInputStream();

				// Every download of one type writes to the same path, PHOTO_DIR plus filename.
				File file = new File(PHOTO_DIR + filename);

				// 目录不存在则自动创建目录
				if (!file.getParentFile().exists())
					file.getParentFile().mkdirs();

				// Overwrites any earlier download of the same type, since the name is fixed per type.
				fileOutputStream = new FileOutputStream(PHOTO_DIR + filename);

				// Copies the response body in 1 KB chunks until read returns -1.
				byte[] buf = new byte[1024];

				int ch = -1;

				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
				}

				fileOutputStream.flush();
				backinfo = "1";
			} catch (MalformedURLException e) {

			} catch (IOException e) {

			} finally {
				// Both streams are closed on every exit path and close errors are ignored.
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
					}
				if (fileOutputStream != null)
					try {
						fileOutputStream.close();
					} catch (IOException e) {
					}
			}

			return backinfo;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so it can show toasts and start the file opener directly.
			if (result != null && result.equals("1")) {
				// Records which attachment the shared local file holds before opening it, so later
				// clicks on it skip the download.
				ifxzok = xzwj;
				CallOtherOpeanFile callFile = new CallOtherOpeanFile();
				File file = new File(PHOTO_DIR + filename);
				callFile.openFile(content, file);
			} else {
				// On failure ifxzok keeps its old value, so the next click on this value tries the
				// download again.
				ToastUtils.show(content, "获取文件失败");
			}
			super.onPostExecute(result);
		}
	}
}
