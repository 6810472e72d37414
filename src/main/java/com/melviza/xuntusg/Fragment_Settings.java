/*
 * Shows the signed-in user's name, group and avatar from the "userdata" preferences and sends taps
 * on its menu rows to other screens. onCreateView builds the view once and keeps it, and initview
 * reads the company and user preferences and sets this fragment as the click handler for each row.
 * onStart shows the name and group again each time the fragment starts, and setshuax toggles the
 * message badge and reloads the avatar. Logging out goes from a confirm dialog to tuichu, then to
 * the chat SDK logout, and on success opens LoginActivity and finishes the host activity.
 */
package com.melviza.xuntusg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chatuidemo.DemoHelper;
import com.melviza.xuntusg.wd.Message_List;
import com.melviza.xuntusg.wd.MyggActivity;
import com.melviza.xuntusg.wd.SettingActivity;
import com.melviza.xuntusg.wd.TxlActivity;
import com.melviza.xuntusg.wd.UserdataActivity;
import com.melviza.xuntusg.wd.XsActivity;
import com.melviza.xuntusg.wd.XszsActivity;
import com.melviza.xuntusg.wd.qd.QdActivity;
import com.melviza.xuntusg.wd.qd.Team_SignList;

import constant.cliang;

import data.nbuserdata;

import java.util.ArrayList;
import java.util.HashMap;

import util.DialogUtils;
import util.SharedPreferencesUtils;
import util.UILUtils;
import util.view.CircularImage;
import util.view.WebActivity;

public class Fragment_Settings extends Fragment implements View.OnClickListener {
    private LayoutInflater inflater;

    /**
     * Set to the host activity in onCreateView and used as the Context for intents and preference
     * reads, so it is null until the first view is built.
     */
    private Context content;
    /**
     * The root view is kept after the view is destroyed so that later onCreateView calls return
     * the same instance.
     */
    private View inflate;
    private View nbwd_tuichu;
    private CircularImage nbwd_tx;
    private TextView nbwd_name;
    private TextView nbwd_bm;

    private String token;
    private String userId;

    private ArrayList<nbuserdata> collection = new ArrayList<>();
    private String tpurl;
    private String interfaceUrl;
    private String appId;

