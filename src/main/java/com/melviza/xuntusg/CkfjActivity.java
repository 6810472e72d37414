/*
 * Lists attachment paths passed in one "*"-joined intent extra, shows each as a grid cell, and
 * opens the tapped one. A tap first asks for storage permissions. Pictures go to TpllActivity,
 * while doc, pdf, xls and ppt files are downloaded by DownloadTask into PHOTO_DIR under one fixed
 * name per type and then handed to CallOtherOpeanFile. The tap handler and DownloadTask share
 * filename, fileDownloading and fileDownloaded, which decide where bytes are written and whether a
 * repeat tap can skip the download. When canDelete is not "0", each cell can remove its
 * attachment, and the shortened list goes back to the caller as the activity result.
 */
package com.melviza.xuntusg;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import constant.cliang;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import util.CallOtherOpeanFile;
import util.DialogUtils;
import util.NetUtils;
import util.ToastUtils;
import util.view.HeaderGridView;

public class CkfjActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Attachment paths split from the "file" extra. The grid reads this array directly, so
     * replacing it and calling BindGrid redraws the list.
     */
    private String[] attachments;
    private RxPermissions rxPermissions;
    /**
     * One-element array reused to pass only the tapped picture to TpllActivity.
     */
    private String[] singleUrl=new String[1];
    /**
     * The attachment last downloaded to PHOTO_DIR + filename. A tap on that same attachment opens
     * the saved file; any other document is fetched, since each type shares one local name.
     */
    private String fileDownloaded="";
    /**
     * URL of the download last started; onPostExecute copies it into fileDownloaded only when the
     * task reports success.
     */
    private String fileDownloading="";
    /**
     * Folder on external storage for every downloaded attachment, built from the storage root when
     * the activity is created.
     */
    private String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/xuntufile/";
    /**
     * Every download of one type goes to this single local name, so a newer download replaces the
     * older file. Each document tap resets it before the pdf, xls and ppt checks.
     */
    private String filename="fjwb.doc";
    /**
     * "0" hides the delete icons; any other value from the intent extra shows them.
     */
    private String canDelete="0";
    /**
     * The same list as attachments, still joined by "*"; it is rebuilt on each delete.
     */
    private String files="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckfj);
        initbar();
        initview();
        BindGrid();
    }
    private void initbar() {
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        TextView txt = ((TextView) findViewById(R.id.nbtitlebar_title));
        txt.setText("附件列表");

    }
    /**
     * Reads the extras. A missing canDelete defaults to "0", so deletion is off unless the caller
     * asks for it.
     */
    private void initview(){
        rxPermissions = new RxPermissions(this);
        Intent intent = getIntent();
        files = intent.getStringExtra("file");
        canDelete = intent.getStringExtra("canDelete");
        if (canDelete == null) {
            canDelete = "0";
        }
        // Splits on a literal "*", escaped because split takes a regex. An empty string gets a
        // zero-length array, since "".split would give one blank entry and draw an empty cell.
        if (!files.equals("")) {
            attachments = files.split("\\*");
        } else {
            attachments = new String[0];
        }
    }
    /**
     * Builds a new adapter and click listener on each call, so calling it again after a delete
     * shows the current attachments.
     */
    private void BindGrid(){
        HeaderGridView gridView = (HeaderGridView) findViewById(R.id.nbsy_gridView);
        GridAdapter adapter = new GridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The callback gets true only when both permissions are granted; otherwise a toast
                // asks for them and nothing opens.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if(aBoolean) {
                            final String url = attachments[position]; //具体的地址

                            // Matching is by substring anywhere in the path, and later checks
                            // overwrite earlier ones: "a.xlsx" gives fjwb.xls, and "a.pdf.ppt"
                            // ends as fjwb.ppt.
                            if (url.contains(".doc") || url.contains(".pdf") || url.contains(".xls") || url.contains(".ppt")) {
                                filename="fjwb.doc";
                                if(url.contains(".pdf")){
                                    filename="fjwb.pdf";
                                }
                                if(url.contains(".xls")){
                                    filename="fjwb.xls";
                                }
                                if(url.contains(".ppt")){
                                    filename="fjwb.ppt";
                                }
                                // The local name was just set from this URL's type, so the
                                // reopened file is the one saved for this same URL.
                                if(fileDownloaded.equals(url)){
                                    CallOtherOpeanFile callOtherOpeanFile = new CallOtherOpeanFile();
                                    callOtherOpeanFile
                                            .openFile(CkfjActivity.this, new File(PHOTO_DIR + filename));
                                }else {
                                    final StringBuffer realUrl = new StringBuffer();
                                    // Each path segment is encoded on its own so the '/'
                                    // separators survive while spaces and non-ASCII names are
                                    // escaped. Every non-empty segment gets a leading "/". For
                                    // example, "up/a b.doc" and "/up/a b.doc" both become
                                    // "/up/a%20b.doc".
                                    String[] all = url.split("/");
                                    for (int i = 0; i < all.length; i++) {
                                        String aa = all[i];
                                        if (aa.equals("")) {
                                            continue;
                                        }
                                        // URLEncoder does form encoding, which writes spaces as
                                        // "+"; a path needs "%20", hence the replace. The
                                        // one-argument form uses the platform default charset.
                                        aa = URLEncoder.encode(aa).replace("+", "%20");
                                        realUrl.append("/");
                                        realUrl.append(aa);
                                    }
                                    fileDownloading = url;
                                    // The toast shows right after the task starts; the task runs
                                    // off the main thread and reports back in onPostExecute.
                                    new DownloadTask().execute(cliang.cstp_url + realUrl.toString());
                                    ToastUtils.show(CkfjActivity.this, "正在下载,请稍后...");
                                }
                            } else {
                                // For non-document paths, an empty entry gets the unsupported
                                // toast, a path containing "jpg" or "png" anywhere opens the image
                                // viewer at index 0, and anything else gets a toast.
                                if (!url.equals("")) {
                                    if (url.contains("jpg") || url.contains("png")) {
                                        singleUrl[0] = attachments[position];
                                        Intent intent = new Intent(CkfjActivity.this,
                                                TpllActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putStringArray("tpurl", singleUrl);
                                        bundle.putInt("pos", 0);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else {
                                        ToastUtils.show(CkfjActivity.this, "不存在附件");
                                    }
                                } else {
                                    ToastUtils.show(CkfjActivity.this, "不支持打开该附件");
                                }
                            }
                        }else{
                            Toast.makeText(CkfjActivity.this,"请同意读写权限",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
    /**
     * getItem and getItemId return placeholders; the click handler works from the position and the
     * attachments array instead.
     */
    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return attachments.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            final String attachment= attachments[position];
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.files_item,
                        null);
                viewHolder.crm_grid_item_image = (ImageView) convertView
                        .findViewById(R.id.crm_grid_item_image);
                viewHolder.crm_grid_item_text = (TextView) convertView
                        .findViewById(R.id.crm_grid_item_text);
                viewHolder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Visibility and the delete listener are set on every bind, so a reused view
            // deletes the attachment it shows.
            if (canDelete.equals("0")) {
                viewHolder.imgDelete.setVisibility(View.GONE);
            } else {
                // The listener captures this cell's attachment string, so the dialog removes the
                // value shown when the view was last bound.
                viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showDialog(CkfjActivity.this,"提示","是否删除该文件？",new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                // Rebuilds the "*"-joined list without this attachment. Every
                                // entry equal to it is dropped, so duplicates go together: for
                                // "a*b*c" with b deleted, the result is "a*c".
                                String files ="";
                                for(Integer i=0;i<attachments.length;i++){
                                    if(!attachments[i].equals(attachment)){
                                        if(!files.equals("")){
                                            files =files+"*";
                                        }
                                        files=files+attachments[i];
                                    }
                                }
                                CkfjActivity.this.files=files;
                                // Same empty-string guard as initview, so deleting the last item
                                // leaves zero cells rather than one blank cell.
                                if (!CkfjActivity.this.files.equals("")) {
                                    CkfjActivity.this.attachments = CkfjActivity.this.files.split("\\*");
                                } else {
                                    CkfjActivity.this.attachments = new String[0];
                                }
                                final Intent attachintent = new Intent();
                                attachintent.putExtra("file", files);
                                // Result code 10 carries the new list in "file". Each delete
                                // replaces the previous result, so the caller gets the latest list
                                // when this activity finishes.
                                CkfjActivity.this.setResult(10, attachintent);
                                // lblEmpty is only ever made visible here, because on this screen
                                // the list can only shrink.
                                if(files.equals("")){
                                    findViewById(R.id.lblEmpty).setVisibility(View.VISIBLE);
                                }
                                // Rebuilding the adapter is what refreshes the grid after
                                // attachments has been replaced.
                                BindGrid();
                            }
                        },null);
                    }
                });
            }
            // The label shows the text after the last "/", cut to 12 characters plus "..." when
            // longer than 14: "x/report_final_2.docx" shows "report_final...". Without a "/",
            // "..." is followed by the last 12 characters: "abcdefghijklmnop.pdf" shows
            // "...ijklmnop.pdf".
            int lastIndex = attachment.lastIndexOf("/");
            if (lastIndex != -1) {
                String s = attachment.substring(lastIndex + 1, attachment.length());
                if (s.length() > 14) {
                    String s1 = s.substring(0, 12);
                    viewHolder.crm_grid_item_text.setText(s1 + "...");
                } else {
                    viewHolder.crm_grid_item_text.setText(s);
                }
            } else {
                if (attachment.length() > 14) {
                    String s = attachment.substring(attachment.length() - 12,
                            attachment.length());
                    viewHolder.crm_grid_item_text.setText("..." + s);
                } else {
                    viewHolder.crm_grid_item_text.setText(attachment);
                }
            }
            // The icon uses the same loose "jpg"/"png" substring test as the tap handler, so the
            // icon matches what a tap opens.
            if (attachment.contains("jpg") || attachment.contains("png")) {
                viewHolder.crm_grid_item_image.setImageResource(R.drawable.pic);
            } else {
                viewHolder.crm_grid_item_image.setImageResource(R.drawable.doc);
            }

            return convertView;
        }
    }
    private class ViewHolder {
        ImageView crm_grid_item_image;
        TextView crm_grid_item_text;
        ImageView imgDelete;
    }

    @Override
    public void onClick(View v) {
        // The title bar's back button closes the screen; finishing also delivers any result set by
        // a delete.
        if (v.getId() == R.id.nbtitlebar_back) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ckfj, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Returns "1" after the whole body is saved, null when there is no network or the server
     * answers other than 200, and "" after a malformed URL or I/O error. onPostExecute treats
     * anything but "1" as failure.
     */
    private class DownloadTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... args) {
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                URL url = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                // openConnection does not contact the server yet; the connection is made at
                // getResponseCode, so this check runs before any traffic.
                boolean isnet = NetUtils.isNetConnected(CkfjActivity.this);
                if (!isnet) {
                    return null;
                }
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    File mFile = new File(PHOTO_DIR + filename);
                    // mkdirs creates PHOTO_DIR and any missing parents before the stream opens,
                    // because FileOutputStream does not create folders.
                    if (!mFile.getParentFile().exists()) {
                        mFile.getParentFile().mkdirs();
                    }
                    fos = new FileOutputStream(PHOTO_DIR + filename);
                    byte[] buf = new byte[1024];
                    int len = 0;
                    // Copies in 1 KB chunks until read returns -1 at end of stream, writing only
                    // the len bytes read each time.
                    while (-1 != (len = is.read(buf))) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    return "1";
                } else {
                    return null;
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            } finally {
                // Runs on every exit path, including the early returns. Errors from close are
                // ignored, so one failing close does not skip the other.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
            return "";
        }

        /**
         * Runs on the main thread after the copy. A failed or interrupted download leaves
         * fileDownloaded as it was, so the next tap fetches again.
         */
        protected void onPostExecute(String result) {
            if (result != null && result.equals("1")) {
                fileDownloaded = fileDownloading;
                CallOtherOpeanFile callOtherOpeanFile = new CallOtherOpeanFile();
                callOtherOpeanFile
                        .openFile(CkfjActivity.this, new File(PHOTO_DIR + filename));

            } else {
                ToastUtils.show(CkfjActivity.this, "获取文件失败");
            }
            super.onPostExecute(result);
        }

    }

}
