/*
 * Drives the order screens through Robolectric against the CrmServer held in the inherited server
 * field. The screens covered are the order list, the order view and its tab host, the order form,
 * payments, product lines, catalogue products and the product picker. Each test seeds or changes
 * rows with SQL, walks the screens as a user would, and checks both the widgets and the database
 * afterwards. The helpers rows, tap, menu and find work the XListView rows and swipe buttons, and
 * next asserts which screen a click started. Screens are chained by passing one screen's result
 * Intent to another through receiveResult with code 2. calls lets a test swap the reply of one
 * named server call.
 */
package com.melviza.xuntusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerView_Activity;
import com.melviza.xuntusg.Index.Order.OrderDetail_Activity;
import com.melviza.xuntusg.Index.Order.OrderInfo_Activity;
import com.melviza.xuntusg.Index.Order.OrderList_Activity;
import com.melviza.xuntusg.Index.Order.OrderPaymentInfo_Activity;
import com.melviza.xuntusg.Index.Order.OrderPaymentList_Activity;
import com.melviza.xuntusg.Index.Order.OrderProductInfo_Activity;
import com.melviza.xuntusg.Index.Order.OrderProductList_Activity;
import com.melviza.xuntusg.Index.Order.OrderViewTab_Info;
import com.melviza.xuntusg.Index.Order.OrderView_Activity;
import com.melviza.xuntusg.Index.Order.ProductSearch_Activity;
import com.melviza.xuntusg.Index.Project.ProjectProductInfo_Activity;

import crmserver.CrmServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import util.listview.XListView;

/**
 * Everything used here but not declared here comes from AppTest: loggedIn, start, idleUntil, text,
 * value, popup, confirm, opened, and the server and app fields.
 */
public class OrderTest extends AppTest {

