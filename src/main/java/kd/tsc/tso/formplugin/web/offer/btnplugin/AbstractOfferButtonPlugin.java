/*
 * Shared base for offer button plugins that turns a service's OfferVerifyResult into on-screen
 * feedback and passes the offers that passed on to subclass hooks. beforeDoOperation caches the
 * operation's display name. A subclass then calls one of the handleVerifyResult variants, which
 * dispatch on the result type to the all-fail, part-pass or all-pass hook. The pass hooks store
 * the result as JSON in the page cache, and a later close callback reads it back exactly once
 * through getVerifyResultFromCache. Helper checks compare the selection size with an app parameter
 * and with ValidateUtils' verify-cert check before any work starts.
 */
package kd.tsc.tso.formplugin.web.offer.btnplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.param.AppParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;
import kd.tsc.tspr.business.domain.util.ValidateUtils;
import kd.tsc.tsrbd.business.application.external.org.BizOrgUnitService;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.lang3.tuple.Pair;

public abstract class AbstractOfferButtonPlugin extends AbstractOfferDynamicFramePlugin {

    /**
     * Page-cache key for the JSON of the latest passed verify result; putVerifyResultToCache
     * writes it and getVerifyResultFromCache consumes it.
     */
    private static final String VERIFY_RESULT_CACHE = "verifyOfferResult";
    /**
     * Suffix appended to the concrete class name, so that each plugin on the same page keeps its
     * own operate name.
     */
    private static final String CACHE_KEY_OPERATE_NAME = "operateName";

    /**
     * Default selection limit. checkExceedBatchMax overwrites it whenever the app parameter
     * exists, and the new value stays on this instance for later calls.
     */
    private int batchMaxInt = 200;

