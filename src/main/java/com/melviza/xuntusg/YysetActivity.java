/*
 * Lets the user pick a voice from a fixed list of fifteen label and code pairs. The current choice
 * is read from the "userdata" preferences under "yyset", and its row shows a marker image. Tapping
 * a row saves its code and label to the same preferences, moves the marker through pos, and
 * redraws the list.
 */
package com.melviza.xuntusg;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import util.SharedPreferencesUtils;

public class YysetActivity extends BaseActivity implements View.OnClickListener {
    private ArrayList<datatype> collection = new ArrayList<datatype>();
    private YysetAdapter adapter;
    /**
     * Index of the marked row. It stays 4 (小峰, code "vixf") when the stored code matches no entry,
     * for example when nothing has been saved yet.
     */
    private int pos=4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yyset);
        initbar();
        initview();
    }

    private void initbar() {
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        TextView nbtitlebar_title = (TextView) findViewById(R.id.nbtitlebar_title);
        nbtitlebar_title.setText("选择播报人员");

    }

    private void initview() {

        String[] keys = {"yyset"};
        // Reads only the "yyset" key, which holds the code of the current voice.
        Map<String, ?> datas = SharedPreferencesUtils.getBySp(YysetActivity.this, "userdata", keys);
        String yysetvalue = (String) datas.get("yyset");
        collection.add(new datatype("小燕-普通话", "xiaoyan"));
        collection.add(new datatype("小宇-普通话", "xiaoyu"));
        collection.add(new datatype("小研-普通话", "vixy"));
        collection.add(new datatype("小琪-普通话", "xiaoqi"));
        collection.add(new datatype("小峰-普通话", "vixf"));
        collection.add(new datatype("小梅-粤语", "xiaomei"));
        collection.add(new datatype("小莉-台湾普通话", "xiaolin"));
        collection.add(new datatype("小蓉-四川话", "xiaorong"));
        collection.add(new datatype("小芸-东北话", "xiaoqian"));
        collection.add(new datatype("小坤-河南话", "xiaokun"));
        collection.add(new datatype("小强-湖南话", "xiaoqiang"));
        collection.add(new datatype("小莹-陕西话", "vixying"));
        collection.add(new datatype("小新-普通话", "xiaoxin"));
        collection.add(new datatype("楠楠-普通话", "nannan"));
        collection.add(new datatype("老孙-普通话", "vils"));
        // Finds the row whose code equals the stored one; because the codes are all distinct, at
        // most one row can match.
        for(int i=0;i<collection.size();i++)
        {
            if(collection.get(i).getType().equals(yysetvalue))
            {
                pos=i;
            }
        }

        ListView listView = (ListView) findViewById(R.id.yyset_listView1);
        adapter = new YysetAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                datatype datatype = collection.get(position);
                // pos is updated before notifyDataSetChanged, so the redraw moves the marker to
                // the tapped row.
                pos=position;
                Map<String, String> addMp = new HashMap<String, String>();
                addMp.put("yyset", datatype.getType());
                addMp.put("yysetname", datatype.getName());
                // Both the code ("yyset") and the display label ("yysetname") are saved, so other
                // screens can use either one without this list.
                SharedPreferencesUtils.saveBySp(YysetActivity.this, "userdata", addMp);
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nbtitlebar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.yyset, menu);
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
     * Pairs a label shown in the list with the voice code that is saved when the row is chosen.
     */
    private class datatype {
        public String name;
        public String type;

        public datatype(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }


    private class YysetAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return collection.size();
        }

        @Override
        public Object getItem(int arg0) {

            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;
        }


        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.yyset_listitem, null);
                holder.gzrz_bf = (ImageView) view.findViewById(R.id.gzrz_bf);
                holder.mbitem1_listitem_name = (TextView) view.findViewById(R.id.mbitem1_listitem_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Recycled rows may still show an old marker, so every row either sets it visible, if
            // it is the selected one, or hides it.
            if (pos == position) {
                holder.gzrz_bf.setVisibility(View.VISIBLE);
            } else {
                holder.gzrz_bf.setVisibility(View.GONE);
            }

            datatype item = collection.get(position);
            holder.mbitem1_listitem_name.setText(item.getName());

            return view;
        }
    }

    /**
     * Caches the marker image and the name label of a list row.
     */
    public class ViewHolder {
        ImageView gzrz_bf;
        TextView mbitem1_listitem_name;
    }
}