    /**
     * The adapter count includes XListView's header and footer views, so they are subtracted to
     * leave data rows; an adapter of 4 with one header and one footer gives 2.
     */
    private static int rows(XListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps a row as the user does (the list's positions count its header). */
    private static void tap(XListView list, int row) {
        // Only the adapter position matters to the listener here, so the view is null and the id
        // is 0; row 1 under one header becomes position 2.
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
    }

    /** Taps the swipe-menu button titled {@code title} of a row, as a swipe then a tap does. */
    private static boolean menu(XListView list, int row, String title) {
        // Laying the list out at a fixed 480 by 1600 makes it create child views, since an unlaid
        // list has none and getChildAt would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Children are indexed from the first visible position, not the adapter start. A null
        // child passes through find as null, so a missing row reads the same as a missing button.
        View button = find(list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition()), title);
        if (button != null) {
            button.performClick();
        }
        // False means no button with that exact title exists in the row, which the read-only
        // checks assert.
        return button != null;
    }

    /**
     * Depth-first and pre-order, returning the first TextView, Button included, whose whole text
     * equals text. A null v is neither type, so it yields null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * getNextStartedActivity consumes the intent, so two calls see two different starts. When
     * nothing was started the intent is null and the test fails on getComponent.
     */
    private static Intent next(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Throws ClassCastException if id names a view that is not an EditText.
     */
    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The stand-in's calls by name, to answer one differently. */
    @SuppressWarnings("unchecked")
    private Map<String, CrmServer.Endpoint> calls() throws Exception {
        // Reads CrmServer's field named crm by reflection. The map object itself is returned, so a
        // put replaces that call's reply for the rest of this server's life.
        Field crm = CrmServer.class.getDeclaredField("crm");
        crm.setAccessible(true);
        return (Map<String, CrmServer.Endpoint>) crm.get(server);
    }

    /** Taps a document field and returns the text of the file handed to the viewer, checking its local name. */
    private static String document(final Activity screen, String field, String name) throws Exception {
        ((View) find(screen.findViewById(R.id.CustomFields), field).getParent()).performClick();
        // The click goes to the caption's parent row, and the download finishes asynchronously.
        // peek waits without consuming, and the following get consumes, so the next call sees only
        // its own start.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        File file = opened(shadowOf(screen).getNextStartedActivity());
        assertEquals(name, file.getName());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Lets every reply still on its way arrive. */
    private static void settle() throws Exception {
        // The first idle runs what is already queued. The sleep gives work off the main looper
        // time to finish, and the second idle runs whatever that work posted back.
        idleUntil(() -> true);
        Thread.sleep(500);
        idleUntil(() -> true);
    }

    @Test
    public void listFiltersOpensAnOrderAndReloads() throws Exception {
        loggedIn("zhang", "zh2020");
        // Extras go in name/value pairs. filter is the query condition, and CustomerName becomes
        // the title checked below.
        final OrderList_Activity list = start(OrderList_Activity.class, "filter", "CustomerId=2", "CustomerName", "东方物流");
        final XListView lv = (XListView) list.findViewById(R.id.ddlb_list);
        idleUntil(() -> rows(lv) == 1);
        assertEquals("东方物流", text(list, R.id.nbtitlebar_title));
        tap(lv, 0);
        Intent view = next(list, OrderView_Activity.class);
        assertEquals("1", view.getStringExtra("id"));
        // the order is deleted in its screen, which answers 2
        server.update("Delete From Sales_Order_List Where Id=1");
        // The row was deleted before result code 2 arrives, so the reload drops the count from 1
        // to 0.
        shadowOf(list).receiveResult(view, 2, new Intent());
        idleUntil(() -> rows(lv) == 0);

        // without a filter every order shows; "www.order" reloads; "+" opens a new order form
        final OrderList_Activity all = start(OrderList_Activity.class);
        final XListView alv = (XListView) all.findViewById(R.id.ddlb_list);
        idleUntil(() -> rows(alv) == 2);
        // The count only rises from 2 to 3 if the broadcast truly reloads from the server, because
        // the new row is written straight into the table.
        server.update("Insert Into Sales_Order_List(AppId, CustomerId, Owner, Code, Price, Name) Values(1, 3, 1, 'SO-9', 10, '新合同')");
        app.sendBroadcast(new Intent("www.order"));
        idleUntil(() -> rows(alv) == 3);
        all.findViewById(R.id.titlebar_more_holder).performClick();
        // A form started without an id is a new order, which the order-form tests check through
        // its title.
        assertNull(next(all, OrderInfo_Activity.class).getStringExtra("id"));

        // the sales assistant's filter: orders with money still owed
        final OrderList_Activity owed = start(OrderList_Activity.class, "filter", "SubmitUser=1 And Money2>0");
        final XListView olv = (XListView) owed.findViewById(R.id.ddlb_list);
        idleUntil(() -> rows(olv) == 1);
    }

    /**
     * With lx set to 1 the list picks an order instead of opening it. The add button is hidden,
     * and a tap finishes with code 2, returning the order's id and name.
     */
    @Test
    public void pickModeOffersAuditedOrdersAndAnswersIdAndName() throws Exception {
        loggedIn("zhang", "zh2020");
        OrderList_Activity list = start(OrderList_Activity.class, "lx", "1");
        final XListView lv = (XListView) list.findViewById(R.id.ddlb_list);
        idleUntil(() -> rows(lv) == 2);
        assertEquals(View.GONE, list.findViewById(R.id.titlebar_more_holder).getVisibility());
        tap(lv, 1);
        assertTrue(list.isFinishing());
        assertEquals(2, shadowOf(list).getResultCode());
        assertEquals("2", shadowOf(list).getResultIntent().getStringExtra("id"));
        assertEquals("生产线改造合同", shadowOf(list).getResultIntent().getStringExtra("name"));
    }

    /**
     * For order 1, amount received 5000 and amount owed 7000 add up to the 12000 contract price
     * that the edit form shows. The products line counts its 2 product rows, and the files line
     * counts its 1 attachment.
     */
    @Test
    public void orderViewShowsTheOrderAndOpensItsParts() throws Exception {
        loggedIn("zhang", "zh2020");
        final OrderView_Activity view = start(OrderView_Activity.class, "id", "1");
        idleUntil(() -> "控制器供货合同".equals(text(view, R.id.lblName)));
        assertEquals("东方物流", text(view, R.id.lblCustomer));
        assertEquals("包含2个产品", text(view, R.id.lblProduct));
        assertEquals("5000", text(view, R.id.lblPayment));
        assertEquals("7000", text(view, R.id.lblMoney2));
        assertEquals("附件(1)", text(view, R.id.lblFiles));
        // Order 1 has no audit row here. The submit test shows that row only while the order is
        // unsubmitted.
        assertEquals(View.GONE, view.findViewById(R.id.tdAuditStatus).getVisibility());

        view.findViewById(R.id.tdCustomer).performClick();
        Intent customer = next(view, CustomerView_Activity.class);
        assertEquals("2", customer.getStringExtra("id"));
        assertEquals("东方物流", customer.getStringExtra("name"));
        view.findViewById(R.id.tdProduct).performClick();
        Intent products = next(view, OrderProductList_Activity.class);
        assertEquals("1", products.getStringExtra("id"));
        // The products list gets can 1 and the payments list gets can 0. The product-line and
        // payment-list tests show can switching add, edit and delete on or off.
        assertEquals("1", products.getStringExtra("can"));
        view.findViewById(R.id.tdPayment).performClick();
        Intent payments = next(view, OrderPaymentList_Activity.class);
        assertEquals("2", payments.getStringExtra("customerId"));
        assertEquals("0", payments.getStringExtra("can"));

        // the contract document is downloaded and handed to a viewer
        ((View) find(view.findViewById(R.id.CustomFields), "合同文本").getParent()).performClick();
        idleUntil(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent open = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("控制器供货合同（正文）", new String(Files.readAllBytes(opened(open).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void editFromTheOrderScreenSavesTheFormAndReloads() throws Exception {
        loggedIn("zhang", "zh2020");
        final OrderView_Activity view = start(OrderView_Activity.class, "id", "1");
        idleUntil(() -> view.findViewById(R.id.titlebar_more_holder).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.titlebar_more_holder).performClick();
        popup().getContentView().findViewById(R.id.xianjipop_item1).performClick();
        Intent edit = next(view, OrderInfo_Activity.class);
        assertEquals("1", edit.getStringExtra("id"));

        final OrderInfo_Activity form = Robolectric.buildActivity(OrderInfo_Activity.class, edit).setup().get();
        idleUntil(() -> "控制器供货合同".equals(text(form, R.id.txtName)));
        assertEquals("东方物流", text(form, R.id.txtCustomer));
        assertEquals("12000", text(form, R.id.txtOrderPrice));
        set(form, R.id.txtName, "");
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        assertEquals("请填写合同名称", ShadowToast.getTextOfLatestToast());
        set(form, R.id.txtName, "控制器供货合同（二期）");
        set(form, R.id.txtOrderPrice, "12500");
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("12500", value("Select Price From Sales_Order_List Where Id=1"));

        // Passing the form's own result back to the view is what makes the view reload and show
        // the new name.
        shadowOf(view).receiveResult(edit, 2, shadowOf(form).getResultIntent());
        idleUntil(() -> "控制器供货合同（二期）".equals(text(view, R.id.lblName)));
        assertTrue(shadowOf((android.app.Application) app).getBroadcastIntents().stream().anyMatch(i -> "www.order".equals(i.getAction())));
    }

    /**
     * Before saving, the form checks the customer first and then the amount; the name was filled
     * in before the amount prompt was reached. The status shows only after its default has loaded.
     */
    @Test
    public void newOrderNeedsACustomerAndIsSaved() throws Exception {
        loggedIn("zhang", "zh2020");
        OrderInfo_Activity form = start(OrderInfo_Activity.class);
        assertEquals("新增合同", text(form, R.id.nbtitlebar_title));
        idleUntil(() -> "执行中".equals(text(form, R.id.txtStatus)));
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.tdCustomer).performClick();
        Intent pick = next(form, CustomerList_Activity.class);
        // The customer picker is started with lx 1, the same pick mode that the order list test
        // uses.
        assertEquals("1", pick.getStringExtra("lx"));
        shadowOf(form).receiveResult(pick, 2, new Intent().putExtra("id", "3").putExtra("name", "北辰科技"));
        assertEquals("北辰科技", text(form, R.id.txtCustomer));
        set(form, R.id.txtName, "安装服务合同");
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        assertEquals("请填写合同金额", ShadowToast.getTextOfLatestToast());
        set(form, R.id.txtOrderPrice, "2400");
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(form::isFinishing);
        assertEquals(2, shadowOf(form).getResultCode());
        // The status default carries into Status, Audit starts as the unsubmitted value, and Owner
        // comes out as 1 for this login.
        assertEquals("3|1|2400|执行中|未提交", value("Select CustomerId||'|'||Owner||'|'||Cast(Price As Int)||'|'||Status||'|'||Audit From Sales_Order_List Where Name='安装服务合同'"));
    }

    /**
     * zhang may neither edit nor delete order 3, and each attempt only raises a toast. On order 1
     * the delete waits for the confirm dialog, then finishes with code 2. Order 1's payment rows
     * are deleted along with it.
     */
    @Test
    public void deleteTakesThePermissionAndAConfirmation() throws Exception {
        loggedIn("zhang", "zh2020");
        final OrderView_Activity other = start(OrderView_Activity.class, "id", "3");
        idleUntil(() -> other.findViewById(R.id.titlebar_more_holder).getVisibility() == View.VISIBLE);
        other.findViewById(R.id.titlebar_more_holder).performClick();
        popup().getContentView().findViewById(R.id.xianjipop_item1).performClick();
        assertEquals("您没有编辑权限", ShadowToast.getTextOfLatestToast());
        // The popup is opened again for each item, since choosing an item is followed by a fresh
        // click here.
        other.findViewById(R.id.titlebar_more_holder).performClick();
        popup().getContentView().findViewById(R.id.xianjipop_item2).performClick();
        assertEquals("您没有删除权限", ShadowToast.getTextOfLatestToast());

        final OrderView_Activity view = start(OrderView_Activity.class, "id", "1");
        idleUntil(() -> view.findViewById(R.id.titlebar_more_holder).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.titlebar_more_holder).performClick();
        popup().getContentView().findViewById(R.id.xianjipop_item2).performClick();
        confirm();
        idleUntil(view::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(view).getResultCode());
        assertNull(server.row("Select Id From Sales_Order_List Where Id=1"));
        assertNull(server.row("Select Id From Sales_Order_Payment Where OrderId=1"));
    }

    /**
     * Item 3 submits for audit. The audit row and item 3 show only while the audit value is the
     * unsubmitted one, so a fresh view of the same order hides the row.
     */
    @Test
    public void submitForAuditOnlyWhileNotSubmitted() throws Exception {
        loggedIn("admin", "ad2020");
        final OrderView_Activity view = start(OrderView_Activity.class, "id", "3");
        idleUntil(() -> "未提交".equals(text(view, R.id.lblAuditStatus)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tdAuditStatus).getVisibility());
        view.findViewById(R.id.titlebar_more_holder).performClick();
        View submit = popup().getContentView().findViewById(R.id.xianjipop_item3);
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        idleUntil(() -> "审核中".equals(text(view, R.id.lblAuditStatus)));
        assertEquals("已提交审核", ShadowToast.getTextOfLatestToast());
        assertEquals("审核中", value("Select Audit From Sales_Order_List Where Id=3"));

        final OrderView_Activity again = start(OrderView_Activity.class, "id", "3");
        idleUntil(() -> again.findViewById(R.id.titlebar_more_holder).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.tdAuditStatus).getVisibility());
    }

    /**
     * When the audit query throws, the popup still opens, but the submit item stays hidden. This
     * repeats calls() inline and swaps ExistOrderEmbed for a reply that always fails.
     */
    @Test
    public void morePopupOpensWhenTheAuditQueryFails() throws Exception {
        loggedIn("admin", "ad2020");
        Field crm = CrmServer.class.getDeclaredField("crm");
        crm.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, CrmServer.Endpoint> calls = (Map<String, CrmServer.Endpoint>) crm.get(server);
        calls.put("ExistOrderEmbed", p -> {
            throw new IllegalStateException("audit service down");
        });
        final OrderView_Activity view = start(OrderView_Activity.class, "id", "3");
        idleUntil(() -> view.findViewById(R.id.titlebar_more_holder).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.titlebar_more_holder).performClick();
        assertTrue(popup().isShowing());
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.xianjipop_item3).getVisibility());
    }

    /**
     * The tab host for order 3 shows the same header fields, audit row and popup as the single
     * order view. It also runs the pager and the add-payment button.
     */
    @Test
    public void orderTabScreenShowsFourTabsAndOffersTheMenu() throws Exception {
        loggedIn("admin", "ad2020");
        final OrderDetail_Activity host = start(OrderDetail_Activity.class, "id", "3");
        idleUntil(() -> host.findViewById(R.id.titlebar_more_holder).getVisibility() == View.VISIBLE);
        assertEquals("伺服电机维保合同", text(host, R.id.lblName));
        // the audit query answers before the order is shown, so its row and the menu item show
        assertEquals(View.VISIBLE, host.findViewById(R.id.tdAuditStatus).getVisibility());
        host.findViewById(R.id.titlebar_more_holder).performClick();
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.xianjipop_item3).getVisibility());
        popup().getContentView().findViewById(R.id.xianjipop_item1).performClick();
        assertEquals("3", next(host, OrderInfo_Activity.class).getStringExtra("id"));

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.findViewById(R.id.mb_viewpager);
        // Tabs are clicked in the order 2, 3, 4, 1, so (i + 1) % 4 expects pages 1, 2, 3 and then
        // wraps to 0 for tab 1.
        int[] tabs = {R.id.mb_tab2, R.id.mb_tab3, R.id.mb_tab4, R.id.mb_tab1};
        for (int i = 0; i < tabs.length; i++) {
            host.findViewById(tabs[i]).performClick();
            assertEquals((i + 1) % 4, pager.getCurrentItem());
            assertTrue(host.findViewById(tabs[i]).isSelected());
        }

        // a payment added from the tab screen shows in its payments tab and in the amount received
        host.findViewById(R.id.titlebar_addon_holder).performClick();
        // The add button passes the order id and the order's customer id, 1 for order 3, to the
        // payment form.
        Intent add = next(host, OrderPaymentInfo_Activity.class);
        assertEquals("3", add.getStringExtra("orderId"));
        assertEquals("1", add.getStringExtra("customerId"));
        OrderPaymentInfo_Activity form = Robolectric.buildActivity(OrderPaymentInfo_Activity.class, add).setup().get();
        set(form, R.id.orderaddhk_je, "3000");
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(form::isFinishing);
        shadowOf(host).receiveResult(add, 2, shadowOf(form).getResultIntent());
        final XListView payments = (XListView) host.findViewById(R.id.orderpayment_ListView);
        // One row and a received amount of 3000 after a single 3000 payment show that order 3
        // started with no payments and that both tabs reloaded.
        idleUntil(() -> rows(payments) == 1 && "3000".equals(text(host, R.id.lblPayment)));
    }

    /**
     * With can 1, each payment row's swipe menu edits and deletes. Edit passes the row's money and
     * order id to the form, and delete needs the confirm dialog.
     */
    @Test
    public void paymentListShowsTheOrdersPaymentsAndEditsThem() throws Exception {
        loggedIn("admin", "ad2020");
        final OrderPaymentList_Activity list = start(OrderPaymentList_Activity.class, "id", "1", "customerId", "2", "can", "1");
        final XListView lv = (XListView) list.findViewById(R.id.payment_list);
        idleUntil(() -> rows(lv) == 1);
        assertTrue(menu(lv, 0, "编辑"));
        Intent edit = next(list, OrderPaymentInfo_Activity.class);
        assertEquals("5000", edit.getStringExtra("money"));
        assertEquals("1", edit.getStringExtra("orderId"));
        OrderPaymentInfo_Activity form = Robolectric.buildActivity(OrderPaymentInfo_Activity.class, edit).setup().get();
        assertEquals("5000", text(form, R.id.orderaddhk_je));
        set(form, R.id.orderaddhk_je, "6000");
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        shadowOf(list).receiveResult(edit, 2, shadowOf(form).getResultIntent());
        // The amount changes from 5000 to 6000 only after the form's result is handed back, which
        // reloads the list.
        idleUntil(() -> "6000".equals(text(list, R.id.listitem_money)));

        assertTrue(menu(lv, 0, "删除"));
        confirm();
        idleUntil(() -> rows(lv) == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.row("Select Id From Sales_Order_Payment Where Id=1"));
        list.findViewById(R.id.nbtitlebar_back).performClick();
        // Leaving with the back button answers 1, not the 2 that other screens send after a
        // change.
        assertEquals(1, shadowOf(list).getResultCode());

        // without the permission the rows offer no edit or delete
        final OrderPaymentList_Activity readOnly = start(OrderPaymentList_Activity.class, "id", "2", "customerId", "1", "can", "0");
        final XListView rlv = (XListView) readOnly.findViewById(R.id.payment_list);
        idleUntil(() -> rows(rlv) == 1);
        // With can 0 the row is laid out without a delete button, so menu finds nothing and clicks
        // nothing.
        assertTrue(!menu(rlv, 0, "删除"));
    }

    /**
     * The form checks the amount first, then the date. The date field arrives already filled, so
     * it is cleared to reach the date prompt.
     */
    @Test
    public void paymentFormChecksAmountAndDate() throws Exception {
        loggedIn("zhang", "zh2020");
        OrderPaymentInfo_Activity form = start(OrderPaymentInfo_Activity.class, "orderId", "1", "customerId", "2");
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        set(form, R.id.orderaddhk_je, "2000");
        ((TextView) form.findViewById(R.id.orderaddhk_time)).setText("");
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.orderaddhk_time)).setText("2026-01-05");
        set(form, R.id.orderaddhk_bz, "二期款");
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The saved row keeps the typed amount and date, and Owner comes out as 1 for this login.
        assertEquals("2000|2026-01-05|1", value("Select Cast(Price As Int)||'|'||FORMATDATETIME(PayDate,'yyyy-MM-dd')||'|'||Owner From Sales_Order_Payment Where Memo='二期款'"));
    }

