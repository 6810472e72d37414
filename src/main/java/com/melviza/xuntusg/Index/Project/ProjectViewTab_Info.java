/*
 * Shows one project's details in a fragment: it loads them from the server, fills fixed rows,
 * builds custom field rows at runtime and opens attachments. setid must be called before the view
 * is created, because onCreateView starts httphqzdy, which posts the stored id. The response fills
 * the labels, hides the rows the server lists as invisible, and broadcasts the edit and delete
 * permissions to the host activity. It then parses the custom fields into collectionzdy, which
 * BindCustomFields turns into rows through addview, addviewninfo and addedit. Row clicks open
 * other screens, the share picker's result is saved by httpggxy, and attachment rows download
 * files with DownloadTask before opening them.
 */
package com.melviza.xuntusg.Index.Project;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.CkfjActivity;
import com.melviza.xuntusg.Index.Customer.CustomerView_Activity;
import com.melviza.xuntusg.Index.DocumentKB.Document_Activity;
import com.melviza.xuntusg.MytxlActivity;
import com.melviza.xuntusg.R;
import com.melviza.xuntusg.TpllActivity;
import com.melviza.xuntusg.WorkLog.GzqplActivity;

import constant.cliang;

import data.khzdydata;
import data.xsjhdata;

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
import util.view.PullToRefreshView.OnLoadMoreListener;
import util.view.PullToRefreshView.OnRefreshListener;

/**
 * The fragment is its own click listener, so every fixed row registered in initview goes through
 * the single switch in onClick.
 */
public class ProjectViewTab_Info extends Fragment implements OnClickListener {

	/**
	 * This root view is kept across view destruction. onCreateView inflates it and loads data only
	 * while it is null, so a recreated view reuses the same tree and the data already loaded.
	 */
	private View inflate;
	private Context content;
	private LayoutInflater inflater;

	/**
	 * Set through setid and sent as "id" in both the load and the share requests.
	 */
	private String id;
	private TextView lblCustomer, lblName, lblAuditStatus;
	private TextView lblEstimateDate, lblStage;
	private TextView lblFiles, lblEstimatePrice, lblCreateDate, lblWorkText;
	private TextView lblUser, lblComment, lblMemo, txtShare, lblLabel;
	private TextView lblDocument;
	private ImageView imgUser;
	/**
	 * All four are filled by httphqzdy from the first record. customerId stays null until a load
	 * succeeds, so tapping the customer row does nothing before then.
	 */
	private String customerId, customerName, stage, files;
	private String webFolder;
	private PullToRefreshView mPullToRefreshView;
	private ArrayList<xsjhdata> collectionxq = new ArrayList<xsjhdata>();

	private String token;
	private LinearLayout workxq_kzview;
	/**
	 * Text size in sp used for every label and value in the custom field rows.
	 */
	private int dimension = 13;
	private ArrayList<khzdydata> collectionzdy = new ArrayList<khzdydata>();
	/**
	 * Holds the value TextViews in custom field order and is cleared on each bind. An unknown
	 * field type still adds an unattached TextView, so the list keeps one entry per field in
	 * collectionzdy.
	 */
	private ArrayList<TextView> viewdata = new ArrayList<TextView>();
	private View zdy_kj;
	/**
	 * Pixel sizes computed in initview: dip2px9 and dip2px16 size the arrow icon, and dip2px holds
	 * 10dp.
	 */
	private int dip2px15, dip2px16, dip2px9, dip2px;
	/**
	 * The member name returned by the contact picker, shown once the share request reports
	 * success.
	 */
	private String ggname;
	/**
	 * URL of the last attachment that downloaded successfully. It starts empty, so the first click
	 * on any attachment downloads it.
	 */
	private String ifxzok = "";
	private String xzwj = "";// 正在下载的附件
	/**
	 * Downloads are saved in this folder on external storage.
	 */
	private String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/xuntufile/";
	/**
	 * One fixed name per file type, so a new download of the same type overwrites the previous
	 * file.
	 */
	private String filename = "fjwb.doc";

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The retained view still has its old container as parent and could not be added to a new
		// one, so it is detached here before onCreateView returns it again.
		ViewGroup parent = (ViewGroup) inflate.getParent();
		parent.removeView(inflate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 跟容器的关联
		if (inflate == null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			inflate = inflater.inflate(R.layout.fragment_projectview,
					container, false);
			content = this.getActivity();
			this.inflater = inflater;
			initview();
			httphqzdy();
		}
		return inflate;
	}

