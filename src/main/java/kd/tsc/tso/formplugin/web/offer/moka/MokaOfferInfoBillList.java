/*
 * Backs a list of offers whose tpsys is not the KD code and that are not deleted: setFilter builds
 * that base filter, adds any permission filter from the OfferListService extension point, rewrites
 * a datarange "0" choice and sorts by latest modification. For each page, beforePackageData
 * queries the visible offers once with extra status and reason fields and keeps the array in
 * myPageCache. packageData reads that array to format the work-age and latest-reason cells, and
 * afterBindData reads it to colour status cells. Audit-number hyperlinks open the offer bill or
 * the letter validity change bill, and closing either refreshes this list.
 */
package kd.tsc.tso.formplugin.web.offer.moka;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sdk.tsc.tso.extpoint.OfferListService;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferQFilterHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferStatusHelper;
import kd.tsc.tso.business.domain.offer.service.OfferListLimitService;
import kd.tsc.tso.business.domain.offer.service.OfferReasonShowService;
import kd.tsc.tso.common.enums.TPSysEnum;
import kd.tsc.tso.common.util.OfferShowParamUtils;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

import org.apache.commons.lang3.tuple.Pair;

public class MokaOfferInfoBillList extends HRDataBaseList {

    private static final Log logger = LogFactory.getLog(MokaOfferInfoBillList.class);

    //当前页面分录缓存
    private static final String CACHE_KEY_CURRENT_PAGE_DATA = "curPageData";
    /**
     * Per-instance store, recreated in setView, that carries the current page's offer array from
     * beforePackageData to packageData and afterBindData; it holds only the latest page, so each
     * new page overwrites the previous one.
     */
    private Map<String, Object> myPageCache;

    @Override
    public void setView(IFormView formView) {
        super.setView(formView);
        //内部缓存
        myPageCache = Maps.newHashMapWithExpectedSize(4);
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        switch (fieldName) {
            // The letter-status column dropdown is limited by its helper filter and sorted by the
            // index field.
            case "offerletter.letterstatus.number":
                args.addCustomQFilter(OfferQFilterHelper.getOfferLetterStatusFilter());
                args.setOrderBy("index");
                break;

            case "offerletter.replystatus.number":
                args.addCustomQFilter(OfferQFilterHelper.getOfferReplyStatusFilter());
                break;

            case "offerletter.datastatus.number":
                args.addCustomQFilter(OfferQFilterHelper.getOfferLetterDataStatusFilter());
                break;

            default:
                break;
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // Runs first so that a datarange value of "0" in the incoming filters is swapped for the
        // creator filter before the base and permission filters are appended.
        handleDataRangeFilterMine(setFilterEvent);
        // Base filter: drop offers whose tpsys is the KD code and keep only rows whose isdelete
        // flag is the not-deleted code.
        QFilter sourceQFilter = new QFilter("tpsys", "!=", TPSysEnum.KD.getCode());
        sourceQFilter.and(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));
        HRPluginProxy<OfferListService> proxy = HRPlugInProxyFactory.create(new OfferListLimitService(), OfferListService.class,
                "kd.sdk.tsc.tso.extpoint.OfferListService#getPermFilter", null);
        // The callback ANDs a non-null permission filter from the service into sourceQFilter; a
        // null service or a null filter leaves the base filter unchanged, and the null return
        // value is not used.
        proxy.callReplaceIfPresent(service -> {
            if (service != null) {
                QFilter permFilter = service.getPermFilter(setFilterEvent);
                if (permFilter != null) {
                    logger.info("setFilter permFilter: {}", permFilter);
                    sourceQFilter.and(permFilter);
                }
            }
            return null;
        });
        // Added only after the callback, so the list query sees the base conditions together with
        // any permission filter.
        setFilterEvent.getQFilters().add(sourceQFilter);

        super.setFilter(setFilterEvent);
        // Orders rows by modification time, newest first, once the parent handler has run.
        setFilterEvent.setOrderBy("modifytime desc");
    }