    /**
     * Delete in the payments tab depends on who is logged in: zhang's row has no delete button,
     * and admin's does.
     */
    @Test
    public void paymentTabOffersDeleteOnlyWithThePermission() throws Exception {
        loggedIn("zhang", "zh2020");
        final OrderDetail_Activity host = start(OrderDetail_Activity.class, "id", "1");
        final XListView lv = (XListView) host.findViewById(R.id.orderpayment_ListView);
        idleUntil(() -> rows(lv) == 1);
        assertTrue(!menu(lv, 0, "删除"));

        loggedIn("admin", "ad2020");
        final OrderDetail_Activity admin = start(OrderDetail_Activity.class, "id", "1");
        final XListView alv = (XListView) admin.findViewById(R.id.orderpayment_ListView);
        // menu sits inside the condition because the row can appear before its button. Once the
        // button exists it is clicked at once, so confirm follows.
        idleUntil(() -> rows(alv) == 1 && menu(alv, 0, "删除"));
        confirm();
        idleUntil(() -> rows(alv) == 0);
        assertNull(server.row("Select Id From Sales_Order_Payment Where Id=1"));
    }

    /**
     * A tap opens the line with id, relationId set to the order id and type 1. Choosing another
     * product loads its price, and saving stores the price after quantity and discount.
     */
    @Test
    public void productLinesOpenEditAndDelete() throws Exception {
        loggedIn("zhang", "zh2020");
        final OrderProductList_Activity list = start(OrderProductList_Activity.class, "id", "1", "can", "1");
        final XListView lv = (XListView) list.findViewById(R.id.payment_list);
        idleUntil(() -> rows(lv) == 2);
        assertEquals(View.VISIBLE, list.findViewById(R.id.titlebar_more_holder).getVisibility());
        tap(lv, 0);
        Intent open = next(list, ProjectProductInfo_Activity.class);
        assertEquals("1", open.getStringExtra("id"));
        assertEquals("1", open.getStringExtra("relationId"));
        // type 1 together with relationId ties the product line to an order;
        // catalogueProduct-style screens are not involved here.
        assertEquals("1", open.getStringExtra("type"));

        final ProjectProductInfo_Activity line = Robolectric.buildActivity(ProjectProductInfo_Activity.class, open).setup().get();
        idleUntil(() -> "工业控制器 A100".equals(text(line, R.id.txtProduct)));
        assertEquals("4", text(line, R.id.txtAmount));
        line.findViewById(R.id.tdProduct).performClick();
        Intent pick = next(line, OrderProductInfo_Activity.class);
        shadowOf(line).receiveResult(pick, 2, new Intent().putExtra("id", "2").putExtra("name", "伺服电机 S20"));
        // Picking product 2 reloads the price field, so the test waits for 1500 before it types.
        idleUntil(() -> "1500".equals(text(line, R.id.txtPrice)));
        set(line, R.id.txtAmount, "2");
        set(line, R.id.txtDiscount, "90");
        line.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(line::isFinishing);
        // SalesPrice is price times amount times discount percent: 1500 × 2 × 90 / 100 = 2700.
        assertEquals("2|2|2700", value("Select ProductId||'|'||Cast(Amount As Int)||'|'||Cast(SalesPrice As Int) From Product_Detail Where Id=1"));
        shadowOf(list).receiveResult(open, 2, shadowOf(line).getResultIntent());
        // The list labels each product name with a prefix, so the whole label text is compared.
        idleUntil(() -> "名称：伺服电机 S20".equals(text(list, R.id.listitem_productname)));

        assertTrue(menu(lv, 1, "删除"));
        confirm();
        idleUntil(() -> rows(lv) == 1);
        assertNull(server.row("Select Id From Product_Detail Where Id=2"));

        // a new line needs a product; without the permission nothing can be added
        ProjectProductInfo_Activity added = start(ProjectProductInfo_Activity.class, "relationId", "1", "type", "1");
        added.findViewById(R.id.titlebar_btn_holder).performClick();
        assertEquals("请选择产品", ShadowToast.getTextOfLatestToast());
        OrderProductList_Activity readOnly = start(OrderProductList_Activity.class, "id", "1", "can", "0");
        assertEquals(View.GONE, readOnly.findViewById(R.id.titlebar_more_holder).getVisibility());
    }

