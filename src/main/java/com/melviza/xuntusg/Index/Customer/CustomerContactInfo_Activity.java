/*
 * Lets the user add a new contact for a customer or edit an existing one, then saves it to the
 * server. Intent extras give the customer and the contact id, and a missing or empty id becomes
 * "0", which marks a new contact. onCreate builds the popups and then makes two independent
 * requests. GetContactInfo returns the required-field flags, the edit permission and the custom
 * field definitions, and for an existing contact it also fills the form. The contact types come
 * from the preference cache or from GetDictData. Each custom field becomes a row in workxq_kzview,
 * and its value view goes into viewdata at the same index the field has in collectionzdy, which is
 * how bcdata serialises the values. Photos, for the avatar (tptype "1") or for a custom image
 * field (tptype "2"), are uploaded as base64 first, and the returned path is what the save sends.
 */
package com.melviza.xuntusg.Index.Customer;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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
import com.melviza.xuntusg.ChooseStringbqActivity;
import com.melviza.xuntusg.DanxAdapter;
import com.melviza.xuntusg.DxidAdapter;
import com.melviza.xuntusg.R;
import com.melviza.xuntusg.TyAdapter;

import constant.cliang;

import data.gzldata;
import data.khzdydata;
import data.lxrxqdata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.BASE64Util;
import util.DatePickerDialog;
import util.DateTimePickerDialog;
import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.bitmap.BitmapCut;
import util.hqtp;
import util.view.CircularImage;

/**
 * 客户 新增/编辑联系人
 * 
 * 
 */
