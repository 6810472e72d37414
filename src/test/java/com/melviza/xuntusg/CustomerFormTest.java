/*
 * Robolectric tests for the customer form and the contact form against the test server inherited
 * from AppTest. Each test fills a form step by step, saves, and then reads the stored rows back
 * with SQL. Every save reports the first rule that still fails, so each toast the test waits for
 * also pins down the order in which the rules are checked. choose() retries a row until its
 * options have loaded, save() waits for a given toast, field() reaches the clickable cell of a
 * custom field, and camera() uploads a photo for whichever popup is showing. Helpers shared with
 * the list tests come from CustomerTest.
 */
package com.melviza.xuntusg;

import static com.melviza.xuntusg.CustomerTest.pick;
import static com.melviza.xuntusg.CustomerTest.toast;
import static com.melviza.xuntusg.CustomerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melviza.xuntusg.Index.Customer.CustomerContactInfo_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerInfo_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerLabel_Activity;
import com.melviza.xuntusg.Index.WorkFlow.NbgzlxqclnextActivity;
import com.melviza.xuntusg.Index.WorkFlow.WorkFlowStart_Activity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The customer form and the contact form: option sources, checks, labels, custom fields, photos (J9-J21, S1, S2). */
public class CustomerFormTest extends AppTest {

    /** Taps a row until its options have loaded, then picks one. */
    private static void choose(final Activity a, final int row, int position) throws Exception {
        // Resets the toast on each try, so an old "not loaded yet" toast is not counted. A try
        // that shows no toast at all ends the loop, because toast() then does not match that text.
        idleUntil(() -> {
            ShadowToast.reset();
            a.findViewById(row).performClick();
            return !"还未加载到数据".equals(toast());
        });
        pick(position);
    }

    /**
     * Waits until the latest toast equals expected; any other message keeps idleUntil waiting.
     */
    private static void save(Activity a, String expected) throws Exception {
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(() -> expected.equals(toast()));
    }