    /**
     * Both order screens list each custom field of type 9 as a document to download. Every file is
     * saved locally as fjwb plus the extension of its remote path, and a space in the remote name
     * is handled.
     */
    @Test
    public void orderScreensOpenEachDocumentUnderItsTypeAndTheProductAndPaymentRows() throws Exception {
        loggedIn("zhang", "zh2020");
        server.store("/Upload/报价 单.pdf", "报价单".getBytes(StandardCharsets.UTF_8));
        server.update("Insert Into Sales_Order_Field(AppId, FieldName, Caption, Type) Values(1, 'Memo', '报价单', '9')");
        // The seeded contract file has a .doc extension and the new quotation field a .pdf one,
        // which gives the two local names checked below.
        server.update("Update Sales_Order_List Set Memo='Upload/报价 单.pdf', DeliveryMode='' Where Id=1");
        // the server may leave a field's last two columns empty
        final Map<String, CrmServer.Endpoint> calls = calls();
        final CrmServer.Endpoint info = calls.get("GetOrderInfo2");
        // The reply carries tabs in their escaped JSON form, backslash then t, so the pattern is
        // written with doubled backslashes to match that text.
        calls.put("GetOrderInfo2", p -> info.call(p).replace("\\t0\\t0\\t", "\\t0\\t\\t"));
        for (final Activity screen : new Activity[] {start(OrderView_Activity.class, "id", "1"), start(OrderDetail_Activity.class, "id", "1")}) {
            idleUntil(() -> "控制器供货合同".equals(text(screen, R.id.lblName)));
            assertEquals("控制器供货合同（正文）", document(screen, "合同文本", "fjwb.doc"));
            assertEquals("报价单", document(screen, "报价单", "fjwb.pdf"));
            // The first document is opened again after the second to show that each tap delivers
            // its own field's file, not the one fetched last.
            assertEquals("控制器供货合同（正文）", document(screen, "合同文本", "fjwb.doc"));
            screen.findViewById(R.id.tdProduct).performClick();
            assertEquals("1", next(screen, OrderProductList_Activity.class).getStringExtra("id"));
            screen.findViewById(R.id.tdPayment).performClick();
            assertEquals("2", next(screen, OrderPaymentList_Activity.class).getStringExtra("customerId"));
        }

        // an order deleted elsewhere answers without data
        calls.put("GetOrderInfo2", p -> "[{\"data\":[],\"customFields\":\"\",\"canDelete\":\"0\",\"canEdit\":\"0\",\"inVisibleFields\":\"\"}]");
        OrderView_Activity gone = start(OrderView_Activity.class, "id", "1");
        OrderDetail_Activity goneTabs = start(OrderDetail_Activity.class, "id", "1");
        settle();
        assertEquals("", text(gone, R.id.lblName));
        assertEquals("", text(goneTabs, R.id.lblName));
    }

