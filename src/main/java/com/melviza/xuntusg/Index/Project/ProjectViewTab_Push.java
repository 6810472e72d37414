/*
 * A fragment tab that shows one project's stage-advance history and its required items (fields,
 * workflows, tasks). Each list is loaded by its own POST request and drawn into a LinearLayout,
 * one inflated row per item. onCreateView builds the view and fires the four requests only once,
 * and later calls return the cached view. Each reply is trimmed to a JSON array, parsed with Gson
 * into a collection field, and then the matching Load method rebuilds its container. Tapping a
 * workflow row starts that flow and opens the start screen, whose result reloads the workflows;
 * tapping an unfinished task completes it and reloads the tasks.
 */
package com.melviza.xuntusg.Index.Project;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.Index.WorkFlow.WorkFlowStart_Activity;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.projecttask;
import data.projectworkflow;
import data.sqdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;

/**
 * 项目视图
 */
public class ProjectViewTab_Push extends Fragment {

    /**
     * The host activity, captured in onCreateView; used for network checks, dialogs, toasts and
     * intents.
     */
    private Context content;
    /**
     * Root view cached for the fragment's life; the null check in onCreateView keeps setup and the
     * four requests from running again when the view is recreated.
     */
    private View inflate;
    private String token;
    /**
     * Sent as "id" or "projectId" in every request, so setid must run before onCreateView. Locals
     * and parameters named id shadow it in the workflow and task code, which is why this.id is
     * written where the project id is meant.
     */
    private String id;//项目id
    private XListView mListView;
    /**
     * Kept from onCreateView so the Load methods can inflate rows after a reply arrives.
     */
    private LayoutInflater inflater;
    private LinearLayout stageList,workFlowList,fieldsList,taskList;
    /**
     * Each collection is replaced as a whole by the Gson parse of its reply, not merged.
     */
    private ArrayList<sqdata> stageCollection = new ArrayList<sqdata>();
    private ArrayList<projectworkflow> workFlowCollection = new ArrayList<projectworkflow>();//工作流程数据
    private ArrayList<projectworkflow> fieldsCollection = new ArrayList<projectworkflow>();//必填字段数据
    private ArrayList<projecttask> taskCollection = new ArrayList<projecttask>();//必做任务数据
    /**
     * The cached root still belongs to the old container; removing it lets the next onCreateView
     * hand it to a new parent, since a view can have only one parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) inflate.getParent()).removeView(inflate);
    }
    /**
     * Set to true by each of the three required-item loaders whose list is non-empty; nothing here
     * sets it back to false.
     */
    private boolean existRequired = false;//是否存在必做项（必填字段，必做工作流程，必做任务）

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first creation inflates, reads the token, finds containers and requests data.
        if (inflate == null) {
            inflate = inflater.inflate(R.layout.fragment_projectpush, container, false);
            content = getActivity();
            this.inflater = inflater;
            initview();
            // The four requests are independent and their replies may arrive in any order; each
            // writes only its own container.
            GetStageChangeList();//推进历史
            GetRequiredFields();//必填
            GetProjectWorkFlow();//必做工作流程
            GetTasks();//必做任务
        }
        return inflate;
    }

    private void initview() {
        // Token from the "userdata" preferences, sent with every request.
        token = (String) SharedPreferencesUtils.getBySp(content, "userdata", "token").get("token");
        taskList=(LinearLayout)inflate.findViewById(R.id.task_list);
        workFlowList=(LinearLayout)inflate.findViewById(R.id.workflow_list);
        fieldsList=(LinearLayout)inflate.findViewById(R.id.fields_list);
        stageList = (LinearLayout) inflate.findViewById(R.id.stage_List);
    }

    //获取项目必做任务
    private void GetTasks() {
        // Offline, only a toast appears and the task list keeps whatever it showed before.
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("id", id);
            // The loading dialog is dismissed in both the success and the error callback, so it
            // does not stay on screen after a failure.
            final Dialog showGzq = DialogUtils.showGzq(content);
            HTTPUtils.postVolley(cliang.all_url + "GetProjectTask", params, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    showGzq.dismiss();
                }

                @Override
                public void onResponse(String s) {
                    showGzq.dismiss();
                    if (s != null && s.length() > 11) {
                        // The response carries a fixed wrapper around the JSON array. 8 characters
                        // are cut from the front and 3 from the end, so a 20-character reply keeps
                        // characters 8 to 16. Shorter replies (an error text) hold no list and are
                        // skipped.
                        String result = s.substring(8, s.length() - 3);
                        Gson gson = new Gson();
                        // The reply must decode to a JSON array of task objects.
                        taskCollection = gson.fromJson(result, new TypeToken<List<projecttask>>() {}.getType());
                        if(taskCollection.size()>0)
                        {
                            //加载任务数据
                            LoadTaskList();
                            // Marks that at least one required item exists.
                            existRequired = true;
                        }
                        else
                        {
                            // With no tasks, the section's tip label is hidden and old rows are
                            // cleared.
                            TextView lblTip2 = (TextView)inflate.findViewById(R.id.lblTip2);
                            lblTip2.setVisibility(View.GONE);
                            taskList.removeAllViews();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(content, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }
    //获取必要的字段
    private void GetRequiredFields() {
        // Same request, trim and parse steps as GetTasks, but for required fields; an empty list
        // hides lblTip1.
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("id", id);
            final Dialog showGzq = DialogUtils.showGzq(content);
            // Reply items are parsed with the workflow item type, which carries name and status
            // for a field.
            HTTPUtils.postVolley(cliang.all_url + "GetProjectRequiredFields", params, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    showGzq.dismiss();
                }

                @Override
                public void onResponse(String s) {
                    showGzq.dismiss();
                    if (s != null && s.length() > 11) {
                        String result = s.substring(8, s.length() - 3);
                        Gson gson = new Gson();
                        fieldsCollection = gson.fromJson(result, new TypeToken<List<projectworkflow>>() {}.getType());
                        if(fieldsCollection.size()>0)
                        {
                            //加载字段数据
                            LoadFieldsList();
                            existRequired = true;
                        }
                        else
                        {
                            TextView lblTip1 = (TextView)inflate.findViewById(R.id.lblTip1);
                            lblTip1.setVisibility(View.GONE);
                            fieldsList.removeAllViews();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(content, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }
    //工作流程数据
    private void GetProjectWorkFlow() {
        // Also run from onActivityResult after the start screen returns, so it rebuilds the list
        // from scratch each time.
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("id", id);
            final Dialog showGzq = DialogUtils.showGzq(content);
            HTTPUtils.postVolley(cliang.all_url + "GetProjectWorkFlow", params, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    showGzq.dismiss();
                }

                @Override
                public void onResponse(String s) {
                    showGzq.dismiss();
                    if (s != null && s.length() > 11) {
                        String result = s.substring(8, s.length() - 3);
                        Gson gson = new Gson();
                        workFlowCollection = gson.fromJson(result, new TypeToken<List<projectworkflow>>() {
                        }.getType());
                        if(workFlowCollection.size()>0)
                        {
                            //加载工作流程
                            LoadWorkFlowList();
                            existRequired = true;
                        }
                        else
                        {
                            // With no workflows, lblTip3 is hidden and old rows are cleared.
                            TextView lblTip3 = (TextView)inflate.findViewById(R.id.lblTip3);
                            lblTip3.setVisibility(View.GONE);
                            workFlowList.removeAllViews();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(content, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    //获取推进历史
    private void GetStageChangeList() {
        // Unlike the other loaders, this one shows no loading dialog, sends the id as "projectId"
        // and ignores errors.
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("projectId", id);
            HTTPUtils.postVolley(cliang.all_url + "GetProjectStageHistory", params, new VolleyListener() {

                @Override
                public void onResponse(String s) {
                    // Same 8/3 trim as the other list replies; a reply of 11 characters or fewer
                    // leaves the history unchanged.
                    if (s != null && s.length() > 11) {
                        String substring = s.substring(8, s.length() - 3);
                        Gson gson = new Gson();
                        stageCollection = gson.fromJson(substring,
                                new TypeToken<List<sqdata>>() {
                                }.getType());
                        if (stageCollection.size() > 0) {
                            LoadStageList();
                        }
                        else
                        {
                            // An empty history clears old rows, so a refresh never shows stale
                            // entries.
                            stageList.removeAllViews();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });

        } else {
            ToastUtils.show(content, "请连接网络");
        }

    }

    //加载字段清单
    private void LoadFieldsList() {
        // Cleared first so repeated loads do not stack duplicate rows.
        fieldsList.removeAllViews();

        for (int i = 0; i < fieldsCollection.size(); i++) {
            View view = inflater.inflate(R.layout.project_fielditem, null);
            projectworkflow field = fieldsCollection.get(i);
            String label = field.getName();
            String status = field.getStatus();
            LinearLayout fielditem = (LinearLayout) view.findViewById(R.id.fielditem);

            TextView field_name = (TextView) view.findViewById(R.id.field_name);
            View field_status = (View) view.findViewById(R.id.field_status);
            field_name.setText(label);
            // Status "0" gives a red background and warning icon; any other value gives blue with
            // a success icon.
            if (status.equals("0"))
            {
                fielditem.setBackgroundColor(Color.parseColor("#f89c92"));
                field_status.setBackgroundResource(R.drawable.warning);
            }
            else
            {
                fielditem.setBackgroundColor(Color.parseColor("#a9d6f3"));
                field_status.setBackgroundResource(R.drawable.success);


            }
            fieldsList.addView(view);
        }
    }

    //加载工作流程清单
    private void LoadWorkFlowList() {
        // Rows are rebuilt from workFlowCollection, so a reload after the start screen replaces
        // the old statuses.
        workFlowList.removeAllViews();
        for (int i = 0; i < workFlowCollection.size(); i++) {
            View view = inflater.inflate(R.layout.project_workflowitem, null);
            projectworkflow work = workFlowCollection.get(i);
            // Final copies captured by the click listener below; this id is the workflow's id, not
            // the project's.
            final String id = work.getId();
            final String name = work.getName();
            String status = work.getStatus();
            LinearLayout workflowitem = (LinearLayout) view.findViewById(R.id.workflowitem);

            TextView workflow_name = (TextView) view.findViewById(R.id.workflow_name);
            View workflow_status = (View) view.findViewById(R.id.workflow_status);
            // Status "0" means not started and "2" means passed; any other value is shown as in
            // progress.
            if (status.equals("0"))
            {
                workflow_name.setText(name+"（还未发起流程）");
                workflowitem.setBackgroundResource(R.drawable.radius_item1);
                workflow_status.setBackgroundResource(R.drawable.more);
            }
            else if(status.equals("2"))
            {
                workflow_name.setText(name+"（流程已办理通过）");
                workflowitem.setBackgroundResource(R.drawable.radius_item3);
                workflow_status.setBackgroundResource(R.drawable.success);


            }
            else
            {
                workflow_name.setText(name+"（流程正在处理中）");
                workflowitem.setBackgroundResource(R.drawable.radius_item2);
                workflow_status.setBackgroundResource(R.drawable.more);
            }
            // Every row is clickable whatever its status, and each tap asks for confirmation
            // before starting the flow.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtils.showDialog(content, "提示", "是否发起流程" + name + "？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StartProjectWorkFlow(id, name);
                        }
                    }, null);

                }
            });
            workFlowList.addView(view);
        }
    }
    //加载任务列表（必做任务）
    private void LoadTaskList()
    {
        taskList.removeAllViews();
        for (int i = 0; i < taskCollection.size(); i++) {
            View view = inflater.inflate(R.layout.project_taskitem, null);
            projecttask task = taskCollection.get(i);
            // The task's own id, captured for CompleteTask; it shadows the project id field.
            final String id = task.getId();
            String name = task.getName();
            String required = task.getRequired();
            String completed = task.getCompleted();
            String completedUser = task.getCompletedUser();
            String completedDate = task.getCompletedDate();
            TextView task_content = (TextView)view.findViewById(R.id.task_content);
            TextView task_complete = (TextView)view.findViewById(R.id.task_complete);
            TextView task_tip = (TextView)view.findViewById(R.id.task_tip);
            TextView lblIndex=(TextView)view.findViewById(R.id.lblIndex);
            task_content.setText(name);
            // Required "1" labels the row as necessary work; any other value marks it optional.
            if(required.equals("1"))
            {
                lblIndex.setText("推进必要工作");
            }
            else
            {
                lblIndex.setText("可选工作");
            }
            // Completed "1" shows who finished it and when; only unfinished rows get the
            // tap-to-complete listener.
            if(completed.equals("1"))
            {
                //已完成
                task_complete.setText(completedUser+"于"+completedDate+"完成该任务");
                task_tip.setText("已完成");
                task_tip.setBackgroundResource(R.drawable.border_bg_blue_ty);
            }
            else
            {
                //未完成
                task_tip.setText("未完成");
                task_tip.setBackgroundResource(R.drawable.border_bg_red_ty);
                // The listener sits on the status tip, not the whole row, so only that label
                // triggers completion.
                task_tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.showDialog(content, "提示", "确定完成该任务？", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CompleteTask(id);
                            }
                        }, null);
                    }
                });
            }
            taskList.addView(view);
        }

    }

    //加载推进历史
    private void LoadStageList() {
        // Cleared first so a refresh through getshuax replaces the rows instead of adding to them.
        stageList.removeAllViews();

        for (int i = 0; i < stageCollection.size(); i++) {
            View view = inflater.inflate(R.layout.xsjhxqitem4_listitem, null);
            sqdata change = stageCollection.get(i);
            String datetime = change.getDateTime();
            String label = change.getLabel();
            String name = change.getUserName();
            String photo = change.getUserPhoto();
            String old = change.getOldStage();
            String news = change.getNewStage();
            TextView xsjhxqitem4_listitem_name = (TextView) view.findViewById(R.id.xsjhxqitem4_listitem_name);

            TextView xsjhxqitem4_listitem_yy = (TextView) view.findViewById(R.id.xsjhxqitem4_listitem_yy);
            TextView xsjhxqitem4_listitem_gc = (TextView) view.findViewById(R.id.xsjhxqitem4_listitem_gc);
            TextView xsjhxqitem4_listitem_sj = (TextView) view.findViewById(R.id.xsjhxqitem4_listitem_sj);
            ImageView xsjhxqitem4_listitem_img = (ImageView) view.findViewById(R.id.xsjhxqitem4_listitem_img);

            xsjhxqitem4_listitem_name.setText(name);
            // Shows the old and new stage as one line, e.g. "A  推进到  B".
            xsjhxqitem4_listitem_yy.setText(old + "  推进到  " + news);
            xsjhxqitem4_listitem_gc.setText("推进时间：" + datetime);
            xsjhxqitem4_listitem_sj.setText("推进理由：" + label);
            // The stored photo path is appended to the image base URL.
            UILUtils.displayImagejiao(cliang.cstp_url + photo, xsjhxqitem4_listitem_img);

            stageList.addView(view);
        }
    }

    //发起工作流程
    private void StartProjectWorkFlow(final String id, final String name) {
        // There is no offline branch here, so without a network the tap does nothing.
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            // The project id goes as projectId, while the parameter id (the workflow's form id)
            // goes as formId.
            params.put("projectId", this.id);
            params.put("formId", id);
            HTTPUtils.postVolley(cliang.all_url + "StartProjectWorkFlow", params, new VolleyListener() {
                @Override
                public void onResponse(String response) {
                    // This reply is trimmed by 9 at the front and 4 at the end, not 8 and 3; a
                    // 30-character reply keeps characters 9 to 25, which must form a JSON object
                    // with a "data" key.
                    String s = response.substring(9, response.length() - 4);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(s);
                        String  workFlow = json.getString("data");//工作流程id
                        // A "0" or empty data value means no flow was created, and nothing opens;
                        // neither does a reply that comes after the tab has left its screen.
                        // Otherwise the returned flow id is passed on to the start screen.
                        if(isAdded()&&!workFlow.equals("0")&&!workFlow.equals(""))
                        {
                            Intent intent = new Intent(content, WorkFlowStart_Activity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("name", name);
                            intent.putExtra("flowId", workFlow);
                            // Request code 120 is the one onActivityResult checks to reload the
                            // workflow list.
                            startActivityForResult(intent,120);
                        }
                    } catch (JSONException e) {
                        // A malformed reply only logs the stack trace; no screen opens.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
        }
    }

    //处理回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including cancel, reloads the workflows, so statuses changed on the
        // start screen show up.
        if (requestCode == 120) {
            GetProjectWorkFlow();
        }
    }

    //完成任务
    private void  CompleteTask(final String taskId)
    {
        // Offline, the completion request is not sent and no message is shown.
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            // The project id field is sent, while the parameter is the task's own id.
            params.put("projectId",this.id);
            params.put("taskId",taskId);
            HTTPUtils.postVolley(cliang.all_url + "CompleteProjectTask", params, new VolleyListener() {
                @Override
                public void onResponse(String s) {

                    // A reply whose value (cut 8/3) is "1" counts as success and triggers a task
                    // reload. Other replies leave the list as it is.
                    if (s.length()>11&&s.substring(8, s.length()-3).equals("1")) {
                        // Reloading runs the full task request again, which rebuilds every row
                        // from the server's data.
                        GetTasks();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });

        }

    }

    /**
     * Must be called before the view is created, because every request reads this id.
     */
    public void setid(String id) {
        this.id = id;
    }

    //刷新推进历史
    public void getshuax() {
        // Re-fetches only the stage history; the required fields, workflows and tasks are not
        // refreshed here.
        GetStageChangeList();
    }


    private class ViewHolder {
        TextView xsjhxqitem4_listitem_name;
        TextView xsjhxqitem4_listitem_yy;
        TextView xsjhxqitem4_listitem_gc;
        TextView xsjhxqitem4_listitem_sj;
        ImageView xsjhxqitem4_listitem_img;
    }
}
