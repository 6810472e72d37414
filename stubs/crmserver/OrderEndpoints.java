package crmserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's calls for orders, payments and products.
 */
class OrderEndpoints {

    /** An order as orderdata reads it (GetOrderList, GetOrderInfo2). */
    static final String ORDER = "Select o.Id As id, o.CustomerId As customerId, c.Name As customerName, o.Name As name,"
            + " FORMATDATETIME(o.SubmitDate,'yyyy-MM-dd') As submitDate, o.Memo As memo, o.Files As files, o.Status As statusName,"
            + " FORMATDATETIME(o.CreateDate,'yyyy-MM-dd HH:mm') As createDate, o.Price As orderPrice, u.UserName As submitUserName,"
            + " u.Photo As userPhoto, o.Money1 As money1, o.Money2 As money2,"
            + " (Select Count(*) From Product_Detail Where Mode=1 And ParentId=o.Id) As productCount,"
            + " (Select Count(*) From Comment_List Where Type='Order' And RelationId=o.Id) As commentCount,"
            + " FORMATDATETIME(o.ExpireDate,'yyyy-MM-dd') As expireDate, o.Audit As audit"
            + " From Sales_Order_Data o Left Join Customer_List c On c.Id=o.CustomerId Left Join User_List u On u.Id=o.Owner";

    /** A product line as orderproductdata reads it, with the product it names. */
    static final String LINE = "Select d.Id As id, d.ProductId As productId, p.TypeName As typeName, p.Name As productName, d.Amount As amount,"
            + " p.Unit As unit, d.Discount As discount, d.Price As price, p.Picture As picture, d.SalesPrice As salesPrice, d.Memo As memo"
            + " From Product_Detail d Join Product_List p On p.Id=d.ProductId";