    /**
     * Replies that are not JSON leave every list at zero rows and the status field blank. Each
     * screen must keep working, and GetOrderInfo2 is untouched, so the host's name still loads.
     */
    @Test
    public void shortListRepliesLeaveTheListsAsTheyAre() throws Exception {
        loggedIn("admin", "ad2020");
        Map<String, CrmServer.Endpoint> calls = calls();
        for (String call : new String[] {"GetPaymentList", "GetProductDetail", "GetOrderList", "GetDictData"}) {
            calls.put(call, p -> "出错了");
        }
        OrderPaymentList_Activity list = start(OrderPaymentList_Activity.class, "id", "1", "customerId", "2", "can", "1");
        final OrderDetail_Activity host = start(OrderDetail_Activity.class, "id", "1");
        OrderList_Activity orders = start(OrderList_Activity.class);
        OrderInfo_Activity form = start(OrderInfo_Activity.class);
        idleUntil(() -> "控制器供货合同".equals(text(host, R.id.lblName)));
        settle();
        assertEquals(0, rows((XListView) list.findViewById(R.id.payment_list)));
        assertEquals(0, rows((XListView) host.findViewById(R.id.orderpayment_ListView)));
        assertEquals(0, rows((XListView) orders.findViewById(R.id.ddlb_list)));
        assertEquals("", text(form, R.id.txtStatus));
    }

