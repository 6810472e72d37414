/*
 * Shows the detail of one action record in a fragment. It posts the record id and a stored token
 * to GetActionInfo, then fills the text fields, tag chips, praise and comment counts and
 * attachment count from the first record in the reply. Taps open the map, customer, label,
 * attachment and comment screens, and results from the comment and label screens trigger a
 * comment-count refresh or a label save followed by a full reload. The speaker icon fetches text
 * from ListenAction and reads it aloud with a speech synthesizer, using bfpos and isbf to track
 * the not-started, playing and paused states. The host must call setdata with the record id before
 * the view is created, because the first load sends that id.
 */
package com.melviza.xuntusg.Index.Action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.sunflower.FlowerCollector;
import com.melviza.xuntusg.CkfjActivity;
import com.melviza.xuntusg.Index.Customer.CustomerView_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerLabel_Activity;
import com.melviza.xuntusg.Index.WorkReport.WorkReportView_Activity;
import com.melviza.xuntusg.MapckActivity;
import com.melviza.xuntusg.R;
import com.melviza.xuntusg.WorkLog.GzqplActivity;

import constant.cliang;

import data.actionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.view.AutoWrapLinearLayout;

public class Fragment_ActionView extends Fragment implements View.OnClickListener
{
    /**
     * Holds the simple name of WorkReportView_Activity, not of this fragment; it serves as the log
     * tag and as the page name passed to the statistics calls in onResume and onPause.
     */
    private static String TAG = WorkReportView_Activity.class.getSimpleName();
    /**
     * Caches the inflated root view so that onCreateView inflates and loads only once, however
     * many times the fragment's view is recreated.
     */
    private View inflate;
    //上下文对象
    private Context content;
    private ImageView imgUserPhoto;//头像
    private TextView lblAccessDate;
    private TextView lblActionDate;
    private TextView lblCustomerName;
    private TextView lblUserName;
    private TextView lblMemo;
    private TextView lblSignAddress;
    private ImageView imgPraise;
    private ImageView imgComment;
    private TextView lnkCustomer;
    private TextView lblPraiseCount;
    private TextView lblCommentCount;
    private AutoWrapLinearLayout xdjl_bq;
    private TextView lblType;
    private TextView xdjlxq_fj_text;
    private ImageView xdjlxq_yy;
    //存储数据
    private ArrayList<actionData> collection = new ArrayList<>();
    //客户id
    private String customerId;
    //客户名称
    private String customerName;
    //行动id
    private String id;
    /**
     * Attachment names joined by '*', taken from the detail reply; a value "a*b*c" counts as 3
     * attachments and is passed whole to the attachment screen.
     */
    private String files;
    /**
     * Sign location as comma-separated text; the first part is sent to the map screen as jingdu
     * and the second as weidu.
     */
    private String signPoint;
    private String signAddress;
    /**
     * Comma-separated tag text; it comes from the detail reply or from the label screen's result,
     * and addview turns each part into a chip.
     */
    private String label;
    /**
     * The canDelete and canEdit strings stay null until a detail reply has been parsed, so the
     * getters return null before then.
     */
    private String canDelete;
    private String canEdit;
    private SpeechSynthesizer mTts;
    /**
     * Only "cloud" is assigned in this class, so setParam always takes its cloud branch with the
     * voicer set below.
     */
    private String mEngineType = "cloud";
    //合成角色
    private String voicer = "vixf";
    private int mPercentForBuffering = 0;
    private int mPercentForPlaying = 0;
    /**
     * Session token read from the userdata preferences and sent as the "token" parameter with
     * every request in this class.
     */
    private String token;
    private View tdCommentHolder;
    private View tdPraiseHolder;
    private View tdSignHolder;
    /**
     * Ten dp converted to pixels for the current screen; tag chips use it as horizontal padding
     * and half of it as vertical padding.
     */
    private int dip2px;
    private LayoutInflater inflater;
    /**
     * True while speech should be playing; it is flipped on each tap after the first, so a tap
     * pauses when it is true and resumes when it is false.
     */
    private boolean isbf;
    //-1表示未开始播放
    private int bfpos = -1;
    /**
     * Container that stays hidden until the first non-empty detail reply makes it visible.
     */
    private View nbkhxqitem1_kj;

