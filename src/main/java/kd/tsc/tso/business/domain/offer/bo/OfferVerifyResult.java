/*
 * Collects the outcome of checking a batch of Offers for one button action: the ids that passed
 * and one failure record for each Offer that failed. Callers fill the two lists and then call
 * judge to derive the result code.
 */
package kd.tsc.tso.business.domain.offer.bo;

import java.util.ArrayList;
import java.util.List;

import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * 按钮校验结果：通过的Offer和失败的信息
 */
public class OfferVerifyResult {

    /**
     * Null until judge runs, then the code of one OfferVerifyResultEnum value.
     */
    private Integer resultType;
    /**
     * Both lists start empty, so judge only meets null if a setter passed one in.
     */
    private List<Long> passIds = new ArrayList<>();
    private List<VerifyOfferFailedInfo> failInfos = new ArrayList<>();

    public Integer getResultType() {
        return resultType;
    }

    public void setResultType(Integer resultType) {
        this.resultType = resultType;
    }

    public List<Long> getPassIds() {
        return passIds;
    }

    public void setPassIds(List<Long> passIds) {
        this.passIds = passIds;
    }

    public List<VerifyOfferFailedInfo> getFailInfos() {
        return failInfos;
    }

    public void setFailInfos(List<VerifyOfferFailedInfo> failInfos) {
        this.failInfos = failInfos;
    }

    /**
     * 按通过和失败的条数定出结果类型
     */
    public OfferVerifyResult judge() {
        // An empty pass list decides first, so no passes and no failures still gives all-fail.
        // Example: 2 passed and 1 failed gives part-pass, and 3 passed with 0 failed gives
        // all-pass.
        OfferVerifyResultEnum type = passIds.isEmpty() ? OfferVerifyResultEnum.ALL_FAIL
            : failInfos.isEmpty() ? OfferVerifyResultEnum.ALL_PASS : OfferVerifyResultEnum.PART_PASS;
        resultType = type.getCode();
        // Returns itself so building the result and judging it can be chained.
        return this;
    }
}