    /**
     * Every tab asks for more data and the info tab refreshes, then the activity is torn down
     * before any reply arrives. There are no assertions, so the test passes as long as the late
     * replies throw nothing.
     */
    @Test
    public void listRepliesAfterLeavingTheOrderTabsAreDropped() throws Exception {
        loggedIn("admin", "ad2020");
        ActivityController<OrderDetail_Activity> tabs = Robolectric.buildActivity(OrderDetail_Activity.class,
                new Intent(app, OrderDetail_Activity.class).putExtra("id", "1")).setup();
        final XListView payments = (XListView) tabs.get().findViewById(R.id.orderpayment_ListView);
        idleUntil(() -> rows(payments) == 1);
        // Tabs are matched by type: list tabs are those implementing IXListViewListener, and the
        // info tab is OrderViewTab_Info.
        for (Fragment tab : tabs.get().getSupportFragmentManager().getFragments()) {
            if (tab instanceof XListView.IXListViewListener) {
                ((XListView.IXListViewListener) tab).onLoadMore();
            } else if (tab instanceof OrderViewTab_Info) {
                ((OrderViewTab_Info) tab).RefreshControls();
            }
        }
        tabs.pause().stop().destroy();
        settle();
    }

    /**
     * The catalogue product screen shows its fixed fields, and its custom fields appear by their
     * values and captions in the custom-field block.
     */
    @Test
    public void catalogueProductShowsItsFields() throws Exception {
        loggedIn("zhang", "zh2020");
        final OrderProductInfo product = start(OrderProductInfo.class, "id", "1");
        idleUntil(() -> "工业控制器 A100".equals(text(product, R.id.lblName)));
        assertEquals("P-A100", text(product, R.id.lblCode));
        assertEquals("3000", text(product, R.id.lblPrice));
        assertEquals("控制器", text(product, R.id.lblType));
        assertTrue(find(product.findViewById(R.id.CustomFields), "220V") != null);
        assertTrue(find(product.findViewById(R.id.CustomFields), "说明书") != null);
    }

