/*
 * Computes a candidate's age in whole years from the birthday on their application file, through
 * an enum singleton.
 */
package kd.tsc.tso.business.domain.induction.service;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

/**
 * 入职登记单的数据
 */
public class InductionFormService {

    public enum Singleton {
        INSTANCE;

        private final InductionFormService instance = new InductionFormService();

        public InductionFormService getInstance() {
            return instance;
        }
    }

    /**
     * 按应聘档案的出生日期算出候选人的周岁
     *
     * @return 年龄，没有应聘档案或出生日期时为0
     */
    public int getCandidateAge(long appFileId) {
        DynamicObject appFile = AppFileHelper.queryOne(appFileId);
        Date birthday = appFile == null ? null : appFile.getDate("birthday");
        if (birthday == null) {
            return 0;
        }
        // The birthday is converted to a local date with the JVM default time zone, so the
        // calendar day can depend on the server's zone setting.
        LocalDate birthDate = birthday.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // Period counts completed years only, so a candidate whose 30th birthday falls tomorrow
        // still gets 29.
        return Period.between(birthDate, LocalDate.now()).getYears();
    }
}
