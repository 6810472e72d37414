package crmserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's calls for projects, competitors and the knowledge base.
 */
class ProjectEndpoints {

    /** A project as xsjhdata reads it (the list reads the same row). */
    static final String PROJECT = "Select p.Id As id, p.CustomerId As customerId, IsNull(c.Name,'') As customerName, p.Name As name,"
            + " p.EstimateDate As estimateDate, p.Memo As memo, p.Label As label, p.Files As files, IsNull(s.Name,'') As stageName,"
            + " p.Status As status, p.Stage As stage, p.CreateDate As createDate, p.EstimatePrice As estimatePrice, p.WorkText As workText,"
            + " u.UserName As userName, IsNull(u.Photo,'') As userPhoto, p.Audit As audit, p.Owner As owner, p.ShareMembers As shareMembers,"
            + " (Select Count(*) From Document_List Where AppId=p.AppId And Stage=p.Stage) As kbCount,"
            + " (Select Count(*) From Comment_List Where Type='Project' And RelationId=p.Id) As commentCount"
            + " From Project_List p Left Join Customer_List c On c.Id=p.CustomerId Join User_List u On u.Id=p.Owner"
            + " Left Join Project_Stage s On s.Id=p.Stage";

    static void register(final CrmServer s) throws Exception {
        // The knowledge base's files, served under their paths, and the attachments of the seeded projects.
        for (Map<String, Object> d : s.query("Select Name, Path From Document_List")) {
            s.store((String) d.get("Path"), ("知识库文档：" + d.get("Name")).getBytes(StandardCharsets.UTF_8));
        }
        s.store("/Upload/plan.doc", "项目方案".getBytes(StandardCharsets.UTF_8));
        s.store("/Upload/tender.doc", "招标文件".getBytes(StandardCharsets.UTF_8));
        s.store("/Upload/site.jpg", CrmServer.picture("jpg", 0x5CB85C));

        s.crm("GetProjectList", p -> s.list(s.query(PROJECT + " Where p.AppId=? And p.Id In (Select Id From Project_List Where "
                + Endpoints.where(p) + ") Order By p.CreateDate Desc, p.Id Desc" + Endpoints.page(p), s.user(p).get("AppId"))));

        // One project with its custom fields and what the caller may do with it; the owner and the administrator
        // (role 1) may edit, delete and abort. The reply is cut 1/1 by the app: a one-element list.
        s.crm("GetProjectInfo2", p -> {
            Map<String, Object> me = s.user(p);
            Map<String, Object> project = s.row(PROJECT + " Where p.Id=?", p.get("id"));
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            String may = "0";
            StringBuilder fields = new StringBuilder();
            if (project != null) {
                List<String> names = new ArrayList<String>();
                for (Map<String, Object> u : s.query("Select UserName From User_List Where ','||?||',' Like '%,'||Id||',%' Order By Id",
                        project.get("shareMembers"))) {
                    names.add((String) u.get("UserName"));
                }
                project.put("shareMembersName", String.join(",", names));
                data.add(project);
                may = project.get("owner").equals(String.valueOf(me.get("Id"))) || "1".equals(String.valueOf(me.get("Role"))) ? "1" : "0";
                for (Map<String, Object> f : s.query("Select f.Id, f.Name, f.Type, IsNull(v.FieldValue,'') As FieldValue From Project_Field f"
                        + " Left Join Project_FieldValue v On v.FieldId=f.Id And v.ProjectId=? Where f.AppId=? Order By f.Id", p.get("id"), me.get("AppId"))) {
                    fields.append(fields.length() == 0 ? "" : "\n").append("F").append(f.get("Id")).append('\t').append(f.get("Name"))
                            .append('\t').append(f.get("Type")).append("\t\t0\t").append(f.get("FieldValue"));
                }
            }
            reply.put("data", data);
            reply.put("customFields", fields.toString());
            reply.put("canEdit", may);
            reply.put("canDelete", may);
            reply.put("canAbort", may);
            reply.put("inVisibleFields", "");
            return s.json(Collections.singletonList(reply));
        });

        s.crm("GetProjectStage", p -> s.list(s.query("Select Id As id, Name As name, '' As tag From Project_Stage Where AppId=? Order By Id",
                s.user(p).get("AppId"))));

        // Saves the form ("0" = new, owned by the caller); a changed stage is written to the stage history.
        s.crm("SaveProject", p -> {
            Map<String, Object> me = s.user(p);
            String date = p.get("estimateDate") == null || p.get("estimateDate").isEmpty() ? null : p.get("estimateDate");
            Object[] values = {p.get("name"), p.get("customerId"), p.get("stage"), date, p.get("estimatePrice"), p.get("workText"),
                    p.get("label"), p.get("memo")};
            int n;
            if ("0".equals(p.get("id"))) {
                n = s.update("Insert Into Project_List(AppId, Owner, Name, CustomerId, Stage, EstimateDate, EstimatePrice, WorkText, Label, Memo)"
                        + " Values(?,?,?,?,?,?,?,?,?,?)", concat(new Object[] {me.get("AppId"), me.get("Id")}, values));
            } else {
                Map<String, Object> old = s.row("Select Stage From Project_List Where Id=?", p.get("id"));
                n = s.update("Update Project_List Set Name=?, CustomerId=?, Stage=?, EstimateDate=?, EstimatePrice=?, WorkText=?, Label=?, Memo=?"
                        + " Where Id=?", concat(values, new Object[] {p.get("id")}));
                if (n > 0 && !old.get("Stage").equals(p.get("stage"))) {
                    s.update("Insert Into Project_StageHistory(ProjectId, OldStage, NewStage, UserId) Values(?,?,?,?)",
                            p.get("id"), old.get("Stage"), p.get("stage"), me.get("Id"));
                }
            }
            return s.data(n > 0 ? "1" : "0");
        });

        s.crm("ShareProject", p -> s.value(s.update("Update Project_List Set ShareMembers=? Where Id=?", p.get("userId"), p.get("id"))));

        s.crm("GetCompete", p -> s.list(s.query("Select Id As id, Compete As name, Goodness As goodness, Badness As badness, Memo As memo,"
                + " Product As product, ThreatLevel As threatLevel From Project_Compete Where AppId=? And Id In (Select Id From Project_Compete Where "
                + Endpoints.where(p) + ") Order By Id", s.user(p).get("AppId"))));

        s.crm("DeleteCompete", p -> s.value(s.update("Delete From Project_Compete Where Id=?", p.get("id"))));

        s.crm("SaveCompete", p -> {
            Object[] values = {p.get("name"), p.get("product"), p.get("goodness"), p.get("badness"), p.get("memo"), p.get("threatLevel")};
            if ("0".equals(p.get("id"))) {
                return s.value(s.update("Insert Into Project_Compete(AppId, ProjectId, Compete, Product, Goodness, Badness, Memo, ThreatLevel)"
                        + " Values(?,?,?,?,?,?,?,?)", concat(new Object[] {s.user(p).get("AppId"), p.get("projectId")}, values)));
            }
            return s.value(s.update("Update Project_Compete Set Compete=?, Product=?, Goodness=?, Badness=?, Memo=?, ThreatLevel=? Where Id=?",
                    concat(values, new Object[] {p.get("id")})));
        });

        // The different values that one column of a table holds (XzbqActivity: table Project_Compete).
        s.crm("GetGroupValue", p -> {
            String table = p.get("table"), field = p.get("field");
            if (table == null || field == null || !(table + field).matches("[A-Za-z_]+")) {
                return s.list(new ArrayList<Object>());
            }
            return s.list(s.query("Select Min(Id) As id, " + field + " As name, ? As tag From " + table + " Where AppId=? And " + field
                    + "<>'' And " + Endpoints.where(p) + " Group By " + field + " Order By Min(Id)", field, s.user(p).get("AppId")));
        });

        s.crm("GetProjectStageHistory", p -> s.list(s.query("Select h.ChangeDate As dateTime, h.Label As label, u.UserName As userName,"
                + " IsNull(u.Photo,'') As userPhoto, IsNull(o.Name,'') As oldStage, IsNull(n.Name,'') As newStage From Project_StageHistory h"
                + " Join User_List u On u.Id=h.UserId Left Join Project_Stage o On o.Id=h.OldStage Left Join Project_Stage n On n.Id=h.NewStage"
                + " Where h.ProjectId=? Order By h.Id Desc", p.get("projectId"))));

        // The fields that the project's stage asks for: Status "0" while the field is empty.
        s.crm("GetProjectRequiredFields", p -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> f : s.query("Select Field, Name From Project_StageField Where Stage=(Select Stage From Project_List Where Id=?)"
                    + " Order By Id", p.get("id"))) {
                Object v = s.row("Select " + f.get("Field") + " As v From Project_List Where Id=?", p.get("id")).get("v");
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("id", f.get("Field"));
                row.put("name", f.get("Name"));
                row.put("status", "".equals(v) || "0".equals(v) ? "0" : "2");
                rows.add(row);
            }
            return s.list(rows);
        });

        // The flows that the project's stage asks for: "0" not started, "2" approved, "3" running.
        s.crm("GetProjectWorkFlow", p -> {
            List<Map<String, Object>> rows = s.query("Select f.FormId As id, f.Name As name, IsNull((Select w.Status From WorkFlow_List w Where w.Id="
                    + "(Select Max(FlowId) From Project_Flow Where ProjectId=? And FormId=f.FormId)),'') As status From Project_StageFlow f"
                    + " Where f.Stage=(Select Stage From Project_List Where Id=?) Order By f.Id", p.get("id"), p.get("id"));
            for (Map<String, Object> row : rows) {
                Object status = row.get("status");
                row.put("status", "".equals(status) || "草稿".equals(status) ? "0" : "办理成功".equals(status) ? "2" : "3");
            }
            return s.list(rows);
        });

        // The project's flow of that form to fill in: its draft or returned flow, else a new draft linked to the project.
        // A flow that is running or approved is not started again (data "0").
        s.crm("StartProjectWorkFlow", p -> {
            Map<String, Object> flow = s.row("Select Id, Status From WorkFlow_List Where Id=(Select Max(FlowId) From Project_Flow"
                    + " Where ProjectId=? And FormId=?)", p.get("projectId"), p.get("formId"));
            if (s.row("Select Id From Project_StageFlow Where FormId=?", p.get("formId")) == null
                    || flow != null && ("办理中".equals(flow.get("Status")) || "办理成功".equals(flow.get("Status")))) {
                return s.data("0");
            } else if (flow != null) {
                return s.data(flow.get("Id"));
            }
            Object flowId = WorkFlowEndpoints.draft(s, s.user(p), p.get("formId"));
            s.update("Insert Into WorkFlow_Value(FlowId, Name, FieldValue) Values(?, 'Project', ?)", flowId, p.get("projectId"));
            s.update("Insert Into Project_Flow(ProjectId, FormId, FlowId) Values(?,?,?)", p.get("projectId"), p.get("formId"), flowId);
            return s.data(flowId);
        });

        s.crm("GetProjectTask", p -> s.list(s.query("Select t.Id As id, t.Name As name, t.Required As required,"
                + " Case When d.Id Is Null Then '0' Else '1' End As completed, IsNull(u.UserName,'') As completedUser,"
                + " IsNull(FORMATDATETIME(d.CompletedDate,'yyyy-MM-dd HH:mm'),'') As completedDate From Project_StageTask t"
                + " Left Join Project_Task d On d.TaskId=t.Id And d.ProjectId=? Left Join User_List u On u.Id=d.UserId"
                + " Where t.Stage=(Select Stage From Project_List Where Id=?) Order By t.Id", p.get("id"), p.get("id"))));

        s.crm("CompleteProjectTask", p -> s.value(s.update("Insert Into Project_Task(ProjectId, TaskId, UserId) Select ?, ?, ? From Dual"
                + " Where Not Exists (Select Id From Project_Task Where ProjectId=? And TaskId=?)",
                p.get("projectId"), p.get("taskId"), s.user(p).get("Id"), p.get("projectId"), p.get("taskId"))));

        s.crm("GetDocumentList", p -> s.list(s.query("Select d.Id As id, d.Name As name, d.Path As path, IsNull(s.Name,'通用') As stageName,"
                + " d.CreateDate As createDate From Document_List d Left Join Project_Stage s On s.Id=d.Stage Where d.AppId=? And d.Id In"
                + " (Select Id From Document_List Where " + Endpoints.where(p) + ") Order By d.Id" + Endpoints.page(p), s.user(p).get("AppId"))));
    }

    private static Object[] concat(Object[] a, Object[] b) {
        Object[] all = new Object[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
