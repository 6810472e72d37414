package com.melviza.xuntusg.Index.Customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.lxrdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.ZoomOutPageTransformer;
import util.view.Indicatior;

public class CustomerViewTab3_Fragment extends Fragment implements ViewPager.OnPageChangeListener , View.OnClickListener{

    //流布局
    private View inflate;

    /**
     * Empty-state view, shown only when the contact list comes back empty.
     */
    private View yuding_bg;
    private Indicatior yuding_xb;
    /**
     * Pager holding one page per contact; its adapter reads collectionlxr directly.
     */
    private ViewPager mpager;

    private FragmentManager fm;
    private PagerAdapter pagerAdapter;
    //联系人的集合
    private ArrayList<lxrdata> collectionlxr=new ArrayList<lxrdata>();

    //传递过来的id
    private String id;

    //token
    private String token;
    //上下文对象
    private Context content;

    /**
     * Inflater kept from onCreateView for building pages in instantiateItem.
     */
    private LayoutInflater inflater;

    //新建广播接收器
    private Borad borad;

    /**
     * The cached root view is detached here so onCreateView can return the same view again;
     * Android rejects adding a view that still has a parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup  vg= (ViewGroup) inflate.getParent();
        vg.removeView(inflate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Setup, the first load and receiver registration happen only once, so the receiver is
        // registered a single time for the life of this fragment.
        if (inflate==null) {
            inflate=inflater.inflate(R.layout.fragment_yuding, container, false);
            //上下文对象赋值
            content=getActivity();
            this.inflater=inflater;
            initview();
            httpcstp();

            //注册一个广播接收器
            borad=new Borad();
            IntentFilter filter=new IntentFilter();
            filter.addAction("www.data");
            content.registerReceiver(borad, filter);

        }

        return inflate;
    }
    /**
     * Unregistration waits until the fragment itself is destroyed, matching the once-only
     * registration in onCreateView rather than each view destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 最后取消注册接收器
        content.unregisterReceiver(borad);
    }

    //新建广播接收器
    private class Borad extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The page in view is saved first so httpcstp can return to it after re-attaching the
            // adapter.
            currentItem=mpager.getCurrentItem();
            httpcstp();
        }
    }

    /**
     * Page index restored by httpcstp after each reload; it starts at 0 and is set from mpager
     * just before each refresh.
     */
    private int currentItem;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the contact details page, triggers a reload, and only when it
        // returns an Intent.
        switch(requestCode){
            case 1:
                if(data!=null) {
                    currentItem=mpager.getCurrentItem();
                    httpcstp();
                }
                break;
        }
    }

    private void initview() {

        // The login token from the userdata preferences is sent with every request from this
        // fragment.
        token=(String)SharedPreferencesUtils.getBySp(content,"userdata","token").get("token");

        //绑定控件
        yuding_bg= inflate.findViewById(R.id.yuding_bg);
        yuding_xb= (Indicatior) inflate.findViewById(R.id.yuding_xb);
        mpager= (ViewPager) inflate.findViewById(R.id.baoxiu);

        //初始化
        fm = getChildFragmentManager();

        //缓存页面的个数
        mpager.setOffscreenPageLimit(2);
        // 设置页面间距
        mpager.setPageMargin(10);
        // The adapter is created here but attached to the pager only in httpcstp, so the pager
        // shows no pages until the first response arrives.
        pagerAdapter=new PagerAdapter(){
            // Number of pages still to be reported as POSITION_NONE after notifyDataSetChanged.
            private int mChildCount = 0;
            @Override
            public void destroyItem(View container, int position, Object object) {
                // Pages are plain views added straight to mpager, so removing the view is all that
                // is needed to destroy one.
                View view=(View) object;
                mpager.removeView(view);
            }

            //判断是否显示
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so identity comparison
                // is enough.
                return view==object;
            }
            //获取当前窗体界面数
            @Override
            public int getCount() {
                return collectionlxr.size();
            }
            //初始化item布局
            @Override
            public Object instantiateItem(View container, final int position) {

                //为了方便查找数据，取出列集合里的数据,放到final里
                final lxrdata lxr = collectionlxr.get(position);

                // Each call inflates a new page view; pages are not reused between positions.
                View view = inflater.inflate(
                        R.layout.fragment_ydjlitem, null);

                //把组件找出来
                ImageView ydjlitem_rectjiaoImage1= (ImageView) view.findViewById(R.id.ydjlitem_rectjiaoImage1);
                final TextView ydjlitem_title= (TextView) view.findViewById(R.id.ydjlitem_title);
                TextView ydjlitem_groupname= (TextView) view.findViewById(R.id.ydjlitem_groupname);
                View ydjlitem_bar= view.findViewById(R.id.ydjlitem_bar);
                ImageView ydjlitem_gz= (ImageView) view.findViewById(R.id.ydjlitem_gz);
                View ydjlitem_ckxq= view.findViewById(R.id.ydjlitem_ckxq);
                // The page position is captured here, and tjgz reads collectionlxr at that
                // index when the button is tapped.
                ydjlitem_gz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tjgz(position);
                    }
                });
                // Copied into a final local so the details listener sends this page's contact id
                // along with the customer id.
                final String contactId=lxr.getId();

                ydjlitem_ckxq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //获取到对象信息后传值到详情页面展示数据
                        Intent intent = new Intent(content, CustomerContactView_Activity.class);
                        intent.putExtra("customerId",id);
                        intent.putExtra("id",contactId);
                        startActivityForResult(intent,1);
                    }
                });



                //获取得到的数据
                String photopath = lxr.getPhoto();
                String name = lxr.getName();
                // Kept final because the call dialog below builds the tel: URI from it.
                final String mobile = lxr.getMobile();
                String isAttention = lxr.getIsAttention();

                //找到组件赋值
                if(photopath!=null&&!photopath.equals("")){
                    UILUtils.displayImagejiao(cliang.cstp_url+photopath, ydjlitem_rectjiaoImage1);
                }else{
                    String sex = lxr.getSex();
                    // With no photo, a null sex or a value of 1 shows the male image, and any
                    // other value shows the female image.
                    if(sex==null||sex.equals("1")){
                        ydjlitem_rectjiaoImage1.setImageResource(R.drawable.male);
                    }else{
                        ydjlitem_rectjiaoImage1.setImageResource(R.drawable.female);
                    }
                }
                ydjlitem_title.setText(name);
                ydjlitem_groupname.setText(mobile);
                // An isAttention value of 1 selects lxr_gz_no; any other value selects lxr_gz_ok.
                if(isAttention.equals("1")){
                    ydjlitem_gz.setImageResource(R.drawable.lxr_gz_no);
                }else{
                    ydjlitem_gz.setImageResource(R.drawable.lxr_gz_ok);
                }

                //通话
                view.findViewById(R.id.ydjlitem_phone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or empty number only shows a toast. Otherwise the call is placed
                        // only after the user confirms the dialog.
                        if(mobile==null||mobile.equals("")){
                            ToastUtils.show(content, "联系人没有预留电话");
                        }else{
                            DialogUtils.showDialog(content, "提示", "是否拨打电话", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // ACTION_CALL dials right away without the dialer's
                                    // confirmation screen, which Android allows only when the app
                                    // holds the CALL_PHONE permission.
                                    Intent intent=new Intent();
                                    //直接拨打电话
                                    intent.setAction(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:"+mobile));
                                    startActivity(intent);
                                }
                            }, null);
                        }
                    }
                });

                //给ViewPager对象添加显示View
                mpager.addView(view);

                return view;
            }


            // After notifyDataSetChanged, the first N calls return POSITION_NONE, where N is the
            // page count, so the pager rebuilds cached pages. With 3 contacts, three calls return
            // POSITION_NONE, and later calls fall back to the default.
            @Override
            public int getItemPosition(Object object) {
                // 数据刷新后让缓存的item重新创建
                if ( mChildCount > 0) {
                    mChildCount--;
                    return POSITION_NONE;
                }
                return super.getItemPosition(object);
            }
            // Records the page count before the base call, because the base call is what triggers
            // the getItemPosition checks above.
            @Override
            public void notifyDataSetChanged() {
                mChildCount = getCount();
                super.notifyDataSetChanged();
            }
        };

    }

    private void httpcstp() {

        //先判断网络是否通畅
        if(NetUtils.isNetConnected(content)){

            //提交到服务器的 键值对集合
            Map<String,String> map=new HashMap<String,String>();

            // Always asks for the first 100 contacts from row 0; there is no paging here.
            map.put("token", token);
            map.put("filter", "CustomerId="+id);
            map.put("currentRow","0");
            map.put("top", "100");

            HTTPUtils.postVolley(cliang.all_url+"GetContactList", map, new VolleyListener() {

                @Override
                public void onResponse(String response) {


                    // An empty body leaves the current pages unchanged.
                    if(response==null||response.equals("")){
                        return;
                    }

                    //取出有用json内容
                    String substring = response.substring(8, response.length()-3);

                    // The body is trimmed by 8 leading and 3 trailing characters, and the rest is
                    // parsed by Gson as a list of lxrdata that replaces collectionlxr.
                    Gson gson=new Gson();
                    collectionlxr = gson.fromJson(substring, new TypeToken<List<lxrdata>>(){}.getType());

                    //判断是否显示无数据布局框
                    if(collectionlxr.size()>0){
                        // Hides the empty-state view when there is at least one contact and shows
                        // it otherwise.
                        yuding_bg.setVisibility(View.GONE);
                    }else{
                        yuding_bg.setVisibility(View.VISIBLE);
                    }

                    //设置缩小效果
                    mpager.setPageTransformer(true,new ZoomOutPageTransformer());
                    //给ViewPager设置adapter
                    mpager.setAdapter(pagerAdapter);
                    // Calling setAdapter again on each reload rebuilds every page from the new
                    // list, and setCurrentItem then returns to the saved page.
                    mpager.setOnPageChangeListener(CustomerViewTab3_Fragment.this);

                    mpager.setCurrentItem(currentItem);

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }else{
            ToastUtils.show(content, "请连接网络");
        }
    }

    private void tjgz(int position) {

        //先判断网络是否通畅
        if(NetUtils.isNetConnected(content)){

            // The contact is read at the time of the tap, from the list as it is at that moment.
            final lxrdata lxr = collectionlxr.get(position);

            //提交到服务器的 键值对集合
            Map<String,String> map=new HashMap<String,String>();

            map.put("token", token);
            map.put("type", "Contact");
            map.put("recordId", lxr.getId());

            HTTPUtils.postVolley(cliang.all_url+"Attention", map, new VolleyListener() {

                @Override
                public void onResponse(String response) {

                    if(response==null||response.equals("")){
                        return;
                    }
                    // A reload is started before the reply is checked, keeping the current page.
                    currentItem=mpager.getCurrentItem();
                    httpcstp();
                    // Any 1 anywhere in the reply counts as added; every other non-empty reply
                    // counts as removed.
                    if(response.contains("1")){
                        lxr.setIsAttention("1");
                        ToastUtils.show(content, "已加入常用联系人");
                    }else{
                        lxr.setIsAttention("0");
                        ToastUtils.show(content, "已移除常用联系人");

                    }


                }

                @Override
                public void onErrorResponse(VolleyError error) {

                    ToastUtils.show(content, "添加失败");
                }
            });
        }else{
            ToastUtils.show(content, "请连接网络");
        }

    }

    /**
     * Setting the id does not reload by itself; the next httpcstp call uses it.
     */
    public void setid(String id) {
        this.id=id;
    }

    /**
     * Reads mpager, so it may only be called after onCreateView has run initview.
     */
    public void setshuax(){

        currentItem=mpager.getCurrentItem();
        httpcstp();
    }

    //删除
    public String getcandelete() {

        return null;

    }
    //编辑
    public String getcanedit() {

        return null;

    }


    @Override
    public void onClick(View v) {

    }






    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {


    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }


}
