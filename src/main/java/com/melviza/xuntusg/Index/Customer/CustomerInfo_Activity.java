/*
 * Lets a user create a new customer or edit an existing one, then submits the record to the
 * server. onCreate builds the fixed views and popups first, then starts asynchronous requests
 * whose replies can arrive in any order. GetCustomerInfo2 supplies the form setup: hidden rows,
 * required fields, edit rights, the record when editing, and server-defined custom fields. The
 * other requests fill the pickers for type, origin, sea type, city and labels. Each custom field
 * adds exactly one view to viewdata, in the same order as collectionzdy, and bcdata,
 * onActivityResult and the photo upload all find a field by that shared index. bcdata checks the
 * chosen ids and typed text against requiredFields, posts them to SaveCustomerEx, and on success
 * or after a server-requested workflow returns result code 2.
 */
package com.melviza.xuntusg.Index.Customer;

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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.melviza.xuntusg.Index.WorkFlow.WorkFlowStart_Activity;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.gzldata;
import data.khxqdata;
import data.khzdydata;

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
import util.CityPickerDialog;
import util.DatePickerDialog;
import util.DialogUtils;
import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.Stringzz;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.hqtp;

/**
 * Serves as the click listener for every view registered with this, and onClick dispatches by view
 * id. token, appId and interfaceUrl are used below but not declared here, so they are inherited.
 */
