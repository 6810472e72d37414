/*
 * Shows the page named by the intent's "url" extra in a WebView, with title bar controls chosen by
 * the "type" extra. Types "0" and "3" get a button that opens MytxlActivity and reloads with the
 * chosen userIds. Type "4" gets a date popup filled from the server and a sort popup, and type "6"
 * gets a local year popup. Type "5" adds the current year on load. The chosen filters live in
 * dateFilter and sortMode and are appended to url as query parameters on each reload.
 */
package util.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.MytxlActivity;
import com.melviza.xuntusg.Popxl1Adapter;
import com.melviza.xuntusg.PopxlAdapter;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.gzldata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.VolleyListener;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    private ProgressBar mProgressBar;
    private WebView webView;
    /**
     * Default page, kept only when the intent carries no "url" extra.
     */
    private String url = "https://www.baidu.com/";
    private TextView tv_title;
    private PopupWindow popview;
    private PopupWindow plmspop;
    private String type;
    private ListView city_list;
    /**
     * Empty until a date option is picked; sent as is, so the first type "4" load has an empty
     * dateFilter.
     */
    private String dateFilter = "";
    /**
     * Row index in the sort popup, kept as a string; "0" is the first row.
     */
    private String sortMode = "0";
    /**
     * Rows of the date popup. For type "4" the server response replaces the whole list; for type
     * "6" it holds three local years. onClick checks its size to tell whether the server options
     * have arrived.
     */
    private ArrayList<gzldata> collection = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Must run before initWebView, which reads the url and type set here.
        initTitleBar();
        initWebView();

    }

    private void initTitleBar() {
        Intent intent = getIntent();
        // Later reloads add parameters with "&", so the passed url is expected to already carry a
        // query string.
        url = intent.getStringExtra("url");
        type = intent.getStringExtra("type");
        if (url == null) {
            url = "https://www.baidu.com/";
        }
        tv_title = (TextView) findViewById(R.id.nbtitlebar_title);
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        // When offline, no title bar buttons or popups are built, and initWebView switches to
        // cache-only mode.
        if (NetUtils.isNetConnected(this)) {

            if (type.equals("0") || type.equals("3")) {
                // role is read here but not set in this class; role "3" gets no contact picker
                // button.
                if (!role.equals("3")) {
                    View right_holder = findViewById(R.id.titlebar_more_holder);
                    right_holder.setOnClickListener(this);
                    right_holder.setVisibility(View.VISIBLE);
                    ImageView iv_right = (ImageView) findViewById(R.id.titlebar_more);
                    iv_right.setImageResource(R.drawable.khxz);
                }
            } else if (type.equals("4")) {
                // Both popups are built before the request, because the response handler sets its
                // adapter on city_list, which initpop creates.
                initpop();
                plmspop();
                httpcjsj();
                // The add-on button opens the sort popup and the right-hand button opens the date
                // popup; both icons are resized to 30 dp.
                View addon_holder1 = findViewById(R.id.titlebar_addon_holder);
                addon_holder1.setOnClickListener(this);
                addon_holder1.setVisibility(View.VISIBLE);
                ImageView iv_pl = (ImageView) findViewById(R.id.titlebar_addon);
                iv_pl.setImageResource(R.drawable.morexz);
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) iv_pl.getLayoutParams();
                params1.width = DisplayUtil.dip2px(this, 30);
                params1.height = DisplayUtil.dip2px(this, 30);
                iv_pl.setLayoutParams(params1);
                View right_holder = findViewById(R.id.titlebar_more_holder);
                right_holder.setOnClickListener(this);
                right_holder.setVisibility(View.VISIBLE);
                ImageView iv_right = (ImageView) findViewById(R.id.titlebar_more);
                iv_right.setImageResource(R.drawable.rqxz);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_right.getLayoutParams();
                params.width = DisplayUtil.dip2px(this, 30);
                params.height = DisplayUtil.dip2px(this, 30);
                iv_right.setLayoutParams(params);
            } else if (type.equals("6")) {
                initpop();
                // Items hold the current year and the two before it, so for year Y the list reads
                // Y, Y-1, Y-2.
                String string = new SimpleDateFormat("yyyy").format(new Date());
                int year = Integer.parseInt(string);
                collection.add(new gzldata("", "今年", string));
                collection.add(new gzldata("", "去年", "" + (year - 1)));
                collection.add(new gzldata("", "前年", "" + (year - 2)));
                Popxl1Adapter arrayAdapter = new Popxl1Adapter(this, collection);
                city_list.setAdapter(arrayAdapter);
                View right_holder = findViewById(R.id.titlebar_more_holder);
                right_holder.setOnClickListener(this);
                right_holder.setVisibility(View.VISIBLE);
                ImageView iv_right = (ImageView) findViewById(R.id.titlebar_more);
                iv_right.setImageResource(R.drawable.rqxz);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_right.getLayoutParams();
                params.width = DisplayUtil.dip2px(this, 30);
                params.height = DisplayUtil.dip2px(this, 30);
                iv_right.setLayoutParams(params);
            }


        } else {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }

    }

    private void initWebView() {
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);    // 加载进度条

        webView = (WebView) findViewById(R.id.webView1);


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);  //设置文字大小，此处为正常
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Online, the first load adds parameters that depend on type. Offline, only the cache mode
        // changes and no page is loaded.
        if (NetUtils.isNetConnected(this)) {
            if (type.equals("5")) {
                String string = new SimpleDateFormat("yyyy").format(new Date());
                webView.loadUrl(url + "&year=" + string);
            } else if (type.equals("4")) {
                // This first load uses the initial filters, an empty dateFilter and sortMode "0".
                webView.loadUrl(url + "&dateFilter=" + dateFilter + "&sortMode=" + sortMode);
            } else {
                webView.loadUrl(url);
            }

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.e("setWebViewClient", "url" + url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // Each received page title replaces the title bar text.
                    tv_title.setText(title);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar shows only for progress from 1 to 99; 0 and 100 both hide it.
                    if (newProgress > 0 && newProgress < 100) {
                        // 网页正在加载 显示加载进度
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(newProgress);
                    } else {
                        // 加载完毕 不显示进度
                        mProgressBar.setVisibility(View.GONE);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            // A WebView holds a single WebViewClient, so this call replaces the logging client set
            // above.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });


        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nbtitlebar_back:
                finish();
                break;
            case R.id.titlebar_more_holder:
                if (type.equals("4")) {
                    // collection stays empty until the GetDateOptions response is parsed, and it
                    // stays empty if the request fails.
                    if (collection.size() == 0) {
                        Toast.makeText(this, "还未加载到数据", Toast.LENGTH_SHORT).show();
                    } else {
                        popview.showAtLocation(mProgressBar, Gravity.CENTER, 0, 0);
                    }

                } else if (type.equals("6")) {
                    popview.showAtLocation(mProgressBar, Gravity.CENTER, 0, 0);

                } else {
                    // The remaining types open MytxlActivity with ifdx true; its result comes back
                    // to onActivityResult under request code 1.
                    Intent intent = new Intent(this, MytxlActivity.class);
                    intent.putExtra("ifdx", true);
                    startActivityForResult(intent, 1);
                }

                break;
            case R.id.titlebar_addon_holder:
                plmspop.showAtLocation(mProgressBar, Gravity.CENTER, 0, 0);
                break;
            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact picker result is handled; the page reloads with the returned "id2"
        // value as userIds and without the date and sort parameters.
        if (requestCode == 1 && data != null) {
            String id2 = data.getStringExtra("id2");
            webView.loadUrl(url + "&userIds=" + id2);
        }

    }

    /**
     * Builds the sort popup; this local list shadows the field, so the date options are left
     * untouched.
     */
    private void plmspop() {
        final ArrayList<String> collection = new ArrayList<>();
        collection.add("按销售额");
        collection.add("按回款额");
        collection.add("按合同量");
        View popup_xl = getLayoutInflater().inflate(R.layout.popup_xl, null);
        TextView popupxl_t1 = (TextView) popup_xl.findViewById(R.id.popupxl_t1);
        popupxl_t1.setText("请选择排序依据");
        ListView lv = (ListView) popup_xl.findViewById(R.id.popupxl_list);
        PopxlAdapter popxlAdapter = new PopxlAdapter(this, collection);
        lv.setAdapter(popxlAdapter);
        View popupxl_qx = popup_xl.findViewById(R.id.popupxl_qx);
        popupxl_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plmspop.dismiss();

            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                plmspop.dismiss();
                // The row index becomes the sort mode: by sales, by payments received or by
                // contract count. Picking the third row sends sortMode "2" together with the
                // current dateFilter.
                sortMode = position + "";
                webView.loadUrl(url + "&dateFilter=" + dateFilter + "&sortMode=" + sortMode);
            }
        });
        plmspop = new PopupWindow(popup_xl, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A non-null background lets the popup close on an outside touch or the back key on older
        // Android versions.
        plmspop.setBackgroundDrawable(new BitmapDrawable());
        plmspop.setFocusable(true); //设置PopupWindow可获得焦点
    }

    /**
     * Builds the date popup without an adapter; the type "6" branch or the httpcjsj response sets
     * one on city_list later.
     */
    private void initpop() {

        View popup_xl = getLayoutInflater().inflate(R.layout.popup_xl, null);
        TextView popupxl_t1 = (TextView) popup_xl.findViewById(R.id.popupxl_t1);
        popupxl_t1.setText("请选择时间");
        city_list = (ListView) popup_xl.findViewById(R.id.popupxl_list);
        View popupxl_qx = popup_xl.findViewById(R.id.popupxl_qx);
        popupxl_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popview.dismiss();

            }
        });
        city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popview.dismiss();
                // collection is read at click time, so it sees whichever list last replaced it:
                // server options for "4", the local years for "6", which are sent as the year.
                if (type.equals("6")) {
                    String tag = collection.get(position).getTag();
                    webView.loadUrl(url + "&year=" + tag);
                } else {
                    gzldata gzldata = collection.get(position);
                    // Stored so that a later sort choice reloads with the same date filter.
                    dateFilter = gzldata.getTag();

                    webView.loadUrl(url + "&dateFilter=" + dateFilter + "&sortMode=" + sortMode);
                }


            }
        });
        popview = new PopupWindow(popup_xl, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popview.setBackgroundDrawable(new BitmapDrawable());
        popview.setFocusable(true); //设置PopupWindow可获得焦点
    }

    /**
     * Fetches the date options for type "4" by posting dateField and caption to GetDateOptions,
     * then fills collection and the date popup list.
     */
    private void httpcjsj() {
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> mymap = new HashMap<>();
            mymap.put("dateField", "SubmitDate");
            mymap.put("caption", "全部时间");
            HTTPUtils.postVolley(cliang.all_url + "GetDateOptions", mymap, new VolleyListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        // 去掉首尾字符后再解析
                        String s1 = response.substring(1, response.length() - 1);
                        JSONObject jsonObject = null;
                        try {
                            // After the trim, the text must parse as an object whose "data" field
                            // holds a JSON array of gzldata items.
                            jsonObject = new JSONObject(s1);
                            String data = jsonObject.getString("data");
                            Gson gson = new Gson();
                            // Replaces the list that the date popup click handler reads at click
                            // time.
                            collection = gson.fromJson(data, new TypeToken<List<gzldata>>() {
                            }.getType());
                            // More than five options fix the list height at six 50 dp rows; at a
                            // density of 2 that is 100 px per row, 600 px in all.
                            if (collection.size() > 5) {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) city_list.getLayoutParams();
                                params.height = DisplayUtil.dip2px(WebActivity.this, 50) * 6;
                                city_list.setLayoutParams(params);
                            }
                            Popxl1Adapter arrayAdapter = new Popxl1Adapter(WebActivity.this, collection);
                            city_list.setAdapter(arrayAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                // Network errors are ignored, with the same effect as a parse error.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } else {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }

    }

}