	private void initview() {
		// 基本信息
		Map<String, Object> datamap = SharedPreferencesUtils.getBySp(content,
				"companydata", "webFolder");
		// webFolder and token are read once from shared preferences; the token goes into every
		// request.
		webFolder = (String) datamap.get("webFolder");
		Map<String, Object> userdata = SharedPreferencesUtils.getBySp(content,
				"userdata", "userId", "token");
		token = (String) userdata.get("token");
		dip2px9 = DisplayUtil.dip2px(content, 9);
		dip2px16 = DisplayUtil.dip2px(content, 16);
		dip2px = DisplayUtil.dip2px(content, 10);

		lblCustomer = (TextView) inflate.findViewById(R.id.lblCustomer);
		lblName = (TextView) inflate.findViewById(R.id.lblName);
		lblAuditStatus = (TextView) inflate.findViewById(R.id.lblAuditStatus);
		lblEstimateDate = (TextView) inflate.findViewById(R.id.lblEstimateDate);
		lblStage = (TextView) inflate.findViewById(R.id.lblStage);
		lblEstimatePrice = (TextView) inflate
				.findViewById(R.id.lblEstimatePrice);
		lblCreateDate = (TextView) inflate.findViewById(R.id.lblCreateDate);
		lblWorkText = (TextView) inflate.findViewById(R.id.lblWorkText);
		lblUser = (TextView) inflate.findViewById(R.id.lblUser);
		imgUser = (ImageView) inflate.findViewById(R.id.imgUser);
		lblComment = (TextView) inflate.findViewById(R.id.lblComment);
		inflate.findViewById(R.id.tdCustomer).setOnClickListener(this);
		inflate.findViewById(R.id.tdComment).setOnClickListener(this);
		inflate.findViewById(R.id.tdShare).setOnClickListener(this);
		lblMemo = (TextView) inflate.findViewById(R.id.lblMemo);
		txtShare = (TextView) inflate.findViewById(R.id.txtShare);
		lblLabel = (TextView) inflate.findViewById(R.id.lblLabel);
		workxq_kzview = (LinearLayout) inflate
				.findViewById(R.id.CustomFields);
		// dip2px15 sets the padding and margins of every custom field row.
		dip2px15 = DisplayUtil.dip2px(content, 15);
		zdy_kj = inflate.findViewById(R.id.zdy_kj);
		inflate.findViewById(R.id.tdDocument).setOnClickListener(this);
		lblDocument = (TextView) inflate.findViewById(R.id.lblDocument);
		inflate.findViewById(R.id.tdFiles).setOnClickListener(this);
		lblFiles = (TextView) inflate.findViewById(R.id.lblFiles);

		mPullToRefreshView = (PullToRefreshView) inflate
				.findViewById(R.id.pull_view_main);
		// Pulling down reloads the whole page through the same request used at creation.
		mPullToRefreshView
				.setOnRefreshListener(new OnRefreshListener() {
					@Override
					public void onRefresh() {
						httphqzdy();
					}
				});
		// The page has no further data, so load-more ends at once.
		mPullToRefreshView
				.setOnLoadMoreListener(new OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						mPullToRefreshView.onLoadMoreComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Cases that start their own activity for a result reset intent to null, so the shared
		// startActivity at the end skips them.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tdCustomer:
			if (customerId != null) {
				intent = new Intent(content,
						CustomerView_Activity.class);
				intent.putExtra("id", customerId);
				intent.putExtra("name", customerName);
			}
			break;
		case R.id.tdComment:
			// Request code 1 returns to onActivityResult, which reloads the page so the comment
			// count updates.
			intent = new Intent(content, GzqplActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("type", "Project");
			startActivityForResult(intent, 1);
			intent = null;
			break;
		case R.id.tdShare:
			// Request code 2 opens the contact picker; its result is passed to httpggxy.
			intent = new Intent(content, MytxlActivity.class);
			intent.putExtra("ifdx", false);
			startActivityForResult(intent, 2);
			intent = null;
			break;
		case R.id.tdDocument:
			intent = new Intent(content, Document_Activity.class);
			// The project's stage is passed as the knowledge base filter, and the raw files string
			// goes to the attachment screen.
			intent.putExtra("filter", stage);
			break;
		case R.id.tdFiles:
			intent = new Intent(content, CkfjActivity.class);
			intent.putExtra("file", files);
			break;
		default:
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches run only when the launched screen returned an Intent.
		if (requestCode == 1 && data != null) {
			httphqzdy();
		}
		if (requestCode == 2 && data != null) {
			// The picker returns the chosen user ids as "id2" and their names as "name"; the ids
			// are posted to ShareProject.
			String id2 = data.getStringExtra("id2");
			ggname = data.getStringExtra("name");
			httpggxy(id2);
		}
	}

	// 保存项目的共享成员
	private void httpggxy(String userId) {
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("id", id);
			params.put("userId", userId);
			ToastUtils.show(content, "正在保存...");
			HTTPUtils.postVolley(cliang.all_url + "ShareProject", params,
					new VolleyListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							ToastUtils.show(content, "保存失败");
						}

						@Override
						public void onResponse(String datastring) {
							// Any non-empty body counts as success. The share row then shows
							// ggname with commas replaced by bars, so "A,B" becomes "A|B".
							if (datastring != null && !datastring.equals("")) {
								ToastUtils.show(content, "保存成功");
								txtShare
										.setText(ggname.replace(",", "|"));
							} else {
								ToastUtils.show(content, "保存失败");
							}
						}
					});
		} else {
			ToastUtils.show(content, "请连接网络");
		}
	}

	// 获取项目信息及自定义值
	private void httphqzdy() {
		if (NetUtils.isNetConnected(content)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("id", id);
			// The request asks for the project record together with its custom fields, permissions
			// and hidden field list.
			params.put("isViewPage", "1");
			HTTPUtils.postVolley(cliang.all_url + "GetProjectInfo2",
					params, new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// On failure only the refresh indicator stops; the page keeps the
							// values from the last load.
							mPullToRefreshView.onRefreshComplete();
							mPullToRefreshView.setRefreshTime(System
									.currentTimeMillis());
						}

						@Override
						public void onResponse(String datastring) {
							// The response can arrive after the fragment has been detached.
							// Without this check, the getResources calls in the row builders would
							// fail.
							if (!isAdded())
								return;
							mPullToRefreshView.onRefreshComplete();
							mPullToRefreshView.setRefreshTime(System
									.currentTimeMillis());
							if (datastring != null && !datastring.equals("")) {
								try {
									// Drops the first and last character of the body, so a body
									// such as [{"data":...}] becomes the single object parsed
									// below.
									datastring = datastring.substring(1,
											datastring.length() - 1);
									JSONObject jso = new JSONObject(
											datastring);
									// getString throws JSONException when any of these keys is
									// missing, and the catch below then leaves the page unchanged.
									String data = jso.getString("data");
									String customFields = jso
											.getString("customFields");
									String canEdit = jso.getString("canEdit");
									String canDelete = jso
											.getString("canDelete");
									String canAbort = jso.getString("canAbort");
									String inVisibleFields = jso
											.getString("inVisibleFields");
									// inVisibleFields is a comma-separated list of field names.
									// Each known name hides its row with GONE, and unknown names
									// are ignored. Nothing here makes a row visible again, so
									// hidden rows stay hidden on later refreshes.
									if (inVisibleFields != "") {
										String hides[] = inVisibleFields
												.split(",");
										for (int n = 0; n < hides.length; n++) {
											if (hides[n].equals("Name")) {
												View view = inflate
														.findViewById(R.id.tdName);
												LinearLayout ll = (LinearLayout) view;
												ll.setVisibility(View.GONE);
											} else if (hides[n]
													.equals("CustomerId")) {
												View view = inflate
														.findViewById(R.id.tdCustomer);
												LinearLayout ll = (LinearLayout) view;
												ll.setVisibility(View.GONE);
											} else if (hides[n].equals("UserId")) {
												View view = inflate
														.findViewById(R.id.tdUser);
												LinearLayout ll = (LinearLayout) view;
												ll.setVisibility(View.GONE);
											} else if (hides[n]
													.equals("EstimatePrice")) {
												View view = inflate
														.findViewById(R.id.tdEstimatePrice);
												LinearLayout ll = (LinearLayout) view;
												ll.setVisibility(View.GONE);
											} else if (hides[n].equals("Label")) {
												View view = inflate
														.findViewById(R.id.tdLabel);
												LinearLayout ll = (LinearLayout) view;
												ll.setVisibility(View.GONE);
											}else if (hides[n].equals("EstimateDate")) {
												View view = inflate
														.findViewById(R.id.tdEstimateDate);
												LinearLayout ll = (LinearLayout) view;
												ll.setVisibility(View.GONE);
											}else if (hides[n].equals("Stage")) {
												View view = inflate
														.findViewById(R.id.tdStage);
												LinearLayout ll = (LinearLayout) view;
												ll.setVisibility(View.GONE);
											}else if (hides[n].equals("Files")) {
												View view = inflate
														.findViewById(R.id.tdFiles);
												LinearLayout ll = (LinearLayout) view;
												ll.setVisibility(View.GONE);
											}else if (hides[n].equals("Memo")) {
												View view = inflate
														.findViewById(R.id.tdMemo);
												LinearLayout ll = (LinearLayout) view;
												ll.setVisibility(View.GONE);
											}else if (hides[n].equals("ShareMembers")) {
												View view = inflate
														.findViewById(R.id.tdShare);
												LinearLayout ll = (LinearLayout) view;
												ll.setVisibility(View.GONE);
											}
										}
									}
									// 基础信息的json
									Gson gson = new Gson();
									// "data" holds a JSON array of project records, and each load
									// replaces the list.
									collectionxq = gson
											.fromJson(
													data,
													new TypeToken<List<xsjhdata>>() {
													}.getType());

									// Only the first entry is shown; an empty array (the project is
									// gone) leaves the page as it is.
									if (collectionxq.isEmpty())
										return;
									xsjhdata bean = collectionxq.get(0);
									customerName = bean.getCustomerName();
									customerId = bean.getCustomerId();
									String kbCount = bean.getKbCount();
									String name = bean.getName();
									String EstimateDate = bean
											.getEstimateDate();
									String memo = bean.getMemo();
									String label = bean.getLabel();
									// files and stage are kept in fields because onClick passes
									// them to the attachment and knowledge base screens.
									files = bean.getFiles();
									String stageName = bean.getStageName();
									String status = bean.getStatus();
									String createDate = bean.getCreateDate();
									String estimatePrice = bean
											.getEstimatePrice();
									String workText = bean.getWorkText();
									String userName = bean.getUserName();
									String userPhoto = bean.getUserPhoto();
									String audit = bean.getAudit();
									String shareMembers = bean
											.getShareMembersName();
									String commentCount = bean
											.getCommentCount();
									stage = bean.getStage();

									// Attachment names are separated by "*", so "a.doc*b.png"
									// shows a count of 2, and an empty string shows 0.
									String fjlength = "0";
									if(!files.equals("")){
										String fileNames[] = files.split("\\*");
										fjlength = fileNames.length+"";
										lblFiles.setText("附件("+fjlength+")");
									}else{
										lblFiles.setText("附件(0)");
									}
									lblMemo.setText(memo);
									txtShare.setText(shareMembers);
									lblName.setText(name);
									lblAuditStatus.setText(audit);
									lblEstimateDate.setText(EstimateDate);
									lblCustomer.setText(customerName);
									// Status and stage name are shown together in one row, as
									// "status - stage".
									lblStage.setText(status + " - "
											+ stageName);
									lblEstimatePrice.setText(estimatePrice);
									lblCreateDate.setText(createDate);
									lblWorkText.setText(workText);
									lblUser.setText(userName);
									// 加载头像
									UILUtils.displayImagejiao(cliang.cstp_url
											+ userPhoto, imgUser);
									lblComment.setText("评论(" + commentCount
											+ ")");
									lblDocument.setText("相关知识库("
											+ kbCount + ")");
									// An empty label leaves the label row with whatever it showed
									// before.
									if (!label.equals("")) {
										lblLabel.setText(label.replace(",", "|"));
									}

									// 传给activity
									Intent intentb = new Intent();
									// The host activity receives the permissions through this
									// broadcast. The "WorkText" extra carries the project status,
									// not the work text.
									intentb.setAction("www.xsjh");
									intentb.putExtra("Stage", stage);
									intentb.putExtra("WorkText",
											bean.getStatus());
									intentb.putExtra("canEdit", canEdit);
									intentb.putExtra("canDelete", canDelete);
									intentb.putExtra("canAbort", canAbort);
									intentb.putExtra("audit", audit);
									content.sendBroadcast(intentb);
									// 自定义字段信息
									collectionzdy.clear();
									if (!customFields.equals("")) {
										// Rows are separated by newlines and columns by tabs,
										// empty trailing columns kept; a row with exactly six
										// columns is used as-is, any other count leaves the sixth
										// value empty.
										String rows[] = customFields
												.split("\n");
										for (int i = 0; i < rows.length; i++) {
											String columns[] = rows[i].split("\t", -1);
											if (columns.length == 6) {
												khzdydata field = new khzdydata(
														columns[0], columns[1],
														columns[2], columns[3],
														columns[4], columns[5]);
												collectionzdy.add(field);
											}else {
												khzdydata field = new khzdydata(
														columns[0], columns[1],
														columns[2], columns[3],
														columns[4], "");
												collectionzdy.add(field);
											}
										}
										// The rows are built first, and then their container is
										// shown.
										BindCustomFields();
										zdy_kj.setVisibility(View.VISIBLE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} else {
			mPullToRefreshView.onRefreshComplete();
			mPullToRefreshView.setRefreshTime(System.currentTimeMillis());
			ToastUtils.show(content, "请连接网络");
		}
	}

	// 加载自定义字段信息
	private void BindCustomFields() {
		// Rebuilds every row from collectionzdy, so a reload never leaves stale rows behind.
		workxq_kzview.removeAllViews();
		viewdata.clear();
		for (int i = 0; i < collectionzdy.size(); i++) {
			khzdydata field = collectionzdy.get(i);
			String t2 = field.getT2();
			String t3 = field.getT3();
			String t6 = field.getT6();
			String t4 = field.getT4();
			// t3 selects the row kind, t2 is the label and t6 the value. t4 is passed on, but
			// addviewninfo shows it only for "Tip". Types "1" and "5" both give plain text rows,
			// and "2" and "3" both give "User" rows.
			if (t3.equals("1")) {
				addview("String", t2, t6, 1, "");
			} else if (t3.equals("2")) {
				addviewninfo("User", t2, t4, t6, i, "");
			} else if (t3.equals("3")) {
				addviewninfo("User", t2, t4, t6, i, "");
			} else if (t3.equals("4")) {
				addviewninfo("bq", t2, t4, t6, i, "");
			} else if (t3.equals("5")) {
				addview("String", t2, t6, 1, "");
			} else if (t3.equals("6")) {
				addview("Number", t2, t6, 1, "");// 数字
			} else if (t3.equals("7")) {
				addviewninfo("Date", t2, t4, t6, i, "");
			} else if (t3.equals("8")) {
				addviewninfo("Tip", t2, t4, t6, 1, "");
			} else if (t3.equals("9")) {
				addviewninfo("photo", t2, t4, t6, i, "");
			} else {// 默认
				// Any other type adds no visible row, only an unattached TextView kept in
				// viewdata.
				TextView tv = new TextView(content);
				viewdata.add(tv);
			}
		}
	}

	// 只读信息字段（用户、标签、日期、提示、附件）
	private void addviewninfo(String type, String fldName, String fieldvalues,
			String fldvalue, int n, String cz) {
		// Builds a horizontal row with the label on the left and the value right-aligned. The row
		// and a divider line are then wrapped in a vertical layout.
		LinearLayout row = new LinearLayout(content);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row
				.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
		row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		TextView textView = new TextView(content);
		// A "Tip" row shows a red label ending in a colon and a red, left-aligned value taken from
		// fieldvalues (t4). Every other type shows fldvalue (t6) in black.
		if (type.equals("Tip")) {
			textView.setText(fldName + "：");
			textView.setTextColor(getResources().getColor(R.color.red));
		} else {
			textView.setText(fldName);
			textView.setTextColor(getResources().getColor(
					R.color.zt_color_black));
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		row.addView(textView);

		TextView valueView = new TextView(content);
		if (type.equals("Tip")) {
			valueView.setGravity(Gravity.LEFT);
			valueView.setText(fieldvalues);
			valueView.setTextColor(getResources().getColor(R.color.red));
		} else {
			valueView.setGravity(Gravity.RIGHT);
			valueView.setText(fldvalue);
			valueView.setTextColor(getResources().getColor(
					R.color.zt_color_black));
		}
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		// Weight 1 lets the value take the remaining width, so its right gravity pushes the text
		// to the row's edge.
		LinearLayout.LayoutParams valueParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		valueParams.gravity = Gravity.CENTER_VERTICAL;
		valueView.setLayoutParams(valueParams);
		row.addView(valueView);
		viewdata.add(valueView);

		// For "photo" rows the value text is hidden and an arrow is shown; the whole row becomes
		// clickable and treats fldvalue as the attachment path.
		if (type.equals("photo")) {
			ImageView arrow = new ImageView(content);
			arrow.setBackgroundResource(R.drawable.into);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					dip2px9, dip2px16);
			imageParams.gravity = Gravity.CENTER_VERTICAL;
			imageParams.leftMargin = dip2px15;
			arrow.setLayoutParams(imageParams);
			row.addView(arrow);// 箭头图标
			valueView.setVisibility(View.INVISIBLE);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Document types are checked first, then images by a "jpg" or "png" substring.
					// An empty path falls to the last branch.
					String url = fldvalue;
					if (url.contains(".doc") || url.contains(".pdf")
							|| url.contains(".xls")) {
						// ifxzok holds the document last saved under filename, the one name for its
						// type; a click on that same document opens the saved file without
						// downloading again.
						filename = url.contains(".pdf") ? "fjwb.pdf" : url.contains(".xls") ? "fjwb.xls" : "fjwb.doc";
						if(ifxzok.equals(url)){
							new CallOtherOpeanFile().openFile(content,new File(PHOTO_DIR+filename));
						}else {
							// Each path segment is encoded on its own so the slashes stay as
							// separators, e.g. "up/a b.doc" becomes "/up/a%20b.doc" before the host
							// prefix is added; empty segments are skipped.
							StringBuffer sb = new StringBuffer();// 按路径段进行 URL 编码
							String parts[] = url.split("/");
							for (int i = 0; i < parts.length; i++) {
								String segment = URLEncoder.encode(parts[i]).replace("+", "%20");
								if (!segment.equals(""))
									sb.append("/").append(segment);
							}
							// xzwj records the path before the download starts; onPostExecute
							// copies it to ifxzok only if the download succeeds.
							xzwj = url;
							// The encoded path is appended to cliang.cstp_url, so "up/a b.doc"
							// becomes cstp_url + "/up/a%20b.doc".
							new DownloadTask().execute(cliang.cstp_url+sb.toString());
							ToastUtils.show(content, "正在下载,请稍后...");
						}
					} else if (!url.equals("")) {
						if (url.contains("jpg") || url.contains("png")) {
							// The image viewer gets a one-element array and starts at position 0.
							String[] urls = new String[] { url };
							Intent intent = new Intent(content,
									TpllActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArray("tpurl", urls);
							bundle.putInt("pos", 0);
							intent.putExtras(bundle);
							startActivity(intent);
						}else {
							ToastUtils.show(content, "不存在附件");
						}
					}else {
						ToastUtils.show(content, "不支持打开该附件");
					}
				}
			});
		}

		// 画线
		LinearLayout layout = new LinearLayout(content);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		View view = new View(content);
		// The divider is 2 raw pixels high, indented on the left by dip2px15 to match the row
		// padding.
		LayoutParams line = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
		line.leftMargin = dip2px15;
		view.setLayoutParams(line);
		view.setBackgroundResource(R.color.xian_color_dan_gray);
		layout.addView(row);
		layout.addView(view);
		workxq_kzview.addView(layout);
	}

	// 文本字段
	private void addview(String type, String fldName, String fldValue,
			int lines, String cz) {
		// Builds a plain text row: a gray label, followed by the value view that addedit creates.
		LinearLayout row = new LinearLayout(content);
		row
				.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
		row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		TextView textView = new TextView(content);
		textView.setText(fldName);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		textView.setTextColor(getResources().getColor(R.color.zt_color_gray));
		row.addView(textView);
		addedit(content, row, lines, cz, type, fldValue);

		LinearLayout layout = new LinearLayout(content);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		View view = new View(content);
		LayoutParams line = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
		line.leftMargin = dip2px15;
		view.setLayoutParams(line);
		view.setBackgroundResource(R.color.xian_color_dan_gray);
		layout.addView(row);
		layout.addView(view);
		workxq_kzview.addView(layout);
	}

	// 添加字段值文本
	private void addedit(Context c, ViewGroup v, int i, String cz,
			String shuxing, String fldValue) {
		// 2、构建新的组件
		TextView valueView = new TextView(c);
		// 3、设置内容以及对应的属性
		valueView.setPadding(dip2px15, 0, 0, 0);
		// The line count is fixed at whatever the caller passes, which is 1 in every call in
		// BindCustomFields.
		valueView.setLines(i);
		valueView.setText(fldValue);
		valueView.setGravity(Gravity.RIGHT);
		valueView.setTextColor(c.getResources().getColor(
				R.color.zt_color_gray));
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		valueView.setLayoutParams(lp);
		// Value views are recorded in the same order as the rows, next to those added by
		// addviewninfo.
		viewdata.add(valueView);
		// 4、将上面的组件，增加到父布局中
		v.addView(valueView);
	}

	/**
	 * Must be called before the fragment's view is created, because onCreateView sends the first
	 * request with this id.
	 */
	public void setid(String id) {
		this.id = id;
	}

	/**
	 * Lets the host trigger a full reload of the page.
	 */
	public void getshuax() {
		httphqzdy();
	}
	/**
	 * Downloads one URL into PHOTO_DIR + filename on a background thread. It returns "1" on
	 * success, and null or "" on failure, which onPostExecute reports with a toast. filename is
	 * read when the task runs, not when it is created.
	 */
	private class DownloadTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... doc) {
			HttpURLConnection urlConnection;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(doc[0]);
				urlConnection = (HttpURLConnection) url.openConnection();
				// The network check comes after openConnection, which does not connect yet.
				// getResponseCode below sends the request.
				if (!NetUtils.isNetConnected(content)) {
					return null;
				} else if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				} else {
					// 获取远程文件
					is = urlConnection.getInputStream();
					fos = null;
					try {
						File dirFile = new File(PHOTO_DIR + filename);
						if (!dirFile.getParentFile().exists()) {
							// Creates the download folder on first use, before the file stream is
							// opened.
							dirFile.getParentFile().mkdirs();
						}
						fos = new FileOutputStream(PHOTO_DIR + filename);
						byte[] buffer = new byte[1024];
						int len = 0;
						// Copies the body in 1 KB chunks until read returns -1.
						while (-1 != (len = is.read(buffer))) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
						// The finally block below still closes both streams after this return.
						return "1";
					} catch (MalformedURLException e) {

					} catch (IOException e) {

					}
				}
			} catch (MalformedURLException e1) {

			} catch (IOException e1) {

			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {

					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {

					}
				}
			}
			// Reached only after an exception was caught, which onPostExecute treats as a failure.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// On success the path is remembered in ifxzok, so the next click on the same
			// attachment opens the saved file without downloading it again.
			if (result != null && result.equals("1")) {
				// 获取成功
				ifxzok = xzwj;
				new CallOtherOpeanFile().openFile(content,new File(PHOTO_DIR+filename));
			} else {
				ToastUtils.show(content,"获取文件失败");
			}
			super.onPostExecute(result);
		}
	}
}