public class CustomerInfo_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Customer id from the launching intent. initbar turns a missing extra into "0", and the later
     * branches treat "0" as creating a new customer and any other value as editing that customer.
     */
    private String id;
    private EditText txtName, txtContact, txtMobile, txtTel, txtEmail, txtAddress,txtMemo;
    private TextView txtOriginType, txtType, txtCity, txtLabel, txtSeaType;

    /**
     * 5 dp in pixels, the width of the red required-field bar beside each custom-field row.
     */
    private int dip2px5;

    /**
     * The most recent option popup created by popxz. Its item and button listeners dismiss through
     * this field, so it has to point at the window currently on screen.
     */
    private PopupWindow popxz;


    private ImageView rank1, rank2, rank3, rank4, rank5;

    private ListView customerType_List, originType_List;

    /**
     * Customer type and origin options. They come either from the cached dictionary in httpkhly or
     * from the GetDictData replies, which replace the list objects. The popup item listeners read
     * these fields at tap time, so they see the replacement.
     */
    private ArrayList<gzldata> collectionkhlx = new ArrayList<gzldata>();
    private ArrayList<gzldata> collectionkhly = new ArrayList<gzldata>();
    /**
     * Raw area data passed unchanged to CityPickerDialog. It is null until GetArea answers, and
     * the city row refuses to open while it is null or empty.
     */
    private String citydata;
    /**
     * Records parsed from GetCustomerInfo2 when editing; only the first element fills the form.
     */
    private ArrayList<khxqdata> collectionxq = new ArrayList<khxqdata>();


    private PopupWindow pop_customerType, pop_originType;

    /**
     * Form state sent by bcdata. area1, area2, customerType and originType mean "nothing chosen"
     * when "0"; bcdata turns an empty type or origin into "0". requiredFields and inVisibleFields
     * are server strings searched by substring. khbq is the raw label list for the picker, and
     * bqname holds the chosen labels with commas. rank stays "0" until a star is tapped or a
     * record loads.
     */
    private String area1 = "0", area2 = "0", customerType = "", originType = "", seaTypeId = "", seaTypeName = "", requiredFields = "",
            mobileVerify = "0", inVisibleFields = "", rank = "0", khbq = "", bqname = "";

    public int dip2px9,dip2px16;

    private ListView seaType_list;

    private PopupWindow popseaType, popxj;

    private ArrayList<gzldata> collectionseaType = new ArrayList<gzldata>();

    /**
     * Text size in sp for every custom-field title and value.
     */
    private int dimension = 13;

    /**
     * Custom field definitions from GetCustomerInfo2, in server order; entry i describes the field
     * whose value view is viewdata entry i.
     */
    private ArrayList<khzdydata> collectionzdy = new ArrayList<khzdydata>();
    private LinearLayout workxq_kzview;

    /**
     * One value view per custom field, in collectionzdy order. Typed fields get EditTexts, picked
     * fields get TextViews, and unknown types get a detached placeholder, so bcdata can pair
     * values with definitions by position.
     */
    private ArrayList<TextView> viewdata = new ArrayList<TextView>();

    /**
     * 15 dp in pixels. It sets custom-row padding and the divider's left inset, and three times
     * this value is the photo thumbnail size.
     */
    private int dip2px15;

    /**
     * Edit-rights flag from GetCustomerInfo2; "1" lets an existing customer's pickers and picked
     * custom fields be changed. It is null until that reply arrives.
     */
    private String canEdit;

    private View nbtitlebar_wz_dj,lblMemo;

    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/XunTuPic");

    /**
     * Index of the photo field the user tapped last. It is set on tap and read again when the
     * upload reply arrives, so the reply lands on whichever photo row was tapped most recently.
     */
    private int photowz;

    private String picName = "pic.jpg";

    private String userSelectPath = PHOTO_DIR + "/" + picName;

    /**
     * Thumbnail view for each photo field, keyed by custom-field index.
     */
    private HashMap<Integer, ImageView> imagetp = new HashMap<Integer, ImageView>();

    /**
     * Decoded bitmap for each photo field index. It is kept from decoding until the upload reply,
     * when it is shown in the matching imagetp view.
     */
    private HashMap<Integer, Bitmap> Bitmapdx = new HashMap<Integer, Bitmap>();

    /**
     * Order matters here. initbar sets id before initview and httphqzdy read it. The popups are
     * built before the dictionary loaders, because httpkhly, httpkhlx and httpseaType set adapters
     * on the popups' ListViews, and httpkhly does so at once when the cache is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khadd);
        initbar();
        initview();
        httphqzdy();
        popkhlx();
        popkhly();
        popseaType();
        xjpop();
        httpcitydata();
        httpkhbq();
        httpkhly();
        httpseaType();
    }

    /**
     * Reads the id extra and sets up the title bar. For a new customer the save holder is made
     * visible here; for an edit it is made visible in the GetCustomerInfo2 reply, once the
     * configuration has loaded.
     */
    private void initbar()
    {
        id = getIntent().getStringExtra("id");

        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);

        TextView txt = (TextView) findViewById(R.id.nbtitlebar_title);
        txt.setText("新增客户");

        // Clickable holder of the save button; bcdata makes it unclickable while a save request is
        // in flight.
        nbtitlebar_wz_dj = findViewById(R.id.titlebar_btn_holder);
        nbtitlebar_wz_dj.setOnClickListener(this);
        TextView txtbtn = (TextView) findViewById(R.id.titlebar_btn);
        txtbtn.setText("保存");

        if (id == null)
        {
            id = "0";
            nbtitlebar_wz_dj.setVisibility(View.VISIBLE);
        } else
        {
            txt.setText("编辑客户");
        }
    }

    /**
     * Looks up the fixed form views. Picker rows get click listeners here only for a new customer;
     * for an edit they are wired in the GetCustomerInfo2 reply, and only when canEdit is "1".
     */
    private void initview()
    {
        dip2px15 = DisplayUtil.dip2px(this, 15);
        dip2px5 = DisplayUtil.dip2px(this, 5);
        dip2px9 = DisplayUtil.dip2px(this, 9);
        dip2px16 = DisplayUtil.dip2px(this, 16);


        txtName = (EditText) findViewById(R.id.txtName);
        txtContact = (EditText) findViewById(R.id.txtContact);
        txtMemo = (EditText) findViewById(R.id.txtMemo);
        txtMobile = (EditText) findViewById(R.id.txtMobile);
        txtTel = (EditText) findViewById(R.id.txtTel);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtAddress = (EditText) findViewById(R.id.txtAddress);
        txtOriginType = (TextView) findViewById(R.id.txtOriginType);
        txtType = (TextView) findViewById(R.id.txtType);
        txtSeaType = (TextView) findViewById(R.id.txtSeaType);
        txtCity = (TextView) findViewById(R.id.txtCity);
        txtLabel = (TextView) findViewById(R.id.txtLabel);
        rank1 = (ImageView) findViewById(R.id.rank1);
        rank2 = (ImageView) findViewById(R.id.rank2);
        rank3 = (ImageView) findViewById(R.id.rank3);
        rank4 = (ImageView) findViewById(R.id.rank4);
        rank5 = (ImageView) findViewById(R.id.rank5);


        if (id.equals("0"))
        {
            findViewById(R.id.tdOriginType).setOnClickListener(this);
            findViewById(R.id.tdType).setOnClickListener(this);
            findViewById(R.id.tdLabel).setOnClickListener(this);
            findViewById(R.id.tdCity).setOnClickListener(this);
            findViewById(R.id.tdSeaType).setOnClickListener(this);
        }

        rank1.setOnClickListener(this);
        rank2.setOnClickListener(this);
        rank3.setOnClickListener(this);
        rank4.setOnClickListener(this);
        rank5.setOnClickListener(this);

        // The voiceRemind preference decides whether the memo editor shows directly. Until it is
        // "1", a label stands in for the editor, and tapping it first shows a tip about voice
        // input.
        Map<String, ?> voiceRemindStrMap = SharedPreferencesUtils.getBySp(CustomerInfo_Activity.this, "userdata", "voiceRemind");
        if (!((String) voiceRemindStrMap.get("voiceRemind")).equals("1"))
        {
            lblMemo = findViewById(R.id.lblMemo);
            lblMemo.setVisibility(View.VISIBLE);
            txtMemo.setVisibility(View.GONE);

            lblMemo.setOnClickListener(this);
        }
        workxq_kzview = (LinearLayout) findViewById(R.id.CustomFields);
    }

    /**
     * Each picker case refuses with a toast until its data has loaded. The photo-source cases
     * close the chooser before starting the album or camera.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.nbtitlebar_back:
                finish();
                break;
            case R.id.titlebar_btn_holder:
                bcdata();
                break;
            // Star 1 never changes its own image. A rank of N lights stars 2 to N and clears the
            // rest; for example, tapping rank3 sets rank "3", lights stars 2 and 3 and clears 4
            // and 5.
            case R.id.rank1:
                rank = "1";
                rank2.setImageResource(R.drawable.sc_no);
                rank3.setImageResource(R.drawable.sc_no);
                rank4.setImageResource(R.drawable.sc_no);
                rank5.setImageResource(R.drawable.sc_no);
                break;
            case R.id.rank2:
                rank = "2";
                rank2.setImageResource(R.drawable.sc_ok);
                rank3.setImageResource(R.drawable.sc_no);
                rank4.setImageResource(R.drawable.sc_no);
                rank5.setImageResource(R.drawable.sc_no);
                break;
            case R.id.rank3:
                rank = "3";
                rank2.setImageResource(R.drawable.sc_ok);
                rank3.setImageResource(R.drawable.sc_ok);
                rank4.setImageResource(R.drawable.sc_no);
                rank5.setImageResource(R.drawable.sc_no);
                break;
            case R.id.rank4:
                rank = "4";
                rank2.setImageResource(R.drawable.sc_ok);
                rank3.setImageResource(R.drawable.sc_ok);
                rank4.setImageResource(R.drawable.sc_ok);
                rank5.setImageResource(R.drawable.sc_no);
                break;
            case R.id.rank5:
                rank = "5";
                rank2.setImageResource(R.drawable.sc_ok);
                rank3.setImageResource(R.drawable.sc_ok);
                rank4.setImageResource(R.drawable.sc_ok);
                rank5.setImageResource(R.drawable.sc_ok);
                break;
            // An empty list means neither the cached dictionary nor GetDictData has supplied
            // customer types yet.
            case R.id.tdType:
                if (collectionkhlx.size() == 0)
                {
                    Toast.makeText(this, "还未加载到数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The popup covers the whole window centred; txtName only serves as the anchor
                // view.
                pop_customerType.showAtLocation(txtName, Gravity.CENTER, 0, 0);
                break;
            case R.id.tdOriginType:
                if (collectionkhly.size() == 0)
                {
                    Toast.makeText(this, "还未加载到数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                pop_originType.showAtLocation(txtName, Gravity.CENTER, 0, 0);
                break;
            case R.id.tdCity:
                if (citydata == null || citydata.equals(""))
                {
                    Toast.makeText(this, "还未加载到数据", Toast.LENGTH_SHORT).show();
                } else
                {
                    // The dialog callback passes three strings. The first is only displayed in
                    // txtCity, the second is saved as area1, and the third as area2, which is the
                    // value the City requirement in bcdata checks.
                    CityPickerDialog inputServer = new CityPickerDialog(this, citydata);
                    inputServer.setOnDateTimeSetListener(new CityPickerDialog.OnCityDateTimeSetListener()
                    {
                        @Override
                        public void OnDateTimeSet(AlertDialog dialog, String sheng, String city, String qu)
                        {
                            txtCity.setText(sheng);
                            area1 = city;
                            area2 = qu;
                        }
                    });
                    inputServer.show();
                }
                break;
            case R.id.tdLabel:
                if (khbq == null || khbq.equals(""))
                {
                    Toast.makeText(this, "还未加载到数据", Toast.LENGTH_SHORT).show();
                } else
                {
                    // Request code 1 routes the result to the label branch of onActivityResult,
                    // which reads the name extra into bqname.
                    Intent it = new Intent(this, CustomerLabel_Activity.class);
                    it.putExtra("bq", khbq);
                    it.putExtra("type", "Customer");
                    startActivityForResult(it, 1);
                }
                break;
            case R.id.tdSeaType:
                if (collectionseaType.size() == 0)
                {
                    Toast.makeText(this, "还未加载到数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                popseaType.showAtLocation(txtName, Gravity.CENTER, 0, 0);
                break;
            // Album: the chooser is closed, then xiance launches the image picker with request
            // code 20.
            case R.id.xianjipop_item1:
                popxj.dismiss();
                xiance();
                break;
            case R.id.xianjipop_item2:
                popxj.dismiss();

                // The camera result comes back through mOnHanlderResultCallback, not
                // onActivityResult; 1002 is the request code handed to it.
                GalleryFinal.openCamera(1002,mOnHanlderResultCallback);
                break;
            case R.id.push_cancel:
                popxj.dismiss();
                break;
            case R.id.lblMemo:
                // Confirming the tip reveals the memo editor and stores voiceRemind as "1", so
                // initview shows the editor directly from then on.
                DialogUtils.showDialogok(CustomerInfo_Activity.this, "一般输入法都支持语音转文字来录入信息（点击输入键盘中的语音图标来开启）", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        lblMemo.setVisibility(View.GONE);
                        txtMemo.setVisibility(View.VISIBLE);
                        Map<String, String> voiceRemindStrMap = new HashMap<String, String>();
                        voiceRemindStrMap.put("voiceRemind", "1");
                        SharedPreferencesUtils.saveBySp(CustomerInfo_Activity.this, "userdata", voiceRemindStrMap);
                    }
                }, null);

                break;
        }
    }


    /**
     * 选择结果回调
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback()
    {
        // Uses only the first photo. The file is reopened by name under the GalleryFinal folder of
        // external storage. For a path ending in /IMG_1.jpg, picname is "/IMG_1.jpg" with the
        // slash, and filePath is that folder followed by "/IMG_1.jpg". hqtp decodes it with 1080
        // and 1920 as size arguments; the bitmap is then kept under photowz, re-encoded as JPEG at
        // quality 100, Base64-encoded and uploaded.
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList)
        {
            if (resultList != null)
            {
                String path = resultList.get(0).getPhotoPath();
                int zo = path.lastIndexOf("/");
                String picname = path.substring(zo, path.length());

                // picname already starts with a slash, so none is added between the folder and the
                // name.
                String filePath = Environment.getExternalStorageDirectory() + "/GalleryFinal" + picname;

                //判断sdcard是否存在
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    // Without mounted external storage the photo is dropped with no message to the
                    // user.
                    return;
                }

                File ff = new File(filePath);
                Bitmap bitmap = hqtp.getBitmapFromFile(ff, 1080, 1920);

                if (bitmap != null)
                {
                    // Stored before uploading so the reply handler in upimagedata can show this
                    // bitmap for the same photowz index.
                    Bitmapdx.put(photowz, bitmap);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] b = baos.toByteArray();
                    try
                    {
                        String fpathTou = BASE64Util.encryptBASE64Byte(b);
                        upimagedata(fpathTou);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Shows the library's error text as a toast; nothing else changes.
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg)
        {
            Toast.makeText(CustomerInfo_Activity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 相册
     */
    private void xiance()
    {
        // Asks any app that can supply an image; the result returns to onActivityResult with
        // request code 20.
        Intent intent = new Intent()
                .setType("image/*")
                .setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 20);
    }

    /**
     * Routes results by request and result code. Code 1 comes from the customer label picker.
     * resultCode 10 comes from a custom label field whose request code is its viewdata index. Code
     * 120 comes from the workflow screen and code 20 from the album.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The checks below are independent ifs, not else-ifs. A custom label field at index 1 also
        // uses requestCode 1; its resultCode 10 belongs to the branch after this one.
        if (requestCode == 1 && resultCode != 10 && data != null)
        {
            // bqname keeps the commas and is what bcdata sends as label; only the displayed text
            // swaps each comma for |.
            bqname = data.getStringExtra("name");
            if (!bqname.equals(""))
            {
                txtLabel.setText(bqname.replace(",", "|"));
            }
        }

        // requestCode here is the custom field's index, so the chosen label goes into that field's
        // value view. An empty label leaves the old text in place.
        if (resultCode == 10 && data != null)// 返回的东西不为空
        {
            String label = data.getStringExtra("label");
            if (!label.equals(""))
            {
                viewdata.get(requestCode).setText(label);//显示
            }
        }

        // Returning from the workflow screen finishes this activity with result 2, whatever that
        // screen returned. This is the same result a plain successful save gives.
        if (requestCode == 120)
        {
            Intent it = new Intent();
            setResult(2, it);
            finish();
        }

        // Album image: decoded from the content stream by hqtp with 360 and 640 as size arguments,
        // then stored under photowz and uploaded the same way as a camera photo.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK)
        {
            Uri originalUri = data.getData();
            ContentResolver resolver = getContentResolver();

            String status = Environment.getExternalStorageState();

            // A FileNotFoundException from opening the content URI is only logged; the user sees
            // nothing.
            try
            {
                if (status.equals(Environment.MEDIA_MOUNTED))//判断sdcard是否存在
                {
                    Bitmap bitmap = hqtp.getBitmapFromurl(resolver.openInputStream(originalUri), 360, 640, originalUri, resolver);//显得到bitmap图片
                    if (bitmap != null)
                    {
                        Bitmapdx.put(photowz, bitmap);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] b = baos.toByteArray();

                        try
                        {
                            String fpathTou = BASE64Util.encryptBASE64Byte(b);

                            upimagedata(fpathTou);

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }

                } else
                {
                    Log.i("内存卡错误", "请检查您的内存卡");
                }

            } catch (FileNotFoundException e)
            {
                Log.e("Exception", e.getMessage(), e);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * 上传图片
     */
    private void upimagedata(String data)
    {

        // Posts a Base64 JPEG to UploadBase64.ashx with this app's appId. A reply that does not
        // contain 错误 is taken as the stored file name: it goes into the photo field's hidden value
        // view, which bcdata later sends, and the kept bitmap takes that view's place on screen.
        // Offline, only a toast is shown.
        if (NetUtils.isNetConnected(this))
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("ImageData", data);

            // The upload handler sits at the root of interfaceUrl: everything before the first
            // AppInterface is kept, so a URL of the form root + AppInterface + rest yields root.
            int axx = interfaceUrl.indexOf("AppInterface");
            String interf = interfaceUrl.substring(0, axx);

            ToastUtils.show(this, "正在上传...");

            HTTPUtils.postVolley(interf + "UploadBase64.ashx?FileName=Upload.jpg&AppId=" + appId, map, new VolleyListener()
            {
                @Override
                public void onErrorResponse(VolleyError arg0)
                {
                    ToastUtils.show(CustomerInfo_Activity.this, "上传失败");
                }

                @Override
                public void onResponse(String response)
                {
                    if (response.contains("错误"))
                    {
                        ToastUtils.show(CustomerInfo_Activity.this, "上传失败");
                    } else
                    {
                        ToastUtils.show(CustomerInfo_Activity.this, "上传成功");
                        // photowz is read now, at reply time, so the file name goes to the photo
                        // row tapped most recently.
                        TextView textView = viewdata.get(photowz);
                        textView.setText(response);

                        ImageView imageView = imagetp.get(photowz);
                        imageView.setImageBitmap(Bitmapdx.get(photowz));
                        // INVISIBLE keeps the value view's layout space, so the thumbnail that
                        // follows it stays at the end of the row.
                        textView.setVisibility(View.INVISIBLE);
                        imageView.setVisibility(View.VISIBLE);

                    }

                }
            });

        } else
        {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Validates the form and saves it. Custom fields are checked first, then the fixed fields in a
     * set order; the first failure shows a toast and returns without sending anything. Offline,
     * only a toast is shown.
     */
    private void bcdata()
    {
        if (NetUtils.isNetConnected(this))
        {
            // customFieldData has one line per field: T1, the value text and T3, separated by
            // tabs, with a newline between fields and none after the last. For example, fields a
            // and b with values x and empty and types 1 and 6 give: a tab x tab 1, newline, b tab
            // tab 6.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < viewdata.size(); i++)
            {
                TextView textView = viewdata.get(i);
                khzdydata data = collectionzdy.get(i);

                sb.append(data.getT1() + "\t");

                String info = textView.getText().toString();
                // A T5 of "1" marks a required custom field, and its title T2 names it in the
                // message.
                if (data.getT5().equals("1") && info.equals(""))
                {
                    Toast.makeText(this, data.getT2() + "为必填项", Toast.LENGTH_SHORT).show();
                    return;
                }
                sb.append(info + "\t");
                if (i == viewdata.size() - 1)
                {
                    sb.append(data.getT3());
                } else
                {
                    sb.append(data.getT3() + "\n");
                }
            }

            // Fixed fields are read only after every custom field has passed its required check.
            String name = txtName.getText().toString();
            String contact = txtContact.getText().toString();
            String mobile = txtMobile.getText().toString();
            String tel = txtTel.getText().toString();
            String email = txtEmail.getText().toString();
            String address = txtAddress.getText().toString();

            // The customer name is required whatever requiredFields says.
            if (name.equals(""))
            {
                Toast.makeText(this, "请填写客户名称", Toast.LENGTH_SHORT).show();
                return;
            }

            // requiredFields is matched by substring, so each field name works as a flag inside
            // one server string.
            if (requiredFields.indexOf("Contact") >= 0 && contact.equals(""))
            {
                Toast.makeText(this, "请填写联系人名称", Toast.LENGTH_SHORT).show();
                return;
            }

            // An unchosen type or origin is sent as "0", which is also the value the required
            // checks compare against.
            if (customerType.equals("")) customerType = "0";
            if (requiredFields.indexOf("CustomerType") >= 0 && customerType.equals("0"))
            {
                Toast.makeText(this, "请选择客户类型", Toast.LENGTH_SHORT).show();
                return;
            }

            if (originType.equals("")) originType = "0";
            if (requiredFields.indexOf("OriginType") >= 0 && originType.equals("0"))
            {
                Toast.makeText(this, "请选择客户来源", Toast.LENGTH_SHORT).show();
                return;
            }

            // City is judged by area2 alone, the third value from the city dialog or the record's
            // Area2.
            if (requiredFields.indexOf("City") >= 0 && (area2.equals("0") || area2.equals("")))
            {
                Toast.makeText(this, "请选择客户所在城市", Toast.LENGTH_SHORT).show();
                return;
            }

            if (requiredFields.indexOf("Address") >= 0 && address.equals(""))
            {
                Toast.makeText(this, "请填写客户的地址", Toast.LENGTH_SHORT).show();
                return;
            }

            // Label is judged by bqname, set either by the label picker or from the loaded record.
            if (requiredFields.indexOf("Label") >= 0 && bqname.equals(""))
            {
                Toast.makeText(this, "请选择客户标签", Toast.LENGTH_SHORT).show();
                return;
            }

            // Tel and Mobile also occur inside TelOrMobile, so these two checks stand aside when
            // TelOrMobile is present and the either-one check below applies instead. For example,
            // requiredFields of TelOrMobile with only a mobile filled in passes.
            if (requiredFields.indexOf("Tel") >= 0 && requiredFields.indexOf("TelOrMobile") < 0 && tel.equals(""))
            {
                Toast.makeText(this, "请填写电话号码", Toast.LENGTH_SHORT).show();
                return;
            }

            if (requiredFields.indexOf("Mobile") >= 0 && requiredFields.indexOf("TelOrMobile") < 0 && mobile.equals(""))
            {
                Toast.makeText(this, "请填写客户手机", Toast.LENGTH_SHORT).show();
                return;
            }

            // With TelOrMobile, either number is enough; only both empty is refused.
            if (requiredFields.indexOf("TelOrMobile") >= 0 && mobile.equals("") && tel.equals(""))
            {
                Toast.makeText(this, "请填写客户的电话或者手机", Toast.LENGTH_SHORT).show();
                return;
            }

            boolean whether = false;
            // With mobileVerify "1", a non-empty mobile has to pass Stringzz's test against 1[3-9]
            // followed by nine digits and also be exactly 11 characters long. An empty mobile
            // skips the check. For example, a 1, then a 3, then nine more digits (11 characters)
            // passes.
            if (mobileVerify.equals("1"))
            {
                if (!mobile.equals(""))
                {
                    whether = Stringzz.isTrue(mobile, "1[3-9][0-9]{9}") ? true : false;

                    if (whether && mobile.length() != 11)
                    {
                        whether = false;
                    }

                    if (!whether)
                    {
                        Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            String memo=txtMemo.getText().toString();


            // An id of "0" asks the server to create a customer; any other id updates that
            // customer. extraData is sent empty.
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", id);
            map.put("name", name);
            map.put("contact", contact);
            map.put("type", customerType);
            map.put("originType", originType);
            map.put("label", bqname);
            map.put("area1", area1);
            map.put("area2", area2);
            map.put("mobile", mobile);
            map.put("tel", tel);
            map.put("seaType", seaTypeId);
            map.put("email", email);
            map.put("address", address);
            map.put("rank", rank);
            map.put("memo", memo);
            map.put("customFieldData", sb.toString());
            map.put("extraData", "");

            // The save button stays unclickable until the error handler or a non-empty reply
            // re-enables it, so a second tap cannot send the same record while the first is
            // pending.
            nbtitlebar_wz_dj.setClickable(false);

            if (id.equals("0"))
            {
                Toast.makeText(this, "正在保存...", Toast.LENGTH_SHORT).show();
            } else
            {
                Toast.makeText(this, "正在修改...", Toast.LENGTH_SHORT).show();
            }

            // the token is left out of the log
            Map<String, String> logMap = new HashMap<String, String>(map);
            logMap.remove("token");
            Log.e("SaveCustomer", logMap.toString());

            HTTPUtils.postVolley(cliang.all_url + "SaveCustomerEx", map, new VolleyListener()
            {
                @Override
                public void onErrorResponse(VolleyError arg0)
                {
                    if (id.equals("0"))
                    {
                        ToastUtils.show(CustomerInfo_Activity.this, "保存失败");
                    } else
                    {
                        ToastUtils.show(CustomerInfo_Activity.this, "修改失败");
                    }

                    nbtitlebar_wz_dj.setClickable(true);
                }

                @Override
                public void onResponse(String response)
                {
                    if (response == null || response.equals(""))
                    {
                        return;
                    }
                    nbtitlebar_wz_dj.setClickable(true);

                    // The JSON object is cut out by dropping a fixed 9-character prefix and
                    // 4-character suffix. The dictionary replies use 8 and 3, and GetCustomerInfo2
                    // uses 1 and 1.
                    int bd = response.length();
                    String kg = response.substring(9, bd - 4);

                    String data = "";
                    try
                    {
                        JSONObject js = new JSONObject(kg);
                        data = js.getString("data");

                        // A data value of "1" means saved and "0" means refused; anything else is
                        // read as a workflow description.
                        if (data.equals("1"))
                        {
                            if (id.equals("0"))
                            {
                                ToastUtils.show(CustomerInfo_Activity.this, "保存成功");
                            } else
                            {
                                ToastUtils.show(CustomerInfo_Activity.this, "修改成功");
                            }
                            Intent it = new Intent();
                            setResult(2, it);
                            finish();
                        } else if (data.equals("0"))
                        {
                            if (id.equals("0"))
                                ToastUtils.show(CustomerInfo_Activity.this, "无法新增（可能存在名称或联系方式重复的客户）");
                            else
                                ToastUtils.show(CustomerInfo_Activity.this, "无法新增（可能存在名称或联系方式重复的客户）");
                        } else
                        { //流程
                            // A workflow answer needs exactly four newline-separated parts. Part 0
                            // is ignored, and parts 1 to 3 become the id, name and flowId extras.
                            // With any other count nothing happens, and the re-enabled button
                            // allows another try.
                            String[] datals = data.split("\n");
                            if (datals.length == 4)
                            {
                                String workflowInfoId = datals[1];
                                String workflowName = datals[2];
                                String workFlow = datals[3];

                                Intent it = new Intent(CustomerInfo_Activity.this, WorkFlowStart_Activity.class);
                                it.putExtra("id", workflowInfoId);
                                it.putExtra("name", workflowName);
                                it.putExtra("flowId", workFlow);
                                startActivityForResult(it, 120);
                            }
                        }


                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }


                }
            });
        } else
        {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the Customer label list into khbq. onErrorResponse does nothing, so after a failure
     * khbq stays empty and the label row keeps refusing to open.
     */
    private void httpkhbq()
    {
        if (NetUtils.isNetConnected(CustomerInfo_Activity.this))
        {

            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("type", "Customer");


            HTTPUtils.postVolley(cliang.all_url + "GetLabels", map, new VolleyListener()
            {
                @Override
                public void onErrorResponse(VolleyError arg0)
                {
                }

                @Override
                public void onResponse(String response)
                {
                    if (response != null && !response.equals(""))
                    {


                        int bd = response.length();
                        // Labels are kept as the raw string between the first 8 and last 3
                        // characters and handed as-is to CustomerLabel_Activity. Until this reply
                        // arrives khbq is empty, and the label picker refuses to open.
                        khbq = response.substring(8, bd - 3);
                    }

                }
            });

        } else
        {
            Toast.makeText(CustomerInfo_Activity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Fills the origin and type lists. When the companydata preference alllx holds a cached
     * dictionary, both lists come from it by tag, with no network call. Otherwise types come from
     * httpkhlx and origins from the GetDictData request below.
     */
    private void httpkhly()
    {
        Map<String, ?> alllxmap = SharedPreferencesUtils.getBySp(CustomerInfo_Activity.this, "companydata", "alllx");
        String alllx = (String) alllxmap.get("alllx");
        if (!alllx.equals(""))
        {
            ArrayList<gzldata> datals = new ArrayList<gzldata>();
            Gson gson = new Gson();
            datals = gson.fromJson(alllx, new TypeToken<List<gzldata>>()
            {
            }.getType());

            // Entries with other tags are skipped. Items are appended to the empty lists created
            // with the fields, and each entry can match at most one tag.
            for (int i = 0; i < datals.size(); i++)
            {
                gzldata g = datals.get(i);
                if (g.getTag().equals("CustomerOrigin"))
                {
                    collectionkhly.add(g);
                }
                if (g.getTag().equals("CustomerType"))
                {
                    collectionkhlx.add(g);
                }
            }

            DxidAdapter adapter = new DxidAdapter(this, collectionkhlx);
            customerType_List.setAdapter(adapter);
            DxidAdapter adapterkhly = new DxidAdapter(this, collectionkhly);
            originType_List.setAdapter(adapterkhly);

        } else
        {
            // Network path for types; it runs even when offline, in which case both this and the
            // origin branch show the offline toast.
            httpkhlx();

            if (NetUtils.isNetConnected(CustomerInfo_Activity.this))
            {

                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                map.put("dictType", "CustomerOrigin");


                HTTPUtils.postVolley(cliang.all_url + "GetDictData", map, new VolleyListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError arg0)
                    {
                    }

                    @Override
                    public void onResponse(String response)
                    {
                        if (response != null && !response.equals(""))
                        {


                            int bd = response.length();
                            // The same framing as the other dictionary replies: removing 8
                            // characters from the front and 3 from the end leaves the JSON array
                            // Gson parses.
                            String kg = response.substring(8, bd - 3);

                            ArrayList<gzldata> datals = new ArrayList<gzldata>();
                            Gson gson = new Gson();
                            datals = gson.fromJson(kg, new TypeToken<List<gzldata>>()
                            {
                            }.getType());

                            // Replacing the list object is enough, because the origin popup's item
                            // listener reads collectionkhly at tap time.
                            collectionkhly = datals;
                            DxidAdapter adapter = new DxidAdapter(CustomerInfo_Activity.this, datals);
                            originType_List.setAdapter(adapter);

                        }

                    }
                });

            } else
            {
                Toast.makeText(CustomerInfo_Activity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Fetches the CustomerType dictionary and replaces collectionkhlx and the type popup's
     * adapter. httpkhly calls it only when no cached dictionary exists. Errors are ignored, and
     * the type row keeps showing the not-loaded toast.
     */
    private void httpkhlx()
    {
        if (NetUtils.isNetConnected(CustomerInfo_Activity.this))
        {

            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("dictType", "CustomerType");


            HTTPUtils.postVolley(cliang.all_url + "GetDictData", map, new VolleyListener()
            {
                @Override
                public void onErrorResponse(VolleyError arg0)
                {
                }

                @Override
                public void onResponse(String response)
                {
                    if (response != null && !response.equals(""))
                    {


                        int bd = response.length();
                        String kg = response.substring(8, bd - 3);

                        ArrayList<gzldata> datals = new ArrayList<gzldata>();
                        Gson gson = new Gson();
                        datals = gson.fromJson(kg, new TypeToken<List<gzldata>>()
                        {
                        }.getType());

                        collectionkhlx = datals;
                        DxidAdapter adapter = new DxidAdapter(CustomerInfo_Activity.this, datals);
                        customerType_List.setAdapter(adapter);

                    }

                }
            });

        } else
        {
            Toast.makeText(CustomerInfo_Activity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads sea types from GetSeaType into collectionseaType and the sea-type popup; until it
     * answers, the sea-type row shows the not-loaded toast. A pick replaces seaTypeId, which the
     * GetCustomerInfo2 reply sets to "0" for a new customer or to the record's value for an edit.
     */
    private void httpseaType()
    {
        if (NetUtils.isNetConnected(CustomerInfo_Activity.this))
        {

            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);

            HTTPUtils.postVolley(cliang.all_url + "GetSeaType", map, new VolleyListener()
            {
                @Override
                public void onErrorResponse(VolleyError arg0)
                {
                }

                @Override
                public void onResponse(String response)
                {
                    if (response != null && !response.equals(""))
                    {


                        int bd = response.length();
                        String kg = response.substring(8, bd - 3);

                        ArrayList<gzldata> datals = new ArrayList<gzldata>();
                        Gson gson = new Gson();
                        datals = gson.fromJson(kg, new TypeToken<List<gzldata>>()
                        {
                        }.getType());

                        collectionseaType = datals;
                        DxidAdapter adapter = new DxidAdapter(CustomerInfo_Activity.this, datals);
                        seaType_list.setAdapter(adapter);

                    }

                }
            });

        } else
        {
            Toast.makeText(CustomerInfo_Activity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches area data with an empty filter and keeps it raw in citydata for CityPickerDialog.
     * Unlike the other loaders, it shows no toast when offline.
     */
    private void httpcitydata()
    {
        if (NetUtils.isNetConnected(CustomerInfo_Activity.this))
        {

            Map<String, String> map = new HashMap<String, String>();
            map.put("filter", "");

            HTTPUtils.postVolley(cliang.all_url + "GetArea", map, new VolleyListener()
            {
                @Override
                public void onErrorResponse(VolleyError arg0)
                {
                }

                @Override
                public void onResponse(String response)
                {
                    if (response != null & !response.equals(""))
                    {
                        int bd = response.length();
                        citydata = response.substring(8, bd - 3);
                    }
                }
            });

        }
    }

    /**
     * Loads the form configuration and, for an edit, the record. The reply, minus its first and
     * last character, is a JSON object. Its data, customFields, canEdit, requiredFields,
     * mobileVerify and inVisibleFields keys are read with getString, so a missing key throws
     * JSONException and the rest of the setup is skipped.
     */
    private void httphqzdy()
    {
        if (NetUtils.isNetConnected(CustomerInfo_Activity.this))
        {

            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", id);
            map.put("isViewPage", "0");

            HTTPUtils.postVolley(cliang.all_url + "GetCustomerInfo2", map, new VolleyListener()
            {
                @Override
                public void onErrorResponse(VolleyError arg0)
                {
                }

                @Override
                public void onResponse(String response)
                {
                    if (response != null && !response.equals(""))
                    {

                        String data = "", customFields = "";
                        try
                        {

                            JSONObject json = new JSONObject(response.substring(1, response.length() - 1));


                            data = json.getString("data");
                            customFields = json.getString("customFields");

                            canEdit = json.getString("canEdit");


                            requiredFields = json.getString("requiredFields");
                            mobileVerify = json.getString("mobileVerify");
                            inVisibleFields = json.getString("inVisibleFields");

                            if (inVisibleFields != "")
                            {
                                // inVisibleFields is a comma-separated list of row names. Each
                                // known name hides its row with GONE, and unknown names are
                                // ignored.
                                String[] qd = inVisibleFields.split(",");

                                for (Integer i = 0; i < qd.length; i++)
                                {
                                    if (qd[i].equals("Contact"))
                                    {
                                        LinearLayout tdContact = (LinearLayout) findViewById(R.id.tdContact);
                                        tdContact.setVisibility(View.GONE);

                                    } else if (qd[i].equals("Email"))
                                    {
                                        LinearLayout tdEmail = (LinearLayout) findViewById(R.id.tdEmail);
                                        tdEmail.setVisibility(View.GONE);
                                    } else if (qd[i].equals("Tel"))
                                    {
                                        LinearLayout tdTel = (LinearLayout) findViewById(R.id.tdTel);
                                        tdTel.setVisibility(View.GONE);
                                    } else if (qd[i].equals("Mobile"))
                                    {
                                        LinearLayout tdMobile = (LinearLayout) findViewById(R.id.tdMobile);
                                        tdMobile.setVisibility(View.GONE);
                                    } else if (qd[i].equals("Type"))
                                    {
                                        LinearLayout tdType = (LinearLayout) findViewById(R.id.tdType);
                                        tdType.setVisibility(View.GONE);
                                    } else if (qd[i].equals("OriginType"))
                                    {
                                        LinearLayout tdOriginType = (LinearLayout) findViewById(R.id.tdOriginType);
                                        tdOriginType.setVisibility(View.GONE);
                                    } else if (qd[i].equals("Address"))
                                    {
                                        LinearLayout tdAddress = (LinearLayout) findViewById(R.id.tdAddress);
                                        tdAddress.setVisibility(View.GONE);
                                    } else if (qd[i].equals("Area2"))
                                    {
                                        LinearLayout tdCity = (LinearLayout) findViewById(R.id.tdCity);
                                        tdCity.setVisibility(View.GONE);
                                    } else if (qd[i].equals("Rank"))
                                    {
                                        LinearLayout tdRank = (LinearLayout) findViewById(R.id.tdRank);
                                        tdRank.setVisibility(View.GONE);
                                    } else if (qd[i].equals("Memo"))
                                    {
                                        LinearLayout tdMemo = (LinearLayout) findViewById(R.id.tdMemo);
                                        tdMemo.setVisibility(View.GONE);
                                    } else if (qd[i].equals("Label"))
                                    {
                                        LinearLayout tdLabel = (LinearLayout) findViewById(R.id.tdLabel);
                                        tdLabel.setVisibility(View.GONE);
                                    } else if (qd[i].equals("SeaType"))
                                    {
                                        LinearLayout tdSeaType = (LinearLayout) findViewById(R.id.tdSeaType);
                                        tdSeaType.setVisibility(View.GONE);
                                    }
                                }
                            }

                            // The save holder becomes visible here for edits too, now that
                            // requiredFields and mobileVerify are known.
                            nbtitlebar_wz_dj.setVisibility(View.VISIBLE);

                            // Shows the red markers for required fixed fields. Because matching is
                            // by substring, a requiredFields value containing TelOrMobile also
                            // shows the Tel and Mobile markers.
                            if (requiredFields.indexOf("Contact") >= 0)
                            {
                                findViewById(R.id.reqContact).setVisibility(View.VISIBLE);
                            }

                            if (requiredFields.indexOf("CustomerType") >= 0)
                            {
                                findViewById(R.id.reqType).setVisibility(View.VISIBLE);
                            }

                            if (requiredFields.indexOf("OriginType") >= 0)
                            {
                                findViewById(R.id.reqOrigin).setVisibility(View.VISIBLE);
                            }
                            if (requiredFields.indexOf("City") >= 0)
                            {
                                findViewById(R.id.reqCity).setVisibility(View.VISIBLE);
                            }
                            if (requiredFields.indexOf("Address") >= 0)
                            {
                                findViewById(R.id.reqAddress).setVisibility(View.VISIBLE);
                            }
                            if (requiredFields.indexOf("Label") >= 0)
                            {
                                findViewById(R.id.reqLabel).setVisibility(View.VISIBLE);
                            }
                            if (requiredFields.indexOf("Tel") >= 0)
                            {
                                findViewById(R.id.reqTel).setVisibility(View.VISIBLE);
                            }
                            if (requiredFields.indexOf("Mobile") >= 0)
                            {
                                findViewById(R.id.reqMobile).setVisibility(View.VISIBLE);
                            }

                            if (requiredFields.indexOf("SeaType") >= 0)
                            {
                                findViewById(R.id.reqSeaType).setVisibility(View.VISIBLE);
                            }


                            if (!id.equals("0"))
                            {
                                String name = "", originTypeName = "", typeName = "", province = "", city = "", label = "", tel = "",
                                        mobile = "", email = "", address = "", memo = "", contact = "";
                                Gson gson = new Gson();
                                // data is a JSON array of records; only the first fills the form.
                                collectionxq = gson.fromJson(data, new TypeToken<List<khxqdata>>()
                                {
                                }.getType());

                                khxqdata da = collectionxq.get(0);
                                name = da.getName();
                                originTypeName = da.getOriginTypeName();
                                typeName = da.getTypeName();
                                province = da.getProvince();
                                city = da.getCity();
                                label = da.getLabel();
                                tel = da.getTel();
                                mobile = da.getMobile();
                                email = da.getEmail();
                                rank = da.getRank();

                                // A missing rank counts as 1. Stars from rankNum down to 2 are
                                // lit, and star 1 is left as laid out; for example, rank "3"
                                // lights rank3 and rank2.
                                if (rank == null)
                                    rank = "1";
                                Log.e("Rank", rank);

                                int rankNum = Integer.parseInt(rank);
                                if (rankNum >= 5)
                                    rank5.setImageResource(R.drawable.sc_ok);
                                if (rankNum >= 4)
                                    rank4.setImageResource(R.drawable.sc_ok);
                                if (rankNum >= 3)
                                    rank3.setImageResource(R.drawable.sc_ok);
                                if (rankNum >= 2)
                                    rank2.setImageResource(R.drawable.sc_ok);

                                address = da.getAddress();
                                memo = da.getMemo();

                                contact = da.getContact();

                                txtName.setText(name);

                                txtContact.setText(contact);
                                txtType.setText(typeName);
                                txtOriginType.setText(originTypeName);

                                // Sea type "0" is the default pool and is shown with the fixed
                                // label instead of the record's sea type name.
                                seaTypeId = da.getSeaType();
                                if (seaTypeId.equals("0"))
                                {
                                    txtSeaType.setText("默认公海");
                                } else
                                {
                                    txtSeaType.setText(da.getSeaTypeName());
                                }

                                // Shown as province-city, while the ids go into area1 and area2
                                // below, so an unchanged city is saved with the loaded values.
                                txtCity.setText(province + "-" + city);
                                txtTel.setText(tel);
                                txtMobile.setText(mobile);
                                txtEmail.setText(email);
                                txtAddress.setText(address);
                                txtMemo.setText(memo);


                                // With edit rights, the pickers are wired now, since initview
                                // skipped them for edits. Without edit rights, the text fields are
                                // disabled and made non-focusable, and the picker rows get no
                                // listeners.
                                if (canEdit.equals("1"))
                                {
                                    findViewById(R.id.tdOriginType).setOnClickListener(CustomerInfo_Activity.this);
                                    findViewById(R.id.tdType).setOnClickListener(CustomerInfo_Activity.this);
                                    findViewById(R.id.tdSeaType).setOnClickListener(CustomerInfo_Activity.this);
                                    findViewById(R.id.tdLabel).setOnClickListener(CustomerInfo_Activity.this);
                                    findViewById(R.id.tdCity).setOnClickListener(CustomerInfo_Activity.this);
                                } else
                                {
                                    txtName.setEnabled(false);
                                    txtName.setFocusable(false);                   //设置不可获取焦点
                                    txtContact.setEnabled(false);
                                    txtContact.setFocusable(false);                   //设置不可获取焦点


                                    txtTel.setEnabled(false);
                                    txtTel.setFocusable(false);                   //设置不可获取焦点
                                    txtMobile.setEnabled(false);
                                    txtMobile.setFocusable(false);                   //设置不可获取焦点

                                    txtEmail.setEnabled(false);
                                    txtEmail.setFocusable(false);                   //设置不可获取焦点

                                    txtAddress.setEnabled(false);
                                    txtAddress.setFocusable(false);                   //设置不可获取焦点

                                    txtMemo.setEnabled(false);
                                    txtMemo.setFocusable(false);                   //设置不可获取焦点
                                }

                                // These ids are what bcdata sends, so fields the user leaves alone
                                // are posted back as loaded.
                                area1 = da.getArea1();
                                area2 = da.getArea2();
                                customerType = da.getType();
                                originType = da.getOriginType();

                                // bqname keeps the server's comma-separated labels for saving,
                                // while the display uses |.
                                bqname = label;
                                txtLabel.setText(bqname.replace(",", "|"));
                            } else
                            {
                                // A new customer starts in the default pool, id "0".
                                seaTypeId = "0";
                                txtSeaType.setText("默认公海");
                            }


                            // customFields has one line per field with tab-separated columns. A
                            // line needs at least five columns, and an optional sixth is the
                            // default value. Trailing empty columns are kept, so a line without a
                            // sixth column takes the else branch.
                            if (!customFields.equals(""))
                            {
                                // An empty definition string builds no custom rows, and viewdata
                                // stays empty.
                                String[] das = customFields.split("\n");
                                for (Integer i = 0; i < das.length; i++)
                                {
                                    String[] cols = das[i].split("\t", -1);
                                    if (cols.length == 6)
                                    {
                                        // Columns map to T1 to T6. T1 is echoed first in
                                        // customFieldData; T2 is the title; T3 is the type code;
                                        // T4 holds the options or tip text; T5 is the required
                                        // flag; T6 is the initial value.
                                        khzdydata dada = new khzdydata(cols[0], cols[1], cols[2], cols[3], cols[4], cols[5]);
                                        collectionzdy.add(dada);
                                    } else
                                    {
                                        khzdydata dada = new khzdydata(cols[0], cols[1], cols[2], cols[3], cols[4], "");
                                        collectionzdy.add(dada);
                                    }
                                }
                                // Called only after collectionzdy is complete and canEdit is set,
                                // since the row builders read both.
                                BindCustomFields();
                            }


                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } else
        {
            Toast.makeText(CustomerInfo_Activity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the full-screen customer type popup once. onClick shows it, and whichever loader
     * supplies the list sets its adapter. Tapping the backdrop closes it. Picking an item stores
     * the item's id in customerType and its name in txtType.
     */
    private void popkhlx()
    {
        View popup = getLayoutInflater().inflate(R.layout.popup_city, null);
        popup.findViewById(R.id.pop_bg).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pop_customerType.dismiss();
            }
        });

        customerType_List = (ListView) popup.findViewById(R.id.city_list);
        customerType_List.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                gzldata da = collectionkhlx.get(position);
                String name = da.getName();
                customerType = da.getId();

                txtType.setText(name);
                pop_customerType.dismiss();
            }
        });

        pop_customerType = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop_customerType.setBackgroundDrawable(new BitmapDrawable());
        pop_customerType.setFocusable(true);
    }


    /**
     * Built the same way as popkhlx, for the origin list; a pick stores the id in originType and
     * the name in txtOriginType.
     */
    private void popkhly()
    {
        View popup = getLayoutInflater().inflate(R.layout.popup_city, null);
        popup.findViewById(R.id.pop_bg).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pop_originType.dismiss();
            }
        });

        originType_List = (ListView) popup.findViewById(R.id.city_list);
        originType_List.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                gzldata da = collectionkhly.get(position);
                String name = da.getName();
                originType = da.getId();

                txtOriginType.setText(name);
                pop_originType.dismiss();
            }
        });

        pop_originType = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop_originType.setBackgroundDrawable(new BitmapDrawable());
        pop_originType.setFocusable(true);
    }

    /**
     * Built the same way for sea types; a pick stores the id in seaTypeId, which bcdata sends as
     * seaType.
     */
    private void popseaType()
    {
        View popup = getLayoutInflater().inflate(R.layout.popup_city, null);
        popup.findViewById(R.id.pop_bg).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popseaType.dismiss();
            }
        });

        seaType_list = (ListView) popup.findViewById(R.id.city_list);
        seaType_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                gzldata da = collectionseaType.get(position);
                String name = da.getName();
                seaTypeId = da.getId();

                txtSeaType.setText(name);
                popseaType.dismiss();
            }
        });

        popseaType = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popseaType.setBackgroundDrawable(new BitmapDrawable());
        popseaType.setFocusable(true);
    }


    /**
     * Creates one row per custom field by its type code T3. Codes 1 and 5 give plain text and 6
     * numeric text; 2 and 3 give a single choice from T4's comma list; 4 gives a label chooser and
     * 7 a date. Code 8 gives a red read-only tip showing T4, 9 gives a photo, and any other code a
     * detached placeholder. Each branch adds exactly one view to viewdata, keeping it aligned with
     * collectionzdy.
     */
    private void BindCustomFields()
    {
        for (int i = 0; i < collectionzdy.size(); i++)
        {
            khzdydata da = collectionzdy.get(i);

            String bts = da.getT2();
            String leiix = da.getT3();
            String dval = da.getT6();
            String json = da.getT4();
            String required = da.getT5();

            if (leiix.equals("1"))
            {
                addview("String", bts, dval, 1, required);
            }
            else if (leiix.equals("2"))
            {
                // For picked fields, i is passed on as the index that onActivityResult and the
                // photo upload use to find this field.
                addviewinfo("Join", bts, json, dval, i, required);
            }

            else if (leiix.equals("3"))
            {
                addviewinfo("Join", bts, json, dval, i, required);
            }

            else if (leiix.equals("4"))
            {
                // i becomes the request code for ChooseStringbqActivity, and onActivityResult uses
                // it to find the value view.
                addviewinfo("bq", bts, json, dval, i, required);
            }

            else if (leiix.equals("5"))
            {
                addview("String", bts, dval, 1, required);
            }

            else if (leiix.equals("6"))
            {
                addview("Number", bts, dval, 1, required);
            }

            else if (leiix.equals("7"))
            {
                addviewinfo("Date", bts, json, dval, i, required);
            }

            else if (leiix.equals("8"))
            {
                // Tip rows get no click action. Their value view holds the T4 text, and bcdata
                // sends that text as the field's value.
                addviewinfo("Tip", bts, json, dval, 1, required);
            }
            else if (leiix.equals("9"))
            {
                // i keys imagetp and is copied into photowz when the row is tapped.
                addviewinfo("photo", bts, json, dval, i, required);
            }

            else
            {
                // placeholder so that viewdata stays aligned with collectionzdy
                TextView placeholder = new TextView(this);
                viewdata.add(placeholder);
            }
        }
    }


    /**
     * Builds a row for a picked value: a title and a value TextView that takes the remaining
     * width, plus a thumbnail for photos. The row gets a red required bar and a divider, the value
     * view goes into viewdata, and the row goes into workxq_kzview. Click actions are attached
     * only when the form is editable.
     */
    private void addviewinfo(final String fs, final String title, final String datals, final String content, final int index, final String required)
    {

        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView lblTitle = new TextView(this);
        // Tip rows show the title with a colon, and both texts are red; their value is
        // left-aligned, while other rows right-align it.
        if (fs.equals("Tip"))
        {
            lblTitle.setText(title + "：");
            lblTitle.setTextColor(getResources().getColor(R.color.red));
        } else
        {
            lblTitle.setText(title);
            lblTitle.setTextColor(getResources().getColor(R.color.zt_color_gray));
        }
        lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
        row.addView(lblTitle);

        final TextView lblValue = new TextView(this);
        final LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        if (fs.equals("Tip"))
        {
            lblValue.setGravity(Gravity.LEFT);
            lblValue.setText(datals);
            lblValue.setTextColor(getResources().getColor(R.color.red));
        } else
        {
            lblValue.setGravity(Gravity.RIGHT);
            lblValue.setText(content);
            lblValue.setTextColor(getResources().getColor(R.color.zt_color_black));
        }
        lblValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
        lparam.gravity = Gravity.CENTER_VERTICAL;
        lblValue.setLayoutParams(lparam);
        lblValue.setHint("请选择" + title);
        lblValue.setHintTextColor(getResources().getColor(R.color.zt_color_gray));
        row.addView(lblValue);


        // Added exactly once per call and before any listener is set, which keeps viewdata aligned
        // with collectionzdy.
        viewdata.add(lblValue);

        if (fs.equals("photo"))
        {
            ImageView yutu = new ImageView(this);
            yutu.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dip2px15 * 3, dip2px15 * 3);
            iconParams.gravity = Gravity.CENTER_VERTICAL;
            yutu.setLayoutParams(iconParams);
            row.addView(yutu);

            // When editing, a value containing .jpg or .png is treated as a stored path. The
            // thumbnail loads cliang.cstp_url plus the path, and the hidden value keeps only the
            // part from the last slash, so dir/a.jpg becomes /a.jpg, which is what bcdata sends
            // back.
            if (!id.equals("0"))
            {
                if (content.contains(".jpg") || content.contains(".png"))
                {
                    UILUtils.displayImage(cliang.cstp_url + content, yutu);
                    lblValue.setVisibility(View.INVISIBLE);
                    lblValue.setText(content.substring(content.lastIndexOf("/"), content.length()));
                } else
                {
                    lblValue.setText("");
                    yutu.setVisibility(View.GONE);
                    lblValue.setHint("请上传图片");
                }
            } else
            {
                yutu.setVisibility(View.GONE);
                lblValue.setHint("请上传图片");
            }
            // Stored under the field index so upimagedata can show the uploaded bitmap in this
            // view.
            imagetp.put(index, yutu);
        }

        LinearLayout markRow = new LinearLayout(this);
        markRow.setOrientation(LinearLayout.HORIZONTAL);
        markRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View shu = new View(this);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(dip2px5, LinearLayout.LayoutParams.MATCH_PARENT);
        shu.setLayoutParams(lp1);
        shu.setBackgroundResource(R.color.red);
        // INVISIBLE rather than GONE keeps the bar's width, so required and optional rows line up.
        if (required.equals("1"))
        {
            shu.setVisibility(View.VISIBLE);
        } else
        {
            shu.setVisibility(View.INVISIBLE);
        }
        markRow.addView(shu);
        markRow.addView(row);

        LinearLayout rowHolder = new LinearLayout(this);
        rowHolder.setOrientation(LinearLayout.VERTICAL);
        rowHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View divider = new View(this);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        dividerParams.leftMargin = dip2px15;
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundResource(R.color.xian_color_dan_gray);

        rowHolder.addView(markRow);
        rowHolder.addView(divider);
        workxq_kzview.addView(rowHolder);


        // Only an existing customer without edit rights gets a read-only row; for a new customer
        // this condition is false, and the listeners below are attached.
        if (!id.equals("0") && (canEdit == null || !canEdit.equals("1")))
        {
            // existing customer without edit rights: fields stay read-only
        } else
        {
            if (fs.equals("Date"))
            {
                row.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The dialog starts at the current time. The result is the chosen date as
                        // yyyy-MM-dd, a space, then the time string the dialog supplies.
                        DatePickerDialog inputServer = new DatePickerDialog(CustomerInfo_Activity.this, System.currentTimeMillis());
                        inputServer.setOnDateTimeSetListener(new DatePickerDialog.OnDateSetListener()
                        {
                            @Override
                            public void OnDateTimeSet(AlertDialog dialog, long date, String time)
                            {
                                lblValue.setText(getStringDate(date) + " " + time);
                            }
                        });
                        inputServer.show();
                    }
                });

            } else if (fs.equals("MultiOptions") || fs.equals("Join"))
            {
                row.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // An empty T4 means no options were defined, so the popup is not opened.
                        if (datals.equals(""))
                        {
                            ToastUtils.show(CustomerInfo_Activity.this, "没有可选的选项");
                        } else
                        {
                            if (fs.equals("MultiOptions"))
                            {
                                // Join fields use the single-choice list (t 0); MultiOptions uses
                                // the multi-select list (t 1).
                                popxz(datals, 1, lblValue);
                            } else
                            {
                                popxz(datals, 0, lblValue);
                            }
                        }
                    }
                });

            } else if (fs.equals("bq"))
            {
                row.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (datals.equals(""))
                        {
                            ToastUtils.show(CustomerInfo_Activity.this, "没有可选的内容");
                        } else
                        {
                            Intent it = new Intent(CustomerInfo_Activity.this, ChooseStringbqActivity.class);
                            it.putExtra("data", datals);
                            // ChooseStringbqActivity has to answer with resultCode 10 and a label
                            // extra for onActivityResult to fill this field.
                            startActivityForResult(it, index);
                        }
                    }
                });
            } else if (fs.equals("photo"))
            {
                row.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        // photowz is set before the chooser opens, so the camera or album result
                        // knows which field it belongs to.
                        photowz = index;
                        popxj.showAtLocation(txtMemo, Gravity.CENTER, 0, 0);

                    }
                });
            }
        }
    }

    /**
     * Builds a row for a typed value: a title plus the EditText made by addedit, with the same
     * required bar and divider as addviewinfo. Unlike addviewinfo, it does not consult canEdit.
     */
    private void addview(String fs, String content, String val, int i, String s)
    {
        LinearLayout row = new LinearLayout(this);
        row.setPadding(dip2px15, dip2px15, dip2px15, dip2px15);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView lblTitle = new TextView(this);
        lblTitle.setText(content);
        lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
        lblTitle.setTextColor(getResources().getColor(R.color.zt_color_gray));
        row.addView(lblTitle);

        addedit(this, row, i, s, fs, val, content);

        LinearLayout markRow = new LinearLayout(this);
        markRow.setOrientation(LinearLayout.HORIZONTAL);
        markRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View shu = new View(this);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(dip2px5, LinearLayout.LayoutParams.MATCH_PARENT);
        shu.setLayoutParams(lp1);
        shu.setBackgroundResource(R.color.red);
        if (s.equals("1"))
        {
            shu.setVisibility(View.VISIBLE);
        } else
        {
            shu.setVisibility(View.INVISIBLE);
        }
        markRow.addView(shu);
        markRow.addView(row);

        LinearLayout rowHolder = new LinearLayout(this);
        rowHolder.setOrientation(LinearLayout.VERTICAL);
        rowHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View divider = new View(this);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        dividerParams.leftMargin = dip2px15;
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundResource(R.color.xian_color_dan_gray);

        rowHolder.addView(markRow);
        rowHolder.addView(divider);
        workxq_kzview.addView(rowHolder);
    }

    /**
     * Creates the EditText for a typed field. It starts with the initial value shuju,
     * right-aligned with no background, and takes a numeric keyboard for Number. It goes into
     * viewdata, and bcdata reads its text at save time.
     */
    private void addedit(Activity activity, ViewGroup li, int i, String s, String leixing, String shuju, String content)
    {
        EditText textView = new EditText(activity);
        textView.setPadding(dip2px15, 0, 0, 0);
        textView.setText(shuju);

        if (leixing.equals("8"))
        {
            textView.setGravity(Gravity.LEFT);
        } else
        {
            textView.setGravity(Gravity.RIGHT);
        }

        // Number only limits the keyboard to digits; bcdata sends the text as typed.
        if (leixing.equals("Number"))
        {
            textView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        textView.setHint("请填写" + content);
        textView.setHintTextColor(activity.getResources().getColor(R.color.zt_color_gray));

        textView.setTextColor(activity.getResources().getColor(R.color.zt_color_black));
        textView.setBackground(null);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added to viewdata before the row, keeping the one-view-per-field order that bcdata
        // relies on.
        viewdata.add(textView);
        li.addView(textView);
    }

    /**
     * Formats epoch milliseconds as year-month-day in the default time zone, with a new formatter
     * for each call.
     */
    public static String getStringDate(Long date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Adapter of the multi-select popup most recently built; its OK button reads the selection
     * from here.
     */
    private DxAdapter tyAdapter;

    /**
     * Builds and shows a fresh option popup each time it is called. A t of 0 gives a single-choice
     * list whose tap writes the option and closes. Any other t gives a multi-select list with a
     * button bar, where OK writes the chosen options joined by commas. Options are T4 split on
     * commas, so A,B,C gives three rows.
     */
    private void popxz(String datals, int t, TextView textView)
    {
        View popup = getLayoutInflater().inflate(R.layout.popup_city, null);
        ListView sjlx_list = (ListView) popup.findViewById(R.id.city_list);

        if (!datals.equals(""))
        {

            String[] qd = datals.split(",");

            ArrayList<String> dlist = new ArrayList<String>();
            for (int i = 0; i < qd.length; i++)
            {
                dlist.add(qd[i]);
            }
            if (t == 0)
            {
                sjlx_list.setAdapter(new DanxAdapter(CustomerInfo_Activity.this, dlist));
                sjlx_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
                    {
                        textView.setText(dlist.get(position));
                        // Dismisses through the popxz field, which by now holds the window created
                        // by this same call.
                        popxz.dismiss();

                    }
                });

            } else
            {
                sjlx_list.setAdapter(tyAdapter = new DxAdapter(dlist));

                // More than four options fix the list's height at 600 pixels (not dp), so longer
                // lists scroll inside that height.
                if (dlist.size() > 4)
                {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sjlx_list.getLayoutParams();
                    lp.height = 600;
                    sjlx_list.setLayoutParams(lp);
                }

                popup.findViewById(R.id.popuo_city_bar).setVisibility(View.VISIBLE);
                popup.findViewById(R.id.popuo_city_qx).setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        popxz.dismiss();
                    }
                });
                popup.findViewById(R.id.popuo_city_ok).setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // With nothing selected the field becomes empty text, which a required
                        // check then refuses.
                        String sj = tyAdapter.getstring();
                        textView.setText(sj);

                        popxz.dismiss();
                    }
                });
            }
        }
        popup.findViewById(R.id.pop_bg).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popxz.dismiss();
            }
        });

        // Reassigned on every call, so the listeners above, which dismiss through this field,
        // reach this window.
        popxz = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popxz.setBackgroundDrawable(new BitmapDrawable());
        popxz.setFocusable(true);
        popxz.showAtLocation(workxq_kzview, Gravity.CENTER, 0, 0);
    }


    /**
     * Multi-select list adapter. xzdata holds one selection flag per option, parallel to data, and
     * a row tap flips its flag and redraws the list.
     */
    class DxAdapter extends BaseAdapter
    {
        private ArrayList<Boolean> xzdata = new ArrayList<Boolean>();


        ArrayList<String> data;

        public DxAdapter(ArrayList<String> data)
        {
            this.data = data;
            // One false flag per option, so nothing starts selected.
            for (int i = 0; i < data.size(); i++)
            {
                xzdata.add(false);
            }

        }

        /**
         * Joins the selected options in list order with commas and drops the trailing comma. With
         * options A, B and C and only B and C selected, the result is B,C; with nothing selected
         * it is an empty string.
         */
        public String getstring()
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < xzdata.size(); i++)
            {
                boolean sjbl = xzdata.get(i).booleanValue();
                if (sjbl)
                {
                    sb.append(data.get(i) + ",");
                }
            }
            if (sb.length() != 0)
            {
                return sb.substring(0, sb.length() - 1);
            } else
            {
                return "";
            }
        }

        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Reuses rows through ViewHolder and draws each row's choose or unchoose icon from its
         * flag in xzdata.
         */
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent)
        {

            ViewHolder viewHolder;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.workxq_listitem, null);
                viewHolder.workxq_title = (TextView) convertView.findViewById(R.id.workxq_title);
                viewHolder.workxq_icon = (ImageView) convertView.findViewById(R.id.workxq_icon);
                viewHolder.ll_constact = convertView.findViewById(R.id.listitem_payment);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The flag is captured when the row is drawn. Each toggle calls notifyDataSetChanged,
            // which redraws the rows, so the next tap sees the new value.
            final boolean bl = xzdata.get(pos).booleanValue();
            if (bl)
            {
                viewHolder.workxq_icon.setBackgroundResource(R.drawable.choose);
            } else
            {
                viewHolder.workxq_icon.setBackgroundResource(R.drawable.unchoose);
            }
            viewHolder.workxq_icon.setVisibility(View.VISIBLE);
            viewHolder.ll_constact.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping a row twice restores its original state.
                    xzdata.set(pos, !bl);
                    notifyDataSetChanged();

                }
            });
            viewHolder.workxq_title.setText(data.get(pos));
            return convertView;
        }
    }

    /**
     * Caches the title, icon and clickable area of a recycled row so getView skips findViewById.
     */
    public class ViewHolder
    {
        TextView workxq_title;
        ImageView workxq_icon;
        View ll_constact;
    }

    /**
     * Builds the photo source chooser once. onClick handles its album, camera and cancel items,
     * and a photo field's row tap shows it.
     */
    private void xjpop()
    {
        View view_item = getLayoutInflater().inflate(R.layout.xianjipop, null);
        view_item.findViewById(R.id.xianjipop_item1).setOnClickListener(CustomerInfo_Activity.this);
        view_item.findViewById(R.id.xianjipop_item2).setOnClickListener(CustomerInfo_Activity.this);
        view_item.findViewById(R.id.push_cancel).setOnClickListener(CustomerInfo_Activity.this);

        popxj = new PopupWindow(view_item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popxj.setBackgroundDrawable(new BitmapDrawable());
        popxj.setFocusable(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.khadd, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