    /**
     * 过滤f7的字段
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent beforeFilterF7SelectEvent) {
        super.filterContainerBeforeF7Select(beforeFilterF7SelectEvent);
        String fieldName = beforeFilterF7SelectEvent.getFieldName();
        // The company, reply-status and letter-status pickers replace their filter list with a
        // single helper filter, while the data-status picker only adds its helper filter to
        // whatever filters are already there.
        switch (fieldName) {
            case "pecompany.number":
                QFilter peCompanyFilter = OfferQFilterHelper.getPeCompanyFilter();
                beforeFilterF7SelectEvent.setQfilters(Collections.singletonList(peCompanyFilter));
                break;

            case "offerletter.replystatus.number":
                QFilter replyStatusFilter = OfferQFilterHelper.getOfferReplyStatusFilter();
                beforeFilterF7SelectEvent.setQfilters(Collections.singletonList(replyStatusFilter));
                break;

            case "offerletter.letterstatus.number":
                QFilter letterStatusFilter = OfferQFilterHelper.getOfferLetterStatusFilter();
                beforeFilterF7SelectEvent.setQfilters(Collections.singletonList(letterStatusFilter));
                break;

            case "offerletter.datastatus.number":
                beforeFilterF7SelectEvent.addCustomQFilter(OfferQFilterHelper.getOfferLetterDataStatusFilter());
                break;

            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        //设置状态颜色
        if (eventObject.getSource() instanceof BillList) {
            BillList billList = (BillList) eventObject.getSource();
            DynamicObject[] dynamicObjects = (DynamicObject[]) myPageCache.get(CACHE_KEY_CURRENT_PAGE_DATA);
            IListView view = (IListView) this.getView();
            List<CellStyle> cellStyleListOfStatus = OfferStatusHelper.getCellStyleListOfStatus(view, dynamicObjects);
            billList.setCellStyle(cellStyleListOfStatus);
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> listColumns = args.getListColumns();
        //设置冻结
        listColumns.get(0).setFixed(true);
    }

    @Override
    public void packageData(PackageDataEvent packageDataEvent) {
        super.packageData(packageDataEvent);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) packageDataEvent.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // packageData fires per cell, so only the lastedreason and workage columns are reformatted
        // here; every other column keeps the value the parent set.
        if (HRStringUtils.equals("lastedreason", fieldKey)) {
            setLastedReasonDesc(packageDataEvent);
        } else if (HRStringUtils.equals("workage", fieldKey)) {
            setWorkAge(packageDataEvent);
        }
    }

    private void setWorkAge(PackageDataEvent packageDataEvent) {
        DynamicObject current = getCurrentDtFromOthPropertyCache(packageDataEvent.getRowData());
        // With no cached offer for this row, the cell keeps its unformatted value.
        if (Objects.isNull(current)) {
            return;
        }
        int workAge = current.getInt("candidateworkage");
        if (!HRObjectUtils.isEmpty(workAge)) {
            String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workAge);
            packageDataEvent.setFormatValue(workYearShow);
        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent beforePackageDataEvent) {
        super.beforePackageData(beforePackageDataEvent);
        DynamicObjectCollection pageDatas = beforePackageDataEvent.getPageData();
        // Collects the id of every row on the page so the extra fields come from one query instead
        // of one per cell; for a page of 20 rows this is one query over 20 ids, and each later
        // cell lookup scans at most 20 cached offers.
        List<Long> offerIdList = new ArrayList<>(pageDatas.size());
        //获取其他字段
        pageDatas.stream().forEach(data -> offerIdList.add(data.getLong("id")));
        // The reason column reads offerletter, inductionstatus and breakupreasontext from the
        // cache, and the work-age column reads candidateworkage.
        String selectProperties = OfferUtils.getSelectProperties(new String[]{"status", "offerletter", "offerabandondesc",
                "launchinderrdesc", "breakupreasontext", "inductionstatus", "candidateworkage"});

        DynamicObject[] pageOffers = OfferServiceHelper.getInstance().queryOfferByIdList(offerIdList, selectProperties);
        //缓存当前页数据
        myPageCache.put(CACHE_KEY_CURRENT_PAGE_DATA, pageOffers);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Both bill pages opened from hyperlinks register the "offerInfoPageClose" action, so on
        // their close any returned data is shown as a success message, and the list is refreshed
        // even when nothing is returned.
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "offerInfoPageClose")) {
            Optional.ofNullable(closedCallBackEvent.getReturnData())
                    .ifPresent(msg -> {
                        this.getView().showSuccessNotification(msg.toString());
                    });
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        super.beforeShowBill(evt);
        // Bills opened from this list open read-only, both as form status and as bill status.
        evt.getParameter().setStatus(OperationStatus.VIEW);
        evt.getParameter().setBillStatus(BillOperationStatus.VIEW);
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs hyperLinkClickArgs) {
        super.billListHyperLinkClick(hyperLinkClickArgs);
        // Reads the selected row's key before dispatching; for the two audit-number links the
        // default open is cancelled and a specific bill page is shown, while other links keep
        // their default behaviour.
        Long offerPk = getCurrentRowPk();
        switch (hyperLinkClickArgs.getFieldName()) {
            case "offerauditno":
                hyperLinkClickArgs.setCancel(true);
                showOfferBillPage(offerPk);
                break;

            case "letterauditno":
                hyperLinkClickArgs.setCancel(true);
                showChangeLetterBillPage(offerPk);
                break;

            default:
                break;
        }
    }

    private Long getCurrentRowPk() {
        IListView listView = (IListView) this.getView();
        ListSelectedRow listSelectedRow = listView.getCurrentSelectedRowInfo();
        // The primary key is cast directly to Long, so the list's key must be a Long.
        return (Long) listSelectedRow.getPrimaryKeyValue();
    }

    private void showOfferBillPage(Long offerId) {
        DynamicObject offerById = OfferServiceHelper.getInstance().getOfferById(offerId);
        String auditNo = offerById.getString("offerauditno");
        // The offer's stored audit number is used to find the offer bill; if none is found the
        // click does nothing.
        DynamicObject offerBillDt = OfferBillServiceHelper.getInstance().queryOneByAuditNo(auditNo, "id");
        if (HRObjectUtils.isEmpty(offerBillDt)) {
            return;
        }
        // The bill opens with this view's page id passed to the parameter helper and with a close
        // callback under the shared action id, so closedCallBack can notify and refresh.
        FormShowParameter offerBillParam = OfferShowParamUtils.getOfferBillParam(offerBillDt.getLong("id"), this.getView().getPageId());
        CloseCallBack closeCallBack = new CloseCallBack(this, "offerInfoPageClose");
        offerBillParam.setCloseCallBack(closeCallBack);

        this.getView().showForm(offerBillParam);
    }

    private void showChangeLetterBillPage(Long offerId) {
        DynamicObject offerById = OfferServiceHelper.getInstance().getOfferById(offerId);
        String auditNo = offerById.getString("letterauditno");
        DynamicObject dynamicObject = ChangeLetterBillHelper.getInstance().queryOneByAuditNo(auditNo);
        // The caption names the candidate, reached through the change bill's offerletter and then
        // its appfile, and is placed into the localized caption template at {0}.
        String name = dynamicObject.getDynamicObject("offerletter").getDynamicObject("appfile").getString("name");
        FormShowParameter offerBillParam = OfferShowParamUtils.getChangeLetterBillParam(dynamicObject.getLong("id"), this.getView().getPageId());
        offerBillParam.setCaption(MessageFormat.format(ResManager.loadKDString("Offer Letter有效期变更申请单{0}。", "ChangeLetterRecordDynPlugin_1", "tsc-tso-formplugin"), name));
        CloseCallBack closeCallBack = new CloseCallBack(this, "offerInfoPageClose");
        offerBillParam.setCloseCallBack(closeCallBack);
        // Unlike the offer bill path, view status is set explicitly on this parameter.
        offerBillParam.setStatus(OperationStatus.VIEW);
        this.getView().showForm(offerBillParam);
    }

    /**
     * 1.获取生效的展示原因，取第一个
     * 2.从offer或offer letter相应字段获取展示内容
     */
    private void setLastedReasonDesc(PackageDataEvent packageDataEvent) {
        DynamicObject current = getCurrentDtFromOthPropertyCache(packageDataEvent.getRowData());
        if (Objects.isNull(current)) {
            return;
        }
        //获取到所有的配置，其中left为endable为true的，key为字段名，right为endable为false的，key为字段名
        Pair<List<String>, List<String>> pair = OfferReasonShowService.getShowReason(current, true);
        List<String> showReasons = pair.getLeft();
        if (showReasons.isEmpty()) {
            return;
        }
        logger.info("showReasons: {}", showReasons);
        // Only the first enabled reason field counts, and later steps override earlier ones: for
        // example, if that field exists on both the offer and its letter, the letter's value wins,
        // and if inductionstatus is "3", breakupreasontext replaces either.
        String reason = showReasons.get(0);
        String value = "";
        if (OfferUtils.checkHasProperty(current, reason)) {
            value = current.getString(reason);
        }
        DynamicObject letter = current.getDynamicObject("offerletter");
        if (!HRObjectUtils.isEmpty(letter) && OfferUtils.checkHasProperty(letter, reason)) {
            Object reasonObj = letter.get(reason);
            logger.info("reasonObj: {}", reasonObj);
            // When the letter field holds a referenced object, its name is shown; otherwise its
            // plain string value is shown.
            if (reasonObj instanceof DynamicObject) {
                value = letter.getString(reason + ".name");
            } else {
                value = letter.getString(reason);
            }
        }
        String inductionStatus = current.getString("inductionstatus");
        if (HRStringUtils.isNotEmpty(inductionStatus) && HRStringUtils.equals("3", inductionStatus)) {
            value = current.getString("breakupreasontext");
        }
        // value stays empty when neither the offer nor the letter has the reason property and
        // inductionstatus is not "3".
        packageDataEvent.setFormatValue(value);
    }

