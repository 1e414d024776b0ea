/*
 * Shows the offers of one application file as cards in the offer_entity entry, reading the file id
 * from the "appfile" custom parameter before data binding. Each data set row becomes a new entry
 * row set up by the strategy control, and only the first card can start expanded. Row clicks store
 * the clicked index in the page cache under "OFFER_INFO_CARD_ROW:", which the expand and collapse
 * actions read back. Button clicks are looked up in CLICK_ACTION. The offer is then reloaded and
 * checked for deletion, and the matching static action gets a model carrying the offer, view and
 * plugin name.
 */
package kd.tsc.tso.formplugin.web.offer.cardinfo;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.cardinfo.OfferStrategyControl;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferEditMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferShowParamUtils;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;
import kd.tsc.tso.formplugin.web.offer.cardinfo.model.OfferInfoCardModel;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 录用信息列表
 */
public class OfferInfoCardPlugin extends AbstractOfferDynamicFramePlugin implements RowClickEventListener {

    private static final Log log = LogFactory.getLog(OfferInfoCardPlugin.class);

    private final OfferStrategyControl offerStrategyControl = OfferStrategyControl.Singleton.INSTANCE.getInstance();

    private final OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();

    /**
     * Keys of custom parameters read from the form; APPFILE's code is the key that carries the
     * application file id.
     */
    public enum Param {
        APPFILE("appfile");

        private final String code;

        Param(String code) {
            this.code = code;
        }
    }

    /**
     * 参数-点击动作
     */
    private static final Map<String, Consumer<OfferInfoCardModel>> CLICK_ACTION = Maps.newHashMapWithExpectedSize(8);

    static {
        // Maps a control key to its static action; the same keys are passed to addClickListeners
        // in registerListener, so a new entry needs both.
        CLICK_ACTION.put("bar_modify", OfferInfoCardPlugin::btnEdit);
        CLICK_ACTION.put("btn_view", OfferInfoCardPlugin::btnView);
        CLICK_ACTION.put("btn_super", OfferInfoCardPlugin::clickSuper);
        CLICK_ACTION.put("btn_down", OfferInfoCardPlugin::clickDown);
        CLICK_ACTION.put("bar_offerletter", OfferInfoCardPlugin::btnOfferLetter);

    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        CardEntry cardEntry = this.getControl("offer_entity");
        // The row listener makes entryRowClick record the row index that clickDown and clickSuper
        // later depend on.
        cardEntry.addRowClickListener(this);
        // 注册按钮点击监听
        addClickListeners("bar_modify", //
                "btn_view", //
                "btn_super", //
                "btn_down", //
                "bar_offerletter");
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // The index is stored as a string and parsed back by clickDown and clickSuper; it holds
        // only the last row clicked on this page.
        this.getPageCache().put("OFFER_INFO_CARD_ROW:", String.valueOf(evt.getRow()));
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        Object appFileId = this.getCustomParam(Param.APPFILE.code);
        // With no "appfile" parameter, initCardList returns at once and the entry stays empty.
        this.initCardList(appFileId);
    }