    /**
     * Catalogue products open type 9 fields the same way as orders do, each saved locally as fjwb
     * plus its extension.
     */
    @Test
    public void catalogueProductOpensEachDocumentUnderItsType() throws Exception {
        loggedIn("zhang", "zh2020");
        server.store("/Upload/合格 证.doc", "合格证".getBytes(StandardCharsets.UTF_8));
        server.update("Insert Into Product_Field(AppId, FieldName, Caption, Type, Search) Values(1, 'Memo', '合格证', '9', 0)");
        server.update("Update Product_List Set Memo='Upload/合格 证.doc' Where Id=1");
        final OrderProductInfo product = start(OrderProductInfo.class, "id", "1");
        idleUntil(() -> "工业控制器 A100".equals(text(product, R.id.lblName)));
        assertEquals("%PDF-1.4 A100", document(product, "说明书", "fjwb.pdf"));
        assertEquals("合格证", document(product, "合格证", "fjwb.doc"));

        // a field whose last two columns are empty, and a product that is gone
        final Map<String, CrmServer.Endpoint> calls = calls();
        final CrmServer.Endpoint info = calls.get("GetProduct");
        calls.put("GetProduct", p -> info.call(p).replace("\\t0\\t0\\t", "\\t0\\t\\t"));
        // Product 2 still lists its manual field even though the field's last two columns are
        // empty in its reply.
        final OrderProductInfo noManual = start(OrderProductInfo.class, "id", "2");
        idleUntil(() -> "伺服电机 S20".equals(text(noManual, R.id.lblName)));
        assertTrue(find(noManual.findViewById(R.id.CustomFields), "说明书") != null);
        // An id with no product leaves the name blank once every reply has been run.
        OrderProductInfo gone = start(OrderProductInfo.class, "id", "99");
        settle();
        assertEquals("", text(gone, R.id.lblName));
    }