    /**
     * Fragment视图被销毁时调用
     */
    @Override
    public void onDestroyView() {
        // Removes the cached root from its old parent; without this, returning the same view from
        // onCreateView would add a view that already has a parent.
        super.onDestroyView();
        ((ViewGroup) inflate.getParent()).removeView(inflate);
    }

    /**
     * Inflates, binds views and starts the detail request only on the first call; later calls
     * return the cached root with its already-loaded content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflate == null) {
            inflate = inflater.inflate(R.layout.fragment_actionview, container, false);
            content = getActivity();
            this.inflater = inflater;
            initview();
            httpxdjlxq();
        }
        return inflate;
    }

    /**
     * Creates the synthesizer before any playback tap can reach mTts, and reads the token that
     * every request sends. The yyset value from the preferences is compared with equals, so it
     * must be non-null here.
     */
    private void initview() {
        mTts = SpeechSynthesizer.createSynthesizer(content, mTtsInitListener);
        dip2px = DisplayUtil.dip2px(content, 10);
        HashMap<String, String> hashMap = SharedPreferencesUtils.getBySp(content, "userdata", "userId", "token", "yyset");
        String yyset = hashMap.get("yyset");
        if (!yyset.equals("")) {
            voicer = yyset;
        }
        token = hashMap.get("token");
        nbkhxqitem1_kj = inflate.findViewById(R.id.nbkhxqitem1_kj);
        lblAccessDate = (TextView) inflate.findViewById(R.id.nbkhxqitem2_xchf);
        imgUserPhoto = (ImageView) inflate.findViewById(R.id.userPhoto);
        lblActionDate = (TextView) inflate.findViewById(R.id.lblActionDate);
        lblCustomerName = (TextView) inflate.findViewById(R.id.lblCustomerName);
        lblUserName = (TextView) inflate.findViewById(R.id.lblUserName);
        lblMemo = (TextView) inflate.findViewById(R.id.lblMemo);
        lblSignAddress = (TextView) inflate.findViewById(R.id.lblSignAddress);
        tdSignHolder = inflate.findViewById(R.id.sign_holder);
        tdSignHolder.setOnClickListener(this);
        tdPraiseHolder = inflate.findViewById(R.id.praise_holder);
        tdCommentHolder = inflate.findViewById(R.id.comment_holder);
        lblPraiseCount = (TextView) inflate.findViewById(R.id.lblPraiseCount);
        lblCommentCount = (TextView) inflate.findViewById(R.id.lblCommentCount);
        imgPraise = (ImageView) inflate.findViewById(R.id.imgPraise);
        imgComment = (ImageView) inflate.findViewById(R.id.imgComment);

        //客户资料
        inflate.findViewById(R.id.xdjl_khzl).setOnClickListener(this);
        lnkCustomer = (TextView) inflate.findViewById(R.id.xdjl_khzl_name);
        //添加标签
        inflate.findViewById(R.id.xdjl_tjbq).setOnClickListener(this);
        xdjl_bq = (AutoWrapLinearLayout) inflate.findViewById(R.id.xdjl_bq);
        //行动类型
        lblType = (TextView) inflate.findViewById(R.id.nbkhxqitem2_xdlx);
        //行动附件
        inflate.findViewById(R.id.xdjlxq_fj).setOnClickListener(this);
        xdjlxq_fj_text = (TextView) inflate.findViewById(R.id.xdjlxq_fj_text);
        xdjlxq_yy = (ImageView) inflate.findViewById(R.id.xdjlxq_yy);
        xdjlxq_yy.setOnClickListener(this);

    }

