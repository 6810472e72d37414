/*
 * Turns a spoken command into navigation. Tapping the mic starts the iFlytek recognizer with
 * settings read from preferences. Each partial result is stored under its "sn" key and all pieces
 * are joined into the text view. The last piece makes httpdata POST that text with the token to
 * the ParseWord endpoint. The reply's action and filter pick the list, detail or blank-form screen
 * to open, after which this screen finishes. A list of example phrases is shown below through an
 * inner adapter.
 */
package com.melviza.xuntusg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.JsonParser;
import com.android.volley.VolleyError;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.melviza.xuntusg.Index.Action.ActionInfo_Activity;
import com.melviza.xuntusg.Index.Action.ActionList_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerInfo_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerView_Activity;
import com.melviza.xuntusg.Index.DocumentKB.Document_Activity;
import com.melviza.xuntusg.Index.Order.OrderInfo_Activity;
import com.melviza.xuntusg.Index.Order.OrderList_Activity;
import com.melviza.xuntusg.Index.Project.ProjectInfo_Activity;
import com.melviza.xuntusg.Index.Project.ProjectList_Activity;
import com.melviza.xuntusg.Index.WorkReport.WorkReportDay_Activity;
import com.melviza.xuntusg.Index.WorkReport.WorkReportList_Activity;

import constant.cliang;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;
import util.view.GifView;
import util.view.WebActivity;

/**
 * The recognizer is created in onCreate, started by the mic, stopped by tapping the animation,
 * cancelled on back, and cancelled and destroyed in onDestroy.
 */
public class YysbActivity extends BaseActivity {
    /**
     * Shared by the mic, the animation, the back button, setParam and the lifecycle callbacks, so
     * it must exist before any of them runs.
     */
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    private SharedPreferences mSharedPreferences;
    private TextView mResultText;
    private View image_dj;
    /**
     * yysb_bar is shown and yysb_nr hidden once listening starts; both are looked up at the end of
     * onCreate, before any tap can reach them.
     */
    private View yysb_bg, yysb_bar, yysb_nr;
    private ListView mListView;

    // 语音指令示例
    private String[] text = {"请帮我打开2016年5月13号的行动记录", "2016年6月的行动记录", "请地址包含市中心的客户", "请找出标签为VIP的客户", "星河贸易（客户全部或部分名称）", "标签标注为极可能成交的销售机会", "预计金额超过5万的销售机会",
            "搜索去年6月份的合同", "打开我今年搞定的合同", "查询金额超过一万的合同",
            "查找客户名称为星河贸易的合同", "搜索我2016年销售额超过两万五千的合同", "搜索内容含有如何提高销售成功率的文章", "搜索内容包含拜访星河贸易的日报"};

    /**
     * Insertion order is kept so pieces are joined in the order they arrive, and keying by sn
     * means a repeated sn replaces its earlier text instead of appending it twice.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    /**
     * Holds startListening's result; any nonzero value is an error code that is shown to the user.
     */
    int ret = 0; // 函数调用返回值
    /**
     * Sent as engine_type by setParam each time listening starts.
     */
    private String mEngineType = "cloud";

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // Zero means the recognizer is ready; any other code is shown and nothing else is
            // done.
            if (code != 0) {
                ToastUtils.show(YysbActivity.this, "初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {


            // Results from the dialog take the same path as those from the recognizer.
            printResult(results, isLast);

        }

        /**
         * 识别回调错误.
         */
        @Override
        public void onError(SpeechError error) {
            ToastUtils.show(YysbActivity.this, error.getPlainDescription(true));
        }

    };

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            ToastUtils.show(YysbActivity.this, "开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            // Tips：
            // 错误码：10118(您没有说话)，可能是录音机权限被禁，需要提示用户打开应用的录音权限。
            // 如果使用本地功能（语音+）需要提示用户开启语音+的录音权限。
            image_dj.setVisibility(View.VISIBLE);
            String str = error.getPlainDescription(true);
            // Error 10118 is replaced by a plain "you did not speak" message; any other error text
            // is shown as it is.
            if (str.contains("10118")) {
                ToastUtils.show(YysbActivity.this, "您没有说话");
            } else {
                ToastUtils.show(YysbActivity.this, str);
            }
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            image_dj.setVisibility(View.VISIBLE);
            ToastUtils.show(YysbActivity.this, "结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {


            // Every result is shown, and the whole command is sent with the last one.
            image_dj.setVisibility(View.VISIBLE);
            printResult(results, isLast);

        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Extracts the text of one result with JsonParser and its sn from the raw JSON, stores it,
     * then rebuilds the whole text from every stored piece. For example, pieces sn "1" -> "打开" and
     * sn "2" -> "合同" show as "打开合同".
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        // This local text hides the example-phrase array field of the same name.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            // If the JSON cannot be read, sn stays null and the piece is stored under the null
            // key.
            e.printStackTrace();
        }

        // A later piece with the same sn overwrites the earlier one, so corrected partial results
        // do not pile up.
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        mResultText.setText(resultBuffer.toString());
        // The server is asked once, with the whole text joined when the last result arrives. A
        // reply with an empty message starts a screen and finishes this one.
        if (isLast) {
            // The request reads the text view, so it must come after setText above.
            httpdata();
        }
    }