public class CustomerContactInfo_Activity extends BaseActivity implements
		OnClickListener {
	private int dip2px15;
    /**
     * 5 dp in pixels. Its only use is as the width of the red required-mark strip to the left of
     * each custom row.
     */
    private int dip2px5;
    public int dip2px9;
    public int dip2px16;
	/**
	 * Title-bar confirm holder. initbar shows it for a new contact, and httphqzdy shows it when
	 * canEdit is "1". bcdata makes it unclickable while a save is in flight.
	 */
	private View nbtitlebar_wz_dj;
	private EditText khaddlxe_lxrmc,khaddlxe_lxrsj, khaddlxe_lxrdh,
			khaddlxe_lxryx, khaddlxe_bz, khaddlxe_lxrbm, khaddlxe_lxrzw;
	private TextView khaddlxe_lxrxb, khaddlxe_lxrlx, khaddlxe_lxrsr;
	/**
	 * Filled from the "data" array of GetContactInfo in edit mode. Only element 0 is ever read.
	 */
	private ArrayList<lxrxqdata> collectionxq = new ArrayList<lxrxqdata>();
	/**
	 * The two sex labels. The list position maps to sexid: position 0 gives "1" and any other
	 * position gives "0".
	 */
	private ArrayList<String> collectionxb = new ArrayList<String>();
	/**
	 * Id of the chosen contact type. It is set by a tap in poplx or by the edit-mode load, and
	 * bcdata refuses to save while it is null or empty.
	 */
	private String typeid;
	/**
	 * Contact types. They are either filtered from the cached list by tag "ContactType" or
	 * replaced wholesale by the GetDictData response.
	 */
	private ArrayList<gzldata> collectionlx = new ArrayList<gzldata>();
	/**
	 * Both popups are built once in onCreate and reused. popxz, by contrast, is rebuilt on every
	 * call.
	 */
	private PopupWindow popxb, poplx;
	private ListView lx_list;
	private DxidAdapter dxidAdapter;
	//性别 1先生 0女士
	private String sexid = "1";
	/**
	 * "0" for a new contact, otherwise the id of the contact being edited. It is sent to both
	 * GetContactInfo and SaveContact, and it decides whether the edit data is applied and how
	 * image rows start.
	 */
	private String id;
	private String customerId, customername;

    /**
     * Folder on external storage from which userSelectPath is built.
     */
    private static final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory() + "/XunTuPic");
    /**
     * Cropped avatar. It is kept from the moment the upload starts until its response, when
     * upimagedata shows it in khaddlxe_img.
     */
    private Bitmap imageCrop;
    private String picName = "pic.jpg";
    // 解析到的图片路径
    private String userSelectPath = PHOTO_DIR + "/"+picName;
    private CircularImage khaddlxe_img;
    private PopupWindow popxj;
    private LinearLayout workxq_kzview;
    /**
     * Server path of the avatar. It stays "" until an upload succeeds or the edit data supplies
     * one, and it is posted as "photo".
     */
    private String photourl = "";
    /**
     * "1" after the avatar row is tapped and "2" after a custom image row is tapped. The camera
     * callback and onActivityResult use it to choose between avatar handling (cropped,
     * upimagedata) and field handling (uncropped, upimagezdy).
     */
    private String tptype;
    //当前上传图片的自定义字段位置
    private int photowz;

    //必填字段
    private String requiredFields = "";
    /**
     * Adapter of the most recent multi-select popup. The OK button of that popup reads the checked
     * options from it.
     */
    private DxAdapter tyAdapter;
    private PopupWindow popxz;
    /**
     * Text size, in sp, for every dynamically built row.
     */
    private int dimension=13;
    /**
     * Custom field definitions in server order. Index i here must match index i in viewdata,
     * because bcdata pairs the two lists by position.
     */
    private ArrayList<khzdydata> collectionzdy = new ArrayList<khzdydata>();
    /**
     * One value view per custom field, kept in definition order. bcdata reads the text from it,
     * onActivityResult indexes it by request code, and upimagezdy indexes it by photowz.
     */
    private ArrayList<TextView> viewdata=new ArrayList<TextView>();
    /**
     * Thumbnail view of each image field, keyed by the field index.
     */
    private HashMap<Integer, ImageView> imagetp = new HashMap<Integer, ImageView>();
    /**
     * Bitmap chosen for each image field, keyed by the field index. It is stored before the upload
     * so that the upload response can display it.
     */
    private HashMap<Integer, Bitmap> Bitmapdx = new HashMap<Integer, Bitmap>();
    /**
     * "1" allows editing. It stays null until GetContactInfo answers.
     */
    private String canEdit;//可否编辑

    //拍照回调
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                // Only the first photo is used. The file name keeps its leading "/", so
                // ".../IMG_1.jpg" becomes "/IMG_1.jpg" and the path becomes external storage +
                // "/GalleryFinal/IMG_1.jpg".
                String photoPath = resultList.get(0).getPhotoPath();
                String fileName = photoPath.substring(photoPath.lastIndexOf("/"), photoPath.length());
                String path = Environment.getExternalStorageDirectory() + "/GalleryFinal" + fileName;
                // Without mounted external storage the result is dropped silently.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return;
                }
                Bitmap bitmap = hqtp.getBitmapFromFile(new File(path), 1080, 1920);
                // Custom image field: the bitmap is stored under photowz, uncropped, before the
                // upload, so upimagezdy's success handler can show it.
                if (bitmap != null && "2".equals(tptype)) {// 自定义图片字段
                    Bitmapdx.put(photowz, bitmap);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    try {
                        upimagezdy(BASE64Util.encryptBASE64Byte(baos.toByteArray()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (bitmap != null) {
                    // Avatar: the bitmap is cropped, compressed to JPEG at quality 100,
                    // base64-encoded and uploaded. imageCrop stays set for the success handler.
                    imageCrop = BitmapCut.ImageCrop(bitmap, false);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    imageCrop.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    try {
                        String base64Str = BASE64Util
                                .encryptBASE64Byte(byteArray);
                        upimagedata(base64Str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // GalleryFinal's error message is shown as it is.
            Toast.makeText(CustomerContactInfo_Activity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_khaddlxr);
		initbar();
		initview();
        // poplx must run before httplx, because a filled cache makes httplx set the adapter on
        // lx_list synchronously. xjpop must run before any image row is tapped.
        popxb();
        poplx();
        xjpop();

        // The two requests do not depend on each other, and which response arrives first is not
        // fixed.
        httphqzdy();
		httplx();
	}

    //绑定控件
	private void initbar() {
		// customerId is sent with the save, and customername is shown above the form.
		Intent it = getIntent();
		customerId = it.getStringExtra("customerId");
		customername = it.getStringExtra("customername");
		id = it.getStringExtra("id");
		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		TextView nbtitlebar_title = (TextView) findViewById(R.id.nbtitlebar_title);
		nbtitlebar_title.setText("新增联系人");
		nbtitlebar_wz_dj = findViewById(R.id.titlebar_btn_holder);
		nbtitlebar_wz_dj.setOnClickListener(this);

		TextView nbtitlebar_friends = (TextView) findViewById(R.id.titlebar_btn);
		nbtitlebar_friends.setText("确定");
		nbtitlebar_wz_dj.setOnClickListener(this);

		// New contact: the id becomes "0" and the confirm button is shown at once. For an existing
		// contact only the labels change here, and httphqzdy shows the button if canEdit is "1".
		if (id == null || id.equals("")) {
            id="0";
            nbtitlebar_wz_dj.setVisibility(View.VISIBLE);
		} else {
            nbtitlebar_friends.setText("保存");
			nbtitlebar_title.setText("编辑联系人");
		}
	}

	/**
	 * Looks up the static form views and registers the tap targets for sex, type, birthday and
	 * avatar. It also stores the pixel sizes that the dynamic rows use later.
	 */
	private void initview() {
		// dip2px15 holds 15 dp in pixels. It sets row padding and, multiplied by
		// three, the 45 dp photo thumbnail.
		dip2px15 = DisplayUtil.dip2px(this, 15);
        dip2px5 = DisplayUtil.dip2px(this, 5);
        dip2px9 = DisplayUtil.dip2px(this, 9);
        dip2px16 = DisplayUtil.dip2px(this, 16);
        khaddlxe_lxrmc = (EditText) findViewById(R.id.khaddlxe_lxrmc);
		khaddlxe_lxrbm = (EditText) findViewById(R.id.khaddlxe_lxrbm);
		khaddlxe_lxrzw = (EditText) findViewById(R.id.khaddlxe_lxrzw);
		khaddlxe_lxrdh = (EditText) findViewById(R.id.khaddlxe_lxrdh);
		khaddlxe_lxrsj = (EditText) findViewById(R.id.khaddlxe_lxrsj);
		khaddlxe_lxryx = (EditText) findViewById(R.id.khaddlxe_lxryx);
		khaddlxe_bz = (EditText) findViewById(R.id.khaddlxe_bz);

		khaddlxe_lxrsr = (TextView) findViewById(R.id.khaddlxe_lxrsr);
		khaddlxe_lxrxb = (TextView) findViewById(R.id.khaddlxe_lxrxb);
		khaddlxe_lxrlx = (TextView) findViewById(R.id.khaddlxe_lxrlx);

        khaddlxe_img = (CircularImage) findViewById(R.id.khaddlxe_img);

        findViewById(R.id.khaddlxe_lxrxb_dj).setOnClickListener(this);
		findViewById(R.id.khaddlxe_lxrlx_dj).setOnClickListener(this);
		findViewById(R.id.khaddlxe_lxrsr_dj).setOnClickListener(this);
        findViewById(R.id.khaddlxe_img_dj).setOnClickListener(this);

        TextView khaddlxr_text = (TextView) findViewById(R.id.khaddlxr_text);
        khaddlxr_text.setText(customername);
        // Container that receives every dynamically built custom-field row.
        workxq_kzview = (LinearLayout) findViewById(R.id.CustomFields);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        // tptype must be "1" before the popup opens, so that whichever picture comes back is
        // treated as the avatar.
        case R.id.khaddlxe_img_dj:
            //上传图片
            tptype="1";
            // The popup is centred on the screen. khaddlxe_lxrmc only supplies the window to
            // attach to.
            popxj.showAtLocation(khaddlxe_lxrmc, Gravity.CENTER, 0, 0);
            break;
        case R.id.nbtitlebar_back:
			finish();
			break;
		case R.id.khaddlxe_lxrxb_dj:
			popxb.showAtLocation(khaddlxe_lxrmc, Gravity.CENTER, 0, 0);
			break;
		case R.id.khaddlxe_lxrlx_dj:
            // The type list stays empty until httplx has filled it, so a tap before that only
            // shows a toast.
            if(collectionlx.size()>0){
                poplx.showAtLocation(khaddlxe_lxrmc, Gravity.CENTER, 0, 0);
            }else{
                Toast.makeText(this,"还未加载到数据",Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.khaddlxe_lxrsr_dj:
			// The picker starts at the current time. getStringDate keeps only the day, as
			// yyyy-MM-dd.
			DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis());
			dialog
					.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void OnDateTimeSet(AlertDialog dialog, long date) {
							khaddlxe_lxrsr.setText(getStringDate(date));
						}
					});
			dialog.show();
			break;
		case R.id.titlebar_btn_holder:
			bcdata();
			break;
        case R.id.xianjipop_item1:
            // Opens the gallery with request code 20, and the answer comes back in
            // onActivityResult.
            xiance();
            popxj.dismiss();
            break;
        case R.id.xianjipop_item2:
            // The camera result is delivered to mOnHanlderResultCallback, not to onActivityResult.
            GalleryFinal.openCamera(1002, mOnHanlderResultCallback);
            popxj.dismiss();
            break;
        case R.id.push_cancel:
            popxj.dismiss();
            break;
		default:
			break;
		}
	}

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // addviewinfo starts the tag picker with the field index as request code. For example, the
        // field at index 3 uses request code 3, so the label goes to viewdata.get(3). An empty
        // label leaves the old text in place.
        if(resCode==10 && data!=null){
            String label = data.getStringExtra("label");
            if(!label.equals("")){
                TextView textView = viewdata.get(reqCode);
                textView.setText(label);
            }
        }
        //图片处理
        if ("1".equals(tptype)) {
            if (reqCode == 20 && resCode == RESULT_OK) {// 从相册取图片
                Uri imgUri = data.getData();
                ContentResolver cr = this.getContentResolver();
                String SDState = Environment.getExternalStorageState();
                try {
                    if (SDState.equals(Environment.MEDIA_MOUNTED)) {
                        Bitmap bitmap = null;
                        bitmap = hqtp.getBitmapFromurl(cr.openInputStream(imgUri), 360, 640, imgUri, cr);
                        if (bitmap != null) {
                            // Same processing as the camera avatar: crop, JPEG at quality 100,
                            // base64, then upimagedata.
                            imageCrop = BitmapCut.ImageCrop(bitmap, false);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            imageCrop.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] byteArray = baos.toByteArray();
                            try {
                                String base64Str = BASE64Util
                                        .encryptBASE64Byte(byteArray);
                                upimagedata(base64Str);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.i("内存卡错误", "请检查您的内存卡");
                    }
                }catch (FileNotFoundException e) {

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Field mode: the image is read from the file at userSelectPath and uploaded for field
            // photowz.
            if (reqCode == 10 && resCode == RESULT_OK) {
                String SDState = Environment.getExternalStorageState();
                if (!SDState.equals(Environment.MEDIA_MOUNTED)) {
                    return;
                }
                Bitmap bitmap = hqtp.getBitmapFromFile(new File(userSelectPath),
                        1080, 1920);
                if(bitmap!=null){
                    Bitmapdx.put(photowz, bitmap);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    try {
                        String base64Str = BASE64Util
                                .encryptBASE64Byte(byteArray);
                        upimagezdy(base64Str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A gallery pick for a custom image field is stored uncropped under photowz and then
            // uploaded.
            if (reqCode == 20 && resCode == RESULT_OK) {// 从相册取图片
                Uri imgUri = data.getData();
                ContentResolver cr = this.getContentResolver();
                String SDState = Environment.getExternalStorageState();
                try {
                    if (SDState.equals(Environment.MEDIA_MOUNTED)) {
                        Bitmap bitmap = null;
                        bitmap = hqtp.getBitmapFromurl(cr.openInputStream(imgUri), 360, 640, imgUri, cr);
                        if (bitmap != null) {
                            Bitmapdx.put(photowz, bitmap);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] byteArray = baos.toByteArray();
                            try {
                                String base64Str = BASE64Util
                                        .encryptBASE64Byte(byteArray);
                                upimagezdy(base64Str);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.i("内存卡错误", "请检查您的内存卡");
                    }
                } catch (FileNotFoundException e) {
                    Log.e("Exception", e.getMessage(), e);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uploads the avatar as an "ImageData" form parameter. On success the response body becomes
     * photourl and the cropped image appears in the round view.
     */
    private void upimagedata(String base64Str) {
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> parames = new HashMap<String, String>();
            parames.put("ImageData", base64Str);
            // The upload base is everything before the first "AppInterface" in interfaceUrl. For
            // "abc/AppInterface/def" it is "abc/", to which the upload handler name is appended.
            int l = interfaceUrl.indexOf("AppInterface");
            String upimg_url = interfaceUrl.substring(0, l);
            ToastUtils.show(this, "正在上传...");
            HTTPUtils
                    .postVolley(upimg_url + "UploadBase64.ashx?FileName=Upload.jpg&AppId="+appId,
                            parames, new VolleyListener() {
                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    ToastUtils.show(CustomerContactInfo_Activity.this,
                                            "上传失败");
                                }
                                @Override
                                public void onResponse(String response) {
                                    // A body containing "错误" counts as a failed upload. Any other
                                    // body is taken as the stored file path.
                                    if (response.contains("错误")) {
                                        ToastUtils.show(CustomerContactInfo_Activity.this,
                                                "上传失败");
                                    } else {
                                        ToastUtils.show(CustomerContactInfo_Activity.this,
                                                "上传成功");
                                        // imageCrop was set just before the upload started, so it
                                        // is the picture that was sent.
                                        khaddlxe_img.setImageBitmap(imageCrop);
                                        photourl = response;
                                    }
                                }
                            });
        } else {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same upload as upimagedata, but the returned path is written into the value view of custom
     * field photowz, which is where bcdata will read it.
     */
    private void upimagezdy(String base64Str) {
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> parames = new HashMap<String, String>();
            parames.put("ImageData", base64Str);
            int l = interfaceUrl.indexOf("AppInterface");
            String upimg_url = interfaceUrl.substring(0, l);
            ToastUtils.show(this, "正在上传...");
            HTTPUtils
                    .postVolley(upimg_url + "UploadBase64.ashx?FileName=Upload.jpg&AppId="+appId,
                            parames, new VolleyListener() {
                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    ToastUtils.show(CustomerContactInfo_Activity.this,
                                            "上传失败");
                                }
                                @Override
                                public void onResponse(String response) {
                                    if (response.contains("错误")) {
                                        ToastUtils.show(CustomerContactInfo_Activity.this,
                                                "上传失败");
                                    } else {
                                        ToastUtils.show(CustomerContactInfo_Activity.this,
                                                "上传成功");
                                        // photowz is read when the response arrives, so the result
                                        // goes to whichever image row was tapped last.
                                        TextView viewtp = viewdata.get(photowz);
                                        viewtp.setText(response);
                                        //显示图片
                                        ImageView imageView = imagetp.get(photowz);
                                        Bitmap bitmap = Bitmapdx.get(photowz);
                                        imageView.setImageBitmap(bitmap);
                                        // INVISIBLE rather than GONE keeps the text's space, so
                                        // the weighted layout of the row does not shift when the
                                        // thumbnail appears.
                                        viewtp.setVisibility(View.INVISIBLE);
                                        imageView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
        } else {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    //保存数据
    private void bcdata() {
		// Validates and then posts the contact. Custom fields are checked first and the built-in
		// fields after them, and the first failed check shows a toast and stops.
		if (NetUtils.isNetConnected(this)) {
            // Each custom field is written as "t1\tvalue\tt3", and the fields are joined by "\n"
            // with no newline at the end. For example, two fields with t1 "a"/"b", values "x"/""
            // and t3 "1"/"6" give "a\tx\t1\nb\t\t6".
            StringBuffer customvalues=new StringBuffer();
            for (int i = 0; i < viewdata.size(); i++) {
                TextView textView = viewdata.get(i);
                khzdydata khzdydata = collectionzdy.get(i);
                String t1 = khzdydata.getT1();
                customvalues.append(t1+"\t");
                String text = textView.getText().toString();
                String t5 = khzdydata.getT5();
                // A t5 of "1" marks the field as required. An empty value stops the save, and the
                // toast names the field by t2.
                if(t5.equals("1") && text.equals("")){
                    Toast.makeText(this,khzdydata.getT2()+"为必填项",Toast.LENGTH_SHORT).show();
                    return;
                }
                customvalues.append(text+"\t");
                String t3 = khzdydata.getT3();
                if(i==viewdata.size()-1){
                    customvalues.append(t3);
                }else{
                    customvalues.append(t3+"\n");
                }
            }
            String name = khaddlxe_lxrmc.getText().toString();
			String groupName = khaddlxe_lxrbm.getText().toString();
			String mobile = khaddlxe_lxrsj.getText().toString();
			String tel = khaddlxe_lxrdh.getText().toString();
			String title = khaddlxe_lxrzw.getText().toString();

			// The contact name is required whatever requiredFields contains.
			if (name.equals("")) {
				Toast.makeText(this, "请填写联系人名称", Toast.LENGTH_SHORT).show();
				return;
			}
			// indexOf("Tel") also matches inside "TelOrMobile", so that case is excluded here.
			// With requiredFields "TelOrMobile", the Tel and Mobile checks are skipped and only
			// the combined check further down runs.
			if(requiredFields.indexOf("Tel")>=0 && requiredFields.indexOf("TelOrMobile")<0){
                if(tel.equals("")){
                    Toast.makeText(this, "请填写电话号码", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if(requiredFields.indexOf("Mobile")>=0 && requiredFields.indexOf("TelOrMobile")<0){
                if(mobile.equals("")){
                    Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if(requiredFields.indexOf("Title")>=0){
                if(title.equals("")){
                    Toast.makeText(this, "请填写联系人职务", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // At least one of the two numbers must be filled in. With tel "" and mobile "138", the
            // check passes.
            if(requiredFields.indexOf("TelOrMobile")>=0){
                if(mobile.equals("") && tel.equals("")){
                    Toast.makeText(this, "请填写联系人的电话或者手机", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
			// A type must be chosen, either from the popup or from the edit data.
			if (typeid == null || typeid.equals("")) {
				Toast.makeText(this, "请选择联系人类型", Toast.LENGTH_SHORT).show();
				return;
			}
			String email = khaddlxe_lxryx.getText().toString();
			String memo = khaddlxe_bz.getText().toString();
			// "" if no birthday was ever picked or loaded.
			String birthdate = khaddlxe_lxrsr.getText().toString();
			Map<String, String> parames = new HashMap<String, String>();
			// token, appId and interfaceUrl are not declared in this class, so they are inherited
			// from BaseActivity.
			parames.put("token", token);
			parames.put("id", id);
			parames.put("name", name);
			parames.put("customerId", customerId);
			parames.put("type", typeid);
			parames.put("sex", sexid);
			parames.put("groupName", groupName);
			parames.put("title", title);
			parames.put("tel", tel);
			parames.put("mobile", mobile);
			parames.put("email", email);
            parames.put("birthdate", birthdate);
            parames.put("photo", photourl);
			parames.put("memo", memo);
            parames.put("customFieldData", customvalues.toString());
            // Blocks a second submit while this request is pending. It is re-enabled on a network
            // error or on a non-empty response.
            nbtitlebar_wz_dj.setClickable(false);
            if(id.equals("0")){
                Toast.makeText(this, "正在保存...", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "正在修改...", Toast.LENGTH_SHORT).show();
            }
			HTTPUtils.postVolley(cliang.all_url + "SaveContact", parames,
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							ToastUtils.show(CustomerContactInfo_Activity.this, "保存失败");
                            nbtitlebar_wz_dj.setClickable(true);
						}
						@Override
						public void onResponse(String response) {
							if (response != null && !response.equals("")) {
                                nbtitlebar_wz_dj.setClickable(true);
								// A response whose value (cut 8/3) is 1 counts as success. The
								// activity then finishes with result code 2 and an empty intent.
								if (response.length()>11&&response.substring(8, response.length()-3).equals("1")) {
                                    ToastUtils.show(CustomerContactInfo_Activity.this, "保存成功");
									Intent intent = new Intent();
									setResult(2, intent);
									finish();
								} else {
                                    // Any other non-empty body is treated as a rejected save, and
                                    // the toast suggests a duplicate contact number.
                                    ToastUtils.show(CustomerContactInfo_Activity.this, "保存失败，系统中可能存在联系方式重复的联系人！");
								}
							}
						}
					});
		} else {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

    //客户联系人type
	private void httplx() {
		// Reads the cached dictionary list "alllx" from the "companydata" preferences, and fetches
		// from the server only when the cache is empty.
		String[] appstr = new String[] { "alllx" };
		HashMap<String, String> appmap = SharedPreferencesUtils.getBySp(this,
				"companydata", appstr);
		String mapdata = appmap.get("alllx");
		if (mapdata.equals("")) {
			if (NetUtils.isNetConnected(this)) {
				Map<String, String> parames = new HashMap<String, String>();
				parames.put("token", token);
                // Asks only for the ContactType dictionary, so the response needs no tag
                // filtering.
                parames.put("dictType", "ContactType");
				HTTPUtils.postVolley(
						cliang.all_url + "GetDictData",parames,
						new VolleyListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
							}
							@Override
							public void onResponse(String data) {
								if (data != null && !data.equals("")) {
									// The JSON list is taken as the body minus its first 8 and
									// last 3 characters.
									String substring = data.substring(8,
											data.length() - 3);
									Gson gson = new Gson();
									// The list is replaced rather than filled. The popup's item
									// listener reads collectionlx at click time, so it sees the
									// new list.
									collectionlx = gson
											.fromJson(
													substring,
													new TypeToken<List<gzldata>>() {
													}.getType());
									dxidAdapter = new DxidAdapter(
											CustomerContactInfo_Activity.this,
											collectionlx);
									lx_list.setAdapter(dxidAdapter);
								}
							}
						});
			} else {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}
		} else {
			ArrayList<gzldata> collectioninfo = new ArrayList<>();
			Gson gson = new Gson();
			ArrayList<gzldata> fromJson = gson.fromJson(mapdata,
					new TypeToken<List<gzldata>>() {
					}.getType());
			// The cached list holds entries of several tags. Only those tagged "ContactType" are
			// appended to collectionlx.
			for (int i = 0; i < fromJson.size(); i++) {
                gzldata gzldata = fromJson.get(i);
                String tag = gzldata.getTag();
				if(tag.equals("ContactType")){
                    collectionlx.add(gzldata);
                }
			}
			dxidAdapter = new DxidAdapter(
					CustomerContactInfo_Activity.this,
                    collectionlx);
			lx_list.setAdapter(dxidAdapter);
		}
	}

    //获取详情数据
	private void httphqzdy() {
		// Runs for a new contact too, with id "0", because the same response delivers
		// requiredFields, canEdit and the custom field definitions.
		if (NetUtils.isNetConnected(this)) {
			Map<String, String> parames = new HashMap<String, String>();
			parames.put("token", token);
			parames.put("id", id);
			HTTPUtils.postVolley(cliang.all_url + "GetContactInfo", parames,
					new VolleyListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                        }
                        @Override
                        public void onResponse(String data) {
                            if (data != null && !data.equals("")) {
                                try {
                                    // The body minus its first and last character is parsed as one
                                    // JSON object.
                                    String substring = data.substring(1,data.length()-1);
                                    JSONObject jsonObject=new JSONObject(substring);
                                    String xqdata = jsonObject.getString("data");
                                    String customFields = jsonObject.getString("customFields");
                                    // getString throws JSONException if a key is missing. The
                                    // catch below then leaves the form as far as it was filled.
                                    requiredFields = jsonObject.getString("requiredFields");
                                    canEdit = jsonObject.getString("canEdit");//可否编辑 1可
                                    // Shows the confirm button only when canEdit is "1". Nothing
                                    // here hides it again.
                                    if(canEdit.equals("1")){
                                        nbtitlebar_wz_dj.setVisibility(View.VISIBLE);
                                    }
                                    // Only an existing contact has a record to load into the form.
                                    if(!id.equals("0")){
                                        Gson gson=new Gson();
                                        collectionxq = gson
                                                .fromJson(
                                                        xqdata,
                                                        new TypeToken<List<lxrxqdata>>() {
                                                        }.getType());
                                        lxrxqdata lxrxqdata = collectionxq.get(0);
                                        String name = lxrxqdata.getName();
                                        String tel = lxrxqdata.getTel();
                                        String mobile = lxrxqdata.getMobile();
                                        String email = lxrxqdata.getEmail();
                                        String memo = lxrxqdata.getMemo();
                                        String groupName = lxrxqdata.getGroupName();
                                        String title = lxrxqdata.getTitle();
                                        String birthdate = lxrxqdata.getBirthdate();
                                        String typeName = lxrxqdata.getTypeName();
                                        khaddlxe_lxrmc.setText(name);
                                        khaddlxe_lxrbm.setText(groupName);
                                        khaddlxe_lxrsj.setText(mobile);
                                        khaddlxe_lxrdh.setText(tel);
                                        khaddlxe_lxryx.setText(email);
                                        khaddlxe_bz.setText(memo);
                                        khaddlxe_lxrzw.setText(title);

                                        // Uses the same mapping as popxb, so "1" shows 先生 and any
                                        // other value shows 女士.
                                        sexid = lxrxqdata.getSex();
                                        // Setting typeid here lets an edited contact be saved
                                        // without reopening the type popup.
                                        typeid = lxrxqdata.getType();

                                        photourl = lxrxqdata.getPhoto();

                                        khaddlxe_lxrsr.setText(birthdate);
                                        if (sexid.equals("1")) {
                                            khaddlxe_lxrxb.setText("先生");
                                        } else {
                                            khaddlxe_lxrxb.setText("女士");
                                        }
                                        khaddlxe_lxrlx.setText(typeName);
                                        //显示图片
                                        UILUtils.displayImagejiao(cliang.cstp_url+photourl, khaddlxe_img);

                                        // Without edit permission, the seven EditTexts are made
                                        // unusable for input.
                                        if(!canEdit.equals("1")){
                                            khaddlxe_lxrmc.setEnabled(false);
                                            khaddlxe_lxrmc.setFocusable(false);
                                            khaddlxe_lxrbm.setEnabled(false);
                                            khaddlxe_lxrbm.setFocusable(false);
                                            khaddlxe_lxrsj.setEnabled(false);
                                            khaddlxe_lxrsj.setFocusable(false);
                                            khaddlxe_lxrdh.setEnabled(false);
                                            khaddlxe_lxrdh.setFocusable(false);
                                            khaddlxe_lxryx.setEnabled(false);
                                            khaddlxe_lxryx.setFocusable(false);
                                            khaddlxe_bz.setEnabled(false);
                                            khaddlxe_bz.setFocusable(false);
                                            khaddlxe_lxrzw.setEnabled(false);
                                            khaddlxe_lxrzw.setFocusable(false);
                                        }
                                    }
                                    if(requiredFields==null){
                                        requiredFields="";
                                    }
                                    // Reveals the red markers beside the built-in fields.
                                    // "TelOrMobile" also contains both "Tel" and "Mobile", so it
                                    // reveals both markers.
                                    if(requiredFields.indexOf("Tel")>=0){
                                        findViewById(R.id.reqTel).setVisibility(View.VISIBLE);
                                    }
                                    if(requiredFields.indexOf("Mobile")>=0){
                                        findViewById(R.id.reqMobile).setVisibility(View.VISIBLE);
                                    }
                                    if(requiredFields.indexOf("Title")>=0){
                                        findViewById(R.id.reqTitle).setVisibility(View.VISIBLE);
                                    }
                                    if(!customFields.equals("")){
                                        // Field definitions arrive as "\n"-separated lines of
                                        // "\t"-separated columns t1..t6. Trailing empty columns
                                        // are kept, so a line with empty t5 and t6 still has its
                                        // five parts; a line without t6 gets t6 = "".
                                        String[] split = customFields.split("\n");
                                        for (int i = 0; i < split.length; i++) {
                                            String[] cols = split[i].split("\t", -1);
                                            if(cols.length==6){
                                                khzdydata khzdydata = new khzdydata(cols[0],cols[1],cols[2],cols[3],cols[4],cols[5]);
                                                collectionzdy.add(khzdydata);
                                            }else{
                                                khzdydata khzdydata = new khzdydata(cols[0],cols[1],cols[2],cols[3],cols[4],"");
                                                collectionzdy.add(khzdydata);
                                            }
                                        }
                                        // Runs once collectionzdy is complete, and appends one row
                                        // per definition to workxq_kzview.
                                        BindCustomFields();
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
    //绑定创建新视图
    private void BindCustomFields() {
        // Chooses the row kind from t3. Codes 1 and 5 give text input, 6 gives numeric input, 2
        // and 3 give single choice, 4 gives the tag picker, 7 a date, 8 a red read-only notice and
        // 9 an image. Any other code gets only a placeholder view.
        for (int i = 0; i < collectionzdy.size(); i++) {
            khzdydata khzdydata = collectionzdy.get(i);
            String t2 = khzdydata.getT2();//名称
            String t3 = khzdydata.getT3();//类型
            String t6 = khzdydata.getT6();//文本内容
            String t4 = khzdydata.getT4();//文本下选项
            if (t3.equals("1")) {
                addview("String", t2, t6, 1,"");
            } else if (t3.equals("2")) {
                addviewinfo("Join", t2, t4,t6,i,"");
            } else if (t3.equals("3")) {
                addviewinfo("Join", t2, t4,t6,i,"");
            } else if (t3.equals("4")) {
                addviewinfo("bq", t2,t4, t6,i,"");
            } else if (t3.equals("5")) {
                addview("String", t2, t6, 1,"");
            } else if (t3.equals("6")) {
                addview("Number", t2, t6, 1,"");
            } else if (t3.equals("7")) {
                addviewinfo("Date", t2, t4,t6,i,"");
            } else if (t3.equals("8")) {
                addviewinfo("Tip", t2, t4,t6,1,"");
            } else if (t3.equals("9")) {
                addviewinfo("photo", t2, t4,t6,i,"");
            } else {
                //占位，保持与字段下标对应
                TextView placeholder = new TextView(this);
                viewdata.add(placeholder);
            }
        }
    }

    /**
     * Builds a tap-to-choose row: a title, a value TextView registered in viewdata, an optional
     * thumbnail, the mark strip and a divider. A tap handler is attached only when the contact is
     * new or editable.
     */
    private void addviewinfo(final String type, String name, final String data, String text, final int i, String require) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dip2px15,dip2px15,dip2px15,dip2px15);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParams);

        TextView lblTitle = new TextView(this);
        // A "Tip" row is a notice. It shows a red title with a colon and puts data (t4) in the
        // value view instead of the stored text.
        if(type.equals("Tip")){
            lblTitle.setText(name+"：");
            lblTitle.setTextColor(getResources().getColor(R.color.red));
        }else{
            lblTitle.setText(name);
            lblTitle.setTextColor(getResources().getColor(R.color.zt_color_black));
        }
        lblTitle.setTextSize(COMPLEX_UNIT_SP, dimension);
        row.addView(lblTitle);

        final TextView lblValue = new TextView(this);
        if(type.equals("Tip")){
            lblValue.setGravity(Gravity.LEFT);
            lblValue.setText(data);
            lblValue.setTextColor(getResources().getColor(R.color.red));
        }else{
            lblValue.setGravity(Gravity.RIGHT);
            lblValue.setText(text);
            lblValue.setTextColor(getResources().getColor(R.color.zt_color_black));
        }
        lblValue.setTextSize(COMPLEX_UNIT_SP, dimension);
        // Weight 1 makes the value take the rest of the row's width, with its text aligned right.
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        valueParams.gravity = Gravity.CENTER_VERTICAL;
        lblValue.setLayoutParams(valueParams);
        lblValue.setHint("请选择" + name);
        lblValue.setHintTextColor(getResources().getColor(R.color.zt_color_gray));
        row.addView(lblValue);
        // Registered before any type-specific work, so the position in viewdata matches the field
        // index i.
        viewdata.add(lblValue);

        //是否为图片
        ImageView workxq_icon=null;
        // An image row adds a 45 dp thumbnail to the right of the value text.
        if (type.equals("photo")) {
            workxq_icon = new ImageView(this);
            workxq_icon.setScaleType(ScaleType.FIT_XY);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dip2px15*3, dip2px15*3);
            iconParams.gravity=Gravity.CENTER_VERTICAL;
            workxq_icon.setLayoutParams(iconParams);
            row.addView(workxq_icon);
            // When editing, a stored .jpg or .png path is shown as a thumbnail. The hidden value
            // keeps the part from the last "/" on, so "up/a.jpg" becomes "/a.jpg".
            if(!id.equals("0")){
                if(text.contains(".jpg") || text.contains(".png")){
                    UILUtils.displayImage(cliang.cstp_url + text, workxq_icon);
                    lblValue.setVisibility(View.INVISIBLE);
                    lblValue.setText(text.substring(text.lastIndexOf("/"), text.length()));
                }else{
                    lblValue.setText("");
                    workxq_icon.setVisibility(View.GONE);
                    lblValue.setHint("请上传图片");
                }
            }else{
                workxq_icon.setVisibility(View.GONE);
                lblValue.setHint("请上传图片");
            }
            // Registered under i, which is the photowz value its tap handler sets.
            imagetp.put(i,workxq_icon);
        }

        LinearLayout markRow = new LinearLayout(this);
        markRow.setOrientation(LinearLayout.HORIZONTAL);
        markRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        View view = new View(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                dip2px5, LinearLayout.LayoutParams.MATCH_PARENT));
        view.setBackgroundResource(R.color.red);
        // Every call in this class passes "", so the strip stays INVISIBLE but still takes its 5
        // dp, which keeps the rows aligned.
        if (require.equals("1")) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        markRow.addView(view);
        markRow.addView(row);

        LinearLayout rowHolder = new LinearLayout(this);
        rowHolder.setOrientation(LinearLayout.VERTICAL);
        rowHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        View divider = new View(this);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                2);
        dividerParams.leftMargin = dip2px15;
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundResource(R.color.xian_color_dan_gray);
        rowHolder.addView(markRow);
        rowHolder.addView(divider);
        workxq_kzview.addView(rowHolder);

        // Read-only contacts get no tap handlers. Note and numeric rows never get one.
        if(id.equals("0") || (canEdit!=null && canEdit.equals("1"))){
            if(type.equals("Date")){
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog dialog = new DatePickerDialog(CustomerContactInfo_Activity.this, System.currentTimeMillis());
                        dialog.setOnDateTimeSetListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void OnDateTimeSet(AlertDialog dialog, long date, String strfs) {
                                // The picker's extra string is appended after the date with a
                                // space, for example "2020-01-02 am" when it returns "am".
                                lblValue.setText(getStringDate(date)+" "+strfs);
                            }
                        });
                        dialog.show();
                    }
                });
            }else if(type.equals("MultiOptions") || type.equals("Join")){
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(data.equals("")){
                            ToastUtils.show(CustomerContactInfo_Activity.this, "没有可选的选项");
                        }else{
                            if(type.equals("MultiOptions")){
                                popxz(data,1,lblValue);
                            }else{
                                popxz(data,0,lblValue);
                            }
                        }

                    }
                });
            }else if(type.equals("bq")){
                // Opens the tag picker with the option list. The request code i sends the chosen
                // label back to this field through onActivityResult.
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(data.equals("")){
                            ToastUtils.show(CustomerContactInfo_Activity.this, "没有可选的内容");
                        }else{
                            Intent intent = new Intent(CustomerContactInfo_Activity.this, ChooseStringbqActivity.class);
                            intent.putExtra("data", data);
                            startActivityForResult(intent, i);
                        }
                    }
                });
            }else if(type.equals("photo")){
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both values must be set before the popup opens, so that the later result
                        // is routed to this field and not to the avatar.
                        photowz=i;
                        tptype="2";
                        popxj.showAtLocation(khaddlxe_lxrmc, Gravity.CENTER, 0, 0);
                    }
                });
            }
        }
    }

    /**
     * Builds a free-input row: a gray title followed by an EditText. The mark strip is sized like
     * the one in addviewinfo, and qzfs is "" in every call here.
     */
    private void addview(String type, String name, String text, int require,String qzfs) {
        LinearLayout row = new LinearLayout(this);
        row.setPadding(dip2px15,dip2px15,dip2px15,dip2px15);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParams);

        TextView tv_qdxm = new TextView(this);
        tv_qdxm.setText(name);
        tv_qdxm.setTextSize(COMPLEX_UNIT_SP,dimension);
        tv_qdxm.setTextColor(getResources().getColor(R.color.zt_color_gray));
        row.addView(tv_qdxm);

        // addedit creates the EditText and registers it in viewdata, which keeps the index
        // alignment with collectionzdy.
        addedit(this, row, require, qzfs, type, text, name);

        LinearLayout markRow = new LinearLayout(this);
        markRow.setOrientation(LinearLayout.HORIZONTAL);
        markRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        View view = new View(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                dip2px5, LinearLayout.LayoutParams.MATCH_PARENT));
        view.setBackgroundResource(R.color.red);
        if (qzfs.equals("1")) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        markRow.addView(view);
        markRow.addView(row);

        LinearLayout rowHolder = new LinearLayout(this);
        rowHolder.setOrientation(LinearLayout.VERTICAL);
        rowHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        View divider = new View(this);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                2);
        dividerParams.leftMargin = dip2px15;
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundResource(R.color.xian_color_dan_gray);
        rowHolder.addView(markRow);
        rowHolder.addView(divider);
        workxq_kzview.addView(rowHolder);
    }

    /**
     * Creates a borderless, right-aligned EditText that fills the row. A "Number" row gets the
     * numeric keyboard, and the box is added to viewdata before it is attached.
     */
    private void addedit(Activity context, ViewGroup container, int qzzt, final String text, String type, String value, String nametext) {
        EditText editText = new EditText(context);
        editText.setPadding(dip2px15, 0, 0, 0);
        editText.setText(value);
        editText.setGravity(Gravity.RIGHT);
        if (type.equals("Number")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editText.setHint("请填写" + nametext);
        editText.setHintTextColor(context.getResources().getColor(R.color.zt_color_gray));
        editText.setTextColor(context.getResources().getColor(R.color.zt_color_black));
        // A null background removes the default underline, so the box blends into the row.
        editText.setBackground(null);
        editText.setTextSize(COMPLEX_UNIT_SP, dimension);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(editParams);
        viewdata.add(editText);

        container.addView(editText);
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone; for example 0
     * gives "1970-01-01" under UTC.
     */
    public static String getStringDate(Long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Builds the sex chooser. The tap position sets both the label and sexid.
     */
    private void popxb() {
		collectionxb.add("先生");
		collectionxb.add("女士");
		View inflate = getLayoutInflater().inflate(R.layout.popup_city, null);
		// A tap on the dimmed background outside the list closes the popup.
		inflate.findViewById(R.id.pop_bg).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popxb.dismiss();
					}
				});
		ListView city_list = (ListView) inflate.findViewById(R.id.city_list);
		TyAdapter tyAdapter = new TyAdapter(this, collectionxb);
		city_list.setAdapter(tyAdapter);
		city_list.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String data = collectionxb.get(position);
						khaddlxe_lxrxb.setText(data);
						// Position 0 (先生) maps to "1", and position 1 (女士) maps to "0". This
						// matches how httphqzdy displays sexid.
						if (position == 0) {
							sexid = "1";
						} else {
							sexid = "0";
						}
						popxb.dismiss();
					}
				});
		// Focusable with a background drawable, so the back key and touches outside close the
		// popup.
		popxb = new PopupWindow(inflate, LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, true);
		popxb.setBackgroundDrawable(new BitmapDrawable());
		popxb.setFocusable(true);
	}

	/**
	 * Builds the type chooser without an adapter. httplx sets lx_list's adapter once the types are
	 * available.
	 */
	private void poplx() {
		View inflate = getLayoutInflater().inflate(R.layout.popup_city, null);
		inflate.findViewById(R.id.pop_bg).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						poplx.dismiss();
					}
				});
		lx_list = (ListView) inflate.findViewById(R.id.city_list);
		lx_list.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// collectionlx is read at tap time, so taps follow the list as httplx last
						// set it.
						gzldata gzldata = collectionlx.get(position);
						String name = gzldata.getName();
						typeid = gzldata.getId();
						khaddlxe_lxrlx.setText(name);
						poplx.dismiss();
					}
				});
		poplx = new PopupWindow(inflate, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		poplx.setBackgroundDrawable(new BitmapDrawable());
		poplx.setFocusable(true);
	}

    /**
     * Builds a new chooser popup on each call from a comma-separated option string. Type 0 picks
     * one option with a tap; any other type shows checkboxes with OK and cancel buttons, and OK
     * writes the joined selection into textView.
     */
    private void popxz(String data,int type,final TextView textView) {
        View inflate = getLayoutInflater().inflate(R.layout.popup_city, null);
        ListView city_list = (ListView) inflate.findViewById(R.id.city_list);
        if (!data.equals("")) {
            // "A,B,C" becomes three options in that order.
            String[] split = data.split(",");
            final ArrayList<String> spdata = new ArrayList();
            for (int i = 0; i < split.length; i++) {
                spdata.add(split[i]);
            }
            if (type==0) {
                DanxAdapter tyAdapter = new DanxAdapter(this, spdata);
                city_list.setAdapter(tyAdapter);
                city_list.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        String option = spdata.get(position);
                        textView.setText(option);
                        popxz.dismiss();
                    }
                });
            }else{
                tyAdapter = new DxAdapter(spdata);
                city_list.setAdapter(tyAdapter);
                // Lists of more than four options are capped at 600 px so that the OK/cancel bar
                // stays reachable.
                if(spdata.size()>4){
                    LinearLayout.LayoutParams listParams=(LinearLayout.LayoutParams) city_list.getLayoutParams();
                    listParams.height=600;
                    city_list.setLayoutParams(listParams);
                }
                inflate.findViewById(R.id.popuo_city_bar).setVisibility(View.VISIBLE);
                inflate.findViewById(R.id.popuo_city_qx).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popxz.dismiss();
                    }
                });
                inflate.findViewById(R.id.popuo_city_ok).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes the checked options, comma-joined in list order, into the field's
                        // value view.
                        String retrunstring = tyAdapter.getstring();
                        textView.setText(retrunstring);
                        popxz.dismiss();
                    }
                });
            }
        }
        // An empty data string yields a popup with an empty list. The callers in addviewinfo show
        // a toast instead of calling with empty data.
        popxz = new PopupWindow(inflate, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        popxz.setBackgroundDrawable(new BitmapDrawable());
        popxz.setFocusable(true);
        popxz.showAtLocation(workxq_kzview, Gravity.CENTER, 0, 0);
    }

    //选择图片
    private void xiance() {
		// Asks any image provider for content. The chosen Uri comes back with request code 20.
		Intent in = new Intent();
		in.setType("image/*");
		in.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(in, 20);
	}

    /**
     * Builds the photo source popup. Its gallery, camera and cancel items all go to this
     * activity's onClick.
     */
    private void xjpop() {
        // 底部弹出框
        View view = getLayoutInflater().inflate(
                R.layout.xianjipop, null);

        view.findViewById(R.id.xianjipop_item1).setOnClickListener(this);
        view.findViewById(R.id.xianjipop_item2).setOnClickListener(this);
        view.findViewById(R.id.push_cancel).setOnClickListener(this);

        popxj = new PopupWindow(view,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        popxj.setBackgroundDrawable(new BitmapDrawable());
        popxj.setFocusable(true);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.khaddlxr, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Caches the views of one workxq_listitem row so that DxAdapter can reuse recycled rows.
     */
    public class ViewHolder {
        TextView workxq_title;
        ImageView workxq_icon;
        View ll_constact;
    }

    /**
     * Multi-select list adapter. xzdata holds one flag per option, at the same index, and every
     * flag starts false.
     */
    class DxAdapter extends BaseAdapter {
        private ArrayList<Boolean> xzdata = new ArrayList<>();
        ArrayList<String> data;
        public DxAdapter(ArrayList<String> collectionData){
            data=collectionData;
            for (int i = 0; i < collectionData.size(); i++) {
                xzdata.add(false);
            }
        }
        /**
         * Joins the checked options with commas and leaves no trailing comma. With options A, B, C
         * and only A and C checked, it returns "A,C"; with none checked it returns "".
         */
        public String getstring(){
            StringBuffer stringBuffer=new StringBuffer();
            for (int i = 0; i < xzdata.size(); i++) {
                Boolean xzzt = xzdata.get(i);
                if(xzzt){
                    String s = data.get(i);
                    stringBuffer.append(s+",");
                }
            }
            if (stringBuffer.length()!=0){
                return stringBuffer.substring(0,stringBuffer.length()-1);
            }else{
                return "";
            }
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
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.workxq_listitem,null);
                holder.workxq_title = (TextView) convertView.findViewById(R.id.workxq_title);
                holder.workxq_icon = (ImageView) convertView.findViewById(R.id.workxq_icon);
                holder.ll_constact = convertView.findViewById(R.id.listitem_payment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The flag is captured when the row is bound. Each tap flips it and rebinds through
            // notifyDataSetChanged, so the next tap sees the new value.
            final Boolean checked = xzdata.get(position);
            if(checked){
                holder.workxq_icon.setBackgroundResource(R.drawable.choose);
            }else{
                holder.workxq_icon.setBackgroundResource(R.drawable.unchoose);
            }
            holder.workxq_icon.setVisibility(View.VISIBLE);
            // The toggle hangs on the row's listitem_payment view, not on the ListView item click.
            holder.ll_constact.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    xzdata.set(position,!checked);
                    notifyDataSetChanged();
                }
            });
            holder.workxq_title.setText(data.get(position));
            return convertView;
        }

    }
}