    static void register(final CrmServer s) throws Exception {
        s.store("/Upload/contract-0001.doc", "控制器供货合同（正文）".getBytes(StandardCharsets.UTF_8));
        s.store("/Upload/a100.pdf", "%PDF-1.4 A100".getBytes(StandardCharsets.UTF_8));
        s.store("/Upload/order-0001.jpg", CrmServer.picture("jpg", 0xD9534F));

        s.crm("GetOrderList", p -> {
            String sort = p.get("sort") != null && p.get("sort").matches("[A-Za-z]+") ? p.get("sort") : "SubmitDate";
            return s.list(s.query(ORDER + " Where o.AppId=? And o.Id In (Select Id From Sales_Order_Data Where " + Endpoints.where(p)
                    + ") Order By o." + sort + " Desc, o.Id Desc" + Endpoints.page(p), s.user(p).get("AppId")));
        });

        s.crm("GetOrderInfo2", p -> {
            Map<String, Object> me = s.user(p);
            List<Map<String, Object>> data = s.query(ORDER + " Where o.AppId=? And o.Id=?", me.get("AppId"), p.get("id"));
            if (data.isEmpty()) {
                return "";
            }
            StringBuilder fields = new StringBuilder();
            for (Map<String, Object> f : s.query("Select FieldName, Caption, Type From Sales_Order_Field Where AppId=? Order By Id", me.get("AppId"))) {
                Object value = s.row("Select " + f.get("FieldName") + " As v From Sales_Order_List Where Id=?", p.get("id")).get("v");
                fields.append(fields.length() == 0 ? "" : "\n").append(f.get("FieldName")).append('\t').append(f.get("Caption")).append('\t')
                        .append(f.get("Type")).append("\t0\t0\t").append(value);
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("data", data);
            reply.put("customFields", fields.toString());
            reply.put("canDelete", mayChange(s, p) ? "1" : "0");
            reply.put("canEdit", mayChange(s, p) ? "1" : "0");
            reply.put("inVisibleFields", "");
            return s.whole(reply);
        });

        s.crm("ExistOrderEmbed", p -> s.data(mayChange(s, p) && s.row("Select Id From Sales_Order_List Where Id=? And Audit='未提交'", p.get("id")) != null ? "1" : "0"));

        s.crm("StartAddOrderAudit", p -> {
            if (!mayChange(s, p) || s.update("Update Sales_Order_List Set Audit='审核中' Where Id=? And Audit='未提交'", p.get("id")) == 0) {
                return s.data("该合同不能提交审核");
            }
            return s.data("1");
        });

        s.crm("DeleteOrder", p -> {
            if (!mayChange(s, p)) {
                return s.data("您没有删除权限");
            }
            s.update("Delete From Sales_Order_Payment Where OrderId=?", p.get("id"));
            s.update("Delete From Product_Detail Where Mode=1 And ParentId=?", p.get("id"));
            return s.data(String.valueOf(s.update("Delete From Sales_Order_List Where Id=?", p.get("id"))));
        });

        s.crm("SaveOrder", p -> {
            Map<String, Object> me = s.user(p);
            if (p.get("name") == null || p.get("name").trim().isEmpty()) {
                return s.data("请填写合同名称");
            }
            if (s.row("Select Id From Customer_List Where AppId=? And Id=?", me.get("AppId"), p.get("customerId")) == null) {
                return s.data("请选择客户");
            }
            if (p.get("price") == null || !p.get("price").matches("\\d+(\\.\\d+)?")) {
                return s.data("请填写正确的合同金额");
            }
            Object expire = p.get("expireDate") == null || p.get("expireDate").isEmpty() ? null : p.get("expireDate");
            if ("0".equals(p.get("id"))) {
                s.update("Insert Into Sales_Order_List(AppId, CustomerId, Owner, Code, Price, SubmitDate, Name, Status, ExpireDate, Memo) Values(?,?,?,?,?,?,?,?,?,?)",
                        me.get("AppId"), p.get("customerId"), me.get("Id"), "", p.get("price"), p.get("submitDate"), p.get("name"), p.get("status"), expire, p.get("memo"));
                return s.data("1");
            }
            if (!mayChange(s, p)) {
                return s.data("您没有编辑权限");
            }
            s.update("Update Sales_Order_List Set CustomerId=?, Price=?, SubmitDate=?, Name=?, Status=?, ExpireDate=?, Memo=? Where Id=?",
                    p.get("customerId"), p.get("price"), p.get("submitDate"), p.get("name"), p.get("status"), expire, p.get("memo"), p.get("id"));
            return s.data("1");
        });

        // Payments: anyone may record a payment of an order; changing or deleting one takes the permission (administrators).
        s.crm("GetEditPaymentPermission", p -> s.value(editPayment(s, p) ? 1 : 0));

        s.crm("GetPaymentList", p -> s.list(s.query("Select p.Id As id, p.OrderId As orderId, o.CustomerId As customerId, c.Name As customerName,"
                + " p.Price As money, FORMATDATETIME(p.PayDate,'yyyy-MM-dd') As paymentDate, p.Memo As memo, u.Photo As userPhoto"
                + " From Sales_Order_Payment p Join Sales_Order_List o On o.Id=p.OrderId Left Join Customer_List c On c.Id=o.CustomerId"
                + " Left Join User_List u On u.Id=p.Owner Where p.AppId=? And p.Id In (Select Id From Sales_Order_Payment Where " + Endpoints.where(p)
                + ") Order By p.PayDate Desc, p.Id Desc", s.user(p).get("AppId"))));

        s.crm("SavePayment", p -> {
            Map<String, Object> me = s.user(p);
            if (p.get("pay") == null || !p.get("pay").matches("\\d+(\\.\\d+)?") || p.get("paymentDate") == null || p.get("paymentDate").isEmpty()
                    || s.row("Select Id From Sales_Order_List Where AppId=? And Id=?", me.get("AppId"), p.get("orderId")) == null) {
                return s.value(0);
            }
            if ("0".equals(p.get("id"))) {
                return s.value(s.update("Insert Into Sales_Order_Payment(AppId, OrderId, Owner, Price, PayDate, Memo) Values(?,?,?,?,?,?)",
                        me.get("AppId"), p.get("orderId"), me.get("Id"), p.get("pay"), p.get("paymentDate"), p.get("memo")));
            }
            return s.value(editPayment(s, p) ? s.update("Update Sales_Order_Payment Set OrderId=?, Price=?, PayDate=?, Memo=? Where Id=?",
                    p.get("orderId"), p.get("pay"), p.get("paymentDate"), p.get("memo"), p.get("id")) : 0);
        });

        s.crm("DeletePayment", p -> s.value(editPayment(s, p) ? s.update("Delete From Sales_Order_Payment Where Id=?", p.get("id")) : 0));

        // The catalogue. The reply is one object between one character on each side ([...]), as the app cuts it.
        s.crm("GetProduct", p -> {
            Map<String, Object> me = s.user(p);
            List<Map<String, Object>> data = s.query("Select Id As id, Code As code, Name As name, TypeName As typeName, Unit As unit, Price As price,"
                    + " Picture As picture, Memo As memo From Product_List Where AppId=? And Id In (Select Id From Product_List Where "
                    + Endpoints.where(p) + ") Order By " + (p.get("sort") != null && p.get("sort").matches("[A-Za-z]+") ? p.get("sort") : "Name")
                    + ", Id" + Endpoints.page(p), me.get("AppId"));
            StringBuilder fields = new StringBuilder();
            if (data.size() == 1) {
                for (Map<String, Object> f : s.query("Select FieldName, Caption, Type From Product_Field Where AppId=? Order By Id", me.get("AppId"))) {
                    Object value = s.row("Select " + f.get("FieldName") + " As v From Product_List Where Id=?", data.get(0).get("id")).get("v");
                    fields.append(fields.length() == 0 ? "" : "\n").append(f.get("FieldName")).append('\t').append(f.get("Caption")).append('\t')
                            .append(f.get("Type")).append("\t0\t0\t").append(value);
                }
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("data", data);
            reply.put("customFields", fields.toString());
            return s.whole(reply);
        });

        s.crm("GetProductSearchFields", p -> {
            List<String> rows = new ArrayList<String>();
            for (Map<String, Object> f : s.query("Select FieldName, Caption From Product_Field Where AppId=? And Search=1 Order By Id", s.user(p).get("AppId"))) {
                rows.add(f.get("FieldName") + "\f" + f.get("Caption"));
            }
            return s.data(String.join("\n", rows));
        });

        // One product line (ProjectProductInfo_Activity) and its save; Mode 1 = an order's line, Mode 0 = a project's.
        s.crm("GetProductDetailInfo", p -> s.one(s.row(LINE + " Where d.Id=?", p.get("id"))));

        s.crm("SaveProductDetail", p -> {
            Map<String, Object> product = s.row("Select Id From Product_List Where AppId=? And Id=?", s.user(p).get("AppId"), p.get("productId"));
            String number = "\\d+(\\.\\d+)?";
            if (product == null || p.get("amount") == null || !p.get("amount").matches(number) || p.get("price") == null || !p.get("price").matches(number)
                    || p.get("discount") == null || !p.get("discount").matches(number)) {
                return s.value(0);
            }
            if ("0".equals(p.get("id"))) {
                return s.value(s.update("Insert Into Product_Detail(Mode, ParentId, ProductId, Amount, Discount, Price, SalesPrice, Memo) Values(?,?,?,?,?,?,Cast(? As Decimal(18,2))*Cast(? As Decimal(18,2))*Cast(? As Decimal(18,2))/100,?)",
                        p.get("mode"), p.get("parentId"), p.get("productId"), p.get("amount"), p.get("discount"), p.get("price"), p.get("amount"), p.get("price"), p.get("discount"), p.get("memo")));
            }
            return s.value(s.update("Update Product_Detail Set ProductId=?, Amount=?, Discount=?, Price=?, SalesPrice=Cast(? As Decimal(18,2))*Cast(? As Decimal(18,2))*Cast(? As Decimal(18,2))/100, Memo=? Where Id=?",
                    p.get("productId"), p.get("amount"), p.get("discount"), p.get("price"), p.get("amount"), p.get("price"), p.get("discount"), p.get("memo"), p.get("id")));
        });
    }

    /** The order's owner and administrators (role 1) may change an order. */
    private static boolean mayChange(CrmServer s, Map<String, String> p) throws Exception {
        Map<String, Object> me = s.user(p);
        return s.row("Select Id From Sales_Order_List Where Id=? And AppId=? And (Owner=? Or ?='1')", p.get("id"), me.get("AppId"), me.get("Id"), me.get("Role")) != null;
    }

    /** Administrators (role 1) may change and delete payments. */
    private static boolean editPayment(CrmServer s, Map<String, String> p) throws Exception {
        return "1".equals(s.user(p).get("Role"));
    }
}
