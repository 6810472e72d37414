/*
 * Shows a paged, searchable list of knowledge-base documents and downloads a tapped one so another
 * app can open it. initbar seeds the keyword box and the stage condition from the launching
 * intent, and ssdata turns them into one filter string. httpwdlb posts that filter with a start
 * row and a row count, then either replaces or extends the shared collection that WdAdapter draws
 * from. Pull-to-refresh restarts at row 0, while load-more continues from the current list size. A
 * row tap encodes the document path and hands it to DownloadTask, which writes the file on a
 * background thread and opens it on the UI thread.
 */
package com.melviza.xuntusg.Index.DocumentKB;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.kbdata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.CallOtherOpeanFile;
import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;
import util.listview.XListView;

/**
 *    知识库文档列表页面
 */
public class Document_Activity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

    private XListView mListView;
    private WdAdapter adapter;
    private EditText txtKeyword;
    /**
     * collection holds every row on screen and is the adapter's only data source; collectionadd
     * holds just the page most recently parsed.
     */
    private ArrayList<kbdata> collection=new ArrayList<kbdata>();
    private ArrayList<kbdata> collectionadd=new ArrayList<kbdata>();
    /**
     * stageFilter is fixed once from the intent, while dataFilter is rebuilt from it on every
     * search.
     */
    private String stageFilter="";//销售阶段条件
    private String dataFilter=""; //表内条件
    /**
     * Downloaded documents are saved directly in this folder, one file per document name.
     */
    private String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/xuntufile/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        initbar();
        initview();
        // Order matters here: initbar must fill txtKeyword and stageFilter before ssdata reads
        // them, and initview must attach the adapter before any response calls
        // notifyDataSetChanged.
        ssdata();
    }

    private void initbar(){
        Intent intent1=getIntent();
        String keyword=intent1.getStringExtra("keyword");//语音搜索的关键字
        String filter=intent1.getStringExtra("filter");//销售阶段

        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.nbtitlebar_title)).setText("知识库");
        txtKeyword=(EditText)findViewById(R.id.txtKeyword);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        if (keyword!=null){
            txtKeyword.setText(keyword);
        }
        if (filter!=null){
            // For example, a filter extra of 5 gives the condition Stage=5.
            stageFilter="Stage="+filter;
        }
    }

    private void initview() {
        mListView=(XListView)findViewById(R.id.document_xListView);
        mListView.setPullLoadEnable(true);//底部加载
        mListView.setXListViewListener(this);//刷新与加载监听
        adapter=new WdAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                // The click position is one higher than the collection index, so position 1 reads
                // the first item.
                String url=collection.get(position-1).getPath();
                // 按路径段进行 URL 编码，下载后用其他应用打开
                StringBuffer sb = new StringBuffer();
                // For example, "/docs/a b.pdf" splits into "", "docs" and "a b.pdf", and the empty
                // leading segment is skipped below.
                String as[] = url.split("/");
                for (int i = 0; i < as.length; i++) {
                    if (!as[i].equals("")) {
                        // URLEncoder turns spaces into "+", so they are rewritten as %20; "a
                        // b.pdf" becomes "a%20b.pdf" and the path becomes "/docs/a%20b.pdf".
                        sb.append("/").append(URLEncoder.encode(as[i]).replace("+", "%20"));
                    }
                }
                // 每个文档存为自己的文件名
                String filename=as[as.length-1];
                // The file name passed here is the unencoded last segment, so downloading the same
                // document again overwrites the earlier copy.
                new DownloadTask().execute(cliang.cstp_url+sb.toString(), filename);
                ToastUtils.show(Document_Activity.this, "正在下载,请稍后...");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nbtitlebar_back://顶部返回
                finish();
                break;
            case R.id.btnSearch://搜索
                ssdata();
                break;
            default:
                break;
        }
    }

    /**
     * 由销售阶段和关键字组成条件，重新加载
     */
    private void ssdata(){
        // Single quotes are removed because the keyword is placed inside a quoted Like pattern
        // below.
        String keyword=txtKeyword.getText().toString().replace("'", "");
        // Each search starts again from the stage condition alone. With stage 5 and keyword ab,
        // the result is Stage=5 And Name Like '%ab%'; with no keyword, it is just Stage=5.
        dataFilter=stageFilter;
        if (!keyword.equals("")){
            if (!dataFilter.equals("")){
                dataFilter += " And ";
            }
            dataFilter += "Name Like '%"+keyword+"%'";
        }
        // A new search always reloads from row 0 with 20 rows, so it replaces the list instead of
        // appending to it.
        httpwdlb("0", "20");
    }

    /**
     * 请求数据列表
     */
    private void httpwdlb(final String currentRow, final String top) {
        final  Dialog showGzq;
        if (NetUtils.isNetConnected(Document_Activity.this)) {
            Map<String, String> map = new HashMap<String, String>();
            // token is inherited from BaseActivity.
            map.put("token",token);
            map.put("filter", dataFilter);
            map.put("currentRow", currentRow);
            map.put("top", top);
            // The progress dialog is dismissed in both callbacks, so it never outlives the
            // request.
            showGzq= DialogUtils.showGzq(Document_Activity.this);
            HTTPUtils.postVolley(cliang.all_url+"GetDocumentList", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showGzq.dismiss();
                    onLoad();
                }

                @Override
                public void onResponse(String response) {
                    showGzq.dismiss();
                    if (response!=null&&!response.equals("")) {
                        // Eight leading and three trailing characters are cut off before Gson
                        // parses the rest as a list; for a 100-character reply, that keeps
                        // characters 8 through 96.
                        String strJson = response.substring(8, response.length() - 3);
                        Gson gson=new Gson();
                        collectionadd=gson.fromJson(strJson, new TypeToken<List<kbdata>>(){}.getType());
                        // Only a request starting at row 0 clears the list. Any other start row
                        // appends, and an empty page there tells the user that nothing more is
                        // available.
                        if (currentRow.equals("0")) {
                            collection.clear();
                        }else {
                            if (collectionadd.size() == 0) {
                                ToastUtils.show(Document_Activity.this, getString(R.string.jiaztext));
                            }
                        }
                        collection.addAll(collectionadd);
                        adapter.notifyDataSetChanged();
                    }
                    // onLoad runs on every outcome, including the error and no-network paths, so
                    // the refresh and load-more indicators always stop.
                    onLoad();
                }
            });
        }else {
            onLoad();
            Toast.makeText(Document_Activity.this,"请连接网络",Toast.LENGTH_SHORT).show();
        }
    }

    private class WdAdapter extends BaseAdapter {
        @Override
        public int getCount() {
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
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById only runs
            // when a row is first inflated.
            if (convertView == null){
                holder=new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.document_listitem,null);
                holder.document_name=(TextView)convertView.findViewById(R.id.document_name);
                holder.document_stage=(TextView)convertView.findViewById(R.id.document_stage);
                holder.document_date=(TextView)convertView.findViewById(R.id.document_date);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            kbdata wdata=collection.get(position);
            holder.document_name.setText(wdata.getName());
            holder.document_stage.setText(wdata.getStageName());
            holder.document_date.setText(wdata.getCreateDate());
            return convertView;
        }

        private class ViewHolder {
            TextView document_name;
            TextView document_stage;
            TextView document_date;
        }
    }
    private void onLoad() {
        // Both indicators are stopped because the same request serves pull-to-refresh and
        // load-more.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        httpwdlb("0", "20");
    }
    @Override
    public void onLoadMore() {
        // The next page starts at the current size. After 20 rows are loaded, this asks for
        // currentRow "20" and top "10".
        int P=collection.size();//集合的长度
        httpwdlb(""+P, "10");
    }

    /**
     * 下载文档：成功时返回本地文件，失败时返回 null
     */
    private class DownloadTask extends AsyncTask<String, String, File> {
        @Override
        protected File doInBackground(String... doc) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(doc[0]).openConnection();
                // Any status other than 200 is treated as failure, and nothing is written to disk.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                is = urlConnection.getInputStream();
                File file = new File(PHOTO_DIR + doc[1]);
                // The download folder is created on first use.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                // The body is copied in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                while (-1 != (len = is.read(buffer))) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                return file;
            } catch (IOException e) {
                // Any I/O failure becomes null, which onPostExecute reports as "获取文件失败".
                return null;
            } finally {
                // Both streams are closed whether the copy succeeded or failed, and errors raised
                // while closing are ignored.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        @Override
        protected void onPostExecute(File result) {
            // This runs on the UI thread, so it can start another activity or show a toast
            // directly.
            if (result != null) {
                new CallOtherOpeanFile().openFile(Document_Activity.this, result);
            } else {
                ToastUtils.show(Document_Activity.this, "获取文件失败");
            }
        }
    }
}