    /**
     * Static and mutable, so every subclass shares this set. Subclasses add their keys in static
     * initializers, so its contents depend on which subclasses have been loaded.
     */
    public static Set<String> OPERATE_KEY = new HashSet<>();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        //缓存operatename
        AbstractOperate operate = (AbstractOperate) args.getSource();
        cacheOperateName(operate.getOperateName().getLocaleValue());
    }

    /**
     * 根据校验结果类型做不同的显示
     *
     * @param offerVerifyResult 校验结果
     */
    public void handleVerifyResult(final OfferVerifyResult offerVerifyResult, BeforeDoOperationEventArgs args) {
        Integer verifyFlag = offerVerifyResult.getResultType();
        OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
        // Only ALL_FAIL cancels the operation. Part and full passes let it go on, and the subclass
        // hooks decide what to show.
        switch (resultEnum) {
            case ALL_FAIL:
                args.setCancel(true);
                handleverifyresultAllfail(offerVerifyResult);
                break;
            case PART_PASS:
                handleVerifyResultPartSuccess(offerVerifyResult);
                break;
            case ALL_PASS:
                handleVerifyResultAllSuccess(offerVerifyResult);
                break;
            default:
                break;
        }

    }

    /**
     * Same dispatch without an event to cancel, for callers that run after the operation. An
     * all-fail result here only shows messages.
     */
    public void handleVerifyResult(final OfferVerifyResult offerVerifyResult) {
        Integer verifyFlag = offerVerifyResult.getResultType();
        OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
        switch (resultEnum) {
            case ALL_FAIL:
                handleverifyresultAllfail(offerVerifyResult);
                break;
            case PART_PASS:
                handleVerifyResultPartSuccess(offerVerifyResult);
                break;
            case ALL_PASS:
                handleVerifyResultAllSuccess(offerVerifyResult);
                break;
            default:
                break;
        }

    }


    /**
     * The after-operation event is not read, so this variant behaves like the one-argument
     * overload.
     */
    public void afterHandleVerifyResult(final OfferVerifyResult offerVerifyResult, AfterDoOperationEventArgs args) {
        Integer verifyFlag = offerVerifyResult.getResultType();
        OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
        switch (resultEnum) {
            case ALL_FAIL:
                handleverifyresultAllfail(offerVerifyResult);
                break;
            case PART_PASS:
                handleVerifyResultPartSuccess(offerVerifyResult);
                break;
            case ALL_PASS:
                handleVerifyResultAllSuccess(offerVerifyResult);
                break;
            default:
                break;
        }

    }

    /**
     * 全部校验失败的处理
     *
     * @param offerVerifyResult 实际的校验结果
     */
    protected void handleverifyresultAllfail(final OfferVerifyResult offerVerifyResult) {
        List<VerifyOfferFailedInfo> verifyOfferFailedInfos = offerVerifyResult.getFailInfos();
        // With no failure details there is nothing specific to report, so a generic failure tip is
        // shown.
        if (CollectionUtils.isEmpty(verifyOfferFailedInfos)) {
            this.getView().showTipNotification(ResManager.loadKDString("操作失败", "OfferAbstractButtonPlugin_2", "tsc-tso-formplugin"));
            return;
        }
        // Grouping by failed reason decides the display. Two or more distinct reasons open the
        // result form listing every offer. A single reason, even across many offers, shows only
        // the first info's message as a tip. For example, three failures sharing one reason give
        // one tip, while failures with two reasons give the list form.
        Map<String, List<VerifyOfferFailedInfo>> groupByInfo = verifyOfferFailedInfos.stream()
                .collect(Collectors.groupingBy(VerifyOfferFailedInfo::getFailedReason));
        if (groupByInfo.size() > 1) {
            showBosOperateResultForm(verifyOfferFailedInfos);
        } else {
            VerifyOfferFailedInfo verifyOfferFailedInfo = verifyOfferFailedInfos.get(0);
            this.getView().showTipNotification(verifyOfferFailedInfo.getFailedMsg());
        }
    }

    /**
     * 部分校验失败的处理
     *
     * @param offerVerifyResult 检验的结果
     */
    protected void handleVerifyResultPartSuccess(final OfferVerifyResult offerVerifyResult) {
        // The base hook only caches the result; subclasses override it to open their own dialog
        // after this call.
        putVerifyResultToCache(offerVerifyResult);
    }

    /**
     * 全部校验成功的处理
     *
     * @param offerVerifyResult 检验的结果
     */
    protected void handleVerifyResultAllSuccess(final OfferVerifyResult offerVerifyResult) {
        putVerifyResultToCache(offerVerifyResult);
    }

    /**
     * 以bos表单的形式显示校验
     *
     * @param verifyOfferFailedInfos 校验失败的信息
     */
    protected void showBosOperateResultForm(final List<VerifyOfferFailedInfo> verifyOfferFailedInfos) {
        // The counts assume the failures are a subset of the current selection. For example, 10
        // selected offers and 3 failure infos give a title of 10 total, 7 succeeded and 3 failed.
        int allOfferNum = getSelectedOfferIdList().size();
        int failOfferNum = verifyOfferFailedInfos.size();
        int succOfferNum = allOfferNum - failOfferNum;

        String titleMsg = String.format(ResManager.loadKDString("共%s条数据，成功%s条，失败%s条。",
                "OfferAbstractButtonPlugin_0", "tsc-tso-formplugin"), allOfferNum, succOfferNum, failOfferNum);
        List<String> errorMsgs = new ArrayList<>(verifyOfferFailedInfos.size());
        // Each line joins the bill number and its message with a colon.
        verifyOfferFailedInfos.stream()
                .forEach(verifyOfferFailedInfo -> errorMsgs.add(verifyOfferFailedInfo.getBillNo() + ":"
                        + verifyOfferFailedInfo.getFailedMsg()));
        FormShowParameter bosOperationResultParam = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(
                titleMsg, errorMsgs, false);
        this.getView().showForm(bosOperationResultParam);
    }

    /**
     * 获取缓存中的检验结果
     *
     * @return 缓存中的结果
     */
    protected OfferVerifyResult getVerifyResultFromCache() {
        final String cachedJson = getPageCache().get(VERIFY_RESULT_CACHE);
        // A missing entry yields a freshly constructed result rather than null, so callers can
        // read it without a null check.
        if (HRStringUtils.isEmpty(cachedJson)) {
            return new OfferVerifyResult();
        }
        // Removing the entry makes the cached result one-shot: a second read returns a new empty
        // result.
        getPageCache().remove(VERIFY_RESULT_CACHE);
        return SerializationUtils.fromJsonString(cachedJson, OfferVerifyResult.class);
    }

    /**
     * 将实际的校验结果放入缓存
     *
     * @param offerVerifyResult 实际的校验结果
     */
    protected void putVerifyResultToCache(final OfferVerifyResult offerVerifyResult) {
        getPageCache().put(VERIFY_RESULT_CACHE, SerializationUtils.toJsonString(offerVerifyResult));
    }

    /**
     * 检测是否是部分成功(即动态表单是否显示)
     *
     * @param offerVerifyResult 实际的校验结果
     * @return 是否显示动态表单
     */
    protected boolean checkIsPartSuccess(final OfferVerifyResult offerVerifyResult) {
        // A null result or a null result type counts as not partial. Only a code that maps to
        // PART_PASS returns true.
        if (offerVerifyResult == null) {
            return false;
        }
        Integer verifyFlag = offerVerifyResult.getResultType();
        if (verifyFlag == null) {
            return false;
        }
        OfferVerifyResultEnum enumByCode = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
        return enumByCode == OfferVerifyResultEnum.PART_PASS;
    }

    protected void cacheOperateName(String operateName) {
        // The key combines the runtime class name and the suffix, so a subclass reads back only
        // the name it cached itself.
        getPageCache().put(this.getClass().getName() + CACHE_KEY_OPERATE_NAME, operateName);
    }

    protected String getOperateName() {
        return getPageCache().get(this.getClass().getName() + CACHE_KEY_OPERATE_NAME);
    }

    /**
     * 超过批量最大数时的前端处理
     *
     * @return true - 超过了
     */
    protected boolean checkExceedBatchMax(BeforeDoOperationEventArgs args) {
        // 批量最大数,从系统参数取
        AppParam appParam = new AppParam();
        // The limit is looked up at the root org returned by BizOrgUnitService for this app, under
        // the "limitrow" parameter.
        appParam.setOrgId(BizOrgUnitService.getView24RootOrgId());
        appParam.setAppId("1NQEI=GMSBRC");
        Object limitRow = SystemParamServiceHelper.loadAppParameterFromCache(appParam, "limitrow");
        // When the parameter is absent, the current batchMaxInt is kept (200 at first). The cast
        // requires the stored value to be an Integer.
        if (Objects.nonNull(limitRow)) {
            batchMaxInt = (Integer) limitRow;
        }
        // With a limit of 200, selecting 201 offers cancels the operation and shows the limit,
        // while exactly 200 passes.
        if (getSelectedOfferIdList().size() > batchMaxInt) {
            args.setCancel(true);
            this.getView()
                    .showTipNotification(
                            String.format(ResManager.loadKDString("最多可选择%s条数据执行。", "OfferAbstractButtonPlugin_1", "tsc-tso-formplugin"), batchMaxInt));
            return true;
        }
        return false;
    }

    protected boolean checkStartIdcVerify() {
        // The number of selected offers is passed to the check. On failure the returned message is
        // shown and false is returned, but no operation is cancelled here; callers must act on the
        // result.
        Pair<Boolean, String> validateVerifyCert = ValidateUtils.validateVerifyCert("1WXB5G9/BL46",
                "hom_onbrdpersonlist", getSelectedOfferIdList().size());
        if (!validateVerifyCert.getLeft()) {
            this.getView().showTipNotification(validateVerifyCert.getRight());
            return false;
        }
        return true;
    }
}
