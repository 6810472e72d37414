/*
 * Hosts the approval screen as two swipeable pages, driven by a row of tab buttons and a shared
 * search box. The pager adapter creates or restores the first page (Nbgzldsptem1Fragment) and the
 * second (Nbgzldsptem2Fragment) and keeps references to both. It also gives the first page the
 * handler, through which that page reports a count shown as a badge. The search button passes the
 * keyword to whichever page is current. Tab clicks and page swipes both go through showView to
 * keep one tab selected, and a result for request code 1 makes both pages reload their first 20
 * rows.
 */
package com.melviza.xuntusg.Index.WorkFlow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import com.melviza.xuntusg.R;

public class NbgzldspActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {

    /**
     * Tab buttons by index; showView marks only the one matching the current page as selected.
     */
    private View[] btn = new View[3];
    private ViewPager mpager;
    private TextView nbgzldsp_num;
    private EditText nbgzldsp_ss;
    /**
     * Both page references stay null until the pager creates or restores the page, so every use
     * checks for null first.
     */
    private Nbgzldsptem1Fragment yd1;
    private Nbgzldsptem2Fragment yd2;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj must be an Integer, since it is unboxed before what is checked. For what 1, a
            // count of 0 hides the badge and any other value shows it as text.
            int num = (int) msg.obj;
            if (msg.what == 1) {
                if (num==0){
                    nbgzldsp_num.setVisibility(View.GONE);
                }else {
                    nbgzldsp_num.setVisibility(View.VISIBLE);
                    nbgzldsp_num.setText(num+"");
                }
            }
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nbgzldsp);
        initbar();
        initview();
    }

    private void initbar() {
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        TextView nbtitlebar_title = (TextView) findViewById(R.id.nbtitlebar_title);
        nbtitlebar_title.setText("待我审批");
    }

    private void initview() {
        btn[0] = findViewById(R.id.mb_tab1);
        btn[1] = findViewById(R.id.mb_tab2);
        btn[2] = findViewById(R.id.mb_tab3);
        for (int i = 0; i < btn.length; i++) {
            btn[i].setOnClickListener(this);
        }
        mpager = (ViewPager) findViewById(R.id.mb_viewpager);
        FragmentManager fm = getSupportFragmentManager();
        mpager.setAdapter(new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    yd1 = new Nbgzldsptem1Fragment();
                    // The first page gets the handler here so it can send its count back to the
                    // badge.
                    yd1.sethandle(handler);
                    return yd1;
                } else {
                    yd2 =new Nbgzldsptem2Fragment();
                    return yd2;
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // 重建后恢复的页面不经过 getItem，也要记下并接上handler
                Object page = super.instantiateItem(container, position);
                // Assumes position 0 always holds the first fragment type and every other position
                // the second; the casts fail otherwise.
                if (position == 0) {
                    yd1 = (Nbgzldsptem1Fragment) page;
                    yd1.sethandle(handler);
                } else {
                    yd2 = (Nbgzldsptem2Fragment) page;
                }
                return page;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        mpager.setOnPageChangeListener(this);
        // Selects the first tab before the pager shows its first page, so the tab row matches from
        // the start.
        showView(0);
        mpager.setCurrentItem(0);
        nbgzldsp_num = (TextView) findViewById(R.id.nbgzldsp_num);
        nbgzldsp_ss = (EditText)findViewById(R.id.nbgzldsp_ss);
        TextView nbgzldsp_xz = (TextView) findViewById(R.id.nbgzldsp_ok);
        nbgzldsp_xz.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.nbtitlebar_back:
                finish();
                break;
            case R.id.mb_tab1:
                showView(0);
                mpager.setCurrentItem(0);
                break;
            case R.id.mb_tab2:
                showView(1);
                mpager.setCurrentItem(1);
                break;
            case R.id.mb_tab3:
                showView(2);
                mpager.setCurrentItem(2);
                break;
            case R.id.nbgzldsp_ok:
                // The keyword goes only to the current page: position 0 is the first fragment, and
                // any other position is the second.
                int currentItem = mpager.getCurrentItem();
                String keyword = nbgzldsp_ss.getText().toString();
                if (currentItem ==0) {
                    // A page that hasn't been built yet has nothing to filter, so the search is
                    // dropped.
                    if (yd1 != null) {
                        yd1.setstate(keyword);
                    }
                } else {
                    if (yd2 != null) {
                        yd2.setstate(keyword);
                    }
                }

                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    //被调用：当新页面被显示 position页面被切换的位置
    @Override
    public void onPageSelected(int position) {
        // Keeps the tab row in step with swipes; tab clicks call showView themselves.
        showView(position);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with data for request code 1 reloads the first 20 rows of both pages,
        // whichever page started it.
        if (requestCode == 1) {
            if (data != null) {
                if (yd1!= null) {
                    yd1.httpdshlb("0", "20");
                }
                if (yd2!= null) {
                    yd2.httpyshlb("0", "20");
                }
            }
        }

    }

    //只把第id个标签设为选中
    private void showView(int id) {
        for (int i = 0; i < btn.length; i++) {
            if (i == id) {
                btn[i].setSelected(true);
            } else {
                btn[i].setSelected(false);
            }
        }
    }

    //状态改变时调用
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; other items go to the default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
