package crmserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's calls for customers, contacts and their labels.
 */
class CustomerEndpoints {

    /** A customer as khxqdata reads it; the one parameter is the caller's user id (isAttention). */
    private static final String CUSTOMER = "Select c.Name As name, IsNull(o.Name,'') As originTypeName, IsNull(t.Name,'') As typeName,"
            + " IsNull(a1.Name,'') As province, IsNull(a2.Name,'') As city, c.Label As label, c.Tel As tel, c.Mobile As mobile, c.Email As email,"
            + " c.Rank As rank, c.Address As address, c.Memo As memo, c.Contact As contact, c.SeaType As seaType,"
            + " IsNull(s.Name,'默认公海') As seaTypeName, c.Area1 As area1, c.Area2 As area2, c.Type As type, c.OriginType As originType,"
            + " c.ShareMembers As shareMembersName, IsNull(u.UserName,'') As userName, c.BizLabel As bizLabel,"
            + " (Select Count(*) From Share_Attention Where Type='Customer' And RecordId=c.Id And UserId=?) As isAttention,"
            + " (Select Count(*) From Comment_List Where Type='Customer' And RelationId=c.Id) As commentCount, c.Pt As pt,"
            + " FORMATDATETIME(c.CreateDate,'yyyy-MM-dd HH:mm') As createDate, IsNull(FORMATDATETIME(c.LastActionDate,'yyyy-MM-dd HH:mm'),'') As lastActionDate,"
            + " c.Owner As owner, c.CustomFieldData As customFieldData"
            + " From Customer_List c Left Join Dict_List t On t.Id=c.Type Left Join Dict_List o On o.Id=c.OriginType"
            + " Left Join Area_List a1 On a1.Id=c.Area1 Left Join Area_List a2 On a2.Id=c.Area2 Left Join Sea_Type s On s.Id=c.SeaType"
            + " Left Join User_List u On u.Id=c.Owner Where c.AppId=? And c.Id=?";