    /**
     * Sends the recognized text only when the device has a connection; otherwise a toast asks for
     * one and nothing is sent.
     */
    private void httpdata() {
        if (NetUtils.isNetConnected(this)) {
            String str = mResultText.getText().toString();
            Map<String, String> maps = new HashMap<>();
            maps.put("token", token);
            maps.put("word", str);
            HTTPUtils.postVolley(cliang.all_url + "ParseWord", maps, new VolleyListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        if (!response.equals("")) {
                            // The JSON object is expected to sit between 9 leading and 4 trailing
                            // characters of the reply, and those characters are cut off before
                            // parsing.
                            String db_data = response.substring(9, response.length() - 4);
                            try {
                                JSONObject jsonObject = new JSONObject(db_data);
                                // getString throws when message, filter or action is absent, which
                                // lands in the catch below, so no screen is opened and this one
                                // stays.
                                String message = jsonObject.getString("message");
                                String filter = jsonObject.getString("filter");
                                String action = jsonObject.getString("action");
                                // An empty message means the command was understood; any other
                                // message is shown as a toast and the screen stays open.
                                if (message.equals("")) {
                                    // Actions are tested by substring in a fixed order (Customer,
                                    // Project, Order, Action, KB, WorkReport), and the first one
                                    // that matches wins.
                                    if (action.contains("Customer")) {
                                        // For customers, "Id=0" opens a blank customer form, while
                                        // "Id=57" opens the detail view for id 57. Any filter not
                                        // starting with "Id=" opens the list with that filter.
                                        if (filter.startsWith("Id=")) {
                                            String fid = filter.replace("Id=", "");
                                            if (fid.equals("0")) {
                                                Intent intent = new Intent(YysbActivity.this, CustomerInfo_Activity.class);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(YysbActivity.this, CustomerView_Activity.class);
                                                intent.putExtra("id", fid);
                                                intent.putExtra("name", "客户详情");
                                                intent.putExtra("userid", userId);
                                                startActivity(intent);
                                            }

                                        } else {
                                            Intent intent = new Intent(YysbActivity.this, CustomerList_Activity.class);
                                            intent.putExtra("filter", filter);
                                            startActivity(intent);
                                        }
                                    } else if (action.contains("Project")) {
                                        // Here "Id=0" is matched anywhere in the filter, not just
                                        // as a prefix as for customers. A match opens a blank
                                        // form; otherwise the list gets the filter.
                                        if (filter.contains("Id=0")) {
                                            Intent intent = new Intent(YysbActivity.this, ProjectInfo_Activity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(YysbActivity.this, ProjectList_Activity.class);
                                            intent.putExtra("filter", filter);
                                            startActivity(intent);
                                        }
                                    } else if (action.contains("Order")) {
                                        if (filter.contains("Id=0")) {
                                            Intent intent = new Intent(YysbActivity.this, OrderInfo_Activity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(YysbActivity.this, OrderList_Activity.class);
                                            intent.putExtra("filter", filter);
                                            startActivity(intent);
                                        }
                                    } else if (action.contains("Action")) {
                                        if (filter.contains("Id=0")) {
                                            Intent intent = new Intent(YysbActivity.this, ActionInfo_Activity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(YysbActivity.this, ActionList_Activity.class);
                                            intent.putExtra("filter", filter);
                                            startActivity(intent);
                                        }
                                    } else if (action.contains("KB")) {
                                        // For documents the filter is passed as the search
                                        // keyword, not as a filter.
                                        Intent intent = new Intent(YysbActivity.this, Document_Activity.class);
                                        intent.putExtra("keyword", filter);
                                        startActivity(intent);
                                    } else if (action.contains("WorkReport")) {
                                        String category;
                                        // The category comes from the action name: "WorkReport1"
                                        // gives "1", "WorkReport2" gives "2", and any other
                                        // WorkReport action gives "3".
                                        if (action.contains("WorkReport1")) {
                                            category = "1";
                                        } else if (action.contains("WorkReport2")) {
                                            category = "2";
                                        } else {
                                            category = "3";
                                        }

                                        if (filter.contains("Id=0")) {
                                            Intent intent = new Intent(YysbActivity.this, WorkReportDay_Activity.class);
                                            intent.putExtra("category", category);
                                            // This screen alone is started for a result, with
                                            // request code 1, and this activity still finishes
                                            // right after.
                                            startActivityForResult(intent, 1);
                                        } else {
                                            Intent intent = new Intent(YysbActivity.this, WorkReportList_Activity.class);
                                            intent.putExtra("type", category);
                                            startActivity(intent);
                                        }

                                    }

                                    // Runs after every branch, even when the action matches none
                                    // of them, so any reply with an empty message closes this
                                    // screen.
                                    finish();

                                } else {
                                    ToastUtils.show(YysbActivity.this, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } else {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yysb);


        // 初始化识别对象
        SpeechUtility.createUtility(YysbActivity.this, "appid=YOUR_APP_ID");
        mResultText = ((TextView) findViewById(R.id.editText1));
        image_dj = findViewById(R.id.image_dj);
        yysb_bg = findViewById(R.id.yysb_bg);
        // The utility set up just above must exist before the recognizer and dialog are created.
        mIat = SpeechRecognizer.createRecognizer(YysbActivity.this, mInitListener);
        mIatDialog = new RecognizerDialog(YysbActivity.this, mInitListener);
        // Supplies language, accent, silence timeouts and punctuation to setParam; missing keys
        // fall back to setParam's defaults.
        mSharedPreferences = getSharedPreferences("com.iflytek.setting", MODE_PRIVATE);

        image_dj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 移动数据分析，收集开始听写事件
                FlowerCollector.onEvent(YysbActivity.this, "iat_recognize");

                // Old text and pieces are cleared before each session, so a new command never
                // starts with the previous one.
                mResultText.setText(null);// 清空显示内容
                mIatResults.clear();
                // 设置参数
                setParam();
                ret = mIat.startListening(mRecognizerListener);
                if (ret != 0) {
                    ToastUtils.show(YysbActivity.this, "听写失败,错误码：" + ret);
                } else {
                    // The mic button stays hidden until speech ends, an error or a result
                    // arrives, or the animation is tapped.
                    image_dj.setVisibility(View.INVISIBLE);
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


                    // Plays the default notification sound as a cue that recording has begun.
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();

                    // Shows the listening bar and hides the panel named yysb_nr while the user
                    // speaks.
                    yysb_bar.setVisibility(View.VISIBLE);
                    yysb_nr.setVisibility(View.GONE);
                }
            }
        });

        final GifView gifView = (GifView) findViewById(R.id.gifView1);
        // Sets the animation that is shown while listening; tapping it ends recording.
        gifView.setMovieResource(R.raw.yy_start1);

        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops recording without cancelling, so the listener can still deliver the final
                // result that triggers the request, unlike cancel used by the back button.
                mIat.stopListening();
                image_dj.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.yysb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first makes sure no late result can start a request after the screen
                // closes.
                mIat.cancel();
                finish();

            }
        });
        findViewById(R.id.yysb_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YysbActivity.this, WebActivity.class);
                // The help page address is built from tpurl, which this activity inherits.
                intent.putExtra("url", tpurl + "/H5/Speech.html");
                intent.putExtra("type", "21");
                startActivity(intent);
            }
        });

