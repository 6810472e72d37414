package crmserver;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in's calls for action records.
 */
class ActionEndpoints {

    static void register(final CrmServer s) {
        // One record with the caller's rights on it, as one object between one character on each side.
        s.crm("GetActionInfo", p -> {
            Map<String, Object> me = s.user(p);
            Map<String, Object> row = s.row("Select a.ContactId As contactId, " + Endpoints.ACTION.substring("Select ".length())
                    + " Where a.AppId=? And a.Id=?", me.get("Id"), me.get("AppId"), p.get("id"));
            if (row == null) {
                return "";
            }
            String can = mayChange(s, me, p.get("id")) ? "1" : "0";
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("data", new Object[] {row});
            reply.put("canDelete", can);
            reply.put("canEdit", can);
            return s.whole(reply);
        });

        // The text that the speech engine reads out.
        s.crm("ListenAction", p -> {
            Map<String, Object> me = s.user(p);
            Map<String, Object> a = s.row(Endpoints.ACTION + " Where a.AppId=? And a.Id=?", me.get("Id"), me.get("AppId"), p.get("id"));
            if (a == null) {
                return "";
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("data", a.get("userName") + "，" + a.get("actionDate") + " " + a.get("actionTime") + "，" + a.get("customerName")
                    + ("".equals(a.get("contactName")) ? "" : "，" + a.get("contactName")) + "，" + a.get("typeName") + "。"
                    + ("".equals(a.get("memo")) ? "没有填写工作内容" : String.valueOf(a.get("memo")).replace("\\r\\n", "。")));
            return s.one(reply);
        });

        // id "0" adds a record for the caller; any other id changes that record. Dates come as "yyyy-MM-dd HH:mm".
        s.crm("SaveAction", p -> {
            Map<String, Object> me = s.user(p);
            String id = p.get("id") == null || p.get("id").isEmpty() ? "0" : p.get("id");
            String contactId = p.get("contactId") == null || p.get("contactId").isEmpty() ? "0" : p.get("contactId");
            if (s.row("Select Id From Customer_List Where AppId=? And Id=?", me.get("AppId"), p.get("customerId")) == null) {
                return s.data("请选择客户");
            }
            if (id.equals("0")) {
                s.update("Insert Into Customer_Action(AppId, CustomerId, ContactId, UserId, TypeName, Memo, ActionDate, AccessDate)"
                        + " Values(?,?,?,?,?,?,?,?)", me.get("AppId"), p.get("customerId"), contactId, me.get("Id"), text(p.get("typeName")),
                        text(p.get("memo")), time(p.get("actionDate")), time(p.get("accessDate")));
            } else if (!mayChange(s, me, id)) {
                return s.data("您没有编辑权限");
            } else {
                s.update("Update Customer_Action Set CustomerId=?, ContactId=?, TypeName=?, Memo=?, ActionDate=?, AccessDate=? Where Id=?",
                        p.get("customerId"), contactId, text(p.get("typeName")), text(p.get("memo")), time(p.get("actionDate")),
                        time(p.get("accessDate")), id);
            }
            s.update("Update Customer_List Set LastActionDate=(Select Max(ActionDate) From Customer_Action Where CustomerId=Customer_List.Id)"
                    + " Where Id=?", p.get("customerId"));
            return s.data("1");
        });

        s.crm("DeleteAction", p -> {
            if (!mayChange(s, s.user(p), p.get("id"))) {
                return s.data("您没有删除权限");
            }
            s.update("Delete From Comment_List Where Type='Action' And RelationId=?", p.get("id"));
            s.update("Delete From Praise_List Where Type='Action' And RelationId=?", p.get("id"));
            s.update("Delete From Customer_Action Where Id=?", p.get("id"));
            return s.data("1");
        });
    }

    /** The one who recorded it, or an administrator (role 1), may change or delete a record. */
    private static boolean mayChange(CrmServer s, Map<String, Object> me, String id) throws Exception {
        Map<String, Object> a = s.row("Select UserId From Customer_Action Where AppId=? And Id=?", me.get("AppId"), id);
        return a != null && (a.get("UserId").equals(me.get("Id")) || "1".equals(me.get("Role")));
    }

    private static String text(String v) {
        return v == null ? "" : v;
    }

    private static Timestamp time(String v) {
        return v == null || v.trim().isEmpty() ? null : Timestamp.valueOf(v.trim().length() == 16 ? v.trim() + ":00" : v.trim());
    }
}
