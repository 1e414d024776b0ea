package kd.tsc.tso.business.domain.offer.service.approve;

import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;

/**
 * Offer审批
 */
public class OfferApproveService {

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
}
