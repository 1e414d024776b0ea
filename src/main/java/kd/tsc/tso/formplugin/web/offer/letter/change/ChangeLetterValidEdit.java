/*
 * Card plugin for the Offer validity change record that limits and normalises the new validity
 * date. Before binding, it makes newvalidtime selectable only from the day after a reference date
 * derived from validtime. Before any operation, it rewrites the entered newvalidtime through
 * DateUtils.addTimeForDate.
 */
package kd.tsc.tso.formplugin.web.offer.letter.change;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.DateTimeEdit;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * Offer有效期变更单卡片插件
 */
public class ChangeLetterValidEdit extends HRCoreBaseBillEdit {
    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DateTimeEdit dateValid = getView().getControl("newvalidtime");
        Date date = getModel().getDataEntity(true).getDate("validtime");
        // The lower bound is the start of the day after the date that getMaxWithCurSysDate returns
        // for validtime.
        dateValid.setMinDate(addOneDay(DateUtils.getMaxWithCurSysDate(date)));
    }



    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        Date newValidTime = getModel().getDataEntity(true).getDate("newvalidtime");
        // This runs before every operation on the form, not only before saving or submitting.
        dataEntity.set("newvalidtime", DateUtils.addTimeForDate(newValidTime));
    }

    /**
     * Drops the time part and moves to 00:00 of the next day, so a value at any hour of day D
     * becomes D+1 at 00:00.
     */
    private Date addOneDay(Date date){
        LocalDate localDateByDate = DateUtils.getLocalDateByDate(date);
        LocalDate localDate = localDateByDate.plusDays(1);
        return DateUtils.getDateByLocalDateTime(LocalDateTime.of(localDate, LocalTime.MIN));
    }
}
