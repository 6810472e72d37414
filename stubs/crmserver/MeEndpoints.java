package crmserver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.h2.api.Trigger;

/**
 * The stand-in's calls for the "me" tab: photo and password, nearby customers, the sales assistant's counts,
 * messages, announcements and sign-ins.
 */
class MeEndpoints {

    static void register(final CrmServer s) {
        // The stored path of a picture that UploadBase64.ashx took: "1" set, "2" no picture named.
        s.crm("UpdateUserPhoto", p -> {
            String file = p.get("fileName") == null ? "" : p.get("fileName").trim();
            if (file.isEmpty()) {
                return s.value(2);
            }
            return s.value(s.update("Update User_List Set Photo=? Where Id=?", file, s.user(p).get("Id")));
        });

        // {data:"1"} when changed, else the reason, which the app shows.
        s.crm("ModifyPassword", p -> {
            Map<String, Object> me = s.user(p);
            if (!String.valueOf(me.get("Password")).equals(p.get("oldPwd"))) {
                return s.data("原密码不正确");
            } else if (p.get("newPwd") == null || p.get("newPwd").isEmpty()) {
                return s.data("新密码不能为空");
            }
            s.update("Update User_List Set Password=? Where Id=?", p.get("newPwd"), me.get("Id"));
            return s.data("1");
        });

        // The company's customers whose point ("lat,lng") lies within dist metres of lat/lng, nearest first.
        s.crm("GetNearbyCustomerList", p -> {
            double lat = Double.parseDouble(p.get("lat"));
            double lng = Double.parseDouble(p.get("lng"));
            double dist = Double.parseDouble(p.get("dist"));
            List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> c : s.query("Select c.Id As id, c.Name As name, c.Pt As pt, IsNull(c.Address,'') As address,"
                    + " IsNull(u.Photo,'') As userPhoto From Customer_List c Left Join User_List u On u.Id=c.Owner"
                    + " Where c.AppId=? And IsNull(c.Pt,'') Like '%,%'", s.user(p).get("AppId"))) {
                String[] pt = ((String) c.get("pt")).split(",");
                double d = metres(lat, lng, Double.parseDouble(pt[0].trim()), Double.parseDouble(pt[1].trim()));
                if (d <= dist) {
                    c.put("metres", d);
                    c.put("distance", d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000));
                    near.add(c);
                }
            }
            near.sort(Comparator.comparingDouble(c -> (Double) c.get("metres")));
            int top = p.get("top") == null || p.get("top").isEmpty() ? near.size() : Integer.parseInt(p.get("top"));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(near.subList(0, Math.min(top, near.size())));
            for (Map<String, Object> c : rows) {
                c.remove("metres");
            }
            return s.list(rows);
        });

        // The sales assistant's eleven counts, each over the same condition as the list its tile opens.
        s.crm("GetAssistantCount", p -> {
            Map<String, Object> me = s.user(p);
            Object u = me.get("Id");
            Object a = me.get("AppId");
            LocalDate t = LocalDate.now();
            String notAfterOrder = " And Id In (Select CustomerId From Project_List Where AppId=?)"
                    + " And Id Not In (Select CustomerId From Sales_Order_List Where AppId=?)";
            Map<String, Object> counts = new LinkedHashMap<String, Object>();
            counts.put("customer1", count(s, "Customer_List", "Owner=? And DATEDIFF(day, LastActionDate, GETDATE())>7" + notAfterOrder, a, u, a, a));
            counts.put("customer2", count(s, "Customer_List", "Owner=? And DATEDIFF(day, LastActionDate, GETDATE())>30" + notAfterOrder, a, u, a, a));
            counts.put("customer3", count(s, "Customer_List", "Owner=? And DATEDIFF(day, LastActionDate, GETDATE())>30"
                    + " And Id In (Select CustomerId From Sales_Order_List Where AppId=?)", a, u, a));
            counts.put("customer4", count(s, "Customer_List", "Owner=? And Id In (Select CustomerId From Customer_Contact Where"
                    + " (dateadd(year,datediff(year,Birthday,?),Birthday) between ? and ?"
                    + " Or dateadd(year,datediff(year,Birthday,?),Birthday) between ? and ?))", a, u, t, t, t.plusDays(7), t.plusDays(7), t, t.plusDays(7)));
            counts.put("customer5", count(s, "Customer_List", "Owner=? And AssignDate>=?", a, u, t.minusDays(7)));
            counts.put("customer6", count(s, "Customer_List", "Owner=? And LastActionDate>=?", a, u, t.minusDays(7)));
            counts.put("customer7", count(s, "Customer_List", "Owner=? And LastActionDate>=?", a, u, t.minusDays(30)));
            counts.put("project1", count(s, "Project_List", "UserId=? And EstimateDate>getdate() And EstimateDate<?", a, u, t.plusDays(31)));
            counts.put("order1", count(s, "Sales_Order_List", "SubmitUser=? And Id Not In (Select OrderId From Sales_Order_Payment Where AppId=?)", a, u, a));
            counts.put("order2", count(s, "Sales_Order_Data", "SubmitUser=? And Money2>0", a, u));
            counts.put("order3", count(s, "Sales_Order_List", "SubmitUser=? And ExpireDate>getdate() And ExpireDate<?", a, u, t.plusDays(31)));
            return s.one(counts);
        });

        // The caller's messages (the app's filter, e.g. IsRead=0), newest first.
        s.crm("GetMessageList", p -> s.list(s.query("Select Id As id, Title As title, Content As content, CreateDate As createDate"
                + " From Message_List Where UserId=? And " + Endpoints.where(p) + " Order By CreateDate Desc, Id Desc" + Endpoints.page(p),
                s.user(p).get("Id"))));

        // The company's announcements, newest first.
        s.crm("GetCallboardList", p -> s.list(s.query("Select Id As id, Title As title, Content As content, CreateDate As createDate"
                + " From Callboard_List Where AppId=? Order By CreateDate Desc, Id Desc" + Endpoints.page(p), s.user(p).get("AppId"))));

        // Signs the caller in at a place: "1" when stored.
        s.crm("SaveSign", p -> {
            Map<String, Object> me = s.user(p);
            return s.value(s.update("Insert Into Team_Sign(AppId, UserId, SignPoint, SignAddress) Values(?,?,?,?)",
                    me.get("AppId"), me.get("Id"), p.get("signPoint"), p.get("signAddress")));
        });

        // The team's sign-ins, newest first.
        s.crm("GetSignList", p -> s.list(s.query("Select g.Id As id, u.UserName As userName, IsNull(u.Photo,'') As userPhoto,"
                + " g.SignPoint As signPoint, g.SignAddress As signAddress, FORMATDATETIME(g.SignDate,'yyyy-MM-dd HH:mm') As signDate"
                + " From Team_Sign g Join User_List u On u.Id=g.UserId Where g.AppId=? And g.Id In (Select Id From Team_Sign Where "
                + Endpoints.where(p) + ") Order By g.SignDate Desc, g.Id Desc" + Endpoints.page(p), s.user(p).get("AppId"))));
    }

    /** Rows of the caller's company in a table that meet a tile's condition (values as parameters, the company first). */
    private static String count(CrmServer s, String table, String where, Object... args) throws Exception {
        return String.valueOf(s.row("Select Count(*) As n From " + table + " Where AppId=? And (" + where + ")", args).get("n"));
    }

    /** Distance on the earth's surface between two points in degrees. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Copies a changed Name of User_List (set through Team_Users) to UserName, which the other calls read. */
    public static class UserNameTrigger implements Trigger {
        private int name;
        private int userName;

        @Override
        public void init(Connection conn, String schema, String trigger, String table, boolean before, int type) throws java.sql.SQLException {
            try (ResultSet rs = conn.getMetaData().getColumns(null, schema, table, null)) {
                while (rs.next()) {
                    String column = rs.getString("COLUMN_NAME");
                    if (column.equalsIgnoreCase("Name")) {
                        name = rs.getInt("ORDINAL_POSITION") - 1;
                    } else if (column.equalsIgnoreCase("UserName")) {
                        userName = rs.getInt("ORDINAL_POSITION") - 1;
                    }
                }
            }
        }

        @Override
        public void fire(Connection conn, Object[] oldRow, Object[] newRow) {
            if (newRow[name] != null && !newRow[name].equals(oldRow[name])) {
                newRow[userName] = newRow[name];
            }
        }
    }
}
