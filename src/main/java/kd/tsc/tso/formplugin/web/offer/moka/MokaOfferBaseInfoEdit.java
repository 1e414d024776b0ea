/*
 * Drives an offer edit page through three form events: it listens for F7 selection on the
 * "template" field, fills or records the "appfile" value when new data is created, and before
 * binding turns the stored candidateworkage number into display text for the workage field. The
 * template picker is narrowed to templates whose salarydettype equals the record's salarytype at
 * the moment the picker opens.
 */
package kd.tsc.tso.formplugin.web.offer.moka;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

public class MokaOfferBaseInfoEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    private static final String WORK_AGE = "workage";
    private static final String APP_FILE = "appfile";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit template = this.getView().getControl("template");
        // Registering this plugin as the listener is what makes beforeF7Select run for the
        // template field, the only field registered here.
        template.addBeforeF7SelectListener(this);
    }

    /**
     * A new offer belongs to the candidate whose file opened the page ("appfile"); a copied offer
     * keeps its source's candidate, which then stands as the page's "appfile" for save and submit.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter parameter = getView().getFormShowParameter();
        if (parameter.getCustomParam(APP_FILE) != null) {
            getModel().setValue(APP_FILE, parameter.getCustomParam(APP_FILE));
        } else if (getModel().getValue(APP_FILE) != null) {
            parameter.setCustomParam(APP_FILE, getModel().getDataEntity().getLong("appfile.id"));
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Passing true asks the model for the entity with its lazily loaded properties, so
        // candidateworkage can be read here; the formatted text from ResumeAnalysisHelper is then
        // written into the workage field.
        int workAge = getModel().getDataEntity(true).getInt("candidateworkage");
        if (!HRObjectUtils.isEmpty(workAge)) {
            String workYear = ResumeAnalysisHelper.getWorkYearShow(workAge);
            getModel().setValue(WORK_AGE, workYear);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        //模板按薪资类型过滤
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if(HRStringUtils.equals("template",fieldKey)){
            String salaryType = getModel().getDataEntity(true).getString("salarytype");
            // With no salary type set, no custom filter is added here and the picker keeps only
            // its default filtering.
            if(HRStringUtils.isNotEmpty(salaryType)){
                QFilter filter = new QFilter("salarydettype", "=", salaryType);
                beforeF7SelectEvent.setCustomQFilters(Collections.singletonList(filter));
            }
        }
    }

}
