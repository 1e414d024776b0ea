/*
 * Hosts a tab page that shows one of two embedded offer lists: the pending tab opens the
 * tso_somk_waitofferbase list and the applied tab opens the tso_somk_offerbaseinfo list, each
 * inside its own container. Both go through loadOfferList, which builds a list show parameter and,
 * depending on a status marker, adds a filter on offer status, offer audit number and bill status
 * that splits offers into not yet applied and applied. The pending list loads when the page binds,
 * and the applied list loads only once its tab is selected.
 */
package kd.tsc.tso.formplugin.web.offer.moka;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

public class MokaOfferTagListPlugin extends HRDataBaseList implements TabSelectListener {

    /**
     * Status markers passed to loadOfferList to choose its filter; only the "hasapply" value also
     * matches a tab key.
     */
    private static final String WAIT_APPLY = "waitapply";

    private static final String HAS_APPLY = "hasapply";

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        // Tab keys other than pendingapply and hasapply load nothing.
        switch (tabKey) {
            case "pendingapply":
                loadPendingApplyList();
                break;
            case "hasapply":
                loadHasApplyList();
                break;
            default:
                break;

        }
    }



    private void loadHasApplyList() {
        loadOfferList("tso_somk_offerbaseinfo", "hasapplylist", HAS_APPLY);
    }

    private void loadOfferList(String formId, String tabLabelName, String status) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(formId);
        listShowParameter.getOpenStyle().setTargetKey(tabLabelName);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        if (HRStringUtils.equals(WAIT_APPLY, status)) {
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            //限定“待生成申请”状态的offer
            QFilter statusFilter = new QFilter("status", "=", OfferStatus.PRE_APPLY.getCode());
            //offer申请单号为空，或申请单号不为空且单据状态为F
            QFilter auditNoFilter = new QFilter("offerauditno", "=", " ");
            QFilter auditNoNotNullFilter = new QFilter("offerauditno", "!=", " ");
            QFilter billStatusFilter = new QFilter("billstatus", "=", "F");
            auditNoNotNullFilter.and(billStatusFilter);
            // Combined, a row qualifies when its status equals the pre-apply code and either its
            // audit number equals a single space, or the audit number differs from it and the bill
            // status is F.
            listFilterParameter.getQFilters().add(statusFilter.and(auditNoFilter.or(auditNoNotNullFilter)));
            listShowParameter.setListFilterParameter(listFilterParameter);
        } else if (HRStringUtils.equals(HAS_APPLY, status)) {
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            //非待生成申请状态的offer
            QFilter statusFilter = new QFilter("status", "!=", OfferStatus.PRE_APPLY.getCode());
            //或offer申请单已创建且单据状态不为F
            QFilter auditNoFilter = new QFilter("offerauditno", "!=", " ");
            QFilter billStatusFilter = new QFilter("billstatus", "!=", "F");
            // Combined, a row qualifies when its status is not the pre-apply code, or when its
            // audit number differs from a single space and its bill status is not F. This is the
            // logical negation of the pending condition, so apart from null values each offer
            // lands in exactly one of the two lists.
            listFilterParameter.getQFilters().add(statusFilter.or(auditNoFilter.and(billStatusFilter)));
            listShowParameter.setListFilterParameter(listFilterParameter);
        }
        getView().showForm(listShowParameter);

        // After showing the embedded list, its view is fetched by page id; when found, its actions
        // are sent so it updates in this response, and when null nothing more is done.
        IFormView listView = this.getView().getView(listShowParameter.getPageId());
        if (null != listView) {
            getView().sendFormAction(listView);
        }
    }

    private void loadPendingApplyList() {
        loadOfferList("tso_somk_waitofferbase", "pendingapplylist", WAIT_APPLY);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = getView().getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Loads the pending list on bind so the page opens with it shown.
        loadPendingApplyList();
    }

}
