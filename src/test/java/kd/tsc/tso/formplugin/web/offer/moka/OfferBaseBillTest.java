/*
 * Tests drive the offer bill page through Host: its base-info fields, save, and submit with its
 * dialog, approval bill and workflow. Rows are stored with Fixtures, pages are opened by open()
 * with a status and custom parameters, and stored() re-reads an offer so a test can check what
 * actually reached the store. The tests assert on messages, page status, stored fields and created
 * records, including the approval bill, the workflow process and attachments.
 */
package kd.tsc.tso.formplugin.web.offer.moka;

import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.tsc.tso.Fixtures;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;

/** The offer bill page tso_somk_waitofferbase, its save and its submit (a copy's save: MokaOfferButtonsTest). */
class OfferBaseBillTest {

    /**
     * Status ids used here: PRE_APPLY is an offer still awaiting application, APPLYING one that
     * has been submitted.
     */
    private static final String OFFER = "tso_somk_offerbase";
    private static final long PRE_APPLY = 1010010L;
    private static final long APPLYING = 1010020L;

    @BeforeEach
    void start() {
        Host.start();
    }

    /** An application file. */
    private static long candidate(Object offer) {
        return Fixtures.store("tspr_appfile", "name", "李四", "offer", offer).getLong("id");
    }

    private static long offer(Object... fieldsAndValues) {
        return Fixtures.store(OFFER, fieldsAndValues).getLong("id");
    }

    /** A pending offer filled in for an application. */
    private static long pendingOffer(long appFile, String field, Object value) {
        // Fills every field that submit checks, with an employment date one day ahead. The
        // field/value pair comes last so the caller can override one of them, for example blanking
        // pemploymenttime or setting status to APPLYING.
        return offer("number", "OF-1", "status", PRE_APPLY, "appfile", appFile, "candidatename", "李四", "salarytype", "1",
            "pemploymenttime", new Date(System.currentTimeMillis() + 86_400_000L), field, value);
    }

