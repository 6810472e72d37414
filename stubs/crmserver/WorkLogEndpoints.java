package crmserver;

import java.util.Map;

/**
 * The stand-in's calls for work circle, work reports and calendar.
 */
class WorkLogEndpoints {

    /** A work circle post as gzqdata reads it; the one parameter is the caller's user id (isMyPraise). */
    static final String LOG = "Select l.Id As ids, (Select Count(*) From Praise_List Where Type='WorkLog' And RelationId=l.Id) As praiseCount,"
            + " (Select Count(*) From Comment_List Where Type='WorkLog' And RelationId=l.Id) As commentCount,"
            + " FORMATDATETIME(l.CreateDate,'yyyy-MM-dd HH:mm') As createDate, u.UserName As userName, l.Message As message, l.UserId As userId,"
            + " l.Photos As photos, l.Thumbs As thumbs, (Select Count(*) From Praise_List Where Type='WorkLog' And RelationId=l.Id And UserId=?) As isMyPraise,"
            + " IsNull(u.Photo,'') As userPhoto, l.Address As address, l.Pt As pt From Work_Log l Join User_List u On u.Id=l.UserId";

    /** A work report as workreportdata reads it. */
    static final String REPORT = "Select r.Id As id, r.Category As category, u.UserName As userName, IsNull(u.Photo,'') As userPhoto,"
            + " FORMATDATETIME(r.CreateDate,'yyyy-MM-dd HH:mm') As createDate, r.Work1 As work1, r.Work2 As work2, r.Work3 As work3, r.Memo As memo,"
            + " r.Files As files From Work_Report r Join User_List u On u.Id=r.UserId";

    /** A calendar entry as calendarData reads it, times in the given pattern. */
    static String calendar(String time) {
        return "Select Id As id, Subject As subject, Memo As memo, FORMATDATETIME(StartTime,'" + time + "') As startTime,"
                + " FORMATDATETIME(EndTime,'" + time + "') As endTime, Label As label, ActionId As actionId, RemindId As remindId, OrderId As orderId"
                + " From Calendar_List";
    }

    static void register(final CrmServer s) throws Exception {
        // Pictures and an attachment that the seed rows name.
        s.store("/WebFolder/demo/WorkLog/visit.jpg", CrmServer.picture("jpg", 0x4A90D9));
        s.store("/WebFolder/demo/Report/plan.doc", "季度计划".getBytes("UTF-8"));

        s.crm("GetWorkLog", p -> {
            Map<String, Object> me = s.user(p);
            return s.list(s.query(LOG + " Where l.AppId=? And l.Id In (Select Id From Work_Log Where " + Endpoints.where(p)
                    + ") Order By l.CreateDate Desc, l.Id Desc" + Endpoints.page(p), me.get("Id"), me.get("AppId")));
        });

        s.crm("SaveWorkLog", p -> {
            Map<String, Object> me = s.user(p);
            return s.value(s.update("Insert Into Work_Log(AppId, UserId, Message, Photos, Thumbs, Address, Pt) Values(?,?,?,?,?,?,?)",
                    me.get("AppId"), me.get("Id"), p.get("message"), p.get("photos"), p.get("thumbs"), p.get("address"), p.get("pt")));
        });

        s.crm("DeleteWorkLog", p -> {
            Map<String, Object> me = s.user(p);
            int n = s.update("Delete From Work_Log Where Id=? And (UserId=? Or ?='1')", p.get("id"), me.get("Id"), me.get("Role"));
            if (n > 0) {
                s.update("Delete From Praise_List Where Type='WorkLog' And RelationId=?", p.get("id"));
                s.update("Delete From Comment_List Where Type='WorkLog' And RelationId=?", p.get("id"));
            }
            return s.value(n);
        });

        s.crm("GetPraiseList", p -> s.list(s.query("Select u.Id As userId, u.UserName As name, IsNull(u.Photo,'') As photo From Praise_List pr"
                + " Join User_List u On u.Id=pr.UserId Where pr.Type=? And pr.RelationId=? Order By pr.Id", p.get("type"), p.get("id"))));

        s.crm("SaveWorkReport", p -> {
            Map<String, Object> me = s.user(p);
            return s.value(s.update("Insert Into Work_Report(AppId, UserId, Category, Receiver, Files, Work1, Work2, Work3, Memo) Values(?,?,?,?,?,?,?,?,?)",
                    me.get("AppId"), me.get("Id"), p.get("category"), p.get("receiver"), p.get("files"), p.get("work1"), p.get("work2"),
                    p.get("work3"), p.get("memo")));
        });

        // The reports the caller wrote or received, all or of one category ("type").
        s.crm("GetWorkReportList", p -> {
            Map<String, Object> me = s.user(p);
            String type = p.get("type") == null ? "" : p.get("type");
            return s.list(s.query(REPORT + " Where r.AppId=? And (r.UserId=? Or CONCAT(',',r.Receiver,',') Like ?) And (?='' Or r.Category=?)"
                    + " Order By r.CreateDate Desc, r.Id Desc" + Endpoints.page(p), me.get("AppId"), me.get("Id"), "%," + me.get("Id") + ",%", type, type));
        });

        s.crm("GetWorkReportInfo", p -> s.list(s.query(REPORT + " Where r.Id=?", p.get("id"))));

        // Planned visits of the user's actions that have no calendar entry yet become entries.
        s.crm("FillCalendarData", p -> s.value(s.update("Insert Into Calendar_List(AppId, UserId, Subject, Memo, StartTime, EndTime, Label, ActionId)"
                + " Select a.AppId, a.UserId, CONCAT('回访',c.Name), a.Memo, a.AccessDate, DATEADD(hour, 1, a.AccessDate), 3, a.Id From Customer_Action a"
                + " Join Customer_List c On c.Id=a.CustomerId Where a.UserId=? And a.AccessDate Is Not Null"
                + " And a.Id Not In (Select ActionId From Calendar_List)", p.get("userId"))));

        s.crm("GetCalendar", p -> s.list(s.query(calendar("HH:mm") + " Where UserId=? And Completed=0"
                + " And Cast(StartTime As Date)<=Cast(? As Date) And Cast(EndTime As Date)>=Cast(? As Date) Order By StartTime, Id",
                p.get("userId"), p.get("date"), p.get("date"))));

        s.crm("GetCalendarInfo", p -> s.list(s.query(calendar("yyyy-MM-dd HH:mm") + " Where Id=?", p.get("id"))));

        s.crm("SaveCalendar", p -> {
            Map<String, Object> me = s.user(p);
            if ("0".equals(p.get("id"))) {
                return s.value(s.update("Insert Into Calendar_List(AppId, UserId, Subject, Memo, StartTime, EndTime, Label)"
                        + " Values(?,?,?,?,?,?,(Select Count(*) From Calendar_List) % 10 + 1)", me.get("AppId"), me.get("Id"), p.get("subject"),
                        p.get("memo"), p.get("startTime"), p.get("endTime")));
            }
            return s.value(s.update("Update Calendar_List Set Subject=?, Memo=?, StartTime=?, EndTime=? Where Id=?",
                    p.get("subject"), p.get("memo"), p.get("startTime"), p.get("endTime"), p.get("id")));
        });

        s.crm("SetCalendarCompleted", p -> s.update("Update Calendar_List Set Completed=1 Where Id=? And Completed=0", p.get("id")) > 0
                ? s.value(1) : CrmServer.PREFIX + "该日程已完成或不存在" + CrmServer.SUFFIX);
    }
}
