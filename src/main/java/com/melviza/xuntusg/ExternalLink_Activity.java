/*
 * Loads a list of external links from the server and shows each as a grid cell with an image and a
 * name; tapping a cell opens its URL in WebActivity. onCreate binds the grid to an adapter over
 * collection before GetExternalLink posts the request. The response handler then replaces
 * collection and tells the adapter to redraw. A network error or an empty response leaves the grid
 * as it was.
 */
package com.melviza.xuntusg;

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

import constant.cliang;

import data.linkdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.UILUtils;
import util.VolleyListener;
import util.view.WebActivity;

public class ExternalLink_Activity extends BaseActivity implements View.OnClickListener {
    private String xldata;
    private View emptyText;
    /**
     * Starts empty so the grid can be bound before the response arrives; the response handler
     * swaps in a new list.
     */
    private ArrayList<linkdata> collection = new ArrayList<linkdata>();
    private ExternalAdapter dataAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_externallink);
        initbar();
        initview();
        GetExternalLink();
    }
    private void initbar() {
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        TextView txt = ((TextView) findViewById(R.id.nbtitlebar_title));
        txt.setText("外部链接");

    }
    private void initview(){
        GridView gridView = (GridView) findViewById(R.id.externalUrl);
        dataAdapter = new ExternalAdapter();
        gridView.setAdapter(dataAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes collection directly, which matches the cells because
                // getCount reads the same list.
                linkdata data = collection.get(position);
                Intent intent = new Intent(ExternalLink_Activity.this,
                        WebActivity.class);
                intent.putExtra("url", data.getUrl());
                // WebActivity gets the link's URL and a fixed type of "1".
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        // Shown only after a response parses to zero links.
        emptyText = findViewById(R.id.emptyText);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nbtitlebar_back) {
            finish();
        }
    }
    private class ExternalAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return collection.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.external_grid_item,
                        null);
                viewHolder.crm_grid_item_image = (ImageView) convertView
                        .findViewById(R.id.crm_grid_item_image);
                viewHolder.crm_grid_item_text = (TextView) convertView
                        .findViewById(R.id.crm_grid_item_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final linkdata data = collection.get(position);
            String picture = data.getPicture();
            // Picture paths get the server base prefix before UILUtils loads them into the cell.
            UILUtils.displayImage(cliang.cstp_url
                    + picture, viewHolder.crm_grid_item_image);
            viewHolder.crm_grid_item_text.setText(data.getName());
            return convertView;
        }
    }
    public class ViewHolder {
        ImageView crm_grid_item_image;
        TextView crm_grid_item_text;
    }
    /**
     * Sends the token from BaseActivity to GetExternalLink behind a progress dialog, which both
     * the success and the error callback dismiss. Without a network, only a toast appears and no
     * request is sent.
     */
    private void GetExternalLink() {
        boolean isNetConnected = NetUtils.isNetConnected(this);
        if (isNetConnected) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            final Dialog mhud = DialogUtils.showGzq(this);
            HTTPUtils.postVolley(cliang.all_url + "GetExternalLink",
                    map, new VolleyListener() {
                        @Override
                        public void onResponse(String response) {
                            mhud.dismiss();
                            if (response != null && !response.equals("")) {
                                // 这部分主要是把返回的数据转化为list
                                xldata = response.substring(8, response.length() - 3);
                                Gson gson = new Gson();
                                collection = gson.fromJson(xldata, new TypeToken<List<linkdata>>() {
                                }.getType());
                                // The adapter reads collection through getCount, so notifying
                                // after the swap is enough to show the new list.
                                dataAdapter.notifyDataSetChanged();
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
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }
}