    /**
     * Receives the synthesizer's init result; any nonzero code is shown to the user in a toast,
     * and code 0 only logs.
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
            if (code != 0) {
                ToastUtils.show(content, "初始化失败,错误码：" + code);
            }
        }
    };

    /**
     * Starts intents built in the branches after the switch; the label branch starts its own
     * intent for a result and clears the variable so it is not started twice.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.sign_holder:
                // A null or empty sign point shows a no-location toast and opens nothing.
                if (signPoint == null || signPoint.equals("")) {
                    ToastUtils.show(content, "无位置信息");
                } else {
                    String[] split = signPoint.split(",");
                    intent = new Intent(content, MapckActivity.class);
                    intent.putExtra("jingdu", split[0]);
                    intent.putExtra("weidu", split[1]);
                    intent.putExtra("dz", signAddress);
                }
                break;
            case R.id.xdjl_khzl:
                //查看客户资料
                if (customerId != null) {
                    intent = new Intent(content, CustomerView_Activity.class);
                    intent.putExtra("id", customerId);
                    intent.putExtra("name", customerName);
                }
                break;
            case R.id.xdjl_tjbq:
                //添加标签
                intent = new Intent(content, CustomerLabel_Activity.class);
                intent.putExtra("type", "Action");
                intent.putExtra("label", label);
                // Request code 2 routes the returned label text to onActivityResult, which saves
                // it with httpszzt.
                startActivityForResult(intent, 2);
                intent = null;
                break;
            case R.id.xdjlxq_fj:
                //查看附件
                intent = new Intent(content, CkfjActivity.class);
                intent.putExtra("file", files);
                break;
            case R.id.xdjlxq_yy:
                // First tap (bfpos -1): mark playback as started and fetch the text to speak; isbf
                // is set to true before the reply arrives, so a second tap during the fetch calls
                // pauseSpeaking.
                if (bfpos == -1) {
                    //没有播放
                    bfpos = 0;
                    httpxq(id);
                    isbf = true;
                } else {//暂停或继续播放
                    // Pause or resume depending on isbf, swapping the icon to match, then flip
                    // isbf for the next tap.
                    if (isbf) {
                        mTts.pauseSpeaking();
                        xdjlxq_yy.setImageResource(R.drawable.playsound);
                    } else {
                        xdjlxq_yy.setImageResource(R.drawable.stopplay);
                        mTts.resumeSpeaking();
                    }
                    isbf = !isbf;
                }
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }

    }

    //把标签转换成view
    private void addview() {
        // Rebuilds all chips from label each time, so repeated calls never duplicate tags; an
        // empty label leaves the layout empty.
        xdjl_bq.removeAllViews();
        if (!label.equals("")) {
            String[] split = label.split(",");
            for (int i = 0; i < split.length; i++) {
                TextView textView = new TextView(content);
                textView.setTextColor(content.getResources().getColor(R.color.zt_color_white));
                textView.setBackgroundResource(R.drawable.border_bg_blue_ty_5);
                textView.setPadding(dip2px, dip2px / 2, dip2px, dip2px / 2);
                textView.setText(split[i]);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                // 设置layout 属性
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // These margins are raw pixels, unlike the padding, which is scaled from dp.
                layoutParams.setMargins(10, 10, 10, 10);
                textView.setLayoutParams(layoutParams);
                xdjl_bq.addView(textView);
            }
        }
    }

    //点赞
    private void httpdz() {
        // Toggles praise on the current record; the reply gives both the new praise state and the
        // new total.
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("type", "Action");
            params.put("id", id);
            HTTPUtils.postVolley(cliang.all_url + "Praise", params, new VolleyListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        // Drops the first 9 and last 4 characters of the reply before JSON
                        // parsing, so the remaining text must be a JSON object with a "data"
                        // field.
                        String substring = response.substring(9, response.length() - 4);
                        try {
                            JSONObject json = new JSONObject(substring);
                            String data = json.getString("data");
                            // The first character of data is the praise flag, and everything from
                            // index 2 on is the count; for data "1x7" the flag is "1", the count
                            // is "7", and the character at index 1 is skipped.
                            String flag = data.substring(0, 1);
                            String count = data.substring(2, data.length());
                            if (flag.equals("1")) {
                                imgPraise.setImageResource(R.drawable.dz_ok);
                            } else {
                                imgPraise.setImageResource(R.drawable.dz_no);
                            }
                            lblPraiseCount.setText("点赞(" + count + ")");

                            Intent intent = new Intent();
                            intent.setAction("www.xdjl");
                            content.sendBroadcast(intent);

                            Intent intent2 = new Intent();
                            intent2.setAction("www.khxq");
                            content.sendBroadcast(intent2);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } else {
            ToastUtils.show(content, "请连接网络");
        }
    }

    /**
     * Request code 1 comes from the comment screen and refreshes only the comment count; code 2
     * comes from the label screen and carries the new tags in the "name" extra. A null data intent
     * ignores either result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            httpplsl();
        }
        if (requestCode == 2 && data != null) {
            label = data.getStringExtra("name");
            httpszzt();
        }
    }

    //设置标签
    private void httpszzt() {
        // Writes label into the Label field of Customer_Action for the row whose Id equals this
        // record's id, and reloads the whole detail on success so the chips show the saved value.
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("table", "Customer_Action");
            params.put("field", "Label");
            params.put("value", label);
            params.put("filter", "Id=" + id);
            ToastUtils.show(content, "正在添加...");
            HTTPUtils.postVolley(cliang.all_url + "SetValue", params, new VolleyListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        // Success is a reply longer than 11 characters whose text from index 8 up
                        // to the last 3 characters is exactly "1"; for a 12-character reply, this
                        // checks only the character at index 8.
                        if (response.length()>11&&response.substring(8, response.length()-3).equals("1")) {
                            //添加到标签页成功
                            ToastUtils.show(content, "添加成功");
                            //刷新当前页面
                            httpxdjlxq();
                        } else {//添加失败
                            ToastUtils.show(content, "添加失败");
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.show(content, "添加失败");
                }
            });
        } else {
            ToastUtils.show(content, "请连接网络");
        }
    }

    //行动记录详情
    private void httpxdjlxq() {
        // Loads the record detail; also called by shuax and after a label save, and each call
        // rebinds every field and replaces the praise and comment click listeners.
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("id", id);
            HTTPUtils.postVolley(cliang.all_url + "GetActionInfo", params, new VolleyListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        nbkhxqitem1_kj.setVisibility(View.VISIBLE);
                        // Strips one character from each end of the reply; what remains must parse
                        // as a JSON object holding data, canDelete and canEdit.
                        String substring = response.substring(1, response.length() - 1);
                        try {
                            JSONObject json = new JSONObject(substring);
                            String data = json.getString("data");
                            canDelete = json.getString("canDelete");
                            canEdit = json.getString("canEdit");
                            Gson gson = new Gson();
                            collection = gson.fromJson(data, new TypeToken<List<actionData>>() {
                            }.getType());
                            // Only the first element of the parsed list is shown; the list itself
                            // is kept in collection.
                            actionData actionData = collection.get(0);
                            signPoint = actionData.getSignPoint();
                            String actionTime = actionData.getActionTime();
                            String actionDate = actionData.getActionDate();
                            String accessDate = actionData.getAccessDate();
                            String accessTime = actionData.getAccessTime();
                            String memo = actionData.getMemo();
                            String userName = actionData.getUserName();
                            customerName = actionData.getCustomerName();
                            String contactName = actionData.getContactName();
                            customerId = actionData.getCustomerId();
                            String userPhoto = actionData.getUserPhoto();
                            signAddress = actionData.getSignAddress();
                            String myPraise = actionData.getMyPraise();
                            String praiseCount = actionData.getPraiseCount();
                            String commentCount = actionData.getCommentCount();
                            files = actionData.getFiles();
                            label = actionData.getLabel();
                            // Files are split on a literal '*' (escaped for the regex), so "a*b"
                            // shows 2 attachments and an empty string shows 0.
                            if (!files.equals("")) {
                                String[] strings = files.split("\\*");
                                xdjlxq_fj_text.setText("附件(" + strings.length + ")");
                            } else {
                                xdjlxq_fj_text.setText("附件(0)");
                            }
                            String typeName = actionData.getTypeName();

                            // Runs after label is assigned from this reply, so the chips match the
                            // loaded record.
                            addview();

                            if (accessDate.equals("")) {
                                lblAccessDate.setText("下次回访时间: 未指定");
                            } else {
                                lblAccessDate.setText("下次回访时间: " + accessDate + "  " + accessTime);
                            }
                            lblType.setText("行动类型: " + typeName);
                            lblActionDate.setText(actionDate + "  " + actionTime);
                            // Appends the contact name after a dash only when one exists; for
                            // example, customer "A" and contact "B" display as "A-B".
                            String name = customerName;
                            if (!contactName.equals("")) {
                                name += "-" + contactName;
                            }
                            lblCustomerName.setText(name);
                            lblUserName.setText("From  " + userName);
                            lnkCustomer.setText("查看" + customerName + "的资料");
                            if (memo.equals("")) {
                                lblMemo.setText("没有填写工作内容");
                            } else {
                                // Turns the literal four-character text backslash-r-backslash-n
                                // into a real newline, not an existing CR LF pair.
                                lblMemo.setText(memo.replace("\\r\\n", "\n"));
                            }
                            if (!signAddress.equals("")) {
                                lblSignAddress.setText(signAddress);
                            } else {
                                lblSignAddress.setText("无签到记录");
                            }
                            //是否点赞
                            if (myPraise.equals("1")) {
                                imgPraise.setImageResource(R.drawable.dz_ok);
                            } else {
                                imgPraise.setImageResource(R.drawable.dz_no);
                            }
                            lblPraiseCount.setText("点赞(" + praiseCount + ")");
                            lblCommentCount.setText("评论(" + commentCount + ")");
                            UILUtils.displayImagejiao(cliang.cstp_url + userPhoto, imgUserPhoto);
                            // Praise and comment taps work only after a successful detail load,
                            // because their listeners are attached here rather than in initview.
                            tdPraiseHolder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //点赞
                                    httpdz();
                                }
                            });
                            tdCommentHolder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //评论
                                    Intent intent = new Intent(content, GzqplActivity.class);
                                    intent.putExtra("id", id);
                                    intent.putExtra("type", "Action");
                                    // Request code 1 makes onActivityResult refresh the comment
                                    // count when the comment screen returns with data.
                                    startActivityForResult(intent, 1);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } else {
            ToastUtils.show(content, "请连接网络");
        }
    }

    //刷新评论数
    private void httpplsl() {
        // Uses the same GetActionInfo request as httpxdjlxq but updates only the comment count,
        // then broadcasts the same two refresh actions as the praise handler.
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("id", id);
            HTTPUtils.postVolley(cliang.all_url + "GetActionInfo", params, new VolleyListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        String substring = response.substring(1, response.length() - 1);
                        try {
                            JSONObject json = new JSONObject(substring);
                            String data = json.getString("data");
                            Gson gson = new Gson();
                            collection = gson.fromJson(data, new TypeToken<List<actionData>>() {
                            }.getType());
                            String commentCount = collection.get(0).getCommentCount();
                            lblCommentCount.setText("评论(" + commentCount + ")");

                            Intent intent = new Intent();
                            intent.setAction("www.xdjl");
                            content.sendBroadcast(intent);

                            Intent intent2 = new Intent();
                            intent2.setAction("www.khxq");
                            content.sendBroadcast(intent2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } else {
            ToastUtils.show(content, "请连接网络");
        }
    }

    /**
     * Sets the record id that all requests send; it must be called before the view is first
     * created.
     */
    public void setdata(String data) {
        this.id = data;
    }

