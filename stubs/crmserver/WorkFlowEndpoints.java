package crmserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's calls for workflow (smart forms): form templates with their fields and processes (nodes joined by
 * branches), flows that move from node to node as the app sends, submits, approves, rejects and finishes them, their
 * field values, approval history, circulation and sub-table rows (tables in workflow.sql).
 */
class WorkFlowEndpoints {

    static void register(final CrmServer s) throws Exception {
        // The forms' icon that the seed rows name.
        s.store("/Upload/flow.png", CrmServer.picture("png", 0x9B59B6));

        s.crm("GetWorkFlowFormList", p -> s.list(s.query("Select Id As id, Name As name, Picture As picture From WorkFlow_Form"
                + " Where AppId=? And Id In (Select Id From WorkFlow_Form Where " + Endpoints.where(p) + ") Order By Id", s.user(p).get("AppId"))));

        s.crm("GetAuditWorkFlowCount", p -> s.data(s.row("Select Count(*) As n From WorkFlow_List Where Status='办理中' And Id In"
                + " (Select FlowId From WorkFlow_Node Where UserId=?)", s.user(p).get("Id")).get("n")));

        s.crm("GetWorkFlowList", p -> s.list(s.query("Select f.Id As id, f.Name As name, f.FormName As formName, f.Status As status,"
                + " IsNull(u.UserName,'') As submitUserName, IsNull(u.Photo,'') As userPhoto, FORMATDATETIME(f.CreateDate,'yyyy-MM-dd HH:mm') As createDate"
                + " From WorkFlow_List f Left Join User_List u On u.Id=f.SubmitUser Where f.AppId=? And f.Id In (Select Id From WorkFlow_List Where "
                + Endpoints.where(p) + ") Order By f.Id Desc" + Endpoints.page(p), s.user(p).get("AppId"))));

        s.crm("BeforeStartWorkFlow2", p -> {
            Map<String, Object> me = s.user(p);
            Map<String, Object> form = s.row("Select * From WorkFlow_Form Where Id=?", p.get("formId"));
            Map<String, Object> flow = s.row("Select * From WorkFlow_List Where Id=?", p.get("flowId"));
            if (form == null) {
                return "";
            }
            List<Map<String, Object>> settings = s.query("Select Id, Name From WorkFlow_Setting Where FormId=? Order By Case When Id=? Then 0 Else 1 End, Id",
                    form.get("Id"), flow == null || flow.get("SettingId").equals("") ? 0 : flow.get("SettingId"));
            List<String> ids = new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            for (Map<String, Object> setting : settings) {
                ids.add((String) setting.get("Id"));
                names.add((String) setting.get("Name"));
            }
            List<Map<String, Object>> fields = fields(s, me, form.get("Id"), ids.isEmpty() ? "0" : ids.get(0), flow == null ? 0 : flow.get("Id"), 0, "", null);
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("name", flow == null ? me.get("UserName") + "的" + form.get("Name") : flow.get("Name"));
            reply.put("settingIds", String.join(",", ids));
            reply.put("settingNames", String.join(",", names));
            reply.put("data", fields.isEmpty() ? "" : fields);
            return s.whole(reply);
        });

        s.crm("GetSmartForm", p -> {
            Map<String, Object> flow = s.row("Select Id From WorkFlow_List Where Id=?", p.get("flowId"));
            return s.list(fields(s, s.user(p), p.get("formId"), p.get("settingId"), flow == null ? 0 : flow.get("Id"), 0, "", null));
        });

        // data "C|V": 2|flow = the sender chooses the branch and handlers next; 1|flow = sent to the only node's
        // handlers; 1|0 = the same form sent again within 10 seconds; 0|flow = no handler, the flow is blocked.
        s.crm("StartSmartForm2", p -> {
            Map<String, Object> me = s.user(p);
            Map<String, Object> form = s.row("Select * From WorkFlow_Form Where Id=?", p.get("formId"));
            Map<String, Object> setting = s.row("Select * From WorkFlow_Setting Where Id=? And FormId=?", p.get("settingId"), p.get("formId"));
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("data", "");
            Object flowId = p.get("flowId");
            if (form == null || setting == null) {
                return s.one(reply);
            } else if ("0".equals(flowId)) {
                if (s.row("Select Id From WorkFlow_List Where SubmitUser=? And FormId=? And Name=? And FieldsValue=? And DATEDIFF(second, CreateDate, GETDATE())<10",
                        me.get("Id"), form.get("Id"), p.get("name"), p.get("fieldsValue")) != null) {
                    reply.put("data", "1|0");
                    return s.one(reply);
                }
                flowId = draft(s, me, form.get("Id"));
            } else if (s.row("Select Id From WorkFlow_List Where Id=? And SubmitUser=? And Status In ('草稿','被驳回','阻塞')", flowId, me.get("Id")) == null) {
                return s.one(reply);
            }
            s.update("Update WorkFlow_List Set Name=?, SettingId=?, FieldsValue=?, Status='草稿', Path='' Where Id=?",
                    p.get("name"), setting.get("Id"), p.get("fieldsValue"), flowId);
            s.update("Delete From WorkFlow_Node Where FlowId=?", flowId);
            save(s, flowId, p.get("fieldsValue"), null);
            List<Map<String, Object>> branches = s.query("Select * From WorkFlow_Branch Where SettingId=? And FromStep=0 Order By Id", setting.get("Id"));
            Map<String, Object> step = branches.isEmpty() ? null : s.row("Select * From WorkFlow_Step Where Id=?", branches.get(0).get("ToStep"));
            if (step != null && (branches.size() > 1 || "1".equals(step.get("CanPicker")))) {
                reply.put("data", "2|" + flowId);
            } else if (step != null && !step.get("UserIds").equals("")) {
                moveTo(s, flowId, "", step, (String) step.get("UserIds"));
                reply.put("data", "1|" + flowId);
            } else {
                s.update("Update WorkFlow_List Set Status='阻塞' Where Id=?", flowId);
                reply.put("data", "0|" + flowId);
            }
            return s.one(reply);
        });

        s.crm("SelectNextNode", p -> {
            Map<String, Object> flow = s.row("Select * From WorkFlow_List Where Id=?", p.get("flowId"));
            if (flow == null) {
                return "";
            }
            Map<String, Object> reply = next(s, flow, null);
            reply.put("canSubmit", flow.get("Status").equals("草稿") && flow.get("SubmitUser").equals(s.user(p).get("Id")) ? "1" : "0");
            return s.whole(reply);
        });

        s.crm("GetNextNodeUsers", p -> {
            Map<String, Object> flow = s.row("Select * From WorkFlow_List Where Id=?", p.get("flowId"));
            return flow == null ? "" : s.json(Arrays.asList(next(s, flow, p.get("conditionName"))));
        });

        s.crm("SubmitWorkFlow", p -> {
            Map<String, Object> flow = s.row("Select * From WorkFlow_List Where Id=? And Status='草稿' And SubmitUser=?", p.get("flowId"), s.user(p).get("Id"));
            String branchName = p.get("conditionName") == null ? "" : p.get("conditionName");
            Map<String, Object> branch = flow == null ? null : s.row("Select * From WorkFlow_Branch Where SettingId=? And FromStep=0 And (Name=? Or ?='')"
                    + " Order By Id Fetch First 1 Rows Only", flow.get("SettingId"), branchName, branchName);
            Map<String, Object> step = branch == null ? null : s.row("Select * From WorkFlow_Step Where Id=?", branch.get("ToStep"));
            if (step == null || !allowed(step, p.get("nextUsersId"))) {
                return s.value(0);
            }
            moveTo(s, flow.get("Id"), "", step, p.get("nextUsersId"));
            return s.value(1);
        });

        s.crm("GetWorkFlowInfo", p -> {
            Map<String, Object> me = s.user(p);
            Map<String, Object> flow = s.row("Select f.*, IsNull(u.UserName,'') As UserName From WorkFlow_List f Left Join User_List u On u.Id=f.SubmitUser Where f.Id=?",
                    p.get("flowId"));
            if (flow == null) {
                return "";
            }
            boolean audit = handler(s, flow, me);
            boolean view = audit || flow.get("SubmitUser").equals(me.get("Id")) || "1".equals(me.get("Role"))
                    || s.row("Select Id From WorkFlow_Process Where FlowId=? And UserId=?", flow.get("Id"), me.get("Id")) != null;
            List<String> copied = new ArrayList<String>();
            for (Map<String, Object> u : s.query("Select u.UserName From WorkFlow_Copy c Join User_List u On u.Id=c.UserId Where c.FlowId=? Order By c.Id", flow.get("Id"))) {
                copied.add((String) u.get("UserName"));
            }
            Map<String, Object> step = audit ? current(s, flow) : null;
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("name", flow.get("Name"));
            reply.put("submitUserName", flow.get("UserName"));
            reply.put("createDate", ((String) flow.get("CreateDate")).substring(0, 16));
            reply.put("viewResult", view ? "1" : "0");
            reply.put("copyUser", String.join("|", copied));
            reply.put("statusText", flow.get("Status"));
            reply.put("audit", audit ? "1" : "0");
            reply.put("data", fields(s, me, flow.get("FormId"), flow.get("SettingId"), flow.get("Id"), 0, "", step == null ? "" : (String) step.get("EditFields")));
            return s.whole(reply);
        });

        // The handler of the current node saves the fields that node lets them change; data 1 = saved, 0 = refused (the app
        // cuts either reply 9/4).
        s.crm("SaveSmartForm", p -> {
            Map<String, Object> flow = s.row("Select * From WorkFlow_List Where Id=?", p.get("flowId"));
            if (flow == null || !handler(s, flow, s.user(p))) {
                return s.data("0");
            }
            save(s, flow.get("Id"), p.get("fieldsValue"), Arrays.asList(((String) current(s, flow).get("EditFields")).split(",")));
            return s.data("1");
        });

        s.crm("GetWorkFlowProcess", p -> s.list(s.query("Select u.UserName As userName, p.ActionNode As actionNode, IsNull(u.Photo,'') As userPhoto,"
                + " FORMATDATETIME(p.CreateDate,'yyyy-MM-dd HH:mm') As createDate, Cast(p.Result As Varchar) As result, IsNull(p.Suggest,'') As suggest"
                + " From WorkFlow_Process p Join User_List u On u.Id=p.UserId Where p.FlowId=? Order By p.Id", p.get("flowId"))));

        s.crm("GetNextNode", p -> {
            Map<String, Object> flow = s.row("Select * From WorkFlow_List Where Id=?", p.get("flowId"));
            if (flow == null || !handler(s, flow, s.user(p))) {
                return "";
            }
            Map<String, Object> reply = next(s, flow, null);
            reply.put("result", reply.get("condition").equals("") ? "02" : "01");
            reply.put("currentNode", current(s, flow).get("Id"));
            reply.put("seriesNumber", String.valueOf(((String) flow.get("Path")).split(",").length));
            return s.whole(reply);
        });

        // result 1 = pass on along the branch conditionId, 2 = finish (last node), 0 = reject: rejectWay 2 = back
        // to the previous node's handler, else the flow ends rejected.
        s.crm("AuditWorkFlow", p -> {
            Map<String, Object> me = s.user(p);
            Map<String, Object> flow = s.row("Select * From WorkFlow_List Where Id=?", p.get("flowId"));
            Map<String, Object> step = flow == null || !handler(s, flow, me) ? null : current(s, flow);
            if (step == null || !step.get("Id").equals(p.get("currentNode"))) {
                return s.value(0);
            }
            String result = p.get("result");
            String path = (String) flow.get("Path");
            List<Map<String, Object>> branches = s.query("Select * From WorkFlow_Branch Where SettingId=? And FromStep=? And Cast(Id As Varchar(20))=?",
                    flow.get("SettingId"), step.get("Id"), p.get("conditionId"));
            Map<String, Object> to = branches.isEmpty() ? null : s.row("Select * From WorkFlow_Step Where Id=?", branches.get(0).get("ToStep"));
            if ("1".equals(result) && (to == null || !allowed(to, p.get("nextUsersId")))
                    || "2".equals(result) && s.row("Select Id From WorkFlow_Branch Where FromStep=?", step.get("Id")) != null
                    || !Arrays.asList("0", "1", "2").contains(result)) {
                return s.value(0);
            }
            s.update("Insert Into WorkFlow_Process(FlowId, UserId, StepId, ActionNode, Result, Suggest) Values(?,?,?,?,?,?)",
                    flow.get("Id"), me.get("Id"), step.get("Id"), step.get("Name"), "0".equals(result) ? 0 : 1, p.get("suggest") == null ? "" : p.get("suggest"));
            if ("1".equals(result)) {
                moveTo(s, flow.get("Id"), path + ",", to, p.get("nextUsersId"));
            } else if ("0".equals(result) && "2".equals(p.get("rejectWay")) && path.contains(",")) {
                String back = path.substring(0, path.lastIndexOf(','));
                Map<String, Object> prev = s.row("Select * From WorkFlow_Step Where Id=?", back.substring(back.lastIndexOf(',') + 1));
                Map<String, Object> by = s.row("Select UserId From WorkFlow_Process Where FlowId=? And StepId=? And Result=1 Order By Id Desc Fetch First 1 Rows Only",
                        flow.get("Id"), prev.get("Id"));
                moveTo(s, flow.get("Id"), back.contains(",") ? back.substring(0, back.lastIndexOf(',') + 1) : "", prev,
                        by == null ? (String) prev.get("UserIds") : (String) by.get("UserId"));
            } else {
                s.update("Update WorkFlow_List Set Status=? Where Id=?", "2".equals(result) ? "办理成功" : "被驳回", flow.get("Id"));
                s.update("Delete From WorkFlow_Node Where FlowId=?", flow.get("Id"));
                if ("2".equals(result) && "4".equals(flow.get("FormId"))) {
                    // A finished customer audit (form 4) audits its customer.
                    s.update("Update Customer_List Set Audit='已审核' Where Cast(Id As Varchar(20)) In (Select FieldValue From WorkFlow_Value Where FlowId=? And Name='Customer')",
                            flow.get("Id"));
                }
                s.update("Insert Into Message_List(AppId, UserId, Title, Content) Values(?,?,?,?)", flow.get("AppId"), flow.get("SubmitUser"),
                        "2".equals(result) ? "审批通过" : "流程被驳回", "你提交的" + flow.get("Name") + ("2".equals(result) ? "已审批通过" : "被" + me.get("UserName") + "驳回"));
            }
            return s.value(1);
        });

        s.crm("CopyWorkFlow", p -> {
            Map<String, Object> flow = s.row("Select * From WorkFlow_List Where Id=?", p.get("flowId"));
            if (flow == null) {
                return "";
            }
            int added = 0;
            for (Integer user : ids(p.get("userId"))) {
                if (s.row("Select Id From WorkFlow_Copy Where FlowId=? And UserId=?", flow.get("Id"), user) == null) {
                    added += s.update("Insert Into WorkFlow_Copy(FlowId, UserId) Values(?,?)", flow.get("Id"), user);
                    s.update("Insert Into Message_List(AppId, UserId, Title, Content) Values(?,?,?,?)", flow.get("AppId"), user, "流程传阅",
                            s.user(p).get("UserName") + "把流程" + flow.get("Name") + "传阅给你");
                }
            }
            return s.value(added);
        });

        s.crm("GetSubTableList", p -> {
            Map<String, Object> flow = s.row("Select * From WorkFlow_List Where Id=?", p.get("flowId"));
            if (flow == null) {
                return s.list(new ArrayList<Object>());
            }
            List<Map<String, Object>> rows = s.query("Select Id From WorkFlow_SubRow Where FlowId=? And FieldName=? Order By Id" + Endpoints.page(p),
                    p.get("flowId"), p.get("fieldName"));
            int first = p.get("currentRow") == null || p.get("top") == null ? 0 : Integer.parseInt(p.get("currentRow"));
            for (int i = 0; i < rows.size(); i++) {
                List<String> content = new ArrayList<String>();
                for (Map<String, Object> field : fields(s, s.user(p), flow.get("FormId"), flow.get("SettingId"), flow.get("Id"), rows.get(i).get("Id"),
                        p.get("fieldName"), "")) {
                    if (!field.get("type").equals("File")) {
                        content.add(field.get("caption") + "：" + field.get("valueText"));
                    }
                }
                rows.get(i).put("id", rows.get(i).remove("Id"));
                rows.get(i).put("index", String.valueOf(first + i + 1));
                rows.get(i).put("content", String.join("  ", content));
            }
            return s.list(rows);
        });

        s.crm("GetSubTableInfo", p -> {
            Map<String, Object> row = s.row("Select f.*, r.Id As RowId From WorkFlow_SubRow r Join WorkFlow_List f On f.Id=r.FlowId Where r.Id=? And r.FieldName=?",
                    p.get("id"), p.get("fieldName"));
            if (row == null) {
                return "";
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("data", fields(s, s.user(p), row.get("FormId"), row.get("SettingId"), row.get("Id"), row.get("RowId"), p.get("fieldName"), ""));
            return s.whole(reply);
        });
    }

    /** A flow not sent yet, of the given form by the given user (for the areas whose records start flows); answers its id. */
    static Object draft(CrmServer s, Map<String, Object> user, Object formId) throws Exception {
        s.update("Insert Into WorkFlow_List(AppId, Name, Status, FormId, FormName, SubmitUser) Select AppId, ?, '草稿', Id, Name, ? From WorkFlow_Form Where Id=?",
                user.get("UserName") + "的" + s.row("Select Name From WorkFlow_Form Where Id=?", formId).get("Name"), user.get("Id"), formId);
        return s.row("Select Max(Id) As id From WorkFlow_List Where SubmitUser=?", user.get("Id")).get("id");
    }

    /** The fields of a form (or of one of its sub-tables) with a flow's (or row's) values, as customFieldData; editFields null = all editable. */
    private static List<Map<String, Object>> fields(CrmServer s, Map<String, Object> me, Object formId, Object settingId, Object flowId, Object rowId,
                                                    String table, String editFields) throws Exception {
        List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
        List<String> edit = editFields == null ? null : Arrays.asList(editFields.split(","));
        for (Map<String, Object> f : s.query("Select * From WorkFlow_Field Where FormId=? And TableName=? And (SettingId=0 Or SettingId=?) Order By Sort",
                formId, table, settingId)) {
            String type = (String) f.get("Type");
            Map<String, Object> stored = s.row("Select FieldValue From WorkFlow_Value Where FlowId=? And RowId=? And Name=?", flowId, rowId, f.get("Name"));
            String value = stored != null ? (String) stored.get("FieldValue") : type.equals("Group") ? (String) me.get("GroupName") : (String) f.get("DefaultValue");
            String text = value;
            String[] lookup = type.equals("Customer") ? new String[]{"Name", "Customer_List"} : type.equals("Order") ? new String[]{"Code", "Sales_Order_List"}
                    : type.equals("Project") ? new String[]{"Name", "Project_List"} : type.equals("Product") ? new String[]{"Name", "Product_List"} : null;
            if (lookup != null) {
                Map<String, Object> linked = s.row("Select " + lookup[0] + " As t From " + lookup[1] + " Where Cast(Id As Varchar(20))=?", value);
                text = linked == null ? "" : (String) linked.get("t");
            } else if (type.equals("Table")) {
                text = "共" + s.row("Select Count(*) As n From WorkFlow_SubRow Where FlowId=? And FieldName=?", flowId, f.get("Name")).get("n") + "行";
            } else if (type.equals("DataBlock")) {
                text = (String) f.get("Express");
            } else if (type.equals("Label")) {
                text = "";
            }
            Map<String, Object> field = new LinkedHashMap<String, Object>();
            field.put("name", f.get("Name"));
            field.put("caption", f.get("Caption"));
            field.put("type", type);
            field.put("required", Integer.parseInt((String) f.get("Required")));
            field.put("editable", edit == null || edit.contains(f.get("Name")) ? "1" : "0");
            field.put("express", f.get("Express"));
            field.put("value", value);
            field.put("valueText", text);
            fields.add(field);
        }
        return fields;
    }

    /** Stores fieldsValue ("name\tvalue" joined by "\f"; only the named fields when given) and works out NumberCalc fields. */
    private static void save(CrmServer s, Object flowId, String fieldsValue, List<String> only) throws Exception {
        Map<String, Object> flow = s.row("Select * From WorkFlow_List Where Id=?", flowId);
        for (String entry : (fieldsValue == null ? "" : fieldsValue).split("\f")) {
            int tab = entry.indexOf('\t');
            String name = tab < 0 ? entry : entry.substring(0, tab);
            if (tab >= 0 && (only == null || only.contains(name))
                    && s.row("Select Id From WorkFlow_Field Where FormId=? And TableName='' And Name=?", flow.get("FormId"), name) != null) {
                s.update("Delete From WorkFlow_Value Where FlowId=? And RowId=0 And Name=?", flowId, name);
                s.update("Insert Into WorkFlow_Value(FlowId, Name, FieldValue) Values(?,?,?)", flowId, name, entry.substring(tab + 1));
            }
        }
        for (Map<String, Object> calc : s.query("Select Name, Express From WorkFlow_Field Where FormId=? And Type='NumberCalc'", flow.get("FormId"))) {
            java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
            for (String part : ((String) calc.get("Express")).split(",")) {
                Map<String, Object> v = s.row("Select FieldValue From WorkFlow_Value Where FlowId=? And RowId=0 And Name=?", flowId, part);
                if (v != null && ((String) v.get("FieldValue")).matches("-?\\d+(\\.\\d+)?")) {
                    sum = sum.add(new java.math.BigDecimal((String) v.get("FieldValue")));
                }
            }
            s.update("Delete From WorkFlow_Value Where FlowId=? And RowId=0 And Name=?", flowId, calc.get("Name"));
            s.update("Insert Into WorkFlow_Value(FlowId, Name, FieldValue) Values(?,?,?)", flowId, calc.get("Name"), sum.stripTrailingZeros().toPlainString());
        }
    }

    /** The node a flow is at (the last of its path). */
    private static Map<String, Object> current(CrmServer s, Map<String, Object> flow) throws Exception {
        String path = (String) flow.get("Path");
        return s.row("Select * From WorkFlow_Step Where Id=?", path.substring(path.lastIndexOf(',') + 1));
    }

    /** Whether the user is a handler of the flow's current node. */
    private static boolean handler(CrmServer s, Map<String, Object> flow, Map<String, Object> me) throws Exception {
        return flow.get("Status").equals("办理中") && s.row("Select Id From WorkFlow_Node Where FlowId=? And UserId=?", flow.get("Id"), me.get("Id")) != null;
    }

    /** The branches from the flow's node (the start while it is a draft) and the handlers of the named (or first) one's target node. */
    private static Map<String, Object> next(CrmServer s, Map<String, Object> flow, String branchName) throws Exception {
        Object from = flow.get("Status").equals("办理中") ? current(s, flow).get("Id") : 0;
        List<String> condition = new ArrayList<String>();
        Map<String, Object> to = null;
        for (Map<String, Object> b : s.query("Select * From WorkFlow_Branch Where SettingId=? And FromStep=? Order By Id", flow.get("SettingId"), from)) {
            condition.add(b.get("Id") + "," + b.get("Name"));
            if (to == null && (branchName == null || branchName.equals(b.get("Name")))) {
                to = s.row("Select * From WorkFlow_Step Where Id=?", b.get("ToStep"));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("condition", String.join(";", condition));
        reply.put("nextUsersId", to == null ? "" : to.get("UserIds"));
        reply.put("nextUsersName", to == null ? "" : names(s, (String) to.get("UserIds")));
        reply.put("pickUsers", to == null ? "" : to.get("PickUsers"));
        reply.put("canPicker", to == null ? "0" : String.valueOf(to.get("CanPicker")));
        reply.put("data", "");
        return reply;
    }

    /** Whether the chosen handlers are some, and all among those the node lets one choose. */
    private static boolean allowed(Map<String, Object> step, String userIds) {
        List<Integer> users = ids(userIds);
        return !users.isEmpty() && (step.get("PickUsers").equals("") && step.get("CanPicker").equals("1") || ids((String) step.get("PickUsers")).containsAll(users)
                || ids((String) step.get("UserIds")).containsAll(users));
    }

    /** Moves a flow on to a node with its handlers. */
    private static void moveTo(CrmServer s, Object flowId, String pathBefore, Map<String, Object> step, String userIds) throws Exception {
        s.update("Update WorkFlow_List Set Status='办理中', Path=? Where Id=?", pathBefore + step.get("Id"), flowId);
        s.update("Delete From WorkFlow_Node Where FlowId=?", flowId);
        for (Integer user : ids(userIds)) {
            s.update("Insert Into WorkFlow_Node(FlowId, UserId) Values(?,?)", flowId, user);
        }
    }

    private static String names(CrmServer s, String userIds) throws Exception {
        List<String> names = new ArrayList<String>();
        for (Integer id : ids(userIds)) {
            Map<String, Object> u = s.row("Select UserName From User_List Where Id=?", id);
            if (u != null) {
                names.add((String) u.get("UserName"));
            }
        }
        return String.join(",", names);
    }

    private static List<Integer> ids(String list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String id : (list == null ? "" : list).split(",")) {
            if (id.trim().matches("\\d+")) {
                ids.add(Integer.valueOf(id.trim()));
            }
        }
        return ids;
    }
}
