/*
 * Checks and performs the ending of inductions. canExecute loads each id and sorts it either into
 * the pass ids or into a failure entry holding the record number and an error code, then returns
 * the judged result. stopInduction takes the passed ids and writes the end status, the reason
 * type, the reason and the free text onto each record in one update. stopInduction does not check
 * status again, so canExecute is meant to run first.
 */
package kd.tsc.tso.business.domain.induction.service.endIdc;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.common.dto.InductionEndResVo;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;

/**
 * 终止入职：校验和终止
 */
public class InductionEndService {

    private static final InductionEndService INSTANCE = new InductionEndService();

    private final HRBaseServiceHelper inductionHelper = new HRBaseServiceHelper("tso_inductioninfo");

    public static InductionEndService getInstance() {
        return INSTANCE;
    }

    /**
     * 逐条校验入职协同：不存在或已删除、已终止入职和已入职的不能终止入职
     */
    public OfferVerifyResult canExecute(List<Long> inductionIds) {
        OfferVerifyResult result = new OfferVerifyResult();
        for (Long inductionId : inductionIds) {
            DynamicObject induction = inductionHelper.queryOne(inductionId);
            // Checks run in order and the first match wins, so a deleted record reports error 001
            // even if it was also ended.
            OfferErrorEnum error = verify(induction);
            if (error == null) {
                result.getPassIds().add(inductionId);
            } else {
                result.getFailInfos().add(new VerifyOfferFailedInfo(inductionId,
                    induction == null ? "" : induction.getString("number"), error));
            }
        }
        return result.judge();
    }

    private static OfferErrorEnum verify(DynamicObject induction) {
        if (induction == null || induction.getBoolean("isdelete")) {
            return OfferErrorEnum.INDUCTION_END_ERR_001;
        }
        InductionStatus status = InductionStatus.getInductionStatus(induction.getString("inductionstatus"));
        if (status == InductionStatus.END_INDUCTION) {
            return OfferErrorEnum.INDUCTION_END_ERR_002;
        }
        // Any status other than ended or inducted passes.
        return status == InductionStatus.INDUCTED ? OfferErrorEnum.INDUCTION_END_ERR_003 : null;
    }

    /**
     * 终止校验通过的入职协同，记下终止原因类型、终止原因和说明
     *
     * @return 是否终止成功
     */
    public boolean stopInduction(List<Long> passIds, InductionEndResVo endResVo) {
        // Ids that are not found are skipped. When nothing matches, or when the request is null,
        // the method returns false and writes nothing.
        DynamicObject[] inductions = inductionHelper.query("id", new QFilter("id", "in", passIds).toArray());
        if (inductions.length == 0 || endResVo == null) {
            return false;
        }
        // Both reasons are loaded once and shared by every record in the batch.
        DynamicObject reasonType = new HRBaseServiceHelper("tso_endreasontype").queryOne(endResVo.getEndIdcReasonTypeId());
        DynamicObject reason = new HRBaseServiceHelper("tso_endreason").queryOne(endResVo.getEndIdcReasonId());
        for (DynamicObject induction : inductions) {
            induction.set("inductionstatus", InductionStatus.END_INDUCTION.getCode());
            induction.set("endidcreasontype", reasonType);
            induction.set("endidcreason", reason);
            induction.set("breakupreasontext", endResVo.getEndIdcReasonText());
        }
        inductionHelper.update(inductions);
        return true;
    }
}
