/*
 * Supports offer approval. It reads the approval-needed setting, copies edited offer fields from
 * an approval bill onto the offer, and shows the candidate's resume read-only in a tab. An enum
 * holder provides one shared instance.
 */
package kd.tsc.tso.business.domain.offer.service.approve;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tspr.business.domain.appfile.form.AppFileTabHelper;

/**
 * Offer审批
 */
public class OfferApproveService {

    /**
     * The enum holds the singleton, which is created once when the enum is first used.
     */
    public enum Singleton {
        INSTANCE;

        private final OfferApproveService instance = new OfferApproveService();

        public OfferApproveService getInstance() {
            return instance;
        }
    }

    /**
     * 参数配置中提交Offer是否需要审批
     */
    public boolean isNeedApprove() {
        return OfferParamConfigService.getInstance().isOfferNeedApprove();
    }

    /**
     * 保存Offer审批单前，单据上编辑的Offer信息复制到Offer
     */
    public void copyDynamicObject(IFormPlugin plugin, DynamicObject bill, DynamicObject offer) {
        // Uses the bill as the source and the offer as the target.
        copyOfferInfo(bill, offer);
    }

    /**
     * 复制Offer信息：审批单和Offer都有的字段，id和单据状态除外
     */
    public void copyOfferInfo(DynamicObject from, DynamicObject to) {
        // Only properties that exist by name on both entity types are copied. Properties that
        // exist only on the source are dropped.
        for (IDataEntityProperty property : from.getDataEntityType().getProperties()) {
            String name = property.getName();
            // id and billstatus are skipped, so the target keeps its own identity and status.
            boolean copied = !"id".equals(name) && !"billstatus".equals(name);
            if (copied && to.getDataEntityType().getProperties().get(name) != null) {
                to.set(name, from.get(name));
            }
        }
    }

    /**
     * 在页签中以查看态显示候选人的简历
     */
    public void showResumePage(String tabKey, AbstractFormPlugin plugin, DynamicObject appRes) {
        AppFileTabHelper.showAppResPage(tabKey, "", plugin, appRes, OperationStatus.VIEW);
    }
}