    /**
     * Public reload hook that reruns the full detail request with the current id.
     */
    public void shuax() {
        //刷新当前页面
        httpxdjlxq();
    }

    /**
     * Returns the canDelete string from the latest detail reply, or null if none has arrived yet.
     */
    public String getcandelete() {
        return canDelete;
    }

    /**
     * Returns the canEdit string from the latest detail reply, or null if none has arrived yet.
     */
    public String getcanedit() {
        return canEdit;
    }

    /**
     * onResume 统计
     */
    @Override
    public void onResume() {
        // Marks this page as started for statistics under TAG, pairing with the page-end call in
        // onPause.
        FlowerCollector.onResume(content);
        FlowerCollector.onPageStart(TAG);
        super.onResume();
    }

    /**
     * onPause 统计
     */
    @Override
    public void onPause() {
        // Ends the page before pausing the collector, the reverse of the order in onResume.
        FlowerCollector.onPageEnd(TAG);
        FlowerCollector.onPause(content);
        super.onPause();
    }

    /**
     * Stops any speech before destroying the synthesizer, so nothing keeps playing after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mTts) {
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
        }
    }

    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if (mEngineType.equals("cloud")) {
            // Cloud synthesis uses voicer with speed, pitch and volume all set to 50.
            mTts.setParameter("engine_type", "cloud");
            // 设置在线合成发音人
            mTts.setParameter("voice_name", voicer);
            //设置合成语速
            mTts.setParameter("speed", "50");
            //设置合成音调
            mTts.setParameter("pitch", "50");
            //设置合成音量
            mTts.setParameter("volume", "50");
        } else {
            mTts.setParameter("engine_type", "local");
            // 设置本地合成发音人
            mTts.setParameter("voice_name", "");
        }
        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");
        // 设置合成音频格式与保存路径
        mTts.setParameter("audio_format", "wav");
        // The synthesized audio is saved as a wav file under msc/tts.wav in external storage, and
        // each playback overwrites it.
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.wav");
    }

    /**
     * Playback callbacks. Buffering and playing percentages are stored, and completion, with or
     * without an error, resets bfpos to -1 and restores the play icon so the next tap fetches the
     * text again.
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            ToastUtils.show(content, "开始播放");
        }

        @Override
        public void onSpeakPaused() {
            ToastUtils.show(content, "暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            ToastUtils.show(content, "继续播放");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            mPercentForBuffering = percent;
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            mPercentForPlaying = percent;
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Both branches reset state the same way and differ only in the toast: a done message,
            // or the error's plain description.
            if (error == null) {
                ToastUtils.show(content, "播放完成");
                bfpos = -1;
                xdjlxq_yy.setImageResource(R.drawable.playsound);
            } else if (error != null) {
                ToastUtils.show(content, error.getPlainDescription(true));
                bfpos = -1;
                xdjlxq_yy.setImageResource(R.drawable.playsound);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };


    //听取行动记录
    private void httpxq(String id) {
        // Fetches the text to read for the given id and starts speaking it. Every failure path
        // before startSpeaking (no network, empty reply, HTTP error, unparsable JSON) resets bfpos
        // to -1 so the next tap starts over.
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", id);
            HTTPUtils.postVolley(cliang.all_url + "/ListenAction", map, new VolleyListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        // Uses the same 9-leading and 4-trailing character trim as the praise
                        // reply before parsing.
                        String substring = response.substring(9, response.length() - 4);
                        try {
                            JSONObject jsonObject = new JSONObject(substring);
                            String data = jsonObject.getString("data");
                            FlowerCollector.onEvent(content, "tts_play");
                            xdjlxq_yy.setImageResource(R.drawable.stopplay);
                            // An exception while setting parameters is only logged, so speaking
                            // still starts with whatever parameters the synthesizer already holds.
                            try {
                                setParam();
                            } catch (Exception e) {
                                Log.d("PlaySoundError", e.getMessage());
                            }
                            // The listener passed here receives the pause, resume and completion
                            // callbacks; a nonzero code other than 21001 is shown in a toast but
                            // leaves bfpos unchanged.
                            int code = mTts.startSpeaking(data, mTtsListener);
                            // 21001 不作提示
                            if (code != 0 && code != 21001) {
                                ToastUtils.show(content, "语音合成失败,错误码: " + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            bfpos = -1;
                        }
                    } else {
                        bfpos = -1;
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    bfpos = -1;
                }
            });
        } else {
            bfpos = -1;
            ToastUtils.show(content, "请连接网络");
        }
    }

}