    /**
     * The picker lists 4 products. Its search form builds a Filter condition from the type name
     * and returns it with code 2, which narrows the list to 1 row. A tap on that row finishes with
     * the product's id and name.
     */
    @Test
    public void productPickerSearchesAndAnswersIdAndName() throws Exception {
        loggedIn("zhang", "zh2020");
        final OrderProductInfo_Activity picker = start(OrderProductInfo_Activity.class);
        final XListView lv = (XListView) picker.findViewById(R.id.cplb_list);
        idleUntil(() -> rows(lv) == 4);
        picker.findViewById(R.id.titlebar_addon_holder).performClick();
        Intent search = next(picker, ProductSearch_Activity.class);

        final ProductSearch_Activity form = Robolectric.buildActivity(ProductSearch_Activity.class, search).setup().get();
        // The search form loads its custom fields asynchronously, so the test waits until one of
        // them appears before it types.
        idleUntil(() -> find(form.findViewById(R.id.CustomFields), "规格") != null);
        set(form, R.id.search_txtTypeName, "电机");
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        assertEquals("TypeName Like '%电机%'", shadowOf(form).getResultIntent().getStringExtra("Filter"));

        shadowOf(picker).receiveResult(search, 2, shadowOf(form).getResultIntent());
        idleUntil(() -> rows(lv) == 1);
        tap(lv, 0);
        assertEquals(2, shadowOf(picker).getResultCode());
        assertEquals("2", shadowOf(picker).getResultIntent().getStringExtra("id"));
        assertEquals("伺服电机 S20", shadowOf(picker).getResultIntent().getStringExtra("name"));
    }
}
