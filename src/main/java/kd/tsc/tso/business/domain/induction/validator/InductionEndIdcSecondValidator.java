/*
 * Checks again, when an end-induction dialog is confirmed, the inductions behind it. Instead of
 * the base flow's dialog parameter, it collects ids from the parent view: every selected row of a
 * list, or the primary key of a bill page. Only when every id fails the end service's check is the
 * operation cancelled and the failure shown; a partial pass lets the operation go on.
 */
package kd.tsc.tso.business.domain.induction.validator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.tsc.tso.business.domain.induction.service.endIdc.InductionEndService;
import kd.tsc.tso.business.domain.moka.offer.validator.AbstractOfferSecondValidator;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * 终止入职的二次校验：弹窗确认时重新校验打开弹窗的列表所选或单据的入职协同，全部不通过则取消并提示
 */
public class InductionEndIdcSecondValidator extends AbstractOfferSecondValidator {

    @Override
    public void doValidator(IFormView view, BeforeDoOperationEventArgs args, String operateKey) {
        IFormView parent = view.getParentView();
        List<Long> inductionIds = new ArrayList<>();
        if (parent instanceof IListView) {
            ((IListView) parent).getSelectedRows().forEach(row -> inductionIds.add((Long) row.getPrimaryKeyValue()));
        } else if (parent != null) {
            FormShowParameter parameter = parent.getFormShowParameter();
            // A parent that is not opened as a bill, or a bill that has no primary key yet,
            // contributes no id.
            Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
            if (pkId != null) {
                inductionIds.add(Long.valueOf(pkId.toString()));
            }
        }
        // With no parent, the empty list goes to the check unchanged.
        OfferVerifyResult verifyResult = verify(inductionIds);
        if (OfferVerifyResultEnum.getEnumByCode(verifyResult.getResultType()) == OfferVerifyResultEnum.ALL_FAIL) {
            args.setCancel(true);
            handleverifyresultAllfail(verifyResult, view);
        }
    }

    @Override
    protected OfferVerifyResult verify(List<Long> inductionIds) {
        return InductionEndService.getInstance().canExecute(inductionIds);
    }
}
