/*
 * Shows a paged, pull-to-refresh list of customers from the GetCustomerList endpoint, and lets the
 * user narrow it by category, open or edit a customer, or pick one or several customers to return
 * to the caller. Intent extras read in initbar choose the mode: lx returns one customer, ifdx
 * turns on multi-select, and dhfkh or filter preset the filter. Menu clicks and search results set
 * the shared dataFilter and sort fields, and httpklb then posts them with a row offset and a row
 * count. Its callback replaces or extends collection, which NbkhAdapter draws.
 */
package com.melviza.xuntusg.Index.Customer;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.kehudata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shanc.XlSwipeMenu;
import shanc.XlSwipeMenuCreator;
import shanc.XlSwipeMenuItem;

import util.DialogUtils;
import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;

/**
 *    客户列表页面
 */
public class CustomerList_Activity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

    /**
     * Reports pull-to-refresh and load-more to this activity, which ends both indicators through
     * onLoad.
     */
    private XListView mListView;
    private NbkhAdapter adapter;
    private TextView titlebar_title;
    private Borad borad;
    private View titlebar,nbkh_menu_bg;
    /**
     * Category dropdown built by khtypepop(); its items route back into onClick.
     */
    private PopupWindow khtypepop;
    /**
     * Check-mark views of the seven dropdown rows, one per category, indexed the same way as
     * name[].
     */
    private View[] bt=new View[7];
    /**
     * Rows currently shown; the adapter, the item clicks and the load-more offset all read from
     * it.
     */
    private ArrayList<kehudata> collection=new ArrayList<kehudata>();
    /**
     * Holds only the most recently parsed page before it is appended to collection.
     */
    private ArrayList<kehudata> collectionadd=new ArrayList<kehudata>();
    private ArrayList<kehudata> xzlist=new ArrayList<kehudata>();//选择的客户
    /**
     * Title text for each category index passed to SetMenuSelect; must stay the same length as bt.
     */
    private String name[]={"所有客户","我的客户","线索","沟通中","机会客户","成交客户","我关注的"};
    private String lx,ifdx;
    /**
     * Sent as the "filter" parameter of every request; gbtj, initbar and the search result
     * overwrite it.
     */
    private String dataFilter=""; //表内条件
    private String Filter1="";//表内筛选条件1
    private String Filter2="";//表内筛选条件2
    /**
     * Sent as the "sort" parameter and handed to the search screen as "pxgz".
     */
    private String sort="CreateDate";//默认创建时间排序

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kh);
        // The popup is built first because initbar may call SetMenuSelect(0), which writes to the
        // bt views created here.
        khtypepop();
        initbar();
        initview();
        // Runs after initview, because the response callback fills the adapter and calls onLoad on
        // mListView. Loads rows 0 to 19.
        httpklb("0", "20");
        borad=new Borad();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("www.data");
        registerReceiver(borad, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(borad);//销毁广播
    }

    @SuppressLint("SimpleDateFormat")
    private void initbar(){
        //type  0->所有客户 1->我的客户 2->线索 3->沟通中 4->机会客户 5->成交客户 6->我关注的客户
        Intent intent=getIntent();
        // When lx is non-null, a tap returns one customer to the caller. When it equals "1",
        // httpklb also asks for audited customers only.
        lx=intent.getStringExtra("lx");//客户类型
        // When non-null, taps toggle a selection and the confirm button returns every selected id.
        ifdx=intent.getStringExtra("ifdx");//是否多选
        String dhfkh=intent.getStringExtra("dhfkh");//通话最近客户
        String filter=intent.getStringExtra("filter");//表内筛选条件


        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        findViewById(R.id.nbtitlebar_title_bar).setOnClickListener(this);
        findViewById(R.id.nbtitlebar_title_img).setVisibility(View.VISIBLE);
        titlebar_title=(TextView)findViewById(R.id.nbtitlebar_title);
        // Default title; SetMenuSelect, or the "更多" branches below, replace it.
        titlebar_title.setText("所有客户");

        titlebar = findViewById(R.id.titlebar);

        ((ImageView)findViewById(R.id.titlebar_addon)).setImageResource(R.drawable.search2);
        View titlebar_addon_holder=  findViewById(R.id.titlebar_addon_holder);
        titlebar_addon_holder.setVisibility(View.VISIBLE);
        titlebar_addon_holder.setOnClickListener(this);

        ((ImageView)findViewById(R.id.titlebar_more)).setImageResource(R.drawable.tianjia);
        View titlebar_more_holder=findViewById(R.id.titlebar_more_holder);
        titlebar_more_holder.setVisibility(View.VISIBLE);
        titlebar_more_holder.setOnClickListener(this);
        /** 标记是选择客户进来的，单击后返回数据*/
        if (lx != null) {//选择联系人模块客户请求
            // Creating a customer is hidden while picking a customer for another screen.
            titlebar_more_holder.setVisibility(View.GONE);
        }
        if (ifdx!=null){
            View titlebar_btn_holder=findViewById(R.id.titlebar_btn_holder);
            titlebar_btn_holder.setOnClickListener(this);
            titlebar_btn_holder.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.titlebar_btn)).setText("确定");
        }

        // Filter precedence: the recent-calls flag wins over a passed filter, and only when
        // neither is given is the "all customers" category marked.
        if (dhfkh!=null){
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String	str = formatter.format(curDate);//固定时间显示格式
            // Keeps customers with an action today by this user. The 10-character text of
            // AccessDate is compared with today in the same yyyy-MM-dd form, so an action stamped
            // at 2024-05-01 15:30 matches "2024-05-01".
            dataFilter="Id In (Select CustomerId From Customer_Action Where AppId="+appId
                    +" And UserId="+userId +" And  CONVERT(varchar(10),AccessDate,20)='"+str+"')";
            titlebar_title.setText("更多");
        }else if (filter!=null){
            dataFilter=filter;
            titlebar_title.setText("更多");
        }else{
            SetMenuSelect(0);
        }
    }

    @SuppressLint("InflateParams")
    private void initview() {
        mListView=(XListView)findViewById(R.id.nbkh_xListView1);
        // Turns on the footer load-more, which triggers onLoadMore.
        mListView.setPullLoadEnable(true);//底部加载
        mListView.setXListViewListener(this);//刷新与加载监听
        adapter=new NbkhAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                // The clicked position is lowered by one before it indexes collection. The
                // swipe-menu listener below uses its position without this shift.
                kehudata kdata=collection.get(position-1);
                if (ifdx != null) {//标记是选择客户进来的，单击后返回数据
                    // Toggles membership, so a second tap on the same row deselects it.
                    // notifyDataSetChanged then redraws the check images from xzlist.
                    if (xzlist.contains(kdata)) {
                        xzlist.remove(kdata);
                    } else {
                        xzlist.add(kdata);
                    }
                    adapter.notifyDataSetChanged();
                }else if(lx!=null){//标记是选择客户进来的，单击后返回数据
                    String customerId=kdata.getId() ;//客户ID
                    String customerName=kdata.getName();//客户名字
                    Intent mIntent = new Intent();
                    mIntent.putExtra("id",customerId);
                    mIntent.putExtra("name",customerName);
                    // Result code 2 carries "id" and "name" for a single pick. The multi-select
                    // confirm in onClick uses the same code.
                    setResult(2, mIntent);
                    finish();
                }else{//进入客户界面
                    Intent mIntent = new Intent(CustomerList_Activity.this, CustomerView_Activity.class);
                    mIntent.putExtra("id",kdata.getId());
                    mIntent.putExtra("name",kdata.getName());
                    mIntent.putExtra("userid",kdata.getUserId());//负责人ID
                    // Passes the row's owner id and audit state on to the detail screen.
                    mIntent.putExtra("audit",kdata.getAudit());//是否审核
                    startActivity(mIntent);
                }
            }
        });
        /*******************修改客户*************************/
        if(lx==null&&ifdx==null){
            //创建item
            XlSwipeMenuCreator creator = new XlSwipeMenuCreator() {
                public void create(XlSwipeMenu menu) {
                    // 创建一个item
                    XlSwipeMenuItem openItem = new XlSwipeMenuItem(
                            getApplicationContext());
                    // 给item上背景
                    openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00, 0x00)));
                    // 设置item宽
                    openItem.setWidth(DisplayUtil.dip2px(CustomerList_Activity.this, 70));
                    // 设置item标题
                    openItem.setTitle("编辑");
                    // 设置item字体大小
                    openItem.setTitleSize(18);
                    // 设置item的颜色
                    openItem.setTitleColor(Color.WHITE);
                    // 加入到Menu里
                    menu.addMenuItem(openItem);
                }
            };
            mListView.setMenuCreator(creator);
            /**编辑*/
            mListView.setOnMenuItemClickListener(new XListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, XlSwipeMenu menu,int index) {
                    // Index 0 is the only item the creator adds ("编辑"). Request code 1 makes
                    // onActivityResult reload the list when the editor returns data.
                    if (index ==0){
                        kehudata kdata=collection.get(position);
                        Intent i =new Intent(CustomerList_Activity.this,CustomerInfo_Activity.class);
                        i.putExtra("id",kdata.getId());
                        startActivityForResult(i,1);
                    }
                }
            });
        }
    }
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        Intent in;
        switch (v.getId()) {
            case R.id.nbkh_menu_item1://我的客户
                SetMenuSelect(1);
                // Each category case sets Filter1, copies it into dataFilter through gbtj, and
                // reloads from row 0. Any filter from the advanced search is replaced.
                Filter1="Owner="+userId;
                gbtj();
                httpklb("0", "20");
                break;
            case R.id.nbkh_menu_item2://线索
                SetMenuSelect(2);
                // A lead is a customer that appears in none of Customer_Action, Project_List or
                // Sales_Order_List for this appId.
                Filter1="Id Not In (Select CustomerId From Customer_Action Where AppId="+appId
                        +") And Id Not In (Select CustomerId From Project_List Where AppId="+appId
                        +") And  Id Not In (Select CustomerId From Sales_Order_List Where AppId="+appId+")";
                gbtj();
                httpklb("0", "20");
                break;
            case R.id.nbkh_menu_item3://沟通中
                SetMenuSelect(3);
                // "In communication" means the customer has actions but no project and no sales
                // order.
                Filter1="Id In (Select CustomerId From Customer_Action Where AppId="+appId
                        +") And Id Not In (Select CustomerId From Project_List Where AppId="+appId
                        +") And  Id Not In (Select CustomerId From Sales_Order_List Where AppId="+appId+")";
                gbtj();
                httpklb("0", "20");
                break;
            case R.id.nbkh_menu_item4://机会客户
                SetMenuSelect(4);
                // Customers with a project but no sales order.
                Filter1="Id In (Select CustomerId From Project_List Where AppId="+appId
                        +") And  Id Not In (Select CustomerId From Sales_Order_List Where AppId="+appId+")";
                gbtj();
                httpklb("0", "20");
                break;
            case R.id.nbkh_menu_item5://成交客户
                SetMenuSelect(5);
                Filter1="Id In (Select CustomerId From Sales_Order_List Where AppId="+appId+")";
                gbtj();
                httpklb("0", "20");
                break;
            case R.id.nbkh_menu_item6://我关注的
                SetMenuSelect(6);
                // Customers this user follows, taken from Share_Attention rows of type 'Customer'.
                Filter1="Id In (Select RecordId From Share_Attention Where AppId="+appId+" And Type='Customer' And UserId="+userId+")";
                gbtj();
                httpklb("0", "20");
                break;
            case R.id.nbkh_menu_item7://高级筛选
                khtypepop.dismiss();
                in = new Intent(CustomerList_Activity.this, CustomerSearch_Activity.class);//后续高级筛选
                in.putExtra("pxgz", sort);//传入排序规则
                // Request code 2 is handled in onActivityResult, which reads back the filter, the
                // category index and the sort.
                startActivityForResult(in, 2);
                break;
            case R.id.nbtitlebar_back://顶部返回
                finish();
                break;
            case R.id.nbtitlebar_title_bar://顶部客户分类弹窗
                khtypepop.showAsDropDown(titlebar);
                break;
            case R.id.titlebar_addon_holder://顶部高级筛选
                khtypepop.dismiss();
                in = new Intent(CustomerList_Activity.this, CustomerSearch_Activity.class);//后续高级筛选
                in.putExtra("pxgz", sort);//传入排序规则
                startActivityForResult(in, 2);
                break;
            case R.id.titlebar_more_holder://顶部创建客户
                in = new Intent(CustomerList_Activity.this, CustomerInfo_Activity.class);
                startActivityForResult(in, 1);
                break;
            case R.id.titlebar_btn_holder://顶部选择客户确定
                // Joins the selected ids with commas in the order they were picked, so A, B, C
                // give "A,B,C". An empty selection returns an empty string.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < xzlist.size(); i++) {
                    String customerId=xzlist.get(i).getId() ;
                    if (i == 0) {
                        sb.append(customerId);
                    } else {
                        sb.append("," + customerId);
                    }
                }
                Intent mIntent = new Intent();
                mIntent.putExtra("id",sb.toString());
                setResult(2, mIntent);
                finish();
                break;
            case R.id.titlebar_filter_item://所有客户
                SetMenuSelect(0);
                // Empty Filter1 makes gbtj set dataFilter to "" and list every customer.
                Filter1="";
                gbtj();
                httpklb("0", "20");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 covers both create and edit. The list reloads only when the child
        // returned an Intent.
        if (requestCode == 1 && data!=null) {//创建客户结束数据刷新
            httpklb("0", "20");
        }
        if (requestCode == 2 && data!=null) {//后期高级筛选回调请求
            // Replaces the whole filter, so the category chosen from the dropdown is dropped in
            // favour of the search screen's conditions.
            dataFilter = data.getStringExtra("andfilter");
            String index = data.getStringExtra("index");//返回分类筛选类型
            sort = data.getStringExtra("sort");//返回排序规则
            // The request is asynchronous, so the menu state below is updated before the response
            // comes in.
            httpklb("0", "20");
            try {//选择分类按钮
                // A null, non-numeric or out-of-range index throws inside SetMenuSelect's caller
                // or at name[index]. The catch ignores it, and the list still reloads.
                if (!index.equals("")) {
                    SetMenuSelect(Integer.parseInt(index));
                }
            } catch (Exception e) {
            }
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    private void khtypepop(){//客户类型弹出框
        @SuppressLint("InflateParams")
        View view = getLayoutInflater().inflate(R.layout.nbkh_menu,null);
        view.findViewById(R.id.titlebar_filter_item).setOnClickListener(this);
        view.findViewById(R.id.nbkh_menu_item1).setOnClickListener(this);
        view.findViewById(R.id.nbkh_menu_item2).setOnClickListener(this);
        view.findViewById(R.id.nbkh_menu_item3).setOnClickListener(this);
        view.findViewById(R.id.nbkh_menu_item4).setOnClickListener(this);
        view.findViewById(R.id.nbkh_menu_item5).setOnClickListener(this);
        view.findViewById(R.id.nbkh_menu_item6).setOnClickListener(this);
        view.findViewById(R.id.nbkh_menu_item7).setOnClickListener(this);

        bt[0]=view.findViewById(R.id.nbkh_menu_imgAll);
        bt[1]=view.findViewById(R.id.nbkh_menu_img1);
        bt[2]=view.findViewById(R.id.nbkh_menu_img2);
        bt[3]=view.findViewById(R.id.nbkh_menu_img3);
        bt[4]=view.findViewById(R.id.nbkh_menu_img4);
        bt[5]=view.findViewById(R.id.nbkh_menu_img5);
        bt[6]=view.findViewById(R.id.nbkh_menu_img6);
        //操作显示内容的布局
        nbkh_menu_bg=view.findViewById(R.id.nbkh_menu_bg);

        // The last argument makes the popup focusable at creation, so a tap outside or Back closes
        // it.
        khtypepop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        khtypepop.setAnimationStyle(R.style.anim_popup_dir);//设置弹出动画
        khtypepop.setBackgroundDrawable(new BitmapDrawable());//不设置没有返回响应
        khtypepop.setFocusable(true);//获得焦点
    }
    @SuppressWarnings("unused")
    private void performAnim2(){
        // Reads the current measured height, so it gives 0 before the view has been laid out.
        int height=nbkh_menu_bg.getHeight();

        // Grows the height of nbkh_menu_bg from 0 to its measured size over one second, applying
        // each animated value through requestLayout.
        ValueAnimator va=ValueAnimator.ofInt(0, height);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currenAnimeValue=(Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params=nbkh_menu_bg.getLayoutParams();
                params.height=currenAnimeValue;
                nbkh_menu_bg.requestLayout();
            }
        });
        va.setDuration(1000);
        va.start();
    }
    /** 
     * 请求数据列表
     */
    private void httpklb(final String currentRow, final String top) {
        final  Dialog showGzq;
        if (NetUtils.isNetConnected(CustomerList_Activity.this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token",token);
            // In single-pick mode with lx "1", "Audit='已审核'" is added to the shared dataFilter,
            // joined with " And " when a condition already exists.
            if (lx!=null&&lx.equals("1")){
                if (!dataFilter.equals("")){
                    dataFilter += " And ";
                }
                dataFilter +="Audit='已审核'";
            }
            map.put("filter", dataFilter);
            map.put("sort", sort);
            // currentRow is the row offset and top is the row count. "0" with "20" reloads the
            // first page.
            map.put("currentRow", currentRow);
            map.put("top", top);
            showGzq= DialogUtils.showGzq(CustomerList_Activity.this);
            HTTPUtils.postVolley(cliang.all_url+"GetCustomerList", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every outcome closes the dropdown and the progress dialog and calls onLoad,
                    // so the list's refresh and load-more indicators stop.
                    khtypepop.dismiss();
                    showGzq.dismiss();
                    onLoad();
                }

                @Override
                public void onResponse(String response) {
                    khtypepop.dismiss();
                    showGzq.dismiss();
                    if (response!=null&&!response.equals("")) {
                        // Drops the first 8 and last 3 characters of the reply and parses the rest
                        // as a JSON array of kehudata.
                        String strJson = response.substring(8, response.length() - 3);
                        Gson gson=new Gson();
                        collectionadd=gson.fromJson(strJson, new TypeToken<List<kehudata>>(){}.getType());
                        // Offset "0" means a reload, so the old rows are discarded first. A later
                        // page returning 0 rows shows the "no more" toast and leaves the list
                        // unchanged.
                        if (currentRow.equals("0")) {
                            collection.clear();
                        }else {
                            if (collectionadd.size() == 0) {
                                ToastUtils.show(CustomerList_Activity.this, getString(R.string.jiaztext));
                            }
                        }
                        collection.addAll(collectionadd);
                        adapter.notifyDataSetChanged();
                    }
                    onLoad();
                }
            });
        }else {
            // With no network, no request is made, but the indicators are still stopped and the
            // user is prompted to connect.
            khtypepop.dismiss();
            onLoad();
            Toast.makeText(CustomerList_Activity.this,"请连接网络",Toast.LENGTH_SHORT).show();
        }
    }

    private class NbkhAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Rows are read straight from collection by position in getView and in the click
            // listeners, not through getItem.
            return collection.size();
        }
        @Override
        public Object getItem(int i) {
            return null;
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: the views are looked up once, kept in a ViewHolder tag, and
            // rebound for each position.
            if (convertView == null){
                holder=new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.nbkh_listitem,null);
                holder.nbkh_name=(TextView)convertView.findViewById(R.id.nbkh_name);
                holder.nbkh_phone=(TextView)convertView.findViewById(R.id.nbkh_phone);
                holder.nbkh_time=(TextView)convertView.findViewById(R.id.nbkh_time);
                holder.nbkh_xds=(TextView)convertView.findViewById(R.id.nbkh_xds);//沟通
                holder.nbkh_kh=(TextView)convertView.findViewById(R.id.nbkh_kh);
                holder.nbkh_lxr=(TextView)convertView.findViewById(R.id.nbkh_lxr);
                holder.nbkh_image=(ImageView)convertView.findViewById(R.id.nbkh_image);//负责人头像
                holder.nbkh_sex=(ImageView)convertView.findViewById(R.id.nbkh_sex);
                holder.nbkh_dximg=(ImageView)convertView.findViewById(R.id.nbkh_dximg);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            kehudata kdata=collection.get(position);
            String khname=kdata.getName();//客户名称
            String phone=kdata.getPhone();//客户手机
            String userPhoto=kdata.getUserPhoto();//客户负责人头像
            String userName=kdata.getUserName();//客户负责人名字
            String isAtt=kdata.getIsAttention();//是否关注
            String actionCount=kdata.getActionCount();//动态数
            String lastActionDate=kdata.getLastActionDate();//跟进
            String contact=kdata.getContact();

            holder.nbkh_name.setText(khname);
            holder.nbkh_phone.setText(phone);
            holder.nbkh_time.setText(lastActionDate);
            holder.nbkh_xds.setText(actionCount);
            holder.nbkh_kh.setText(userName);
            // An empty contact shows "无".
            if (contact.equals("")) {
                holder.nbkh_lxr.setText("无");
            }else {
                holder.nbkh_lxr.setText(contact);
            }

            // The owner's photo name is appended to cliang.cstp_url and loaded with rounded
            // corners.
            UILUtils.displayImagejiao(cliang.cstp_url+userPhoto, holder.nbkh_image);//圆角显示
            // An attention flag of "1" shows the followed icon; any other value shows the
            // unfollowed one.
            if (isAtt.equals("1")) {
                holder.nbkh_sex.setImageResource(R.drawable.sc_ok);
            }else {
                holder.nbkh_sex.setImageResource(R.drawable.sc_no);
            }
            // The check image appears only in multi-select mode and mirrors membership in xzlist.
            if (ifdx!=null){//标记是选择客户进来的，单击后返回数据
                holder.nbkh_dximg.setVisibility(View.VISIBLE);
                if (xzlist.contains(kdata)) {//选择客户里面有对象的改变状态
                    holder.nbkh_dximg.setImageResource(R.drawable.choose);
                } else {
                    holder.nbkh_dximg.setImageResource(R.drawable.unchoose);
                }
            }else {//没有选择按钮，直接隐藏
                holder.nbkh_dximg.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView nbkh_image;
            TextView nbkh_name;
            TextView nbkh_phone;
            TextView nbkh_time;
            TextView nbkh_xds;
            TextView nbkh_kh;
            TextView nbkh_lxr;
            ImageView nbkh_sex;
            ImageView nbkh_dximg;
            ImageView nbkh_xzimg;
        }
    }
    /**
     * Ends both the pull-to-refresh and the load-more indicators and stamps the refresh time as
     * "刚刚".
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        httpklb("0", "20");
    }
    @Override
    public void onLoadMore() {
        // Asks for the next 10 rows after those already loaded. With 20 rows shown, this sends
        // currentRow "20" and top "10".
        int P=collection.size();//集合的长度
        httpklb(""+P, "10");
    }

    /**
     * Shows only the check mark at index and hides the other six, then sets the title from name[].
     * index must be 0 to 6.
     */
    private void SetMenuSelect(int index){
        for (int i = 0; i < bt.length; i++) {
            if (i==index) {
                bt[i].setVisibility(View.VISIBLE);
            }else {
                bt[i].setVisibility(View.GONE);
            }
        }
        titlebar_title.setText(name[index]);
    }
    private class Borad extends BroadcastReceiver{
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            //收到发布广播，进行网络请求操作
            int P=collection.size();
            httpklb("0", "" + P);
        }
    }
    private void gbtj(){//高级条件
        // Combines the category filter with a Type condition: with no Filter2 only Filter1 is
        // used, with no Filter1 only "Type=" plus Filter2, and with both they are joined by " And
        // ".
        if(Filter2.equals("")){
            dataFilter=Filter1;
        }else if(Filter1.equals("")){
            dataFilter="Type="+Filter2;
        }else{
            dataFilter=Filter1+" And Type="+Filter2;
        }
    }

}