    private void initCardList(Object appFileId) {
        if (appFileId == null) {
            return;
        }
        // Tracks the most recently created row so the catch block can remove it.
        int newEntryRow = 0;
        try (DataSet pageSet = offerStrategyControl.getOfferCardList(appFileId)) {
            // hasExecute makes the process lookup run once, from the first row's "number", and
            // hasProcess is then reused for every card; isHasExpand limits the auto-expand to the
            // first row.
            boolean hasExecute = false, hasProcess = false, isHasExpand = false;
            while (pageSet.hasNext()) {
                Row pageRow = pageSet.next();
                if (!hasExecute) {
                    // 是否有流程中的申报单据
                    hasProcess = offerStrategyControl.getProcessAppfile(pageRow.getString("number"));
                    hasExecute = true;
                }
                CardEntry cardEntry = this.getView().getControl("offer_entity");
                newEntryRow = this.getView().getModel().createNewEntryRow("offer_entity");
                OfferInfoCardBo offerInfoCardBo = OfferInfoCardBo.build()
                                                                 .setNewEntryRow(newEntryRow)
                                                                 .setCardEntry(cardEntry)
                                                                 .setModel(getModel())
                                                                 .setAppfileProcess(hasProcess)
                                                                 .setPageRow(pageRow);
                // initProcess receives the new row index, the card control, the model, the process
                // flag and the data row to set up this card.
                offerStrategyControl.initProcess(offerInfoCardBo);
                Long offerStatus = offerInfoCardBo.getPageRow().getLong("status");
                long applicant = offerInfoCardBo.getPageRow().getLong("applicant");
                // 申请中 已通过且操作人为申请人
                boolean matchStatus =
                        OfferStatus.APPLYING.getCode().longValue() == offerStatus.longValue()
                                || OfferStatus.APPLY_PASS.getCode().longValue() == offerStatus.longValue();
                // Only applying or apply-passed offers whose applicant is the current user
                // qualify. Because isHasExpand turns true after the first row whatever the
                // outcome, only the first card can auto-expand; e.g. rows pre-apply then applying
                // leave the second card as initProcess set it.
                if (!isHasExpand && matchStatus && applicant == TSCRequestContext.getUserId()) {
                    // Same visibility switch as clickDown: btn_super and offer_card appear,
                    // btn_down and desc_panel hide.
                    cardEntry.setChildVisible(true, newEntryRow, new String[]{"btn_super", "offer_card"});
                    cardEntry.setChildVisible(false, newEntryRow, new String[]{"btn_down", "desc_panel"});
                }
                isHasExpand = true;
            }
        } catch (Exception ex) {
            // Only the entry row at newEntryRow is removed, and rows created in earlier iterations
            // stay; the error is logged and not rethrown, so binding goes on.
            this.getView().getModel().deleteEntryRow("offer_entity", newEntryRow);
            log.error("【OfferInfoCardPlugin】\"beforeBindData\" error :", ex);
        }
    }

    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);
        Consumer<OfferInfoCardModel> consumer = null;
        // Labels and Vectors both carry keys; any other source leaves consumer null and the click
        // is ignored.
        if (eventObject.getSource() instanceof Label) {
            String optKey = ((Label) eventObject.getSource()).getKey();
            consumer = CLICK_ACTION.get(optKey);
        }
        if (eventObject.getSource() instanceof Vector) {
            String optKey = ((Vector) eventObject.getSource()).getKey();
            consumer = CLICK_ACTION.get(optKey);
        }
        if (consumer == null) {
            return;
        }
        // 获取录用Id数据
        Long offerId = (Long) getElementValue("offerid");
        // offerid is read through getElementValue; with no value the click does nothing.
        if (offerId == null) {
            return;
        }
        DynamicObject offerObject = offerServiceHelper.loadSingle(offerId);
        // The offer is reloaded rather than taken from the card, so a deleted offer gets a tip and
        // a refresh instead of the action.
        if (offerObject.getBoolean("isdelete")) {
            // 录用信息已经被删除
            this.getView().showTipNotification(OfferMultilingualConstants.offerIsDelete());
            this.getView().invokeOperation("refresh");
        } else {
            OfferInfoCardModel model = OfferInfoCardModel.build() //
                                                         .setOfferId(offerId) //
                                                         .setOfferObj(offerObject) //
                                                         .setView(getView()) //
                                                         .setPluginName(this.getPluginName());
            consumer.accept(model);
        }
    }

    /**
     * 查看录用信息
     */
    private static void btnView(OfferInfoCardModel model) {
        // Opens the view form for this offer, passing the candidate name from the reloaded object.
        FormShowParameter formShowParameter = OfferShowParamUtils.getOfferInfoParamView(model.getView().getPageId(),
                                                                                        model.getOfferId(),
                                                                                        model.getOfferObj()
                                                                                             .getString("candidatename"));
        model.getView().showForm(formShowParameter);
    }

    /**
     * 预览offer信
     */
    private static void btnOfferLetter(OfferInfoCardModel model) {
        // Letter content is generated from a one-element array holding the reloaded offer, then
        // shown in a preview form.
        String letterContent = OfferAttachmentService.getInstance()
                                                     .generateLetterContent(new DynamicObject[]{model.getOfferObj()});
        FormShowParameter formShowParameter = OfferShowParamUtils.getPreviewLetterParam(model.getOfferId(),
                OfferMultilingualConstants.getPreviewText(), letterContent);
        model.getView().showForm(formShowParameter);
    }

    /**
     * 编辑录用信息：先获取编辑互斥锁，审批单流转中时给予提示并释放锁
     */
    private static void btnEdit(OfferInfoCardModel model) {
        StringBuilder mutexStringBuilder = new StringBuilder();
        // On failure the helper writes its reason into mutexStringBuilder, which becomes the tip,
        // and nothing is released on this branch.
        boolean requireSuccess = OfferEditMutexHelper.requireMutex(model.getOfferId(), mutexStringBuilder);
        if (!requireSuccess) {
            model.getView().showTipNotification(mutexStringBuilder.toString());
        } else {
            DynamicObject approveObj = OfferBillServiceHelper.getInstance().queryByOfferId(model.getOfferId());
            OfferAuditStatus auditStatus = OfferStatusUtil.getOfferAuditStatus(approveObj);
            // Editing goes on only when there is no audit status (codes compared after trimming)
            // or the approval was abandoned; any other status puts the bill number into the tip.
            if (auditStatus.getCode().trim().equals(OfferAuditStatus.NULL.getCode().trim()) //
                    || OfferAuditStatus.ALR_ABANDON.getCode().equals(auditStatus.getCode())) {
                editOption(model);
            } else {
                // offer审批单正在流转中，您现在不能如此操作
                String tips = OfferEditMultiLangConstants.hasProcessBillError(approveObj.getString("billno"));
                model.getView().showTipNotification(tips);
                model.getView().invokeOperation("refresh");
                model.getView().sendFormAction(model.getView());
                // The lock is released last, after the tip and refresh, since the editor never
                // opens on this branch.
                OfferEditMutexHelper.releaseMutex(model.getOfferId());
            }
        }
    }

    private static void editOption(OfferInfoCardModel model) {
        // 非申请人且状态不是待申请时，提示无编辑权限
        long applicant = getDynamicObject(model.getOfferObj(), "applicant").getLong("id");
        // Both ids come from reference fields read through getDynamicObject.
        long offerStatus = getDynamicObject(model.getOfferObj(), "status").getLong("id");
        // The applicant may edit in any status, anyone else only in pre-apply; e.g. user 5 on an
        // applying offer whose applicant is 7 is refused.
        if (applicant != TSCRequestContext.getUserId() && OfferStatus.PRE_APPLY.getCode() != offerStatus) {
            // 当前用户没有编辑权限
            showMessage(model.getView(), OfferMultilingualConstants.editOfferNoAuth());
            // The editor is not opened on this path either, so the lock taken in btnEdit is released.
            OfferEditMutexHelper.releaseMutex(model.getOfferId());
        } else {
            FormShowParameter formShowParameter = OfferShowParamUtils.getOfferInfoParamEdit(model.getView().getPageId(),
                    model.getOfferId(), model.getOfferObj().getString("candidatename"));
            // The editor gets "add_offer" set to "1" and a close callback naming this plugin with
            // the action "refresh".
            formShowParameter.setCustomParam("add_offer", "1");
            formShowParameter.setCloseCallBack(new CloseCallBack(model.getPluginName(), "refresh"));
            model.getView().showForm(formShowParameter);
        }
    }

    /**
     * 点击展开事件
     */
    public static void clickDown(OfferInfoCardModel model) {
        // Reads the index stored by entryRowClick, so a card must have been clicked first; the
        // cache key and child keys must match entryRowClick and initCardList.
        int row = Integer.parseInt(model.getView().getPageCache().get("OFFER_INFO_CARD_ROW:"));
        CardEntry cardEntry = model.getView().getControl("offer_entity");
        cardEntry.setChildVisible(true, row, new String[]{"btn_super", "offer_card"});
        cardEntry.setChildVisible(false, row, new String[]{"btn_down", "desc_panel"});
    }

    /**
     * 点击收缩事件
     */
    public static void clickSuper(OfferInfoCardModel model) {
        // Inverse of clickDown on the same stored row: hides btn_super and offer_card, shows
        // btn_down and desc_panel.
        int row = Integer.parseInt(model.getView().getPageCache().get("OFFER_INFO_CARD_ROW:"));
        CardEntry cardEntry = model.getView().getControl("offer_entity");
        cardEntry.setChildVisible(false, row, new String[]{"btn_super", "offer_card"});
        cardEntry.setChildVisible(true, row, new String[]{"btn_down", "desc_panel"});
    }

    /**
     * The message is shown as a tip notification, then the view refreshes.
     */
    private static void showMessage(IFormView view, String message) {
        // Used by editOption when the user has no edit right; the refresh and form action mirror
        // the rejected branch of btnEdit.
        view.showTipNotification(message);
        view.invokeOperation("refresh");
        view.sendFormAction(view);
    }
}