    /** The clickable row of custom field i of the customer form. */
    private static View field(Activity a, int i) {
        // Child i of CustomFields is a wrapper. Its first child is the row, and the row's second
        // child is the cell that reacts to clicks.
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.CustomFields)).getChildAt(i)).getChildAt(0);
        return row.getChildAt(1);
    }

    /** Takes a photo (on a mounted card) for the popup that is showing and waits for its upload. */
    private static void camera() throws Exception {
        // Storage must be mounted before the camera item (item2 of the popup) can produce the
        // photo that gets uploaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        popup().getContentView().findViewById(R.id.xianjipop_item2).performClick();
        idleUntil(() -> "上传成功".equals(toast()));
    }

    @Test
    public void createCustomerChecksEachRuleThenSaves() throws Exception {
        loggedIn("zhang", "zh2020");
        final CustomerInfo_Activity form = start(CustomerInfo_Activity.class);
        assertEquals("新增客户", text(form, R.id.nbtitlebar_title));
        // The new-customer form builds four custom fields after it opens, and it shows the
        // customer-type row.
        idleUntil(() -> ((ViewGroup) form.findViewById(R.id.CustomFields)).getChildCount() == 4);
        assertEquals(View.VISIBLE, form.findViewById(R.id.reqType).getVisibility());
        assertEquals("默认公海", text(form, R.id.txtSeaType));

        // The required industry custom field is checked before the name, so it fails first.
        save(form, "所属行业为必填项");
        field(form, 0).performClick();
        pick(1);
        // The second child of the clicked cell shows the value that was picked.
        assertEquals("物流", ((TextView) ((ViewGroup) field(form, 0)).getChildAt(1)).getText().toString());
        save(form, "请填写客户名称");
        type(form, R.id.txtName, "华南机电有限公司");
        save(form, "请选择客户类型");
        choose(form, R.id.tdType, 0);
        assertEquals("重点客户", text(form, R.id.txtType));
        save(form, "请选择客户所在城市");
        // The city row is clicked again until its dialog exists. The positive button accepts the
        // dialog's preselected city.
        idleUntil(() -> {
            form.findViewById(R.id.tdCity).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "江苏-苏州".equals(text(form, R.id.txtCity)));
        type(form, R.id.txtMobile, "1381234");
        // A seven-digit mobile number is rejected. The eleven-digit number below passes.
        save(form, "请填写正确的手机号码");
        type(form, R.id.txtMobile, "19812345678");
        choose(form, R.id.tdSeaType, 1);
        form.findViewById(R.id.rank4).performClick();
        // With everything else valid, the existing customer's name makes the server refuse the
        // save as a duplicate.
        save(form, "无法新增（可能存在名称或联系方式重复的客户）");

        type(form, R.id.txtName, "华东电器");
        type(form, R.id.txtContact, "钱总");
        save(form, "保存成功");
        // A successful save finishes with result code 2.
        assertEquals(2, shadowOf(form).getResultCode());
        Map<String, Object> row = server.row("Select * From Customer_List Where Name='华东电器'");
        assertEquals("1", row.get("Owner"));
        assertEquals("3", row.get("Type"));
        assertEquals("6", row.get("Area2"));
        assertEquals("2", row.get("SeaType"));
        assertEquals("4", row.get("Rank"));
        assertEquals("19812345678", row.get("Mobile"));
        // CustomFieldData stores one field per line, as name, value and a third column separated
        // by tabs. The industry field is on the first line with its picked value, and an empty
        // field keeps an empty middle column.
        assertTrue((String) row.get("CustomFieldData"), ((String) row.get("CustomFieldData")).startsWith("Industry\t物流\t2\nChannel\t\t4"));
        // The contact name typed into the form becomes a Customer_Contact row linked by the new
        // customer's Id.
        assertEquals("钱总", server.row("Select Name From Customer_Contact Where CustomerId=?", row.get("Id")).get("Name"));
    }

    @Test
    public void customerAwaitingAuditIsSentThroughItsAuditFlowAndAgainOnceReturned() throws Exception {
        String token = loggedIn("zhang", "zh2020");
        // Marking customer 1 as awaiting audit makes a save start an audit flow instead of writing
        // directly.
        server.update("Update Customer_List Set Audit='待审核' Where Id=1");
        String flowId = null;
        for (int i = 0; i < 2; i++) {
            final CustomerInfo_Activity form = start(CustomerInfo_Activity.class, "id", "1");
            idleUntil(() -> "华南机电有限公司".equals(text(form, R.id.txtName)));
            form.findViewById(R.id.titlebar_btn_holder).performClick();
            // The save starts WorkFlowStart_Activity with form id 4. The loop runs twice, so the
            // second pass must reuse the flow that was rejected in the first.
            idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
            Intent flow = shadowOf(form).getNextStartedActivity();
            assertEquals(WorkFlowStart_Activity.class.getName(), flow.getComponent().getClassName());
            assertEquals("4|客户审核", flow.getStringExtra("id") + "|" + flow.getStringExtra("name"));
            if (flowId != null) {
                // the returned form is sent again, not a new one
                assertEquals(flowId, flow.getStringExtra("flowId"));
            }
            flowId = flow.getStringExtra("flowId");
            // The flow's stored field links it to customer 1.
            assertEquals("1", server.row("Select FieldValue From WorkFlow_Value Where FlowId=? And Name='Customer'", flowId).get("FieldValue"));
            // Marking the flow as rejected is what lets the next save send the same flowId again.
            server.update("Update WorkFlow_List Set Status='被驳回' Where Id=?", flowId);
        }

        // sent once more and finished by its handler: the customer is audited
        post(server.interfaceUrl() + "/StartSmartForm2", "token", token, "name", "客户审核", "settingId", "6", "formId", "4", "flowId", flowId,
                "fieldsValue", "Customer\t1");
        loggedIn("admin", "ad2020");
        // The approval is done after logging in as another user; once approved, the customer's
        // audit status changes.
        WorkFlowTest.approve(start(NbgzlxqclnextActivity.class, "flowId", flowId), "确定要审核并通过该流程吗？");
        assertEquals("已审核", value("Select Audit From Customer_List Where Id=1"));
    }

    @Test
    public void editCustomerPicksLabelsCustomTagsAndAPhoto() throws Exception {
        loggedIn("zhang", "zh2020");
        final CustomerInfo_Activity form = start(CustomerInfo_Activity.class, "id", "1");
        assertEquals("编辑客户", text(form, R.id.nbtitlebar_title));
        idleUntil(() -> "华南机电有限公司".equals(text(form, R.id.txtName)));
        assertEquals("重点客户", text(form, R.id.txtType));
        assertEquals("广东-广州", text(form, R.id.txtCity));
        assertEquals("老客户", text(form, R.id.txtLabel));
        assertEquals(View.VISIBLE, form.findViewById(R.id.titlebar_btn_holder).getVisibility());

        idleUntil(() -> {
            form.findViewById(R.id.tdLabel).performClick();
            return shadowOf(form).peekNextStartedActivity() != null;
        });
        Intent labels = shadowOf(form).getNextStartedActivity();
        assertEquals(CustomerLabel_Activity.class.getName(), labels.getComponent().getClassName());
        CustomerLabel_Activity chips = Robolectric.buildActivity(CustomerLabel_Activity.class, labels).setup().get();
        // The label screen's first child is the wrap that holds one chip per label. Clicking the
        // first two chips ticks them.
        ViewGroup wrap = (ViewGroup) ((ViewGroup) chips.findViewById(R.id.nbkhaddbq_view)).getChildAt(0);
        wrap.getChildAt(0).performClick();
        wrap.getChildAt(1).performClick();
        chips.findViewById(R.id.titlebar_btn_holder).performClick();
        // Hands the label screen's own result code and intent back to the form. The form shows the
        // labels joined by "|", and they are stored joined by commas.
        shadowOf(form).receiveResult(labels, shadowOf(chips).getResultCode(), shadowOf(chips).getResultIntent());
        assertEquals("老客户|大客户", text(form, R.id.txtLabel));

        // S1: the tag field at index 1 answers request 1 with code 10 and only "label"
        field(form, 1).performClick();
        Intent tags = shadowOf(form).getNextStartedActivity();
        assertEquals(ChooseStringbqActivity.class.getName(), tags.getComponent().getClassName());
        // Only the "label" extra is sent, and the customer's label row stays as it was.
        shadowOf(form).receiveResult(tags, 10, new Intent().putExtra("label", "线上,代理"));
        assertEquals("线上,代理", ((TextView) ((ViewGroup) field(form, 1)).getChildAt(1)).getText().toString());
        assertEquals("老客户|大客户", text(form, R.id.txtLabel));

        // Custom field 3 takes a photo.
        field(form, 3).performClick();
        camera();
        save(form, "修改成功");
        Map<String, Object> row = server.row("Select Label, CustomFieldData From Customer_List Where Id=1");
        assertEquals("老客户,大客户", row.get("Label"));
        String custom = (String) row.get("CustomFieldData");
        // (?s) lets .* run across the line breaks. The uploaded path is a word-character name
        // ending in .jpg, with 9 in the third column.
        assertTrue(custom, custom.contains("Channel\t线上,代理\t4") && custom.matches("(?s).*Quote\t/WebFolder/Upload/\\w+\\.jpg\t9.*"));
    }

    @Test
    public void addContactChecksEachRuleThenSaves() throws Exception {
        loggedIn("zhang", "zh2020");
        final CustomerContactInfo_Activity form = start(CustomerContactInfo_Activity.class, "customerId", "3", "customername", "北辰科技");
        assertEquals("新增联系人", text(form, R.id.nbtitlebar_title));
        assertEquals("北辰科技", text(form, R.id.khaddlxr_text));
        // The contact form builds two custom fields. Its save rules run in order: name, mobile,
        // then contact type.
        idleUntil(() -> ((ViewGroup) form.findViewById(R.id.CustomFields)).getChildCount() == 2);
        save(form, "请填写联系人名称");
        type(form, R.id.khaddlxe_lxrmc, "孙丽");
        save(form, "请填写手机号码");
        type(form, R.id.khaddlxe_lxrsj, "13900139002");
        save(form, "请选择联系人类型");
        choose(form, R.id.khaddlxe_lxrlx_dj, 1);
        form.findViewById(R.id.khaddlxe_lxrxb_dj).performClick();
        // Picking row 1 of the gender popup is expected to store Sex "0".
        pick(1);
        // A mobile number that another contact already has is refused. A new number lets the save
        // go through.
        save(form, "保存失败，系统中可能存在联系方式重复的联系人！");
        type(form, R.id.khaddlxe_lxrsj, "13911112222");
        save(form, "保存成功");
        assertEquals(2, shadowOf(form).getResultCode());
        Map<String, Object> row = server.row("Select * From Customer_Contact Where Name='孙丽'");
        assertEquals("3", row.get("CustomerId"));
        assertEquals("6", row.get("Type"));
        assertEquals("0", row.get("Sex"));
    }

    @Test
    public void editContactTakesAnAvatarAndACameraPhotoForItsField() throws Exception {
        loggedIn("zhang", "zh2020");
        final CustomerContactInfo_Activity form = start(CustomerContactInfo_Activity.class, "id", "1", "customerId", "2", "customername", "东方物流");
        assertEquals("编辑联系人", text(form, R.id.nbtitlebar_title));
        idleUntil(() -> "李经理".equals(text(form, R.id.khaddlxe_lxrmc)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.titlebar_btn_holder).getVisibility());

        // S2: a camera photo for the card field fills the field, not the avatar
        ViewGroup card = (ViewGroup) ((ViewGroup) ((ViewGroup) form.findViewById(R.id.CustomFields)).getChildAt(0)).getChildAt(0);
        card.getChildAt(1).performClick();
        camera();
        save(form, "保存成功");
        Map<String, Object> row = server.row("Select Photo, CustomFieldData From Customer_Contact Where Id=1");
        // The photo for the card field went into CustomFieldData, so Photo stays empty. The Hobby
        // field keeps an empty value.
        assertEquals("", row.get("Photo"));
        assertTrue((String) row.get("CustomFieldData"), ((String) row.get("CustomFieldData")).matches("Card\t/WebFolder/Upload/\\w+\\.jpg\t9\nHobby\t\t1"));

        final CustomerContactInfo_Activity again = start(CustomerContactInfo_Activity.class, "id", "1", "customerId", "2", "customername", "东方物流");
        idleUntil(() -> "李经理".equals(text(again, R.id.khaddlxe_lxrmc)));
        // This image row is the avatar; a camera photo taken here fills Photo.
        again.findViewById(R.id.khaddlxe_img_dj).performClick();
        camera();
        save(again, "保存成功");
        assertTrue(((String) server.row("Select Photo From Customer_Contact Where Id=1").get("Photo")).matches("/WebFolder/Upload/\\w+\\.jpg"));
    }
}
