package crmserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in's endpoints: the company directory, the CRM's login and user calls, and the calls that several areas
 * share (values, labels, likes, comments, action records, product lines). Each area registers its own calls in its own class.
 */
class Endpoints {

    static void register(final CrmServer s) throws Exception {
        // The user's photo and the external link's picture that the seed rows name.
        s.store("/Upload/zhang.png", CrmServer.picture("png", 0xF0AD4E));
        s.store("/Upload/site.png", CrmServer.picture("png", 0x5CB85C));

        // Company directory. The licence service behind the app's expiry check: it always answers an endDate that
        // has passed, so the app refuses every company.
        s.directory("GetAppData", p -> {
            Map<String, Object> app = s.row("Select Id As id, AppName As appName, CorpName As corpName, WebFolder As webFolder,"
                    + " CreateDate As createDate, EndDate As endDate, AppLogo As appLogo, AccountCount As accountCount,"
                    + " CapacityTotal As capacityTotal, CapacityUsed As capacityUsed, Version As version"
                    + " From App_Data Where AppName=?", p.get("appName"));
            if (app != null) {
                String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
                if (yesterday.compareTo((String) app.get("endDate")) < 0) {
                    app.put("endDate", yesterday);
                }
                app.put("interfaceUrl", s.interfaceUrl());
            }
            return s.one(app);
        });

        s.crm("Login", p -> {
            Map<String, Object> u = s.row("Select Id From User_List Where AppId=? And Account=? And Password=?",
                    p.get("appId"), p.get("account"), p.get("password"));
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            if (u == null) {
                reply.put("errorMessage", "账号或密码错误");
            } else {
                reply.put("errorMessage", "");
                reply.putAll(userInfo(s, u.get("Id")));
                reply.put("token", s.newToken(u.get("Id")));
            }
            return s.one(reply);
        });

        s.crm("GetUserInfo", p -> s.one(userInfo(s, p.get("id"))));

        s.crm("GetUserList", p -> {
            String filter = CrmServer.clause(p.get("filter"));
            return s.list(s.query("Select Id As userId, UserName As name, Mobile As mobile, Photo As photo, GroupName As groupName"
                    + " From User_List Where AppId=?" + (filter.isEmpty() ? "" : " And (" + filter + ")") + " Order By Id",
                    s.user(p).get("AppId")));
        });

        s.crm("GetDictData", p -> {
            String type = p.get("dictType") == null ? "" : p.get("dictType");
            return s.list(s.query("Select Id As id, Name As name, Tag As tag From Dict_List Where AppId=? And (?='' Or Tag=?) Order By Id",
                    s.user(p).get("AppId"), type, type));
        });

        s.crm("SavePushClientId", p -> s.value(s.update("Update Token_List Set ClientId=? Where Token=?", p.get("clientId"), p.get("token"))));

        s.crm("GetInvisibleMenu", p -> s.data(s.row("Select InvisibleMenu From App_Data Where Id=?", s.user(p).get("AppId")).get("InvisibleMenu")));

        s.crm("GetExternalExists", p -> s.value(s.query("Select Id From External_Link Where AppId=?", s.user(p).get("AppId")).isEmpty() ? 0 : 1));

        // Calls that several areas share.
        s.crm("SetValue", p -> {
            String filter = CrmServer.clause(p.get("filter"));
            return s.value(s.update("Update " + p.get("table") + " Set " + p.get("field") + "=? Where " + (filter.isEmpty() ? "1=0" : filter), p.get("value")));
        });

        s.crm("GetLabels", p -> s.list(s.query("Select Id As id, Name As name, Type As tag From Label_List Where AppId=? And Type=? Order By Id",
                s.user(p).get("AppId"), p.get("type"))));

        s.crm("Praise", p -> {
            Object me = s.user(p).get("Id");
            boolean liked = s.update("Delete From Praise_List Where Type=? And RelationId=? And UserId=?", p.get("type"), p.get("id"), me) == 0;
            if (liked) {
                s.update("Insert Into Praise_List(Type, RelationId, UserId) Values(?,?,?)", p.get("type"), p.get("id"), me);
            }
            return s.data((liked ? "1" : "0") + "|" + s.row("Select Count(*) As n From Praise_List Where Type=? And RelationId=?", p.get("type"), p.get("id")).get("n"));
        });

        s.crm("GetCommentList", p -> {
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("data", s.query("Select c.Id As id, c.UserId As userId, u.UserName As userName, c.CreateDate As createDate, c.Memo As memo,"
                    + " IsNull(u.Photo,'') As userPhoto From Comment_List c Join User_List u On u.Id=c.UserId Where c.Type=? And c.RelationId=?"
                    + " Order By c.Id Desc" + page(p), p.get("type"), p.get("id")));
            return s.whole(reply);
        });

        CrmServer.Endpoint comment = p -> s.value(s.update("Insert Into Comment_List(Type, RelationId, UserId, ReplyId, Memo) Values(?,?,?,?,?)",
                p.get("type"), p.get("id"), s.user(p).get("Id"), p.get("replyId") == null ? "0" : p.get("replyId"), p.get("memo")));
        s.crm("Comment", comment);
        s.crm("SetComment", comment);

        s.crm("DeleteComment", p -> s.value(s.update("Delete From Comment_List Where Id=?", p.get("id"))));

        s.crm("GetActionList", p -> s.list(s.query(ACTION + " Where a.AppId=? And a.Id In (Select Id From Customer_Action Where "
                + where(p) + ") Order By a.ActionDate Desc, a.Id Desc" + page(p), s.user(p).get("Id"), s.user(p).get("AppId"))));

        s.crm("GetExternalLink", p -> s.list(s.query("Select Name As name, Url As url, Picture As picture From External_Link Where AppId=? Order By Id",
                s.user(p).get("AppId"))));

        s.crm("GetProductDetail", p -> s.list(s.query("Select d.Id As id, p.TypeName As typeName, p.Name As productName, d.Amount As amount,"
                + " p.Unit As unit, d.Discount As discount, d.Price As price, p.Picture As picture, d.SalesPrice As salesPrice, d.Memo As memo"
                + " From Product_Detail d Join Product_List p On p.Id=d.ProductId Where d.Mode=? And d.ParentId=? Order By d.Id", p.get("mode"), p.get("parentId"))));

        s.crm("DeleteProductDetail", p -> s.value(s.update("Delete From Product_Detail Where Id=?", p.get("id"))));
    }