    /**
     * 根据当前行id，从缓存里取出对应的分录行
     *
     * @param dynamicObject:当前行数据
     */
    private DynamicObject getCurrentDtFromOthPropertyCache(DynamicObject dynamicObject) {
        // Returns null when the cache is absent or is not an offer array, or when no cached offer
        // has the row's id; the match is a linear scan comparing ids with equals.
        Object offerCache = myPageCache.get(CACHE_KEY_CURRENT_PAGE_DATA);
        if (Objects.isNull(offerCache)) {
            return null;
        }
        if (!(offerCache instanceof DynamicObject[])) {
            return null;
        }
        Long currentRowId = dynamicObject.getLong("id");
        DynamicObject[] dynamicObjects = (DynamicObject[]) offerCache;
        Optional<DynamicObject> optional = Arrays.stream(dynamicObjects).filter(offer -> currentRowId.equals(offer.getLong("id")))
                .findFirst();
        return optional.orElse(null);
    }

    /**
     * datarange=0时，替换为当前用户创建的offer过滤条件
     */
    private void handleDataRangeFilterMine(SetFilterEvent setFilterEvent) {
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        // Entries are replaced in place, so the list size never changes and the index loop stays
        // in bounds; a datarange filter with any value other than "0" is left untouched.
        for (int i = 0; i < setFilterEvent.getQFilters().size(); i++) {
            String property = qFilters.get(i).getProperty();
            if (HRStringUtils.equals(property, "datarange")) {
                String val = (String) qFilters.get(i).getValue();
                if (HRStringUtils.equals("0", val)) {
                    qFilters.set(i, OfferQFilterHelper.mineCreateOfferFilter());
                }
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        IFormView parentView = this.getView().getParentView();
        // When this list sits inside a page whose form id is tso_somk_offerlist, closing it also
        // closes that parent and sends the parent view's actions with this response.
        if (parentView != null && HRStringUtils.equals(parentView.getFormShowParameter().getFormId(), "tso_somk_offerlist")) {
            parentView.invokeOperation("close");
            getView().sendFormAction(parentView);
        }
    }

}