    static void register(final CrmServer s) throws Exception {
        // Two stored documents that customer 1's attachment fields point to.
        s.store("/Upload/contract.doc", "合同正文".getBytes(StandardCharsets.UTF_8));
        s.store("/Upload/quote.pdf", "%PDF 报价单".getBytes(StandardCharsets.UTF_8));

        s.crm("GetCustomerList", p -> {
            Map<String, Object> me = s.user(p);
            String sort = "LastActionDate".equals(p.get("sort")) || "Name".equals(p.get("sort")) ? p.get("sort") : "CreateDate";
            return s.list(s.query("Select c.Id As id, c.Name As name, c.Owner As userId, c.Audit As audit,"
                    + " Case When c.Mobile<>'' Then c.Mobile Else c.Tel End As phone, IsNull(u.Photo,'') As userPhoto, IsNull(u.UserName,'') As userName,"
                    + " (Select Count(*) From Share_Attention Where Type='Customer' And RecordId=c.Id And UserId=?) As isAttention,"
                    + " (Select Count(*) From Customer_Action Where CustomerId=c.Id) As actionCount,"
                    + " IsNull(FORMATDATETIME(c.LastActionDate,'yyyy-MM-dd'),'') As lastActionDate, c.Contact As contact"
                    + " From Customer_List c Left Join User_List u On u.Id=c.Owner Where c.AppId=? And c.Id In (Select Id From Customer_List Where "
                    + Endpoints.where(p) + ") Order By c." + sort + (sort.equals("Name") ? "" : " Desc") + ", c.Id Desc" + Endpoints.page(p),
                    me.get("Id"), me.get("AppId")));
        });

        s.crm("GetCustomerInfo2", p -> {
            Map<String, Object> me = s.user(p);
            Map<String, Object> c = s.row(CUSTOMER, me.get("Id"), me.get("AppId"), num(p.get("id")));
            List<Object> data = new ArrayList<Object>();
            String stored = "";
            boolean owner = c == null || c.get("owner").equals(String.valueOf(me.get("Id")));
            if (c != null) {
                stored = (String) c.remove("customFieldData");
                c.remove("owner");
                c.put("shareMembersName", names(s, (String) c.get("shareMembersName")));
                data.add(c);
            }
            Map<String, Object> setting = setting(s, me.get("AppId"), "Customer");
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("data", data);
            reply.put("customFields", customFields(s, me.get("AppId"), "Customer", stored));
            reply.put("canEdit", owner || "1".equals(me.get("Role")) ? "1" : "0");
            reply.put("requiredFields", setting.get("RequiredFields"));
            reply.put("mobileVerify", setting.get("MobileVerify"));
            reply.put("inVisibleFields", setting.get("InVisibleFields"));
            reply.put("canAssign", "1".equals(me.get("Role")) ? "1" : "0");
            reply.put("isOwner", c != null && owner ? "1" : "0");
            return s.whole(reply);
        });

        s.crm("SaveCustomerEx", p -> {
            Map<String, Object> me = s.user(p);
            int id = num(p.get("id"));
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            if (s.row("Select Id From Customer_List Where AppId=? And Id<>? And (Name=? Or (Mobile<>'' And Mobile=?))",
                    me.get("AppId"), id, p.get("name"), p.get("mobile")) != null) {
                reply.put("data", "0");
                return s.one(reply);
            }
            Object[] values = {p.get("name"), p.get("contact"), num(p.get("type")), num(p.get("originType")), p.get("label"), num(p.get("area1")),
                    num(p.get("area2")), p.get("mobile"), p.get("tel"), num(p.get("seaType")), p.get("email"), p.get("address"),
                    num(p.get("rank")), p.get("memo"), p.get("customFieldData")};
            String columns = "Name=?, Contact=?, Type=?, OriginType=?, Label=?, Area1=?, Area2=?, Mobile=?, Tel=?, SeaType=?, Email=?, Address=?,"
                    + " Rank=?, Memo=?, CustomFieldData=?";
            if (id == 0) {
                s.update("Insert Into Customer_List(AppId, Owner) Values(?,?)", me.get("AppId"), me.get("Id"));
                id = Integer.parseInt((String) s.row("Select Max(Id) As id From Customer_List").get("id"));
                if (!p.get("contact").isEmpty()) {
                    s.update("Insert Into Customer_Contact(AppId, CustomerId, Name, Mobile, Tel) Values(?,?,?,?,?)",
                            me.get("AppId"), id, p.get("contact"), p.get("mobile"), p.get("tel"));
                }
            }
            Object[] args = new Object[values.length + 1];
            System.arraycopy(values, 0, args, 0, values.length);
            args[values.length] = id;
            s.update("Update Customer_List Set " + columns + " Where Id=?", args);
            reply.put("data", "1");
            if (!"已审核".equals(s.row("Select Audit From Customer_List Where Id=?", id).get("Audit"))) {
                // A customer waiting for its audit: its audit flow (form 4) is to be filled in and sent, again once returned.
                String flows = "Select Max(w.Id) As id From WorkFlow_List w Join WorkFlow_Value v On v.FlowId=w.Id And v.Name='Customer'"
                        + " Where w.FormId=4 And v.FieldValue=? And w.Status In ";
                Object flowId = s.row(flows + "('草稿','被驳回','阻塞')", String.valueOf(id)).get("id");
                if ("".equals(flowId) && "".equals(s.row(flows + "('办理中','办理成功')", String.valueOf(id)).get("id"))) {
                    flowId = WorkFlowEndpoints.draft(s, me, 4);
                    s.update("Insert Into WorkFlow_Value(FlowId, Name, FieldValue) Values(?, 'Customer', ?)", flowId, String.valueOf(id));
                }
                if (!"".equals(flowId)) {
                    reply.put("data", "x\n4\n客户审核\n" + flowId);
                }
            }
            return s.one(reply);
        });

        s.crm("GetSeaType", p -> s.list(s.query("Select Id As id, Name As name, 'SeaType' As tag From Sea_Type Where AppId=? Order By Id",
                s.user(p).get("AppId"))));

        s.crm("GetArea", p -> s.list(s.query("Select Id As id, Name As name, ParentId As parentId From Area_List Where "
                + Endpoints.where(p) + " Order By Id")));

        s.crm("ShareCustomer", p -> s.value(s.update("Update Customer_List Set ShareMembers=? Where Id=?", p.get("shareMembers"), num(p.get("id")))));

        s.crm("AssignCustomer", p -> s.value(s.update("Update Customer_List Set Owner=?, AssignDate=GETDATE() Where Id=?",
                num(p.get("assignUserId")), num(p.get("customerId")))));

        s.crm("Attention", p -> {
            Map<String, Object> me = s.user(p);
            boolean follow = s.update("Delete From Share_Attention Where Type=? And RecordId=? And UserId=?", p.get("type"), num(p.get("recordId")),
                    me.get("Id")) == 0;
            if (follow) {
                s.update("Insert Into Share_Attention(AppId, Type, RecordId, UserId) Values(?,?,?,?)", me.get("AppId"), p.get("type"),
                        num(p.get("recordId")), me.get("Id"));
            }
            return s.value(follow ? 1 : 0);
        });

        s.crm("GetContactList", p -> {
            Map<String, Object> me = s.user(p);
            return s.list(s.query("Select ct.Id As id, ct.Photo As photo, ct.Name As name, ct.Mobile As mobile, ct.Sex As sex,"
                    + " (Select Count(*) From Share_Attention Where Type='Contact' And RecordId=ct.Id And UserId=?) As isAttention"
                    + " From Customer_Contact ct Where ct.AppId=? And ct.Id In (Select Id From Customer_Contact Where " + Endpoints.where(p)
                    + ") Order By ct.Id" + Endpoints.page(p), me.get("Id"), me.get("AppId")));
        });

        s.crm("GetContactInfo", p -> {
            Map<String, Object> me = s.user(p);
            Map<String, Object> ct = s.row("Select ct.Name As name, ct.Tel As tel, ct.Mobile As mobile, ct.Email As email, ct.Memo As memo,"
                    + " ct.GroupName As groupName, ct.Title As title, IsNull(FORMATDATETIME(ct.Birthday,'yyyy-MM-dd'),'') As birthdate,"
                    + " IsNull(t.Name,'') As typeName, ct.Sex As sex, ct.Type As type, ct.Photo As photo, c.Name As customerName, c.Owner As owner, ct.CustomFieldData As customFieldData"
                    + " From Customer_Contact ct Join Customer_List c On c.Id=ct.CustomerId Left Join Dict_List t On t.Id=ct.Type"
                    + " Where ct.AppId=? And ct.Id=?", me.get("AppId"), num(p.get("id")));
            List<Object> data = new ArrayList<Object>();
            String stored = "";
            boolean canEdit = ct == null || ct.get("owner").equals(String.valueOf(me.get("Id"))) || "1".equals(me.get("Role"));
            if (ct != null) {
                stored = (String) ct.remove("customFieldData");
                ct.remove("owner");
                data.add(ct);
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("data", data);
            reply.put("customFields", customFields(s, me.get("AppId"), "Contact", stored));
            reply.put("requiredFields", setting(s, me.get("AppId"), "Contact").get("RequiredFields"));
            reply.put("canEdit", canEdit ? "1" : "0");
            return s.whole(reply);
        });

        s.crm("SaveContact", p -> {
            Map<String, Object> me = s.user(p);
            int id = num(p.get("id"));
            if (s.row("Select Id From Customer_Contact Where AppId=? And Id<>? And Mobile<>'' And Mobile=?", me.get("AppId"), id, p.get("mobile")) != null) {
                return s.value(0);
            }
            if (id == 0) {
                s.update("Insert Into Customer_Contact(AppId, CustomerId) Values(?,?)", me.get("AppId"), num(p.get("customerId")));
                id = Integer.parseInt((String) s.row("Select Max(Id) As id From Customer_Contact").get("id"));
            }
            String birthday = p.get("birthdate") == null || p.get("birthdate").isEmpty() ? null : p.get("birthdate");
            s.update("Update Customer_Contact Set Name=?, Type=?, Sex=?, GroupName=?, Title=?, Tel=?, Mobile=?, Email=?, Birthday=?, Photo=?, Memo=?,"
                    + " CustomFieldData=? Where Id=?", p.get("name"), num(p.get("type")), p.get("sex"), p.get("groupName"), p.get("title"),
                    p.get("tel"), p.get("mobile"), p.get("email"), birthday, p.get("photo"), p.get("memo"), p.get("customFieldData"), id);
            return s.value(1);
        });
    }

    /** A number the app sends as text; "" or none is 0. */
    private static int num(String v) {
        return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    private static Map<String, Object> setting(CrmServer s, Object appId, String type) throws Exception {
        return s.row("Select RequiredFields, InVisibleFields, MobileVerify From Field_Setting Where AppId=? And Type=?", appId, type);
    }

    /** User ids "1,2" as names "张伟|王芳". */
    private static String names(CrmServer s, String ids) throws Exception {
        StringBuilder names = new StringBuilder();
        for (String id : ids.split(",")) {
            Map<String, Object> u = id.trim().isEmpty() ? null : s.row("Select UserName From User_List Where Id=?", num(id));
            if (u != null) {
                names.append(names.length() == 0 ? "" : "|").append(u.get("UserName"));
            }
        }
        return names.toString();
    }

    /**
     * The custom fields as the app reads them: one line per field, "key\ttitle\ttype\toptions\trequired\tvalue", with the
     * values taken from the record's stored "key\tvalue\ttype" lines.
     */
    private static String customFields(CrmServer s, Object appId, String type, String stored) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        for (String line : stored.split("\n")) {
            String[] cols = line.split("\t", -1);
            if (cols.length > 1) {
                values.put(cols[0], cols[1]);
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map<String, Object> f : s.query("Select FieldKey, Title, FieldType, Options, Required From Custom_Field Where AppId=? And Type=? Order By Id",
                appId, type)) {
            String value = values.containsKey(f.get("FieldKey")) ? values.get(f.get("FieldKey")) : "";
            text.append(text.length() == 0 ? "" : "\n").append(f.get("FieldKey")).append('\t').append(f.get("Title")).append('\t')
                    .append(f.get("FieldType")).append('\t').append(f.get("Options")).append('\t').append(f.get("Required")).append('\t').append(value);
        }
        return text.toString();
    }
}