    @Override
    public void onDestroyView() {
        // The kept root must leave its old parent here, because Android throws
        // IllegalStateException when a view that still has a parent is added again on the next
        // onCreateView.
        super.onDestroyView();
        ((ViewGroup) inflate.getParent()).removeView(inflate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates and wires everything, and later calls reuse the kept view, so
        // initview runs once per fragment instance.
        if (inflate == null) {
            inflate = inflater.inflate(R.layout.fragment_nbwd, container, false);
            content = getActivity();
            this.inflater = inflater;
            initview();
        }
        return inflate;
    }

    @Override
    public void onStart() {
        // Reading the name and group here, and not only in initview, makes values saved to
        // "userdata" after the view was built show whenever the fragment starts again.
        super.onStart();
        HashMap<String, String> bySp = SharedPreferencesUtils.getBySp(content, "userdata", "groupName", "userName", "photo");
        nbwd_name.setText(bySp.get("userName"));
        nbwd_bm.setText(bySp.get("groupName"));
    }

    private void initview() {

        HashMap<String, String> companydata = SharedPreferencesUtils.getBySp(content, "companydata", "interfaceUrl", "appId");
        interfaceUrl = companydata.get("interfaceUrl");
        // Removing the endpoint name gives the server base, for example "a/b/AppInterface.asmx"
        // becomes "a/b/". onClick builds the help page link from it.
        tpurl = interfaceUrl.replace("AppInterface.asmx", "");
        appId = companydata.get("appId");

        HashMap<String, String> bySp = SharedPreferencesUtils.getBySp(content, "userdata", "token", "userId", "groupName", "userName", "photo");
        token = bySp.get("token");
        userId = bySp.get("userId");
        nbwd_tuichu = inflate.findViewById(R.id.nbwd_tuichu);
        nbwd_tuichu.setOnClickListener(this);
        nbwd_tx = (CircularImage) inflate.findViewById(R.id.nbwd_tx);
        nbwd_name = (TextView) inflate.findViewById(R.id.nbwd_name);
        nbwd_bm = (TextView) inflate.findViewById(R.id.nbwd_bm);
        // All these rows share the one onClick, which picks the screen by view id.
        inflate.findViewById(R.id.nbwd_setting).setOnClickListener(this);
        inflate.findViewById(R.id.nbwd_grdata).setOnClickListener(this);
        inflate.findViewById(R.id.nbwd_xs).setOnClickListener(this);
        inflate.findViewById(R.id.nbwd_xx).setOnClickListener(this);
        inflate.findViewById(R.id.nbwd_gg).setOnClickListener(this);
        inflate.findViewById(R.id.nbwd_qdll).setOnClickListener(this);
        inflate.findViewById(R.id.nbwd_pzqd).setOnClickListener(this);
        inflate.findViewById(R.id.wd_txl).setOnClickListener(this);
        inflate.findViewById(R.id.nbwd_bz).setOnClickListener(this);
        inflate.findViewById(R.id.wd_xszs).setOnClickListener(this);
        // Badge view that setshuax shows or hides, so setshuax depends on this running first.
        wd_wd = inflate.findViewById(R.id.wd_wd);

        nbwd_name.setText(bySp.get("userName"));
        nbwd_bm.setText(bySp.get("groupName"));

    }

    @Override
    public void onClick(View v) {
        // The intent stays null for rows that start nothing here directly: the personal data row
        // and logout. It also stays null for ids not listed, so the check at the end skips
        // startActivity for them.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.wd_txl:
                intent = new Intent(content, TxlActivity.class);
                break;
            case R.id.nbwd_bz:
                intent = new Intent(content, WebActivity.class);
                // The values are joined without URL encoding. For example, tpurl "a/",
                // interfaceUrl "a/AppInterface.asmx" and appId "7" give
                // "a/H5/Help.html?url=a/AppInterface.asmx&appId=7".
                intent.putExtra("url", tpurl + "H5/Help.html?url=" + interfaceUrl + "&appId=" + appId);
                intent.putExtra("type", "20");
                break;
            case R.id.nbwd_setting:
                intent = new Intent(content, SettingActivity.class);
                break;
            case R.id.nbwd_grdata:
                Intent userdataIntent = new Intent(content,UserdataActivity.class);
                // Started through the host activity, so Android delivers the result for request
                // code 10 to the activity's onActivityResult and not straight to this fragment's.
                getActivity().startActivityForResult(userdataIntent, 10);
                break;
            case R.id.nbwd_xs:
                intent = new Intent(content, XsActivity.class);
                break;
            case R.id.nbwd_xx://消息
                intent = new Intent(content, Message_List.class);
                break;
            case R.id.nbwd_gg://公告
                intent = new Intent(content, MyggActivity.class);
                break;
            case R.id.nbwd_pzqd://配置签到
                intent = new Intent(content, QdActivity.class);
                break;
            case R.id.nbwd_qdll://签到浏览
                intent = new Intent(content, Team_SignList.class);
                break;
            case R.id.wd_xszs:
                intent = new Intent(content, XszsActivity.class);
                break;
            case R.id.nbwd_tuichu://退出登录
                // Logout starts only from the dialog's confirm listener, so a tap alone signs
                // nothing out.
                DialogUtils.showDialogok(content, "是否退出登录?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tuichu();
                    }
                }, null);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair request code 1 and result code 2 leads back to login. Every other result
        // is ignored.
        if (requestCode == 1 && resultCode == 2) {
            startActivity(new Intent(content, LoginActivity.class));
            getActivity().finish();
        }
    }

    private void tuichu() {
        DemoHelper.getInstance().logout(false, new EMCallBack() {
            @Override
            public void onSuccess() {
                // View.postDelayed queues the screen switch on the UI thread, whatever thread
                // calls onSuccess.
                nbwd_tuichu.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(content, LoginActivity.class));
                        getActivity().finish();
                    }
                }, 0);
            }

            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
    }
    private View wd_wd;
    /**
     * "0" hides the badge and any other value shows it. messageCount must not be null. This must
     * be called after onCreateView, because wd_wd and content are set there.
     */
    public void setshuax(String messageCount) {
        if (!messageCount.equals("0")) {
            wd_wd.setVisibility(View.VISIBLE);
        }else{
            wd_wd.setVisibility(View.GONE);
        }
        // Each call reads "photo" again and loads it under the cliang.cstp_url prefix, so the
        // avatar follows the latest saved photo.
        HashMap<String, String> bySp = SharedPreferencesUtils.getBySp(content, "userdata", "photo");
        UILUtils.displayImagejiao(cliang.cstp_url + bySp.get("photo"), nbwd_tx);
    }

}
