/*
 * List page for induction collaboration records (tso_inductioninfo). setFilter hides rows flagged
 * as deleted and sorts by modify time, newest first. filterContainerInit presets common filter
 * defaults from the page's custom params. A click on the candidate name link opens that row's form
 * read-only in a new tab. After a successful delete, the selected rows are flagged deleted, a
 * success notice is shown and the list is refreshed.
 */
package kd.tsc.tso.formplugin.web.offer.integrated;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * 入职协同列表
 */
public class InductionManageListPlugin extends HRDataBaseList {
    private final static Log logger = LogFactory.getLog(InductionManageListPlugin.class);

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs hyperLinkClickArgs) {
        super.billListHyperLinkClick(hyperLinkClickArgs);
        // Cancelling the default link handling means only the custom page below opens.
        hyperLinkClickArgs.setCancel(true);

        // The key comes from the list's current row, which is the row whose link was clicked.
        Long inductionPk = getCurrentRowPk(); // 获得当前行的Primary Key
        // Only "candidatename" opens a page. Clicks on other link fields do nothing because the
        // default handling is already cancelled.
        switch (hyperLinkClickArgs.getFieldName()) {
            // 点击是哪个字段
            case "candidatename":  // 点击是候选人名字时。
                showInductionInfoPage(inductionPk);
                break;
        }
    }

    // 注册相应事件的监听
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册菜单项鼠标点击事件监听
        this.addItemClickListeners(new String[] {});
    }

    private Long getCurrentRowPk() {
        // 当前用户选中的一行
        IListView listView = (IListView)getView();
        ListSelectedRow listSelectedRow = listView.getCurrentSelectedRowInfo();
        // The primary key value is cast to Long, which assumes a numeric key.
        return (Long)listSelectedRow.getPrimaryKeyValue();
    }

    private void showInductionInfoPage(Long inductionPk) {
        BillShowParameter inductionFormShowParam = new BillShowParameter();
        // 登记需要打开的form标识ID
        inductionFormShowParam.setFormId("tso_inductioninfo");
        // 在主页面新标签页打开
        inductionFormShowParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        // 页面初始状态为浏览态
        inductionFormShowParam.setStatus(OperationStatus.VIEW);
        // 登记各个不同Pk的页面，各自pageId不一样
        inductionFormShowParam.setPkId(inductionPk);
        // The pageId joins the list's pageId and the record key, for example "p1" + 101 gives
        // "p1101". Reopening the same record reuses its pageId, and each record gets its own tab.
        inductionFormShowParam.setPageId(getView().getPageId() + inductionPk);

        getView().showForm(inductionFormShowParam);
    }

    // 过滤掉已删除数据
    @Override
    public void setFilter(SetFilterEvent event) {
        // Only one filter is added even though room is reserved for two.
        List<QFilter> filters = Lists.newArrayListWithExpectedSize(2);
        // Keeps only rows whose isdelete equals the not-deleted code, so records marked deleted
        // are hidden.
        QFilter sourceQFilter = new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode());
        filters.add(sourceQFilter);
        event.setCustomQFilters(filters);
        // Newest modified records come first.
        event.setOrderBy("modifytime desc");
        // The custom filters and order are set before the base class handles the event.
        super.setFilter(event);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // Only whether "type" is present matters; its value is never read.
        Object type = customParams.get("type");

        List<FilterColumn> commonFilterColumnList = args.getCommonFilterColumns();
        String inductionStatus = getView().getFormShowParameter().getCustomParam("inductionstatus");
        commonFilterColumnList.forEach(commonFilterColumn -> {
            if ("inductionstatus".equals(commonFilterColumn.getFieldName())) {
                // The inductionstatus filter defaults to the opener's "inductionstatus" param.
                // When that param is absent, the default is null.
                commonFilterColumn.setDefaultValue(inductionStatus);
            }

            if (type != null && "recrutyp.name".equals(commonFilterColumn.getFieldName())) {
                // When any "type" param is present, the recruitment type filter defaults to
                // "1020".
                commonFilterColumn.setDefaultValue("1020");
            }
        });

        super.filterContainerInit(args);
    }

    // 删除操作后刷新
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();

        if (HRStringUtils.equals(operateKey, "delete")) {
            // Only a successful delete leads to the primary keys of the selected rows being sent
            // to markDeleted, a success notice and a list refresh.
            if (args.getOperationResult().isSuccess()) {
                // 删除即标记为已删除
                InductionFormHelper.Singleton.INSTANCE.getInstance().markDeleted(((IListView) getView()).getSelectedRows()
                    .stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList()));
                getView().showSuccessNotification(OfferDeleteMultiLangConstants.deleteSuccess());
                // 刷新列表
                getView().invokeOperation("refresh");
            }
        }
    }
}