    /** An action record as actionData reads it; the one parameter is the caller's user id (myPraise). */
    static final String ACTION = "Select a.Id As id, a.CustomerId As customerId, a.SignPoint As signPoint,"
            + " FORMATDATETIME(a.ActionDate,'yyyy-MM-dd') As actionDate, FORMATDATETIME(a.ActionDate,'HH:mm') As actionTime,"
            + " IsNull(FORMATDATETIME(a.AccessDate,'yyyy-MM-dd'),'') As accessDate, IsNull(FORMATDATETIME(a.AccessDate,'HH:mm'),'') As accessTime,"
            + " a.Memo As memo, u.UserName As userName, IsNull(u.Photo,'') As userPhoto, c.Name As customerName, IsNull(ct.Name,'') As contactName,"
            + " a.SignAddress As signAddress, a.Files As files, a.Label As label, a.TypeName As typeName,"
            + " (Select Count(*) From Praise_List Where Type='Action' And RelationId=a.Id And UserId=?) As myPraise,"
            + " (Select Count(*) From Praise_List Where Type='Action' And RelationId=a.Id) As praiseCount,"
            + " (Select Count(*) From Comment_List Where Type='Action' And RelationId=a.Id) As commentCount"
            + " From Customer_Action a Join User_List u On u.Id=a.UserId Join Customer_List c On c.Id=a.CustomerId"
            + " Left Join Customer_Contact ct On ct.Id=a.ContactId";

    /** The app's own where-clause ("filter"), or all rows. */
    static String where(Map<String, String> p) {
        String filter = CrmServer.clause(p.get("filter"));
        return filter.isEmpty() ? "1=1" : "(" + filter + ")";
    }

    /** Paging by currentRow and top; no top gives every row. Both are numbers, so they go into the SQL as such. */
    static String page(Map<String, String> p) {
        String top = p.get("top");
        if (top == null || top.isEmpty()) {
            return "";
        }
        String row = p.get("currentRow");
        return " Offset " + (row == null || row.isEmpty() ? 0 : Integer.parseInt(row)) + " Rows Fetch Next " + Integer.parseInt(top) + " Rows Only";
    }

    /** A user's profile with the counters that the home, report and "me" tabs show. */
    static Map<String, Object> userInfo(CrmServer s, Object userId) throws Exception {
        return s.row("Select u.AppId As appId, u.Id As userId, u.UserName As userName, u.NickName As nickName,"
                + " u.GroupName As groupName, u.Photo As photo, u.TitleName As titleName, u.Tel As tel, u.Mobile As mobile,"
                + " u.Email As email, u.Role As role, u.CustomerLimit As customerLimit, u.AlertFlow As alertFlow,"
                + " u.AlertCustomerAssign As alertCustomerAssign, u.AlertOrderChangeStatus As alertOrderChangeStatus,"
                + " u.AlertContactBirthday As alertContactBirthday,"
                + " (Select Count(*) From WorkFlow_List f Where f.Status='办理中' And f.Id In (Select FlowId From WorkFlow_Node Where UserId=u.Id)) As flowCount,"
                + " (Select Count(*) From Callboard_List Where AppId=u.AppId) As hasCallboard,"
                + " (Select Count(*) From Message_List Where UserId=u.Id And IsRead=0) As messageCount,"
                + " (Select Count(Distinct CustomerId) From Customer_Action Where UserId=u.Id And Cast(AccessDate As Date)=Cast(GETDATE() As Date)) As accessCount,"
                + " (Select Count(*) From Customer_List Where Owner=u.Id) As ownerCustomer,"
                + " (Select Count(*) From Customer_Action Where UserId=u.Id) As actionCount,"
                + " (Select Count(*) From Project_List Where Owner=u.Id) As projectCount,"
                + " (Select IsNull(Sum(Price),0) From Sales_Order_List Where Owner=u.Id) As orderPrice,"
                + " (Select IsNull(Sum(Price),0) From Sales_Order_List Where Owner=u.Id And Year(SubmitDate)=Year(GETDATE())) As yearOrderPrice,"
                + " (Select IsNull(Sum(Price),0) From Sales_Order_List Where Owner=u.Id And Year(SubmitDate)=Year(GETDATE()) And Month(SubmitDate)=Month(GETDATE())) As monthOrderPrice,"
                + " (Select IsNull(Sum(Price),0) From Sales_Order_Payment Where Owner=u.Id And Year(PayDate)=Year(GETDATE())) As yearPay,"
                + " (Select IsNull(Sum(Price),0) From Sales_Order_Payment Where Owner=u.Id And Year(PayDate)=Year(GETDATE()) And Month(PayDate)=Month(GETDATE())) As monthPay"
                + " From User_List u Where u.Id=?", userId);
    }
}