        mListView = (ListView) findViewById(R.id.yysb_listview);

        // The adapter reads the example phrases by position; it needs no other data.
        YysbAdapter adapter = new YysbAdapter();
        mListView.setAdapter(adapter);

        // Looked up after the click listeners are set, which is fine because those listeners only
        // use these views when tapped.
        yysb_bar = findViewById(R.id.yysb_bar);
        yysb_nr = findViewById(R.id.yysb_nr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时释放连接
        mIat.cancel();
        mIat.destroy();
        yysb_bg = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also cancels recognition, so a pending result cannot trigger navigation afterwards.
        mIat.cancel();
    }

    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // The default "mandarin" gives language zh_cn with accent mandarin. "en_us" switches to
        // English with no accent, and any other stored value is used as the zh_cn accent.
        String lag = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter("language", "en_us");
        } else {
            // 设置语言
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", lag);
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "4000"));
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1000"));
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));

        // 设置音频格式和保存路径
        mIat.setParameter("audio_format", "wav");
        // The recording of each session is written as iat.wav in the msc folder at the root of
        // external storage.
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.yysb, menu);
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
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView yysb_text;
    }

    /**
     * Lists the example commands; getView indexes the text array by position directly, so getItem
     * and getItemId are not relied on.
     */
    private class YysbAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // One row per example phrase, fourteen in all.
            return text.length;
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // A null view means a new row has to be inflated; otherwise the recycled row and its
            // holder are reused and only the text is reset.
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.yysb_listitem, null);

                holder.yysb_text = (TextView) view.findViewById(R.id.yysb_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.yysb_text.setText(text[position]);

            return view;
        }
    }

}
