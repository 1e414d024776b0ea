/*
 * Holds the values for an Offer's bill header: number, apply time, status, applicant, recruit type
 * and business unit. Every field is a plain getter and setter pair with no formatting or
 * validation.
 */
package kd.tsc.tso.business.domain.offer.bo;

import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * 单据头显示的信息
 */
public class OfferHeadInfoBO {

    private String number;
    /**
     * Apply time is kept as a string that is already formatted, not a Date, so any formatting must
     * happen before it is set.
     */
    private String applyTime;
    /**
     * Status is stored as the enum itself, while every other field is a display string.
     */
    private OfferStatus offerStatus;
    private String applicantName;
    private String recruitType;
    private String busUnit;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public OfferStatus getOfferStatus() {
        return offerStatus;
    }

    public void setOfferStatus(OfferStatus offerStatus) {
        this.offerStatus = offerStatus;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getRecruitType() {
        return recruitType;
    }

    public void setRecruitType(String recruitType) {
        this.recruitType = recruitType;
    }

    public String getBusUnit() {
        return busUnit;
    }

    public void setBusUnit(String busUnit) {
        this.busUnit = busUnit;
    }
}
