/*
 * Loads the data-report list from GetDataReportList behind a loading dialog and shows each item's
 * name in a grid with a fixed icon. Tapping an item opens WebActivity with type "1" and an H5
 * address built from tpurl, the item's url, interfaceUrl and token. Each response replaces the
 * list field entirely, and the adapter reads that field directly, so calling notifyDataSetChanged
 * after the assignment is what makes the grid show the new items.
 */
package com.melviza.xuntusg.Index.DataReport;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.linkdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.VolleyListener;
import util.view.WebActivity;

/**
 * 数据上报：列出服务端的上报项，点开在 WebActivity 中打开其 H5 页面（与报表页的拼法相同）
 */
public class DataReportCenter_Activity extends BaseActivity implements View.OnClickListener {
    private View emptyText;
    /**
     * Starts empty, so the adapter reports zero items until the response arrives.
     */
    private ArrayList<linkdata> collection = new ArrayList<linkdata>();
    private DataReportAdapter dataAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_report_center);
        initbar();
        initview();
        httpDataReport();
    }
    private void initbar() {
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        TextView txt = ((TextView) findViewById(R.id.nbtitlebar_title));
        txt.setText("数据上报");

    }
    private void initview(){
        GridView gridView = (GridView) findViewById(R.id.dataReportGrid);
        dataAdapter = new DataReportAdapter();
        gridView.setAdapter(dataAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                linkdata data = collection.get(position);
                Intent intent = new Intent(DataReportCenter_Activity.this,
                        WebActivity.class);
                // For an item url of "a.html" this gives tpurl + "/h5/a.html?url=" + interfaceUrl
                // + "&token=" + token, with the values appended as they are.
                intent.putExtra("url", tpurl + "/h5/" + data.getUrl() + "?url=" + interfaceUrl + "&token=" + token);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        emptyText = findViewById(R.id.emptyText);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nbtitlebar_back) {
            finish();
        }
    }
    private class DataReportAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return collection.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are not used by this screen; the click listener reads
            // collection by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A recycled row reuses the views cached in its tag; only a new row is inflated and
            // looked up.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.nbsy_grid_item,
                        null);
                viewHolder.crm_grid_item_image = (ImageView) convertView
                        .findViewById(R.id.crm_grid_item_image);
                viewHolder.crm_grid_item_text = (TextView) convertView
                        .findViewById(R.id.crm_grid_item_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every item shows the same icon; only the text depends on the position.
            viewHolder.crm_grid_item_image.setImageResource(R.drawable.sjsb);
            viewHolder.crm_grid_item_text.setText(collection.get(position).getName());
            return convertView;
        }
    }
    public class ViewHolder {
        ImageView crm_grid_item_image;
        TextView crm_grid_item_text;
    }
    private void httpDataReport() {
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            final Dialog mhud = DialogUtils.showGzq(this);
            HTTPUtils.postVolley(cliang.all_url + "GetDataReportList",
                    map, new VolleyListener() {
                        @Override
                        public void onResponse(String response) {
                            // Both callbacks dismiss the dialog first, so it never stays up after
                            // the request ends.
                            mhud.dismiss();
                            if (response != null && !response.equals("")) {
                                // Strips a fixed eight-character prefix and three-character
                                // suffix, then parses the rest as a JSON array of linkdata.
                                String xldata = response.substring(8, response.length() - 3);
                                Gson gson = new Gson();
                                collection = gson.fromJson(xldata, new TypeToken<List<linkdata>>() {
                                }.getType());
                                dataAdapter.notifyDataSetChanged();
                                // The empty text is only ever shown here and is never hidden
                                // again.
                                if(collection.size()==0){
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mhud.dismiss();
                        }

                    });
        } else {
            // When offline, no dialog is shown and the grid stays empty.
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }
}