    /**
     * params holds key/value pairs, each set as a custom parameter. An odd count makes params[i +
     * 1] go past the end of the array.
     */
    private static FormView open(Object pkId, OperationStatus status, Object... params) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tso_somk_waitofferbase");
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return Host.open(parameter);
    }

    /**
     * Accepts Object because getPkValue() returns one; the id is read from its string form.
     */
    private static DynamicObject stored(Object offer) {
        return Fixtures.load(OFFER, Long.parseLong(offer.toString()));
    }

    @Test
    void baseInfoShowsTheWorkAgeAndLimitsTheTemplatesToTheSalaryType() {
        // Only the template whose salarydettype matches the offer's salarytype "1" should be
        // offered in the lookup.
        long monthly = Fixtures.store("tsrbd_offertemplate", "salarydettype", "1").getLong("id");
        Fixtures.store("tsrbd_offertemplate", "salarydettype", "2");
        FormView page = open(offer("candidateworkage", 3, "salarytype", "1"), OperationStatus.VIEW);
        // workage is derived from candidateworkage 3 and shown with a year suffix.
        assertEquals("3年", page.getModel().getValue("workage"));
        assertEquals(singletonList(monthly), page.<BasedataEdit>getControl("template").lookup().stream()
            .map(template -> template.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    void saveStoresANewOrEditedOfferWithANumberAndItsAttachments() {
        long appFile = candidate(null);
        // The appfile custom parameter ties the new offer to the application file.
        FormView page = open(null, OperationStatus.ADDNEW, "appfile", appFile);
        page.setValue("candidatename", "李四");
        page.invokeOperation("save");
        assertEquals(singletonList("success: Offer创建成功。"), page.getMessages());
        assertEquals(Arrays.asList(OperationStatus.VIEW, false), Arrays.asList(page.getStatus(), page.isEnable("candidatename")));
        DynamicObject saved = DataStore.get().query(OFFER, null, null).get(0);
        // Save assigns the first number OF000001, sets PRE_APPLY and records user 1000001 as
        // applicant.
        assertEquals(Arrays.asList("OF000001", PRE_APPLY, 1000001L),
            Arrays.asList(saved.getString("number"), saved.getLong("status.id"), saved.getLong("applicant.id")));
        ListView mine = Host.openList("tso_somk_waitofferbaselist");
        mine.setFilterValue("datarange", "0");
        assertEquals(singletonList(saved.getPkValue()),
            mine.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));

        // Second save edits the same row: the number stays OF000001, the upload is stored under
        // tso_social_offerbase, and the application file points to the offer.
        page = Host.openBill("tso_somk_waitofferbase", saved.getPkValue());
        page.setValue("candidatename", "王五");
        page.child("tso_social_offerattach").<AttachmentPanel>getControl("attachmentpanelap").upload("简历.pdf");
        page.invokeOperation("save");
        assertEquals(singletonList("success: 保存成功。"), page.getMessages());
        saved = stored(saved.getPkValue());
        assertEquals(Arrays.asList("王五", "OF000001"), Arrays.asList(saved.getString("candidatename"), saved.getString("number")));
        assertEquals("简历.pdf", AttachmentServiceHelper.getAttachments("tso_social_offerbase", saved.getPkValue(),
            "attachmentpanelap").get(0).get("name"));
        assertEquals(saved.getPkValue(), Fixtures.load("tspr_appfile", appFile).getLong("offer.id"));
    }

    @Test
    void saveRefusesACandidateWithAValidOfferAndAnOfferNoLongerPending() {
        // The candidate's application file already holds an APPLYING offer, so save is refused
        // with a tip.
        FormView page = open(null, OperationStatus.ADDNEW, "appfile", candidate(offer("status", APPLYING)));
        page.invokeOperation("save");
        assertEquals(singletonList("tip: 候选人已存在有效的Offer或入职协同单据。"), page.getMessages());

        long submitted = offer("status", PRE_APPLY);
        page = open(submitted, OperationStatus.EDIT);
        DynamicObject stored = stored(submitted);
        // The status is changed in the store after the page opened, so save must check the stored
        // status, not the page's. The blank candidatename shows nothing was written.
        stored.set("status", Fixtures.load("tso_offerstatus", APPLYING));
        DataStore.get().save(stored);
        page.setValue("candidatename", "王五");
        page.invokeOperation("save");
        assertEquals(singletonList("tip: 只有待申请的Offer可以保存。"), page.getMessages());
        assertEquals("", stored(submitted).getString("candidatename"));
    }

    @Test
    void submitAsksTheApplyContentThenCreatesTheApprovalBillAndSendsTheOfferToApproval() {
        // isdelete false is a harmless override, since pendingOffer needs one field/value pair.
        long offer = pendingOffer(candidate(null), "isdelete", false);
        FormView page = Host.openBill("tso_somk_waitofferbase", offer);
        page.invokeOperation("submit");
        FormView dialog = page.child("tso_somk_offersubmitpage");
        // Ticked boxes become 1 in the bill's applycontent JSON and all others 0.
        dialog.setValue("resume", true);
        dialog.setValue("offer_letter", true);
        dialog.click("ok");

        assertEquals(singletonList("success: 提交成功。"), page.getMessages());
        assertEquals(Arrays.asList(OperationStatus.VIEW, false), Arrays.asList(page.getStatus(), page.isEnable("candidatename")));
        assertEquals(1, DataStore.get().query("tso_somk_offerapproveinfo", null, null).size());
        // Submit creates one approval bill OA000001 with bill status and entry audit status B. It
        // then writes that number back to the offer, moves the offer to APPLYING and starts a
        // running workflow keyed by the bill id.
        DynamicObject bill = OfferBillServiceHelper.getInstance().queryByOfferId(offer);
        assertEquals(Arrays.asList("OA000001", "B", "B"), Arrays.asList(bill.getString("billno"), bill.getString("billstatus"),
            bill.getDynamicObjectCollection("entryentity").get(0).getString("offerauditstatus")));
        assertEquals(JSON.parseObject("{offer:0,resume:1,original_resume:0,appraise:0,offer_letter:1,arf:0}"),
            JSON.parseObject(bill.getString("applycontent")));
        assertEquals(Arrays.asList(APPLYING, "OA000001"), Arrays.asList(page.getModel().getDataEntity().getLong("status.id"),
            stored(offer).getString("offerauditno")));
        DynamicObject process = DataStore.get().query("wf_procinst", null, null).get(0);
        assertEquals(Arrays.asList(bill.getPkValue().toString(), "running"),
            Arrays.asList(process.getString("businesskey"), process.getString("state")));
    }

    @Test
    void submitRefusesMissingInfoAnOfferInApprovalOrNoWorkflowAndPassesAtOnceWithoutApproval() {
        long appFile = candidate(null);
        // A blank employment date is refused, and the tip names the missing field.
        FormView page = open(pendingOffer(appFile, "pemploymenttime", null), OperationStatus.VIEW);
        page.invokeOperation("submit");
        assertEquals(singletonList("tip: 请填写完整的Offer信息：拟入职日期。"), page.getMessages());

        page = open(pendingOffer(appFile, "status", APPLYING), OperationStatus.VIEW);
        page.invokeOperation("submit");
        assertEquals(singletonList("tip: 只有待申请的Offer可以提交。"), page.getMessages());

        // With process definition 1 deleted, no workflow matches, so the dialog's ok reports an
        // error and the offer stays PRE_APPLY.
        DataStore.get().delete("wf_procdef", singletonList(1L));
        long offer = pendingOffer(appFile, "isdelete", false);
        page = open(offer, OperationStatus.VIEW);
        page.invokeOperation("submit");
        page.child("tso_somk_offersubmitpage").click("ok");
        assertEquals(singletonList("error: 未匹配到工作流，请先完成相关流程配置。"), page.getMessages());
        assertEquals(PRE_APPLY, stored(offer).getLong("status.id"));

        // Turning the offerapprove parameter off skips the dialog and approval, and submit moves
        // the offer straight to 1010030 (APPLY_PASS in the list test).
        DynamicObject approve = DataStore.get().query("bos_appparam", new QFilter("key", "=", "offerapprove").toArray(), null).get(0);
        approve.set("value", false);
        DataStore.get().save(approve);
        offer = pendingOffer(appFile, "isdelete", false);
        page = open(offer, OperationStatus.VIEW);
        page.invokeOperation("submit");
        assertEquals(singletonList("success: 提交成功。"), page.getMessages());
        assertEquals(1010030L, stored(offer).getLong("status.id"));
    }
}
